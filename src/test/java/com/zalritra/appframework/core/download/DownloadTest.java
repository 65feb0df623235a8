/*
 * Runs DefaultDownloader against an in-process HTTP server and checks NotifyManager's percentage
 * text. The download helper gives the downloader empty callbacks and calls download on the test
 * thread, so assertions on DownloadInfo and the saved file can follow the call directly. One
 * server streams a body with no length, and the other ignores the Range request of a resumed
 * download.
 */
package com.zalritra.appframework.core.download;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The downloader and its progress notification. */
@RunWith(RobolectricTestRunner.class)
public class DownloadTest {

	/** Runs the downloader with no listeners of its own, on this thread. */
	private static void download(DownloadInfo info) {
		new DefaultDownloader() {
			public void beforeDownload(DownloadInfo i) {}
			public void onUpdateDownloadProgress(DownloadInfo i) {}
			public void onDownloadPaused(DownloadInfo i) {}
			public void afterDownload(DownloadInfo i) {}
		}.download(info);
	}

	@Test
	public void downloadWithoutContentLengthEndsDone() throws Exception {
		// Port 0 lets the system choose a free port, which is read back through getAddress to
		// build the URL.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", ex -> {
			ex.sendResponseHeaders(200, 0); // chunked: no Content-Length
			try (OutputStream out = ex.getResponseBody()) { out.write(new byte[3000]); }
		});
		server.start();
		try {
			DownloadInfo info = new DownloadInfo();
			info.url = "http://127.0.0.1:" + server.getAddress().getPort() + "/a.bin";
			info.savePath = new File(RuntimeEnvironment.getApplication().getCacheDir(), "a.bin").getPath();
			download(info);
			assertEquals(IDownloadManager.STATE_DOWNLOAD_DONE, info.state);
			assertEquals(3000, new File(info.savePath).length());
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void resumeFromAServerIgnoringRangeKeepsTheFileWhole() throws Exception {
		final byte[] body = new byte[1000];
		// Byte i holds i modulo 256, so a duplicated or shifted chunk changes the content compared
		// below.
		for (int i = 0; i < body.length; i++) body[i] = (byte) i;
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", ex -> {
			ex.sendResponseHeaders(200, body.length); // the Range header is not honoured
			try (OutputStream out = ex.getResponseBody()) { out.write(body); }
		});
		server.start();
		try {
			File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "b.bin");
			// The file holds 400 of 1000 bytes and info says so; the server answers 200 with all
			// 1000, and the file must end as exactly those 1000, not 400 followed by 1000.
			Files.write(file.toPath(), Arrays.copyOf(body, 400));
			DownloadInfo info = new DownloadInfo();
			info.url = "http://127.0.0.1:" + server.getAddress().getPort() + "/b.bin";
			info.savePath = file.getPath();
			info.continueDownload = true;
			info.currentSize = 400;
			info.totalSize = 1000;
			download(info);
			assertArrayEquals(body, Files.readAllBytes(file.toPath()));
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void progressOfALargeFileIsRight() {
		Context context = RuntimeEnvironment.getApplication();
		DownloadInfo info = new DownloadInfo();
		// This is 75% of 40000000; 30000000 times 100 is 3000000000, above the int maximum of
		// 2147483647, so a percentage computed that way in int would come out wrong.
		info.currentSize = 30000000;
		info.totalSize = 40000000;
		new NotifyManager(context, android.R.drawable.stat_sys_download, "dl") {
			protected PendingIntent getClickPendingIntent() { return null; }
			protected CharSequence getContentTitle(DownloadInfo downloadInfo) { return "big"; }
		}.onDownloadProgressChanged(info);
		// Robolectric's shadow keeps the posted notification, which is read back by
		// NotifyManager's fixed id.
		Notification n = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE))
				.getNotification(NotifyManager.ID_NOTIFICATION);
		assertEquals("75%", n.extras.getCharSequence(Notification.EXTRA_INFO_TEXT).toString());
	}
}
