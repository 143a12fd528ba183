/*
 * Part of the stand-in for the app's server: users (login, registration with SMS codes, passwords,
 * WeChat binding, profile and uploads), follows, messages, share triggers, invitations and the
 * user's promotions (user.php, attention.php, message.php, trigger.php, invite.php, promotion.php).
 */
package com.dallara.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class Users implements ApiServer.Api {
    /** Trigger types of trigger.php (the three tabs of the share messages). */
    static final String TRIGGER_LIKE = "1", TRIGGER_REMARK = "2", TRIGGER_COLLECT = "3";

    private final ApiServer server;
    private final SecureRandom random = new SecureRandom();
    /** SMS sessions by session_id: mobile, purpose, code, and what the purpose needs. */
    private final Map<String, JsonObject> sessions = new HashMap<>();
    /** The WeChat account of the last login that found no bound user, for the binding that follows. */
    private String pendingUnionid = "";

    Users(ApiServer server) {
        this.server = server;
    }

    @Override
    public JsonElement handle(String act, ApiServer.Request request) {
        String file = request.path.replaceAll("^.*/", "").replaceAll("\\.php$", "");
        switch (file) {
            case "user":
                return userAct(act, request);
            case "attention":
                return attentionAct(act, request);
            case "message":
                return messageAct(act, request);
            case "trigger":
                return "trigger_list".equals(act) ? triggerList(request) : null;
            case "invite":
                return inviteAct(act, request);
            case "promotion":
                return "listmy".equals(act) ? promotionsOf(request.param("user_id")) : null;
        }
        return null;
    }

    // ---- helpers for the other parts ----

    /** The stored user (fields user_id, user_name, nick, avatar as "/img/.." or a URL...), or null. */
    public JsonObject user(String userId) {
        for (JsonElement e : list("users")) {
            if (str(e, "user_id").equals(userId)) return e.getAsJsonObject();
        }
        return null;
    }

    /** Whether followerId follows userId. */
    public boolean follows(String followerId, String userId) {
        for (JsonElement e : list("follows")) {
            if (str(e, "follow_id").equals(followerId) && str(e, "user_id").equals(userId)) return true;
        }
        return false;
    }

    /** Changes a user's points (integral_points) by delta; false when the user is unknown or has too few. */
    public boolean addPoints(String userId, int delta) {
        JsonObject u = user(userId);
        if (u == null) return false;
        int points = intOf(str(u, "integral_points")) + delta;
        if (points < 0) return false;
        u.addProperty("integral_points", String.valueOf(points));
        return true;
    }

    /**
     * Tells the owner of a share (targetId) that userId acted on it: type TRIGGER_LIKE,
     * TRIGGER_REMARK or TRIGGER_COLLECT; content is what the message shows after the actor's name.
     */
    public void trigger(String type, String userId, String targetId, String shareId, String content) {
        if (userId.equals(targetId)) return;
        JsonObject t = new JsonObject();
        t.addProperty("id", nextId("triggers", "id"));
        t.addProperty("trigger_type", type);
        t.addProperty("user_id", userId);
        t.addProperty("target_id", targetId);
        t.addProperty("share_id", shareId);
        t.addProperty("content", content);
        t.addProperty("add_time", now());
        t.addProperty("status", "0");
        list("triggers").add(t);
    }

    // ---- user.php ----

    private JsonElement userAct(String act, ApiServer.Request r) {
        switch (act) {
            case "do_login": {
                JsonObject u = byName(r.param("username"));
                if (u == null) return ApiServer.fail("该用户不存在");
                if (!str(u, "password").equals(r.param("pwd"))) return ApiServer.fail("密码错误");
                return success("登录成功", view(u, ""));
            }
            case "loginout":
                return success("退出成功", null);
            case "user_register": {
                String mobile = r.param("user_name").trim();
                String password = r.param("password");
                if (!mobile.matches("1\\d{10}")) return ApiServer.fail("手机号码格式错误", "0x02012");
                if (byName(mobile) != null) return ApiServer.fail("用户已经存在！", "0x02011");
                if (password.isEmpty() || !password.equals(r.param("next_password"))) return ApiServer.fail("两次输入的密码不一样", "0x02013");
                String referer = "";
                String invitation = r.param("invitation_code").trim();
                if (!invitation.isEmpty()) {
                    JsonObject inviter = byField("invite_code", invitation);
                    if (inviter == null) return ApiServer.fail("邀请码无效", "0x02014");
                    referer = str(inviter, "user_id");
                }
                JsonObject s = newSession("register", mobile);
                s.addProperty("password", password);
                s.addProperty("referer", referer);
                return success("", sessionInfo(s));
            }
            case "sendsms": {
                JsonObject s = sessions.get(r.param("session_id"));
                if (s == null || !(r.param("mobile").isEmpty() || r.param("mobile").equals(str(s, "mobile")))) {
                    JsonObject f = ApiServer.fail("验证码发送失败，请重新获取");
                    f.addProperty("info", "验证码发送失败，请重新获取");
                    return f;
                }
                sendCode(s);
                return success("验证码已发送", sessionInfo(s));
            }
            case "complete_registration": {
                JsonObject s = checked(r, "register");
                if (s == null) return ApiServer.fail("验证码错误");
                if (byName(str(s, "mobile")) != null) return ApiServer.fail("用户已经存在！");
                JsonObject u = newUser(str(s, "mobile"), str(s, "password"), str(s, "referer"));
                sessions.remove(str(s, "session_id"));
                return success("注册成功", view(u, ""));
            }
            case "sendvfc": {
                String mobile = r.param("mobile").trim();
                if (byName(mobile) == null) return ApiServer.fail("该手机号尚未注册");
                JsonObject s = newSession("reset", mobile);
                sendCode(s);
                return success("验证码已发送", sessionInfo(s));
            }
            case "check_code_v2": {
                JsonObject s = checked(r, null);
                if (s == null) return ApiServer.fail("验证码错误");
                return success("", sessionInfo(s));
            }
            case "forgot_password": {
                JsonObject s = checked(r, "reset");
                if (s == null) return ApiServer.fail("验证码错误");
                String password = r.param("new_password");
                if (password.isEmpty() || !password.equals(r.param("next_password"))) return ApiServer.fail("两次输入的密码不一样");
                JsonObject u = byName(str(s, "mobile"));
                if (u == null) return ApiServer.fail("该手机号尚未注册");
                u.addProperty("password", password);
                sessions.remove(str(s, "session_id"));
                return success("密码修改成功", null);
            }
            case "wx_login": {
                // The code parameter is used directly as the WeChat unionid and looked up among
                // the users. In WeChat's own login, the app receives a short-lived code, and a
                // server exchanges that code with WeChat for the account's openid and unionid.
                String unionid = r.param("code").trim();
                if (unionid.isEmpty()) return ApiServer.fail("微信登录失败");
                JsonObject u = byField("wx_unionid", unionid);
                if (u != null) {
                    JsonObject info = view(u, "");
                    info.addProperty("password", str(u, "password"));
                    return success("登录成功", info);
                }
                pendingUnionid = unionid;
                JsonObject f = ApiServer.fail("请绑定手机号");
                JsonObject info = new JsonObject();
                info.addProperty("unionid", unionid);
                info.addProperty("nick_name", "微信用户");
                info.addProperty("need_verify", "1");
                f.add("info", info);
                return f;
            }
            case "wx_sms": {
                String mobile = r.param("mobile").trim();
                if (!mobile.matches("1\\d{10}")) return ApiServer.fail("手机号码格式错误");
                JsonObject s = newSession("wx", mobile);
                s.addProperty("unionid", pendingUnionid);
                sendCode(s);
                return success("验证码已发送", sessionInfo(s));
            }
            case "check_wx_sms": {
                JsonObject s = checked(r, "wx");
                if (s == null) return ApiServer.fail("验证码错误");
                s.addProperty("verified", true);
                JsonObject info = sessionInfo(s);
                info.addProperty("mobile", str(s, "mobile"));
                return success("", info);
            }
            case "complete_wx_varify": {
                JsonObject s = sessions.get(r.param("session_id"));
                if (s == null || !"wx".equals(str(s, "purpose")) || !s.has("verified")) return ApiServer.fail("请先验证手机号");
                String password = r.param("password");
                if (password.isEmpty() || !password.equals(r.param("next_password"))) return ApiServer.fail("两次输入的密码不一样");
                JsonObject u = byName(str(s, "mobile"));
                if (u == null) u = newUser(str(s, "mobile"), password, "");
                else u.addProperty("password", password);
                if (!str(s, "unionid").isEmpty()) u.addProperty("wx_unionid", str(s, "unionid"));
                if (str(s, "unionid").equals(pendingUnionid)) pendingUnionid = "";
                sessions.remove(str(s, "session_id"));
                JsonObject info = view(u, "");
                info.addProperty("password", password);
                return success("绑定成功", info);
            }
            case "profile": {
                JsonObject u = user(r.param("user_id"));
                return u == null ? ApiServer.fail("该用户不存在") : success("", view(u, r.param("user_id")));
            }
            case "user_detail": {
                JsonObject u = user(r.param("user_id"));
                return u == null ? ApiServer.fail("该用户不存在") : success("", view(u, r.param("operator_id")));
            }
            case "updateprofile": {
                JsonObject u = user(r.param("user_id"));
                if (u == null) return ApiServer.fail("该用户不存在");
                for (String key : new String[]{"nick", "email", "mobile", "gender", "chest", "waist", "hip", "shoe", "birthday"}) {
                    String v = r.params.get(key);
                    // the profile screen shows the mobile as a hint and sends the field empty when left so
                    if (v != null && !v.equals("null") && !(key.equals("mobile") && v.trim().isEmpty())) u.addProperty(key, v.trim());
                }
                return success("修改成功", view(u, ""));
            }
            case "uploadavatar":
            case "upload_bg": {
                JsonObject u = user(r.param("user_id"));
                if (u == null) return ApiServer.fail("该用户不存在");
                if (r.files.isEmpty()) return ApiServer.fail("上传失败");
                Map.Entry<String, byte[]> file = r.files.entrySet().iterator().next();
                String name = r.param(file.getKey());
                String url = server.keepUpload(name.isEmpty() ? "image.jpg" : name, file.getValue());
                String key = act.equals("uploadavatar") ? "avatar" : "custom_bg";
                u.addProperty(key, url);
                JsonObject info = new JsonObject();
                info.addProperty(key, url);
                return success("上传成功", info);
            }
            case "add_message": {
                String msg = r.param("msg").trim();
                if (msg.isEmpty()) return ApiServer.fail("请输入信息");
                String from = user(r.param("user_id")) == null ? "" : r.param("user_id");
                JsonObject m = message(from, "0", r.params.containsKey("contact") ? "意见反馈" : "留言", msg);
                m.addProperty("contact", r.param("contact"));
                return success("提交成功", messageView(m));
            }
            case "collection_list":
            case "add_collection":
            case "delete_one_collection":
            case "is_goods_collected":
                // goods collections are the shop part's
                ApiServer.Api shop = server.api("goods");
                return shop == null ? null : callOther(shop, act, r);
        }
        return null;
    }

    private static JsonElement callOther(ApiServer.Api api, String act, ApiServer.Request r) {
        try {
            return api.handle(act, r);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private JsonObject newSession(String purpose, String mobile) {
        JsonObject s = new JsonObject();
        String id;
        do {
            id = Long.toHexString(random.nextLong() & Long.MAX_VALUE);
        } while (sessions.containsKey(id));
        s.addProperty("session_id", id);
        s.addProperty("purpose", purpose);
        s.addProperty("mobile", mobile);
        sessions.put(id, s);
        return s;
    }

    /** Makes a new code for the session; no SMS can be sent, so it goes to the console. */
    private void sendCode(JsonObject s) {
        String code = String.format("%06d", random.nextInt(1000000));
        s.addProperty("code", code);
        System.out.println("[SMS] to " + str(s, "mobile") + ": 验证码 " + code + " (session " + str(s, "session_id") + ")");
    }

    /** The session named by session_id when the request's code (and mobile, if any) are its own (and of that purpose). */
    private JsonObject checked(ApiServer.Request r, String purpose) {
        JsonObject s = sessions.get(r.param("session_id"));
        if (s == null || !s.has("code") || !str(s, "code").equals(r.param("code").trim())) return null;
        if (purpose != null && !purpose.equals(str(s, "purpose"))) return null;
        if (!r.param("mobile").isEmpty() && !r.param("mobile").equals(str(s, "mobile"))) return null;
        return s;
    }

    private static JsonObject sessionInfo(JsonObject s) {
        JsonObject info = new JsonObject();
        info.addProperty("session_id", str(s, "session_id"));
        return info;
    }

    private JsonObject newUser(String mobile, String password, String referer) {
        JsonObject u = new JsonObject();
        u.addProperty("user_id", nextId("users", "user_id"));
        u.addProperty("user_name", mobile);
        u.addProperty("password", password);
        u.addProperty("mobile", mobile);
        u.addProperty("nick", "");
        u.addProperty("email", "");
        u.addProperty("gender", "0");
        u.addProperty("birthday", "");
        u.addProperty("avatar", "");
        u.addProperty("custom_bg", "");
        u.addProperty("integral_points", "0");
        u.addProperty("user_rank", "注册用户");
        u.addProperty("invite_code", "LX" + (1000 + intOf(str(u, "user_id"))));
        u.addProperty("referer", referer);
        u.addProperty("reg_time", now());
        list("users").add(u);
        if (!referer.isEmpty()) rewardInviter(referer);
        return u;
    }

    /** Gives the inviter the points of each reward whose invite count is just reached. */
    private void rewardInviter(String inviterId) {
        int count = invitees(inviterId).size();
        for (JsonElement rule : list("invite_rewards")) {
            if (intOf(str(rule, "extra_requirement")) == count) addPoints(inviterId, intOf(str(rule, "points")));
        }
    }

    /** A user as the app reads it (UserInfoBean), its counts computed from the state. */
    private JsonObject view(JsonObject u, String operatorId) {
        String id = str(u, "user_id");
        JsonObject v = new JsonObject();
        for (String key : new String[]{"user_id", "user_name", "nick", "email", "mobile", "gender", "birthday",
                "user_rank", "integral_points", "chest", "waist", "hip", "shoe", "referer"}) {
            v.addProperty(key, str(u, key));
        }
        v.addProperty("nick_name", displayName(u));
        v.addProperty("avatar", server.url(str(u, "avatar")));
        v.addProperty("custom_bg", server.url(str(u, "custom_bg")));
        v.addProperty("code", str(u, "invite_code"));
        v.addProperty("last_time", str(u, "reg_time"));
        v.addProperty("discount", 0);
        v.addProperty("login_fail", 0);
        v.addProperty("attention_count", String.valueOf(count("follows", "follow_id", id)));
        v.addProperty("follow_count", String.valueOf(count("follows", "user_id", id)));
        v.addProperty("attentioned", follows(operatorId, id) ? "1" : "0");
        v.addProperty("share_total", String.valueOf(count("shares", "user_id", id)));
        v.addProperty("collect_total", String.valueOf(count("collections", "user_id", id)));
        v.addProperty("cart_count", count("cart", "user_id", id));
        v.addProperty("bonus_count", String.valueOf(count("bonuses", "user_id", id) - count("bonuses", "used", "1", id)));
        v.addProperty("new_share_count", String.valueOf(count("share_collects", "user_id", id)));
        v.addProperty("new_message_count", String.valueOf(unreadMessages(id)));
        v.add("show_user_center", new JsonArray());
        return v;
    }

    private static String displayName(JsonObject u) {
        return str(u, "nick").isEmpty() ? str(u, "user_name") : str(u, "nick");
    }

    // ---- attention.php: user_id is the one followed, follow_id the follower ----

    private JsonElement attentionAct(String act, ApiServer.Request r) {
        String userId = r.param("user_id");
        String followId = r.param("follow_id");
        switch (act) {
            case "add":
                if (user(userId) == null || user(followId) == null) return ApiServer.fail("该用户不存在");
                if (userId.equals(followId)) return ApiServer.fail("不能关注自己");
                if (follows(followId, userId)) return ApiServer.fail("已经关注过了");
                JsonObject f = new JsonObject();
                f.addProperty("user_id", userId);
                f.addProperty("follow_id", followId);
                f.addProperty("add_time", now());
                list("follows").add(f);
                return success("关注成功", null);
            case "cancel":
                JsonArray follows = list("follows");
                for (int i = 0; i < follows.size(); i++) {
                    if (str(follows.get(i), "follow_id").equals(followId) && str(follows.get(i), "user_id").equals(userId)) {
                        follows.remove(i);
                        return success("取消关注成功", null);
                    }
                }
                return ApiServer.fail("尚未关注");
            case "attention_list":
            case "follow_list": {
                boolean mine = act.equals("attention_list");
                JsonArray out = new JsonArray();
                for (JsonElement e : list("follows")) {
                    if (str(e, mine ? "follow_id" : "user_id").equals(userId)) {
                        JsonObject u = user(str(e, mine ? "user_id" : "follow_id"));
                        if (u != null) out.add(view(u, userId));
                    }
                }
                return success("", out);
            }
        }
        return null;
    }

    // ---- message.php: messages between a user and the service (user id "0") ----

    private JsonElement messageAct(String act, ApiServer.Request r) {
        String userId = r.param("user_id");
        switch (act) {
            case "get_message":
            case "get_all_message":
            case "get_new_message": {
                boolean onlyNew = act.equals("get_new_message");
                String type = r.param("type");
                JsonArray out = new JsonArray();
                for (JsonElement e : list("messages")) {
                    JsonObject m = e.getAsJsonObject();
                    boolean toMe = str(m, "to_user_id").equals(userId);
                    if (!toMe && !str(m, "user_id").equals(userId)) continue;
                    if (onlyNew && !(toMe && "0".equals(str(m, "msg_status")))) continue;
                    if (!type.isEmpty() && !type.equals("0") && !type.equals(str(m, "msg_type"))) continue;
                    out.add(messageView(m));
                    if (toMe) m.addProperty("msg_status", "1");
                }
                return success("", out);
            }
            case "get_new_message_count": {
                JsonObject info = new JsonObject();
                info.addProperty("count", unreadMessages(userId));
                info.addProperty("share_count", unreadTriggers(userId));
                return success("", info);
            }
            case "get_notify_count": {
                JsonObject u = user(userId);
                if (u == null) return ApiServer.fail("该用户不存在");
                JsonObject v = view(u, "");
                JsonObject info = new JsonObject();
                for (String key : new String[]{"integral_points", "new_message_count", "new_share_count", "bonus_count"}) {
                    info.add(key, v.get(key));
                }
                return success("", info);
            }
        }
        return null;
    }

    private JsonObject message(String from, String to, String title, String content) {
        JsonObject m = new JsonObject();
        m.addProperty("msg_id", nextId("messages", "msg_id"));
        m.addProperty("msg_type", "0");
        m.addProperty("user_id", from);
        m.addProperty("to_user_id", to);
        m.addProperty("parent_id", "0");
        m.addProperty("msg_title", title);
        m.addProperty("msg_content", content);
        m.addProperty("contact", "");
        m.addProperty("msg_time", now());
        m.addProperty("msg_status", "0");
        list("messages").add(m);
        return m;
    }

    private JsonObject messageView(JsonObject m) {
        JsonObject v = m.deepCopy();
        v.remove("msg_type");
        JsonObject sender = user(str(m, "user_id"));
        v.addProperty("user_name", sender != null ? displayName(sender) : str(m, "user_id").equals("0") ? "客服" : "游客");
        v.addProperty("avatar", sender == null ? "" : server.url(str(sender, "avatar")));
        return v;
    }

    private int unreadMessages(String userId) {
        int n = 0;
        for (JsonElement e : list("messages")) {
            if (str(e, "to_user_id").equals(userId) && "0".equals(str(e, "msg_status"))) n++;
        }
        return n;
    }

    // ---- trigger.php ----

    private JsonElement triggerList(ApiServer.Request r) {
        String targetId = r.param("target_id");
        String type = r.param("type");
        int fromId = r.intParam("from_id", Integer.MAX_VALUE);
        int count = r.intParam("count", 10);
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement e : list("triggers")) {
            if (str(e, "target_id").equals(targetId) && str(e, "trigger_type").equals(type) && intOf(str(e, "id")) < fromId) {
                found.add(e.getAsJsonObject());
            }
        }
        found.sort((a, b) -> intOf(str(b, "id")) - intOf(str(a, "id")));
        JsonArray out = new JsonArray();
        for (JsonObject t : found.subList(0, Math.min(count, found.size()))) {
            JsonObject v = t.deepCopy();
            JsonObject actor = user(str(t, "user_id"));
            v.addProperty("user_name", actor == null ? "" : str(actor, "user_name"));
            v.addProperty("nick_name", actor == null ? "" : str(actor, "nick"));
            v.addProperty("avatar", actor == null ? "" : server.url(str(actor, "avatar")));
            out.add(v);
            t.addProperty("status", "1");
        }
        return success("", out);
    }

    private int unreadTriggers(String userId) {
        int n = 0;
        for (JsonElement e : list("triggers")) {
            if (str(e, "target_id").equals(userId) && "0".equals(str(e, "status"))) n++;
        }
        return n;
    }

    // ---- invite.php ----

    private JsonElement inviteAct(String act, ApiServer.Request r) {
        switch (act) {
            case "code": {
                JsonObject u = user(r.param("user_id"));
                if (u == null) return ApiServer.fail("该用户不存在");
                JsonObject info = new JsonObject();
                info.addProperty("code", str(u, "invite_code"));
                info.addProperty("invite_count", String.valueOf(invitees(str(u, "user_id")).size()));
                info.addProperty("invite_url", server.baseUrl() + "/invite/" + str(u, "invite_code"));
                JsonArray extra = new JsonArray();
                for (JsonElement rule : list("invite_rewards")) {
                    extra.add(str(rule, "requirement") + "：" + str(rule, "extra_reward"));
                }
                info.add("extra_info", extra);
                return success("", info);
            }
            case "detail": {
                if (user(r.param("user_id")) == null) return ApiServer.fail("该用户不存在");
                JsonObject info = new JsonObject();
                info.addProperty("i_invite", String.valueOf(invitees(r.param("user_id")).size()));
                JsonArray extra = new JsonArray();
                for (JsonElement rule : list("invite_rewards")) {
                    JsonObject o = new JsonObject();
                    for (String key : new String[]{"requirement", "extra_requirement", "extra_reward"}) {
                        o.addProperty(key, str(rule, key));
                    }
                    extra.add(o);
                }
                info.add("extra_info", extra);
                return success("", info);
            }
            case "list": {
                // newest first; from_id counts the entries already shown
                List<JsonObject> all = invitees(r.param("user_id"));
                all.sort((a, b) -> intOf(str(b, "user_id")) - intOf(str(a, "user_id")));
                int from = Math.max(0, r.intParam("from_id", 0));
                int count = r.intParam("count", 10);
                JsonArray out = new JsonArray();
                for (JsonObject u : all.subList(Math.min(from, all.size()), Math.min(from + count, all.size()))) {
                    JsonObject o = new JsonObject();
                    o.addProperty("invite_name", masked(u));
                    o.addProperty("reg_status", "已注册 " + str(u, "reg_time"));
                    o.addProperty("order_status", count("orders", "user_id", str(u, "user_id")) > 0 ? "已下单" : "");
                    out.add(o);
                }
                return success("", out);
            }
            case "rank": {
                List<JsonObject> ranked = new ArrayList<>();
                for (JsonElement e : list("users")) {
                    if (!invitees(str(e, "user_id")).isEmpty()) ranked.add(e.getAsJsonObject());
                }
                ranked.sort((a, b) -> invitees(str(b, "user_id")).size() - invitees(str(a, "user_id")).size());
                JsonArray out = new JsonArray();
                for (int i = 0; i < ranked.size(); i++) {
                    JsonObject o = new JsonObject();
                    o.addProperty("invite_name", masked(ranked.get(i)));
                    o.addProperty("invite_info", "邀请了" + invitees(str(ranked.get(i), "user_id")).size() + "位好友");
                    o.addProperty("invite_level", "第" + (i + 1) + "名");
                    out.add(o);
                }
                return success("", out);
            }
        }
        return null;
    }

    private List<JsonObject> invitees(String userId) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : list("users")) {
            if (!userId.isEmpty() && str(e, "referer").equals(userId)) out.add(e.getAsJsonObject());
        }
        return out;
    }

    /** The nick, or the mobile with its middle hidden. */
    private static String masked(JsonObject u) {
        String name = str(u, "user_name");
        if (!str(u, "nick").isEmpty()) return str(u, "nick");
        return name.length() == 11 ? name.substring(0, 3) + "****" + name.substring(7) : name;
    }

    // ---- promotion.php ----

    private JsonElement promotionsOf(String userId) {
        JsonArray out = new JsonArray();
        for (JsonElement e : list("promotions")) {
            JsonObject p = e.getAsJsonObject();
            for (JsonElement part : p.has("participants") ? p.getAsJsonArray("participants") : new JsonArray()) {
                if (!str(part, "user_id").equals(userId)) continue;
                JsonObject o = p.deepCopy();
                o.remove("participants");
                o.addProperty("promotion_id", str(p, "id"));
                for (String key : new String[]{"id", "user_id", "participate_time", "promotion_participant_sn", "awarded", "paid", "paid_money"}) {
                    o.addProperty(key, str(part, key));
                }
                o.addProperty("participant_count", String.valueOf(p.getAsJsonArray("participants").size()));
                out.add(o);
            }
        }
        return success("", out);
    }

    // ---- state ----

    private JsonArray list(String key) {
        if (!server.data.has(key) || !server.data.get(key).isJsonArray()) server.data.add(key, new JsonArray());
        return server.data.getAsJsonArray(key);
    }

    /** How many entries of the list data[key] (kept by any part) have field = value (and user_id = userId). */
    private int count(String key, String field, String value, String... userId) {
        if (!server.data.has(key) || !server.data.get(key).isJsonArray()) return 0;
        int n = 0;
        for (JsonElement e : server.data.getAsJsonArray(key)) {
            if (e.isJsonObject() && str(e, field).equals(value) && (userId.length == 0 || str(e, "user_id").equals(userId[0]))) n++;
        }
        return n;
    }

    private JsonObject byName(String name) {
        if (name.isEmpty()) return null;
        JsonObject u = byField("user_name", name);
        return u != null ? u : byField("mobile", name);
    }

    private JsonObject byField(String field, String value) {
        for (JsonElement e : list("users")) {
            if (str(e, field).equals(value)) return e.getAsJsonObject();
        }
        return null;
    }

    private String nextId(String key, String field) {
        int max = 0;
        for (JsonElement e : list(key)) max = Math.max(max, intOf(str(e, field)));
        return String.valueOf(max + 1);
    }

    private static String str(JsonElement o, String key) {
        JsonElement v = o.getAsJsonObject().get(key);
        return v == null || v.isJsonNull() ? "" : v.isJsonPrimitive() ? v.getAsString() : v.toString();
    }

    private static int intOf(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    private static JsonObject success(String msg, JsonElement info) {
        JsonObject o = ApiServer.success(info);
        o.addProperty("msg", msg);
        return o;
    }
}
