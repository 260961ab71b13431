/*
 * Parses an area-map reply into clickable regions for each asset, plus groups of wall and area
 * ids. Assets from "adj" go into areas first, keyed by aid. Then each "wal" entry is indexed by
 * its position, and its area ids are filtered against areas, so the two passes must stay in this
 * order. A missing required key throws JSONException, and a non-numeric "sec" throws
 * NumberFormatException; ApiRequest.parse catches both and returns null.
 */
package app.api;

import app.contents.ContentAction;
import app.contents.PageSlot;

import android.graphics.Rect;
import android.util.SparseArray;
import android.util.SparseIntArray;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class AreaMapResponse extends ContentAction {
   public String label;
   public String hint;
   /**
    * Maps asset id to asset, holding only assets whose aty is not "2". If an id repeats, the later
    * asset replaces the earlier one.
    */
   public final HashMap<String, ContentAsset> areas;
   /**
    * These three are keyed by position in "wal": 0, 1, 2 and so on.
    */
   public final SparseArray<ArrayList<String>> wallIds;
   public final SparseArray<ArrayList<String>> linkedAreaIds;
   public final SparseIntArray wallCounts;

   public AreaMapResponse(String json) throws JSONException {
      this.areas = new HashMap();
      JSONObject root = new JSONObject(json);
      JSONArray assetArray = root.getJSONArray("adj");

      for (int i = 0; i < assetArray.length(); i++) {
         ContentAsset asset = new ContentAsset();
         asset.links = new ArrayList();
         JSONObject assetJson = assetArray.getJSONObject(i);
         // cid, edi, sdt, edt and aty are read before the type check, so even type-2 assets must
         // carry them. The sdt value is discarded, but a missing sdt still throws.
         String assetId = assetJson.getString("aid");
         asset.id = assetId;
         asset.contentId = assetJson.getString("cid");
         asset.editInfo = assetJson.getString("edi");
         assetJson.getString("sdt");
         asset.editDate = assetJson.getString("edt");
         // A missing "int" or "vs" defaults to "0".
         if (assetJson.has("int")) {
            asset.interval = assetJson.getString("int");
         } else {
            asset.interval = "0";
         }

         if (assetJson.has("vs")) {
            asset.viewSize = assetJson.getString("vs");
         } else {
            asset.viewSize = "0";
         }

         asset.assetType = assetJson.getString("aty");
         if (!asset.assetType.equals("2")) {
            asset.url = assetJson.getString("url");
            if (assetJson.has("lnk")) {
               JSONArray linkArray = assetJson.getJSONArray("lnk");

               for (int j = 0; j < linkArray.length(); j++) {
                  PageSlot slot = new PageSlot();
                  slot.visible = true;
                  JSONObject linkJson = linkArray.getJSONObject(j);
                  slot.label = linkJson.getString("lid");
                  slot.url = linkJson.getString("lty");

                  // Unparsable coordinates fall back instead of failing. For example, x "10", y
                  // "20", w "30" and a missing h give Rect(10, 20, 40, 20).
                  int left;
                  try {
                     left = Integer.parseInt(linkJson.getString("x"));
                  } catch (Exception e) {
                     left = 0;
                  }

                  int top;
                  try {
                     top = Integer.parseInt(linkJson.getString("y"));
                  } catch (Exception e) {
                     top = 0;
                  }

                  // width and height are given relative to x and y
                  int right;
                  try {
                     right = Integer.parseInt(linkJson.getString("w")) + left;
                  } catch (Exception e) {
                     right = left;
                  }

                  int bottom;
                  try {
                     bottom = Integer.parseInt(linkJson.getString("h")) + top;
                  } catch (Exception e) {
                     bottom = top;
                  }

                  slot.bounds = new Rect(left, top, right, bottom);
                  // "pm" is optional. If it is absent or null, tags stays unset rather than
                  // becoming an empty array.
                  if (linkJson.has("pm") && !linkJson.isNull("pm")) {
                     JSONArray tagArray = linkJson.getJSONArray("pm");
                     slot.tags = new String[tagArray.length()];

                     for (int k = 0; k < tagArray.length(); k++) {
                        slot.tags[k] = tagArray.getString(k);
                     }
                  }

                  // "bri" is required. Its bty "0" disables the slot, and an absent or different
                  // bty enables it.
                  JSONObject briJson = linkJson.getJSONObject("bri");
                  if (briJson.has("bty") && briJson.getString("bty").equals("0")) {
                     slot.enabled = false;
                  } else {
                     slot.enabled = true;
                  }

                  slot.caption = briJson.getString("col");
                  // "sec" must be integer text, because a parse failure here is not caught
                  // locally.
                  slot.priority = Integer.parseInt(briJson.getString("sec"));
                  asset.links.add(slot);
               }
            }

            // An asset without "lnk" is still stored, with an empty links list.
            this.areas.put(assetId, asset);
         }
      }

      JSONArray wallArray = root.getJSONArray("wal");
      this.wallIds = new SparseArray();
      this.linkedAreaIds = new SparseArray();
      this.wallCounts = new SparseIntArray();

      for (int i = 0; i < wallArray.length(); i++) {
         JSONObject wallJson = wallArray.getJSONObject(i);
         JSONArray widArray = wallJson.getJSONArray("wid");
         JSONArray aidArray = wallJson.getJSONArray("aid");
         ArrayList wallIdList = new ArrayList();

         for (int j = 0; j < widArray.length(); j++) {
            wallIdList.add(widArray.getString(j));
         }

         this.wallIds.put(i, wallIdList);
         ArrayList areaIdList = new ArrayList();

         for (int j = 0; j < aidArray.length(); j++) {
            // Ids missing from areas, whether unknown or of type "2", are dropped. Duplicate ids
            // are kept.
            if (this.areas.containsKey(aidArray.getString(j))) {
               areaIdList.add(aidArray.getString(j));
            }
         }

         this.linkedAreaIds.put(i, areaIdList);
         // Every wall group's count starts at 0.
         this.wallCounts.put(i, 0);
      }
   }
}
