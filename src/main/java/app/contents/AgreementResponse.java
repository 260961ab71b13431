/*
 * Parses the agreement-check JSON. On result status 1 it keeps the latest agreement version, the
 * notice message and the optional app message; on any other status the notice fields are null.
 */
package app.contents;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 利用規約取得
 */
public final class AgreementResponse extends ContentAction
{
	public final String agreeVersion;
	public final String infoMsgId;
	public final String infoMsgText;

	public String appMsgType;
	public String appMsgText;
	public String appMsgUrl;

	public AgreementResponse( String json )
		throws JSONException
	{
		// A missing required key throws JSONException, and a non-numeric servertime throws
		// NumberFormatException out of the constructor.
		JSONObject jret = new JSONObject( json );
		// サーバー時間
		long servertime = Long.parseLong( jret.getString( "servertime" ) );

		// 結果
		String status = jret.getString( "resultstatus" );
		if ( !status.equals( "1" ) )
		{
			agreeVersion = null;
			infoMsgId = null;
			infoMsgText = null;
			return;
		}

		// リクエストトークン
		jret.getString( "reqtoken" );
		// 最新の利用規約バージョン
		agreeVersion = jret.getString( "latestagreever" );
		// お知らせメッセージID
		infoMsgId = jret.getString( "infomsgid" );
		// お知らせメッセージテキスト
		infoMsgText = jret.getString( "infomsgtext" );
		// アプリからのお知らせ
		if ( jret.has( "appmsg" ) )
		{
			// When appmsg is present, all three of its keys are required; without it, the app
			// message fields stay null.
			JSONObject jMsg = jret.getJSONObject( "appmsg" );
			appMsgType = jMsg.getString( "appmsgtype" );
			appMsgText = jMsg.getString( "appmsgtext" );
			appMsgUrl = jMsg.getString( "appmsgurl" );
		}

	}

}
