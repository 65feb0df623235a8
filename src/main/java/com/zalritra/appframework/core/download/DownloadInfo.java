/*
 * Carries the identity, save path, state and byte progress of one download; all of these fields
 * are public and mutable. Equality and hashing use only id and url, so an instance can stay in a
 * hash-based collection while its state and byte counts change.
 */
package com.zalritra.appframework.core.download;

/**
 * 下载信息
 */
public class DownloadInfo {
	/** 下载任务的id */
	public int id;
	/** 下载地址 */
	public String url;
	/** 保存路径 */
	public String savePath;
	/** 下载状态 IDownloadManager.STATE_* */
	public int state;
	/** 是否断点续传(从currentSize处继续) */
	public boolean continueDownload;
	/** 已下载的字节数 */
	public int currentSize;
	/** 文件总字节数 */
	public int totalSize;

	/**
	 * id与url相同即为同一个下载(下载过程中变化的字段不参与比较)
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof DownloadInfo)) {
			return false;
		}
		DownloadInfo other = (DownloadInfo) o;
		return id == other.id && (url == null ? other.url == null : url.equals(other.url));
	}

	@Override
	public int hashCode() {
		return 31 * id + (url == null ? 0 : url.hashCode());
	}

	@Override
	public String toString() {
		return "DownloadInfo [id=" + id + ", url=" + url + ", savePath=" + savePath + ", state=" + state
				+ ", continueDownload=" + continueDownload + ", currentSize=" + currentSize
				+ ", totalSize=" + totalSize + "]";
	}
}
