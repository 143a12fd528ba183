/*
 * Two UI tests tap through real screens with AppTestBase's helpers and check the page each tap
 * opens. The first test signs in and follows a link on the "我" tab. It then puts a weblink on the
 * first seeded goods in server.data and only then starts GoodsDetailActivity, so the shop link
 * reaches the app through the local server. The second test follows the binding screen's terms
 * link. assertPage holds the checks that both web pages share.
 */
package com.dallara.atp.android.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.dallara.atp.android.AppTestBase;
import com.dallara.atp.android.activity.GoodsDetailActivity;
import com.dallara.atp.android.activity.MainGroupActivity;
import com.dallara.atp.android.activity.ProcotolActivity;
import com.dallara.atp.android.activity.WXBindingActivity;
import com.dallara.atp.android.activity.WebActivity;
import com.dallara.atp.android.bean.CategoryGoodsBean;
import com.dallara.fulicenter.R;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Web pages open with the title and URL their caller gives; the terms show their asset image. */
public class WebJobTest extends AppTestBase {

    @Test
    public void meAndGoodsDetailOpenTheirWebPages() throws Exception {
        loginAs("13800000001", "123456");
        View tabs = start(MainGroupActivity.class).getWindow().getDecorView();
        clickText(tabs, "我");
        // The text may appear later than the tap, so the test polls for it. Wrapping the poll in
        // assertTrue makes a timeout fail here rather than at the click.
        assertTrue(waitUntil(() -> findText(tabs, "关注乐享社微博") != null));
        clickText(tabs, "关注乐享社微博");
        assertPage(next(WebActivity.class), "乐享社微博", "http://weibo.example/u/1000000000");

        // a goods with a shop link offers it; the link comes from the server
        JsonObject goods = server.data.getAsJsonArray("goods").get(0).getAsJsonObject();
        // The seed data is edited in place, so the detail screen's requests after this point see
        // the link.
        goods.addProperty("weblink", "http://www.shop.example/goods/1");
        CategoryGoodsBean bean = new CategoryGoodsBean();
        // The bean carries only the goods_id; the shown test fills nothing else into it.
        bean.goods_id = goods.get("goods_id").getAsString();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GoodsDetailActivity.class);
        intent.putExtra("goods", bean);
        View detail = start(GoodsDetailActivity.class, intent).getWindow().getDecorView();
        assertTrue(waitUntil(() -> findText(detail, "去商店购买") != null));
        clickText(detail, "去商店购买");
        assertPage(next(WebActivity.class), "商店", "http://www.shop.example/goods/1");
    }

    @Test
    public void bindingTermsShowTheTermsImage() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WXBindingActivity.class);
        intent.putExtra("nick_name", "阿美");
        WXBindingActivity binding = start(WXBindingActivity.class, intent);
        clickText(binding.getWindow().getDecorView(), "《服务条款》");

        ProcotolActivity terms = next(ProcotolActivity.class);
        assertEquals("悦购服务条款", ((TextView) terms.findViewById(R.id.middle_title)).getText().toString());
        ImageView image = (ImageView) terms.findViewById(R.id.show_img);
        // The exact pixel height is asserted, so any change in how the terms screen sizes its
        // image fails here.
        assertEquals(16340, image.getLayoutParams().height);
        // The cast throws ClassCastException if the image holds another drawable type, and
        // getBitmap being non-null shows that a picture was decoded.
        assertNotNull(((BitmapDrawable) image.getDrawable()).getBitmap());
    }

    private static void assertPage(WebActivity page, String title, String url) {
        assertEquals(title, ((TextView) page.findViewById(R.id.middle_title)).getText().toString());
        // The URL is read from Robolectric's WebView shadow, which keeps only the last loadUrl. A
        // later load on the page would replace the one checked here.
        assertEquals(url, shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());
    }
}
