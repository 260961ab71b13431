/*
 * Bundles many small callbacks and factories into one class that holds an integer type code and a
 * single delegate object, and each method casts the delegate to the type it needs. The int-only
 * constructor creates its own delegate (a latch, concurrent map, deque or hash set), while the
 * other constructors take one from the caller. The font methods pick the closest weight and style
 * among candidates, load the winner through a temporary file, and record native typeface handles
 * in the map delegate. Other methods forward menu, hover, input-content, confirmation and
 * cancellation events to the delegate, and one writes a scrap row plus an action log entry for the
 * book viewer.
 */
package app.factory;

import app.backend.BackendFactoryParams;
import com.google.gson.internal.ObjectConstructor;
import app.clock.Clock;
import app.clock.MultiTask;
import androidx.core.view.ContentInfoCompat;
import androidx.core.view.ViewCompat;
import app.contents.ChapterInfo;
import app.contents.ContentInfo;
import app.database.AppDatabaseHelper;
import app.download.DialogCallback;
import app.download.SelectionListener;
import app.eventstore.EventSchemaHelper;
import app.eventstore.StoreConfig;
import app.eventstore.StreamWriter;
import androidx.core.content.res.FontResourcesParserCompat;
import androidx.core.provider.FontsContractCompat;
import androidx.core.view.inputmethod.InputContentInfoCompat;
import com.google.gson.JsonIOException;
import app.lazy.LazyValue;
import app.legacy.LoggingUtils;
import app.menu.popup.MenuBuilderItem;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.view.menu.MenuItemImpl;
import app.menu.popup.MenuPresenter;
import app.menu.popup.MenuPresenterCallback;
import androidx.appcompat.view.menu.SubMenuBuilder;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.MenuItemHoverListener;
import app.menubar.ZipEntryInfo;
import app.gallelor.ViewerActionDialog;
import app.gallelor.ViewerClickHandler;
import app.gallelor.ViewerTask;
import app.overlay.BookViewerActivity;
import app.overlay.ToastNotifyTask;
import app.reader.ReaderUtils;
import app.selection.ItemSelectListener;
import app.storage.ConstantProvider;
import app.storage.ProviderRef;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.OnCanceledListener;
import app.dialog.RetryListener;
import androidx.core.os.CancellationSignal;
import app.typeface.TypefaceHelper;
import app.util.CommonUtils;

import storage.AdDataDatabase;

import android.animation.Animator;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.DatabaseUtils;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.MenuItem;
import android.view.inputmethod.InputContentInfo;

import androidx.appcompat.widget.ActionMenuView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.SpecialEffectsController;
import androidx.fragment.app.FragmentActivity;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;

import selronix.jp.papers.top.TopAct;

/**
 * Because every interface shares the one delegate, a wrapper answers correctly only for the
 * methods whose cast matches what its delegate holds; calling any other method fails with
 * ClassCastException.
 */
public class MultiWrapper implements DialogCallback, SelectionListener, ObjectConstructor, ProviderRef, Iterable, ItemSelectListener, MenuItemHoverListener, MenuPresenterCallback, MenuBuilder.Callback, CancellationSignal.OnCancelListener, OnSuccessListener, OnFailureListener, OnCanceledListener {

    public static volatile MultiWrapper instance;
    /**
     * Chooses the branch in get, construct and onCancel, and in the int-only constructor picks
     * which container to create.
     */
    public final int type;
    /**
     * Never reassigned after construction; its runtime class must match the method being called.
     */
    public final Object delegate;

    public MultiWrapper(final int type, final Object args) {
        this.type = type;
        this.delegate = args;
    }

    /**
     * Reads the hidden native_instance field of Typeface by reflection. Returns 0 for a null
     * typeface, a missing field or refused access, so callers treat 0 as no handle.
     */
    public static long getNativeInstance(final Typeface typeface) {
        if (typeface != null) {
            long n = 0;
            try {
                final Field declaredField = Typeface.class.getDeclaredField("native_instance");
                declaredField.setAccessible(true);
                n = ((Number) declaredField.get(typeface)).longValue();
                return n;
            } catch (final NoSuchFieldException ex) {
            } catch (final IllegalAccessException ex2) {
                return 0L;
            }
        }
        return 0L;
    }

