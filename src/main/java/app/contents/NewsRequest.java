/*
 * Builds a content request whose parameter map carries app, device, locale and OS details, and
 * turns the JSON reply into a response object. The first constructor sets responseType 0, which
 * parse maps to MediaWithHeadlinesResponse. The second sets 1, adds the media code as mediacd, and
 * gets MediaListResponse. Both pass the image and JSON directories on so the parsers can derive
 * local file paths.
 */
package app.contents;

import android.content.Context;
import android.os.Build;

import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;

import app.common.FileUtils;
import app.util.CommonUtils;

public final class NewsRequest extends ContentLoader
{
	/**
	 * 0 selects MediaWithHeadlinesResponse in parse; any other value selects MediaListResponse.
	 */
	public final int responseType;
	public final String imageDir; // 画像のローカル保存先
	public final String jsonBaseDir; // JSONファイルのローカル保存先

	public NewsRequest( Context ctx, String baseUrl, String path, String key,
		String imageDir, String jsonBaseDir )
	{
		super( ctx, baseUrl, path );

		responseType = 0;

		this.key = key;
		this.secret = "00000000";
		this.password = "example_papers_android/";
		this.loaded = false;

		this.cached = true;
		this.keyed = true;

		this.encrypted = true;

		this.imageDir = imageDir;
		this.jsonBaseDir = jsonBaseDir;

		// Parameters sent with the request. devtime and reqtoken go through FileUtils.addStamp
		// instead of being set here.
		cipherParams = new HashMap();

		// パッケージ名
		cipherParams.put( "pkg", ctx.getPackageName() );
		// バージョン
		cipherParams.put( "appver", CommonUtils.getAppVersionName( ctx ) );
		// ビルドナンバー
		cipherParams.put( "buildno", "0" );
		// 端末ID
		cipherParams.put( "devid", CommonUtils.getUniqueKey( ctx ) );
		// 機種情報
		cipherParams.put( "devmodel", Build.MODEL );
		// 端末時刻
		FileUtils.addStamp( cipherParams, "devtime" );
		// タイムゾーン
		cipherParams.put( "timezone", TimeZone.getDefault().getDisplayName() );
		// ロケール
		cipherParams.put( "locale", Locale.getDefault().toString() );
		// OSバージョン
		cipherParams.put( "osver", Build.VERSION.RELEASE );
		// OS種別
		cipherParams.put( "devtype", "3" );

		// リクエストトークン
		FileUtils.addStamp( cipherParams, "reqtoken" );
		// オペレーターフラグ
		cipherParams.put( "operatorflg", "0" );
		// ユーザ管理者フラグ
		cipherParams.put( "adminflg", "0" );

	}

	/**
	 * Same parameters as the first constructor plus mediacd, with responseType 1 so that parse
	 * builds a MediaListResponse.
	 */
	public NewsRequest( Context ctx, String baseUrl, String path, String key,
		String imageDir, String jsonBaseDir, String mediacode )
	{
		super( ctx, baseUrl, path );

		responseType = 1;

		this.key = key;
		this.secret = "00000000";
		this.password = "example_papers_android/";
		this.loaded = false;

		this.cached = true;
		this.keyed = true;

		this.encrypted = true;

		this.imageDir = imageDir;
		this.jsonBaseDir = jsonBaseDir;

		// A fresh map for each request, so the parameters of one request never leak into another.
		cipherParams = new HashMap();

		// パッケージ名
		cipherParams.put( "pkg", ctx.getPackageName() );
		// バージョン
		cipherParams.put( "appver", CommonUtils.getAppVersionName( ctx ) );
		// ビルドナンバー
		cipherParams.put( "buildno", "0" );
		// 端末ID
		cipherParams.put( "devid", CommonUtils.getUniqueKey( ctx ) );
		// 機種情報
		cipherParams.put( "devmodel", Build.MODEL );
		// 端末時刻
		FileUtils.addStamp( cipherParams, "devtime" );
		// タイムゾーン
		cipherParams.put( "timezone", TimeZone.getDefault().getDisplayName() );
		// ロケール
		cipherParams.put( "locale", Locale.getDefault().toString() );
		// OSバージョン
		cipherParams.put( "osver", Build.VERSION.RELEASE );
		// OS種別
		cipherParams.put( "devtype", "3" );

		// リクエストトークン
		FileUtils.addStamp( cipherParams, "reqtoken" );
		// オペレーターフラグ
		cipherParams.put( "operatorflg", "0" );
		// ユーザ管理者フラグ
		cipherParams.put( "adminflg", "0" );

		// mediacd goes in last and is the only key the first constructor lacks.
		cipherParams.put( "mediacd", mediacode );
	}

	/**
	 * Any exception while parsing, whether JSONException, a bad number or a rejected content path,
	 * is printed and turns into a null result, so callers must check for null.
	 */
	@Override
	public ContentAction parse( String json )
	{
		final ContentAction action;

		// The constructors only ever assign 0 or 1, so the default branch covers 1.
		switch ( responseType )
		{
		case 0:
			try
			{
				action = new MediaWithHeadlinesResponse( json, imageDir,
					jsonBaseDir );
			}
			catch ( Exception e )
			{
				e.printStackTrace();
				return null;
			}
			return action;

		default:
			try
			{
				action = new MediaListResponse( json, imageDir, jsonBaseDir );
			}
			catch ( Exception e )
			{
				e.printStackTrace();
				return null;
			}
			return action;
		}
	}

}
