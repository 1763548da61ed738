package dralalio.launcher.ui

import androidx.appcompat.app.AppCompatActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.cancelChildren

/**
 * Coroutines launched here run on the main thread and live no longer than this activity.
 */
abstract class ScopedActivity : AppCompatActivity(), CoroutineScope {
    private val scope = MainScope()

    override val coroutineContext
        get() = scope.coroutineContext

    override fun onStop() {
        // only the work started so far: the scope stays usable when the activity is started again
        coroutineContext.cancelChildren()
        super.onStop()
    }

    override fun onDestroy() {
        // Cancels the scope's job itself, so nothing can be launched in this scope afterwards.
        coroutineContext.cancel()
        super.onDestroy()
    }
}
