/*
 * Drives the order flow end to end: cart, order placement, address management, the orders list and
 * order detail. It logs in before each test. It then sets up cart items, addresses and orders by
 * calling the stub server's ClientApi over HTTP through api(). Each test then works the screens by
 * label text and checks both what they show and what server.data holds. fillAddressDialog fills
 * and confirms whichever dialog opened last, and openRow taps an address row and runs the main
 * looper's pending work. address() finds a stored address by its consignee. Waits are needed
 * wherever a screen's answer comes from a request.
 */
package com.dallara.atp.android.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dallara.atp.android.AppTestBase;
import com.dallara.atp.android.activity.AddressManageActivity;
import com.dallara.atp.android.activity.MeActivity;
import com.dallara.atp.android.activity.OrderDetailActivity;
import com.dallara.atp.android.activity.OrderListActivity;
import com.dallara.atp.android.activity.PlaceOrderActivity;
import com.dallara.atp.android.activity.ShopCartActivity;
import com.dallara.fulicenter.R;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.URL;
import java.util.List;

/** Placing an order from the cart, the addresses, the orders list and detail. */
public class OrderJobTest extends AppTestBase {

    /**
     * Runs before each test, so every test starts logged in as the same user.
     */
    @Before
    public void login() throws Exception {
        loginAs("13800000001", "123456");
    }

    @Test
    public void placeOrderFromTheCartWithTheDefaultAddressStaysUnpaid() {
        // One item in the cart and one default address on the server, both set up before the cart
        // screen opens.
        api("cart.php?act=add&user_id=1&goods_id=4&color_id=401&color_spec=M");
        api("address.php?act=add&user_id=1&consignee=Li&district=Shanghai&address=Road1&mobile=13900000000&default=1");

        ShopCartActivity cart = start(ShopCartActivity.class);
        assertTrue(waitUntil(() -> findText(root(cart), "条纹棉质T恤") != null));
        // The finish button leads on to order placement.
        cart.findViewById(R.id.shop_cart_finish).performClick();

        PlaceOrderActivity place = next(PlaceOrderActivity.class);
        assertTrue(waitUntil(() -> findText(root(place), "Li") != null));
        // The district and street are shown joined with no separator, as "ShanghaiRoad1".
        assertTrue(texts(root(place)).contains("ShanghaiRoad1"));
        // WeChat pay is chosen, but nothing is paid here: the order is made and stays unpaid.
        clickText(root(place), "微信支付");
        clickText(root(place), "提交订单");

        // Placing the order closes the placement screen and opens the order's detail.
        assertTrue(waitUntil(() -> place.isFinishing()));
        OrderDetailActivity detail = next(OrderDetailActivity.class);
        assertTrue(waitUntil(() -> findText(root(detail), "条纹棉质T恤") != null));
        // The text list is the failure message, so a failing run shows what the screen held.
        assertTrue(texts(root(detail)).toString(), texts(root(detail)).contains("订单状态：未付款，未发货"));

        JsonArray orders = server.data.getAsJsonArray("orders");
        assertEquals(1, orders.size());
        JsonObject order = orders.get(0).getAsJsonObject();
        // Status "0" is the unpaid state the detail screen shows.
        assertEquals("0", order.get("order_status").getAsString());
        assertEquals("6", order.get("pay_id").getAsString());
        assertEquals("Li", order.get("consignee").getAsString());
        // Submitting the order empties the cart on the server.
        assertEquals(0, server.data.getAsJsonArray("cart").size());
    }

    @Test
    public void addressesFromMeAddEditAndSetDefault() {
        MeActivity me = start(MeActivity.class);
        me.findViewById(R.id.me_address_item).performClick();
        AddressManageActivity manage = next(AddressManageActivity.class);
        // The static address list is set once the screen's list request has answered.
        assertTrue(waitUntil(() -> AddressManageActivity.addressList != null));

        clickText(root(manage), "+");
        fillAddressDialog("Li", "Shanghai", "Road1", "13900000000", false);
        assertTrue(waitUntil(() -> findText(root(manage), "Li") != null));
        clickText(root(manage), "+");
        fillAddressDialog("Wang", "Beijing", "Road2", "13900000001", true);
        assertTrue(waitUntil(() -> findText(root(manage), "Wang") != null));
        // Only the second address was added with its default box checked, so it alone is the
        // default.
        assertEquals("0", address("Li").get("is_default").getAsString());
        assertEquals("1", address("Wang").get("is_default").getAsString());

        // A tap on a row opens its edit panel; the dialog comes filled with the address.
        openRow(manage, 0);
        clickText(root(manage), "编辑");
        // The latest dialog is the edit dialog just opened, filled from the row.
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Road1", text(dialog, R.id.address_address));
        ((EditText) dialog.findViewById(R.id.address_address)).setText("Road9");
        clickText(dialog.getWindow().getDecorView(), "确定");
        assertTrue(waitUntil(() -> findText(root(manage), "Road9") != null));
        assertEquals("Road9", address("Li").get("address").getAsString());

        // Set as default, on the panel still open for row 0; the server must then clear the other
        // address's flag.
        clickText(root(manage), "设为默认");
        assertTrue(waitUntil(() -> "1".equals(address("Li").get("is_default").getAsString())));
        assertEquals("0", address("Wang").get("is_default").getAsString());
        // The static default is refreshed from the server's answer, so it is waited on too.
        assertTrue(waitUntil(() -> AddressManageActivity.getDefaultAddress() != null
                && "Li".equals(AddressManageActivity.getDefaultAddress().consignee)));
        // Exactly one row carries the default marker.
        assertEquals(1, count(texts(root(manage)), "默认地址"));
    }

