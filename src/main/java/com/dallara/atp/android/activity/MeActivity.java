/*
 * Builds the signed-in user's profile screen. onCreate binds views through xUtils injection,
 * labels each menu row, prepares two image option sets, registers a refresh receiver and opens a
 * per-user preferences file. Each onResume starts server requests whose callbacks write into the
 * shared userInfoBean, store it back in MyApplication when the user id matches, and redraw through
 * refreshUI. Row badges compare server counts with the counts saved in countSp when each row was
 * last tapped. Tapping the cover image starts a camera or gallery flow that goes through
 * CropperActivity and ends in a multipart upload handled in onActivityResult.
 */
package com.dallara.atp.android.activity;

import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ab.http.AbStringHttpResponseListener;
import com.dallara.atp.android.MyApplication;
import com.dallara.atp.android.bean.ResponseBean;
import com.dallara.atp.android.bean.UserInfoBean;
import com.dallara.atp.android.util.Constants;
import com.dallara.atp.android.util.ResultUtil;
import com.dallara.atp.android.util.Util;
import com.dallara.fulicenter.R;
import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.http.client.multipart.HttpMultipartMode;
import com.lidroid.xutils.http.client.multipart.MultipartEntity;
import com.lidroid.xutils.http.client.multipart.content.ContentBody;
import com.lidroid.xutils.http.client.multipart.content.FileBody;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.io.File;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Relies on BaseActivity for mAbHttpUtil, mProgressBar, createProgressBar, initMiddleTitle and the
 * base onClick.
 */
public class MeActivity extends BaseActivity {

    /**
     * Broadcast action that makes a live instance fetch user details and notify counts again; the
     * receiver exists only when a user was stored at creation.
     */
    public static final String REFRESH_ACTION = "com.dallara.atp.android.activity.MeActivity.refresh";

    @ViewInject(R.id.me_userinfo_item)
    private LinearLayout userinfoItem;
    @ViewInject(R.id.me_address_item)
    private LinearLayout addressItem;
    @ViewInject(R.id.me_coupon_item)
    private LinearLayout couponItem;
    @ViewInject(R.id.me_message_item)
    private LinearLayout messageItem;
    @ViewInject(R.id.me_favorites_item)
    private LinearLayout favoritesItem;
    @ViewInject(R.id.me_collected_item)
    private LinearLayout me_collected_item;
    @ViewInject(R.id.me_shared_item)
    private LinearLayout me_shared_item;
    @ViewInject(R.id.me_share_item)
    private LinearLayout shareItem;
    @ViewInject(R.id.me_attention_item)
    private LinearLayout attentionItem;
    @ViewInject(R.id.me_weixin_item)
    private LinearLayout weixinItem;
    @ViewInject(R.id.me_point_item)
    private LinearLayout pointItem;
    @ViewInject(R.id.me_quit_btn)
    private LinearLayout me_quit_btn;
    @ViewInject(R.id.me_invite_item)
    private LinearLayout inviteItem;
    /**
     * Badge that getNewMessageCount shows with the sum of unread messages and share notices, or
     * hides when that sum is not above zero.
     */
    @ViewInject(R.id.new_message_count)
    private TextView newMessageCount;
    /**
     * Maps a row's view id, as text, to the count stored when that row was last tapped;
     * setInfoCount diffs the server count against it.
     */
    private SharedPreferences countSp;

    @ViewInject(R.id.user_avatar)
    private ImageView userAvatarView;
    @ViewInject(R.id.user_bk)
    private ImageView userBgView;
    @ViewInject(R.id.user_name)
    private TextView userNameView;
    @ViewInject(R.id.user_attention)
    private TextView userAttentionView;
    @ViewInject(R.id.user_fans)
    private TextView userFansView;
    @ViewInject(R.id.user_share)
    private TextView userShareView;

    /**
     * Title-bar view whose click onClick turns into ShareListMessageActivity.
     */
    @ViewInject(R.id.right_title)
    private View rightTitle;

    /**
     * One shared ImageLoader instance draws both the avatar and the cover image.
     */
    protected ImageLoader imageLoader = ImageLoader.getInstance();

    private DisplayImageOptions options;
    private DisplayImageOptions roundAvatarOptions;

