package app.download;

/**
 * A stored purchase: its id, when it expires and when it was saved (both epoch milliseconds).
 */
public class ContentTimestamp {
    public final String purchaseId;
    public final long expiresAt;
    public final long savedAt;

    public ContentTimestamp(String purchaseId, long expiresAt, long savedAt) {
        this.purchaseId = purchaseId;
        this.expiresAt = expiresAt;
        this.savedAt = savedAt;
    }
}