    @Test
    public void placingAnOrderWithoutAddressAsksForOneAndTakesTheChosenOne() {
        api("cart.php?act=add&user_id=1&goods_id=4&color_id=401&color_spec=M");
        ShopCartActivity cart = start(ShopCartActivity.class);
        assertTrue(waitUntil(() -> findText(root(cart), "条纹棉质T恤") != null));
        cart.findViewById(R.id.shop_cart_finish).performClick();
        PlaceOrderActivity place = next(PlaceOrderActivity.class);
        // Waiting on the static list makes sure the address lookup has answered before submitting.
        assertTrue(waitUntil(() -> AddressManageActivity.addressList != null));

        clickText(root(place), "提交订单");
        // With no address chosen the submit is refused with a toast, and no order reaches the
        // server.
        assertEquals("请选择送货地址", toast());
        assertEquals(0, server.data.getAsJsonArray("orders").size());

        // The address header opens the address list to choose from; a new address is added there.
        clickText(root(place), "请选择收货地址");
        AddressManageActivity manage = next(AddressManageActivity.class);
        // the screen takes no new address until its own list has answered (its progress shows till then)
        assertTrue(waitUntil(() -> ((View) manage.findViewById(R.id.progressbar).getParent()).getVisibility() == View.GONE));
        clickText(root(manage), "+");
        fillAddressDialog("Li", "Shanghai", "Road1", "13900000000", false);
        assertTrue(waitUntil(() -> findText(root(manage), "Li") != null));
        // On a screen opened for choosing, a row tap finishes it with that address instead of
        // opening the edit panel.
        openRow(manage, 0);
        assertTrue(manage.isFinishing());
        // Robolectric does not pass results back by itself, so the request intent and the manage
        // screen's result are handed to the placement screen by hand.
        shadowOf(place).receiveResult(shadowOf(place).getNextStartedActivityForResult().intent,
                shadowOf(manage).getResultCode(), shadowOf(manage).getResultIntent());
        assertTrue(texts(root(place)).contains("ShanghaiRoad1"));

        clickText(root(place), "提交订单");
        assertTrue(waitUntil(() -> server.data.getAsJsonArray("orders").size() == 1));
        assertEquals("Li", server.data.getAsJsonArray("orders").get(0).getAsJsonObject().get("consignee").getAsString());
    }

    @Test
    public void anAddressWithAnEmptyRequiredFieldIsRefusedAndDeletingTheDefaultLeavesAnother() {
        api("address.php?act=add&user_id=1&consignee=Li&district=Shanghai&address=Road1&mobile=13900000000&default=1");
        api("address.php?act=add&user_id=1&consignee=Wang&district=Beijing&address=Road2&mobile=13900000001&default=0");
        AddressManageActivity manage = start(AddressManageActivity.class);
        assertTrue(waitUntil(() -> findText(root(manage), "Wang") != null));

        clickText(root(manage), "+");
        // An empty district is refused with a toast; the dialog stays open with what was typed,
        // and nothing is stored.
        fillAddressDialog("Zhao", "", "Road3", "13900000002", false);
        assertEquals("请输入省份/城市", toast());
        assertTrue(waitUntil(() -> ShadowDialog.getLatestDialog().isShowing()));
        assertEquals("Zhao", text(ShadowDialog.getLatestDialog(), R.id.address_consignee));
        assertEquals(2, server.data.getAsJsonArray("addresses").size());
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "取消");

        // Li is the default: deleting it leaves Wang as the user's default, which the order screen takes.
        openRow(manage, 0);
        clickText(root(manage), "删除");
        assertTrue(waitUntil(() -> findText(root(manage), "Li") == null));
        assertEquals(1, server.data.getAsJsonArray("addresses").size());
        // The server makes the remaining address the default.
        assertEquals("1", address("Wang").get("is_default").getAsString());

