/*
 * Keeps downloaded content on device storage in step with a contents table. Static helpers look
 * up, check and delete stored editions, fetch a content description and trim older editions, and
 * prepare slot files and an area-map response before viewing. An instance wraps one ContentInfo.
 * Its constructor hash-checks each page's primary, thumb and 16 part images under basePath, fills
 * the per-page ready arrays, and then sets allReady. reportProgress either turns the missing
 * images into DownloadTask batches for the viewer's download service, or marks the edition
 * complete in the table once allReady is set. The single-item verify methods update the arrays as
 * downloads finish.
 */
package app.database;

import app.api.ApiRequest;
import app.api.AreaMapResponse;
import app.api.ContentAsset;
import app.settings.AppComponent;
import app.contents.ContentInfo;
import app.contents.ContentLoader;
import app.contents.ContentPage;
import app.contents.ImageSource;
import app.contents.PageSlot;
import app.common.FileUtils;
import app.network.RequestHeaders;
import app.overlay.BookViewerActivity;
import app.overlay.ContentListener;
import app.overlay.ImageDownloader;
import app.util.CommonUtils;
import app.util.HttpUtils;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Set;

public final class ContentCache
{
    /**
     * Context used for storage paths, database helpers and the network check in the instance
     * methods.
     */
    public final Context context;
    /**
     * Edition whose pages drive the size of every ready array; the constructor dereferences it, so
     * it must not be null.
     */
    public final ContentInfo content;
    /**
     * Receiver of download work; reportProgress casts it to BookViewerActivity, so in practice it
     * must be one.
     */
    public final ContentListener listener;
    /**
     * When true, paid pages are counted and queued like free ones; when false, only pages with
     * paid unset are considered by countItems and collectPendingItems.
     */
    public boolean includeAll;

    /**
     * Edition directory built from the storage path, admin contents path, media code and update
     * date; the verify methods append "idt/" directly to it.
     */
    public final String basePath;

    /**
     * Per page, whether the primary image exists under idt/ and, when hashing was asked for,
     * matched its md5.
     */
    public boolean[] assetReady;
    /**
     * Per page, the same flag for the thumb image.
     */
    public boolean[] dataReady;
    /**
     * Per page, true when all 16 part images were verified; verifyPart can set an entry to true
     * but never back to false.
     */
    public boolean[] partsComplete;
    /**
     * Indexed [page][part] with 16 parts per page; part index is row * 4 + col.
     */
    public boolean[][] partReady;

    /**
     * Number of items counted by countItems at the last reportProgress call, ready or not.
     */
    public int totalCount;
    /**
     * Set on the first reportProgress call that sees a nonzero gap, as total minus still-pending;
     * while it stays 0, each call tries again.
     */
    public int pendingCount;
    /**
     * Result of the last updateComplete call; the single-item verify methods do not refresh it.
     */
    public boolean allReady;

    // Escapes single quotes for use inside a quoted SQL literal.
    private static String escapeSql(String value)
    {
        // Doubling each quote keeps a value such as O'Neil as one literal, O''Neil, when it is
        // pasted between quotes in the hand-built queries below.
        return value == null ? null : value.replace("'", "''");
    }

    // Whether the path resolves to a location below the given directory.
    private static boolean isWithin(String baseDir, String path)
    {
        try
        {
            // Canonical paths resolve "..", "." and symbolic links, so a file name such as ../x is
            // judged by where it really lands.
            String base = new File(baseDir).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            // Requiring a trailing separator stops a sibling such as /data/idt2/f from passing as
            // inside /data/idt.
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return target.startsWith(prefix);
        }
        catch (IOException e)
        {
            // A path that cannot be resolved is treated as outside, so callers skip or reject it.
            return false;
        }
    }

    // Whether the name is a single file name without directory parts.
    private static boolean isPlainName(String name)
    {
        // Rejects null, any forward or back slash, and the names "." and "..", so the result can
        // be used as one entry inside a chosen directory.
        return name != null
                && name.indexOf('/') < 0
                && name.indexOf('\\') < 0
                && !name.equals(".")
                && !name.equals("..");
    }

    /**
     * Removes every edition row, then every entry under the admin contents directory except tmp,
     * top_data and top_thumb, and finally empties tbl_kiji_info through a second helper built with
     * 1.
     */
    public static void clearAll(Context ctx, AppComponent cfg)
    {
        AppDatabaseHelper db = new AppDatabaseHelper(ctx, 0);
        ContentFile[] entries = AppDatabaseHelper.parseContentsInfo(db.querySelect("SELECT * FROM tbl_contents_info"));
        if (entries.length == 0)
        {
            return;
        }
        int i = 0;
        // Only the database rows are removed here; the files go in the directory sweep that
        // follows.
        while (i < entries.length)
        {
            String mediaCode = entries[i].mediaCode;
            String path = entries[i].contentsDir;
            db.deleteContents(mediaCode, entries[i].publishDate);
            i++;
        }
        // listFiles returns null when the directory is missing or unreadable, and the loop below
        // does not guard against that.
        File[] files = new File(CommonUtils.getStoragePath(ctx, cfg.debug) + cfg.adminContentsPath).listFiles();
        int length = files.length;
        int i2 = 0;
        while (i2 < length)
        {
            File file = files[i2];
            if (!(file.getName().equals("tmp") || file.getName().equals("top_data") || file.getName().equals("top_thumb")))
            {
                CommonUtils.deleteRecursively(file.getPath());
            }
            i2++;
        }
        new AppDatabaseHelper(ctx, 1).executeSql("DELETE FROM tbl_kiji_info;");
    }

