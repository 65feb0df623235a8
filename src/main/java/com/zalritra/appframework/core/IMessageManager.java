package com.zalritra.appframework.core;

/**
 * 控制执行器是否可以发送结果消息
 */
public interface IMessageManager {

    /**
     * @param licence false时执行器不再发送结果(任务超时后使用)
     */
    void setSendLicence(boolean licence);
}
