/*
 * Supplies a single int through value(); implementers decide the number.
 */
package app.support;

public interface CountSource {
    int value();
}
