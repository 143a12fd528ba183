/*
 * Shows a three-tab list screen of topics, category goods and shops in one pull-to-refresh list,
 * with an image pager and dot indicator in the list header that is visible only on the goods tab.
 * onActivityCreated builds the three adapters, the header and the pager, then loadData fetches the
 * current tab's JSON over HTTP. On a refresh, loadData puts that tab's adapter on the list and
 * replaces its data; on a pull-up it appends. Paging state is shared across methods: currentTab
 * picks the URL, adapter and click target, fromId holds the last topic or shop id as a cursor for
 * tabs 0 and 2, and pageIndex counts pages for tab 1. changeTab reloads only when the tab actually
 * changes, and tapping a pager image replaces this fragment with a ContentFragment for that
 * category.
 */
package com.dallara.atp.android.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.TextView;

import com.ab.http.AbHttpUtil;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.util.AbViewUtil;
import com.dallara.atp.adatper.NewCategoryGoodsListAdapter;
import com.dallara.atp.adatper.ShopListAdapter;
import com.dallara.atp.adatper.TopicListAdapter;
import com.dallara.atp.android.MyApplication;
import com.dallara.atp.android.activity.AllTypesActivity;
import com.dallara.atp.android.activity.GoodsDetailActivity;
import com.dallara.atp.android.activity.ShopCartActivity;
import com.dallara.atp.android.activity.ShopDetailActivity;
import com.dallara.atp.android.activity.TopicDetailActivity;
import com.dallara.atp.android.activity.UnLoginActivity;
import com.dallara.atp.android.bean.CategoryBean;
import com.dallara.atp.android.bean.CategoryGoodsBean;
import com.dallara.atp.android.bean.ResponseBean.CategoryGoodsListResponse;
import com.dallara.atp.android.bean.ResponseBean.SelectionResponse;
import com.dallara.atp.android.bean.ResponseBean.ShopListResponse;
import com.dallara.atp.android.bean.ResponseBean.TopicListResponse;
import com.dallara.atp.android.bean.SelectionBean;
import com.dallara.atp.android.bean.ShopBean;
import com.dallara.atp.android.bean.TopicBean;
import com.dallara.atp.android.util.ProgressDialogUtils;
import com.dallara.atp.android.util.ResultUtil;
import com.dallara.atp.android.util.Util;
import com.dallara.atp.android.view.MyViewPager;
import com.dallara.fulicenter.R;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * Acts as its own pull-to-refresh listener and its own click handler. A single list view is shared
 * by all three tabs by swapping its adapter.
 */
public class SelectionFragment extends Fragment implements OnRefreshListener2<ListView>, OnClickListener {
	@ViewInject(R.id.mListView)
	private PullToRefreshListView mListView;
	@ViewInject(R.id.right_title)
	private TextView shopCartCount;
	@ViewInject(R.id.left_title)
	private ImageView leftTitleView;
	@ViewInject(R.id.middle_title)
	private TextView mTitleView;
	@ViewInject(R.id.viewpager)
	private MyViewPager viewpager;
	@ViewInject(R.id.point_layout)
	private LinearLayout point_layout;
	@ViewInject(R.id.viewpager_layout)
	private View viewpager_layout;

	@ViewInject(R.id.selected_title)
	private TextView selectedTextView;
	@ViewInject(R.id.selection_tab0_line)
	private View selectionTab0Line;
	@ViewInject(R.id.selection_tab1_line)
	private View selectionTab1Line;
	@ViewInject(R.id.selection_tab2_line)
	private View selectionTab2Line;

	private View headView;
	private View mProgressBar;
	private AbHttpUtil mAbHttpUtil = null;
	private NewCategoryGoodsListAdapter mAdapter;
	private TopicListAdapter mTopicAdapter;
	private ShopListAdapter shopListAdapter;
	private CategoryBean mCategoryBean;
	private ArrayList<CategoryGoodsBean> goodsList = new ArrayList<CategoryGoodsBean>();

