package com.dallara.atp.android.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dallara.atp.android.MyApplication;
import com.dallara.atp.android.bean.TopicBean;
import com.dallara.atp.android.bean.TopicDetailBean;
import com.dallara.fulicenter.R;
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

import adapters.TopicDetailAdapter;
import util.AppUtils;
import weibo.WeiboApi;
import weibo.WeiboApiFactory;
import weibo.WeiboHandler;
import weibo.WeiboResponse;

public class TopicDetailNewActivity extends BaseActivity implements
		WeiboHandler.WeiboResponseListener {
	public static boolean isAlive = false;
	public static boolean isPaused = false;
	
	protected IWXAPI wxApi;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private TopicBean topic;
	TopicDetailAdapter adapter;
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
	private int imageHeight;
	private android.widget.RelativeLayout.LayoutParams imageLayoutParams;
	
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_topic_detail_new);
		ViewUtils.inject(this);
		initLoadingView();
		topic = (TopicBean) getIntent().getSerializableExtra("bean");
		setTitleText("详情");
		adapter = new TopicDetailAdapter(this);
		setupHeader();
		listView.setAdapter(adapter);
		loadTopicInfo();

		wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", false);
		wxApi.registerApp("YOUR_WX_APP_ID");
		weiboApi=WeiboApiFactory.createWeiboApi(this, "YOUR_WEIBO_APP_KEY");
		weiboApi.registerApp();
		isAlive = true;
	}

	@Override
	protected void onRestart() {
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
			header.findViewById(R.id.topic_share).setVisibility(View.GONE);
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
			if(TextUtils.isEmpty(MyApplication.getUserId())){
				startActivity(new Intent(this, UnLoginActivity.class));
			}else if (loadingView.getVisibility() == View.GONE) {
				toggleFavorite();// 切换收藏状态
			}
			break;
		case R.id.topic_detail_share_layout:
			if(TextUtils.isEmpty(MyApplication.getUserId())){
				startActivity(new Intent(this, UnLoginActivity.class));
			}else{
				RelativeLayout dialogView = (RelativeLayout) getLayoutInflater()
						.inflate(R.layout.dialog_share, null);
				Dialog dialog = new AlertDialog.Builder(this).create();
				dialog.show();
				dialog.getWindow().setContentView(dialogView);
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
			if(TextUtils.isEmpty(MyApplication.getUserId())){
				startActivity(new Intent(this, UnLoginActivity.class));
			}else{
				Intent intent3 = new Intent(this, TopicRemarkActivity.class);
				intent3.putExtra("topic_id", topicDetail.topic_id);
				startActivityForResult(intent3,0);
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
				Collection<String> keys = ImageLoader.getInstance()
						.getMemoryCache().keys();
				for (String key : keys) {
					if (key.contains(topic.topic_img)) {
						bmp = ImageLoader.getInstance().getMemoryCache()
								.get(key);
						break;
					}
				}
				int w = bmp.getWidth();
				int h = bmp.getHeight();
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
				Bitmap thumb = Bitmap.createScaledBitmap(bmp, 120, 120, true);
				msg.thumbData = AppUtils.bitmapToBytes(thumb, true);

				SendMessageToWX.Req req = new SendMessageToWX.Req();
				req.transaction = buildTransaction("imgtopicappdata");
				req.message = msg;
				req.scene = scene;
				wxApi.sendReq(req);
			} else {
				AppUtils.showToast("请安装微信后再分享！");
			}
		} catch (Exception e) {
			AppUtils.showToast("分享失败！");
			e.printStackTrace();
		}

	}
	
	/***************微博*****************/
	WeiboApi weiboApi=null;

	@Override
	public void onWeiboResponse(WeiboResponse arg0) {
		
	}
	
	/** 切换收藏状态 */
	private void toggleFavorite() {
		loadingView.setVisibility(View.VISIBLE);
		String url = null;
		if (topicDetail.favorited == 1) {
			url = String
					.format("http://api.example/ClientApi/topic.php?act=unlike&debug=true&api_version=1.0&user_id=%s&topic_id=%s",
							MyApplication.getUserId(), topicDetail.topic_id);
		} else {
			url = String
					.format("http://api.example/ClientApi/topic.php?act=like&debug=true&api_version=1.0&user_id=%s&topic_id=%s",
							MyApplication.getUserId(), topicDetail.topic_id);
		}
		httpClient.get(url, new FavoriteCallback(this));
	}

	/** 获取列表头部图片高度 */
	private int getImageHeight() {
		if (imageHeight == 0) {
			imageHeight = MyApplication.screenWidth * 5 / 9;
		}
		return imageHeight;
	}

	/** 加载专题详情 */
	private void loadTopicInfo() {
		loadingView.setVisibility(View.VISIBLE);
		String url = String.format(
				"http://api.example/ClientApi/topic.php?act=info&debug=true&api_version=1.0&topic_id=%s&user_id=%s",
				topic.topic_id, MyApplication.getUserId());
		httpClient.get(url, new TopicInfoCallback(this));
	}

	/**
	 * 构造一个用于请求的唯一标识
	 * 
	 * @param type
	 *            分享的消息类型
	 * @return 唯一字符串
	 */
	private String buildTransaction(final String type) {
		return (type == null) ? String.valueOf(System.currentTimeMillis())
				: new StringBuilder(type).append(System.currentTimeMillis())
						.toString();
	}
}
