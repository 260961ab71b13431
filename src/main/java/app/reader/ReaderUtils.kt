/*
 * Gathers top-level helpers for a reader app. The query helpers turn article rows in tbl_kiji_info
 * into catalogs of issues, page sections and link collections, and every issue loader feeds
 * loadIssueDetail. Heatmap records are kept in a local table and serialized to JSON. Mask and
 * highlight overlays are painted over page previews, with masks cached as low-resolution bitmaps
 * in BitmapCache. The popup shims share the reflection caches declared at the top and fill them on
 * first use; the remaining helpers cover parcels, byte-string tries, component graphs, files and
 * profile preferences, and beginHeader must be paired with finishHeader around a parcel field's
 * payload.
 */
@file:JvmName("ReaderUtils")

package app.reader

import app.api.ApiRequest
import app.contents.Category
import app.contents.CategoryList
import app.contents.ChapterInfo
import app.contents.ContentInfo
import app.contents.ContentPage
import app.contents.NewsFeed
import app.database.AppDatabaseHelper
import app.database.CatalogSection
import app.database.ContentRequest
import app.database.LinkCollection
import app.overlay.BitmapCache
import app.settings.Catalog
import app.upload.MessengerIpcClient
import app.util.CommonUtils
import scope.SharedScope
import com.google.firebase.components.Component
import components.ComponentKey
import components.ComponentNode
import com.google.firebase.components.DependencyCycleException
import com.google.firebase.platforminfo.LibraryVersionComponent
import app.settings.AppComponent
import storage.HeatmapDatabase
import storage.HeatmapRecord

import android.content.Context
import android.content.res.Resources
import android.content.res.TypedArray
import android.database.DatabaseUtils
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.Region
import android.net.Uri
import android.os.Build
import android.os.Parcel
import android.os.PowerManager
import android.os.StrictMode
import android.preference.PreferenceManager
import android.text.TextUtils
import android.util.AttributeSet
import android.util.DisplayMetrics
import android.util.TypedValue
import android.view.View
import android.view.WindowManager
import android.widget.PopupWindow

import androidx.appcompat.widget.TooltipCompat
import androidx.core.content.res.ComplexColorCompat
import androidx.core.content.res.TypedArrayUtils

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner

import java.io.Closeable
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.lang.reflect.Field
import java.lang.reflect.Method
import java.nio.MappedByteBuffer
import java.nio.channels.FileChannel
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.regex.Pattern

import kotlin.jvm.internal.ClassReference
import kotlin.reflect.KClass

import okhttp3.internal.publicsuffix.PublicSuffixDatabase

import okio.Buffer
import okio.ByteString
import okio.Options

import org.json.JSONArray
import org.json.JSONObject
import org.xmlpull.v1.XmlPullParser

@JvmField
var sharedScope: SharedScope? = null

/**
 * Reflected hidden PopupWindow method that setWindowLayoutType uses below API 23; it stays null
 * when the lookup failed.
 */
@JvmField
var windowLayoutTypeMethod: Method? = null

/**
 * Set after the first lookup attempt, whether it succeeded or not, so a failed lookup is never
 * retried.
 */
@JvmField
var windowLayoutTypeChecked = false

/**
 * Private PopupWindow field that setOverlapAnchor writes on API 21 and 22; null if it could not be
 * found.
 */
@JvmField
var overlapAnchorField: Field? = null

/**
 * Marks that the field lookup has run, so the reflection happens at most once per process.
 */
@JvmField
var overlapAnchorChecked = false

// Quotes a value as an SQL string literal (null is written as 'null').
private fun sqlLiteral(value: String?): String = DatabaseUtils.sqlEscapeString(value.toString())

/**
 * Returns the array's string only when the XML element itself carries the attribute in the Android
 * namespace. A value supplied only by a style or theme yields null.
 */
fun getStringAttribute(array: TypedArray, parser: XmlPullParser, name: String, index: Int): String? {
    return if (hasAttribute(parser, name)) array.getString(index) else null
}

/**
 * Builds the target from the md, dt, idx and kid query parameters of the URI; a parameter that is
 * absent leaves its field null.
 */
fun parseKijiUri(uriString: String): MessengerIpcClient {
    val uri = Uri.parse(uriString)
    val target = MessengerIpcClient()
    target.appContext = uri.getQueryParameter("md")
    target.executor = uri.getQueryParameter("dt")
    // A missing idx gives requestId 0. An idx that is present but not numeric makes parseInt throw
    // NumberFormatException.
    val idxStr = uri.getQueryParameter("idx")
    if (idxStr != null) {
        target.requestId = Integer.parseInt(idxStr)
    } else {
        target.requestId = 0
    }
    target.connection = uri.getQueryParameter("kid")
    return target
}

/**
 * Assembles one issue as a ContentRequest built from the first media-contents row, then adds one
 * CatalogSection per page row in the order getPages returns them. Returns null when there are no
 * pages or no media contents. Articles are loaded only when keyword is non-null; with a null
 * keyword every section is added with an empty collection list.
 */
fun loadIssueDetail(context: Context, mediaCode: String?, contentDate: String?, keyword: String?): ContentRequest? {
    val db = AppDatabaseHelper(context, 1)

    val pages = db.getPages(mediaCode, contentDate) ?: return null
    val mediaInfo = db.getMediaContents(mediaCode, contentDate)
    if (mediaInfo == null || mediaInfo.size == 0) return null

    // Only the first media-contents row is used: column 0 is the content id and column 2 the
    // version.
    val info = mediaInfo[0]
    val contentId = info[0]
    val path = info[1]
    val version = info[2]
    val flag = info[3].equals("1")

    val target = ContentRequest(context, mediaCode, contentId, contentDate, version)
    for (i in 0 until pages.size) {
        val pageId = pages[i]
        val pageCode = pageId[0]
        val pageName = pageId[1]
        // Column 2 of each page row is the page number; a non-numeric value makes valueOf throw
        // NumberFormatException.
        val pageNum = Integer.valueOf(pageId[2])
        val pageType = pageId[3]

        val section = CatalogSection(pageCode, pageName, pageNum, pageType)
        val rows: Array<Array<String>> = if (keyword != null) {
            // Splits on either the ideographic space U+3000 or an ASCII space. Trailing empty
            // tokens are dropped, but a leading or doubled space yields an empty token, which
            // becomes '%%' and matches any non-null title.
            val tokens = Pattern.compile("[\u3000 ]").split(keyword, 0)
            val sb = StringBuilder()
            sb.append("SELECT kiji_id, title, text, viewed, image_data_json, pay, kiji_url, tags ")
            sb.append("FROM tbl_kiji_info ")
            sb.append("WHERE media_code = ").append(sqlLiteral(mediaCode))
            sb.append(" AND publish_date = ").append(sqlLiteral(contentDate))
            sb.append(" AND page_id = ").append(sqlLiteral(pageCode)).append(" ")
            // Each token adds its own AND group, so an article must match every token, each one in
            // either its title or its text.
            for (t in 0 until tokens.size) {
                sb.append("AND (")
                sb.append("(gana_lower_title LIKE ")
                // Each token is normalized before matching the gana_lower columns: katakana to
                // hiragana, then full width, then lower case. It is then wrapped in % so LIKE
                // finds it anywhere in the value.
                sb.append(DatabaseUtils.sqlEscapeString("%" + CommonUtils.toFullWidth(CommonUtils.katakanaToHiragana(tokens[t])).lowercase(Locale.getDefault()) + "%"))
                sb.append(") OR ")
                sb.append("(gana_lower_text LIKE ")
                sb.append(DatabaseUtils.sqlEscapeString("%" + CommonUtils.toFullWidth(CommonUtils.katakanaToHiragana(tokens[t])).lowercase(Locale.getDefault()) + "%"))
                sb.append(")")
                sb.append(") ")
            }
            // Ordering by data_id keeps the articles in their stored order within the page.
            sb.append("ORDER BY data_id ASC;")
            db.querySelect(sb.toString())
        } else {
            emptyArray()
        }

        // Columns 0, 1, 2, 4 and 7 (id, title, text, image JSON, tags) go into each
        // LinkCollection. A row with fewer than eight columns would throw
        // ArrayIndexOutOfBoundsException.
        for (r in 0 until rows.size) {
            val record = rows[r]
            val kijiId = record[0]
            val title = record[1]
            val contentText = record[2]
            val kijiImage = record[4]
            val viewed = record[3].equals("0")
            val pay = record[5].equals("0")
            val kijiUrl = record[6]
            val tags = record[7]
            val collection = LinkCollection(kijiId, title, contentText, kijiImage, tags)
            section.collections.add(collection)
        }
        target.items.add(section)
    }
    return target
}

