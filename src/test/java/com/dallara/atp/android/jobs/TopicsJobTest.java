/*
 * Tests topic screens against server.data: a topic opened from the home, its like and unlike, its
 * remarks, the topic search, and detail screens started directly with a hand-built TopicBean.
 * topic() returns the live server object, so the tests can edit a topic before it loads and then
 * read the server's own changes off the same object. idle() tells when a screen's loads have
 * answered, which the tests use before a pull or a check of what the server stored.
 */
package com.dallara.atp.android.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.dallara.atp.android.AppTestBase;
import com.dallara.atp.android.activity.MainGroupActivity;
import com.dallara.atp.android.activity.TopicDetailActivity;
import com.dallara.atp.android.activity.TopicDetailNewActivity;
import com.dallara.atp.android.activity.TopicRemarkActivity;
import com.dallara.atp.android.activity.TopicSearchContentActivity;
import com.dallara.atp.android.bean.TopicBean;
import com.dallara.fulicenter.R;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** A topic's detail from the home, like and unlike, its remarks, and the topic search. */
public class TopicsJobTest extends AppTestBase {

    @Test
    public void topicFromTheHomeIsLikedUnlikedAndRemarked() throws Exception {
        loginAs("13800000001", "123456");
        MainGroupActivity main = start(MainGroupActivity.class);
        View home = main.getWindow().getDecorView();
        JsonObject topic = topic(6);
        // its first entry is words only: no image, no size
        JsonObject words = topic.getAsJsonArray("detail").get(0).getAsJsonObject();
        words.addProperty("image_path", "");
        words.addProperty("width", 0);
        words.addProperty("height", 0);
        String title = topic.get("title").getAsString();
        assertTrue(waitUntil(() -> findText(home, title) != null));
        clickRow(home, title);
        TopicDetailActivity detail = next(TopicDetailActivity.class);
        View screen = detail.getWindow().getDecorView();
        assertTrue(waitUntil(() -> texts(screen).contains(topic.get("intro").getAsString())));
        assertTrue(texts(screen).toString(), texts(screen).contains("周一：白衬衫配九分西裤，干净利落。"));
        // The topic starts with 12 likes and 2 remarks.
        assertEquals("12", text(detail, R.id.topic_detail_favorite_text));
        assertEquals("2", text(detail, R.id.topic_detail_remark_text));

        detail.findViewById(R.id.topic_detail_favorite_layout).performClick();
        assertTrue(waitUntil(() -> "13".equals(text(detail, R.id.topic_detail_favorite_text))));
        // topic is the server's own object, so support read here is the server's count after the
        // like.
        assertEquals(13, topic.get("support").getAsInt());
        assertTrue(liked("1", 6));
        detail.findViewById(R.id.topic_detail_favorite_layout).performClick();
        // The second click on the same layout unlikes: the count returns to 12 and the like entry
        // is gone.
        assertTrue(waitUntil(() -> "12".equals(text(detail, R.id.topic_detail_favorite_text))));
        assertTrue(!liked("1", 6));

        detail.findViewById(R.id.topic_detail_remark_layout).performClick();
        TopicRemarkActivity remarks = next(TopicRemarkActivity.class);
        View list = remarks.findViewById(R.id.mListView);
        assertTrue(waitUntil(() -> texts(list).contains("白衬衫真的百搭。")));
        ((EditText) remarks.findViewById(R.id.topic_remark_input)).setText("第一套明天就穿");
        remarks.findViewById(R.id.topic_remark_submit).performClick();
        assertTrue(waitUntil(() -> texts(list).contains("第一套明天就穿")));
        // The input is cleared once the remark is sent.
        assertEquals("", text(remarks, R.id.topic_remark_input));
        JsonObject last = last("topic_remarks");
        assertEquals("1", last.get("user_id").getAsString());
        assertEquals(6, last.get("topic_id").getAsInt());
    }

    @Test
    public void topicSearchAndTheOtherVersionDetailStartedDirectly() throws Exception {
        loginAs("13800000001", "123456");
        TopicSearchContentActivity found = search("通勤");
        View list = found.getWindow().getDecorView();
        assertTrue(waitUntil(() -> texts(list).contains("春日通勤穿搭，一周不重样")));
        assertTrue(texts(list).contains("搜索“通勤”"));
        PullToRefreshListView pull = found.findViewById(R.id.mListView);
        // A pull-down refresh must end and keep the found topic.
        pull(pull, false);
        assertTrue(waitUntil(() -> !pull.isRefreshing()));
        assertTrue(texts(list).contains("春日通勤穿搭，一周不重样"));
        // twelve topics speak of 通勤 now: a pull-down shows ten, a pull-up the other two
        addCopies("topics", 0, "topic_id", 100, 109);
        pull(pull, false);
        assertTrue(waitUntil(() -> countOf(pull.getRefreshableView()) == 10 && !pull.isRefreshing()));
        pull(pull, true);
        assertTrue(waitUntil(() -> countOf(pull.getRefreshableView()) == 12 && !pull.isRefreshing()));
        // an & in the keyword is part of it
        topic(3).addProperty("title", "托特包&收纳");
        View amp = search("托特包&收纳").getWindow().getDecorView();
        assertTrue(waitUntil(() -> texts(amp).contains("托特包&收纳")));
        // A topic that matches only the part before the & must not show, so the whole keyword was
        // searched.
        assertFalse(texts(amp).contains("一只托特包的N种背法"));
        // nothing found: a pull-up ends at once
        TopicSearchContentActivity none = search("无此专题");
        // Waits for the first load to answer before the pull-up, so the pull does not run during
        // it.
        assertTrue(waitUntil(() -> idle(none)));
        PullToRefreshListView empty = none.findViewById(R.id.mListView);
        drag(empty, true);
        assertTrue(waitUntil(() -> !empty.isRefreshing()));

        // A hand-built bean opens the detail with no home list; its like count of 12 must come
        // from the server by topic_id.
        TopicBean bean = new TopicBean();
        bean.topic_id = "6";
        bean.title = "春日通勤穿搭，一周不重样";
        Intent open = new Intent(RuntimeEnvironment.getApplication(), TopicDetailNewActivity.class);
        open.putExtra("bean", bean);
        TopicDetailNewActivity detail = start(TopicDetailNewActivity.class, open);
        assertTrue(waitUntil(() -> "12".equals(text(detail, R.id.topic_detail_favorite_text))));
        detail.findViewById(R.id.topic_detail_favorite_layout).performClick();
        assertTrue(waitUntil(() -> "13".equals(text(detail, R.id.topic_detail_favorite_text))));
        assertTrue(liked("1", 6));
    }

