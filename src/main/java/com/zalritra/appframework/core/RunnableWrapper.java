/*
 * Wraps a work object together with the Runnable that processes it. Instances sort in a priority
 * queue by creation sequence and track which Linker runs them and whether they have finished. run
 * calls preRun, then the runnable, then afterRun, and subclasses override the two hooks.
 */
package com.zalritra.appframework.core;

import com.zalritra.appframework.core.lib.Linkable;
import com.zalritra.appframework.core.lib.Linker;

import java.util.concurrent.atomic.AtomicLong;

/**
 * 任务包装类: 工作对象t与执行它的Runnable r<br>
 * 在优先级队列中按加入的先后顺序排列(先加入的先执行)
 */
public class RunnableWrapper<T> implements Runnable, Linkable, Comparable<RunnableWrapper<T>> {

    /** 创建顺序 **/
    private static final AtomicLong SEQUENCE = new AtomicLong();

    public final T t;
    public final Runnable r;

    /**
     * Taken from a shared AtomicLong at construction, so each value is unique across threads and
     * the order follows creation, not enqueueing.
     */
    private final long mSequence = SEQUENCE.getAndIncrement();
    /** 正在执行该任务的Linker(Worker),没有执行时为null **/
    private volatile Linker mLinker;
    private volatile boolean mTimeoutCheck;
    private volatile boolean mFinished;

    public RunnableWrapper(T t, Runnable r) {
        this.t = t;
        this.r = r;
    }

    @Override
    public void run() {
        preRun(t);
        try {
            r.run();
        } finally {
            // Set in finally, so an exception from r still marks the task finished and makes
            // isTimeout return false.
            mFinished = true;
            afterRun(t);
        }
    }

    /**
     * 执行前回调
     */
    protected void preRun(T t) {
    }

    /**
     * 执行后回调
     */
    protected void afterRun(T t) {
    }

    /**
     * 开启超时检测,之后isTimeout()在任务执行完之前返回true
     */
    public void enableTimeoutCheck() {
        mTimeoutCheck = true;
    }

    /**
     * @return 开启了超时检测且任务还没有执行完
     */
    public boolean isTimeout() {
        return mTimeoutCheck && !mFinished;
    }

    @Override
    public Linker getLinker() {
        return mLinker;
    }

    /**
     * @return 已经被其他Linker绑定时返回false
     */
    @Override
    public synchronized boolean link(Linker linker) {
        // The first linker wins; later calls return false until breakLink clears it, so only one
        // Linker owns the wrapper at a time.
        if (mLinker != null) {
            return false;
        }
        mLinker = linker;
        return true;
    }

    @Override
    public synchronized void breakLink() {
        mLinker = null;
    }

    @Override
    public int compareTo(RunnableWrapper<T> other) {
        // A lower sequence sorts first, so the earliest-created wrapper comes out first. Since
        // sequences are unique, 0 is returned only for the same instance.
        return mSequence < other.mSequence ? -1 : (mSequence == other.mSequence ? 0 : 1);
    }
}
