/*
 * Shows an order confirmation screen for the cart passed in the "cartInfo" extra and submits that
 * cart as an order. The goods list sits between an inflated header, which shows the delivery
 * address, and a footer, which shows the total, any bonus from MyApplication and two payment
 * choices. The address comes from AddressManageActivity's default or is fetched over HTTP when
 * there is none. It can then be replaced through a picker that returns in onActivityResult.
 * mProgressBar's visibility doubles as a busy flag shared by the address fetch and the order
 * request. A successful order opens OrderDetailActivity and closes this screen.
 */
package com.dallara.atp.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ab.http.AbStringHttpResponseListener;
import com.dallara.atp.adatper.PlaceOrderListAdapter;
import com.dallara.atp.android.MyApplication;
import com.dallara.atp.android.bean.AddressBean;
import com.dallara.atp.android.bean.CartInfo;
import com.dallara.atp.android.bean.OrderBean;
import com.dallara.atp.android.bean.ResponseBean;
import com.dallara.atp.android.util.Util;
import com.dallara.fulicenter.R;
import com.google.gson.Gson;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.Calendar;

import org.json.JSONObject;

public class PlaceOrderActivity extends BaseActivity implements View.OnClickListener {

	@ViewInject(R.id.place_order_list)
	private ListView mListView;

	private PlaceOrderListAdapter mAdapter;

	private CartInfo mCartInfo;

	private View headerView;

	private View footerView;

	@ViewInject(R.id.shop_cart_count)
	private TextView shop_cart_count;

	@ViewInject(R.id.bonus_result_layout2)
	private View bonus_result_layout;

	@ViewInject(R.id.real_pay_layout)
	private View real_pay_layout;

	@ViewInject(R.id.bonus_result)
	private TextView bonus_result;

	@ViewInject(R.id.real_pay)
	private TextView real_pay;

	@ViewInject(R.id.paytype_0_select)
	private View paytype_0_select;

	@ViewInject(R.id.paytype_1_select)
	private View paytype_1_select;