    @Test
    public void likingTwiceAndAnEmptyRemarkAreRefused() throws Exception {
        loginAs("13800000001", "123456");
        TopicBean bean = new TopicBean();
        bean.topic_id = "6";
        bean.title = "";
        Intent open = new Intent(RuntimeEnvironment.getApplication(), TopicDetailActivity.class);
        open.putExtra("bean", bean);
        // Two detail screens of the same topic both start from the unliked state.
        TopicDetailActivity first = start(TopicDetailActivity.class, open);
        TopicDetailActivity second = start(TopicDetailActivity.class, open);
        assertTrue(waitUntil(() -> "12".equals(text(first, R.id.topic_detail_favorite_text))
                && "12".equals(text(second, R.id.topic_detail_favorite_text))));
        first.findViewById(R.id.topic_detail_favorite_layout).performClick();
        assertTrue(waitUntil(() -> "13".equals(text(first, R.id.topic_detail_favorite_text))));
        // The second screen still offers a like, which the server refuses: the toast shows, the
        // screen keeps 12, and the server stays at 13.
        second.findViewById(R.id.topic_detail_favorite_layout).performClick();
        assertTrue(waitUntil(() -> "操作失败！".equals(toast())));
        assertEquals("12", text(second, R.id.topic_detail_favorite_text));
        assertEquals(13, topic(6).get("support").getAsInt());

        // eleven remarks on the topic: ten show, a pull-up brings the oldest
        addCopies("topic_remarks", 0, "id", 100, 108);
        Intent remarkIntent = new Intent(RuntimeEnvironment.getApplication(), TopicRemarkActivity.class);
        remarkIntent.putExtra("topic_id", "6");
        TopicRemarkActivity remarks = start(TopicRemarkActivity.class, remarkIntent);
        int before = server.data.getAsJsonArray("topic_remarks").size();
        // Waits out the toast pause before the empty submit, whose toast is read right after the
        // click.
        waitOutToastPause();
        remarks.findViewById(R.id.topic_remark_submit).performClick();
        assertEquals("请输入内容！", toast());
        // the screen's loads have answered (a remark sent would keep its progress up until then)
        assertTrue(waitUntil(() -> idle(remarks)));
        // The empty submit stored nothing on the server.
        assertEquals(before, server.data.getAsJsonArray("topic_remarks").size());
        PullToRefreshListView pulled = remarks.findViewById(R.id.mListView);
        assertEquals(10, countOf(pulled.getRefreshableView()));
        pull(pulled, true);
        assertTrue(waitUntil(() -> countOf(pulled.getRefreshableView()) == 11));
    }

    /**
     * Opens the search result screen with the keyword under "key".
     */
    private static TopicSearchContentActivity search(String key) {
        Intent search = new Intent(RuntimeEnvironment.getApplication(), TopicSearchContentActivity.class);
        search.putExtra("key", key);
        return start(TopicSearchContentActivity.class, search);
    }

    /**
     * Scans topics by numeric topic_id; a missing id fails the test with an AssertionError naming
     * it.
     */
    private JsonObject topic(int id) {
        for (JsonElement e : server.data.getAsJsonArray("topics")) {
            if (e.getAsJsonObject().get("topic_id").getAsInt() == id) return e.getAsJsonObject();
        }
        throw new AssertionError("no topic " + id);
    }

    /**
     * True only when one like entry matches both the user id as a string and the topic id as a
     * number.
     */
    private boolean liked(String userId, int topicId) {
        for (JsonElement e : server.data.getAsJsonArray("topic_likes")) {
            JsonObject like = e.getAsJsonObject();
            if (like.get("user_id").getAsString().equals(userId) && like.get("topic_id").getAsInt() == topicId) return true;
        }
        return false;
    }

    /**
     * The newest entry is the last one in the array; an empty array throws.
     */
    private JsonObject last(String key) {
        List<JsonElement> list = server.data.getAsJsonArray(key).asList();
        return list.get(list.size() - 1).getAsJsonObject();
    }

    /** The screen's loading indicator is hidden: its requests have answered. */
    private static boolean idle(Activity activity) {
        // The visibility checked is that of the progress bar's parent, not of the bar itself.
        return ((View) activity.findViewById(R.id.progressbar).getParent()).getVisibility() == View.GONE;
    }

    private static String text(Activity activity, int id) {
        return String.valueOf(((TextView) activity.findViewById(id)).getText());
    }

}
