/*
 * Shows the current user's points page. The header shows the avatar, display name and integral
 * points from MyApplication.getUserInfo(), and a WebView with JavaScript enabled loads the
 * points-rule page. All setup runs once in onCreate, and tapping the title bar's left layout
 * closes the screen.
 */
package com.dallara.atp.android.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.dallara.atp.android.MyApplication;
import com.dallara.fulicenter.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

public class MyIntegralActivity extends BaseActivity {

	@ViewInject(R.id.user_integral)
	private TextView userIntegralView;

	@ViewInject(R.id.user_name)
	private TextView userNameView;

	@ViewInject(R.id.user_avatar)
	private ImageView userAvatarView;

	@ViewInject(R.id.webview)
	private WebView webView;

	protected ImageLoader imageLoader = ImageLoader.getInstance();

	private DisplayImageOptions roundAvatarOptions;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_integral);
		ViewUtils.inject(this);
		initMiddleTitle("我的积分");
		// The default avatar is shown while loading, for an empty URI and on failure.
		// RoundedBitmapDisplayer(100) rounds the corners with radius 100, and RGB_565 stores 2
		// bytes per pixel instead of ARGB_8888's 4, with no alpha.
		roundAvatarOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.default_avatar)
				.showImageForEmptyUri(R.drawable.default_avatar)
				.showImageOnFail(R.drawable.default_avatar)
				.cacheInMemory(true)
				.displayer(new RoundedBitmapDisplayer(100))
				.cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build();
		// An exception anywhere in this block silently skips the remaining steps, so any view not
		// yet filled keeps its layout default.
		try {
			WebSettings webSettings = webView.getSettings();
			webSettings.setJavaScriptEnabled(true);
			String url = "http://www.mallapp.example/integral_rule.php";
			webView.loadUrl(url);

			imageLoader.displayImage(MyApplication.getUserInfo().avatar,
					userAvatarView, roundAvatarOptions);
			// The nickname is shown when it is non-empty; a null or empty nick falls back to
			// user_name.
			userNameView
					.setText(TextUtils.isEmpty(MyApplication.getUserInfo().nick) ? MyApplication
							.getUserInfo().user_name
							: MyApplication.getUserInfo().nick);
			userIntegralView
					.setText(MyApplication.getUserInfo().integral_points);
		} catch (Exception e) {
		}
	}

	@OnClick({ R.id.left_title_layout })
	@Override
	public void onClick(View view) {
		// Only left_title_layout is handled here (it finishes the screen); every click then still
		// reaches super.onClick.
		switch (view.getId()) {
		case R.id.left_title_layout:
			finish();
			break;
		default:
			break;
		}
		super.onClick(view);
	}
}
