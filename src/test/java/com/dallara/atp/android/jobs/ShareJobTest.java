/*
 * Opens each share entry point the app offers (settings, goods detail, a home topic, the share
 * list and the invite screen) and checks the toast each service answers with when its client is
 * absent. assertShareAnswers checks an open share dialog: the Weibo choice shows NO_WEIBO and
 * leaves the dialog open, and the WeChat choice shows NO_WECHAT and closes it. assertToastOnClick
 * waits out the toast pause and counts the shown toasts before clicking, so its wait needs a toast
 * shown after the click. The Weibo screen is also started directly with a prepared intent.
 */
package com.dallara.atp.android.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.dallara.atp.android.AppTestBase;
import com.dallara.atp.android.activity.GoodsDetailActivity;
import com.dallara.atp.android.activity.MainGroupActivity;
import com.dallara.atp.android.activity.RecommendActivity;
import com.dallara.atp.android.activity.SettingActivity;
import com.dallara.atp.android.activity.TopicDetailActivity;
import com.dallara.atp.android.activity.UnLoginActivity;
import com.dallara.atp.android.activity.WeiboActivity;
import com.dallara.atp.android.bean.CategoryGoodsBean;
import com.dallara.atp.android.util.Util;
import com.dallara.fulicenter.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Sharing out. WeChat, Weibo and QQ are stand-ins that are not installed here: each share
 * the app offers reaches its service and the app answers as its code does.
 */
public class ShareJobTest extends AppTestBase {
    /**
     * Exact toast texts the app shows, shared by all the tests below.
     */
    private static final String NO_WECHAT = "请安装微信后再分享！";
    private static final String NO_WEIBO = "请安装微博客户端";

    @Test
    public void settingsShareDialogAnswersThatWeChatAndWeiboAreMissing() throws Exception {
        loginAs("13800000001", "123456");
        View tabs = start(MainGroupActivity.class).getWindow().getDecorView();
        clickText(tabs, "我");
        assertTrue(waitUntil(() -> findText(tabs, "设置") != null));
        clickText(tabs, "设置");
        SettingActivity settings = next(SettingActivity.class);

        clickText(settings.getWindow().getDecorView(), "分享给好友");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertShareAnswers(dialog);
        // No activity may be queued: the missing clients are answered in place with toasts.
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void goodsShareAsksForTheLoginThenAnswersThatWeChatAndWeiboAreMissing() throws Exception {
        CategoryGoodsBean goods = new CategoryGoodsBean();
        goods.goods_id = server.data.getAsJsonArray("goods").get(0).getAsJsonObject().get("goods_id").getAsString();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GoodsDetailActivity.class);
        intent.putExtra("goods", goods);
        GoodsDetailActivity detail = start(GoodsDetailActivity.class, intent);
        String name = server.data.getAsJsonArray("goods").get(0).getAsJsonObject().get("goods_name").getAsString();
        assertTrue(waitUntil(() -> findText(detail.getWindow().getDecorView(), name) != null));
        // Without a login the share button opens the login screen instead of the dialog; after
        // loginAs the same button opens the dialog.
        detail.findViewById(R.id.goods_detail_share_layout).performClick();
        next(UnLoginActivity.class);

        loginAs("13800000001", "123456");
        detail.findViewById(R.id.goods_detail_share_layout).performClick();
        assertShareAnswers(ShadowDialog.getLatestDialog());
    }

    @Test
    public void topicShareFromTheHomeAnswersThatWeChatAndWeiboAreMissing() throws Exception {
        loginAs("13800000001", "123456");
        MainGroupActivity main = start(MainGroupActivity.class);
        View home = main.getWindow().getDecorView();
        String title = server.data.getAsJsonArray("topics").get(0).getAsJsonObject().get("title").getAsString();
        assertTrue(waitUntil(() -> findText(home, title) != null));
        // The title of the server's first topic identifies its row on the home screen.
        clickRow(home, title);
        TopicDetailActivity topic = next(TopicDetailActivity.class);

        topic.findViewById(R.id.topic_detail_share_layout).performClick();
        assertShareAnswers(ShadowDialog.getLatestDialog());
    }

    @Test
    public void shareListItemAnswersThatWeChatAndWeiboAreMissing() throws Exception {
        loginAs("13800000001", "123456");
        View tabs = start(MainGroupActivity.class).getWindow().getDecorView();
        clickText(tabs, "晒吧");
        // The share button shows only once the share list's rows have loaded.
        assertTrue(waitUntil(() -> findText(tabs, "分享") != null));
        clickText(tabs, "分享");
        assertShareAnswers(ShadowDialog.getLatestDialog());
    }

    @Test
    public void inviteSharesFailOnQQAndAnswerThatWeChatAndWeiboAreMissing() throws Exception {
        loginAs("13800000001", "123456");
        RecommendActivity invite = start(RecommendActivity.class);
        View screen = invite.getWindow().getDecorView();
        // the QQ share request is built from the invite code's answer
        assertTrue(waitUntil(() -> findText(screen, "邀请码：LX1001") != null));

        // Both QQ targets must answer with a failure rather than a missing-client message.
        assertToastOnClick(screen, "QQ", "分享失败");
        assertToastOnClick(screen, "QQ空间", "分享失败");
        assertToastOnClick(screen, "微信好友", NO_WECHAT);
        assertToastOnClick(screen, "朋友圈", NO_WECHAT);
        assertToastOnClick(screen, "新浪微博", NO_WEIBO);
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void weiboScreenAnswersThatWeiboIsMissing() throws Exception {
        // The pause comes first because the screen shows its toast as it starts, and a toast
        // inside the pause would be dropped.
        waitOutToastPause();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WeiboActivity.class);
        intent.putExtra("title", "优品汇");
        intent.putExtra("text", "优品汇 " + server.baseUrl() + "/invite/LX1001");
        intent.putExtra("thumb", "");
        start(WeiboActivity.class, intent);
        assertEquals(NO_WEIBO, toast());
    }


    /** In an open share dialog: WeChat answers and closes it, Weibo answers and keeps it. */
    private static void assertShareAnswers(Dialog dialog) throws Exception {
        assertTrue(dialog.isShowing());
        View content = dialog.getWindow().getDecorView();
        assertToastOnClick(content, "新浪微博", NO_WEIBO);
        // Weibo keeps the dialog open, so WeChat can be tried on the same dialog next.
        assertTrue(dialog.isShowing());
        assertToastOnClick(content, "微信好友", NO_WECHAT);
        assertFalse(dialog.isShowing());
    }

    private static void assertToastOnClick(View root, String text, String expected) throws Exception {
        waitOutToastPause();
        // The count is taken after the pause and before the click, so only a new toast ends the
        // wait; the clicked text doubles as the failure message.
        int shown = ShadowToast.shownToastCount();
        clickText(root, text);
        assertTrue(text, waitUntil(() -> ShadowToast.shownToastCount() > shown));
        assertEquals(expected, toast());
    }

    /** Util.showToast drops a toast that comes within a second of the last one (of any test). */
}
