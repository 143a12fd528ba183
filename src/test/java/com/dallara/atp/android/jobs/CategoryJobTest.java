/*
 * Walks the categories tab and the list screens it opens, against the topics and goods in the test
 * server's data. Screens are reached either by clicking in the main screen's tab activity or by
 * starting them with a category or cat_id in the intent. The tests then wait for the texts or row
 * counts the server data should give. Paging is driven with pull, after extra goods or topics are
 * added to server.data so the page boundaries show: twenty goods or ten topics per page.
 */
package com.dallara.atp.android.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.dallara.atp.android.AppTestBase;
import com.dallara.atp.android.activity.CategoryActivity;
import com.dallara.atp.android.activity.ContentActivity;
import com.dallara.atp.android.activity.MainGroupActivity;
import com.dallara.atp.android.activity.TopicCategoryListActivity;
import com.dallara.atp.android.bean.CategoryBean;
import com.dallara.fulicenter.R;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** The categories tab (topic and goods categories, search), a category's goods, a topic category's topics. */
public class CategoryJobTest extends AppTestBase {

    @Test
    public void categoriesTabOpensTopicCategoriesGoodsCategoriesAndSearch() {
        MainGroupActivity main = start(MainGroupActivity.class);
        View screen = main.getWindow().getDecorView();
        clickText(screen, "分类");
        // The tab's screen is a child activity, taken from the main screen's LocalActivityManager.
        CategoryActivity categories = (CategoryActivity) main.getLocalActivityManager().getCurrentActivity();
        ViewGroup topicCategories = (ViewGroup) categories.findViewById(R.id.topic_category_layout);
        // six tiles of the server's topic categories; the first is 穿搭指南 (cat_id 1)
        assertTrue(waitUntil(() -> topicCategories.getChildCount() == 6));
        // Tile 0 opens the topic list of its category.
        topicCategories.getChildAt(0).performClick();
        TopicCategoryListActivity topics = next(TopicCategoryListActivity.class);
        View topicScreen = topics.getWindow().getDecorView();
        assertTrue(waitUntil(() -> texts(topicScreen).containsAll(List.of("春日通勤穿搭，一周不重样", "经典风衣怎么穿都好看"))));
        // A topic from another category must not appear.
        assertFalse(texts(topicScreen).contains("换季护肤，这几步不能省"));

        clickText(screen, "商品分类");
        // Both top-level categories and the subcategories of the first one are listed.
        assertTrue(waitUntil(() -> texts(screen).containsAll(List.of("女装", "配饰", "连衣裙", "半身裙"))));
        // the icons fill the grid's three columns, though the grid was not laid out when it was made
        GridView grid = (GridView) categories.findViewById(R.id.goods_category_content);
        assertEquals(grid.getColumnWidth(), grid.getChildAt(0).findViewById(R.id.goods_category_img).getLayoutParams().width);
        clickRow(screen, "配饰");
        // Choosing 配饰 replaces the subcategories: 腕表 appears and 连衣裙 is gone.
        assertTrue(waitUntil(() -> texts(screen).contains("腕表") && !texts(screen).contains("连衣裙")));
        clickRow(screen, "腕表");
        // Peeked rather than taken, so next below can still take the same start.
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        // 腕表 opens its goods with category id 32.
        assertEquals("32", ((CategoryBean) opened.getSerializableExtra("category")).id);
        ContentActivity goods = next(ContentActivity.class);
        View goodsScreen = goods.getWindow().getDecorView();
        // The goods screen shows the category name along with the goods' Chinese and English
        // names.
        assertTrue(waitUntil(() -> texts(goodsScreen).containsAll(List.of("腕表", "复古皮带腕表", "Vintage Leather Watch"))));

        ((EditText) categories.findViewById(R.id.category_search_input)).setText(" 连衣裙 ");
        clickText(screen, "搜索");
        ContentActivity found = next(ContentActivity.class);
        View foundScreen = found.getWindow().getDecorView();
        assertTrue(waitUntil(() -> texts(foundScreen).containsAll(List.of("搜索", "碎花雪纺连衣裙", "羊毛针织连衣裙"))));
        // Exactly two goods match the keyword.
        assertEquals(2, ((AdapterView<?>) ((PullToRefreshBase<?>) found.findViewById(R.id.mGridView)).getRefreshableView()).getCount());

        // a keyword keeps its '&': only the set named so is found, not every dress
        addCopies("goods", 1, "goods_id", 40, 40).get(0).addProperty("goods_name", "连衣裙&腰带套装");
        ((EditText) categories.findViewById(R.id.category_search_input)).setText("连衣裙&腰带");
        clickText(screen, "搜索");
        ContentActivity set = next(ContentActivity.class);
        View setScreen = set.getWindow().getDecorView();
        assertTrue(waitUntil(() -> texts(setScreen).contains("连衣裙&腰带套装")));
        // One result: the & reached the server as part of the keyword rather than as a separator.
        assertEquals(1, ((AdapterView<?>) ((PullToRefreshBase<?>) set.findViewById(R.id.mGridView)).getRefreshableView()).getCount());
    }

