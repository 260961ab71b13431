package app.agreement;

import android.content.Context;
import android.content.SharedPreferences;

import app.api.ApiRequest;
import app.contents.StatusOnlyResponse;
import app.util.CommonUtils;

/**
 * Sends the agreed terms version to the server; once the server accepts it, "has_sent" is set so
 * it is not sent again.
 */
public final class AgreementSendTask implements Runnable {
    public final Context context;
    public final String url;
    public final String tmpPath;
    public final String version;
    public final SharedPreferences prefs;

    public AgreementSendTask(Context context, String url, String tmpPath, String version, SharedPreferences prefs) {
        this.context = context;
        this.url = url;
        this.tmpPath = tmpPath;
        this.version = version;
        this.prefs = prefs;
    }

    @Override
    public final void run() {
        try {
            // kind 1 posts the version as agreedver and parses a StatusOnlyResponse
            StatusOnlyResponse response = (StatusOnlyResponse) new ApiRequest(context, url, tmpPath,
                    CommonUtils.shiftCharsBack("jflobTovcnjiT"), version, 1).load();
            if (response != null && response.resultStatus.equals("1")) {
                prefs.edit().putBoolean("has_sent", true).commit();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
