package app.purchase;

import android.os.Build;
import android.view.accessibility.AccessibilityEvent;

/**
 * Useful static methods for dealing with AccessibilityEvents in a backwards-compatible way.
 */
public final class AccessibilityEventUtil {

    /**
     * SDK support wrapper for {@link AccessibilityEvent#setContentChangeTypes(int)}.
     */
    public static void setContentChangeTypes(AccessibilityEvent event, int contentChangeTypes) {
        // Content change types exist only from KitKat on, so older releases skip the call and the
        // getter reports CONTENT_CHANGE_TYPE_UNDEFINED.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            event.setContentChangeTypes(contentChangeTypes);
        }
    }

    /**
     * SDK support wrapper for {@link AccessibilityEvent#getContentChangeTypes()}.
     */
    public static int getContentChangeTypes(AccessibilityEvent event) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            return event.getContentChangeTypes();
        }

        return AccessibilityEvent.CONTENT_CHANGE_TYPE_UNDEFINED;
    }
}
