/*
 * Fixed header of one result page (code, heading, page index, subheading) plus a list of its link
 * collections that starts empty and is filled by callers.
 */
package app.database;

import java.util.ArrayList;

// 検索結果・記事一覧の1ページ（面）
public final class CatalogSection {
	public final String code;
	public final String heading;
	public final int pageIndex;
	public final String subheading;
	public final ArrayList<LinkCollection> collections = new ArrayList<LinkCollection>();

	public CatalogSection(String code, String heading, int pageIndex, String subheading) {
		this.code = code;
		this.heading = heading;
		this.pageIndex = pageIndex;
		this.subheading = subheading;
	}
}
