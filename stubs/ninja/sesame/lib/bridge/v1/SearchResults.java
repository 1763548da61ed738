/*
 * Stands in for ninja.sesame.lib.bridge.v1.SearchResults of the Sesame bridge library (not served by any
 * registry): the results of one Sesame search, with only the fields the launcher reads. On a device without
 * Sesame no search reaches the Sesame app, so the lists stay empty.
 */
package ninja.sesame.lib.bridge.v1;

import java.util.ArrayList;
import java.util.List;

public class SearchResults {
    /** Counts the searches, so that late answers to an older query can be told apart. */
    public int iter;
    public String queryTerm = "";
    public final List<SesameShortcut> appResults = new ArrayList<>();
    public final List<SesameShortcut> shortcutResults = new ArrayList<>();
    public final List<SesameShortcut> quickSearchResults = new ArrayList<>();
    public final List<SesameShortcut> suggestions = new ArrayList<>();

    public SearchResults() {
    }
}
