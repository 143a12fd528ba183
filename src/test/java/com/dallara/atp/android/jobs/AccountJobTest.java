/*
 * Drives the account screens end to end under Robolectric against the test server inherited from
 * AppTestBase, whose users live in server.data and whose request query strings are kept in
 * server.queries. Each test starts a screen, fills fields with type, and clicks through tap or
 * toastAfter. It then checks the toast, the activity started next and the server's user entries.
 * Setup tees System.out into a buffer so smsCode can read the codes the server prints, and it
 * sends AsyncTask work to one daemon thread. Teardown stops that thread before draining the main
 * looper.
 */
package com.dallara.atp.android.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.EditText;

import com.dallara.atp.android.AppTestBase;
import com.dallara.atp.android.MyApplication;
import com.dallara.atp.android.activity.ForgetPasswordActivity;
import com.dallara.atp.android.activity.LoginActivity;
import com.dallara.atp.android.activity.MainGroupActivity;
import com.dallara.atp.android.activity.NewForgetPasswordActivity;
import com.dallara.atp.android.activity.NewResetPasswordActivity;
import com.dallara.atp.android.activity.RegisterActivity;
import com.dallara.atp.android.activity.ResetPasswordActivity;
import com.dallara.atp.android.activity.SettingActivity;
import com.dallara.atp.android.activity.UnLoginActivity;
import com.dallara.atp.android.activity.VerificationActivity;
import com.dallara.atp.android.activity.WXBindingActivity;
import com.dallara.atp.android.activity.WXSavePasswordActivity;
import com.dallara.fulicenter.wxapi.WXEntryActivity;
import com.dallara.fulicenter.R;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.tencent.mm.sdk.modelbase.BaseResp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.URLDecoder;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Log in and out, register with an SMS code, reset a forgotten password, WeChat login and binding. */
public class AccountJobTest extends AppTestBase {
    /**
     * Holds everything printed to System.out since setup. It is written from whichever thread
     * prints and read by smsCode, so both sides lock on it.
     */
    private final ByteArrayOutputStream console = new ByteArrayOutputStream();
    private PrintStream out;
    /**
     * The toast count as tap last saw it. A different count means a new toast has appeared, which
     * restarts the one-second wait.
     */
    private int toastsSeen;
    /** The app's toast and click timers live on from the test before. */
    private long calmSince = System.currentTimeMillis();
    /**
     * The app's AsyncTasks, one after another as AsyncTask runs them. Its SMS countdowns tick for
     * a minute each and are never cancelled: they end with the test as they would with the app's
     * process, so that their ticks reach no later test.
     */
    private final ExecutorService tasks = Executors.newSingleThreadExecutor(r -> {
        // A daemon thread, so a countdown that is still running cannot keep the test JVM alive.
        Thread thread = new Thread(r, "AccountJobTest tasks");
        thread.setDaemon(true);
        return thread;
    });

    /**
     * The screen size the splash keeps at every launch (these screens are started without it);
     * the server prints the SMS codes on its console: keep a copy to read them.
     */
    @Before
    public void launchState() {
        // Read from the application's resources, so these are the same metrics the activities
        // themselves see.
        DisplayMetrics dm = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics();
        MyApplication.screenHeight = dm.heightPixels;
        MyApplication.screenWidth = dm.widthPixels;
        // From here on, AsyncTask background work goes to the tasks executor and runs one task at
        // a time.
        ShadowPausedAsyncTask.overrideExecutor(tasks);
        // Kept so the tee can still write to the real console and teardown can put it back.
        out = System.out;
        // Each byte goes to the real console first and then to the buffer under its lock. The
        // PrintStream is built with autoflush, so it flushes on every println.
        System.setOut(new PrintStream(new java.io.OutputStream() {
            @Override
            public void write(int b) {
                out.write(b);
                synchronized (console) {
                    console.write(b);
                }
            }
        }, true));
    }

