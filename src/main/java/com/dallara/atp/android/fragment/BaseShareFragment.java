/*
 * Base fragment for lists of shared posts that handles every row click the ShareListAdapter
 * reports through onItemClick, dispatched by the tapped view's id. Like, collect, follow and
 * send-remark clicks call the shop API through AbHttpUtil. On success they change the clicked
 * ShareItem, or every item by the same user, then call notifyDataSetChanged. mProgressBar doubles
 * as a busy flag: a request starts only while it is GONE, turns it VISIBLE, and sets it GONE again
 * in its callback. The Weibo and WeChat share APIs are created in onActivityCreated, which must
 * run before the share dialog or shareToWx uses them.
 */
package com.dallara.atp.android.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;

import com.ab.http.AbHttpUtil;
import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.util.AbAppUtil;
import com.dallara.atp.adatper.OnItemClickListener;
import com.dallara.atp.adatper.ShareListAdapter;
import com.dallara.atp.android.MyApplication;
import com.dallara.atp.android.activity.ContentActivity;
import com.dallara.atp.android.activity.GoodsDetailActivity;
import com.dallara.atp.android.activity.UnLoginActivity;
import com.dallara.atp.android.activity.UserPageActivity;
import com.dallara.atp.android.activity.WebActivity;
import com.dallara.atp.android.activity.WeiboActivity;
import com.dallara.atp.android.bean.CategoryBean;
import com.dallara.atp.android.bean.CategoryGoodsBean;
import com.dallara.atp.android.bean.ResponseBean;
import com.dallara.atp.android.bean.ShareItem;
import com.dallara.atp.android.bean.UserInfoBean;
import com.dallara.atp.android.util.ProgressDialogUtils;
import com.dallara.atp.android.util.ResultUtil;
import com.dallara.atp.android.util.Util;
import com.dallara.fulicenter.R;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXAppExtendObject;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.ArrayList;

import org.json.JSONObject;

public class BaseShareFragment extends Fragment implements OnItemClickListener, IWeiboHandler.Response {
    public static final String REFRESH_ACTION = "com.dallara.atp.android.fragment.BaseShareFragment.refresh";
    /**
     * Created in onActivityCreated; every request in this class goes through it.
     */
    protected AbHttpUtil mAbHttpUtil;
    /**
     * Loading indicator whose visibility is also the busy check; a tap that needs a request does
     * nothing while it is VISIBLE.
     */
    protected View mProgressBar;
    /**
     * Never assigned in this class, yet onItemClick and onActivityResult both read its list, so it
     * must be set before rows can be clicked.
     */
    protected ShareListAdapter mAdapter;
    /**
     * Used by the share dialog to check that the Weibo client is installed and supports the SDK
     * before opening WeiboActivity.
     */
    private IWeiboShareAPI mWeiboShareAPI = null;
    protected IWXAPI iwxapi;
    /**
     * Edge length in pixels of the square thumbnail sent to WeChat.
     */
    private static final int THUMB_SIZE = 120;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The HTTP helper and indicator are created before super runs, so they exist once the
        // activity is created.
        mAbHttpUtil = AbHttpUtil.getInstance(getActivity());
        mProgressBar = ProgressDialogUtils.createActivityIndicator(getActivity());

