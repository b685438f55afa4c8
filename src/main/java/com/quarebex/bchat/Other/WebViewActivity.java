/*
 * Loads one URL into a WebView with JavaScript, DOM storage and zoom turned on, and keeps every
 * followed link inside the same view. The back key and the top-left button follow one rule: step
 * back through the page history while there is any, otherwise close the screen.
 */
package com.quarebex.bchat.Other;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.androidquery.AQuery;
import com.quarebex.bchat.ParentActivity;
import com.quarebex.bchat.R;

/**
 * 网页画面: 打开 extra "webview" 的网址, 标题为 extra "title" (ParentActivity.jump(url, title))
 */
public class WebViewActivity extends ParentActivity {
	private WebView web_view;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.other_web_view);

		String url = getIntent().getStringExtra("webview");
		String title = getIntent().getStringExtra("title");
		((AQuery) aq.id(R.id.actionbar_title)).text(title == null ? "" : title);

		web_view = (WebView) findViewById(R.id.web_view);
		web_view.setWebChromeClient(new WebChromeClient());
		WebSettings webSettings = web_view.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setDomStorageEnabled(true);
		webSettings.setSupportZoom(true);
		webSettings.setBuiltInZoomControls(true);
		// 页面内的链接继续在本画面打开
		web_view.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		});
		// With no "webview" extra the page stays blank.
		if (url != null) {
			web_view.loadUrl(url);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && web_view.canGoBack()) {
			web_view.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	public void OnClickTopLeft(View v) {
		if (web_view.canGoBack()) {
			web_view.goBack();
		} else {
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		// Releases the WebView's resources when the screen ends.
		web_view.destroy();
		super.onDestroy();
	}
}
