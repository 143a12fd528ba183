/*
 * Runs the first step of changing the signed-in user's password by SMS code, using user_name from
 * MyApplication.getUserInfo() as the phone number. The first tap on get_code calls sendCommand,
 * which asks the server to send a code and stores the returned session_id; later taps call send,
 * which resends with that session. Next calls checkCode, which verifies the entered code and, on
 * success, opens NewResetPasswordActivity with the code, phone and session_id. When that screen
 * returns RESULT_OK, this one returns RESULT_OK and finishes. WaittingTask runs the 60-second
 * countdown on the get-code button after each send.
 */
package com.dallara.atp.android.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ab.http.AbStringHttpResponseListener;
import com.dallara.atp.android.MyApplication;
import com.dallara.atp.android.util.Util;
import com.dallara.fulicenter.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import org.json.JSONObject;

public class NewForgetPasswordActivity extends BaseActivity {

	@ViewInject(R.id.forget_password_phone)
	private TextView phoneView;

	@ViewInject(R.id.new_forget_password_info)
	private TextView infoView;

	@ViewInject(R.id.get_code)
	private TextView getCodeBtn;

	@ViewInject(R.id.code_input)
	private EditText codeInputView;

	/**
	 * Null until sendCommand succeeds. Once set, it switches get_code from sendCommand to send,
	 * and checkCode overwrites it with the session_id from the verify reply.
	 */
	private String session_id;

