/*
 * Shows a pull-to-refresh grid of goods for one category, the recommended list, the user's
 * collection, a search key or all goods, choosing the request from the fragment arguments and the
 * hosting activity. onCreate and onCreateView read the category, key and search flag.
 * onActivityCreated then sets up the grid and adapter and starts the first load. loadData builds
 * the request from mCategoryBean, isCollect, isSearch and mPage, and its callback either replaces
 * the adapter list or appends to it. Pulling down resets mPage to 1 and replaces the list, while
 * pulling up increments mPage and appends. The cart badge is read from the shared application cart
 * on resume and after each load request.
 */
package com.dallara.atp.android.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ab.http.AbHttpUtil;
import com.ab.http.AbStringHttpResponseListener;
import com.dallara.atp.adatper.CategoryGoodsListAdapter;
import com.dallara.atp.android.MyApplication;
import com.dallara.atp.android.activity.AllTypesActivity;
import com.dallara.atp.android.activity.CollectListActivity;
import com.dallara.atp.android.activity.GoodsDetailActivity;
import com.dallara.atp.android.activity.ShopCartActivity;
import com.dallara.atp.android.activity.UnLoginActivity;
import com.dallara.atp.android.bean.CategoryBean;
import com.dallara.atp.android.bean.CategoryGoodsBean;
import com.dallara.atp.android.bean.ResponseBean;
import com.dallara.atp.android.util.ProgressDialogUtils;
import com.dallara.atp.android.util.ResultUtil;
import com.dallara.atp.android.util.Util;
import com.dallara.atp.android.view.HeaderGridView;
import com.dallara.fulicenter.R;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;

public class ContentFragment extends Fragment implements View.OnClickListener, PullToRefreshBase.OnRefreshListener2<HeaderGridView> {
	/**
	 * 缓存
	 */
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	protected boolean pauseOnScroll = false;// 滚动时异步加载
	protected boolean pauseOnFling = true;// 是否在滚动的时候停止加载图片
	private AbHttpUtil mAbHttpUtil = null;
	/**
	 * 1-based page sent with each paged request; refresh and reLoadData reset it to 1, and
	 * load-more increments it before requesting.
	 */
	private int mPage = 1;
	private TextView mTitleView;
	private CategoryBean mCategoryBean;
	/**
	 * Sent as order_price in every request; nothing in this class assigns it, so it stays 0 here.
	 */
	private int mOrderPrice;
	private PullToRefreshGridView mGridView;
	private CategoryGoodsListAdapter mAdatper;
	@ViewInject(R.id.left_title)
	private ImageView leftTitleView;
	@ViewInject(R.id.right_title)
	private TextView shopCartCount;
	private boolean isCollect;// 判断是否收藏列表

	/**
	 * Search text, URL-encoded only when the search request is built.
	 */
	private String key;
	private boolean isSearch;

	/**
	 * Thumbnail size taken from MyApplication.getGridItemWAndH and handed to the adapter.
	 */
	private int mImageThumbSize;
	private int image_thumbnail_spacing;

	/**
	 * Made visible before the first load and hidden in onFinish of every request.
	 */
	private View indicatorView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Retaining the instance keeps the fields, including the loaded page, across configuration
		// changes.
		setRetainInstance(true);

