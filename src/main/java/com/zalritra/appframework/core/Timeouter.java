package com.zalritra.appframework.core;

/**
 * 超时处理
 */
public interface Timeouter {

    /**
     * @return 超时时间(秒)
     */
    int getTimeoutSeconds();

    /**
     * 任务超时后回调(主线程)
     * 
     * @param taskId 超时任务的id
     * @param url 超时任务的url
     */
    void handleTimeout(int taskId, String url);
}
