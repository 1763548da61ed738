/*
 * Stands in for ninja.sesame.lib.bridge.v1_1.ShortcutUsage of the Sesame bridge library (not served by any
 * registry): how often and when a Sesame shortcut was opened.
 */
package ninja.sesame.lib.bridge.v1_1;

import ninja.sesame.lib.bridge.v1.SesameShortcut;

public class ShortcutUsage {
    public SesameShortcut shortcut;
    public int openCount;
    public long lastOpened;
}
