/*
 * Parses a status-only reply: servertime must parse as a long, and reqtoken is required only on
 * status 1.
 */
package app.contents;

import org.json.JSONException;
import org.json.JSONObject;

public final class StatusResponse extends ContentAction {
	public final String resultStatus;

	public StatusResponse(String json) throws JSONException {
		JSONObject obj = new JSONObject(json);
		Long.parseLong(obj.getString("servertime"));
		resultStatus = obj.getString("resultstatus");
		if (!resultStatus.equals("1")) return;
		obj.getString("reqtoken");
	}
}