    /**
     * Deletes one edition: its row for the media code and date, its directory tree and its kiji
     * rows. Nothing happens when no row matches the given version.
     */
    public static void removeEntry(Context ctx, String mCode, String version, String date)
    {
        AppDatabaseHelper db = new AppDatabaseHelper(ctx, 0);
        ContentFile[] entries = db.getContentsInfoByVersion(mCode, version, date);
        if (entries.length == 0)
        {
            return;
        }
        // The directory path is read before the row is deleted, because it is only known from the
        // row.
        String dirPath = entries[0].contentsDir;
        db.deleteContents(mCode, date);
        CommonUtils.deleteRecursively(dirPath);
        new AppDatabaseHelper(ctx, 1).deleteKijiInfo(mCode, date);
    }

    /**
     * An empty version string looks the edition up by media code and date alone; any other value
     * also matches the version.
     */
    public static boolean isEntryValid(Context ctx, String mCode, String version, String date)
    {
        AppDatabaseHelper db = new AppDatabaseHelper(ctx, 0);
        ContentFile[] entries = version.equals("") ? db.getContentsInfo(mCode, date) : db.getContentsInfoByVersion(mCode, version, date);
        if (entries != null && entries.length != 0)
        {
            // A row only counts as valid while its contents JSON file is still on disk.
            if (FileUtils.exists(entries[0].contentsJsonFile))
            {
                return true;
            }
            // A row whose JSON file is gone is dropped here, so this check also prunes stale rows,
            // and a later lookup returns false at once.
            db.deleteContents(mCode, date);
            if (new File(entries[0].contentsDir).exists())
            {
                new File(entries[0].contentsDir).delete();
            }
            return false;
        }
        return false;
    }

