/*
 * Checks the shopping cart screen against cart lines put straight into the test server's data.
 * Each test logs a user in, adds lines to server.data's cart array, and opens the cart through a
 * category's goods screen. It then waits for the list and totals to match the server, and checks
 * the server's cart after each change. A bonus is tried two ways: picked in BonusActivity, whose
 * result is delivered to the cart by hand, and typed into the cart directly.
 */
package com.dallara.atp.android.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dallara.atp.android.AppTestBase;
import com.dallara.atp.android.activity.BonusActivity;
import com.dallara.atp.android.activity.ContentActivity;
import com.dallara.atp.android.activity.ShopCartActivity;
import com.dallara.atp.android.bean.CategoryBean;
import com.dallara.fulicenter.R;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** The cart (list, count, delete) and its bonus, against the server's cart. */
public class CartJobTest extends AppTestBase {

    @Test
    public void cartListsChangesCountDeletesAndTakesASelectedBonus() throws Exception {
        // The logged-in user's id, written onto the cart lines below.
        String userId = loginAs("13800000001", "123456").user_id;
        // Cart line rec_id 1: goods 4, colour 401, size M, one piece.
        putInCart(userId, "1", "4", "401", "M");
        putInCart(userId, "2", "1", "101", "S");
        ShopCartActivity cart = openCart();
        View root = cart.getWindow().getDecorView();
        ListView list = (ListView) cart.findViewById(R.id.cart_list);
        // Both rows are shown with their sizes only after the cart has loaded from the server.
        assertTrue(waitUntil(() -> texts(root).containsAll(List.of("条纹棉质T恤", "碎花雪纺连衣裙", "尺码：M", "尺码：S"))));

        // one more T-shirt
        String totalBefore = text(root, R.id.shop_cart_count);
        rowOf(list, "条纹棉质T恤").findViewById(R.id.shop_cart_add).performClick();
        // The server's line for goods 4 must reach two pieces, and the row must then show 2.
        assertTrue(waitUntil(() -> cartLine("4").get("goods_number").getAsInt() == 2));
        assertTrue(waitUntil(() -> text(rowOf(list, "条纹棉质T恤"), R.id.goods_number).equals("2")));
        assertNotEquals(totalBefore, text(root, R.id.shop_cart_count));

        // edit, then delete the dress
        clickText(root, "编辑");
        // Delete buttons become visible only in edit mode.
        assertTrue(waitUntil(() -> rowOf(list, "碎花雪纺连衣裙").findViewById(R.id.shop_cart_delete).getVisibility() == View.VISIBLE));
        rowOf(list, "碎花雪纺连衣裙").findViewById(R.id.shop_cart_delete).performClick();
        assertTrue(waitUntil(() -> !texts(root).contains("碎花雪纺连衣裙")));
        // Only the T-shirt line, rec_id 1, is left on the server.
        assertEquals(1, server.data.getAsJsonArray("cart").size());
        assertEquals("1", cartLine("4").get("rec_id").getAsString());

        // choose a bonus from the list and use it: 2 x 299 is over its 500 minimum
        clickText(root, "选择福丽券");
        BonusActivity bonuses = next(BonusActivity.class);
        // The rows live in the ListView inside the pull-to-refresh wrapper.
        ListView bonusList = ((PullToRefreshListView) bonuses.findViewById(R.id.list)).getRefreshableView();
        assertTrue(waitUntil(() -> texts(bonusList).containsAll(List.of("FL50", "FL200"))));
        View row = rowOf(bonusList, "FL50");
        // Clicking the row closes BonusActivity with the chosen bonus as its result.
        bonusList.performItemClick(row, bonusList.getPositionForView(row), 0);
        assertTrue(bonuses.isFinishing());
        // Robolectric does not route the result back, so the cart is given BonusActivity's result
        // code and data by hand, which fills the bonus field.
        shadowOf(cart).receiveResult(bonuses.getIntent(), shadowOf(bonuses).getResultCode(), shadowOf(bonuses).getResultIntent());
        assertEquals("FL50", text(root, R.id.bonus));
        clickText(root, "使用");
        // 使用 sends the code, and once it is accepted the code shows in bonus_sn.
        assertTrue(waitUntil(() -> text(root, R.id.bonus_sn).equals("FL50")));
        assertEquals("-¥50.00", text(root, R.id.bonus_result));
        // Real pay is the total less 50; with two shirts at 299, that is 598 - 50 = 548.
        assertEquals(yuan(root, R.id.shop_cart_count) - 50, yuan(root, R.id.real_pay), 0.001);
        // The button now offers to take the bonus back.
        assertEquals("取消使用", text(root, R.id.shop_cart_coupon_use));
    }