    // Picks the entry closest to the requested weight; a style mismatch adds one point.
    public static Object selectBestMatch(
            final Object[] input,
            final int selection,
            final RetryListener listener) {
        // Bit 0 of the selection chooses the weight, 0 giving 400 and 1 giving 700, and bit 1 asks
        // for italic; selection 3, for example, asks for weight 700 italic.
        final int targetWeight = (selection & 1) == 0 ? 400 : 700;
        final boolean italic = (selection & 0x2) != 0x0;
        Object best = null;
        int bestScore = Integer.MAX_VALUE;
        for (final Object candidate : input) {
            int weight;
            // Kind 0 means the array holds FontInfo entries and any other kind means
            // FontFileResourceEntry. A mismatched kind fails with ClassCastException.
            switch (listener.kind) {
                case 0:
                    weight = ((FontsContractCompat.FontInfo) candidate).getWeight();
                    break;
                default:
                    weight = ((FontResourcesParserCompat.FontFileResourceEntry) candidate).getWeight();
                    break;
            }
            // The weight distance is doubled, so any weight difference, even of 1, scores at least
            // 2 and counts more than a style mismatch. With target 700 italic, a 700 upright entry
            // scores 0+1=1 and a 600 italic entry scores 200+0=200, so the upright 700 wins.
            final int weightScore = Math.abs(weight - targetWeight) * 2;
            boolean candidateItalic;
            switch (listener.kind) {
                case 0:
                    candidateItalic = ((FontsContractCompat.FontInfo) candidate).isItalic();
                    break;
                default:
                    candidateItalic = ((FontResourcesParserCompat.FontFileResourceEntry) candidate).isItalic();
                    break;
            }
            final int score = weightScore + (candidateItalic == italic ? 0 : 1);
            // The strict comparison keeps the earliest candidate on ties, and an empty array
            // returns null.
            if (best == null || bestScore > score) {
                best = candidate;
                bestScore = score;
            }
        }
        return best;
    }

    /**
     * Finishes the TopAct stored as the target of the MultiTask delegate.
     */
    @Override
    public void onCancel2() {
        ((TopAct) ((MultiTask) delegate).target).finish();
    }

    @Override
    public void onMenuModeChange(final MenuBuilder menuCallback) {
    }

    /**
     * Records acceptance of the agreement version held in the MultiTask data, then lets TopAct
     * continue.
     */
    @Override
    public void onConfirm() {
        final MultiTask holder = (MultiTask) delegate;
        final Context applicationContext = ((TopAct) holder.target).getApplicationContext();
        final String version = (String) holder.data;
        final TopAct target = (TopAct) holder.target;
        final int defaultInitStep = TopAct.DEFAULT_INIT_STEP;
        target.getClass();
        final SharedPreferences sharedPreferences = applicationContext.getSharedPreferences("agreement", 0);
        // Each commit writes synchronously, so all three values are stored before runNextStep
        // runs; has_sent is cleared on every confirmation.
        sharedPreferences.edit().putString("agreement_version", version).commit();
        sharedPreferences.edit().putBoolean("has_agreed", true).commit();
        sharedPreferences.edit().putBoolean("has_sent", false).commit();
        ((TopAct) holder.target).runNextStep();
    }

    @Override
    public void onMenuClosed(final MenuBuilder menuCallback, final boolean b) {
        // Closing a submenu also closes its root menu, with allMenusAreClosing passed as false;
        // the event is then forwarded to the optional callback on the ZipEntryInfo delegate.
        if (menuCallback instanceof SubMenuBuilder) {
            ((SubMenuBuilder) menuCallback).getRootMenu().close(false);
        }
        final MenuPresenterCallback callback = ((ZipEntryInfo) delegate).callback;
        if (callback != null) {
            callback.onMenuClosed(menuCallback, b);
        }
    }

