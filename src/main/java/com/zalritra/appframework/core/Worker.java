/*
 * Runs wrapped tasks one at a time on its own thread, taking them from a blocking queue that is
 * either passed in and shared or created for this worker alone. For each task the loop links it to
 * the worker, calls everyTaskPrepared, runs it under mRunLock, then unlinks it and calls
 * everyTaskDone. The loop ends when an interrupt reaches the queue wait. The thread field must be
 * set before the thread starts, and holding mRunLock is what marks the worker as busy for
 * interruptIfIdle and isActive.
 */
package com.zalritra.appframework.core;

import com.zalritra.appframework.core.lib.Linker;
import com.zalritra.appframework.utils.Logger;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 工作线程
 */
public class Worker<T> implements Runnable,Linker{
    
    /** 保证在执行的任务只有一个 */
    private final ReentrantLock mRunLock = new ReentrantLock();

    /**
     * 线程对象
     */
    public Thread thread;
    
    /**
     * Set by stop() and read only just before a task would run, so a worker waiting on an empty
     * queue keeps waiting until a task or an interrupt arrives.
     */
    private volatile boolean mCanStop;

    private BlockingQueue<RunnableWrapper<T>> mQueue;
    
    public Worker(BlockingQueue<RunnableWrapper<T>> mQueue){
        this.mQueue = mQueue;
    }
    
    public Worker(boolean enablePriority){
        if (enablePriority) {
            mQueue = new PriorityBlockingQueue<RunnableWrapper<T>>();
        } else {
            // Capacity 11, so addTask blocks while eleven tasks are waiting.
            mQueue = new LinkedBlockingQueue<RunnableWrapper<T>>(11);
        }
    }
    
    public Worker(){
        this(false);
    }

    @Override
    public void run() {
        if(thread == null) {
            throw new NullPointerException("caused by thread==null");
        }else {
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
        }
        
        for (;;) {
            RunnableWrapper<T> task = getTask();
            if (task == null) 
                break;
            try {
                // Linking lets other code, such as the timeout check, find the worker running a
                // task. The finally block unlinks and calls everyTaskDone even when the task
                // throws; that exception then leaves run and the thread ends.
                task.link(Worker.this);
                everyTaskPrepared(thread, task);
                runTask(task);
            } finally {
                task.breakLink();
                everyTaskDone(thread, task);
            }
        }
    }

    /**
     * 添加任务
     * 
     * @param r
     */
    public void addTask(RunnableWrapper<T> r) {
        // Retries until the put succeeds; an interrupt here is printed and not passed on.
        for (;;) {
            try {
                mQueue.put(r);
                break;
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }
    
    /**
     * 添加任务
     * @param t
     * @param r
     */
    public void addTask(T t,Runnable r){
        RunnableWrapper<T> wrapper = new RunnableWrapper<T>(t,r);
        addTask(wrapper);
    }
    
    /**
     * if worker is in action
     * 
     * @return
     */
    public boolean isActive(){
        return mRunLock.isLocked();
    }

    /**
     * 安全的关闭此工作线程(没有任务处理就直接关闭，否则会处理完当前任务再关闭）
     */
    public void stop() {
        mCanStop = true;
    }

    /**
     * 直接销毁
     */
    public void interruptNow(){
        if (!thread.isInterrupted())
        {
            thread.interrupt();
        }
    }

    /**
     * 空闲时中断
     */
    public void interruptIfIdle(){
        final ReentrantLock runLock = this.mRunLock;
        if(runLock.tryLock()){
            try {
                // ReentrantLock lets the worker's own thread take the lock even in the middle of a
                // task, so this check keeps a worker from interrupting itself.
                if (thread != Thread.currentThread()) {
                    thread.interrupt();
                }
            } finally {
                runLock.unlock();
            }
        }
    }
    
    /**
     * 是否被销毁掉
     * @return
     */
    private boolean checkNeedStopped(){
        // Thread.interrupted clears the flag as it reads it.
        if(Thread.interrupted() || mCanStop)
        {
            return true;
        }
        return false;
    }

    /**
     * 子线程处理
     * 
     * @return
     */
    private RunnableWrapper<T> getTask() {
        for(;;){
            try {
                // take throws when an interrupt is pending or arrives during the wait, and null is
                // then returned to end the run loop.
                return mQueue.take();
            } catch (InterruptedException e) {
                Logger.i(null, "[ Thread exit ]: threadName=" + thread.getName());
                break;
            }
        }
        return null;
    }

    private void runTask(Runnable task){
        // 保证单个线程一次只能执行一个任务
        final ReentrantLock runLock = mRunLock;
        runLock.lock();
        try {
            if (checkNeedStopped())
            {
                // The task is skipped and the interrupt is set again, so the next take throws and
                // the worker exits.
                thread.interrupt();
            }else{
                task.run();
            }
        } finally {
            runLock.unlock();
        }
    }

    /**
     * 执行一个任务开始前执行
     * @param t
     * @param wrapper
     */
    protected void everyTaskPrepared(Thread t, RunnableWrapper<T> wrapper){
        
    }
    
    /**
     * 执行完一个任务后执行
     * @param t
     * @param wrapper
     */
    protected void everyTaskDone(Thread t, RunnableWrapper<T> wrapper){
        
    }
    

}
