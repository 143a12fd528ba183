/*
 * Exercises the share screens against the test server, whose JSON in server.data the tests edit
 * before a screen loads and read back after each action. The tests find rows by the share text
 * they show: row() climbs from that text to the list row, and item() reads the ShareItem bound to
 * it. share(), collected() and last() look entries up in server.data, so the tests can check that
 * a click reached the server as well as the screen. Every check on loaded content waits through
 * waitUntil, because the screens fill in asynchronously.
 */
package com.dallara.atp.android.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.dallara.atp.android.AppTestBase;
import com.dallara.atp.android.bean.ShareItem;
import com.dallara.atp.android.activity.DiscoveryChannelActivity;
import com.dallara.atp.android.activity.MainGroupActivity;
import com.dallara.atp.android.activity.ShareDetailActivity;
import com.dallara.atp.android.activity.WebActivity;
import com.dallara.fulicenter.R;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;

import java.util.List;

/** The share tab's categories and lists, a share's detail, its remarks, like and collect. */
public class SharesJobTest extends AppTestBase {
    /**
     * The shown texts identify the rows: SCARF is share 6 and SKIN_CARE is share 5, as the server
     * checks below on share(6) and share(5) rely.
     */
    private static final String SKIN_CARE = "用了一个月的保湿精华，皮肤水润了很多，推荐给干皮的姐妹。";
    private static final String BAG = "新入的托特包，装电脑也没问题。";
    private static final String SCARF = "周末的英伦风搭配，格子围巾是点睛之笔。";

