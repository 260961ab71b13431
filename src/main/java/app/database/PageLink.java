/*
 * One parsed link entry; link and comment are null when absent.
 */
package app.database;

// リンク配列
public final class PageLink {
	public String url;
	public String link;
	public String comment;
}
