/*
 * A generic one-method contract that maps a T input to a U result.
 */
package app.purchase;

public interface Extractor<T, U> {

    U row(T container);
}
