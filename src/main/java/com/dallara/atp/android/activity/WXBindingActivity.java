/*
 * Drives the phone-binding step of a WeChat sign-in: the user enters a mobile number, requests an
 * SMS code and submits it for checking. requestSmsCode starts a 60-second countdown on the code
 * button and asks the server to send the code, and WXSmsResponseListener stores the session id
 * from that reply in sessionId. verifySmsCode sends the number, the code and that session id; on
 * success WXSmsCheckResponseListener opens WXSavePasswordActivity for a result. onActivityResult
 * then closes this screen with RESULT_OK once that screen returns RESULT_OK. The inherited
 * progress bar's visibility acts as a busy flag: a request only starts while it is GONE, and each
 * listener's onFinish hides it again.
 */
package com.dallara.atp.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dallara.atp.android.util.Util;

import com.ab.http.AbStringHttpResponseListener;
import com.dallara.atp.android.util.ResultUtil;
import com.dallara.fulicenter.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import org.json.JSONObject;

public class WXBindingActivity extends BaseActivity {
    @ViewInject(R.id.img_bg)
    private ImageView backgroundImage;

    @ViewInject(R.id.nick_name)
    private TextView nickNameView;

    @ViewInject(R.id.get_code_btn)
    private TextView getCodeButton;

    @ViewInject(R.id.mobile_phone)
    private TextView mobilePhoneView;

    @ViewInject(R.id.code)
    private TextView codeView;

