/*
 * Parses one content item from the JSON object under "cdj": identifiers, media name, dates,
 * version, binding, base URL and page lists. The constructor reads the scalar fields first, so
 * baseUrl is set before parsePages builds image URLs from it. parsePages turns each page array
 * into ContentPage objects with link slots, regions and an ImageSet of up to three image levels.
 * The "isj" pages become sections, and the "zej" pages followed by the "pdj" pages become pages.
 */
package app.contents;

import android.graphics.Rect;

import common.ImageSet;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ContentInfo extends ContentAction {
    public final String baseUrl;
    public final String binding;
    public final String categoryCode;
    public final String contentId;
    /**
     * Keeps the empty default when "cnm" is absent.
     */
    public String contentName = "";
    public final String contents;
    public final String copyright;
    public final String displayDate;
    public final String endDate;
    public final String extraKey;
    public final boolean isFree;
    public final String mediaCode;
    public final String mediaName;
    public final ArrayList<ContentPage> pages;
    public final ArrayList<ContentPage> sections;
    /**
     * Always equal to displayDate; ContentLoader uses it as the date folder in the stored path.
     */
    public final String updateDate;
    public final String version;
    /**
     * Set only when the "zej" page array is non-empty.
     */
    public boolean hasLinks = false;
    /**
     * False only when "sinpg" is present and equals "1".
     */
    public boolean paged = true;

    /**
     * Keys read with getString and no has check are required, so a missing one throws
     * JSONException and no object is built.
     */
    public ContentInfo(String str) throws JSONException {
        String string;
        JSONObject jSONObject = new JSONObject(str).getJSONObject("cdj");
        if (jSONObject.has("ccd")) {
            string = jSONObject.getString("ccd");
        } else {
            string = "";
        }
        this.categoryCode = string;
        if (jSONObject.has("cnm")) {
            this.contentName = jSONObject.getString("cnm");
        }
        this.mediaCode = jSONObject.getString("mcd");
        this.mediaName = jSONObject.getString("mnm");
        this.contentId = jSONObject.getString("cid");
        this.contents = jSONObject.getString("con");
        this.displayDate = jSONObject.getString("dt");
        // The "sdt" value is read and dropped, so it must still be present.
        jSONObject.getString("sdt");
        this.endDate = jSONObject.getString("edt");
        this.version = jSONObject.getString("ver");
        this.binding = jSONObject.getString("bnd");
        this.baseUrl = jSONObject.getString("burl");
        this.copyright = jSONObject.has("cpr") ? jSONObject.getString("cpr") : "";
        this.extraKey = jSONObject.has("kju") ? jSONObject.getString("kju") : "";
        // True only for the exact string "2"; any other value, including "02", gives false.
        this.isFree = jSONObject.getString("rop").equals("2");
        // Section pages reuse the same page parser, so their image URLs also start with baseUrl.
        this.sections = parsePages(jSONObject.getJSONArray("isj"));
        JSONArray jSONArray = jSONObject.getJSONArray("zej");
        if (jSONArray.length() != 0) {
            this.hasLinks = true;
        }
        this.paged = !jSONObject.has("sinpg") || !jSONObject.getString("sinpg").equals("1");
        JSONArray jSONArray2 = jSONObject.getJSONArray("pdj");
        new ArrayList();
        new ArrayList();
        // The "zej" pages come first and the "pdj" pages follow. For example, 2 and 5 entries give
        // 7 pages, with the "zej" pages at indexes 0 and 1.
        ArrayList arrayListParsePages = parsePages(jSONArray);
        arrayListParsePages.addAll(parsePages(jSONArray2));
        this.pages = arrayListParsePages;
        this.updateDate = this.displayDate;
    }

    /**
     * Builds one ContentPage per array element, in input order. A missing required key or a
     * non-numeric required number aborts the whole list: JSONException is declared, and
     * NumberFormatException escapes unchecked.
     */
    public final ArrayList parsePages(JSONArray jSONArray) throws JSONException {
        ArrayList arrayList = new ArrayList();
        for (int i = 0; i < jSONArray.length(); i++) {
            JSONObject jSONObject = jSONArray.getJSONObject(i);
            ContentPage contentPage = new ContentPage();
            contentPage.pageId = jSONObject.getString("pid");
            contentPage.kindId = jSONObject.getString("kid");
            contentPage.type = jSONObject.getString("pty");
            // The title defaults to an empty string when "tle" is absent.
            contentPage.title = jSONObject.has("tle") ? jSONObject.getString("tle") : "";
            if (jSONObject.has("tp1")) {
                jSONObject.getString("tp1");
            }
            if (jSONObject.has("tp2")) {
                jSONObject.getString("tp2");
            }
            // The paid and key flags are true only when their key is present and equals "1".
            contentPage.paid = jSONObject.has("pay") && jSONObject.getString("pay").equals("1");
            contentPage.hasKey = jSONObject.has("kkn") && jSONObject.getString("kkn").equals("1");
            // A page without "lnk" gets an empty list, not null.
            if (jSONObject.has("lnk")) {
                JSONArray jSONArray2 = jSONObject.getJSONArray("lnk");
                ArrayList arrayList2 = new ArrayList();
                for (int i2 = 0; i2 < jSONArray2.length(); i2++) {
                    PageSlot pageSlot = new PageSlot();
                    pageSlot.visible = false;
                    JSONObject jSONObject2 = jSONArray2.getJSONObject(i2);
                    pageSlot.label = jSONObject2.getString("lid");
                    pageSlot.url = jSONObject2.getString("lty");
                    // Slots with an empty "lty" are dropped entirely, so links can be shorter than
                    // the "lnk" array.
                    if (!pageSlot.url.equals("")) {
                        // Position values that are missing or not integers fall back to 0.
                        int left = 0;
                        try {
                            left = Integer.parseInt(jSONObject2.getString("x"));
                        } catch (Exception e) {
                            // a missing or invalid value keeps 0
                        }
                        int top = 0;
                        try {
                            top = Integer.parseInt(jSONObject2.getString("y"));
                        } catch (Exception e2) {
                            // a missing or invalid value keeps 0
                        }
                        // A bad width or height gives zero size, not an error. For example, x "10"
                        // with w "abc" gives left 10 and right 10.
                        int right;
                        try {
                            right = left + Integer.parseInt(jSONObject2.getString("w"));
                        } catch (Exception e3) {
                            right = left;
                        }
                        int bottom;
                        try {
                            bottom = top + Integer.parseInt(jSONObject2.getString("h"));
                        } catch (Exception e4) {
                            bottom = top;
                        }
                        pageSlot.bounds = new Rect(left, top, right, bottom);
                        // Unlike the coordinates, "pm", "bri", "col" and "sec" are required; a
                        // non-numeric "sec" throws NumberFormatException.
                        JSONArray jSONArray3 = jSONObject2.getJSONArray("pm");
                        pageSlot.tags = new String[jSONArray3.length()];
                        for (int i6 = 0; i6 < jSONArray3.length(); i6++) {
                            pageSlot.tags[i6] = jSONArray3.getString(i6);
                        }
                        JSONObject jSONObject3 = jSONObject2.getJSONObject("bri");
                        // Disabled only when "bty" is present and equals "0"; a missing "bty"
                        // leaves the slot enabled.
                        pageSlot.enabled = !(jSONObject3.has("bty") && jSONObject3.getString("bty").equals("0"));
                        pageSlot.caption = jSONObject3.getString("col");
                        pageSlot.priority = Integer.parseInt(jSONObject3.getString("sec"));
                        arrayList2.add(pageSlot);
                    }
                }
                contentPage.links = arrayList2;
            } else {
                contentPage.links = new ArrayList();
            }
            // Region coordinates are parsed as floats and truncated toward zero. For example, x
            // "12.7" with w "3.6" gives left 12 and right 15.
            JSONArray jSONArray4 = jSONObject.getJSONArray("adw");
            ArrayList arrayList3 = new ArrayList();
            int i7 = 0;
            while (i7 < jSONArray4.length()) {
                ContentRegion contentRegion = new ContentRegion();
                JSONObject jSONObject4 = jSONArray4.getJSONObject(i7);
                contentRegion.regionId = jSONObject4.getString("wid");
                int fParseFloat = (int) Float.parseFloat(jSONObject4.getString("x"));
                int fParseFloat2 = (int) Float.parseFloat(jSONObject4.getString("y"));
                contentRegion.bounds = new Rect(fParseFloat, fParseFloat2, ((int) Float.parseFloat(jSONObject4.getString("w"))) + fParseFloat, ((int) Float.parseFloat(jSONObject4.getString("h"))) + fParseFloat2);
                arrayList3.add(contentRegion);
                i7++;
            }
            contentPage.regions = arrayList3;
            JSONArray jSONArray5 = jSONObject.getJSONArray("img");
            // All three levels start as empty ImageLevel objects, so a level absent from "img" is
            // still non-null.
            ImageSet imageSet = new ImageSet(7, false);
            imageSet.thumb = new ImageLevel();
            imageSet.primary = new ImageLevel();
            imageSet.parts = new ImageLevel();
            for (int i8 = 0; i8 < jSONArray5.length(); i8++) {
                ImageLevel imageLevel = new ImageLevel();
                JSONObject jSONObject5 = jSONArray5.getJSONObject(i8);
                imageLevel.level = Integer.parseInt(jSONObject5.getString("lv"));
                imageLevel.div = Integer.parseInt(jSONObject5.getString("div"));
                imageLevel.width = Integer.parseInt(jSONObject5.getString("w"));
                imageLevel.height = Integer.parseInt(jSONObject5.getString("h"));
                imageLevel.images = new ArrayList();
                ArrayList arrayList4 = new ArrayList();
                JSONArray jSONArray6 = jSONObject5.getJSONArray("par");
                for (int i9 = 0; i9 < jSONArray6.length(); i9++) {
                    ImageSource imageSource = new ImageSource();
                    JSONObject jSONObject6 = jSONArray6.getJSONObject(i9);
                    // Each part URL is baseUrl plus the relative "url". The file name is the text
                    // after the last "/", so ".../p/001.jpg" gives "001.jpg".
                    imageSource.url = this.baseUrl + jSONObject6.getString("url");
                    imageSource.md5 = jSONObject6.getString("md5");
                    imageSource.width = Integer.parseInt(jSONObject6.getString("w"));
                    imageSource.height = Integer.parseInt(jSONObject6.getString("h"));
                    imageSource.fileName = imageSource.url.split("/")[imageSource.url.split("/").length - 1];
                    arrayList4.add(imageSource);
                }
                // Parts are reordered with a stride of the grid side. With div 16 the side is 4, and the
                // order is 0, 4, 8, 12, 1, 5 and so on, reading column by column.
                for (int i10 = 0; i10 < Math.sqrt(imageLevel.div); i10++) {
                    for (int i11 = 0; i11 < Math.sqrt(imageLevel.div); i11++) {
                        ((ArrayList) imageLevel.images).add(arrayList4.get((i11 * (int) Math.sqrt(imageLevel.div)) + i10));
                    }
                }
                // Level 0 becomes the thumb, 1 the primary and 2 the parts. Other levels are
                // ignored, and a later entry with the same level replaces an earlier one.
                int i12 = imageLevel.level;
                if (i12 != 0) {
                    if (i12 != 1) {
                        if (i12 == 2) {
                            imageSet.parts = imageLevel;
                        }
                    } else {
                        imageSet.primary = imageLevel;
                    }
                } else {
                    imageSet.thumb = imageLevel;
                }
            }
            contentPage.imageSet = imageSet;
            arrayList.add(contentPage);
        }
        return arrayList;
    }
}
