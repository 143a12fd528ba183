/*
 * Final step of WeChat account binding: the user sets a password, which is posted together with
 * the session id received from WXBindingActivity. On success WXCompleteVerifyResponseListener
 * stores the returned user info in MyApplication. It also saves the login name and the entered
 * password in the loginInfo preferences, then finishes with RESULT_OK so the earlier binding
 * screen closes too. As on that screen, a visible progress bar marks a request in flight and is
 * hidden in the listener's onFinish.
 */
package com.dallara.atp.android.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dallara.atp.android.util.Util;

import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.dallara.atp.android.MyApplication;
import com.dallara.atp.android.bean.ResponseBean;
import com.dallara.atp.android.util.ResultUtil;
import com.dallara.fulicenter.R;
import com.google.gson.Gson;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import org.json.JSONObject;

public class WXSavePasswordActivity extends BaseActivity {
    @ViewInject(R.id.img_bg)
    private ImageView backgroundImage;

    @ViewInject(R.id.nick_name)
    private TextView nickNameView;

    @ViewInject(R.id.password)
    private TextView passwordView;

    @ViewInject(R.id.repeat_password)
    private TextView repeatPasswordView;
    
    /**
     * Taken from the session_id extra and sent in the query so the server can match this post to
     * the verified phone.
     */
    private String sessionId;
    /**
     * Kept after submit because the listener saves it to preferences on success.
     */
    private String password;
    private String repeatPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wx_save_password);
        ViewUtils.inject(this);
        createProgressBar();
        initMiddleTitle("绑定");
        Util.loadImg(this, backgroundImage, "wx_binding_bg.jpg");

        // Needs the nick_name extra, since its length bounds the coloured span that starts after
        // the 3-character prefix.
        String nickName = getIntent().getStringExtra("nick_name");
        SpannableString sp = new SpannableString(String.format("亲爱的%s\n为了更好的为您服务 请绑定手机号", nickName));
        sp.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.orange1)), 3, nickName.length() + 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        nickNameView.setText(sp);
        
        sessionId = getIntent().getStringExtra("session_id");
    }

    @Override
    @OnClick({R.id.left_title_layout, R.id.terms_of_service, R.id.privacy_policy, R.id.submit_btn})
    public void onClick(View v) {
       
        switch (v.getId()) {
            case R.id.left_title_layout:
                finish();
                break;
            case R.id.submit_btn:
            	password = passwordView.getText().toString();
        		// Only emptiness is checked for each field; both values are posted exactly as
        		// entered.
        		if(TextUtils.isEmpty(password)){
        			Util.showToast("请输入密码");
        			return;
        		}
        		repeatPassword = repeatPasswordView.getText().toString();
        		if(TextUtils.isEmpty(repeatPassword)){
    				Util.showToast("请输入重复密码");
    				return;
    			}
            	submitPassword();
                break;
            case R.id.terms_of_service: {
                Intent i = new Intent(this, ProcotolActivity.class);
                i.putExtra("title", "悦购服务条款");
                i.putExtra("filePath", "serviceprotocol.jpg");
                i.putExtra("baseHeight", 16340);
                startActivity(i);
                break;
            }
            case R.id.privacy_policy: {
                Intent i = new Intent(this, ProcotolActivity.class);
                i.putExtra("title", "隐私条款");
                i.putExtra("baseHeight", 7023);
                i.putExtra("filePath", "privacyprotocol.jpg");
                startActivity(i);
                break;
            }
        }

        // Reached after a submit that passed its checks or after the other buttons. An empty field
        // returns before this line.
        super.onClick(v);
    }
    
    private void submitPassword(){
    	// Ignores taps while a post is already in flight.
    	if(mProgressBar.getVisibility() == View.GONE){
    		mProgressBar.setVisibility(View.VISIBLE);
    		AbRequestParams params = new AbRequestParams();
    		params.put("password", password);
    		// The repeated entry is sent as next_password alongside password.
    		params.put("next_password", repeatPassword);
    		String api = String.format("https://api.shop.example/ClientApi/user.php?api_version=1.0&debug=true&act=complete_wx_varify&session_id=%s", sessionId);
    		mAbHttpUtil.post(api, params, new WXCompleteVerifyResponseListener(this));
    	}
    }

    /** The account is bound: the user is logged in and the binding screens close. */
    static class WXCompleteVerifyResponseListener extends AbStringHttpResponseListener {
        private final WXSavePasswordActivity activity;

        WXCompleteVerifyResponseListener(WXSavePasswordActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onSuccess(int statusCode, String content) {
            try {
                // The body is read twice: ResultUtil decides success, then Gson maps it to
                // UserInfoResponse, whose info holds the user. A parse failure is caught and
                // printed, and the screen stays open.
                if (ResultUtil.isSuccess(content)) {
                    ResponseBean.UserInfoResponse response = new Gson().fromJson(content,
                            ResponseBean.UserInfoResponse.class);
                    MyApplication.setUserInfo(response.info);
                    SharedPreferences sp = activity.getSharedPreferences("loginInfo", MODE_PRIVATE);
                    // commit() writes synchronously before the activity finishes. The saved name
                    // comes from the server reply and the password from the local field.
                    sp.edit().putString("loginName", response.info.user_name)
                            .putString("loginPassword", activity.password).commit();
                    // RESULT_OK makes WXBindingActivity's onActivityResult finish that screen as
                    // well.
                    activity.setResult(RESULT_OK);
                    activity.finish();
                } else {
                    Util.showToast(new JSONObject(content).getString("msg"));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            super.onSuccess(statusCode, content);
        }

        @Override
        public void onFinish() {
            // Clears the busy flag whatever the outcome.
            activity.mProgressBar.setVisibility(View.GONE);
            super.onFinish();
        }
    }
}
