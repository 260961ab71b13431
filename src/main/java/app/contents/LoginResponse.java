/*
 * Parses a login reply from a JSON string. The server time and status are always read. The user
 * id, auth token, expiry and third-party uid are read only when the status is "1"; otherwise they
 * stay null.
 */
package app.contents;

import org.json.JSONException;
import org.json.JSONObject;

public final class LoginResponse extends ContentAction {
    public final long serverTime;
    public final String resultStatus;
    public String userId;
    public String authToken;
    public String authExpireTime;
    public String thirdPartyUid;

    public LoginResponse(String json) throws JSONException {
        //ログイン成功時にトークン値入手
        JSONObject object = new JSONObject(json);
        // servertime arrives as a string, so a non-numeric value throws NumberFormatException,
        // which is not a JSONException.
        this.serverTime = Long.parseLong(object.getString("servertime"));
        this.resultStatus = object.getString("resultstatus");
        if (this.resultStatus.equals("1")) {//Okなら処理
            object.getString("reqtoken");
            this.userId = object.getString("userid");
            this.authToken = object.getString("authtoken");
            this.authExpireTime = object.getString("authexpiretime");
            this.thirdPartyUid = object.getString("thirduid");
        }
    }
}
