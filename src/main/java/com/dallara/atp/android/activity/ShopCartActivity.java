/*
 * Shows the user's shopping cart as a list with a header and a footer, and keeps it in step with a
 * remote cart service through HTTP GET requests. Each onResume calls loadData, which parses the
 * cart with Gson, fills the adapter and stores the totals in the application-wide
 * MyApplication.cartInfo. Row buttons change a quantity or delete a line, and footer buttons check
 * or cancel a bonus coupon. initFootView draws the totals and the coupon state from
 * MyApplication.cartInfo and MyApplication.bonus, so cartInfo must be set before it runs. The
 * progress indicator's visibility also acts as a busy flag that blocks new row actions while a
 * request is running.
 */
package com.dallara.atp.android.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ab.http.AbStringHttpResponseListener;
import com.dallara.atp.adatper.OnItemClickListener;
import com.dallara.atp.adatper.ShopCartListAdapter;
import com.dallara.atp.android.MyApplication;
import com.dallara.atp.android.bean.BonusBean;
import com.dallara.atp.android.bean.CartInfo;
import com.dallara.atp.android.bean.CategoryGoodsBean;
import com.dallara.atp.android.bean.GoodsInCart;
import com.dallara.atp.android.bean.ResponseBean;
import com.dallara.atp.android.util.ProgressDialogUtils;
import com.dallara.atp.android.util.Util;
import com.dallara.fulicenter.R;
import com.google.gson.Gson;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import org.json.JSONObject;

/**
 * 购物车
 * 
 */
public class ShopCartActivity extends BaseActivity {

	/**
	 * Positions passed to this adapter's own item listener index its list directly, while ListView
	 * positions are shifted by the header view.
	 */
	private ShopCartListAdapter mAdapter;
	@ViewInject(R.id.shop_cart_empty_text)
	private TextView emptyTextview;
	@ViewInject(R.id.shop_cart_empty)
	private View emptyView;

	@ViewInject(R.id.cart_list)
	private ListView mListView;

	@ViewInject(R.id.right_title)
	private TextView rightText;
	/**
	 * Created in onCreate. Its VISIBLE or GONE state is read elsewhere to tell whether a request
	 * is still in flight.
	 */
	private View mProgressBar;
	@ViewInject(R.id.shop_cart_finish)
	private View shop_cart_finish;

	@ViewInject(R.id.total_service_price_layout)
	private View total_service_price_layout;
	@ViewInject(R.id.total_shipping_price)
	private TextView total_shipping_price_View;
	@ViewInject(R.id.total_service_price)
	private TextView total_service_price_View;
	@ViewInject(R.id.total_rank_price)
	private TextView total_rank_price_View;
	@ViewInject(R.id.shop_cart_count)
	private TextView shop_cart_count;
	@ViewInject(R.id.bonus)
	private EditText bonusView;
	@ViewInject(R.id.bonus_result)
	private TextView bonus_result;
	@ViewInject(R.id.bonus_sn)
	private TextView bonus_sn;
	@ViewInject(R.id.real_pay)
	private TextView real_pay;
	@ViewInject(R.id.shop_cart_coupon_use)
	private Button useBonus;

