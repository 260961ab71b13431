/*
 * Parses the content-list JSON into groups of ContentItem records, with one group per contents
 * entry and one item per contentdata entry. Only a result status of 1 fills contentGroups; any
 * other status leaves it empty. Many keys are read and discarded. Each of those is still required,
 * because a missing key throws JSONException and aborts the whole parse.
 */
package app.contents;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ContentListResponse extends ContentAction implements Serializable
{
	// 結果ステータス 1以外はエラー
	public final String resultStatus;

	// コンテンツグループ
	public final ArrayList<ContentGroup> contentGroups;

	public ContentListResponse( String json )
		throws JSONException
	{
		JSONObject jobj = new JSONObject( json );

		long servertime = Long.parseLong( jobj.getString( "servertime" ) );
		resultStatus = jobj.getString( "resultstatus" );

		// Created before the status check, so callers get an empty list rather than null on
		// failure.
		contentGroups = new ArrayList();

		if ( !resultStatus.equals( "1" ) )
			return;

		jobj.getString( "reqtoken" );

		// viewtype and contents are optional; reqtoken is required on success.
		if ( jobj.has( "viewtype" ) )
			jobj.getString( "viewtype" );

		if ( jobj.has( "contents" ) )
		{
			JSONArray jgroups = jobj.getJSONArray( "contents" );

			for ( int i = 0; i < jgroups.length(); ++i )
			{
				ContentGroup cgroup = new ContentGroup();
				cgroup.contents = new ArrayList();

				JSONObject jgroup = jgroups.getJSONObject( i );

				// A missing groupname becomes an empty string, while contentdata is required in
				// every group.
				if ( jgroup.has( "groupname" ) )
					cgroup.groupName = jgroup.getString( "groupname" );
				else
					cgroup.groupName = "";

				JSONArray jcs = jgroup.getJSONArray( "contentdata" );

				for ( int j = 0; j < jcs.length(); ++j )
				{
					JSONObject jwebContent = jcs.getJSONObject( j );

					ContentItem content = new ContentItem();

					// メディアコード
					content.mediaCode = jwebContent.getString( "mediacd" );

					// メディア名
					jwebContent.getString( "medianame" );

					// コンテンツID
					content.contentId = jwebContent.getString( "contentid" );

					// コンテンツ名
					content.contentName = jwebContent.getString( "contentname" );

					// contentDate is kept, while medianame, starttime and endtime are only
					// required, so mediaName stays null for these items.
					content.contentDate = jwebContent.getString( "contentdate" );
					jwebContent.getString( "starttime" );
					jwebContent.getString( "endtime" );
					// コンテンツバージョン
					content.contentVersion = jwebContent.getString( "contentver" );
					// バックナンバーフラグ
					if ( jwebContent.getString( "backnumber" ).equals( "1" ) )
					{
						// 0: バックナンバーではない 1:バックナンバー
					}
					else
					{

					}
					// コンテンツアイコンURL
					content.imageUrl = jwebContent.getString( "contentimgurl" );

					// コンテンツJSONデータURL
					content.contentJsonUrl = jwebContent.getString( "contentjsonurl" );
					// 電子版JSONデータURL
					content.sdContentJsonUrl = jwebContent.getString( "sdcontentjsonurl" );

					// コピー禁止フラグ
					jwebContent.getString( "printcopyright" );

					// コンテンツ閲覧期限日時
					jwebContent.getString( "buyend" );

					// コンテンツ未購入時メッセージ
					jwebContent.getString( "notbuymsg" );

					// 電子版閲覧フラグ
					if ( jwebContent.has( "pay" )
						&& jwebContent.getString( "pay" ).equals( "1" ) )
					{
						if ( jwebContent.has( "content_pay" ) )
						{
							// 電子版閲覧状態
							if ( jwebContent.getString( "content_pay" )
								.equals( "1" ) )
							{
								// 購読中

							}
							else
							{
								// 未購読
							}

						}
					}

					// The backnumber and pay checks above leave the item unchanged, so paid and
					// backNumber stay false. The JSON URLs are assigned directly rather than
					// through the setters, so both JSON paths stay null.
					cgroup.contents.add( content );

				}

				contentGroups.add( cgroup );

			}

		}

	}

}
