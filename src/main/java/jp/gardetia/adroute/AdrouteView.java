/*
 * An ImageView that shows rotating ads. start or showAd creates a new AdrouteAsync bound to this
 * view and runs it with the media id; stop and destroy cancel it with interruption. One of the
 * start methods must run before stop or destroy, because adrouteAsync is null until then.
 */
package jp.gardetia.adroute;

import android.app.Activity;
import android.widget.ImageView;

public class AdrouteView extends ImageView {

	// AdrouteViewのインスタンス変数
	private Activity		activity;
	private int				mediaId;
	private AdrouteAsync	adrouteAsync	= null;		// 広告取得・表示・更新を行うAsyncTask

	/**
	 * Read when a task is created, so a change takes effect at the next start or showAd.
	 */
	public Boolean isTest = false;


	public AdrouteView (Activity activity, int mediaId) {
		super(activity);

		this.activity = activity;
		this.mediaId = mediaId;

		setClickable(true);
		setFocusable(true);
	}

	/**
	 * 広告を表示
	 */
	public void showAd () {
		adrouteAsync = new AdrouteAsync(activity, this, isTest);
		adrouteAsync.execute(mediaId);
	}

	/**
	 * 広告を表示
	 */
	public void start () {
		// Each call replaces the reference without cancelling an earlier task, so stop reaches
		// only the newest one.
		adrouteAsync = new AdrouteAsync(activity, this, isTest);
		adrouteAsync.execute(mediaId);
	}

	/**
	 * 広告の表示を停止
	 */
	public void stop () {
		// Interruption wakes the task from its sleep, so its loop exits promptly.
		adrouteAsync.cancel(true);
	}

	/**
	 * 各種開放処理を行う
	 */
	public void destroy () {
		adrouteAsync.cancel(true);
	}

}
