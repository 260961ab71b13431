package app.settings;

import app.contents.MediaListResponse;
import app.contents.MediaWithHeadlinesResponse;

import java.util.HashMap;

/**
 * The app-wide configuration one screen hands to the next (filled in TopAct.initApp and kept on
 * the Application), plus the setting document and the media lists loaded at start-up.
 */
public class AppComponent {
	// true: content is stored on external storage (CommonUtils.getStoragePath)
	public boolean debug;
	// root folder of the downloaded issues
	public String rootPath;
	// folder of the admin/top data
	public String adminContentsPath;
	// sub folder of the ad assets
	public String adDataPath;
	// encoded key of the DES bodies (CommonUtils.shiftCharsBack)
	public String cipherKey;
	public boolean enabled;
	// User-Agent suffix of the downloads
	public String platformPath;
	// number of stored issues kept per media
	public int days;
	public String settingUrl;
	public String packageName;
	// screen's short side >= 720
	public boolean tablet;

	public AppSettings settings;

	public MediaWithHeadlinesResponse mediaList;

	public HashMap<String, MediaListResponse> subMediaLists = new HashMap<String, MediaListResponse>();
}