		if (getArguments() != null) {
			mCategoryBean = (CategoryBean) getArguments().getSerializable("category");
			key = getArguments().getString("key");
			isSearch = getArguments().getBoolean("isSearch");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// Values saved in onSaveInstanceState take precedence over the arguments read in onCreate.
		if (savedInstanceState != null) {
			mCategoryBean = (CategoryBean) savedInstanceState.getSerializable("mCategoryBean");
			key = savedInstanceState.getString("key");
			isSearch = savedInstanceState.getBoolean("isSearch");
		}
		View view = inflater.inflate(R.layout.fragment_content, container, false);
		ViewUtils.inject(this, view);
		leftTitleView.setImageResource(R.drawable.backbutton);
		// Collection mode comes from the host activity, not the arguments; loadData only uses it
		// when no category is set.
		if (getActivity() instanceof CollectListActivity) {
			isCollect = true;
		}
		mTitleView = (TextView) view.findViewById(R.id.middle_title);

		mGridView = (PullToRefreshGridView) view.findViewById(R.id.mGridView);

		indicatorView = ProgressDialogUtils.createActivityIndicator(getActivity());

		// 4dp converted to pixels, used below as the grid's horizontal spacing.
		image_thumbnail_spacing = Util.dip2px(getActivity(), 4);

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
		// getGridItemWAndH fills the array: index 0 is the thumbnail size and index 2 the column
		// count; index 1 is not read here.
		int[] data = new int[3];
		MyApplication.getGridItemWAndH(getActivity(), data);
		mImageThumbSize = data[0];
		mGridView.getRefreshableView().setNumColumns(data[2]);
		mGridView.getRefreshableView().setHorizontalSpacing(image_thumbnail_spacing);
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (getActivity() != null) {
					CategoryGoodsBean goods = mAdatper.getList().get(position);
					Intent intent = new Intent(getActivity(), GoodsDetailActivity.class);
					intent.putExtra("goods", goods);
					startActivity(intent);
				}
			}
		});
		mAdatper = new CategoryGoodsListAdapter(getActivity(), mImageThumbSize);
		mGridView.setAdapter(mAdatper);
		mGridView.setOnScrollListener(new PauseOnScrollListener(imageLoader, pauseOnScroll, pauseOnFling));
		// BOTH allows pull down (refresh) and pull up (next page); the collection case narrows
		// this to PULL_FROM_START in loadData.
		mGridView.setMode(PullToRefreshBase.Mode.BOTH);
		mGridView.setOnRefreshListener(this);

		indicatorView.setVisibility(View.VISIBLE);
		// The first load is a refresh, so it replaces whatever the adapter holds.
		loadData(true);
		setCartCount();
	}

	/**
	 * Switches to another category from outside, resetting to page 1 and scrolling to the top so
	 * the new first page replaces the old list; it needs the grid and HTTP helper set up in
	 * onActivityCreated.
	 */
	public void reLoadData(CategoryBean categoryBean) {
		this.mCategoryBean = categoryBean;
		mPage = 1;
		mGridView.getRefreshableView().setSelection(0);
		loadData(true);
		setCartCount();
	}

	/**
	 * Branches are checked in order: category, then collection, then search, then all goods;
	 * isRefresh decides whether the response replaces or extends the list.
	 */
	private void loadData(final boolean isRefresh) {
		String api = "";
		if (mCategoryBean != null) {
			mTitleView.setText(mCategoryBean.name);
			// The category id "-100" selects the recommended-goods request, which carries no c_id.
			if (TextUtils.equals("-100", mCategoryBean.id)) {
				api = String.format(
						"http://api.shop.example/ClientApi/category.php?api_version=1.0&act=search_recommend_goods_list&order_price=%s&page_num=20&page=%s&debug=true&client_id=%s",
						mOrderPrice, mPage, MyApplication.getClientId());
			} else {
				api = String
						.format("http://api.shop.example/ClientApi/category.php?api_version=1.0&act=search_category_goods_list&c_id=%s&order_price=%s&page_num=20&page=%s&debug=true&client_id=%s",
								mCategoryBean.id, mOrderPrice, mPage, MyApplication.getClientId());
			}
		} else if (isCollect) {
			// The collection request has no page parameter, so pulling up is turned off for it.
			mGridView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
			mTitleView.setText(getString(R.string.my_collect));
			api = String
					.format("http://api.shop.example/ClientApi/user.php?api_version=1.0&act=collection_list&user_id=%s&order_price=%s&debug=true",
							MyApplication.getCurrentUserId(), mOrderPrice);
		} else if (isSearch) {
			mGridView.setMode(PullToRefreshBase.Mode.BOTH);
			mTitleView.setText("搜索");
			api = String
					.format("http://api.shop.example/ClientApi/category.php?api_version=1.0&act=search_category_goods_list&c_id=%s&order_price=%s&page_num=20&page=%s&debug=true&client_id=%s&key=%s",
							"", mOrderPrice, mPage, MyApplication.getClientId(), Uri.encode(key));
		} else {
			mTitleView.setText("全部");
			api = String
					.format("http://api.shop.example/ClientApi/category.php?api_version=1.0&act=search_category_goods_list&c_id=%s&order_price=%s&page_num=20&page=%s&debug=true&client_id=%s",
							"", mOrderPrice, mPage, MyApplication.getClientId());
		}
		mAbHttpUtil.get(api, new AbStringHttpResponseListener() {
			@Override
			public void onSuccess(int statusCode, String content) {
				super.onSuccess(statusCode, content);
				try {
					Gson gson = new Gson();
					ArrayList<CategoryGoodsBean> list = new ArrayList<CategoryGoodsBean>();

					// The response shape depends on the mode: the collection response has the list
					// directly in info, the others under info.goods.
					if (isCollect) {
						ResponseBean.CollectResponse collectResponse = gson.fromJson(content, ResponseBean.CollectResponse.class);
						list.addAll(collectResponse.info);
					} else {
						ResponseBean.CategoryGoodsListResponse categoryResponse = new Gson().fromJson(content,
								ResponseBean.CategoryGoodsListResponse.class);
						list.addAll(categoryResponse.info.goods);
					}

					// The parsed list is applied only when ResultUtil.isSuccess accepts the
					// content; a parse exception is printed and skipped so onRefreshComplete still
					// runs.
					if (ResultUtil.isSuccess(content)) {
						// Example: after pulling up from page 1, mPage is 2 and the 20 returned
						// goods are appended behind the first page.
						if(isRefresh){
							mAdatper.setList(list);
						}else {
							mAdatper.getList().addAll(list);
							mAdatper.notifyDataSetChanged();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				mGridView.onRefreshComplete();
			}

			@Override
			public void onFailure(int statusCode, String content, Throwable error) {
				// Ends the pull animation on failure as well, so the grid can be pulled again.
				mGridView.onRefreshComplete();
				super.onFailure(statusCode, content, error);
			}

			@Override
			public void onFinish() {
				super.onFinish();
				// onFinish hides the first-load indicator whatever the outcome.
				indicatorView.setVisibility(View.GONE);
			}
		});
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Keys must match those read back in onCreateView.
		outState.putSerializable("mCategoryBean", mCategoryBean);
		outState.putString("key", key);
		outState.putBoolean("isSearch", isSearch);
		super.onSaveInstanceState(outState);
	}

	@OnClick({ R.id.right_title, R.id.left_title, R.id.left_title_layout })
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_title:
		case R.id.left_title_layout:
			// Inside AllTypesActivity, back pops this fragment and broadcasts the cart action;
			// under any other host it finishes the activity.
			if (getActivity() instanceof AllTypesActivity) {
				FragmentManager fm = getActivity().getSupportFragmentManager();

				// Clear the fragment manager's saved-state flag via reflection before popping the back stack
				try {
					// Sets the manager's private mStateSaved field to false and then calls
					// noteStateNotSaved, printing the field after each step; popBackStack checks
					// this state.
					Field mStateSaved = (fm.getClass()).getDeclaredField("mStateSaved");
					mStateSaved.setAccessible(true);
					mStateSaved.set(fm, false);
					System.out.println("" + mStateSaved.get(fm));

					Method m = (fm.getClass()).getMethod("noteStateNotSaved");
					m.invoke(fm);
					System.out.println("" + mStateSaved.get(fm));

				} catch (NoSuchMethodException e) {
					e.printStackTrace();
				} catch (NoSuchFieldException e) {
					e.printStackTrace();
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				} catch (InvocationTargetException e) {
					e.printStackTrace();
				}

				// Runs even when the reflection above throws, since every exception there is only
				// printed.
				fm.popBackStack();
				getActivity().sendBroadcast(new Intent("com.dallara.atp.android.activity.MainGroupActivity.cart"));
			} else {
				getActivity().finish();
			}
			break;
		case R.id.right_title:
			// An empty user id means nobody is logged in, so the login screen opens instead of the
			// cart.
			if (TextUtils.isEmpty(MyApplication.getCurrentUserId())) {
				Intent intent = new Intent(getActivity(), UnLoginActivity.class);
				startActivity(intent);
			} else {
				Intent intent = new Intent(getActivity(), ShopCartActivity.class);
				// CLEAR_TOP with SINGLE_TOP brings an existing cart activity to the front instead
				// of stacking a new one.
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);
			}
			break;
		default:
			break;
		}
	}

	private void loadMoreTask() {
		// Incremented before the request, so pulling up after page 2 asks for page 3.
		mPage++;
		loadData(false);
	}

	private void refreshTask() {
		mPage = 1;
		loadData(true);
	}

	private void setCartCount() {
		// The badge view is injected in onCreateView, so it is null before that.
		if (shopCartCount != null) {
			if (MyApplication.cartInfo != null) {
				// Shows the number of entries in the shared cart's goods_list, for example "3" for
				// three entries, and "0" when no cart info is loaded.
				shopCartCount.setText(String.valueOf(MyApplication.cartInfo.goods_list.size()));
			} else {
				shopCartCount.setText("0");
			}
		}
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<HeaderGridView> refreshView) {
		refreshTask();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<HeaderGridView> refreshView) {
		loadMoreTask();
	}
}