	/**
	 * Sent as pay_id. It starts at 0, which selectPayType draws the same as 4. Tapping the two
	 * payment rows sets it to 4 or 6.
	 */
	private int paytype_id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_place_order);

		ViewUtils.inject(this);
		initMiddleTitle("订单确认");

		// The extra must be present, because goods_list and total are read from it below without a
		// null check.
		mCartInfo = (CartInfo) getIntent().getSerializableExtra("cartInfo");
		mAdapter = new PlaceOrderListAdapter(this);

		// The header's click listener is this activity, so a tap reaches onClick with the header's
		// own id and opens the address picker.
		headerView = getLayoutInflater().inflate(
				R.layout.place_order_header_view, null, false);
		headerView.setOnClickListener(this);
		// The header is added before setAdapter, which older ListView versions require.
		mListView.addHeaderView(headerView);

		mAdapter.setList(mCartInfo.goods_list);

		footerView = getLayoutInflater().inflate(
				R.layout.place_order_footer_view, null, false);
		footerView.findViewById(R.id.place_order).setOnClickListener(this);
		// This second inject binds fields whose views live in the footer layout, so the total and
		// bonus texts below are set only after it.
		ViewUtils.inject(this, footerView);
		shop_cart_count.setText(mCartInfo.total);

		// The bonus rows are shown only when a bonus is held in MyApplication, and the text is
		// prefixed with a minus sign.
		if (MyApplication.bonus == null) {
			bonus_result_layout.setVisibility(View.GONE);
			real_pay_layout.setVisibility(View.GONE);
		} else {
			bonus_result_layout.setVisibility(View.VISIBLE);
			real_pay_layout.setVisibility(View.VISIBLE);
			real_pay.setText(MyApplication.bonus.total_afterbonus);
			bonus_result.setText(String.format("-%s",
					MyApplication.bonus.bonus_amount));
		}

		mListView.setAdapter(mAdapter);
		mListView.addFooterView(footerView);

		address = AddressManageActivity.getDefaultAddress();

		createProgressBar();
		// With no cached default, the address list is downloaded and the header is filled once it
		// arrives.
		if (address == null) {
			mAbHttpUtil
					.get(String
							.format("http://api.mall.example/ClientApi/address.php?act=list&debug=true&api_version=1.0&user_id=%s",
									MyApplication.getUserInfo().user_id),
							new AbStringHttpResponseListener() {

								@Override
								public void onSuccess(int statusCode,
										String content) {
									try {
										ResponseBean.AddressResponse response = new Gson()
												.fromJson(content,
														ResponseBean.AddressResponse.class);

										// The list is stored on AddressManageActivity so that
										// getDefaultAddress can choose from it. A parse failure,
										// or a null default reaching initHeadView, is caught and
										// leaves the header blank.
										AddressManageActivity.addressList = response.info;

										address = AddressManageActivity
												.getDefaultAddress();
										initHeadView(address);
									} catch (Exception e) {
										e.printStackTrace();
									}
									super.onSuccess(statusCode, content);
								}

								@Override
								public void onFinish() {
									// Hiding the bar also clears the busy flag, so the order
									// button works only after this fetch ends.
									mProgressBar.setVisibility(View.GONE);
									super.onFinish();
								}
							});
		} else {
			initHeadView(address);
		}

		// With paytype_id still 0, this marks the first payment option as selected.
		selectPayType();
	}

	/**
	 * Values other than 0, 4 and 6 leave both indicators as they are.
	 */
	private void selectPayType() {
		switch (paytype_id) {
		case 6:
			paytype_0_select.setVisibility(View.GONE);
			paytype_1_select.setVisibility(View.VISIBLE);
			break;
		case 0:
		case 4:
			paytype_0_select.setVisibility(View.VISIBLE);
			paytype_1_select.setVisibility(View.GONE);
			break;
		}
	}

	private void initHeadView(AddressBean address) {
		((TextView) headerView.findViewById(R.id.address_name))
				.setText(address.consignee);
		((TextView) headerView.findViewById(R.id.address_address))
				.setText(address.district + address.address);
		((TextView) headerView.findViewById(R.id.address_phone))
				.setText(address.mobile);
	}

	/**
	 * Null until a default is found or the picker returns one; placing an order is refused while
	 * it is null.
	 */
	private AddressBean address;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Request code 0 is the one the header tap uses, so this branch handles only the address
		// picker.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 0:
				if (data != null) {
					address = (AddressBean) data
							.getSerializableExtra("address");
					initHeadView(address);
				}
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	@OnClick({ R.id.left_title_layout, R.id.paytype_0_layout,
			R.id.paytype_1_layout })
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.left_title_layout:
			finish();
			break;
		case R.id.paytype_0_layout:
			paytype_id = 4;
			selectPayType();
			break;
		case R.id.paytype_1_layout:
			paytype_id = 6;
			selectPayType();
			break;
		case R.id.place_order_header:
			Intent headIntent = new Intent(this, AddressManageActivity.class);
			headIntent.putExtra("isSelect", true);
			startActivityForResult(headIntent, 0);
			break;
		case R.id.place_order:
			try {
				// A tap is ignored while a request is in flight, which stops duplicate orders.
				if (mProgressBar.getVisibility() == View.GONE) {
					if (address == null) {
						Util.showToast("请选择送货地址");
						// This early return also skips super.onClick.
						return;
					}
					mProgressBar.setVisibility(View.VISIBLE);

					// Without a bonus, an empty bonus_sn is sent. use_integralpoints is always
					// "0".
					String bonus_sn = "";
					if (MyApplication.bonus != null) {
						bonus_sn = MyApplication.bonus.bonus_sn;
					}

					mAbHttpUtil
							.get(String
									.format("http://api.mall.example/ClientApi/cart.php?act=buy&debug=true&api_version=1.0&user_id=%s&address_id=%s&pay_id=%s&bonus_sn=%s&use_integralpoints=%s",
											MyApplication.getUserInfo().user_id,
											address.address_id, paytype_id,
											bonus_sn, "0"),
									new AbStringHttpResponseListener() {

										@Override
										public void onSuccess(int statusCode,
												String content) {
											try {
												JSONObject jsonObject = new JSONObject(
														content);
												// Only a "success" result creates an order; any
												// other reply just ends with onFinish hiding the
												// bar.
												if (TextUtils.equals(
														jsonObject
																.getString("result"),
														"success")) {
													Util.showToast("订单生成");
													OrderBean orderBean = new Gson()
															.fromJson(
																	jsonObject
																			.getString("info"),
																	OrderBean.class);

													// The server order gets a local creation time in
													// whole seconds, for example 5250 ms becomes "5".
													orderBean.add_time = String
															.valueOf(Calendar
																	.getInstance()
																	.getTimeInMillis() / 1000);

													Intent mIntent = new Intent(
															PlaceOrderActivity.this,
															OrderDetailActivity.class);
													mIntent.putExtra("order",
															orderBean);
													startActivity(mIntent);
													// This screen is closed so that Back from the order
													// details does not return to a cart that has already
													// been submitted.
													finish();
												}
											} catch (Exception e) {
												e.printStackTrace();
											}
											super.onSuccess(statusCode, content);
										}

										@Override
										public void onFinish() {
											mProgressBar
													.setVisibility(View.GONE);
											super.onFinish();
										}
									});
				}
			} catch (Exception e) {
				// Any exception thrown while building or sending the request lands here as a
				// generic failure toast.
				Util.showToast("操作失败，请重试！");
			}
			break;
		}

		super.onClick(v);
	}
}
