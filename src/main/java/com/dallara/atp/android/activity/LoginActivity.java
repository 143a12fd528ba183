/*
 * Validates a phone number and password, posts them to the login endpoint, and on success stores
 * the returned user info in MyApplication and returns RESULT_OK to the caller. checkData must run
 * first because it fills phoneStr and passwordStr, which sendLoginCommand and its callback read.
 * The username travels in the URL, while the password goes in the POST body. A progress dialog is
 * shown while the request runs and is cleared in onFinish.
 */
package com.dallara.atp.android.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.util.AbAppUtil;
import com.dallara.atp.android.MyApplication;
import com.dallara.atp.android.bean.ResponseBean;
import com.dallara.atp.android.util.ProgressDialogUtils;
import com.dallara.atp.android.util.ResultUtil;
import com.dallara.atp.android.util.Util;
import com.dallara.fulicenter.R;
import com.google.gson.Gson;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

public class LoginActivity extends BaseActivity {

	private String phoneStr;

	private String passwordStr;

	@ViewInject(R.id.login_mobile_phone)
	private EditText phoneView;

	@ViewInject(R.id.login_password)
	private EditText passwordView;
	@ViewInject(R.id.img_bg)
	private ImageView imgBgView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		ViewUtils.inject(LoginActivity.this);
		Util.loadImg(this, imgBgView, "welcome.jpg");
	}

	@Override
	@OnClick({ R.id.login_forget_password, R.id.login_btn, R.id.content,
			R.id.img_all })
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_title_layout:
			finish();
			break;
		case R.id.content:
			new AbAppUtil().closeSoftInput(this);
			break;
		case R.id.login_forget_password:
			Intent intent = new Intent(this, ForgetPasswordActivity.class);
			// Started for a result; the forgot-password flow returns RESULT_OK after a completed
			// reset.
			startActivityForResult(intent, 0);

			break;
		// No break follows, but this is the last case, so control simply reaches the base onClick.
		case R.id.login_btn:
			if (checkData()) {
				sendLoginCommand();
			}
		}
		super.onClick(v);
	}

	private void sendLoginCommand() {
		// 密码放在请求体里，由参数转码
		AbRequestParams params = new AbRequestParams();
		params.put("pwd", passwordStr);
		String url = String.format("https://api.goodsmall.example/ClientApi/user.php?act=do_login&debug=true&api_version=1.0&username=%s", phoneStr);
		mAbHttpUtil.post(url, params, new AbStringHttpResponseListener() {

			@Override
			public void onSuccess(int statusCode, String content) {
				super.onSuccess(statusCode, content);
				try {
					if (ResultUtil.isSuccess(content)) {
						Gson gson = new Gson();
						ResponseBean.UserInfoResponse userInfo = gson.fromJson(content,
								ResponseBean.UserInfoResponse.class);
						MyApplication.setUserInfo(userInfo.info);
						setResult(RESULT_OK);
						SharedPreferences sp = getSharedPreferences(
								"loginInfo", MODE_PRIVATE);
						// Saves the entered phone number and password in the private loginInfo
						// preferences; commit writes synchronously before finish.
						sp.edit()
								.putString("loginName", phoneStr)
								.putString("loginPassword", passwordStr)
								.commit();
						finish();
					} else {
						Util.showToast("用户名或密码错误");
					}
				} catch (Exception e) {
				}
			}

			@Override
			public void onFailure(int statusCode, String content,
					Throwable error) {
				Util.showToast(getString(R.string.net_error));
				super.onFailure(statusCode, content, error);
			}

			@Override
			public void onFinish() {
				ProgressDialogUtils.cleanAllProgressDialog();
				super.onFinish();
			}
		});
		// Shown after the request is queued; the callbacks run later, and onFinish clears the
		// dialog once the response or failure is handled.
		ProgressDialogUtils.showProgressDialog(this, "登录中...");
	}

	/**
	 * Trimmed so leading or trailing spaces never reach the request or the empty checks.
	 */
	private String getTextViewData(TextView view) {
		return view.getText().toString().trim();
	}

	private boolean checkData() {
		phoneStr = getTextViewData(phoneView);

		passwordStr = getTextViewData(passwordView);

		if (phoneStr.length() == 0) {
			Util.showToast("请输入手机号码");
			return false;
		}

		// Accepts only 11-character strings starting with 1; e.g. 13812345678 passes, while
		// 1381234567 (10 digits) fails. Characters other than digits are not checked.
		if (!phoneStr.startsWith("1") || phoneStr.length() != 11) {
			Util.showToast(getString(R.string.toast_phone_error));
			return false;
		}

		if (passwordStr.length() == 0) {
			Util.showToast("请输入密码");
			return false;
		}
		return true;
	}
}
