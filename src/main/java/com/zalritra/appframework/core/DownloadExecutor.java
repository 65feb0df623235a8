/*
 * Runs a type 106 download synchronously on the worker thread by handing the task's DownloadInfo
 * to the IDownloader. When the download returns, it sends one
 * MSG_WHAT_NETTASK_DOWNLOAD_SINGLE_THREAD message with errorCode 0. setDownloader must be called
 * before run.
 */
package com.zalritra.appframework.core;

import android.os.Handler;

import com.zalritra.appframework.core.download.IDownloader;

/**
 * 执行下载任务(type 106): 在当前工作线程中用IDownloader下载NetTask中的DownloadInfo<br>
 * 下载结束后发送MSG_WHAT_NETTASK_DOWNLOAD_SINGLE_THREAD,下载的进度与结果由IDownloader通知观察者
 */
public class DownloadExecutor implements WorkRunnable<NetTask>, IMessageManager {

    private final NetTask mTask;
    private final Handler mReceiveHandler;
    private IDownloader mDownloader;
    private volatile boolean mSendLicence = true;

    public DownloadExecutor(NetTask task, Handler receiveHandler) {
        this.mTask = task;
        this.mReceiveHandler = receiveHandler;
    }

    public void setDownloader(IDownloader downloader) {
        this.mDownloader = downloader;
    }

    @Override
    public void run() {
        // This blocks until the downloader returns. The message below is sent whatever the
        // download's outcome, and is not sent at all if download throws.
        mDownloader.download(mTask.getDownloadInfo());
        if (mSendLicence) {
            mReceiveHandler.obtainMessage(WorkManager.MSG_WHAT_NETTASK_DOWNLOAD_SINGLE_THREAD,
                    new NetTaskInfo(mTask, 0)).sendToTarget();
        }
    }

    @Override
    public void setSendLicence(boolean licence) {
        mSendLicence = licence;
    }

    @Override
    public NetTask getMainWork() {
        return mTask;
    }

    @Override
    public Handler getReceiverHandler() {
        return mReceiveHandler;
    }
}