    @Test
    public void aTopicCategoryLoadsItsNextPageOnceWhenTheListAlsoStopsAtItsEnd() {
        // twelve topics in 穿搭指南 (cat_id 1): ten show; pulled up, the list then stops scrolling at its end
        addCopies("topics", 0, "topic_id", 100, 109);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TopicCategoryListActivity.class);
        intent.putExtra("cat_id", "1");
        TopicCategoryListActivity topics = start(TopicCategoryListActivity.class, intent);
        PullToRefreshListView pulled = topics.findViewById(R.id.mListView);
        ListView rows = pulled.getRefreshableView();
        // The first page holds ten of the twelve topics.
        assertTrue(waitUntil(() -> countOf(rows) == 10));
        pull(pulled, true);
        ((AbsListView.OnScrollListener) pulled).onScrollStateChanged(rows, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        assertTrue(waitUntil(() -> !pulled.isRefreshing()));
        // Lets any further load finish, so the count below shows the second page was added only
        // once.
        settle();
        // Twelve rows: the two topics from the second page, with no repeats.
        assertEquals(12, countOf(rows));
    }

    @Test
    public void goodsPageByTwentyUntilTheLastAndPullingDownReloadsTheFirst() {
        // 22 goods in 连衣裙 (11): a page of 20, then 2, then none
        JsonArray all = server.data.getAsJsonArray("goods");
        // Twenty copies of the second goods entry, ids 13 to 32, renamed so each can be told
        // apart.
        for (int i = 13; i <= 32; i++) {
            JsonObject copy = all.get(1).getAsJsonObject().deepCopy();
            copy.addProperty("goods_id", String.valueOf(i));
            copy.addProperty("goods_name", "针织连衣裙" + i);
            all.add(copy);
        }
        CategoryBean dresses = new CategoryBean();
        dresses.id = "11";
        dresses.name = "连衣裙";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ContentActivity.class);
        intent.putExtra("category", dresses);
        ContentActivity goods = start(ContentActivity.class, intent);
        PullToRefreshBase<?> grid = (PullToRefreshBase<?>) goods.findViewById(R.id.mGridView);
        AbsListView cells = (AbsListView) grid.getRefreshableView();
        // The first page is twenty goods.
        assertTrue(waitUntil(() -> cells.getCount() == 20));

        pull(grid, true);
        // Pulling up loads the two that are left.
        assertTrue(waitUntil(() -> cells.getCount() == 22 && !grid.isRefreshing()));
        pull(grid, true);
        // A third pull finds nothing more, and the count stays at 22.
        assertTrue(waitUntil(() -> !grid.isRefreshing()));
        assertEquals(22, cells.getCount());

        // Pulling down reloads from the first page, back to twenty.
        pull(grid, false);
        assertTrue(waitUntil(() -> cells.getCount() == 20 && !grid.isRefreshing()));
        // The reloaded first page again holds the seeded dress.
        assertTrue(texts(goods.getWindow().getDecorView()).contains("碎花雪纺连衣裙"));
    }

}