    /**
     * Cancels only the hover task posted with this menu as token by onItemHoverEnter, leaving
     * tasks for other menus pending.
     */
    @Override
    public void onItemHoverExit(final MenuBuilder menuCallback, final MenuItem menuItem) {
        ((MenuPresenter) delegate).handler.removeCallbacksAndMessages(menuCallback);
    }

    @Override
    public void onSelected(final String channelId, final String s1, final int min, final String s2, final String s3) {
        // A null or empty s3 is ignored; otherwise selectBookItem is called with min and s3.
        if (s3 != null && !s3.equals("")) {
            ((ViewerClickHandler) delegate).viewer.selectBookItem(min, s3);
        }
    }

    /**
     * onCanceled, onSuccess and onFailure all count the latch down, so a waiter on the type 27
     * latch of count 1 is released by whichever outcome arrives first.
     */
    @Override
    public void onCanceled() {
        ((CountDownLatch) delegate).countDown();
    }

    @Override
    public Object get() {
        // Type 10 returns BackendFactoryParams built from the context in a ConstantProvider, type
        // 11 returns a StreamWriter, and any other type returns an EventSchemaHelper; nothing is
        // cached, so every call builds new objects.
        switch (type) {
            case 10: {
                final Context applicationContext = (Context) ((ConstantProvider) delegate).instance;
                final Clock primaryClock = new Clock(24);
                final Clock secondaryClock = new Clock(23);
                return new BackendFactoryParams(applicationContext, primaryClock, secondaryClock);
            }
            case 11: {
                final Clock primaryClock = new Clock(24);
                final Clock secondaryClock = new Clock(23);
                // The delegate here is another MultiWrapper whose own get must return an
                // EventSchemaHelper, such as one taking the default branch below.
                final EventSchemaHelper schemaHelper = (EventSchemaHelper) ((MultiWrapper) delegate).get();
                final StoreConfig config = StoreConfig.DEFAULT;
                return new StreamWriter(primaryClock, secondaryClock, config, schemaHelper);
            }
            default: {
                final Context context = (Context) ((LazyValue) delegate).get();
                final List migrations = EventSchemaHelper.MIGRATIONS;
                // The context comes from the LazyValue delegate and is passed with schema version
                // 4 and the fixed database name.
                return new EventSchemaHelper(4, context, "com.google.android.datatransport.events");
            }
        }
    }

    @Override
    public void onSuccess(final Object result) {
        ((CountDownLatch) delegate).countDown();
    }

    @Override
    public boolean onSubMenuOpened(final MenuBuilder menuCallback) {
        // The root menu itself returns false, so only real submenus reach the callback; with no
        // callback the result is also false.
        final ZipEntryInfo zipEntryInfo = (ZipEntryInfo) delegate;
        if (menuCallback == zipEntryInfo.menu) {
            return false;
        }
        ((SubMenuBuilder) menuCallback).getItem().getClass();
        zipEntryInfo.getClass();
        final MenuPresenterCallback callback = zipEntryInfo.callback;
        return callback != null && callback.onSubMenuOpened(menuCallback);
    }

    @Override
    public Iterator iterator() {
        // Iterates the delegate directly, so it must be a List given through the two-argument
        // constructor; the int-only constructor never creates one.
        return ((List) delegate).iterator();
    }

    @Override
    public boolean onMenuItemSelected(final MenuBuilder menuCallback, final MenuItem menuItem) {
        // ActionMenuView keeps its item-click listener private with no getter, so none is read.
        final ActionMenuView.OnMenuItemClickListener z = null;
        if (z != null) {
            ((Toolbar) ((MultiWrapper) z).delegate).getClass();
        }
        return false;
    }

