package com.zalritra.appframework.core;

/**
 * 网络任务的发起者,任务结束后接收结果
 */
public interface TaskInitiator {

    /**
     * 任务结束后回调(运行在WorkManager的HandlerThread中)
     * 
     * @param statCode WorkManager.MSG_WHAT_* (14005表示成功)
     * @param task 结束的任务,成功时可通过getReturnedData()取得返回数据
     */
    void afterReturnData(int statCode, NetTask task);
}
