package dralalio.launcher.ui

import android.content.SharedPreferences
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

/**
 * How the home list is laid out: as a grid or as a list ([gridMode], from the preference [KEY_GRID_MODE]). The home
 * activity [bind]s it while it lives, so that a change of the preference reaches its list at once.
 */
class LayoutSettings(private val preferences: SharedPreferences) : SharedPreferences.OnSharedPreferenceChangeListener {

    companion object {
        const val KEY_GRID_MODE = "dralalio.launcher.key.GRID_MODE"
    }

    private val grid = MutableLiveData(preferences.getBoolean(KEY_GRID_MODE, false))

    fun gridMode(): LiveData<Boolean> = grid

    /** Follows the preference while [owner] (the home activity) is alive. */
    fun bind(owner: LifecycleOwner) {
        grid.value = preferences.getBoolean(KEY_GRID_MODE, false)
        preferences.registerOnSharedPreferenceChangeListener(this)
        owner.lifecycle.addObserver(LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_DESTROY) {
                preferences.unregisterOnSharedPreferenceChangeListener(this@LayoutSettings)
            }
        })
    }

    override fun onSharedPreferenceChanged(sharedPreferences: SharedPreferences?, key: String?) {
        if (key == KEY_GRID_MODE && sharedPreferences != null) {
            grid.value = sharedPreferences.getBoolean(KEY_GRID_MODE, false)
        }
    }
}
