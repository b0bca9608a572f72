/*
 * Runs an ad rotation on a background thread. It first fetches the ad list through AdrouteRequest,
 * then loops until cancelled over the ads. For each ad it downloads and width-scales the image
 * once, caches it on the entity, sets the click target, sends an impression log and hands the
 * bitmap to the ImageView through publishProgress and onProgressUpdate. The index of the next ad
 * persists in a field across iterations.
 */
package jp.gardetia.adroute;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import jp.gardetia.adroute.entity.ImageAdEntity;
import jp.gardetia.adroute.util.ImpLogSender;

public class AdrouteAsync extends AsyncTask<Integer, Bitmap, Bitmap> {

	private Activity	activity	= null;
	private ImageView	imageView	= null;

	private ArrayList<ImageAdEntity>	ads			= new ArrayList<ImageAdEntity>();
	/**
	 * Position of the next ad to show; it wraps modulo adCount, so it stays in 0..adCount-1.
	 */
	private int							adIndex		= 0;
	private int							displayWidth;
	private Boolean						isTest		= false;

	public AdrouteAsync (Activity activity, ImageView imageView, Boolean isTest) {
		this.activity = activity;
		this.imageView = imageView;
		this.isTest = isTest;
	}

	@Override
	protected void onPreExecute () {}

	@Override
	protected Bitmap doInBackground (Integer... params) {
		Bitmap viewImage = null;
		int mediaId = params[0];

		// 広告情報を取得中
		Boolean isGetAdInfo = false;
		// Default interval, replaced by the server's value on a successful fetch; the loop sleeps
		// sec*1000 ms, e.g. 15 gives 15000 ms.
		int sec = 15;			// 広告の表示間隔（秒）
		int adCount = 0;
		int tryCount = 0;		// 広告情報の取得リクエスト数
		int motionId = 1;

		WindowManager mgr = (WindowManager)activity.getSystemService(Context.WINDOW_SERVICE);
		Display disp = mgr.getDefaultDisplay();
		displayWidth = disp.getWidth();//端末の画面サイズ

		DisplayMetrics metrics = new DisplayMetrics();
		disp.getMetrics(metrics);
		int dpi = metrics.densityDpi;
		
		// Each failed request increments tryCount, and the eleventh failure breaks out, so there
		// are at most 11 requests with ten 60-second waits between them.
		while(!isGetAdInfo) {
			if (isCancelled()) { break; }

			// getRequest returns one shared instance that every call overwrites, so its values are
			// copied into locals at once.
			AdrouteRequest adreq = AdrouteRequest.getRequest(mediaId, dpi, isTest);
			if (adreq.isComplete()) {
				ads = adreq.getAds();
				motionId = adreq.getMotionId();
				sec = adreq.getSec();
				// This can be 0 when the response has no ad elements, and the task then ends with
				// null below.
				adCount = ads.size();
				isGetAdInfo = true;
			} else {
				// 広告情報を取得できなかった場合
				if (++tryCount > 10) {
					// 10回リクエストをしても広告情報が取得できない時
					adCount = 0;
					break;
				}

				// 1分空け、再度リクエストを試みる
				try {
					Thread.sleep(60000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}

		// 広告情報が取得できなかった時
		if (adCount < 1) { return null; }

		// 広告画像の表示
		int viewCount  = 0;
		while(true) {
			if (isCancelled()) { break; }
			try {
				// 表示タイミングになると広告を表示する
				viewImage = ads.get(adIndex).getImage();
				// The image is downloaded only the first time an ad is shown; later rounds reuse
				// the bitmap stored by setImage.
				if (viewImage == null) {
					URL url = new URL(ads.get(adIndex).getResourceUrl());
					try (InputStream in = url.openStream()) {
						viewImage = BitmapFactory.decodeStream(in);
					}
					// decodeStream gives null for data it cannot decode; throwing sends this case
					// to the IOException handler, which skips the ad.
					if (viewImage == null) { throw new IOException("not an image: " + url); }

					// 画面サイズに画像をリサイズ
					Matrix matrix = new Matrix();
					// Scales to the screen width and keeps the aspect ratio: display 1080 and
					// image 540x100 give a rate of 2.0 and a 1080x200 bitmap.
					float resizeRate = (float)displayWidth/viewImage.getWidth();
					matrix.postScale(resizeRate, resizeRate);
					viewImage = Bitmap.createBitmap(viewImage, 0, 0, viewImage.getWidth(), viewImage.getHeight(), matrix, true);
					ads.get(adIndex).setImage(viewImage);
				}

				// These final copies let the listener keep the index and count of the ad now
				// shown, rather than the field values after it advances below.
				final int adViewCount = viewCount;
				final int adIndex = this.adIndex;
				this.imageView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick (View v) {
						// 広告をタッチすると、広告のリンク先を開く
						Uri uri = Uri.parse(ads.get(adIndex).getClickUrl().trim() + "&n=" + adViewCount);
						Intent i = new Intent(Intent.ACTION_VIEW, uri);
						activity.startActivity(i);
					}
				});

				// インプレッションログを送信
				ImpLogSender.Send(ads.get(adIndex).getImpUrl() + "&n=" + adViewCount);

				publishProgress(viewImage);
				// With adCount 3 the index runs 0, 1, 2, 0.
				this.adIndex = (++this.adIndex) % adCount;
				viewCount++;
				// cancel(true) interrupts this sleep; the exception is caught below and the loop
				// then sees isCancelled and exits.
				Thread.sleep(sec*1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
				// 画像を取得できない広告は飛ばし、表示間隔を空けて次の広告へ
				this.adIndex = (++this.adIndex) % adCount;
				try {
					Thread.sleep(sec*1000);
				} catch (InterruptedException ie) {
					ie.printStackTrace();
				}
			}
		}
		// Reached only after cancellation, so AsyncTask calls onCancelled rather than
		// onPostExecute.
		return null;
	}

	@Override
	protected void onProgressUpdate (Bitmap... values) {
		Bitmap viewImage = values[0];
		if (viewImage != null) { imageView.setImageBitmap(viewImage); }
	}

	@Override
	protected void onPostExecute (Bitmap viewImage) {
		if (viewImage != null) { imageView.setImageBitmap(viewImage); }
	}

	@Override
	protected void onCancelled () {}
}
