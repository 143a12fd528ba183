/*
 * Logs in, walks from the Me screen into the collected goods list and the tabbed
 * collected-or-posted list, and checks each tab's first content against the fake server's data.
 * Cancelling a share collection is checked twice: on the screen, and in the server's
 * share_collects array. The second test checks that paging one tab does not carry over to the next
 * tab. It also checks that an empty posted list picks up a share added to the server data when
 * pulled down. open, root and api are small helpers for starting the list with a type, searching a
 * window's views and calling the server directly.
 */
package com.dallara.atp.android.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.dallara.atp.android.AppTestBase;
import com.dallara.atp.android.activity.CollectListActivity;
import com.dallara.atp.android.activity.GoodsDetailActivity;
import com.dallara.atp.android.activity.MeActivity;
import com.dallara.atp.android.activity.MyCollectedOrSharedListActivity;
import com.dallara.fulicenter.R;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.URL;

/** The goods and shares a user collected, as Me opens them, and cancelling a collection. */
public class CollectJobTest extends AppTestBase {

    @Test
    public void collectedGoodsAndSharesFromMeAndCancelAShareCollection() throws Exception {
        loginAs("13800000001", "123456");
        // Goes through the server's HTTP API rather than editing server.data, so the collection is
        // stored the way the app's own calls store it.
        api("user.php?act=add_collection&id=4&user_id=1");
        String share = "新入的托特包，装电脑也没问题。"; // share 4, collected by user 1 in the seed

        MeActivity me = start(MeActivity.class);
        me.findViewById(R.id.me_favorites_item).performClick();
        CollectListActivity goods = next(CollectListActivity.class);
        assertTrue(waitUntil(() -> findText(root(goods), "条纹棉质T恤") != null));
        assertTrue(texts(root(goods)).contains("我的收藏"));

        // The same Me instance opens both list screens, so its views stay usable after the first
        // list has started.
        me.findViewById(R.id.me_collected_item).performClick();
        MyCollectedOrSharedListActivity collected = next(MyCollectedOrSharedListActivity.class);
        assertTrue(waitUntil(() -> findText(root(collected), "条纹棉质T恤") != null));
        // Each wait looks for a text that only the chosen tab's data holds, so a tab that did not
        // switch fails the wait.
        collected.findViewById(R.id.selection_tab1).performClick();
        assertTrue(waitUntil(() -> findText(root(collected), "一只托特包的N种背法") != null));
        collected.findViewById(R.id.selection_tab2).performClick();
        assertTrue(waitUntil(() -> findText(root(collected), share) != null));

        collected.findViewById(R.id.my_collect_btn).performClick();
        // The latest dialog is the confirmation the collect button just opened; without clicking
        // its confirm button nothing is cancelled.
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定");
        assertTrue(waitUntil(() -> findText(root(collected), share) == null));
        // No share_collects row may remain for user 1, which proves the cancel reached the server
        // and did not only change the screen.
        for (JsonElement c : server.data.getAsJsonArray("share_collects")) {
            assertTrue(!"1".equals(c.getAsJsonObject().get("user_id").getAsString()));
        }
    }

    @Test
    public void eachTabStartsAtItsFirstPageAndAnEmptyShareListReloadsOnPullDown() throws Exception {
        loginAs("13800000001", "123456");
        MyCollectedOrSharedListActivity collected = open(0);
        collected.findViewById(R.id.selection_tab1).performClick();
        assertTrue(waitUntil(() -> findText(root(collected), "一只托特包的N种背法") != null));
        // pulled up past the last liked topic, then the shares tab shows its own first page
        PullToRefreshListView topics = collected.findViewById(R.id.mListView);
        // Waiting for the refresh to end keeps a late page answer from landing after the tab
        // switch.
        pull(topics, true);
        assertTrue(waitUntil(() -> !topics.isRefreshing()));
        collected.findViewById(R.id.selection_tab2).performClick();
        assertTrue(waitUntil(() -> findText(root(collected), "新入的托特包，装电脑也没问题。") != null));

        // no shares posted: the empty list pulls down to show one posted meanwhile
        JsonArray shares = server.data.getAsJsonArray("shares");
        // Index 3 is removed before index 0, because removing index 0 first would shift the later
        // share from index 3 to index 2.
        shares.remove(3); // user 2's shares 3 and 6
        JsonElement scarf = shares.remove(0);
        loginAs("13800000002", "123456");
        MyCollectedOrSharedListActivity posted = open(1);
        assertTrue(waitUntil(() -> findText(root(posted), "您暂无发布的内容") != null));
        // Appended only after the empty view has shown, so only the pull-down can bring this share
        // onto the screen.
        shares.add(scarf);
        pull(posted.findViewById(R.id.mGridView), false);
        assertTrue(waitUntil(() -> findText(root(posted), "周末的英伦风搭配，格子围巾是点睛之笔。") != null));
    }

    /**
     * Type 1 opens the posted shares, as the empty-list check in the second test shows.
     */
    private static MyCollectedOrSharedListActivity open(int type) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyCollectedOrSharedListActivity.class);
        return start(MyCollectedOrSharedListActivity.class, intent.putExtra("type", type));
    }

    private static View root(Activity activity) {
        return activity.getWindow().getDecorView();
    }

    /** Sets the server's state up the way the other screens would, through its API. */
    private void api(String pathAndQuery) {
        // The stream is closed by try-with-resources, and the body is decoded as UTF-8 so the
        // success check works on the raw JSON text.
        try (InputStream in = new URL(server.baseUrl() + "/ClientApi/" + pathAndQuery).openStream()) {
            String content = new String(in.readAllBytes(), "UTF-8");
            assertTrue(content, content.contains("\"success\""));
        } catch (java.io.IOException e) {
            // Wrapping the IOException lets callers skip a throws clause and still fail the test
            // on a network error.
            throw new AssertionError(e);
        }
    }
}
