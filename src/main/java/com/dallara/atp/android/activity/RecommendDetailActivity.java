/*
 * Shows the user's invite details: a header with the user's own invite text and a list of extra
 * reward rules, followed by a paged list of invitees. The header is filled once from the detail
 * request. The list uses the pull-to-refresh view in both directions: pulling down clears fromId
 * and reloads the first page, and pulling up sets fromId to the current row count and appends the
 * next page. The progress bar doubles as an in-flight flag, so only one list request runs at a
 * time.
 */
package com.dallara.atp.android.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ab.http.AbStringHttpResponseListener;
import com.dallara.atp.adatper.InviteListAdapter;
import com.dallara.atp.android.MyApplication;
import com.dallara.atp.android.bean.InviteDetailBean;
import com.dallara.atp.android.bean.ResponseBean;
import com.dallara.atp.android.util.Util;
import com.dallara.fulicenter.R;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

public class RecommendDetailActivity extends BaseActivity implements
		PullToRefreshBase.OnRefreshListener2<ListView> {
	@ViewInject(R.id.extra_info_layout)
	private LinearLayout extraInfoLayoutView;
	private Gson gson;
	@ViewInject(R.id.i_invite)
	private TextView iInviteView;
	/**
	 * Paging offset sent as from_id. It is emptied on pull-down, and a value that parses to 0
	 * makes the response replace the list instead of extending it.
	 */
	private String fromId = "";
	private InviteListAdapter mAdapter;
	@ViewInject(R.id.mListView)
	private PullToRefreshListView mListView;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recommend_detail);
		ViewUtils.inject(this);
		initMiddleTitle("邀请详情");
		createProgressBar();
		this.mAdapter = new InviteListAdapter(this);
		View headerView = getLayoutInflater().inflate(
				R.layout.header_recommend_detail, null);
		ViewUtils.inject(this, headerView);
		this.mListView.getRefreshableView().addHeaderView(headerView);
		this.mListView.setAdapter(this.mAdapter);
		this.mListView.setOnRefreshListener(this);
		// BOTH enables pull-down and pull-up, which route to onPullDownToRefresh and
		// onPullUpToRefresh.
		this.mListView.setMode(PullToRefreshBase.Mode.BOTH);
		getInviteList();
		getInviteDetail();
		this.gson = new Gson();
	}

	private void getInviteDetail() {
		this.mAbHttpUtil.get(String
				.format("https://api.invite.example/ClientApi/invite.php?act=detail&debug=true&api_version=1.0&user_id=%s",
						MyApplication.getCurrentUserId()), new AbStringHttpResponseListener() {
			public void onSuccess(int statusCode, String content) {
				try {
					ResponseBean.InviteDetailResponse response = gson.fromJson(content,
							ResponseBean.InviteDetailResponse.class);
					iInviteView.setText(response.info.i_invite);
					// Each extra_info entry inflates one row and appends it to the header layout.
					// The request runs once from onCreate, so rows are not duplicated.
					for (InviteDetailBean.ExtraInfoBean extraInfoBean : response.info.extra_info) {
						View view = getLayoutInflater().inflate(R.layout.listitem_extra_info, null);
						((TextView) view.findViewById(R.id.requirement)).setText(extraInfoBean.requirement);
						((TextView) view.findViewById(R.id.extra_reward)).setText(extraInfoBean.extra_reward);
						((TextView) view.findViewById(R.id.extra_requirement)).setText(extraInfoBean.extra_requirement);
						
						extraInfoLayoutView.addView(view);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				super.onSuccess(statusCode, content);
			}
		});
	}

	private void getInviteList() {
		// Skips the request while the progress bar is visible, so a pull during a load is ignored;
		// onRefreshComplete is then only called when that earlier request finishes.
		if (this.mProgressBar.getVisibility() != View.GONE) {
			return;
		}
		this.mProgressBar.setVisibility(View.VISIBLE);
		this.mAbHttpUtil.get(String
				.format("https://api.invite.example/ClientApi/invite.php?act=list&debug=true&api_version=1.0&from_id=%s&count=%s&user_id=%s&newest=%s",
						fromId, "10", MyApplication.getCurrentUserId(), 1), new AbStringHttpResponseListener() {
			public void onSuccess(int statusCode, String content) {
				RecommendDetailActivity.this.mProgressBar
						.setVisibility(View.GONE);
				// Ends the pull animation in both onSuccess and onFinish, so it stops even when
				// the request or parsing fails.
				RecommendDetailActivity.this.mListView.onRefreshComplete();
				try {
					ResponseBean.InviteListResponse response = gson.fromJson(content, ResponseBean.InviteListResponse.class);
					if (Util.parseInt(fromId) == 0) {
						mAdapter.setList(response.info);
					} else {
						// Appends to the adapter's own list, so the notifyDataSetChanged call that
						// follows is what makes the new rows appear.
						mAdapter.getList().addAll(response.info);
					}
					mAdapter.notifyDataSetChanged();
				} catch (Exception e) {
					e.printStackTrace();
				}
				super.onSuccess(statusCode, content);
			}

			public void onFinish() {
				RecommendDetailActivity.this.mProgressBar
						.setVisibility(View.GONE);
				RecommendDetailActivity.this.mListView.onRefreshComplete();
				super.onFinish();
			}
		});
	}

	@OnClick({ R.id.left_title_layout })
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_title_layout:
			finish();
			break;
		}

		super.onClick(v);
	}

	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		fromId = "";
		getInviteList();
	}

	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// fromId counts the invitees already shown, so the next page is appended. Any exception is discarded.
		try {
			fromId = String.valueOf(mAdapter.getCount());
			getInviteList();
		} catch (Exception e) {
		}
	}
}
