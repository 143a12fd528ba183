/*
 * Shows the current user's collected goods, liked topics and own share posts on one screen, using
 * either a pull-to-refresh grid or a pull-to-refresh list. The "type" intent extra picks the mode:
 * 0 shows a three-tab header and starts on tab 0, while 1 hides the list and starts on tab 2.
 * selectTab decides which view is visible, which adapter the grid uses and which loader runs. Each
 * loader fetches JSON with mAbHttpUtil and parses it with Gson; the topic and share loaders
 * replace or append data depending on the shared fromId cursor, while the collection loader always
 * replaces. Item clicks open detail screens, and detail results or cancel-collect calls remove
 * items from the share adapter in place.
 */
package com.dallara.atp.android.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.ab.http.AbStringHttpResponseListener;
import com.dallara.atp.adatper.CategoryGoodsListAdapter;
import com.dallara.atp.adatper.MyCollectedListAdapter;
import com.dallara.atp.adatper.OnItemClickListener;
import com.dallara.atp.adatper.TopicListAdapter;
import com.dallara.atp.android.MyApplication;
import com.dallara.atp.android.bean.CategoryGoodsBean;
import com.dallara.atp.android.bean.ResponseBean;
import com.dallara.atp.android.bean.ShareItem;
import com.dallara.atp.android.bean.TopicBean;
import com.dallara.atp.android.util.ResultUtil;
import com.dallara.atp.android.util.Util;
import com.dallara.atp.android.view.HeaderGridView;
import com.dallara.fulicenter.R;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 * Serves as the grid's refresh and item-click listener; the list gets its own anonymous listeners
 * in onCreate.
 */
public class MyCollectedOrSharedListActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener2<HeaderGridView>, AdapterView.OnItemClickListener {
    @ViewInject(R.id.mGridView)
    private PullToRefreshGridView mGridView;

