/*
 * Stands in for ninja.sesame.lib.bridge.v1.SesameInitOnComplete of the Sesame bridge library (not served by any
 * registry): told when the connection to the Sesame app's bridge service opens or closes.
 */
package ninja.sesame.lib.bridge.v1;

public interface SesameInitOnComplete {
    void onConnect();

    void onDisconnect();
}
