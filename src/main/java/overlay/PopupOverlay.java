package overlay;

/**
 * ImageViewerAct の overlayHelper フィールドの型です。
 */
public class PopupOverlay {
}
