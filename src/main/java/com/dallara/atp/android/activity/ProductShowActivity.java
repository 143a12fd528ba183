/*
 * Runs a shop screen with two tabs: a goods grid filtered by category, whose header holds a banner
 * pager with dot indicators and four recommendation slots, and a paged list of recommended shops.
 * onCreate binds the views, sets up the adapters and listeners, then calls switchTab(0) to load
 * the first goods page and loadBanners to fill the header. Every HTTP request gets its own
 * callback object that holds the activity and fills the matching adapter. The callbacks whose
 * requests show the shared progress bar hide it again in onFinish. Goods paging depends on pageNum
 * and categoryId, which pull-down, scroll-to-end and tag clicks all change; shop paging depends on
 * the lastShopId cursor. A cart broadcast refreshes the badge and reloads the hot-goods tag strip.
 */
package com.dallara.atp.android.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ab.http.AbStringHttpResponseListener;
import com.ab.util.AbViewUtil;
import com.dallara.atp.android.MyApplication;
import com.dallara.atp.android.bean.BannerBean;
import com.dallara.atp.android.bean.CategoryBean;
import com.dallara.atp.android.bean.CategoryGoodsBean;
import com.dallara.atp.android.bean.ResponseBean;
import com.dallara.atp.android.bean.SelectionListBean;
import com.dallara.atp.android.bean.ShopBean;
import com.dallara.atp.android.util.ResultUtil;
import com.dallara.atp.android.view.HeaderGridView;
import com.dallara.atp.android.view.HorizontalListView;
import com.dallara.atp.android.view.MyViewPager;
import com.dallara.fulicenter.R;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import org.json.JSONObject;

import java.util.ArrayList;

import com.dallara.atp.adatper.CategoryAdapter;
import com.dallara.atp.adatper.CategoryGoodsListAdapter;
import com.dallara.atp.adatper.ShopListAdapter;
import com.dallara.atp.android.util.Util;

/**
 * Implements the two-way refresh listener only for the goods grid; the shop list gets its own
 * ShopRefreshListener when the shop tab is first opened.
 */
