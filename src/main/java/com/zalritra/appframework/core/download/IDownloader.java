/*
 * Contract for the object that fetches a single DownloadInfo. In DefaultDownloader, download calls
 * beforeDownload first, onUpdateDownloadProgress on each read, onDownloadPaused on pause, and
 * afterDownload last, including after failure.
 */
package com.zalritra.appframework.core.download;

/**
 * 文件下载基础逻辑类。开发者应自定义一个实现此接口的子类，以便更改逻辑操作。
 */
public interface IDownloader {

    void download(DownloadInfo downloadInfo);
    
    void pauseDownload();
    
    DownloadInfo getCurrentDownloadInfo();
    /**
     * download看成一个完整的过程，beforeDownload与afterDownload则是download前后执行的事情<br>
     * e.g 在beforeDownload中显示通知，在afterDownload中取消该通知。当然做此事的实现类得有Context对象
     */
    void beforeDownload(DownloadInfo info);
    void afterDownload(DownloadInfo info);
    /** 更新下载进度 */
    void onUpdateDownloadProgress(DownloadInfo info);
    void onDownloadPaused(DownloadInfo info);
}
