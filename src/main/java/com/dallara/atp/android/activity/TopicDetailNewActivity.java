/*
 * Topic detail screen. The TopicBean passed as "bean" fills the header image and title at once;
 * loadTopicInfo then fetches the full TopicDetailBean, which TopicInfoCallback stores in
 * topicDetail and uses to fill the header, the bottom bar and the list. Favorite, share and remark
 * actions need a logged-in user and otherwise open UnLoginActivity. Favorites toggle through a
 * like/unlike request answered in FavoriteCallback. Sharing goes through a dialog whose
 * ShareClickListener calls shareToWeixin or opens WeiboActivity.
 */
package com.dallara.atp.android.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ab.http.AbStringHttpResponseListener;
import com.dallara.atp.android.MyApplication;
import com.dallara.atp.android.bean.ResponseBean;
import com.dallara.atp.android.bean.TopicBean;
import com.dallara.atp.android.bean.TopicDetailBean;
import com.dallara.atp.android.util.ResultUtil;
import com.dallara.fulicenter.R;
import com.google.gson.Gson;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.Collection;

import com.dallara.atp.adatper.TopicDetailListAdatper;
import com.dallara.atp.android.util.Util;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;

public class TopicDetailNewActivity extends BaseActivity implements
		IWeiboHandler.Response {
	/**
	 * isAlive is set true at the end of onCreate and false in onDestroy. isPaused is set in
	 * onPause and is not cleared anywhere in this class.
	 */
	public static boolean isAlive = false;
	public static boolean isPaused = false;
	
	protected IWXAPI wxApi;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private TopicBean topic;
	TopicDetailListAdatper adapter;
	@ViewInject(R.id.mListView)
	private ListView listView;
	@ViewInject(R.id.topic_detail_bottom)
	View bottomBar;
	// ***************列表头部***************
	@ViewInject(R.id.topic_img)
	ImageView topicImage;
	@ViewInject(R.id.topic_title)
	TextView titleText;// 标题
	@ViewInject(R.id.topic_detail_author)
	TextView authorText;// 作者
	@ViewInject(R.id.topic_detail_add_time)
	TextView addTimeText;// 时间
	@ViewInject(R.id.topic_detail_intro)
	TextView introText;// 介绍
	@ViewInject(R.id.topic_detail_remark_text)
	TextView remarkText;// 评论总数
	@ViewInject(R.id.topic_detail_remark_img)
	View remarkImage;// 评论图标
	@ViewInject(R.id.topic_detail_favorite_text)
	TextView favoriteText;// 收藏
	@ViewInject(R.id.topic_detail_favorite_img)
	View favoriteImage;// 收藏图标
	@ViewInject(R.id.topic_detail_share_text)
	private TextView shareText;//分享
	@ViewInject(R.id.topic_detail_share_img)
	private View shareImage;//分享图标
	// ***************列表头部***************
	/** 评论传进来或者传过去，用于更新 */
	TopicDetailBean topicDetail;// 原来获取的值
	DisplayImageOptions imageOptions;
	/** 页面重新启动时标记为true */
	boolean isRestarted;
	/**
	 * Cached by getImageHeight; zero means the height has not been computed yet.
	 */
	private int imageHeight;
	private android.widget.RelativeLayout.LayoutParams imageLayoutParams;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_topic_detail_new);
		ViewUtils.inject(this);
		createProgressBar();
		// topic must not be null, because setupHeader and loadTopicInfo both read its fields.
		topic = (TopicBean) getIntent().getSerializableExtra("bean");
		initMiddleTitle("详情");
		adapter = new TopicDetailListAdatper(this);
		// The header is added before setAdapter, which older ListView versions require for
		// addHeaderView.
		setupHeader();
		listView.setAdapter(adapter);
		// topicDetail stays null until this request succeeds. The favorite, remark and share
		// actions all read it.
		loadTopicInfo();

		wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", false);
		wxApi.registerApp("YOUR_WX_APP_ID");
		weiboApi=WeiboShareSDK.createWeiboAPI(this, "YOUR_WEIBO_APP_KEY");
		weiboApi.registerApp();
		isAlive = true;
	}

	@Override
	protected void onRestart() {
		// The flag makes TopicInfoCallback refresh the header and counts but keep the current
		// list, for example after coming back from TopicRemarkActivity.
		isRestarted=true;
		loadTopicInfo();
		super.onRestart();
	}

	@Override
	protected void onPause() {
		isPaused = true;
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		isAlive = false;
		super.onDestroy();
	}

	@SuppressWarnings("deprecation")
	private void setupHeader() {
		try {
			View header = getLayoutInflater().inflate(
					R.layout.header_topic_detail, null);
			// The header's own share button is hidden; sharing goes through the bottom-bar share
			// layout.
			header.findViewById(R.id.topic_share).setVisibility(View.GONE);
			// A second injection with the header as root, so fields whose views sit in the header
			// get bound.
			ViewUtils.inject(this, header);
			listView.addHeaderView(header);
			imageOptions = new DisplayImageOptions.Builder()
					.showImageOnLoading(R.drawable.shape_white_bg)
					.showImageForEmptyUri(R.drawable.ic_empty)
					.showImageOnFail(R.drawable.ic_error)
					.cacheInMemory(true)// 设置下载的图片是否缓存在内存中
					.cacheOnDisk(true)// 设置下载的图片是否缓存在SD卡中
					.bitmapConfig(Bitmap.Config.RGB_565)
					.build();// 构建完成

			// Built once and reused: full screen width by getImageHeight.
			if (imageLayoutParams == null) {
				imageLayoutParams = new RelativeLayout.LayoutParams(
						MyApplication.screenWidth, getImageHeight());
			}
			topicImage.setLayoutParams(imageLayoutParams);
			imageLoader.displayImage(topic.topic_img, topicImage, imageOptions);
			titleText.setText(topic.title);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	@OnClick({ R.id.left_title_layout, R.id.topic_detail_favorite_layout,
		R.id.topic_detail_share_layout,R.id.topic_detail_remark_layout})
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_title_layout:
			this.finish();
			break;
		case R.id.topic_detail_favorite_layout:
			if(TextUtils.isEmpty(MyApplication.getCurrentUserId())){
				startActivity(new Intent(this, UnLoginActivity.class));
			}else if (mProgressBar.getVisibility() == View.GONE) {
				toggleFavorite();// 切换收藏状态
			}
			break;
		case R.id.topic_detail_share_layout:
			if(TextUtils.isEmpty(MyApplication.getCurrentUserId())){
				startActivity(new Intent(this, UnLoginActivity.class));
			}else{
				RelativeLayout dialogView = (RelativeLayout) getLayoutInflater()
						.inflate(R.layout.dialog_share, null);
				// The dialog is shown before its window content is replaced, because showing an
				// AlertDialog installs its default content.
				Dialog dialog = new AlertDialog.Builder(this).create();
				dialog.show();
				dialog.getWindow().setContentView(dialogView);
				// One listener serves all four dialog buttons, and each handled button dismisses
				// the dialog.
				ShareClickListener listener = new ShareClickListener(this,dialog);
				dialogView.findViewById(R.id.share_weibo)
						.setOnClickListener(listener);
				dialogView.findViewById(R.id.share_weixin).setOnClickListener(
						listener);
				dialogView.findViewById(R.id.share_weixin_timeline)
						.setOnClickListener(listener);
				dialogView.findViewById(R.id.close).setOnClickListener(listener);
			}
			break;
		case R.id.topic_detail_remark_layout:
			if(TextUtils.isEmpty(MyApplication.getCurrentUserId())){
				startActivity(new Intent(this, UnLoginActivity.class));
			}else{
				Intent intent = new Intent(this, TopicRemarkActivity.class);
				// Reads topicDetail, which only TopicInfoCallback sets.
				intent.putExtra("topic_id", topicDetail.topic_id);
				startActivityForResult(intent,0);
			}
			break;
		default:
			break;
		}
		super.onClick(v);
	}

	/** 分享到微信 */
	private void shareToWeixin(int scene) {
		try {
			if (wxApi.isWXAppInstalled()) {
				Bitmap bmp = null;
				// Memory cache keys contain the image address plus a size suffix, so the match
				// uses contains rather than equality.
				Collection<String> keys = ImageLoader.getInstance()
						.getMemoryCache().keys();
				for (String key : keys) {
					if (key.contains(topic.topic_img)) {
						bmp = ImageLoader.getInstance().getMemoryCache()
								.get(key);
						break;
					}
				}
				// 缓存中没有缩略图时使用默认分享图标
				if (bmp == null) {
					bmp = BitmapFactory.decodeResource(getResources(), R.drawable.share_icon);
				}
				int w = bmp.getWidth();
				int h = bmp.getHeight();
				// Crops a centred square. For a 400×300 bitmap, the x offset is (400-300)/2 = 50
				// and the crop is 300×300.
				if (w > h) {
					bmp = Bitmap.createBitmap(bmp, (w - h) / 2, 0, h, h);
				} else {
					bmp = Bitmap.createBitmap(bmp, 0, (h - w) / 2, w, w);
				}
				WXWebpageObject webpage = new WXWebpageObject();
				webpage.webpageUrl = topicDetail.share_url;
				WXMediaMessage msg = new WXMediaMessage(webpage);
				msg.title = topicDetail.title;// 分享标题
				msg.description = topicDetail.intro;// 描述
				// The square is scaled to a THUMB_SIZE × THUMB_SIZE thumbnail and turned into
				// bytes for the message.
				Bitmap thumb = Bitmap.createScaledBitmap(bmp, THUMB_SIZE, THUMB_SIZE, true);
				msg.thumbData = Util.bmpToByteArray(thumb, true);

				SendMessageToWX.Req req = new SendMessageToWX.Req();
				// The transaction is "imgtopicappdata" followed by the current time in
				// milliseconds.
				req.transaction = buildTransaction("imgtopicappdata");
				req.message = msg;
				req.scene = scene;
				wxApi.sendReq(req);
			} else {
				Util.showToast("请安装微信后再分享！");
			}
		} catch (Exception e) {
			// Any exception, for example while topicDetail is still null, ends in this toast.
			Util.showToast("分享失败！");
			e.printStackTrace();
		}

	}
	
	/***************微博*****************/
	IWeiboShareAPI weiboApi=null;

	@Override
	public void onResponse(BaseResponse baseResponse) {
		
	}
	
	/** 切换收藏状态 */
	private void toggleFavorite() {
		mProgressBar.setVisibility(View.VISIBLE);
		String url = null;
		// favorited == 1 sends unlike; any other value sends like. The local state flips only
		// after the reply, in FavoriteCallback.
		if (topicDetail.favorited == 1) {
			url = String
					.format("http://api.example/ClientApi/topic.php?act=unlike&debug=true&api_version=1.0&user_id=%s&topic_id=%s",
							MyApplication.getCurrentUserId(), topicDetail.topic_id);
		} else {
			url = String
					.format("http://api.example/ClientApi/topic.php?act=like&debug=true&api_version=1.0&user_id=%s&topic_id=%s",
							MyApplication.getCurrentUserId(), topicDetail.topic_id);
		}
		mAbHttpUtil.get(url, new FavoriteCallback(this));
	}

	/** 获取列表头部图片高度 */
	private int getImageHeight() {
		// Computed once as 5/9 of screen width: 1080 gives 1080*5/9 = 600.
		if (imageHeight == 0) {
			imageHeight = MyApplication.screenWidth * 5 / 9;
		}
		return imageHeight;
	}

	/** 加载专题详情 */
	private void loadTopicInfo() {
		mProgressBar.setVisibility(View.VISIBLE);
		String url = String.format(
				"http://api.example/ClientApi/topic.php?act=info&debug=true&api_version=1.0&topic_id=%s&user_id=%s",
				topic.topic_id, MyApplication.getCurrentUserId());
		// TopicInfoCallback handles the reply, and its onFinish hides the bar again.
		mAbHttpUtil.get(url, new TopicInfoCallback(this));
	}

	/**
	 * 构造一个用于请求的唯一标识
	 * 
	 * @param type
	 *            分享的消息类型
	 * @return 唯一字符串
	 */
	private String buildTransaction(final String type) {
		// With a null type, the result is only the millisecond time.
		return (type == null) ? String.valueOf(System.currentTimeMillis())
				: new StringBuilder(type).append(System.currentTimeMillis())
						.toString();
	}

	/** Buttons of the share dialog: WeChat friend, WeChat moments, Weibo and close. */
	static class ShareClickListener implements View.OnClickListener {
		private final TopicDetailNewActivity activity;
		private final Dialog dialog;

		ShareClickListener(TopicDetailNewActivity activity, Dialog dialog) {
			this.activity = activity;
			this.dialog = dialog;
		}

		@Override
		public void onClick(View v) {
			try {
				switch (v.getId()) {
				case R.id.close:
					dialog.dismiss();
					break;
				case R.id.share_weixin:
					activity.shareToWeixin(SendMessageToWX.Req.WXSceneSession);
					dialog.dismiss();
					break;
				case R.id.share_weixin_timeline:
					activity.shareToWeixin(SendMessageToWX.Req.WXSceneTimeline);
					dialog.dismiss();
					break;
				case R.id.share_weibo:
					// The checks run in order: app installed, then SDK support. Only when both
					// pass does WeiboActivity open and the dialog close.
					if (!activity.weiboApi.isWeiboAppInstalled()) {
						Util.showToast("请安装微博客户端");
					} else if (!activity.weiboApi.isWeiboAppSupportAPI()) {
						Util.showToast("微博客户端不支持SDK分享或微博客户端未安装或微博客户端是非官方版本。");
					} else {
						Intent intent = new Intent(activity, WeiboActivity.class);
						intent.putExtra("title", "福丽社");
						intent.putExtra("text", String.format("%s  %s", activity.topicDetail.title,
								activity.topicDetail.share_url));
						intent.putExtra("thumb", activity.topicDetail.topic_img);
						// Request code 1000 is passed to startActivityForResult.
						activity.startActivityForResult(intent, 1000);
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
	}

	/** Flips the favorite state and its count once the server has taken the change. */
	static class FavoriteCallback extends AbStringHttpResponseListener {
		private final TopicDetailNewActivity activity;

		FavoriteCallback(TopicDetailNewActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onSuccess(int statusCode, String content) {
			try {
				TopicDetailBean detail = activity.topicDetail;
				// Only a successful reply flips the state. For example, favorited 1 with support
				// 12 becomes favorited 0 with support 11.
				if (ResultUtil.isSuccess(content)) {
					if (detail.favorited == 1) {
						detail.favorited = 0;
						detail.support--;
					} else {
						detail.favorited = 1;
						detail.support++;
					}
					activity.favoriteText.setText(String.valueOf(detail.support));
					activity.favoriteImage.setBackgroundResource(detail.favorited == 1 ?
							R.drawable.topic_favorited : R.drawable.topic_favorite);
				} else {
					Util.showToast("操作失败！");
				}
			} catch (Exception e) {
			}
			super.onSuccess(statusCode, content);
		}

		@Override
		public void onFinish() {
			// Runs for both success and failure, clearing the busy state that onClick checks
			// before toggling.
			activity.mProgressBar.setVisibility(View.GONE);
			super.onFinish();
		}
	}

	/** Fills the header, the bottom bar and, unless restarted, the list from the topic's detail. */
	static class TopicInfoCallback extends AbStringHttpResponseListener {
		private final TopicDetailNewActivity activity;

		TopicInfoCallback(TopicDetailNewActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onSuccess(int statusCode, String content) {
			try {
				// Unlike FavoriteCallback, the reply is parsed without a ResultUtil.isSuccess
				// check.
				ResponseBean.TopicDetailResponse response = new Gson().fromJson(content,
						ResponseBean.TopicDetailResponse.class);
				TopicDetailBean detail = response.info;
				activity.topicDetail = detail;
				// The list is filled on the first load and skipped on a reload after restart. The
				// flag is then reset, so the next load fills the list again.
				if (!activity.isRestarted) {
					activity.adapter.setList(detail.detail);
				}
				activity.isRestarted = false;
				activity.imageLoader.displayImage(detail.topic_img, activity.topicImage, activity.imageOptions);
				activity.titleText.setText(detail.title);
				activity.authorText.setText(activity.getString(R.string.topic_detail_author_with, detail.author));
				activity.addTimeText.setText(activity.getString(R.string.topic_detail_add_time_with, detail.add_time));
				activity.introText.setText(detail.intro);
				activity.bottomBar.setVisibility(View.VISIBLE);
				activity.remarkImage.setBackgroundResource(detail.remarked == 1 ?
						R.drawable.topic_remarked : R.drawable.topic_remark);
				activity.remarkText.setText(detail.remark);
				activity.favoriteImage.setBackgroundResource(detail.favorited == 1 ?
						R.drawable.topic_favorited : R.drawable.topic_favorite);
				activity.favoriteText.setText(String.valueOf(detail.support));
			} catch (Exception e) {
				e.printStackTrace();
			}
			super.onSuccess(statusCode, content);
		}

		@Override
		public void onFinish() {
			activity.mProgressBar.setVisibility(View.GONE);
			super.onFinish();
		}
	}
}
