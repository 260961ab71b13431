package app.download.data;

/**
 * A queued scrap sync request from a push message.
 */
public class ScrapSyncEntry {
    public long addedAt;
}
