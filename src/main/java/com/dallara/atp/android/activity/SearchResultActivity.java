/*
 * Shows search results for one keyword in two tabs, topics (type 0) and goods (type 1), starting
 * from the "type" and "key" extras. Both lists load more by a pull up from the end. Goods are
 * paged by page number, and pageNum moves on only after a non-empty page. Topics are paged by a
 * cursor, lastTopicId, the id of the last topic received. The progress bar doubles as an in-flight
 * flag: loadGoods and loadTopics send nothing while it is visible, and their callbacks hide it in
 * onFinish. A new keyword resets both cursors and empties both lists before loading the current
 * tab.
 */
package com.dallara.atp.android.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ab.http.AbStringHttpResponseListener;
import com.ab.util.AbAppUtil;
import com.dallara.atp.android.MyApplication;
import com.dallara.atp.android.bean.CategoryGoodsBean;
import com.dallara.atp.android.bean.ResponseBean;
import com.dallara.atp.android.bean.TopicBean;
import com.dallara.atp.android.util.ResultUtil;
import com.dallara.atp.android.view.HeaderGridView;
import com.dallara.fulicenter.R;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.util.ArrayList;

import com.dallara.atp.adatper.CategoryGoodsListAdapter;
import com.dallara.atp.adatper.TopicListAdapter;
import com.dallara.atp.android.util.Util;

public class SearchResultActivity extends BaseActivity {

    @ViewInject(R.id.selection_tab0_line)
    private View tab0Line;

    @ViewInject(R.id.selection_tab1_line)
    private View tab1Line;

    @ViewInject(R.id.search_input)
    private EditText searchInput;

    @ViewInject(R.id.mListView)
    PullToRefreshListView topicListView;
    TopicListAdapter topicAdapter;

    @ViewInject(R.id.mGridView)
    PullToRefreshGridView goodsGridView;
    CategoryGoodsListAdapter goodsAdapter;

    /**
     * Cell width is size[0] from getGridItemWAndH, and the spacing is 4dp in pixels.
     */
    private int columnWidth;
    private int columnSpacing;

    private String keyword;
    private int searchType; // 0 专题，1 商品
    /**
     * Sent as order_price in every goods request.
     */
    private int sortPrice;

    protected ImageLoader imageLoader = ImageLoader.getInstance();

    /**
     * Images keep loading while the user drags the list and pause only during flings.
     */
    protected boolean pauseOnScroll = false;
    protected boolean pauseOnFling = true;