	/**
	 * The bonus, price and pay views injected above live inside this footer, which is why footView
	 * is passed to a second inject call.
	 */
	private View footView;
	private View headerView;
	/**
	 * Set by a pick in BonusActivity or created after a successful check. It is reused across
	 * checks, so a picked coupon keeps its other fields.
	 */
	private BonusBean bonusBean;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_shop_cart);
		ViewUtils.inject(this);
		// Drops any coupon left from an earlier visit, so the footer starts in its coupon-entry
		// state.
		MyApplication.bonus = null;

		initMiddleTitle("购物袋");
		rightText.setText("编辑");
		rightText.setVisibility(View.GONE);
		mProgressBar = ProgressDialogUtils.createActivityIndicator(this);
		mAdapter = new ShopCartListAdapter(this);
		footView = getLayoutInflater().inflate(
				R.layout.shop_cart_footer_view, null);
		headerView = getLayoutInflater().inflate(
				R.layout.shop_cart_header_view, null);
		mListView.addFooterView(footView);
		mListView.addHeaderView(headerView);
		mListView.setAdapter(mAdapter);
		mListView.setFooterDividersEnabled(false);
		// Stays hidden until loadData finds at least one item.
		mListView.setVisibility(View.GONE);
		mAdapter.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(int position, int controlViewID) {
				// Taps are ignored while any request is running, so two changes to the same line
				// cannot overlap.
				if (mProgressBar.getVisibility() == View.GONE) {
					GoodsInCart bean = mAdapter.getList().get(position);
					// For example, goods_number "3" makes add send 4 and reduce send 2. At 1,
					// reduce does nothing, so quantity never drops below 1 here; removing a line
					// is a separate action.
					int number = Util.parseInt(bean.goods_number);
					switch (controlViewID) {
					case R.id.shop_cart_add:
						toModifyCart(bean, ++number);
						break;
					case R.id.shop_cart_reduce:
						if (number > 1) {
							toModifyCart(bean, --number);
						}
						break;
					case R.id.shop_cart_delete:
						toDeleteGoods(bean);
						break;
					}
				}

			}
		});
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos,
					long id) {
				try {
					CategoryGoodsBean goods = new CategoryGoodsBean();
					Intent intent = new Intent(ShopCartActivity.this,
							GoodsDetailActivity.class);
					// the list has a header view, so list positions are shifted by one
					goods.goods_id = mAdapter.getList().get(pos - 1).goods_id;
					intent.putExtra("goods", goods);
					startActivity(intent);
				} catch (Exception e) {
				}

			}
		});
		// Binds the footer's annotated fields, which are not found by the first inject on the
		// content view.
		ViewUtils.inject(this, footView);

	}

	/**
	 * 删除产品
	 */
	private void toDeleteGoods(final GoodsInCart bean) {
		// On a "success" result the whole cart is reloaded through loadData instead of removing
		// the row locally, so the totals and the empty state come from the server. Any other
		// result shows a failure toast, and a response that cannot be parsed is ignored.
		mProgressBar.setVisibility(View.VISIBLE);
		String url = String
				.format("http://shop-api.example/ClientApi/cart.php?act=delete&debug=true&api_version=1.0&user_id=%s&rec_id=%s",
						MyApplication.getUserInfo().user_id, bean.rec_id);
		mAbHttpUtil.get(url, new AbStringHttpResponseListener() {
			@Override
			public void onSuccess(int statusCode, String content) {
				try {
					JSONObject json = new JSONObject(content);
					if (TextUtils.equals(json.getString("result"), "success")) {
						loadData();
					} else {
						Util.showToast("删除失败");
					}
				} catch (Exception e) {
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

	/**
	 * 更新购物车
	 * 
	 * @param bean
	 */
	private void toModifyCart(final GoodsInCart bean, final int number) {
		// Sends the new absolute quantity, not a change. On success it copies five totals from the
		// response's "info" object into the shared cartInfo and redraws the footer. Only then does
		// it update the row's goods_number, so the row changes after the server confirms.
		mProgressBar.setVisibility(View.VISIBLE);
		String url = String
				.format("http://shop-api.example/ClientApi/cart.php?act=modify&debug=true&api_version=1.0&user_id=%s&rec_id=%s&quantity=%s",
						MyApplication.getUserInfo().user_id, bean.rec_id,
						number);
		mAbHttpUtil.get(url, new AbStringHttpResponseListener() {
			@Override
			public void onSuccess(int statusCode, String content) {
				try {
					JSONObject json = new JSONObject(content);
					if (TextUtils.equals(json.getString("result"), "success")) {

						// cartInfo is non-null here because loadData sets it whenever the list has
						// rows to tap.
						MyApplication.cartInfo.total_service_price = json
								.getJSONObject("info").getString(
										"total_service_price");
						MyApplication.cartInfo.total_shipping_price = json
								.getJSONObject("info").getString(
										"total_shipping_price");
						MyApplication.cartInfo.total_currency_price = json
								.getJSONObject("info").getString(
										"total_currency_price");
						MyApplication.cartInfo.total_rank_price = json
								.getJSONObject("info").getString(
										"total_rank_price");
						MyApplication.cartInfo.total = json
								.getJSONObject("info")
								.getString("total_price");
						initFootView(MyApplication.cartInfo);
						bean.goods_number = String.valueOf(number);
						mAdapter.notifyDataSetChanged();
					}
				} catch (Exception e) {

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

	@Override
	protected void onResume() {
		// Reloading on every resume shows cart changes made on other screens.
		loadData();
		super.onResume();
	}

	public void loadData() {

		// Unlike the other requests, the user id comes from getCurrentUserId rather than
		// getUserInfo().
		mProgressBar.setVisibility(View.VISIBLE);

		String url = String
				.format("http://shop-api.example/ClientApi/cart.php?act=list&debug=true&api_version=1.0&user_id=%s",
						MyApplication.getCurrentUserId());

		mAbHttpUtil.get(url, new AbStringHttpResponseListener() {

			@Override
			public void onSuccess(int statusCode, String content) {
				try {
					Gson gson = new Gson();
					ResponseBean.CartInfoResponse response = gson.fromJson(content,
							ResponseBean.CartInfoResponse.class);

					// The list is handed over even when empty, so rows from an earlier load are
					// cleared.
					mAdapter.setList(response.info.goods_list);
					// A non-empty cart is stored, its footer is drawn and the list and edit button
					// are shown. An empty cart shows the empty view instead.
					if (response.info.goods_list.size() > 0) {
						MyApplication.cartInfo = response.info;

						initFootView(MyApplication.cartInfo);
						emptyView.setVisibility(View.GONE);
						emptyTextview.setVisibility(View.GONE);
						shop_cart_finish.setVisibility(View.VISIBLE);
						mListView.setVisibility(View.VISIBLE);
						rightText.setVisibility(View.VISIBLE);
					} else {
						mListView.setVisibility(View.GONE);
						emptyView.setVisibility(View.VISIBLE);
						emptyTextview.setVisibility(View.VISIBLE);
						shop_cart_finish.setVisibility(View.GONE);
						rightText.setVisibility(View.GONE);
						// With cartInfo and bonus cleared, the checkout click does nothing and no
						// stale coupon remains.
						MyApplication.cartInfo = null;
						MyApplication.bonus=null;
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

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 0 is the coupon pick started by select_bonus. The picked serial is only
		// placed in the input field; it is not checked until the use button is pressed.
		switch (requestCode) {
		case 0:
			if (RESULT_OK == resultCode) {
				if (data != null) {
					bonusBean = (BonusBean) data.getSerializableExtra("bonus");
					bonusView.setText(bonusBean.bonus_sn);
				}
			}
			break;

		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@OnClick({ R.id.left_title_layout, R.id.empty_btn, R.id.right_title,
			R.id.feedback_btn, R.id.close, R.id.shop_cart_finish,
			R.id.shop_cart_coupon_use, R.id.select_bonus })
	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.close:
		case R.id.left_title_layout:
		case R.id.empty_btn:
			// Close, back and the empty-cart button all finish this screen and broadcast action
			// "quit" with index 0 under the MainGroupActivity action string.
			finish();

			Intent mIntent = new Intent("com.dallara.atp.android.activity.MainGroupActivity");
			mIntent.putExtra("action", "quit");
			mIntent.putExtra("index", 0);
			sendBroadcast(mIntent);

			break;
		case R.id.right_title:

			// The adapter reads editStatus when it draws rows, so the change takes effect through
			// notifyDataSetChanged. The title text switches between its two labels.
			mAdapter.editStatus = !mAdapter.editStatus;
			mAdapter.notifyDataSetChanged();
			rightText.setText(mAdapter.editStatus ? "完成" : "编辑");
			break;
		case R.id.shop_cart_finish:
			// Checkout opens only after a non-empty cart has loaded, and it passes the shared
			// cartInfo along.
			if (MyApplication.cartInfo!=null) {
				Intent intent = new Intent(this,
						PlaceOrderActivity.class);
				intent.putExtra("cartInfo",MyApplication.cartInfo);
				startActivity(intent);
			}

			break;
		case R.id.shop_cart_coupon_use:
			// One button both applies and cancels. With text in the field it checks the coupon.
			// After a successful apply the field is cleared and hidden, so the next press takes
			// the else branch and cancels by restoring the entry views and clearing
			// MyApplication.bonus.
			if (bonusView.length() > 0) {
				final String bonus = bonusView.getText().toString();
				if (!TextUtils.isEmpty(bonus)
						&& mProgressBar.getVisibility() == View.GONE) {

					mProgressBar.setVisibility(View.VISIBLE);
					String url = String
							.format("http://shop-api.example/ClientApi/bonus.php?act=check&debug=true&api_version=1.0&bonus_sn=%s&user_id=%s",
									Uri.encode(bonus), MyApplication.getUserInfo().user_id);
					mAbHttpUtil.get(url, new AbStringHttpResponseListener() {

						@Override
						public void onSuccess(int statusCode, String content) {
							try {
								JSONObject json = new JSONObject(content);

								if (TextUtils.equals(json.getString("result"),
										"success")) {
									// On success the serial, discount amount and total after the
									// discount go into the shared bonus. initFootView then
									// switches the footer to the applied-coupon layout.
									if (bonusBean == null) {
										bonusBean = new BonusBean();
									}
									bonusBean.bonus_sn = bonus;
									MyApplication.bonus = bonusBean;
									MyApplication.bonus.bonus_amount = json
											.getJSONObject("info").getString(
													"bonus_amount");
									MyApplication.bonus.total_afterbonus = json
											.getJSONObject("info").getString(
													"total_afterbonus");
									bonusView.setText("");
									initFootView(MyApplication.cartInfo);
									MyApplication.cartInfo.goods_list.size();
								} else {
									// Failure codes 0x004 to 0x007 each map to their own message,
									// and any other code gets a generic one.
									String code = json.getString("code");
									if (TextUtils.equals(code, "0x004")) {
										Util.showToast("找不到本福丽券信息，请检查后重新输入");
									} else if (TextUtils.equals(code, "0x005")) {
										Util.showToast("本福丽券还没有到可以使用的时间，请以后再使用");
									} else if (TextUtils.equals(code, "0x007")) {
										Util.showToast("没有达到使用本福丽券的最低限额");
									} else if (TextUtils.equals(code, "0x006")) {
										Util.showToast("本福丽券已经过期");
									} else {
										Util.showToast("本福丽券无法使用");
									}

								}
							} catch (Exception e) {
								e.printStackTrace();
							}
							// The indicator is hidden both here and in onFinish.
							mProgressBar.setVisibility(View.GONE);
							super.onSuccess(statusCode, content);
						}

						@Override
						public void onFailure(int statusCode, String content,
								Throwable error) {
							System.out.println(content);
							super.onFailure(statusCode, content, error);
						}

						@Override
						public void onFinish() {
							mProgressBar.setVisibility(View.GONE);
							super.onFinish();
						}
					});

				}
			} else {
				resetBonus();
				bonusView.setText("");
				MyApplication.bonus = null;
			}
			break;
		case R.id.select_bonus:

			Intent selectBonus = new Intent(this, BonusActivity.class);
			selectBonus.putExtra("isSelect", true);
			startActivityForResult(selectBonus, 0);
			break;
		case R.id.feedback_btn:
			Intent adviseIntent = new Intent(this, AdviseActivity.class);
			startActivity(adviseIntent);
			break;
		default:
			break;
		}

		super.onClick(v);
	}

	/**
	 * Server strings are shown as given, with no arithmetic. For example, an empty
	 * total_service_price hides its row. A bonus_amount of "10" is shown as "-10" beside the
	 * serial, and total_afterbonus is shown as the amount to pay.
	 */
	private void initFootView(CartInfo info) {
		total_shipping_price_View.setText(info.total_shipping_price);

		if (TextUtils.isEmpty(info.total_service_price)) {
			total_service_price_layout.setVisibility(View.GONE);
		} else {
			total_service_price_layout.setVisibility(View.VISIBLE);
			total_service_price_View.setText(info.total_service_price);
		}

		// When a coupon is applied, the input field and the select button are hidden and the
		// result rows are shown. Without a coupon, resetBonus restores the entry views.
		if (MyApplication.bonus != null) {
			footView.findViewById(R.id.bonus_result_layout).setVisibility(
					View.VISIBLE);
			footView.findViewById(R.id.bonus_result_layout2).setVisibility(
					View.VISIBLE);
			footView.findViewById(R.id.real_pay_layout).setVisibility(
					View.VISIBLE);
			bonusView.setVisibility(View.GONE);
			footView.findViewById(R.id.select_bonus).setVisibility(View.GONE);
			real_pay.setText(MyApplication.bonus.total_afterbonus);
			bonus_sn.setText(MyApplication.bonus.bonus_sn);
			bonus_result.setText(String.format("-%s",
					MyApplication.bonus.bonus_amount));
			useBonus.setText("取消使用");
		} else {
			resetBonus();
		}

		total_rank_price_View.setText(info.total_rank_price);
		shop_cart_count.setText(info.total);
	}

	/**
	 * Restores the coupon-entry layout and the apply label. It does not clear MyApplication.bonus;
	 * callers that cancel do that themselves.
	 */
	public void resetBonus() {
		bonusView.setVisibility(View.VISIBLE);
		footView.findViewById(R.id.select_bonus).setVisibility(View.VISIBLE);
		footView.findViewById(R.id.bonus_result_layout).setVisibility(
				View.GONE);
		footView.findViewById(R.id.bonus_result_layout2).setVisibility(
				View.GONE);
		footView.findViewById(R.id.real_pay_layout).setVisibility(View.GONE);
		useBonus.setText("使用");
	}

}