    /**
     * Read from the inputs on click and kept so the request builders can put them into the query
     * string.
     */
    private String phone;
    private String code;
    /**
     * Empty until the send-code reply succeeds. The nested listener writes it directly, which is
     * why it is not private. Submitting before then sends an empty session_id.
     */
    String sessionId = "";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wx_binding);
        ViewUtils.inject(this);
        createProgressBar();
        initMiddleTitle("绑定");
        Util.loadImg(this, backgroundImage, "wx_binding_bg.jpg");

        // The nick_name extra is required: its length sets the end of the coloured span below, so
        // a missing extra fails here.
        String nickName = getIntent().getStringExtra("nick_name");
        SpannableString sp = new SpannableString(String.format("亲爱的%s\n为了更好的为您服务 请绑定手机号", nickName));
        // The span starts at 3, the length of the fixed prefix before %s, so only the nickname is
        // coloured. For a nickname of "Tom" it covers characters 3 to 6.
        sp.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.orange1)), 3, nickName.length() + 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        nickNameView.setText(sp);
    }

    @Override
    @OnClick({R.id.left_title_layout, R.id.terms_of_service, R.id.privacy_policy, R.id.get_code_btn, R.id.submit_btn})
    public void onClick(View v) {
        // Read on every click, even for buttons that never use it.
        phone = mobilePhoneView.getText().toString();
        switch (v.getId()) {
            case R.id.left_title_layout:
                finish();
                break;
            case R.id.get_code_btn:
                // An empty field gets its own prompt. Otherwise the number must be exactly 11
                // characters beginning with "1": "13800000000" passes, while "23800000000" or a
                // 10-character number is rejected. The digits are not otherwise checked.
                if (phone.length() == 0) {
                    Util.showToast("请输入手机号码");
                    return;
                } else if ((!phone.startsWith("1")) || (phone.length() != 11)) {
                    Util.showToast(getString(R.string.toast_phone_error));
                    return;
                }
                requestSmsCode();
                break;
            case R.id.submit_btn:
                if (phone.length() == 0) {
                    Util.showToast("请输入手机号码");
                    return;
                } else if ((!phone.startsWith("1")) || (phone.length() != 11)) {
                    Util.showToast(getString(R.string.toast_phone_error));
                    return;
                } else {
                    // Only reached once the phone passes the same checks used for requesting a
                    // code. An empty code stops here before any request is sent.
                    code = codeView.getText().toString();
                    if (TextUtils.isEmpty(code)) {
                        Util.showToast("请输入验证码");
                        return;
                    }
                }
                verifySmsCode();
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

        // Validation failures return above, so the base handler only runs for clicks that passed
        // their checks or had none.
        super.onClick(v);
    }

    private void requestSmsCode() {
        // A visible progress bar means a request is in flight, so a second tap does nothing
        // instead of starting another countdown and request.
        if (mProgressBar.getVisibility() == View.GONE) {
            // The countdown starts before the server answers, so the button stays disabled for the
            // full period even if sending fails.
            new SmsCountdownTask().execute();
            mProgressBar.setVisibility(View.VISIBLE);
            mAbHttpUtil.get(String.format("https://api.shop.example/ClientApi/user.php?api_version=1.0&debug=true&act=wx_sms&mobile=%s", phone), new WXSmsResponseListener(this));
        }
    }

    /**
     * Runs the resend countdown: the button is disabled and shows "60秒", is relabelled each second
     * from 59 down to 0, and is then re-enabled with its retry label.
     */
    class SmsCountdownTask extends AsyncTask<Void, Integer, Boolean> {
        @Override
        protected void onPreExecute() {
            getCodeButton.setText("60秒");
            getCodeButton.setTextColor(getResources().getColor(R.color.textcolor_2));
            getCodeButton.setEnabled(false);
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Boolean result) {
            getCodeButton.setText("重新获取");
            getCodeButton.setTextColor(getResources().getColor(R.color.orange1));
            getCodeButton.setEnabled(true);
            super.onPostExecute(result);
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            getCodeButton.setText(String.format("%s秒", values[0]));
            super.onProgressUpdate(values);
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // Each pass sleeps one second and publishes the remaining count, so the last value
            // shown is 0 before onPostExecute runs. An interrupted sleep ends the loop early, and
            // the button is re-enabled at once.
            int total = 60;
            while (total > 0) {
                try {
                    Thread.sleep(1000);
                    total--;
                    publishProgress(total);
                } catch (Exception e) {
                    e.printStackTrace();
                    break;
                }
            }
            return true;
        }
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	// WXSavePasswordActivity returns RESULT_OK after the account is bound and logged in.
    	// Passing it on lets the screen that started this one see the binding as done. Any other
    	// result, such as backing out, leaves this screen open. requestCode is not checked.
    	if(Activity.RESULT_OK == resultCode){
    		setResult(RESULT_OK);
    		finish();
    	}
    	super.onActivityResult(requestCode, resultCode, data);
    }

    private void verifySmsCode() {
        // Same busy check as requestSmsCode, so repeated taps on submit send only one check at a
        // time.
        if (mProgressBar.getVisibility() == View.GONE) {
            mProgressBar.setVisibility(View.VISIBLE);
            String api = String.format("https://api.shop.example/ClientApi/user.php?api_version=1.0&debug=true&act=check_wx_sms&mobile=%s&code=%s&session_id=%s", phone, code, sessionId);
            mAbHttpUtil.get(api, new WXSmsCheckResponseListener(this));
        }
    }

    /** The code was sent: keeps the session it belongs to. */
    static class WXSmsResponseListener extends AbStringHttpResponseListener {
        /**
         * The class is static, so it reaches the screen only through this reference. It uses it to
         * write sessionId and to hide the progress bar.
         */
        private final WXBindingActivity activity;

        WXSmsResponseListener(WXBindingActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onSuccess(int statusCode, String content) {
            try {
                JSONObject jsonObject = new JSONObject(content);
                // ResultUtil decides success from the raw text; on failure the server's msg field
                // is shown. A malformed body lands in the catch and shows nothing.
                if (ResultUtil.isSuccess(content)) {
                    // The session id sits under info.session_id. Both verifySmsCode and the
                    // password screen need it.
                    activity.sessionId = jsonObject.getJSONObject("info").getString("session_id");
                    Util.showToast("验证码已发送的您的手机上");
                } else {
                    Util.showToast(jsonObject.getString("msg"));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            super.onSuccess(statusCode, content);
        }

        @Override
        public void onFinish() {
            // Runs whether or not the request succeeded, clearing the busy flag so the user can
            // try again.
            activity.mProgressBar.setVisibility(View.GONE);
            super.onFinish();
        }
    }

    /** The code is right: the password is set next, and binding ends when that screen succeeds. */
    static class WXSmsCheckResponseListener extends AbStringHttpResponseListener {
        private final WXBindingActivity activity;

        WXSmsCheckResponseListener(WXBindingActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onSuccess(int statusCode, String content) {
            try {
                if (ResultUtil.isSuccess(content)) {
                    Intent intent = new Intent(activity, WXSavePasswordActivity.class);
                    // Both extras are forwarded: the next screen builds its greeting from the
                    // nickname and posts to the server with the session id.
                    intent.putExtra("nick_name", activity.getIntent().getStringExtra("nick_name"));
                    intent.putExtra("session_id", activity.sessionId);
                    // Started for a result so that onActivityResult above can close this screen
                    // when binding completes.
                    activity.startActivityForResult(intent, 0);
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
            activity.mProgressBar.setVisibility(View.GONE);
            super.onFinish();
        }
    }
}
