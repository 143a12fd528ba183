package com.dallara.atp.android;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.dallara.atp.android.bean.ResponseBean;
import com.dallara.atp.android.bean.UserInfoBean;
import com.dallara.server.ApiServer;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Base of the job tests: a fresh back-end replacement per test, the app pointed at it through
 * api.base, and helpers that start screens the way the app does and let the looper and the
 * server answer.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected ApiServer server;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the server take a free port, so tests do not clash.
        server = new ApiServer(0).start();
        System.setProperty("api.base", server.baseUrl());
        // Statics outlive a test in the same JVM; clearing the user means no login carries over.
        MyApplication.setUserInfo(null);
        // a new process has no cart, bonus, address list or screen size in memory, has shown no
        // toast yet and has not failed to load an image
        MyApplication.cartInfo = null;
        MyApplication.bonus = null;
        com.dallara.atp.android.activity.AddressManageActivity.addressList = null;
        MyApplication.screenWidth = 0;
        MyApplication.screenHeight = 0;
        // With the time at 0, the first toast of a test is not dropped as coming within a second
        // of a toast from an earlier test.
        toastTime().setLong(null, 0);
        utilField("loopNum").setInt(null, 0);
    }

    private static java.lang.reflect.Field toastTime() {
        return utilField("toastTime");
    }

    private static java.lang.reflect.Field utilField(String name) {
        try {
            java.lang.reflect.Field field = com.dallara.atp.android.util.Util.class.getDeclaredField(name);
            field.setAccessible(true);
            return field;
        } catch (NoSuchFieldException e) {
            // If the field is not found, the test fails at once instead of skipping the reset.
            throw new AssertionError(e);
        }
    }

    /** Util.showToast drops a toast within a second of the last one: lets that second pass. */
    public static void waitOutToastPause() throws IllegalAccessException {
        long shown = toastTime().getLong(null);
        // Read once, so toasts shown while waiting do not move the target.
        waitUntil(() -> System.currentTimeMillis() - shown > 1000);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Runs the main looper (and its delayed tasks) until the condition holds or 10 s pass. */
    public static boolean waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            // Runs the tasks due in the next 100 ms of looper time, delayed ones included.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (condition.getAsBoolean()) return true;
            try {
                // A real pause, so the server can answer the app's requests from its own threads.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // Interrupted: gives up and returns false.
                return false;
            }
        }
        // One last check at the deadline.
        return condition.getAsBoolean();
    }

    /** Lets every pending request answer: waits while the looper keeps getting work. */
    public static void settle() {
        // The condition is never true, so this always waits the full 10 s.
        waitUntil(() -> false);
    }

    public static <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup() creates, starts and resumes the activity and makes it visible.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        return controller.get();
    }

    public static <T extends Activity> T start(Class<T> type) {
        return start(type, new Intent(RuntimeEnvironment.getApplication(), type));
    }

    /** The activity the app started last, started for real. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T next(Class<T> type) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Takes the next queued start, which must name this class.
        if (intent == null || !type.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("next started activity is " + intent + ", not " + type.getSimpleName());
        }
        // Started with the app's own intent, so its extras reach the screen.
        return start(type, intent);
    }

    /**
     * Logs a seeded user in as LoginActivity does: the server's do_login answer becomes the app's
     * user info. For jobs that start behind the login.
     */
    protected UserInfoBean loginAs(String name, String password) throws Exception {
        // Name and password go into the query as they are, so they must be URL-safe.
        java.net.URL url = new java.net.URL(server.baseUrl() + "/ClientApi/user.php?act=do_login&username="
                + name + "&pwd=" + password);
        try (java.io.InputStream in = url.openStream()) {
            String content = new String(in.readAllBytes(), "UTF-8");
            // Only the info part of the answer is kept.
            UserInfoBean user = new Gson().fromJson(content, ResponseBean.UserInfoResponse.class).info;
            MyApplication.setUserInfo(user);
            return user;
        }
    }

    /** Clicks the visible view that shows this text (or its nearest clickable parent). */
    public static void clickText(View root, String text) {
        View view = findText(root, text);
        if (view == null) throw new AssertionError("no view shows " + text + " in " + texts(root));
        while (!view.isClickable() && view.getParent() instanceof View) view = (View) view.getParent();
        view.performClick();
    }

    /** Clicks the list row that shows this text, as a tap on it does. */
    public static void clickRow(View root, String text) {
        View view = findText(root, text);
        if (view == null) throw new AssertionError("no view shows " + text + " in " + texts(root));
        while (!(view.getParent() instanceof android.widget.AdapterView)) view = (View) view.getParent();
        android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) view.getParent();
        int position = list.getPositionForView(view);
        // Goes to the item click listener without any touch events.
        list.performItemClick(view, position, list.getItemIdAtPosition(position));
    }

    public static View findText(View view, String text) {
        // Hidden views and everything under them are skipped.
        if (view.getVisibility() != View.VISIBLE) return null;
        // Exact text match; the first match in depth-first order wins.
        if (view instanceof TextView && text.equals(String.valueOf(((TextView) view).getText()))) return view;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findText(group.getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Drags a pull-to-refresh list from its last row upwards (or from its first row downwards) and lets go. */
    public static void pull(PullToRefreshBase<?> view, boolean up) {
        drag(view, up);
        assertTrue("the pull did not start a load", view.isRefreshing());
    }

    /** The drag of pull, for a list whose load may end at once. */
    public static void drag(PullToRefreshBase<?> view, boolean up) {
        AbsListView list = (AbsListView) view.getRefreshableView();
        // Last content row: footer rows are left out.
        int last = list.getCount() - 1 - (list instanceof ListView ? ((ListView) list).getFooterViewsCount() : 0);
        // The list is scrolled to the end it is pulled from, so the pull starts at that edge.
        list.setSelection(up ? last : 0);
        assertTrue(waitUntil(() -> up ? list.getLastVisiblePosition() >= last : list.getFirstVisiblePosition() == 0));
        // The drag spans the whole height but 1 px at each edge.
        float x = view.getWidth() / 2f, from = up ? view.getHeight() - 1 : 1, to = up ? 1 : view.getHeight() - 1;
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, from, 0));
        for (int i = 1; i <= 10; i++) {
            // Ten moves 10 ms apart, e.g. for height 800 pulled up, y goes 799, 719.2, ... 1.
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, from + (to - from) * i / 10, 0));
        }
        // Released 20 ms after the last move.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x, to, 0));
    }

    /** Adds copies of the row at index of a seeded list under the ids first to last, and answers them. */
    protected List<JsonObject> addCopies(String key, int index, String idKey, int first, int last) {
        JsonArray rows = server.data.getAsJsonArray(key);
        List<JsonObject> copies = new ArrayList<>();
        for (int id = first; id <= last; id++) {
            // A deep copy, so setting the id leaves the seeded row as it was.
            JsonObject copy = rows.get(index).getAsJsonObject().deepCopy();
            // Ids are stored as strings.
            copy.addProperty(idKey, String.valueOf(id));
            // Added to the server's data, so later answers include the copies.
            rows.add(copy);
            copies.add(copy);
        }
        return copies;
    }

    /** The rows a list shows, without the pull-to-refresh header and footer rows. */
    public static int countOf(ListView rows) {
        return rows.getCount() - rows.getHeaderViewsCount() - rows.getFooterViewsCount();
    }

    /** The text of the last toast shown. */
    public static String toast() {
        return org.robolectric.shadows.ShadowToast.getTextOfLatestToast();
    }

    /** The texts of the visible views under root, in order. */
    public static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        collect(root, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            CharSequence t = ((TextView) view).getText();
            // Empty texts are left out.
            if (t != null && t.length() > 0) out.add(t.toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), out);
        }
    }
}
