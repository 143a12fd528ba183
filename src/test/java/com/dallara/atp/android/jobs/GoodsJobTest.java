/*
 * Drives the goods detail screen as a user reaches it from a category's goods grid, and checks the
 * screen against the fake server's cart, collections and goods_comments arrays. openFirstGoodsOf
 * is the shared entry point: it starts the category list with a CategoryBean, clicks the grid's
 * first goods, and waits until the detail's bottom bar, related grid and favourite tag are filled.
 * Every test therefore begins from a fully loaded detail. The tests cover colour and size choice
 * with add to cart, collect and cancel, remarks (list, add, count, paging) and sharing after
 * login. addToCart confirms the notice dialog and drains the main looper, so the work the click
 * started has run before the caller asserts.
 */
package com.dallara.atp.android.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.dallara.atp.android.AppTestBase;
import com.dallara.atp.android.activity.ContentActivity;
import com.dallara.atp.android.activity.GoodsDetailActivity;
import com.dallara.atp.android.activity.GoodsRemarkActivity;
import com.dallara.atp.android.activity.UnLoginActivity;
import com.dallara.atp.android.bean.CategoryBean;
import com.dallara.atp.android.bean.UserInfoBean;
import com.dallara.fulicenter.R;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** The goods detail (colour and size, related goods, collect, add to cart) and its remarks. */
public class GoodsJobTest extends AppTestBase {