    @ViewInject(R.id.mListView)
    private PullToRefreshListView mListView;
    @ViewInject(R.id.selection_tab0_line)
    private View selectionTab0Line;
    @ViewInject(R.id.selection_tab1_line)
    private View selectionTab1Line;
    @ViewInject(R.id.selection_tab2_line)
    private View selectionTab2Line;
    /**
     * Horizontal gap between grid cells in pixels, converted from 4dp for the screen density.
     */
    private int image_thumbnail_spacing;
    /**
     * Cell width taken from wh[0] of MyApplication.getGridItemWAndH and passed to both grid
     * adapters.
     */
    private int mImageThumbSize;
    /**
     * Screen mode from the intent: 0 for collections, 1 for own posts. loadData builds no request
     * for any other value.
     */
    private int type;
    /**
     * Share items shown on tab 2. Setting isCollected when type is 0 makes the collect button in
     * each cell offer cancelling.
     */
    private MyCollectedListAdapter mAdapter;
    /**
     * Paging cursor shared by loadTopicList and loadData. When empty, a load requests the first
     * page and replaces the adapter list; otherwise it holds the id of the last loaded item and
     * the results are appended.
     */
    private String fromId = "";
    /**
     * Selected tab, from 0 to 2, starting at 0. onItemClick and onPullUpToRefresh branch on it.
     */
    private int currentTab;
    /**
     * Collected goods shown on tab 0; created only when type is 0.
     */
    private CategoryGoodsListAdapter collectListAdapter;
    /**
     * Liked topics shown in the list view on tab 1; created only when type is 0.
     */
    private TopicListAdapter topicListAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_collected_or_shared);

        // Binds the @ViewInject fields and the @OnClick handler. It must run after setContentView
        // so the views exist, and before any injected field is used.
        ViewUtils.inject(this);
        type = getIntent().getIntExtra("type", 0);
        createProgressBar();
        // getGridItemWAndH fills this array; index 0 is the cell width and index 2 the column
        // count used below.
        int[] wh = new int[3];
        MyApplication.getGridItemWAndH(this, wh);
        mImageThumbSize = wh[0];
        image_thumbnail_spacing = Util.dip2px(this, 4);

        mAdapter = new MyCollectedListAdapter(this, mImageThumbSize);

        mAdapter.isMyPage = true;
        if (type == 0) {
            // Only type 0 shows the tab header, so only that mode can switch between tabs.
            View header = findViewById(R.id.header);
            header.setVisibility(View.VISIBLE);
            initMiddleTitle("我收藏的");
            mAdapter.isCollected = true;
            topicListAdapter = new TopicListAdapter(this);

            mListView.setAdapter(topicListAdapter);
            mListView.setMode(PullToRefreshBase.Mode.BOTH);
            collectListAdapter = new CategoryGoodsListAdapter(this, mImageThumbSize);
            mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The list may hold header views, so they are subtracted before indexing the
                    // adapter list; with one header, a tap on row 1 opens topic 0.
                    TopicBean topicBean = topicListAdapter.getList().get(position - mListView.getRefreshableView().getHeaderViewsCount());
                    Intent intent = new Intent(MyCollectedOrSharedListActivity.this, TopicDetailActivity.class);
                    intent.putExtra("bean", topicBean);
                    startActivity(intent);
                }

            });
            mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {

                @Override
                public void onPullDownToRefresh(PullToRefreshBase refreshView) {
                    // Clearing the cursor makes loadTopicList replace the topic list instead of
                    // appending to it.
                    fromId = "";
                    loadTopicList();
                }

                @Override
                public void onPullUpToRefresh(PullToRefreshBase refreshView) {
                    try {
                        // The next page starts after the last loaded topic. On an empty list
                        // get(-1) throws, the catch swallows it, and no request is sent.
                        TopicBean topicBean = topicListAdapter.getList().get(topicListAdapter.getCount() - 1);
                        fromId = topicBean.topic_id;
                        loadTopicList();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            });
            // Tab 0 puts collectListAdapter on the grid and starts the first load.
            selectTab(0);
        } else if (type == 1) {
            initMiddleTitle("我的发布");
            mListView.setVisibility(View.GONE);
            mGridView.setVisibility(View.VISIBLE);
            // Set here as well as in selectTab(2), which runs right after.
            mGridView.setAdapter(mAdapter);
            selectTab(2);
        }
        // selectTab only swaps the adapter and pull mode, so the column count and spacing applied
        // here hold for every tab.
        mGridView.getRefreshableView().setNumColumns(wh[2]);
        mGridView.getRefreshableView().setHorizontalSpacing(image_thumbnail_spacing);

        mGridView.setOnRefreshListener(this);
        mGridView.setOnItemClickListener(this);
        // Handles clicks on buttons inside grid cells, reported by view id. Only the collect
        // button is handled, and only while isCollected is true.
        mAdapter.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(int position, int id) {
                final ShareItem shareItem = mAdapter.getList().get(position);
                switch (id) {
                    case R.id.my_collect_btn:
                        if (mAdapter.isCollected) {
                            //取消收藏
                            Util.showBaseDialog(MyCollectedOrSharedListActivity.this,
                                    "确认", "要删除本条收藏？", null, "确定", new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // A visible progress bar means a request is already running,
                                    // so a second confirm is ignored instead of sending another
                                    // cancel.
                                    if (mProgressBar.getVisibility() == View.GONE) {
                                        mProgressBar.setVisibility(View.VISIBLE);
                                        // Cancels by the item's collect_id for the current user.
                                        mAbHttpUtil.get(String.format("http://api.shop.example/ClientApi/share.php?act=cancel_collect&debug=true&api_version=1.0&id=%s&user_id=%s",
                                                shareItem.collect_id, MyApplication.getCurrentUserId()), new AbStringHttpResponseListener() {

                                            @Override
                                            public void onSuccess(int statusCode, String content) {
                                                try {
                                                    // The item is removed only when ResultUtil reports
                                                    // success; parse errors are swallowed and leave the
                                                    // list unchanged.
                                                    if (ResultUtil.isSuccess(content)) {
                                                        mAdapter.getList().remove(shareItem);
                                                        mAdapter.notifyDataSetChanged();
                                                        // Tells receivers registered for this action to
                                                        // refresh.
                                                        Intent intent = new Intent("com.dallara.atp.android.fragment.BaseShareFragment.refresh");
                                                        sendBroadcast(intent);
                                                    }
                                                } catch (Exception e) {

                                                }
                                            }

                                            @Override
                                            public void onFinish() {
                                                // Hiding the bar here, after either success or
                                                // failure, reopens the guard above.
                                                mProgressBar.setVisibility(View.GONE);
                                            }
                                        });
                                    }
                                }
                            }, "取消", null).show();
                        }
                        break;

                    default:
                        break;
                }
            }

        });
    }

    /**
     * Switches tabs in this order: clears the paging cursor, resets all three underlines to white,
     * highlights the chosen one in orange, then shows the right view with its adapter and pull
     * mode and triggers its load. Every call reloads, even when the tab is already selected.
     */
    private void selectTab(int which) {
        if (currentTab != which) {
            currentTab = which;
        }
        // each tab's list starts from its first page
        fromId = "";
        selectionTab0Line.setBackgroundColor(getResources().getColor(R.color.white));
        selectionTab1Line.setBackgroundColor(getResources().getColor(R.color.white));
        selectionTab2Line.setBackgroundColor(getResources().getColor(R.color.white));

        switch (currentTab) {
            case 0:
                mGridView.setVisibility(View.VISIBLE);
                mGridView.setAdapter(collectListAdapter);
                // Collections load as one unpaged request, so pulling is turned off for this tab.
                mGridView.setMode(PullToRefreshBase.Mode.DISABLED);
                mListView.setVisibility(View.GONE);
                loadCollectList();
                selectionTab0Line.setBackgroundColor(getResources().getColor(R.color.orange));
                break;
            case 1:
                mGridView.setVisibility(View.GONE);
                mListView.setVisibility(View.VISIBLE);
                // The topic list keeps the pull mode BOTH set in onCreate.
                loadTopicList();
                selectionTab1Line.setBackgroundColor(getResources().getColor(R.color.orange));
                break;
            case 2:
                mGridView.setVisibility(View.VISIBLE);
                mGridView.setAdapter(mAdapter);
                // Re-enables both pulls; loadData narrows this to pull-from-start when the result
                // is empty.
                mGridView.setMode(PullToRefreshBase.Mode.BOTH);
                mListView.setVisibility(View.GONE);
                loadData();
                selectionTab2Line.setBackgroundColor(getResources().getColor(R.color.orange));
                break;
        }
    }

    @Override
    @OnClick({
            R.id.left_title_layout, R.id.selection_tab0,
            R.id.selection_tab1, R.id.selection_tab2
    })
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_title_layout:
                finish();
                break;

            case R.id.selection_tab0:
                selectTab(0);
                break;
            case R.id.selection_tab1:
                selectTab(1);
                break;
            case R.id.selection_tab2:
                selectTab(2);
                break;
            default:
                break;
        }
        super.onClick(v);
    }

    /**
     * Requests ten liked topics after fromId and fills topicListAdapter, replacing the list on the
     * first page and appending on later ones.
     */
    private void loadTopicList() {
        mProgressBar.setVisibility(View.VISIBLE);
        mAbHttpUtil.get(String.format("http://api.shop.example/ClientApi/topic.php?act=like_list&debug=true&api_version=1.0&user_id=%s&from_id=%s&count=%s", MyApplication.getCurrentUserId(), fromId, "10"), new AbStringHttpResponseListener() {

            @Override
            public void onSuccess(int statusCode, String content) {
                // Both views stop their refresh indicator because the load may have been started
                // from either. onFailure and onFinish do the same.
                mGridView.onRefreshComplete();
                mListView.onRefreshComplete();
                try {
                    ResponseBean.TopicListResponse response = new Gson().fromJson(content, ResponseBean.TopicListResponse.class);
                    // fromId is read when the response arrives, not when the request was sent, so
                    // a cursor change in between decides replace versus append.
                    if (TextUtils.isEmpty(fromId)) {
                        topicListAdapter.setList(response.info);
                    } else {
                        topicListAdapter.getList().addAll(response.info);
                    }
                    // With no topics, an empty layout offers a button that leads back to the main
                    // screen.
                    if (topicListAdapter.getCount() == 0) {
                        View emptyLayout = getLayoutInflater().inflate(R.layout.empty_layout, null);
                        ((TextView) emptyLayout.findViewById(R.id.empty_info)).setText(String.format("您暂无%s记录", type == 0 ? "收藏" : "分享"));

                        TextView emptyBtn = ((TextView) emptyLayout.findViewById(R.id.empty_btn));
                        emptyBtn.setText("返回首页");
                        emptyLayout.findViewById(R.id.empty_icon).setBackgroundResource(type == 0 ? R.drawable.my_favorite_large : R.drawable.my_share_large);
                        mGridView.setEmptyView(emptyLayout);

                        emptyBtn.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                finish();
                                // Closes this screen and broadcasts the quit action with index 3
                                // to receivers of the main group action.
                                Intent intent = new Intent("com.dallara.atp.android.activity.MainGroupActivity");
                                intent.putExtra("action", "quit");
                                intent.putExtra("index", 3);
                                sendBroadcast(intent);
                            }

                        });
                    }
                    topicListAdapter.notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                super.onSuccess(statusCode, content);
            }

            @Override
            public void onFailure(int statusCode, String content, Throwable error) {
                mGridView.onRefreshComplete();
                mListView.onRefreshComplete();
                super.onFailure(statusCode, content, error);
            }

            @Override
            public void onFinish() {
                mGridView.onRefreshComplete();
                mListView.onRefreshComplete();
                // onFinish runs after either success or failure here, so the progress bar is
                // hidden in both cases.
                mProgressBar.setVisibility(View.GONE);
                super.onFinish();
            }
        });
    }

    /**
     * Loads all of the user's collected goods in one request with order_price 1. It always
     * replaces the list because this tab has no paging.
     */
    private void loadCollectList() {
        mProgressBar.setVisibility(View.VISIBLE);
        mAbHttpUtil.get(String.format("http://api.shop.example/ClientApi/user.php?api_version=1.0&act=collection_list&user_id=%s&order_price=%s&debug=true", MyApplication.getCurrentUserId(), 1), new AbStringHttpResponseListener() {

            @Override
            public void onSuccess(int statusCode, String content) {
                mGridView.onRefreshComplete();
                mListView.onRefreshComplete();
                try {
                    ResponseBean.CollectResponse response = new Gson().fromJson(content, ResponseBean.CollectResponse.class);
                    collectListAdapter.setList(response.info);
                    // An empty result gets the same empty layout and back-to-main button as the
                    // topic loader.
                    if (collectListAdapter.getCount() == 0) {
                        View emptyLayout = getLayoutInflater().inflate(R.layout.empty_layout, null);
                        ((TextView) emptyLayout.findViewById(R.id.empty_info)).setText(String.format("您暂无%s记录", type == 0 ? "收藏" : "分享"));

                        TextView emptyBtn = ((TextView) emptyLayout.findViewById(R.id.empty_btn));
                        emptyBtn.setText("返回首页");
                        emptyLayout.findViewById(R.id.empty_icon).setBackgroundResource(type == 0 ? R.drawable.my_favorite_large : R.drawable.my_share_large);
                        mGridView.setEmptyView(emptyLayout);

                        emptyBtn.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                finish();
                                Intent intent = new Intent("com.dallara.atp.android.activity.MainGroupActivity");
                                intent.putExtra("action", "quit");
                                intent.putExtra("index", 3);
                                sendBroadcast(intent);
                            }

                        });
                    }
                    collectListAdapter.notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                super.onSuccess(statusCode, content);
            }

            @Override
            public void onFailure(int statusCode, String content, Throwable error) {
                mGridView.onRefreshComplete();
                mListView.onRefreshComplete();
                super.onFailure(statusCode, content, error);
            }

            @Override
            public void onFinish() {
                mGridView.onRefreshComplete();
                mListView.onRefreshComplete();
                mProgressBar.setVisibility(View.GONE);
                super.onFinish();
            }
        });
    }

    /**
     * Builds the share request from type: type 0 fetches own collections and type 1 own posts,
     * both ten items after fromId. Any other type sends nothing and leaves the progress bar
     * untouched.
     */
    private void loadData() {
        String url = null;
        switch (type) {
            case 0:
                url = String.format("http://api.shop.example/ClientApi/share.php?act=get_own_collect&debug=true&api_version=1.0&from_id=%s&count=%s&user_id=%s", fromId, "10", MyApplication.getCurrentUserId());
                break;
            case 1:
                url = String.format("http://api.shop.example/ClientApi/share.php?act=share_list_self&debug=true&api_version=1.0&from_id=%s&count=%s&user_id=%s", fromId, "10", MyApplication.getCurrentUserId());
                break;
        }
        if (url != null) {

            mProgressBar.setVisibility(View.VISIBLE);
            mAbHttpUtil.get(url, new AbStringHttpResponseListener() {

                @Override
                public void onSuccess(int statusCode, String content) {
                    mGridView.onRefreshComplete();
                    mListView.onRefreshComplete();
                    try {
                        ResponseBean.ShareListResponse response = new Gson().fromJson(content, ResponseBean.ShareListResponse.class);
                        // Pull-down clears fromId and gets the first ten items as a new list;
                        // pull-up sets fromId to the last item's id, and the next ten are
                        // appended.
                        if (TextUtils.isEmpty(fromId)) {
                            mAdapter.setList(response.info);
                        } else {
                            mAdapter.getList().addAll(response.info);
                        }
                        if (mAdapter.getCount() == 0) {
                            View emptyLayout = getLayoutInflater().inflate(R.layout.empty_layout, null);

                            String emptyText;
                            // Type 0 gets the collections wording; type 1 gets a message about
                            // having no posts.
                            if (type == 0) {
                                emptyText = String.format("您暂无%s记录", type == 0 ? "收藏" : "分享");
                            } else {
                                emptyText = "您暂无发布的内容";
                            }
                            ((TextView) emptyLayout.findViewById(R.id.empty_info)).setText(emptyText);
                            TextView emptyBtn = ((TextView) emptyLayout.findViewById(R.id.empty_btn));
                            emptyBtn.setText("返回首页");
                            emptyLayout.findViewById(R.id.empty_icon).setBackgroundResource(type == 0 ? R.drawable.my_favorite_large : R.drawable.my_share_large);
                            mGridView.setEmptyView(emptyLayout);
                            // An empty list has no last item to page from, so only pull-down stays
                            // enabled. Both pulls are restored once items arrive.
                            mGridView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                            emptyBtn.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    finish();
                                    Intent intent = new Intent("com.dallara.atp.android.activity.MainGroupActivity");
                                    intent.putExtra("action", "quit");
                                    intent.putExtra("index", 3);
                                    sendBroadcast(intent);
                                }

                            });
                        } else {
                            mGridView.setMode(PullToRefreshBase.Mode.BOTH);
                        }
                        // Parse failures are swallowed, leaving the adapter as it was.
                        mAdapter.notifyDataSetChanged();
                    } catch (Exception e) {

                    }
                    super.onSuccess(statusCode, content);
                }

                @Override
                public void onFailure(int statusCode, String content, Throwable error) {
                    mGridView.onRefreshComplete();
                    mListView.onRefreshComplete();
                    super.onFailure(statusCode, content, error);
                }

                @Override
                public void onFinish() {
                    mGridView.onRefreshComplete();
                    mListView.onRefreshComplete();
                    mProgressBar.setVisibility(View.GONE);
                    super.onFinish();
                }
            });
        }
    }

    /**
     * Handles grid item clicks: tab 0 opens goods detail, and any other tab opens share detail and
     * waits for a result. Index errors are swallowed.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        try {
            if (currentTab == 0) {
                CategoryGoodsBean bean = collectListAdapter.getList().get(position);
                Intent intent = new Intent(this, GoodsDetailActivity.class);
                // Only goods_id is copied into a new bean, so the detail screen receives the id
                // alone.
                CategoryGoodsBean categoryGoodsBean = new CategoryGoodsBean();
                categoryGoodsBean.goods_id = bean.goods_id;
                intent.putExtra("goods", categoryGoodsBean);
                startActivity(intent);
            } else {
                ShareItem shareItem = mAdapter.getList().get(position);
                Intent intent = new Intent(this, ShareDetailActivity.class);
                // Items may lack share_id, and then their id is sent instead; for example, an item
                // with an empty share_id and id "42" opens share "42".
                intent.putExtra("share_id", TextUtils.isEmpty(shareItem.share_id) ? shareItem.id : shareItem.share_id);
                // Uses request code 0, which onActivityResult does not check.
                startActivityForResult(intent, 0);
            }
        } catch (Exception e) {

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A RESULT_OK reply carries a share_id whose item is removed from the grid. A missing
        // intent throws and is caught.
        if (resultCode == RESULT_OK) {
            try {
                String share_id = data.getStringExtra("share_id");
                for (ShareItem shareItem : mAdapter.getList()) {
                    if (TextUtils.equals(share_id, shareItem.share_id)) {
                        // Removing inside the for-each works only because the loop breaks right
                        // after; continuing would throw ConcurrentModificationException. Only the
                        // first match is removed.
                        mAdapter.getList().remove(shareItem);
                        mAdapter.notifyDataSetChanged();
                        break;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Grid pull-down always reloads share data through loadData. Tab 0 disables grid pulling and
     * tab 1 hides the grid, so this fires only while the grid shows share items.
     */
    @Override
    public void onPullDownToRefresh(PullToRefreshBase<HeaderGridView> refreshView) {
        fromId = "";
        loadData();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<HeaderGridView> refreshView) {
        try {
            switch (currentTab) {
                case 2://gridview
                    // Throws on an empty list; the catch swallows it, so no load starts.
                    ShareItem shareItem = mAdapter.getList().get(mAdapter.getCount() - 1);
                    if (type == 0) {
                        // Collections page by collect_id and posts by share_id; for example, if
                        // the last item's collect_id is "57", type 0 requests the items after
                        // "57".
                        fromId = shareItem.collect_id;
                    } else if (type == 1) {
                        fromId = shareItem.share_id;
                    }
                    // A last item with no id for this type would restart from the first page and
                    // replace the list, so no request is made.
                    if (!TextUtils.isEmpty(fromId)) {
                        loadData();
                    }
                    break;
                default:
                    // Other tabs have no grid paging, so the pull indicator is stopped at once.
                    mGridView.onRefreshComplete();
                    break;
            }
        } catch (Exception e) {

        }
    }

}
