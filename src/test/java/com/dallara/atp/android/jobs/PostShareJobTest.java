/*
 * Drives share posting through the UI. A photo is picked from the album and cropped, a second
 * photo is added from the post screen, and tags are chosen from the list and typed in before the
 * post is submitted. Results that the system would pass between activities are replayed by hand
 * with Robolectric shadows, through pickAndCrop and giveResult. After submitting, the test reads
 * the server's stored shares and downloads each image URL to compare it byte for byte with its
 * cropped file. The second test checks that a post lacking text, a goods name or a photo stores
 * nothing on the server.
 */
package com.dallara.atp.android.jobs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.dallara.atp.android.AppTestBase;
import com.dallara.atp.android.activity.CropperActivity;
import com.dallara.atp.android.activity.MainGroupActivity;
import com.dallara.atp.android.activity.MyCollectedOrSharedListActivity;
import com.dallara.atp.android.activity.PostShareActivity;
import com.dallara.atp.android.activity.ShareDetailActivity;
import com.dallara.atp.android.activity.TagsActivity;
import com.dallara.fulicenter.R;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import javax.imageio.ImageIO;

/** Post a share with two photos from the album, cropped, with tags, uploaded. */
public class PostShareJobTest extends AppTestBase {
    /**
     * Used both as the typed content and as the text searched for in the lists, so it identifies
     * the new share on screen.
     */
    private static final String TEXT = "新买的帆布包，通勤刚好。";

    @Test
    public void aPostedShareIsInTheListsWithItsPhotos() throws Exception {
        loginAs("13800000002", "123456");
        MainGroupActivity main = start(MainGroupActivity.class);
        ViewGroup tabs = main.findViewById(R.id.bottomlist);
        // The third child of the bottom bar opens the dialog whose album action sends the pick
        // request that pickAndCrop reads.
        tabs.getChildAt(2).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.action_album).performClick();
        String first = pickAndCrop(main, photo("bag1.jpg", Color.ORANGE));
        PostShareActivity post = next(PostShareActivity.class);