/**
 * Lists every issue, newest publish date first and media code descending within a date. Each issue
 * is loaded through loadIssueDetail with the same keyword filter.
 */
fun loadIssuesByDateDesc(context: Context, keyword: String?): Catalog {
    val catalog = Catalog(1)
    val db = AppDatabaseHelper(context, 1)
    // DISTINCT covers all five selected columns. A media code and date pair with several version
    // or contents rows is therefore loaded once per row.
    val items = db.querySelect("SELECT DISTINCT media_code, publish_date, version, contents_id, contents_name FROM tbl_kiji_info ORDER BY publish_date DESC, media_code DESC;")
    for (i in 0 until items.size) {
        val item = items[i]
        val mediaCode = item[0]
        val publishDate = item[1]
        val version = item[2]
        val req = loadIssueDetail(context, mediaCode, publishDate, keyword)
        // loadIssueDetail returns null for an issue without pages or media contents, and that null
        // is added to the catalog as it is.
        catalog.contents.add(req)
    }
    return catalog
}

/**
 * Works like loadIssuesByDateDesc, except that media code is the primary sort key and publish date
 * the secondary one.
 */
fun loadIssuesByMediaDesc(context: Context, keyword: String?): Catalog {
    val catalog = Catalog(1)
    val db = AppDatabaseHelper(context, 1)
    val items = db.querySelect("SELECT DISTINCT media_code, publish_date, version, contents_id, contents_name FROM tbl_kiji_info ORDER BY media_code DESC, publish_date DESC;")
    for (i in 0 until items.size) {
        val item = items[i]
        val mediaCode = item[0]
        val publishDate = item[1]
        val version = item[2]
        val req = loadIssueDetail(context, mediaCode, publishDate, keyword)
        catalog.contents.add(req)
    }
    return catalog
}

/**
 * Lists the issues of one media code, newest first, each loaded through loadIssueDetail with the
 * keyword filter.
 */
fun loadIssuesForMedia(context: Context, mediaCode: String?, keyword: String?): Catalog {
    val catalog = Catalog(1)
    val db = AppDatabaseHelper(context, 1)
    val items = db.querySelect("SELECT DISTINCT publish_date, version, contents_id, contents_name FROM tbl_kiji_info WHERE media_code = " + sqlLiteral(mediaCode) + " ORDER BY publish_date DESC;")
    for (i in 0 until items.size) {
        val item = items[i]
        val publishDate = item[0]
        val version = item[1]
        val req = loadIssueDetail(context, mediaCode, publishDate, keyword)
        catalog.contents.add(req)
    }
    return catalog
}

/**
 * Returns the stored profile value, or 0 when it was never saved.
 */
fun getSex(context: Context): Int {
    return context.getSharedPreferences("user_info", Context.MODE_PRIVATE).getInt("sex", 0)
}

/**
 * Creates an empty, uniquely named file in the cache directory. The name combines the process id,
 * the thread id and a counter, so two threads build different names; up to 100 counter values are
 * tried. Returns null when there is no cache directory or when all 100 names exist or fail.
 */
fun createTempFontFile(context: Context): File? {
    val dir = context.getCacheDir() ?: return null
    val prefix = ".font" + android.os.Process.myPid() + "-" + android.os.Process.myTid() + "-"
    var i = 0
    while (i < 100) {
        val file = File(dir, prefix + i)
        try {
            // createNewFile returns false when the name is already taken. That case and an
            // IOException both move on to the next counter.
            if (file.createNewFile()) {
                return file
            }
        } catch (ignored: IOException) {
        }
        i++
    }
    return null
}

/**
 * Checks the raw XML attribute in the Android resource namespace, so values supplied only by a
 * style do not count.
 */
fun hasAttribute(parser: XmlPullParser, attr: String): Boolean {
    return parser.getAttributeValue("http://schemas.android.com/apk/res/android", attr) != null
}

fun notifyLifecycle(owners: List<*>?, source: LifecycleOwner?, event: Lifecycle.Event?, target: Any?) {
    if (owners != null) {
        val last = owners.size - 1
        if (last >= 0) {
            // Handlers are never invoked: any entry ends in a NullPointerException.
            (owners[last] as MethodReference).javaClass
            throw NullPointerException()
        }
    }
}

/**
 * Serializes the device description and the given heatmap records into one JSON request body, with
 * one object per record in list order. Every numeric value is written as a string.
 */
fun buildHeatmapJson(context: Context, statusBarHeight: Int, records: ArrayList<HeatmapRecord>): String {
    val reqObject = JSONObject()

    val wm = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
    val display = wm.getDefaultDisplay()
    val metrics = DisplayMetrics()
    display.getMetrics(metrics)
    val screenWidth = metrics.widthPixels
    // The reported height leaves out the status bar; for example, 2400 pixels with an 80-pixel
    // status bar is sent as 2320.
    val screenHeight = metrics.heightPixels - statusBarHeight
    // Sends the horizontal physical density in dots per inch rather than a density bucket.
    val dpi = metrics.xdpi

    reqObject.put("pkg", context.getPackageName())
    reqObject.put("devid", CommonUtils.getUniqueKey(context))
    reqObject.put("os", "2")
    reqObject.put("osver", Build.VERSION.RELEASE)
    reqObject.put("devmodel", Build.MODEL)
    reqObject.put("devdispx", screenWidth.toString())
    reqObject.put("devdispy", screenHeight.toString())
    reqObject.put("devdpi", dpi.toString())

    val data = JSONArray()
    for (i in 0 until records.size) {
        val record = records.get(i)
        val item = JSONObject()
        item.put("media_code", record.mediaCode)
        item.put("content_date", record.contentDate)
        item.put("content_ver", record.version)
        item.put("menid", record.menId)
        item.put("pageindex", record.pageIndex.toString())
        item.put("page_width", record.pageWidth.toString())
        item.put("page_height", record.pageHeight.toString())
        item.put("x1", record.x1.toString())
        item.put("y1", record.y1.toString())
        item.put("x2", record.x2.toString())
        item.put("y2", record.y2.toString())
        item.put("orientation", record.orientation)
        item.put("act_time_sec", record.actTimeSec.toString())
        data.put(item)
    }

    reqObject.put("heatmap", data)
    return reqObject.toString()
}

/**
 * Returns a capacity that holds oldCapacity entries at a 0.75 load factor. Values below 3 grow by
 * one (2 gives 3). Larger values are divided by 0.75 and raised by one (12 gives 17). Anything
 * from 2^30 up is capped at Integer.MAX_VALUE, and a negative argument is returned unchanged.
 */
fun expandCapacity(oldCapacity: Int): Int {
    if (oldCapacity < 0) {
        return oldCapacity
    }
    if (oldCapacity < 3) {
        return oldCapacity + 1
    } else if (oldCapacity < 1073741824) {
        return (oldCapacity / 0.75f + 1.0f).toInt()
    } else {
        return Integer.MAX_VALUE
    }
}

/**
 * Alternates the characters of the two strings, starting with first. first must be the same length
 * as second or exactly one longer: "abc" and "xy" give "axbyc", while "ab" and "xyz" throw
 * IllegalArgumentException.
 */
fun interleaveStrings(first: String, second: String): String {
    val difLength = first.length - second.length
    if (difLength > 1 || difLength < 0) {
        throw IllegalArgumentException("Invalid input received")
    }

    // The capacity equals the combined length of both strings, for example 1 + 2 * 2 = 5 for "abc"
    // and "xy".
    val capacity = difLength + (2 * second.length)
    val outputBuilder = StringBuilder(capacity)

    for (i in 0 until first.length) {
        outputBuilder.append(first[i])
        if (second.length > i) {
            outputBuilder.append(second[i])
        }
    }

    return outputBuilder.toString()
}

/**
 * Memory-maps the whole content behind the URI read-only. The descriptor and the stream are closed
 * on return, but the mapping stays usable, because a FileChannel mapping does not depend on its
 * channel staying open. Any IOException, including a missing file, gives null; other exceptions
 * propagate.
 */