	private String phoneStr;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_forget_password);
		ViewUtils.inject(this);
		initMiddleTitle("修改密码");
		phoneStr = MyApplication.getUserInfo().user_name;
		// Masks characters 3 to 7, so "13812345678" shows as "138******678". substring(8) needs
		// user_name to have at least 8 characters.
		phoneView.setText(phoneStr.substring(0, 3) + "******"
				+ phoneStr.substring(8));
		createProgressBar();
	}

	@OnClick({ R.id.left_title_layout, R.id.get_code,
			R.id.forget_password_next_btn })
	@Override
	public void onClick(View v) {
		if (canClick()) {
			switch (v.getId()) {
			case R.id.left_title_layout:
				finish();
				break;
			case R.id.get_code:
				// With no session yet, the first request must create one; after that, the stored
				// session is reused to resend.
				if (TextUtils.isEmpty(session_id)) {
					sendCommand();
				} else {
					send();
				}
				break;
			case R.id.forget_password_next_btn:
				checkCode();
				break;
			default:
				break;
			}
		}
		super.onClick(v);
	}

	private void checkCode() {
		String code = codeInputView.getText().toString().trim();
		if (TextUtils.isEmpty(code)) {
			Util.showToast("请输入验证码");
		} else if (mProgressBar.getVisibility() == View.GONE) {
			mProgressBar.setVisibility(View.VISIBLE);
			mAbHttpUtil
					.get(String
							.format("https://api.mallapp.example/ClientApi/user.php?act=check_code_v2&debug=true&api_version=1.0&code=%s&session_id=%s",
									codeInputView.getText().toString(),
									session_id),
							new AbStringHttpResponseListener() {

								@Override
								public void onSuccess(int statusCode,
										String content) {
									super.onSuccess(statusCode, content);
									try {
										JSONObject jsonObject = new JSONObject(
												content);
										if (TextUtils
												.equals(jsonObject
														.getString("result"),
														"success")) {
											// The session_id from the verify reply replaces the
											// one from sendCommand and is the one passed on to the
											// reset screen.
											session_id = jsonObject.getJSONObject("info").getString("session_id");
											Intent intent = new Intent(
													NewForgetPasswordActivity.this,
													NewResetPasswordActivity.class);
											intent.putExtra(
													"code",
													codeInputView.getText()
															.toString());
											intent.putExtra("phoneNumber",
													phoneStr);
											intent.putExtra("session_id",
													session_id);
											// Request code 0 is not checked in onActivityResult;
											// only resultCode matters there.
											startActivityForResult(intent, 0);
										} else {
											Util.showToast(jsonObject
													.getString("msg"));
										}
									} catch (Exception e) {
										e.printStackTrace();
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

	/**
	 * 根据手机号获取到session，同时向手机发送验证码
	 */
	private void sendCommand() {
		// Same busy-flag guard as checkCode: a tap while any request is running does nothing.
		if (mProgressBar.getVisibility() == View.GONE) {
			mProgressBar.setVisibility(View.VISIBLE);
			// The countdown starts when the request is sent, not when the reply arrives, and
			// disables getCodeBtn for its whole run.
			new WaittingTask().execute();
			mAbHttpUtil.get(
					String.format("https://api.mallapp.example/ClientApi/user.php?act=sendvfc&debug=true&api_version=1.0&mobile=%s",
							MyApplication.getUserInfo().user_name),
					new AbStringHttpResponseListener() {

						@Override
						public void onSuccess(int statusCode, String content) {
							super.onSuccess(statusCode, content);
							try {
								JSONObject jsonObject = new JSONObject(content);
								if (TextUtils.equals(
										jsonObject.getString("result"),
										"success")) {
									infoView.setText("我们已经发了验证码到您的手机");
									// Storing session_id here makes later get_code taps call send
									// instead of sendCommand.
									session_id = jsonObject.getJSONObject(
											"info").getString("session_id");
								} else {
									Util.showToast(jsonObject
											.getString("msg"));
								}
							} catch (Exception e) {
								e.printStackTrace();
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

	/**
	 * 发送验证码
	 */
	private void send() {
		// send has no busy-flag check; the countdown's disabled button is what blocks repeated
		// taps.
		new WaittingTask().execute();
		mProgressBar.setVisibility(View.VISIBLE);
		// 发送验证码
		mAbHttpUtil.get(String.format("https://api.mallapp.example/ClientApi/user.php?act=sendsms&debug=true&api_version=1.0&mobile=%s&session_id=%s", phoneStr,
				session_id), new AbStringHttpResponseListener() {

			@Override
			public void onSuccess(int statusCode, String content) {
				super.onSuccess(statusCode, content);
				try {
					JSONObject jsonObject = new JSONObject(content);
					if (TextUtils
							.equals(jsonObject.getString("result"), "success")) {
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
				mProgressBar.setVisibility(View.GONE);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 重置密码成功后，把结果传回并关闭本页
		if (RESULT_OK == resultCode) {
			setResult(RESULT_OK);
			finish();
		}
	}

	/**
	 * doInBackground sleeps one second at a time while onProgressUpdate writes the remaining
	 * seconds on the UI thread. onPostExecute then restores the label, colour and enabled state.
	 */
	class WaittingTask extends AsyncTask<Void, Integer, Boolean> {

		@Override
		protected void onPreExecute() {
			// The label reads 60 before the first tick, which arrives after one second.
			getCodeBtn.setText("60秒");
			getCodeBtn.setTextColor(getResources().getColor(R.color.textcolor_2));
			getCodeBtn.setEnabled(false);
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(Boolean result) {
			getCodeBtn.setText("重新获取");
			getCodeBtn.setTextColor(getResources().getColor(R.color.orange1));
			getCodeBtn.setEnabled(true);
			super.onPostExecute(result);
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			getCodeBtn.setText(String.format("%s秒", values[0]));
			super.onProgressUpdate(values);
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			int i = 60;
			while (i > 0) {
				try {
					Thread.sleep(1000);
					// The pre-decrement publishes 59 after the first second and 0 after the
					// sixtieth, which ends the loop.
					publishProgress(--i);
				} catch (Exception e) {
					e.printStackTrace();
					// An interrupt ends the countdown early, and onPostExecute re-enables the
					// button at once.
					break;
				}
			}
			return true;
		}

	}
}
