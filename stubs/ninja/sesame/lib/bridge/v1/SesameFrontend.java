/*
 * Stands in for ninja.sesame.lib.bridge.v1.SesameFrontend of the Sesame bridge library (not served by any
 * registry): the launcher's side of the connection to the Sesame app. No Sesame app can be reached here: the
 * frontend is connected only once a test's own call ([Store.install]) gives it shortcuts; a search then answers from
 * those at once (no suggestions follow), and there are no hotkey shortcuts.
 */
package ninja.sesame.lib.bridge.v1;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public final class SesameFrontend {
    private static final AtomicInteger searchCounter = new AtomicInteger(0);

    private SesameFrontend() {
    }

    /** The shortcuts the Sesame app would offer: none unless a test installs some. */
    public static final class Store {
        static final List<SesameShortcut> shortcuts = new CopyOnWriteArrayList<>();

        private Store() {
        }

        public static void install(SesameShortcut... given) {
            shortcuts.addAll(Arrays.asList(given));
        }
    }

    /** True while the launcher is bound to the Sesame app: here, once a test installed it. */
    public static boolean isConnected() {
        return !Store.shortcuts.isEmpty();
    }

    /**
     * Searches Sesame for [queryTerm]: shortcut and quick-search results at once, suggestions later through
     * [completeCallback] (only while connected).
     */
    public static SearchResults search(String queryTerm, SuggestOnComplete completeCallback) {
        SearchResults results = new SearchResults();
        results.iter = searchCounter.getAndIncrement();
        results.queryTerm = queryTerm.trim();
        String term = results.queryTerm.toLowerCase(Locale.ROOT);
        for (SesameShortcut shortcut : Store.shortcuts) {
            if (term.isEmpty() || shortcut.plainLabel == null || !shortcut.plainLabel.toLowerCase(Locale.ROOT).contains(term)) {
                continue;
            }
            if ("quickSearch".equals(shortcut.type)) {
                results.quickSearchResults.add(shortcut);
            } else {
                results.shortcutResults.add(shortcut);
            }
        }
        return results;
    }

    /** The Sesame shortcuts the user bound to hotkeys. */
    public static List<SesameShortcut> getHotkeyShortcuts() {
        return Collections.emptyList();
    }
}
