package app.purchase

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

/** What the search bar shows over the current screen (the host's `header`); the search bar observes it. */
class HeaderModel {
    private val state = MutableLiveData<HeaderState?>()

    fun getState(): LiveData<HeaderState?> = state

    /** Must be called on the main thread, as screens switch there. */
    fun setState(header: HeaderState?) {
        state.value = header
    }
}
