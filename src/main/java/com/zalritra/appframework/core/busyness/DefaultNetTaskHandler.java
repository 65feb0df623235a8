/*
 * Routes finished network tasks back to handlers that callers registered under an integer task id.
 * A request method stores its StringHandler (POST) or CommonHandler (GET) under the id, then
 * passes the request to WorkManager with this object as initiator. When the task ends,
 * afterReturnData takes and removes that handler, plus any tag set under the same id. POST bodies
 * are decoded as UTF-8, trimmed, decrypted when a SafeProtocol is set, and checked by the
 * subclass's validateResult before delivery. Failed tasks go to the optional exception handler,
 * and all registries are guarded by locks or volatile fields because callers and result delivery
 * may run on different threads.
 */
package com.zalritra.appframework.core.busyness;

import android.util.SparseArray;

import com.zalritra.appframework.core.NetTask;
import com.zalritra.appframework.core.Result;
import com.zalritra.appframework.core.TaskInitiator;
import com.zalritra.appframework.core.Timeouter;
import com.zalritra.appframework.core.UploadFile;
import com.zalritra.appframework.core.WorkManager;
import com.zalritra.appframework.utils.Logger;

import java.io.UnsupportedEncodingException;
import java.util.List;

/**
 * 描述:这是一个模板类,子类通过实现对应的方法,以及对一些必要的属性赋值...即可方便的使用
 */
public abstract class DefaultNetTaskHandler implements NetTaskEngine,TaskInitiator {

    private final static String TAG = "DefaultNetTaskHandler";
    protected final static String DEFAULT_CHARSET = "utf-8";
    
    /**
     * Handlers are keyed by task id and removed when their result is delivered, so each
     * registration serves one response. Registering the same id again before the first result
     * arrives replaces the earlier handler.
     */
    private final SparseArray<StringHandler> mStringHandlerMap = new SparseArray<StringHandler>();
    private final SparseArray<CommonHandler> mCommonHandlerMap = new SparseArray<CommonHandler>();

    /**
     * Tags set through setTag, keyed by task id; a tag is removed when it is handed to a POST
     * handler, the illegal-data callback or the exception handler.
     */
    private final SparseArray<Object> mTags = new SparseArray<Object>();
    /**
     * Volatile so a value set on one thread is seen by the thread that delivers results; null
     * turns the feature off.
     */
    private volatile SafeProtocol safeProtocol;
    private volatile NetExceptionHandler mExceptionHandler;
    private volatile IllegalDataCallback mIllegalDataCallback;

    protected DefaultNetTaskHandler() {
        WorkManager.reset();
    }

