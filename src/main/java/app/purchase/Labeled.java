/*
 * Gives implementing types one method that returns their string label.
 */
package app.purchase;

public interface Labeled {
    String getLabel();
}
