/*
 * Parses the media-list JSON into MediaGroup lists of ContentItem records, with one group per
 * medias entry and one item per mediadata entry, and counts the items. Each item gets display
 * fields, the paid and back-number flags, both JSON URLs with their local paths under jsonDir, and
 * a local image path under the image directory. findItem then searches the parsed groups by media
 * code.
 */
package app.contents;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class MediaListResponse extends ContentAction
{
	public final ArrayList<MediaGroup> mediaGroups;

	public final String imageDir;

	public final String resultStatus;

	public final long serverTime;

	/**
	 * Total items across all groups; stays 0 when the status is not 1 or medias is absent.
	 */
	public int itemCount = 0;

	public MediaListResponse( String json, String _imageDir, String jsonDir )
		throws JSONException
	{
		imageDir = _imageDir;

		JSONObject jret = new JSONObject( json );
		// サーバー時間
		serverTime = Long.parseLong( jret.getString( "servertime" ) );

		// 結果
		resultStatus = jret.getString( "resultstatus" );

		mediaGroups = new ArrayList();

		// On a status other than 1, mediaGroups is left empty rather than null.
		if ( !resultStatus.equals( "1" ) )
			return;

		jret.getString( "reqtoken" );
		if ( jret.has( "medias" ) )
		{
			JSONArray jmedias = jret.getJSONArray( "medias" );
			for ( int i = 0; i < jmedias.length(); ++i )
			{
				JSONObject jgroup = jmedias.getJSONObject( i );

				MediaGroup group = new MediaGroup();

				// groupname is required but not kept, since MediaGroup has no name field.
				jgroup.getString( "groupname" );
				JSONArray jarticles = jgroup.getJSONArray( "mediadata" );

				group.items = new ArrayList();

				for ( int j = 0; j < jarticles.length(); ++j )
				{
					JSONObject jarticle = jarticles.getJSONObject( j );

					ContentItem item = new ContentItem();

					item.mediaCode = jarticle.getString( "mediacd" );
					item.mediaName = jarticle.getString( "medianame" );
					if ( jarticle.has( "mediaexplain" ) )
						jarticle.getString( "mediaexplain" );
					if ( jarticle.has( "servicesiteid" ) )
						jarticle.getString( "servicesiteid" );

					item.contentId = jarticle.getString( "contentid" );
					item.contentName = jarticle.getString( "contentname" );
					if ( jarticle.has( "contentexplain" ) )
						jarticle.getString( "contentexplain" );
					item.contentDate = jarticle.getString( "contentdate" );
					jarticle.getString( "starttime" );
					jarticle.getString( "endtime" );
					item.contentVersion = jarticle.getString( "contentver" );
					// Only the string 1 counts as true for pay and backnumber; any other value
					// gives false.
					if ( jarticle.getString( "pay" ).equals( "1" ) )
						item.paid = true;
					else
						item.paid = false;
					jarticle.getString( "suggest" );
					if ( jarticle.getString( "new" ).equals( "1" ) )
						;
					jarticle.getString( "icontype" );
					if ( jarticle.getString( "backnumber" ).equals( "1" ) )
						item.backNumber = true;
					else
						item.backNumber = false;
					if ( jarticle.has( "scrap" ) )
					{
						if ( jarticle.getString( "scrap" ).equals( "1" ) )
							;
					}

					item.imageUrl = jarticle.getString( "contentimgurl" );
					/*
					それぞれ通常版と電子版の本文データ
					*/
					item.setContentJsonUrl( jsonDir, jarticle
								.getString( "contentjsonurl" ) );
					// A .. segment in the derived path throws IllegalArgumentException here, which
					// escapes the constructor unchecked.
					item.setSdContentJsonUrl( jsonDir, jarticle
								.getString( "sdcontentjsonurl" ) );

					item.message = jarticle.getString( "msg" );

					jarticle.getString( "printcopyright" );
					jarticle.getString( "buyend" );
					jarticle.getString( "notbuymsg" );

					item.localImagePath = imageDir
								+ item.imageUrl.split( "/" )[item.imageUrl
											.split( "/" ).length
											- 1];

					group.items.add( item );

					++itemCount;
				}

				mediaGroups.add( group );

			}

		}

	}

	/**
	 * Scans groups, then items, in order and returns the first item whose mediaCode equals the
	 * argument. It returns null if none matches, which includes a null argument.
	 */
	public final ContentItem findItem( String mediacode )
	{
		for ( int i = 0; i < mediaGroups.size(); ++i )
		{
			for ( int j = 0; j < ( (MediaGroup) mediaGroups.get( i ) ).items
				.size(); ++j )
			{
				if ( ( (ContentItem) ( (MediaGroup) mediaGroups.get( i ) ).items
							.get( j ) ).mediaCode.equals( mediacode ) )
					return ( (ContentItem) ( (MediaGroup) mediaGroups.get( i ) ).items
								.get( j ) );
			}
		}

		return null;
	}
}
