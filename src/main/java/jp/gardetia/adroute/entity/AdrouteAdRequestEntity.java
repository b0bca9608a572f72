/*
 * Plain holder for one ad-list response: motion id, display interval in seconds and the ad list.
 * It has getters and setters and no validation, and ads stays null until setAds is called.
 */
package jp.gardetia.adroute.entity;

import java.util.ArrayList;

public class AdrouteAdRequestEntity {
	private int	motionId;

	private int	sec;

	private ArrayList<ImageAdEntity>	ads;
	
	public int getMotionId() {
		return motionId;
	}

	public void setMotionId(int motionId) {
		this.motionId = motionId;
	}

	public int getSec() {
		return sec;
	}

	public void setSec(int sec) {
		this.sec = sec;
	}
	
	public ArrayList<ImageAdEntity> getAds() {
		return ads;
	}

	public void setAds(ArrayList<ImageAdEntity> ads) {
		this.ads = ads;
	}
}
