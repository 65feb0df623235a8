package net.prisafen.gameplatform.engine.io;

import android.os.Handler;
import android.os.Looper;

import com.zalritra.appframework.utils.Logger;
import com.zalritra.appframework.utils.StreamUtils;

import net.prisafen.gameplatform.engine.base.IEventHandler;
import net.prisafen.gameplatform.engine.base.Task;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 网络任务管理: 在后台线程把Task的postData POST到它的url,
 * 然后在主线程回调Task的IEventHandler.handleTask(1, task, 0)(失败时task.isFailed()为true)
 */
public class IOManager {
	private static final String TAG = "IOManager";
	/** IEventHandler.handleTask的initiator: IO */
	private static final int INITIATOR_IO = 1;
	private static final int THREAD_COUNT = 3;
	private static final int CONNECT_TIMEOUT = 15 * 1000;
	private static final int READ_TIMEOUT = 30 * 1000;

	private static IOManager sInstance;

	private final ExecutorService mExecutor;
	private final Handler mMainHandler = new Handler(Looper.getMainLooper());

	private IOManager() {
		mExecutor = Executors.newFixedThreadPool(THREAD_COUNT, new ThreadFactory() {
			private final AtomicInteger mCount = new AtomicInteger(1);

			@Override
			public Thread newThread(Runnable r) {
				Thread t = new Thread(r, "IOManager #" + mCount.getAndIncrement());
				t.setDaemon(true);
				return t;
			}
		});
	}

	public static synchronized IOManager getInstance() {
		if (sInstance == null) {
			sInstance = new IOManager();
		}
		return sInstance;
	}

	/**
	 * 加入任务,异步执行
	 */
	public void addTask(final Task task) {
		mExecutor.execute(new Runnable() {
			@Override
			public void run() {
				execute(task);
				mMainHandler.post(new Runnable() {
					@Override
					public void run() {
						if (task.getHandler() instanceof IEventHandler) {
							((IEventHandler) task.getHandler()).handleTask(INITIATOR_IO, task, 0);
						}
					}
				});
			}
		});
	}

	/**
	 * POST请求,成功(HTTP 200)时把返回的byte[]设为task的data,否则标记为失败
	 */
	private void execute(Task task) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(task.getUrl()).openConnection();
			conn.setConnectTimeout(CONNECT_TIMEOUT);
			conn.setReadTimeout(READ_TIMEOUT);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			byte[] body = task.getPostData() == null ? new byte[0] : task.getPostData();
			conn.setFixedLengthStreamingMode(body.length);
			OutputStream out = conn.getOutputStream();
			try {
				out.write(body);
			} finally {
				out.close();
			}
			int code = conn.getResponseCode();
			if (code == HttpURLConnection.HTTP_OK) {
				task.setData(StreamUtils.readAll(conn.getInputStream()));
			} else {
				Logger.w(TAG, "server response code=" + code + ", " + task.toString());
				task.setFailed(true);
			}
		} catch (Exception e) {
			// 地址错误(包括null)、连接失败、读写失败都作为失败交给handler
			Logger.w(TAG, e);
			task.setFailed(true);
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
