/*
 * Shows the current user's invite code, invite count and an invite ranking, and lets the user
 * share an invite link to WeChat, QQ, Qzone or Weibo. onCreate injects the views, requests the
 * ranking and the invite code over HTTP, and creates the share SDK clients. The invite-code
 * response fills inviteCodeBean and inviteCode, which every share path reads for its link and
 * summary, so onClick refuses shares until that response has arrived. QQ and Qzone results come
 * back through onActivityResult into this class's IUiListener methods. WeChat shares build a
 * thumbnail on a worker thread and send it from a main-thread Handler.
 */
package com.dallara.atp.android.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ab.http.AbStringHttpResponseListener;
import com.dallara.atp.adatper.InviteRankListAdapter;
import com.dallara.atp.android.MyApplication;
import com.dallara.atp.android.bean.InviteCodeBean;
import com.dallara.atp.android.bean.ResponseBean;
import com.dallara.atp.android.util.ResultUtil;
import com.dallara.atp.android.util.Util;
import com.dallara.fulicenter.R;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.ArrayList;

public class RecommendActivity extends BaseActivity implements IUiListener {
	@ViewInject(R.id.invite_bg)
	private RelativeLayout inviteBgView;
	@ViewInject(R.id.invite_code)
	private TextView inviteCodeView;
	@ViewInject(R.id.invite_count)
	private TextView inviteCountView;
	@ViewInject(R.id.invite_desc)
	private TextView inviteDescView;
	@ViewInject(R.id.invite_frame)
	private View inviteFrameView;
	private InviteRankListAdapter mAdapter;
	@ViewInject(R.id.mListView)
	private PullToRefreshListView mListView;
	private Gson gson;

	/**
	 * Holds the parsed invite-code response, including invite_url and invite_count; it stays null
	 * until getInviteCode succeeds, and onClick checks it before any share.
	 */
	private InviteCodeBean inviteCodeBean;
	
	/**
	 * The %s placeholder receives inviteCode through String.format in the QQ, Qzone and WeChat
	 * share paths.
	 */
	private final String SHARE_SUMMARY = "不知道买什么？不知道去哪买？不知道怎么买？优品汇全帮你搞定！用我的邀请码 %s 注册，立享30元优惠券！";
	private final String SHARE_TITLE = "送你30元优惠券";
	