        api("cart.php?act=add&user_id=1&goods_id=4&color_id=401&color_spec=M");
        ShopCartActivity cart = start(ShopCartActivity.class);
        assertTrue(waitUntil(() -> findText(root(cart), "条纹棉质T恤") != null));
        cart.findViewById(R.id.shop_cart_finish).performClick();
        PlaceOrderActivity place = next(PlaceOrderActivity.class);
        // The placement screen takes the new default without being asked.
        assertTrue(waitUntil(() -> findText(root(place), "Wang") != null));
    }

    @Test
    public void ordersListFromMeOpensAnOrdersDetail() {
        api("address.php?act=add&user_id=1&consignee=Li&district=Shanghai&address=Road1&mobile=13900000000&default=1");
        api("cart.php?act=add&user_id=1&goods_id=4&color_id=401&color_spec=M");
        // Each buy turns the current cart into an order for address 1, so the two orders hold one
        // item each.
        api("cart.php?act=buy&user_id=1&address_id=1&pay_id=4&bonus_sn=&use_integralpoints=0");
        api("cart.php?act=add&user_id=1&goods_id=6&color_id=601&color_spec=S");
        api("cart.php?act=buy&user_id=1&address_id=1&pay_id=4&bonus_sn=&use_integralpoints=0");
        String firstSn = server.data.getAsJsonArray("orders").get(0).getAsJsonObject().get("order_sn").getAsString();
        // a status the app has no words for shows none
        JsonObject second = server.data.getAsJsonArray("orders").get(1).getAsJsonObject();
        // The status is changed straight in the server's data, which the server then serves to the
        // list.
        second.addProperty("order_status", "2");

        MeActivity me = start(MeActivity.class);
        me.findViewById(R.id.me_orderlist_item).performClick();
        OrderListActivity list = next(OrderListActivity.class);
        assertTrue(waitUntil(() -> findText(root(list), "订单号：" + firstSn) != null));
        assertTrue(findText(root(list), "订单号：" + second.get("order_sn").getAsString()) != null);
        // Only the first order, with status "0", shows the status text; the second, with "2",
        // shows none.
        assertEquals(1, count(texts(root(list)), "订单状态：未付款，未发货"));

        // Newest first: the first order is the second row.
        ListView rows = list.findViewById(R.id.list);
        // Rows are newest first, so child 1 is the first order; 1 is passed as both position and
        // id.
        rows.performItemClick(rows.getChildAt(1), 1, 1);
        OrderDetailActivity detail = next(OrderDetailActivity.class);
        assertTrue(waitUntil(() -> findText(root(detail), "条纹棉质T恤") != null));
        assertTrue(texts(root(detail)).containsAll(List.of("订单号：" + firstSn, "订单金额：349.00", "Li", "ShanghaiRoad1")));
        // The second order's item must not appear in the first order's detail.
        assertTrue(findText(root(detail), "牛仔A字裙") == null);
    }

    private void fillAddressDialog(String consignee, String district, String address, String mobile, boolean isDefault) {
        // Works on the dialog opened last, so it must be called straight after the dialog is
        // opened.
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.address_consignee)).setText(consignee);
        ((EditText) dialog.findViewById(R.id.address_district)).setText(district);
        ((EditText) dialog.findViewById(R.id.address_address)).setText(address);
        ((EditText) dialog.findViewById(R.id.address_mobile)).setText(mobile);
        ((CheckBox) dialog.findViewById(R.id.address_default)).setChecked(isDefault);
        // Confirming sends the request without waiting; callers wait for its effect.
        clickText(dialog.getWindow().getDecorView(), "确定");
    }

    private static void openRow(AddressManageActivity manage, int position) {
        ListView list = manage.findViewById(R.id.address_list);
        // The position is passed as the item id as well.
        list.performItemClick(list.getChildAt(position), position, position);
        // Idling the main looper runs the work the tap posted, such as showing the panel or
        // finishing, before returning.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private static String text(android.app.Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /**
     * Counts exact matches only, not texts that merely contain it.
     */
    private static int count(List<String> texts, String text) {
        int n = 0;
        for (String t : texts) if (t.equals(text)) n++;
        return n;
    }

    /**
     * Returns the first stored address with that consignee, or null when there is none.
     */
    private JsonObject address(String consignee) {
        for (JsonElement a : server.data.getAsJsonArray("addresses")) {
            if (a.getAsJsonObject().get("consignee").getAsString().equals(consignee)) return a.getAsJsonObject();
        }
        return null;
    }

    private static View root(android.app.Activity activity) {
        return activity.getWindow().getDecorView();
    }

    /** Sets the server's state up the way the other screens would, through its API. */
    private void api(String pathAndQuery) {
        try (InputStream in = new URL(server.baseUrl() + "/ClientApi/" + pathAndQuery).openStream()) {
            String content = new String(in.readAllBytes(), "UTF-8");
            // The body must hold the quoted key "success"; the body itself is the failure message.
            assertTrue(content, content.contains("\"success\""));
        } catch (java.io.IOException e) {
            // I/O failures become an AssertionError, failing the test without a throws clause on
            // callers.
            throw new AssertionError(e);
        }
    }
}
