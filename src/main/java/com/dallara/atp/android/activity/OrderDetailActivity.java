/*
 * Shows one order: its header fields come from the OrderBean passed in the intent, and its goods
 * are fetched from the server into a GoodsInOrderListAdapter. onCreate fills the header only after
 * ViewUtils.inject, since the @ViewInject fields stay null until then. The goods request passes
 * the order id and the current user id. A reply that passes ResultUtil.isSuccess replaces the
 * adapter's list, and anything else leaves the list empty.
 */
package com.dallara.atp.android.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ab.http.AbStringHttpResponseListener;
import com.ab.util.AbDateUtil;
import com.dallara.atp.adatper.GoodsInOrderListAdapter;
import com.dallara.atp.android.MyApplication;
import com.dallara.atp.android.bean.OrderBean;
import com.dallara.atp.android.bean.ResponseBean;
import com.dallara.atp.android.util.Constants;
import com.dallara.atp.android.util.ResultUtil;
import com.dallara.atp.android.util.Util;
import com.dallara.fulicenter.R;
import com.google.gson.Gson;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 * 订单详情：订单信息与订单中的商品
 */
public class OrderDetailActivity extends BaseActivity {

	@ViewInject(R.id.list)
	private ListView mListView;
	@ViewInject(R.id.order_sn)
	private TextView snView;
	@ViewInject(R.id.order_status)
	private TextView statusView;
	@ViewInject(R.id.order_add_time)
	private TextView timeView;
	@ViewInject(R.id.order_amount)
	private TextView amountView;
	@ViewInject(R.id.address_name)
	private TextView nameView;
	@ViewInject(R.id.address_phone)
	private TextView phoneView;
	@ViewInject(R.id.address_address)
	private TextView addressView;

	private OrderBean mOrder;
	private GoodsInOrderListAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_detail);
		ViewUtils.inject(this);
		initMiddleTitle("订单详情");
		createProgressBar();
		// OrderListActivity puts the order under the key "order"; without that extra, mOrder is
		// null and the lines below throw.
		mOrder = (OrderBean) getIntent().getSerializableExtra("order");

		snView.setText(getString(R.string.order_sn, mOrder.order_sn));
		statusView.setText(mOrder.getOrderStatusStr(this, R.string.order_detail_status));
		timeView.setText(getString(R.string.order_add_time,
				AbDateUtil.getStringByFormat(Util.parseLong(mOrder.add_time) * 1000L, "yyyy-MM-dd HH:mm")));
		amountView.setText(getString(R.string.order_amount, mOrder.order_amount));
		nameView.setText(mOrder.consignee);
		phoneView.setText(mOrder.mobile);
		addressView.setText(mOrder.address);

		mAdapter = new GoodsInOrderListAdapter(this);
		mListView.setAdapter(mAdapter);
		loadGoods();
	}

	private void loadGoods() {
		mProgressBar.setVisibility(View.VISIBLE);
		// The two ids fill the placeholders of ListOrderGoodsUrl in this order: order id first,
		// then user id.
		mAbHttpUtil.get(String.format(Constants.API.ListOrderGoodsUrl, mOrder.order_id, MyApplication.getCurrentUserId()),
				new AbStringHttpResponseListener() {

					@Override
					public void onSuccess(int statusCode, String content) {
						try {
							// A parsing failure is caught and printed, which leaves the rows as
							// they were.
							if (ResultUtil.isSuccess(content)) {
								ResponseBean.GoodsInOrderResponse response = new Gson().fromJson(content,
										ResponseBean.GoodsInOrderResponse.class);
								mAdapter.setList(response.info);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						super.onSuccess(statusCode, content);
					}

					@Override
					public void onFinish() {
						// Hides the progress bar that loadGoods showed when the request started.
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
		// The title-bar back button finishes the activity first, and the click is then passed on
		// to BaseActivity as well.
		super.onClick(v);
	}
}