    /**
     * True when the slots are prepared, the area-map file is cached and, for an edition with
     * pages, the first page's thumb and the jdt file exist. In that case the image downloader is
     * also started before returning.
     */
    public static boolean isReadyToPlay(Context ctx, ContentInfo info, AppComponent cfg)
    {
        if (prepareParts(ctx, info, cfg))
        {
            String url = cfg.settings.adUrl;
            // Takes the text after the last slash of the ad URL; for a URL ending in
            // /feed/map.json the key is map.json.
            String key = url.substring(url.lastIndexOf("/") + 1, url.length());
            String dataPath = CommonUtils.getStoragePath(ctx, cfg.debug)
                    + cfg.adminContentsPath
                    + info.mediaCode
                    + "/"
                    + info.updateDate
                    + "/ad_data/"
                    + key;
            if (FileUtils.exists(dataPath))
            {
                // An edition with no pages has no thumb or jdt file to check, so the cached
                // area-map file alone is enough.
                if (info.pages.size() == 0)
                {
                    return true;
                }
                ContentPage first = (ContentPage) info.pages.get(0);
                if (first.imageSet.thumb != null
                        && ((ArrayList) first.imageSet.thumb.images) != null
                        && FileUtils.exists(FileUtils.concat(new StringBuilder().append(CommonUtils.getStoragePath(ctx, cfg.debug)).append(cfg.adminContentsPath).append(info.mediaCode).append("/"), info.updateDate, "/idt/") + ((ImageSource) ((ArrayList) first.imageSet.thumb.images).get(0)).fileName)
                        && FileUtils.exists(getJdtPath(ctx, info, cfg)))
                {
                    new ImageDownloader(info.mediaCode, cfg).download(ctx);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Loads the area map for one edition, from the network when download is true or from the
     * cached file otherwise, and gives each asset and its linked slots local file paths. When
     * downloading, it also prunes old files and preference entries and fetches missing files. It
     * returns null on any load failure or an empty result.
     */
    public static AreaMapResponse loadRequest(Context ctx, String scrollId, ContentInfo info, boolean download, AppComponent cfg, int canvasW, int canvasH, int offsetX, int offsetY)
    {
        String url = cfg.settings.adUrl;
        String key = url.substring(url.lastIndexOf("/") + 1, url.length());
        long ts = System.currentTimeMillis();

        // The ad_data path given here is the same one isReadyToPlay tests for, so a successful
        // load is what makes that check pass later.
        ContentLoader loader = new ApiRequest(
                ctx,
                url,
                CommonUtils.getStoragePath(ctx, cfg.debug) + cfg.adminContentsPath + info.mediaCode + "/" + info.updateDate + "/ad_data/" + key,
                info.categoryCode,
                info.mediaCode,
                info.displayDate,
                scrollId,
                canvasW,
                canvasH,
                offsetX,
                offsetY,
                ts);

        AreaMapResponse result;
        try
        {
            result = download ? (AreaMapResponse) loader.load() : (AreaMapResponse) loader.loadCached();
        }
        catch (Exception e)
        {
            return null;
        }
        if (result == null)
        {
            return null;
        }

        // Every local asset file of every edition goes into this one shared directory, which is
        // also stored as the response label.
        String dir = CommonUtils.getStoragePath(ctx, cfg.debug) + cfg.adminContentsPath + cfg.adDataPath;
        result.label = dir;

        for (String pageKey : (Set<String>) result.areas.keySet())
        {
            ContentAsset asset = (ContentAsset) result.areas.get(pageKey);
            if (asset == null)
            {
                continue;
            }

            // The name joins page key, content id and edit info; page p1, content 42, edit 3 gives
            // p1_42_3 with the suffix chosen by asset type.
            String localName = pageKey + "_" + asset.contentId + "_" + asset.editInfo;
            String localPath;
            if (asset.assetType.equals("1"))
            {
                localPath = FileUtils.concat(dir, FileUtils.concat(localName, ".idt"));
            }
            else if (asset.assetType.equals("2"))
            {
                localPath = FileUtils.concat(dir, FileUtils.concat(localName, ".hzt"));
            }
            else
            {
                localPath = FileUtils.concat(dir, FileUtils.concat(localName, ".mdt"));
            }
            asset.localPath = localPath;

            for (int pi = 0; pi < asset.links.size(); pi++)
            {
                PageSlot part = (PageSlot) asset.links.get(pi);
                // Only slots whose url holds 9, 10 or 11 get a local file. Their tags become the
                // remote address from tags[0] followed by the local path, so tags must hold at
                // least one entry.
                if (part.url.equals(String.valueOf(11)) || part.url.equals(String.valueOf(10)) || part.url.equals(String.valueOf(9)))
                {
                    // The slot's index is added to the name, so slot 2 of p1_42_3 becomes
                    // p1_42_3_2.xpd.
                    String sfxPath = dir + pageKey + "_" + asset.contentId + "_" + asset.editInfo + "_" + pi + ".xpd";
                    String[] tags = part.tags;
                    part.tags = new String[]{tags[0], sfxPath};
                }
            }
        }

        if (download)
        {
            String pw = cfg.platformPath;
            String labelDir = result.label;
            if (labelDir != null && !labelDir.equals(""))
            {
                // Remove cached files older than seven days.
                File lf = new File(result.label);
                if (lf.isDirectory())
                {
                    for (String fname : lf.list())
                    {
                        File f = new File(FileUtils.concat(new StringBuilder(), result.label, fname));
                        // Files whose lastModified is more than seven days before now are deleted.
                        if (f.lastModified() < System.currentTimeMillis() - 604800000L)
                        {
                            f.delete();
                        }
                    }
                }
            }

            // Each entry in this preferences file holds a time in milliseconds. Entries whose time
            // has passed, or whose value is not stored as a long, are removed one commit at a
            // time.
            SharedPreferences prefs = ctx.getSharedPreferences("ad_expire", 0);
            Set<String> expKeys = prefs.getAll().keySet();
            for (String ek : expKeys)
            {
                if (prefs.getLong(ek, 0L) < System.currentTimeMillis())
                {
                    prefs.edit().remove(ek).commit();
                }
            }

            if (HttpUtils.isNetworkConnected(ctx))
            {
                for (String pk : (Set<String>) result.areas.keySet())
                {
                    ContentAsset asset = (ContentAsset) result.areas.get(pk);
                    if (asset != null)
                    {
                        // Only type "1" assets are fetched here; types "2" and "3" keep their
                        // local paths but nothing is downloaded for them.
                        if (!asset.assetType.equals("3") && asset.assetType.equals("1"))
                        {
                            // The same name used for localPath must be a single plain file name
                            // before anything is written to or read from it.
                            boolean plainName = isPlainName(pk + "_" + asset.contentId + "_" + asset.editInfo);
                            File f = new File(asset.localPath);
                            if (!f.exists() && plainName)
                            {
                                try
                                {
                                    // A failed main download is only printed; the asset keeps its
                                    // localPath, and the missing file is left for the caller to
                                    // notice.
                                    CommonUtils.downloadFile(asset.url, asset.localPath, pw);
                                }
                                catch (Exception e)
                                {
                                    e.printStackTrace();
                                }
                            }

                            for (int pi = 0; pi < asset.links.size(); pi++)
                            {
                                PageSlot part = (PageSlot) asset.links.get(pi);
                                if (part.url.equals(String.valueOf(11)) || part.url.equals(String.valueOf(10)) || part.url.equals(String.valueOf(9)))
                                {
                                    // Index 1 holds the local path set in the first pass over the
                                    // areas, so that pass must run before this one.
                                    String[] sfx = part.tags;
                                    String sfxUrl = sfx[0];
                                    String sfxLocal = sfx[1];
                                    if (!plainName)
                                    {
                                        // Resetting url to 0 takes the slot out of the 9–11 set,
                                        // so later passes over it do nothing.
                                        part.url = String.valueOf(0);
                                    }
                                    else if (!FileUtils.exists(sfxLocal))
                                    {
                                        if (HttpUtils.isNetworkConnected(ctx))
                                        {
                                            try
                                            {
                                                CommonUtils.downloadFile(sfxUrl, sfxLocal, pw);
                                            }
                                            catch (Exception e)
                                            {
                                                part.url = String.valueOf(0);
                                            }
                                        }
                                        else
                                        {
                                            part.url = String.valueOf(0);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        return result;
    }

    /**
     * Fetches an edition description, then drops older versions of the same date and trims stored
     * editions of the media down to cfg.days.
     */
    public static ContentInfo downloadContent(Context ctx, String contentCode, String scrollId, AppComponent cfg)
    {
        ContentLoader loader = new ApiRequest(
                ctx,
                contentCode,
                scrollId,
                CommonUtils.shiftCharsBack(cfg.cipherKey),
                cfg.platformPath,
                4);
        // The request's store object is set before load runs.
        loader.store = new RequestHeaders(ctx, cfg.debug, cfg.adminContentsPath, cfg);

        ContentInfo result;
        try
        {
            result = (ContentInfo) loader.load();
        }
        catch (Exception e)
        {
            // On failure the file at the scroll id path is removed before the exception goes on to
            // the caller.
            File f = new File(scrollId);
            if (f.exists())
            {
                f.delete();
            }
            throw e;
        }
        if (result == null)
        {
            return result;
        }

        String mCode = result.mediaCode;
        String version = result.version;
        String date = result.displayDate;

        // Versions 0 up to one below the new version are checked one by one. For version 3 that is
        // 0, 1 and 2, and each one still valid is removed.
        int versionNum = Integer.parseInt(version);
        for (int v = 0; v < versionNum; v++)
        {
            if (isEntryValid(ctx, mCode, String.valueOf(v), date))
            {
                removeEntry(ctx, mCode, String.valueOf(v), date);
            }
        }

        AppDatabaseHelper db = new AppDatabaseHelper(ctx, 0);
        // This first query result is replaced at once by the media-only query on the next
        // statement.
        ContentFile[] all = AppDatabaseHelper.parseContentsInfo(db.querySelect("SELECT * FROM tbl_contents_info"));
        all = AppDatabaseHelper.parseContentsInfo(
                db.querySelect("SELECT * FROM tbl_contents_info WHERE cd_media = '" + escapeSql(mCode) + "'"));

        int count = all.length;
        if (count > cfg.days)
        {
            // Dates are compared as strings, so the newest entry is found correctly only while
            // every publishDate has the same fixed-width layout as this starting value.
            String maxDate = "00000000";
            int newestIdx = 0;
            int i = 0;

            while (i < all.length)
            {
                if (all[i].publishDate.compareTo(maxDate) > 0)
                {
                    maxDate = all[i].publishDate;
                    newestIdx = i;
                }
                i++;
            }

            // Entries other than the newest are removed in query order until cfg.days remain. With
            // days 2 and four rows whose newest is last, the first two rows are removed and the
            // method returns.
            i = 0;
            while (i < all.length)
            {
                if (i != newestIdx)
                {
                    removeEntry(ctx, mCode, String.valueOf(all[i].contentsVersion), all[i].publishDate);
                    // count is decremented only while more deletions are still needed; once the
                    // next removal would reach cfg.days, the method returns right after that
                    // removal.
                    if (count - 1 > cfg.days)
                    {
                        count--;
                    }
                    else
                    {
                        return result;
                    }
                }
                i++;
            }
        }

        return result;
    }

    /**
     * Builds the tracker for one edition and checks all its images with hashing, so creating it
     * can take a while on large editions.
     */
    public ContentCache(Context ctx, ContentInfo info, boolean massDownload, ContentListener l, AppComponent cfg)
    {
        content = info;
        listener = l;
        context = ctx;
        includeAll = massDownload;

        StringBuilder sb = new StringBuilder();
        sb.append(CommonUtils.getStoragePath(ctx, cfg.debug)).append("/");
        sb.append(cfg.adminContentsPath).append("/");
        sb.append(info.mediaCode).append("/");
        basePath = FileUtils.concat(sb, info.updateDate, "/");

        // All three verify passes must run before updateComplete, because it reads assetReady,
        // dataReady and partsComplete for every page.
        verifyPrimaryFiles(true, cfg);
        verifyDataFiles(true, cfg);
        verifyImages(true, cfg);
        updateComplete();

        String tmpPath = FileUtils.concat(new StringBuilder().append(CommonUtils.getStoragePath(ctx, cfg.debug)).append("/"), cfg.adminContentsPath, "tmp/");
        File tmpDir = new File(tmpPath);
        // File.delete removes a directory only when it is empty, so a non-empty tmp directory
        // stays.
        tmpDir.delete();
    }

    /**
     * Walks every link slot of every page and either makes sure its local file exists or resets
     * its url to 0. It returns false only for a null edition, so a true result does not mean every
     * slot got its file.
     */
    public static boolean prepareParts(Context ctx, ContentInfo info, AppComponent cfg)
    {
        if (info == null)
        {
            return false;
        }

        int pi = 0;
        while (pi < info.pages.size())
        {
            int li = 0;
            while (li < info.pages.get(pi).links.size())
            {
                PageSlot slot = (PageSlot) info.pages.get(pi).links.get(li);

                int type;
                try
                {
                    // A url that is not a number, including a null one, is reset to 0 and the slot
                    // is skipped.
                    type = Integer.parseInt(slot.url);
                }
                catch (Exception e)
                {
                    slot.url = String.valueOf(0);
                    li++;
                    continue;
                }

                switch (type)
                {
                    default:
                        break;

                    // Type 11 slots only need a non-empty last path segment in tags[0]; nothing is
                    // downloaded for them here.
                    case 11:
                    {
                        String[] tags = slot.tags;
                        if (tags != null && tags.length != 0)
                        {
                            String sfxUrl = tags[0];
                            String fileName = "";
                            try
                            {
                                // split drops trailing empty pieces, so a/b/ gives b. A URL of
                                // only slashes splits to no pieces at all, the index then throws,
                                // and the catch resets the slot.
                                fileName = sfxUrl.split("/")[sfxUrl.split("/").length - 1];
                                if (fileName.equals(""))
                                {
                                    slot.url = String.valueOf(0);
                                }
                            }
                            catch (Exception e)
                            {
                                e.printStackTrace();
                                slot.url = String.valueOf(0);
                            }
                        }
                        else
                        {
                            slot.url = String.valueOf(0);
                        }
                        break;
                    }

                    case 8:
                    case 9:
                    case 10:
                    {
                        String[] tags = slot.tags;
                        if (tags != null && tags.length != 0)
                        {
                            String sfxUrl = tags[0];
                            String fileName = "";
                            String localName = "";
                            try
                            {
                                fileName = sfxUrl.split("/")[sfxUrl.split("/").length - 1];
                                String raw = sfxUrl.split("/")[sfxUrl.split("/").length - 1];
                                // replace changes every occurrence, so intro.mp3 becomes
                                // intro.dat, and mp3.mp3 becomes dat.dat.
                                localName = raw.replace("mp3", "dat");
                                if (localName.equals("") || !isPlainName(localName) || !isPlainName(fileName))
                                {
                                    slot.url = String.valueOf(0);
                                    // This break leaves the switch, not the loop, so the download
                                    // below is skipped and the next slot is taken.
                                    break;
                                }
                            }
                            catch (Exception e)
                            {
                                e.printStackTrace();
                                slot.url = String.valueOf(0);
                                break;
                            }

                            StringBuilder pb = new StringBuilder();
                            pb.append(CommonUtils.getStoragePath(ctx, cfg.debug)).append("/");
                            pb.append(cfg.adminContentsPath).append("/");
                            pb.append(info.mediaCode).append("/");
                            String sfxDir = FileUtils.concat(pb, info.updateDate, "/idt//");
                            String localPath = FileUtils.concat(sfxDir, localName);

                            // A file stored under its remote name is renamed to the local name, so
                            // an earlier download under that name is reused and not fetched again.
                            if (!fileName.equals(localName) && new File(FileUtils.concat(sfxDir, fileName)).exists())
                            {
                                new File(FileUtils.concat(sfxDir, fileName)).renameTo(new File(localPath));
                            }

                            if (!FileUtils.exists(localPath))
                            {
                                if (HttpUtils.isNetworkConnected(ctx))
                                {
                                    try
                                    {
                                        // A failed download resets the slot, and so does having no
                                        // network, so the viewer never receives a slot without its
                                        // file.
                                        CommonUtils.downloadFile(sfxUrl, localPath, cfg.platformPath);
                                    }
                                    catch (Exception e)
                                    {
                                        slot.url = String.valueOf(0);
                                    }
                                }
                                else
                                {
                                    slot.url = String.valueOf(0);
                                }
                            }
                        }
                        else
                        {
                            slot.url = String.valueOf(0);
                        }
                        break;
                    }
                }

                li++;
            }
            pi++;
        }

        return true;
    }

    /**
     * Runs the full preparation before viewing: slot files, the area map fetched fresh, the jdt
     * file when the edition has pages and an extra key, and then the image downloader. It returns
     * false as soon as any required step fails.
     */
    public static boolean fetchAndPlay(Context ctx, String scrollId, ContentInfo info, AppComponent cfg, int canvasW, int canvasH, int offsetX, int offsetY)
    {
        if (!prepareParts(ctx, info, cfg))
        {
            return false;
        }

        AreaMapResponse response = loadRequest(ctx, scrollId, info, true, cfg, canvasW, canvasH, offsetX, offsetY);
        if (response == null)
        {
            return false;
        }

        // No jdt file is needed when the edition has no pages or its extraKey is empty.
        boolean videoReady = info.pages.size() == 0 || info.extraKey.equals("");
        if (!videoReady)
        {
            String jdtPath = getJdtPath(ctx, info, cfg);
            if (!FileUtils.exists(jdtPath))
            {
                try
                {
                    CommonUtils.downloadFile(info.extraKey, jdtPath, cfg.platformPath);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                    return false;
                }
            }
        }

        new ImageDownloader(info.mediaCode, cfg).downloadInto(ctx);
        return true;
    }

    /**
     * Builds the jdt path from the last segment of extraKey under the edition's jdt directory; an
     * extraKey ending in /clips/intro.jdt gives intro.jdt there.
     */
    public static String getJdtPath(Context ctx, ContentInfo info, AppComponent cfg)
    {
        StringBuilder sb = new StringBuilder();
        sb.append(CommonUtils.getStoragePath(ctx, cfg.debug)).append("/");
        sb.append(cfg.adminContentsPath).append("/");
        sb.append(info.mediaCode).append("/");
        String jdtDir = FileUtils.concat(sb, info.updateDate, "/jdt/");

        String saveName = info.extraKey.split("/")[info.extraKey.split("/").length - 1];
        return FileUtils.concat(jdtDir, saveName);
    }

    /**
     * Returns every stored row for the media code, of any date and version.
     */
    public static ContentFile[] findByMedia(Context ctx, String mCode)
    {
        AppDatabaseHelper db = new AppDatabaseHelper(ctx, 0);
        return AppDatabaseHelper.parseContentsInfo(
                db.querySelect("SELECT * FROM tbl_contents_info WHERE cd_media = '" + escapeSql(mCode) + "'"));
    }

    /**
     * Returns the stored version number for the media code and date, or -1 when there is no row or
     * its contents JSON file is gone, in which case the row is also deleted.
     */
    public static int getStoredRevision(Context ctx, String mCode, String date)
    {
        AppDatabaseHelper db = new AppDatabaseHelper(ctx, 0);
        ContentFile[] entries = db.getContentsInfo(mCode, date);
        if (entries == null || entries.length == 0)
        {
            return -1;
        }
        if (FileUtils.exists(entries[0].contentsJsonFile))
        {
            // contentsVersion must hold an integer; other text makes parseInt throw to the caller.
            return Integer.parseInt(entries[0].contentsVersion);
        }
        db.deleteContents(mCode, date);
        if (new File(entries[0].contentsDir).exists())
        {
            new File(entries[0].contentsDir).delete();
        }
        return -1;
    }

    /**
     * Rows whose publish date equals the largest one stored for the media; several versions of
     * that date all come back.
     */
    public static ContentFile[] findLatest(Context ctx, String mCode)
    {
        AppDatabaseHelper db = new AppDatabaseHelper(ctx, 0);
        return AppDatabaseHelper.parseContentsInfo(
                db.querySelect("SELECT * FROM tbl_contents_info WHERE cd_media = '"
                        + escapeSql(mCode)
                        + "' AND dt_ymd_publish = (SELECT MAX(dt_ymd_publish) from tbl_contents_info WHERE cd_media = '"
                        + escapeSql(mCode)
                        + "')"));
    }

    public final void reportProgress()
    {
        // totalCount ignores ready state, so totalCount minus the pending tasks is the number of
        // items already on disk.
        totalCount = countItems();

        DownloadTask[] tasks = collectPendingItems();

        if (pendingCount == 0)
        {
            pendingCount = totalCount - tasks.length;
        }

        // allReady is not recomputed here, so callers must run updateComplete after verifying
        // files for this branch to see new results.
        if (!allReady)
        {
            if (tasks.length == 0)
            {
                return;
            }
            // No work is sent while the download service is unbound; a later call collects the
            // tasks again.
            BookViewerActivity parent = (BookViewerActivity) listener;
            if (parent.downloadService == null)
            {
                return;
            }
            try
            {
                // The viewer's callback is set before the first batch is enqueued.
                parent.downloadService.setCallback(parent.viewerCallback);
                int remaining = tasks.length;
                // Hand the pending tasks to the download service in batches of at most 300.
                int batchCount = (int) Math.ceil((double) tasks.length / 300);
                for (int batch = 0; batch < batchCount; batch++)
                {
                    int batchSize = remaining >= 300 ? 300 : remaining;
                    remaining -= batchSize;
                    DownloadTask[] batchTasks = new DownloadTask[batchSize];
                    for (int t = 0; t < batchSize; t++)
                    {
                        batchTasks[t] = tasks[batch * 300 + t];
                    }
                    parent.downloadService.enqueue(batchTasks);
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            return;
        }

        ContentInfo info = content;
        String mCode = info.mediaCode;
        String version = info.version;
        String date = info.displayDate;
        AppDatabaseHelper db = new AppDatabaseHelper(context, 0);
        // The version is parsed to an int for %d, so a non-numeric version throws here.
        db.executeSql(String.format("UPDATE tbl_contents_info SET cd_file_comp = 1 WHERE cd_media = '%s' AND no_contents_version = '%d' AND dt_ymd_publish = '%s'", escapeSql(mCode), Integer.parseInt(version), escapeSql(date)));
    }

    public final void updateComplete()
    {
        // Every page needs its primary, thumb and all parts verified; an edition with no pages
        // counts as complete.
        boolean done = true;
        int i = 0;
        while (i < content.pages.size())
        {
            if (!assetReady[i] || !dataReady[i] || !partsComplete[i])
            {
                done = false;
                break;
            }
            i++;
        }
        allReady = done;
    }

    /**
     * Lists, page by page, the primary (type 0), thumb (type 1) and missing parts (type 2) still
     * to fetch. Pages with paid set are skipped unless includeAll is true.
     */
    public final DownloadTask[] collectPendingItems()
    {
        ContentInfo info = content;

        DownloadTask primaryTask = null;
        DownloadTask thumbTask = null;
        ArrayList<DownloadTask> partTasks = null;

        ArrayList<DownloadTask> all = new ArrayList<>();

        for (int pi = 0; pi < info.pages.size(); pi++)
        {
            // The task variables are reset for each page, so a task from the previous page is
            // never added again.
            primaryTask = null;
            if (!assetReady[pi]
                    && (includeAll || !info.pages.get(pi).paid))
            {
                primaryTask = new DownloadTask();
                primaryTask.url = ((ImageSource) ((ArrayList) info.pages.get(pi).imageSet.primary.images).get(0)).url;
                primaryTask.savePath = basePath + "/idt/"
                        + ((ImageSource) ((ArrayList) info.pages.get(pi).imageSet.primary.images).get(0)).fileName;
                primaryTask.pageIndex = pi;
                primaryTask.col = 1;
                primaryTask.row = 1;
                primaryTask.type = 0;
            }
            // A task whose file name would resolve outside idt/ is left out, so such an item stays
            // pending without ever being queued.
            if (primaryTask != null && isWithin(basePath + "/idt/", primaryTask.savePath))
            {
                all.add(primaryTask);
            }

            thumbTask = null;
            if (!dataReady[pi]
                    && (includeAll || !info.pages.get(pi).paid))
            {
                thumbTask = new DownloadTask();
                thumbTask.url = ((ImageSource) ((ArrayList) info.pages.get(pi).imageSet.thumb.images).get(0)).url;
                thumbTask.savePath = basePath + "/idt/"
                        + ((ImageSource) ((ArrayList) info.pages.get(pi).imageSet.thumb.images).get(0)).fileName;
                thumbTask.pageIndex = pi;
                thumbTask.col = 1;
                thumbTask.row = 1;
                thumbTask.type = 1;
            }
            if (thumbTask != null && isWithin(basePath + "/idt/", thumbTask.savePath))
            {
                all.add(thumbTask);
            }

            partTasks = new ArrayList<>();

            for (int part = 0; part < 16; part++)
            {
                if (!partReady[pi][part]
                        && (includeAll || !info.pages.get(pi).paid))
                {
                    DownloadTask t = new DownloadTask();
                    t.url = ((ImageSource) ((ArrayList) info.pages.get(pi).imageSet.parts.images).get(part)).url;
                    t.savePath = basePath + "/idt/"
                            + ((ImageSource) ((ArrayList) info.pages.get(pi).imageSet.parts.images).get(part)).fileName;
                    t.pageIndex = pi;
                    // Parts fill a 4 by 4 grid row by row; part 6 becomes col 2, row 1, the
                    // inverse of verifyPart's row * 4 + col.
                    t.col = part % 4;
                    t.row = part / 4;
                    t.type = 2;
                    if (isWithin(basePath + "/idt/", t.savePath))
                    {
                        partTasks.add(t);
                    }
                }
            }

            for (int tc = 0; tc < partTasks.size(); tc++)
            {
                all.add(partTasks.get(tc));
            }
        }

        DownloadTask[] arr = new DownloadTask[all.size()];
        for (int ci = 0; ci < all.size(); ci++)
        {
            arr[ci] = all.get(ci);
        }
        return arr;
    }

    /**
     * Each counted page adds 18 items: one primary, one thumb and 16 parts, so three counted pages
     * give 54. A page counts when includeAll is set or the page is not paid.
     */
    public final int countItems()
    {
        // The count depends only on which pages qualify, not on which files exist, so it stays the
        // same as downloads finish.
        int count = 0;

        for (int pi = 0; pi < content.pages.size(); pi++)
        {
            if (includeAll || !content.pages.get(pi).paid)
            {
                count++;
            }
        }
        for (int pi = 0; pi < content.pages.size(); pi++)
        {
            if (includeAll || !content.pages.get(pi).paid)
            {
                count++;
            }
        }
        for (int pi = 0; pi < content.pages.size(); pi++)
        {
            for (int part = 0; part < 16; part++)
            {
                if (includeAll || !content.pages.get(pi).paid)
                {
                    count++;
                }
            }
        }

        return count;
    }

    /**
     * Rebuilds partReady and partsComplete from scratch. With checkHash false only presence under
     * idt/ is tested. Each page must list at least 16 part images, or the lookup throws.
     */
    public final void verifyImages(boolean checkHash, AppComponent cfg)
    {
        ContentInfo info = content;
        if (info == null)
        {
            return;
        }

        boolean[][] results = new boolean[info.pages.size()][16];
        boolean[] groupOk = new boolean[info.pages.size()];

        int pi = 0;
        while (pi < info.pages.size())
        {
            groupOk[pi] = true;
            int part = 0;
            while (part < 16)
            {
                String fileName = ((ImageSource) ((ArrayList) info.pages.get(pi).imageSet.parts.images).get(part)).fileName;

                StringBuilder fp = new StringBuilder();
                fp.append(basePath).append("idt/");
                fp.append(fileName);
                String fullPath = fp.toString();

                File f = new File(fullPath);

                // A file name that would escape idt/ counts as missing even if such a file exists.
                if (!isWithin(basePath + "idt/", fullPath) || !f.exists())
                {
                    results[pi][part] = false;
                    groupOk[pi] = false;
                }
                else if (checkHash)
                {
                    try
                    {
                        String expected = ((ImageSource) ((ArrayList) info.pages.get(pi).imageSet.parts.images).get(part)).md5;
                        String actual = CommonUtils.getFileMd5(fullPath);
                        if (expected.equals(actual))
                        {
                            results[pi][part] = true;
                        }
                        else
                        {
                            // A wrong hash deletes the file and, as a missing file does, marks
                            // its page incomplete, so the image is queued again.
                            f.delete();
                            results[pi][part] = false;
                            groupOk[pi] = false;
                        }
                    }
                    catch (Exception e)
                    {
                        // A file that cannot be hashed is handled like a mismatched one: it is
                        // deleted and its page is marked incomplete.
                        e.printStackTrace();
                        f.delete();
                        results[pi][part] = false;
                        groupOk[pi] = false;
                    }
                }
                else
                {
                    results[pi][part] = true;
                }
                part++;
            }
            pi++;
        }

        partReady = results;
        partsComplete = groupOk;
    }

    /**
     * Rebuilds dataReady from each page's first thumb image, by presence alone or also by md5 when
     * checkHash is true.
     */
    public final void verifyDataFiles(boolean checkHash, AppComponent cfg)
    {
        ContentInfo info = content;
        if (info == null)
        {
            return;
        }

        boolean[] results = new boolean[info.pages.size()];

        for (int pi = 0; pi < info.pages.size(); pi++)
        {
            StringBuilder fp = new StringBuilder();
            fp.append(basePath).append("idt/");
            fp.append(((ImageSource) ((ArrayList) info.pages.get(pi).imageSet.thumb.images).get(0)).fileName);
            String fullPath = fp.toString();

            File f = new File(fullPath);
            if (!isWithin(basePath + "idt/", fullPath) || !f.exists())
            {
                results[pi] = false;
                continue;
            }

            if (checkHash)
            {
                try
                {
                    String expected = ((ImageSource) ((ArrayList) info.pages.get(pi).imageSet.thumb.images).get(0)).md5;
                    String actual = CommonUtils.getFileMd5(fullPath);
                    if (expected.equals(actual))
                    {
                        results[pi] = true;
                    }
                    else
                    {
                        // A mismatched thumb is deleted, so the next collectPendingItems call
                        // queues it again.
                        f.delete();
                        results[pi] = false;
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                    f.delete();
                    results[pi] = false;
                }
            }
            else
            {
                results[pi] = true;
            }
        }

        dataReady = results;
    }

    /**
     * Rechecks one part after a download and reports whether all 16 parts of that page are now
     * ready; synchronized so concurrent callers update partReady and partsComplete one at a time.
     */
    public final synchronized boolean verifyPart(int pageIdx, int row, int col, AppComponent cfg)
    {
        // Row 2, col 3 gives index 11, matching the grid laid out by collectPendingItems.
        int idx = (row * 4) + col;
        String fileName = ((ImageSource) ((ArrayList) content.pages.get(pageIdx).imageSet.parts.images).get(idx)).fileName;

        StringBuilder fp = new StringBuilder();
        fp.append(basePath).append("idt/");
        fp.append(fileName);
        String fullPath = fp.toString();

        boolean ok = true;

        if (!isWithin(basePath + "idt/", fullPath) || !new File(fullPath).exists())
        {
            partReady[pageIdx][idx] = false;
        }
        else
        {
            String expected = ((ImageSource) ((ArrayList) content.pages.get(pageIdx).imageSet.parts.images).get(idx)).md5;
            String actual = "";
            try
            {
                actual = CommonUtils.getFileMd5(fullPath);
            }
            catch (Exception e)
            {
                // A hashing failure is only printed; the comparison below then decides the flag.
                e.printStackTrace();
            }

            if (expected.equals(actual))
            {
                partReady[pageIdx][idx] = true;
            }
            else
            {
                partReady[pageIdx][idx] = false;
            }
        }

        int i = 0;
        while (i < 16)
        {
            if (!partReady[pageIdx][i])
            {
                ok = false;
                break;
            }
            i++;
        }

        // partsComplete is only raised here, never lowered, so a page stays complete until
        // verifyImages rebuilds the array.
        if (ok)
        {
            partsComplete[pageIdx] = true;
        }
        return ok;
    }

    /**
     * Rechecks one page's thumb by presence and md5, updating dataReady. A mismatch deletes the
     * file so it can be fetched again.
     */
    public final boolean verifyThumb(int pageIdx, AppComponent cfg)
    {
        ContentInfo info = content;
        String fileName = ((ImageSource) ((ArrayList) info.pages.get(pageIdx).imageSet.thumb.images).get(0)).fileName;

        StringBuilder fp = new StringBuilder();
        fp.append(basePath).append("idt/");
        fp.append(fileName);
        String fullPath = fp.toString();

        if (!isWithin(basePath + "idt/", fullPath) || !FileUtils.exists(fullPath))
        {
            dataReady[pageIdx] = false;
            return false;
        }

        String expected = ((ImageSource) ((ArrayList) info.pages.get(pageIdx).imageSet.thumb.images).get(0)).md5;
        String actual = "";

        try
        {
            actual = CommonUtils.getFileMd5(fullPath);
        }
        catch (Exception e)
        {
        }

        // A hashing exception is swallowed, so the check falls through to the mismatch path and
        // deletes the file.
        if (expected.equals(actual))
        {
            dataReady[pageIdx] = true;
            dataReady[pageIdx] = true;
            return true;
        }

        dataReady[pageIdx] = false;
        new File(fullPath).delete();
        return false;
    }

    /**
     * Same check as verifyThumb, applied to the page's primary image and assetReady.
     */
    public final boolean verifyPrimary(int pageIdx, AppComponent cfg)
    {
        ContentInfo info = content;
        String fileName = ((ImageSource) ((ArrayList) info.pages.get(pageIdx).imageSet.primary.images).get(0)).fileName;

        StringBuilder fp = new StringBuilder();
        fp.append(basePath).append("idt/");
        fp.append(fileName);
        String fullPath = fp.toString();

        if (!isWithin(basePath + "idt/", fullPath) || !FileUtils.exists(fullPath))
        {
            assetReady[pageIdx] = false;
            return false;
        }

        String expected = ((ImageSource) ((ArrayList) info.pages.get(pageIdx).imageSet.primary.images).get(0)).md5;
        String actual = "";

        try
        {
            actual = CommonUtils.getFileMd5(fullPath);
        }
        catch (Exception e)
        {
        }

        // The expected md5 must not be null, or equals throws here.
        if (expected.equals(actual))
        {
            assetReady[pageIdx] = true;
            return true;
        }

        assetReady[pageIdx] = false;
        new File(fullPath).delete();
        return false;
    }

    /**
     * Rebuilds assetReady from each page's primary image, by presence alone or also by md5 when
     * checkHash is true.
     */
    public final void verifyPrimaryFiles(boolean checkHash, AppComponent cfg)
    {
        ContentInfo info = content;
        if (info == null)
        {
            return;
        }

        boolean[] results = new boolean[info.pages.size()];

        for (int pi = 0; pi < info.pages.size(); pi++)
        {
            StringBuilder fp = new StringBuilder();
            fp.append(basePath).append("idt/");
            fp.append(((ImageSource) ((ArrayList) info.pages.get(pi).imageSet.primary.images).get(0)).fileName);
            String fullPath = fp.toString();

            File f = new File(fullPath);
            if (!isWithin(basePath + "idt/", fullPath) || !f.exists())
            {
                results[pi] = false;
                continue;
            }

            if (!checkHash)
            {
                results[pi] = true;
            }
            else
            {
                try
                {
                    String expected = ((ImageSource) ((ArrayList) info.pages.get(pi).imageSet.primary.images).get(0)).md5;
                    String actual = CommonUtils.getFileMd5(fullPath);
                    if (expected.equals(actual))
                    {
                        results[pi] = true;
                    }
                    else
                    {
                        results[pi] = false;
                        // Deleting the mismatched file means only a fresh download can set this
                        // page's flag again.
                        f.delete();
                    }
                }
                catch (Exception e)
                {
                    // A file that cannot be hashed is deleted without printing, and the page's
                    // primary counts as missing.
                    f.delete();
                    results[pi] = false;
                }
            }
        }

        assetReady = results;
    }
}
