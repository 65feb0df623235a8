/*
 * Contract for the app-wide download queue. It holds waiting items, reports the one being
 * downloaded, runs the queue, and notifies two kinds of observers: global ones, and ones
 * registered for a single item that receive that item's events in place of the global ones.
 */
package com.zalritra.appframework.core.download;

import java.util.List;

/**
 * 文件下载管理器<br>
 * 用于整个APP下载模块管理
 */
public interface IDownloadManager {
	
	/**
	 * Values stored in DownloadInfo.state. In the shown code add sets WAITING, and the downloader
	 * moves it to DOWNLOADING, then to DONE, PAUSED or FAILED.
	 */
	int STATE_NONE = 0;
    int STATE_WAITING = 1;
    int STATE_DOWNLOADING = 2;
    int STATE_PAUSED = 3;
    int STATE_DOWNLOAD_DONE = 4;
    int STATE_DOWNLOAD_FAILED = 5;
    
	/**
	 * In DownloadManager these callbacks run on the thread that calls add or downloadAll.
	 */
	interface DownloadObserver{
		
		void onDownloadStateChanged(DownloadInfo downloadInfo);

        void onDownloadProgressChanged(DownloadInfo downloadInfo);
    }

	void addDownloadObserver(DownloadObserver observer);
	
	void removeDownloadObserver(DownloadObserver observer);

    /**
     * 加入新的要下载的文件对象
     * @param info DownloadInfo对象
     */
    void add(DownloadInfo info);

	/**
	 * 删除指定的下载对象
	 * @param info
	 */
	void delete(DownloadInfo info);
	
	/**
	 * 取得当前正在等待下载的文件信息
	 * @return 等待下载的文件信息
	 */
	List<DownloadInfo> getWaitingDownloadInfos();
	
	/**
     * 得到当前正在下载的DownloadInfo
     * @return 正在下载的DownloadInfo
     */
    DownloadInfo current();
    
	/**
	 * 得到一个下载对象以供下载
	 * @return 一个<code>DownloadInfo</code>，如果找不到更多的下载对象则返回null
	 */
	DownloadInfo next();
	
	/**
	 * True only while the item is still queued and not yet taken by next().
	 */
	boolean isWaiting(DownloadInfo info);
	
	boolean isDownloading(DownloadInfo info);
	
	/**
	 * 为一个DownloadInfo注册局部监听器，当其下载状态变化时只通知这些局部监听器
	 * @param info
	 * @param observers
	 */
	void registAssignedObservers(DownloadInfo info, DownloadObserver... observers);
	
	/**
	 * 取消DownloadInfo的局部监听器
	 * @param info
	 */
	void unRegistAssignedObservers(DownloadInfo info);
	
	void notifyDownloadStateChanged(DownloadInfo info);
	
	void notifyDownloadProgressChanged(DownloadInfo info);
	
	void notifyAssignedObserversDownloadStateChanged(DownloadInfo info);
	
	void notifyAssignedObserversDownloadProgressChanged(DownloadInfo info);

    void downloadAll();
    
    void setDownloader(IDownloader downloader);
    
    IDownloader getDownloader();
}