    @Override
    public void onItemHoverEnter(final MenuBuilder menuCallback, final MenuItem menuItemImpl) {
        final MenuPresenter menuPresenter = (MenuPresenter) delegate;
        // Tasks are posted with the hovered menu as token, which lets onItemHoverExit remove them
        // menu by menu.
        final Handler handler = menuPresenter.handler;
        // A null token drops every pending task on this handler, so hovering a new item cancels
        // any delayed open still waiting from the previous one.
        handler.removeCallbacksAndMessages(null);
        final ArrayList<MenuBuilderItem> list = menuPresenter.items;
        // The size is read once and the list is scanned for the popup whose menu is the hovered
        // one.
        for (int size = list.size(), i = 0; i < size; ++i) {
            if (menuCallback == list.get(i).menu) {
                MenuBuilderItem menuBuilderItem;
                // The following popup, or null when the hovered menu belongs to the last popup, is
                // handed to the delayed task.
                if (i + 1 < list.size()) {
                    menuBuilderItem = list.get(i + 1);
                } else {
                    menuBuilderItem = null;
                }
                // Delay the hover so the next popup is opened only if the pointer stays.
                handler.postAtTime(new ViewerTask(this, menuBuilderItem, menuItemImpl, menuCallback, 2), menuCallback, SystemClock.uptimeMillis() + 200L);
                // Stops after the first match; if no popup holds this menu, nothing is posted.
                return;
            }
        }
    }

    @Override
    public Object construct() {
        switch (type) {
            case 8: {
                // Type 8 calls a no-argument Constructor. An exception thrown inside the
                // constructor surfaces as a RuntimeException with that exception as cause, while
                // access errors become AssertionError.
                final Constructor constructor = (Constructor) delegate;
                try {
                    return constructor.newInstance();
                }
                catch (InstantiationException e) {
                    throw new RuntimeException("Failed to invoke " + constructor + " with no args", e);
                }
                catch (InvocationTargetException e) {
                    throw new RuntimeException("Failed to invoke " + constructor + " with no args", e.getTargetException());
                }
                catch (IllegalAccessException e) {
                    throw new AssertionError(e);
                }
            }
            default: {
                // Any other type builds an empty EnumSet for a Gson type. For example,
                // EnumSet<Color> gives EnumSet.noneOf(Color.class), while a raw EnumSet or one
                // whose argument is a type variable or wildcard throws JsonIOException.
                final Type enumSetType = (Type) delegate;
                if (!(enumSetType instanceof ParameterizedType)) {
                    throw new JsonIOException("Invalid EnumSet type: " + enumSetType.toString());
                }
                final Type elementType = ((ParameterizedType) enumSetType).getActualTypeArguments()[0];
                if (!(elementType instanceof Class)) {
                    throw new JsonIOException("Invalid EnumSet type: " + enumSetType.toString());
                }
                return EnumSet.noneOf((Class) elementType);
            }
        }
    }

    @Override
    public void onFailure(final Exception ex) {
        ((CountDownLatch) delegate).countDown();
    }

    /**
     * Picks the family entry closest to style n, loads it through TypefaceHelper, caches it, and
     * maps its native handle back to the family in the type 29 map delegate.
     */
    public Typeface createFromFamily(
            final Context context,
            final FontResourcesParserCompat.FontFamilyFilesResourceEntry family,
            final Resources resources,
            final int n) {
        // RetryListener(1) makes the selection read FontFileResourceEntry fields. Null only comes back for
        // a family with no entries.
        final FontResourcesParserCompat.FontFileResourceEntry entry = (FontResourcesParserCompat.FontFileResourceEntry) selectBestMatch(family.getEntries(), n, new RetryListener(1));
        if (entry == null) {
            return null;
        }
        final int resourceId = entry.getResourceId();
        final String fileName = entry.getFileName();
        final Typeface typeface = TypefaceHelper.IMPL.createFromResources(context, resources, resourceId, fileName, n);
        if (typeface != null) {
            // Only non-null typefaces are cached, under a key built from the resources, resource
            // id and style.
            final String key = TypefaceHelper.createResourceUid(resources, resourceId, n);
            TypefaceHelper.CACHE.put(key, typeface);
        }
        final long nativeInstance = getNativeInstance(typeface);
        // A zero handle means no typeface was made or the reflective read failed, so nothing is
        // mapped.
        if (nativeInstance != 0L) {
            ((ConcurrentHashMap) delegate).put(nativeInstance, family);
        }
        return typeface;
    }

