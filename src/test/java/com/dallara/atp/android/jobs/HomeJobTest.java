/*
 * Runs MainGroupActivity with its home tab, an AllTypesActivity found through the group's local
 * activity manager. Checks the topics, goods and shops tabs, the cart badge, the goods carousel
 * and the category side menu against the fake server's data. Rows that open other screens are not
 * followed: opened reads the intent the app started last and checks its target class and extras.
 * The first test seeds a cart line for user 1, then empties the server cart and pauses and resumes
 * the group to see the badge and cached cart follow. The second test runs logged out: it pages the
 * shops, then stops the server and checks that a failed load leaves the shown shops and says so.
 */
package com.dallara.atp.android.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.dallara.atp.android.AppTestBase;
import com.dallara.atp.android.MyApplication;
import com.dallara.atp.android.activity.AllTypesActivity;
import com.dallara.atp.android.activity.GoodsDetailActivity;
import com.dallara.atp.android.activity.MainGroupActivity;
import com.dallara.atp.android.activity.ShopDetailActivity;
import com.dallara.atp.android.activity.TopicDetailActivity;
import com.dallara.atp.android.activity.UnLoginActivity;
import com.dallara.atp.android.bean.CategoryGoodsBean;
import com.dallara.atp.android.bean.ShopBean;
import com.dallara.atp.android.bean.TopicBean;
import com.dallara.atp.android.bean.UserInfoBean;
import com.dallara.fulicenter.R;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

/**
 * The home tab (AllTypesActivity in MainGroupActivity): the selection's topics, goods with
 * the carousel and shops, the cart badge, and the goods side menu.
 */
public class HomeJobTest extends AppTestBase {

    @Test
    public void homeShowsTopicsGoodsAndShopsAndItsSideMenuOpensACategory() throws Exception {
        UserInfoBean user = loginAs("13800000001", "123456");
        JsonObject line = new JsonObject();
        line.addProperty("rec_id", "1");
        line.addProperty("user_id", user.user_id);
        line.addProperty("goods_id", "1");
        line.addProperty("color_id", "101");
        line.addProperty("colorspec", "S");
        line.addProperty("goods_number", 1);
        server.data.getAsJsonArray("cart").add(line);
        // Cleared so the badge cannot come from a cart cached earlier in the process; the later
        // assertNull shows the app clears it again after the cart empties.
        MyApplication.cartInfo = null;

        // A controller is kept, rather than using start, so the group can be paused and resumed
        // later in this test.
        ActivityController<MainGroupActivity> controller = Robolectric.buildActivity(MainGroupActivity.class).setup();
        MainGroupActivity main = controller.get();
        // The home screen is a child activity inside the group; its views are looked up on it,
        // while texts are read from the group's whole window.
        AllTypesActivity home = (AllTypesActivity) main.getLocalActivityManager().getCurrentActivity();
        View screen = main.getWindow().getDecorView();
        TextView badge = (TextView) home.findViewById(R.id.right_title);
        assertTrue(waitUntil(() -> texts(screen).contains("春日通勤穿搭，一周不重样") && "1".equals(badge.getText().toString())));
        // the cart emptied elsewhere: back on the main screen the badge and the cached cart follow
        server.data.getAsJsonArray("cart").remove(0);
        // Pausing and resuming stands in for coming back to the main screen, which makes the home
        // reread the cart.
        controller.pause().resume();
        assertTrue(waitUntil(() -> "0".equals(badge.getText().toString())));
        assertNull(MyApplication.cartInfo);
        clickRow(screen, "春日通勤穿搭，一周不重样");
        assertEquals("6", ((TopicBean) opened(TopicDetailActivity.class).getSerializableExtra("bean")).topic_id);

        clickText(screen, "单品");
        assertTrue(waitUntil(() -> texts(screen).containsAll(List.of(
                "英伦春夏新款，轻盈上身", "Floral Chiffon Dress碎花雪纺连衣裙", "¥1280.00"))));
        clickRow(screen, "Floral Chiffon Dress碎花雪纺连衣裙");
        assertEquals("1", ((CategoryGoodsBean) opened(GoodsDetailActivity.class).getSerializableExtra("goods")).goods_id);
        // back on the goods tab the carousel reloads: its three pages replace the old ones
        ViewGroup carousel = (ViewGroup) home.findViewById(R.id.viewpager);
        // The description of the first child of category 3 is changed on the server; it appears
        // only if the goods tab reloads after the trip to the topics tab.
        server.data.getAsJsonArray("categories").get(3).getAsJsonObject().getAsJsonArray("children").get(0)
                .getAsJsonObject().addProperty("description", "春装上新");
        clickText(screen, "专题");
        assertTrue(waitUntil(() -> texts(screen).contains("春日通勤穿搭，一周不重样")));
        clickText(screen, "单品");
        assertTrue(waitUntil(() -> texts(screen).contains("春装上新")));
        // Three children means the reload replaced the carousel's pages; appending them would
        // leave more than three.
        assertEquals(3, carousel.getChildCount());
        // the carousel's page opens its category's goods over the selection; back returns
        carousel.getChildAt(0).performClick();
        assertTrue(waitUntil(() -> texts(screen).containsAll(List.of("春夏新品", "碎花雪纺连衣裙", "百褶半身裙"))));
        // A goods from another category staying hidden shows that the list is filtered to the
        // carousel page's category.
        assertFalse(texts(screen).contains("羊毛针织连衣裙"));
        home.findViewById(R.id.left_title_layout).performClick();
        assertTrue(waitUntil(() -> texts(screen).contains("优品汇")));

        clickText(screen, "店铺");
        assertTrue(waitUntil(() -> texts(screen).contains("巴黎小馆")));
        clickRow(screen, "巴黎小馆");
        assertEquals("2", ((ShopBean) opened(ShopDetailActivity.class).getSerializableExtra("shopBean")).shop_id);

        // the side menu: the title's left button shows it; a group, then one of its children
        home.findViewById(R.id.left_title).performClick();
        assertTrue(home.getSlidingMenu().isMenuShowing());
        assertTrue(waitUntil(() -> texts(screen).contains("鞋包")));
        clickRow(screen, "鞋包");
        assertTrue(waitUntil(() -> texts(screen).containsAll(List.of("鞋包", "手袋", "漆皮高跟鞋"))));
        clickRow(screen, "手袋");
        assertTrue(waitUntil(() -> texts(screen).contains("链条斜挎包") && !texts(screen).contains("漆皮高跟鞋")));
        home.findViewById(R.id.left_title_layout).performClick();
        assertTrue(waitUntil(() -> texts(screen).contains("优品汇")));
        home.findViewById(R.id.left_title).performClick();
        assertFalse(home.getSlidingMenu().isMenuShowing());
    }

