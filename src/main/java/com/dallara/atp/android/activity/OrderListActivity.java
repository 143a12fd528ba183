/*
 * Lists the current user's orders and opens OrderDetailActivity for the tapped one. onCreate
 * injects the views, sets the adapter and the click listener, and then starts loadData. When
 * ResultUtil.isSuccess accepts the server reply, setList replaces the adapter's list; a failed or
 * unparsable reply leaves the list as it was. The progress bar is shown when the request starts
 * and hidden in onFinish.
 */
package com.dallara.atp.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ab.http.AbStringHttpResponseListener;
import com.dallara.atp.adatper.OrderListAdapter;
import com.dallara.atp.android.MyApplication;
import com.dallara.atp.android.bean.ResponseBean;
import com.dallara.atp.android.util.Constants;
import com.dallara.atp.android.util.ResultUtil;
import com.dallara.fulicenter.R;
import com.google.gson.Gson;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 * 我的订单
 */
public class OrderListActivity extends BaseActivity {

	@ViewInject(R.id.list)
	private ListView mListView;
	private OrderListAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_list);
		ViewUtils.inject(this);
		initMiddleTitle("我的订单");
		createProgressBar();
		mAdapter = new OrderListAdapter(this);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(OrderListActivity.this, OrderDetailActivity.class);
				// position indexes the adapter's list directly, which works because no header rows
				// are added to this list view; the order goes under the key that
				// OrderDetailActivity reads.
				intent.putExtra("order", mAdapter.getList().get(position));
				startActivity(intent);
			}
		});
		loadData();
	}

	private void loadData() {
		mProgressBar.setVisibility(View.VISIBLE);
		// The current user id fills the placeholder in ListOrderUrl.
		mAbHttpUtil.get(String.format(Constants.API.ListOrderUrl, MyApplication.getCurrentUserId()),
				new AbStringHttpResponseListener() {

					@Override
					public void onSuccess(int statusCode, String content) {
						try {
							if (ResultUtil.isSuccess(content)) {
								ResponseBean.OrderResponse response = new Gson().fromJson(content,
										ResponseBean.OrderResponse.class);
								// setList keeps this list and redraws, and the click listener
								// reads orders from the same list.
								mAdapter.setList(response.info);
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

	@OnClick({ R.id.left_title_layout })
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_title_layout:
			finish();
			break;
		}
		super.onClick(v);
	}
}
