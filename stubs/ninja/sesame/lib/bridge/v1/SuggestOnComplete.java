/*
 * Stands in for ninja.sesame.lib.bridge.v1.SuggestOnComplete of the Sesame bridge library (not served by any
 * registry): the callback that receives the results of a Sesame search once the Sesame app has answered.
 * On a device without Sesame it is never called.
 */
package ninja.sesame.lib.bridge.v1;

public interface SuggestOnComplete {
    void onComplete(SearchResults results);
}
