/*
 * Parses a status reply; it requires a numeric "servertime" and a "resultstatus" key but keeps
 * neither value.
 */
package app.contents;

import org.json.JSONException;
import org.json.JSONObject;

public final class StatusResponse2 extends ContentAction {
    public StatusResponse2(String str) throws JSONException {
        JSONObject jSONObject = new JSONObject(str);
        Long.parseLong(jSONObject.getString("servertime"));
        jSONObject.getString("resultstatus");
    }
}
