/*
 * Stands in for ninja.sesame.lib.bridge.v1.access.RelayActivity of the Sesame bridge library (not served by any
 * registry): the target of Sesame's relay intents, which start a launcher shortcut for the Sesame app. It starts the
 * shortcut named by the intent's "package" and "shortcutId" extras as SesameIntegration.relayShortcut does
 * (ShortcutHelper.authorizeRelay) and closes.
 */
package ninja.sesame.lib.bridge.v1.access;

import android.app.Activity;
import android.os.Bundle;
import app.purchase.ShortcutHelper;

public class RelayActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ShortcutHelper.authorizeRelay(this, getIntent());
        finish();
    }
}
