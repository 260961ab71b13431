/*
 * Mutable pair of a label and a value, both starting null.
 */
package app.scrap.task;

public final class ScrapPair {
    public String label;
    public String value;
}
