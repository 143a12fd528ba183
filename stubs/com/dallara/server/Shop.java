/*
 * Part of the stand-in for the app's server: the shop. category.php, goods.php, shop.php,
 * tags.php (banners, hot categories, hot keywords), cart.php, bonus.php, order.php, address.php,
 * wx_get_prepay_id.php, and the goods collections of user.php (Users hands those acts over).
 * State: the seed keys categories, goods, goods_comments, shops, banners, banner_recommends,
 * hot_goods_categories, hot_keywords, bonuses, cart, orders, addresses, collections.
 * Prices are kept as plain numbers in the data ("1280.00") and answered as the screens show them.
 */
package com.dallara.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

class Shop implements ApiServer.Api {
    private final ApiServer server;

    Shop(ApiServer server) {
        this.server = server;
    }

    @Override
    public JsonElement handle(String act, ApiServer.Request request) throws Exception {
        String file = request.path.replaceAll("^.*/", "").replaceAll("\\.php$", "");
        switch (file) {
            case "category":
                return categoryAct(act, request);
            case "goods":
                return goodsAct(act, request);
            case "shop":
                return shopAct(act, request);
            case "tags":
                return tagsAct(act, request);
            case "cart":
                return cartAct(act, request);
            case "bonus":
                return bonusAct(act, request);
            case "order":
                return orderAct(act, request);
            case "address":
                return addressAct(act, request);
            case "wx_get_prepay_id":
                return "prepay_id".equals(act) ? prepay() : null;
            case "user":
                return collectionAct(act, request);
        }
        return null;
    }

    // ---- category.php ----

    private JsonElement categoryAct(String act, ApiServer.Request r) {
        switch (act) {
            case "search_category_list": {
                JsonArray info = new JsonArray();
                for (JsonElement c : list("categories")) info.add(categoryView(c.getAsJsonObject()));
                return ApiServer.success(info);
            }
            case "search_category_child_list": {
                JsonObject c = category(r.param("c_id"));
                if (c == null) return ApiServer.fail("分类不存在");
                List<JsonObject> children = objects(c.getAsJsonArray("children"));
                int pageNum = pageNum(r);
                JsonArray childInfo = new JsonArray();
                for (JsonObject child : page(children, r.intParam("page", 1), pageNum)) {
                    JsonObject s = new JsonObject();
                    s.addProperty("id", str(child, "id"));
                    s.addProperty("name", str(child, "name"));
                    s.addProperty("title", str(child, "title"));
                    s.addProperty("description", str(child, "description"));
                    s.addProperty("imageurl", server.url(str(child, "imageurl")));
                    s.addProperty("url", "");
                    childInfo.add(s);
                }
                JsonObject info = new JsonObject();
                info.addProperty("total_page_num", String.valueOf(pages(children.size(), pageNum)));
                info.addProperty("total_child_num", String.valueOf(children.size()));
                info.add("child_info", childInfo);
                return ApiServer.success(info);
            }
            case "search_category_goods_list": {
                String cId = r.param("c_id").trim();
                List<JsonObject> goods = new ArrayList<>();
                String catName;
                if (cId.isEmpty() || "0".equals(cId)) {
                    goods.addAll(objects(list("goods")));
                    catName = "全部";
                } else if ("hot_top10_goods_list".equals(cId)) {
                    goods.addAll(objects(list("goods")));
                    goods.sort(Comparator.comparingInt((JsonObject g) -> -favoriteCount(str(g, "goods_id")))
                            .thenComparingLong(g -> -num(g, "is_hot")));
                    if (goods.size() > 10) goods = new ArrayList<>(goods.subList(0, 10));
                    catName = "热销TOP10";
                } else {
                    JsonObject c = category(cId);
                    if (c == null) return ApiServer.fail("分类不存在");
                    List<String> ids = new ArrayList<>();
                    ids.add(cId);
                    for (JsonObject child : objects(c.getAsJsonArray("children"))) ids.add(str(child, "id"));
                    for (JsonObject g : objects(list("goods"))) {
                        for (JsonElement id : g.getAsJsonArray("cat_ids")) {
                            if (ids.contains(id.getAsString())) {
                                goods.add(g);
                                break;
                            }
                        }
                    }
                    catName = str(c, "name");
                }
                return goodsPage(filter(goods, r.param("key")), r, cId, catName);
            }
            case "search_featured_goods_list":
                return goodsPage(flagged("is_hot"), r, "", "热门商品");
            case "search_recommend_goods_list":
                return goodsPage(flagged("is_recommended"), r, "-100", "推荐商品");
            case "search_promote_goods_list":
                return goodsPage(flagged("is_promote"), r, "", "促销商品");
        }
        return null;
    }

    private JsonObject categoryView(JsonObject c) {
        JsonObject v = new JsonObject();
        v.addProperty("id", str(c, "id"));
        v.addProperty("name", str(c, "name"));
        v.addProperty("title", str(c, "title"));
        v.addProperty("description", str(c, "description"));
        v.addProperty("imageurl", server.url(str(c, "imageurl")));
        v.addProperty("url", "");
        JsonArray children = new JsonArray();
        for (JsonObject child : objects(c.getAsJsonArray("children"))) children.add(categoryView(child));
        v.add("cat_id", children);
        return v;
    }

    private JsonObject category(String id) {
        for (JsonObject c : objects(list("categories"))) {
            if (str(c, "id").equals(id)) return c;
            for (JsonObject child : objects(c.getAsJsonArray("children"))) {
                if (str(child, "id").equals(id)) return child;
            }
        }
        return null;
    }

    private List<JsonObject> flagged(String flag) {
        List<JsonObject> goods = new ArrayList<>();
        for (JsonObject g : objects(list("goods"))) {
            if (num(g, flag) == 1) goods.add(g);
        }
        return goods;
    }

