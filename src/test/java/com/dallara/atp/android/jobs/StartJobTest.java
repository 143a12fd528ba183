/*
 * Tests the app's start: the splash leads to the main tabs with server content and to the prompt
 * for a user not logged in. It also checks that a splash destroyed early starts nothing
 * afterwards, and that the splash still shows its image when the login screen opened first.
 */
package com.dallara.atp.android.jobs;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ImageView;

import com.dallara.atp.android.AppTestBase;
import com.dallara.atp.android.activity.LoginActivity;
import com.dallara.atp.android.activity.MainGroupActivity;
import com.dallara.atp.android.activity.UnLoginActivity;
import com.dallara.atp.android.activity.WelcomeActivity;
import com.dallara.fulicenter.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** The splash opens the main tabs, the home shows the server's topics, and nobody logged in gets the prompt. */
public class StartJobTest extends AppTestBase {

    @Test
    public void splashOpensTheHomeWithServerContentAndTheUnloggedPrompt() {
        start(WelcomeActivity.class);
        // The splash starts the next screen after a delay, so the test waits for any started
        // activity before taking it.
        assertTrue(waitUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null));
        MainGroupActivity main = next(MainGroupActivity.class);
        // The first topic's title comes from server.data, so the check follows whatever the server
        // holds.
        String firstTopic = server.data.getAsJsonArray("topics").get(0).getAsJsonObject().get("title").getAsString();
        assertTrue(waitUntil(() -> texts(main.getWindow().getDecorView()).contains(firstTopic)));
        List<String> screen = texts(main.getWindow().getDecorView());
        assertTrue(screen.toString(), screen.containsAll(List.of("首页", "分类", "晒吧", "我")));
        // Without a login, the prompt screen must be started too.
        next(UnLoginActivity.class);
    }

    @Test
    public void aSplashLeftEarlyOpensNothingLater() {
        // The splash is taken through its whole lifecycle at once, before its delay can run out.
        Robolectric.buildActivity(WelcomeActivity.class).setup().pause().stop().destroy();
        // Four seconds of real time give any delayed start the chance to appear before asserting
        // none did.
        long end = System.currentTimeMillis() + 4000;
        waitUntil(() -> System.currentTimeMillis() > end);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
    }

    @Test
    public void theSplashShowsItsImageAfterTheLoginScreenFailedToShowItsOwn() {
        // a restarted process opens the login screen first: the screen size is not known yet, so its image fails
        start(LoginActivity.class);
        ImageView splash = start(WelcomeActivity.class).findViewById(R.id.welcome);
        assertNotNull(splash.getDrawable());
    }
}
