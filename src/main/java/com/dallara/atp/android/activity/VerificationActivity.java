/*
 * Runs the step of phone registration that checks the SMS code: it shows the phone number passed
 * in the launching intent, lets the user ask for a new SMS code, and sends the typed code to the
 * server's complete_registration action. Both requests reuse the phone number and session_id read
 * in onCreate and the HTTP helper assigned there, so no click handler can work before onCreate has
 * run. On success the returned user info is saved as JSON, and the activity finishes with
 * RESULT_OK so the caller knows registration is done.
 */
package com.dallara.atp.android.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ab.http.AbHttpUtil;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.util.AbAppUtil;
import com.dallara.atp.android.bean.ResponseBean;
import com.dallara.atp.android.util.ResultUtil;
import com.dallara.atp.android.util.Util;
import com.dallara.fulicenter.R;
import com.google.gson.Gson;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.event.OnClick;

import org.json.JSONObject;

public class VerificationActivity extends BaseActivity {

	private String phoneNumber;
	private String session_id;
	private EditText codeEditText;
	private TextView phoneView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.verification);
		ViewUtils.inject(this);
		initMiddleTitle("注册验证");
		// These two extras are read once here and go into the query string of every request this
		// activity makes.
		phoneNumber = getIntent().getStringExtra("phone");
		session_id = getIntent().getStringExtra("session_id");
		phoneView = (TextView) findViewById(R.id.verification_phone);
		codeEditText = (EditText) findViewById(R.id.verification_code);

		findViewById(R.id.verification_finish).setOnClickListener(this);
		findViewById(R.id.verification_resend).setOnClickListener(this);
		// Tapping the content area reaches the verification_content case in onClick, which hides
		// the soft keyboard.
		findViewById(R.id.verification_content).setOnClickListener(this);

		phoneView.setText(phoneNumber);
		// send and finishVerification both call this helper, so it must be assigned before any
		// click can reach them.
		mAbHttpUtil = AbHttpUtil.getInstance(this);

	}

	/**
	 * Asks the server to text a fresh code for the stored phone and session; a "result" of
	 * "success" shows a confirmation toast, and any other value shows the server's "msg" text.
	 */
	private void send() {
		String url = String.format(
				"https://api.shop.example/ClientApi/user.php?act=sendsms&debug=true&api_version=1.0&mobile=%s&session_id=%s",
				phoneNumber, session_id);
		mAbHttpUtil.get(url, new AbStringHttpResponseListener() {

			@Override
			public void onSuccess(int statusCode, String content) {
				super.onSuccess(statusCode, content);
				// Content that is not JSON, or has no "result" or "msg" key, throws inside this
				// try and is dropped, so the user sees no toast at all.
				try {
					JSONObject jsonObject = new JSONObject(content);
					if (TextUtils.equals(jsonObject.getString("result"),
							"success")) {
						Util.showToast("验证码已发送的您的手机上");
					} else {
						Util.showToast(jsonObject.getString("msg"));
					}
				} catch (Exception e) {

				}

			}

			@Override
			public void onFinish() {
				super.onFinish();

			}
		});
	}

	/**
	 * The code goes into the query string exactly as typed, next to the same phone number and
	 * session_id used by send.
	 */
	private void finishVerification(String code) {

		String url = String.format(
				"https://api.shop.example/ClientApi/user.php?act=complete_registration&debug=true&api_version=1.0&mobile=%s&code=%s&session_id=%s",
				phoneNumber, code, session_id);
		mAbHttpUtil.get(url, new AbStringHttpResponseListener() {
			@Override
			public void onSuccess(int statusCode, String content) {

				super.onSuccess(statusCode, content);
				try {
					// Any response that ResultUtil rejects is reported to the user as a wrong
					// code, whatever the server's actual reason was.
					if (ResultUtil.isSuccess(content)) {
						Gson gson = new Gson();

						ResponseBean.UserInfoResponse response = gson
								.fromJson(content,
										ResponseBean.UserInfoResponse.class);

						Util.showToast(response.msg);
						SharedPreferences preferences = getSharedPreferences(
								"userInfo", MODE_PRIVATE);
						// Only the info part of the response is stored, turned back into JSON
						// under "bean"; commit writes it synchronously, before finish runs.
						preferences.edit()
								.putString("bean", gson.toJson(response.info))
								.commit();

						setResult(RESULT_OK);
						finish();
					} else {
						Util.showToast("验证码错误");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}

			@Override
			public void onFinish() {
				super.onFinish();

			}
		});
	}

	/**
	 * left_title_layout reaches this method through the annotation and ViewUtils.inject; the other
	 * three ids reach it through the listeners set in onCreate.
	 */
	@OnClick(R.id.left_title_layout)
	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.left_title_layout:
			finish();
			break;
		case R.id.verification_resend:
			send();
			break;
		case R.id.verification_finish:
			// An empty field shows a prompt and sends no request.
			if (codeEditText.getText().length() > 0) {
				finishVerification(codeEditText.getText().toString());
			} else {
				Util.showToast("请输入验证码！");
			}

			break;
		case R.id.verification_content:
			new AbAppUtil().closeSoftInput(this);
			break;
		default:
			break;
		}

		// Runs after every case, including the ones that have just called finish.
		super.onClick(v);
	}
}
