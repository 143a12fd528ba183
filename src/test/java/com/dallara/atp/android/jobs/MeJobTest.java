/*
 * Drives the Me tab, the profile screen and one's own user page through picture upload, profile
 * save and empty lists. Results are checked in the fake server's users array and in the app's
 * cached user info. pickAndCrop is the shared path: it chooses the gallery in the dialog the
 * screen opened and writes a solid PICKED-coloured PNG as the gallery's result. It then runs the
 * CropperActivity the app starts and feeds its result back to the screen. Tests compare the
 * uploaded bytes with the cropped file, and use shows to sample the centre pixel of the displayed
 * picture. Native graphics mode is needed so bitmaps hold real pixels for that check.
 */
package com.dallara.atp.android.jobs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dallara.atp.android.AppTestBase;
import com.dallara.atp.android.MyApplication;
import com.dallara.atp.android.activity.BonusActivity;
import com.dallara.atp.android.activity.CropperActivity;
import com.dallara.atp.android.activity.MainGroupActivity;
import com.dallara.atp.android.activity.MeActivity;
import com.dallara.atp.android.activity.MyMessageActivity;
import com.dallara.atp.android.activity.UserInfoActivity;
import com.dallara.atp.android.activity.UserListActivity;
import com.dallara.atp.android.activity.UserPageActivity;
import com.dallara.fulicenter.R;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import javax.imageio.ImageIO;

