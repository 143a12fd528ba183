package com.dallara.atp.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import com.dallara.atp.android.activity.MainGroupActivity;
import com.dallara.atp.android.activity.WelcomeActivity;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start command (README): the back-end replacement on a free loopback port, then the app from
 * its launcher; the splash timer opens the main tabs. Prints what the screen shows and writes
 * target/start.png. Not part of the normal test run: mvn test -Dtest=StartApp
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTestBase {

    @Test
    public void start() throws Exception {
        start(WelcomeActivity.class);
        // The splash screen opens the next screen from a timer; the looper runs until it does.
        waitUntil(() -> shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        MainGroupActivity main = next(MainGroupActivity.class);
        // Lets the main tabs' first requests answer before the screen is read.
        settle();
        View screen = main.getWindow().getDecorView();
        System.out.println("Screen of " + main.getClass().getSimpleName() + ": " + texts(screen));
        Activity prompt = null;
        // Only peeks: the start stays queued and that screen is not opened.
        if (shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null) {
            System.out.println("Then it opens: " + shadowOf(org.robolectric.RuntimeEnvironment.getApplication())
                    .peekNextStartedActivity().getComponent().getShortClassName());
        }
        // Lays the window out at 480 x 800 for the picture, whatever display size the test has.
        screen.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The bitmap starts transparent, so it is filled with white first.
        canvas.drawColor(Color.WHITE);
        screen.draw(canvas);
        File png = new File("target/start.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png.getAbsolutePath());
    }
}
