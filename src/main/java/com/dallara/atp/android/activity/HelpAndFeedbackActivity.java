/*
 * Lets the user send a feedback message with optional contact details to the add_message endpoint,
 * and closes on success.
 */
package com.dallara.atp.android.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.ab.http.AbStringHttpResponseListener;
import com.dallara.atp.android.util.ResultUtil;
import com.dallara.atp.android.util.Util;
import com.dallara.fulicenter.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.net.URLEncoder;

/**
 * 反馈意见
 */
public class HelpAndFeedbackActivity extends BaseActivity
{

	@ViewInject(R.id.help_feedback_content)
	private EditText contentView;

	@ViewInject(R.id.help_feedback_number)
	private EditText numberView;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_help_feedback);
		ViewUtils.inject(this);
		initMiddleTitle("反馈意见");
		createProgressBar();
	}

	@Override
	@OnClick({ R.id.img_all, R.id.submit_btn })
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.left_title_layout:
			finish();
			break;
		case R.id.submit_btn:
			String msg = contentView.getText().toString().trim();
			if (TextUtils.isEmpty(msg))
			{
				Util.showToast("请输入反馈信息");
				return;
			}
			// Contact may be empty; only the message is required.
			String contact = numberView.getText().toString().trim();
			// A visible progress bar marks a request in flight, so further taps are ignored until
			// it finishes.
			if (mProgressBar.getVisibility() == View.GONE)
			{
				mProgressBar.setVisibility(View.VISIBLE);
				// 参数转码
				try
				{
					// Both values go in the query string, so they are URL-encoded; if encoding
					// fails the raw text is used.
					msg = URLEncoder.encode(msg, "utf-8");
					contact = URLEncoder.encode(contact, "utf-8");
				} catch (Exception e)
				{
					e.printStackTrace();
				}
				mAbHttpUtil.get(String.format("http://api.goodsmall.example/ClientApi/user.php?act=add_message&debug=true&api_version=1.0&msg=%s&contact=%s", msg,
						contact), new AbStringHttpResponseListener()
				{

					@Override
					public void onSuccess(int statusCode, String content)
					{
						try
						{
							if (ResultUtil.isSuccess(content))
							{
								Util.showToast("提交成功");
								// Closes only on success; on failure the typed text stays for
								// another try.
								finish();
							} else
							{
								Util.showToast("提交失败");
							}
						} catch (Exception e)
						{
							e.printStackTrace();
						}
						mProgressBar.setVisibility(View.GONE);
						super.onSuccess(statusCode, content);
					}

					@Override
					public void onFinish()
					{
						mProgressBar.setVisibility(View.GONE);
						super.onFinish();
					}

				});
			}
			break;
		}
		super.onClick(v);
	}
}
