/*
 * Lets the user write a feedback message of at most 400 characters and send it to the shop API
 * with their user id. The screen closes once the server reports success. The progress view made by
 * createProgressBar doubles as a busy flag, so tapping send while a request runs does nothing.
 */
package com.dallara.atp.android.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ab.http.AbStringHttpResponseListener;
import com.dallara.atp.android.MyApplication;
import com.dallara.atp.android.util.ResultUtil;
import com.dallara.atp.android.util.Util;
import com.dallara.fulicenter.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.net.URLEncoder;

public class AdviseActivity extends BaseActivity {

	@ViewInject(R.id.advise_msg)
	private EditText adviseMsgView;
	@ViewInject(R.id.right_title)
	private TextView rightTitle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_advise);
		ViewUtils.inject(this); // 注入view和事件

		initMiddleTitle("信息输入");

		rightTitle.setText(getString(R.string.send));

		createProgressBar();
		adviseMsgView.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			// Cuts anything past 400 characters after each edit; for example, pasting 450
			// characters keeps the first 400. Deleting from the Editable triggers this watcher
			// again, and that second call finds 400 and stops.
			@Override
			public void afterTextChanged(Editable s) {
				try {
					if (adviseMsgView.length() > 400) {
						Util.showToast("信息不能大于400个字符。");
						adviseMsgView.getText().delete(400,
								adviseMsgView.getText().length());
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

	}

	@Override
	@OnClick({ R.id.right_title, R.id.left_title_layout })
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.right_title:
			if (mProgressBar.getVisibility() == View.GONE) {
				// Trimmed first, so a message of only spaces counts as empty.
				String msg = adviseMsgView.getText().toString().trim();

				if (TextUtils.isEmpty(msg)) {
					Util.showToast("请输入信息");
					break;
				}
				try {
					// Encoded for the query string; if encoding fails, the raw text is sent.
					msg = URLEncoder.encode(msg, "utf-8");
				} catch (Exception e) {
					e.printStackTrace();
				}
				mProgressBar.setVisibility(View.VISIBLE);
				mAbHttpUtil
						.get(String
								.format("http://shop-api.example/ClientApi/user.php?api_version=1.0&act=add_message&msg=%s&user_id=%s&debug=true",
										msg, MyApplication.getCurrentUserId()),
								new AbStringHttpResponseListener() {

									@Override
									public void onSuccess(int statusCode,
											String content) {
										// Hides the progress view before checking the result, so a
										// failed send can be retried.
										mProgressBar.setVisibility(View.GONE);
										try {
											if (ResultUtil.isSuccess(content)) {
												Util.showToast("留言发送成功");
												finish();
											} else {
												Util.showToast("发送失败");
											}
										} catch (Exception e) {

										}
										super.onSuccess(statusCode, content);
									}

									// Clears the busy flag on failure too, so send works again.
									public void onFailure(int statusCode,
											String content, Throwable error) {
										mProgressBar.setVisibility(View.GONE);
										super.onFailure(statusCode, content,
												error);
									};

								});
			}

			break;
		case R.id.left_title_layout:
			finish();
			break;

		}
		super.onClick(v);
	}

}