    @Test
    public void shareTabSearchCategoryLikeCollectRemarkAndDetail() throws Exception {
        // The server checks below expect this login to act as user id 3.
        loginAs("13800000003", "123456");
        // share() returns the live object in server.data, so this edit reaches the first load of
        // the tab.
        share(6).addProperty("jump_type", "5");
        share(6).addProperty("jump", "http://shop.example/scarf");
        MainGroupActivity main = start(MainGroupActivity.class);
        View screen = main.getWindow().getDecorView();
        clickText(screen, "晒吧");
        assertTrue(waitUntil(() -> findText(screen, SCARF) != null));
        // a share with a link (jump type 5) opens it
        row(screen, SCARF).findViewById(R.id.share_jump_btn).performClick();
        assertEquals("http://shop.example/scarf", next(WebActivity.class).getIntent().getStringExtra("url"));

        // The tab runs as the current child of the local activity manager; its window holds the
        // title bar and search field, while list texts are searched in the main window.
        View tab = main.getLocalActivityManager().getCurrentActivity().getWindow().getDecorView();
        // The left title opens the search field here, and at the third click the category list.
        tab.findViewById(R.id.left_title).performClick();
        EditText search = tab.findViewById(R.id.search);
        search.setText("托特包");
        // Sends the keyboard's search action to the field directly.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // The wait needs both the bag shown and the scarf gone, so a list that only gained rows
        // would not pass.
        assertTrue(waitUntil(() -> findText(screen, BAG) != null && findText(screen, SCARF) == null));
        assertEquals("托特包", text(tab, R.id.middle_title));
        assertFalse(search.isShown());
        // an & in the keyword is part of it
        share(3).addProperty("content", "托特包&小白鞋，出门就这两样。");
        tab.findViewById(R.id.left_title).performClick();
        search.setText("托特包&小白鞋");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertTrue(waitUntil(() -> findText(screen, "托特包&小白鞋，出门就这两样。") != null && findText(screen, BAG) == null));

        tab.findViewById(R.id.left_title).performClick();
        assertTrue(waitUntil(() -> findText(screen, "美妆") != null));
        clickRow(screen, "美妆");
        // Picking the category must narrow the list: the skin care share shows and the scarf
        // leaves.
        assertTrue(waitUntil(() -> findText(screen, SKIN_CARE) != null && findText(screen, SCARF) == null));
        assertEquals("美妆", text(tab, R.id.middle_title));

        View row = row(screen, SKIN_CARE);
        // The like count goes from one to 2, and user 3 must also appear in share 5's
        // favorite_users on the server.
        row.findViewById(R.id.share_favorite_btn).performClick();
        assertTrue(waitUntil(() -> "2".equals(text(row(screen, SKIN_CARE), R.id.share_favorite_text))));
        assertTrue(share(5).getAsJsonArray("favorite_users").contains(new JsonPrimitive("3")));
        // The row is looked up again rather than reusing row, since the list can rebuild its row
        // views when its data changes.
        row(screen, SKIN_CARE).findViewById(R.id.share_favorite_btn).performClick();
        assertEquals("您已经赞过了", toast());
        row(screen, SKIN_CARE).findViewById(R.id.share_collect_btn).performClick();
        // the server has it, and its answer has reached the list (the next request waits for that)
        assertTrue(waitUntil(() -> collected("3", 5) && "1".equals(item(row(screen, SKIN_CARE)).collected)));

        View panel = row(screen, SKIN_CARE);
        panel.findViewById(R.id.share_remark_btn).performClick();
        // Opening the remark panel loads the share's existing remark before the new one is typed.
        assertTrue(waitUntil(() -> findText(row(screen, SKIN_CARE), "求链接~") != null));
        ((EditText) row(screen, SKIN_CARE).findViewById(R.id.share_remark_edittext)).setText("我也在用这款");
        row(screen, SKIN_CARE).findViewById(R.id.share_remark_send).performClick();
        // The count of 2 is the one existing remark plus the one just sent.
        assertTrue(waitUntil(() -> findText(row(screen, SKIN_CARE).findViewById(R.id.share_remark_content_list), "我也在用这款") != null
                && "2".equals(text(row(screen, SKIN_CARE), R.id.share_remark_text))));
        // The newest remark on the server must carry this user and share 5.
        JsonObject remark = last("share_remarks");
        assertEquals("3", remark.get("user_id").getAsString());
        assertEquals(5, remark.get("share_id").getAsInt());

        // The detail screen loads from the server, so seeing the new remark and a like count of 2
        // there shows both were stored.
        clickText(screen, SKIN_CARE);
        View page = next(ShareDetailActivity.class).getWindow().getDecorView();
        assertTrue(waitUntil(() -> findText(page.findViewById(R.id.share_remark_content_list), "我也在用这款") != null));
        assertEquals("2", text(page, R.id.share_favorite_text));
        // The share is already collected, so this click must remove user 3's collect entry from
        // the server.
        page.findViewById(R.id.share_collect_btn).performClick();
        assertTrue(waitUntil(() -> !collected("3", 5)));
    }

    @Test
    public void aShareIsLikedOnceAndItsDetailTakesNoBlankRemark() throws Exception {
        loginAs("13800000001", "123456");
        DiscoveryChannelActivity channel = start(DiscoveryChannelActivity.class);
        View screen = channel.getWindow().getDecorView();
        assertTrue(waitUntil(() -> findText(screen, SCARF) != null));
        // The scarf starts at one like, and this user's like must leave both the count and
        // favorite_users at one.
        assertEquals("1", text(row(screen, SCARF), R.id.share_favorite_text));
        row(screen, SCARF).findViewById(R.id.share_favorite_btn).performClick();
        // settle() runs before the checks that nothing changed, which a waitUntil cannot wait for.
        settle();
        assertEquals("1", text(row(screen, SCARF), R.id.share_favorite_text));
        assertEquals(1, share(6).getAsJsonArray("favorite_users").size());

        clickText(screen, SCARF);
        View page = next(ShareDetailActivity.class).getWindow().getDecorView();
        View remarks = page.findViewById(R.id.share_remark_content_list);
        assertTrue(waitUntil(() -> findText(remarks, "围巾颜色好正！") != null));
        // The size before the sends lets the check after them count exactly one new remark.
        int before = server.data.getAsJsonArray("share_remarks").size();
        EditText input = page.findViewById(R.id.share_remark_edittext);
        // A remark of spaces is sent first; before + 1 at the end shows only the second remark was
        // stored.
        input.setText("  ");
        page.findViewById(R.id.share_remark_send).performClick();
        input.setText("同款围巾哪里买？");
        page.findViewById(R.id.share_remark_send).performClick();
        assertTrue(waitUntil(() -> findText(remarks, "同款围巾哪里买？") != null && "2".equals(text(page, R.id.share_remark_text))));
        assertEquals(before + 1, server.data.getAsJsonArray("share_remarks").size());
        assertEquals("1", last("share_remarks").get("user_id").getAsString());
    }