    /** The goods list of a category, as CategoryActivity opens it, and its first goods opened as the grid does. */
    private GoodsDetailActivity openFirstGoodsOf(String catId, String name) {
        CategoryBean category = new CategoryBean();
        category.id = catId;
        category.name = name;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ContentActivity.class);
        intent.putExtra("category", category);
        ContentActivity list = start(ContentActivity.class, intent);
        // The pull-to-refresh wrapper holds a plain GridView; clicks and counts must go through
        // that inner view.
        GridView grid = (GridView) ((PullToRefreshGridView) list.findViewById(R.id.mGridView)).getRefreshableView();
        // The goods load from the server asynchronously, so the adapter may still be null or empty
        // here, and getView(0) would fail without this wait.
        assertTrue(waitUntil(() -> grid.getAdapter() != null && grid.getAdapter().getCount() > 0));
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        GoodsDetailActivity detail = next(GoodsDetailActivity.class);
        GridView related = (GridView) detail.findViewById(R.id.relatedGridView);
        // The favourite image's tag is only checked for non-null, as a sign that the collect state
        // has arrived along with the rest of the detail.
        assertTrue(waitUntil(() -> detail.findViewById(R.id.goods_detail_bottom).getVisibility() == View.VISIBLE
                && related.getCount() > 0 && detail.findViewById(R.id.goods_detail_favorite_img).getTag() != null));
        return detail;
    }

    @Test
    public void detailChoosesColourAndSizeCollectsAndAddsToTheServersCart() throws Exception {
        loginAs("13800000001", "123456");
        GoodsDetailActivity detail = openFirstGoodsOf("11", "连衣裙");
        View root = detail.getWindow().getDecorView();
        assertTrue(texts(root).containsAll(List.of("碎花雪纺连衣裙", "¥1280.00", "S", "M", "L")));
        // related goods: those sharing a category, from the server
        assertTrue(texts(root).containsAll(List.of("相关商品", "羊毛针织连衣裙", "百褶半身裙")));
        TextView cartCount = (TextView) detail.findViewById(R.id.right_title);
        // The cart count in the title starts at 0, so the later 1 can only come from this test's
        // add.
        assertEquals("0", cartCount.getText().toString());

        // the second colour: its two photos and its sizes
        ViewGroup colours = (ViewGroup) detail.findViewById(R.id.property_layout);
        // point_layout holds one dot per photo of the chosen colour, so two dots means the second
        // colour has two photos.
        colours.getChildAt(1).findViewById(R.id.property_icon).performClick();
        assertEquals(2, ((ViewGroup) detail.findViewById(R.id.point_layout)).getChildCount());
        // the pager, endless over the two photos, holds a page on each side of the second
        ViewPager pager = (ViewPager) detail.findViewById(R.id.viewpager);
        // Passing false skips the scroll animation, so the pager's children are settled when they
        // are counted right away.
        pager.setCurrentItem(1, false);
        assertEquals(3, pager.getChildCount());

        // without a size the code refuses before asking the server
        addToCart(detail);
        // The toast is read without waiting because the size check happens before any request; the
        // empty server cart confirms no request was sent.
        assertEquals("请选择尺码", toast());
        assertEquals(0, server.data.getAsJsonArray("cart").size());

        // Choosing size M here is what the later colorspec check reads back from the server.
        clickText(detail.findViewById(R.id.size_layout), "M");
        waitOutToastPause();
        addToCart(detail);
        assertTrue(waitUntil(() -> "加入购物袋成功".equals(toast())));
        assertEquals("1", cartCount.getText().toString());
        // The first cart line on the server records goods 1, colour 102 (the second colour's id)
        // and the chosen size M, which the server stores in the colorspec field.
        JsonObject line = server.data.getAsJsonArray("cart").get(0).getAsJsonObject();
        assertEquals("1", line.get("goods_id").getAsString());
        assertEquals("102", line.get("color_id").getAsString());
        assertEquals("M", line.get("colorspec").getAsString());
        // another colour drops the size chosen for this one
        colours.getChildAt(0).findViewById(R.id.property_icon).performClick();
        waitOutToastPause();
        addToCart(detail);
        assertEquals("请选择尺码", toast());
        assertEquals(1, server.data.getAsJsonArray("cart").size());

        // collect, then cancel: the server's collections and the count follow
        TextView favorites = (TextView) detail.findViewById(R.id.goods_detail_favorite_text);
        // The same layout toggles: the first click collects (count 1, one server row, favorited
        // drawable), the second cancels (count 0, no rows, plain drawable).
        detail.findViewById(R.id.goods_detail_favorite_layout).performClick();
        assertTrue(waitUntil(() -> "1".equals(favorites.getText().toString())));
        assertEquals(1, server.data.getAsJsonArray("collections").size());
        assertEquals(R.drawable.topic_favorited, backgroundOf(detail, R.id.goods_detail_favorite_img));
        detail.findViewById(R.id.goods_detail_favorite_layout).performClick();
        assertTrue(waitUntil(() -> "0".equals(favorites.getText().toString())));
        assertEquals(0, server.data.getAsJsonArray("collections").size());
        assertEquals(R.drawable.topic_favorite, backgroundOf(detail, R.id.goods_detail_favorite_img));

        // a related goods opens its own detail
        GridView related = (GridView) detail.findViewById(R.id.relatedGridView);
        // Position 0 is the first related goods; the new detail is recognised by that goods' name.
        related.performItemClick(related.getAdapter().getView(0, null, related), 0, 0);
        GoodsDetailActivity other = next(GoodsDetailActivity.class);
        assertTrue(waitUntil(() -> texts(other.getWindow().getDecorView()).contains("羊毛针织连衣裙")));
    }

    @Test
    public void remarksListAndAddOneAndTheDetailCountsIt() throws Exception {
        UserInfoBean user = loginAs("13800000002", "123456");
        GoodsDetailActivity detail = openFirstGoodsOf("11", "连衣裙");
        TextView remarkCount = (TextView) detail.findViewById(R.id.goods_detail_remark_text);
        // Two remarks exist for goods 1 in the seed, and the detail shows that count before the
        // remarks screen opens.
        assertEquals("2", remarkCount.getText().toString());

        detail.findViewById(R.id.goods_detail_remark_layout).performClick();
        GoodsRemarkActivity remarks = next(GoodsRemarkActivity.class);
        View root = remarks.getWindow().getDecorView();
        assertTrue(waitUntil(() -> texts(root).containsAll(List.of("面料很舒服，颜色和图片一样。", "S码刚好，夏天穿很清爽。"))));
        // The array's size is recorded so that the new remark can be found at index seeded, since
        // the server appends it at the end.
        int seeded = server.data.getAsJsonArray("goods_comments").size();

        // an empty remark is refused on the screen and never sent
        clickText(root, "发送");
        assertEquals("请输入内容！", toast());
        assertEquals(seeded, server.data.getAsJsonArray("goods_comments").size());

        EditText input = (EditText) remarks.findViewById(R.id.topic_remark_input);
        input.setText("颜色很正，尺码标准");
        clickText(root, "发送");
        View list = remarks.findViewById(R.id.mListView);
        assertTrue(waitUntil(() -> texts(list).contains("颜色很正，尺码标准")));
        JsonObject added = server.data.getAsJsonArray("goods_comments").get(seeded).getAsJsonObject();
        assertEquals("1", added.get("goods_id").getAsString());
        assertEquals(user.user_id, added.get("user_id").getAsString());
        // The input is cleared once the remark is sent, so a second click would not resend the
        // same text.
        assertEquals("", input.getText().toString());

        // back on the detail, the remark count is the list's
        clickText(root, "返回");
        // Robolectric does not deliver activity results by itself, so the finished remarks
        // screen's result code and intent are handed to the detail by hand; the detail then shows
        // 2 + 1 = 3.
        assertTrue(remarks.isFinishing());
        shadowOf(detail).receiveResult(remarks.getIntent(), shadowOf(remarks).getResultCode(), shadowOf(remarks).getResultIntent());
        assertEquals("3", remarkCount.getText().toString());

        // twelve remarks: ten show, a pull-up brings the two oldest
        addCopies("goods_comments", 0, "comment_id", 100, 108);
        // A fresh remarks screen started with the same intent loads the enlarged list from the
        // server.
        PullToRefreshListView pulled = start(GoodsRemarkActivity.class, remarks.getIntent()).findViewById(R.id.mListView);
        assertTrue(waitUntil(() -> countOf(pulled.getRefreshableView()) == 10));
        pull(pulled, true);
        assertTrue(waitUntil(() -> countOf(pulled.getRefreshableView()) == 12));
    }

    @Test
    public void shareAsksForLoginThenOpensItsDialogWhoseMailOptionWritesAMail() throws Exception {
        // No user is logged in here, so the share click starts the login screen instead of opening
        // the share dialog.
        GoodsDetailActivity detail = openFirstGoodsOf("11", "连衣裙");
        detail.findViewById(R.id.goods_detail_share_layout).performClick();
        Intent login = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(UnLoginActivity.class.getName(), login.getComponent().getClassName());
        loginAs("13800000001", "123456");
        // Handing back RESULT_OK from the login lets the detail continue the share it was asked
        // for.
        shadowOf(detail).receiveResult(login, Activity.RESULT_OK, new Intent());

        // back from the login, the share goes on (the goods is not collected instead)
        Dialog share = ShadowDialog.getLatestDialog();
        assertTrue(share != null && share.isShowing());
        clickText(share.getWindow().getDecorView(), "邮件");
        // The mail option must start an ACTION_SENDTO intent; its target is not checked.
        assertEquals(Intent.ACTION_SENDTO, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getAction());
    }

    /** Clicks 加入购物袋 and confirms the notice the app shows first. */
    private static void addToCart(GoodsDetailActivity detail) {
        detail.findViewById(R.id.goods_detail_add_to_cart).performClick();
        Dialog notice = ShadowDialog.getLatestDialog();
        assertTrue(notice.isShowing());
        clickText(notice.getWindow().getDecorView(), "确认");
        // Idling the main looper runs whatever the confirm click posted, so the toast and server
        // state can be read straight after.
        shadowOf(Looper.getMainLooper()).idle();
    }


    private static int backgroundOf(GoodsDetailActivity detail, int id) {
        // getCreatedFromResId returns the resource id the background drawable was loaded from, so
        // it can be compared with R.drawable values.
        return shadowOf(detail.findViewById(id).getBackground()).getCreatedFromResId();
    }
}
