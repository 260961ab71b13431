/*
 * Parses the media-code JSON, storing the server time and the status. On status 1 it also collects
 * the codes from mediacd, followed by any from kinou, in a single list.
 */
package app.contents;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * メディアコードレスポンス
 */
public final class MediaCodesResponse extends ContentAction {
  public final long serverTime;
  
  public final String resultStatus;
  
  /**
   * Stays empty when the status is not 1.
   */
  public final ArrayList mediaCodes = new ArrayList();
  
  public MediaCodesResponse(String json) throws JSONException {
    JSONObject obj = new JSONObject(json);
    this.serverTime = Long.parseLong(obj.getString("servertime"));
    this.resultStatus = obj.getString("resultstatus");
    if (!this.resultStatus.equals("1"))
      return; 
    obj.getString("reqtoken");
    JSONArray array = obj.getJSONArray("mediacd");
    for (int j = 0; j < array.length(); j++)
      this.mediaCodes.add(array.getString(j)); 
    if (obj.has("kinou")) {
      array = obj.getJSONArray("kinou");
      for (int j = 0; j < array.length(); j++)
        this.mediaCodes.add(array.getString(j)); 
    } 
    // expiredIn is optional; its parsed value is discarded and any parse failure is ignored.
    if (obj.has("expiredIn"))
      try {
        long expiredIn = Long.parseLong(obj.getString("expiredIn"));
      } catch (Exception exception) {} 
  }
}
