/*
 * Shares the text, title and thumbnail given in the launching intent to the Weibo client as soon
 * as it opens, then closes when the client reports the outcome. onCreate registers the app key and
 * passes its intent to handleWeiboResponse before it reads the extras and calls share. onNewIntent
 * forwards later intents the same way, and that is how onResponse receives the result. share picks
 * a multi-message request carrying text, image and auth data when the client's API level is high
 * enough, and otherwise sends an image-only message. onResponse reports the outcome to the caller
 * through an isSuccess extra.
 */
package com.dallara.atp.android.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.dallara.atp.android.util.AccessTokenKeeper;
import com.dallara.atp.android.util.Util;
import com.dallara.fulicenter.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMessage;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;

/**
 * This activity is responsible for any action related with Weibo, including
 * sharing contents and receiving responses.
 */
public class WeiboActivity extends BaseActivity implements
		IWeiboHandler.Response {

	/** 微博分享接口实例 */
	private IWeiboShareAPI mWeiboShareAPI = null;
	/**
	 * Used as a substring to look for a matching key in the image loader's memory cache, not as a
	 * full key.
	 */
	private String thumb;
	private String text;
	private String title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		createProgressBar();

		// 创建微博分享接口实例
		mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(this, "YOUR_WEIBO_APP_KEY");
		mWeiboShareAPI.registerApp();

		// Lets a response that arrives in the launching intent be delivered to onResponse straight
		// away.
		mWeiboShareAPI.handleWeiboResponse(getIntent(), this);
		thumb = getIntent().getStringExtra("thumb");
		title = getIntent().getStringExtra("title");
		text = getIntent().getStringExtra("text");

		share();
	}

	private void share() {
		// The two branches that only show a toast do not finish the activity, so it stays open
		// with nothing to do.
		if (!mWeiboShareAPI.isWeiboAppInstalled()) {
			Util.showToast("请安装微博客户端");
		} else if (!mWeiboShareAPI.isWeiboAppSupportAPI()) {
			Util.showToast("微博客户端不支持SDK分享或微博客户端未安装或微博客户端是非官方版本。");
		} else if (mWeiboShareAPI.getWeiboAppSupportAPI() >= 10351) {

			WeiboMultiMessage weiboMessage = new WeiboMultiMessage();

			// 初始化文本对象
			TextObject mediaObject = new TextObject();

			mediaObject.text = text;

			weiboMessage.textObject = mediaObject;
			weiboMessage.imageObject = getImageObj();

			// 初始化从第三方到微博的消息请求
			SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
			// The current time in milliseconds, as a string, serves as the request's transaction
			// id.
			request.transaction = String.valueOf(System.currentTimeMillis());
			request.multiMessage = weiboMessage;
			// AuthInfo 与当前应用程序的 AppKey，Redirect URI
			// 和 Scope对应。第一次认证或者权限变化的时候使用。
			AuthInfo info = new AuthInfo(this, "YOUR_WEIBO_APP_KEY",
					"http://www.sina.com", "");
			Oauth2AccessToken accessToken = AccessTokenKeeper
					.readAccessToken(this);
			// When no token is stored, an empty string is passed to sendRequest.
			String token = "";
			if (accessToken != null) {
				token = accessToken.getToken();
			}
			mWeiboShareAPI.sendRequest(this, request, info, token,
					new WeiboAuthListener() {

						@Override
						public void onWeiboException(WeiboException e) {
						}

						@Override
						public void onComplete(Bundle bundle) {
							// The parsed token is saved through AccessTokenKeeper, so the next
							// share reads it at the readAccessToken call above.
							Oauth2AccessToken newToken = Oauth2AccessToken
									.parseAccessToken(bundle);
							AccessTokenKeeper
									.writeAccessToken(WeiboActivity.this,
											newToken);
							Toast.makeText(
									WeiboActivity.this,
									"onAuthorizeComplete token = "
											+ newToken.getToken(),
									Toast.LENGTH_SHORT).show();
						}

						@Override
						public void onCancel() {

						}
					});

		} else {
			// This older message type carries one media object, so the text extra is left out and
			// only the image is sent.
			WeiboMessage weiboMessage = new WeiboMessage();

			weiboMessage.mediaObject = getImageObj();

			// 初始化从第三方到微博的消息请求
			SendMessageToWeiboRequest request = new SendMessageToWeiboRequest();
			request.transaction = String.valueOf(System.currentTimeMillis());
			request.message = weiboMessage;

			mWeiboShareAPI.sendRequest(this, request);
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		mWeiboShareAPI.handleWeiboResponse(intent, this);
	}

	/**
	 * Takes the first memory-cache key that contains thumb, so thumb "a.jpg" matches a key such as
	 * "img/a.jpg_100x100"; the cache iteration order decides which key wins when several contain
	 * it.
	 */
	private ImageObject getImageObj() {

		ImageObject mImage = new ImageObject();
		Bitmap bitmap = null;

		if (!TextUtils.isEmpty(thumb)) {
			for (String key : ImageLoader.getInstance().getMemoryCache().keys()) {
				if (key.contains(thumb)) {
					bitmap = ImageLoader.getInstance().getMemoryCache().get(key);
					break;
				}
			}
		}

		// 缓存中没有缩略图时使用默认分享图标
		if (bitmap == null || TextUtils.isEmpty(thumb)) {
			bitmap = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(
					getResources(), R.drawable.share_icon), THUMB_SIZE, THUMB_SIZE, true);
		}
		mImage.setImageObject(bitmap);
		mImage.title = title;
		return mImage;
	}

	@Override
	public void onResponse(BaseResponse baseResp) {

		Intent intent = new Intent();
		// Codes other than 0, 1 and 2 show no toast but still reach setResult and finish below.
		switch (baseResp.errCode) {
		case 0: // 成功
			Util.showToast("分享成功");
			intent.putExtra("isSuccess", true);

			break;
		case 1: // 取消
			Util.showToast("分享取消");
			break;
		case 2: // 失败
			Util.showToast("分享失败");
			break;
		}

		// RESULT_OK is returned in every case, so the caller has to read the isSuccess extra; that
		// extra is present, and true, only for errCode 0.
		setResult(RESULT_OK, intent);
		finish();
	}

}
