/*
 * Part of the stand-in for the app's server: topic.php (topics, topic categories, likes, topic
 * remarks, banner clicks), share.php (share categories and lists, posting, likes, collects,
 * remarks, tags) and the hot topic keywords of tags.php. State: the seed keys topics,
 * topic_categories, topic_keywords, topic_likes, topic_remarks, share_categories, shares,
 * share_tags, share_collects, share_remarks.
 */
package com.dallara.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

class Shares implements ApiServer.Api {
    private final ApiServer server;
    /** Banner clicks reported by topic.php?act=banner_to, per banner id. */
    private final Map<String, Integer> bannerClicks = new HashMap<>();

    Shares(ApiServer server) {
        this.server = server;
    }

    @Override
    public JsonElement handle(String act, ApiServer.Request request) {
        String file = request.path.replaceAll("^.*/", "").replaceAll("\\.php$", "");
        if ("hot_topic_keywords".equals(act)) return hotTopicKeywords();
        if ("topic".equals(file)) return topic(act, request);
        if ("share".equals(file)) return share(act, request);
        return null;
    }

    /** tags.php?act=hot_topic_keywords: the keywords offered on the topic search screen. */
    public JsonElement hotTopicKeywords() {
        return ApiServer.success(array("topic_keywords").deepCopy());
    }

    // ---------------------------------------------------------------- topic.php

    private JsonElement topic(String act, ApiServer.Request r) {
        String userId = r.param("user_id");
        switch (act) {
            case "list": {
                String cat = r.param("c_id");
                String key = r.param("key").trim();
                List<JsonObject> found = new ArrayList<>();
                for (JsonObject t : objects("topics")) {
                    if (!cat.isEmpty() && !cat.equals(str(t, "cat_id"))) continue;
                    if (!key.isEmpty() && !(str(t, "title").contains(key) || str(t, "intro").contains(key))) continue;
                    found.add(t);
                }
                JsonArray info = new JsonArray();
                for (JsonObject t : page(found, "topic_id", r.param("from_id"), r.intParam("count", 10))) {
                    info.add(topicBean(t));
                }
                return ApiServer.success(info);
            }
            case "info": {
                JsonObject t = find("topics", "topic_id", r.param("topic_id"));
                if (t == null) return ApiServer.fail("专题不存在");
                return ApiServer.success(topicDetail(t, userId));
            }
            case "topic_cate": {
                JsonObject cate = server.data.getAsJsonObject("topic_categories").deepCopy();
                for (JsonElement e : cate.getAsJsonArray("items")) {
                    JsonObject item = e.getAsJsonObject();
                    item.addProperty("cat_image", server.url(str(item, "cat_image")));
                }
                return ApiServer.success(cate);
            }
            case "banner_to": {
                String banner = r.param("banner_id");
                if (banner.isEmpty()) return ApiServer.fail("缺少banner_id");
                bannerClicks.merge(banner, 1, Integer::sum);
                return ApiServer.success(null);
            }
            case "like":
            case "unlike": {
                if (user(userId) == null) return ApiServer.fail("请先登录");
                JsonObject t = find("topics", "topic_id", r.param("topic_id"));
                if (t == null) return ApiServer.fail("专题不存在");
                JsonObject like = topicLike(userId, str(t, "topic_id"));
                if ("like".equals(act)) {
                    if (like != null) return ApiServer.fail("您已经赞过了");
                    like = new JsonObject();
                    like.addProperty("id", nextId("topic_likes", "id"));
                    like.addProperty("topic_id", t.get("topic_id").getAsInt());
                    like.addProperty("user_id", userId);
                    array("topic_likes").add(like);
                    t.addProperty("support", num(t, "support") + 1);
                } else {
                    if (like == null) return ApiServer.fail("您还没有赞过");
                    array("topic_likes").remove(like);
                    t.addProperty("support", Math.max(0, num(t, "support") - 1));
                }
                JsonObject info = new JsonObject();
                info.addProperty("support", num(t, "support"));
                return ApiServer.success(info);
            }
            case "like_list":
            case "like_list_new": {
                List<JsonObject> liked = new ArrayList<>();
                for (JsonObject t : objects("topics")) {
                    if (topicLike(userId, str(t, "topic_id")) != null) liked.add(t);
                }
                List<JsonObject> chosen = "like_list".equals(act)
                        ? page(liked, "topic_id", r.param("from_id"), r.intParam("count", 10))
                        : newer(liked, "topic_id", r.param("from_id"));
                JsonArray info = new JsonArray();
                for (JsonObject t : chosen) info.add(topicBean(t));
                return ApiServer.success(info);
            }
            case "remark_list":
            case "remark_list_new": {
                List<JsonObject> remarks = new ArrayList<>();
                for (JsonObject m : objects("topic_remarks")) {
                    if (str(m, "topic_id").equals(r.param("topic_id"))) remarks.add(m);
                }
                List<JsonObject> chosen = "remark_list".equals(act)
                        ? page(remarks, "id", r.param("from_id"), r.intParam("count", 10))
                        : newer(remarks, "id", r.param("from_id"));
                JsonArray info = new JsonArray();
                for (JsonObject m : chosen) info.add(remarkBean(m, "topic_id"));
                return ApiServer.success(info);
            }
            case "add_remark": {
                if (user(userId) == null) return ApiServer.fail("请先登录");
                JsonObject t = find("topics", "topic_id", r.param("topic_id"));
                if (t == null) return ApiServer.fail("专题不存在");
                String content = r.param("content").trim();
                if (content.isEmpty()) return ApiServer.fail("请输入内容");
                JsonObject m = addRemark("topic_remarks", "topic_id", t.get("topic_id").getAsInt(), userId, content);
                return ApiServer.success(remarkBean(m, "topic_id"));
            }
            default:
                return null;
        }
    }

