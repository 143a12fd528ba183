/*
 * Adds to BaseActivity the actions behind a list of shared posts: a subclass sets mAdapter, the
 * adapter reports each tap as a row position and a view id, and onItemClick looks up that row's
 * ShareItem and branches on the id to toggle its panels, follow its author, open related screens,
 * share it to WeChat, Weibo or email, post a remark, or collect and favorite it. Results are
 * written back into the ShareItem and shown through notifyDataSetChanged. mProgressBar, created in
 * onCreate, doubles as a busy flag: each top-level request starts only while it is GONE, makes it
 * visible, and hides it in onFinish.
 */
package com.dallara.atp.android.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.util.AbAppUtil;
import com.dallara.atp.adatper.OnItemClickListener;
import com.dallara.atp.adatper.ShareListAdapter;
import com.dallara.atp.android.MyApplication;
import com.dallara.atp.android.bean.CategoryBean;
import com.dallara.atp.android.bean.CategoryGoodsBean;
import com.dallara.atp.android.bean.ResponseBean;
import com.dallara.atp.android.bean.ShareItem;
import com.dallara.atp.android.util.AccessTokenKeeper;
import com.dallara.atp.android.util.ResultUtil;
import com.dallara.atp.android.util.Util;
import com.dallara.fulicenter.R;
import com.google.gson.Gson;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.net.URL;
import java.util.ArrayList;