    /**
     * Returns null for an empty array; otherwise opens the best-matching item's URI through the
     * content resolver.
     */
    public Typeface createFromFontItems(
            final Context context,
            final FontsContractCompat.FontInfo[] array,
            final int n) {
        InputStream contentValues = null;
        if (array.length < 1) {
            return null;
        }
        final FontsContractCompat.FontInfo bestFontItem = findBestFontItem(n, array);
        try {
            contentValues = context.getContentResolver().openInputStream(bestFontItem.getUri());
            return createFromStream(context, contentValues);
        } catch (IOException ignore) {
            return null;
        } finally {
            // Runs on every path, including when openInputStream threw and the stream is still
            // null.
            ReaderUtils.closeQuietly(contentValues);
        }
    }

    @Override
    public void onCancel() {
        // Type 13 ends the Animator at once; every other type cancels the fragment special-effects
        // operation.
        switch (type) {
            case 13:
                ((Animator) delegate).end();
                break;
            default:
                ((SpecialEffectsController.Operation) delegate).cancel();
                break;
        }
    }

    /**
     * Typeface.createFromFile needs a path, so the stream is first copied into a temporary font
     * file.
     */
    public Typeface createFromStream(
            final Context context,
            final InputStream inputStream) {
        final File tempFontFile = ReaderUtils.createTempFontFile(context);
        if (tempFontFile == null) {
            // Null is returned when no temp file can be made, and also below when the copy reports
            // failure.
            return null;
        }
        try {
            if (!ReaderUtils.copyStream(tempFontFile, inputStream)) {
                return null;
            }
            return Typeface.createFromFile(tempFontFile.getPath());
        } catch (RuntimeException e) {
            return null;
        } finally {
            // The temp file is removed on every path, after the typeface has already been created
            // from it.
            tempFontFile.delete();
        }
    }

    /**
     * Follows the same temp-file route as createFromStream, but copies raw resource n instead of a
     * stream.
     */
    public Typeface createFromResources(
            final Context context,
            final Resources resources,
            final int n,
            final String s,
            final int n2) {
        final File tempFontFile = ReaderUtils.createTempFontFile(context);
        if (tempFontFile == null) {
            return null;
        }
        try {
            if (!ReaderUtils.copyRawResource(tempFontFile, resources, n)) {
                return null;
            }
            return Typeface.createFromFile(tempFontFile.getPath());
        } catch (final RuntimeException ex) {
            return null;
        } finally {
            tempFontFile.delete();
        }
    }

    /**
     * RetryListener(0) makes selectBestMatch read FontInfo fields; an empty array gives null.
     */
    public FontsContractCompat.FontInfo findBestFontItem(final int n, final FontsContractCompat.FontInfo[] array) {
        return (FontsContractCompat.FontInfo) selectBestMatch(array, n, new RetryListener(0));
    }

    /**
     * Locks the set only while wrapping it. The result is a read-only view of the same HashSet,
     * not a copy, so later additions show through it.
     */
    public Set getSnapshotSet() {
        synchronized ((HashSet) delegate) {
            return Collections.unmodifiableSet((HashSet) delegate);
        }
    }

    /**
     * Forwards to FragmentActivity.onStateNotSaved on the delegate activity.
     */
    public void notifyFragmentHost() {
        ((FragmentActivity) delegate).onStateNotSaved();
    }