    private static List<JsonObject> filter(List<JsonObject> goods, String key) {
        key = key.trim();
        if (key.isEmpty()) return goods;
        List<JsonObject> found = new ArrayList<>();
        String lower = key.toLowerCase(Locale.ROOT);
        for (JsonObject g : goods) {
            String text = (str(g, "goods_name") + " " + str(g, "english_name") + " " + str(g, "keywords") + " "
                    + str(g, "goods_brief")).toLowerCase(Locale.ROOT);
            if (text.contains(lower)) found.add(g);
        }
        return found;
    }

    /** order_price: 1 price low to high, 2 high to low, 3 oldest first, 4 newest first, else as stored. */
    private static void sort(List<JsonObject> goods, int order) {
        switch (order) {
            case 1:
                goods.sort(Comparator.comparingDouble(g -> price(g, "rank_price")));
                break;
            case 2:
                goods.sort(Comparator.comparingDouble(g -> -price(g, "rank_price")));
                break;
            case 3:
                goods.sort(Comparator.comparingLong(g -> num(g, "add_time")));
                break;
            case 4:
                goods.sort(Comparator.comparingLong(g -> -num(g, "add_time")));
                break;
        }
    }

    /** One page of goods in the shape of the category goods list (info.goods...). */
    private JsonObject goodsPage(List<JsonObject> goods, ApiServer.Request r, String catId, String catName) {
        goods = new ArrayList<>(goods);
        sort(goods, r.intParam("order_price", 0));
        int pageNum = pageNum(r);
        int page = Math.max(1, r.intParam("page", 1));
        JsonArray items = new JsonArray();
        int i = (page - 1) * pageNum;
        for (JsonObject g : page(goods, page, pageNum)) items.add(goodsItem(g, i++, ""));
        JsonObject info = new JsonObject();
        info.add("goods", items);
        info.addProperty("url", false);
        info.addProperty("total_goods_num", goods.size());
        info.addProperty("total_page_num", pages(goods.size(), pageNum));
        info.addProperty("cat_name", catName);
        info.addProperty("cat_id", catId);
        return ApiServer.success(info);
    }

    /** A goods in a list: the fields of the category goods bean (and of the hot goods item). */
    private JsonObject goodsItem(JsonObject g, int index, String recId) {
        String id = str(g, "goods_id");
        JsonObject first = firstProperty(g);
        JsonObject v = new JsonObject();
        v.addProperty("goods_id", id);
        v.addProperty("goods_name", str(g, "goods_name"));
        v.addProperty("english_name", str(g, "english_name"));
        v.addProperty("goods_from", str(g, "goods_from"));
        v.addProperty("weblink", str(g, "weblink"));
        v.addProperty("description", str(g, "goods_brief"));
        v.addProperty("colorid", first == null ? 0 : (int) num(first, "colorid"));
        v.addProperty("colorcode", first == null ? "" : str(first, "colorcode"));
        v.addProperty("colorname", first == null ? "" : str(first, "colorname"));
        v.addProperty("colorurl", first == null ? "" : str(first, "colorurl"));
        v.addProperty("is_recommended", num(g, "is_recommended"));
        v.addProperty("i", index);
        v.addProperty("goods_img", server.url(str(g, "goods_img")));
        v.addProperty("thumb", server.url(str(g, "thumb")));
        v.addProperty("currency_price", yuan(price(g, "currency_price")));
        v.addProperty("shop_price", str(g, "shop_price"));
        v.addProperty("service_price", yuan(price(g, "service_price")));
        v.addProperty("shipping_price", yuan(price(g, "shipping_price")));
        v.addProperty("is_promote", num(g, "is_promote"));
        v.addProperty("promote_price", num(g, "is_promote") == 1 ? yuan(price(g, "promote_price")) : "");
        v.addProperty("rank_price", yuan(price(g, "rank_price")));
        v.add("albums", first == null ? new JsonArray() : albums(first));
        v.addProperty("add_time", num(g, "add_time"));
        v.addProperty("rec_id", recId);
        v.addProperty("favorite_count", String.valueOf(favoriteCount(id)));
        v.addProperty("is_favorited", recId.isEmpty() ? "0" : "1");
        v.addProperty("is_on_sale", num(g, "is_on_sale"));
        v.addProperty("is_on_expired", 0);
        return v;
    }

    private JsonArray albums(JsonObject property) {
        JsonArray out = new JsonArray();
        for (JsonObject a : objects(property.getAsJsonArray("albums"))) {
            JsonObject v = new JsonObject();
            v.addProperty("img_id", str(a, "img_id"));
            v.addProperty("img_desc", str(a, "img_desc"));
            v.addProperty("img_url", server.url(str(a, "img_url")));
            v.addProperty("thumb_url", server.url(str(a, "thumb_url")));
            out.add(v);
        }
        return out;
    }

    private static JsonObject firstProperty(JsonObject g) {
        List<JsonObject> properties = objects(g.getAsJsonArray("properties"));
        return properties.isEmpty() ? null : properties.get(0);
    }

    private static JsonObject property(JsonObject g, String colorId) {
        for (JsonObject p : objects(g.getAsJsonArray("properties"))) {
            if (str(p, "colorid").equals(colorId)) return p;
        }
        return null;
    }

    // ---- goods.php ----

