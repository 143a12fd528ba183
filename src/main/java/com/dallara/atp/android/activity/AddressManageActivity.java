/*
 * Lists the signed-in user's shipping addresses from the shop API. The user can expand a row, set
 * an address as default, delete one, or add and edit through a form dialog. When started with
 * isSelect, tapping a row returns it to the caller instead. Every request carries the user_id from
 * MyApplication.getUserInfo, so the screen expects a logged-in user. The progress view doubles as
 * a busy flag: row actions and the dialog start a request only while it is GONE. Fetched results
 * go into the static addressList, which getDefaultAddress reads for other screens.
 */
package com.dallara.atp.android.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ab.http.AbStringHttpResponseListener;
import com.dallara.atp.adatper.AddressListAdapter;
import com.dallara.atp.adatper.OnItemClickListener;
import com.dallara.atp.android.MyApplication;
import com.dallara.atp.android.bean.AddressBean;
import com.dallara.atp.android.bean.ResponseBean;
import com.dallara.atp.android.util.ProgressDialogUtils;
import com.dallara.atp.android.util.ResultUtil;
import com.dallara.atp.android.util.Util;
import com.dallara.fulicenter.R;
import com.google.gson.Gson;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONObject;

public class AddressManageActivity extends BaseActivity {

	/**
	 * Last list fetched from the server, shared statically. It is null until the first load
	 * succeeds, and whether it is null decides if loadAddressList shows the spinner.
	 */
	public static ArrayList<AddressBean> addressList;

	@ViewInject(R.id.right_title)
	private TextView rightTitle;

	private boolean isSelect;
	@ViewInject(R.id.address_list)
	private ListView listView;
	private AddressListAdapter adapter;