    @Test
    public void pullingUpAnEmptyShareListEndsThePull() {
        // An empty shares array makes both screens load no rows at all.
        server.data.add("shares", new JsonArray());
        MainGroupActivity main = start(MainGroupActivity.class);
        clickText(main.getWindow().getDecorView(), "晒吧");
        Activity tab = main.getLocalActivityManager().getCurrentActivity();
        DiscoveryChannelActivity channel = start(DiscoveryChannelActivity.class);
        settle();
        // The tab and the channel screen each get a pull-up, and each pull must end even though no
        // page comes back.
        for (Activity screen : List.of(tab, channel)) {
            PullToRefreshListView list = screen.findViewById(R.id.mListView);
            drag(list, true);
            assertTrue(waitUntil(() -> !list.isRefreshing()));
        }
    }

    @Test
    public void swipingThroughFivePhotosKeepsOnlyThePagesBesideTheShownOne() {
        JsonArray images = share(6).getAsJsonArray("images");
        // Four copies of the first image give the share five photos.
        for (int i = 0; i < 4; i++) images.add(images.get(0));
        View screen = start(DiscoveryChannelActivity.class).getWindow().getDecorView();
        assertTrue(waitUntil(() -> findText(screen, SCARF) != null));
        ViewPager pager = row(screen, SCARF).findViewById(R.id.viewpager);
        // Jumps without animation through pages 1 to 4 and back to 0, so page 0 and its one
        // neighbour are the two children the pager keeps.
        for (int page : new int[]{1, 2, 3, 4, 0}) pager.setCurrentItem(page, false);
        assertEquals(2, pager.getChildCount());
    }

    /**
     * Scans the shares by numeric id; a missing id fails the test with an AssertionError naming
     * it.
     */
    private JsonObject share(int id) {
        for (JsonElement e : server.data.getAsJsonArray("shares")) {
            if (e.getAsJsonObject().get("id").getAsInt() == id) return e.getAsJsonObject();
        }
        throw new AssertionError("no share " + id);
    }

    /**
     * True only when one collect entry matches both the user id as a string and the share id as a
     * number.
     */
    private boolean collected(String userId, int shareId) {
        for (JsonElement e : server.data.getAsJsonArray("share_collects")) {
            JsonObject c = e.getAsJsonObject();
            if (c.get("user_id").getAsString().equals(userId) && c.get("share_id").getAsInt() == shareId) return true;
        }
        return false;
    }

    /**
     * Copies the array and returns its last element, the newest entry; an empty array makes the
     * index -1 throw.
     */
    private JsonObject last(String key) {
        JsonElement[] list = server.data.getAsJsonArray(key).asList().toArray(new JsonElement[0]);
        return list[list.length - 1].getAsJsonObject();
    }

    private static String text(View root, int id) {
        // String.valueOf makes a null text read as "null" instead of throwing.
        return String.valueOf(((TextView) root.findViewById(id)).getText());
    }

    private static ShareItem item(View row) {
        AdapterView<?> list = (AdapterView<?>) row.getParent();
        // getPositionForView maps the row view to its adapter position, which getItemAtPosition
        // then reads.
        return (ShareItem) list.getItemAtPosition(list.getPositionForView(row));
    }

    /** The list row that shows this text. */
    private static View row(View root, String text) {
        View view = findText(root, text);
        // On failure the message lists every text under root.
        assertNotNull(text + " not in " + texts(root), view);
        while (!(view.getParent() instanceof AdapterView)) view = (View) view.getParent();
        return view;
    }

}