    private JsonElement goodsAct(String act, ApiServer.Request r) {
        switch (act) {
            case "goods_detail": {
                JsonObject g = find("goods", "goods_id", r.param("goods_id"));
                return g == null ? ApiServer.fail("商品不存在") : ApiServer.success(goodsDetail(g));
            }
            case "related_goods": {
                JsonObject g = find("goods", "goods_id", r.param("goods_id"));
                if (g == null) return ApiServer.fail("商品不存在");
                JsonArray related = new JsonArray();
                for (JsonObject other : objects(list("goods"))) {
                    if (other == g || related.size() >= 6 || !shareCategory(g, other)) continue;
                    JsonObject v = new JsonObject();
                    v.addProperty("goods_id", str(other, "goods_id"));
                    v.addProperty("goods_name", str(other, "goods_name"));
                    v.addProperty("goods_english_name", str(other, "english_name"));
                    v.addProperty("goods_thumb", server.url(str(other, "thumb")));
                    v.addProperty("currency_price", yuan(price(other, "currency_price")));
                    v.addProperty("shop_price", str(other, "shop_price"));
                    v.addProperty("service_price", yuan(price(other, "service_price")));
                    v.addProperty("shipping_price", yuan(price(other, "shipping_price")));
                    v.addProperty("is_promote", num(other, "is_promote"));
                    v.addProperty("promote_price", num(other, "is_promote") == 1 ? yuan(price(other, "promote_price")) : "");
                    v.addProperty("rank_price", yuan(price(other, "rank_price")));
                    related.add(v);
                }
                return ApiServer.success(related);
            }
            case "comment_list":
            case "comment_list_new": {
                String goodsId = r.param("goods_id");
                if (find("goods", "goods_id", goodsId) == null) return ApiServer.fail("商品不存在");
                boolean newer = "comment_list_new".equals(act);
                long from = r.intParam("from_id", 0);
                int count = newer ? Integer.MAX_VALUE : r.intParam("count", 10);
                List<JsonObject> comments = objects(list("goods_comments"));
                comments.sort(Comparator.comparingLong(c -> -num(c, "comment_id")));
                JsonArray info = new JsonArray();
                for (JsonObject c : comments) {
                    if (!str(c, "goods_id").equals(goodsId)) continue;
                    long id = num(c, "comment_id");
                    if (newer ? id <= from : (from > 0 && id >= from)) continue;
                    if (info.size() >= count) break;
                    info.add(commentView(c));
                }
                return ApiServer.success(info);
            }
            case "add_comment": {
                String goodsId = r.param("goods_id");
                String userId = r.param("user_id");
                String content = r.param("content").trim();
                if (users().user(userId) == null) return ApiServer.fail("请先登录");
                if (find("goods", "goods_id", goodsId) == null) return ApiServer.fail("商品不存在");
                if (content.isEmpty()) return ApiServer.fail("请输入内容！");
                JsonObject c = new JsonObject();
                c.addProperty("comment_id", String.valueOf(nextId("goods_comments", "comment_id")));
                c.addProperty("goods_id", goodsId);
                c.addProperty("user_id", userId);
                c.addProperty("content", content);
                c.addProperty("add_time", now());
                list("goods_comments").add(c);
                return ApiServer.success(commentView(c));
            }
        }
        return null;
    }

    private static boolean shareCategory(JsonObject a, JsonObject b) {
        for (JsonElement x : a.getAsJsonArray("cat_ids")) {
            for (JsonElement y : b.getAsJsonArray("cat_ids")) {
                if (x.getAsString().equals(y.getAsString())) return true;
            }
        }
        return false;
    }

    private JsonObject goodsDetail(JsonObject g) {
        String id = str(g, "goods_id");
        boolean promote = num(g, "is_promote") == 1;
        double currency = price(g, "currency_price");
        double rank = price(g, "rank_price");
        JsonObject shop = find("shops", "shop_id", str(g, "shop_id"));
        int comments = 0;
        for (JsonObject c : objects(list("goods_comments"))) {
            if (str(c, "goods_id").equals(id)) comments++;
        }
        JsonObject v = new JsonObject();
        v.addProperty("goods_id", id);
        v.addProperty("goods_sn", str(g, "goods_sn"));
        v.addProperty("goods_name", str(g, "goods_name"));
        v.addProperty("goods_english_name", str(g, "english_name"));
        v.addProperty("goods_brief", str(g, "goods_brief"));
        v.addProperty("goods_desc", str(g, "goods_brief") + " " + str(g, "goods_information"));
        v.addProperty("goods_information", str(g, "goods_information"));
        v.addProperty("description", str(g, "goods_brief"));
        v.addProperty("model_description", str(g, "model_description"));
        v.addProperty("keywords", str(g, "keywords"));
        v.addProperty("cat_id", g.getAsJsonArray("cat_ids").get(0).getAsString());
        v.addProperty("goods_from", str(g, "goods_from"));
        v.addProperty("weblink", str(g, "weblink"));
        v.addProperty("goods_number", String.valueOf(num(g, "goods_number")));
        v.addProperty("add_time", String.valueOf(num(g, "add_time")));
        v.addProperty("goods_img", server.url(str(g, "goods_img")));
        v.addProperty("goods_thumb", server.url(str(g, "thumb")));
        v.addProperty("currency_price", yuan(currency));
        v.addProperty("shop_price", str(g, "shop_price"));
        v.addProperty("shop_price_formated", "£" + str(g, "shop_price"));
        v.addProperty("rank_price", yuan(rank));
        v.addProperty("is_promote", promote ? 1 : 0);
        v.addProperty("promote_price", promote ? yuan(price(g, "promote_price")) : "");
        v.addProperty("saving", yuan(currency - rank));
        v.addProperty("percentage", Math.round(rank * 100 / currency) + "%");
        v.addProperty("shipping_price", yuan(price(g, "shipping_price")));
        v.addProperty("service_price", yuan(price(g, "service_price")));
        v.addProperty("arrive_price", yuan(rank + price(g, "shipping_price") + price(g, "service_price")));
        v.addProperty("is_on_sale", String.valueOf(num(g, "is_on_sale")));
        v.addProperty("is_on_expired", "0");
        v.addProperty("integral", 0);
        v.addProperty("bonus_money", 0);
        v.addProperty("support_count", favoriteCount(id));
        v.addProperty("supported", 0);
        v.addProperty("comment_count", String.valueOf(comments));
        v.addProperty("remark_count", comments);
        v.addProperty("commented", 0);
        v.addProperty("share_count", "0");
        v.addProperty("shared", "0");
        v.addProperty("share_url", "http://www.shop.example/goods.php?id=" + id);
        v.addProperty("edit_name", shop == null ? "" : str(shop, "shop_name"));
        v.addProperty("edit_avatar", shop == null ? "" : server.url(str(shop, "avatar")));
        JsonArray properties = new JsonArray();
        JsonArray showImg = new JsonArray();
        for (JsonObject p : objects(g.getAsJsonArray("properties"))) {
            JsonObject pv = new JsonObject();
            for (String k : new String[]{"colorid", "colorname", "colorcode", "colorurl", "colorspec", "goods_attr_id"}) {
                pv.addProperty(k, str(p, k));
            }
            pv.addProperty("colorimg", server.url(str(p, "colorimg")));
            JsonArray albums = albums(p);
            pv.add("albums", albums);
            if (showImg.size() == 0) {
                for (JsonElement a : albums) showImg.add(a.getAsJsonObject().get("img_url"));
            }
            properties.add(pv);
        }
        v.add("properties", properties);
        v.add("show_img", showImg);
        v.add("tags", new JsonArray());
        v.add("tags_icon", new JsonArray());
        v.add("comments", new JsonArray());
        return v;
    }