    /**
     * Working copy of the user's info; network callbacks change it in place, and refreshUI reloads
     * it from MyApplication on every call.
     */
    private UserInfoBean userInfoBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_me);
        initMiddleTitle("个人中心");
        // Must run after setContentView so the injected ids resolve against the inflated layout
        // and the @OnClick handlers get attached.
        ViewUtils.inject(this);

        createProgressBar();

        // With no stored user info the rows keep their layout defaults, no receiver is registered
        // and countSp is left unset.
        userInfoBean = MyApplication.getUserInfo();
        if (userInfoBean != null) {
            // Rows given true show their arrow; favorites and my-posts use the three-argument
            // overload and get none; the WeChat row passes false because tapping it copies text
            // rather than opening a screen.
            setItemInfo(userinfoItem, "个人信息设置", R.drawable.myinfo, true);
            setItemInfo(messageItem, "客服消息", R.drawable.message, true);
            setItemInfo(addressItem, "地址管理", R.drawable.address ,true);
            setItemInfo(couponItem, "乐享券", R.drawable.fls, true);
            setItemInfo(favoritesItem, "收藏商品", R.drawable.magic);
            setItemInfo(me_collected_item, "收藏", R.drawable.collection, true);
            setItemInfo(me_shared_item, "我的发布", R.drawable.commit_middle);
            setItemInfo(attentionItem, "关注乐享社微博", R.drawable.sina, true);
            setItemInfo(weixinItem, "微信公众号：sampleshop", R.drawable.wechat, false);
            setItemInfo(shareItem, "分享乐享社", R.drawable.share2, true);
            setItemInfo(inviteItem, "邀请好友", R.drawable.share2, true);
            setItemInfo(me_quit_btn, "设置", R.drawable.config, true);
            setItemInfo(pointItem, "积分", R.drawable.integral, true);

            // Cover options: a loading placeholder, a default cover for an empty or failed URI,
            // memory cache only, and RGB_565, which uses two bytes per pixel instead of four.
            options = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.drawable.goodsdetail_image_bk)
                    .showImageForEmptyUri(R.drawable.myviewtitlebk_default)
                    .showImageOnFail(R.drawable.myviewtitlebk_default)
                    .cacheInMemory(true)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .build();

            // Avatar options: the default avatar for loading, empty and failed cases, a corner
            // radius of 360 to draw it rounded, and caching on disk as well as in memory.
            roundAvatarOptions = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.drawable.default_avatar)
                    .showImageForEmptyUri(R.drawable.default_avatar)
                    .showImageOnFail(R.drawable.default_avatar)
                    .cacheInMemory(true)
                    .displayer(new RoundedBitmapDisplayer(360))
                    .cacheOnDisk(true)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .build();

            // Paired with unregisterReceiver in onDestroy, whose try block covers instances where
            // this line never ran.
            registerReceiver(refreshReceiver, new IntentFilter(REFRESH_ACTION));

            // The file name carries the current user id so badge baselines stay separate per
            // account, e.g. user 42 uses countSp42.
            countSp = getSharedPreferences("countSp" + MyApplication.getCurrentUserId(), Context.MODE_PRIVATE);
        }
    }

    @Override
    protected void onResume() {
        // Starts three requests each time the screen comes back; refreshUI draws the cached info
        // at once and runs again when loadUserinfo and loadNotifyCount answer, so the header can
        // be drawn up to three times.
        loadUserinfo();
        loadNotifyCount();
        refreshUI();
        getNewMessageCount();
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        try {
            // unregisterReceiver throws IllegalArgumentException for a receiver that was never
            // registered, which is the case when onCreate found no user; the catch absorbs it.
            unregisterReceiver(refreshReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    /**
     * Refreshes only the user details and notify counts, not the new-message badge; it is
     * registered without a handler, so it runs on the main thread and its requests may touch
     * views.
     */
    private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (TextUtils.equals(intent.getAction(), REFRESH_ACTION)) {
                loadUserinfo();
                loadNotifyCount();
            }
        }
    };

    private void getNewMessageCount() {
        // GETs the unread counts for the current user; info.count plus info.share_count gives the
        // badge, e.g. 2 and 3 show 5, while 0 and 0 hide it.
        String url = String.format("http://api.sampleshop.example/ClientApi/message.php?act=get_new_message_count&debug=true&api_version=1.0&user_id=%s",
                MyApplication.getCurrentUserId());
        mAbHttpUtil.get(url, new AbStringHttpResponseListener() {

            @Override
            public void onSuccess(int statusCode, String content) {
                try {
                    // Non-JSON content or a missing info, count or share_count throws here, and
                    // the badge keeps its previous state.
                    JSONObject object = new JSONObject(content);
                    JSONObject infoObject = object.getJSONObject("info");
                    int count = infoObject.getInt("count");
                    int shareCount = infoObject.getInt("share_count");

                    int all = count + shareCount;
                    if (all > 0) {
                        newMessageCount.setVisibility(View.VISIBLE);
                        newMessageCount.setText(String.valueOf(all));
                    } else {
                        newMessageCount.setVisibility(View.GONE);
                    }
                } catch (Exception ex) {

                }
                super.onSuccess(statusCode, content);
            }

        });
    }

    private void refreshUI() {
        try {
            // Reloads from MyApplication so changes saved by callbacks or by other screens show
            // up; if that returns null, the first field access throws and nothing below runs.
            userInfoBean = MyApplication.getUserInfo();

            imageLoader.displayImage(userInfoBean.avatar, userAvatarView, roundAvatarOptions);
            imageLoader.displayImage(userInfoBean.custom_bg, userBgView, options);

            // The cover spans the screen width with a 5:4 ratio, e.g. 1080 px wide gives 1080 * 4
            // / 5 = 864 px high.
            userBgView.getLayoutParams().width = MyApplication.screenWidth;
            userBgView.getLayoutParams().height = MyApplication.screenWidth * 4 / 5;

            // Shows the account name when nick is null or empty.
            userNameView.setText(TextUtils.isEmpty(userInfoBean.nick) ? userInfoBean.user_name : userInfoBean.nick);
            userAttentionView.setText(userInfoBean.attention_count);
            userFansView.setText(userInfoBean.follow_count);
            userShareView.setText(userInfoBean.share_total);

            // Util.parseInt converts each server count before it is diffed against the baseline
            // that onClick stores for the same row.
            setInfoCount(pointItem, Util.parseInt(userInfoBean.integral_points));
            setInfoCount(couponItem, Util.parseInt(userInfoBean.bonus_count));
            setInfoCount(me_collected_item, Util.parseInt(userInfoBean.new_share_count));
            setInfoCount(messageItem, Util.parseInt(userInfoBean.new_message_count));
        } catch (Exception ex) {
        }
    }

    // Shows how much the count has grown since the value stored when the item was last opened.
    private void setInfoCount(LinearLayout layout, int count) {
        // The key is the row's view id as text, the same key onClick writes when that row is
        // tapped.
        String key = String.valueOf(layout.getId());
        int value = countSp.getInt(key, 0);

        TextView countView = (TextView) layout
                .findViewById(R.id.info_count);
        // Hidden first, so a badge from an earlier draw disappears unless the checks below show it
        // again.
        countView.setVisibility(View.GONE);
        // Shown only when the count rose above the baseline: stored 3 and now 7 shows +4; stored 7
        // and now 5 gives -2 and stays hidden; a count of 0 is always hidden.
        if (count > 0 && count != value) {
            int result = count - value;
            if(result > 0) {
                countView.setText("+" + String.valueOf(result));
                countView.setVisibility(View.VISIBLE);
            }
        }
    }

    private void setItemInfo(View itemView, String info, int iconResId,
                             boolean isArrow) {
        setItemInfo(itemView, info, iconResId);
        // Only switches the arrow on; false leaves it as the row layout sets it.
        if (isArrow) {
            itemView.findViewById(R.id.info_arrow).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Path of the camera output file, set just before the camera starts and read back when
     * CAMERA_WITH_DATA returns.
     */
    private String mCapureFilenameString;
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results other than RESULT_OK, such as a cancelled camera or crop, skip every case and
        // only reach super.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case Constants.PHOTO_PICKED_WITH_DATA:
                    // The gallery returns a content URI; Util.getRealPathFromURI turns it into a
                    // file path because CropperActivity takes a path extra, and the crop result
                    // comes back as CAMERA_CROP_DATA.
                    Uri selectedImage = data.getData();
                    Intent intent = new Intent(MeActivity.this, CropperActivity.class);
                    intent.putExtra("path", Util.getRealPathFromURI(this, selectedImage));
                    startActivityForResult(intent, Constants.CAMERA_CROP_DATA);
                    break;
                case Constants.CAMERA_CROP_DATA:
                    // Stays visible until onFailure, onStopped or onSuccess hides it; if building
                    // the request throws, the catch below leaves it visible.
                    mProgressBar.setVisibility(View.VISIBLE);
                    try {
                        RequestParams params = new RequestParams();
                        // Multipart body in STRICT mode with a fixed boundary and the platform's
                        // default charset.
                        MultipartEntity multipartEntity = new MultipartEntity(HttpMultipartMode.STRICT, "--293iosfksdfkiowjksdf31jsiuwq003s02dsaffafass3qw", Charset.defaultCharset());
                        // Parts are gathered as field name to list of bodies and then added one by
                        // one; with the single cropped file this yields one part named image[].
                        HashMap<String, ArrayList<ContentBody>> mutiFileParams = new HashMap<String, ArrayList<ContentBody>>();
                        ArrayList<ContentBody> fileBodies = new ArrayList<ContentBody>();
                        // The cropper returns the cropped file's path in the path extra; the same
                        // final path is used again after success to show the image locally.
                        final String filePath = data.getStringExtra("path");
                        fileBodies.add(new FileBody(new File(filePath), "image/jpeg"));
                        mutiFileParams.put("image[]", fileBodies);

                        for (Map.Entry<String, ArrayList<ContentBody>> entry : mutiFileParams.entrySet()) {
                            ArrayList<ContentBody> filelist = entry.getValue();
                            if (filelist != null) {
                                for (ContentBody contentBody : filelist) {
                                    multipartEntity.addPart(entry.getKey(), contentBody);
                                }
                            }
                        }

                        params.setBodyEntity(multipartEntity);
                        HttpUtils http = new HttpUtils();
                        // 30000 ms, so the upload gives up after 30 seconds.
                        http.configTimeout(30000);
                        http.send(HttpRequest.HttpMethod.POST,
                                String.format("http://api.sampleshop.example/ClientApi/user.php?act=upload_bg&debug=true&api_version=1.0&user_id=%s",
                                        MyApplication.getCurrentUserId()),
                                params,
                                new RequestCallBack<String>() {

                                    @Override
                                    public void onFailure(HttpException error, String msg) {
                                        mProgressBar.setVisibility(View.GONE);
                                        // Any transport error shows the generic network error
                                        // text; the current cover stays as it was.
                                        Util.showToast(getString(R.string.net_error));
                                    }

                                    @Override
                                    public void onStopped() {
                                        mProgressBar.setVisibility(View.GONE);
                                        super.onStopped();
                                    }

                                    @Override
                                    public void onSuccess(ResponseInfo<String> responseInfo) {
                                        mProgressBar.setVisibility(View.GONE);
                                        try {
                                            // Only a reply that ResultUtil accepts changes the
                                            // cover; on any other reply the progress bar just
                                            // hides.
                                            if (ResultUtil.isSuccess(responseInfo.result)) {
                                                // Shows the local cropped file at once and stores it
                                                // as custom_bg with a file URI, so refreshUI keeps
                                                // showing it until loadUserinfo writes the server
                                                // value.
                                                imageLoader.displayImage("file:///" + filePath, userBgView, options);
                                                UserInfoBean tempUserInfo = MyApplication.getUserInfo();
                                                tempUserInfo.custom_bg = "file:///" + filePath;
                                                MyApplication.setUserInfo(tempUserInfo);
                                            }
                                        } catch (Exception ex) {

                                        }
                                    }
                                });
                    } catch (Exception e) {

                    }
                    break;
                case Constants.CAMERA_WITH_DATA:
                    // The camera wrote to the path chosen before launch, since EXTRA_OUTPUT means
                    // the result intent carries no image; that path goes to the cropper, which
                    // returns as CAMERA_CROP_DATA.
                    Intent cropIntent = new Intent(MeActivity.this, CropperActivity.class);
                    cropIntent.putExtra("path", mCapureFilenameString);
                    startActivityForResult(cropIntent, Constants.CAMERA_CROP_DATA);
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void setItemInfo(View itemView, String info, int iconResId) {
        // Each row layout must contain info_icon and info_text; the icon is set as the view's
        // background, not as an image source.
        itemView.findViewById(R.id.info_icon).setBackgroundResource(iconResId);
        ((TextView) itemView.findViewById(R.id.info_text)).setText(info);
    }

    /**
     * xUtils routes only the ids listed here to this method; any other id never reaches it.
     */
    @OnClick(
            {R.id.user_attention_layout, R.id.user_fans_layout,
                    R.id.user_share_layout, R.id.right_title, R.id.user_bk, R.id.me_orderlist_item,
                    R.id.me_recommend_layout, R.id.me_point_item,
                    R.id.me_coupon_item, R.id.me_favorites_item,
                    R.id.me_collected_item, R.id.me_userinfo_item,
                    R.id.me_address_item, R.id.me_message_item,
                    R.id.me_contact_item, R.id.me_invite_item,
                    R.id.me_attention_item, R.id.me_weixin_item,
                    R.id.me_quit_btn, R.id.user_avatar})
    @Override
    public void onClick(View v) {
        String key;
        switch (v.getId()) {
            case R.id.right_title:
                startActivity(new Intent(MeActivity.this, ShareListMessageActivity.class));
                break;
            case R.id.user_bk:
                // Offers camera, gallery or cancel; both image choices come back through
                // onActivityResult with the request codes handled there.
                Util.showBaseDialog(MeActivity.this, "设置封面", null, null, "照相机拍照", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            // The output URI is made first and its path kept in
                            // mCapureFilenameString for the CAMERA_WITH_DATA case; any failure is
                            // only logged and no camera starts.
                            Uri uri = Util.getOutputImageFileUri(MeActivity.this);

                            mCapureFilenameString = uri.getPath();
                            Intent intent = new Intent(
                                    android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
                            intent.putExtra(android.provider.MediaStore.EXTRA_OUTPUT,
                                    uri);
                            startActivityForResult(intent,
                                    Constants.CAMERA_WITH_DATA);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, "从照片库选择", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent i = new Intent(
                                Intent.ACTION_PICK,
                                android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        startActivityForResult(i, Constants.PHOTO_PICKED_WITH_DATA);
                    }
                }, "取消", null).show();
                break;
            case R.id.user_avatar:
                startActivity(UserInfoActivity.class);
                break;
            case R.id.user_attention_layout: {
                Intent intent = new Intent(MeActivity.this, UserListActivity.class);
                // The type extra tells UserListActivity which list to show: 0 from the attention
                // row, 1 from the fans row.
                intent.putExtra("type", 0);
                startActivity(intent);
                break;
            }
            case R.id.user_fans_layout: {
                Intent intent = new Intent(MeActivity.this, UserListActivity.class);
                intent.putExtra("type", 1);
                startActivity(intent);
                break;
            }
            case R.id.user_share_layout: {
                // Same activity as the collected row, which passes type 0; this one passes 1.
                Intent intent = new Intent(MeActivity.this, MyCollectedOrSharedListActivity.class);
                intent.putExtra("type", 1);
                startActivity(intent);
                break;
            }
            case R.id.me_orderlist_item:
                startActivity(OrderListActivity.class);
                break;
            case R.id.me_recommend_layout:
                startActivity(RecommendActivity.class);
                break;
            case R.id.me_point_item:
                // Baseline saved before leaving: with integral_points 12, the key stores 12, so on
                // return the badge stays hidden until the server count rises past 12.
                key = String.valueOf(pointItem.getId());
                countSp.edit().putInt(key, Util.parseInt(userInfoBean.integral_points)).commit();
                startActivity(MyIntegralActivity.class);
                break;
            case R.id.me_coupon_item:
                key = String.valueOf(couponItem.getId());
                // Same baseline step for coupons, using bonus_count.
                countSp.edit().putInt(key, Util.parseInt(userInfoBean.bonus_count)).commit();
                startActivity(BonusActivity.class);
                break;
            case R.id.me_favorites_item:
                startActivity(CollectListActivity.class);
                break;
            case R.id.me_collected_item:
                key = String.valueOf(me_collected_item.getId());
                // Same baseline step for collected items, using new_share_count.
                countSp.edit().putInt(key, Util.parseInt(userInfoBean.new_share_count)).commit();
                Intent intent = new Intent(MeActivity.this, MyCollectedOrSharedListActivity.class);
                intent.putExtra("type", 0);
                startActivity(intent);
                break;
            case R.id.me_userinfo_item:
                startActivity(UserInfoActivity.class);
                break;
            case R.id.me_address_item:
                startActivity(AddressManageActivity.class);
                break;
            case R.id.me_message_item:
                key = String.valueOf(messageItem.getId());
                // Same baseline step for messages, using new_message_count.
                countSp.edit().putInt(key, Util.parseInt(userInfoBean.new_message_count)).commit();
                startActivity(MyMessageActivity.class);
                break;
            case R.id.me_contact_item:
                try {
                    // DIAL opens the dialer with the number filled in and places no call; if no
                    // app handles the intent, the catch shows a toast.
                    startActivity(new Intent("android.intent.action.DIAL",
                            Uri.parse("tel:02100000000")));
                } catch (Exception ex) {
                    Util.showToast("无法拨打电话！");
                }
                break;
            case R.id.me_invite_item:
                startActivity(RecommendActivity.class);
                break;
            case R.id.me_attention_item:
                Intent webIntent = new Intent(MeActivity.this, WebActivity.class);
                webIntent.putExtra("title", "乐享社微博");
                webIntent.putExtra("url", "http://weibo.example/u/1000000000");
                startActivity(webIntent);
                break;
            case R.id.me_weixin_item:
                ClipboardManager copy = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                // Copies the account name as plain text with no label instead of opening another
                // app.
                ClipData clipData = ClipData.newPlainText(null, "sampleshop");
                copy.setPrimaryClip(clipData);
                Util.showToast("已复制微信公众号");
                break;
            case R.id.me_quit_btn:
                startActivity(SettingActivity.class);
                break;
        }
        // Runs after every case, so the base class also sees each click.
        super.onClick(v);
    }

    /**
     * Shortcut for screens that need no extras.
     */
    private void startActivity(Class<?> clazz) {
        Intent intent = new Intent(MeActivity.this, clazz);
        startActivity(intent);
    }

    private void loadNotifyCount() {
        // GETs points, unread messages, new shares and coupon counts for the current user; these
        // four bean fields feed the badges in refreshUI.
        String url = String.format("http://api.sampleshop.example/ClientApi/message.php?act=get_notify_count&user_id=%s&debug=true&api_version=1.0",
                MyApplication.getCurrentUserId());
        mAbHttpUtil.get(url, new AbStringHttpResponseListener() {

            @Override
            public void onSuccess(int statusCode, String content) {
                try {
                    JSONObject jsonObject = new JSONObject(content);
                    JSONObject object = jsonObject.getJSONObject("info");

                    // getString throws if a field is missing, leaving any fields set earlier in
                    // this block changed but the bean not saved.
                    userInfoBean.integral_points = object.getString("integral_points");
                    userInfoBean.new_message_count = object.getString("new_message_count");
                    userInfoBean.new_share_count = object.getString("new_share_count");
                    userInfoBean.bonus_count = object.getString("bonus_count");

                    // The bean is saved back only while it belongs to the current user, so data
                    // held for one account is never stored after the current id has changed.
                    if(TextUtils.equals(userInfoBean.user_id, MyApplication.getCurrentUserId())) {
                        MyApplication.setUserInfo(userInfoBean);
                    }
                    refreshUI();
                } catch (Exception ex) {

                }
                super.onSuccess(statusCode, content);
            }

            @Override
            public void onFinish() {
                // onFinish hides the progress bar whichever way the request ended, including
                // failure.
                mProgressBar.setVisibility(View.GONE);
                super.onFinish();
            }

        });
    }

    private void loadUserinfo() {
        // Requests the current user's own detail record, passing the same id as both user and
        // operator.
        String url = String.format("http://api.sampleshop.example/ClientApi/user.php?act=user_detail&debug=true&api_version=1.0&user_id=%s&operator_id=%s",
                MyApplication.getCurrentUserId(), MyApplication.getCurrentUserId());
        mAbHttpUtil.get(url, new AbStringHttpResponseListener() {

            @Override
            public void onSuccess(int statusCode, String content) {
                try {
                    // A malformed body or a null info throws here or on the next line, before any
                    // field is changed.
                    ResponseBean.UserInfoResponse response = new Gson().fromJson(content, ResponseBean.UserInfoResponse.class);
                    // Only these five fields are copied; the rest of userInfoBean keeps its
                    // earlier values.
                    userInfoBean.nick_name = response.info.nick;
                    userInfoBean.attention_count = response.info.attention_count;
                    userInfoBean.follow_count = response.info.follow_count;
                    userInfoBean.avatar = response.info.avatar;
                    userInfoBean.custom_bg = response.info.custom_bg;

                    if(TextUtils.equals(userInfoBean.user_id, MyApplication.getCurrentUserId())) {
                        MyApplication.setUserInfo(userInfoBean);
                    }
                    refreshUI();
                } catch (Exception ex) {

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
}
