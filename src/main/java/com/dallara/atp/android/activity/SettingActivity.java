/*
 * Settings screen that shows the size of the image cache and can clear it. It also logs the user
 * out, opens the help and password-reset screens, and offers a share dialog for WeChat chat,
 * WeChat timeline and Weibo. onCreate binds views, starts a background thread that measures the
 * cache and posts the figure to the label, and registers both share SDK clients before any click
 * can use them. All clicks go through one onClick. Cache clearing runs as an AsyncTask that shows
 * the inherited progress bar while it deletes, and logout uses that same progress bar as a guard
 * against repeated requests.
 */
package com.dallara.atp.android.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ab.http.AbStringHttpResponseListener;
import com.dallara.atp.android.MyApplication;
import com.dallara.atp.android.util.Util;
import com.dallara.fulicenter.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.File;

public class SettingActivity extends BaseActivity{

	/**
	 * Written from two places, the measuring thread and the clearing task, and each time only on
	 * the UI thread.
	 */
	@ViewInject(R.id.cache_count)
	private TextView cacheCountView;
	
	/**
	 * Created in onCreate and used only by the Weibo button in the share dialog.
	 */
	private  IWeiboShareAPI  mWeiboShareAPI = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		ViewUtils.inject(this);
		initMiddleTitle("设置");
		createProgressBar();
		// Started after ViewUtils.inject so cacheCountView is already bound when the thread's UI
		// callback sets its text.
		new CountCacheThread().start();
		mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(this, "YOUR_WEIBO_APP_KEY");
		mWeiboShareAPI.registerApp();
		//注册第三方应用到微信
		mWeixinAPI = WXAPIFactory.createWXAPI(this, "YOUR_WEIXIN_APP_ID",false);
		mWeixinAPI.registerApp("YOUR_WEIXIN_APP_ID");
	}

	/**
	 * xUtils binds the listed ids to this method. Every click, handled here or not, is also passed
	 * to super.onClick at the end.
	 */
	@Override
	@OnClick({R.id.left_title_layout, R.id.me_quit_btn, R.id.cache_count_layout, R.id.reset_password_layout,R.id.share_layout,R.id.help_and_feedback_layout})
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.help_and_feedback_layout:
			startActivity(new Intent(this, HelpAndFeedbackActivity.class));
			break;
		case R.id.left_title_layout:
			finish();
			break;
		case R.id.me_quit_btn:
			quit();
			break;
		case R.id.reset_password_layout:
			startActivity(new Intent(this, NewForgetPasswordActivity.class));
			break;
		case R.id.share_layout:
			final RelativeLayout layout = (RelativeLayout) getLayoutInflater().inflate(R.layout.dialog_share, null);
			// The AlertDialog is shown before its window content is replaced, because AlertDialog
			// installs its own content when first shown and would overwrite an earlier
			// setContentView.
			final Dialog dialog = new AlertDialog.Builder(this).create();
			dialog.show();
			dialog.getWindow().setContentView(layout);
			// One listener serves the four dialog buttons. Any exception while building a share is
			// caught and printed, so a failed share leaves the screen running.
			View.OnClickListener onClickListener = new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					try {
						switch (v.getId()) {
							case R.id.close:
								dialog.dismiss();
								break;
							case R.id.share_weixin:
								if (mWeixinAPI.isWXAppInstalled()) {
									// The share icon is decoded and scaled, with filtering, to a
									// THUMB_SIZE square, then converted to bytes for the message
									// thumbnail.
									Bitmap thumbBmp = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(
											getResources(), R.drawable.share_icon), THUMB_SIZE, THUMB_SIZE, true);
									sendWxShare(SendMessageToWX.Req.WXSceneSession,Util.bmpToByteArray(thumbBmp, true));	
								}else {
									Util.showToast("请安装微信后再分享！");
								}
								// The dialog closes whether or not WeChat is installed.
								dialog.dismiss();		
								break;
							case R.id.share_weixin_timeline:
								if (mWeixinAPI.isWXAppInstalled()) {
									Bitmap thumbBmp = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.share_icon), THUMB_SIZE, THUMB_SIZE, true);
									sendWxShare(SendMessageToWX.Req.WXSceneTimeline,Util.bmpToByteArray(thumbBmp, true));
								}else {
									Util.showToast("请安装微信后再分享！");
								}
								dialog.dismiss();
								
								break;
							case R.id.share_weibo:
							{
								// These breaks leave the share dialog open, unlike the WeChat
								// branches, which always dismiss it.
								if (!mWeiboShareAPI.isWeiboAppInstalled()) {  
									Util.showToast("请安装微博客户端");
									break;
								}
								//判断微博是否支持分享
								if (!mWeiboShareAPI.isWeiboAppSupportAPI()) {
									Util.showToast("微博客户端不支持SDK分享或微博客户端未安装或微博客户端是非官方版本。");
									break;
								}
								// The Weibo post is handed to WeiboActivity through title, text
								// and empty thumb extras, started with request code 1000.
								Intent intent = new Intent(SettingActivity.this,WeiboActivity.class);
								intent.putExtra("title", "福丽社");
								intent.putExtra("text", String.format("买什么？去哪买？福丽社帮你推荐。真、好、值，您的私人时尚顾问！ %s", "http://a.app.qq.com/o/simple.jsp?pkgname=com.dallara.fulicenter"));
								intent.putExtra("thumb", "");
								startActivityForResult(intent, 1000);
								dialog.dismiss();
								break;
							}
							default:
								break;
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			};
			layout.findViewById(R.id.share_weixin_timeline).setOnClickListener(onClickListener);
			layout.findViewById(R.id.share_weibo).setOnClickListener(onClickListener);
			layout.findViewById(R.id.share_weixin).setOnClickListener(onClickListener);
			layout.findViewById(R.id.close).setOnClickListener(onClickListener);
			
			
			dialog.show();
			break;
		case R.id.cache_count_layout:		
			// A new task is created on each click because an AsyncTask instance can execute only
			// once.
			new ClearThread().execute();
			break;
		default:
			break;
		}

		super.onClick(v);
	}
	
	/**
	 * Builds a webpage message from fixed title, description and link text plus the given
	 * thumbnail bytes. The scene argument chooses chat or timeline.
	 */
	private void sendWxShare(int scene,byte[] thumbData){
		WXWebpageObject webpageObject = new WXWebpageObject();
		webpageObject.webpageUrl = "http://a.app.qq.com/o/simple.jsp?pkgname=com.dallara.fulicenter";
		WXMediaMessage msg = new WXMediaMessage(webpageObject);
		msg.title = "福丽社";
		msg.description = "买什么？去哪买？福丽社帮你推荐。真、好、值，您的私人时尚顾问！";
		msg.thumbData = thumbData;
		
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = buildTransaction("imgtopicappdata");
		req.message = msg;
		req.scene = scene;
		mWeixinAPI.sendReq(req);
	}
	
	/**
	 * Appends the current milliseconds to the type, so "imgtopicappdata" at time 1234 becomes
	 * "imgtopicappdata1234". A null type yields only the milliseconds. Two calls in the same
	 * millisecond produce the same id.
	 */
	private String buildTransaction(final String type) {
		return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
	}

	/**
	 * Runs once from onCreate. It sums the sizes of the cache directory's files and turns the
	 * total into a short label.
	 */
	class CountCacheThread extends Thread {

		@Override
		public void run() {
			try {

				File file = StorageUtils.getCacheDirectory(getApplicationContext());
				long cacheSize = 0;
				if (file.exists() && file.isDirectory()) {
					File[] files = file.listFiles();
					// Only top-level files are counted. Subdirectories are skipped, not walked.
					for (File imageCacheFile : files) {
						if (!imageCacheFile.isDirectory()) {
							cacheSize += imageCacheFile.length();
						}
					}
				}

				final StringBuffer value = new StringBuffer();
				// Integer division truncates, so 3,500,000 bytes becomes 3,500,000/1024/1024 = 3,
				// shown as "3M". A total of 1024 bytes or less shows the cleared-cache text.
				if (cacheSize > 1024 * 1024 * 1024) {
					value.append(cacheSize / 1024 / 1024 / 1024).append("G");
				} else if (cacheSize > 1024 * 1024) {
					value.append(cacheSize / 1024 / 1024).append("M");
				} else if (cacheSize > 1024) {
					value.append(cacheSize / 1024).append("K");
				} else {
					value.append("缓存已清空");
				}

				// The TextView must be updated on the UI thread, so the label is posted there.
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						cacheCountView.setText(value.toString());
					}
				});

			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * Shows the progress bar, deletes the cache files in the background, then hides the bar and
	 * resets the label and toast to the cleared text.
	 */
	class ClearThread extends AsyncTask<Void, Integer, Boolean> {
		@Override
		protected void onPreExecute() {
			mProgressBar.setVisibility(View.VISIBLE);
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			try {
				File file = StorageUtils.getCacheDirectory(getApplicationContext());
				if (file.exists() && file.isDirectory()) {
					File[] files = file.listFiles();
					// Deletion is limited to top-level files, matching what CountCacheThread
					// counts.
					for (File imageCacheFile : files) {// 删除文件夹下的文件,但不删除文件夹.
						if (!imageCacheFile.isDirectory()) {
							imageCacheFile.delete();
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Returns true even when listing or deleting threw, so the cleared message is always
			// shown.
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {

			mProgressBar.setVisibility(View.GONE);
			cacheCountView.setText("缓存已清空");
			Util.showToast("缓存已清空");
			super.onPostExecute(result);
		}

	}

	private void quit() {
		// A visible progress bar means a request is in flight, so further quit taps are ignored
		// until it hides.
		if (mProgressBar.getVisibility() == View.GONE) {
			mProgressBar.setVisibility(View.VISIBLE);
			mAbHttpUtil.get("http://api.shop.example/ClientApi/user.php?act=loginout&debug=true&api_version=1.0", new AbStringHttpResponseListener() {

				@Override
				public void onSuccess(int statusCode, String content) {
					try {
						// Stored user info is cleared first. Then a broadcast with action "quit"
						// goes to the main group screen, and this screen finishes.
						MyApplication.setUserInfo(null);
						Intent broadcastIntent = new Intent("com.dallara.atp.android.activity.MainGroupActivity");
						broadcastIntent.putExtra("action", "quit");
						sendBroadcast(broadcastIntent);
						finish();
					} catch (Exception e) {
						e.printStackTrace();
					}

					// Hidden after the try block so it clears even if the logout steps threw.
					mProgressBar.setVisibility(View.GONE);
					super.onSuccess(statusCode, content);
				}

				@Override
				public void onFailure(int statusCode, String content, Throwable error) {
					mProgressBar.setVisibility(View.GONE);
					super.onFailure(statusCode, content, error);
				}
			});
		}

	}
}
