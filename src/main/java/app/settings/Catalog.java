package app.settings;

import app.database.ContentRequest;

import java.util.ArrayList;

/**
 * A list of issues (kind 1: search results / article list, ContentRequest entries) or the media
 * codes of one subscription entry (kind 0, iap_subscription_data).
 */
public final class Catalog {
    public final int kind;
    public final ArrayList<ContentRequest> contents = new ArrayList<ContentRequest>();
    public final ArrayList<String> mediaCodes = new ArrayList<String>();

    public Catalog(int kind) {
        this.kind = kind;
    }
}
