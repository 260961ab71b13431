/*
 * Parses a reply that carries only a result status. servertime and resultstatus are always
 * required, and reqtoken only when the status is 1.
 */
package app.contents;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 結果ステータスだけのもの
 */
public final class StatusOnlyResponse extends ContentAction
{
	public final String resultStatus;

	public StatusOnlyResponse( String json )
		throws JSONException
	{
		JSONObject jret = new JSONObject( json );
		// サーバー時間
		long servertime = Long.parseLong( jret.getString( "servertime" ) );

		// 結果
		resultStatus = jret.getString( "resultstatus" );

		if ( !resultStatus.equals( "1" ) )
			return;

		// リクエストトークン
		jret.getString( "reqtoken" );
	}

}
