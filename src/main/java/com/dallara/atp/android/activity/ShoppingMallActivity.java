/*
 * Lists shops in a pull-to-refresh list, paging by the id of the last shop shown. loadData sends
 * from_id: an empty value gets the first page, which replaces the list, and any other value
 * appends. Pull-down clears from_id, while pull-up takes the last item's shop_id. The cart count
 * is refreshed on resume and on a broadcast, whose receiver is registered in onCreate and
 * unregistered in onDestroy. Tapping a shop opens ShopDetailActivity with the ShopBean under
 * "shopBean", the key that activity reads.
 */
package com.dallara.atp.android.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.ab.http.AbStringHttpResponseListener;
import com.dallara.atp.adatper.ShopListAdapter;
import com.dallara.atp.android.MyApplication;
import com.dallara.atp.android.bean.ResponseBean;
import com.dallara.atp.android.bean.ShopBean;
import com.dallara.atp.android.util.Util;
import com.dallara.fulicenter.R;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

public class ShoppingMallActivity extends BaseActivity implements
		PullToRefreshBase.OnRefreshListener2<ListView>,
		AdapterView.OnItemClickListener {
	@ViewInject(R.id.mListView)
	private PullToRefreshListView mListView;
	@ViewInject(R.id.right_title)
	private TextView shopCartCount;// 购物车数量

	private ShopListAdapter mAdapter;
	/**
	 * Empty means the next response replaces the list; a shop id means it appends the shops that
	 * follow.
	 */
	private String from_id = "";// 用于上拉加载下一页

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shopping_mall);
		ViewUtils.inject(this);

		initMiddleTitle("商城");
		createProgressBar();

		mAdapter = new ShopListAdapter(this);
		mListView.setAdapter(mAdapter);
		mListView.setOnRefreshListener(this);
		mListView.setOnItemClickListener(this);

		loadData();

		// 注册广播
		registerReceiver(refreshCartReceiver, new IntentFilter(
				"com.dallara.atp.android.activity.MainGroupActivity.cart"));
	}

	private BroadcastReceiver refreshCartReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only the cart action updates the count; an exception from setCartCount is printed
			// and not rethrown.
			if (TextUtils.equals(
					"com.dallara.atp.android.activity.MainGroupActivity.cart",
					intent.getAction())) {
				try {
					setCartCount();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	};

	@Override
	protected void onDestroy() {
		// An exception from unregistering is ignored so that super.onDestroy still runs.
		try {
			unregisterReceiver(refreshCartReceiver);
		} catch (Exception e) {

		}

		super.onDestroy();
	}

	@Override
	protected void onResume() {
		// Refreshing on resume catches cart changes that happened while no broadcast reached this
		// screen.
		setCartCount();
		super.onResume();
	};

	private void setCartCount() {
		if (shopCartCount != null) {
			if (MyApplication.cartInfo != null) {
				shopCartCount.setText(String
						.valueOf(MyApplication.cartInfo.goods_list.size()));
			} else {
				shopCartCount.setText("0");
			}
		}
	}

	/**
	 * 加载店铺列表
	 */
	private void loadData() {
		mProgressBar.setVisibility(View.VISIBLE);
		// Each request asks for 10 shops after from_id.
		mAbHttpUtil
				.get(String
						.format("http://api.mall.example/ClientApi/shop.php?act=list&debug=true&api_version=1.0&key=%s&from_id=%s&count=%s",
								"", from_id, "10"),
						new AbStringHttpResponseListener() {

							@Override
							public void onSuccess(int statusCode, String content) {
								super.onSuccess(statusCode, content);
								try {
									ResponseBean.ShopListResponse shopListResponse = new Gson()
											.fromJson(content, ResponseBean.ShopListResponse.class);
									// The first page replaces the adapter list; later pages append
									// to it and notify the adapter.
									if (TextUtils.isEmpty(from_id)) {
										mAdapter.setList(shopListResponse.info);
									} else {
										mAdapter.getList().addAll(
												shopListResponse.info);
										mAdapter.notifyDataSetChanged();
									}

									// Example: 10 or 20 shops keep both pull directions enabled,
									// while 17 allows only pull-down refresh, since a count not
									// divisible by 10 is treated as the last page.
									if (mAdapter.getCount()
											% Util.parseInt("10") != 0) {
										mListView
												.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
									} else {
										mListView.setMode(PullToRefreshBase.Mode.BOTH);
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
								mListView.onRefreshComplete();
							}

							@Override
							public void onFailure(int statusCode,
									String content, Throwable error) {
								// The refresh indicator is ended on failure as well as on success.
								mListView.onRefreshComplete();
								super.onFailure(statusCode, content, error);
							}

							@Override
							public void onFinish() {
								super.onFinish();
								// onFinish hides the progress bar shown at the start of loadData.
								mProgressBar.setVisibility(View.GONE);
							}

						});
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Clearing from_id makes the reload replace the whole list.
		from_id = "";
		loadData();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		try {
			// With an empty list, the index is -1 and get throws; the catch then skips the
			// request.
			ShopBean shopBean = mAdapter.getList().get(
					mAdapter.getCount() - 1);
			from_id = shopBean.shop_id;
			loadData();
		} catch (Exception e) {

		}
	}

	@Override
	@OnClick({ R.id.right_title })
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.right_title:
			// An empty current user id counts as logged out.
			if (TextUtils.isEmpty(MyApplication.getCurrentUserId())) {
				// 未登录，需跳转到登录界面
				Intent intent = new Intent(ShoppingMallActivity.this,
						UnLoginActivity.class);
				startActivity(intent);
			} else {
				// 已登录，跳转到购物车界面
				Intent intent = new Intent(ShoppingMallActivity.this,
						ShopCartActivity.class);
				// CLEAR_TOP with SINGLE_TOP reuses a cart activity already in the task instead of
				// stacking a new one.
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);
			}
			break;

		default:
			break;
		}
		super.onClick(v);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The click position counts the inner ListView's header views, so they are subtracted to
		// get the adapter index.
		ShopBean shopBean = mAdapter.getList().get(
				position
						- mListView.getRefreshableView().getHeaderViewsCount());
		Intent intent = new Intent(ShoppingMallActivity.this,
				ShopDetailActivity.class);
		intent.putExtra("shopBean", shopBean);
		startActivity(intent);
	}

}
