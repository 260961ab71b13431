/*
 * Holds one content's media code, date and version, together with page links parsed from a JSON
 * array and tags split from a comma-separated string.
 */
package app.database;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

/*************************************************************************************************
リンクコンテナー、コンストラクタでJSONからパース
**************************************************************************************************/
public final class LinkCollection {

	public final String mediaCode;
	public final String contentDate;
	public final String version;
	public final ArrayList<PageLink> links;
	public ArrayList<String> tags;

	public LinkCollection(String code, String date, String version, String linkJson, String tagString){

		mediaCode= code;
		contentDate = date;
		this.version = version;
		links = new ArrayList();
		try {
			// Parsing is all or nothing: invalid JSON or an entry without a url string clears
			// every link already added. lnk and cmt are optional and become null.
			JSONArray array = new JSONArray(linkJson);
			for (int i = 0; i< array.length(); i++) {
				PageLink pageLink = new PageLink();
				pageLink.url = array.getJSONObject(i).getString("url");
				if (array.getJSONObject(i).has("lnk")) pageLink.link = array.getJSONObject(i).getString("lnk");
				else pageLink.link = null;
				if (array.getJSONObject(i).has("cmt")) pageLink.comment = array.getJSONObject(i).getString("cmt");
				else pageLink.comment = null;
				links.add(pageLink);
			}
		} catch(JSONException ex) { links.clear(); }

		tags = new ArrayList();

		try {

			// For example, "a,b," gives [a, b] because split drops trailing empties, and "" gives
			// one empty tag. A null string is caught and leaves the list empty.
			String[] array = tagString.split(",");
			for (int i = 0; i< array.length; i++) tags.add(array[i]);
		} catch(Exception ex) { ex.printStackTrace(); tags = new ArrayList(); }
	}
}
