package com.dallara.atp.android.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.dallara.atp.android.bean.TopicBean;
import com.dallara.fulicenter.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import adapters.TopicAdapter;

/**
 * 专题搜索内容
 *
 */
public class TopicSearchContentActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener2<ListView>{
	@ViewInject(R.id.mListView)
	PullToRefreshListView listView;
	
	private String keyword;
	
	TopicAdapter adapter;
	String lastId="0";

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_topic_search_content);
		ViewUtils.inject(this);
		initLoadingView();
		keyword=getIntent().getStringExtra("key");
		setTitleText(String.format("搜索“%s”", keyword));
		adapter=new TopicAdapter(this);
		listView.setAdapter(adapter);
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
		if (loadingView.getVisibility() == View.GONE) {
			loadingView.setVisibility(View.VISIBLE);
			String url = String
					.format("http://api.example/ClientApi/topic.php?act=list&debug=true&api_version=1.0&from_id=%s&count=%s&c_id=%s&key=%s",
							lastId, "10", "", keyword);
			httpClient.get(url, new TopicSearchCallback(this));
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
			lastId=((TopicBean) adapter.getData().get(adapter.getCount()-1)).topic_id;
			loadTopics();
		} catch (Exception e) {
		}
	}

}
