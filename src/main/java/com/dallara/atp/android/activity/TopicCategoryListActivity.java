/*
 * Shows a pull-to-refresh list of topics for the category id passed as the "cat_id" extra, and
 * opens a topic when it is tapped. Pages are fetched ten at a time with a from_id cursor. Pulling
 * down resets the cursor to "0" and replaces the list. Pulling up, or stopping with the last row
 * visible, calls loadMore, which sets the cursor to the last loaded topic_id and appends the
 * result. The progress bar shows during each request and serves as the guard that stops loadMore
 * from starting a second one.
 */
package com.dallara.atp.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ab.http.AbHttpUtil;
import com.ab.http.AbStringHttpResponseListener;
import com.dallara.atp.adatper.TopicListAdapter;
import com.dallara.atp.android.MyApplication;
import com.dallara.atp.android.bean.ResponseBean;
import com.dallara.atp.android.bean.TopicBean;
import com.dallara.atp.android.util.ResultUtil;
import com.dallara.atp.android.util.Util;
import com.dallara.atp.android.view.MyViewPager;
import com.dallara.fulicenter.R;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.nostra13.universalimageloader.core.ImageLoader;

/** 话题分类列表 */
public class TopicCategoryListActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener2<ListView> {

    @ViewInject(R.id.point_layout) private LinearLayout point_layout;
    @ViewInject(R.id.viewpager) private MyViewPager viewpager;
    @ViewInject(R.id.selection_tab0_line) private View selectionTab0Line;
    @ViewInject(R.id.selection_tab1_line) private View selectionTab1Line;
    @ViewInject(R.id.middle_title) private TextView mTitleView;
    @ViewInject(R.id.selected_title) private TextView selectedTextView;
    @ViewInject(R.id.mListView) private PullToRefreshListView mListView;
    @ViewInject(R.id.viewpager_layout) private View viewpager_layout;
    /**
     * This class's own AbHttpUtil, created in onCreate with debug mode on.
     */
    private AbHttpUtil mAbHttpUtil = null;
    private String fromId;
    protected ImageLoader imageLoader = ImageLoader.getInstance();

    private TopicListAdapter mTopicAdapter;
    /**
     * currentTab decides in loadMore whether paging moves the from_id cursor (when 0) or
     * increments pageIndex.
     */
    private int pageIndex = 1, currentTab;
    private String c_id;
    private Gson mGson;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category_list);
        ViewUtils.inject(this);

        // 创建进度框
        createProgressBar();
        // cat_id is sent as the c_id query parameter on every list request.
        c_id = this.getIntent().getStringExtra("cat_id");
        mTitleView.setText("示例空间");
        mAbHttpUtil = AbHttpUtil.getInstance(this);
        mAbHttpUtil.setDebug(true);

        // BOTH enables pull-down and pull-up, which reach onPullDownToRefresh and
        // onPullUpToRefresh below.
        mListView.setMode(PullToRefreshBase.Mode.BOTH);
        mListView.setOnRefreshListener(this);
        mListView.getRefreshableView().setCacheColorHint(0);
        mTopicAdapter = new TopicListAdapter(this);
        mListView.setAdapter(mTopicAdapter);
        mListView.getRefreshableView().setHeaderDividersEnabled(false);
        mListView.getRefreshableView().setFooterDividersEnabled(false);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 检测是否登录
                if (TextUtils.isEmpty(MyApplication.getCurrentUserId())) {
                    Intent loginIntent = new Intent(TopicCategoryListActivity.this, UnLoginActivity.class);
                    startActivity(loginIntent);
                } else {
                    // ListView positions include the pull-to-refresh header views, so their count
                    // is subtracted; with one header, position 1 opens list item 0.
                    TopicBean topicBean = mTopicAdapter.getList().get(position - mListView.getRefreshableView().getHeaderViewsCount());
                    Intent intent = new Intent(TopicCategoryListActivity.this, TopicDetailActivity.class);
                    intent.putExtra("bean", topicBean);
                    startActivity(intent);
                }

            }
        });

        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                        // 判断是否滚动到底部、自动加载
                        if (view.getLastVisiblePosition() == (view.getCount() - 1)) {
                            // Fires only once scrolling stops with the final row visible; loadMore
                            // itself drops the call if a request is still running.
                            loadMore();
                        }
                        break;
                }

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
        loadData(true);
    }

    /**
     * 下载数据
     *
     * @param isRefresh 是否刷新数据
     */
    private void loadData(final boolean isRefresh) {
        mProgressBar.setVisibility(View.VISIBLE);
        String apiPath = "http://api.shop.example/ClientApi/topic.php?act=list&debug=true&api_version=1.0&from_id=%s&count=%s&c_id=%s";
        // count is fixed at 10; on the first call from onCreate fromId is still null, which
        // String.format writes as "null" in the query.
        final String url = String.format(apiPath, fromId, "10", c_id);
        if (mGson == null) {
            mGson = new Gson();
        }
        mAbHttpUtil.get(url, new AbStringHttpResponseListener() {

            // 获取数据成功会调用这里
            @Override
            public void onSuccess(int statusCode, String content) {
                super.onSuccess(statusCode, content);
                try {
                    ResponseBean.TopicListResponse rs = new Gson().fromJson(content, ResponseBean.TopicListResponse.class);
                    // A failed result leaves the list untouched, though notifyDataSetChanged below
                    // still runs.
                    if (ResultUtil.isSuccess(content)) {
                        if (isRefresh) {
                            // A refresh re-attaches the adapter and swaps in the new list, then
                            // jumps to the top row 10 ms later.
                            mListView.setAdapter(mTopicAdapter);
                            mTopicAdapter.setList(rs.info);
                            mListView.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    mListView.getRefreshableView().setSelection(0);
                                }
                            }, 10);
                        } else {
                            // Load-more appends to the adapter's own list in place rather than
                            // replacing it.
                            mTopicAdapter.getList().addAll(rs.info);
                        }
                    }
                    mTopicAdapter.notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Stops the pull indicator whether or not parsing succeeded; onFailure does the
                // same before showing the network error toast.
                mListView.onRefreshComplete();
            }

            @Override
            public void onFailure(int statusCode, String content, Throwable error) {
                mListView.onRefreshComplete();
                Util.showToast(getString(R.string.net_error));
                super.onFailure(statusCode, content, error);
            }

            // 请求结束后
            @Override
            public void onFinish() {
                super.onFinish();
                mProgressBar.setVisibility(View.GONE);
            }
        });
    }

    @Override
    @OnClick(R.id.left_title)
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_title:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Pull-down resets paging so that the following loadData(true) replaces the list rather
        // than appending.
        pageIndex = 1;
        fromId = "0";
        loadData(true);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        loadMore();
    }

    public void loadMore() {
        // 正在加载时不再请求同一页
        if (mProgressBar.getVisibility() == View.VISIBLE) {
            return;
        }
        try {

            // Cursor paging: the new from_id is the topic_id of the last loaded row, e.g. rows
            // ending in topic 57 send from_id=57. An empty list makes get(-1) throw; the catch
            // keeps the old fromId and loadData still runs.
            if (currentTab == 0) {
                fromId = mTopicAdapter.getList().get(mTopicAdapter.getCount() - 1).topic_id;
            } else {
                pageIndex++;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        loadData(false);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // No request codes are handled; every result goes straight on to the superclass.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                default:
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

}