    private JsonObject topicBean(JsonObject t) {
        JsonObject o = new JsonObject();
        o.addProperty("topic_id", str(t, "topic_id"));
        o.addProperty("topic_img", server.url(str(t, "topic_img")));
        o.addProperty("title", str(t, "title"));
        o.addProperty("intro", str(t, "intro"));
        o.addProperty("share_url", str(t, "share_url"));
        o.addProperty("isNew", num(t, "is_new"));
        return o;
    }

    private JsonObject topicDetail(JsonObject t, String userId) {
        String topicId = str(t, "topic_id");
        JsonObject o = topicBean(t);
        o.remove("isNew");
        o.addProperty("author", str(t, "author"));
        o.addProperty("add_time", str(t, "add_time"));
        int remarks = 0;
        boolean remarked = false;
        for (JsonObject m : objects("topic_remarks")) {
            if (!topicId.equals(str(m, "topic_id"))) continue;
            remarks++;
            if (!userId.isEmpty() && userId.equals(str(m, "user_id"))) remarked = true;
        }
        o.addProperty("remark", String.valueOf(remarks));
        o.addProperty("remarked", remarked ? 1 : 0);
        o.addProperty("favorited", topicLike(userId, topicId) != null ? 1 : 0);
        o.addProperty("support", num(t, "support"));
        JsonArray detail = new JsonArray();
        for (JsonElement e : t.getAsJsonArray("detail")) {
            JsonObject item = e.getAsJsonObject().deepCopy();
            item.addProperty("image_path", server.url(str(item, "image_path")));
            JsonObject goods = find("goods", "goods_id", str(item, "goods_id"));
            if (goods != null) {
                for (String k : new String[]{"goods_name", "currency_price", "rank_price", "promote_price"}) {
                    if (!str(goods, k).isEmpty()) item.addProperty(k, str(goods, k));
                }
                for (String k : new String[]{"is_promote", "is_on_sale"}) {
                    if (goods.has(k)) item.addProperty(k, num(goods, k));
                }
            }
            detail.add(item);
        }
        o.add("detail", detail);
        return o;
    }

    private JsonObject topicLike(String userId, String topicId) {
        if (userId.isEmpty()) return null;
        for (JsonObject like : objects("topic_likes")) {
            if (userId.equals(str(like, "user_id")) && topicId.equals(str(like, "topic_id"))) return like;
        }
        return null;
    }

    // ---------------------------------------------------------------- share.php