    @Test
    public void aBonusBelowItsMinimumIsRefused() throws Exception {
        String userId = loginAs("13800000001", "123456").user_id;
        putInCart(userId, "1", "4", "401", "M");
        ShopCartActivity cart = openCart();
        View root = cart.getWindow().getDecorView();
        assertTrue(waitUntil(() -> texts(root).contains("条纹棉质T恤")));
        // 299 is below the 500 minimum of FL50
        ((EditText) cart.findViewById(R.id.bonus)).setText("FL50");
        clickText(root, "使用");
        assertTrue(waitUntil(() -> "没有达到使用本福丽券的最低限额".equals(toast())));
        // A refused bonus leaves the real-pay line hidden and the button unchanged.
        assertEquals(View.GONE, cart.findViewById(R.id.real_pay_layout).getVisibility());
        assertEquals("使用", text(root, R.id.shop_cart_coupon_use));
    }

    @Test
    public void anEmptyCartShowsItsPromptAndNoCheckout() throws Exception {
        // No cart lines are added for this user.
        loginAs("13800000002", "123456");
        ShopCartActivity cart = openCart();
        assertTrue(waitUntil(() -> cart.findViewById(R.id.shop_cart_empty).getVisibility() == View.VISIBLE));
        assertTrue(texts(cart.getWindow().getDecorView()).contains("购物袋是空的"));
        assertEquals(View.GONE, cart.findViewById(R.id.cart_list).getVisibility());
        // No checkout button is shown for an empty cart.
        assertEquals(View.GONE, cart.findViewById(R.id.shop_cart_finish).getVisibility());
    }

    /** The cart as a goods list opens it from its bag in the title. */
    private ShopCartActivity openCart() {
        // Category 12 only serves to open a goods screen, whose title leads to the cart.
        CategoryBean category = new CategoryBean();
        category.id = "12";
        category.name = "上衣";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ContentActivity.class);
        intent.putExtra("category", category);
        ContentActivity goods = start(ContentActivity.class, intent);
        goods.findViewById(R.id.right_title).performClick();
        return next(ShopCartActivity.class);
    }

    private void putInCart(String userId, String recId, String goodsId, String colorId, String spec) {
        // Appended straight to server.data, so this must happen before the cart opens and loads.
        JsonObject line = new JsonObject();
        line.addProperty("rec_id", recId);
        line.addProperty("user_id", userId);
        line.addProperty("goods_id", goodsId);
        line.addProperty("color_id", colorId);
        line.addProperty("colorspec", spec);
        line.addProperty("goods_number", 1);
        server.data.getAsJsonArray("cart").add(line);
    }

    private JsonObject cartLine(String goodsId) {
        // Returns the first line with this goods_id, or null if there is none.
        JsonArray cart = server.data.getAsJsonArray("cart");
        for (int i = 0; i < cart.size(); i++) {
            JsonObject line = cart.get(i).getAsJsonObject();
            if (line.get("goods_id").getAsString().equals(goodsId)) return line;
        }
        return null;
    }

    /** The row of the list that shows this text. */
    private static View rowOf(ListView list, String text) {
        // Fails with every text in the list, to show what was there instead.
        View view = findText(list, text);
        if (view == null) throw new AssertionError("no row shows " + text + " in " + texts(list));
        while (view.getParent() != list) view = (View) view.getParent();
        return view;
    }

    private static String text(View in, int id) {
        return ((TextView) in.findViewById(id)).getText().toString();
    }

    private static double yuan(View in, int id) {
        // Strips the currency sign before parsing, so ¥598.00 becomes 598.0.
        return Double.parseDouble(text(in, id).replace("¥", ""));
    }
}