    @After
    public void restoreConsoleAndEndTasks() throws InterruptedException {
        // The console is restored first. Then the executor is interrupted, and only after it has
        // stopped is the AsyncTask override cleared.
        System.setOut(out);
        tasks.shutdownNow();
        // Fails the test if a task ignores the interrupt and is still running after five seconds.
        assertTrue(tasks.awaitTermination(5, TimeUnit.SECONDS));
        // Clears the override set in launchState.
        ShadowPausedAsyncTask.overrideExecutor(null);
        // the stopped countdowns' last answers land here, not in the next test
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void logInFromThePromptLogInAgainAtStartAndLogOut() {
        // Nobody is logged in, so starting the main screen opens the login prompt, which next then
        // takes.
        start(MainGroupActivity.class);
        UnLoginActivity prompt = next(UnLoginActivity.class);
        clickText(prompt.getWindow().getDecorView(), "登录");
        LoginActivity login = next(LoginActivity.class);
        // The phone and password of the seeded user whose user_id is 1, as the check below shows.
        type(login, R.id.login_mobile_phone, "13800000001");
        type(login, R.id.login_password, "123456");
        login.findViewById(R.id.login_btn).performClick();
        // Login finishes itself only after the server accepts the pair. waitUntil polls because
        // the answer arrives from the background task.
        assertTrue(waitUntil(login::isFinishing));
        // Robolectric does not hand a finished activity's result to its caller, so the prompt is
        // given login's result code by hand. On receiving it, the prompt finishes too.
        shadowOf(prompt).receiveResult(new Intent(prompt, LoginActivity.class), shadowOf(login).getResultCode(), null);
        assertTrue(prompt.isFinishing());
        assertEquals("1", MyApplication.getUserInfo().user_id);
        // The phone is saved under loginInfo, which is what lets the next start send the login
        // again.
        SharedPreferences saved = login.getSharedPreferences("loginInfo", Context.MODE_PRIVATE);
        assertEquals("13800000001", saved.getString("loginName", ""));

        // at the next start the saved login is sent again and the user's fresh data kept
        user("1").addProperty("nick", "小乐乐");
        MainGroupActivity again = start(MainGroupActivity.class);
        assertTrue(waitUntil(() -> "小乐乐".equals(MyApplication.getUserInfo().nick)));
        // No activity was started: with a saved login, the prompt is not shown again.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        // The 我 tab shows 设置 only once it has loaded, so the test waits before clicking it.
        clickText(again.getWindow().getDecorView(), "我");
        assertTrue(waitUntil(() -> findText(again.getWindow().getDecorView(), "设置") != null));
        clickText(again.getWindow().getDecorView(), "设置");
        SettingActivity setting = next(SettingActivity.class);
        clickText(setting.getWindow().getDecorView(), "退出登录");
        assertTrue(waitUntil(setting::isFinishing));
        // Logging out clears the user held by MyApplication.
        assertNull(MyApplication.getUserInfo());
        // the main screen is told and goes back to the home tab
        assertTrue(waitUntil(() -> findText(again.getWindow().getDecorView(), "设置") == null));
    }

    @Test
    public void loginRules() {
        // Each click reports only the first check that fails, in this order: empty phone,
        // malformed phone (ten digits starting with 2), empty password, wrong password. The fields
        // are filled one at a time to reach each next check.
        LoginActivity login = start(LoginActivity.class);
        assertEquals("请输入手机号码", toastAfter(login, R.id.login_btn));
        type(login, R.id.login_mobile_phone, "2380000000");
        assertEquals("请输入正确的手机号码", toastAfter(login, R.id.login_btn));
        type(login, R.id.login_mobile_phone, "13800000001");
        assertEquals("请输入密码", toastAfter(login, R.id.login_btn));
        type(login, R.id.login_password, "654321");
        assertEquals("用户名或密码错误", toastAfter(login, R.id.login_btn));
        // A refused login leaves the screen open and nobody logged in.
        assertFalse(login.isFinishing());
        assertNull(MyApplication.getUserInfo());
    }

    @Test
    public void registerWithTheSmsCode() {
        UnLoginActivity prompt = start(UnLoginActivity.class);
        clickText(prompt.getWindow().getDecorView(), "注册");
        RegisterActivity register = next(RegisterActivity.class);
        type(register, R.id.register_mobile_phone, "13900000009");
        type(register, R.id.register_password, "abc123");
        type(register, R.id.register_password_again, "abc123");
        // The toast means the server has sent a code, and the app moves on to the verification
        // screen for this number.
        assertEquals("验证码已发送的您的手机上", toastAfter(register, R.id.register_btn));
        VerificationActivity verify = next(VerificationActivity.class);
        assertTrue(texts(verify.getWindow().getDecorView()).contains("13900000009"));

        // Read back from the server's console. The next line types a code sure to differ, for
        // example 111111 when the real one is 000000.
        String code = smsCode("13900000009");
        type(verify, R.id.verification_code, code.equals("000000") ? "111111" : "000000");
        assertEquals("验证码错误", toastAfter(verify, R.id.verification_finish));
        // A wrong code must not create the user.
        assertNull(userNamed("13900000009"));

        type(verify, R.id.verification_code, code);
        assertEquals("注册成功", toastAfter(verify, R.id.verification_finish));
        assertTrue(verify.isFinishing());
        // Hands verify's result to register by hand, after which register closes as well.
        shadowOf(register).receiveResult(new Intent(register, VerificationActivity.class), shadowOf(verify).getResultCode(), null);
        assertTrue(register.isFinishing());
        // The server stores the password exactly as typed.
        assertEquals("abc123", userNamed("13900000009").get("password").getAsString());
        assertTrue(logsIn("13900000009", "abc123"));
    }

    @Test
    public void registerRules() {
        RegisterActivity register = start(RegisterActivity.class);
        assertEquals("请输入手机号码", toastAfter(register, R.id.register_btn));
        // Ten digits, one short of a mobile number.
        type(register, R.id.register_mobile_phone, "1390000000");
        assertEquals("请输入正确的手机号码", toastAfter(register, R.id.register_btn));
        // This phone belongs to a seeded user, so once the two passwords match, the server answers
        // that the user exists.
        type(register, R.id.register_mobile_phone, "13800000001");
        type(register, R.id.register_password, "abc123");
        type(register, R.id.register_password_again, "abc124");
        assertEquals("两次输入的密码不一致", toastAfter(register, R.id.register_btn));
        type(register, R.id.register_password_again, "abc123");
        assertEquals("用户已经存在！", toastAfter(register, R.id.register_btn));
        // an invitation code that does not exist is refused and stores no user
        type(register, R.id.register_mobile_phone, "13900000009");
        // The phone is now free, so only the invitation code can be refused here.
        type(register, R.id.register_code, "NOPE01");
        assertEquals("邀请码无效", toastAfter(register, R.id.register_btn));
        assertNull(userNamed("13900000009"));
        // No refusal opens the verification screen.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void forgotPasswordFromTheLoginScreen() {
        LoginActivity login = start(LoginActivity.class);
        clickText(login.getWindow().getDecorView(), "忘记密码？");
        ForgetPasswordActivity forget = next(ForgetPasswordActivity.class);
        type(forget, R.id.forget_password_edittext, "13800000002");
        // The toast marks the code as sent, and the reset screen opens for this phone.
        assertEquals("验证码已经发送到您的手机", toastAfter(forget, R.id.forget_password_btn));
        ResetPasswordActivity reset = next(ResetPasswordActivity.class);

        String code = smsCode("13800000002");
        // A wrong code paired with mismatched passwords. The mismatch is reported first, so the
        // two fields are checked before the code.
        type(reset, R.id.reset_password_code, code.equals("000000") ? "111111" : "000000");
        type(reset, R.id.reset_password_pw, "newpass1");
        type(reset, R.id.reset_password_pw_again, "newpass2");
        assertEquals("两次输入的密码不一样", toastAfter(reset, R.id.reset_password_fix));
        type(reset, R.id.reset_password_pw_again, "newpass1");
        // With the passwords matching, the wrong code is now the thing refused.
        assertEquals("验证码错误", toastAfter(reset, R.id.reset_password_fix));
        type(reset, R.id.reset_password_code, code);
        assertEquals("密码修改成功", toastAfter(reset, R.id.reset_password_fix));
        assertTrue(reset.isFinishing());
        // User 2 owns this phone, and the new password is stored as typed.
        assertEquals("newpass1", user("2").get("password").getAsString());
        assertTrue(logsIn("13800000002", "newpass1"));
        // The old password no longer logs in.
        assertFalse(logsIn("13800000002", "123456"));
    }

    @Test
    public void forgotPasswordChecksThePhone() {
        ForgetPasswordActivity forget = start(ForgetPasswordActivity.class);
        assertEquals("请输入手机号码", toastAfter(forget, R.id.forget_password_btn));
        type(forget, R.id.forget_password_edittext, "12345");
        assertEquals("请输入正确的手机号码", toastAfter(forget, R.id.forget_password_btn));
        type(forget, R.id.forget_password_edittext, "13900000008");
        // Well formed but unknown to the server, so no code is sent and no screen opens.
        assertEquals("该手机号尚未注册", toastAfter(forget, R.id.forget_password_btn));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void changePasswordFromTheSettings() throws Exception {
        // Logs in the user with this phone; the checks below show it is user_id 3.
        loginAs("13800000003", "123456");
        SettingActivity setting = start(SettingActivity.class);
        clickText(setting.getWindow().getDecorView(), "修改密码");
        NewForgetPasswordActivity forget = next(NewForgetPasswordActivity.class);
        // tap rather than performClick, so the app's one-second click guard has already passed.
        tap(findText(forget.getWindow().getDecorView(), "获取验证码"));
        // This text appears once the server has sent the code, which is also when the code is on
        // the console.
        assertTrue(waitUntil(() -> texts(forget.getWindow().getDecorView()).contains("我们已经发了验证码到您的手机")));

        String code = smsCode("13800000003");
        type(forget, R.id.code_input, code.equals("000000") ? "111111" : "000000");
        assertEquals("验证码错误", toastAfter(forget, R.id.forget_password_next_btn));
        type(forget, R.id.code_input, code);
        tap(findText(forget.getWindow().getDecorView(), "下一步"));
        // Success here shows no toast, so the test waits for the next activity to be started and
        // then takes it.
        assertTrue(waitUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null));
        NewResetPasswordActivity reset = next(NewResetPasswordActivity.class);
        // a password with a sign that URLs use is kept as typed
        type(reset, R.id.reset_password_pw, "chang&d3");
        // Differs from the first entry only in its last character.
        type(reset, R.id.reset_password_pw_again, "chang&d");
        assertEquals("两次输入的密码不一样", toastAfter(reset, R.id.reset_password_fix));
        type(reset, R.id.reset_password_pw_again, "chang&d3");
        assertEquals("密码修改成功", toastAfter(reset, R.id.reset_password_fix));
        assertTrue(reset.isFinishing());
        assertEquals("chang&d3", user("3").get("password").getAsString());
        assertTrue(logsIn("13800000003", "chang&d3"));
        assertFalse(logsIn("13800000003", "123456"));
    }

    @Test
    public void passwordsTravelInTheBodyNotInTheQuery() throws Exception {
        // An & would split a URL query into two fields if the password were put there.
        String password = "pass&9";
        // Even a failed login sends the password.
        assertFalse(logsIn("13800000001", password));
        RegisterActivity register = start(RegisterActivity.class);
        type(register, R.id.register_mobile_phone, "13900000009");
        type(register, R.id.register_password, password);
        type(register, R.id.register_password_again, password);
        assertEquals("验证码已发送的您的手机上", toastAfter(register, R.id.register_btn));
        // a reset whose code is no longer good still sends the new password
        NewResetPasswordActivity reset = start(NewResetPasswordActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                NewResetPasswordActivity.class).putExtra("phoneNumber", "13800000001").putExtra("session_id", "gone").putExtra("code", "0"));
        type(reset, R.id.reset_password_pw, password);
        type(reset, R.id.reset_password_pw_again, password);
        // The server refuses the reset, but the request carrying the password has already gone
        // out.
        assertEquals("验证码错误", toastAfter(reset, R.id.reset_password_fix));
        // Each query string the server saw is decoded first, so an encoded form such as pass%269
        // is caught too.
        for (String query : server.queries) assertFalse(query, URLDecoder.decode(query, "UTF-8").contains(password));
    }

