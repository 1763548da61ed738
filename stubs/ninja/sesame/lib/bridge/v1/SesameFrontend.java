/*
 * Stands in for ninja.sesame.lib.bridge.v1.SesameFrontend of the Sesame bridge library (not served by any
 * registry): the launcher's side of the connection to the Sesame app. No Sesame app can be reached here, so the
 * frontend is never connected: a search returns its (empty) results at once and no suggestions follow, and there
 * are no hotkey shortcuts.
 */
package ninja.sesame.lib.bridge.v1;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public final class SesameFrontend {
    private static final AtomicInteger searchCounter = new AtomicInteger(0);

    private SesameFrontend() {
    }

    /** True while the launcher is bound to the Sesame app; never here. */
    public static boolean isConnected() {
        return false;
    }

    /**
     * Searches Sesame for [queryTerm]: shortcut and quick-search results at once, suggestions later through
     * [completeCallback] (only while connected).
     */
    public static SearchResults search(String queryTerm, SuggestOnComplete completeCallback) {
        SearchResults results = new SearchResults();
        results.iter = searchCounter.getAndIncrement();
        results.queryTerm = queryTerm.trim();
        return results;
    }

    /** The Sesame shortcuts the user bound to hotkeys. */
    public static List<SesameShortcut> getHotkeyShortcuts() {
        return Collections.emptyList();
    }
}
