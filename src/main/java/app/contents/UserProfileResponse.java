/*
 * Parses a user profile reply and fills the four profile fields only when "resultstatus" equals
 * "1". Any other status leaves all four null.
 */
package app.contents;

import org.json.JSONException;
import org.json.JSONObject;

public final class UserProfileResponse extends ContentAction {
    public String address;
    public String birthday;
    public String gender;
    public String occupation;

    public UserProfileResponse(String str) throws JSONException {
        JSONObject jSONObject = new JSONObject(str);
        // A missing or non-numeric "servertime" throws before the status is checked.
        Long.parseLong(jSONObject.getString("servertime"));
        if (!jSONObject.getString("resultstatus").equals("1")) {
            return;
        }
        // "reqtoken" must be present when the status is "1", but its value is not kept.
        jSONObject.getString("reqtoken");
        this.birthday = jSONObject.getString("birthday");
        this.address = jSONObject.getString("address");
        this.gender = jSONObject.getString("gender");
        this.occupation = jSONObject.getString("occupation");
    }
}
