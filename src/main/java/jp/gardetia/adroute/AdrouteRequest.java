/*
 * Builds the ad-list URL from the media id and screen dpi, picks the live or test domain, fetches
 * it with HttpURLConnection and parses the XML through AdInfoParser. The results go into one
 * static instance, which every call overwrites and returns. Callers check isComplete first and
 * copy the other values before the next call.
 */
package jp.gardetia.adroute;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import jp.gardetia.adroute.config.AdrouteConst.AdrouteDomain;
import jp.gardetia.adroute.entity.ImageAdEntity;
import jp.gardetia.adroute.util.AdInfoParser;

import org.xml.sax.SAXException;

public class AdrouteRequest {
	private Boolean								isComplete		= false;	// 広告情報の取得成否
	private ArrayList<ImageAdEntity>			ads				= new ArrayList<ImageAdEntity>();

	// レスポンス
	private int									motionId;
	private int									sec;
	
	/**
	 * The single instance shared by all callers; the private constructor leaves getRequest as the
	 * only way to reach it.
	 */
	private static final AdrouteRequest adrouteRequest;
	static {			
		adrouteRequest = new AdrouteRequest();
	}
	private AdrouteRequest() {		
	}
	
	public static AdrouteRequest getRequest(int mediaId, int dpi, Boolean isTest) {

		// For mediaId 42 and dpi 480 the path becomes
		// "/ads/show_app.php?mid=42&did=2&type=1&ptype=2&dpi=480&ver=1.0".
		String urlStrPostfix = "/ads/show_app.php?mid="+ mediaId + "&did=2&type=1&ptype=2";
		urlStrPostfix += "&dpi="+dpi+"&ver=1.0";
		String urlStr = "";
		if (!isTest){
			urlStr = AdrouteDomain.ACTUAL_DOMAIN + urlStrPostfix;
		}else{
			urlStr = AdrouteDomain.TEST_DOMAIN + urlStrPostfix;
		}

		InputStream in = null;
		HttpURLConnection conn = null;
		// Only this flag is reset, so after a failed call ads, motionId and sec still hold the
		// last successful values.
		adrouteRequest.isComplete = false;		// 今回の取得に成功するまでは未完了
		try {
			URL url = new URL(urlStr);
			conn = (HttpURLConnection) url.openConnection();
			conn.setDoOutput(true);
			conn.setUseCaches(true);
			conn.setRequestMethod("GET");
			conn.setRequestProperty("Content-Type",
					"application/x-www-form-urlencoded; charset=UTF8");
			conn.connect();
			in = conn.getInputStream();
			
			SAXParserFactory spf = SAXParserFactory.newInstance();     
			// 外部エンティティを解決しない
			try {
				// If a feature cannot be set, the error is only printed and parsing goes on with
				// the factory's defaults.
				spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
				spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (ParserConfigurationException | SAXException e) {
				e.printStackTrace();
			}
			SAXParser sp = spf.newSAXParser();
			
			// 広告情報のパースを実行
			AdInfoParser adInfoParser = AdInfoParser.newInstance();		// パースの準備
			// The handler is a shared instance; its startDocument clears the ad list, but sec and
			// motionId keep earlier values when a response omits them.
			sp.parse(in, adInfoParser);
			
			adrouteRequest.ads = adInfoParser.getAds();					// 広告情報を受け取る
			adrouteRequest.motionId = adInfoParser.getMotionId();		// 広告情報を受け取る
			adrouteRequest.sec = adInfoParser.getSec();					// 広告情報を受け取る
			// Set last, so it is true only when connecting, reading and parsing all succeeded.
			adrouteRequest.isComplete = true;
						
		} catch (ParserConfigurationException e) {			
			// All these errors are printed and swallowed; the method always returns the instance,
			// with isComplete false.
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (in != null) { in.close(); }
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (conn != null) { conn.disconnect(); }
		}
		
		return adrouteRequest;
	}
		
	public ArrayList<ImageAdEntity> getAds(){
		return  this.ads;
	}
	
	public int getMotionId(){
		return  this.motionId;
	}
	
	public int getSec(){
		return  this.sec;
	}
	public boolean isComplete(){
		return  this.isComplete;
	}
}
