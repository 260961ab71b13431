package app.database;

/**
 * One row of tbl_contents_info (a stored issue), as read by AppDatabaseHelper.parseContentsInfo.
 */
public final class ContentFile {
	public String mediaCode;
	public String contentsVersion;
	public String publishDate;
	public String contentsDir;
	public String contentsJsonFile;
	public String contentsJsonUrl;
	// yyyy/MM/dd HH:mm:ss
	public String endDateTime;
	// 1 = every file of the issue is stored
	public int fileComp;
}
