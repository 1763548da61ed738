/*
 * Stands in for ninja.sesame.lib.bridge.v1.SesameShortcut of the Sesame bridge library (not served by any
 * registry): one shortcut that the Sesame app offers, with only the fields the launcher reads. Instances come
 * from the Sesame app; on a device without Sesame there are none.
 */
package ninja.sesame.lib.bridge.v1;

import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

public class SesameShortcut {
    /** The Sesame shortcut type, e.g. "appComponent", "quickSearch", "tempDeepLink", "suggestion". */
    public String type;
    public String packageName;
    /** A flattened ComponentName, or null. */
    public String componentName;
    public String plainLabel;
    public Uri iconUri;
    /** What the shortcut can do; the first action is its main one. */
    public final List<ShortcutAction> actions = new ArrayList<>();

    public SesameShortcut() {
    }
}