fun mapUriToBuffer(context: Context, uri: Uri): MappedByteBuffer? {
    val resolver = context.getContentResolver()
    try {
        // A provider may return a null descriptor, which is reported the same way as a failure.
        val fds = resolver.openFileDescriptor(uri, "r", null) ?: return null
        return fds.use {
            FileInputStream(fds.fileDescriptor).use { fis ->
                val channel = fis.channel
                val size = channel.size()
                channel.map(FileChannel.MapMode.READ_ONLY, 0L, size)
            }
        }
    } catch (e: IOException) {
        return null
    }
}

/**
 * Maps the whole file read-only, returning null if it cannot be opened or mapped.
 */
fun mapFileToBuffer(file: File): MappedByteBuffer? {
    try {
        return FileInputStream(file).use { fis ->
            val channel = fis.channel
            val size = channel.size()
            channel.map(FileChannel.MapMode.READ_ONLY, 0L, size)
        }
    } catch (e: IOException) {
        return null
    }
}

/**
 * Without a theme, attributes are resolved from the set alone. With a theme, theme references are
 * resolved as well, using no default style attribute and no default style resource.
 */
fun obtainAttributes(resources: Resources, theme: Resources.Theme?, attrs: AttributeSet, attrIds: IntArray): TypedArray {
    if (theme == null) {
        return resources.obtainAttributes(attrs, attrIds)
    } else {
        return theme.obtainStyledAttributes(attrs, attrIds, 0, 0)
    }
}

/**
 * Checks the options the way Options accepts them. A copy is sorted, each sorted entry's original
 * position is recorded, and an empty or duplicated option is rejected. Longer options that an
 * earlier-listed prefix would always beat are dropped. An empty argument list yields an empty
 * Options.
 */
fun buildByteStringOptions(vararg options: ByteString): Options {
    if (options.isEmpty()) {
        return Options.of()
    }

    // Sort a copy of the options.
    val opts = arrayListOf(*options)
    if (opts.size > 1) {
        opts.sort()
    }

    // Map sorted positions back to the caller's original indexes.
    val originFromIndex = arrayListOf(*options.map { -1 }.toTypedArray())
    // After sorting, binarySearch finds each original option's sorted slot; for example, ("b",
    // "a") sorts to ("a", "b") and originFromIndex becomes [1, 0].
    var i = 0
    for (option in options) {
        originFromIndex[opts.binarySearch(option)] = i++
    }

    // Sorting puts an empty string first, so checking the first entry catches it wherever the
    // caller listed it.
    require(opts[0].size > 0) { "the empty byte string is not a supported option" }

    // Remove options shadowed by a prefix option that was listed earlier.
    var index = 0
    while (index < opts.size) {
        val a: ByteString = opts[index]

        // Options starting with a sit directly after a in sorted order, so the inner scan stops at
        // the first one that does not.
        var prefixIndex = index + 1

        while (prefixIndex < opts.size) {
            val b: ByteString = opts[prefixIndex]

            if (!b.rangeEquals(0, a, 0, a.size)) {
                break
            }

            require(b.size != a.size) { "duplicate option: $b" }
            // If the caller listed a before the longer b, a always matches first and b can never
            // be selected, so b is removed. For example, ("ab", "abc") drops "abc", while ("abc",
            // "ab") keeps both.
            if (originFromIndex[prefixIndex] > originFromIndex[index]) {
                opts.removeAt(prefixIndex)
                originFromIndex.removeAt(prefixIndex)
            } else {
                prefixIndex++
            }
        }
        index++
    }

    val result = Buffer()
    buildTrie(0L, result, 0, opts, 0, opts.size, originFromIndex)

    // Buffer holds 4 bytes per int.
    val trieBytes = IntArray((result.size / 4).toInt())
    i = 0
    while (!result.exhausted()) {
        trieBytes[i++] = result.readInt()
    }
    // Options keeps its constructor private: of() builds the same trie from the same options.
    return Options.of(*options)
}

/**
 * Writes the trie for the sorted, duplicate-free options in [fromIndex, toIndex) into sink as
 * 32-bit ints; all of these options share their first byteStringOffset bytes. rootIndex is the int
 * position where sink will start in the final buffer, so child offsets come out absolute. A node
 * is a select node when the options branch at this byte and a scan node when they share a run of
 * bytes. A result of zero or more is an option index; a negative one is a negated child position.
 */
fun buildTrie(
    rootIndex: Long,
    sink: Buffer,
    byteStringOffset: Int,
    byteStringsFrom: ArrayList<ByteString>,
    fromIndex: Int,
    toIndex: Int,
    indexesFrom: ArrayList<Int>
) {
    require(fromIndex < toIndex)
    for (i in fromIndex until toIndex) {
        require(byteStringsFrom[i].size >= byteStringOffset)
    }

    var from = byteStringsFrom[fromIndex]
    val to = byteStringsFrom[toIndex - 1]

    val prefixIndex: Int
    var startIndex = fromIndex
    // An option that ends exactly at this offset becomes the node's prefix match and is taken out
    // of the range. Otherwise -1 means no option ends here.
    if (byteStringOffset == from.size) {
        // The first option ends here and matches when no longer option does.
        prefixIndex = indexesFrom[startIndex]
        startIndex++
        from = byteStringsFrom[startIndex]
    } else {
        prefixIndex = -1
    }

    // Because the range is sorted, equal bytes in the first and last option mean every option has
    // the same byte here.
    if (from[byteStringOffset] != to[byteStringOffset]) {
        // Compute the number of selection choices we'll write.
        var selectChoiceCount = 1
        for (i in startIndex + 1 until toIndex) {
            if (byteStringsFrom[i - 1][byteStringOffset] != byteStringsFrom[i][byteStringOffset]) {
                selectChoiceCount++
            }
        }

        // Select node: choice count, prefix match, sorted choice bytes, then one result per choice.
        val childOffset = sink.size / 4 + rootIndex + 2 + selectChoiceCount * 2

        sink.writeInt(selectChoiceCount)
        sink.writeInt(prefixIndex)

        for (i in startIndex until toIndex) {
            val b = byteStringsFrom[i][byteStringOffset]
            if (i == startIndex || b != byteStringsFrom[i - 1][byteStringOffset]) {
                sink.writeInt(b.toInt() and 0xff)
            }
        }

        val childBytes = Buffer()
        var rangeStart = startIndex
        while (rangeStart < toIndex) {
            val byteCh = byteStringsFrom[rangeStart][byteStringOffset]

            // Find the range of strings that share the same next character.
            var rangeEnd = toIndex
            for (i in rangeStart + 1 until toIndex) {
                if (byteCh != byteStringsFrom[i][byteStringOffset]) {
                    rangeEnd = i
                    break
                }
            }

            // A range of one option that ends right after this byte needs no child node, so its
            // index is written directly.
            if (rangeStart + 1 == rangeEnd && byteStringOffset + 1 == byteStringsFrom[rangeStart].size) {
                // A single option ends right after this byte.
                sink.writeInt(indexesFrom[rangeStart])
            } else {
                // Negative values point to a child node.
                sink.writeInt((childBytes.size / 4 + childOffset).toInt() * -1)
                // The child is recorded at its current end in childBytes, so each sibling's
                // subtree lands after the one before it.
                buildTrie(childOffset, childBytes, byteStringOffset + 1, byteStringsFrom, rangeStart, rangeEnd, indexesFrom)
            }
            rangeStart = rangeEnd
        }

        sink.writeAll(childBytes)
    } else {
        // Search for the longest common prefix.
        var commonPrefixLength = 0
        // The common prefix is bounded by the shorter of the first and last option; because the
        // range is sorted, every option between them shares it.
        for (i in byteStringOffset until minOf(from.size, to.size)) {
            if (from[i] != to[i]) break
            commonPrefixLength++
        }

        // Scan node: negated prefix length, prefix match, the prefix bytes, then one result.
        val childOffset = sink.size / 4 + rootIndex + 2 + commonPrefixLength + 1L

        // For "abc" and "abd" at offset 0, the root is a scan node -2, -1, 'a', 'b' followed by
        // the pointer -5. That pointer leads to a select node 2, -1, 'c', 'd' followed by the two
        // option indexes.
        sink.writeInt(-commonPrefixLength)
        sink.writeInt(prefixIndex)

        for (i in byteStringOffset until byteStringOffset + commonPrefixLength) {
            sink.writeInt(from[i].toInt() and 0xff)
        }

        // With a single option left, first and last are the same string, so the common prefix runs
        // to its end and its index is the result.
        if (startIndex + 1 == toIndex) {
            // Only one option remains.
            check(byteStringOffset + commonPrefixLength == byteStringsFrom[startIndex].size)
            sink.writeInt(indexesFrom[startIndex])
        } else {
            // Write a child node for the remaining options.
            val childBytes = Buffer()
            sink.writeInt((childBytes.size / 4 + childOffset).toInt() * -1)
            buildTrie(childOffset, childBytes, byteStringOffset + commonPrefixLength, byteStringsFrom, startIndex, toIndex, indexesFrom)
            sink.writeAll(childBytes)
        }
    }
}