    @Test
    public void loggedOutTopicAsksForLoginShopsPageToTheirEndAndAFailedLoadSaysSo() throws Exception {
        // Nine copies of shop 0 with ids 4 to 12 are added, each named after its id. Together with
        // the seeded shops this gives a first page of ten and a second page of two, including the
        // shops named 11 and 12.
        for (JsonObject shop : addCopies("shops", 0, "shop_id", 4, 12)) {
            shop.addProperty("shop_name", "小店" + shop.get("shop_id").getAsString());
        }
        MainGroupActivity main = start(MainGroupActivity.class);
        // A logged-out start opens the login screen at once, yet the home behind it still loads
        // its topics.
        opened(UnLoginActivity.class);
        AllTypesActivity home = (AllTypesActivity) main.getLocalActivityManager().getCurrentActivity();
        View screen = main.getWindow().getDecorView();
        assertTrue(waitUntil(() -> texts(screen).contains("春日通勤穿搭，一周不重样")));
        clickRow(screen, "春日通勤穿搭，一周不重样");
        opened(UnLoginActivity.class);

        // shops come ten at a time after the last one shown; the short last page ends the paging
        PullToRefreshBase<?> list = (PullToRefreshBase<?>) home.findViewById(R.id.mListView);
        ListView rows = (ListView) list.getRefreshableView();
        clickText(screen, "店铺");
        assertTrue(waitUntil(() -> countOf(rows) == 10));
        // The mode stays BOTH while another page may follow. After the short second page (2 rows,
        // fewer than 10), only pulling from the start is left.
        assertEquals(PullToRefreshBase.Mode.BOTH, list.getMode());
        pull(list, true);
        assertTrue(waitUntil(() -> countOf(rows) == 12 && !list.isRefreshing()));
        // Selecting the last data row (the footer is left out) lays out the final rows, so the
        // texts of shops 11 and 12 can be read.
        rows.setSelection(rows.getCount() - 1 - rows.getFooterViewsCount());
        assertTrue(waitUntil(() -> texts(screen).containsAll(List.of("小店11", "小店12"))));
        assertEquals(PullToRefreshBase.Mode.PULL_FROM_START, list.getMode());
        // the topics tab pages on
        clickText(screen, "专题");
        assertTrue(waitUntil(() -> texts(screen).contains("春日通勤穿搭，一周不重样")));
        // Switching to topics restores BOTH, since the topics list keeps its own paging state.
        assertEquals(PullToRefreshBase.Mode.BOTH, list.getMode());

        // the topics' answer comes in only after the shops tab is chosen again: the shops stay
        clickText(screen, "店铺");
        assertTrue(waitUntil(() -> countOf(rows) == 10 && texts(screen).contains("巴黎小馆")));
        // The query count is recorded so that the loop below waits until the topics request has
        // actually reached the server.
        int asked = server.queries.size();
        clickText(screen, "专题");
        while (server.queries.size() == asked) Thread.sleep(10);
        Thread.sleep(300);
        // The server stops only after the topics request has arrived and had time to be answered,
        // so the shops reload that follows fails while the topics answer is pending.
        server.stop();
        clickText(screen, "店铺");
        assertTrue(waitUntil(() -> "网络连接失败，请检查网络后重试".equals(toast())));
        // The failed load must not clear the list: the ten shops, including the seeded one, are
        // still shown.
        assertTrue(countOf(rows) == 10 && texts(screen).contains("巴黎小馆"));
    }

    /** The activity the app started last, not started: its intent. */
    private static Intent opened(Class<?> type) {
        // A null intent still reaches assertEquals as a null class name, so the test fails with a
        // clear message instead of a NullPointerException.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(type.getName(), intent == null ? null : intent.getComponent().getClassName());
        return intent;
    }

}