    private JsonElement share(String act, ApiServer.Request r) {
        String userId = r.param("user_id");
        switch (act) {
            case "category_list":
                return ApiServer.success(array("share_categories").deepCopy());
            case "share_list": {
                String cat = r.param("category_id");
                String key = r.param("key").trim();
                List<JsonObject> found = new ArrayList<>();
                for (JsonObject s : objects("shares")) {
                    if (!cat.isEmpty() && !"0".equals(cat) && !cat.equals(str(s, "category_id"))) continue;
                    if (!key.isEmpty() && !matches(s, key)) continue;
                    found.add(s);
                }
                return shareList(page(found, "id", r.param("from_id"), r.intParam("count", 10)), userId);
            }
            case "share_list_self": {
                List<JsonObject> own = new ArrayList<>();
                for (JsonObject s : objects("shares")) {
                    if (!userId.isEmpty() && userId.equals(str(s, "user_id"))) own.add(s);
                }
                return shareList(page(own, "id", r.param("from_id"), r.intParam("count", 10)), userId);
            }
            case "detail": {
                JsonObject s = find("shares", "id", r.param("share_id"));
                if (s == null) return ApiServer.fail("分享不存在");
                return ApiServer.success(shareItem(s, userId));
            }
            case "related_list": {
                JsonObject s = find("shares", "id", r.param("share_id"));
                if (s == null) return ApiServer.fail("分享不存在");
                JsonArray info = new JsonArray();
                for (JsonObject other : objects("shares")) {
                    if (other == s || !str(other, "category_id").equals(str(s, "category_id"))) continue;
                    JsonObject o = new JsonObject();
                    o.addProperty("id", str(other, "id"));
                    o.addProperty("category_id", str(other, "category_id"));
                    o.addProperty("content", str(other, "content"));
                    o.add("images", images(other));
                    info.add(o);
                    if (info.size() == 10) break;
                }
                return ApiServer.success(info);
            }
            case "add_share": {
                if (user(userId) == null) return ApiServer.fail("请先登录");
                String content = r.param("content").trim();
                if (content.isEmpty()) return ApiServer.fail("请输入说明文字");
                JsonArray images = new JsonArray();
                for (Map.Entry<String, byte[]> file : r.files.entrySet()) {
                    if (file.getKey().startsWith("image")) {
                        String name = r.param(file.getKey());
                        images.add(server.keepUpload(name.isEmpty() ? "share.jpg" : name, file.getValue()));
                    }
                }
                if (images.size() == 0) return ApiServer.fail("请选择图片");
                JsonArray tags = new JsonArray();
                for (String tagId : r.param("tag_id_list").split(",")) {
                    if (find("share_tags", "tag_id", tagId.trim()) != null) tags.add(tagId.trim());
                }
                JsonObject s = new JsonObject();
                s.addProperty("id", nextId("shares", "id"));
                s.addProperty("user_id", userId);
                s.addProperty("category_id", r.param("class"));
                s.addProperty("content", content);
                s.add("images", images);
                s.add("tags", tags);
                s.addProperty("share_goods_name", r.param("goods_name").trim());
                s.addProperty("share_goods_id", "0");
                s.addProperty("share_goods_price", "");
                s.addProperty("share_goods_status", "1");
                s.addProperty("share_cat_id", "0");
                s.addProperty("jump", r.param("line").trim());
                s.addProperty("jump_type", "0");
                s.addProperty("is_on_sale", 1);
                s.addProperty("title", "");
                s.add("favorite_users", new JsonArray());
                s.addProperty("add_time", now());
                array("shares").add(s);
                return ApiServer.success(shareItem(s, userId));
            }
            case "del_share": {
                JsonObject s = find("shares", "id", r.param("share_id"));
                if (s == null) return ApiServer.fail("分享不存在");
                if (userId.isEmpty() || !userId.equals(str(s, "user_id"))) return ApiServer.fail("只能删除自己的分享");
                String shareId = str(s, "id");
                array("shares").remove(s);
                removeWhere("share_collects", "share_id", shareId);
                removeWhere("share_remarks", "share_id", shareId);
                return ApiServer.success(null);
            }
            case "add_favorite": {
                if (user(userId) == null) return ApiServer.fail("请先登录");
                JsonObject s = find("shares", "id", r.param("share_id"));
                if (s == null) return ApiServer.fail("分享不存在");
                JsonArray fans = s.getAsJsonArray("favorite_users");
                if (fans.contains(new JsonPrimitive(userId))) return ApiServer.fail("您已经赞过了");
                fans.add(userId);
                users().trigger(Users.TRIGGER_LIKE, userId, str(s, "user_id"), str(s, "id"), str(s, "content"));
                JsonObject info = new JsonObject();
                info.addProperty("favorite", String.valueOf(fans.size()));
                return ApiServer.success(info);
            }
            case "add_collect": {
                if (user(userId) == null) return ApiServer.fail("请先登录");
                JsonObject s = find("shares", "id", r.param("share_id"));
                if (s == null) return ApiServer.fail("分享不存在");
                if (collect(userId, str(s, "id")) != null) return ApiServer.fail("您已经收藏过了");
                JsonObject c = new JsonObject();
                c.addProperty("collect_id", Math.max(nextId("share_collects", "collect_id"), 5001));
                c.addProperty("share_id", s.get("id").getAsInt());
                c.addProperty("user_id", userId);
                array("share_collects").add(c);
                users().trigger(Users.TRIGGER_COLLECT, userId, str(s, "user_id"), str(s, "id"), str(s, "content"));
                JsonObject info = new JsonObject();
                info.addProperty("collect_id", str(c, "collect_id"));
                return ApiServer.success(info);
            }
            case "cancel_collect": {
                // id is the collect id; some screens send the share id instead.
                String id = r.param("id");
                JsonObject c = null;
                for (JsonObject each : objects("share_collects")) {
                    if (userId.equals(str(each, "user_id")) && id.equals(str(each, "collect_id"))) c = each;
                }
                if (c == null) c = collect(userId, id);
                if (c == null || userId.isEmpty()) return ApiServer.fail("收藏不存在");
                array("share_collects").remove(c);
                return ApiServer.success(null);
            }
            case "get_own_collect": {
                List<JsonObject> mine = new ArrayList<>();
                for (JsonObject c : objects("share_collects")) {
                    if (!userId.isEmpty() && userId.equals(str(c, "user_id"))) mine.add(c);
                }
                JsonArray info = new JsonArray();
                for (JsonObject c : page(mine, "collect_id", r.param("from_id"), r.intParam("count", 10))) {
                    JsonObject s = find("shares", "id", str(c, "share_id"));
                    if (s != null) info.add(shareItem(s, userId));
                }
                return ApiServer.success(info);
            }
            case "remark_list":
            case "remark_list_new": {
                List<JsonObject> remarks = new ArrayList<>();
                for (JsonObject m : objects("share_remarks")) {
                    if (str(m, "share_id").equals(r.param("share_id"))) remarks.add(m);
                }
                List<JsonObject> chosen = "remark_list".equals(act)
                        ? page(remarks, "id", r.param("from_id"), r.intParam("count", 10))
                        : newer(remarks, "id", r.param("from_id"));
                JsonArray info = new JsonArray();
                for (JsonObject m : chosen) info.add(remarkBean(m, "share_id"));
                return ApiServer.success(info);
            }
            case "add_remark": {
                if (user(userId) == null) return ApiServer.fail("请先登录");
                JsonObject s = find("shares", "id", r.param("share_id"));
                if (s == null) return ApiServer.fail("分享不存在");
                String content = r.param("content").trim();
                if (content.isEmpty()) return ApiServer.fail("请输入内容");
                JsonObject m = addRemark("share_remarks", "share_id", s.get("id").getAsInt(), userId, content);
                users().trigger(Users.TRIGGER_REMARK, userId, str(s, "user_id"), str(s, "id"), content);
                return ApiServer.success(remarkBean(m, "share_id"));
            }
            case "tag_add": {
                if (user(userId) == null) return ApiServer.fail("请先登录");
                String name = r.param("tag_name").trim();
                if (name.isEmpty()) return ApiServer.fail("请输入标签内容");
                JsonObject tag = find("share_tags", "tag_name", name);
                if (tag == null) {
                    tag = new JsonObject();
                    tag.addProperty("tag_id", String.valueOf(nextId("share_tags", "tag_id")));
                    tag.addProperty("tag_name", name);
                    array("share_tags").add(tag);
                }
                return ApiServer.success(tag.deepCopy());
            }
            case "tag_hot": {
                // Most used tags first.
                List<JsonObject> tags = new ArrayList<>();
                final Map<String, Integer> uses = new HashMap<>();
                for (JsonElement t : array("share_tags")) {
                    tags.add(t.getAsJsonObject());
                    uses.put(str(t.getAsJsonObject(), "tag_id"), 0);
                }
                for (JsonObject s : objects("shares")) {
                    for (JsonElement id : s.getAsJsonArray("tags")) uses.computeIfPresent(id.getAsString(), (k, n) -> n + 1);
                }
                tags.sort((a, b) -> uses.get(str(b, "tag_id")) - uses.get(str(a, "tag_id")));
                JsonArray info = new JsonArray();
                for (JsonObject t : tags) info.add(t.deepCopy());
                return ApiServer.success(info);
            }
            default:
                return null;
        }
    }

