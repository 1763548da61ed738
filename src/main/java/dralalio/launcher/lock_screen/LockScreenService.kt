/*
 * Accessibility service that locks the screen through the global lock action. It publishes itself
 * through a static getter only while bound: set on connect and cleared on unbind.
 */
package dralalio.launcher.lock_screen

import android.accessibilityservice.AccessibilityService
import android.content.Intent
import android.view.accessibility.AccessibilityEvent

class LockScreenService : AccessibilityService() {
    fun lockScreen(): Boolean {
        // Returns false when the system does not perform the action.
        return performGlobalAction(GLOBAL_ACTION_LOCK_SCREEN)
    }

    override fun onServiceConnected() {
        instance = this
    }

    override fun onAccessibilityEvent(event: AccessibilityEvent?) {}
    override fun onInterrupt() {}
    override fun onUnbind(intent: Intent?): Boolean {
        instance = null
        return false
    }

    companion object {
        private var instance: LockScreenService? = null

        @JvmStatic
        fun getInstance(): LockScreenService? {
            return instance
        }
    }
}
