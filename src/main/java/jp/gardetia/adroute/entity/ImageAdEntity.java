/*
 * Holds one image ad as AdInfoParser builds it: id, image URL, click URL and impression URL. It
 * also keeps a Bitmap that AdrouteAsync fills after the first download and scaling, so later
 * rotations skip the network.
 */
package jp.gardetia.adroute.entity;

import android.graphics.Bitmap;

/**
 * 画像広告について広告情報を保持したEntity
 * 
 */
public class ImageAdEntity {
	 /** 広告ID */
	private int adId;

	/** 広告画像 */
	private Bitmap image;

	/** 広告画像のURL */
	private String resourceUrl;

	/** クリックURL */
	private String clickUrl;

	/** インプレッションURL */
	private String impUrl;
	
	public void setAdId(int adId) {
		this.adId  = adId;
	}
	
	public int getAdId() {
		return this.adId;
	}
	
	/**
	 * A null image means the ad has not been downloaded yet; AdrouteAsync fetches it on the next
	 * display.
	 */
	public void setImage(Bitmap image) {
		this.image  = image;
	}
	
	public Bitmap getImage() {
		return this.image;
	}
	
	public void setResourceUrl(String resourceUrl) {
		this.resourceUrl  = resourceUrl;
	}
	
	public String getResourceUrl() {
		return this.resourceUrl;
	}
	
	public void setClickUrl(String clickUrl) {
		this.clickUrl  = clickUrl;
	}
	
	public String getClickUrl() {
		return this.clickUrl;
	}
	
	public void setImpUrl(String impUrl) {
		this.impUrl  = impUrl;
	}
	
	public String getImpUrl() {
		return this.impUrl;
	}
}