    @Test
    public void weChatLoginAndBinding() {
        UnLoginActivity prompt = start(UnLoginActivity.class);
        // Only this toast appears; the login is not started.
        assertEquals("请安装微信后再登录！", toastAfter(prompt, R.id.to_login_with_wx));

        // WeChat's answer to a login, as it would come: an unknown WeChat account is not logged in
        weChatAnswers("wx_unionid_new");
        // The prompt hides its progress bar once the server has answered. An unknown union id logs
        // nobody in.
        assertTrue(waitUntil(() -> !prompt.findViewById(R.id.progressbar).isShown()));
        assertNull(MyApplication.getUserInfo());
        assertFalse(prompt.isFinishing());

        // the binding screens, started as the other version of the app did
        Intent binding = new Intent(RuntimeEnvironment.getApplication(), WXBindingActivity.class).putExtra("nick_name", "微信用户");
        WXBindingActivity bind = start(WXBindingActivity.class, binding);
        // The nick_name extra appears inside the greeting.
        assertTrue(texts(bind.getWindow().getDecorView()).contains("亲爱的微信用户\n为了更好的为您服务 请绑定手机号"));
        type(bind, R.id.mobile_phone, "13900000007");
        // Asks the server to text a code to this number.
        assertEquals("验证码已发送的您的手机上", toastAfter(bind, R.id.get_code_btn));
        String code = smsCode("13900000007");
        type(bind, R.id.code, code.equals("000000") ? "111111" : "000000");
        assertEquals("验证码错误", toastAfter(bind, R.id.submit_btn));
        // the code holds only for the number it was sent to
        type(bind, R.id.mobile_phone, "13900000006");
        // The real code, but typed against a different number.
        type(bind, R.id.code, code);
        assertEquals("验证码错误", toastAfter(bind, R.id.submit_btn));
        type(bind, R.id.mobile_phone, "13900000007");
        // Right number and right code: success opens the save-password screen rather than showing
        // a toast.
        tap(bind.findViewById(R.id.submit_btn));
        assertTrue(waitUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null));
        WXSavePasswordActivity save = next(WXSavePasswordActivity.class);
        type(save, R.id.password, "wxpass1");
        type(save, R.id.repeat_password, "wxpass2");
        // The mismatch is caught before anything is sent.
        assertEquals("两次输入的密码不一样", toastAfter(save, R.id.submit_btn));
        type(save, R.id.repeat_password, "wxpass1");
        tap(save.findViewById(R.id.submit_btn));
        assertTrue(waitUntil(save::isFinishing));
        JsonObject bound = userNamed("13900000007");
        // The new user carries the union id from WeChat's answer, and the app is logged in as that
        // user.
        assertEquals("wx_unionid_new", bound.get("wx_unionid").getAsString());
        assertEquals(bound.get("user_id").getAsString(), MyApplication.getUserInfo().user_id);