    private JsonObject commentView(JsonObject c) {
        JsonObject u = users().user(str(c, "user_id"));
        String name = u == null ? str(c, "user_name") : displayName(u);
        String avatar = u == null ? str(c, "avatar") : str(u, "avatar");
        JsonObject v = new JsonObject();
        v.addProperty("comment_id", str(c, "comment_id"));
        v.addProperty("id_value", str(c, "goods_id"));
        v.addProperty("user_id", str(c, "user_id"));
        v.addProperty("user_name", name);
        v.addProperty("nick_name", name);
        v.addProperty("avatar", server.url(avatar));
        v.addProperty("content", str(c, "content"));
        v.addProperty("add_time", time(num(c, "add_time")));
        return v;
    }

    private static String displayName(JsonObject u) {
        for (String k : new String[]{"nick", "nick_name", "user_name"}) {
            if (!str(u, k).isEmpty()) return str(u, k);
        }
        return "";
    }

    // ---- shop.php ----

    private JsonElement shopAct(String act, ApiServer.Request r) {
        switch (act) {
            case "list": {
                String key = r.param("key").trim();
                String from = r.param("from_id").trim();
                int count = r.intParam("count", 10);
                boolean started = from.isEmpty() || "0".equals(from) || find("shops", "shop_id", from) == null;
                JsonArray info = new JsonArray();
                for (JsonObject s : objects(list("shops"))) {
                    if (!started) {
                        started = str(s, "shop_id").equals(from);
                        continue;
                    }
                    if (!key.isEmpty() && !(str(s, "shop_name") + str(s, "description")).contains(key)) continue;
                    if (info.size() >= count) break;
                    info.add(shopView(s));
                }
                return ApiServer.success(info);
            }
            case "info": {
                JsonObject s = find("shops", "shop_id", r.param("shop_id"));
                return s == null ? ApiServer.fail("店铺不存在") : ApiServer.success(shopView(s));
            }
            case "search_shop_goods_list": {
                JsonObject s = find("shops", "shop_id", r.param("c_id"));
                if (s == null) return ApiServer.fail("店铺不存在");
                List<JsonObject> goods = new ArrayList<>();
                for (JsonObject g : objects(list("goods"))) {
                    if (str(g, "shop_id").equals(str(s, "shop_id"))) goods.add(g);
                }
                return goodsPage(filter(goods, r.param("key")), r, str(s, "shop_id"), str(s, "shop_name"));
            }
        }
        return null;
    }

    private JsonObject shopView(JsonObject s) {
        JsonObject v = new JsonObject();
        v.addProperty("shop_id", str(s, "shop_id"));
        v.addProperty("shop_name", str(s, "shop_name"));
        v.addProperty("user_name", str(s, "user_name"));
        v.addProperty("description", str(s, "description"));
        v.addProperty("avatar", server.url(str(s, "avatar")));
        v.addProperty("shop_banner", server.url(str(s, "shop_banner")));
        return v;
    }

    // ---- tags.php ----

    private JsonElement tagsAct(String act, ApiServer.Request r) throws Exception {
        switch (act) {
            case "banner": {
                String type = r.param("type").isEmpty() ? "1" : r.param("type");
                JsonArray items = new JsonArray();
                for (JsonObject b : objects(list("banners"))) {
                    if (!str(b, "type").equals(type)) continue;
                    JsonObject v = new JsonObject();
                    v.addProperty("banner_id", str(b, "banner_id"));
                    v.addProperty("title", str(b, "title"));
                    v.addProperty("target_type", num(b, "target_type"));
                    v.addProperty("target_id", str(b, "target_id"));
                    v.addProperty("target_url", str(b, "target_url"));
                    v.addProperty("duration", num(b, "duration"));
                    v.addProperty("banner_image", server.url(str(b, "banner_image")));
                    items.add(v);
                }
                JsonArray recommend = new JsonArray();
                for (JsonObject c : objects(list("banner_recommends"))) {
                    if (!str(c, "type").equals(type)) continue;
                    JsonObject v = new JsonObject();
                    v.addProperty("cat_id", str(c, "cat_id"));
                    v.addProperty("cat_name", str(c, "cat_name"));
                    v.addProperty("cat_image", server.url(str(c, "cat_image")));
                    // a slot opens its category's goods, as a banner of target type 10 does
                    v.addProperty("target_type", 10);
                    v.addProperty("target_id", str(c, "cat_id"));
                    v.addProperty("title", str(c, "cat_name"));
                    recommend.add(v);
                }
                JsonObject info = new JsonObject();
                info.add("items", items);
                info.add("recommend", recommend);
                return ApiServer.success(info);
            }
            case "hot_goods_category": {
                JsonArray info = new JsonArray();
                for (JsonElement id : list("hot_goods_categories")) {
                    JsonObject c = category(id.getAsString());
                    if (c == null) continue;
                    JsonObject v = new JsonObject();
                    v.addProperty("id", str(c, "id"));
                    v.addProperty("name", str(c, "name"));
                    v.addProperty("title", str(c, "title"));
                    v.addProperty("description", str(c, "description"));
                    v.addProperty("imageurl", server.url(str(c, "imageurl")));
                    v.addProperty("url", "");
                    info.add(v);
                }
                return ApiServer.success(info);
            }
            case "hot_keywords":
                return ApiServer.success(list("hot_keywords").deepCopy());
        }
        // the topic keywords (hot_topic_keywords) are the topics part's
        ApiServer.Api topics = server.api("topic");
        return topics == null ? null : topics.handle(act, r);
    }

