package app.gallery2;

/**
 * Marker for a screen that hosts the text-page scrap buttons (KijiTextAct).
 */
public interface ScrapButtonListener {
}
