/*
 * Stands in for ninja.sesame.lib.bridge.v1.IntegrationOnComplete of the Sesame bridge library (not served by any
 * registry): the callback kept while the Sesame app confirms an integration change. The launcher only keeps it, so
 * the stand-in has no members.
 */
package ninja.sesame.lib.bridge.v1;

public interface IntegrationOnComplete {
}
