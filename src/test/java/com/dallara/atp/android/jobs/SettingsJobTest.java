/*
 * Drives the settings, help-and-feedback and advice screens through the UI and checks the server's
 * stored messages. The first test puts a 3 KB file in the image loader's cache directory, expects
 * settings to show 3K, clears the cache and checks that the file is gone; the password item must
 * then start the password screen. The feedback and advice tests first submit nothing and expect a
 * prompt, then submit a message and compare the last entry in the server's messages array with
 * what was typed. openSettings logs in only when no user is set and reaches settings through the
 * Me tab.
 */
package com.dallara.atp.android.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.dallara.atp.android.AppTestBase;
import com.dallara.atp.android.activity.AdviseActivity;
import com.dallara.atp.android.activity.GoodsDetailActivity;
import com.dallara.atp.android.activity.HelpAndFeedbackActivity;
import com.dallara.atp.android.activity.MainGroupActivity;
import com.dallara.atp.android.activity.NewForgetPasswordActivity;
import com.dallara.atp.android.activity.SettingActivity;
import com.dallara.atp.android.bean.CategoryGoodsBean;
import com.dallara.atp.android.util.Util;
import com.dallara.fulicenter.R;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.nostra13.universalimageloader.utils.StorageUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

/** The settings screen (cache, change password), help and feedback, and advice; both messages land on the server. */
public class SettingsJobTest extends AppTestBase {

    @Test
    public void settingsCountAndClearTheCacheAndOfferThePasswordChange() throws Exception {
        File cached = new File(StorageUtils.getCacheDirectory(RuntimeEnvironment.getApplication()), "cached_image");
        // 3 * 1024 zero bytes make 3072 bytes, which the screen must report as 3K.
        Files.write(cached.toPath(), new byte[3 * 1024]);
        SettingActivity settings = openSettings();
        View screen = settings.getWindow().getDecorView();
        assertTrue(waitUntil(() -> findText(screen, "3K") != null));

        // The pause before clearing keeps the success toast from being dropped by Util.showToast.
        waitOutToastPause();
        clickText(screen, "清除缓存");
        assertTrue(waitUntil(() -> "缓存已清空".equals(toast())));
        assertFalse(cached.exists());
        // After clearing, the size label itself must show the cleared message.
        assertTrue(findText(screen, "缓存已清空") != null);

        clickText(screen, "修改密码");
        // The password item only queues a start; the queued intent is checked by class name.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(NewForgetPasswordActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void feedbackNeedsAMessageAndIsStoredOnTheServer() throws Exception {
        clickText(openSettings().getWindow().getDecorView(), "帮助与反馈");
        HelpAndFeedbackActivity help = next(HelpAndFeedbackActivity.class);
        // The count is taken before any submit, so the +1 check shows that exactly one message was
        // stored.
        int before = messages().size();

        waitOutToastPause();
        clickText(help.getWindow().getDecorView(), "提交");
        assertEquals("请输入反馈信息", toast());
        waitOutToastPause();

        ((EditText) help.findViewById(R.id.help_feedback_content)).setText("图片加载太慢");
        ((EditText) help.findViewById(R.id.help_feedback_number)).setText("13800000001");
        clickText(help.getWindow().getDecorView(), "提交");
        assertTrue(waitUntil(() -> "提交成功".equals(toast())));
        // A successful submit also finishes the feedback screen.
        assertTrue(help.isFinishing());
        assertEquals(before + 1, messages().size());
        JsonObject stored = messages().get(messages().size() - 1).getAsJsonObject();
        assertEquals("图片加载太慢", stored.get("msg_content").getAsString());
        assertEquals("13800000001", stored.get("contact").getAsString());
    }

    @Test
    public void adviceFromGoodsDetailNeedsAMessageAndIsStoredForTheUser() throws Exception {
        loginAs("13800000002", "123456");
        CategoryGoodsBean goods = new CategoryGoodsBean();
        // The goods id comes from the server's first goods entry, so the detail request finds a
        // real entry.
        goods.goods_id = server.data.getAsJsonArray("goods").get(0).getAsJsonObject().get("goods_id").getAsString();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GoodsDetailActivity.class);
        intent.putExtra("goods", goods);
        GoodsDetailActivity detail = start(GoodsDetailActivity.class, intent);
        // the link is on the detail, which shows once the server's answer is in
        assertTrue(waitUntil(() -> findText(detail.getWindow().getDecorView(), "对商品有疑问？反馈给我们") != null));
        clickText(detail.getWindow().getDecorView(), "对商品有疑问？反馈给我们");
        AdviseActivity advise = next(AdviseActivity.class);
        int before = messages().size();

        waitOutToastPause();
        clickText(advise.getWindow().getDecorView(), "发送");
        assertEquals("请输入信息", toast());
        waitOutToastPause();

        ((EditText) advise.findViewById(R.id.advise_msg)).setText("有没有大一码？");
        clickText(advise.getWindow().getDecorView(), "发送");
        // a second tap while the first is on its way sends nothing: a second later there is one message
        clickText(advise.getWindow().getDecorView(), "发送");
        // The success toast may arrive later than the click, so the check polls for it.
        assertTrue(waitUntil(() -> "留言发送成功".equals(toast())));
        waitOutToastPause();
        assertTrue(advise.isFinishing());
        assertEquals(before + 1, messages().size());
        JsonObject stored = messages().get(messages().size() - 1).getAsJsonObject();
        assertEquals("有没有大一码？", stored.get("msg_content").getAsString());
        // User id 2 is the logged-in account's id on the server, so the advice is stored against
        // that user.
        assertEquals("2", stored.get("user_id").getAsString());
    }

    /** Me, then its settings item, as a logged-in user opens them. */
    private SettingActivity openSettings() throws Exception {
        // Logs in with the first account only when no user is set, so a test that has already
        // logged in keeps its own account.
        if (com.dallara.atp.android.MyApplication.getUserInfo() == null) loginAs("13800000001", "123456");
        Activity main = start(MainGroupActivity.class);
        View tabs = main.getWindow().getDecorView();
        clickText(tabs, "我");
        // The settings item shows only once the Me tab has loaded, hence the wait before clicking
        // it.
        assertTrue(waitUntil(() -> findText(tabs, "设置") != null));
        clickText(tabs, "设置");
        return next(SettingActivity.class);
    }

    /** Util.showToast drops a toast that comes within a second of the last one (of any test). */

    private JsonArray messages() {
        // Feedback and advice are stored in this same array.
        return server.data.getAsJsonArray("messages");
    }
}
