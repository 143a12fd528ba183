/*
 * Checks the product show screen and the search screens against the test server's data. The first
 * test seeds one cart line on the server and clears the app's cached cart, starts the product
 * show, then starts the main screen so its cart broadcast fills the hot-category tags and the cart
 * badge. It then filters by a tag, opens goods and shops, and follows a search from the hot
 * keywords to the topics. Each click that should launch a screen is checked with opened, which
 * reads the intent the app queued instead of running that screen. The other tests cover a blank
 * keyword, a keyword with no matches and keywords containing an ampersand.
 */
package com.dallara.atp.android.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dallara.atp.android.AppTestBase;
import com.dallara.atp.android.MyApplication;
import com.dallara.atp.android.activity.ContentActivity;
import com.dallara.atp.android.activity.GoodsDetailActivity;
import com.dallara.atp.android.activity.MainGroupActivity;
import com.dallara.atp.android.activity.ProductShowActivity;
import com.dallara.atp.android.activity.SearchActivity;
import com.dallara.atp.android.activity.SearchResultActivity;
import com.dallara.atp.android.activity.ShopDetailActivity;
import com.dallara.atp.android.bean.CategoryBean;
import com.dallara.atp.android.bean.CategoryGoodsBean;
import com.dallara.atp.android.bean.ShopBean;
import com.dallara.atp.android.bean.UserInfoBean;
import com.dallara.fulicenter.R;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/**
 * The product show (ProductShowActivity, started directly: goods with banners and
 * recommendations, the hot-category tags and cart badge that the cart broadcast fills, shops) and
 * its search (SearchActivity, SearchResultActivity: goods and topics).
 */
public class ProductShowJobTest extends AppTestBase {

    @Test
    public void productShowFiltersByTagOpensGoodsAndShopsAndSearchesGoodsAndTopics() throws Exception {
        UserInfoBean user = loginAs("13800000002", "123456");
        JsonObject line = new JsonObject();
        line.addProperty("rec_id", "1");
        line.addProperty("user_id", user.user_id);
        line.addProperty("goods_id", "3");
        line.addProperty("color_id", "301");
        line.addProperty("colorspec", "M");
        line.addProperty("goods_number", 1);
        server.data.getAsJsonArray("cart").add(line);
        // Clearing the cached cart means the badge can only come from the server line added above.
        MyApplication.cartInfo = null;

        ProductShowActivity show = start(ProductShowActivity.class);
        View screen = show.getWindow().getDecorView();
        // Polls until the goods are listed and the first recommendation is visible, since both
        // come from server answers.
        assertTrue(waitUntil(() -> texts(screen).containsAll(List.of("碎花雪纺连衣裙", "羊毛针织连衣裙"))
                && show.findViewById(R.id.recommend1).getVisibility() == View.VISIBLE));
        show.findViewById(R.id.recommend1).performClick();
        // The first recommendation must open the category list with the category id 11 from the
        // server data.
        assertEquals("11", ((CategoryBean) opened(ContentActivity.class).getSerializableExtra("category")).id);

        // the main screen loads the cart and broadcasts it: the tags and the badge fill
        start(MainGroupActivity.class);
        // The badge is read from the product show, which the main screen's broadcast updates while
        // both activities exist.
        TextView badge = (TextView) show.findViewById(R.id.cart_num);
        assertTrue(waitUntil(() -> texts(screen).containsAll(List.of("连衣裙", "上衣", "女鞋", "手袋", "首饰"))
                && "1".equals(badge.getText().toString())));
        clickRow(screen, "女鞋");
        // Choosing the tag filters the list: the shoe must appear and the dress from the
        // unfiltered list must be gone, and the banner area is then hidden.
        assertTrue(waitUntil(() -> texts(screen).contains("漆皮高跟鞋") && !texts(screen).contains("碎花雪纺连衣裙")));
        assertEquals(View.GONE, show.findViewById(R.id.viewpager_layout).getVisibility());
        clickRow(screen, "漆皮高跟鞋");
        assertEquals("7", ((CategoryGoodsBean) opened(GoodsDetailActivity.class).getSerializableExtra("goods")).goods_id);

        clickText(screen, "店铺");
        // Either shop name shows that the shop list has loaded; the click then targets the second
        // shop by name.
        assertTrue(waitUntil(() -> texts(screen).contains("米兰鞋履") || texts(screen).contains("伦敦衣橱")));
        clickRow(screen, "伦敦衣橱");
        assertEquals("1", ((ShopBean) opened(ShopDetailActivity.class).getSerializableExtra("shopBean")).shop_id);

        // goods search from the hot keywords, a new keyword, then the topics found by it
        clickText(screen, "搜索");
        SearchActivity search = next(SearchActivity.class);
        View searchScreen = search.getWindow().getDecorView();
        assertTrue(waitUntil(() -> texts(searchScreen).containsAll(List.of("连衣裙", "真丝", "托特包"))));
        clickText(searchScreen, "真丝");
        SearchResultActivity result = next(SearchResultActivity.class);
        View resultScreen = result.getWindow().getDecorView();
        assertTrue(waitUntil(() -> texts(resultScreen).contains("真丝衬衫")));
        ((EditText) result.findViewById(R.id.search_input)).setText("托特包");
        clickText(resultScreen, "搜索");
        assertTrue(waitUntil(() -> texts(resultScreen).contains("经典托特包") && !texts(resultScreen).contains("真丝衬衫")));
        // The tab switch waits until the loading indicator is hidden, so the goods search has
        // answered before the topic tab is opened.
        assertTrue(waitUntil(() -> idle(result)));
        clickText(resultScreen, "专题");
        assertTrue(waitUntil(() -> texts(resultScreen).contains("一只托特包的N种背法")));
        assertFalse(texts(resultScreen).contains("经典托特包"));
    }

