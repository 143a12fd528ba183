/*
 * Base for the app's activities: it reports each resume and pause to the analytics agent, fills a
 * title bar from the left_title, middle_title and right_title views, sends the side buttons'
 * clicks to onClick for subclasses to override, throttles taps through canClick, and handles
 * WeChat login. loginWithWeixin sends an authorization request through the WeChat SDK, and wxLogin
 * sends a code to the server's wx_login action and stores the user it returns. mAbHttpUtil is
 * ready after onCreate, but mProgressBar exists only after createProgressBar, which wxLogin needs.
 */
package com.dallara.atp.android.activity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ab.http.AbHttpUtil;
import com.ab.http.AbStringHttpResponseListener;
import com.dallara.atp.android.MyApplication;
import com.dallara.atp.android.bean.ResponseBean;
import com.dallara.atp.android.util.ProgressDialogUtils;
import com.dallara.atp.android.util.Util;
import com.dallara.fulicenter.R;
import com.dallara.fulicenter.wxapi.WXEntryActivity;
import com.google.gson.Gson;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

public class BaseActivity extends Activity implements View.OnClickListener {

    /**
     * Time in milliseconds of the last click canClick accepted; it starts at 0, so the first check
     * passes.
     */
    protected long clickTime;
    protected AbHttpUtil mAbHttpUtil;

    /**
     * Null until createProgressBar runs; subclasses also test its visibility to tell whether a
     * request is in flight.
     */
    protected View mProgressBar;
    protected ImageView mLeftTitle;
    protected TextView mLeftText;
    protected View mRightTitle;
    protected TextView mMiddleTitle;

    protected IWXAPI mWeixinAPI;
    protected static final int THUMB_SIZE = 120;

    public static final String WX_LOGIN_ACTION = "com.dallara.fulicenter.wxlogin";

    /**
     * Run by wxLogin only when the server answers with result "success", after the login data is
     * saved and before the message toast.
     */
    public interface Callback {
        public void callback();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mAbHttpUtil = AbHttpUtil.getInstance(this);

    }

    @Override
    protected void onResume() {
        super.onResume();
        //友盟
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        //友盟
        MobclickAgent.onPause(this);
    }

    protected void createProgressBar() {
        mProgressBar = ProgressDialogUtils.createActivityIndicator(this);
        mProgressBar.setVisibility(View.GONE);
    }
    
    // Accept at most one click per second
    protected boolean canClick() {
        long currentTime = System.currentTimeMillis();
        // Example: after a click accepted at 5000 ms, one at 5600 ms is refused and leaves
        // clickTime unchanged, while one at 6000 ms passes because 1000 is not below 1000.
        if(currentTime - clickTime < 1000) {
            return false;
        }
        clickTime = currentTime;
        return true;
    }

    @Override
    public void onClick(View v) {
    }

    protected void initLeftTitle(int resId) {
        // left_title is cast to ImageView here but to TextView in initLeftTitleText, so the
        // layout's view must match the helper used or the cast throws ClassCastException.
        mLeftTitle = (ImageView)findViewById(R.id.left_title);
        mLeftTitle.setImageResource(resId);
        mLeftTitle.setOnClickListener(this);
    }

    protected void initRightTitle(int resId) {
        mRightTitle = (TextView)findViewById(R.id.right_title);
        mRightTitle.setBackgroundResource(resId);
        mRightTitle.setOnClickListener(this);
    }
    
    protected void initLeftTitleText(String str) {
        mLeftText = (TextView)findViewById(R.id.left_title);
        mLeftText.setText(str);
    }

    protected void initMiddleTitle(String str) {
        mMiddleTitle = (TextView)findViewById(R.id.middle_title);
        mMiddleTitle.setText(str);
    }

    protected void initTitle(int leftId, String name, int rightId) {
        // A zero id skips that side and leaves its field null; the middle title is always set, so
        // any layout using this needs a middle_title view.
        if(leftId > 0) {
            initLeftTitle(leftId);
        }
        if(rightId > 0) {
            initRightTitle(rightId);
        }
        initMiddleTitle(name);
    }

    protected int getResourceColor(int resId) {
        return getResources().getColor(resId);
    }

    protected void wxLogin(String code, final Callback back) {
        // Throws NullPointerException unless createProgressBar ran first.
        mProgressBar.setVisibility(View.VISIBLE);
        String url = String.format("https://api.shop.example/ClientApi/user.php?act=wx_login&debug=true&api_version=1.0&code=%s", code);
        mAbHttpUtil.get(url, new AbStringHttpResponseListener() {
            @Override
            public void onSuccess(int statusCode, final String response) {
                try {
                    JSONObject obj = new JSONObject(response);
                    String result = obj.getString("result");
                    // On success the body is parsed again into UserInfoResponse, the user is
                    // stored app-wide, and name and password are written synchronously by commit
                    // to the "loginInfo" preferences before the callback runs.
                    if(TextUtils.equals(result, "success")){
                        Gson gson = new Gson();
                        ResponseBean.UserInfoResponse res = gson.fromJson(response, ResponseBean.UserInfoResponse.class);
                        MyApplication.setUserInfo(res.info);
                        SharedPreferences sp = getSharedPreferences("loginInfo", MODE_PRIVATE);
                        sp.edit().putString("loginName", res.info.user_name).putString("loginPassword", res.info.password).commit();
                        back.callback();
                    }
                    // The server message is shown on success and failure alike; any exception
                    // above, such as a missing field, skips the rest of this block, toast
                    // included.
                    String msg = obj.getString("msg");
                    Util.showToast(msg);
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

    protected void loginWithWeixin() {
        String wxId = "YOUR_WECHAT_APP_ID";
        if(mWeixinAPI == null) {
            mWeixinAPI = WXAPIFactory.createWXAPI(this, wxId, false);
        }

        if(!mWeixinAPI.isWXAppInstalled()) {
            Util.showToast("请安装微信后再登录！");
        }else {
            mWeixinAPI.registerApp(wxId);
            // send oauth request
            final SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo";
            req.state = WXEntryActivity.LOGIN_STATE;
            mWeixinAPI.sendReq(req);
        }

    }


}
