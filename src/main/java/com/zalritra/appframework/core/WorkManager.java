/*
 * Runs GET, POST, upload, file download and image fetch requests on a small pool of background
 * threads and hands the results back. Each request becomes a NetTask, wrapped with an executor in
 * a RunnableWrapper and put on one shared priority queue. Two NetTaskWorker threads take tasks
 * from that queue, and each task is recorded in sTasks while it runs. Results arrive as messages
 * on sReceiveHandler, a handler on a dedicated HandlerThread that every executor is given; it
 * clears the task from sTasks and passes the outcome to the task's initiator, or, for image tasks,
 * decodes, caches and delivers the bitmap through a handler on the main looper. reset() builds the
 * threads at class load, shutDown() and shutDownNow() tear them down, and a later reset() builds
 * them again.
 */
package com.zalritra.appframework.core;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.widget.ImageView;

import com.zalritra.appframework.core.cache.BitmapCache;
import com.zalritra.appframework.core.download.DownloadInfo;
import com.zalritra.appframework.core.download.DownloadManager;
import com.zalritra.appframework.core.download.IDownloadManager;
import com.zalritra.appframework.utils.BitmapUtil;
import com.zalritra.appframework.utils.Logger;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 *   网络任务管理类
 */
public abstract class WorkManager
{
    /** 日志标记 **/
    private static final String TAG = "WorkManager";

    /** 网络任务Id( -1000 表示获取图片的任务) **/
    static final int ID_IMAGE_TASK = -1000;

    /** url错误  **/
    public static final int MSG_WHAT_NETTASK_URL_ERROR = 14001;
    /** 方法错误 **/
    public static final int MSG_WHAT_NETTASK_METHOD_ERROR = 14002;
    /** IO错误 **/
    public static final int MSG_WHAT_NETTASK_IOEXCEPTION = 14003;
    /**  服务端返回状态码错误**/
    public static final int MSG_WHAT_SERVER_RESPONSE_CODE_ERROR = 14004;
    /** 返回成功 **/
    public static final int MSG_WHAT_NETTASK_RETURNED_DONE = 14005;
    /** 单线程下载 **/
    public static final int MSG_WHAT_NETTASK_DOWNLOAD_SINGLE_THREAD = 14006;
    /** 未知错误 **/
    public static final int MSG_WHAT_UNKNOWN = 14007;

    /**
     * CPU核心数
     */
    private static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();

    /**
     * Number of NetTaskWorker threads reset() starts; with 2, the loop there runs for i = 1 and
     * then i = 0.
     */
    private final static int CORE_POOL_SIZE = 2;

    /**
     * Null means destroyed. isDestroyed() and reset() test only this field.
     */
    private static HandlerThread sHandlerThread;
    /**
     * Bound to the looper of sHandlerThread and passed to every executor, so all results are
     * handled one at a time on that thread rather than on a worker or the main thread.
     */
    private static Handler sReceiveHandler;


    
    /**
     * One queue shared by every NetTaskWorker; it has no capacity limit and hands out wrappers in
     * their natural ordering rather than strictly first in, first out.
     */
    private static final BlockingQueue<RunnableWrapper<NetTask>> sTaskQueue = new PriorityBlockingQueue<RunnableWrapper<NetTask>>();
    
    /** 当前处理中任务的集合 */
    private static final Set<NetTask> sTasks = new HashSet<NetTask>();

    /** 线程队列 */
    private static final Set<NetTaskWorker> sWorkers  = new HashSet<NetTaskWorker>();
    
