/*
 * Shows a pull-to-refresh list of shared posts, filtered by category or keyword, paged by a cursor
 * made from the last item's id. reLoadData turns a ShareCategoryBean into either category_id or an
 * encoded keyWord, then calls loadData with an empty cursor. loadMoreTask passes the last item's
 * id, and the callback uses isLoadMore to choose appending over replacing. A broadcast receiver
 * registered on the application context in onCreate triggers a refresh and is unregistered in
 * onDestroy. mAbHttpUtil, mAdapter and mProgressBar are inherited from BaseShareFragment, and item
 * clicks reach onContentClick.
 */
package com.dallara.atp.android.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ab.http.AbHttpUtil;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.util.AbAppUtil;
import com.dallara.atp.adatper.ShareListAdapter;
import com.dallara.atp.android.MyApplication;
import com.dallara.atp.android.activity.DiscoveryAllTypeActivity;
import com.dallara.atp.android.activity.ShareDetailActivity;
import com.dallara.atp.android.activity.ShopCartActivity;
import com.dallara.atp.android.activity.UnLoginActivity;
import com.dallara.atp.android.bean.ResponseBean;
import com.dallara.atp.android.bean.ShareCategoryBean;
import com.dallara.atp.android.bean.ShareItem;
import com.dallara.atp.android.util.Util;
import com.dallara.fulicenter.R;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class DiscoveryContentFragment extends BaseShareFragment implements View.OnClickListener,PullToRefreshBase.OnRefreshListener2<ListView> {
	@ViewInject(R.id.left_title)
	private ImageView leftTitleView;
	@ViewInject(R.id.mListView)
	protected PullToRefreshListView mPullToRefreshListView;
	/**
	 * 缓存用到
	 */
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private ShareCategoryBean mCategoryBean;
	private TextView mTitleView;
	@ViewInject(R.id.right_title)
	private TextView right_title;
	/**
	 * Number of posts requested per page.
	 */
	private int count = 10;
	/**
	 * After reLoadData at most one of category_id and keyWord is non-empty.
	 */
	private String category_id = "";
	private String keyWord="";
	/**
	 * Set when a request starts and read when its response arrives, to choose appending over
	 * replacing.
	 */
	private boolean isLoadMore;
	/**
	 * Any broadcast with the refresh action reloads the first page with the current filters.
	 */
	private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (TextUtils.equals("com.dallara.atp.android.fragment.BaseShareFragment.refresh", intent.getAction())) {
				refreshTask();
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The instance is retained, so the receiver that was registered once stays with this
		// fragment across configuration changes; it is registered on the application, which
		// outlives the activity it was first created in.
		setRetainInstance(true);

		if (getArguments() != null) {
			mCategoryBean = (ShareCategoryBean) getArguments().getSerializable("category");
		}
		
		// Registered on the application context so it is not tied to one activity instance.
		getActivity().getApplicationContext().registerReceiver(refreshReceiver, new IntentFilter("com.dallara.atp.android.fragment.BaseShareFragment.refresh"));
	}

	@Override
	public void onDestroy() {
		try {
			// Unregistering a receiver that is not registered throws; the exception is only
			// printed.
			getActivity().getApplicationContext().unregisterReceiver(refreshReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		if (savedInstanceState != null) {
			mCategoryBean = (ShareCategoryBean) savedInstanceState.getSerializable("mCategoryBean");
		}
		View view = inflater.inflate(R.layout.activity_discover_channel, container, false);
		ViewUtils.inject(this, view);
		// Under DiscoveryAllTypeActivity the left button opens the sliding menu (see onClick);
		// elsewhere it shows a back icon, though onClick ignores the tap there.
		if (getActivity() instanceof DiscoveryAllTypeActivity) {
			leftTitleView.setImageResource(R.drawable.button_category);
		} else {
			leftTitleView.setImageResource(R.drawable.backbutton);
		}

		mTitleView = (TextView) view.findViewById(R.id.middle_title);

		return view;
	}

	@Override
	public void onResume() {
		setCartCount();
		super.onResume();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		mAbHttpUtil = AbHttpUtil.getInstance(getActivity());
		mAbHttpUtil.setDebug(true);

		mAdapter = new ShareListAdapter(getActivity());
		mPullToRefreshListView.setAdapter(mAdapter);
		mPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		mPullToRefreshListView.setOnRefreshListener(this);
		mAdapter.setOnItemClickListener(this);
		// The first load uses the category from the arguments or saved state; a null category
		// loads all posts.
		reLoadData(mCategoryBean);
		mProgressBar.setVisibility(View.VISIBLE);
	}

	private void loadData(String fromId) {
		if (mCategoryBean != null) {
			// A keyword category closes the host's menu and the soft keyboard; this casts the
			// host, so it requires DiscoveryAllTypeActivity.
			if(TextUtils.isEmpty(mCategoryBean.keyWord)){
				mTitleView.setText(mCategoryBean.category_name);
			}else{
				((DiscoveryAllTypeActivity) getActivity()).closeMenu();
				new AbAppUtil().closeSoftInput(getActivity());
			}
		}else{
			mTitleView.setText("福丽社");
		}

		String api = String
				.format("http://api.shop.example/ClientApi/share.php?act=share_list&debug=true&api_version=1.0&category_id=%s&key=%s&from_id=%s&count=%s&user_id=%s",
						category_id,keyWord, fromId, count + "", MyApplication.getCurrentUserId());
		
		// An empty cursor means a fresh first page; any id means load more.
		isLoadMore = !TextUtils.isEmpty(fromId);
		mProgressBar.setVisibility(View.VISIBLE);
		mAbHttpUtil.get(api, new AbStringHttpResponseListener() {
			@Override
			public void onSuccess(int statusCode, String content) {
				try {
					ResponseBean.ShareListResponse response = new Gson().fromJson(content, ResponseBean.ShareListResponse.class);
					ArrayList<ShareItem> list;
					// Appends the new page to the adapter's existing list.
					if (isLoadMore) {
						list = mAdapter.getList();
						list.addAll(response.info);
					} else {
						// For a keyword search that returns nothing, the keyword is cleared, a
						// toast is shown and the previous list stays on screen.
						if(mCategoryBean != null && !TextUtils.isEmpty(mCategoryBean.keyWord)){
							if(response.info != null && response.info.size() == 0){
								keyWord = "";
								Util.showToast("没有找到符合条件纪录");
								return;
							}
							mTitleView.setText(mCategoryBean.keyWord);
						}
						list = response.info;
					}
					
					mAdapter.setList(list);
					// Posting the change notification defers it to the list's message queue.
					mPullToRefreshListView.post(new Runnable() {
						
						@Override
						public void run() {
							mAdapter.notifyDataSetChanged();
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}
				mPullToRefreshListView.onRefreshComplete();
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
	 * Example: a bean with keyWord "red shoes" gives keyWord "red%20shoes" and category_id "";
	 * with an empty keyWord its category_id is used and keyWord stays "".
	 */
	public void reLoadData(ShareCategoryBean category) {
		keyWord = "";
		category_id = "";
		mCategoryBean = category;
		if(mCategoryBean != null){
			if(TextUtils.isEmpty(mCategoryBean.keyWord)){
				keyWord = "";
				category_id = mCategoryBean.category_id;
			}else{
				keyWord = Uri.encode(mCategoryBean.keyWord);
				category_id = "";
			}
		}
		mPullToRefreshListView.getRefreshableView().setSelection(0);
		loadData("");
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putSerializable("mCategoryBean", mCategoryBean);
		super.onSaveInstanceState(outState);
	}

	@OnClick({ R.id.right_title, R.id.left_title })
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_title:
			if (getActivity() instanceof DiscoveryAllTypeActivity) {
				((DiscoveryAllTypeActivity) getActivity()).getSlidingMenu().toggle();
			}
			break;
		case R.id.right_title:
			if (TextUtils.isEmpty(MyApplication.getCurrentUserId())) {
				Intent intent = new Intent(getActivity(), UnLoginActivity.class);
				startActivity(intent);
			} else {
				Intent intent = new Intent(getActivity(), ShopCartActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onContentClick(ShareItem shareItem) {
		// Opens the detail screen, passing the clicked item as the "item" extra.
		Intent intent = new Intent(getActivity(), ShareDetailActivity.class);
		intent.putExtra("item", shareItem);
		startActivity(intent);
	}

	private void loadMoreTask() {
		try {
			// Uses the last item's id as the cursor. On an empty list the index is -1, the
			// exception is caught, nothing loads and the pull is ended.
			loadData(mAdapter.getList().get(mAdapter.getCount() - 1).id);
		} catch (Exception e) {
			e.printStackTrace();
			mPullToRefreshListView.onRefreshComplete();
		}
	}

	private void refreshTask() {
		// Empty cursor, so the response replaces the list with the first page.
		loadData("");
	}

	private void setCartCount() {
		// The badge view exists only after injection in onCreateView.
		if (right_title != null) {
			if (MyApplication.cartInfo != null) {
				// Badge shows the shared cart's goods_list size, or "0" when no cart info is
				// loaded.
				right_title.setText(String.valueOf(MyApplication.cartInfo.goods_list.size()));
			} else {
				right_title.setText("0");
			}
		}
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Pull down reloads from the start with the current category_id and keyWord.
		refreshTask();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Pull up asks for posts after the last one shown.
		loadMoreTask();
	}
}
