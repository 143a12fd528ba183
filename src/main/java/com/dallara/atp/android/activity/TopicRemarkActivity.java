/*
 * Lists the remarks on one topic, whose id is passed in as "topic_id", and lets the user post a
 * new remark. The list pages in two directions. Pulling down reloads from the start, and pulling
 * up appends the next 10 after the last item, with fromId as the cursor both times. A successful
 * post triggers getNewData, which fetches remarks newer than the first item and puts them at the
 * top. mProgressBar doubles as the busy flag that blocks a second submit.
 */
package com.dallara.atp.android.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.ab.http.AbStringHttpResponseListener;
import com.ab.util.AbAppUtil;
import com.dallara.atp.adatper.TopicRemarkListAdapter;
import com.dallara.atp.android.MyApplication;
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

public class TopicRemarkActivity extends BaseActivity implements
		PullToRefreshBase.OnRefreshListener2<ListView> {

	@ViewInject(R.id.mListView)
	private PullToRefreshListView mListView;
	@ViewInject(R.id.topic_remark_input)
	private EditText contentView;
	@ViewInject(R.id.topic_remark_avatar)
	private ImageView avatar;

	private TopicRemarkListAdapter mAdapter;
	private String topic_id;
	/**
	 * Paging cursor. "0" means the first page, whose response replaces the list; any other value
	 * is the id of the last loaded remark, and its response is appended.
	 */
	private String fromId = "0";
	/**
	 * Id of the newest loaded remark, used by getNewData; "0" when the list is empty.
	 */
	private String newFromId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_topic_remark);
		ViewUtils.inject(this);
		initMiddleTitle("评论");
		topic_id = getIntent().getStringExtra("topic_id");
		mAdapter = new TopicRemarkListAdapter(this);
		mListView.setAdapter(mAdapter);
		mListView.setMode(PullToRefreshBase.Mode.BOTH);
		mListView.setOnRefreshListener(this);
		// Must run before loadData, which shows mProgressBar at once.
		createProgressBar();
		mAdapter.imageLoader.displayImage(MyApplication.getUserInfo().avatar,
				avatar, mAdapter.roundAvatarOptions);
		loadData();
	}

	@Override
	@OnClick({ R.id.left_title_layout, R.id.topic_remark_submit })
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_title_layout:
			finish();
			break;
		case R.id.topic_remark_submit:
			String content = contentView.getText().toString();
			// An empty input only shows a toast, and the return also skips super.onClick.
			if (TextUtils.isEmpty(content)) {
				Util.showToast("请输入内容！");
				return;
			}
			// Sending is allowed only while no request is running, which blocks double submits.
			if (mProgressBar.getVisibility() == View.GONE) {
				sendMessage(content);
			}
			break;
		}
		super.onClick(v);
	}

	/**
	 * Requests up to 10 remarks after fromId. The response replaces the list when fromId is "0"
	 * and is appended otherwise.
	 */
	private void loadData() {
		mProgressBar.setVisibility(View.VISIBLE);
		mAbHttpUtil
				.get(String.format(
						"http://api.example/ClientApi/topic.php?act=remark_list"
								+ "&debug=true&api_version=1.0&topic_id=%s&from_id=%s&count=%s",
						topic_id, fromId, "10"),
						new AbStringHttpResponseListener() {
							@Override
							public void onSuccess(int statusCode, String content) {
								try {
									Gson gson = new Gson();
									ResponseBean.TopicRemarkListResponse listResponse = gson
											.fromJson(
													content,
													ResponseBean.TopicRemarkListResponse.class);
									if ("0".equals(fromId)) {
										mAdapter.setList(listResponse.info);
									} else {
										mAdapter.getList().addAll(listResponse.info);
										mAdapter.notifyDataSetChanged();
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
								// Called whether or not parsing succeeded, so the pull-to-refresh
								// indicator always stops after a response.
								mListView.onRefreshComplete();
								super.onSuccess(statusCode, content);
							}

							@Override
							public void onFinish() {
								mProgressBar.setVisibility(View.GONE);
								super.onFinish();
							}
						});
	}
	
	/**
	 * Uses the first item's id as the cursor for newer remarks and puts the results in front of
	 * the current list, or makes them the whole list when it is empty.
	 */
	private void getNewData() {
		mProgressBar.setVisibility(View.VISIBLE);
		if (mAdapter.getCount() > 0) {
			newFromId = mAdapter.getList().get(0).id;
		}else{
			newFromId = "0";
		}
		mAbHttpUtil
				.get(String.format(
						"http://api.example/ClientApi/topic.php?act=remark_list_new"
								+ "&debug=true&api_version=1.0&topic_id=%s&from_id=%s",
						topic_id, newFromId),
						new AbStringHttpResponseListener() {
							@Override
							public void onSuccess(int statusCode, String content) {
								try {
									Gson gson = new Gson();
									ResponseBean.TopicRemarkListResponse listResponse = gson
											.fromJson(
													content,
													ResponseBean.TopicRemarkListResponse.class);
									if (mAdapter.getCount()>0) {
										mAdapter.getList().addAll(0,listResponse.info);
									}else{
										mAdapter.setList(listResponse.info);
									}
									mAdapter.notifyDataSetChanged();
								} catch (Exception e) {
									e.printStackTrace();
								}
								mListView.onRefreshComplete();
								super.onSuccess(statusCode, content);
							}

							@Override
							public void onFinish() {
								mProgressBar.setVisibility(View.GONE);
								super.onFinish();
							}
						});
	}

	/**
	 * Posts the remark. On success it pulls in the new remarks, clears the input and hides the
	 * keyboard.
	 */
	private void sendMessage(String content) {
		mProgressBar.setVisibility(View.VISIBLE);
		try {
			// The text goes into the query string, so it is URL-encoded as UTF-8; for example, a
			// space becomes "+". If encoding throws, the raw text is sent.
			content = URLEncoder.encode(content, "utf-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		mAbHttpUtil
				.get(String.format(
						"http://api.example/ClientApi/topic.php?act=add_remark"
								+ "&debug=true&api_version=1.0&topic_id=%s&user_id=%s&content=%s",
						topic_id, MyApplication.getCurrentUserId(), content),
						new AbStringHttpResponseListener() {
							@Override
							public void onSuccess(int statusCode, String content) {
								try {
									if (ResultUtil.isSuccess(content)) {
										 getNewData();
										contentView.setText("");
										new AbAppUtil().closeSoftInput(TopicRemarkActivity.this);
									}else{
										Util.showToast("发送失败！");
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
								super.onSuccess(statusCode, content);
							}

							@Override
							public void onFinish() {
								mProgressBar.setVisibility(View.GONE);
								super.onFinish();
							}
						});
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Resets the cursor so loadData replaces the list with the first page.
		fromId = "0";
		loadData();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		try {
			// Advances the cursor to the last loaded remark. On an empty list the lookup throws
			// and is caught, so fromId keeps its previous value and that request repeats.
			fromId = mAdapter.getList().get(mAdapter.getCount() - 1).id;
		} catch (Exception e) {
			e.printStackTrace();
		}
		loadData();
	}
}
