/*
 * Stands in for ninja.sesame.lib.bridge.v1.access.IntegrationActivity of the Sesame bridge library (not served by
 * any registry): the screen that has the Sesame app confirm the integration. It hands the request on to the Sesame
 * app's integration settings and closes; without the Sesame app there is nothing to confirm.
 */
package ninja.sesame.lib.bridge.v1.access;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;

public class IntegrationActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent request = new Intent("ninja.sesame.app.action.CONFIG_INTEGRATION")
                .setPackage("ninja.sesame.app.edge")
                .putExtras(getIntent());
        try {
            startActivity(request);
        } catch (ActivityNotFoundException ignored) {
            // No Sesame app: the request has nobody to confirm it.
        }
        finish();
    }
}
