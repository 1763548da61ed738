/*
 * Stands in for ninja.sesame.lib.bridge.v1.ShortcutAction of the Sesame bridge library (not served by any
 * registry): one action of a Sesame shortcut, with only the field the launcher reads (the intent it starts).
 */
package ninja.sesame.lib.bridge.v1;

import android.content.Intent;

public class ShortcutAction {
    public Intent intent;

    public ShortcutAction() {
    }
}