    // ---- cart.php ----

    private JsonElement cartAct(String act, ApiServer.Request r) {
        String userId = r.param("user_id");
        if (users().user(userId) == null) return ApiServer.fail("请先登录");
        switch (act) {
            case "add": {
                JsonObject g = find("goods", "goods_id", r.param("goods_id"));
                if (g == null) return ApiServer.fail("商品不存在");
                JsonObject p = r.param("color_id").isEmpty() ? firstProperty(g) : property(g, r.param("color_id"));
                if (p == null) return ApiServer.fail("请选择颜色");
                String spec = r.param("color_spec").trim();
                List<String> specs = new ArrayList<>();
                for (String s : str(p, "colorspec").split(",")) {
                    if (!s.trim().isEmpty()) specs.add(s.trim());
                }
                if (specs.isEmpty()) spec = "";
                else if (!specs.contains(spec)) return ApiServer.fail("请选择尺码");
                JsonObject line = null;
                for (JsonObject c : cartOf(userId)) {
                    if (str(c, "goods_id").equals(str(g, "goods_id")) && str(c, "color_id").equals(str(p, "colorid"))
                            && str(c, "colorspec").equals(spec)) line = c;
                }
                if (line == null) {
                    line = new JsonObject();
                    line.addProperty("rec_id", String.valueOf(nextId("cart", "rec_id")));
                    line.addProperty("user_id", userId);
                    line.addProperty("goods_id", str(g, "goods_id"));
                    line.addProperty("color_id", str(p, "colorid"));
                    line.addProperty("colorspec", spec);
                    line.addProperty("goods_number", 1);
                    list("cart").add(line);
                } else {
                    line.addProperty("goods_number", num(line, "goods_number") + 1);
                }
                JsonObject info = new JsonObject();
                info.addProperty("rec_id", str(line, "rec_id"));
                info.addProperty("total", cartOf(userId).size());
                return ApiServer.success(info);
            }
            case "list":
                return ApiServer.success(cartInfo(userId));
            case "modify": {
                JsonObject line = cartLine(userId, r.param("rec_id"));
                if (line == null) return ApiServer.fail("购物袋中没有这件商品");
                int quantity = r.intParam("quantity", 0);
                if (quantity < 1) return ApiServer.fail("数量不正确");
                line.addProperty("goods_number", quantity);
                return ApiServer.success(cartInfo(userId));
            }
            case "delete": {
                JsonObject line = cartLine(userId, r.param("rec_id"));
                if (line == null) return ApiServer.fail("购物袋中没有这件商品");
                list("cart").remove(line);
                return ApiServer.success(cartInfo(userId));
            }
            case "buy":
                return buy(userId, r);
        }
        return null;
    }

    private List<JsonObject> cartOf(String userId) {
        List<JsonObject> lines = new ArrayList<>();
        for (JsonObject c : objects(list("cart"))) {
            if (str(c, "user_id").equals(userId) && find("goods", "goods_id", str(c, "goods_id")) != null) lines.add(c);
        }
        return lines;
    }

    private JsonObject cartLine(String userId, String recId) {
        for (JsonObject c : cartOf(userId)) {
            if (str(c, "rec_id").equals(recId)) return c;
        }
        return null;
    }

    /** Goods amount (what the goods cost) of the user's cart, the base of the bonus rules. */
    private double goodsAmount(String userId) {
        double sum = 0;
        for (JsonObject c : cartOf(userId)) {
            sum += price(find("goods", "goods_id", str(c, "goods_id")), "rank_price") * num(c, "goods_number");
        }
        return sum;
    }

    private JsonObject cartInfo(String userId) {
        double currency = 0, rank = 0, shipping = 0, service = 0;
        JsonArray lines = new JsonArray();
        for (JsonObject c : cartOf(userId)) {
            JsonObject g = find("goods", "goods_id", str(c, "goods_id"));
            long n = num(c, "goods_number");
            currency += price(g, "currency_price") * n;
            rank += price(g, "rank_price") * n;
            shipping += price(g, "shipping_price") * n;
            service += price(g, "service_price") * n;
            lines.add(cartLineView(c, g));
        }
        double total = rank + shipping + service;
        JsonObject info = new JsonObject();
        info.add("goods_list", lines);
        info.addProperty("total_currency_price", yuan(currency));
        info.addProperty("total_rank_price", yuan(rank));
        info.addProperty("total_shipping_price", yuan(shipping));
        info.addProperty("total_service_price", yuan(service));
        info.addProperty("total_price", yuan(total));
        info.addProperty("total", yuan(total));
        info.addProperty("bonus_amount", yuan(0));
        info.addProperty("total_afterbonus", yuan(total));
        return info;
    }

    private JsonObject cartLineView(JsonObject c, JsonObject g) {
        JsonObject p = property(g, str(c, "color_id"));
        if (p == null) p = firstProperty(g);
        JsonArray albums = p == null ? new JsonArray() : albums(p);
        JsonObject album = albums.size() == 0 ? null : albums.get(0).getAsJsonObject();
        double unit = price(g, "rank_price") + price(g, "shipping_price") + price(g, "service_price");
        JsonObject v = new JsonObject();
        v.addProperty("rec_id", str(c, "rec_id"));
        v.addProperty("goods_id", str(g, "goods_id"));
        v.addProperty("goods_name", str(g, "goods_name"));
        v.addProperty("goods_english_name", str(g, "english_name"));
        v.addProperty("goods_number", String.valueOf(num(c, "goods_number")));
        v.addProperty("colorspec", str(c, "colorspec"));
        v.addProperty("goods_image_url", album == null ? server.url(str(g, "goods_img")) : str(album, "img_url"));
        v.addProperty("goods_thumb", album == null ? server.url(str(g, "thumb")) : str(album, "thumb_url"));
        v.addProperty("currency_price", yuan(price(g, "currency_price")));
        v.addProperty("shop_price", str(g, "shop_price"));
        v.addProperty("rank_price", yuan(price(g, "rank_price")));
        v.addProperty("is_promote", num(g, "is_promote"));
        v.addProperty("promote_price", num(g, "is_promote") == 1 ? yuan(price(g, "promote_price")) : "");
        v.addProperty("shipping_price", yuan(price(g, "shipping_price")));
        v.addProperty("service_price", yuan(price(g, "service_price")));
        v.addProperty("arrive_price", yuan(unit));
        return v;
    }

