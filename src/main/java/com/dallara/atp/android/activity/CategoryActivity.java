/*
 * Category browser with two tabs. Tab 0 lays out topic-category images at absolute positions
 * scaled from server coordinates, and it reloads them every time the tab is chosen. Tab 1 shows a
 * menu of top categories beside a grid of subcategories; its adapters are built the first time the
 * tab opens, and the menu is fetched only while it is empty. Grid taps and the search button both
 * open ContentActivity. The progress bar from createProgressBar is shared by both loaders.
 */
package com.dallara.atp.android.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.ab.http.AbStringHttpResponseListener;
import com.dallara.atp.adatper.CategoryAdapter;
import com.dallara.atp.adatper.GoodsCategoryAdapter;
import com.dallara.atp.android.MyApplication;
import com.dallara.atp.android.bean.ResponseBean;
import com.dallara.atp.android.bean.TopicCategoryBean;
import com.dallara.atp.android.util.Util;
import com.dallara.fulicenter.R;
import com.google.gson.Gson;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Iterator;

public class CategoryActivity extends BaseActivity {
    /**
     * Stays null until tab 1 is first shown; showGoodsView uses that null to build the goods views
     * lazily.
     */
    private CategoryAdapter categoryAdapter;
    @ViewInject(R.id.goods_category_content)
    private GridView goodsCategoryGridView;
    @ViewInject(R.id.goods_category_menu)
    private ListView menuListView;
    @ViewInject(R.id.topic_category_layout)
    private RelativeLayout topicCategoryLayoutView;
    @ViewInject(R.id.selection_tab0_line)
    private View selectionTab0Line;
    @ViewInject(R.id.selection_tab1_line)
    private View selectionTab1Line;
    private GoodsCategoryAdapter goodsCategoryAdapter;
    /**
     * Starts at 0, so the first changeTab(0) call leaves it unchanged and shows the topic tab.
     */
    private int currentTab;
    private DisplayImageOptions options;
    @ViewInject(R.id.category_search_input)
    private EditText categorySearchInputView;
    private ImageLoader imageLoader = ImageLoader.getInstance();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category);
        createProgressBar();
        ViewUtils.inject(this);
        // The image options must exist before changeTab(0), because loadCategory passes them to
        // displayImage.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.goodslist_image_bk)
                .cacheInMemory(true).cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565).build();
        changeTab(0);
    }

    private void initGoodsCategoryView() {
        categoryAdapter = new CategoryAdapter(this);
        menuListView.setAdapter(categoryAdapter);
        menuListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                try {
                    // The menu's highlight follows the tapped row, and the grid switches to that
                    // category's cat_id.
                    categoryAdapter.selectedIndex = position;
                    categoryAdapter.notifyDataSetChanged();
                    goodsCategoryAdapter.setList(categoryAdapter.getList()
                            .get(position).cat_id);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // The menu's layout width is read as a pixel count, so it needs a fixed size in the
        // layout. Example: a 1080 px screen with a 300 px menu leaves 780 px, and at density 3 the
        // 40 dp gap is 120 px, so each of the 3 columns gets (780 - 120) / 3 = 220 px.
        int gridWidth = MyApplication.getScreenWidth(this) - menuListView.getLayoutParams().width;
        goodsCategoryAdapter = new GoodsCategoryAdapter(this,
                (gridWidth - Util.dip2px(getApplicationContext(), 40.0F)) / 3);
        goodsCategoryGridView.setAdapter(goodsCategoryAdapter);
        goodsCategoryGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                try {
                    Intent intent = new Intent(CategoryActivity.this,
                            ContentActivity.class);
                    // The whole category object is passed on, and ContentActivity forwards it to
                    // its fragment.
                    intent.putExtra("category", goodsCategoryAdapter
                            .getList().get(position));
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @OnClick(value = { R.id.selection_tab0, R.id.selection_tab1,
            R.id.category_search_btn })
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.selection_tab0:
                changeTab(0);
                break;
            case R.id.selection_tab1:
                changeTab(1);
                break;
            case R.id.category_search_btn:
                categorySearch();
                break;
            default:
                break;
        }
        super.onClick(v);
    }

    /**
     * Both underlines are reset to white first, so only the selected tab ends up orange; a value
     * other than 0 or 1 leaves both white.
     */
    private void changeTab(int tab) {
        if (currentTab != tab) {
            currentTab = tab;
        }
        selectionTab0Line.setBackgroundColor(getResources().getColor(
                R.color.white));
        selectionTab1Line.setBackgroundColor(getResources().getColor(
                R.color.white));

        switch (currentTab) {
            case 0:
                selectionTab0Line.setBackgroundColor(getResources().getColor(
                        R.color.orange));
                findViewById(R.id.topic_category_layout_scroll).setVisibility(
                        View.VISIBLE);
                findViewById(R.id.goods_category_layout).setVisibility(
                        View.GONE);
                // The topic layout is fetched again on every switch to tab 0.
                showTopicView();
                break;
            case 1:
                selectionTab1Line.setBackgroundColor(getResources().getColor(
                        R.color.orange));
                findViewById(R.id.topic_category_layout_scroll).setVisibility(
                        View.GONE);
                findViewById(R.id.goods_category_layout).setVisibility(
                        View.VISIBLE);
                showGoodsView();
                break;
            default:
                // nothing to do
                break;
        }
    }

    private void showTopicView() {
        loadCategory();
    }

    private void showGoodsView() {
        if (categoryAdapter == null) {
            initGoodsCategoryView();
        }
        // A failed or empty menu load leaves the count at 0, so the next switch to tab 1 retries
        // the request.
        if (categoryAdapter.getCount() == 0) {
            loadGoodsCategoryMenu();
        }
    }

    private void loadCategory() {
        String url = "http://api.shop.example/ClientApi/topic.php?act=topic_cate&debug=true&api_version=1.0";
        mAbHttpUtil.get(url, new AbStringHttpResponseListener() {

            @Override
            public void onSuccess(int statusCode, String content) {
                try {
                    ResponseBean.TopicCategoryBeanResponse response = new Gson()
                            .fromJson(content,
                                    ResponseBean.TopicCategoryBeanResponse.class);
                    // Images from an earlier load are cleared so repeated tab switches do not
                    // stack them.
                    topicCategoryLayoutView.removeAllViewsInLayout();
                    int screenWidth = MyApplication.getScreenWidth(CategoryActivity.this);
                    // item geometry is given relative to this width and scaled to the screen
                    int rawWidth = response.info.width;
                    for (Iterator<TopicCategoryBean.TopicCategoryItem> iterator = response.info.items.iterator(); iterator
                            .hasNext();) {
                        // final so that the click listener below can capture the item.
                        final TopicCategoryBean.TopicCategoryItem item = iterator.next();
                        ImageView imageView = new ImageView(CategoryActivity.this);
                        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                                item.width * screenWidth / rawWidth, item.height
                                        * screenWidth / rawWidth);
                        layoutParams.setMargins(item.left * screenWidth
                                / rawWidth, item.top * screenWidth / rawWidth, 0,
                                0);
                        topicCategoryLayoutView.addView(imageView, layoutParams);
                        imageLoader.displayImage(item.cat_image, imageView,
                                options);
                        // Items whose cat_id parses to 0 get no click listener and are only
                        // displayed.
                        if (Util.parseInt(item.cat_id) != 0) {
                            imageView.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent(CategoryActivity.this,
                                            TopicCategoryListActivity.class);
                                    intent.putExtra("cat_id", item.cat_id);
                                    startActivity(intent);
                                }
                            });
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The spinner is hidden both here and in onFinish, so either callback path clears
                // it.
                mProgressBar.setVisibility(View.GONE);
                super.onSuccess(statusCode, content);
            }

            @Override
            public void onFinish() {
                mProgressBar.setVisibility(View.GONE);
                super.onFinish();
            }
        });
    }

    private void loadGoodsCategoryMenu() {
        try {
            // Shown before the request, and hidden again in onSuccess and onFinish.
            mProgressBar.setVisibility(View.VISIBLE);
            String url = "http://api.shop.example/ClientApi/"
                    + "category.php?api_version=1.0&act=search_category_list&debug=true";
            mAbHttpUtil.get(url, new AbStringHttpResponseListener() {

                @Override
                public void onSuccess(int statusCode, String content) {
                    try {
                        ResponseBean.CategoryResponse categoryResponse = new Gson().fromJson(
                                content, ResponseBean.CategoryResponse.class);
                        categoryAdapter.setList(categoryResponse.info);
                        // The grid starts on the first category. An empty info list throws here,
                        // the exception is caught, and the grid stays unfilled.
                        goodsCategoryAdapter.setList(categoryResponse.info.get(0).cat_id);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    mProgressBar.setVisibility(View.GONE);
                    super.onSuccess(statusCode, content);
                }

                @Override
                public void onFinish() {
                    mProgressBar.setVisibility(View.GONE);
                    super.onFinish();
                }
            });
        } catch (Exception e) {
            // Do nothing
        }

    }

    private void categorySearch() {
        // The trimmed text is sent even when it is empty, together with isSearch=true, to
        // ContentActivity.
        String key = categorySearchInputView.getText().toString().trim();
        Intent intent = new Intent(this, ContentActivity.class);
        intent.putExtra("key", key);
        intent.putExtra("isSearch", true);
        startActivity(intent);
    }
}
