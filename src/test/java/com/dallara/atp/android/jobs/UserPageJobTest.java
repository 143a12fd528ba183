/*
 * Tests user pages reached from the fans and attention lists and from a share's author name, and
 * the follow button on them. The follow state is checked on the button's text, on the toast, and
 * in the server's follows array, where user_id is the user followed and follow_id the follower.
 * Several steps call waitOutToastPause before a click, so that the toast read next belongs to that
 * click. MeActivity is reached through the main group's tabs, so its list buttons can be used
 * again after other screens open.
 */
package com.dallara.atp.android.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dallara.atp.android.AppTestBase;
import com.dallara.atp.android.activity.MainGroupActivity;
import com.dallara.atp.android.activity.MeActivity;
import com.dallara.atp.android.activity.ShareDetailActivity;
import com.dallara.atp.android.activity.UserListActivity;
import com.dallara.atp.android.activity.UserPageActivity;
import com.dallara.fulicenter.R;
import com.google.gson.JsonElement;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** User pages from the follow lists and from a share's author; follow and unfollow. */
public class UserPageJobTest extends AppTestBase {

    @Test
    public void followAFanFromTheFansListSeeThemInTheAttentionListAndUnfollow() throws Exception {
        loginAs("13800000001", "123456");
        MeActivity me = openMe();
        me.findViewById(R.id.user_fans_layout).performClick();
        UserListActivity fans = next(UserListActivity.class);
        assertTrue(waitUntil(() -> texts(fans.getWindow().getDecorView()).containsAll(java.util.List.of("我的粉丝", "阿美", "大熊"))));

        clickRow(fans, "大熊");
        UserPageActivity page = next(UserPageActivity.class);
        // button() is null until the page shows the button, so this wait also covers the page's
        // load.
        assertTrue(waitUntil(() -> "关注".equals(button(page))));
        assertEquals("大熊的主页", text(page, R.id.middle_title));
        // The page shows this user's follow and fan counts from the server.
        assertEquals("关注 1  粉丝 0", text(page, R.id.myinfo_fans));
        // the page opens on the shares the user collected
        assertTrue(waitUntil(() -> texts(page.getWindow().getDecorView()).contains("周末的英伦风搭配，格子围巾是点睛之笔。")));

        waitOutToastPause();
        page.findViewById(R.id.myinfo_info_btn).performClick();
        assertTrue(waitUntil(() -> "取消关注".equals(button(page))));
        assertEquals("关注成功", toast());
        // User 1 now follows user 3 on the server, matching the button turned to unfollow.
        assertTrue(follows("1", "3"));

        // me, opened at the start, is still alive, so its attention list can be opened again.
        me.findViewById(R.id.user_attention_layout).performClick();
        UserListActivity attention = next(UserListActivity.class);
        assertTrue(waitUntil(() -> texts(attention.getWindow().getDecorView()).containsAll(java.util.List.of("我的关注", "阿美", "大熊"))));
        clickRow(attention, "大熊");
        UserPageActivity again = next(UserPageActivity.class);
        assertTrue(waitUntil(() -> "取消关注".equals(button(again))));
        waitOutToastPause();
        again.findViewById(R.id.myinfo_info_btn).performClick();
        assertTrue(waitUntil(() -> "关注".equals(button(again))));
        assertEquals("取消关注成功", toast());
        assertFalse(follows("1", "3"));
    }

