package app.auth;

/**
 * Stored login session: the account (user id), its auth token, the third-party id and the time
 * it was saved, kept in prefs "auth" as "account,token,region,timestamp".
 */
public class SessionInfo {
    public String account;
    public String token;
    public String region;
    public long timestamp;
}