public class ProductShowActivity extends BaseActivity implements
        PullToRefreshBase.OnRefreshListener2<HeaderGridView> {

    /**
     * Badge with the number of goods in the cart, set by updateCartBadge and hidden while no user
     * id is known.
     */
    @ViewInject(R.id.cart_num)
    private TextView cartNumText;

    /**
     * Holds the recommendation slots and is shown only while categoryId is "0"; loadGoodsPage
     * toggles it together with the banner area.
     */
    @ViewInject(R.id.recommend_layout)
    private View recommendLayout;
    /**
     * The four recommendation slots are filled in this order by BannerLoadCallback; showRecommend
     * makes a slot visible only once it gets data.
     */
    @ViewInject(R.id.recommend1)
    ImageView recommendImage1;
    @ViewInject(R.id.recommend2)
    ImageView recommendImage2;
    @ViewInject(R.id.recommend3)
    ImageView recommendImage3;
    @ViewInject(R.id.recommend4)
    ImageView recommendImage4;

    /**
     * Horizontal tag strip backed by tagAdapter; a tap selects a category for the goods grid, and
     * the strip is hidden on the shop tab.
     */
    @ViewInject(R.id.category_layout)
    private HorizontalListView categoryLayout;
    /**
     * Width of one goods cell for two columns with three 10dp gaps, computed in onCreate and
     * handed to goodsAdapter.
     */
    private int itemWidth;
    private int columnSpacing;

    @ViewInject(R.id.viewpager)
    MyViewPager bannerPager;
    @ViewInject(R.id.point_layout)
    LinearLayout pointLayout; // bannerd的指示器
    /**
     * One params object is shared by every indicator dot: an 8dp square with 5px margins on each
     * side.
     */
    LinearLayout.LayoutParams indicatorParams;

    @ViewInject(R.id.mGridView)
    PullToRefreshGridView goodsGridView;
    /**
     * The adapter's item count doubles as the paging check in GoodsScrollListener: a full page
     * holds 20 goods.
     */
    CategoryGoodsListAdapter goodsAdapter;
    /**
     * Adapter of the tag strip; its selectedIndex marks the highlighted tag, and -1 highlights
     * none.
     */
    CategoryAdapter tagAdapter;
    private View headerView; // 头视图
    @ViewInject(R.id.viewpager_layout)
    private View viewPagerLayout; // 包含banner与indicator

    @ViewInject(R.id.mListView)
    PullToRefreshListView shopListView;
    ShopListAdapter shopAdapter; // 推荐店铺的适配器

    @ViewInject(R.id.title_label_1)
    private TextView titleLabel1;

    @ViewInject(R.id.title_label_2)
    private TextView titleLabel2;

    ListView categoryListView;
    CategoryAdapter categoryAdapter;
    GridView categoryGridView;
    CategoryGoodsListAdapter categoryGoodsAdapter;

    /**
     * Shared loader singleton, used by the banner pages, the recommendation slots and the scroll
     * listener that pauses it.
     */
    protected ImageLoader imageLoader = ImageLoader.getInstance();

    /**
     * Both flags go to GoodsScrollListener, so image loading pauses during touch scrolling and
     * during flings.
     */
    protected boolean pauseOnScroll = true;
    protected boolean pauseOnFling = true;
    /**
     * Built in onCreate and shared by banners and recommendation images: one placeholder for
     * loading, empty and failed images, cached in memory and on disk, decoded as RGB_565.
     */
    private DisplayImageOptions displayOptions;

    private int currentTab = 0; // 0 分类搜索 1 推荐店铺

    /**
     * Reset to 1 on pull-down and on tag or category clicks; incremented before an append request.
     */
    int pageNum = 1; // 加载第几页的商品，每页20条
    /**
     * Also controls the header: "0" shows the banner and recommendations, and any other id hides
     * them.
     */
    String categoryId = "0"; // 商品的所属分类，默认0：全部
    /**
     * Sent as the order_price query value of every goods request.
     */
    private int sortPrice;
    int recommendIndex; // 推荐商品的index
    BannerPagerAdapter bannerAdapter;
    /**
     * Holds one dot per banner, in page order, so a page index is also an index into this list.
     */
    ArrayList<ImageView> indicatorViews = new ArrayList<ImageView>(); // 指示器小点
    /**
     * An empty cursor asks for the first page; ShopLoadCallback sets it to the shop_id of the last
     * shop received, and it is sent as from_id.
     */
    String lastShopId = ""; // 翻到下一页
    /**
     * Registered at the end of onCreate and unregistered in onDestroy.
     */
    private BroadcastReceiver cartReceiver = new CartReceiver(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_show);

        // Binds the annotated fields found in the content view; the header's views are bound later
        // by a second inject.
        ViewUtils.inject(this);
        createProgressBar();

        // 初始化宽度
        int[] size = new int[3];
        // Fills size with the grid cell measures; only size[2], the column count, is used here.
        MyApplication.getGridItemWAndH(this, size);
        // For example, with a screen 1080px wide and 10dp = 30px, the width is (1080 - 90) / 2 =
        // 495px.
        itemWidth = (MyApplication.screenWidth - Util.dip2px(this, 10f) * 3) / 2;

        // 初始化商品GridView参数
        ((HeaderGridView) goodsGridView.getRefreshableView()).setNumColumns(size[2]);
        ((HeaderGridView) goodsGridView.getRefreshableView()).setHorizontalSpacing(Util.dip2px(
                this, 10f));

        goodsGridView.setOnItemClickListener(new GoodsItemClickListener(this));
        goodsAdapter = new CategoryGoodsListAdapter(this, itemWidth);

        tagAdapter = new CategoryAdapter(this);
        categoryLayout.setAdapter(tagAdapter);
        categoryLayout.setOnItemClickListener(new TagItemClickListener(this));

        // 顶部视图
        headerView = getLayoutInflater().inflate(R.layout.header_product_show, null);
        // The header layout is inflated apart from the content view, so its annotated fields need
        // this second inject against headerView.
        ViewUtils.inject(this, headerView);

        ((HeaderGridView) goodsGridView.getRefreshableView()).addHeaderView(headerView);
        goodsAdapter.loadingView = mProgressBar;
        goodsGridView.setAdapter(goodsAdapter);
        // Besides pausing image loads while scrolling, this listener loads the next page when the
        // grid stops at its end.
        goodsGridView.setOnScrollListener(new GoodsScrollListener(this, imageLoader,
                pauseOnScroll, pauseOnFling));
        // Only pull-down is enabled, so further pages come from GoodsScrollListener and not from a
        // pull-up.
        goodsGridView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        goodsGridView.setOnRefreshListener(this);

        displayOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.goodsdetail_image_bk)
                .showImageForEmptyUri(R.drawable.goodsdetail_image_bk)
                .showImageOnFail(R.drawable.goodsdetail_image_bk).cacheInMemory(true)
                .cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build();
        // The pager starts with an empty list; BannerLoadCallback replaces it once banners arrive.
        bannerAdapter = new BannerPagerAdapter(this, imageLoader, displayOptions,
                new ArrayList<BannerBean.ItemBean>());
        bannerPager.setAdapter(bannerAdapter);
        // Keeps up to four pages on each side of the current one alive instead of recreating them.
        bannerPager.setOffscreenPageLimit(4);
        bannerPager.setOnPageChangeListener(new BannerPageChangeListener(this));
        bannerPager.getLayoutParams().width = MyApplication.getScreenWidth(this);
        // The height is two thirds of the screen width, divided first: a width of 1000 gives 1000
        // / 3 * 2 = 666.
        bannerPager.getLayoutParams().height = MyApplication.getScreenWidth(this) / 3 * 2;

        // Dot size is converted from dp to pixels, while the margins below are raw pixels.
        int dot_size = (int) AbViewUtil.dip2px(this, 8);
        indicatorParams = new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(dot_size,
                dot_size));
        indicatorParams.leftMargin = 5;
        indicatorParams.rightMargin = 5;

        // 初始化商品分类搜索界面
        switchTab(0);
        // 加载banner
        loadBanners();

        // The receiver listens only for this action string; each matching broadcast calls
        // updateCartBadge.
        registerReceiver(cartReceiver, new IntentFilter(
                "com.dallara.atp.android.activity.MainGroupActivity.cart"));
    }

    @Override
    protected void onDestroy() {
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered; catching it keeps super.onDestroy running.
        try {
            unregisterReceiver(cartReceiver);
        } catch (Exception e) {

        }
        super.onDestroy();
    }

    /**
     * Runs on each cart broadcast. It also reloads the hot-goods tag strip, then shows the number
     * of goods_list entries, or "0" while cartInfo is null.
     */
    final void updateCartBadge() {

        loadHotGoods();

        if (cartNumText != null) {
            if (MyApplication.cartInfo != null) {
                cartNumText.setText(String.valueOf(MyApplication.cartInfo.goods_list.size()));
            } else {
                cartNumText.setText("0");
            }
            cartNumText.setVisibility(TextUtils.isEmpty(MyApplication.getCurrentUserId()) ? View.GONE
                    : View.VISIBLE);
        }
    }

    /**
     * Builds the category views at most once, then requests categories only while the adapter is
     * still empty, so a successful load is not repeated.
     */
    final void ensureCategoryLoaded() {

        if (categoryAdapter == null) {
            initCategoryViews();
        }

        if (categoryAdapter.getCount() == 0)
            loadCategories();
    }

    private void initCategoryViews() {

        categoryAdapter = new CategoryAdapter(this);
        categoryListView.setAdapter(categoryAdapter);
        categoryListView.setOnItemClickListener(new CategoryItemClickListener(this));

        // Cells are a third of the grid width minus 40dp: a 900px grid with 40dp = 120px gives
        // (900 - 120) / 3 = 260px.
        int gridWidth = categoryGridView.getWidth();
        // 三列，扣除40dp间距后平分宽度
        categoryGoodsAdapter = new CategoryGoodsListAdapter(this, (gridWidth - Util.dip2px(
                getApplicationContext(), 40f)) / 3);
        categoryGridView.setAdapter(categoryGoodsAdapter);
        categoryGridView.setOnItemClickListener(new CategoryGoodsClickListener(this));
    }

    private void loadCategories() {

        try {
            // The bar stays visible until CategoryLoadCallback.onFinish hides it.
            mProgressBar.setVisibility(View.VISIBLE);
            mAbHttpUtil.get(
                    "http://api.shop.example/ClientApi/category.php?api_version=1.0&act=search_category_list&debug=true",
                    new CategoryLoadCallback(this));
        } catch (Exception e) {
        }
    }

    /**
     * Fetches the categories of the hot goods for the tag strip. It shows no progress bar, and
     * HotGoodsLoadCallback has no onFinish.
     */
    private void loadHotGoods() {
        mAbHttpUtil.get(
                "http://api.shop.example/ClientApi/tags.php?act=hot_goods_category&debug=true&api_version=1.0",
                new HotGoodsLoadCallback(this));
    }

    private void loadBanners() {
        String urlFormat = "http://api.shop.example/ClientApi/tags.php?api_version=1.0&debug=true&act=banner&type=%s";
        // The type parameter is filled with "1" for this screen's banners.
        String url = String.format(urlFormat, "1");
        mAbHttpUtil.get(url, new BannerLoadCallback(this));
    }

    /**
     * Makes the slot visible, loads its cat_image with the shared options and makes a tap forward
     * to what the recommendation links to.
     */
    private void showRecommend(ImageView imageView, final SelectionListBean.RecommendBean data) {
        imageView.setVisibility(View.VISIBLE);
        imageLoader.displayImage(data.cat_image, imageView, displayOptions);
        imageView.setOnClickListener(new RecommendClickListener(this, data));
    }

    /**
     * The dot at index current gets the focused drawable and every other dot the unfocused one; if
     * current is outside the list, no dot is focused.
     */
    private void updateIndicator(ArrayList<ImageView> views, int current) {
        // 更新指示器选中状态，当前的设为选中，其他的设为未选中状态
        for (int i = 0; i < views.size(); i++) {
            if (i == current) {
                views.get(i).setBackgroundResource(R.drawable.page_indicator_focused);
            } else {
                views.get(i).setBackgroundResource(R.drawable.page_indicator_unfocused);
            }
        }
    }

    /**
     * isRefresh is handed to GoodsLoadCallback: true replaces the grid's list with the page and
     * false appends it.
     */
    private void loadGoodsPage(boolean isRefresh) {
        // page_num carries the page size of 20 and page carries pageNum; for example categoryId
        // "0" and pageNum 2 ask for goods 21 to 40 of all categories.
        String urlFormat = "http://api.shop.example/ClientApi/category.php?api_version=1.0&act=search_category_goods_list&c_id=%s&order_price=%s&page_num=20&page=%s&debug=true&client_id=%s&key=%s";
        String loginKey = "";
        String url = String.format(urlFormat, categoryId, sortPrice, pageNum,
                MyApplication.getClientId(), loginKey);

        // The banner and recommendations belong to the unfiltered view only, so they are hidden as
        // soon as a category is chosen.
        if (TextUtils.equals("0", categoryId)) {
            viewPagerLayout.setVisibility(View.VISIBLE);
            recommendLayout.setVisibility(View.VISIBLE);
        } else {
            viewPagerLayout.setVisibility(View.GONE);
            recommendLayout.setVisibility(View.GONE);
        }

        // The visible bar also blocks GoodsScrollListener from starting another page until
        // GoodsLoadCallback.onFinish hides it.
        mProgressBar.setVisibility(View.VISIBLE);

        mAbHttpUtil.get(url, new GoodsLoadCallback(this, isRefresh));
    }

    private void loadShopPage(boolean isRefresh) {
        String loginKey = "";

        // Shops are paged by cursor: from_id is the id of the last shop already shown, and count
        // is 10.
        int pageSize = 10;
        String urlFormat = "http://api.shop.example/ClientApi/shop.php?act=list&debug=true&api_version=1.0&key=%s&from_id=%s&count=%s";
        String url = String.format(urlFormat, loginKey, lastShopId, pageSize + "");
        mProgressBar.setVisibility(View.VISIBLE);
        mAbHttpUtil.get(url, new ShopLoadCallback(this, isRefresh));
    }

    /**
     * Tab 0 shows the goods and tab 1 the shops; any other value changes nothing.
     */
    private void switchTab(int which) {
        switch (which) {
            case 0:
                categoryLayout.setVisibility(View.VISIBLE);
                goodsGridView.setVisibility(View.VISIBLE);
                shopListView.setVisibility(View.GONE);

                titleLabel1.setTextColor(getResources().getColor(R.color.orange1));
                titleLabel2.setTextColor(getResources().getColor(R.color.white));

                // pageNum and categoryId are kept, so the list is replaced with whatever page they
                // currently select.
                loadGoodsPage(true);

                break;
            case 1:
                categoryLayout.setVisibility(View.GONE);
                goodsGridView.setVisibility(View.GONE);
                shopListView.setVisibility(View.VISIBLE);

                titleLabel1.setTextColor(getResources().getColor(R.color.white));
                titleLabel2.setTextColor(getResources().getColor(R.color.orange1));

                // The shop adapter and its listeners are created on the first visit to the tab
                // only; later visits just reload.
                if (shopAdapter == null) {
                    shopAdapter = new ShopListAdapter(this);
                    shopListView.setAdapter(shopAdapter);

                    shopListView.setOnItemClickListener(new ShopItemClickListener(this));

                    shopListView.setOnRefreshListener(new ShopRefreshListener(this));
                }

                // Reloads with the current lastShopId, which is empty on the first visit.
                loadShopPage(true);

                break;
        }
    }

    @OnClick({ R.id.left_title_layout, R.id.right_title_layout, R.id.title_label_1,
            R.id.title_label_2 })
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_label_1:
                switchTab(0);
                break;
            case R.id.title_label_2:
                switchTab(1);
                break;
            case R.id.left_title_layout:
                Intent intent = new Intent(this, SearchActivity.class);
                // Type 1 makes SearchActivity load the goods keywords instead of the topic
                // keywords.
                intent.putExtra("type", 1);
                startActivity(intent);
                break;
            case R.id.right_title_layout:
                // A user without an id is sent to the login prompt instead of the cart.
                if (TextUtils.isEmpty(MyApplication.getCurrentUserId())) {
                    startActivity(new Intent(this, UnLoginActivity.class));
                } else {
                    intent = new Intent(this, ShopCartActivity.class);
                    // CLEAR_TOP with SINGLE_TOP brings back a cart screen already on the stack
                    // instead of stacking a new one.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(intent);
                }
                break;
        }
        // Every click is then passed on to BaseActivity, including the ones handled above.
        super.onClick(v);
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<HeaderGridView> refreshView) {
        // Pull-down restarts from the first page and replaces the list.
        pageNum = 1;
        loadGoodsPage(true);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<HeaderGridView> refreshView) {
        // The page number moves on before the request, and the new page is appended.
        pageNum++;
        loadGoodsPage(false);
    }

    /**
     * Pager adapter for the banners; each page is an ImageView cropped to fill, and the view
     * itself is the page key.
     */
    class BannerPagerAdapter extends PagerAdapter {

        Context context;
        private DisplayImageOptions options;
        private ViewPager.LayoutParams layoutParams;
        private ImageLoader imageLoader;

        ArrayList<BannerBean.ItemBean> banners;

        public BannerPagerAdapter(Context context, ImageLoader imageLoader,
                DisplayImageOptions options, ArrayList<BannerBean.ItemBean> listBanners) {

            this.context = context;
            this.options = options;
            this.imageLoader = imageLoader;
            this.layoutParams = new ViewPager.LayoutParams();
            // Each page asks for the screen width in both directions; CENTER_CROP fits the image
            // into the pager's own size.
            this.layoutParams.height = MyApplication.getScreenWidth(context);
            this.layoutParams.width = MyApplication.getScreenWidth(context);
            this.banners = listBanners;
        }

        /**
         * Swaps the list and notifies; since getItemPosition answers POSITION_NONE, the pager
         * rebuilds every page.
         */
        public void setBanners(ArrayList<BannerBean.ItemBean> banners) {
            this.banners = banners;
            this.notifyDataSetChanged();
        }

        public ArrayList<BannerBean.ItemBean> getBanners() {
            // Creates an empty list on first use so callers never get null from here.
            if (this.banners == null) {
                this.banners = new ArrayList<BannerBean.ItemBean>();
            }
            return this.banners;
        }

        @Override
        public int getCount() {
            return this.banners.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the ImageView itself, so the key and the view are the same
            // object.
            return view == object;
        }

        @Override
        public void destroyItem(android.view.View container, int position, java.lang.Object object) {
            if (this.banners.size() > 3) {
                int invPos = position % this.banners.size();
            }
        }

        @Override
        public Object instantiateItem(android.view.View container, int position) {
            ImageView imageView = null;
            try {
                if (imageView == null) {
                    imageView = new ImageView(this.context);
                    imageView.setLayoutParams(this.layoutParams);
                    imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                }

                this.imageLoader.displayImage(this.banners.get(position).banner_image, imageView,
                        this.options);
                // The click listener stores the position and looks the banner up only when tapped.
                imageView.setOnClickListener(new BannerItemClickListener(this, position));
                ((ViewPager) container).addView(imageView, 0);
            } catch (Exception e) {
            }
            return imageView;
        }

        @Override
        public int getItemPosition(Object object) {
            // Marks every existing page as gone on each notify, forcing the pager to recreate
            // pages from the new list.
            return PagerAdapter.POSITION_NONE;
        }
    }

    /** Refreshes the cart badge when the cart changes. */
    static class CartReceiver extends BroadcastReceiver {
        /**
         * The nested classes are static and hold the activity through this explicit field.
         */
        private final ProductShowActivity activity;

        CartReceiver(ProductShowActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            activity.updateCartBadge();
        }
    }

    /** Opens the detail of the goods tapped in a grid. */
    static class GoodsItemClickListener implements AdapterView.OnItemClickListener {
        private final ProductShowActivity activity;

        GoodsItemClickListener(ProductShowActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // getItemAtPosition skips the header views, which hold no goods.
            Object item = parent.getItemAtPosition(position);
            if (item instanceof CategoryGoodsBean) {
                Intent intent = new Intent(activity, GoodsDetailActivity.class);
                intent.putExtra("goods", (CategoryGoodsBean) item);
                activity.startActivity(intent);
            }
        }
    }

    /** A tag of the category strip selects that category and reloads the goods from page 1. */
    static class TagItemClickListener implements AdapterView.OnItemClickListener {
        private final ProductShowActivity activity;

        TagItemClickListener(ProductShowActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The tag's position indexes the adapter's list directly; the new category restarts
            // the goods from page 1 and replaces the grid.
            CategoryBean category = activity.tagAdapter.getList().get(position);
            activity.tagAdapter.selectedIndex = position;
            activity.tagAdapter.notifyDataSetChanged();
            activity.categoryId = category.id;
            activity.pageNum = 1;
            activity.loadGoodsPage(true);
        }
    }

    /**
     * Pauses image loading while scrolling and, when the grid comes to rest at its end after a
     * full page, loads the next page.
     */
    static class GoodsScrollListener extends PauseOnScrollListener {
        private final ProductShowActivity activity;

        GoodsScrollListener(ProductShowActivity activity, ImageLoader imageLoader,
                boolean pauseOnScroll, boolean pauseOnFling) {
            super(imageLoader, pauseOnScroll, pauseOnFling);
            this.activity = activity;
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            super.onScrollStateChanged(view, scrollState);
            // Loads more only when all of these hold: scrolling has stopped, the last item is
            // visible, no request is showing the bar, and the last page was full. With pageNum 2,
            // 40 goods load page 3, while 35 goods stop paging.
            if (scrollState == SCROLL_STATE_IDLE
                    && view.getLastVisiblePosition() >= view.getCount() - 1
                    && activity.mProgressBar.getVisibility() == View.GONE
                    && activity.goodsAdapter.getCount() >= activity.pageNum * 20) {
                activity.pageNum++;
                activity.loadGoodsPage(false);
            }
        }
    }

    /** Moves the banner indicator with the page. */
    static class BannerPageChangeListener implements ViewPager.OnPageChangeListener {
        private final ProductShowActivity activity;

        BannerPageChangeListener(ProductShowActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onPageSelected(int position) {
            // Moves the focused dot to the page just selected.
            activity.updateIndicator(activity.indicatorViews, position);
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    }

    /** Opens what a recommendation slot links to. */
    static class RecommendClickListener implements View.OnClickListener {
        private final ProductShowActivity activity;
        private final SelectionListBean.RecommendBean data;

        RecommendClickListener(ProductShowActivity activity, SelectionListBean.RecommendBean data) {
            this.activity = activity;
            this.data = data;
        }

        @Override
        public void onClick(View v) {
            data.forward(activity);
        }
    }

    /** A category of the category list is selected and its goods are loaded. */
    static class CategoryItemClickListener implements AdapterView.OnItemClickListener {
        private final ProductShowActivity activity;

        CategoryItemClickListener(ProductShowActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Does the same as a tag tap, but for the category list and its adapter.
            CategoryBean category = activity.categoryAdapter.getList().get(position);
            activity.categoryAdapter.selectedIndex = position;
            activity.categoryAdapter.notifyDataSetChanged();
            activity.categoryId = category.id;
            activity.pageNum = 1;
            activity.loadGoodsPage(true);
        }
    }

    /** Opens the detail of the goods tapped in the category grid. */
    static class CategoryGoodsClickListener implements AdapterView.OnItemClickListener {
        private final ProductShowActivity activity;

        CategoryGoodsClickListener(ProductShowActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Intent intent = new Intent(activity, GoodsDetailActivity.class);
            // Takes the bean straight from the adapter's list at the tapped position.
            intent.putExtra("goods", activity.categoryGoodsAdapter.getList().get(position));
            activity.startActivity(intent);
        }
    }

    /** Fills the category list. */
    static class CategoryLoadCallback extends AbStringHttpResponseListener {
        private final ProductShowActivity activity;

        CategoryLoadCallback(ProductShowActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onSuccess(int statusCode, String content) {
            try {
                if (ResultUtil.isSuccess(content)) {
                    // The whole response parses as a CategoryResponse whose info list fills the
                    // category list.
                    ResponseBean.CategoryResponse response = new Gson().fromJson(content,
                            ResponseBean.CategoryResponse.class);
                    activity.categoryAdapter.setList(response.info);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            super.onSuccess(statusCode, content);
        }

        @Override
        public void onFinish() {
            // Hides the bar that loadCategories showed.
            activity.mProgressBar.setVisibility(View.GONE);
            super.onFinish();
        }
    }

    /** Fills the category strip with the categories of the hot goods. */
    static class HotGoodsLoadCallback extends AbStringHttpResponseListener {
        private final ProductShowActivity activity;

        HotGoodsLoadCallback(ProductShowActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onSuccess(int statusCode, String content) {
            try {
                if (ResultUtil.isSuccess(content)) {
                    ResponseBean.CategoryResponse response = new Gson().fromJson(content,
                            ResponseBean.CategoryResponse.class);
                    // The highlighted tag is the category shown, none while all goods are shown.
                    activity.tagAdapter.selectedIndex = -1;
                    // Scans the whole list and keeps the last tag whose id equals categoryId; with
                    // "0" and no matching tag, the index stays -1.
                    for (int i = 0; i < response.info.size(); i++) {
                        if (TextUtils.equals(response.info.get(i).id, activity.categoryId)) {
                            activity.tagAdapter.selectedIndex = i;
                        }
                    }
                    // selectedIndex is set before setList so the strip redraws with the right tag
                    // highlighted.
                    activity.tagAdapter.setList(response.info);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            super.onSuccess(statusCode, content);
        }
    }

    /** Shows the banners with their indicator and the recommendation slots. */
    static class BannerLoadCallback extends AbStringHttpResponseListener {
        private final ProductShowActivity activity;

        BannerLoadCallback(ProductShowActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onSuccess(int statusCode, String content) {
            try {
                if (ResultUtil.isSuccess(content)) {
                    BannerBean banner = new Gson().fromJson(
                            new JSONObject(content).getString("info"), BannerBean.class);
                    if (banner.items != null) {
                        activity.bannerAdapter.setBanners(banner.items);
                        // The dots are rebuilt from scratch, one per banner, so the old dots never
                        // add to the new ones.
                        activity.pointLayout.removeAllViews();
                        activity.indicatorViews.clear();
                        for (int i = 0; i < banner.items.size(); i++) {
                            ImageView point = new ImageView(activity);
                            point.setLayoutParams(activity.indicatorParams);
                            activity.indicatorViews.add(point);
                            activity.pointLayout.addView(point);
                        }
                        // Highlights the dot of the page the pager is already on, which need not
                        // be the first page.
                        activity.updateIndicator(activity.indicatorViews, activity.bannerPager.getCurrentItem());
                    }
                    if (banner.recommend != null) {
                        ImageView[] slots = { activity.recommendImage1, activity.recommendImage2,
                                activity.recommendImage3, activity.recommendImage4 };
                        // Fills no more slots than there are recommendations: two recommendations
                        // fill slots 1 and 2 and leave slots 3 and 4 as they were.
                        for (int i = 0; i < slots.length && i < banner.recommend.size(); i++) {
                            activity.showRecommend(slots[i], banner.recommend.get(i));
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            super.onSuccess(statusCode, content);
        }
    }

    /** Puts a page of goods in the grid: replacing the list on refresh, appending otherwise. */
    static class GoodsLoadCallback extends AbStringHttpResponseListener {
        private final ProductShowActivity activity;
        private final boolean isRefresh;

        GoodsLoadCallback(ProductShowActivity activity, boolean isRefresh) {
            this.activity = activity;
            this.isRefresh = isRefresh;
        }

        @Override
        public void onSuccess(int statusCode, String content) {
            try {
                if (ResultUtil.isSuccess(content)) {
                    ResponseBean.CategoryGoodsListResponse response = new Gson().fromJson(content,
                            ResponseBean.CategoryGoodsListResponse.class);
                    if (isRefresh) {
                        activity.goodsAdapter.setList(response.info.goods);
                    } else {
                        // Appends to the adapter's own list, then notifies it so the grid redraws.
                        activity.goodsAdapter.getList().addAll(response.info.goods);
                        activity.goodsAdapter.notifyDataSetChanged();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            super.onSuccess(statusCode, content);
        }

        @Override
        public void onFinish() {
            // Hides the bar and ends the pull animation once the request is over.
            activity.mProgressBar.setVisibility(View.GONE);
            activity.goodsGridView.onRefreshComplete();
            super.onFinish();
        }
    }

    /** Puts a page of shops in the list and remembers the last shop for the next page. */
    static class ShopLoadCallback extends AbStringHttpResponseListener {
        private final ProductShowActivity activity;
        private final boolean isRefresh;

        ShopLoadCallback(ProductShowActivity activity, boolean isRefresh) {
            this.activity = activity;
            this.isRefresh = isRefresh;
        }

        @Override
        public void onSuccess(int statusCode, String content) {
            try {
                if (ResultUtil.isSuccess(content)) {
                    ResponseBean.ShopListResponse response = new Gson().fromJson(content,
                            ResponseBean.ShopListResponse.class);
                    if (isRefresh) {
                        activity.shopAdapter.setList(response.info);
                    } else {
                        // Appends to the adapter's own list and notifies it, as with goods.
                        activity.shopAdapter.getList().addAll(response.info);
                        activity.shopAdapter.notifyDataSetChanged();
                    }
                    // An empty page leaves the cursor unchanged, so the next pull-up asks for the
                    // same from_id again.
                    if (response.info.size() > 0) {
                        activity.lastShopId = response.info.get(response.info.size() - 1).shop_id;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            super.onSuccess(statusCode, content);
        }

        @Override
        public void onFinish() {
            // Hides the bar and ends the pull animation started on the shop list.
            activity.mProgressBar.setVisibility(View.GONE);
            activity.shopListView.onRefreshComplete();
            super.onFinish();
        }
    }

    /** Opens the shop tapped in the shop list. */
    static class ShopItemClickListener implements AdapterView.OnItemClickListener {
        private final ProductShowActivity activity;

        ShopItemClickListener(ProductShowActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // getItemAtPosition skips the pull-to-refresh header.
            Object item = parent.getItemAtPosition(position);
            // Anything other than a ShopBean opens nothing.
            if (item instanceof ShopBean) {
                Intent intent = new Intent(activity, ShopDetailActivity.class);
                intent.putExtra("shopBean", (ShopBean) item);
                activity.startActivity(intent);
            }
        }
    }

    /** Pulling down reloads the shops from the first page, pulling up loads the next page. */
    static class ShopRefreshListener implements PullToRefreshBase.OnRefreshListener2<ListView> {
        private final ProductShowActivity activity;

        ShopRefreshListener(ProductShowActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            // Clearing the cursor makes the request start again at the first page.
            activity.lastShopId = "";
            activity.loadShopPage(true);
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            // Uses the current cursor, so the page after the last shop shown is appended.
            activity.loadShopPage(false);
        }
    }

    /** Opens what the tapped banner links to. */
    static class BannerItemClickListener implements View.OnClickListener {
        private final BannerPagerAdapter adapter;
        private final int position;

        BannerItemClickListener(BannerPagerAdapter adapter, int position) {
            this.adapter = adapter;
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            // Reads the adapter's current list at tap time; the position was fixed when the page
            // was created.
            adapter.banners.get(position).forward(adapter.context);
        }
    }
}
