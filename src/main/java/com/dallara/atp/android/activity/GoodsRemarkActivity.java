/*
 * Shows the comment list for one goods item, lets the user post a comment, and returns the comment
 * count to its caller on leaving. Paging uses fromId: "0" loads the first page and replaces the
 * list, while a pull-up sets it to the last comment's id and appends the next page. After a
 * successful post, getNewData asks for comments newer than the first one shown and inserts them at
 * the top. The progress bar doubles as a busy flag, and a submit is ignored while it is visible.
 */
package com.dallara.atp.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.ab.http.AbStringHttpResponseListener;
import com.ab.util.AbAppUtil;
import com.dallara.atp.adatper.GoodsRemarkListAdapter;
import com.dallara.atp.android.MyApplication;
import com.dallara.atp.android.bean.GoodsRemarkBean;
import com.dallara.atp.android.bean.ResponseBean;
import com.dallara.atp.android.util.ResultUtil;
import com.dallara.atp.android.util.Util;
import com.dallara.fulicenter.R;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.net.URLEncoder;

public class GoodsRemarkActivity extends BaseActivity implements
		PullToRefreshBase.OnRefreshListener2<ListView>
{

	@ViewInject(R.id.mListView)
	private PullToRefreshListView mListView;

	@ViewInject(R.id.topic_remark_input)
	private EditText contentView;

	@ViewInject(R.id.topic_remark_avatar)
	private ImageView avatar;

	private GoodsRemarkListAdapter mAdapter;

	/**
	 * Paging cursor; "0" means the first page and makes loadData's callback replace instead of
	 * append.
	 */
	private String fromId = "0";

	/**
	 * Id of the newest shown comment, or "0" when the list is empty, used to fetch comments posted
	 * after it.
	 */
	private String newFromId;

	/**
	 * Taken from the starting Intent; every request here is scoped to it.
	 */
	private String goods_id;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_topic_remark);
		ViewUtils.inject(this);
		initMiddleTitle("评论");
		goods_id = getIntent().getStringExtra("goods_id");
		mAdapter = new GoodsRemarkListAdapter(this);
		mListView.setAdapter(mAdapter);
		mListView.setMode(PullToRefreshBase.Mode.BOTH);
		mListView.setOnRefreshListener(this);
		createProgressBar();
		mAdapter.imageLoader.displayImage(MyApplication.getUserInfo().avatar,
				avatar, mAdapter.roundAvatarOptions);
		loadData();
		contentView.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count)
			{
				Editable editable = contentView.getText();
				int len = editable.length();

				// Caps the text at 255 chars; e.g. a paste that reaches 300 is cut to the first
				// 255, and a cursor at 300 is clamped to 255.
				if (len > 255)
				{
					int selEndIndex = Selection.getSelectionEnd(editable);
					String str = editable.toString();
					// 截取新字符串
					String newStr = str.substring(0, 255);
					// setText fires this watcher again, but the new length is 255, so this branch
					// does not repeat.
					contentView.setText(newStr);
					editable = contentView.getText();

					// 新字符串的长度
					int newLen = editable.length();
					// 旧光标位置超过字符串长度
					if (selEndIndex > newLen)
					{
						selEndIndex = editable.length();
					}
					// 设置新光标所在的位置
					Selection.setSelection(editable, selEndIndex);
					Util.showToast("不能超过255个字符");
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after)
			{

			}

			@Override
			public void afterTextChanged(Editable s)
			{

			}
		});
	}

	@Override
	public void onBackPressed()
	{
		toBack();
	}

	/**
	 * Returns the number of comments now held by the adapter as the "count" extra with RESULT_OK,
	 * both on back press and from the title back button.
	 */
	public void toBack()
	{
		Intent data = new Intent();
		data.putExtra("count", mAdapter.getCount());
		setResult(RESULT_OK, data);
		finish();
	}

	@Override
	@OnClick({ R.id.img_all, R.id.topic_remark_submit })
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.left_title_layout:
			toBack();
			break;

		case R.id.topic_remark_submit:
			String content = contentView.getText().toString();
			if (TextUtils.isEmpty(content))
			{
				Util.showToast("请输入内容！");
				return;
			}
			// Skips the post while any request is running, so repeated taps do not send the
			// comment twice.
			if (mProgressBar.getVisibility() == View.GONE)
			{
				sendMessage(content);
			}
			break;
		}
		super.onClick(v);
	}

	private void loadData()
	{
		mProgressBar.setVisibility(View.VISIBLE);
		String url = String.format("http://api.goodsmall.example/ClientApi/goods.php?act=comment_list&debug=true&api_version=1.0&goods_id=%s&from_id=%s&count=%s", goods_id,
				fromId, "10");
		mAbHttpUtil.get(url, new AbStringHttpResponseListener()
		{

			@Override
			public void onSuccess(int statusCode, String content)
			{
				try
				{
					Gson gson = new Gson();
					ResponseBean.GoodsRemarkListResponse response = gson.fromJson(content,
							ResponseBean.GoodsRemarkListResponse.class);
					// fromId is read when the response arrives, not when the request was made.
					if ("0".equals(fromId))
					{
						mAdapter.setList(response.info);
					} else
					{
						// Appends in place; notifyDataSetChanged is needed because the adapter's
						// list was changed directly.
						mAdapter.getList().addAll(response.info);
						mAdapter.notifyDataSetChanged();
					}
				} catch (Exception e)
				{
					e.printStackTrace();
				}
				mListView.onRefreshComplete();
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

	private void getNewData()
	{
		mProgressBar.setVisibility(View.VISIBLE);
		if (mAdapter.getCount() > 0)
		{
			newFromId = mAdapter.getList().get(0).comment_id;
		} else
		{
			newFromId = "0";
		}
		String url = String.format("http://api.goodsmall.example/ClientApi/goods.php?act=comment_list_new&debug=true&api_version=1.0&goods_id=%s&from_id=%s",
				goods_id, newFromId);
		mAbHttpUtil.get(url, new AbStringHttpResponseListener()
		{

			@Override
			public void onSuccess(int statusCode, String content)
			{
				try
				{
					Gson gson = new Gson();
					ResponseBean.GoodsRemarkListResponse response = gson.fromJson(content,
							ResponseBean.GoodsRemarkListResponse.class);
					if (mAdapter.getCount() > 0)
					{
						// Newer comments go in at index 0 so they sit above the ones already
						// shown.
						mAdapter.getList().addAll(0,
								response.info);
					} else
					{
						mAdapter.setList(response.info);
					}
					mAdapter.notifyDataSetChanged();
				} catch (Exception e)
				{
					e.printStackTrace();
				}
				mListView.onRefreshComplete();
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

	private void sendMessage(String content)
	{
		mProgressBar.setVisibility(View.VISIBLE);
		// 中文转码
		try
		{
			// Encodes the text so spaces, ampersands and non-ASCII characters fit in the query
			// string; if encoding fails the raw text is sent.
			content = URLEncoder.encode(content, "utf-8");
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		String url = String.format("http://api.goodsmall.example/ClientApi/goods.php?act=add_comment&debug=true&api_version=1.0&goods_id=%s&user_id=%s&content=%s", goods_id,
				MyApplication.getCurrentUserId(), content);
		mAbHttpUtil.get(url, new AbStringHttpResponseListener()
		{

			@Override
			public void onSuccess(int statusCode, String content)
			{
				try
				{
					if (ResultUtil.isSuccess(content))
					{
						// Fetches only comments newer than the first one shown instead of
						// reloading from the first page, so pages already loaded stay in the list.
						getNewData();
						contentView.setText("");
						new AbAppUtil().closeSoftInput(GoodsRemarkActivity.this);
					} else
					{
						Util.showToast("发送失败！");
					}
				} catch (Exception e)
				{
					e.printStackTrace();
				}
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

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView)
	{
		fromId = "0";
		loadData();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView)
	{
		try
		{
			GoodsRemarkBean remarkBean = mAdapter.getList().get(
					mAdapter.getCount() - 1);
			// If the list is empty, get(-1) throws and fromId keeps its value, so the request
			// below repeats with the previous cursor.
			fromId = remarkBean.comment_id;
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		loadData();
	}
}