	/**
	 * Copy of inviteCodeBean.code; it starts empty so the format calls never receive null before
	 * the response arrives.
	 */
	private String inviteCode = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recommend);
		ViewUtils.inject(this);
		initMiddleTitle("邀请好友得好礼");
		createProgressBar();
		View headerView = getLayoutInflater().inflate(
				R.layout.header_recommend, null);
		// The header must be added before setAdapter, and it is injected separately because
		// ViewUtils.inject(this) only searched the activity layout.
		this.mListView.getRefreshableView().addHeaderView(headerView);
		ViewUtils.inject(this, headerView);
		this.mAdapter = new InviteRankListAdapter(this);
		this.mListView.setAdapter(this.mAdapter);
		this.mListView.setMode(PullToRefreshBase.Mode.DISABLED);
		
		// Both dimensions come from the screen width: the width from getScreenWidth(this), and the
		// height from the static MyApplication.screenWidth read after that call.
		inviteBgView.getLayoutParams().width = MyApplication.getScreenWidth(this);
		inviteBgView.getLayoutParams().height = MyApplication.screenWidth;

		this.gson = new Gson();
		// Both requests run asynchronously, so their callbacks can arrive in either order; gson is
		// created before either one.
		getInviteRankList();
		getInviteCode();
		
		mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", this.getApplicationContext());
		mWeixinAPI = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", /*isDebug*/ false);
		mWeixinAPI.registerApp("YOUR_WECHAT_APP_ID");
		
		mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(this, "YOUR_WEIBO_APP_KEY");
		mWeiboShareAPI.registerApp();

		inviteDescView.setText(Html.fromHtml(getResources().getString(R.string.invite_desc)));
	}
	
	/**
	 * Shares the invite link to QQ; the SDK reports the outcome through onComplete, onError or
	 * onCancel on this activity, once onActivityResult forwards the result.
	 */
	private void onClickShare() {
		Bundle params = new Bundle();
		params.putInt("req_type", 1);
		params.putString("title", SHARE_TITLE);
		params.putString("summary", String.format(SHARE_SUMMARY, inviteCode));
		// Safe to dereference only because onClick returns early while inviteCodeBean is null.
		params.putString("targetUrl", this.inviteCodeBean.invite_url);
		mTencent.shareToQQ(this, params, this);
	}
	
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Hands the returned result to the Tencent SDK, which then calls back into this activity's
		// IUiListener methods.
		Tencent.onActivityResultData(requestCode, resultCode, data, this);
	}
	
	private void shareToQzone() {
		Bundle params = new Bundle();
		params.putInt("req_type", 1);
		params.putString("title", SHARE_TITLE);
		params.putString("summary", String.format(SHARE_SUMMARY, inviteCode));
		params.putString("targetUrl", this.inviteCodeBean.invite_url);
		// Passes an empty image list, so the Qzone post carries only the title, summary and link.
		params.putStringArrayList("imageUrl", new ArrayList<String>());
		mTencent.shareToQzone(this, params, this);
	}
	
	private void getInviteCode() {
        this.mAbHttpUtil.get(String.format(
                "https://api.invite.example/ClientApi/invite.php?act=code&debug=true&api_version=1.0&user_id=%s",
                MyApplication.getCurrentUserId()),
                new AbStringHttpResponseListener() {
                    public void onSuccess(int statusCode, String content) {
                        try {
                            // When the result is not a success, the views keep their layout text
                            // and inviteCodeBean stays null, so shares keep showing the failure
                            // toast.
                            if (ResultUtil.isSuccess(content) == true) {
                            	ResponseBean.InviteCodeResponse response = gson.fromJson(content, ResponseBean.InviteCodeResponse.class);
                            	inviteCodeBean = response.info;
                            	
                            	inviteCode = inviteCodeBean.code;
                                Spannable spannableString = new SpannableString(String.format("邀请码：%s", inviteCodeBean.code));
                                // Colours everything after the four-character prefix. For code
                                // "AB12" the text is eight characters long, so the span covers
                                // indices 4 to 8, which is exactly the code.
                                spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.orange1)), 4, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                inviteCodeView.setText(spannableString);
                                
                                spannableString = new SpannableString(String.format("%s人", inviteCodeBean.invite_count));
                                // Shrinks only the trailing unit character. For invite_count 5 the
                                // text is "5人" and the span runs from 1 to 2.
                                spannableString.setSpan(new RelativeSizeSpan(0.2f), spannableString.length() - 1, spannableString.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                                inviteCountView.setText(spannableString);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        super.onSuccess(statusCode, content);
                    }
                });
	}

	private void getInviteRankList() {
		// A visible progress bar means a ranking request is in flight, so this returns instead of
		// starting a second one.
		if (this.mProgressBar.getVisibility() != View.GONE) {
			return;
		}
		this.mProgressBar.setVisibility(View.VISIBLE);
		this.mAbHttpUtil.get(
						"https://api.invite.example/ClientApi/invite.php?act=rank&debug=true&api_version=1.0",
						new AbStringHttpResponseListener() {
							public void onSuccess(int statusCode, String content) {
								// Hidden here and again in onFinish, so the bar clears even when
								// parsing throws or the request fails.
								RecommendActivity.this.mProgressBar
										.setVisibility(View.GONE);
								try {
									ResponseBean.InviteListResponse response = gson.fromJson(
											content, ResponseBean.InviteListResponse.class);
									// Replaces the whole ranking with the parsed list; a parse
									// failure leaves the previous list in place.
									RecommendActivity.this.mAdapter
											.setList(response.info);
								} catch (Exception e) {
									e.printStackTrace();
								}

								super.onSuccess(statusCode, content);
							}

							public void onFinish() {
								RecommendActivity.this.mProgressBar
										.setVisibility(View.GONE);
								super.onFinish();
							}
						});
	}

	@OnClick({
			R.id.left_title_layout,
			R.id.to_detail_btn,
			R.id.action_wechat,
			R.id.action_wechat_timeline,
			R.id.action_weibo,
			R.id.action_qq,
			R.id.action_qqzone
	})
	public void onClick(View v) {
		// every share carries the invite url: none can go before the invite-code answer is in
		if (inviteCodeBean == null && v.getId() != R.id.left_title_layout && v.getId() != R.id.to_detail_btn) {
			Util.showToast("分享失败");
			return;
		}
		// The back and detail buttons reach here even without an invite code, because the guard
		// above exempts them.
		switch (v.getId()) {
		case R.id.left_title_layout:
			finish();
			break;
		case R.id.to_detail_btn:
			Intent intent = new Intent(this, RecommendDetailActivity.class);
			startActivity(intent);
			break;
		case R.id.action_wechat:
			// Session sends to a single chat, while the timeline case below posts to the user's
			// feed; both go through the same thumbnail path.
			shareToWeixin(SendMessageToWX.Req.WXSceneSession);
			break;
		case R.id.action_wechat_timeline:
			shareToWeixin(SendMessageToWX.Req.WXSceneTimeline);
			break;
		case R.id.action_weibo:
            // Both checks return before super.onClick, as the comment below notes.
            if(!mWeiboShareAPI.isWeiboAppInstalled()){
                Util.showToast("请安装微博客户端");
                return;
            }
            if(!mWeiboShareAPI.isWeiboAppSupportAPI()){
            	Util.showToast("微博客户端不支持SDK分享或微博客户端未安装或微博客户端是非官方版本。");
            	return;
            }
            Intent i = new Intent(this, WeiboActivity.class);
            i.putExtra("title", "优品汇");
            i.putExtra("text", String.format("优品汇 %s", inviteCodeBean.invite_url));
            i.putExtra("thumb", "");
            // Request code 1000 identifies the Weibo screen's result, which also arrives at
            // onActivityResult and is forwarded to the Tencent SDK.
            startActivityForResult(i, 1000);
			break;
		case R.id.action_qq:
			this.onClickShare();
			break;
		case R.id.action_qqzone:
			shareToQzone();
			break;
		}
        
        // Reached after every case except the early returns (no invite code yet, Weibo).
        super.onClick(v);
	}
	
	//TencentShare
	private Tencent mTencent;
	
    private IWeiboShareAPI  mWeiboShareAPI = null;
    
    /**
     * Builds a Weibo image object from the app icon, scaled to a THUMB_SIZE square and titled with
     * the share title.
     */
    private ImageObject getImageObj() {
	    ImageObject imageObject = new ImageObject();
	    Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.icon);
	    Bitmap thumpBmp = Bitmap.createScaledBitmap(bitmap, THUMB_SIZE, THUMB_SIZE, true);
	    imageObject.setImageObject(thumpBmp);
	    imageObject.title = SHARE_TITLE;
	    
	    return imageObject;
	 }
	
	public void onCancel() {
        Util.showToast("分享取消");
	}
	
	public void onComplete(Object response) {
		Util.showToast("分享成功");
	}

	public void onError(UiError e) {
		Util.showToast("分享失败");
	}
	
	
	//weixin
	public void shareToWeixin(final int scene) {
		try {
			if (mWeixinAPI.isWXAppInstalled()) {
				// Created on the thread that handles the click, so handleMessage and therefore
				// sendWxShare run on the main thread.
				final Handler mHandler = new Handler() {

					@Override
					public void handleMessage(Message msg) {
						byte[] thumpBmp = msg.getData().getByteArray("thumpBmp");
						sendWxShare(scene, thumpBmp);

						super.handleMessage(msg);
					}
				};
				Bitmap thumpBmp = null;
				if (thumpBmp == null) {
					// decode and scale the thumbnail off the UI thread, then share from the handler
					new Thread(new Runnable() {
						public void run() {
							try {
								Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.icon);
								Bitmap thumpBmp = Bitmap.createScaledBitmap(bitmap, THUMB_SIZE, THUMB_SIZE, true);
								// The full-size decoded icon is freed once the scaled copy exists;
								// only the scaled bitmap is converted to bytes.
								bitmap.recycle();
								
								Message msg = mHandler.obtainMessage();
								// The thumbnail crosses threads as a byte array in the message's
								// Bundle under the key that handleMessage reads.
								msg.getData().putByteArray("thumpBmp", Util.bmpToByteArray(thumpBmp, true));
								msg.sendToTarget();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}).start();
				}
			} else {
				Util.showToast("请安装微信后再分享！");
			}
		} catch (Exception e) {
            // Catches only failures on the calling thread; exceptions inside the worker thread are
            // printed there and no share is sent.
            Util.showToast("分享失败！");
			e.printStackTrace();
		}
	}
	
	private void sendWxShare(int scene, final byte[] thumbBmp) {
		WXWebpageObject webpage = new WXWebpageObject();
        // Relies on the click guard; by the time the handler fires, inviteCodeBean has been set.
        webpage.webpageUrl = inviteCodeBean.invite_url;
		
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = SHARE_TITLE;
		msg.description = String.format(SHARE_SUMMARY, inviteCode);
		msg.thumbData = thumbBmp;

		final SendMessageToWX.Req req = new SendMessageToWX.Req();
		// Gives each request a unique id, so separate shares are not confused.
		req.transaction = this.buildTransaction("imgtopicappdata");
		req.message = msg;
		req.scene = scene;
		mWeixinAPI.sendReq(req);
	}
	
	private String buildTransaction(final String type) {
		// The ternary's else branch is type + millis. For "imgtopicappdata" the result is that
		// prefix directly followed by the current millisecond count; a null type yields only the
		// digits.
		return (type == null) ? String.valueOf(System.currentTimeMillis()) : type
				+ System.currentTimeMillis();
	}
	
}