    /**
     * Turns a committed InputContentInfoCompat into a ContentInfoCompat and offers it to the
     * delegate edit text. Returns true only when performReceiveContent returns null, meaning the
     * receiver consumed all of the content.
     */
    public boolean onCommitContent(final MultiWrapper inputContentInfo, final int flags, Bundle opts) {
        // Flag bit 1 asks for read permission on the URI. This path runs only on API 25 and later,
        // and a failed permission request rejects the commit with false.
        if (Build.VERSION.SDK_INT >= 25 && (flags & 1) != 0) {
            try {
                ((InputContentInfoCompat) inputContentInfo.delegate).requestPermission();
            } catch (Exception e) {
                return false;
            }
            final InputContentInfo info = (InputContentInfo) ((InputContentInfoCompat) inputContentInfo.delegate).unwrap();
            // The caller's bundle is copied rather than changed, and the platform InputContentInfo
            // is attached under the AndroidX extra key.
            if (opts == null) {
                opts = new Bundle();
            } else {
                opts = new Bundle(opts);
            }
            opts.putParcelable("androidx.core.view.extra.INPUT_CONTENT_INFO", info);
        }
        final InputContentInfoCompat contentInfoImpl = (InputContentInfoCompat) inputContentInfo.delegate;
        final ClipData data = new ClipData(contentInfoImpl.getDescription(), new ClipData.Item(contentInfoImpl.getContentUri()));
        // Source 2 is ContentInfoCompat.SOURCE_INPUT_METHOD; the link URI and the possibly
        // extended extras travel with the clip.
        final ContentInfoCompat.Builder builder = new ContentInfoCompat.Builder(data, 2);
        builder.setLinkUri(contentInfoImpl.getLinkUri());
        builder.setExtras(opts);
        final ContentInfoCompat payload = builder.build();
        return ViewCompat.performReceiveContent((AppCompatEditText) delegate, payload) == null;
    }

    /**
     * Saves the selected chapter of the current page as a scrap row, logs a matching content
     * action, then posts a ToastNotifyTask and locks the page.
     */
    public void saveScrapRecord(final String contentText) {
        final BookViewerActivity bookViewerActivity = (BookViewerActivity) delegate;
        final Context applicationContext = bookViewerActivity.getApplicationContext();
        final ContentInfo contentInfo = bookViewerActivity.contentInfo;
        final ViewerActionDialog selectedHit = bookViewerActivity.selectedHit;
        final int themeResId = selectedHit.themeResId;
        final ChapterInfo chapterInfo = (ChapterInfo) selectedHit.owner;
        final String categoryCode = contentInfo.categoryCode;
        final String mediaCode = contentInfo.mediaCode;
        final String mediaName = contentInfo.mediaName;
        // Page fields come from the pages entry at the selected hit's themeResId index.
        final String kindId = contentInfo.pages.get(themeResId).kindId;
        final String contentId = contentInfo.contentId;
        final String contents = contentInfo.contents;
        final String title = contentInfo.pages.get(themeResId).title;
        final String number = chapterInfo.newsId;
        final String pageId = contentInfo.pages.get(themeResId).pageId;
        final String displayDate = contentInfo.displayDate;
        final long currentTimeMillis = System.currentTimeMillis();
        final String chapterName = chapterInfo.ref;
        final String chapterEvaluation = chapterInfo.body;
        final String chapterId = chapterInfo.headline;
        final String chapterWeblink = chapterInfo.imageJson;
        final String copyright = contentInfo.copyright;
        final AppDatabaseHelper databaseHelper = new AppDatabaseHelper(applicationContext, 2);
        String sqlEscapeString;
        // A null weblink is written as the empty SQL literal ''.
        if (chapterWeblink == null) {
            sqlEscapeString = "''";
        }
        else {
            sqlEscapeString = DatabaseUtils.sqlEscapeString(chapterWeblink);
        }
        // Each value is quoted with sqlEscapeString, directly for chapterId and chapterEvaluation
        // and through quoteSqlText for the rest. The first column gets SQL null, and the fixed
        // values are "1", an empty string and 0.
        databaseHelper.executeSql(String.format("INSERT INTO tbl_scrap_data VALUES(null, %s, %s, %s, %s, %s, %s, %s, %s, %s, %s, %s, %s, %s, %s, %s, %s, %s, %s, %d, %s);", quoteSqlText(categoryCode), quoteSqlText(mediaCode), quoteSqlText(mediaName), quoteSqlText(displayDate), quoteSqlText(contentId), quoteSqlText(contents), quoteSqlText(pageId), quoteSqlText(kindId), quoteSqlText(title), quoteSqlText(String.valueOf(number)), DatabaseUtils.sqlEscapeString(chapterId), DatabaseUtils.sqlEscapeString(chapterEvaluation), quoteSqlText("1"), quoteSqlText(chapterName), quoteSqlText(contentText), quoteSqlText(String.valueOf(currentTimeMillis)), sqlEscapeString, quoteSqlText(""), Integer.valueOf(0), quoteSqlText(copyright)));
        // The time offset from CommonUtils is added to the current time before both the date and
        // the date-time are formatted in the Asia/Tokyo zone.
        final long timeDiff = CommonUtils.getTimeDiff(bookViewerActivity.getApplicationContext());
        int n;
        // A view no wider than it is tall gives orientation "1" and a wider one "2"; for example,
        // 1080 by 1920 logs "1".
        if (bookViewerActivity.viewWidth <= bookViewerActivity.viewHeight) {
            n = 1;
        }
        else {
            n = 0;
        }
        final Context hostContext = bookViewerActivity.appContext;
        final ViewerActionDialog selectedHit2 = bookViewerActivity.selectedHit;
        final int themeResId2 = selectedHit2.themeResId;
        final ContentInfo contentInfo2 = bookViewerActivity.contentInfo;
        final String chapterCode = ((ChapterInfo) selectedHit2.owner).kid;
        final AdDataDatabase adDataDatabase = AdDataDatabase.getInstance(hostContext);
        final String formatDate = CommonUtils.formatDate(System.currentTimeMillis() + timeDiff, TimeZone.getTimeZone("Asia/Tokyo"));
        final String formatDateTime = CommonUtils.formatDateTime(System.currentTimeMillis() + timeDiff, TimeZone.getTimeZone("Asia/Tokyo"));
        String pageKindId;
        // A themeResId of -1 takes the kind from the first section instead of from a page.
        if (themeResId2 == -1) {
            pageKindId = contentInfo2.sections.get(0).kindId;
        }
        else {
            pageKindId = contentInfo2.pages.get(themeResId2).kindId;
        }
        String orientation;
        if (n != 0) {
            orientation = "1";
        }
        else {
            orientation = "2";
        }
        final String contentId2 = contentInfo2.contentId;
        final String displayDate2 = contentInfo2.displayDate;
        // Action code "9" is logged with the one-based page index from LoggingUtils and with empty
        // strings and zeros in the remaining fields.
        adDataDatabase.insertContentAction(contentId2, displayDate2, contentInfo2.version, formatDate, LoggingUtils.isVersionChanged(hostContext, contentId2, displayDate2), "9", formatDateTime, LoggingUtils.toOneBasedIndex(themeResId2, contentInfo2.hasLinks), pageKindId, orientation, "", "", "", chapterCode, 0, 0, 0.0f, 0.0f, 0, 0, "");
        // After both writes, the toast task is queued, the page is marked locked and a UI update
        // is requested, in that order.
        bookViewerActivity.uiHandler.post(new ToastNotifyTask(this, 1));
        bookViewerActivity.isPageLocked = true;
        bookViewerActivity.postUiUpdate();
    }

