/*
 * Shows how a host screen uses AdrouteView: build it for media 77, set isTest before showAd, make
 * it the content view, and destroy it along with the activity.
 */
package jp.gardetia.adroute.example;

import android.app.Activity;
import android.os.Bundle;

import jp.gardetia.adroute.AdrouteView;

/**
 * 使用例: ホストアプリの画面に広告を表示する
 */
public class ExampleActivity extends Activity {

	private AdrouteView	adrouteView;

	@Override
	protected void onCreate (Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		adrouteView = new AdrouteView(this, 77);	// 媒体ID
		adrouteView.isTest = true;					// テスト環境の広告ドメインを使う
		setContentView(adrouteView);
		adrouteView.showAd();
	}

	@Override
	protected void onDestroy () {
		adrouteView.destroy();
		super.onDestroy();
	}
}