    private JsonObject shareList(List<JsonObject> shares, String viewer) {
        JsonArray info = new JsonArray();
        for (JsonObject s : shares) info.add(shareItem(s, viewer));
        return ApiServer.success(info);
    }

    /** A share in the shape of ShareItem, with the flags of the viewer. */
    private JsonObject shareItem(JsonObject s, String viewer) {
        String id = str(s, "id");
        JsonObject o = new JsonObject();
        o.addProperty("id", id);
        o.addProperty("share_id", id);
        String author = str(s, "user_id");
        o.addProperty("user_id", author);
        JsonObject u = user(author);
        o.addProperty("user_name", u == null ? "" : str(u, "user_name"));
        o.addProperty("nick_name", nick(u));
        o.addProperty("avatar", u == null ? "" : server.url(str(u, "avatar")));
        o.addProperty("content", str(s, "content"));
        o.add("images", images(s));
        JsonArray tags = new JsonArray();
        for (JsonElement tagId : s.getAsJsonArray("tags")) {
            JsonObject tag = find("share_tags", "tag_id", tagId.getAsString());
            if (tag != null) tags.add(tag.deepCopy());
        }
        o.add("tags", tags);
        for (String k : new String[]{"share_goods_name", "share_goods_id", "share_goods_price", "share_goods_status",
                "share_cat_id", "jump", "jump_type", "title"}) {
            o.addProperty(k, str(s, k));
        }
        o.addProperty("is_on_sale", num(s, "is_on_sale"));
        JsonArray fans = s.getAsJsonArray("favorite_users");
        o.addProperty("favorite", String.valueOf(fans.size()));
        o.addProperty("favorited", !viewer.isEmpty() && fans.contains(new JsonPrimitive(viewer)) ? "1" : "0");
        int remarks = 0;
        boolean remarked = false;
        for (JsonObject m : objects("share_remarks")) {
            if (!id.equals(str(m, "share_id"))) continue;
            remarks++;
            if (!viewer.isEmpty() && viewer.equals(str(m, "user_id"))) remarked = true;
        }
        o.addProperty("remark", String.valueOf(remarks));
        o.addProperty("remarked", remarked ? "1" : "0");
        JsonObject c = collect(viewer, id);
        o.addProperty("collected", c != null ? "1" : "0");
        o.addProperty("collect_id", c != null ? str(c, "collect_id") : "");
        o.addProperty("followed", !viewer.isEmpty() && users().follows(viewer, author) ? 1 : 0);
        return o;
    }

