/*
 * Parses the agreement-text JSON, keeping the result status and, only when it is 1, the latest
 * version and the agreement body.
 */
package app.contents;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 利用規約本文取得
 */
public final class AgreementTextResponse extends ContentAction
{
	public final String resultStatus;

	public String agreeVersion;
	public String agreeText;

	public AgreementTextResponse( String json )
		throws JSONException
	{
		JSONObject jret = new JSONObject( json );
		// サーバー時間
		long servertime = Long.parseLong( jret.getString( "servertime" ) );

		// 結果
		resultStatus = jret.getString( "resultstatus" );
		// On any other status agreeVersion and agreeText stay null, and reqtoken is not required.
		if ( !resultStatus.equals( "1" ) )
			return;

		// リクエストトークン
		jret.getString( "reqtoken" );
		// 最新の利用規約バージョン
		agreeVersion = jret.getString( "latestagreever" );
		// 利用規約本文
		agreeText = jret.getString( "agreetext" );
	}

}
