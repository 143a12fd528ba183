/*
 * Shows one shop's page: it reads a ShopBean from the launching intent, fills a header with the
 * shop's banner, avatar and description, and lists the shop's goods in a pull-to-refresh grid.
 * loadDetail fetches the full shop info and redraws the header through initDetail. loadData
 * fetches goods one page at a time, using mOrder as the sort and pageIndex as the page; page 1
 * replaces the list and later pages append to it. The sort buttons change mOrder, and
 * changeOrderstate then swaps the button backgrounds, resets to page 1 and reloads. Tapping a cell
 * opens GoodsDetailActivity.
 */
package com.dallara.atp.android.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ab.http.AbStringHttpResponseListener;
import com.dallara.atp.adatper.CategoryGoodsListAdapter;
import com.dallara.atp.android.MyApplication;
import com.dallara.atp.android.bean.CategoryGoodsBean;
import com.dallara.atp.android.bean.ResponseBean;
import com.dallara.atp.android.bean.ShopBean;
import com.dallara.atp.android.util.Util;
import com.dallara.atp.android.view.HeaderGridView;
import com.dallara.fulicenter.R;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

public class ShopDetailActivity extends BaseActivity implements
		PullToRefreshBase.OnRefreshListener2<HeaderGridView>,
		AdapterView.OnItemClickListener {

	/**
	 * Shows the number of goods in the shared cart, written by setCartCount; tapping it leads to
	 * the login or cart screen.
	 */
	@ViewInject(R.id.right_title)
	private TextView shopCartCount;// 购物车数量
	@ViewInject(R.id.shop_user_avatar)
	private ImageView mAvatar;// 用户信息
	@ViewInject(R.id.shop_banner)
	private ImageView mBanner;// 店铺背景
	@ViewInject(R.id.shop_description)
	private TextView mDescription;// 店铺详情
	@ViewInject(R.id.mGridView)
	private PullToRefreshGridView mGridView;
	@ViewInject(R.id.order_price)
	private View orderPriceView;
	@ViewInject(R.id.order_new)
	private View orderNewView;

	private CategoryGoodsListAdapter mAdapter;// gridview的adapter
	private int mImageThumbSize;// 商品图片大小
	private int image_thumbnail_spacing;// 商品图片间隔

	private ShopBean shopBean;// 店铺信息

	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options, roundAvatarOptions;// banner，店铺用户默认头像

	/**
	 * Sent unchanged as the order_price query value; starting at 4 makes the first
	 * changeOrderstate call take the new-arrival branch.
	 */
	private int mOrder = 4;// 排序方式，1、2按价格，3、4按新品
	/**
	 * Page 1 makes the response replace the grid list; any higher value makes it append.
	 */
	private int pageIndex = 1;// 请求页码
	/**
	 * These hold the drawable last set as the active background of each sort button; the click
	 * handlers compare them to choose the next mOrder.
	 */
	private int mOrderPriceRes;// 排序资源
	private int mOrderNewRes;// 排序资源

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shop_detail);
		ViewUtils.inject(this);

		// The intent must carry "shopBean", because shop_name is read from it right away for the
		// title.
		shopBean = (ShopBean) getIntent().getSerializableExtra("shopBean");
		initMiddleTitle(shopBean.shop_name);
		createProgressBar();

		// getGridItemWAndH fills the array; wh[0] is used as the thumbnail size and wh[2] as the
		// grid's column count, while wh[1] is not read here.
		int[] wh = new int[3];
		MyApplication.getGridItemWAndH(this, wh);
		mImageThumbSize = wh[0];
		image_thumbnail_spacing = Util.dip2px(this, 4.0F);

		mAdapter = new CategoryGoodsListAdapter(this, mImageThumbSize);

		View header = getLayoutInflater().inflate(
				R.layout.header_shop_detail, null);
		// Fields whose views live in the header layout are bound by this second inject call on the
		// inflated header.
		ViewUtils.inject(this, header);
		mGridView.getRefreshableView().addHeaderView(header);
		mGridView.setAdapter(mAdapter);
		mGridView.getRefreshableView().setNumColumns(wh[2]);
		mGridView.getRefreshableView().setHorizontalSpacing(
				image_thumbnail_spacing);
		mGridView.setOnRefreshListener(this);
		// Only pulling from the end is enabled, which is why onPullDownToRefresh is left empty.
		mGridView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		mGridView.setOnItemClickListener(this);

		// Banner images use the stub, empty and error drawables, are cached in memory and on disc,
		// and are decoded as RGB_565 to save memory.
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.goodsdetail_image_bk)
				.showImageForEmptyUri(R.drawable.ic_empty)
				.showImageOnFail(R.drawable.ic_error).cacheInMemory()
				.cacheOnDisc().bitmapConfig(Bitmap.Config.RGB_565).build();

		// The avatar shows default_avatar while loading, for an empty uri and on failure, and is
		// drawn rounded with a radius of 100.
		roundAvatarOptions = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.default_avatar)
				.showImageForEmptyUri(R.drawable.default_avatar)
				.showImageOnFail(R.drawable.default_avatar).cacheInMemory()
				.displayer(new RoundedBitmapDisplayer(100)).cacheOnDisc()
				.bitmapConfig(Bitmap.Config.RGB_565).build();

		// loadDetail runs asynchronously, so initDetail first draws the bean from the intent.
		// changeOrderstate sets the initial button backgrounds and issues its own page-1 goods
		// request.
		loadDetail();
		loadData();

		initDetail();
		changeOrderstate();
	}

	@Override
	protected void onResume() {
		// Refreshing on every resume shows cart changes made on other screens when the user
		// returns here.
		setCartCount();
		super.onResume();
	};

	/**
	 * Reads the size of goods_list from the shared MyApplication.cartInfo and shows "0" when there
	 * is no cart info.
	 */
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
	 * 改变排序效果
	 */
	private void changeOrderstate() {
		// For price sort, 1 maps to sort_type3 and 2 to sort_type4, and the new-arrival button's
		// active drawable is swapped for its idle one (sort_new3 to sort_new1, sort_new4 to
		// sort_new2). A res still 0, as for price on the first call, leaves that background
		// untouched.
		if (mOrder < 3) {// 价格排序
			if (mOrder == 1) {
				mOrderPriceRes = R.drawable.sort_type3;
			} else {
				mOrderPriceRes = R.drawable.sort_type4;
			}
			orderPriceView.setBackgroundResource(mOrderPriceRes);
			if (mOrderNewRes == R.drawable.sort_new3) {
				orderNewView.setBackgroundResource(R.drawable.sort_new1);
			} else if (mOrderNewRes == R.drawable.sort_new4) {
				orderNewView.setBackgroundResource(R.drawable.sort_new2);
			}
		} else {// 新品排序
			if (mOrder == 4) {
				mOrderNewRes = R.drawable.sort_new3;
			} else {
				mOrderNewRes = R.drawable.sort_new4;
			}
			orderNewView.setBackgroundResource(mOrderNewRes);
			if (mOrderPriceRes == R.drawable.sort_type3) {
				orderPriceView.setBackgroundResource(R.drawable.sort_type2);
			} else if (mOrderPriceRes == R.drawable.sort_type4) {
				orderPriceView.setBackgroundResource(R.drawable.sort_type1);
			}
		}
		// Any sort change restarts at page 1 so the adapter list is replaced, not appended to,
		// and pulling for the next page is allowed again.
		pageIndex = 1;
		mGridView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		loadData();
		// 设置排序图片大小
		int width = ((MyApplication.screenWidth - Util.dip2px(
				getApplicationContext(), 10.0F)) / 2);
		int height = width * 82 / 320;
		orderPriceView.getLayoutParams().height = height;
		orderPriceView.getLayoutParams().width = width;
		orderNewView.getLayoutParams().height = height;
		orderNewView.getLayoutParams().width = width;
	}

	/**
	 * 加载店铺信息
	 */
	private void loadDetail() {
		// Requests info for shop_id; on success the response's info replaces shopBean and the
		// header is redrawn.
		mAbHttpUtil
				.get(String
						.format("http://api.mall.example/ClientApi/shop.php?act=info&debug=true&api_version=1.0&shop_id=%s",
								shopBean.shop_id),
						new AbStringHttpResponseListener() {

							@Override
							public void onSuccess(int statusCode, String content) {
								// Errors from parsing or from initDetail are swallowed, so the
								// header keeps whatever was drawn before.
								try {
									ResponseBean.ShopDetailResponse shopDetailResponse = new Gson()
											.fromJson(content, ResponseBean.ShopDetailResponse.class);
									shopBean = shopDetailResponse.info;
									initDetail();
								} catch (Exception e) {

								}

								super.onSuccess(statusCode, content);
							}

							@Override
							public void onFinish() {
								super.onFinish();
							}

						});
	}

	private void initDetail() {
		imageLoader.displayImage(shopBean.avatar, mAvatar, roundAvatarOptions);
		imageLoader.displayImage(shopBean.shop_banner, mBanner, options);
		// The banner is screen-wide and half as tall. Example: with a 720px screen and 65dp giving
		// 130px, the margin is 360-65 = 295, used for both left and top.
		mBanner.getLayoutParams().width = MyApplication.screenWidth;
		mBanner.getLayoutParams().height = MyApplication.screenWidth / 2;
		int margin = MyApplication.screenWidth / 2 - Util.dip2px(
				getApplicationContext(), 65.0F) / 2;
		((RelativeLayout.LayoutParams) mAvatar.getLayoutParams()).setMargins(
				margin, margin, 0, 0);

		// A null or empty description shows as blank text.
		mDescription
				.setText(TextUtils.isEmpty(shopBean.description) ? ""
						: shopBean.description);
	}

	/**
	 * 加载店铺商品详情
	 */
	private void loadData() {
		// The progress bar is hidden again in onFinish.
		mProgressBar.setVisibility(View.VISIBLE);
		// c_id carries the shop id, order_price carries mOrder and page carries pageIndex; each
		// request asks for 20 goods per page.
		mAbHttpUtil
				.get(String
						.format("http://api.mall.example/ClientApi/shop.php?act=search_shop_goods_list&debug=true&api_version=1.0&c_id=%s&&client_id=%s&key=%s&order_price=%s&getcolorid=%s&page_num=20&page=%s",
								shopBean.shop_id, MyApplication.getClientId(),
								"", mOrder, "", pageIndex),
						new AbStringHttpResponseListener() {

							@Override
							public void onSuccess(int statusCode, String content) {
								try {
									ResponseBean.CategoryGoodsListResponse categoryGoodsListResponse = new Gson()
											.fromJson(content, ResponseBean.CategoryGoodsListResponse.class);
									// On page 1 the list is replaced and the grid scrolled to the
									// top, so a new sort starts from its first item.
									if (pageIndex == 1) {
										mAdapter.setList(categoryGoodsListResponse.info.goods);
										mGridView
												.getRefreshableView()
												.setSelection(0);
									} else {
										// On later pages the new goods are added to the adapter's
										// own list, so they appear after those already shown.
										mAdapter.getList().addAll(
												categoryGoodsListResponse.info.goods);
									}
									mAdapter.notifyDataSetChanged();
									// A count not divisible by 10 is taken as the last partial
									// page and stops further pulling until the sort changes.
									if (mAdapter.getCount()
											% Util.parseInt("10") != 0) {
										mGridView.setMode(PullToRefreshBase.Mode.DISABLED);
									}
								} catch (Exception e) {

								}
								// Called after both a successful parse and a caught error, so the
								// pull indicator always ends.
								mGridView.onRefreshComplete();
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
	@OnClick({ R.id.left_title_layout, R.id.right_title, R.id.order_price,
			R.id.order_new })
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_title_layout:
			finish();
			break;
		case R.id.right_title:
			// An empty current user id counts as logged out.
			if (TextUtils.isEmpty(MyApplication.getCurrentUserId())) {
				// 未登录，需跳转到登录界面
				Intent intent = new Intent(ShopDetailActivity.this,
						UnLoginActivity.class);
				startActivity(intent);
			} else {
				// 已登录，跳转到购物车界面
				Intent intent = new Intent(ShopDetailActivity.this,
						ShopCartActivity.class);
				// CLEAR_TOP with SINGLE_TOP reuses a cart activity already in the task, clearing
				// those above it, instead of stacking a new one.
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);
			}
			break;
		case R.id.order_price:
			// 点击价格排序
			if (mOrder < 3) {
				if (mOrderPriceRes == R.drawable.sort_type3) {
					mOrder = 2;
				} else {
					mOrder = 1;
				}
			} else {
				if (mOrderPriceRes == R.drawable.sort_type2) {
					mOrder = 1;
				} else {
					mOrder = 2;
				}
			}
			changeOrderstate();
			break;
		case R.id.order_new:
			// 点击新品排序
			if (mOrder < 3) {
				if (mOrderNewRes == R.drawable.sort_new2) {
					mOrder = 3;
				} else {
					mOrder = 4;
				}
			} else {
				if (mOrderNewRes == R.drawable.sort_new4) {
					mOrder = 4;
				} else {
					mOrder = 3;
				}
			}
			changeOrderstate();
			break;
		default:
			break;
		}
		// Every click is passed on to BaseActivity after the local handling.
		super.onClick(v);
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<HeaderGridView> refreshView) {

	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<HeaderGridView> refreshView) {
		// Raising pageIndex above 1 makes the response append to the grid.
		pageIndex++;
		loadData();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		try {
			// The grid position is reduced by 2 before indexing the adapter list; an index outside
			// the list throws, and the catch ignores the tap.
			CategoryGoodsBean categoryGoodsBean = mAdapter
					.getList().get(position - 2);
			Intent intent = new Intent(ShopDetailActivity.this,
					GoodsDetailActivity.class);
			intent.putExtra("goods", categoryGoodsBean);
			startActivity(intent);
		} catch (Exception e) {

		}
	}
}
