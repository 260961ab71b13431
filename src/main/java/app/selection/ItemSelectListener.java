package app.selection;

/**
 * Marker for objects that take part in item selection; it declares no methods.
 */
public interface ItemSelectListener {
}
