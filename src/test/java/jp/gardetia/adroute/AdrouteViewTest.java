/*
 * Runs AdrouteView inside Robolectric activities against the server that StubAdServer starts in
 * setUp and reaches through the JVM proxy. Tests build the screen with startExample or startView,
 * then wait on one of two things: nextImage for a change of bitmap, or StubAdServer.await for a
 * request. tearDown destroys whichever view the test holds, so its requests and rotation end
 * before the next test begins.
 */
package jp.gardetia.adroute;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.ViewGroup;

import jp.gardetia.adroute.example.ExampleActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * ホストアプリと同じように広告ビューを画面に置き、スタンドインの広告サーバ(stubs/)を相手に動かす。
 * Robolectricの既定の画面は幅320px・160dpi。stubs/ads.txtの媒体77は1秒ごとに2つの広告(640x100と160x40)。
 */
@RunWith(RobolectricTestRunner.class)
public class AdrouteViewTest {

	private Activity	activity;
	/**
	 * Only this view is destroyed in tearDown, so a test that replaces it destroys the old one
	 * first.
	 */
	private AdrouteView	view;

	@Before
	public void setUp () throws Exception {
		StubAdServer.start();
	}

	@After
	public void tearDown () {
		if (view != null) { view.destroy(); }
	}

	/** 使用例の画面を起動する */
	private void startExample () {
		activity = Robolectric.buildActivity(ExampleActivity.class).setup().get();
		// ExampleActivity makes the AdrouteView its whole content view, so the view is the first
		// child of android.R.id.content.
		view = (AdrouteView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
	}

	/** 空の画面に媒体mediaIdの広告ビューを置いて始める */
	private void startView (int mediaId) {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		view = new AdrouteView(activity, mediaId);
		activity.setContentView(view);
		view.start();
	}

	/** ビューの画像がshownから替わるまで待ち、新しい画像を返す */
	private Bitmap nextImage (Bitmap shown) throws InterruptedException {
		// Polls 200 times every 50 ms, about 10 seconds. Idling the main looper first lets queued
		// main-thread work run before the check.
		for (int i = 0; i < 200; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			// Compares by identity, so a new Bitmap object counts as a change even when its size
			// equals the shown one.
			if (view.getDrawable() != null && ((BitmapDrawable) view.getDrawable()).getBitmap() != shown) {
				Bitmap image = ((BitmapDrawable) view.getDrawable()).getBitmap();
				System.out.println("shown: " + image.getWidth() + "x" + image.getHeight());
				return image;
			}
			Thread.sleep(50);
		}
		fail("no new image");
		return null;
	}

	@Test
	public void showAdShowsEachAdInTurnScaledToTheScreenWidth () throws Exception {
		startExample();
		Bitmap first = nextImage(null);
		// The 640x100 ad scaled to the 320 px screen becomes 320x50 (factor 0.5). The 160x40 ad
		// becomes 320x80 (factor 2).
		assertEquals(320, first.getWidth());
		assertEquals(50, first.getHeight());
		Bitmap second = nextImage(first);
		assertEquals(320, second.getWidth());
		assertEquals(80, second.getHeight());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)		// 画像でないデータを端末と同じく読めないものとする
	public void anAdWhoseImageCannotBeHadIsSkipped () throws Exception {
		// 媒体78: 画像が404の広告、画像でない応答の広告、640x100の広告
		startView(78);
		// The first two ads are skipped, so the first image shown is the 640x100 one at 320x50.
		assertEquals(50, nextImage(null).getHeight());
	}

	@Test
	public void eachShownAdSendsItsImpression () throws Exception {
		startExample();
		// The stub prints the method, the Host header and the absolute URI that a proxied request
		// carries. aid and n follow the two ads of media 77 in order.
		StubAdServer.await("Host: imp.ads.example http://imp.ads.example/imp.php?aid=1&n=0");
		StubAdServer.await("Host: imp.ads.example http://imp.ads.example/imp.php?aid=2&n=1");
	}

	@Test
	public void tapOpensTheShownAdsClickUrl () throws Exception {
		startExample();
		nextImage(null);
		view.performClick();
		// Robolectric records the started intent instead of opening anything, so the test reads it
		// back here.
		Intent intent = shadowOf(activity).getNextStartedActivity();
		System.out.println("opened: " + intent.getAction() + " " + intent.getDataString());
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("http://ads.example/click.php?id=1&n=0", intent.getDataString());
	}

	@Test
	public void stopEndsRequestsAndRotation () throws Exception {
		startExample();
		Bitmap first = nextImage(null);
		view.stop();
		// Clearing the requests after stop means only later requests count. Sleeping 2.5 s covers
		// more than two 1-second rotations of media 77.
		StubAdServer.requests.clear();
		Thread.sleep(2500);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(StubAdServer.requests.toString(), StubAdServer.requests.isEmpty());
		assertSame(first, ((BitmapDrawable) view.getDrawable()).getBitmap());
	}

	@Test
	public void isTestPicksTheTestDomain () throws Exception {
		startExample();
		// ExampleActivity set isTest, so the host is test.ads.example. dpi=160 is the Robolectric
		// default density.
		StubAdServer.await("Host: test.ads.example http://test.ads.example/ads/show_app.php?mid=77&did=2&type=1&ptype=2&dpi=160&ver=1.0");
		view.destroy();

		view = new AdrouteView(activity, 77);
		view.showAd();
		// Requests were not cleared in between. The fragment still matches only the new request,
		// because the earlier line reads "Host: test.ads.example".
		StubAdServer.await("Host: ads.example http://ads.example/ads/show_app.php?mid=77&");
	}

	@Test
	public void mediaWithoutAdsLeavesTheViewEmpty () throws Exception {
		// Media 5 has no rows, so its answer carries no ads. Receiving media 77's ads first lets
		// the test show that they are not reused.
		AdrouteRequest.getRequest(77, 160, true);		// 先に広告のある応答を受けておく
		startView(5);
		// The trailing & keeps mid=50 and the like from matching.
		StubAdServer.await("show_app.php?mid=5&");
		Thread.sleep(1500);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(view.getDrawable());
		assertFalse(StubAdServer.saw("imp.php"));
	}
}