/**
 * On API 23 and later the public setter is used. On API 21 and 22 the private field is written
 * after being found once by reflection, and below 21 nothing happens. A missing field or a refused
 * write leaves the popup unchanged.
 */
fun setOverlapAnchor(popup: PopupWindow, value: Boolean) {
    if (Build.VERSION.SDK_INT >= 23) {
        popup.setOverlapAnchor(value)
    } else if (Build.VERSION.SDK_INT >= 21) {
        if (!overlapAnchorChecked) {
            try {
                val declared = PopupWindow::class.java.getDeclaredField("mOverlapAnchor")
                overlapAnchorField = declared
                declared.isAccessible = true
            } catch (e: NoSuchFieldException) { /* ignore */ }
            overlapAnchorChecked = true
        }
        val field = overlapAnchorField
        if (field != null) {
            try {
                field.set(popup, value)
            } catch (e: IllegalAccessException) { /* ignore */ }
        }
    }
}

/**
 * From API 26 the platform tooltip is set directly; older versions go through TooltipCompat.
 */
fun setTooltip(view: View, text: CharSequence?) {
    if (Build.VERSION.SDK_INT >= 26) {
        view.setTooltipText(text)
        return
    }

    // A hover tooltip anchored to this view is cleared first (the handler's state is private to
    // TooltipCompat).
    // Null or empty text removes long-press and hover handling, so no tooltip can appear.
    if (TextUtils.isEmpty(text)) {
        TooltipCompat.setTooltipText(view, null)
        view.setOnLongClickListener(null)
        view.isLongClickable = false
        view.setOnHoverListener(null)
        return
    }

    TooltipCompat.setTooltipText(view, text)
}

/**
 * From API 23 the public method is called. Older versions invoke the hidden method through
 * reflection, looked up once and cached in windowLayoutTypeMethod. Any reflection failure is
 * ignored, so the popup keeps its default layout type.
 */
fun setWindowLayoutType(popup: PopupWindow, layoutType: Int) {
    if (Build.VERSION.SDK_INT >= 23) {
        popup.setWindowLayoutType(layoutType)
        return
    }
    if (!windowLayoutTypeChecked) {
        try {
            val declared = PopupWindow::class.java.getDeclaredMethod(
                    "setWindowLayoutType",
                    Int::class.javaPrimitiveType
            )
            windowLayoutTypeMethod = declared
            declared.isAccessible = true
        } catch (e: Exception) { /* ignore */ }
        windowLayoutTypeChecked = true
    }
    val method = windowLayoutTypeMethod
    if (method != null) {
        try {
            method.invoke(popup, layoutType)
        } catch (e: Exception) { /* ignore */ }
    }
}

/**
 * Keeps the range's bounds with a new step size whose sign follows the range's direction; for
 * example, 10 downTo 1 stepped by 3 uses -3 and gives 10, 7, 4, 1. A zero or negative step throws
 * IllegalArgumentException.
 */
fun stepRange(range: IntProgression, step: Int): IntProgression {
    if (step <= 0) throw IllegalArgumentException("Step must be positive, was: " + step + ".")
    val first = range.first
    val last = range.last
    val actualStep = if (range.step > 0) step else -step
    // fromClosedRange moves last to the final value actually reached, so 1..10 stepped by 4 ends
    // at 9.
    return IntProgression.fromClosedRange(first, last, actualStep)
}

/**
 * Returns start until endExclusive as a closed range, so (2, 5) gives 2..4. Subtracting one from
 * Integer.MIN_VALUE would wrap around, so that case returns the empty range instead.
 */
fun rangeUntil(start: Int, endExclusive: Int): IntRange {
    return if (endExclusive <= Integer.MIN_VALUE) IntRange.EMPTY else IntRange(start, endExclusive - 1)
}

/**
 * A null value writes nothing, not even a header.
 */
fun writeStringField(dest: Parcel, flags: Int, value: String?) {
    if (value == null) return
    val position = beginHeader(dest, flags)
    dest.writeString(value)
    finishHeader(dest, position)
}

/**
 * Writes a header whose upper 16 bits are all ones (0xFFFF0000) around the field id in flags,
 * which marks that the length follows as a separate int. A zero placeholder for that length comes
 * next. Returns the position just after the placeholder, which finishHeader needs.
 */
fun beginHeader(dest: Parcel, flags: Int): Int {
    dest.writeInt(flags or -65536)
    dest.writeInt(0)
    return dest.dataPosition()
}

/**
 * Fills in the placeholder: the payload length is everything written since position, and the
 * placeholder sits 4 bytes before it. For example, position 108 and a data position of 132 write
 * 24 at 104, then move back to 132 so later writes continue after the payload.
 */
fun finishHeader(dest: Parcel, position: Int) {
    val dataSize = dest.dataPosition() - position
    val startPos = position - 4
    dest.setDataPosition(startPos)
    dest.writeInt(dataSize)
    dest.setDataPosition(startPos + 4 + dataSize)
}

/**
 * Packs value into the upper 16 bits of the header when it fits, so flags 3 with value 4 writes
 * 0x00040003. A value of 0xFFFF or more uses the all-ones marker and a second int instead.
 */
fun writeIntHeader(dest: Parcel, flags: Int, value: Int) {
    if (value >= 0xFFFF) {
        dest.writeInt(flags or -65536)
        dest.writeInt(value)
    } else {
        dest.writeInt(flags or (value shl 16))
    }
}

/**
 * A transform, when given, decides the text. Otherwise CharSequences and null are appended
 * directly (null as the text "null"), a Char as a single character, and anything else through
 * toString.
 */
fun appendWithTransform(
  sb: StringBuilder,
  element: Any?,
  transform: ((Any?) -> CharSequence)?,
) {
  when {
    transform != null -> sb.append(transform(element))
    else -> when (element) {
      null, is CharSequence -> sb.append(element)
      is Char -> sb.append(element)
      else -> sb.append(element.toString())
    }
  }
}

/**
 * Compares byteCount bytes of a from aOffset with b from bOffset. There is no bounds check, so
 * both ranges must lie inside their arrays or ArrayIndexOutOfBoundsException is thrown. A
 * byteCount of zero returns true.
 */
fun rangeEquals(
  aOffset: Int,
  bOffset: Int,
  byteCount: Int,
  a: ByteArray,
  b: ByteArray,
): Boolean {
  for (i in 0 until byteCount) {
    if (a[i + aOffset] != b[i + bOffset]) return false
  }
  return true
}

fun checkOffsetAndCount(
  size: Long,
  offset: Long,
  byteCount: Long,
) {
  // The infix `or` binds tighter than `<`, so (offset or byteCount) is negative whenever either
  // value is. For example, size 10, offset 4 and byteCount 7 fail, because only 6 bytes remain.
  if (offset or byteCount < 0 || offset > size || size - offset < byteCount) {
    throw ArrayIndexOutOfBoundsException("size=$size offset=$offset byteCount=$byteCount")
  }
}

/**
 * Closes closeable while keeping an earlier failure. With no thrown exception, a close failure
 * propagates; otherwise it is attached to thrown as a suppressed exception and swallowed. A null
 * closeable is ignored.
 */
fun closeWithSuppressed(closeable: Closeable?, thrown: Throwable?) {
  if (closeable == null) return

  if (thrown == null) {
    closeable.close()
    return
  }
  try {
    closeable.close()
  } catch (suppressed: Throwable) {
    thrown.addSuppressed(suppressed)
  }
}

/**
 * Only IOException is swallowed; runtime exceptions from close still propagate.
 */
