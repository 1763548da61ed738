package dralalio.launcher.ui

import androidx.appcompat.app.AppCompatActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel

abstract class ScopedActivity : AppCompatActivity(), CoroutineScope {
    private val scope = MainScope()

    override val coroutineContext
        get() = scope.coroutineContext

    override fun onStop() {
        coroutineContext.cancel()
        super.onStop()
    }
}
