package app.download.data;

import java.util.ArrayList;

/**
 * The auto-download queue, stored as JSON in prefs "auto_download_data".
 */
public class AutoDownloadData {
    public ArrayList<AutoDownloadItem> items = new ArrayList<>();
    public ArrayList<ScrapSyncEntry> scrapEntries = new ArrayList<>();
}
