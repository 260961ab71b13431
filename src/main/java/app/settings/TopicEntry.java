package app.settings;

import java.util.ArrayList;

/**
 * One sub_baitai_list entry: the area name and its media codes ("contents").
 */
public final class TopicEntry {
    public String name;
    public ArrayList<String> mediaCodes;
}