    /** 图片集合 **/
    private static final Map<ImageView , String> IMAGE_VIEWS = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());

    /**
     * Handler on the main looper: it sets bitmaps into views, runs main-thread image callbacks and
     * fires the delayed timeout checks.
     */
    private static final InternalHandler MAINHANDLER=new InternalHandler();

    /**
     * Created lazily, only by download(), and cleared by destroy(). add() dereferences it for type
     * 106, so download tasks must enter through download().
     */
    private static DownloadManager sDm;

    
    /** 缓存图片 */
    private static final BitmapCache CACHER = new BitmapCache()
    {
        @Override
        protected Bitmap restoreBitmapByUrl(String url)
        {
            // The file name is CACHE_IMAGE_PATH plus the URL's hash code, the same name saveBitmap
            // writes, so two URLs with equal hash codes map to one file.
            return BitmapFactory.decodeFile(CACHE_IMAGE_PATH + url.hashCode());
        }

        @Override
        protected void saveBitmap(String url, Bitmap bitmap)
        {
            addBitmap2SDWithFileName(CACHE_IMAGE_PATH + url.hashCode(), bitmap);
        }
    };

    /**
     * An {@link java.util.concurrent.ThreadFactory} implementation that creates new threads on demand
     */
    private static final ThreadFactory sFactory = new ThreadFactory()
    {
        // Numbers threads from 1, so the first two workers are named with #1 and #2.
        final AtomicInteger mCount = new AtomicInteger(1);

        @Override
        public Thread newThread(Runnable r)
        {
            return new Thread(r, "workermanager&ThreadPool #" + mCount.getAndIncrement());
        }
    };
    
    static {
        // Builds the handler thread and workers when the class loads, so add() has a receiving
        // handler and running workers before the first request.
        reset();
    }
    
    /**
     * 重置manager
     */
    public synchronized static void reset() {
        // Does nothing while the manager is live; it is synchronized on the class, like shutDown()
        // and shutDownNow(), so a rebuild cannot interleave with a teardown.
        if (isDestroyed()) {
            sHandlerThread = new HandlerThread("WorkManager #HandlerThread",android.os.Process.THREAD_PRIORITY_BACKGROUND);
            sHandlerThread.start();

            sReceiveHandler=new Handler(sHandlerThread.getLooper()){/** 处理子线程返回的数据 */
                @Override
                public void handleMessage(Message msg) {
                    // Every message handled here must carry a NetTaskInfo in obj; the cast fails
                    // for anything else.
                    NetTaskInfo info=(NetTaskInfo) msg.obj;
                    NetTask task=info.netTask;
                    // Its answer is out: the task no longer counts as running, so the caller may send it again at once.
                    synchronized (sTasks) {
                        sTasks.remove(task);
                    }
                    Logger.v(TAG,"called [ handleMessage() ]: taskId="+task.getId());
                    Logger.v(TAG,"called [ handleMessage() ]: msg="+msg.toString());
                    // The three request errors, the server code error and done all go to
                    // doWithObtainMessage with their own code; the single-thread download code
                    // makes no callback here, and any other code is reported as MSG_WHAT_UNKNOWN.
                    switch (msg.what) {
                    case MSG_WHAT_NETTASK_URL_ERROR:
                    case MSG_WHAT_NETTASK_METHOD_ERROR:
                    case MSG_WHAT_NETTASK_IOEXCEPTION:
                        doWithObtainMessage(msg.what, task);
                        break;
                    case MSG_WHAT_SERVER_RESPONSE_CODE_ERROR:
                        int errCode=info.errorCode;
                        Logger.w(TAG, "server端返回状态码错误: response code="
                                + errCode
                                + ",taskId=" + task.getId() + ",url="
                                + task.getUrl());
                        doWithObtainMessage(msg.what, task);
                        break;
                    case MSG_WHAT_NETTASK_RETURNED_DONE:
                        doWithObtainMessage(msg.what, task);
                        break;
                    case MSG_WHAT_NETTASK_DOWNLOAD_SINGLE_THREAD:
                        break;
                    default:
                        doWithObtainMessage(MSG_WHAT_UNKNOWN, task);
                        break;
                    }
                }
            };
            
            // Starts CORE_POOL_SIZE workers, all taking from sTaskQueue.
            for (int i = CORE_POOL_SIZE - 1; i >= 0; i--) {
                increaseWorker2group();
            }
        }
    }
    
    /**
     * 向队列中添加网络任务
     * 
     * @param netTask
     */
    public static void add(NetTask netTask) {
        add(netTask,null);
    }

    /**
     * 任务添加时设置超时时间
     */
    public static void add(NetTask netTask, Timeouter timeouter) {
        // sTasks holds only tasks a worker has already taken, so this check refuses a task equal
        // to one that is running but not one still waiting in the queue; whether two tasks are
        // equal is decided by NetTask.
        boolean contain;
        synchronized (sTasks)
        {
            contain = sTasks.contains(netTask);
        }
        
        if(contain) {
            Logger.v(TAG,
                    "id=" + netTask.getId() + ",url="
                            + netTask.getUrl()
                            + "the nettask with the same id and url is already being handle...so this nettask was be refused...");
        }else{
            Runnable runnable;
            // Type 106 marks a file download, run by a DownloadExecutor that gets its downloader
            // from sDm; every other type uses CommonExecutor.
            if(netTask.getType()==106){
                DownloadExecutor downloadExecutor=new DownloadExecutor(netTask, sReceiveHandler);
                downloadExecutor.setDownloader(sDm.getDownloader());
                runnable = downloadExecutor;
            }else {
                runnable = new CommonExecutor(netTask, sReceiveHandler);
            }
            
            // r is the executor and t the task; the worker hooks and the timeout check read the
            // same two fields.
            final RunnableWrapper<NetTask> wrapper = new RunnableWrapper<NetTask>(netTask,runnable) {
                @Override
                protected void preRun(NetTask t) {
                    Logger.v(TAG,"tag="+r.getClass().getName()+":[time"+new Date().toLocaleString()+"],id="+t.getId()+",url="+t.getUrl()+"任务开始被处理...");
                }
                @Override
                protected void afterRun(NetTask t) {
                    Logger.v(TAG,"tag="+r.getClass().getName()+":[time"+new Date().toLocaleString()+"],id="+t.getId()+",url="+t.getUrl()+"任务处理完成...");
                }
            };
            
            // Without a timeouter no check is scheduled, and the task runs for as long as its
            // executor takes.
            if(timeouter != null) {
                handleTimeout(wrapper, timeouter);
            }
            
            try {
                // The priority queue has no capacity limit, so put does not wait; the catch is
                // needed only because the field's declared type allows the exception.
                sTaskQueue.put(wrapper);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    private static void handleTimeout(final RunnableWrapper<NetTask> wrapper,
            final Timeouter timeouter) {
        wrapper.enableTimeoutCheck();
        // The delay is in milliseconds and counts from add(), not from when a worker starts the
        // task: a 15 second timeout posts the check 15000 ms after queueing.
        MAINHANDLER.postDelayed(new Runnable() {
            @Override
            public void run() {
                // 超时检测
                if (wrapper.isTimeout()) {
                    // 不用考虑当前任务是否正在执行(可能已经在下一个Task了，所以这里worker可能为空)
                    Worker<NetTask> worker = (Worker<NetTask>) wrapper.getLinker();
                    // The linker is the worker currently running this wrapper; when it is null the
                    // task is not running, and then nothing is interrupted and the timeouter is
                    // not called.
                    if (worker != null) {
                        ((IMessageManager) wrapper.r).setSendLicence(false);
                        // Result sending is turned off first so the interrupted executor posts
                        // nothing. The worker is then dropped from sWorkers and, unless the manager
                        // was shut down, a new one is started in its place, under the class lock
                        // that shutDown and reset hold.
                        worker.interruptNow();
                        synchronized (WorkManager.class) {
                            sWorkers.remove(worker);
                            if (!isDestroyed()) {
                                increaseWorker2group();
                            }
                        }
                        // The timeouter hears about the task only after its worker has been
                        // interrupted and replaced.
                        timeouter.handleTimeout(wrapper.t.getId(),
                                wrapper.t.getUrl());
                    }
                }
            }
        }, timeouter.getTimeoutSeconds() * 1000);
    }
    
    /**提供GET方式的异步请求
     * @param initiator 成功后接收到网络数据的回调
     * @param url 地址
     * @param taskId 任务id
     */
    public static void get(TaskInitiator initiator, String url,int taskId) {
        get(initiator, url, taskId, null);
    }
    
    /**提供GET方式的异步请求
     * @param initiator 成功后接收到网络数据的回调
     * @param url 地址
     * @param taskId 任务id
     * @param timeouter 超时处理
     */
    public static void get(TaskInitiator initiator, String url,int taskId, Timeouter timeouter) {
        NetTask netTask=new NetTask(
                initiator,
                "GET", url);
        netTask.setId(taskId);
        add(netTask,timeouter);
    }
    
    /**提供GET方式的异步请求
     * @param initiator 成功后接收到网络数据的回调
     * @param url 地址
     * @param taskId 任务id
     * @param taskType 任务类型
     */
    public static void get(TaskInitiator initiator, String url,int taskId, int taskType){
        get(initiator, url, taskId, taskType, null);
    }
    
    /**提供GET方式的异步请求
     * @param initiator 成功后接收到网络数据的回调
     * @param url 地址
     * @param taskId 任务id
     * @param taskType 任务类型
     * @param timeouter 超时处理
     */
    public static void get(TaskInitiator initiator, String url,int taskId, int taskType,Timeouter timeouter) {
        // taskType selects the path: 106 goes to DownloadExecutor in add(), and 102 to the image
        // handling in doWithObtainMessage.
        NetTask netTask=new NetTask(
                initiator,
                "GET",
                url, taskType);
        netTask.setId(taskId);
        add(netTask,timeouter);
    }
    
    /**下载文件
     * @param info 下载信息
     */
    public static void download(DownloadInfo info){
        if(sDm==null)
        {
            sDm = new DownloadManager();
        }
        // The initiator is null, so when the download's result message arrives,
        // doWithObtainMessage makes no initiator callback.
        NetTask netTask = new NetTask(null,"GET", info.url, 106);
        netTask.setId(info.id);
        netTask.setDownloadInfo(info);
        add(netTask);
    }
    
    /**下载文件
     * @param info 下载信息
     * @param observers 观察者对象(可以获取下载回调)
     */
    public static void download(DownloadInfo info, IDownloadManager.DownloadObserver... observers){
        if(sDm==null)
        {
            sDm = new DownloadManager();
        }
        // Observers are registered for this info before the task is queued, so they are in place
        // before a worker can start the download.
        sDm.registAssignedObservers(info, observers);
        NetTask netTask = new NetTask(null,"GET", info.url, 106);
        netTask.setId(info.id);
        netTask.setDownloadInfo(info);
        add(netTask);
    }

    
    /**提供POST方式的异步请求
     * @param initiator 成功后接收到网络数据的回调
     * @param url 地址
     * @param datas 数据
     * @param taskId 任务id
     * @param timeouter 超时处理
     */
    public static void post(TaskInitiator initiator, String url, byte[] datas,int taskId, Timeouter timeouter) {
        // Type 104 is used for POSTs whose data is a byte array set through setDatas.
        NetTask netTask=new NetTask(
                        initiator,
                        "POST"
                        , url, 104);
        netTask.setDatas(datas);
        netTask.setId(taskId);
        add(netTask,timeouter);
    }

    /**提供POST方式的异步请求
     * @param initiator 成功后接收到网络数据的回调
     * @param url 地址
     * @param datas 数据
     * @param taskId 任务id
     */
    public static void post(TaskInitiator initiator, String url, byte[] datas,int taskId) {
        post(initiator, url, datas, taskId, null);
    }

    /**提供POST方式的异步请求
     * @param initiator 成功后接收到网络数据的回调
     * @param url 地址
     * @param datas 数据
     * @param files 上传文件
     * @param taskId 任务id
     * @param timeouter 超时处理
     */
    public static void post(TaskInitiator initiator, String url
            , Map<String, String> datas, UploadFile[] files, int taskId, Timeouter timeouter) {
        // Type 105 is used for POSTs carrying form fields and optional files; the overloads
        // without files pass null here.
        NetTask netTask=new NetTask(
                initiator,
                "POST",
                url, 105);
        netTask.setFiles(files);
        netTask.setRequestMapData(datas);
        netTask.setId(taskId);
        add(netTask,timeouter);
    }

    /**提供POST方式的异步请求
     * @param initiator 成功后接收到网络数据的回调
     * @param url 地址
     * @param datas 数据
     * @param files 上传文件
     * @param taskId 任务id
     */
    public static void post(TaskInitiator initiator, String url
            , Map<String, String> datas, UploadFile[] files, int taskId) {
        post(initiator, url, datas, files, taskId,null);
    }

    /**提供POST方式的异步请求
     * @param initiator 成功后接收到网络数据的回调
     * @param url 地址
     * @param datas 数据
     * @param taskId 任务id
     * @param timeouter 超时处理
     */
    public static void post(TaskInitiator initiator, String url
            , Map<String, String> datas, int taskId, Timeouter timeouter) {
        post(initiator, url, datas, null, taskId,timeouter);
    }

    /**提供POST方式的异步请求
     * @param initiator 成功后接收到网络数据的回调
     * @param url 地址
     * @param datas 数据
     * @param taskId 任务id
     */
    public static void post(TaskInitiator initiator, String url, Map<String, String> datas, int taskId) {
        post(initiator, url, datas,null, taskId);
    }
    
    /**
     * 提供异步获取图片功能
     * 
     * @param url 图片路径
     * @param param 参数
     * @param timeouter 超时处理
     */
    public static void getImage(String url, ImageTaskParam param,
            Timeouter timeouter) {
        // A cache hit is delivered at once and makes no request, while a miss queues a type 102
        // task. With a view, the view is first tied to this URL, and any placeholder is shown
        // while the request runs. With neither a view nor a callback, nothing is requested.
        boolean createNetTask = false;
        ImageView iv = param.imageView;
        Bitmap bitmap = CACHER.get(url);
        DownloadImageCallback callback = param.imageCallback;

        if (iv != null) {
            // Records the newest URL asked for this view; InternalHandler drops any bitmap whose
            // URL no longer matches, so a view reused for URL B ignores the late result for URL A.
            IMAGE_VIEWS.put(iv, url);
            if (bitmap != null) {
                // The cache holds bitmaps scaled but not clipped, so scaling is skipped when the
                // cached size already equals param.width by param.height, and the clipping is
                // redone on each hit.
                bitmap = scaleBitmap(bitmap, param);
                bitmap = clipBitmap(bitmap, param);
                sendBitmapMessage(iv, bitmap, url);
            } else {
                Bitmap loadingIcon = param.placeHolder;
                if (loadingIcon != null) {
                    loadingIcon = scaleBitmap(loadingIcon, param);
                    loadingIcon = clipBitmap(loadingIcon, param);
                    sendBitmapMessage(iv, loadingIcon, url);
                }
                createNetTask = true;

            }
        } else {
            if (callback != null) {
                if (bitmap != null) {
                    bitmap = scaleBitmap(bitmap, param);
                    bitmap = clipBitmap(bitmap, param);
                    handleDownloadDoneCallback(param.callbackRunMain, bitmap,
                            url, callback);
                } else {
                    createNetTask = true;
                }
            } else {
                Logger.w(TAG, "imageview==null && imageCallback==null is this you want?");
            }
        }

        if (createNetTask) {
            NetTask netTask = new NetTask(
                    "GET",
                    url,
                    102);
            netTask.setImageParam(param);
            // Every image task carries the same id; the URL and the image parameters travel in the
            // task itself.
            netTask.setId(ID_IMAGE_TASK);
            add(netTask, timeouter);
        }
    }

    /**
     * 提供异步获取图片功能
     * @param url 图片路径
     * @param param 参数
     */
    public static void getImage(String url, ImageTaskParam param) {
       getImage(url, param, null);
    }
    
    /**
     * 图片缩放
     * @param srcBitmap
     * @param param
     * @return
     */
    private static Bitmap scaleBitmap(Bitmap srcBitmap, ImageTaskParam param)
    {
        Bitmap bitmap = srcBitmap;
        // -1 means unset, and both sides must be set to scale. Width 200 with height -1 leaves the
        // bitmap as it is, while a 400x300 bitmap with 100x100 set is stretched to 100x100 without
        // keeping its aspect ratio.
        if (param.width != -1
                && param.height != -1)
        {// 缩放
            // 如果设置的大小和real图片大小一致则不压缩
            if (bitmap.getWidth() != param.width || bitmap.getHeight() != param.height)
            {
                bitmap = Bitmap.createScaledBitmap(bitmap, param.width, param.height, true);
            }
        }
        return bitmap;
    }
    
    /**
     * 图片圆角或者边框
     * @param srcBitmap
     * @param param
     * @return
     */
    private static Bitmap clipBitmap(Bitmap srcBitmap, ImageTaskParam param)
    {
        Bitmap bitmap = srcBitmap;
        // Rounding comes first, then the border, each only when its setting is not -1 after the
        // cast to int; a border also needs a borderColor other than -1.
        if ((int)param.roundSize != -1)
        {
            bitmap = BitmapUtil.getRoundCornerBitmap(bitmap, param.roundSize);
        }
        if ((int)param.borderWidth != -1)
        {
            if (param.borderColor != -1)
                bitmap = BitmapUtil.toBorder(bitmap, param.borderWidth, param.borderColor);
        }
        
        return bitmap;
    }
    
    /**
     * 将图片信息发送到主线程
     * @param iv 
     * @param bitmap
     * @param url
     */
    private static void sendBitmapMessage(ImageView iv, Bitmap bitmap, String url)
    {
        // The view goes in weakly through ImageInfo and is set on the main thread by
        // InternalHandler.
        Message msg = Message.obtain();
        msg.obj = new ImageInfo(iv, bitmap, url);
        MAINHANDLER.sendMessage(msg);
    }
    
    /**
     * 通过handler回调处理数据
     * @param what 消息类型
     * @param task 任务对象
     */
    private static void doWithObtainMessage(int what,NetTask task)
    {
        // Runs on the handler thread. Type 102 tasks take the image path whatever the code; other
        // tasks go to their initiator, and a null initiator, as download tasks have, gets no call.
        TaskInitiator ti=task.getInitiator();
        ImageTaskParam param = task.getImageParam();
        String url = task.getUrl();
        if (task.getType() == 102)
        {
            handleImageTask(what, task.getReturnedData(), param, url);
        } else {
            if(ti!=null)
            {
                ti.afterReturnData(what,task);
            }
        }
    }
    
    /**
     * 处理图片任务
     * @param data
     * @param param
     * @param url
     */
    private static void handleImageTask(int what, byte[] data,ImageTaskParam param, String url)
    {
        DownloadImageCallback callback = param.imageCallback;
        switch (what)
        {
        case MSG_WHAT_NETTASK_RETURNED_DONE:
            ImageView iv = param.imageView;

            // Decoding and scaling run on the handler thread, which keeps them off the main
            // thread.
            Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
            // Bytes that do not decode as an image fail like any other error below.
            if (bitmap == null)
            {
                if (callback != null)
                {
                    callback.onFailed(url);
                }
                break;
            }
            bitmap = scaleBitmap(bitmap, param);
            // The cache gets the scaled but unclipped bitmap, so a later request with other
            // rounding or border settings can clip it anew.
            CACHER.put(url, bitmap);
            bitmap = clipBitmap(bitmap, param);
            
            if (iv != null) {
                sendBitmapMessage(iv, bitmap, url);
            } else {
                if (callback != null)
                {
                    handleDownloadDoneCallback(param.callbackRunMain, bitmap, url, callback);
                } else {
                    Logger.w(TAG," image task imageview==null && callback==null is this you want?");
                }
            }
            
            break;
        // Any code other than done ends in onFailed when a callback is set; a request with only a
        // view keeps showing its placeholder, if it had one.
        default:
            if (callback != null)
            {
                callback.onFailed(url);
            }
        }
    }
    
    /**
     * 获取到图片
     * @param callbackMain 回调是否放在主线程运行
     * @param bitmap
     * @param url
     * @param callback
     */
    private static void handleDownloadDoneCallback(boolean callbackMain, final Bitmap bitmap, final String url,final DownloadImageCallback callback)
    {
        // With callbackMain the callback is posted to the main looper. Otherwise it runs on the
        // calling thread: the handler thread for a downloaded image, or the getImage caller's
        // thread for a cache hit.
        if (callbackMain)
        {
            MAINHANDLER.post(new Runnable() {
                @Override
                public void run()
                {
                    callback.onDone(url, bitmap);
                }
            });
        } else {
            callback.onDone(url, bitmap);
        }
    }

    /**
     * 销毁工作线程
     */
    private static void destroy(){
        // Called only from the synchronized shutdown methods. Nulling sHandlerThread makes
        // isDestroyed() true, so reset() rebuilds everything.
        if(sHandlerThread!=null && !sHandlerThread.isInterrupted()){
            sHandlerThread.interrupt();
        }
        // The calling methods interrupt the workers before this runs. Clearing the queue drops
        // waiting tasks without any callback, and clearing sTasks forgets the running ones for
        // later duplicate checks.
        sWorkers.clear();
        sTaskQueue.clear();
        sTasks.clear();

        sHandlerThread=null;
        sReceiveHandler=null;
        sDm = null;
    }

    /**
     * 增加一个工作线程到组里
     */
    private static void increaseWorker2group() {
        // The new worker shares sTaskQueue, and its thread field is set before start because
        // Worker.run throws when it is null.
        NetTaskWorker worker = new NetTaskWorker(sTaskQueue);
        Thread t = sFactory.newThread(worker);
        worker.thread = t;
        sWorkers.add(worker);
        t.start();
    }
    
    /**
     * 是否被销毁
     * @return
     */
    public static boolean isDestroyed(){
        return sHandlerThread == null;
    }

    /**安全的关闭，不再接受新的网络请求但是中的请求不会被终断
     */
    public synchronized static void shutDown(){
        // interruptIfIdle skips a worker in the middle of a task, so that task runs on; idle
        // workers waiting on the queue are interrupted and exit.
        for (NetTaskWorker w : sWorkers) {
            w.interruptIfIdle();
        }
        destroy();
    }

    /**强制关闭，中断所有的请求
     */
    public synchronized static void shutDownNow(){
        // Every worker thread is interrupted, including those running a task; whether a running
        // task stops depends on how its executor reacts to the interrupt.
        for (NetTaskWorker w : sWorkers) {
            w.interruptNow();
        }
        destroy();
    }


    /**
     * Queued messages hold the view weakly, so pending deliveries do not keep it alive. The bitmap
     * is held until delivery, since a scaled or clipped one has no other reference.
     */
    private static class ImageInfo{
        /**
         * 弱引用是防止内存泄漏
         */
        WeakReference<ImageView> rfIv;
        Bitmap bitmap;
        String url;

        public ImageInfo(ImageView iv, Bitmap bitmap, String url)
        {
            this.rfIv = new WeakReference<ImageView>(iv);
            this.bitmap = bitmap;
            this.url = url;
        }
    }
    
    /**
     * 用来将图片发到主线程内
     */
    private static class InternalHandler extends Handler{
        
        public InternalHandler()
        {
            // Binds to the main looper whichever thread loads the class.
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg)
        {
            if (msg.obj instanceof ImageInfo)
            {
                ImageInfo info = (ImageInfo)msg.obj;
                // If the view has been collected, get returns null, the map lookup finds no URL
                // and the message is dropped.
                ImageView iv = info.rfIv.get();
                String url = IMAGE_VIEWS.get(iv);
                if (url != null && url.equals(info.url))
                {
                    if (info.bitmap != null)
                    {
                        iv.setImageBitmap(info.bitmap);
                    }else{
                        Logger.w(TAG, "failed:  "+info.url);
                    }
                }
            }
        }
    }
    
    /**
     * Keeps sTasks in step with what the workers run: a task is added when a worker takes it and
     * removed when it finishes. handleMessage also removes it when its result arrives, whichever
     * of the two happens first.
     */
    private static final class NetTaskWorker extends Worker<NetTask>{

        public NetTaskWorker(BlockingQueue<RunnableWrapper<NetTask>> mQueue) {
            super(mQueue);
        }
        @Override
        protected void everyTaskPrepared(Thread t,
                RunnableWrapper<NetTask> wrapper)
        {
            synchronized (sTasks)
            {
                sTasks.add(wrapper.t);
            }
        }

        @Override
        protected void everyTaskDone(Thread t, RunnableWrapper<NetTask> wrapper)
        {
            synchronized (sTasks)
            {
                sTasks.remove(wrapper.t);
            }
        }
        
    }
}
