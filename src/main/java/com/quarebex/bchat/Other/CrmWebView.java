/*
 * Shows a CRM web page inside the app, loading the address from the "URL" extra with the user's
 * account token appended. Followed links load in the same WebView. Both the hardware back key and
 * the top-left button step back through its history before leaving the screen.
 */
package com.quarebex.bchat.Other;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.quarebex.bchat.ParentActivity;
import com.quarebex.bchat.R;

public class CrmWebView extends ParentActivity {
	private WebView web_view;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_help);

		aq.id(R.id.actionbar_title).text("Crm");
		aq.id(R.id.grouptruct_top_btn_right).visibility(View.GONE);
		web_view = (WebView) findViewById(R.id.web_view);
		web_view.setWebChromeClient(new WebChromeClient());
		WebSettings webSettings = web_view.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webSettings.setAllowFileAccess(true);
		webSettings.setSupportZoom(true);
		webSettings.setBuiltInZoomControls(true);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		webSettings.setDomStorageEnabled(true);
		webSettings.setDatabaseEnabled(true);
		String url = getIntent().getStringExtra("URL");
		// The concatenation assumes a query string is already present, so a URL ending in
		// "c=Refuse" becomes "...c=Refuse&quarebex_token=" followed by the token.
		url = url + "&quarebex_token=" + app.getUserInfo().result.loginResultInfo.accountToken;
		web_view.loadUrl(url);
		web_view.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		web_view.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Loading the link in this same view and returning true marks the navigation as
				// handled here.
				view.loadUrl(url);
				return true;
			}
		});

		web_view.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean consumed = false;
				// Back is consumed only on key-down and only when there is history; otherwise
				// returning false lets the activity handle Back normally.
				if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK && web_view.canGoBack()) {// 如果按的是后退键
					web_view.goBack();
					consumed = true;
				}
				return consumed;
			}
		});

	}

	public void OnClickTopLeft(View v) {
		if (web_view.canGoBack()) {
			web_view.goBack();
		} else {

			finish();
		}
	}
}