    int pageNum = 1; // 加载第几页的商品，每页20条
    /**
     * "0" starts from the first topic; TopicLoadCallback moves it to the last topic_id received.
     */
    String lastTopicId = "0"; // 专题：每页10条

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_result);

        ViewUtils.inject(this);
        createProgressBar();

        keyword = getIntent().getStringExtra("key");
        searchType = getIntent().getIntExtra("type", 0);
        // Shows the searched keyword in the field so it can be edited and searched again.
        searchInput.setText(keyword);
        searchInput.setOnEditorActionListener(new ResultEditorActionListener(this));

        topicAdapter = new TopicListAdapter(this);

        int[] size = new int[3];
        MyApplication.getGridItemWAndH(this, size);
        columnWidth = size[0];
        // size[2] is the column count and size[0] the cell width passed to goodsAdapter.
        goodsGridView.getRefreshableView().setNumColumns(size[2]);

        columnSpacing = Util.dip2px(this, 4);
        goodsGridView.getRefreshableView()
                .setHorizontalSpacing(columnSpacing);

        // 商品搜索结果
        goodsGridView.setOnItemClickListener(new ResultGoodsClickListener(this));
        // The grid gets this adapter only when switchTab(1) runs.
        goodsAdapter = new CategoryGoodsListAdapter(this, columnWidth);

        // 专题搜索结果
        topicListView.setAdapter(topicAdapter);

        // Loads the first page of the tab from the extra; the other tab loads when it is first
        // opened.
        switchTab(searchType);

        // Only pulling up from the end is enabled on both lists; there is no pull-down reload.
        goodsGridView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        topicListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        goodsGridView.setOnScrollListener(new PauseOnScrollListener(imageLoader, pauseOnScroll,
                pauseOnFling));
        topicListView
                .setOnScrollListener(new PauseOnScrollListener(imageLoader, pauseOnScroll, pauseOnFling));

        goodsGridView.setOnRefreshListener(new GoodsRefreshListener(this));
        topicListView.setOnRefreshListener(new TopicRefreshListener(this));
    }

    final void loadGoods() {

        int pageSize = 20;

        String urlFormat = "http://api.shop.example/ClientApi/category.php?api_version=1.0&act=search_category_goods_list&c_id=%s&order_price=%s&page_num="
                + pageSize + "&page=%s&debug=true&client_id=%s&key=%s";
        // c_id is left empty and the keyword is URI-encoded into key, so "red shoes" is sent as
        // "red%20shoes".
        String url = String.format(urlFormat, "", sortPrice, pageNum,
                MyApplication.getClientId(), Uri.encode(keyword));
        // A visible bar means a request is running, so this call sends nothing, and the pull that
        // triggered it gets no onRefreshComplete.
        if (this.mProgressBar.getVisibility() == View.GONE) {
            this.mProgressBar.setVisibility(View.VISIBLE);
            mAbHttpUtil.get(url, new SearchGoodsLoadCallback(this));
        }
    }

    final void loadTopics() {

        int pageSize = 10;
        String urlFormat = "http://api.shop.example/ClientApi/topic.php?act=list&debug=true&api_version=1.0&from_id=%s&count=%s&c_id=%s&key=%s";
        // from_id is the topic cursor and count is "10"; c_id is empty.
        String url = String.format(urlFormat, lastTopicId, pageSize + "", "", Uri.encode(keyword));

        if (this.mProgressBar.getVisibility() == View.GONE) {
            this.mProgressBar.setVisibility(View.VISIBLE);
            mAbHttpUtil.get(url, new TopicLoadCallback(this));
        }
    }

    @OnClick({ R.id.selection_tab0, R.id.selection_tab1, R.id.search_submit, R.id.search_cancel })
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.selection_tab0:
                switchTab(0);
                break;
            case R.id.selection_tab1:
                switchTab(1);
                break;
            case R.id.search_submit:
                submitKeyword();
                break;
            case R.id.search_cancel:
                finish();
                break;
        }
        super.onClick(v);
    }

    final void submitKeyword() {
        String tip = searchInput.getText().toString().trim();
        // An empty input only shows the toast and keeps the current keyword and results.
        if (TextUtils.isEmpty(tip)) {

            Util.showToast("请输入搜索关键字");
        } else {

            keyword = tip;

            // A new keyword starts its results afresh, from the first page.
            pageNum = 1;
            lastTopicId = "0";
            // Both adapters get fresh empty lists, so the tab that is not shown also starts over
            // with the new keyword.
            goodsAdapter.setList(new ArrayList<CategoryGoodsBean>());
            topicAdapter.setList(new ArrayList<TopicBean>());
            if (searchType == 0) {
                loadTopics();
            } else {
                loadGoods();
            }

            // Hides the soft keyboard once the new search has been sent.
            AbAppUtil appUtil = new AbAppUtil();
            appUtil.closeSoftInput(this);
        }
    }

    // 专题搜索与商品搜索切换
    private void switchTab(int selectType) {
        if (searchType != selectType) {
            searchType = selectType;
        }

        // Both underlines are reset to white before the current tab's underline turns orange.
        tab0Line.setBackgroundColor(getResources().getColor(R.color.white));
        tab1Line.setBackgroundColor(getResources().getColor(R.color.white));

        switch (searchType) {
            case 0:
                goodsGridView.setVisibility(View.GONE);

                topicListView.setVisibility(View.VISIBLE);
                topicListView.setAdapter(topicAdapter);
                // Each switch asks for the page after lastTopicId, so coming back to the tab
                // appends the next page of topics.
                loadTopics();

                tab0Line.setBackgroundColor(getResources().getColor(R.color.orange));
                break;
            case 1:
                goodsGridView.setVisibility(View.VISIBLE);
                goodsGridView.setAdapter(goodsAdapter);

                topicListView.setVisibility(View.GONE);
                // Like topics, each switch to goods asks for the page at the current pageNum and
                // appends it.
                loadGoods();

                tab1Line.setBackgroundColor(getResources().getColor(R.color.orange));
                break;
        }
    }

    /** The keyboard's search key searches the new keyword. */
    static class ResultEditorActionListener implements TextView.OnEditorActionListener {
        private final SearchResultActivity activity;

        ResultEditorActionListener(SearchResultActivity activity) {
            this.activity = activity;
        }

        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                activity.submitKeyword();
                return true;
            }
            return false;
        }
    }

    /** Opens the detail of the goods tapped in the results. */
    static class ResultGoodsClickListener implements AdapterView.OnItemClickListener {
        private final SearchResultActivity activity;

        ResultGoodsClickListener(SearchResultActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Object item = parent.getItemAtPosition(position);
            // Anything other than a goods bean opens nothing.
            if (item instanceof CategoryGoodsBean) {
                Intent intent = new Intent(activity, GoodsDetailActivity.class);
                intent.putExtra("goods", (CategoryGoodsBean) item);
                activity.startActivity(intent);
            }
        }
    }

    /** Pulling up from the end of the goods loads the next page. */
    static class GoodsRefreshListener implements PullToRefreshBase.OnRefreshListener<HeaderGridView> {
        private final SearchResultActivity activity;

        GoodsRefreshListener(SearchResultActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onRefresh(PullToRefreshBase<HeaderGridView> refreshView) {
            // Asks for the page at pageNum, which already points past the pages shown.
            activity.loadGoods();
        }
    }

    /** Pulling up from the end of the topics loads the next page. */
    static class TopicRefreshListener implements PullToRefreshBase.OnRefreshListener<ListView> {
        private final SearchResultActivity activity;

        TopicRefreshListener(SearchResultActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onRefresh(PullToRefreshBase<ListView> refreshView) {
            activity.loadTopics();
        }
    }

    /** Appends a page of found goods and moves on to the next page number. */
    static class SearchGoodsLoadCallback extends AbStringHttpResponseListener {
        private final SearchResultActivity activity;

        SearchGoodsLoadCallback(SearchResultActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onSuccess(int statusCode, String content) {
            try {
                if (ResultUtil.isSuccess(content)) {
                    ResponseBean.CategoryGoodsListResponse response = new Gson().fromJson(content,
                            ResponseBean.CategoryGoodsListResponse.class);
                    ArrayList<CategoryGoodsBean> goods = response.info.goods;
                    // A null or empty page leaves pageNum unchanged, so the next pull asks for the
                    // same page. Starting at 1, one non-empty page moves it to 2.
                    if (goods != null && goods.size() > 0) {
                        activity.goodsAdapter.getList().addAll(goods);
                        activity.goodsAdapter.notifyDataSetChanged();
                        // pageNum moves on only here, after goods have been added.
                        activity.pageNum++;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            super.onSuccess(statusCode, content);
        }

        @Override
        public void onFinish() {
            activity.mProgressBar.setVisibility(View.GONE);
            activity.goodsGridView.onRefreshComplete();
            super.onFinish();
        }
    }

    /** Appends a page of found topics and remembers the last one for the next page. */
    static class TopicLoadCallback extends AbStringHttpResponseListener {
        private final SearchResultActivity activity;

        TopicLoadCallback(SearchResultActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onSuccess(int statusCode, String content) {
            try {
                if (ResultUtil.isSuccess(content)) {
                    ResponseBean.TopicListResponse response = new Gson().fromJson(content,
                            ResponseBean.TopicListResponse.class);
                    ArrayList<TopicBean> topics = response.info;
                    if (topics != null && topics.size() > 0) {
                        activity.topicAdapter.getList().addAll(topics);
                        activity.topicAdapter.notifyDataSetChanged();
                        // The last topic's id becomes from_id for the next request; an empty page
                        // leaves the cursor unchanged.
                        activity.lastTopicId = topics.get(topics.size() - 1).topic_id;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            super.onSuccess(statusCode, content);
        }

        @Override
        public void onFinish() {
            // Hides the bar, which lets the next load through, and ends the pull animation on the
            // topic list.
            activity.mProgressBar.setVisibility(View.GONE);
            activity.topicListView.onRefreshComplete();
            super.onFinish();
        }
    }
}
