/*
 * Resets a forgotten password for a phone number using an SMS code. onCreate reads phoneNumber and
 * session_id from the launching intent and immediately starts a 60-second countdown that keeps the
 * get-code button disabled. send requests a new code and restarts that countdown. The fix button
 * validates the form into code and password, then fixPassword posts them with the session id; on
 * success it returns RESULT_OK and closes.
 */
package com.dallara.atp.android.activity;

import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.dallara.atp.android.util.Util;
import com.dallara.fulicenter.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import org.json.JSONObject;

public class ResetPasswordActivity extends BaseActivity{
    @ViewInject(R.id.get_code)
    private TextView getCodeBtn;

    @ViewInject(R.id.reset_password_code)
    private EditText mCode;
    @ViewInject(R.id.reset_password_pw)
    private EditText mPassword;
    @ViewInject(R.id.reset_password_pw_again)
    private EditText mPasswordAgain;

    @ViewInject(R.id.img_bg)
    private ImageView imgBgView;

    /**
     * Both are filled once in onCreate from the phoneNumber and session_id extras and are reused
     * by both send and fixPassword.
     */
    private String session_id;
    private String phoneNumber;
    /**
     * onClick sets these from the form just before fixPassword runs, and fixPassword reads them
     * back.
     */
    private String code;
    private String password;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.reset_password);
        ViewUtils.inject(this);

        phoneNumber = getIntent().getStringExtra("phoneNumber");
        session_id = getIntent().getStringExtra("session_id");

        createProgressBar();
        initMiddleTitle("重置密码");
        Util.loadImg(this,imgBgView,"welcome.jpg");
        // Starting the countdown here disables get_code for the first 60 seconds, before send is
        // ever called.
        new WaittingTask().execute();
    }

    // 获取验证码按钮的60秒倒计时
    class WaittingTask extends AsyncTask<Void,Integer,Boolean> {
        @Override
        protected void onPreExecute() {
            getCodeBtn.setText("60秒");
            getCodeBtn.setTextColor(getResources().getColor(R.color.textcolor_2));
            // While the button is disabled, a click on it cannot reach send, so no new code can be
            // requested during the countdown.
            getCodeBtn.setEnabled(false);
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            // Re-enables get_code once the loop ends, so another code can be requested.
            getCodeBtn.setText("重新获取");
            getCodeBtn.setTextColor(getResources().getColor(R.color.orange1));
            getCodeBtn.setEnabled(true);
            super.onPostExecute(aBoolean);
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            // Receives 59 down to 0 from doInBackground, replacing the 60 set in onPreExecute.
            getCodeBtn.setText(String.format("%s秒",values[0]));
            super.onProgressUpdate(values);
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            int i = 60;
            // Because of the post-decrement, the test sees 60 down to 1 while i becomes 59 down to
            // 0. That gives 60 one-second sleeps and progress values from 59 to 0, about a minute
            // in all.
            while(i-- > 0) {
                try {
                    Thread.sleep(1000);
                    publishProgress(i);
                } catch (Exception e) {
                    e.printStackTrace();
                    break;
                }
            }
            return true;
        }
    }

    private void send() {
        // The countdown starts first, so the button is disabled before the request goes out.
        new WaittingTask().execute();
        mProgressBar.setVisibility(View.VISIBLE);
        mAbHttpUtil.get(String.format(
                "https://api.example/ClientApi/user.php?act=sendsms&debug=true&api_version=1.0&mobile=%s&session_id=%s",
                phoneNumber,
                session_id),
                new AbStringHttpResponseListener(){
                    @Override
                    public void onSuccess(int statusCode, String content) {
                        super.onSuccess(statusCode, content);
                        try {
                            JSONObject jsonObject = new JSONObject(content);
                            if(TextUtils.equals(jsonObject.getString("result"), "success")){
                                Util.showToast("验证码已发送的您的手机上");
                            }else {
                                // On failure the server's msg text is shown.
                                Util.showToast(jsonObject.getString("msg"));
                            }
                        }catch (Exception e){
                        }
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        mProgressBar.setVisibility(View.GONE);
                    }
                }
        );
    }

    private void fixPassword() {
        mProgressBar.setVisibility(View.VISIBLE);
        AbRequestParams params = new AbRequestParams();
        // The same password goes into both fields, since onClick has already checked that the two
        // entries match.
        params.put("new_password", password);
        params.put("next_password", password);
        mAbHttpUtil.post(String.format(
                "https://api.example/ClientApi/user.php?act=forgot_password&debug=true&api_version=1.0&session_id=%s&mobile=%s&code=%s",
                session_id,
                phoneNumber,
                Uri.encode(code)),
                params,
                new AbStringHttpResponseListener(){
                    @Override
                    public void onSuccess(int statusCode, String content) {
                        super.onSuccess(statusCode, content);
                        try {
                            JSONObject jsonObject = new JSONObject(content);
                            if(TextUtils.equals(jsonObject.getString("result"), "success")){
                                Util.showToast("密码修改成功");
                                // RESULT_OK tells the caller that the password changed before this
                                // screen closes.
                                setResult(RESULT_OK);
                                finish();
                            }else {
                                Util.showToast(jsonObject.getString("msg"));
                            }
                        }catch (Exception e){
                        }
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        mProgressBar.setVisibility(View.GONE);
                    }
                }
        );
    }


    @Override
    @OnClick({R.id.get_code, R.id.img_bg, R.id.left_title_layout, R.id.reset_password_fix})
    public void onClick(View v) {
        if(canClick()) {
            switch (v.getId()) {
                case R.id.left_title_layout:
                    finish();
                    break;
                case R.id.get_code:
                    send();
                    break;
                case R.id.reset_password_fix:
                    // The checks run in order: code not empty, both passwords not empty, then
                    // equal. Each failure shows a toast and returns, which also skips
                    // super.onClick for that click.
                    code = mCode.getText().toString();
                    if (code.length() == 0) {
                        Util.showToast("请输入验证码");
                        return;
                    }
                    password = mPassword.getText().toString();
                    if (password.length() == 0 || mPasswordAgain.getText().length() == 0) {
                        Util.showToast("请输入密码");
                        return;
                    }
                    if (!TextUtils.equals(password, mPasswordAgain.getText().toString())) {
                        Util.showToast("两次输入的密码不一样");
                        return;
                    }

                    fixPassword();
                    break;
                default:
                    break;
            }
        }
        super.onClick(v);
    }
}