    private JsonArray images(JsonObject s) {
        JsonArray images = new JsonArray();
        for (JsonElement e : s.getAsJsonArray("images")) images.add(server.url(e.getAsString()));
        return images;
    }

    private boolean matches(JsonObject s, String key) {
        if (str(s, "content").contains(key) || str(s, "share_goods_name").contains(key)) return true;
        for (JsonElement tagId : s.getAsJsonArray("tags")) {
            JsonObject tag = find("share_tags", "tag_id", tagId.getAsString());
            if (tag != null && str(tag, "tag_name").contains(key)) return true;
        }
        return nick(user(str(s, "user_id"))).contains(key);
    }

    private JsonObject collect(String userId, String shareId) {
        if (userId.isEmpty()) return null;
        for (JsonObject c : objects("share_collects")) {
            if (userId.equals(str(c, "user_id")) && shareId.equals(str(c, "share_id"))) return c;
        }
        return null;
    }

    // ---------------------------------------------------------------- remarks

    private JsonObject addRemark(String key, String targetKey, int targetId, String userId, String content) {
        JsonObject m = new JsonObject();
        m.addProperty("id", nextId(key, "id"));
        m.addProperty(targetKey, targetId);
        m.addProperty("user_id", userId);
        m.addProperty("content", content);
        m.addProperty("add_time", now());
        array(key).add(m);
        return m;
    }

