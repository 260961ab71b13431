package store;

/**
 * Told the card position whenever the page indicator moves.
 */
public interface IndicatorListener {
    void onPositionChanged(int position);
}