/**
 * The Me tab shows the profile and its counts; the background (from Me) and the avatar
 * (from the profile screen) are picked, cropped and uploaded; the profile edit is saved on the server.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MeJobTest extends AppTestBase {
    /** The colour of the picture picked in the gallery. */
    private static final int PICKED = 0xff1ea05a;

    /**
     * Set by openMe and used later to pause and resume the group; it is null until openMe runs.
     */
    private ActivityController<MainGroupActivity> main;

    @Test
    public void meShowsTheProfileAndCountsAndUploadsANewBackground() throws Exception {
        loginAs("13800000001", "123456");
        MeActivity me = openMe();
        assertEquals("小乐", text(me, R.id.user_name));
        // The expected counts come from the server's arrays through count, so they follow the seed
        // rather than being fixed numbers.
        assertEquals(String.valueOf(count("follows", "follow_id", "1")), text(me, R.id.user_attention));
        assertEquals(String.valueOf(count("follows", "user_id", "1")), text(me, R.id.user_fans));
        assertEquals(String.valueOf(count("shares", "user_id", "1")), text(me, R.id.user_share));
        assertEquals("+120", text(me.findViewById(R.id.me_point_item), R.id.info_count));
        // unread service messages and share messages together
        assertTrue(waitUntil(() -> me.findViewById(R.id.new_message_count).getVisibility() == View.VISIBLE));
        assertEquals("6", text(me, R.id.new_message_count));
        ImageView background = (ImageView) me.findViewById(R.id.user_bk);
        // Waiting for the first bitmap ensures the later colour check sees the replacement and not
        // a load that had not finished.
        assertTrue(waitUntil(() -> bitmapOf(background) != null));

        background.performClick();
        File cropped = pickAndCrop(me);
        assertTrue(waitUntil(() -> shows(background, PICKED)));
        // The server stores the upload's URL under custom_bg; its prefix shows the file was saved
        // under the server's uploads path.
        String url = user("1").get("custom_bg").getAsString();
        assertTrue(url, url.startsWith(server.baseUrl() + "/uploads/"));
        // The bytes served at that URL must equal the cropped file's bytes, so the upload sent the
        // crop unchanged.
        assertArrayEquals(Files.readAllBytes(cropped.toPath()), get(url));

        // back on the tab later, with the cropped file gone: the picture comes from the server
        assertTrue(cropped.delete());
        main.pause().resume();
        assertTrue(waitUntil(() -> url.equals(MyApplication.getUserInfo().custom_bg)));
        assertTrue(waitUntil(() -> shows(background, PICKED)));
    }

    @Test
    public void theProfileScreenUploadsTheAvatarAndSavesTheEdit() throws Exception {
        loginAs("13800000001", "123456");
        MeActivity me = openMe();
        me.findViewById(R.id.user_avatar).performClick();
        UserInfoActivity info = next(UserInfoActivity.class);
        assertEquals("小乐", ((EditText) info.findViewById(R.id.userinfo_nick)).getText().toString());
        assertEquals("1990-05-12", ((EditText) info.findViewById(R.id.userinfo_birthday)).getText().toString());

        info.findViewById(R.id.userinfo_avatar_layout).performClick();
        File cropped = pickAndCrop(info);
        // Right after the upload the cached avatar is a local file: URI, while the server already
        // holds an uploads URL.
        assertTrue(waitUntil(() -> MyApplication.getUserInfo().avatar.startsWith("file:")));
        assertTrue(user("1").get("avatar").getAsString().startsWith(server.baseUrl() + "/uploads/"));
        String avatar = user("1").get("avatar").getAsString();
        assertArrayEquals(Files.readAllBytes(cropped.toPath()), get(avatar));

        ((EditText) info.findViewById(R.id.userinfo_nick)).setText("乐乐");
        clickText(info.getWindow().getDecorView(), "女");
        ((EditText) info.findViewById(R.id.userinfo_birthday)).setText("1991-02-03");
        waitOutToastPause();
        clickText(info.getWindow().getDecorView(), "提交");
        assertTrue(waitUntil(info::isFinishing));
        assertEquals("个人信息修改成功", toast());
        JsonObject saved = user("1");
        assertEquals("乐乐", saved.get("nick").getAsString());
        // Choosing 女 is saved as gender "0", and the mobile number, which was not edited, is kept
        // unchanged.
        assertEquals("0", saved.get("gender").getAsString());
        assertEquals("1991-02-03", saved.get("birthday").getAsString());
        assertEquals("13800000001", saved.get("mobile").getAsString());

        main.pause().resume();
        // After resuming, the cached avatar is replaced by the server's URL, and the new nickname
        // is shown on Me.
        assertTrue(waitUntil(() -> avatar.equals(MyApplication.getUserInfo().avatar)));
        assertEquals("乐乐", text(me, R.id.user_name));
    }

    @Test
    public void aFailedUploadAnswerLeavesTheBackgroundAsItWas() throws Exception {
        loginAs("13800000001", "123456");
        MeActivity me = openMe();
        // the tab's own loads (the last one shows the badge) are done and cannot hide the progress
        assertTrue(waitUntil(() -> me.findViewById(R.id.new_message_count).getVisibility() == View.VISIBLE));
        String before = MyApplication.getUserInfo().custom_bg;
        // the account is gone from the server meanwhile: it answers the upload with a failure
        server.data.getAsJsonArray("users").remove(user("1"));

        me.findViewById(R.id.user_bk).performClick();
        pickAndCrop(me);
        View progress = (View) me.findViewById(R.id.progressbar).getParent();
        assertTrue(waitUntil(() -> progress.getVisibility() == View.GONE));
        assertEquals(before, MyApplication.getUserInfo().custom_bg);
        assertFalse(shows((ImageView) me.findViewById(R.id.user_bk), PICKED));
    }

    @Test
    public void uploadsThatCannotReachTheServerEndTheirProgressAndSaySo() throws Exception {
        loginAs("13800000001", "123456");
        MeActivity me = openMe();
        assertTrue(waitUntil(() -> me.findViewById(R.id.new_message_count).getVisibility() == View.VISIBLE));
        me.findViewById(R.id.user_avatar).performClick();
        UserInfoActivity info = next(UserInfoActivity.class);
        UserPageActivity page = start(UserPageActivity.class); // one's own page
        // Both screens must finish their own loads before the server stops; otherwise those loads'
        // failures could hide the progress or show the toast.
        assertTrue(waitUntil(() -> progress(page).getVisibility() == View.GONE && progress(info).getVisibility() == View.GONE));
        server.stop();
        // Three upload entry points are tried in turn (Me background, profile avatar, user page
        // avatar), each through uploadFails.
        me.findViewById(R.id.user_bk).performClick();
        uploadFails(me);
        info.findViewById(R.id.userinfo_avatar_layout).performClick();
        uploadFails(info);
        page.findViewById(R.id.myinfo_avatar).performClick();
        uploadFails(page);
    }

    private void uploadFails(Activity screen) throws Exception {
        // Pausing for earlier toasts first ensures that the toast read at the end belongs to this
        // upload.
        waitOutToastPause();
        pickAndCrop(screen);
        assertTrue(waitUntil(() -> progress(screen).getVisibility() == View.GONE));
        assertEquals("网络连接失败，请检查网络后重试", toast());
    }

    private static View progress(Activity screen) {
        return (View) screen.findViewById(R.id.progressbar).getParent();
    }

    @Test
    public void aPhotoTakenWhileTheScreenWasRecreatedReachesTheCrop() throws Exception {
        loginAs("13800000001", "123456");
        // The same camera check runs on both screens that offer an avatar photo.
        assertCameraPathKept(Robolectric.buildActivity(UserInfoActivity.class).setup(), R.id.userinfo_avatar_layout);
        assertCameraPathKept(Robolectric.buildActivity(UserPageActivity.class).setup(), R.id.myinfo_avatar); // one's own page
    }

    /** Chooses the camera from the button's dialog; the screen is recreated before the photo comes: the crop gets its file. */
    private static void assertCameraPathKept(ActivityController<?> screen, int button) {
        screen.get().findViewById(button).performClick();
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "照相机拍照");
        ShadowActivity.IntentForResult camera = shadowOf(screen.get()).getNextStartedActivityForResult();
        // Recreating the screen between the camera start and its result drops any plain field. The
        // crop can still get the photo's path only if the screen kept it across recreation.
        Activity again = screen.recreate().get();
        // The result carries no data, matching a camera that writes to the EXTRA_OUTPUT file
        // instead of returning the picture.
        shadowOf(again).callOnActivityResult(camera.requestCode, Activity.RESULT_OK, new Intent());
        Uri photo = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The crop intent's path extra must equal the path of the Uri handed to the camera.
        assertEquals(photo.getPath(), shadowOf(again).getNextStartedActivityForResult().intent.getStringExtra("path"));
    }

    @Test
    public void aNewUserSeesTheEmptyViewsOfTheFollowMessageAndBonusLists() throws Exception {
        loginAs("13800000003", "123456");
        MeActivity me = openMe();
        me.findViewById(R.id.user_fans_layout).performClick();
        assertEmptyList(next(UserListActivity.class), "暂无关注您的对象");
        me.findViewById(R.id.me_message_item).performClick();
        assertEmptyList(next(MyMessageActivity.class), "暂无新的客服消息");
        me.findViewById(R.id.me_coupon_item).performClick();
        assertEmptyList(next(BonusActivity.class), "您暂无福丽券的记录");
    }

    private static void assertEmptyList(Activity list, String emptyText) {
        // The expected text is also the assertion message, so a failure names the list that stayed
        // blank.
        assertTrue(emptyText, waitUntil(() -> texts(list.getWindow().getDecorView()).contains(emptyText)));
    }

    /** The main tabs, then the 我 tab as the user opens it. */
    private MeActivity openMe() {
        // Each call builds a fresh group and replaces main, so pause and resume act on the group
        // just opened.
        main = Robolectric.buildActivity(MainGroupActivity.class).setup();
        clickText(main.get().getWindow().getDecorView(), "我");
        // The tab's activity is looked up by MeActivity.class.toString(); the cast fails if no
        // activity was stored under that id.
        return (MeActivity) main.get().getLocalActivityManager().getActivity(MeActivity.class.toString());
    }

    /**
     * In the dialog the screen opened, chooses the gallery; hands a real picture file back as the
     * gallery's result, confirms the crop screen the app opens and hands its result back. Results
     * go straight to the asking screen, as the system (or, for a tab, its ActivityGroup) does.
     * Returns the cropped file.
     */
    private File pickAndCrop(Activity screen) throws Exception {
        Dialog dialog = ShadowDialog.getLatestDialog();
        clickText(dialog.getWindow().getDecorView(), "从照片库选择");
        ShadowActivity.IntentForResult pick = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // A real 200 by 150 PNG in the app's cache directory, filled entirely with PICKED, so any
        // centre sample of the crop has that colour.
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.png");
        BufferedImage image = new BufferedImage(200, 150, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(PICKED));
        g.fillRect(0, 0, 200, 150);
        g.dispose();
        ImageIO.write(image, "png", picture);
        // The picture goes back as a file: Uri in the result's data, as a gallery pick returns it.
        shadowOf(screen).callOnActivityResult(pick.requestCode, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));

        ShadowActivity.IntentForResult crop = shadowOf(screen).getNextStartedActivityForResult();
        // The crop intent the app started is run as a real activity, so its own cropping code
        // writes the output file.
        CropperActivity cropper = start(CropperActivity.class, crop.intent);
        clickText(cropper.getWindow().getDecorView(), "确定");
        assertTrue(waitUntil(cropper::isFinishing));
        Intent result = shadowOf(cropper).getResultIntent();
        // The cropper's own result code and intent are passed on, so a cancelled crop would reach
        // the screen as cancelled.
        shadowOf(screen).callOnActivityResult(crop.requestCode, shadowOf(cropper).getResultCode(), result);
        return new File(result.getStringExtra("path"));
    }

    private JsonObject user(String id) {
        for (var e : server.data.getAsJsonArray("users")) {
            if (e.getAsJsonObject().get("user_id").getAsString().equals(id)) return e.getAsJsonObject();
        }
        // Returns null when no user has that id; callers that read a field would then fail with a
        // NullPointerException.
        return null;
    }

    /**
     * Counts rows whose field, read as a string, equals value; with two follows rows that have
     * user_id "1", count("follows", "user_id", "1") gives 2.
     */
    private int count(String list, String field, String value) {
        int n = 0;
        for (var e : server.data.getAsJsonArray(list)) {
            if (e.getAsJsonObject().get(field).getAsString().equals(value)) n++;
        }
        return n;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /**
     * Reads the whole body served at the URL; a connection failure is thrown to the test.
     */
    private static byte[] get(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }

    private static Bitmap bitmapOf(ImageView view) {
        Drawable d = view.getDrawable();
        // Null while the view shows no drawable, or shows one that is not a BitmapDrawable, such
        // as a placeholder.
        return d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap() : null;
    }

    /** Whether the view shows a picture of about this colour. */
    private static boolean shows(ImageView view, int rgb) {
        Bitmap bitmap = bitmapOf(view);
        if (bitmap == null) return false;
        // Only the centre pixel is sampled; each of red, green and blue must lie within 11 of the
        // target. For PICKED (30, 160, 90), a pixel of (35, 150, 95) differs by 5, 10 and 5 and
        // passes.
        int p = bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
        return Math.abs(((p >> 16) & 0xff) - ((rgb >> 16) & 0xff)) < 12
                && Math.abs(((p >> 8) & 0xff) - ((rgb >> 8) & 0xff)) < 12
                && Math.abs((p & 0xff) - (rgb & 0xff)) < 12;
    }
}
