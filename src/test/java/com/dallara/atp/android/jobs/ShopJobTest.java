/*
 * Tests the mall's shop list and one shop's goods grid against server.data. addCopies grows the
 * shop and goods arrays so that paging can be checked: the mall loads ten shops a page and the
 * shop twenty goods, and each list's pull mode records whether more pages may follow. goodsShown()
 * reads the grid's adapter, so the order checks cover all items and not just those on screen.
 */
package com.dallara.atp.android.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dallara.atp.android.AppTestBase;
import com.dallara.atp.android.activity.GoodsDetailActivity;
import com.dallara.atp.android.activity.ShopDetailActivity;
import com.dallara.atp.android.activity.ShoppingMallActivity;
import com.dallara.atp.android.bean.CategoryGoodsBean;
import com.dallara.fulicenter.R;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The mall's shop list (ShoppingMallActivity, started directly) and a shop's goods (ShopDetailActivity). */
public class ShopJobTest extends AppTestBase {

    /**
     * Shop 2's four goods in their default, newest first order; the sorted orders below are
     * checked against it.
     */
    private static final List<String> SHOP2_GOODS = List.of("珍珠耳环", "条纹棉质T恤", "经典托特包", "真丝衬衫");

    @Test
    public void mallListsShopsAndAShopShowsItsGoods() {
        ShoppingMallActivity mall = start(ShoppingMallActivity.class);
        View screen = mall.getWindow().getDecorView();
        // The title and both shop names must show before a row is clicked.
        assertTrue(waitUntil(() -> texts(screen).containsAll(List.of("商城", "伦敦衣橱", "巴黎小馆"))));
        clickRow(screen, "巴黎小馆");
        ShopDetailActivity shop = next(ShopDetailActivity.class);
        View shopScreen = shop.getWindow().getDecorView();
        // the shop's goods only, newest first
        assertTrue(waitUntil(() -> goodsShown(shop).equals(SHOP2_GOODS)));
        assertTrue(texts(shopScreen).containsAll(List.of("巴黎小馆", "法式简约，精选真丝与皮具。")));
        assertTrue(texts(shopScreen).containsAll(List.of("珍珠耳环", "条纹棉质T恤")));
        clickRow(shopScreen, "珍珠耳环");
        // The goods click starts an activity; its intent carries the tapped item as a serialized
        // CategoryGoodsBean under "goods".
        CategoryGoodsBean goods = (CategoryGoodsBean) shadowOf(RuntimeEnvironment.getApplication())
                .getNextStartedActivity().getSerializableExtra("goods");
        assertEquals("11", goods.goods_id);
    }

    @Test
    public void mallPagesToItsEndAndShopGoodsSortByPriceAndNewness() {
        for (JsonObject shop : addCopies("shops", 0, "shop_id", 4, 12)) {
            // Each copy gets a name from its own shop_id, so the rows show distinct texts.
            shop.addProperty("shop_name", "小店" + shop.get("shop_id").getAsString());
        }
        ShoppingMallActivity mall = start(ShoppingMallActivity.class);
        PullToRefreshBase<?> list = (PullToRefreshBase<?>) mall.findViewById(R.id.mListView);
        ListView rows = (ListView) list.getRefreshableView();
        // a full page of ten keeps pulling up; the last two shops end it
        assertTrue(waitUntil(() -> countOf(rows) == 10));
        // After a full page of ten the list still allows pulling up, since more may follow.
        assertEquals(PullToRefreshBase.Mode.BOTH, list.getMode());
        pull(list, true);
        assertTrue(waitUntil(() -> countOf(rows) == 12 && !list.isRefreshing()));
        // The page of two is short, so the list drops to pull-from-start only.
        assertEquals(PullToRefreshBase.Mode.PULL_FROM_START, list.getMode());

        // Scrolls back to the top so the shop's row is laid out again, since findText only sees
        // rows on screen.
        rows.setSelection(0);
        View screen = mall.getWindow().getDecorView();
        assertTrue(waitUntil(() -> findText(screen, "巴黎小馆") != null));
        clickRow(screen, "巴黎小馆");
        ShopDetailActivity shop = next(ShopDetailActivity.class);
        View shopScreen = shop.getWindow().getDecorView();
        assertTrue(waitUntil(() -> goodsShown(shop).equals(SHOP2_GOODS)));
        // four goods are less than a page: no paging
        assertEquals(PullToRefreshBase.Mode.DISABLED, ((PullToRefreshBase<?>) shop.findViewById(R.id.mGridView)).getMode());
        // A second click on the same sort reverses the order, for price and for newness alike.
        clickText(shopScreen, "价格");
        assertTrue(waitUntil(() -> goodsShown(shop).equals(List.of("经典托特包", "真丝衬衫", "珍珠耳环", "条纹棉质T恤"))));
        clickText(shopScreen, "价格");
        assertTrue(waitUntil(() -> goodsShown(shop).equals(List.of("条纹棉质T恤", "珍珠耳环", "真丝衬衫", "经典托特包"))));
        clickText(shopScreen, "新品");
        // The first newness click gives the default order again; the second reverses it.
        assertTrue(waitUntil(() -> goodsShown(shop).equals(SHOP2_GOODS)));
        clickText(shopScreen, "新品");
        assertTrue(waitUntil(() -> goodsShown(shop).equals(List.of("真丝衬衫", "经典托特包", "条纹棉质T恤", "珍珠耳环"))));

        // nineteen goods more: after the last short page, a new sort pages again (twenty, then three)
        addCopies("goods", 2, "goods_id", 100, 118);
        clickText(shopScreen, "价格");
        assertTrue(waitUntil(() -> goodsShown(shop).size() == 20));
        pull((PullToRefreshBase<?>) shop.findViewById(R.id.mGridView), true);
        assertTrue(waitUntil(() -> goodsShown(shop).size() == 23));
    }

    /** The goods the shop's grid holds, in order. */
    private static List<String> goodsShown(ShopDetailActivity shop) {
        // The grid is the refreshable view inside the pull-to-refresh wrapper.
        AdapterView<?> grid = (AdapterView<?>) ((PullToRefreshBase<?>) shop.findViewById(R.id.mGridView)).getRefreshableView();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            Object item = grid.getAdapter().getItem(i);
            // Only CategoryGoodsBean items are named; any other item in the adapter is skipped.
            if (item instanceof CategoryGoodsBean) names.add(((CategoryGoodsBean) item).goods_name);
        }
        return names;
    }

}