	private Gson mGson;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options;
	private MyViewPageAdapter myViewPageAdapter;
	private boolean needClear;
	private int mOrderPrice;
	/**
	 * Holds 0, 1 or 2. It selects the request URL, the adapter, the item-click target and which
	 * tab underline is orange.
	 */
	private int currentTab;// start with 0

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.content_selection, container, false);
		// Binds the @ViewInject fields found in this layout. The header layout is bound by a
		// second inject call in onActivityCreated.
		ViewUtils.inject(this, view);
		if (getActivity() instanceof AllTypesActivity) {
			leftTitleView.setImageResource(R.drawable.button_category);
		} else {
			leftTitleView.setImageResource(R.drawable.backbutton);
		}
		mProgressBar = ProgressDialogUtils.createActivityIndicator(getActivity());
		mTitleView.setText("优品汇");
		// Each indicator dot is 8 dp square, with 5 raw pixels of margin on each side. The same
		// params object is reused for every dot added in loadData.
		int width = (int) AbViewUtil.dip2px(getActivity(), 8);
		pointLayoutParams = new LayoutParams(new ViewGroup.LayoutParams(width, width));
		pointLayoutParams.leftMargin = 5;
		pointLayoutParams.rightMargin = 5;
		return view;
	}

	@Override
	public void onResume() {
		setCartCount();
		// Passing the current value means changeTab does not reload here. It only repaints the tab
		// underlines and the pager visibility.
		changeTab(currentTab);
		super.onResume();
	}

	private void setCartCount() {
		if (shopCartCount != null) {
			if (MyApplication.cartInfo != null) {
				// The badge shows how many entries the shared cart's goods_list holds, or "0" when
				// there is no cart.
				shopCartCount.setText(String.valueOf(MyApplication.cartInfo.goods_list.size()));
			} else {
				shopCartCount.setText("0");
			}
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		mAbHttpUtil = AbHttpUtil.getInstance(getActivity());
		mAbHttpUtil.setDebug(true);//开启debug模式
		// BOTH enables pull-down to refresh and pull-up to load the next page. Tab 2 later narrows
		// this once its last page is short.
		mListView.setMode(Mode.BOTH);  
		mListView.setOnRefreshListener(this);
		mListView.getRefreshableView().setCacheColorHint(Color.TRANSPARENT);
		mAdapter = new NewCategoryGoodsListAdapter(getActivity());
		mTopicAdapter = new TopicListAdapter(getActivity());
		shopListAdapter = new ShopListAdapter(getActivity());
		// The topic adapter goes on first because currentTab starts at 0.
		mListView.setAdapter(mTopicAdapter);
		headView = getActivity().getLayoutInflater().inflate(R.layout.header_selection, null);
		ViewUtils.inject(this, headView);
		// The header takes list position 0, so item clicks subtract getHeaderViewsCount. For
		// example, with one header, position 1 maps to index 0 of the adapter's list.
		mListView.getRefreshableView().addHeaderView(headView);
		mListView.getRefreshableView().setHeaderDividersEnabled(false);
		mListView.getRefreshableView().setFooterDividersEnabled(false);
		mListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (getActivity() != null) {
					// Any error is swallowed silently. Tapping the header gives a negative index,
					// so the get call throws and nothing opens.
					try {
						if (currentTab == 0) {
							// Only topics require a logged-in user. Goods and shops open without
							// one.
							if (TextUtils.isEmpty(MyApplication.getCurrentUserId())) {
								Intent intent = new Intent(getActivity(), UnLoginActivity.class);
								startActivity(intent);
							} else {
								TopicBean bean = mTopicAdapter.getList().get(
										position - mListView.getRefreshableView().getHeaderViewsCount());
								Intent intent = new Intent(getActivity(), TopicDetailActivity.class);
								intent.putExtra("bean", bean);
								startActivity(intent);
							}
						} else if (currentTab == 1) {
							CategoryGoodsBean bean = mAdapter.getList().get(
									position - mListView.getRefreshableView().getHeaderViewsCount());
							Intent intent = new Intent(getActivity(), GoodsDetailActivity.class);
							intent.putExtra("goods", bean);
							startActivity(intent);
						} else if (currentTab == 2) {
							ShopBean shopBean = shopListAdapter.getList().get(
									position - mListView.getRefreshableView().getHeaderViewsCount());
							Intent intent = new Intent(getActivity(), ShopDetailActivity.class);
							intent.putExtra("shopBean", shopBean);
							startActivity(intent);
						}
					} catch (Exception e) {
					}
				}
			}
		});
		// One drawable serves as the placeholder while loading, for an empty URI and on failure.
		// Images are cached in memory and on disk, and RGB_565 uses two bytes per pixel instead of
		// four for ARGB_8888.
		options = new DisplayImageOptions.Builder().showStubImage(R.drawable.goodsdetail_image_bk)
				.showImageForEmptyUri(R.drawable.goodsdetail_image_bk).showImageOnFail(R.drawable.goodsdetail_image_bk)
				.cacheInMemory().cacheOnDisc().bitmapConfig(Bitmap.Config.RGB_565).build();
		// The pager starts empty. Only the child-category request in loadData fills it.
		myViewPageAdapter = new MyViewPageAdapter(getActivity(), imageLoader, options, new ArrayList<SelectionBean>());
		viewpager.setAdapter(myViewPageAdapter);
		// Keeps up to four pages on each side of the current one alive instead of recreating them.
		viewpager.setOffscreenPageLimit(4);
		viewpager.setOnPageChangeListener(new OnPageChangeListener() {
			private int preIndex;
			private int currentIndex;
			private boolean isScroll;

			@Override
			public void onPageSelected(int position) {
				// Moves the focused dot and the caption to the newly selected page.
				setImageBackground(pointList, position);
				selectedTextView.setText(myViewPageAdapter.getList().get(position).description);
				preIndex = position;
				isScroll = false;
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				currentIndex = position;
				isScroll = viewpager.isScroll;
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		viewpager.getLayoutParams().width = MyApplication.getScreenWidth(getActivity());
		// The height is two thirds of the screen width, and the division happens first. For
		// example, 1080 / 3 = 360, then 360 * 2 = 720; with a width of 1000 the result is 333 * 2
		// = 666.
		viewpager.getLayoutParams().height = MyApplication.getScreenWidth(getActivity()) / 3 * 2;
		loadData(true);
		// The first load is for tab 0, which does not use the pager, so the pager starts hidden.
		viewpager_layout.setVisibility(View.GONE);
		super.onActivityCreated(savedInstanceState);
	}

	/**
	 * Replaces the R.id.content container with a ContentFragment that carries the category under
	 * "category". It is added to the back stack, so Back returns here. commitAllowingStateLoss
	 * lets the commit go through even after the activity has saved its state.
	 */
	public void reLoadData(CategoryBean categoryBean) {
		Bundle bundle = new Bundle();
		bundle.putSerializable("category", categoryBean);
		Fragment fragment = ContentFragment.instantiate(getActivity(), ContentFragment.class.getName(), bundle);
		getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.content, fragment).addToBackStack("")
				.commitAllowingStateLoss();
	}

	/**
	 * On page 1 the target list is cleared first, so a refresh replaces it; later pages append.
	 */
	private void addData(ArrayList<CategoryGoodsBean> list, ArrayList<CategoryGoodsBean> newList) {
		if (pageIndex == 1) {
			list.clear();
		}
		list.addAll(newList);
	}

	/**
	 * Builds one GET per tab. Tabs 0 and 2 send fromId with count 10. Tab 1 sends pageIndex with
	 * page_num 20, order_price 0 and empty c_id and client_id. Tab 2 also sends an empty key. Any
	 * other tab leaves the URL empty.
	 */
	private void loadData(final boolean isRefresh) {
		mProgressBar.setVisibility(View.VISIBLE);
		String baseUrl = "";
		switch (currentTab) {
		case 0:
			baseUrl = "http://api.shop.example/ClientApi/topic.php?act=list&debug=true&api_version=1.0&from_id=%s&count=%s";
			baseUrl = String.format(baseUrl, fromId, "10");
			break;
		case 1:
			baseUrl = "http://api.shop.example/ClientApi/category.php?api_version=1.0&act=search_category_goods_list&c_id=%s&order_price=%s&page_num=20&page=%s&debug=true&client_id=%s";
			baseUrl = String.format(baseUrl, "", "0", pageIndex, "");
			break;
		case 2:
			baseUrl = "http://api.shop.example/ClientApi/shop.php?act=list&debug=true&api_version=1.0&key=%s&from_id=%s&count=%s";
			baseUrl = String.format(baseUrl, "", fromId, "10");
			break;
		default:
			break;
		}
		if (mGson == null) {
			mGson = new Gson();
		}
		// Captures the tab at request time so that the success handler can tell whether the answer
		// is stale.
		final int tab = currentTab;
		mAbHttpUtil.get(baseUrl, new AbStringHttpResponseListener() {

			@Override
			public void onSuccess(int statusCode, String content) {
				super.onSuccess(statusCode, content);
				// An answer for a tab the user has already left is not shown under the new tab.
				if (tab != currentTab) {
					return;
				}
				try {
					if (ResultUtil.isSuccess(content)) {
						if (currentTab == 0) {
							TopicListResponse response = new Gson().fromJson(content, TopicListResponse.class);
							if (isRefresh) {
								// On a refresh, the topic adapter goes back on the list before its
								// data is replaced. The scroll to the top is posted with a 10 ms
								// delay rather than done at once.
								mListView.setAdapter(mTopicAdapter);
								mTopicAdapter.setList(response.info);
								mListView.postDelayed(new Runnable() {
									@Override
									public void run() {
										mListView.getRefreshableView().setSelection(0);
									}
								}, 10);
							} else {
								// A pull-up appends in place to the adapter's own list.
								// notifyDataSetChanged below then redraws it.
								mTopicAdapter.getList().addAll(response.info);
							}
							mTopicAdapter.notifyDataSetChanged();
						} else if (currentTab == 1) {
							CategoryGoodsListResponse response = new Gson().fromJson(content,
									CategoryGoodsListResponse.class);
							addData(goodsList, response.info.goods);
							if (ResultUtil.isSuccess(content)) {
								if (isRefresh) {
									// Same refresh pattern as for topics: swap the adapter in,
									// replace its list and scroll to the top after a short delay.
									mListView.setAdapter(mAdapter);
									mAdapter.setList(response.info.goods);
									mListView.postDelayed(new Runnable() {
										@Override
										public void run() {
											mListView.getRefreshableView().setSelection(0);
										}
									}, 10);
								} else {
									mAdapter.getList().addAll(response.info.goods);
								}

							}
							mAdapter.notifyDataSetChanged();
						} else if (currentTab == 2) {
							ShopListResponse response = new Gson().fromJson(content, ShopListResponse.class);
							if (isRefresh) {
								mListView.setAdapter(shopListAdapter);
								shopListAdapter.setList(response.info);
							} else {
								shopListAdapter.getList().addAll(response.info);
								shopListAdapter.notifyDataSetChanged();
							}
							// A total that is not a multiple of the page size 10 means the last
							// page was short, so pulling up is turned off. For example, 10 + 10 +
							// 7 = 27 gives 27 % 10 = 7, so the mode becomes PULL_FROM_START; a
							// total of exactly 20 keeps BOTH.
							if (shopListAdapter.getCount() % Util.parseInt("10") != 0) {
								mListView.setMode(Mode.PULL_FROM_START);
							} else {
								mListView.setMode(Mode.BOTH);
							}
						}
					} else {
						// A response whose result is not a success shows a toast and leaves the
						// current list as it is.
						Util.showToast("请检查网络后重试");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Runs whether parsing succeeded or threw, so the pull indicator is always
				// released.
				mListView.onRefreshComplete();
			}

			@Override
			public void onFailure(int statusCode, String content, Throwable error) {
				mListView.onRefreshComplete();
				Util.showToast(getString(R.string.net_error));
				super.onFailure(statusCode, content, error);
			}

			@Override
			public void onFinish() {
				super.onFinish();
				mProgressBar.setVisibility(View.GONE);
			}

		});
		// The child-category request runs only on the first page of tab 1. It refills the pager
		// and its dots, while later goods pages leave them untouched.
		if (currentTab == 1 && pageIndex == 1) {
			mAbHttpUtil.get(String.format(
					"http://api.shop.example/ClientApi/category.php?api_version=1.0&act=search_category_child_list&c_id=36&debug=true&page_num=20&page=%s",
					"1"), new AbStringHttpResponseListener() {

				@Override
				public void onSuccess(int statusCode, String content) {
					super.onSuccess(statusCode, content);
					try {
						SelectionResponse response = mGson.fromJson(content, SelectionResponse.class);
						// Compares the result field with "success" directly instead of going
						// through ResultUtil.
						if (TextUtils.equals(response.result, "success")) {
							myViewPageAdapter.setList(response.info.child_info);
							// This runs before the old dots are removed. An empty child list
							// throws here, the exception is caught, and the previous dots stay.
							selectedTextView.setText(myViewPageAdapter.getList().get(0).description);
							point_layout.removeAllViews();
							pointList.clear();
							viewpager.setCurrentItem(0);
							// Adds one dot per child category. Only the first dot starts focused,
							// which matches setCurrentItem(0).
							for (int i = 0; i < response.info.child_info.size(); i++) {
								ImageView imageView = new ImageView(getActivity());
								if (pointList.size() == 0) {
									imageView.setBackgroundResource(R.drawable.page_indicator_focused);
								} else {
									imageView.setBackgroundResource(R.drawable.page_indicator_unfocused);
								}
								pointList.add(imageView);
								point_layout.addView(imageView, pointLayoutParams);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					mListView.onRefreshComplete();
				}

				@Override
				public void onFailure(int statusCode, String content, Throwable error) {
					mListView.onRefreshComplete();
					super.onFailure(statusCode, content, error);
				}

				@Override
				public void onFinish() {
					super.onFinish();
					mProgressBar.setVisibility(View.GONE);
				}

			});
		}

	}

	/**
	 * Supplies one ImageView per SelectionBean to the header pager. Tapping an image opens the
	 * category of the page currently shown.
	 */
	class MyViewPageAdapter extends PagerAdapter {
		private Context context;
		private DisplayImageOptions options;
		private ImageLoader imageLoader;
		private ViewPager.LayoutParams layoutParams;
		private ArrayList<SelectionBean> images;

		public MyViewPageAdapter(Context context, ImageLoader imageLoader, DisplayImageOptions options,
				ArrayList<SelectionBean> images) {
			super();
			this.context = context;
			this.options = options;
			this.imageLoader = imageLoader;
			// Each page gets square screen-width layout params while the pager itself is two
			// thirds as tall. CENTER_CROP fills the page and crops the overflow.
			this.layoutParams = new ViewPager.LayoutParams();
			this.layoutParams.height = MyApplication.getScreenWidth(context);
			this.layoutParams.width = MyApplication.getScreenWidth(context);
			this.images = images;
		}

		/**
		 * Replaces the list and notifies the pager. Because getItemPosition returns POSITION_NONE,
		 * every page is then rebuilt.
		 */
		public void setList(ArrayList<SelectionBean> images) {
			this.images = images;
			notifyDataSetChanged();
		}

		/**
		 * Creates an empty list when none is set, so callers of getList never get null.
		 */
		public ArrayList<SelectionBean> getList() {
			if (images == null) {
				images = new ArrayList<SelectionBean>();
			}
			return images;
		}

		@Override
		public int getCount() {
			return images.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			if (images.size() > 3) {
				position = position % images.size();
			}
			((ViewPager) container).removeView((View) object);
		}

		@Override
		public Object instantiateItem(View container, int position) {
			if (needClear) {
				((ViewPager) container).removeAllViews();
				needClear = false;
			}
			ImageView imageView = null;
			if (imageView == null) {
				try {
					imageView = new ImageView(context);
					imageView.setLayoutParams(layoutParams);
					imageView.setScaleType(ScaleType.CENTER_CROP);
				} catch (Exception e) {
					return imageView;
				}
			}
			try {
				imageLoader.displayImage(images.get(position).imageurl, imageView, options);
				imageView.setOnClickListener(new View.OnClickListener() {
					public void onClick(View view) {
						// Reads the pager's current item instead of the instantiated position.
						// Only the id and name are copied into a new CategoryBean before it is
						// handed to reLoadData.
						SelectionBean selectionBean = myViewPageAdapter.getList().get(viewpager.getCurrentItem());
						CategoryBean categoryBean = new CategoryBean();
						categoryBean.id = selectionBean.id;
						categoryBean.name = selectionBean.name;
						reLoadData(categoryBean);
					}
				});
				((ViewPager) container).addView(imageView, 0);
			} catch (Exception e) {
			}
			return imageView;
		}

		@Override
		public int getItemPosition(Object object) {
			return POSITION_NONE;
		}
	}

	/**
	 * Focuses the dot at selectItems and unfocuses all the others. An index outside the list
	 * leaves every dot unfocused.
	 */
	private void setImageBackground(ArrayList<ImageView> pointList, int selectItems) {
		for (int i = 0; i < pointList.size(); i++) {
			if (i == selectItems) {
				pointList.get(i).setBackgroundResource(R.drawable.page_indicator_focused);
			} else {
				pointList.get(i).setBackgroundResource(R.drawable.page_indicator_unfocused);
			}
		}
	}

	@OnClick({ R.id.left_title, R.id.right_title, R.id.selection_tab0, R.id.selection_tab1, R.id.selection_tab2 })
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.left_title:
			if (getActivity() instanceof AllTypesActivity) {
				((AllTypesActivity) getActivity()).toggle();
			}
			break;
		case R.id.right_title:
			if (TextUtils.isEmpty(MyApplication.getCurrentUserId())) {
				Intent intent = new Intent(getActivity(), UnLoginActivity.class);
				startActivity(intent);
			} else {
				// CLEAR_TOP together with SINGLE_TOP reuses a cart activity already on the task
				// stack, clearing the activities above it and delivering the intent to it, instead
				// of stacking a new copy.
				Intent intent = new Intent(getActivity(), ShopCartActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);
			}
			break;
		case R.id.selection_tab0:
			// The cursor is reset before switching, so the new tab's first request starts from
			// "0". Tab 1 uses pageIndex instead, and changeTab resets that.
			fromId = "0";
			changeTab(0);
			break;
		case R.id.selection_tab1:
			changeTab(1);
			break;
		case R.id.selection_tab2:
			fromId = "0";
			changeTab(2);
			break;
		default:
			break;
		}
	}

	/**
	 * The parameter shadows the field. A reload, with pageIndex reset and both pull directions
	 * re-enabled, happens only when the tab really changes. The underlines and pager visibility
	 * are always redrawn, and the pager is visible only for tab 1.
	 */
	private void changeTab(int currentTab) {
		if (this.currentTab != currentTab) {
			this.currentTab = currentTab;
			pageIndex=1;
			mListView.setMode(Mode.BOTH);
			loadData(true);
		}
		selectionTab0Line.setBackgroundColor(getResources().getColor(R.color.white));
		selectionTab1Line.setBackgroundColor(getResources().getColor(R.color.white));
		selectionTab2Line.setBackgroundColor(getResources().getColor(R.color.white));
		switch (this.currentTab) {
		case 0:
			selectionTab0Line.setBackgroundColor(getResources().getColor(R.color.orange));
			viewpager_layout.setVisibility(View.GONE);
			break;
		case 1:
			selectionTab1Line.setBackgroundColor(getResources().getColor(R.color.orange));
			viewpager_layout.setVisibility(View.VISIBLE);
			break;
		case 2:
			selectionTab2Line.setBackgroundColor(getResources().getColor(R.color.orange));
			viewpager_layout.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		pageIndex = 1;
		fromId = "0";
		loadData(true);
	}
	
	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		try {
			if (currentTab == 0) {
				fromId = mTopicAdapter.getList().get(mTopicAdapter.getCount() - 1).topic_id;
			} else if (currentTab == 2) {
				// Shops page by the same cursor: the last shop shown.
				fromId = shopListAdapter.getList().get(shopListAdapter.getCount() - 1).shop_id;
			} else {
				pageIndex++;
			}	
		} catch (Exception e) {
			e.printStackTrace();
		}
		loadData(false);
	}

	/**
	 * Created in onCreateView and shared by every indicator dot.
	 */
	private LayoutParams pointLayoutParams;
	/**
	 * Holds one dot per pager page, in the same order. loadData rebuilds it, and
	 * setImageBackground reads it.
	 */
	private ArrayList<ImageView> pointList = new ArrayList<ImageView>();
	/**
	 * Counts from 1 and is used only in tab 1's request. A value of 1 also makes addData clear its
	 * list before appending.
	 */
	private int pageIndex = 1;//第几页
	
	/**
	 * A string cursor for tabs 0 and 2, where "0" asks for the start of the list. Pull-up replaces
	 * it with the id of the last item shown.
	 */
	private String fromId = "0";

}