    private JsonElement buy(String userId, ApiServer.Request r) {
        List<JsonObject> lines = cartOf(userId);
        if (lines.isEmpty()) return ApiServer.fail("购物袋是空的");
        JsonObject address = address(userId, r.param("address_id"));
        if (address == null) return ApiServer.fail("请选择送货地址");
        JsonObject info = cartInfo(userId);
        double total = 0;
        for (JsonObject c : lines) {
            JsonObject g = find("goods", "goods_id", str(c, "goods_id"));
            total += (price(g, "rank_price") + price(g, "shipping_price") + price(g, "service_price")) * num(c, "goods_number");
        }
        JsonObject bonus = null;
        String bonusSn = r.param("bonus_sn").trim();
        if (!bonusSn.isEmpty()) {
            JsonObject refused = bonusRefusal(userId, bonusSn);
            if (refused != null) return refused;
            bonus = bonus(userId, bonusSn);
            total -= bonusMoney(bonus);
        }
        String orderId = String.valueOf(nextId("orders", "order_id"));
        long now = now();
        JsonArray goods = new JsonArray();
        StringBuilder names = new StringBuilder();
        int i = 0;
        for (JsonObject c : lines) {
            JsonObject g = find("goods", "goods_id", str(c, "goods_id"));
            JsonObject line = info.getAsJsonArray("goods_list").get(i++).getAsJsonObject();
            JsonObject p = property(g, str(c, "color_id"));
            JsonObject og = new JsonObject();
            og.addProperty("rec_id", String.valueOf(i));
            og.addProperty("order_id", orderId);
            og.addProperty("goods_id", str(g, "goods_id"));
            og.addProperty("goods_name", str(g, "goods_name"));
            og.addProperty("goods_english_name", str(g, "english_name"));
            og.addProperty("goods_sn", str(g, "goods_sn"));
            og.addProperty("goods_number", String.valueOf(num(c, "goods_number")));
            og.addProperty("market_price", yuan(price(g, "currency_price")));
            og.addProperty("goods_price", str(line, "arrive_price"));
            og.addProperty("goods_attr_id", p == null ? "" : str(p, "goods_attr_id"));
            og.addProperty("goods_attr_spec", ((p == null ? "" : str(p, "colorname")) + " " + str(c, "colorspec")).trim());
            og.addProperty("goods_image_url", str(line, "goods_image_url"));
            og.addProperty("goods_thumb", str(line, "goods_thumb"));
            og.addProperty("product_id", "0");
            og.addProperty("parent_id", "0");
            og.addProperty("is_real", "1");
            og.addProperty("is_gift", "0");
            og.addProperty("extension_code", "");
            og.addProperty("send_number", "0");
            goods.add(og);
            if (names.length() > 0) names.append("，");
            names.append(str(g, "goods_name"));
        }
        JsonObject order = new JsonObject();
        order.addProperty("order_id", orderId);
        order.addProperty("order_sn", new SimpleDateFormat("yyyyMMdd", Locale.ROOT).format(new Date(now * 1000))
                + String.format(Locale.ROOT, "%06d", Integer.parseInt(orderId)));
        order.addProperty("user_id", userId);
        order.addProperty("order_status", "0");
        order.addProperty("pay_id", r.param("pay_id"));
        order.addProperty("add_time", String.valueOf(now));
        order.addProperty("consignee", str(address, "consignee"));
        order.addProperty("address", str(address, "district") + str(address, "address"));
        order.addProperty("mobile", str(address, "mobile"));
        order.addProperty("order_amount", money(total));
        order.addProperty("order_image_url", goods.get(0).getAsJsonObject().get("goods_image_url").getAsString());
        order.addProperty("order_name", names.toString());
        order.addProperty("order_description", bonus == null ? "" : "使用福丽券" + str(bonus, "bonus_sn"));
        order.addProperty("bonus_sn", bonusSn);
        order.add("goods", goods);
        list("orders").add(order);
        if (bonus != null) bonus.addProperty("used", "1");
        for (JsonObject c : lines) list("cart").remove(c);
        return ApiServer.success(orderView(order));
    }

    // ---- bonus.php ----

    private JsonElement bonusAct(String act, ApiServer.Request r) {
        String userId = r.param("user_id");
        if (users().user(userId) == null) return ApiServer.fail("请先登录");
        switch (act) {
            case "list": {
                JsonArray info = new JsonArray();
                for (JsonObject b : objects(list("bonuses"))) {
                    if (!str(b, "user_id").equals(userId)) continue;
                    JsonObject v = new JsonObject();
                    for (String k : new String[]{"bonus_id", "bonus_sn", "bonus_name", "bonus_short_description", "used"}) {
                        v.addProperty(k, str(b, k));
                    }
                    v.addProperty("bonus_money", String.valueOf(num(b, "bonus_money")));
                    v.addProperty("bonus_logo", server.url(str(b, "bonus_logo")));
                    v.addProperty("gain_time", String.valueOf(num(b, "gain_time")));
                    v.addProperty("use_start_date", String.valueOf(num(b, "use_start_date")));
                    v.addProperty("use_end_date", String.valueOf(num(b, "use_end_date")));
                    info.add(v);
                }
                return ApiServer.success(info);
            }
            case "check": {
                String sn = r.param("bonus_sn").trim();
                JsonObject refused = bonusRefusal(userId, sn);
                if (refused != null) return refused;
                JsonObject b = bonus(userId, sn);
                JsonObject cart = cartInfo(userId);
                double total = price(cart, "total_price") - bonusMoney(b);
                JsonObject info = new JsonObject();
                info.addProperty("bonus_sn", sn);
                info.addProperty("bonus_money", String.valueOf(num(b, "bonus_money")));
                info.addProperty("bonus_amount", yuan(bonusMoney(b)));
                info.addProperty("total_afterbonus", yuan(total));
                return ApiServer.success(info);
            }
        }
        return null;
    }

