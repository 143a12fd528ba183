/*
 * Shows share messages in three tabs, each holding its own list, with pull-to-refresh at both
 * ends. onCreate injects the views, wires the adapter and refresh listeners, then fetches and
 * highlights the first tab. A tab click shows that tab's list and fetches it only if it is still
 * empty. Pulling down reloads the current tab, and pulling up asks for the items after the last
 * one's id. Each reply is parsed with Gson and merged into the list for the requested type. A
 * visible progress bar blocks new requests until the current one finishes.
 */
package com.dallara.atp.android.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.ab.http.AbStringHttpResponseListener;
import com.dallara.atp.adatper.ShareMessageListAdapter;
import com.dallara.atp.android.MyApplication;
import com.dallara.atp.android.bean.ResponseBean;
import com.dallara.atp.android.bean.ShareMessage;
import com.dallara.fulicenter.R;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;

public class ShareListMessageActivity extends BaseActivity implements
		AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener2<ListView> {
	/**
	 * These values are sent as the type query parameter and also serve as tab ids stored in
	 * currentTab.
	 */
	public static final int TYPE_1 = 1;
	public static final int TYPE_2 = 2;
	public static final int TYPE_3 = 3;

	private ShareMessageListAdapter adapter;
	@ViewInject(R.id.mListView)
	private PullToRefreshListView mListView;
	@ViewInject(R.id.share_list_type_1)
	private TextView shareListType1;
	@ViewInject(R.id.share_list_type_2)
	private TextView shareListType2;
	@ViewInject(R.id.share_list_type_3)
	private TextView shareListType3;

	/**
	 * These are the caches for each tab; the adapter holds one of these list objects itself, so
	 * changing it changes what is shown.
	 */
	private ArrayList<ShareMessage> list1 = new ArrayList<ShareMessage>();
	private ArrayList<ShareMessage> list2 = new ArrayList<ShareMessage>();
	private ArrayList<ShareMessage> list3 = new ArrayList<ShareMessage>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_share_list_message);
		ViewUtils.inject(this);

		adapter = new ShareMessageListAdapter(this);
		mListView.setAdapter(adapter);
		mListView.setOnItemClickListener(this);
		mListView.setMode(PullToRefreshBase.Mode.BOTH);
		mListView.setOnRefreshListener(this);

		createProgressBar();
		loadData("", TYPE_1);
		changeTab(TYPE_1);
	}

	/**
	 * This is the tab whose list is shown, read by the refresh handlers and by setData; it stays 0
	 * until changeTab first runs.
	 */
	private int currentTab;

	/**
	 * The chosen tab gets a selected background and black text, while the others get white text;
	 * the outer tabs use left or right shapes. Any other type still sets currentTab but changes no
	 * styling.
	 */
	private void changeTab(int type) {
		currentTab = type;
		switch (currentTab) {
		case TYPE_1:
			shareListType1
					.setBackgroundResource(R.drawable.shape_pager_label_left_selected);
			shareListType1.setTextColor(Color.BLACK);
			shareListType2.setBackgroundResource(R.drawable.shape_pager_label);
			shareListType2.setTextColor(Color.WHITE);
			shareListType3
					.setBackgroundResource(R.drawable.shape_pager_label_right);
			shareListType3.setTextColor(Color.WHITE);
			break;
		case TYPE_2:
			shareListType1
					.setBackgroundResource(R.drawable.shape_pager_label_left);
			shareListType1.setTextColor(Color.WHITE);
			shareListType2
					.setBackgroundResource(R.drawable.shape_pager_label_selected);
			shareListType2.setTextColor(Color.BLACK);
			shareListType3
					.setBackgroundResource(R.drawable.shape_pager_label_right);
			shareListType3.setTextColor(Color.WHITE);
			break;
		case TYPE_3:
			shareListType1
					.setBackgroundResource(R.drawable.shape_pager_label_left);
			shareListType1.setTextColor(Color.WHITE);
			shareListType2.setBackgroundResource(R.drawable.shape_pager_label);
			shareListType2.setTextColor(Color.WHITE);
			shareListType3
					.setBackgroundResource(R.drawable.shape_pager_label_right_selected);
			shareListType3.setTextColor(Color.BLACK);
			break;

		default:
			break;
		}
	}

	@Override
	@OnClick({ R.id.left_title_layout, R.id.share_list_type_1,
			R.id.share_list_type_2, R.id.share_list_type_3 })
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.left_title_layout:
			finish();
			break;
		case R.id.share_list_type_1:
			// If a request is already running, loadData does nothing, so an empty tab stays empty
			// until it is refreshed.
			if (list1.size() == 0) {
				loadData("", TYPE_1);
			}
			adapter.setList(list1);
			changeTab(TYPE_1);
			break;
		case R.id.share_list_type_2:
			if (list2.size() == 0) {
				loadData("", TYPE_2);
			}
			adapter.setList(list2);
			changeTab(TYPE_2);
			break;
		case R.id.share_list_type_3:
			if (list3.size() == 0) {
				loadData("", TYPE_3);
			}
			adapter.setList(list3);
			changeTab(TYPE_3);
			break;

		default:
			break;
		}
		super.onClick(view);
	}

	/**
	 * An empty fromId fetches the first 10 items and replaces the list, and any other id appends
	 * the next 10. For example, pulling up on tab 2 with a last id of "57" sends from_id=57&type=2
	 * and appends the results to list2.
	 */
	private void loadData(final String fromId, final int type) {
		// A visible bar means a request is in flight; onFinish hides it again, which allows the
		// next call.
		if (mProgressBar.getVisibility() == View.GONE) {
			mProgressBar.setVisibility(View.VISIBLE);
			mAbHttpUtil
					.get(String
							.format("http://shop.example/ClientApi/trigger.php?act=trigger_list&debug=true&api_version=1.0&from_id=%s&count=%s&target_id=%s&type=%s",
									fromId, "10",
									MyApplication.getCurrentUserId(), type),
							new AbStringHttpResponseListener() {

								@Override
								public void onSuccess(int statusCode,
										String content) {
									try {
										ResponseBean.ShareMessageListResponse response = new Gson()
												.fromJson(
														content,
														ResponseBean.ShareMessageListResponse.class);
										boolean isLoadMore = !TextUtils
												.isEmpty(fromId);
										switch (type) {
										case TYPE_1:
											setData(list1, response.info,
													isLoadMore);
											break;
										case TYPE_2:
											setData(list2, response.info,
													isLoadMore);
											break;
										case TYPE_3:
											setData(list3, response.info,
													isLoadMore);
											break;

										default:
											break;
										}
									} catch (Exception e) {
										e.printStackTrace();
									}
									mListView.onRefreshComplete();
									super.onSuccess(statusCode, content);
								}

								private void setData(ArrayList<ShareMessage> list,
										ArrayList<ShareMessage> newList,
										boolean isLoadMore) {
									if (isLoadMore) {
										list.addAll(newList);
									} else {
										list.clear();
										list.addAll(newList);
									}
									// The shown tab's own list object is handed to the adapter, so
									// a tab shown earlier with an empty list fills in once its data
									// arrives; another tab's answer leaves the shown list alone.
									if (type == currentTab) adapter.setList(list);
								}

								public void onFinish() {
									mProgressBar.setVisibility(View.GONE);
									mListView.onRefreshComplete();
									super.onFinish();
								}
							});
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The pull-to-refresh list counts its header views in position, so with one header,
		// position 1 maps to list item 0.
		ShareMessage shareMessage = adapter.getList().get(
				position - mListView.getRefreshableView().getHeaderViewsCount());
		Intent intent = new Intent(this, ShareDetailActivity.class);
		intent.putExtra("share_id", shareMessage.share_id);
		startActivity(intent);
	}

	@Override
	public void onPullDownToRefresh(
			PullToRefreshBase<ListView> refreshView) {
		// Pulling down always reloads from the start and clears the current tab's list once the
		// reply arrives.
		loadData("", currentTab);
	}

	@Override
	public void onPullUpToRefresh(
			PullToRefreshBase<ListView> refreshView) {
		// On an empty list, get(-1) throws, and an unknown tab leaves shareMessage null; both are
		// caught, and the spinner is stopped without a request.
		try {
			ShareMessage shareMessage = null;
			switch (currentTab) {
			case TYPE_1:
				shareMessage = list1.get(list1.size() - 1);
				break;
			case TYPE_2:
				shareMessage = list2.get(list2.size() - 1);
				break;
			case TYPE_3:
				shareMessage = list3.get(list3.size() - 1);
				break;

			default:
				break;
			}
			loadData(shareMessage.id, currentTab);
		} catch (Exception e) {
			mListView.onRefreshComplete();
		}
	}

}
