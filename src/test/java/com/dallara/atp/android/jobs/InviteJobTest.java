package com.dallara.atp.android.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import com.dallara.atp.android.AppTestBase;
import com.dallara.atp.android.activity.MainGroupActivity;
import com.dallara.atp.android.activity.RecommendActivity;
import com.dallara.atp.android.activity.RecommendDetailActivity;
import com.dallara.fulicenter.R;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;

import java.util.List;

/** From Me, the invite screen shows the user's code, count and the ranking; its detail lists the invitees. */
public class InviteJobTest extends AppTestBase {

    @Test
    public void meOpensTheInviteCodeRankAndDetail() throws Exception {
        loginAs("13800000001", "123456");
        MainGroupActivity main = start(MainGroupActivity.class);
        View tabs = main.getWindow().getDecorView();
        clickText(tabs, "我");
        assertTrue(waitUntil(() -> findText(tabs, "邀请好友") != null));
        clickText(tabs, "邀请好友");

        RecommendActivity invite = next(RecommendActivity.class);
        View screen = invite.getWindow().getDecorView();
        // user 1 invited users 2 and 3 in the seed
        assertTrue(waitUntil(() -> texts(screen).containsAll(List.of("邀请码：LX1001", "2人"))));
        scrollToRows(invite);
        assertTrue(waitUntil(() -> texts(screen).containsAll(List.of("第1名", "小乐", "邀请了2位好友"))));

        clickText(screen, "邀请详情");
        RecommendDetailActivity detail = next(RecommendDetailActivity.class);
        View details = detail.getWindow().getDecorView();
        assertTrue(waitUntil(() -> texts(details).containsAll(List.of("2", "邀请1位好友注册", "20积分", "邀请5位好友注册"))));
        scrollToRows(detail);
        assertTrue(waitUntil(() -> texts(details).containsAll(List.of("大熊", "阿美"))));

        // twelve invitees: ten show, a pull-up brings the other two
        addCopies("users", 2, "user_id", 100, 109);
        PullToRefreshListView pulled = start(RecommendDetailActivity.class).findViewById(R.id.mListView);
        assertTrue(waitUntil(() -> countOf(pulled.getRefreshableView()) == 10));
        pull(pulled, true);
        assertTrue(waitUntil(() -> countOf(pulled.getRefreshableView()) == 12));

        // offline the invite code never comes: a QQ or Qzone share says it failed
        server.stop();
        RecommendActivity offline = start(RecommendActivity.class);
        for (int id : new int[]{R.id.action_qq, R.id.action_qqzone}) {
            waitOutToastPause();
            offline.findViewById(id).performClick();
            assertEquals("分享失败", toast());
        }
    }

    /** Scrolls the screen's list past its header, as the user does to see the rows. */
    private static void scrollToRows(Activity activity) {
        ListView list = ((PullToRefreshListView) activity.findViewById(R.id.mListView)).getRefreshableView();
        list.setSelection(list.getHeaderViewsCount());
    }
}