    private JsonObject bonus(String userId, String sn) {
        for (JsonObject b : objects(list("bonuses"))) {
            if (str(b, "user_id").equals(userId) && str(b, "bonus_sn").equalsIgnoreCase(sn)) return b;
        }
        return null;
    }

    private static double bonusMoney(JsonObject b) {
        return num(b, "bonus_money");
    }

    /** Null when the bonus may be used on the user's cart now, else the refusal with its code. */
    private JsonObject bonusRefusal(String userId, String sn) {
        JsonObject b = bonus(userId, sn);
        long now = now();
        String code;
        String msg;
        if (b == null) {
            code = "0x004";
            msg = "找不到本福丽券信息";
        } else if ("1".equals(str(b, "used"))) {
            code = "0x008";
            msg = "本福丽券已经使用过";
        } else if (now < num(b, "use_start_date")) {
            code = "0x005";
            msg = "本福丽券还没有到可以使用的时间";
        } else if (now > num(b, "use_end_date")) {
            code = "0x006";
            msg = "本福丽券已经过期";
        } else if (goodsAmount(userId) < num(b, "min_amount")) {
            code = "0x007";
            msg = "没有达到使用本福丽券的最低限额";
        } else {
            return null;
        }
        return ApiServer.fail(msg, code);
    }

    // ---- order.php ----

    private JsonElement orderAct(String act, ApiServer.Request r) {
        String userId = r.param("user_id");
        if (users().user(userId) == null) return ApiServer.fail("请先登录");
        switch (act) {
            case "list": {
                List<JsonObject> orders = new ArrayList<>();
                for (JsonObject o : objects(list("orders"))) {
                    if (str(o, "user_id").equals(userId)) orders.add(o);
                }
                orders.sort(Comparator.comparingLong(o -> -num(o, "order_id")));
                JsonArray info = new JsonArray();
                for (JsonObject o : orders) info.add(orderView(o));
                return ApiServer.success(info);
            }
            case "get_info":
            case "listgoods": {
                JsonObject o = find("orders", "order_id", r.param("order_id"));
                if (o == null || !str(o, "user_id").equals(userId)) return ApiServer.fail("订单不存在");
                if ("listgoods".equals(act)) return ApiServer.success(o.getAsJsonArray("goods").deepCopy());
                JsonArray info = new JsonArray();
                info.add(orderView(o));
                return ApiServer.success(info);
            }
        }
        return null;
    }

    private static JsonObject orderView(JsonObject o) {
        JsonObject v = new JsonObject();
        for (String k : new String[]{"order_id", "order_sn", "order_status", "pay_id", "add_time", "consignee", "address",
                "mobile", "order_amount", "order_image_url", "order_name", "order_description"}) {
            v.addProperty(k, str(o, k));
        }
        return v;
    }

    /** wx_get_prepay_id.php: the payment service; nothing is paid here, so no prepay id is handed out. */
    private static JsonElement prepay() {
        JsonObject fail = ApiServer.fail("未支付");
        JsonObject info = new JsonObject();
        info.addProperty("retcode", "-1");
        info.addProperty("retmsg", "未支付");
        info.addProperty("prepayid", "");
        fail.add("info", info);
        return fail;
    }

    // ---- address.php ----

    private JsonElement addressAct(String act, ApiServer.Request r) {
        String userId = r.param("user_id");
        if (users().user(userId) == null) return ApiServer.fail("请先登录");
        switch (act) {
            case "list": {
                JsonArray info = new JsonArray();
                for (JsonObject a : addressesOf(userId)) info.add(a.deepCopy());
                return ApiServer.success(info);
            }
            case "add": {
                String missing = missingAddressField(r);
                if (missing != null) return ApiServer.fail(missing);
                JsonObject a = new JsonObject();
                a.addProperty("address_id", String.valueOf(nextId("addresses", "address_id")));
                a.addProperty("user_id", userId);
                setAddressFields(a, r);
                a.addProperty("is_default", "0");
                boolean first = addressesOf(userId).isEmpty();
                list("addresses").add(a);
                if (first || "1".equals(r.param("default"))) makeDefault(userId, a);
                return ApiServer.success(a.deepCopy());
            }
            case "edit": {
                JsonObject a = address(userId, r.param("address_id"));
                if (a == null) return ApiServer.fail("地址不存在");
                String missing = missingAddressField(r);
                if (missing != null) return ApiServer.fail(missing);
                setAddressFields(a, r);
                return ApiServer.success(a.deepCopy());
            }
            case "delete": {
                JsonObject a = address(userId, r.param("address_id"));
                if (a == null) return ApiServer.fail("地址不存在");
                list("addresses").remove(a);
                List<JsonObject> rest = addressesOf(userId);
                if ("1".equals(str(a, "is_default")) && !rest.isEmpty()) makeDefault(userId, rest.get(0));
                return ApiServer.success(null);
            }
            case "default": {
                JsonObject a = address(userId, r.param("address_id"));
                if (a == null) return ApiServer.fail("地址不存在");
                makeDefault(userId, a);
                return ApiServer.success(a.deepCopy());
            }
        }
        return null;
    }

    private static String missingAddressField(ApiServer.Request r) {
        if (r.param("consignee").trim().isEmpty()) return "请输入收货人姓名";
        if (r.param("district").trim().isEmpty()) return "请输入省份/城市";
        if (r.param("address").trim().isEmpty()) return "请输入街道地址";
        if (r.param("mobile").trim().isEmpty()) return "请输入收货人手机号码";
        return null;
    }

