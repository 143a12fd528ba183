/*
 * Shows one topic's detail screen: a list of the topic's detail items under a header image, title,
 * author and time, with a bottom bar for remarks, favorites and sharing. onCreate reads the
 * TopicBean passed under "bean", builds the header and list, then starts loadData. loadData's HTTP
 * callback fills topicDetailBean, which the click handlers, setFavorite and shareToWx all read
 * afterwards. onRestart calls loadData again with isRefresh set, so returning from another screen
 * updates the header and counts but keeps the list. The static gif flags are only written here.
 */
package com.dallara.atp.android.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ab.http.AbStringHttpResponseListener;
import com.dallara.atp.adatper.TopicDetailListAdatper;
import com.dallara.atp.android.MyApplication;
import com.dallara.atp.android.bean.ResponseBean;
import com.dallara.atp.android.bean.TopicBean;
import com.dallara.atp.android.bean.TopicDetailBean;
import com.dallara.atp.android.util.ResultUtil;
import com.dallara.atp.android.util.Util;
import com.dallara.fulicenter.R;
import com.google.gson.Gson;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class TopicDetailActivity extends BaseActivity implements
		IWeiboHandler.Response {

	/**
	 * Set true in onCreate and false in onDestroy, so it is true while any instance of this screen
	 * exists.
	 */
	public static boolean showGifView = false;
	/**
	 * Set true in onPause; no code in this class sets it back to false.
	 */
	public static boolean pauseGifView = false;
	@ViewInject(R.id.mListView)
	private ListView mListView;
	@ViewInject(R.id.topic_detail_bottom)
	private View bottomView;
	@ViewInject(R.id.topic_detail_remark_img)
	private View remarkImgView;
	@ViewInject(R.id.topic_detail_remark_text)
	private TextView remarkTextView;
	@ViewInject(R.id.topic_detail_favorite_img)
	private View favoriteImgView;
	@ViewInject(R.id.topic_detail_favorite_text)
	private TextView favoriteTextView;
	@ViewInject(R.id.topic_detail_share_img)
	private View shareImgView;
	@ViewInject(R.id.topic_detail_share_text)
	private TextView shareTextView;
	@ViewInject(R.id.topic_img)
	private ImageView headImg;
	@ViewInject(R.id.topic_title)
	private TextView headTitle;
	@ViewInject(R.id.topic_detail_author)
	private TextView headAuthor;
	@ViewInject(R.id.topic_detail_add_time)
	private TextView headAddTime;
	@ViewInject(R.id.topic_detail_intro)
	private TextView topicDetailIntroView;
	/**
	 * Passed in by the caller; supplies the topic id for requests and the header shown before the
	 * detail arrives.
	 */
	private TopicBean topicBean;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options;
	private TopicDetailListAdatper mAdatper;
	/**
	 * Null until the first loadData response is parsed; the remark, share and favorite handlers
	 * dereference it.
	 */
	private TopicDetailBean topicDetailBean;
	/**
	 * Lets a reload skip replacing the adapter's list; loadData clears it after each parsed
	 * response.
	 */
	private boolean isRefresh;
	protected IWXAPI iwxapi;
	/**
	 * Zero means not yet computed; see getDefaultHeight.
	 */
	private int defaultHeight;
	private RelativeLayout.LayoutParams layoutParams;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_topic_detail);
		// Injection must run before anything touches the annotated views below.
		ViewUtils.inject(this);
		// Creates mProgressBar, which loadData uses right away and the favorite handler uses to
		// detect a request in flight.
		createProgressBar();
		topicBean = (TopicBean) getIntent().getSerializableExtra("bean");
		initMiddleTitle("详情");
		mAdatper = new TopicDetailListAdatper(this);
		// Called before setAdapter, so the header is added before the adapter is attached.
		initHead();
		mListView.setAdapter(mAdatper);
		loadData();
		iwxapi = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", false);
		iwxapi.registerApp("YOUR_WX_APP_ID");
		mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(this, "YOUR_WEIBO_APP_KEY");
		mWeiboShareAPI.registerApp(); // 将应用注册到微博客户端

		showGifView = true;
	}

	@Override
	protected void onRestart() {
		// Set before the reload so its response keeps the current list and only refreshes header
		// and counts, for example after a remark was added.
		isRefresh = true;
		loadData();
		super.onRestart();
	}

	@Override
	protected void onPause() {
		pauseGifView = true;
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		showGifView = false;
		super.onDestroy();
	}

	/**
	 * Adds the header view to the list and fills it from topicBean, so something shows before the
	 * network detail arrives.
	 */
	private void initHead() {
		try {
			View headView = getLayoutInflater().inflate(R.layout.header_topic_detail,
					null);
			headView.findViewById(R.id.topic_share).setVisibility(View.GONE);
			// A second injection binds the header's annotated fields, such as headImg and
			// headTitle, which live inside headView and not in the activity layout.
			ViewUtils.inject(this, headView);
			mListView.addHeaderView(headView);
			options = new DisplayImageOptions.Builder()
					.showImageOnLoading(R.drawable.shape_white_bg)
					.showImageForEmptyUri(R.drawable.ic_empty)
					.showImageOnFail(R.drawable.ic_error).cacheInMemory(true)
					.cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565)
					.build();
			// The params are built once, sized to the full screen width and a 5:9 height from
			// getDefaultHeight.
			if (layoutParams == null) {
				layoutParams = new RelativeLayout.LayoutParams(MyApplication.screenWidth,
						getDefaultHeight());
			}
			headImg.setLayoutParams(layoutParams);
			imageLoader.displayImage(topicBean.topic_img, headImg, options);
			headTitle.setText(topicBean.title);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	@OnClick({ R.id.left_title_layout, R.id.topic_detail_share_layout,
			R.id.topic_detail_favorite_layout, R.id.topic_detail_remark_layout })
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_title_layout:
			finish();
			break;
		case R.id.topic_detail_remark_layout:
			Intent intent = new Intent(this, TopicRemarkActivity.class);
			// Relies on topicDetailBean having been loaded; the topic id comes from the detail
			// response rather than topicBean.
			intent.putExtra("topic_id", topicDetailBean.topic_id);
			startActivityForResult(intent, 0);
			break;
		case R.id.topic_detail_favorite_layout:
			// A visible progress bar means a request is running, so this keeps favorite toggles
			// from overlapping; onFinish hides the bar again.
			if (mProgressBar.getVisibility() == View.GONE) {
				setFavorite();
			}
			break;
		case R.id.topic_detail_share_layout:
			RelativeLayout shareLayout = (RelativeLayout) getLayoutInflater()
					.inflate(R.layout.dialog_share, null);
			// The dialog is shown before setContentView is called on its window.
			final Dialog dialog = new AlertDialog.Builder(this).create();
			dialog.show();
			dialog.getWindow().setContentView(shareLayout);
			View.OnClickListener listener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						switch (v.getId()) {
						case R.id.close:
							dialog.dismiss();
							break;
						case R.id.share_weixin:
							shareToWx(SendMessageToWX.Req.WXSceneSession);
							dialog.dismiss();
							break;
						case R.id.share_weixin_timeline:
							shareToWx(SendMessageToWX.Req.WXSceneTimeline);
							break;
						case R.id.share_weibo:
							if (!mWeiboShareAPI.isWeiboAppInstalled()) {
								Util.showToast("请安装微博客户端");
							} else if (!mWeiboShareAPI
									.isWeiboAppSupportAPI()) {
								Util.showToast("微博客户端不支持SDK分享或微博客户端未安装或微博客户端是非官方版本。");
							} else {
								Intent intent = new Intent(TopicDetailActivity.this,WeiboActivity.class);
								intent.putExtra("title", "福丽社");
								// The shared text is the title and share URL separated by two
								// spaces.
								intent.putExtra("text", String.format("%s  %s",topicDetailBean.title,topicDetailBean.share_url));
								intent.putExtra("thumb", topicDetailBean.topic_img);
								startActivityForResult(intent, 1000);
								dialog.dismiss();
							}
							break;
						default:
							break;
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			};
			shareLayout.findViewById(R.id.share_weibo).setOnClickListener(
					listener);
			shareLayout.findViewById(R.id.share_weixin).setOnClickListener(
					listener);
			shareLayout.findViewById(R.id.share_weixin_timeline)
					.setOnClickListener(listener);
			shareLayout.findViewById(R.id.close).setOnClickListener(listener);
			break;
		}
		// Runs after every branch above, so BaseActivity also sees each click.
		super.onClick(v);
	}

	/**
	 * Builds a web page message for the given WeChat scene, a chat or the timeline, with a square
	 * thumbnail, and sends it through iwxapi.
	 */
	private void shareToWx(int scene) {
		try {
			if (iwxapi.isWXAppInstalled()) {
				Bitmap bmp = null;
				// Looks for the header image in ImageLoader's memory cache by matching any key
				// that contains the topic image URL, and stops at the first match.
				for (String key : ImageLoader.getInstance().getMemoryCache()
						.keys()) {
					if (key.contains(topicBean.topic_img)) {
						bmp = ImageLoader.getInstance().getMemoryCache()
								.get(key);
						int bmpWidth = bmp.getWidth();
						int bmpHeigth = bmp.getHeight();
						// Crops the centre square. For example, an 800x600 bitmap gives x offset
						// (800-600)/2 = 100 and a 600x600 crop, and a 600x800 one gives y offset
						// 100.
						if (bmpWidth > bmpHeigth) {
							bmp = Bitmap.createBitmap(bmp
									, (bmpWidth - bmpHeigth) / 2, 0, bmpHeigth,
									bmpHeigth);
						} else {
							bmp = Bitmap.createBitmap(bmp, 0, (bmpHeigth - bmpWidth) / 2
									, bmpWidth, bmpWidth);
						}
						break;
					}
				}
				// 缓存中没有缩略图时使用默认分享图标
				if (bmp == null) {
					bmp = BitmapFactory.decodeResource(getResources(), R.drawable.share_icon);
				}
				WXWebpageObject webpage = new WXWebpageObject();
				webpage.webpageUrl = topicDetailBean.share_url;
				WXMediaMessage msg = new WXMediaMessage(
						webpage);
				msg.title = topicDetailBean.title;
				msg.description = topicDetailBean.intro;
				// The square is scaled to THUMB_SIZE on both sides before it is turned into bytes.
				msg.thumbData = Util.bmpToByteArray(
						Bitmap.createScaledBitmap(bmp, THUMB_SIZE, THUMB_SIZE, true), true);

				SendMessageToWX.Req req = new SendMessageToWX.Req();
				// Adds a timestamp to the type so each request carries a different transaction
				// string.
				req.transaction = buildTransaction("imgtopicappdata");
				req.message = msg;
				req.scene = scene;
				iwxapi.sendReq(req);
			} else {
				Util.showToast("请安装微信后再分享！");
			}
		} catch (Exception e) {
			Util.showToast("分享失败！");
			e.printStackTrace();
		}
	}

	/**
	 * Toggles the favorite on the server. It sends "unlike" when favorited is 1 and "like"
	 * otherwise, and only changes local state after the server reports success.
	 */
	private void setFavorite() {
		mProgressBar.setVisibility(View.VISIBLE);
		String url;
		if (topicDetailBean.favorited == 1) {
			url = String
					.format("http://api.example/ClientApi/topic.php?act=unlike&debug=true&api_version=1.0&user_id=%s&topic_id=%s",
							MyApplication.getCurrentUserId(), topicDetailBean.topic_id);
		} else {
			url = String
					.format("http://api.example/ClientApi/topic.php?act=like&debug=true&api_version=1.0&user_id=%s&topic_id=%s",
							MyApplication.getCurrentUserId(), topicDetailBean.topic_id);
		}
		mAbHttpUtil.get(url, new AbStringHttpResponseListener() {
			@Override
			public void onSuccess(int statusCode, String content) {
				try {
					if (ResultUtil.isSuccess(content)) {
						// Flips the flag and moves support by one in step with it. For example, a
						// support count of 5 that is not favorited becomes favorited with 6.
						if (topicDetailBean.favorited == 1) {
							topicDetailBean.favorited = 0;
							topicDetailBean.support--;
						} else {
							topicDetailBean.favorited = 1;
							topicDetailBean.support++;
						}
						favoriteTextView.setText(String.valueOf(topicDetailBean.support));
						favoriteImgView.setBackgroundResource(topicDetailBean.favorited == 1 ?
								R.drawable.topic_favorited:R.drawable.topic_favorite);
					} else {
						Util.showToast("操作失败！");
					}
				} catch (Exception e) {
				}
				super.onSuccess(statusCode, content);
			}

			@Override
			public void onFinish() {
				mProgressBar.setVisibility(View.GONE);
				super.onFinish();
			}
		});
	}

	/**
	 * Returns screenWidth*5/9 and caches it, so a 1080-pixel-wide screen gives 600. If screenWidth
	 * is 0 the result stays 0 and is recomputed on each call.
	 */
	private int getDefaultHeight() {
		if (defaultHeight == 0) {
			defaultHeight = MyApplication.screenWidth * 5 / 9;
			return defaultHeight;
		}
		return defaultHeight;
	}

	/**
	 * Fetches the topic detail for topicBean's id and the current user, then fills the header,
	 * intro, bottom bar counts and icons. On the first load it also fills the list.
	 */
	private void loadData() {
		mProgressBar.setVisibility(View.VISIBLE);
		mAbHttpUtil
				.get(String
						.format("http://api.example/ClientApi/topic.php?act=info&debug=true&api_version=1.0&topic_id=%s&user_id=%s",
								topicBean.topic_id, MyApplication.getCurrentUserId()),
						new AbStringHttpResponseListener() {
							@Override
							public void onSuccess(int statusCode, String content) {
								try {
									// Any parse failure or missing field throws here. It is caught
									// below, and the bottom bar then stays in its previous
									// visibility.
									Gson gson = new Gson();
									ResponseBean.TopicDetailResponse detailResponse = gson
											.fromJson(
													content,
													ResponseBean.TopicDetailResponse.class);
									topicDetailBean = detailResponse.info;
									if (!isRefresh) {
										mAdatper.setList(topicDetailBean.detail);
									}
									isRefresh = false;
									imageLoader.displayImage(topicDetailBean.topic_img,headImg, options);
									headTitle.setText(topicDetailBean.title);
									headAuthor.setText(getString(R.string.topic_detail_author_with,
													topicDetailBean.author));
									headAddTime.setText(getString(R.string.topic_detail_add_time_with,
													topicDetailBean.add_time));
									// The bottom bar is shown only after a detail has been parsed.
									bottomView.setVisibility(View.VISIBLE);
									remarkImgView
											.setBackgroundResource(topicDetailBean.remarked == 1 ? R.drawable.topic_remarked
													: R.drawable.topic_remark);
									favoriteImgView
											.setBackgroundResource(topicDetailBean.favorited == 1 ? R.drawable.topic_favorited
													: R.drawable.topic_favorite);

									remarkTextView
											.setText(topicDetailBean.remark);
									favoriteTextView
											.setText(String.valueOf(topicDetailBean.support));
									topicDetailIntroView
											.setText(topicDetailBean.intro);
								} catch (Exception e) {
									e.printStackTrace();
								}
								super.onSuccess(statusCode, content);
							}

							@Override
							public void onFinish() {
								// Runs after a success or a failure, so the progress bar always
								// clears, and this also re-enables favorite clicks.
								mProgressBar.setVisibility(View.GONE);
								super.onFinish();
							}
						});
	}

	 private IWeiboShareAPI mWeiboShareAPI = null;

	@Override
	public void onResponse(BaseResponse baseResp) {
		
	}

	/**
	 * A null type gives just the current milliseconds; otherwise the milliseconds are appended to
	 * the type.
	 */
	private String buildTransaction(final String type) {
		return type == null ? String.valueOf(System.currentTimeMillis()) : type
				+ System.currentTimeMillis();
	}
}
