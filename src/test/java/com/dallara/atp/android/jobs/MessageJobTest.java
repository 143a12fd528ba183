/*
 * An end-to-end test of the Me tab's messages. It logs in, has a second user collect one of this
 * user's shares through the stub server's HTTP API, and waits for the unread badge on Me. It then
 * reads the service messages and walks the three share-message tabs, opening the share behind a
 * row. Then it checks that the badge clears on resume. Screen text and server.data, the JSON the
 * stub server keeps, are checked side by side. Two edge cases close the test: a tab switch before
 * the first load answers, and a pull made while the server is stopped.
 */
package com.dallara.atp.android.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dallara.atp.android.AppTestBase;
import com.dallara.atp.android.activity.MainGroupActivity;
import com.dallara.atp.android.activity.MeActivity;
import com.dallara.atp.android.activity.MyMessageActivity;
import com.dallara.atp.android.activity.ShareDetailActivity;
import com.dallara.atp.android.activity.ShareListMessageActivity;
import com.dallara.fulicenter.R;
import com.google.gson.JsonElement;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.InputStream;
import java.net.URL;
import java.util.List;

/** The service messages and the share messages (likes, remarks, collects) from the Me tab. */
public class MessageJobTest extends AppTestBase {

    @Test
    public void serviceMessagesAndTheThreeTabsOfShareMessagesAreReadFromMe() throws Exception {
        loginAs("13800000001", "123456");
        // another user collects one of this user's shares
        try (InputStream in = new URL(server.baseUrl() + "/ClientApi/share.php?act=add_collect&share_id=5&user_id=2").openStream()) {
            // The body is read in full so the collect is stored before any screen loads; its
            // content is not checked.
            in.readAllBytes();
        }
        ActivityController<MainGroupActivity> main = Robolectric.buildActivity(MainGroupActivity.class).setup();
        // The tab is found by its label text; the Me screen is then looked up in the group's
        // activity manager by the id MeActivity.class.toString(), which is the id the lookup below
        // uses.
        clickText(main.get().getWindow().getDecorView(), "我");
        MeActivity me = (MeActivity) main.get().getLocalActivityManager().getActivity(MeActivity.class.toString());
        View badge = me.findViewById(R.id.new_message_count);
        // The badge is waited on rather than asserted at once, since the count comes from a
        // request.
        assertTrue(waitUntil(() -> badge.getVisibility() == View.VISIBLE));

        me.findViewById(R.id.me_message_item).performClick();
        MyMessageActivity messages = next(MyMessageActivity.class);
        assertTrue(waitUntil(() -> texts(messages.getWindow().getDecorView()).containsAll(List.of(
                "欢迎来到乐享社，有问题随时给我们留言。", "请问订单多久发货？", "您好，订单一般在48小时内发货。"))));
        // Opening the list must have marked every message addressed to user 1 as read (msg_status
        // "1") on the server.
        for (JsonElement m : server.data.getAsJsonArray("messages")) {
            if (m.getAsJsonObject().get("to_user_id").getAsString().equals("1")) {
                assertEquals("1", m.getAsJsonObject().get("msg_status").getAsString());
            }
        }

        me.findViewById(R.id.right_title).performClick();
        ShareListMessageActivity shareMessages = next(ShareListMessageActivity.class);
        // likes first, newest first
        assertTrue(waitUntil(() -> rows(shareMessages).equals(List.of(
                "阿美 赞了 用了一个月的保湿精华，皮肤水润了很多，推荐给干皮的姐妹。", "阿美 赞了 风衣配长靴，秋天的必备。"))));
        // Second tab; its rows replace the first tab's rather than adding to them.
        shareMessages.findViewById(R.id.share_list_type_2).performClick();
        assertTrue(waitUntil(() -> rows(shareMessages).equals(List.of("大熊 赞了 求链接~", "阿美 赞了 风衣好看，长靴是哪家的？"))));
        // Third tab: it holds the one collect made at the start.
        shareMessages.findViewById(R.id.share_list_type_3).performClick();
        assertTrue(waitUntil(() -> rows(shareMessages).equals(List.of(
                "阿美 赞了 用了一个月的保湿精华，皮肤水润了很多，推荐给干皮的姐妹。"))));
        // the unselected labels can be read: their text is not the colour of their fill
        for (int id : new int[]{R.id.share_list_type_1, R.id.share_list_type_2}) {
            TextView label = shareMessages.findViewById(id);
            // GradientDrawable.getColor() returns a ColorStateList, so its default colour stands
            // for the fill.
            assertNotEquals(label.getCurrentTextColor(), ((GradientDrawable) label.getBackground()).getColor().getDefaultColor());
        }

        ListView list = ((PullToRefreshListView) shareMessages.findViewById(R.id.mListView)).getRefreshableView();
        // Header views come first in a ListView, so the first data row sits at index
        // getHeaderViewsCount(); its adapter position is then asked of the list rather than
        // assumed.
        View row = list.getChildAt(list.getHeaderViewsCount());
        int position = list.getPositionForView(row);
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
        // Robolectric records the start instead of launching it, so the intent is read from the
        // shadow.
        Intent detail = org.robolectric.Shadows.shadowOf(shareMessages).getNextStartedActivity();
        assertEquals(ShareDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The row tapped is the collect on share 5 made at the start.
        assertEquals("5", detail.getStringExtra("share_id"));

        // everything read: back on Me the badge is gone
        main.pause().resume();
        assertTrue(waitUntil(() -> badge.getVisibility() == View.GONE));

        // opened and switched to the collects before the likes answer: no likes show under them
        ShareListMessageActivity opened = Robolectric.buildActivity(ShareListMessageActivity.class).create().get();
        opened.findViewById(R.id.share_list_type_3).performClick();
        // The progress bar's parent is the view that is shown and hidden.
        View progress = (View) opened.findViewById(R.id.progressbar).getParent();
        assertTrue(waitUntil(() -> progress.getVisibility() == View.GONE));
        assertEquals(0, countOf(((PullToRefreshListView) opened.findViewById(R.id.mListView)).getRefreshableView()));
        // offline a pull ends too
        PullToRefreshListView pulled = shareMessages.findViewById(R.id.mListView);
        // With the server stopped the refresh request fails, and the list must still leave its
        // refreshing state.
        server.stop();
        pull(pulled, false);
        assertTrue(waitUntil(() -> !pulled.isRefreshing()));
    }

    /** The texts of the share message rows shown. */
    private static List<String> rows(ShareListMessageActivity screen) {
        ListView list = ((PullToRefreshListView) screen.findViewById(R.id.mListView)).getRefreshableView();
        List<String> out = new java.util.ArrayList<>();
        // Only the laid-out children are read, so this gives the rows on screen, not the whole
        // adapter.
        for (int i = 0; i < list.getChildCount(); i++) {
            View content = list.getChildAt(i).findViewById(R.id.share_message_content);
            // Children without a share_message_content view, such as headers, are skipped.
            if (content != null) out.add(String.valueOf(((android.widget.TextView) content).getText()));
        }
        return out;
    }
}