    private static void setAddressFields(JsonObject a, ApiServer.Request r) {
        for (String k : new String[]{"consignee", "address", "district", "mobile", "phone", "postcode"}) {
            a.addProperty(k, r.param(k).trim());
        }
    }

    private void makeDefault(String userId, JsonObject chosen) {
        for (JsonObject a : addressesOf(userId)) a.addProperty("is_default", a == chosen ? "1" : "0");
    }

    private List<JsonObject> addressesOf(String userId) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject a : objects(list("addresses"))) {
            if (str(a, "user_id").equals(userId)) found.add(a);
        }
        return found;
    }

    private JsonObject address(String userId, String addressId) {
        for (JsonObject a : addressesOf(userId)) {
            if (str(a, "address_id").equals(addressId)) return a;
        }
        return null;
    }

    // ---- user.php: goods collections ----

    private JsonElement collectionAct(String act, ApiServer.Request r) {
        String userId = r.param("user_id");
        switch (act) {
            case "is_goods_collected": {
                JsonObject info = new JsonObject();
                info.addProperty("collected", collection(userId, r.param("goods_id")) == null ? 0 : 1);
                return ApiServer.success(info);
            }
            case "add_collection": {
                if (users().user(userId) == null) return ApiServer.fail("请先登录");
                String goodsId = r.param("id");
                if (find("goods", "goods_id", goodsId) == null) return ApiServer.fail("商品不存在");
                if (collection(userId, goodsId) != null) return ApiServer.fail("您已经收藏过此商品");
                JsonObject c = new JsonObject();
                c.addProperty("rec_id", String.valueOf(nextId("collections", "rec_id")));
                c.addProperty("user_id", userId);
                c.addProperty("goods_id", goodsId);
                c.addProperty("add_time", now());
                list("collections").add(c);
                JsonObject info = new JsonObject();
                info.addProperty("rec_id", str(c, "rec_id"));
                info.addProperty("favorite_count", favoriteCount(goodsId));
                return ApiServer.success(info);
            }
            case "delete_one_collection": {
                if (users().user(userId) == null) return ApiServer.fail("请先登录");
                JsonObject c = collection(userId, r.param("goods_id"));
                if (c == null) return ApiServer.fail("您没有收藏此商品");
                list("collections").remove(c);
                JsonObject info = new JsonObject();
                info.addProperty("favorite_count", favoriteCount(r.param("goods_id")));
                return ApiServer.success(info);
            }
            case "collection_list": {
                if (users().user(userId) == null) return ApiServer.fail("请先登录");
                List<JsonObject> collected = new ArrayList<>();
                for (JsonObject c : objects(list("collections"))) {
                    if (str(c, "user_id").equals(userId)) collected.add(0, c);
                }
                List<JsonObject> goods = new ArrayList<>();
                for (JsonObject c : collected) {
                    JsonObject g = find("goods", "goods_id", str(c, "goods_id"));
                    if (g != null) goods.add(g);
                }
                sort(goods, r.intParam("order_price", 0));
                JsonArray info = new JsonArray();
                for (JsonObject g : goods) {
                    info.add(goodsItem(g, info.size(), str(collection(userId, str(g, "goods_id")), "rec_id")));
                }
                return ApiServer.success(info);
            }
        }
        return null;
    }

    private JsonObject collection(String userId, String goodsId) {
        for (JsonObject c : objects(list("collections"))) {
            if (str(c, "user_id").equals(userId) && str(c, "goods_id").equals(goodsId)) return c;
        }
        return null;
    }

    private int favoriteCount(String goodsId) {
        int n = 0;
        for (JsonObject c : objects(list("collections"))) {
            if (str(c, "goods_id").equals(goodsId)) n++;
        }
        return n;
    }

    // ---- helpers ----

    private Users users() {
        return (Users) server.api("user");
    }

    private JsonArray list(String key) {
        if (!server.data.has(key) || !server.data.get(key).isJsonArray()) server.data.add(key, new JsonArray());
        return server.data.getAsJsonArray(key);
    }

    private static List<JsonObject> objects(JsonArray array) {
        List<JsonObject> out = new ArrayList<>();
        if (array != null) {
            for (JsonElement e : array) out.add(e.getAsJsonObject());
        }
        return out;
    }

    private JsonObject find(String key, String idField, String id) {
        for (JsonObject o : objects(list(key))) {
            if (str(o, idField).equals(id)) return o;
        }
        return null;
    }

    private long nextId(String key, String idField) {
        long max = 0;
        for (JsonObject o : objects(list(key))) max = Math.max(max, num(o, idField));
        return max + 1;
    }

    private static <T> List<T> page(List<T> items, int page, int pageNum) {
        int from = (Math.max(1, page) - 1) * pageNum;
        if (from >= items.size()) return new ArrayList<>();
        return items.subList(from, Math.min(items.size(), from + pageNum));
    }

    private static int pageNum(ApiServer.Request r) {
        int n = r.intParam("page_num", 20);
        return n < 1 ? 20 : n;
    }

    private static int pages(int total, int pageNum) {
        return (total + pageNum - 1) / pageNum;
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() || !e.isJsonPrimitive() ? "" : e.getAsString();
    }

    private static long num(JsonObject o, String key) {
        return (long) price(o, key);
    }

    /** A number of the data or of an answer ("1280.00", "¥1280.00", 3); 0 when there is none. */
    private static double price(JsonObject o, String key) {
        String s = str(o, key).replace("¥", "").replace("£", "").trim();
        try {
            return s.isEmpty() ? 0 : Double.parseDouble(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static String money(double v) {
        return String.format(Locale.ROOT, "%.2f", v);
    }

    private static String yuan(double v) {
        return "¥" + money(v);
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    private static String time(long seconds) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ROOT).format(new Date(seconds * 1000));
    }
}
