/*
 * Parses the media and headline JSON into named MediaGroupInfo lists of ContentItem records plus a
 * list of headline items. Each item gets display fields and derived flags, plus an image URL
 * adjusted for media codes ending in _H. It also gets both JSON URLs with local paths under
 * jsonDir, short-text placeholders and an optional linked-app parameter. itemCount totals the
 * items, and findItem searches the groups by media code. On a status other than 1 the groups stay
 * empty and headlines stays null.
 */
package app.contents;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 見出し・新着チェックレスポンス
 */
public final class MediaWithHeadlinesResponse extends ContentAction implements
			Serializable
{
	public final long serverTime;

	public final String resultStatus;

	public final ArrayList<MediaGroupInfo> mediaGroups;

	public final String imageDir;

	/**
	 * Created only when the status is 1 and medias is present; otherwise it stays null, unlike
	 * mediaGroups.
	 */
	public ArrayList<HeadlineItem> headlines;

	public int itemCount = 0;

	public MediaWithHeadlinesResponse( String json, String _imageDir,
		String jsonDir )
		throws JSONException
	{
		imageDir = _imageDir;

		JSONObject jret = new JSONObject( json );
		// サーバー時間
		serverTime = Long.parseLong( jret.getString( "servertime" ) );

		// 結果
		resultStatus = jret.getString( "resultstatus" );

		mediaGroups = new ArrayList();

		if ( !resultStatus.equals( "1" ) )
			return;

		jret.getString( "reqtoken" );
		if ( jret.has( "medias" ) )
		{
			JSONArray jmedias = jret.getJSONArray( "medias" );
			for ( int i = 0; i < jmedias.length(); ++i )
			{
				JSONObject jgroup = jmedias.getJSONObject( i );

				MediaGroupInfo group = new MediaGroupInfo();

				group.groupName = jgroup.getString( "groupname" );
				JSONArray jarticles = jgroup.getJSONArray( "mediadata" );

				group.items = new ArrayList();

				for ( int j = 0; j < jarticles.length(); ++j )
				{
					JSONObject jarticle = jarticles.getJSONObject( j );

					ContentItem item = new ContentItem();

					item.mediaCode = jarticle.getString( "mediacd" );
					item.mediaName = jarticle.getString( "medianame" );
					// メディア説明
					if ( jarticle.has( "mediaexplain" ) )
						jarticle.getString( "mediaexplain" );
					if ( jarticle.has( "servicesiteid" ) )
						jarticle.getString( "servicesiteid" );

					item.contentId = jarticle.getString( "contentid" );
					item.contentName = jarticle.getString( "contentname" );
					// コンテンツ説明
					if ( jarticle.has( "contentexplain" ) )
						jarticle.getString( "contentexplain" );
					item.contentDate = jarticle.getString( "contentdate" );
					jarticle.getString( "starttime" );
					jarticle.getString( "endtime" );
					item.contentVersion = jarticle.getString( "contentver" );

					// 紙版閲覧フラグ
					if ( jarticle.getString( "pay" ).equals( "1" ) )
					{
						// コンテンツ有償フラグ content_pay
						if ( jarticle.has( "content_pay" ) )
						{
							// 0: 無料 1:有料

							if ( jarticle.getString( "content_pay" )
								.equals( "1" ) )
								item.paid = true;
							else
								item.paid = false;
						}
						else
						{
							// Paid rule: pay 1 without content_pay means paid, and pay 1 with
							// content_pay follows whether content_pay is 1. Any other pay means
							// free, and pay 1 with content_pay 0 gives false.
							item.paid = true;
						}
					}
					else
					{
						item.paid = false;
					}

					// サジェストラベル取得フラグ
					jarticle.getString( "suggest" );

					// 新着フラグ
					if ( jarticle.getString( "new" ).equals( "1" ) )
					{
						// 0: 新着ない 1:新着あり
					}
					else
					{

					}
					// アイコンタイプ
					jarticle.getString( "icontype" );
					// バックナンバーフラグ
					if ( jarticle.getString( "backnumber" ).equals( "1" ) )
						item.backNumber = true;
					else
						item.backNumber = false;
					// scrap is optional and, like new and suggest above, it is only read; none of
					// them changes the item.
					if ( jarticle.has( "scrap" ) )
					{
						// スクラップフラグ
						if ( jarticle.getString( "scrap" ).equals( "1" ) )
						{
							// 0: スクラップではない 1:スクラップ
						}
						else
						{
						}
					}

					// コンテンツアイコンURL
					String imageUrl = jarticle.getString( "contentimgurl" );
					if ( item.mediaCode.endsWith( "_H" ) )
					{
						int idot = imageUrl.lastIndexOf( "." );
						if ( idot != -1 )
							imageUrl = imageUrl.substring( 0, idot ) + "_H."
								+ imageUrl.substring( idot + 1 );
					}
					// The adjusted URL also feeds localImagePath, so the _H variant is stored
					// under its own file name.
					item.imageUrl = imageUrl;

					/*
					それぞれ通常版と電子版の本文データ
					*/
					item.setContentJsonUrl( jsonDir, jarticle
								.getString( "contentjsonurl" ) );
					item.setSdContentJsonUrl( jsonDir, jarticle
								.getString( "sdcontentjsonurl" ) );

					// メッセージ
					item.message = jarticle.getString( "msg" );

					// 速報扱いテキスト
					item.shortTexts = new ArrayList();
					// A missing or JSON-null short_txt leaves an empty list, never null.
					if ( jarticle.has( "short_txt" )
						&& !jarticle.isNull( "short_txt" ) )
					{
						JSONArray jshorts = jarticle.getJSONArray( "short_txt" );
						for ( int k = 0; k < jshorts.length(); ++k )
						{
							JSONObject jshort = jshorts.getJSONObject( k );
							// htx and ntx are read but not stored, so each element adds one empty
							// ShortTextItem and the list length matches the array.
							ShortTextItem shortText = new ShortTextItem();
							if ( jshort.has( "htx" ) )
								jshort.getString( "htx" );
							if ( jshort.has( "ntx" ) )
								jshort.getString( "ntx" );
							item.shortTexts.add( shortText );
						}
					}

					jarticle.getString( "printcopyright" );
					jarticle.getString( "buyend" );
					jarticle.getString( "notbuymsg" );
					// サブメディア
					if ( jarticle.getString( "submedia" ).equals( "1" ) )
					{
						// submedia is required, and only the string 1 marks the item as sub-media.
						item.subMedia = true;
					}
					else
					{
						item.subMedia = false;
					}
					// スクラップタイプ
					if ( jarticle.has( "scraptype" ) )
						jarticle.getString( "scraptype" );
					// 記事タイプ
					if ( jarticle.has( "kijitype" ) )
						jarticle.getString( "kijitype" );

					item.localImagePath = imageDir
								+ item.imageUrl.split( "/" )[item.imageUrl
											.split( "/" ).length
											- 1];

					// Both mediatype and mediaparam must be present; otherwise mediaParam keeps
					// its empty-string default.
					if ( jarticle.has( "mediatype" )
						&& jarticle.has( "mediaparam" ) )
					{
						// 連動アプリ
						jarticle.getString( "mediatype" );
						item.mediaParam = jarticle.getString( "mediaparam" );
					}
					group.items.add( item );

					++itemCount;
				}

				mediaGroups.add( group );

			}
			
			headlines = new ArrayList();
			
			if (jret.has("headline")) {
				// This local array shadows the field, so the add below must go through
				// this.headlines.
				JSONArray headlines = jret.getJSONArray("headline");
				for(int i = 0; i < headlines.length(); i++) {
					JSONObject jobj = headlines.getJSONObject(i);
					HeadlineItem item = new HeadlineItem();
					// Every headline requires both msg and mediacd; a missing one throws
					// JSONException and fails the whole parse.
					item.message = jobj.getString("msg");
					item.mediaCode = jobj.getString("mediacd");
					this.headlines.add(item);
				}
			}

		}

	}

	/**
	 * Returns the first item, in group then item order, whose mediaCode equals the argument, or
	 * null when none matches.
	 */
	public final ContentItem findItem( String mediacode )
	{
		for ( int i = 0; i < mediaGroups.size(); ++i )
		{
			for ( int j = 0; j < ( (MediaGroupInfo) mediaGroups.get( i ) ).items
				.size(); ++j )
			{
				if ( ( (ContentItem) ( (MediaGroupInfo) mediaGroups.get( i ) ).items
							.get( j ) ).mediaCode.equals( mediacode ) )
					return ( (ContentItem) ( (MediaGroupInfo) mediaGroups
								.get( i ) ).items.get( j ) );
			}
		}

		return null;
	}
}
