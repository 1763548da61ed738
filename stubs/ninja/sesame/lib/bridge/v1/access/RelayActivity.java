/*
 * Stands in for ninja.sesame.lib.bridge.v1.access.RelayActivity of the Sesame bridge library (not served by any
 * registry): the target of Sesame's relay intents, which start a launcher shortcut for the Sesame app. It starts the
 * shortcut named by the intent's "package" and "shortcutId" extras and closes.
 */
package ninja.sesame.lib.bridge.v1.access;

import android.app.Activity;
import android.content.pm.LauncherApps;
import android.os.Bundle;
import android.os.Process;

public class RelayActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            LauncherApps launcherApps = (LauncherApps) getSystemService(LAUNCHER_APPS_SERVICE);
            launcherApps.startShortcut(getIntent().getStringExtra("package"), getIntent().getStringExtra("shortcutId"),
                    null, null, Process.myUserHandle());
        } catch (RuntimeException ignored) {
            // The shortcut is gone or not allowed: nothing to start.
        }
        finish();
    }
}
