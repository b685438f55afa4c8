/*
 * Shows the help pages in a WebView with JavaScript, DOM storage, databases and zoom enabled.
 * Ordinary links load in the same view, while mailto:, geo: and tel: links go to other apps
 * through ACTION_VIEW. The back key and the top-left button first step back through the WebView
 * history, and close the screen only when there is none. The top-right button opens the feedback
 * page through ParentActivity.jump with a title.
 */
package com.quarebex.bchat.Other;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.androidquery.AQuery;
import com.quarebex.bchat.ParentActivity;
import com.quarebex.bchat.R;

public class SettingHelpFeed extends ParentActivity implements View.OnClickListener {
	private WebView web_view;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_help);
		
		((AQuery) aq.id(R.id.actionbar_title)).text("帮助与反馈");
		((AQuery) aq.id(R.id.grouptruct_top_btn_right)).text("反馈");
		((AQuery) aq.id(R.id.grouptruct_top_btn_right)).clicked(this);
		web_view = (WebView) findViewById(R.id.web_view);
		// A plain WebChromeClient is set so the page can use browser-level features such as
		// JavaScript dialogs.
		web_view.setWebChromeClient(new WebChromeClient());
		WebSettings webSettings = web_view.getSettings(); 

		webSettings.setJavaScriptEnabled(true);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);

		webSettings.setAllowFileAccess(false);

		webSettings.setSupportZoom(true);

		webSettings.setBuiltInZoomControls(true);

		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);

		// Cached copies are used whenever present, even if expired; the network is used only on a
		// cache miss. Updated help pages may therefore not appear until the cache is gone.
		webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		webSettings.setDomStorageEnabled(true);
		webSettings.setDatabaseEnabled(true);

		web_view.loadUrl("http://help.chatapp.example/index.php?act=help");
		web_view.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// These schemes cannot be rendered by a WebView, so they are handed to whichever
				// app handles them.
				if (url.startsWith("mailto:") || url.startsWith("geo:") || url.startsWith("tel:")) {
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					startActivity(intent);
					return true;
				}
				// Loading here and returning true keeps navigation inside this WebView instead of
				// an external browser.
				view.loadUrl(url);
				Log.i("TAG", "--" + url);
				return true;
			}
		});
		web_view.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// When there is no history, the method returns false. The key then falls through
				// to the activity's normal back handling, which closes the screen.
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					if (keyCode == KeyEvent.KEYCODE_BACK && web_view.canGoBack()) {
						web_view.goBack();
						return true;
					}
				}
				return false;
			}
		});
	}

	@Override
	public void onClick(View arg0) {
		jump("http://help.chatapp.example/index.php?act=feedback","意见反馈");
	}
	public void OnClickTopLeft(View v) {
		if (web_view.canGoBack()) {
			web_view.goBack();
		} else {
			finish();
		}
	}
}