        final String APP_KEY = "YOUR_WEIBO_APP_KEY";
        mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(getActivity(), APP_KEY);
        mWeiboShareAPI.registerApp();
        // The third argument turns off signature checking; the same app id is then passed to
        // registerApp.
        iwxapi = WXAPIFactory.createWXAPI(getActivity(), "YOUR_WX_APP_ID", false);
        iwxapi.registerApp("YOUR_WX_APP_ID");
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only successful results are handled; any other result code goes straight to super.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                // Code 10 is the UserPageActivity started from a name or avatar tap.
                case 10:
                    String userId = data.getStringExtra("userId");
                    // A missing extra counts as 0, not followed.
                    int followed = data.getIntExtra("followed", 0);
                    // Every row by the same user gets the new follow state, so all their rows show
                    // the same follow button.
                    for (ShareItem shareItem : mAdapter.getList()) {
                        if (TextUtils.equals(shareItem.user_id, userId)) shareItem.followed = followed;
                    }
                    mAdapter.notifyDataSetChanged();
                    break;
            }

        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onItemClick(int position, final int viewId) {
        // position indexes the adapter's list; viewId is the child view that was tapped within
        // that row.
        final ShareItem shareItem = mAdapter.getList().get(position);
        switch (viewId) {
            case R.id.content:
                onContentClick(shareItem);
                break;
            case R.id.user_name:
            case R.id.user_avatar:
                Intent intent = new Intent(getActivity(), UserPageActivity.class);
                intent.putExtra("userId", shareItem.user_id);
                intent.putExtra("userName", shareItem.user_name);
                // Request code 10 brings the follow state back to onActivityResult.
                startActivityForResult(intent, 10);
                break;
            case R.id.show_content:
                // Only the expanded flag changes; the adapter redraws the row from it.
                shareItem.isContentOpen = !shareItem.isContentOpen;
                mAdapter.notifyDataSetChanged();
                break;
            case R.id.share_remark_btn:
                // Remarks are fetched only when the panel is being opened. The flag still flips
                // when loadRemarkData skips its request because another one is running.
                if (!shareItem.isRemarkOpen) loadRemarkData(shareItem);
                shareItem.isRemarkOpen = !shareItem.isRemarkOpen;
                mAdapter.notifyDataSetChanged();
                break;
            case R.id.share_favorite_btn:
            case R.id.share_collect_btn:
                // Stays null when nothing should be sent; the check below then ends the case.
                String url = null;
                switch (viewId) {
                    case R.id.share_favorite_btn:
                        // Liking only goes one way: an item already favorited shows a toast, and
                        // no URL is built.
                        if (Util.parseInt(shareItem.favorited) == 1) {
                            Util.showToast("您已经赞过了");
                        } else {
                            url = "http://shop-api.example/ClientApi/share.php?act=add_favorite&debug=true&api_version=1.0"
                                    + "&share_id=%s&user_id=%s";
                            url = String.format(url, shareItem.id, MyApplication.getCurrentUserId());
                        }
                        break;
                    case R.id.share_collect_btn:
                        // collected chooses the endpoint: cancel_collect for a collected item,
                        // add_collect otherwise.
                        if (Util.parseInt(shareItem.collected) == 1) {
                            url = "http://shop-api.example/ClientApi/share.php?act=cancel_collect&debug=true&api_version=1.0"
                                    + "&id=%s&user_id=%s";
                        } else {
                            url = "http://shop-api.example/ClientApi/share.php?act=add_collect&debug=true&api_version=1.0"
                                    + "&share_id=%s&user_id=%s";
                        }
                        // The id comes from the same test. For example, collected "1" with
                        // collect_id "77" puts 77 into id=; collected "0" puts shareItem.id into
                        // share_id=.
                        url = String.format(url, Util.parseInt(shareItem.collected) == 1 ? shareItem.collect_id : shareItem.id, MyApplication.getCurrentUserId());
                        break;
                }
                // already liked: nothing to request
                if (url == null) break;

                // With no logged-in user, the login screen opens and nothing is sent. Request code
                // 0 has no case in onActivityResult.
                if (MyApplication.getUserInfo() == null) startActivityForResult(new Intent(getActivity(), UnLoginActivity.class), 0);
                else if (mProgressBar.getVisibility() == View.GONE) {
                    mProgressBar.setVisibility(View.VISIBLE);
                    mAbHttpUtil.get(url, new AbStringHttpResponseListener() {
                        @Override
                        public void onSuccess(int statusCode, String content) {
                            try {
                                // The item changes only when ResultUtil reports success; the
                                // adapter is refreshed either way.
                                if (ResultUtil.isSuccess(content)) {
                                    switch (viewId) {
                                        case R.id.share_favorite_btn:
                                            shareItem.favorited = "1";
                                            // favorite is a string count: "4" becomes "5".
                                            shareItem.favorite = String.valueOf(Util.parseInt(shareItem.favorite) + 1);
                                            break;
                                        case R.id.share_collect_btn:
                                            // Flips the stored state: "1" becomes "0" and anything
                                            // else becomes "1".
                                            shareItem.collected = Util.parseInt(shareItem.collected) == 1 ? "0" : "1";
                                            UserInfoBean tempUserInfoBean = MyApplication.getUserInfo();
                                            if (Util.parseInt(shareItem.collected) == 1) {
                                                Util.showToast("收藏成功");
                                                // A new collect returns its collect_id under info,
                                                // and it is kept so a later cancel can send it as
                                                // id.
                                                JSONObject jsonObject = new JSONObject(content).getJSONObject("info");
                                                shareItem.collect_id = jsonObject.getString("collect_id");
                                                tempUserInfoBean.collect_total = String.valueOf(Util.parseInt(tempUserInfoBean.collect_total) + 1);
                                            } else {
                                                Util.showToast("取消收藏成功");
                                                tempUserInfoBean.collect_total = String.valueOf(Util.parseInt(tempUserInfoBean.collect_total) - 1);
                                            }
                                            // The changed collect_total is stored back on the
                                            // global user record. The USER_PAGE_UPDATE broadcast
                                            // then lets the user page pick up the new count.
                                            MyApplication.setUserInfo(tempUserInfoBean);
                                            Intent intent = new Intent(UserPageActivity.USER_PAGE_UPDATE);
                                            getActivity().sendBroadcast(intent);
                                            break;
                                    }

                                }
                                mAdapter.notifyDataSetChanged();
                            } catch (Exception e) {
                            }
                            // This listener has no onFinish override, so the indicator is hidden
                            // here at the end of onSuccess.
                            mProgressBar.setVisibility(View.GONE);
                        }
                    });
                }
                break;
            case R.id.user_attention:
                if (MyApplication.getUserInfo() == null) startActivityForResult(new Intent(getActivity(), UnLoginActivity.class), 0);
                else if (mProgressBar.getVisibility() == View.GONE) {
                    mProgressBar.setVisibility(View.VISIBLE);
                    String attentionUrl;
                    // followed == 1 picks the cancel endpoint; any other value picks add.
                    if (shareItem.followed == 1) {
                        attentionUrl = "http://shop-api.example/ClientApi/attention.php?act=cancel&debug=true"
                                + "&api_version=1.0&user_id=%s&follow_id=%s";
                    } else {
                        attentionUrl = "http://shop-api.example/ClientApi/attention.php?act=add&debug=true&api_version=1.0"
                                + "&user_id=%s&follow_id=%s";
                    }
                    mAbHttpUtil.get(String.format(attentionUrl, shareItem.user_id, MyApplication.getCurrentUserId()), new AbStringHttpResponseListener() {
                        @Override
                        public void onSuccess(int statusCode, String content) {
                            // The branch reads the state from before the request. A success sets
                            // the opposite value on every item by the same user, and a failure
                            // only shows a toast.
                            if (shareItem.followed == 1) {
                                try {
                                    if (ResultUtil.isSuccess(content)) {
                                        Util.showToast("取消关注成功");
                                        for (ShareItem item : mAdapter.getList()) {
                                            if (TextUtils.equals(item.user_id, shareItem.user_id)) item.followed = 0;
                                        }
                                    } else Util.showToast("取消关注失败");
                                } catch (Exception e) {
                                    Util.showToast("取消关注失败");
                                }
                            } else {
                                try {
                                    if (ResultUtil.isSuccess(content)) {
                                        Util.showToast(getString(R.string.attention_success));
                                        for (ShareItem item : mAdapter.getList()) {
                                            if (TextUtils.equals(item.user_id, shareItem.user_id)) item.followed = 1;
                                        }
                                    } else Util.showToast(getString(R.string.attention_error));
                                } catch (Exception e) {
                                    Util.showToast(getString(R.string.attention_error));
                                }
                            }
                            mAdapter.notifyDataSetChanged();
                            // Calls the base onSuccess after the list has been updated.
                            super.onSuccess(statusCode, content);
                        }

                        @Override
                        public void onFinish() {
                            // onFinish hides the indicator whether the request succeeded or
                            // failed.
                            mProgressBar.setVisibility(View.GONE);
                            super.onFinish();
                        }
                    });
                }
                break;
            case R.id.share_jump_btn:
                // Items with is_on_sale 0 ignore the tap.
                if (shareItem.is_on_sale != 0) {
                    // jump_type picks the target: 1, or 3 with a positive share_cat_id, opens
                    // goods detail. 2, or 5 with a non-empty jump, opens a web page; 4 with a
                    // positive share_cat_id opens the category. Any other value does nothing, so
                    // jump_type "3" with share_cat_id "0" opens nothing.
                    int jumpType = Util.parseInt(shareItem.jump_type);
                    switch (jumpType) {
                        case 1:
                        case 3:
                            if (jumpType == 1 || Util.parseInt(shareItem.share_cat_id) > 0) {
                                CategoryGoodsBean goodsBean = new CategoryGoodsBean();
                                // Only goods_id is filled; GoodsDetailActivity receives a bean
                                // with every other field unset.
                                goodsBean.goods_id = shareItem.share_goods_id;
                                // intent is the variable declared in the user_name case. A switch
                                // body is one scope, so it can be reused here without a new
                                // declaration.
                                intent = new Intent(getActivity(), GoodsDetailActivity.class);
                                intent.putExtra("goods", goodsBean);
                                startActivity(intent);
                                break;
                            }
                            break;
                        case 2:
                        case 5:
                            if (jumpType == 2 || !TextUtils.isEmpty(shareItem.jump)) {
                                intent = new Intent(getActivity(), WebActivity.class);
                                intent.putExtra("title", "商店");
                                // jump is passed as the url even for jump_type 2, where it is not
                                // checked for emptiness.
                                intent.putExtra("url", shareItem.jump);
                                startActivity(intent);
                                break;
                            }
                            break;
                        case 4:
                            if (Util.parseInt(shareItem.share_cat_id) > 0) {
                                CategoryBean categoryBean = new CategoryBean();
                                categoryBean.id = shareItem.share_cat_id;
                                // The category title is the app name string, not a name from the
                                // item.
                                categoryBean.name = getString(R.string.app_name);
                                intent = new Intent(getActivity(), ContentActivity.class);
                                intent.putExtra("category", categoryBean);
                                startActivity(intent);
                            }
                            break;
                    }
                }
                break;
            case R.id.share_remark_send:
                // Sends the typed text in tempRemark as a POST. On success it fetches the remarks
                // newer than the first loaded one and puts them at the top.
                if (mProgressBar.getVisibility() == View.GONE) {
                    mProgressBar.setVisibility(View.VISIBLE);
                    String remarkUrl = "http://shop-api.example/ClientApi/share.php?act=add_remark&debug=true&api_version=1.0&user_id=%s";
                    AbRequestParams params = new AbRequestParams();
                    // share_id and content go in the POST body; only user_id is in the query
                    // string.
                    params.put("share_id", shareItem.id);
                    params.put("content", shareItem.tempRemark);
                    mAbHttpUtil.post(String.format(remarkUrl, MyApplication.getCurrentUserId()), params, new AbStringHttpResponseListener() {
                        @Override
                        public void onSuccess(int statusCode, String content) {
                            try {
                                if (ResultUtil.isSuccess(content)) {
                                    Util.showToast(getString(R.string.post_success));
                                    // from_id is the id at index 0, or empty when no remarks are
                                    // loaded or the list is null.
                                    String from_id = "";
                                    if (shareItem.shareRemarkList != null) {
                                        int len = shareItem.shareRemarkList.size();
                                        if (len > 0) from_id = shareItem.shareRemarkList.get(0).id;
                                    }
                                    // Set VISIBLE again for the nested request; that request's own
                                    // onFinish hides it.
                                    mProgressBar.setVisibility(View.VISIBLE);
                                    String main_url = "http://shop-api.example/ClientApi/share.php?act=remark_list_new&debug=true&api_version=1.0";
                                    String temp_url = main_url + "&share_id=%s&from_id=%s";
                                    String url = String.format(temp_url, shareItem.id, from_id);
                                    mAbHttpUtil.get(url, new AbStringHttpResponseListener() {
                                        @Override
                                        public void onSuccess(int statusCode, String content) {
                                            try {
                                                ResponseBean.ShareRemarkListResponse listResponse = new Gson().fromJson(content, ResponseBean.ShareRemarkListResponse.class);
                                                // Remarks may never have been loaded if the panel
                                                // was not opened, so a list is created before
                                                // prepending.
                                                if (shareItem.shareRemarkList == null) shareItem.shareRemarkList = new ArrayList<>();
                                                // addAll at index 0 keeps the fetched remarks in
                                                // front. This keeps index 0 as the source of from_id
                                                // for the next send.
                                                shareItem.shareRemarkList.addAll(0, listResponse.info);
                                                // remark holds the count shown for the item: "3"
                                                // plus 2 fetched remarks becomes "5".
                                                shareItem.remark = String.valueOf(listResponse.info.size() + Util.parseInt(shareItem.remark));
                                                mAdapter.notifyDataSetChanged();

                                                //关闭软键盘
                                                new AbAppUtil().closeSoftInput(getActivity());
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                            super.onSuccess(statusCode, content);
                                        }

                                        @Override
                                        public void onFinish() {
                                            mProgressBar.setVisibility(View.GONE);
                                            super.onFinish();
                                        }
                                    });
                                } else {
                                    // On a failed post, no list request is made, and tempRemark
                                    // stays as it was.
                                    Util.showToast(getString(R.string.post_fail));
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
                break;
            case R.id.share_remark_close:
                // The loaded list is kept, but reopening calls loadRemarkData, which replaces it.
                shareItem.isRemarkOpen = false;
                mAdapter.notifyDataSetChanged();
                break;
            case R.id.share_share_btn:
                // Inflated with no parent because it becomes the whole content of the dialog
                // window.
                final RelativeLayout relativeLayout = (RelativeLayout) getActivity().getLayoutInflater().inflate(
                        R.layout.dialog_share, null);
                final Dialog dialog = new AlertDialog.Builder(getActivity()).create();
                dialog.show();
                // 注意此处要放在show之后 否则会报异常
                Window window = dialog.getWindow();
                window.setContentView(relativeLayout);

                // One listener serves the four dialog buttons and branches on the view id. An
                // exception is printed and leaves the dialog open.
                View.OnClickListener listener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            switch (v.getId()) {
                                case R.id.share_weibo:
                                    // The Weibo client must be installed and must support the SDK;
                                    // either failed check shows a toast instead of sharing.
                                    if (!mWeiboShareAPI.isWeiboAppInstalled()) Util.showToast("请安装微博客户端");
                                    else if (!mWeiboShareAPI.isWeiboAppSupportAPI())
                                        Util.showToast("微博客户端不支持SDK分享或微博客户端未安装或微博客户端是非官方版本。");
                                    else {
                                        Intent intent = new Intent(getActivity(), WeiboActivity.class);
                                        intent.putExtra("title", "示例商城");
                                        intent.putExtra("text", shareItem.content);
                                        // Takes the first image, so an item with no images throws
                                        // here and lands in the catch below.
                                        intent.putExtra("thumb", shareItem.images.get(0));
                                        // Request code 1000 has no case in onActivityResult.
                                        startActivityForResult(intent, 1000);
                                        dialog.dismiss();
                                    }
                                    break;
                                case R.id.close:
                                    dialog.dismiss();
                                    break;
                                case R.id.share_weixin:
                                    // WXSceneSession sends to a chat; the timeline case below uses
                                    // WXSceneTimeline.
                                    shareToWx(SendMessageToWX.Req.WXSceneSession, shareItem);
                                    dialog.dismiss();
                                    break;
                                case R.id.share_weixin_timeline:
                                    shareToWx(SendMessageToWX.Req.WXSceneTimeline, shareItem);
                                    break;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                };
                // Listeners are attached after show, once the layout is set on the window.
                relativeLayout.findViewById(R.id.share_weibo).setOnClickListener(listener);
                relativeLayout.findViewById(R.id.share_weixin).setOnClickListener(listener);
                relativeLayout.findViewById(R.id.share_weixin_timeline).setOnClickListener(listener);
                relativeLayout.findViewById(R.id.close).setOnClickListener(listener);
                break;
        }
    }

    /**
     * 分享到微信
     */
    private void shareToWx(int scene, ShareItem shareItem) {
        // Builds a WeChat message whose thumbnail is the item's first image, taken from
        // ImageLoader's memory cache and cropped to a centred square. It falls back to the app
        // icon, then sends with the given scene.
        try {
            if (iwxapi.isWXAppInstalled()) {
                //找到加载好的图片缓存
                Bitmap bitmap = null;
                // A cache key can hold more than the URL, so the match uses contains instead of
                // equals.
                for (String key : ImageLoader.getInstance().getMemoryCache().keys()) {
                    // a weakly held bitmap may be gone while its key is still listed
                    if (key.contains(shareItem.images.get(0)) && ImageLoader.getInstance().getMemoryCache().get(key) != null) {
                        bitmap = ImageLoader.getInstance().getMemoryCache().get(key);
                        int w = bitmap.getWidth();
                        int h = bitmap.getHeight();
                        // Centre crop to a square. For 300x200, the x offset is (300-200)/2 = 50,
                        // giving a 200x200 square; a tall image is cropped on y the same way.
                        if (w > h) bitmap = Bitmap.createBitmap(bitmap, (w - h) / 2, 0, h, h);
                        else bitmap = Bitmap.createBitmap(bitmap, 0, (h - w) / 2, w, w);
                        // The first matching key wins.
                        break;
                    }
                }
                // not in the memory cache (evicted or not loaded yet): the app icon is the thumb
                if (bitmap == null) bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.icon);
                WXMediaMessage msg = new WXMediaMessage();
                msg.title = getString(R.string.app_name);
                msg.description = shareItem.content;
                // The square is scaled to THUMB_SIZE on each side before conversion to bytes, so
                // the thumbnail size stays fixed whatever the source size.
                msg.thumbData = Util.bmpToByteArray(Bitmap.createScaledBitmap(bitmap, THUMB_SIZE, THUMB_SIZE, true), true);

                WXImageObject imgObj = new WXImageObject();
                imgObj.imageUrl = shareItem.images.get(0);
                WXAppExtendObject appData = new WXAppExtendObject();
                appData.filePath = "";
                // extInfo carries the post id as text, for example share_id=42.
                appData.extInfo = "share_id=" + shareItem.id;
                msg.mediaObject = appData;

                SendMessageToWX.Req req = new SendMessageToWX.Req();
                // Yields "imgshareappdata" followed by the current time in milliseconds, so each
                // request gets its own transaction.
                req.transaction = buildTransaction("imgshareappdata");
                req.message = msg;
                req.scene = scene;
                iwxapi.sendReq(req);
            } else {
                Util.showToast("请安装微信后再分享！");
            }

        } catch (Exception e) {
            // Any failure while building or sending shows a failure toast instead of crashing the
            // click.
            Util.showToast("分享失败！");
            e.printStackTrace();
        }
    }

    /**
     * Replaces the item's remark list with one page from remark_list. Nothing happens while the
     * indicator is visible.
     */
    public void loadRemarkData(final ShareItem shareItem) {
        if (mProgressBar.getVisibility() == View.GONE) {
            mProgressBar.setVisibility(View.VISIBLE);
            String url = "http://shop-api.example/ClientApi/share.php?act=remark_list&debug=true&api_version=1.0"
                    + "&share_id=%s&from_id=%s&count=%s";
            // from_id is left empty and count is set to 10.
            url = String.format(url, shareItem.id, "", "10");
            mAbHttpUtil.get(url, new AbStringHttpResponseListener() {
                @Override
                public void onSuccess(int statusCode, String content) {
                    try {
                        ResponseBean.ShareRemarkListResponse response = new Gson().fromJson(content, ResponseBean.ShareRemarkListResponse.class);
                        // Assignment replaces any earlier list instead of merging, so reopening
                        // the panel discards remarks prepended by a send.
                        shareItem.shareRemarkList = response.info;
                        mAdapter.notifyDataSetChanged();
                    } catch (Exception e) {
                    }
                }

                @Override
                public void onFinish() {
                    // Hides the indicator however the request ended.
                    mProgressBar.setVisibility(View.GONE);
                }
            });
        }

    }

    /**
     * Called for taps on an item's content; empty here so subclasses can override it.
     */
    protected void onContentClick(ShareItem shareItem) {

    }

    private String buildTransaction(final String type) {
        // A null type gives only the milliseconds; otherwise the type is the prefix. Two calls in
        // the same millisecond with the same type get the same value.
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    /**
     * Callback required by IWeiboHandler.Response; the Weibo share result is not used.
     */
    @Override
    public void onResponse(BaseResponse baseResponse) {

    }

}