        // With one photo in, row 1 is the row that opens the photo-source dialog; after the second
        // photo the adapter counts 3 rows.
        clickRow(post.findViewById(R.id.post_share_list), 1);
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "从照片库选择");
        String second = pickAndCrop(post, photo("bag2.jpg", Color.BLUE));
        assertEquals(3, ((AdapterView<?>) post.findViewById(R.id.post_share_list)).getAdapter().getCount());

        post.findViewById(R.id.post_share_select_tags).performClick();
        TagsActivity tags = next(TagsActivity.class);
        View tagScreen = tags.getWindow().getDecorView();
        assertTrue(waitUntil(() -> findText(tagScreen, "日常穿搭") != null));
        clickText(tagScreen, "日常穿搭");
        ((EditText) tags.findViewById(R.id.tags_edit)).setText("帆布包");
        tags.findViewById(R.id.tags_add).performClick();
        assertTrue(waitUntil(() -> findText(tagScreen, "#帆布包") != null));
        tags.findViewById(R.id.right_title).performClick();
        // The tags screen has finished with a result; giveResult hands it to the post screen,
        // which must then show both tags with a leading #.
        giveResult(post, tags);
        String shown = String.valueOf(((TextView) post.findViewById(R.id.post_share_goods_tags)).getText());
        assertTrue(shown, shown.contains("#日常穿搭") && shown.contains("#帆布包"));

        ((EditText) post.findViewById(R.id.post_share_content)).setText(TEXT);
        ((EditText) post.findViewById(R.id.post_share_goods_name)).setText("帆布托特包");
        post.findViewById(R.id.post_submit).performClick();
        // Submission answers asynchronously, so the test polls until the post screen finishes
        // before reading the toast and the server data.
        assertTrue(waitUntil(post::isFinishing));
        assertEquals("发布成功", toast());

        JsonArray shares = server.data.getAsJsonArray("shares");
        // The new share is taken as the last entry of the server's array, so the server must
        // append new shares.
        JsonObject share = shares.get(shares.size() - 1).getAsJsonObject();
        assertEquals(TEXT, share.get("content").getAsString());
        assertEquals("2", share.get("user_id").getAsString());
        assertEquals(2, share.getAsJsonArray("tags").size());
        JsonArray images = share.getAsJsonArray("images");
        assertEquals(2, images.size());
        // Images are compared in picking order: the first URL must carry the bytes of the first
        // crop, the second those of the second.
        assertArrayEquals(Files.readAllBytes(new File(first).toPath()), fetch(images.get(0).getAsString()));
        assertArrayEquals(Files.readAllBytes(new File(second).toPath()), fetch(images.get(1).getAsString()));
        BufferedImage served = ImageIO.read(new ByteArrayInputStream(fetch(images.get(0).getAsString())));
        // The source photos are 200 by 150, so equal width and height shows that the crop, not the
        // original, was uploaded.
        assertEquals("cropped square", served.getWidth(), served.getHeight());

        View screen = main.getWindow().getDecorView();
        clickText(screen, "晒吧");
        assertTrue(waitUntil(() -> findText(screen, TEXT) != null));
        // The list is started with type 1 and must show the share just posted; its row opens a
        // detail that offers deletion.
        Intent mine = new Intent(RuntimeEnvironment.getApplication(), MyCollectedOrSharedListActivity.class);
        mine.putExtra("type", 1);
        View own = start(MyCollectedOrSharedListActivity.class, mine).getWindow().getDecorView();
        assertTrue(waitUntil(() -> findText(own, TEXT) != null));
        clickRow(own, TEXT);
        View detail = next(ShareDetailActivity.class).getWindow().getDecorView();
        assertTrue(waitUntil(() -> findText(detail, TEXT) != null));
        assertNotNull(findText(detail, "删除"));
    }

    @Test
    public void aPostNeedsTextAPhotoAndAGoodsName() throws Exception {
        loginAs("13800000002", "123456");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PostShareActivity.class);
        intent.putExtra("path", photo("shoe.jpg", Color.RED).getPath());
        PostShareActivity post = start(PostShareActivity.class, intent);
        // The share count is taken before any submit, so the last assertion shows that none of the
        // refused attempts stored anything.
        int before = server.data.getAsJsonArray("shares").size();

        post.findViewById(R.id.post_submit).performClick();
        assertEquals("请输入说明文字", toast());
        ((EditText) post.findViewById(R.id.post_share_content)).setText(TEXT);
        // Each retry waits out the toast pause first; otherwise the next message could be dropped
        // and toast() would still return the previous one.
        waitOutToastPause();
        post.findViewById(R.id.post_submit).performClick();
        assertEquals("请输入商品名称", toast());
        ((EditText) post.findViewById(R.id.post_share_goods_name)).setText("帆布托特包");
        AdapterView<?> pictures = post.findViewById(R.id.post_share_list);
        // The delete button is reached through a freshly built row view for position 0, which
        // removes the photo passed in the path extra.
        pictures.getAdapter().getView(0, null, pictures).findViewById(R.id.post_share_delete).performClick();
        waitOutToastPause();
        post.findViewById(R.id.post_submit).performClick();
        assertEquals("请选择图片", toast());
        assertFalse(post.isFinishing());
        assertEquals(before, server.data.getAsJsonArray("shares").size());
    }

    /** Hands the album's answer (this file) to the activity, lets CropperActivity crop it, hands the crop back. */
    private String pickAndCrop(Activity activity, File picture) {
        ShadowActivity shadow = shadowOf(activity);
        // The activity must already have asked for a result with ACTION_PICK; the shadow hands
        // back that request so its intent can be echoed in the answer.
        ShadowActivity.IntentForResult pick = shadow.getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // The pick is also queued on the application's list of started activities; taking it off
        // here keeps later lookups of started activities from finding it.
        shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The album's answer is faked as RESULT_OK with the file's Uri as data, which must make
        // the activity start the cropper.
        shadow.receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        CropperActivity cropper = next(CropperActivity.class);
        cropper.findViewById(R.id.right_title).performClick();
        assertTrue(waitUntil(cropper::isFinishing));
        giveResult(activity, cropper);
        // The crop's file path is read from the cropper's result intent, so callers can compare
        // that file with the uploaded bytes.
        return shadowOf(cropper).getResultIntent().getStringExtra("path");
    }

    private static void giveResult(Activity to, Activity from) {
        // Replays from's result into to, using from's own starting intent as the request;
        // RESULT_OK is asserted first, so a cancelled child fails the test here.
        ShadowActivity shadow = shadowOf(from);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        shadowOf(to).receiveResult(from.getIntent(), shadow.getResultCode(), shadow.getResultIntent());
    }


    private static File photo(String name, Color color) throws Exception {
        // A solid 200 by 150 image is written as JPEG into the app's cache directory; the
        // non-square size lets the test tell a cropped upload from the original, and the colour
        // keeps the two photos apart.
        BufferedImage image = new BufferedImage(200, 150, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(color);
        g.fillRect(0, 0, 200, 150);
        g.dispose();
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        ImageIO.write(image, "jpg", file);
        return file;
    }

    private static byte[] fetch(String url) throws Exception {
        // Reads the whole body at the URL; try-with-resources closes the stream even when reading
        // fails.
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }


    private static void clickRow(View list, int position) {
        // Builds the row view for the position through the adapter and clicks it as the list
        // would, with the adapter's item id; a null row fails before the click.
        AdapterView<?> view = (AdapterView<?>) list;
        View row = view.getAdapter().getView(position, null, view);
        assertNotNull(row);
        view.performItemClick(row, position, view.getItemIdAtPosition(position));
    }
}