fun closeQuietly(closeable: Closeable?) {
  try {
    closeable?.close()
  } catch (e: IOException) {
  }
}

/**
 * Copies a raw resource into file and returns what copyStream reports. The resource stream is
 * closed whether or not the copy worked, and openRawResource throws Resources.NotFoundException
 * for an unknown id.
 */
fun copyRawResource(file: File, resources: Resources, resId: Int): Boolean {
    var ins: InputStream? = null
    try {
        ins = resources.openRawResource(resId)
        return copyStream(file, ins)
    } finally {
        closeQuietly(ins)
    }
}

/**
 * Overwrites file with the whole stream in 1024-byte chunks. Returns false on an IOException, in
 * which case any bytes already written stay in the file. The stream passed in is left open for the
 * caller.
 */
fun copyStream(file: File, ins: InputStream): Boolean {
    // Disk writes are permitted under StrictMode for this thread only while copying. The previous
    // policy is restored in finally, even on failure.
    val savedStrictMode = StrictMode.allowThreadDiskWrites()
    var out: FileOutputStream? = null
    try {
        out = FileOutputStream(file, false)
        val buffer = ByteArray(1024)
        var bytesRead: Int
        while (ins.read(buffer).also { bytesRead = it } != -1) {
            out.write(buffer, 0, bytesRead)
        }
        return true
    } catch (e: IOException) {
        e.message
        return false
    } finally {
        closeQuietly(out)
        StrictMode.setThreadPolicy(savedStrictMode)
    }
}

fun buildAnalyticsComponent(ver: String, appVersion: String): Component<*> {
    // A set component of LibraryVersion(ver, appVersion).
    return LibraryVersionComponent.create(ver, appVersion)
}

/**
 * Deletes every heatmap row. An exception is only printed, so the caller cannot tell whether the
 * delete ran.
 */
fun clearHeatmap(context: Context) {
    val db = HeatmapDatabase.getInstance(context).writableDatabase
    try {
        db.execSQL("DELETE FROM heatmap;")
    } catch (e: Exception) {
        e.printStackTrace()
    }
}

/**
 * Throws DependencyCycleException when the components' dependency graph has a cycle. Each
 * component becomes a node, registered under a key for each interface it provides. Edges come only
 * from direct-injection dependencies. Nodes are then removed in topological order, starting with
 * those nothing depends on.
 */
fun resolveComponents(components: ArrayList<Component<*>>) {
    val importantTypeToNode = HashMap<ComponentKey, HashSet<ComponentNode>>(components.size)
    for (component in components) {
        val node = ComponentNode(component)
        for (providedType in component.providedInterfaces) {
            val isTransitive = component.isValue
            // The key's second flag is the negation of isValue. Components whose isValue is true
            // share a key that allows only one provider, while the others share a key that
            // collects any number of them.
            val key = ComponentKey(providedType, !isTransitive)
            if (!importantTypeToNode.containsKey(key)) {
                importantTypeToNode[key] = HashSet()
            }
            val nodes = importantTypeToNode[key]!!
            if (isTransitive) {
                require(nodes.isEmpty()) { "Multiple components provide $providedType." }
            }
            nodes.add(node)
        }
    }

    for (nodes in importantTypeToNode.values) {
        for (node in nodes) {
            for (dependency in node.component.dependencies) {
                if (!dependency.isDirectInjection) continue
                val componentKey = ComponentKey(dependency.`interface`, dependency.isSet)
                // A dependency on an interface no component provides adds no edge, and no error is
                // raised for it.
                val typeNodes = importantTypeToNode[componentKey] ?: continue
                for (dependedOnNode in typeNodes) {
                    node.dependencies.add(dependedOnNode)
                    dependedOnNode.dependents.add(node)
                }
            }
        }
    }

    var processed = 0

    val allNodes = HashSet<ComponentNode>()
    for (nodes in importantTypeToNode.values) {
        allNodes.addAll(nodes)
    }
    val available = HashSet<ComponentNode>()
    for (node in allNodes) {
        if (node.dependents.isEmpty()) {
            available.add(node)
        }
    }

    // Removing a node releases its dependencies, and a dependency becomes available once its last
    // dependent is gone. Nodes on a cycle therefore never enter the set.
    while (available.isNotEmpty()) {
        val removal = available.iterator().next()
        available.remove(removal)

        processed++

        for (dependency in removal.dependencies) {
            dependency.dependents.remove(removal)
            if (dependency.dependents.isEmpty()) {
                available.add(dependency)
            }
        }
    }

    // processed counts distinct nodes, so it can only equal components.size when every component
    // provides at least one interface and the graph has no cycle.
    if (processed != components.size) {
        val cycles = ArrayList<Component<*>>()
        for (node in allNodes) {
            // Nodes that still have both dependents and dependencies lie on or between cycles, and
            // these are reported.
            if (node.dependents.isNotEmpty() && node.dependencies.isNotEmpty()) {
                cycles.add(node.component)
            }
        }
        throw DependencyCycleException(cycles)
    }
}

/**
 * Paints a dark mask over a page preview that leaves the given chapter clear. The mask is built
 * once per media, date, page and chapter at one twelfth of the preview size, then stored in
 * BitmapCache and reused on later calls. Drawing scales it back up by the same factor.
 */
fun drawMaskOverlay(canvas: Canvas, chapterInfo: ChapterInfo?, previewWidth: Float, previewHeight: Float, paint: Paint, newsInfo: NewsFeed, mediaCode: String?, contentDate: String?, pageId: String?) {
    val maskKey = if (chapterInfo != null) {
        mediaCode + contentDate + pageId + chapterInfo.kid + "_mask_" + 0.toString()
    } else {
        mediaCode + contentDate + pageId + "_mask_" + 0.toString()
    }
    var sc = 12.0f
    var maskBitmap = BitmapCache.getBitmap(maskKey)
    if (maskBitmap == null) {
        var previewWidthI = (previewWidth / 12.0f).toInt()
        var previewHeightI = (previewHeight / 12.0f).toInt()
        val maskCanvas = Canvas()

        // Fall back to a coarser mask when memory is short.
        val bitmap = try {
            // If the 1/12 bitmap cannot be allocated, for example on OutOfMemoryError, a 1/24
            // bitmap is tried after a garbage collection. If that also fails, nothing is drawn.
            Bitmap.createBitmap(previewWidthI, previewHeightI, Bitmap.Config.ARGB_8888)
        } catch (e: Throwable) {
            System.gc()
            sc = 24.0f
            previewWidthI = (previewWidth / 24.0f).toInt()
            previewHeightI = (previewHeight / 24.0f).toInt()
            try {
                Bitmap.createBitmap(previewWidthI, previewHeightI, Bitmap.Config.ARGB_8888)
            } catch (f: Throwable) {
                return
            }
        }

        maskCanvas.setBitmap(bitmap)
        // Every cell starts dark at alpha 180, and the pixels are then read back so rectangles can
        // be written cell by cell.
        maskCanvas.drawARGB(180, 0, 0, 0)

        val translucentColor = Color.parseColor("#88000000")
        // #00000000 has alpha 0, so cells set to it let the page show through completely.
        val opaqueColor = Color.parseColor("#00000000")
        val pixels = IntArray(previewWidthI * previewHeightI)
        bitmap.getPixels(pixels, 0, previewWidthI, 0, 0, previewWidthI, previewHeightI)

        var currentPage: Category? = null
        // The first page whose title equals pageId supplies the chapters to darken.
        for (i in 0 until newsInfo.pages.size) {
            if ((newsInfo.pages[i] as Category).title.equals(pageId)) {
                currentPage = newsInfo.pages[i] as Category
                break
            }
        }

        if (currentPage != null) {
            for (j in 0 until currentPage.entries.size) {
                val semanticsInfo = currentPage.entries[j] as ChapterInfo
                for (k in 0 until semanticsInfo.objects.size) {
                    val pageItem = semanticsInfo.objects[k] as CategoryList
                    for (l in 0 until pageItem.categories.size) {
                        val elementInfo = pageItem.categories[l] as Rect
                        // Article rectangles become mask cells with one cell of padding on the
                        // left, right and bottom, and the right and bottom edges are clamped to
                        // the mask size. For example, left 120 and right 240 at scale 12 cover
                        // columns 9 through 20.
                        val top = (elementInfo.top / sc).toInt().coerceAtLeast(0)
                        val right = (elementInfo.right / sc + 1.0f).toInt().coerceAtMost(previewWidthI)
                        val bottom = (elementInfo.bottom / sc + 1.0f).toInt().coerceAtMost(previewHeightI)
                        val left = (elementInfo.left / sc - 1.0f).toInt().coerceAtLeast(0)
                        // ceil(0 / sc) is always 0, so startX and endX equal left and right.
                        val cellOffset = Math.ceil((0 / sc).toDouble())
                        val endX = (cellOffset + right).toInt()
                        val startX = (cellOffset + left).toInt()
                        for (y in top until bottom) {
                            for (x in startX until endX) {
                                pixels[y * previewWidthI + x] = translucentColor
                            }
                        }
                    }
                }
            }
        }

        // The chosen chapter's own rectangles are written last, so they stay clear even where
        // other articles overlap them.
        if (chapterInfo != null) {
            for (j in 0 until chapterInfo.objects.size) {
                val pageItem = chapterInfo.objects[j] as CategoryList
                for (l in 0 until pageItem.categories.size) {
                    val elementInfo = pageItem.categories[l] as Rect
                    val top = (elementInfo.top / sc).toInt().coerceAtLeast(0)
                    val right = (elementInfo.right / sc + 1.0f).toInt().coerceAtMost(previewWidthI)
                    val bottom = (elementInfo.bottom / sc + 1.0f).toInt().coerceAtMost(previewHeightI)
                    val left = (elementInfo.left / sc - 1.0f).toInt().coerceAtLeast(0)
                    val cellOffset = Math.ceil((0 / sc).toDouble())
                    val endX = (cellOffset + right).toInt()
                    val startX = (cellOffset + left).toInt()
                    for (y in top until bottom) {
                        for (x in startX until endX) {
                            pixels[y * previewWidthI + x] = opaqueColor
                        }
                    }
                }
            }
        }

        bitmap.setPixels(pixels, 0, previewWidthI, 0, 0, previewWidthI, previewHeightI)
        BitmapCache.putBitmap(maskKey, bitmap)
        maskBitmap = bitmap
    }

    canvas.save()
    canvas.scale(sc, sc)
    canvas.drawBitmap(maskBitmap, 0.0f, 0.0f, paint)
    canvas.restore()
}

