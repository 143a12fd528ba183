/*
 * Searches topics by the "key" intent extra and shows the results in a pull-to-refresh list, ten
 * at a time. lastId is the paging cursor: "0" asks for the first page and makes
 * TopicSearchCallback replace the list. A pull-up sets it to the last shown topic's id, so the
 * next page is appended. A visible progress bar marks a request in flight and blocks new ones.
 */
package com.dallara.atp.android.activity;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.ab.http.AbStringHttpResponseListener;
import com.dallara.atp.android.bean.ResponseBean;
import com.dallara.atp.android.util.ResultUtil;
import com.dallara.fulicenter.R;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import com.dallara.atp.adatper.TopicListAdapter;

/**
 * 专题搜索内容
 *
 */
public class TopicSearchContentActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener2<ListView>{
	@ViewInject(R.id.mListView)
	PullToRefreshListView listView;
	
	private String keyword;
	
	TopicListAdapter adapter;
	/**
	 * "0" requests and marks the first page.
	 */
	String lastId="0";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_topic_search_content);
		ViewUtils.inject(this);
		createProgressBar();
		keyword=getIntent().getStringExtra("key");
		initMiddleTitle(String.format("搜索“%s”", keyword));
		adapter=new TopicListAdapter(this);
		listView.setAdapter(adapter);
		listView.setMode(PullToRefreshBase.Mode.BOTH);
		listView.setOnRefreshListener(this);
		loadTopics();
	}
	
	@Override
	@OnClick({R.id.left_title_layout})
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_title_layout:
			this.finish();
			break;

		default:
			break;
		}
		super.onClick(v);
	}
	
	/** 加载搜索列表 */
	private void loadTopics() {
		// If a request is already running, nothing is sent.
		if (mProgressBar.getVisibility() == View.GONE) {
			mProgressBar.setVisibility(View.VISIBLE);
			String url = String
					.format("http://api.example/ClientApi/topic.php?act=list&debug=true&api_version=1.0&from_id=%s&count=%s&c_id=%s&key=%s",
							lastId, "10", "", Uri.encode(keyword));
			mAbHttpUtil.get(url, new TopicSearchCallback(this));
		}
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		lastId="0";
		loadTopics();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		try {
			// On an empty list, getCount()-1 is -1 and the lookup throws. The catch then ends the
			// refresh so the pull indicator stops.
			lastId=adapter.getList().get(adapter.getCount()-1).topic_id;
			loadTopics();
		} catch (Exception e) {
			listView.onRefreshComplete();
		}
	}

	/** Shows the found topics: the first page replaces the list, later pages are appended. */
	static class TopicSearchCallback extends AbStringHttpResponseListener {
		private final TopicSearchContentActivity activity;

		TopicSearchCallback(TopicSearchContentActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onSuccess(int statusCode, String content) {
			try {
				if (ResultUtil.isSuccess(content)) {
					ResponseBean.TopicListResponse response = new Gson().fromJson(content,
							ResponseBean.TopicListResponse.class);
					// lastId is read when the reply arrives: "0" replaces the list, and any other
					// id appends the new page.
					if ("0".equals(activity.lastId)) {
						activity.adapter.setList(response.info);
					} else {
						activity.adapter.getList().addAll(response.info);
						activity.adapter.notifyDataSetChanged();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			super.onSuccess(statusCode, content);
		}

		@Override
		public void onFinish() {
			// Runs after both success and failure. It clears the busy state and stops the pull
			// indicator.
			activity.mProgressBar.setVisibility(View.GONE);
			activity.listView.onRefreshComplete();
			super.onFinish();
		}
	}
}
