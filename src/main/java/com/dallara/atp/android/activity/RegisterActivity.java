/*
 * Lets a user register with a phone number and password, then moves them on to code verification.
 * A click on the register button runs checkData, which fills phoneStr and passwordStr; only if it
 * passes does sendRegisterCommand post the registration. Its success callback chains a second
 * request that asks the server to text a code, reusing the session id the registration returned.
 * That second success opens VerificationActivity for a result, and a RESULT_OK coming back closes
 * this screen as well.
 */
package com.dallara.atp.android.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.util.AbAppUtil;
import com.dallara.atp.android.util.Util;
import com.dallara.fulicenter.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import org.json.JSONObject;

/**
 *
 * 注册页的Activity
 *
 */
public class RegisterActivity extends BaseActivity{
    /**
     * These fields are bound by ViewUtils.inject in onCreate, so they hold null until that call
     * has run.
     */
    @ViewInject(R.id.register_mobile_phone)
    private EditText phoneView;
    @ViewInject(R.id.register_password)
    private EditText passwordView;
    @ViewInject(R.id.register_password_again)
    private EditText passwordAgainView;
    @ViewInject(R.id.register_code)
    private EditText codeView;

    /**
     * Both are captured by checkData and read later by the request callbacks; phoneStr is trimmed,
     * while passwordStr is kept exactly as typed.
     */
    private String phoneStr;
    private String passwordStr;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.register);
        // Injection must follow setContentView, because the annotated ids are looked up in the
        // inflated layout.
        ViewUtils.inject(this);
        initMiddleTitle("注册");
        // Creates mProgressBar, which sendRegisterCommand shows and hides, so it must exist before
        // the first register click.
        createProgressBar();
    }


    @Override
    @OnClick({R.id.register_content,R.id.register_btn,R.id.register_back,R.id.left_title_layout})
    public void onClick(View v) {
        // Only the handled ids are gated by canClick; super.onClick(v) below still runs for every
        // click.
        if(canClick()) {
            switch (v.getId()) {
                case R.id.register_content:
                    new AbAppUtil().closeSoftInput(this);
                    break;
                // Returning RESULT_OK with toLogin set to true lets the caller tell this exit
                // apart from the left_title_layout path, which finishes without setting a result.
                case R.id.register_back:
                    Intent intent = new Intent();
                    intent.putExtra("toLogin", true);
                    setResult(RESULT_OK, intent);
                    finish();
                    break;
                case R.id.register_btn:
                    // Registration is sent only when validation passes; on failure checkData has
                    // already shown a toast giving the reason.
                    if(checkData()) {
                        sendRegisterCommand();
                    }
                    break;
                case R.id.left_title_layout:
                    finish();
                    break;
                default:
                    break;
            }
        }
        super.onClick(v);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // requestCode is not checked, so any RESULT_OK result, such as one from the
        // VerificationActivity started with request 0, ends registration too.
        if(resultCode == RESULT_OK) {
            finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     *
     *  点击注册后 检查数据
     *       检测手机号与密码是否合法填写，两次密码是否一致
     *
     */
    private boolean checkData() {
        // Each failing branch shows one toast and leaves result false. The checks run phone empty,
        // phone shape, password empty, repeat empty, then mismatch, so only the first problem is
        // reported.
        boolean result = false;
        phoneStr = phoneView.getText().toString().trim();
        passwordStr = passwordView.getText().toString();
        if(TextUtils.isEmpty(phoneStr)) {
            Util.showToast(getString(R.string.toast_phone_empty));
        } else if (phoneStr.startsWith("1") && phoneStr.length() == 11) {
            if(TextUtils.isEmpty(passwordStr)) {
                Util.showToast(getString(R.string.toast_password_error));
            } else if (TextUtils.isEmpty(passwordAgainView.getText().toString())){
                Util.showToast(getString(R.string.toast_password_again_empty));
            } else if(!TextUtils.equals(passwordStr,passwordAgainView.getText().toString())){
                Util.showToast(getString(R.string.toast_password_different));
            } else {
                result = true;
            }
        } else {
            Util.showToast(getString(R.string.toast_phone_error));
        }
        return result;
    }
    /**
     *  发送注册命令，发送成功后异步请求验证码
     */
    private void sendRegisterCommand() {
        // The spinner is shown here and hidden only in the outer listener's onFinish.
        mProgressBar.setVisibility(View.VISIBLE);
        String code = codeView.getText().toString();
        AbRequestParams params = new AbRequestParams();
        // Both password fields carry the same value, since checkData has already confirmed that
        // the repeat matches.
        params.put("password", passwordStr);
        params.put("next_password", passwordStr);
        mAbHttpUtil.post(String.format(
                "https://api.example/ClientApi/user.php?act=user_register&debug=true&api_version=1.0&user_name=%s&user_rand=%s&invitation_code=%s",
                phoneStr,
                "",
                Uri.encode(code)),
                params,
                new AbStringHttpResponseListener() {
                    @Override
                    public void onSuccess(int statusCode, String content) {
                        super.onSuccess(statusCode, content);
                        try {
                            JSONObject jsonObject = new JSONObject(content);
                            // On success the response must carry info.session_id; getString throws
                            // if it is absent, and the empty catch below then drops the response
                            // without a toast.
                            if(TextUtils.equals("success",jsonObject.getString("result"))){
                                final String session_id = jsonObject.getJSONObject("info").getString("session_id");
                                // The SMS request reuses phoneStr and the session id from
                                // registration, so the code is tied to the session just created.
                                mAbHttpUtil.get(String.format(
                                        "https://api.example/ClientApi/user.php?act=sendsms&debug=true&api_version=1.0&mobile=%s&session_id=%s",
                                        phoneStr,
                                        session_id),
                                        new AbStringHttpResponseListener(){
                                            @Override
                                            public void onSuccess(int statusCode, String content) {
                                                super.onSuccess(statusCode, content);
                                                try {
                                                    JSONObject jsonObject = new JSONObject(content);
                                                    if(TextUtils.equals(jsonObject.getString("result"), "success")){
                                                        Util.showToast("验证码已发送的您的手机上");

                                                        // session_id and phone travel as extras, and the
                                                        // outcome comes back through onActivityResult.
                                                        Intent intent = new Intent(RegisterActivity.this,VerificationActivity.class);
                                                        intent.putExtra("session_id",session_id);
                                                        intent.putExtra("phone",phoneStr);
                                                        startActivityForResult(intent,0);
                                                    }else {
                                                        Util.showToast(jsonObject.getString("info"));
                                                    }
                                                }catch (Exception e){
                                                }
                                            }

                                            @Override
                                            public void onFinish() {
                                                super.onFinish();
                                            }
                                        }
                                );
                            }else {
                                // This one code gets a fixed user-exists toast; any other failure
                                // shows the server's msg field.
                                if(TextUtils.equals("0x02011",jsonObject.getString("code"))) {
                                    Util.showToast("用户已经存在！");
                                } else {
                                    Util.showToast(jsonObject.getString("msg"));
                                }
                            }
                        }catch (Exception e){
                        }
                    }

                    @Override
                    public void onFinish() {
                        // Hides the spinner when the registration request ends, whatever its
                        // outcome.
                        mProgressBar.setVisibility(View.GONE);
                        super.onFinish();
                    }
                });
    }
}