/**
 * Builds and draws the mask for a two-page spread: articles on the left and right pages are
 * darkened, and the chosen chapter's articles are cleared. The cache key adds both page ids and
 * the chapter's page id, so each spread and selection gets its own bitmap. A failed allocation is
 * retried once at the same 1/12 size after a garbage collection.
 */
fun drawMaskOverlayDual(canvas: Canvas, chapterInfo: ChapterInfo?, previewWidth: Float, previewHeight: Float, paint: Paint, newsInfo: NewsFeed?, mediaCode: String?, contentDate: String?, pageId1: String?, pageId2: String?) {
    val maskKey = if (chapterInfo != null) {
        mediaCode + contentDate + chapterInfo.pageId + chapterInfo.kid + pageId1 + "_" + pageId2 + "_mask_" + 0.toString()
    } else {
        mediaCode + contentDate + pageId1 + "_" + pageId2 + "_mask_" + 0.toString()
    }
    var maskBitmap = BitmapCache.getBitmap(maskKey)
    if (maskBitmap == null) {
        val previewWidthI = (previewWidth / 12.0f).toInt()
        val previewHeightI = (previewHeight / 12.0f).toInt()
        val maskCanvas = Canvas()

        val bitmap = try {
            Bitmap.createBitmap(previewWidthI, previewHeightI, Bitmap.Config.ARGB_8888)
        } catch (e: Throwable) {
            System.gc()
            try {
                Bitmap.createBitmap(previewWidthI, previewHeightI, Bitmap.Config.ARGB_8888)
            } catch (e: Throwable) {
                return
            }
        }

        maskCanvas.setBitmap(bitmap)
        maskCanvas.drawARGB(180, 0, 0, 0)

        val translucentColor = Color.parseColor("#88000000")
        val opaqueColor = Color.parseColor("#00000000")
        val pixels = IntArray(previewWidthI * previewHeightI)
        bitmap.getPixels(pixels, 0, previewWidthI, 0, 0, previewWidthI, previewHeightI)

        // Darken every other article on the left and right page.
        for (i in 0..1) {
            val pageOffset: Int
            val pageId: String?
            if (i == 0) {
                pageOffset = 0
                pageId = pageId1
            } else {
                // The right page starts halfway across the preview; for example, a 1440-pixel
                // preview shifts its articles by ceil(720 / 12) = 60 cells.
                pageOffset = previewWidth.toInt() / 2
                pageId = pageId2
            }

            // An empty page id skips that half, while a null one makes the !! throw
            // NullPointerException.
            if (!pageId!!.equals("") && newsInfo != null && newsInfo.pages != null) {
                var currentPage: Category? = null
                // The loop has no break, so when several pages share the title the last one wins.
                for (i2 in 0 until newsInfo.pages.size) {
                    if ((newsInfo.pages[i2] as Category).title.equals(pageId)) {
                        currentPage = newsInfo.pages[i2] as Category
                    }
                }

                if (currentPage != null) {
                    for (i3 in 0 until currentPage.entries.size) {
                        val semanticsInfo = currentPage.entries[i3] as ChapterInfo

                        if (chapterInfo != null) {
                            semanticsInfo.kid.equals(chapterInfo.kid)
                        }

                        for (i4 in 0 until semanticsInfo.objects.size) {
                            val pageItem = semanticsInfo.objects[i4] as CategoryList
                            for (i5 in 0 until pageItem.categories.size) {
                                val elementInfo = pageItem.categories[i5] as Rect
                                val top = (elementInfo.top / 12.0f).toInt().coerceAtLeast(0)
                                val right = (elementInfo.right / 12.0f + 1.0f).toInt().coerceAtMost(previewWidthI)
                                val bottom = (elementInfo.bottom / 12.0f + 1.0f).toInt().coerceAtMost(previewHeightI)
                                val left = (elementInfo.left / 12.0f - 1.0f).toInt().coerceAtLeast(0)
                                val cellOffset = Math.ceil((pageOffset / 12.0f).toDouble())
                                // Clamping endX keeps a shifted right-page rectangle from running
                                // past the mask width.
                                val endX = (cellOffset + right).toInt().coerceAtMost(previewWidthI)
                                val startX = (cellOffset + left).toInt()
                                // Articles whose kid or page id differs from the chosen chapter's
                                // are darkened; with no chapter, every article is.
                                if (chapterInfo == null || !semanticsInfo.kid.equals(chapterInfo.kid) || !semanticsInfo.pageId.equals(chapterInfo.pageId)) {
                                    for (y in top until bottom) {
                                        for (x in startX until endX) {
                                            pixels[y * previewWidthI + x] = translucentColor
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        // Clear the selected article on either page.
        for (i in 0..1) {
            val pageId: String?
            val pageOffset: Int
            // This second pass runs after all darkening, so the chosen chapter is cleared on both
            // halves even where the first pass darkened its cells.
            if (i == 0) {
                pageId = pageId1
                pageOffset = 0
            } else {
                pageOffset = previewWidth.toInt() / 2
                pageId = pageId2
            }

            if (!pageId!!.equals("") && newsInfo != null && newsInfo.pages != null) {
                var currentPage: Category? = null
                for (i2 in 0 until newsInfo.pages.size) {
                    if ((newsInfo.pages[i2] as Category).title.equals(pageId)) {
                        currentPage = newsInfo.pages[i2] as Category
                    }
                }

                if (currentPage != null) {
                    for (i3 in 0 until currentPage.entries.size) {
                        val semanticsInfo = currentPage.entries[i3] as ChapterInfo?
                        if (semanticsInfo != null && chapterInfo != null && semanticsInfo.kid.equals(chapterInfo.kid) && semanticsInfo.pageId.equals(chapterInfo.pageId)) {
                            // Only entries matching both the chapter's kid and its page id are
                            // cleared; a null chapterInfo clears nothing.
                            for (i4 in 0 until semanticsInfo.objects.size) {
                                val pageItem = semanticsInfo.objects[i4] as CategoryList
                                for (i5 in 0 until pageItem.categories.size) {
                                    val elementInfo = pageItem.categories[i5] as Rect
                                    val top = (elementInfo.top / 12.0f).toInt().coerceAtLeast(0)
                                    val right = (elementInfo.right / 12.0f + 1.0f).toInt().coerceAtMost(previewWidthI)
                                    val bottom = (elementInfo.bottom / 12.0f + 1.0f).toInt().coerceAtMost(previewHeightI)
                                    val left = (elementInfo.left / 12.0f - 1.0f).toInt().coerceAtLeast(0)
                                    val cellOffset = Math.ceil((pageOffset / 12.0f).toDouble())
                                    val endX = (cellOffset + right).toInt().coerceAtMost(previewWidthI)
                                    val startX = (cellOffset + left).toInt()
                                    elementInfo.toShortString()
                                    for (y in top until bottom) {
                                        for (x in startX until endX) {
                                            pixels[y * previewWidthI + x] = opaqueColor
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        bitmap.setPixels(pixels, 0, previewWidthI, 0, 0, previewWidthI, previewHeightI)
        BitmapCache.putBitmap(maskKey, bitmap)
        maskBitmap = bitmap
    }

    canvas.save()
    // A scale of 12 matches the fixed 1/12 mask size.
    canvas.scale(12.0f, 12.0f)
    canvas.drawBitmap(maskBitmap, 0.0f, 0.0f, paint)
    canvas.restore()
}

/**
 * Draws highlights over a page through matPage. The articles of the item found for mediaCode each
 * get a light or dark tint and are then clipped out, and a final dim covers whatever remains.
 */
fun drawHighlights(canvas: Canvas, matPage: Matrix, subInfo: NewsFeed?, previewWidth: Float, previewHeight: Float, mediaCode: String?, offset: Int, pageId: String?, leftPageId: String?) {
    val mask = Paint()

    val newsFeedItem: Category? = ApiRequest.findItem(subInfo, mediaCode)
    var subNewsInfo = 0
    if (newsFeedItem != null && newsFeedItem.entries != null) {
        subNewsInfo = newsFeedItem.entries.size
    }

    canvas.save()
    canvas.setMatrix(matPage)
    // Clipping to offset + previewWidth keeps the drawing inside the page area shifted by offset.
    canvas.clipRect(0.0f, 0.0f, offset + previewWidth, previewHeight)
    if (newsFeedItem != null) {
        for (j in 0 until subNewsInfo) {
            // An entry counts as selected when its kid equals leftPageId and the item's title
            // equals pageId. The selected entry gets a faint white at alpha 10, and every other
            // entry gets black at alpha 70.
            if ((newsFeedItem.entries[j] as ChapterInfo).kid.equals(leftPageId) && newsFeedItem.title.equals(pageId)) {
                mask.setARGB(10, 255, 255, 255)
            } else {
                mask.setARGB(70, 0, 0, 0)
            }
            val entry = newsFeedItem.entries[j] as ChapterInfo
            for (k in 0 until entry.objects.size) {
                val pageItem = entry.objects[k] as CategoryList
                for (n in 0 until pageItem.categories.size) {
                    val elementInfo = pageItem.categories[n] as Rect
                    val rect = RectF((elementInfo.left + offset).toFloat(), elementInfo.top.toFloat(), (elementInfo.right + offset).toFloat(), elementInfo.bottom.toFloat())
                    canvas.drawRect(rect, mask)
                    // Each drawn rectangle is removed from the clip, so later tints and the final
                    // dim never paint over that article again.
                    canvas.clipRect(rect, Region.Op.DIFFERENCE)
                }
            }
        }
    }

    mask.setARGB(150, 0, 0, 0)
    // A portrait preview is dimmed entirely; a landscape one is dimmed only over the half-width
    // page starting at offset.
    if (previewWidth < previewHeight) {
        canvas.drawRect(0.0f, 0.0f, previewWidth, previewHeight, mask)
    } else {
        canvas.drawRect(offset.toFloat(), 0.0f, previewWidth / 2.0f + offset, previewHeight, mask)
    }

    canvas.restore()
}

/**
 * True when both are the same reference, including both being null, or when other equals value.
 */
fun matchesString(value: String?, other: Any?): Boolean {
    return other === value || other != null && other.equals(value)
}

/**
 * Reports whether a scrap record exists for the chapter's news id on the given page. It counts
 * matching rows in tbl_scrap_data by company id, media, publish date, page and news group. A
 * pageIndex outside pages throws.
 */
fun hasScrapRecord(context: Context, newsInfo: ContentInfo, pageIndex: Int, semanticsInfo: ChapterInfo, globals: AppComponent): Boolean {
    val code = newsInfo.categoryCode
    val pageName = (newsInfo.pages[pageIndex] as ContentPage).title
    val pageLabel = (newsInfo.pages[pageIndex] as ContentPage).kindId
    val groupCode = semanticsInfo.newsId
    val pageId = (newsInfo.pages[pageIndex] as ContentPage).pageId
    System.currentTimeMillis()
    CommonUtils.getStoragePath(context, globals.debug)
    val db = AppDatabaseHelper(context, 2)
    val results = db.querySelect("select count(*) from tbl_scrap_data" + " where cd_company_id = " + sqlLiteral(newsInfo.categoryCode) + " AND cd_media = " + sqlLiteral(newsInfo.mediaCode) + " AND dt_ymd_publish = " + sqlLiteral(newsInfo.displayDate) + " AND cd_page = " + sqlLiteral(pageId) + " AND cd_newsgroup = " + sqlLiteral(semanticsInfo.newsId) + " ;")
    // count(*) always yields one row, so the first cell holds the answer, and any positive count
    // means true.
    return Integer.parseInt(results[0][0]) > 0
}

/**
 * Copies every heatmap row into a HeatmapRecord; an empty table returns an empty list.
 */
fun loadHeatmapRecords(context: Context): ArrayList<HeatmapRecord> {
    val records = ArrayList<HeatmapRecord>()
    val database = HeatmapDatabase.getInstance(context).writableDatabase

    val items = database.rawQuery("SELECT " +
            " id, " +
            "media_code, " +
            " content_date, " +
            " version, " +
            " men_id, " +
            " page_index, " +
            " page_width, " +
            " page_height, " +
            " x1, " +
            " y1, " +
            " x2, " +
            " y2, " +
            " orientation, act_time_sec " +
            " FROM heatmap;", null)

    // The cursor is copied row by row into a string matrix and closed before any parsing, so a
    // parse failure below cannot leave it open.
    items.moveToFirst()
    val rows = items.getCount()
    val columnCount = items.getColumnCount()

    @Suppress("UNCHECKED_CAST")
    val result = java.lang.reflect.Array.newInstance(String::class.java, rows, columnCount) as Array<Array<String?>>

    for (i in 0 until rows) {
        for (j in 0 until columnCount) {
            result[i][j] = items.getString(j)
        }
        items.moveToNext()
    }
    items.close()

    for (i in 0 until result.size) {
        val record = result[i]
        val heatmapInfo = HeatmapRecord()
        // Column 0 holds the row id and is not kept. A null in an integer column makes valueOf
        // throw NumberFormatException.
        heatmapInfo.mediaCode = record[1]
        heatmapInfo.contentDate = record[2]
        heatmapInfo.version = record[3]
        heatmapInfo.menId = record[4]
        heatmapInfo.pageIndex = Integer.valueOf(record[5])
        heatmapInfo.pageWidth = Integer.valueOf(record[6])
        heatmapInfo.pageHeight = Integer.valueOf(record[7])
        heatmapInfo.x1 = java.lang.Float.valueOf(record[8])
        heatmapInfo.y1 = java.lang.Float.valueOf(record[9])
        heatmapInfo.x2 = java.lang.Float.valueOf(record[10])
        heatmapInfo.y2 = java.lang.Float.valueOf(record[11])
        heatmapInfo.orientation = record[12]
        heatmapInfo.actTimeSec = Integer.valueOf(record[13]).toInt()
        records.add(heatmapInfo)
    }

    return records
}

fun buildInteractionComponent(ver: String, listener: LibraryVersionComponent.VersionExtractor<Context>?): Component<*> {
    // A set component that needs the Context and takes the version from the listener.
    return LibraryVersionComponent.fromContext(ver, listener)
}

/**
 * Returns the stored profile value, or 0 when it was never saved.
 */
fun getAddress(context: Context): Int {
    return context.getSharedPreferences("user_info", Context.MODE_PRIVATE).getInt("address", 0)
}

/**
 * Computes whole years between the stored birthday and the current time shifted by
 * CommonUtils.getTimeDiff. The birthday is stored with dashes, which are stripped to leave eight
 * digits of year, month and day. A missing, malformed, impossible or future birthday gives 0.
 */
fun getAge(context: Context): Int {
    val prefs = context.getSharedPreferences("user_info", Context.MODE_PRIVATE)
    val birthday = prefs.getString("birthday", "")!!.replace("-", "")
    val age: String
    if (birthday == "") {
        age = "0"
    } else {
        var currentTime = System.currentTimeMillis()
        currentTime += CommonUtils.getTimeDiff(context)
        var ageInt = 0

        if (birthday != "" && birthday.length == 8) {
            var validFormat = true
            var year = 0
            var month = 0
            var date2 = 0
            try {
                year = Integer.parseInt(birthday.substring(0, 4))
                month = Integer.parseInt(birthday.substring(4, 6))
                date2 = Integer.parseInt(birthday.substring(6, 8))
            } catch (e: Exception) {
                validFormat = false
            }

            if (validFormat) {
                val calendar = Calendar.getInstance()
                // With a non-lenient calendar, getTime throws IllegalArgumentException for an
                // impossible date such as month 2 day 30, which marks the birthday invalid.
                // Calendar months are zero-based, hence month - 1.
                calendar.setLenient(false)
                calendar.set(year, month, date2)
                try {
                    calendar.set(year, month - 1, date2)
                    calendar.getTime()
                } catch (ar: IllegalArgumentException) {
                    validFormat = false
                }

                if (validFormat) {
                    val currentDate = Date(currentTime)
                    // Date reports years since 1900 and zero-based months, hence the two
                    // corrections.
                    val currentYear = currentDate.getYear() + 1900
                    val currentMonth = currentDate.getMonth() + 1
                    val currentDay = currentDate.getDate()

                    ageInt = currentYear - year
                    // One year is subtracted when this year's birthday has not yet come; for
                    // example, born on month 5 day 20 and checked on month 5 day 19 gives
                    // currentYear - year - 1.
                    if (currentMonth < month || (currentMonth == month && currentDay < date2)) {
                        ageInt--
                    }

                    if (ageInt < 0) {
                        ageInt = 0
                    }
                }
            }
        }

        age = Integer.valueOf(ageInt).toString()
    }

    return Integer.parseInt(age)
}

/**
 * Stores true under draw_mode with a synchronous commit, whatever value was stored before.
 */
fun enableDrawMode(context: Context) {
    val pref = PreferenceManager.getDefaultSharedPreferences(context)

    val display = CommonUtils.getScreenDiagonal(context) > 6.5f
    val prefDrawMode = pref.getBoolean("draw_mode", display)
    val edit = pref.edit()
    edit.putBoolean("draw_mode", true)
    edit.commit()
}

/**
 * Puts the process id in the upper 32 bits and the lock's identity hash in the lower ones, then
 * appends the tag. For example, pid 1234 and hash 5 give 5299989643269, and tag "x" makes it
 * "5299989643269x". A null or empty tag adds nothing.
 */
fun wakeLockTag(wakeLock: PowerManager.WakeLock?, tag: String?): String {
    return "${(android.os.Process.myPid().toLong() shl 32) or System.identityHashCode(wakeLock).toLong()}${if (TextUtils.isEmpty(tag)) "" else tag}"
}

// The class is only type-checked; the result is always the object type of PublicSuffixDatabase.
fun javaObjectType(kClass: KClass<*>): Class<*> {
    kClass as ClassReference
    var objectType: Class<*> = PublicSuffixDatabase::class.java
    if (PublicSuffixDatabase::class.java.isPrimitive) {
        when (PublicSuffixDatabase::class.java.name) {
            "double" -> objectType = java.lang.Double::class.java
            "int" -> return java.lang.Integer::class.java
            "byte" -> return java.lang.Byte::class.java
            "char" -> return java.lang.Character::class.java
            "long" -> return java.lang.Long::class.java
            "void" -> return java.lang.Void::class.java
            "boolean" -> return java.lang.Boolean::class.java
            "float" -> return java.lang.Float::class.java
            "short" -> return java.lang.Short::class.java
        }
    }
    return objectType
}

/**
 * Returns the stored profile value, or 0 when it was never saved.
 */
fun getJob(context: Context): Int {
    return context.getSharedPreferences("user_info", Context.MODE_PRIVATE).getInt("job", 0)
}

/**
 * Loads one issue with every article on every page and no keyword filtering, wrapped as the single
 * ContentRequest of a new Catalog. Returns null when there are no pages or no media contents.
 */
fun loadIssueWithPages(context: Context, mediaCode: String?, contentDate: String?): Catalog? {
    val db = AppDatabaseHelper(context, 1)

    // 1. Get pages
    val mediaPages = db.getPages(mediaCode, contentDate) ?: return null

    // 2. Get media contents (contentId, version, etc.)
    val mediaInfo = db.getMediaContents(mediaCode, contentDate) ?: return null
    if (mediaInfo.size == 0) return null

    val info = mediaInfo[0]
    val contentId = info[0]
    val path = info[1]
    val version = info[2]
    val flag = info[3].equals("1")

    val target = Catalog(1)
    val targetMedia = ContentRequest(context, mediaCode, contentId, contentDate, version)
    target.contents.add(targetMedia)

    // 3. For each of the Media Pages, add news items
    for (i in 0 until mediaPages.size) {
        val pageId = mediaPages[i]
        val pageCode = pageId[0]
        val pageName = pageId[1]
        val pageNum = Integer.valueOf(pageId[2])
        val pageType = pageId[3]

        val pageInfo = CatalogSection(pageCode, pageName, pageNum, pageType)
        // Each page's articles come from their own query, in data_id order.
        val newsItems = db.querySelect("SELECT kiji_id, title, text, viewed, image_data_json, pay, kiji_url, tags FROM tbl_kiji_info WHERE media_code = " + sqlLiteral(mediaCode) + " AND publish_date = " + sqlLiteral(contentDate) + " AND page_id = " + sqlLiteral(pageCode) + " ORDER BY data_id ASC;")

        // All News Items (Kiji) on this page
        for (j in 0 until newsItems.size) {
            val item = newsItems[j]
            val kijiId = item[0]
            val title = item[1]
            val contentText = item[2]
            val kijiImage = item[4]
            val viewed = item[3].equals("0")
            val pay = item[5].equals("0")
            val kijiUrl = item[6]
            val tags = item[7]
            val infoStruct = LinkCollection(kijiId, title, contentText, kijiImage, tags)
            pageInfo.collections.add(infoStruct)
        }

        (target.contents[0] as ContentRequest).items.add(pageInfo)

    }
    return target
}

/**
 * Resolves a colour attribute from the XML element into a ComplexColorCompat. A plain colour value
 * is returned as that colour. A reference is inflated as a complex colour such as a colour state
 * list or gradient. An absent attribute or a failed inflation falls back to transparent.
 */
fun readThemeAttribute(array: TypedArray, parser: XmlPullParser, theme: Resources.Theme?, attr: String, index: Int): ComplexColorCompat {
    if (parser.getAttributeValue("http://schemas.android.com/apk/res/android", attr) != null) {
        val tv = TypedValue()
        array.getValue(index, tv)
        if (tv.type >= TypedValue.TYPE_FIRST_COLOR_INT && tv.type <= TypedValue.TYPE_LAST_COLOR_INT) {
            // (ComplexColorCompat keeps its plain-colour factory private; the named lookup gives it)
            return TypedArrayUtils.getNamedComplexColor(array, parser, theme, attr, index, tv.data)
        }
        val res = array.getResources()
        // getResourceId returns 0 when the value is not a resource reference.
        val resourceId = array.getResourceId(index, 0)
        var complexColor: ComplexColorCompat? = null
        // Any inflation error is swallowed, so the lookup falls through to the transparent
        // default.
        try {
            complexColor = ComplexColorCompat.inflate(res, resourceId, theme)
        } catch (e: Exception) { /* ignore */ }
        if (complexColor != null) {
            return complexColor
        }
    }
    return TypedArrayUtils.getNamedComplexColor(array, parser, theme, attr, index, Color.TRANSPARENT)
}
