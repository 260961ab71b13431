package app.api;

import java.util.ArrayList;

import app.contents.PageSlot;

/**
 * One asset of the area map ("adj" entry of AreaMapResponse). The JSON values are filled by
 * AreaMapResponse; localPath, scale, width and height are set later by the content and image
 * caches once the asset file is stored and measured.
 */
public class ContentAsset {
    public String id;
    public String contentId;
    public String editInfo;
    public String editDate;
    public String interval;
    public String viewSize;
    public String assetType;
    public String url;
    public ArrayList<PageSlot> links;
    public String localPath;
    public float scale;
    public int width;
    public int height;
}