public class BaseShareActivity extends BaseActivity implements
        OnItemClickListener, IWeiboHandler.Response{

    private static final int THUMB_SIZE = 120;

    /**
     * Must be set by the subclass before any tap; onItemClick reads rows from its list by position
     * and refreshes it after each change.
     */
    protected ShareListAdapter mAdapter;

    private IWeiboShareAPI mWeiboShareAPI = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Creates the indicator that the branches below use as a busy flag, so it exists before
        // any tap reaches onItemClick.
        createProgressBar();
    }

    @Override
    public void onItemClick(int position, int resId) {
        // The position must lie within the adapter's current list; the item is final so the
        // listeners and the thread below can still use it after this method returns.
        final ShareItem shareItem = mAdapter.getList().get(position);
        switch (resId) {
            case R.id.content:
                onContentClick(shareItem);
                break;
            case R.id.show_content:
                // Flipping the flag and rebinding the rows opens a closed body and closes an open
                // one.
                shareItem.isContentOpen = !shareItem.isContentOpen;
                mAdapter.notifyDataSetChanged();
                break;
            case R.id.user_attention:
                // A tap while another request is running is ignored.
                if(mProgressBar.getVisibility() == View.GONE) {
                    mProgressBar.setVisibility(View.VISIBLE);
                    // Sends the item's author id and the current user's id to the attention
                    // action.
                    String url = String.format("http://api.shop.example/ClientApi/attention.php?act=add&debug=true&api_version=1.0&user_id=%s&follow_id=%s", shareItem.user_id, MyApplication.getCurrentUserId());
                    mAbHttpUtil.get(url, new AbStringHttpResponseListener() {
                        @Override
                        public void onSuccess(int statusCode, final String response) {
                            try {
                                // A failed result and a parse exception both end in the error
                                // toast.
                                if(ResultUtil.isSuccess(response)) {
                                    Util.showToast(getString(R.string.attention_success));
                                }else {
                                    Util.showToast(getString(R.string.attention_error));
                                }
                            } catch (Exception e) {
                                Util.showToast(getString(R.string.attention_error));
                            }
                            super.onSuccess(statusCode, response);
                        }

                        @Override
                        public void onFinish() {
                            mProgressBar.setVisibility(View.GONE);
                            super.onFinish();
                        }
                    });
                }
                break;
            case R.id.user_name:
            case R.id.user_avatar:
                // Tapping the author's name or avatar opens their page with the id and name as
                // extras.
                Intent intent = new Intent(this, UserPageActivity.class);
                intent.putExtra("userId", shareItem.user_id);
                intent.putExtra("userName", shareItem.user_name);
                startActivity(intent);
                break;
            case R.id.share_jump_btn:{
                // Items marked not on sale take no action.
                if(shareItem.is_on_sale == 0) {
                    return;
                }
                int jump_type = Util.parseInt(shareItem.jump_type);
                // Since && binds tighter than ||, type 1 opens goods detail whatever the category,
                // while type 3 needs a category id above 0; for example type 3 with category "0"
                // fails here and matches no branch below.
                if(jump_type == 1 || jump_type == 3 && Util.parseInt(shareItem.share_cat_id) > 0) {
                    // Only the goods id is filled in; the detail screen gets nothing else from
                    // here.
                    CategoryGoodsBean goods = new CategoryGoodsBean();
                    goods.goods_id = shareItem.share_goods_id;
                    Intent i = new Intent(this, GoodsDetailActivity.class);
                    i.putExtra("goods", goods);
                    startActivity(i);
                } else if(jump_type == 2 || jump_type == 5 && !TextUtils.isEmpty(shareItem.jump)) {
                    Intent i = new Intent(this, WebActivity.class);
                    i.putExtra("title", "商店");
                    i.putExtra("url", shareItem.jump);
                    startActivity(i);
                } else if(jump_type == 4 && Util.parseInt(shareItem.share_cat_id) > 0) {
                    // The category carries the item's category id and the app name as its title.
                    CategoryBean cat = new CategoryBean();
                    cat.id = shareItem.share_cat_id;
                    cat.name = getString(R.string.app_name);
                    Intent i = new Intent(this, ContentActivity.class);
                    i.putExtra("category", cat);
                    startActivity(i);
                }
            }
                break;
            case R.id.share_share_btn: {
                // Builds a dialog whose email, Weibo and WeChat buttons share one listener, which
                // switches on the tapped button's id.
                LinearLayout layout = (LinearLayout)getLayoutInflater().inflate(R.layout.item_share, null);
                View.OnClickListener listener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            switch (v.getId()) {
                                case R.id.share_weixin:
                                    // WeChat sharing runs on a new thread because it downloads the
                                    // first image over the network, which Android does not allow
                                    // on the main thread; any exception in it, including an empty
                                    // image list or a failed download, is caught below.
                                    new Thread() {
                                        public void run() {
                                            try {
                                                IWXAPI api = WXAPIFactory.createWXAPI(BaseShareActivity.this, "YOUR_WECHAT_APP_ID");
                                                WXImageObject imgObj = new WXImageObject();
                                                imgObj.imageUrl = shareItem.images.get(0);
                                                WXMediaMessage msg = new WXMediaMessage();
                                                msg.mediaObject = imgObj;
                                                Bitmap bmp = BitmapFactory.decodeStream(new URL(imgObj.imageUrl).openStream());
                                                // The image is scaled to a THUMB_SIZE square, 120 by
                                                // 120 pixels, with filtering, and the full bitmap is
                                                // recycled once the thumbnail exists.
                                                Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, THUMB_SIZE, THUMB_SIZE, true);
                                                bmp.recycle();
                                                msg.thumbData = Util.bmpToByteArray(thumbBmp, true);
                                                SendMessageToWX.Req req = new SendMessageToWX.Req();
                                                // The transaction is "img" followed by the current
                                                // time in milliseconds.
                                                req.transaction = buildTransaction("img");
                                                req.message = msg;
                                                // WXSceneSession sends the image to a WeChat chat.
                                                req.scene = SendMessageToWX.Req.WXSceneSession;
                                                api.sendReq(req);
                                            }catch (Exception e) {
                                                Util.showToast("请安装微信后再分享！");
                                                e.printStackTrace();
                                            }
                                        };
                                    }.start();
                                    break;
                                case R.id.share_weibo:
                                    // 1. 初始化微博的分享消息
                                    WeiboMultiMessage weiboMessage = new WeiboMultiMessage();

                                    TextObject textObject = new TextObject();
                                    // The post text and the first image entry go into a single
                                    // Weibo message, so the image list must not be empty here
                                    // either.
                                    textObject.text = shareItem.content;
                                    weiboMessage.textObject = textObject;

                                    ImageObject imageObject = new ImageObject();
                                    imageObject.imagePath = shareItem.images.get(0);

                                    weiboMessage.imageObject = imageObject;

                                    // 2. 初始化从第三方到微博的消息请求
                                    SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
                                    // 用transaction唯一标识一个请求
                                    request.transaction = String.valueOf(System.currentTimeMillis());
                                    request.multiMessage = weiboMessage;

                                    // 3. 发送请求消息到微博，唤起微博分享界面
                                    AuthInfo mAuthInfo = new AuthInfo(BaseShareActivity.this, "YOUR_WEIBO_APP_KEY", "http://www.sina.com", "");
                                    // A stored token is passed when one exists; otherwise an empty
                                    // string is sent.
                                    Oauth2AccessToken accessToken = AccessTokenKeeper.readAccessToken(getApplicationContext());
                                    String token = "";
                                    if (accessToken != null) {
                                        token = accessToken.getToken();
                                    }
                                    mWeiboShareAPI.sendRequest(BaseShareActivity.this, request, mAuthInfo, token, new WeiboAuthListener() {

                                        @Override
                                        public void onWeiboException(
                                                WeiboException e) {
                                        }

                                        @Override
                                        public void onComplete(Bundle bundle) {
                                            // When the SDK completes authorization, the new token
                                            // is parsed and saved, so the next share reads it at
                                            // the step above.
                                            Oauth2AccessToken newToken = Oauth2AccessToken.parseAccessToken(bundle);
                                            AccessTokenKeeper.writeAccessToken(getApplicationContext(), newToken);
                                            Toast.makeText(getApplicationContext(),
                                                    "onAuthorizeComplete token = " + newToken.getToken(), Toast.LENGTH_SHORT).show();
                                        }

                                        @Override
                                        public void onCancel() {
                                        }
                                    });
                                    break;
                                case R.id.share_email:
                                    try {
                                        // ACTION_SENDTO with a bare mailto: URI limits the choice
                                        // to email apps; if none is installed, startActivity
                                        // throws and the toast is shown instead.
                                        Uri uri = Uri.parse("mailto:");
                                        Intent it = new Intent(Intent.ACTION_SENDTO, uri);
                                        it.putExtra(Intent.EXTRA_SUBJECT, ""); // 主题
                                        it.putExtra(Intent.EXTRA_TEXT, shareItem.content); // 正文
                                        startActivity(it);
                                    }catch (Exception e) {
                                        Util.showToast("无法打开邮箱！");
                                    }
                                    break;
                            }
                        }catch (Exception e) {
                            // Any other failure inside the listener is only logged.
                            e.printStackTrace();
                        }
                    }
                };
                layout.findViewById(R.id.share_email).setOnClickListener(listener);
                layout.findViewById(R.id.share_weibo).setOnClickListener(listener);
                layout.findViewById(R.id.share_weixin).setOnClickListener(listener);
                // The dialog has only a cancel button; the share buttons live in the inflated
                // layout.
                Util.showBaseDialog(this, "分享", null, layout, "取消", null).show();
                break;
            }
            case R.id.share_remark_btn:
                // Remarks are fetched only when the panel is about to open; closing it keeps the
                // loaded list.
                if(!shareItem.isRemarkOpen) {
                    loadRemarkData(shareItem);
                }
                shareItem.isRemarkOpen = !shareItem.isRemarkOpen;
                mAdapter.notifyDataSetChanged();
                break;
            case R.id.share_remark_close:
                // Closes the panel whatever its state, unlike the toggle above.
                shareItem.isRemarkOpen = false;
                mAdapter.notifyDataSetChanged();
                break;
            case R.id.share_remark_send:
                if(mProgressBar.getVisibility() == View.GONE) {
                    mProgressBar.setVisibility(View.VISIBLE);
                    // Posts the item id and its tempRemark text as form fields.
                    AbRequestParams params = new AbRequestParams();
                    params.put("share_id", shareItem.id);
                    params.put("content", shareItem.tempRemark);
                    String url = String.format("http://api.shop.example/ClientApi/share.php?act=add_remark&debug=true&api_version=1.0&user_id=%s", MyApplication.getCurrentUserId());
                    mAbHttpUtil.post(url, params, new AbStringHttpResponseListener() {
                        @Override
                        public void onSuccess(int statusCode, final String response) {
                            try {
                                if(ResultUtil.isSuccess(response)) {
                                    Util.showToast(getString(R.string.post_success));
                                    // from_id is the id of the list's first entry, where new
                                    // remarks get inserted; with no list or an empty one it stays
                                    // an empty string.
                                    String from_id = "";
                                    if(shareItem.shareRemarkList != null) {
                                        int size = shareItem.shareRemarkList.size();
                                        if(size > 0) {
                                            from_id = shareItem.shareRemarkList.get(0).id;
                                        }
                                    }
                                    mProgressBar.setVisibility(View.VISIBLE);
                                    String url = String.format("http://api.shop.example/ClientApi/share.php?act=remark_list_new&debug=true&api_version=1.0&share_id=%s&from_id=%s", shareItem.id, from_id);
                                    mAbHttpUtil.get(url, new AbStringHttpResponseListener() {
                                        @Override
                                        public void onSuccess(int statusCode, final String response) {
                                            try {
                                                Gson gson = new Gson();
                                                ResponseBean.ShareRemarkListResponse res = gson.fromJson(response, ResponseBean.ShareRemarkListResponse.class);
                                                if(shareItem.shareRemarkList == null) {
                                                    shareItem.shareRemarkList = new ArrayList<>();
                                                }
                                                // New remarks go in at the front in the order
                                                // received, and the count string grows by their
                                                // number: "4" plus two new entries becomes "6".
                                                shareItem.shareRemarkList.addAll(0, res.info);
                                                shareItem.remark = String.valueOf(Util.parseInt(shareItem.remark) + res.info.size());
                                                mAdapter.notifyDataSetChanged();
                                                AbAppUtil util = new AbAppUtil();
                                                // The soft keyboard is closed once the new remarks
                                                // are shown.
                                                util.closeSoftInput(BaseShareActivity.this);
                                            }catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                            super.onSuccess(statusCode, response);
                                        }

                                        @Override
                                        public void onFinish() {
                                            mProgressBar.setVisibility(View.GONE);
                                            super.onFinish();
                                        }
                                    });
                                }else {
                                    Util.showToast(getString(R.string.post_fail));
                                }
                            } catch (Exception e) {}
                            super.onSuccess(statusCode, response);
                        }

                        @Override
                        public void onFinish() {
                            mProgressBar.setVisibility(View.GONE);
                            super.onFinish();
                        }
                    });
                }
                break;
            case R.id.share_collect_btn:
            case R.id.share_favorite_btn:
            {
                String url = null;
                // Collect toggles: an item with collected 1 is cancelled through the id parameter,
                // otherwise added; favorite always adds.
                if(resId == R.id.share_collect_btn) {
                    if(Util.parseInt(shareItem.collected) == 1){
                        url = "http://api.shop.example/ClientApi/share.php?act=cancel_collect&debug=true&api_version=1.0&id=%s&user_id=%s";
                    }else {
                        url = "http://api.shop.example/ClientApi/share.php?act=add_collect&debug=true&api_version=1.0&share_id=%s&user_id=%s";
                    }

                }
                if(url == null) {
                    url = "http://api.shop.example/ClientApi/share.php?act=add_favorite&debug=true&api_version=1.0&share_id=%s&user_id=%s";
                }
                // Without a logged-in user, the login screen opens for a result with request code
                // 0 and nothing is sent.
                if(MyApplication.getUserInfo() == null) {
                    startActivityForResult(new Intent(this, UnLoginActivity.class), 0);
                }else if(mProgressBar.getVisibility() == View.GONE) {
                    mProgressBar.setVisibility(View.VISIBLE);
                    // Both templates take the item id first and the current user id second.
                    String string = String.format(url, shareItem.id, MyApplication.getCurrentUserId());
                    mAbHttpUtil.get(string, new AbStringHttpResponseListener() {
                        @Override
                        public void onSuccess(int statusCode, String response) {
                            try {
                                if(ResultUtil.isSuccess(response)) {
                                    // resId tells which action succeeded: favorite marks the item
                                    // and raises its count, "7" to "8", while collect flips "1" to
                                    // "0" and anything else to "1".
                                    switch (resId) {
                                    case R.id.share_favorite_btn:
                                        shareItem.favorited = "1";
                                        shareItem.favorite = String.valueOf(Util.parseInt(shareItem.favorite) + 1);
                                        break;
                                    case R.id.share_collect_btn:
                                        shareItem.collected = Util.parseInt(shareItem.collected) == 1 ? "0" : "1";
                                        break;
                                    }
                                }
                                // Rows are refreshed even when the server reports failure.
                                mAdapter.notifyDataSetChanged();
                            } catch (Exception e) {}
                        }

                        @Override
                        public void onFinish() {
                            mProgressBar.setVisibility(View.GONE);
                        }
                    });
                }
                break;
            }
        }
    }

    public void loadRemarkData(ShareItem shareItem) {
        // If another request is running nothing is fetched, although the remark button still opens
        // the panel.
        if(mProgressBar.getVisibility() == View.GONE) {
            mProgressBar.setVisibility(View.VISIBLE);
            // Asks for up to 10 remarks from the start, with an empty from_id.
            String url = String.format("http://api.shop.example/ClientApi/share.php?act=remark_list&debug=true&api_version=1.0&share_id=%s&from_id=%s&count=%s", shareItem.id, "", "10");
            mAbHttpUtil.get(url, new AbStringHttpResponseListener() {
                @Override
                public void onSuccess(int statusCode, final String response) {
                    try {
                        Gson gson = new Gson();
                        ResponseBean.ShareRemarkListResponse res = gson.fromJson(response, ResponseBean.ShareRemarkListResponse.class);
                        // The fetched list replaces any earlier one rather than merging with it.
                        shareItem.shareRemarkList = res.info;
                        mAdapter.notifyDataSetChanged();
                    } catch (Exception e) {}
                }

                @Override
                public void onFinish() {
                    mProgressBar.setVisibility(View.GONE);
                }
            });
        }
    }

    /**
     * Empty hook for taps on an item's content view; subclasses override it.
     */
    protected void onContentClick(ShareItem shareItem) {}

    private String buildTransaction(final String type) {
        // With type "img" this returns "img" followed by the current milliseconds; a null type
        // gives the milliseconds alone.
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }


    /**
     * Required by IWeiboHandler.Response; it does nothing with the result.
     */
    @Override
    public void onResponse(BaseResponse baseResp) {
    }

}