        // logged out, the same WeChat account now logs in from the prompt
        MyApplication.setUserInfo(null);
        weChatAnswers("wx_unionid_new");
        // With the union id now bound, the prompt finishes on its own.
        assertTrue(waitUntil(prompt::isFinishing));
        assertEquals(bound.get("user_id").getAsString(), MyApplication.getUserInfo().user_id);
    }

    // ---- helpers ----

    private JsonObject user(String id) {
        // A linear search of the server's users by user_id. It returns the live entry, so changes
        // to it change the server data, or null when no entry matches.
        for (JsonElement e : server.data.getAsJsonArray("users")) {
            if (e.getAsJsonObject().get("user_id").getAsString().equals(id)) return e.getAsJsonObject();
        }
        return null;
    }

    /**
     * The same search by user_name, which holds the phone number. A null result is how the tests
     * prove that no user was stored.
     */
    private JsonObject userNamed(String name) {
        for (JsonElement e : server.data.getAsJsonArray("users")) {
            if (e.getAsJsonObject().get("user_name").getAsString().equals(name)) return e.getAsJsonObject();
        }
        return null;
    }

    /**
     * Sets the field's text directly, with no key events.
     */
    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** The last SMS code the server printed for this mobile. */
    private String smsCode(String mobile) {
        // Takes a snapshot of the buffer under the same lock the tee writes with, decoded as UTF-8
        // so the Chinese label in the pattern matches.
        String text;
        synchronized (console) {
            text = new String(console.toByteArray(), java.nio.charset.StandardCharsets.UTF_8);
        }
        // The phone digits are spliced into the pattern as they are; digits carry no regex
        // meaning.
        Matcher m = Pattern.compile("\\[SMS\\] to " + mobile + ": 验证码 (\\d+)").matcher(text);
        String code = null;
        while (m.find()) code = m.group(1);
        // Fails the test outright if the server printed no code for this number.
        assertNotNull("no SMS to " + mobile, code);
        return code;
    }

    /** WeChat opens its entry screen with the login reply (state and code) and hands it the answer. */
    private static void weChatAnswers(String code) {
        // The extras that mark a login reply: the app's LOGIN_STATE as state, and the given value
        // as the auth token the app sends on.
        Intent reply = new Intent(RuntimeEnvironment.getApplication(), WXEntryActivity.class)
                .putExtra("_wxapi_sendauth_resp_state", WXEntryActivity.LOGIN_STATE)
                .putExtra("_wxapi_sendauth_resp_token", code);
        WXEntryActivity entry = start(WXEntryActivity.class, reply);
        // A bare success reply. The entry screen acts on it and must finish.
        BaseResp resp = new BaseResp();
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        entry.onResp(resp);
        assertTrue(entry.isFinishing());
        // Runs what the entry screen posted to the main thread before the caller checks anything.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Logs in through the login screen; whether it took. */
    private boolean logsIn(String phone, String password) {
        // A fresh login screen on each call, so earlier tries leave no typed text behind.
        LoginActivity login = start(LoginActivity.class);
        type(login, R.id.login_mobile_phone, phone);
        type(login, R.id.login_password, password);
        // The count taken before the click tells a refusal (a new toast) apart from success (the
        // screen finishes).
        int shown = ShadowToast.shownToastCount();
        tap(login.findViewById(R.id.login_btn));
        assertTrue(waitUntil(() -> login.isFinishing() || ShadowToast.shownToastCount() > shown));
        return login.isFinishing();
    }

    /** Clicks the view and answers the toast that follows. */
    private String toastAfter(Activity activity, int id) {
        // Counting from before the click keeps an older toast from being read as this click's
        // answer.
        int shown = ShadowToast.shownToastCount();
        tap(activity.findViewById(id));
        assertTrue("no toast", waitUntil(() -> ShadowToast.shownToastCount() > shown));
        return toast();
    }

    /**
     * Clicks the view. The app drops a toast shown within a second (real time) of the last one
     * and takes one click a second: that second passes first.
     */
    private void tap(View view) {
        // Polls until a full second passes with no new toast, because each new toast moves
        // calmSince to now. For example, toasts at 0 s and 0.6 s delay the click until after 1.6
        // s. The wait's result is not asserted.
        waitUntil(() -> {
            if (ShadowToast.shownToastCount() != toastsSeen) {
                toastsSeen = ShadowToast.shownToastCount();
                calmSince = System.currentTimeMillis();
            }
            return System.currentTimeMillis() > calmSince + 1000;
        });
        view.performClick();
        // The click itself starts the app's next one-second click guard.
        calmSince = System.currentTimeMillis();
    }
}