    @Test
    public void topicSearchNeedsAKeywordAndAnUnknownOneFindsNothing() {
        SearchActivity search = start(SearchActivity.class);
        View screen = search.getWindow().getDecorView();
        assertTrue(waitUntil(() -> texts(screen).containsAll(List.of("风衣", "通勤", "收纳"))));
        ((EditText) search.findViewById(R.id.search_input)).setText("  ");
        clickText(screen, "搜索");
        assertEquals("请输入搜索关键字", toast());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        ((EditText) search.findViewById(R.id.search_input)).setText("潜水装备");
        clickText(screen, "搜索");
        SearchResultActivity result = next(SearchResultActivity.class);
        // PullToRefreshBase wraps the real lists; getRefreshableView gives the ListView and the
        // grid whose counts are checked.
        ListView topics = (ListView) ((PullToRefreshBase<?>) result.findViewById(R.id.mListView)).getRefreshableView();
        AdapterView<?> goods = (AdapterView<?>) ((PullToRefreshBase<?>) result.findViewById(R.id.mGridView)).getRefreshableView();
        assertTrue(waitUntil(() -> idle(result)));
        // Header and footer rows are subtracted so that only topic rows count; zero means the
        // unknown keyword matched nothing.
        assertEquals(0, topics.getCount() - topics.getHeaderViewsCount() - topics.getFooterViewsCount());
        clickText(result.getWindow().getDecorView(), "单品");
        assertTrue(waitUntil(() -> idle(result)));
        assertEquals(0, goods.getAdapter().getCount());
        // The empty goods grid must stay visible rather than be hidden.
        assertEquals(View.VISIBLE, goods.getVisibility());
    }

    @Test
    public void searchKeywordsKeepTheirAmpersand() {
        // The seeded goods entry and topic entry each get a name containing & so that the
        // ampersand keyword matches exactly one of each.
        addCopies("goods", 1, "goods_id", 40, 40).get(0).addProperty("goods_name", "连衣裙&腰带套装");
        addCopies("topics", 0, "topic_id", 40, 40).get(0).addProperty("title", "通勤&约会都能穿");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchResultActivity.class);
        // The result screen is started straight on a goods search with the key extra; a single
        // match shows the & reached the server as part of the keyword.
        SearchResultActivity result = start(SearchResultActivity.class, intent.putExtra("type", 1).putExtra("key", "连衣裙&腰带"));
        View screen = result.getWindow().getDecorView();
        AdapterView<?> goods = (AdapterView<?>) ((PullToRefreshBase<?>) result.findViewById(R.id.mGridView)).getRefreshableView();
        assertTrue(waitUntil(() -> idle(result)));
        assertEquals(1, goods.getAdapter().getCount());

        ((EditText) result.findViewById(R.id.search_input)).setText("通勤&约会");
        clickText(screen, "搜索");
        assertTrue(waitUntil(() -> idle(result)));
        clickText(screen, "专题");
        ListView topics = (ListView) ((PullToRefreshBase<?>) result.findViewById(R.id.mListView)).getRefreshableView();
        assertTrue(waitUntil(() -> idle(result) && texts(screen).contains("通勤&约会都能穿")));
        // countOf counts the topic rows; exactly one shows that the ampersand was kept in the
        // topic search too.
        assertEquals(1, countOf(topics));
    }

    /** The screen's loading indicator is hidden: its requests have answered. */
    private static boolean idle(Activity activity) {
        // The indicator's parent, not the progress bar itself, is the view that is hidden when
        // loading ends.
        return ((View) activity.findViewById(R.id.progressbar).getParent()).getVisibility() == View.GONE;
    }

    /** The activity the app started last, not started: its intent. */
    private static Intent opened(Class<?> type) {
        // getNextStartedActivity takes the intent off the queue, so each call uses up one start; a
        // null intent becomes a failed class-name match instead of a NullPointerException.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(type.getName(), intent == null ? null : intent.getComponent().getClassName());
        return intent;
    }

}
