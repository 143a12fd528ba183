/*
 * Loads the URL from the intent extra into a WebView with JavaScript enabled, and takes the screen
 * title from the title extra. The system back key walks back through the page history before
 * closing, while the title-bar back button closes the screen at once.
 */
package com.dallara.atp.android.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dallara.fulicenter.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 * 网页：标题 title，地址 url
 */
public class WebActivity extends BaseActivity {

	@ViewInject(R.id.webview)
	private WebView mWebView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web);
		ViewUtils.inject(this);
		initMiddleTitle(getIntent().getStringExtra("title"));
		mWebView.getSettings().setJavaScriptEnabled(true);
		// Links open inside this screen instead of the system browser.
		mWebView.setWebViewClient(new WebViewClient());
		mWebView.loadUrl(getIntent().getStringExtra("url"));
	}

	@Override
	public void onBackPressed() {
		// canGoBack is false on the first page, so pressing back there leaves the screen.
		if (mWebView.canGoBack()) {
			mWebView.goBack();
		} else {
			super.onBackPressed();
		}
	}

	@OnClick({ R.id.left_title_layout })
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_title_layout:
			finish();
			break;
		}
		super.onClick(v);
	}
}
