/*
 * Tests WorkManager's download and image loading against a local HTTP server under Robolectric.
 * Native graphics mode is used so PNG encoding and decoding are real. start fills a 1000-byte file
 * with a position-dependent pattern, encodes an 8x6 red PNG and starts a server that records each
 * path with its Range header. The server returns the PNG for paths ending in .png and the file
 * otherwise; for a Range request it returns the tail from the requested offset with status 206.
 * The tests cover resuming a partial download, the image cache, delivering a clipped image to a
 * view after garbage collection, and failure on bytes that are not an image.
 */
package com.zalritra.appframework.core;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.widget.ImageView;

import com.sun.net.httpserver.HttpServer;
import com.zalritra.appframework.core.download.DownloadInfo;
import com.zalritra.appframework.core.download.IDownloadManager;
import com.zalritra.appframework.core.download.NotifyManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** The app framework's own GET path: resumable file download and the image cache. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WorkManagerTest {
    private HttpServer server;
    private String base;
    /**
     * A CopyOnWriteArrayList is used because the server thread adds entries while the test thread
     * reads them.
     */
    private final List<String> requests = new CopyOnWriteArrayList<String>();
    private final byte[] file = new byte[1000];
    private byte[] png;

    @Before
    public void start() throws Exception {
        // 7 is odd, so i*7 wrapped to a byte differs for any two offsets that are not a multiple
        // of 256 apart. Bytes written at the wrong offset therefore show up in the final
        // comparison.
        for (int i = 0; i < file.length; i++) file[i] = (byte) (i * 7);
        Bitmap bitmap = Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, bytes);
        png = bytes.toByteArray();

        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            String range = ex.getRequestHeaders().getFirst("Range");
            requests.add(ex.getRequestURI().getPath() + " " + range);
            byte[] body = ex.getRequestURI().getPath().endsWith(".png") ? png : file;
            int status = 200;
            if (range != null) {
                // Only the start offset is read: "bytes=400-999" gives substring(6, 9) = "400".
                // The end is ignored, so the reply always runs from that offset to the end.
                int from = Integer.parseInt(range.substring(6, range.indexOf('-')));
                body = Arrays.copyOfRange(body, from, body.length);
                status = 206;
            }
            // The content length is sent up front, so the body written must be exactly that many
            // bytes.
            ex.sendResponseHeaders(status, body.length);
            try (OutputStream out = ex.getResponseBody()) { out.write(body); }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stop() {
        server.stop(0);
    }

    @Test
    public void downloadResumesFromPartialFile() throws Exception {
        File target = new File(RuntimeEnvironment.getApplication().getCacheDir(), "dl/game.bin");
        target.getParentFile().mkdirs();
        // The first 400 bytes are already on disk, matching currentSize, so only the remaining 600
        // should be fetched.
        try (FileOutputStream out = new FileOutputStream(target)) { out.write(file, 0, 400); }
        DownloadInfo info = new DownloadInfo();
        info.id = 7;
        info.url = base + "/game.bin";
        info.savePath = target.getPath();
        // continueDownload together with currentSize 400 is what makes WorkManager send a Range
        // header, as the recorded "bytes=400-999" shows.
        info.continueDownload = true;
        info.currentSize = 400;
        info.totalSize = 1000;
        final CountDownLatch ended = new CountDownLatch(1);
        Context context = RuntimeEnvironment.getApplication();
        // The notifier's abstract hooks get minimal answers; only the state callback matters here.
        NotifyManager observer = new NotifyManager(context, android.R.drawable.stat_sys_download, "dl") {
            @Override
            protected PendingIntent getClickPendingIntent() { return null; }

            @Override
            protected CharSequence getContentTitle(DownloadInfo downloadInfo) { return "game"; }

            @Override
            public void onDownloadStateChanged(DownloadInfo downloadInfo) {
                super.onDownloadStateChanged(downloadInfo);
                // Counts down for STATE_DOWNLOAD_DONE or any larger state value, so the wait also
                // ends for those states; the asserts below decide whether it succeeded.
                if (downloadInfo.state >= IDownloadManager.STATE_DOWNLOAD_DONE) ended.countDown();
            }
        };
        WorkManager.download(info, observer);
        // await returns false after 10 seconds instead of hanging, which fails the assert.
        assertTrue(ended.await(10, TimeUnit.SECONDS));

        assertEquals(IDownloadManager.STATE_DOWNLOAD_DONE, info.state);
        assertEquals(1000, info.currentSize);
        assertEquals("/game.bin bytes=400-999", requests.get(0));
        // A full match proves the 600 fetched bytes were appended after the 400 kept ones rather
        // than written over the start of the file.
        assertArrayEquals(file, Files.readAllBytes(target.toPath()));
    }

    @Test
    public void imageIsFetchedOnceThenServedFromCache() throws Exception {
        final String url = base + "/icon.png";
        final List<Bitmap> got = new CopyOnWriteArrayList<Bitmap>();
        ImageTaskParam param = new ImageTaskParam();
        param.imageCallback = new DownloadImageCallback() {
            public void onDone(String u, Bitmap bitmap) { got.add(bitmap); }

            public void onFailed(String u) { fail("image failed " + u); }
        };
        WorkManager.getImage(url, param);
        // Polls for about 10 seconds, because the first load calls back asynchronously.
        for (int i = 0; i < 500 && got.isEmpty(); i++) Thread.sleep(20);
        assertEquals(1, got.size());
        assertEquals(8, got.get(0).getWidth());
        // Pixel (3,3) lies inside the 8x6 bitmap, and red there shows the served PNG was decoded.
        assertEquals(Color.RED, got.get(0).getPixel(3, 3));

        // a cache hit answers at once, without a request
        WorkManager.getImage(url, param);
        // The second result is already in got when getImage returns, and requests still holds only
        // the first fetch.
        assertEquals(2, got.size());
        assertEquals(6, got.get(1).getHeight());
        assertEquals(1, requests.size());
    }

    @Test
    public void clippedImageReachesItsViewAfterGc() throws Exception {
        ImageView iv = new ImageView(RuntimeEnvironment.getApplication());
        ImageTaskParam param = new ImageTaskParam();
        param.imageView = iv;
        // A nonzero roundSize selects the clipped-image path this test covers.
        param.roundSize = 2;
        WorkManager.getImage(base + "/round.png", param);
        // Loops while the main looper is idle, so it exits once the loaded image has been posted
        // back for delivery.
        for (int i = 0; i < 500 && shadowOf(Looper.getMainLooper()).isIdle(); i++) Thread.sleep(20);
        // Garbage collection runs before the looper is idled, so the pending delivery must keep
        // what it needs strongly reachable for the view to get its drawable.
        for (int i = 0; i < 3; i++) { System.gc(); Thread.sleep(20); }
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(iv.getDrawable());
    }

    @Test
    public void bytesThatAreNoImageFailTheImageTask() throws Exception {
        final CountDownLatch failed = new CountDownLatch(1);
        ImageTaskParam param = new ImageTaskParam();
        param.width = 4;
        param.height = 3;
        param.imageCallback = new DownloadImageCallback() {
            public void onDone(String u, Bitmap bitmap) { fail("no image in " + u); }

            public void onFailed(String u) { failed.countDown(); }
        };
        // notes.bin does not end in .png, so the server returns the 1000 pattern bytes; they
        // decode to no bitmap and must end in onFailed.
        WorkManager.getImage(base + "/notes.bin", param);
        assertTrue(failed.await(10, TimeUnit.SECONDS));
    }
}