    @Test
    public void followingOneselfOrTheSameUserTwiceFails() throws Exception {
        loginAs("13800000001", "123456");
        // one's own share: the author's page is one's own, shown to a visitor
        UserPageActivity own = authorPageOfShare("5");
        waitOutToastPause();
        own.findViewById(R.id.myinfo_info_btn).performClick();
        assertTrue(waitUntil(() -> "关注失败".equals(toast())));
        assertEquals("关注", button(own));
        assertFalse(follows("1", "1"));

        // two pages of the same author; followed on the second, the first still offers to follow
        UserPageActivity first = authorPageOfShare("4");
        UserPageActivity second = authorPageOfShare("4");
        waitOutToastPause();
        second.findViewById(R.id.myinfo_info_btn).performClick();
        assertTrue(waitUntil(() -> "关注成功".equals(toast())));
        waitOutToastPause();
        first.findViewById(R.id.myinfo_info_btn).performClick();
        assertTrue(waitUntil(() -> "关注失败".equals(toast())));
        assertEquals("关注", button(first));
        int n = 0;
        // Counts follows of user 3 by user 1; the refused second follow must leave exactly one.
        for (JsonElement f : server.data.getAsJsonArray("follows")) {
            if (f.getAsJsonObject().get("user_id").getAsString().equals("3")
                    && f.getAsJsonObject().get("follow_id").getAsString().equals("1")) n++;
        }
        assertEquals(1, n);
    }

    @Test
    public void anotherUsersPageThatCouldNotLoadGoesBack() throws Exception {
        loginAs("13800000001", "123456");
        // The server is stopped before the page starts, so its load cannot succeed.
        server.stop();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserPageActivity.class);
        UserPageActivity page = start(UserPageActivity.class, intent.putExtra("userId", "3").putExtra("userName", "大熊"));
        // The back button still finishes the activity.
        page.findViewById(R.id.left_title_layout).performClick();
        assertTrue(page.isFinishing());
    }

    /** The share's detail screen, then its author's name clicked. */
    private UserPageActivity authorPageOfShare(String shareId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShareDetailActivity.class);
        intent.putExtra("share_id", shareId);
        ShareDetailActivity detail = start(ShareDetailActivity.class, intent);
        // The author's name must be present and non-empty, which shows the share's detail has
        // loaded.
        assertTrue(waitUntil(() -> detail.findViewById(R.id.user_name) != null
                && text(detail, R.id.user_name).length() > 0));
        detail.findViewById(R.id.user_name).performClick();
        UserPageActivity page = next(UserPageActivity.class);
        assertTrue(waitUntil(() -> "关注".equals(button(page))));
        return page;
    }

    private MeActivity openMe() {
        // Builds the main group directly and opens the tab labelled 我.
        MainGroupActivity main = Robolectric.buildActivity(MainGroupActivity.class).setup().get();
        clickText(main.getWindow().getDecorView(), "我");
        // The tab's child activity is looked up under the id MeActivity.class.toString(), which
        // must match the id the main group gave that tab.
        return (MeActivity) main.getLocalActivityManager().getActivity(MeActivity.class.toString());
    }

    /** Clicks the row of the screen's list that shows this text. */
    private static void clickRow(Activity screen, String text) {
        ListView list = ((PullToRefreshListView) screen.findViewById(R.id.mListView)).getRefreshableView();
        // Only the list's laid-out children are searched, so the row must be on screen.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (findText(row, text) != null) {
                int position = list.getPositionForView(row);
                // Uses the adapter position and item id of that row, so the list's item click
                // listener gets the same values a tap would give it.
                list.performItemClick(row, position, list.getItemIdAtPosition(position));
                return;
            }
        }
        throw new AssertionError("no row shows " + text);
    }

    private boolean follows(String follower, String followed) {
        for (JsonElement f : server.data.getAsJsonArray("follows")) {
            // In a follow entry, user_id is the user followed and follow_id the follower, hence
            // the swapped comparison.
            if (f.getAsJsonObject().get("user_id").getAsString().equals(followed)
                    && f.getAsJsonObject().get("follow_id").getAsString().equals(follower)) return true;
        }
        return false;
    }

    /** The follow button's text once the page has shown the user. */
    private static String button(UserPageActivity page) {
        View button = page.findViewById(R.id.myinfo_info_btn);
        // A hidden button gives null, so a wait for a text can only pass once the button shows.
        return button.getVisibility() == View.VISIBLE ? text(page, R.id.myinfo_info_btn) : null;
    }

    private static String text(Activity activity, int id) {
        return String.valueOf(((TextView) activity.findViewById(id)).getText());
    }
}
