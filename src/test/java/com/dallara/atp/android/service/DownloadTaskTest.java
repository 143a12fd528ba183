/*
 * Serves a fixed body from a loopback HttpServer, queues a DownloadTask for that URL and waits on
 * a latch for the task's callback. The callback reads the cached file, named by the URL's hashCode
 * under MyApplication.getPicSourcePath(), so the test also fixes that naming rule.
 */
package com.dallara.atp.android.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import com.dallara.atp.android.MyApplication;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class DownloadTaskTest {

    @Test
    public void downloadsToThePictureCacheThenCallsBack() throws Exception {
        final byte[] body = "GIF89a one frame".getBytes("UTF-8");
        // Port 0 lets the system pick a free port, which is read back to build the URL.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/topic.gif", exchange -> {
            // The exact length is sent, so the client gets a fixed-length reply rather than a
            // chunked one.
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try {
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/topic.gif";
            final File file = new File(MyApplication.getPicSourcePath(), String.valueOf(url.hashCode()));
            // A file left by an earlier run would otherwise make the check pass without any
            // download.
            file.delete();
            final AtomicReference<byte[]> seen = new AtomicReference<>();
            final CountDownLatch finished = new CountDownLatch(1);

            DownloadTaskManager.getInstance().addDownloadTask(new DownloadTask(url, () -> {
                try {
                    seen.set(Files.readAllBytes(file.toPath()));
                } catch (Exception e) {
                    // On a read failure an empty array is stored, so the failure shows up as a
                    // mismatch below instead of being lost on the callback's thread.
                    seen.set(new byte[0]);
                }
                finished.countDown();
            }));

            // await returns false after 10 seconds if the callback never runs.
            assertTrue(finished.await(10, TimeUnit.SECONDS));
            // the whole file is in place when the callback runs
            assertArrayEquals(body, seen.get());
        } finally {
            // This runs in finally, so the port is freed even when an assertion fails.
            server.stop(0);
        }
    }
}
