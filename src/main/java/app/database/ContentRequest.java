/*
 * Holds the id, path, type and URL of one requested download, plus a list of CatalogSection items
 * that the constructor leaves empty.
 */
package app.database;

import android.content.Context;

import java.util.ArrayList;

import jp.renrerel.viewer.viewer.base.CustamApplication;
import app.util.CommonUtils;

/*************************************************
ダウンロードリクエストクラス
************************************************/
public final class ContentRequest {

	public final String contentId;
	public final String contentPath;
	public final String contentType;
	public final String contentUrl;

	public final ArrayList<CatalogSection> items;

	/**
	 * Precondition: the application context must be a CustamApplication, or the cast throws
	 * ClassCastException.
	 */
	public ContentRequest(Context context, String contentId, String contentPath, String contentType, String contentUrl) {
		this.contentId = contentId;
		this.contentPath = contentPath;
		this.contentType = contentType;
		this.contentUrl = contentUrl;
		//ストレージパスを取得
		CommonUtils.getStoragePath(context, ((CustamApplication)context.getApplicationContext()).appComponent.debug);
		this.items = new ArrayList();
	}

}
