/*
 * Serializable record for one content entry, holding display data and two JSON body locations. The
 * two setters store a URL and derive its local file path under a directory the caller gives.
 */
package app.contents;

import java.io.Serializable;
import java.util.ArrayList;

public final class ContentItem implements Serializable
{
	/**
	 * メディア名
	 */
	public String mediaName;

	/**
	 * メディアコード
	 */
	public String mediaCode;

	/**
	 * コンテンツID
	 */
	public String contentId;

	/**
	 * コンテンツ名
	 */
	public String contentName;

	/**
	 * コンテンツ日付
	 */
	public String contentDate;

	/**
	 * コンテンツバージョン
	 */
	public String contentVersion;

	/**
	 * コンテンツ図版ファイルURL contentimgurl
	 */
	public String imageUrl;

	/**
	 * コンテンツ図版ファイルURL ローカルパス
	 */
	public String localImagePath;

	/**
	 * メッセージ msg
	 */
	public String message;

	/**
	 * 短いテキスト short_txt
	 */
	public ArrayList<ShortTextItem> shortTexts;

	/**
	 * 有料か無料か
	 */
	public boolean paid;

	/**
	 * バックナンバーか
	 */
	public boolean backNumber;

	public boolean subMedia;

	public String contentJsonUrl;
	public String contentJsonPath;

	public String sdContentJsonUrl;
	public String sdContentJsonPath;

	// parameter of the linked app ("mediaparam")
	public String mediaParam = "";

	/**
	 * True selects the normal edition's URL and false the electronic edition's; getJsonPath
	 * follows the same rule.
	 */
	public final String getJsonUrl( boolean isPaper )
	{
		return isPaper ? contentJsonUrl : sdContentJsonUrl;
	}

	public final String getJsonPath( boolean isPaper )
	{
		return isPaper ? contentJsonPath : sdContentJsonPath;
	}

	/**
	 * mediaCode and contentDate must be set first, because the derived path is built from them.
	 */
	public final void setContentJsonUrl( String jsonDir, String url )
	{
		contentJsonUrl = url;
		contentJsonPath = buildJsonPath( jsonDir, contentJsonUrl );
	}

	public final void setSdContentJsonUrl( String jsonDir, String url )
	{
		sdContentJsonUrl = url;
		sdContentJsonPath = buildJsonPath( jsonDir, sdContentJsonUrl );
	}

	private String buildJsonPath( String jsonDir, String url )
	{
		String relative = mediaCode
					+ "/"
					+ contentDate
					+ "/jdt/"
					+ url.split( "/" )[url.split( "/" ).length - 1];
		// A .. segment, split on slash or backslash, throws IllegalArgumentException, so the path
		// can't climb out of jsonDir.
		for ( String segment : relative.split( "[/\\\\]" ) )
		{
			if ( segment.equals( ".." ) )
				throw new IllegalArgumentException( "Invalid content path: "
					+ relative );
		}
		return jsonDir + relative;
	}

}