    /**
     * Any status code other than MSG_WHAT_NETTASK_RETURNED_DONE is reported as a failure, and the
     * stored handler is not called.
     */
    @Override
    public void afterReturnData(int statCode, NetTask task) {
        int id = task.getId();
        String taskUrl = task.getUrl();
        // 14005: the task completed successfully
        if (statCode == WorkManager.MSG_WHAT_NETTASK_RETURNED_DONE) {
            String method = task.getMethod();
            if ("POST".equals(method)) {
                // Starts empty so that, if decoding throws, an empty string is logged, decrypted
                // and validated.
                String responseData = "";
                try {
                    responseData = new String(task.getReturnedData(), DEFAULT_CHARSET);
                    responseData = responseData.trim();
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                Logger.v(TAG, "返回数据: taskId=" + id + ", url=" + taskUrl + ", data=" + responseData);
                String decryptData = null;
                if (safeProtocol != null) {
                    // The decrypted text is what validateResult and the handler see, while the
                    // illegal-data callback below gets the raw, undecrypted text.
                    decryptData = safeProtocol.decrypt(responseData);
                } else {
                    decryptData = responseData;
                }
                // A null result means the subclass rejected the data, so the illegal-data path is
                // taken.
                Result result = validateResult(decryptData);
                if (result != null) {
                    Object tag = null;
                    // Reading and removing under one lock ensures a tag is delivered at most once
                    // even if setTag runs concurrently.
                    synchronized (mTags) {
                        tag = mTags.get(id);
                        mTags.remove(id);
                    }
                    result.setTag(tag);
                    StringHandler handler;
                    synchronized (mStringHandlerMap) {
                        handler = mStringHandlerMap.get(id);
                        mStringHandlerMap.remove(id);
                    }
                    // Expects a handler to have been registered through a postNetTask variant for
                    // this id; with none, this call throws NullPointerException.
                    handler.handle(id, result, decryptData);
                } else {
                    // The tag is taken only when a callback is registered.
                    if (mIllegalDataCallback != null) {
                        Object tag = null;
                        synchronized (mTags) {
                            tag = mTags.get(id);
                            mTags.remove(id);
                        }
                        mIllegalDataCallback.onReturnIllegalData(id, taskUrl, responseData, tag);
                    }
                    Logger.w(TAG, "服务端返回了无效的数据...无法解析...taskId=" + id + ", url=" + taskUrl);
                }
            } else if ("GET".equals(method)) {
                CommonHandler handler;
                synchronized (mCommonHandlerMap) {
                    handler = mCommonHandlerMap.get(id);
                    mCommonHandlerMap.remove(id);
                }
                // GET data is handed over as raw bytes with no decoding, decryption or validation,
                // and the tag for this id is not consumed here.
                handler.handle(id, task.getReturnedData());
            }
        } else {
            Logger.w(TAG, "exception: statCode=" + statCode + task.toString());
            // The failure is always logged, but the tag is taken only when an exception handler is
            // set.
            if (mExceptionHandler != null) {
                Object tag = null;
                synchronized (mTags) {
                    tag = mTags.get(id);
                    mTags.remove(id);
                }
                mExceptionHandler.onException(statCode, id, taskUrl, tag);
            }
        }
    }

    @Override
    public void getNetTask(int id, String url, CommonHandler handler) {
        getNetTask(id, url, handler, null);
    }

    @Override
    public void getNetTask(int id, String url, CommonHandler handler, Timeouter timeout) {
        // Rejecting null here keeps null handlers out of the map.
        if (handler == null) {
            throw new NullPointerException("cause handler is null!");
        }
        synchronized (mCommonHandlerMap) {
            mCommonHandlerMap.put(id, handler);
        }
        // The handler is stored before the request is dispatched so it is already present when the
        // result comes back.
        WorkManager.get(this, url, id, timeout);
    }

    @Override
    public void postNetTask(int id, String url, RequestParam.StringRequestParam param, StringHandler handler) {
        postNetTask(id, url, param, handler, null);
    }

    @Override
    public void postNetTask(int id, String url, RequestParam.StringRequestParam param, StringHandler handler,
            Timeouter timeout) {
        if (handler == null) {
            throw new NullPointerException("cause handler is null!");
        }
        Logger.v(TAG, "即将发送的请求: taskId=" + id + ", url=" + url);
        synchronized (mStringHandlerMap) {
            mStringHandlerMap.put(id, handler);
        }
        // Sends the key-value map as given, without common params or encryption.
        WorkManager.post(this, url, param.getKeyValues(), id, timeout);
    }

    @Override
    public void postNetTask(int id, String url, RequestParam.StringRequestParam param, List<UploadFile> uploadFiles,
            StringHandler handler) {
        postNetTask(id, url, param, uploadFiles, handler, null);
    }

    @Override
    public void postNetTask(int id, String url, RequestParam.StringRequestParam param, List<UploadFile> uploadFiles,
            StringHandler handler, Timeouter timeout) {
        if (handler == null) {
            throw new NullPointerException("cause handler is null!");
        }
        synchronized (mStringHandlerMap) {
            mStringHandlerMap.put(id, handler);
        }
        // A null upload list is passed through as a null array.
        WorkManager.post(this, url, param.getKeyValues(),
                uploadFiles == null ? null : uploadFiles.toArray(new UploadFile[0]), id, timeout);

    }

    /**
     * Both MapRequestParam overloads do nothing: no handler is stored and no request is sent.
     */
    @Override
    public void postNetTask(int id, String url, RequestParam.MapRequestParam param, StringHandler handler) {

    }

    @Override
    public void postNetTask(int id, String url, RequestParam.MapRequestParam param, StringHandler handler,
            Timeouter timeout) {

    }

    @Override
    public void postNetTaskWithCommonParams(int id, String url, RequestParam.StringRequestParam param,
            StringHandler handler) {
        postNetTaskWithCommonParams(id, url, param, handler, null);
    }

    @Override
    public void postNetTaskWithCommonParams(int id, String url, RequestParam.StringRequestParam param,
            StringHandler handler, Timeouter timeout) {
        if (handler == null) {
            throw new NullPointerException("cause handler is null!");
        }
        synchronized (mStringHandlerMap) {
            mStringHandlerMap.put(id, handler);
        }
        // The subclass turns the key values plus common params into one body string, which is
        // encrypted as a whole when a SafeProtocol is set.
        String paramProvider = addCommonParams(param.getKeyValues());
        if (safeProtocol != null) {
            paramProvider = safeProtocol.encrypt(paramProvider);
        }
        // getBytes() uses the platform default charset, not DEFAULT_CHARSET.
        WorkManager.post(this, url, paramProvider.getBytes(), id, timeout);
    }

    @Override
    public void setSafeProtocol(SafeProtocol safeProtocol) {
        this.safeProtocol = safeProtocol;
    }

    @Override
    public void clearSafeProtocol() {
        this.safeProtocol = null;
    }

    /**
     * Must be called before the result arrives, because the tag is removed when it is delivered.
     */
    @Override
    public void setTag(int id, Object tag) {
        synchronized (mTags) {
            mTags.put(id, tag);
        }
    }

    @Override
    public void setInternetExceptionHandler(NetExceptionHandler handler) {
        this.mExceptionHandler = handler;
    }

    @Override
    public void clearInternetExceptionHandler() {
        mExceptionHandler = null;
    }

    @Override
    public void setIllegalDataCallback(IllegalDataCallback callback) {
        this.mIllegalDataCallback = callback;
    }

    @Override
    public void clearIllegalDataCallback() {
        this.mIllegalDataCallback = null;
    }

}