	@Override
	@OnClick({ R.id.left_title_layout, R.id.right_title })
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_title_layout:
			finish();
			break;
		// Passing null opens the dialog in add mode.
		case R.id.right_title:
			showDialog(null);
			break;
		}
		super.onClick(v);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_address_manage);
		ViewUtils.inject(this);
		rightTitle.setText("+");
		isSelect = getIntent().getBooleanExtra("isSelect", false);

		initMiddleTitle("地址管理");
		// Created here because the loadAddressList call at the end of onCreate uses it.
		progressbar = ProgressDialogUtils.createActivityIndicator(this);

		adapter = new AddressListAdapter(this);
		listView.setAdapter(adapter);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				AddressBean addressBean = adapter.getList().get(
						position);

				// Without isSelect, rows act as an accordion. The tapped row's old state is saved,
				// every row is closed, and then the tapped row is set to the opposite state. So at
				// most one row is open, and tapping an open row closes it.
				if (!isSelect) {
					boolean isOpen = addressBean.isOpen;

					for (AddressBean addressBeanItem : adapter.getList()) {
						addressBeanItem.isOpen = false;
					}

					addressBean.isOpen = !isOpen;

					adapter.notifyDataSetChanged();
				} else {
					// In select mode the tapped bean goes back to the caller under the "address"
					// extra with RESULT_OK.
					Intent data = new Intent();
					data.putExtra("address", addressBean);
					setResult(RESULT_OK, data);
					finish();
				}
			}
		});

		adapter.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(final int position, int viewId) {

				final AddressBean addressBean = adapter.getList()
						.get(position);

				switch (viewId) {
				case R.id.address_set_default:
					// A tap is ignored while another request keeps the progress view visible.
					if (progressbar.getVisibility() == View.GONE) {
						progressbar.setVisibility(View.VISIBLE);
						mAbHttpUtil
								.get(String.format(
										"http://shop-api.example/ClientApi/address.php?act=default&debug=true&api_version=1.0&address_id=%s&user_id=%s",
										addressBean.address_id,
										MyApplication.getUserInfo().user_id),
										new AbStringHttpResponseListener() {
											@Override
											public void onSuccess(
													int statusCode,
													String content) {
												try {
													String resule = new JSONObject(
															content)
															.getString("result");
													if (TextUtils.equals(resule,
															"success")) {
														// Reloads the whole list instead of editing one row,
														// so every row's is_default comes from the server.
														loadAddressList();
													}

												} catch (Exception e) {

												}
											}

											// Hides the progress view, which clears the busy flag
											// so the row actions work again.
											public void onFinish() {
												progressbar
														.setVisibility(View.GONE);

											}
										});
					}

					break;
				case R.id.address_delete:
					if (progressbar.getVisibility() == View.GONE) {
						progressbar.setVisibility(View.VISIBLE);
						mAbHttpUtil
								.get(String
										.format("http://shop-api.example/ClientApi/address.php?act=delete&debug=true&api_version=1.0&address_id=%s&user_id=%s",
												addressBean.address_id,
												MyApplication.getUserInfo().user_id),
										new AbStringHttpResponseListener() {
											@Override
											public void onSuccess(
													int statusCode,
													String content) {
												try {
													String resule = new JSONObject(
															content)
															.getString("result");
													if (TextUtils.equals(resule,
															"success")) {
														// Deletes the row locally by the captured position,
														// without a reload.
														adapter.getList()
																.remove(position);
														adapter.notifyDataSetChanged();

													}
												} catch (Exception e) {

												}
											}

											public void onFinish() {
												progressbar
														.setVisibility(View.GONE);
											}
										});
					}

					break;
				case R.id.address_edit:

					showDialog(addressBean);
					break;
				}
			}
		});

		loadAddressList();
	}

	private View progressbar;

	/**
	 * Shows the spinner only on the first load; later refreshes replace the list in place.
	 */
	public void loadAddressList() {
		if (addressList == null) {
			progressbar.setVisibility(View.VISIBLE);
		}
		mAbHttpUtil.get(String.format(
				"http://shop-api.example/ClientApi/address.php?act=list&debug=true&api_version=1.0&user_id=%s", MyApplication.getUserInfo().user_id),
				new AbStringHttpResponseListener() {

					@Override
					public void onSuccess(int statusCode, String content) {

						try {
							// The response's info list replaces both the static list and the
							// adapter data. If parsing throws, both keep their previous contents.
							ResponseBean.AddressResponse response = new Gson()
									.fromJson(content,
											ResponseBean.AddressResponse.class);
							addressList = response.info;
							adapter.setList(addressList);
						} catch (Exception e) {
							e.printStackTrace();
						}

						super.onSuccess(statusCode, content);
					}

					public void onFinish() {
						progressbar.setVisibility(View.GONE);
						super.onFinish();
					}

				});
	}

	/**
	 * Returns the first cached address whose is_default is "1". Returns null if none is flagged or
	 * the list was never loaded.
	 */
	public static AddressBean getDefaultAddress() {
		AddressBean selected = null;
		if (addressList != null) {
			for (AddressBean bean : addressList) {
				if (TextUtils.equals(bean.is_default, "1")) {
					selected = bean;
					break;
				}
			}
		}

		return selected;
	}

	private Dialog baseDialog;

	/**
	 * A null bean means add. Otherwise the form is prefilled, and saving sends an edit for that
	 * address_id.
	 */
	private void showDialog(final AddressBean addressBean) {

		String title = addressBean == null ? "添加地址" : "修改地址";

		final View view = getLayoutInflater().inflate(
				R.layout.layout_address_edit, null);
		final EditText consigneeView = (EditText) view
				.findViewById(R.id.address_consignee);
		final EditText districtView = (EditText) view
				.findViewById(R.id.address_district);
		final EditText addressView = (EditText) view
				.findViewById(R.id.address_address);
		final EditText mobileView = (EditText) view
				.findViewById(R.id.address_mobile);
		final EditText phoneView = (EditText) view
				.findViewById(R.id.address_phone);
		final EditText postcodeView = (EditText) view
				.findViewById(R.id.address_postcode);
		final CheckBox defaultView = (CheckBox) view
				.findViewById(R.id.address_default);

		if (addressBean != null) {
			consigneeView.setText(addressBean.consignee);
			districtView.setText(addressBean.district);
			addressView.setText(addressBean.address);
			mobileView.setText(addressBean.mobile);
			phoneView.setText(addressBean.phone);
			postcodeView.setText(addressBean.postcode);
			defaultView.setChecked(TextUtils.equals(addressBean.is_default, "1"));
		}

		baseDialog = Util.showBaseDialog(AddressManageActivity.this, title,
				null, view, "确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

						if (progressbar.getVisibility() == View.GONE) {
							String consignee = consigneeView.getText()
									.toString();
							String district = districtView.getText().toString();
							String address = addressView.getText().toString();
							String mobile = mobileView.getText().toString();
							String phone = phoneView.getText().toString();
							String postcode = postcodeView.getText().toString();

							// Consignee, district, street address and mobile are required; phone
							// and postcode are optional. A missing field shows a toast and falls
							// through to reShow, so the form comes back with the typed text.
							if (TextUtils.isEmpty(consignee)) {
								Util.showToast("请输入收货人姓名");
							} else if (TextUtils.isEmpty(district)) {
								Util.showToast("请输入省份/城市");
							} else if (TextUtils.isEmpty(address)) {
								Util.showToast("请输入街道地址");
							} else if (TextUtils.isEmpty(mobile)) {
								Util.showToast("请输入收货人手机号码");
							} else {
								progressbar.setVisibility(View.VISIBLE);
								try {
									// Encoding lets spaces and non-ASCII text survive in the query
									// string. If an encode call throws, that field and the ones
									// after it are sent as typed.
									consignee = URLEncoder.encode(consignee,
											"utf-8");
									district = URLEncoder.encode(district,
											"utf-8");
									address = URLEncoder.encode(address, "utf-8");
									mobile = URLEncoder.encode(mobile, "utf-8");
									phone = URLEncoder.encode(phone, "utf-8");
									postcode = URLEncoder.encode(postcode,
											"utf-8");
								} catch (Exception e) {
									e.printStackTrace();
								}
								String url;
								// Only the add request carries the default checkbox, as 1 or 0;
								// the edit request sends no default flag.
								if (addressBean == null) {
									url = String
											.format("http://shop-api.example/ClientApi/address.php?act=add&debug=true&api_version=1.0&user_id=%s&consignee=%s&address=%s&district=%s&mobile=%s&phone=%s" +
													"&postcode=%s&default=%s",
													MyApplication.getUserInfo().user_id,
													consignee, address,
													district, mobile, phone,
													postcode,
													defaultView.isChecked() ? "1"
															: "0");
								} else {
									url = String
											.format("http://shop-api.example/ClientApi/address.php?act=edit&debug=true&api_version=1.0&user_id=%s&address_id=%s&consignee=%s&address=%s&district=%s&mobile=%s&phone=%s" +
													"&postcode=%s",
													MyApplication.getUserInfo().user_id,
													addressBean.address_id,
													consignee, address,
													district, mobile, phone,
													postcode);
								}

								mAbHttpUtil
										.get(url,
												new AbStringHttpResponseListener() {
													@Override
													public void onSuccess(
															int statusCode,
															String content) {
														try {
															// A rejected or unreadable response reopens the form
															// so the user can correct it.
															if (ResultUtil
																	.isSuccess(content)) {
																loadAddressList();
															} else {
																reShow();
															}
														} catch (Exception e) {
															reShow();
														}
													}

													public void onFinish() {
														progressbar
																.setVisibility(View.GONE);

														// Closes the form whenever the request reaches
														// onFinish.
														baseDialog.dismiss();
													}
												});
								// Returning here skips the reShow below, so only a failed
								// validation reaches it.
								return;
							}
							reShow();
						}
					}

					// Shows the same Dialog object again, so its views keep whatever the user
					// typed.
					private void reShow() {

						// posted on the list: the dismissed dialog's view is detached and would hold the task
						listView.postDelayed(new Runnable() {
							@Override
							public void run() {
								baseDialog.show();
							}
						}, 5);
					}

				}, "取消", null);

		baseDialog.show();

	}
}
