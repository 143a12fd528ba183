/*
 * Tests the photo viewer, started with the "list" and "position" extras it reads. Each list entry
 * is a photo URL, optionally followed by a "|||64|||48"-style suffix. A GIF is downloaded into the
 * picture source path under a file named by its URL's hashCode. Its bytes are compared with what
 * the server serves, and a missing GIF must leave no file. pagesShown counts the pager's pages
 * and, through spinners, the progress bars still visible; stillPhoto finds the page whose image
 * view is shown.
 */
package com.dallara.atp.android.jobs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dallara.atp.android.AppTestBase;
import com.dallara.atp.android.MyApplication;
import com.dallara.atp.android.activity.ShowPhotoActivity;
import com.dallara.fulicenter.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * The photo viewer (another version's screen, started with the extras it reads) pages
 * through the server's photos; a GIF is downloaded through the DownloadTaskManager into the
 * picture cache before it plays.
 */
public class PhotoJobTest extends AppTestBase {

    @Test
    public void viewerPagesThePhotosAndDownloadsTheGif() throws Exception {
        String photo = server.url("/img/share1.png");
        String gif = server.url("/img/share1_anim.gif");
        // The position is the last index, so the viewer opens on the GIF, the second of two.
        ShowPhotoActivity viewer = open(photo, gif + "|||64|||48");
        assertEquals("2/2", ((TextView) viewer.findViewById(R.id.index_text)).getText().toString());

        // The cache file name is the decimal String.valueOf of the URL's hashCode, which can be
        // negative.
        File saved = new File(MyApplication.getPicSourcePath(), String.valueOf(gif.hashCode()));
        assertTrue(waitUntil(() -> saved.exists()));
        try (InputStream in = new URL(gif).openStream()) {
            // The saved file must match the served bytes exactly.
            assertArrayEquals(in.readAllBytes(), Files.readAllBytes(saved.toPath()));
        }
        // Both pages exist and no spinner is visible, so every page has finished loading.
        assertTrue(waitUntil(() -> pagesShown(viewer, 2)));
        // the still photo's page shows the loaded picture
        assertTrue(waitUntil(() -> stillPhoto(viewer).getDrawable() != null));

        ((ViewPager) viewer.findViewById(R.id.viewpager)).setCurrentItem(0);
        // The counter changes after the page does, so it is waited on.
        assertTrue(waitUntil(() -> "1/2".equals(((TextView) viewer.findViewById(R.id.index_text)).getText().toString())));
        // A tap on the root closes the viewer.
        viewer.findViewById(R.id.root).performClick();
        assertTrue(viewer.isFinishing());
    }

    @Test
    public void aGifTheServerLacksIsNotSavedAndStopsItsSpinner() {
        // Nothing is served at this path, so the download fails.
        String gif = server.baseUrl() + "/uploads/missing.gif";
        ShowPhotoActivity viewer = open(gif + "|||64|||48");
        // With only one photo the page counter is hidden.
        assertEquals(View.GONE, viewer.findViewById(R.id.index_text).getVisibility());
        assertTrue(waitUntil(() -> pagesShown(viewer, 1)));
        // A failed download leaves no file behind.
        assertFalse(new File(MyApplication.getPicSourcePath(), String.valueOf(gif.hashCode())).exists());
    }

    @Test
    public void aPhotoWithItsSizeAndAGifWithoutOneShow() throws Exception {
        String photo;
        try (InputStream in = new URL(server.url("/img/share1.png")).openStream()) {
            // The PNG's bytes are stored again as an upload, and the URL returned is the one that
            // is viewed.
            photo = server.keepUpload("photo.png", in.readAllBytes());
        }
        // Here the photo carries the suffix and the GIF has none.
        ShowPhotoActivity viewer = open(photo + "|||64|||64", server.url("/img/share1_anim.gif"));
        assertTrue(waitUntil(() -> pagesShown(viewer, 2)));
        assertTrue(waitUntil(() -> stillPhoto(viewer).getDrawable() != null));
    }

    private static ShowPhotoActivity open(String... urls) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShowPhotoActivity.class);
        intent.putExtra("list", new ArrayList<>(List.of(urls)));
        // The last entry is the one shown first.
        intent.putExtra("position", urls.length - 1);
        return start(ShowPhotoActivity.class, intent);
    }

    /** The pager holds this many pages and none shows its spinner any more (each does until its photo is there). */
    private static boolean pagesShown(ShowPhotoActivity viewer, int pages) {
        ViewGroup pager = (ViewGroup) viewer.findViewById(R.id.viewpager);
        // Only the pager's current child views count as pages; with two photos both must be there.
        return pager.getChildCount() == pages && spinners(pager) == 0;
    }

    private static ImageView stillPhoto(ShowPhotoActivity viewer) {
        ViewGroup pager = (ViewGroup) viewer.findViewById(R.id.viewpager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            // The still photo is the first page whose image view is visible.
            ImageView image = (ImageView) pager.getChildAt(i).findViewById(R.id.model_album_item);
            if (image.getVisibility() == View.VISIBLE) return image;
        }
        throw new AssertionError("no still photo page");
    }

    /** Visible page spinners. */
    private static int spinners(View view) {
        // A hidden view hides everything under it, so the walk stops there.
        if (view.getVisibility() != View.VISIBLE) return 0;
        // The view counts itself when its id is the progress bar, then adds what its children
        // hold.
        int n = view.getId() == R.id.progressbar ? 1 : 0;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) n += spinners(group.getChildAt(i));
        }
        return n;
    }
}
