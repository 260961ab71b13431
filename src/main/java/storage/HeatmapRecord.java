package storage;

/**
 * One row of the heatmap table (a viewed area of a page and how long it was shown).
 */
public final class HeatmapRecord {
	public String mediaCode;
	public String contentDate;
	public String version;
	public String menId;
	public int pageIndex;
	public int pageWidth;
	public int pageHeight;
	public float x1;
	public float y1;
	public float x2;
	public float y2;
	public String orientation;
	public int actTimeSec;
}
