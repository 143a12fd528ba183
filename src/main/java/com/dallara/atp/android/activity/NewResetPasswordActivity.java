/*
 * Second step of the password reset. It reads phoneNumber, session_id and code from the starting
 * Intent, checks that both password fields are filled and equal, then posts the new password with
 * those three values in the query string. On a "success" result it returns RESULT_OK and finishes,
 * which also makes NewForgetPasswordActivity close; on any other result it shows the server's msg.
 */
package com.dallara.atp.android.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.dallara.atp.android.util.Util;
import com.dallara.fulicenter.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import org.json.JSONObject;

public class NewResetPasswordActivity extends BaseActivity {

	@ViewInject(R.id.img_bg)
	private ImageView imgBgView;

	@ViewInject(R.id.reset_password_pw)
	private EditText mPassword;

	@ViewInject(R.id.reset_password_pw_again)
	private EditText mPasswordAgain;

	private String phoneNumber;

	private String session_id;

	private String code;
	private String password;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_reset_password);
		ViewUtils.inject(this);
		phoneNumber = getIntent().getStringExtra("phoneNumber");
		session_id = getIntent().getStringExtra("session_id");
		code = getIntent().getStringExtra("code");
		createProgressBar();
		initMiddleTitle("重置密码");
	}

	/**
	 * bg_bottom has no case in the switch, so its clicks only reach super.onClick.
	 */
	@OnClick({ R.id.reset_password_fix, R.id.bg_bottom, R.id.left_title_layout })
	@Override
	public void onClick(View v) {
		if (canClick()) {
			switch (v.getId()) {
			case R.id.left_title_layout:
				finish();
				break;
			case R.id.reset_password_fix:
				password = mPassword.getText().toString();
				// The empty-field and mismatch branches return early and skip super.onClick; a
				// valid pair starts fixPassword and then falls through to it.
				if (password.length() == 0
						|| mPasswordAgain.getText().length() == 0) {
					Util.showToast("请输入密码");
					return;
				}
				if (TextUtils.equals(password, mPasswordAgain.getText()
						.toString())) {
					fixPassword();
				} else {
					Util.showToast("两次输入的密码不一样");
					return;
				}
				break;
			default:
				break;
			}
		}
		super.onClick(v);
	}

	/**
	 * 修改密码
	 */
	private void fixPassword() {
		mProgressBar.setVisibility(View.VISIBLE);
		AbRequestParams params = new AbRequestParams();
		// The same string fills both new_password and next_password, since onClick has already
		// checked that the two fields match.
		params.put("new_password", password);
		params.put("next_password", password);
		mAbHttpUtil
				.post(String.format("https://api.mallapp.example/ClientApi/user.php?act=forgot_password&debug=true&api_version=1.0&session_id=%s&mobile=%s&code=%s",
						session_id, phoneNumber, code), params,
						new AbStringHttpResponseListener() {

							@Override
							public void onSuccess(int statusCode, String content) {
								super.onSuccess(statusCode, content);
								try {
									JSONObject jsonObject = new JSONObject(
											content);
									if (TextUtils
											.equals(jsonObject
													.getString("result"),
													"success")) {
										Util.showToast("密码修改成功");
										// RESULT_OK is what the forget-password screen's
										// onActivityResult waits for before it finishes too.
										setResult(RESULT_OK);
										finish();
									} else {
										Util.showToast(jsonObject
												.getString("msg"));
									}
								} catch (Exception e) {
								}
							}

							@Override
							public void onFinish() {
								super.onFinish();
								mProgressBar.setVisibility(View.GONE);
							}
						});
	}
}
