/*
 * Shows the page from the intent's "url" extra in a full-window WebView. The back key steps back
 * through the page history first and closes the activity only when there is no earlier page.
 */
package org.gallano.MGMClient;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * 在应用内打开网页：显示MGMClient.openUrlFromWebView传入的"url"
 */
public class WebViewActivity extends Activity {

	private WebView wv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		wv = new WebView(this);
		// 链接在本页面内打开，而不是跳到浏览器
		wv.setWebViewClient(new WebViewClient());
		setContentView(wv);
		wv.loadUrl(getIntent().getStringExtra("url"));
	}

	@Override
	public void onBackPressed() {
		if (wv.canGoBack())
			wv.goBack();
		else
			super.onBackPressed();
	}
}
