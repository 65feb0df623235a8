package com.zalritra.appframework.core;

import android.os.Handler;

/**
 * 运行在子线程中的Runnable
 *
 * @param <T>
 */
public interface WorkRunnable<T> extends Runnable{

    /**
     * 获取主要工作对象（有可能执行完后返回主线程）
     * 
     * @return
     */
    public T getMainWork();

    /**
     * 获取返回处理的Handler(用来处理返回的结果)
     * @return
     */
    public Handler getReceiverHandler();

}