    /** A remark in the shape of TopicRemarkBean / ShareRemarkBean. */
    private JsonObject remarkBean(JsonObject m, String targetKey) {
        JsonObject o = new JsonObject();
        o.addProperty("id", str(m, "id"));
        o.addProperty(targetKey, str(m, targetKey));
        o.addProperty("user_id", str(m, "user_id"));
        JsonObject u = user(str(m, "user_id"));
        o.addProperty("user_name", u == null ? "" : str(u, "user_name"));
        o.addProperty("nick_name", nick(u));
        o.addProperty("avatar", u == null ? "" : server.url(str(u, "avatar")));
        o.addProperty("content", str(m, "content"));
        o.addProperty("add_time", str(m, "add_time"));
        return o;
    }

    // ---------------------------------------------------------------- helpers

    private Users users() {
        return (Users) server.api("user");
    }

    private JsonObject user(String userId) {
        if (userId == null || userId.isEmpty()) return null;
        return users().user(userId);
    }

    private static String nick(JsonObject u) {
        if (u == null) return "";
        String nick = str(u, "nick");
        return nick.isEmpty() ? str(u, "nick_name") : nick;
    }

    private JsonArray array(String key) {
        return server.data.getAsJsonArray(key);
    }

    /** The objects of a seed list, newest (highest id) first. */
    private List<JsonObject> objects(String key) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : array(key)) list.add(e.getAsJsonObject());
        String idKey = key.equals("topics") ? "topic_id" : key.equals("share_collects") ? "collect_id" : "id";
        list.sort((a, b) -> Long.compare(num(b, idKey), num(a, idKey)));
        return list;
    }

    private JsonObject find(String key, String idKey, String value) {
        JsonArray list = server.data.getAsJsonArray(key);
        if (list == null || value == null || value.isEmpty()) return null;
        for (JsonElement e : list) {
            if (value.equals(str(e.getAsJsonObject(), idKey))) return e.getAsJsonObject();
        }
        return null;
    }

    private void removeWhere(String key, String field, String value) {
        JsonArray list = array(key);
        for (int i = list.size() - 1; i >= 0; i--) {
            if (value.equals(str(list.get(i).getAsJsonObject(), field))) list.remove(i);
        }
    }

    private int nextId(String key, String idKey) {
        int max = 0;
        for (JsonElement e : array(key)) max = Math.max(max, num(e.getAsJsonObject(), idKey));
        return max + 1;
    }

    /** One page of a newest-first list: the items older than from_id (all from the top when empty or 0). */
    private static List<JsonObject> page(List<JsonObject> list, String idKey, String fromId, int count) {
        long from = parse(fromId);
        List<JsonObject> page = new ArrayList<>();
        for (JsonObject o : list) {
            if (page.size() >= Math.max(count, 1)) break;
            if (from <= 0 || num(o, idKey) < from) page.add(o);
        }
        return page;
    }

    /** The items newer than from_id, newest first (all when empty or 0). */
    private static List<JsonObject> newer(List<JsonObject> list, String idKey, String fromId) {
        long from = parse(fromId);
        List<JsonObject> newer = new ArrayList<>();
        for (JsonObject o : list) {
            if (num(o, idKey) > from) newer.add(o);
        }
        return newer;
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static int num(JsonObject o, String key) {
        return (int) parse(str(o, key));
    }

    private static long parse(String s) {
        try {
            return Long.parseLong(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date());
    }
}
