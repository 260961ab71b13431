package app.download.data;

/**
 * One queued issue download from a push message.
 */
public class AutoDownloadItem {
    public String mediaCode;
    public String editionCode;
    public String revision;
    public String jdtUrl;
    public long addedAt;
    public int flag;
}
