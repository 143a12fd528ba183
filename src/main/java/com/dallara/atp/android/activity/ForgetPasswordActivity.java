/*
 * Collects a mobile number, asks the server to send a verification code to it, and on success
 * opens the reset screen with the returned session id and the number. The reset screen is started
 * for a result. When it returns RESULT_OK, this screen passes RESULT_OK back to its own caller and
 * closes, so the whole flow finishes in one step.
 */
package com.dallara.atp.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.ab.http.AbStringHttpResponseListener;
import com.ab.util.AbStrUtil;
import com.dallara.atp.android.util.Util;
import com.dallara.fulicenter.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import org.json.JSONObject;

public class ForgetPasswordActivity extends BaseActivity {

	private EditText mEditText;

	private String phoneStr;
	@ViewInject(R.id.img_bg)
	private ImageView imgBgView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.forget_password);
		ViewUtils.inject(this);
		initMiddleTitle("忘记密码");
		createProgressBar();
		mEditText = (EditText) findViewById(R.id.forget_password_edittext);
		findViewById(R.id.forget_password_btn).setOnClickListener(this);
		Util.loadImg(this, imgBgView, "welcome.jpg");
	}

	@Override
	@OnClick(R.id.img_all)
	public void onClick(View v) {
		// canClick guards the whole switch; when it returns false no request is sent, though the
		// base onClick still runs.
		if (canClick()) {
			switch (v.getId()) {
			case R.id.left_title_layout:
				finish();
				break;
			case R.id.forget_password_btn:
				phoneStr = mEditText.getText().toString().trim();
				// The number is trimmed first, so input of only spaces counts as empty.
				if (phoneStr.length() == 0) {
					Util.showToast(getString(R.string.toast_phone_empty));
					return;
				}

				if (!AbStrUtil.isMobileNo(phoneStr)) {
					Util.showToast(getString(R.string.toast_phone_error));
					return;
				}
				sendCommand();
				break;
			}
		}
		super.onClick(v);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (RESULT_OK == resultCode) {
			setResult(RESULT_OK);
			finish();
		}
	}

	private void sendCommand() {
		mProgressBar.setVisibility(View.VISIBLE);
		// phoneStr goes into the query unencoded; it has already passed the mobile number check.
		String url = String.format("https://api.goodsmall.example/ClientApi/user.php?act=sendvfc&debug=true&api_version=1.0&mobile=%s", phoneStr);
		mAbHttpUtil.get(url, new AbStringHttpResponseListener() {

			@Override
			public void onSuccess(int statusCode, String content) {
				super.onSuccess(statusCode, content);
				try {
					JSONObject jsonObject = new JSONObject(content);
					// getString throws if result is absent; the empty catch below then drops the
					// response with no toast.
					String result = jsonObject.getString("result");
					if (TextUtils.equals(result, "success")) {
						Util.showToast("验证码已经发送到您的手机");
						Intent intent = new Intent(ForgetPasswordActivity.this,
								ResetPasswordActivity.class);
						intent.putExtra("session_id", jsonObject
								.getJSONObject("info").getString("session_id"));
						intent.putExtra("phoneNumber", phoneStr);
						// Request code 0; onActivityResult checks only the result code.
						startActivityForResult(intent, 0);
					} else {
						Util.showToast(jsonObject.getString("msg"));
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
