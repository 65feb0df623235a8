/*
 * Keeps a queue of DownloadInfo objects, and downloadAll takes them from the front one at a time
 * and passes each to the current IDownloader, blocking until that download returns. The downloader
 * built in the constructor turns its start, progress and end hooks into observer events. Each
 * event goes either to the global observer list or to the observers registered for that one item,
 * and the per-item observers are dropped when the item ends. add also sends a state event to the
 * global observers. If setDownloader installs a different downloader, events are sent only if its
 * own hooks send them.
 */
package com.zalritra.appframework.core.download;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * 下载管理器<br>
 */
public final class DownloadManager implements IDownloadManager{
	/**
	 * Guarded by locking on the list itself, and notify iterates it directly, so an observer must
	 * not add or remove observers from inside its own callback.
	 */
	private final List<DownloadObserver> mObservers = new ArrayList<DownloadObserver>();
	/**
	 * FIFO queue of waiting items. An item leaves it when next() takes it, so the item being
	 * downloaded is never in this list.
	 */
	private final Vector<DownloadInfo> mDownloadInfos = new Vector<DownloadInfo>();
	/**
	 * Keyed by DownloadInfo, so lookups depend on its equals and hashCode. Synchronized, since
	 * observers are registered on one thread while downloadAll runs on another.
	 */
	private final Map<DownloadInfo, List<DownloadObserver>> mAssignedObservers = Collections.synchronizedMap(new HashMap<DownloadInfo, List<DownloadObserver>>());
	/**
	 * Read on each call to current() and downloadAll, so setDownloader takes effect for the next
	 * item started.
	 */
	private IDownloader mDownloader;

    public DownloadManager() {
    	mDownloader = new DefaultDownloader() {
            // Chosen once per download in beforeDownload and reused by the progress and end hooks.
            // Observers registered after a download starts do not change where its events go.
            boolean assigned = false;
			@Override
			public void onUpdateDownloadProgress(DownloadInfo info) {
				notifyProgressChangedWithAssign(assigned, info);
			}
			
			@Override
			public void beforeDownload(DownloadInfo info) {
                assigned = mAssignedObservers.containsKey(info);
				notifyStateChangedWithAssign(assigned, info);
			}
			
			@Override
			public void afterDownload(DownloadInfo info) {
				notifyStateChangedWithAssign(assigned, info);
                // After the end event the per-item registration is removed. If the same item is
                // queued again, its events go to the global observers unless it is registered
                // again.
                if (assigned) {
                    unRegistAssignedObservers(info);
                }
			}
			
			@Override
			public void onDownloadPaused(DownloadInfo info) {
			}
		};
    }

	@Override
	public void add(DownloadInfo info) {
		// Resets any earlier state and appends to the queue. Vector.add does not check for
		// duplicates, so adding the same object twice queues it twice.
		info.state = STATE_WAITING;
		mDownloadInfos.add(info);
		notifyDownloadStateChanged(info);
	}

	@Override
	public void delete(DownloadInfo info) {
		// Removes only the first equal queued entry. It does not affect an item already taken by
		// next().
		mDownloadInfos.remove(info);
	}

	@Override
	public List<DownloadInfo> getWaitingDownloadInfos() {
		// A snapshot, so callers can iterate it while other threads change the queue.
		return new ArrayList<DownloadInfo>(mDownloadInfos);
	}
	
	@Override
	public DownloadInfo current() {
		return mDownloader.getCurrentDownloadInfo();
	}

	@Override
	public DownloadInfo next() {
		return (mDownloadInfos.size() == 0) ? null :mDownloadInfos.remove(0);
	}

	@Override
	public boolean isWaiting(DownloadInfo info) {
		return mDownloadInfos.contains(info);
	}

	@Override
	public boolean isDownloading(DownloadInfo info) {
		return info.equals(current());
	}
	
	@Override
	public void downloadAll() {
		// 遍历下所有等待下载的文件
		DownloadInfo downloadInfo = null;
		// A paused or failed item is not queued again. Items added while this loop runs are picked
		// up before it ends.
		while ((downloadInfo = next()) != null) {
			mDownloader.download(downloadInfo);
		}
	}

	private void notifyStateChangedWithAssign(boolean assigned, DownloadInfo info) {
		if (assigned) {
			notifyAssignedObserversDownloadStateChanged(info);
		} else {
			notifyDownloadStateChanged(info);
		}
	}
	
	private void notifyProgressChangedWithAssign(boolean assigned, DownloadInfo info) {
		if (assigned) {
			notifyAssignedObserversDownloadProgressChanged(info);
		} else {
			notifyDownloadProgressChanged(info);
		}
	}

	@Override
	public void addDownloadObserver(DownloadObserver observer) {
		synchronized (mObservers) {
			mObservers.add(observer);
		}
	}

	@Override
	public void removeDownloadObserver(DownloadObserver observer) {
		synchronized (mObservers) {
			mObservers.remove(observer);
		}
	}
	
	@Override
	public void notifyDownloadStateChanged(DownloadInfo info) {
		synchronized (mObservers) {
			for(DownloadObserver observer : mObservers) {
				observer.onDownloadStateChanged(info);
			}
		}
	}

	@Override
	public void notifyDownloadProgressChanged(DownloadInfo info) {
		synchronized (mObservers) {
			for(DownloadObserver observer : mObservers) {
				observer.onDownloadProgressChanged(info);
			}
		}
	}
	
	@Override
	public void notifyAssignedObserversDownloadStateChanged(DownloadInfo info) {
		// Returns null when nothing is registered for info, and the loop then throws, so callers
		// must check registration first, as the default downloader does.
		List<DownloadObserver> observers = mAssignedObservers.get(info);
		for(DownloadObserver observer : observers) {
			observer.onDownloadStateChanged(info);
		}
	}
	
	@Override
	public void notifyAssignedObserversDownloadProgressChanged(DownloadInfo info) {
		List<DownloadObserver> observers = mAssignedObservers.get(info);
		for(DownloadObserver observer : observers) {
			observer.onDownloadProgressChanged(info);
		}
	}

	@Override
	public void registAssignedObservers(DownloadInfo info, DownloadObserver... observers) {
		if (observers != null && observers.length > 0) {
			// A second call for the same item replaces the earlier observers rather than merging
			// with them. A null or empty array leaves any existing registration unchanged.
			mAssignedObservers.put(info, Arrays.asList(observers));
		}
	}
	
	@Override
	public void unRegistAssignedObservers(DownloadInfo info) {
		mAssignedObservers.remove(info);
	}
	
	@Override
	public IDownloader getDownloader() {
		return mDownloader;
	}
	
	@Override
	public void setDownloader(IDownloader downloader) {
		mDownloader = downloader;
	}
}