    /**
     * String.valueOf turns null into the text "null" before escaping, so the statement always gets
     * a quoted literal.
     */
    private static String quoteSqlText(final String value) {
        return DatabaseUtils.sqlEscapeString(String.valueOf(value));
    }

    /**
     * Type 27 gets a one-count latch released by the task listeners, 29 the map that
     * createFromFamily fills, 17 an ArrayDeque, and any other type a HashSet read by
     * getSnapshotSet.
     */
    public MultiWrapper(final int type) {
        this.type = type;
        switch (type) {
            case 27:
                this.delegate = new CountDownLatch(1);
                break;
            case 29:
                this.delegate = new ConcurrentHashMap();
                break;
            case 17:
                this.delegate = new ArrayDeque();
                break;
            default:
                this.delegate = new HashSet();
                break;
        }
    }

    /**
     * The arguments go to InputContentInfoCompat in its own order: content URI, description, link
     * URI.
     */
    public MultiWrapper(final Uri linkUri, final ClipDescription description, final Uri linkUri2) {
        this.type = 3;
        // Type 3 wraps the platform content info on API 25 and later, and the compat holder on
        // older releases.
        if (Build.VERSION.SDK_INT >= 25) {
            this.delegate = new InputContentInfoCompat(linkUri, description, linkUri2);
        }
        else {
            this.delegate = new InputContentInfoCompat(linkUri, description, linkUri2);
        }
    }
}
