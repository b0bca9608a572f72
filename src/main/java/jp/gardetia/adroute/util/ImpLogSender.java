/*
 * Sends one GET to the given URL and waits for the response code, throwing away the answer; any
 * IOException, including a malformed URL, is only printed.
 */
package jp.gardetia.adroute.util;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class ImpLogSender {

	/**
	 * インプレッションログを送信（AdrouteAsyncのバックグラウンドスレッドから呼ばれる）
	 */
	public static void Send (String urlStr) {
		try {
			URL url = new URL(urlStr);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setRequestMethod("GET");
			conn.getResponseCode();		// 応答を待ち、リクエストを確実に送る
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
