package com.zalritra.appframework.core.download;

import com.zalritra.appframework.utils.Assert;
import com.zalritra.appframework.utils.Logger;
import com.zalritra.appframework.utils.SDKUtil;
import com.zalritra.appframework.utils.StreamUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 文件下载逻辑
 */
public abstract class DefaultDownloader implements IDownloader {
	
	private static final String TAG = "DefaultDownloader";
	
	/**
	 * Volatile so that pauseDownload on another thread sees the info being downloaded. It is null
	 * while idle.
	 */
	private volatile DownloadInfo mCurrentInfo;

	@Override
	public DownloadInfo getCurrentDownloadInfo() {
		return mCurrentInfo;
	}
	
	@Override
	public void pauseDownload() {
		if (mCurrentInfo != null) {
			// Pausing only changes the state. The copy loop in download re-checks the state before
			// each copy call and stops when it is no longer DOWNLOADING.
			mCurrentInfo.state = IDownloadManager.STATE_PAUSED;
		}
	}

	@Override
	public void download(final DownloadInfo info) {
		Assert.notNull(info);
		mCurrentInfo = info;
		info.state = IDownloadManager.STATE_DOWNLOADING;
		beforeDownload(info);
		InputStream in = null;
		OutputStream out = null;
		try {
			URL url = new URL(info.url);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			boolean ifNeedAppend = false;
			if (info.continueDownload && info.currentSize > 0) {
				ifNeedAppend = true;
				// Asks for the remaining bytes up to the last one. For example, currentSize 400
				// and totalSize 1000 give "bytes=400-999". It must be set before getInputStream
				// opens the connection.
				conn.setRequestProperty("Range", "bytes=" + info.currentSize + "-" + (info.totalSize-1));
				in = conn.getInputStream();
				// A server that ignores Range answers 200 with the whole file, which then replaces
				// the partial one instead of being appended to it.
				if (conn.getResponseCode() != HttpURLConnection.HTTP_PARTIAL) {
					ifNeedAppend = false;
					info.currentSize = 0;
				}
			} else {
				in = conn.getInputStream();
				// getContentLength gives -1 when the server sends no length.
				info.totalSize = conn.getContentLength();
				if (info.totalSize == -1) {
					Logger.w(TAG, "DownloadInfo.totalSize=-1, DownloadInfo=" + info.toString());
				}
			}
			File file = SDKUtil.createFileIfNeed(info.savePath);
			// Appends only when a resume is answered in part, so earlier bytes stay. Otherwise the file
			// is truncated.
			out = new BufferedOutputStream(new FileOutputStream(file, ifNeedAppend));
			// Ends when the full size is reached or the state leaves DOWNLOADING, either through
			// pause or through onFinish setting DONE. With no known size (-1) only the state ends it.
			while ((info.totalSize == -1 || info.currentSize < info.totalSize) && info.state == IDownloadManager.STATE_DOWNLOADING) {
				StreamUtils.copy(in, out, new StreamUtils.IProcessListener() {
					
					@Override
					public void onProcessing(int everyReadBytes, int totalReadBytes) {
						info.currentSize += everyReadBytes;
						onUpdateDownloadProgress(info);
					}

					@Override
					public void onFinish(byte[] data) {
						info.state = IDownloadManager.STATE_DOWNLOAD_DONE;
					}
				});
			}
			if (info.state == IDownloadManager.STATE_PAUSED) {
				onDownloadPaused(info);
			}
		} catch (IOException e) {
			e.printStackTrace();
			info.state = IDownloadManager.STATE_DOWNLOAD_FAILED;
		} finally {
			if (in != null) try {in.close();} catch (IOException e) {}
			if (out != null) try {out.close();} catch (IOException e) {info.state = IDownloadManager.STATE_DOWNLOAD_FAILED;}
			// Runs on every outcome, before mCurrentInfo is cleared, so listeners see the final
			// state.
			afterDownload(info);
			mCurrentInfo = null;
		}
	}
}
