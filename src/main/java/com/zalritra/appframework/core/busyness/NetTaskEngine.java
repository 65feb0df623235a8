package com.zalritra.appframework.core.busyness;

import com.zalritra.appframework.core.Result;
import com.zalritra.appframework.core.Timeouter;
import com.zalritra.appframework.core.UploadFile;

import java.util.List;
import java.util.Map;

/**
 * 描述:这里是与网络任务对应的回调接口,以及网络模块的一些通用功能
 */
public interface NetTaskEngine {

    /**
     * 处理业务请求之前对返回的原始字符串进行验证
     * 
     * @param data 还未经过校验的原始字符串
     * @return 如果解析成功返回一个代表有效数据的对象Result<br>
     *         如果解析失败, 返回null
     */
    public Result validateResult(String data);

    /**
     * 公共参数这一部分让子类自己去实现,该类不负责实现
     * 
     * @param rawParams 除去公共参数之外的参数列表(一些基本参数,例如设备的硬件信息通常是不会变化的,不应当每次访问的时候都传递)
     * @return 拼接时需要以'&'符号作为边界进行拼接
     */
    public String addCommonParams(Map<String, String> rawParams);

    /**
     * send a GET request, the returned data is handed over as bytes
     * 
     * @param id the unique request id
     * @param url
     * @param handler make sure that it's not null
     */
    public void getNetTask(int id, String url, final CommonHandler handler);

    /**
     * send a GET request, the returned data is handed over as bytes
     * 
     * @param id the unique request id
     * @param url
     * @param handler make sure that it's not null
     * @param timeout may be null
     */
    public void getNetTask(int id, String url, final CommonHandler handler, Timeouter timeout);

    /**
     * @param id
     * @param url
     * @param param a Map {key-value structure: params Title and params Info}
     * @param handler make sure that it's not null
     */
    public void postNetTask(int id, String url, RequestParam.StringRequestParam param, final StringHandler handler);

    /**
     * @param id
     * @param url
     * @param param a Map {key-value structure: params Title and params Info}
     * @param timeout may be null
     * @param handler make sure that it's not null
     */
    public void postNetTask(int id, String url, RequestParam.StringRequestParam param, final StringHandler handler,
            Timeouter timeout);

    /**
     * @param id
     * @param url
     * @param param a Map {key-value structure: params Title and params Info}
     * @param uploadFiles
     * @param handler make sure that it's not null
     */
    public void postNetTask(int id, String url, RequestParam.StringRequestParam param, List<UploadFile> uploadFiles,
            final StringHandler handler);

    /**
     * @param id
     * @param url
     * @param param a Map {key-value structure: params Title and params Info}
     * @param uploadFiles
     * @param timeout may be null
     * @param handler make sure that it's not null
     */
    public void postNetTask(int id, String url, RequestParam.StringRequestParam param, List<UploadFile> uploadFiles,
            final StringHandler handler, Timeouter timeout);

    /**
     * @param id
     * @param url
     * @param param a Map {key-value structure: params Title and params Info}
     * @param handler make sure that it's not null
     */
    public void postNetTask(int id, String url, RequestParam.MapRequestParam param, final StringHandler handler);

    /**
     * @param id
     * @param url
     * @param param a Map {key-value structure: params Title and params Info}
     * @param timeout may be null
     * @param handler make sure that it's not null
     */
    public void postNetTask(int id, String url, RequestParam.MapRequestParam param, final StringHandler handler,
            Timeouter timeout);

    /**
     * send request with common params user have been entered
     * 
     * @param id
     * @param url
     * @param param a Map {key-value structure: params Title and params Info}
     * @param handler make sure that it's not null
     */
    public void postNetTaskWithCommonParams(int id, String url, RequestParam.StringRequestParam param,
            final StringHandler handler);

    /**
     * send request with common params user have been entered
     * 
     * @param id
     * @param url
     * @param param a Map {key-value structure: params Title and params Info}
     * @param timeout may be null
     * @param handler make sure that it's not null
     */
    public void postNetTaskWithCommonParams(int id, String url, RequestParam.StringRequestParam param,
            final StringHandler handler, Timeouter timeout);

    /**
     * Called when validateResult returns null for a POST response. A later call replaces the
     * earlier callback.
     */
    public void setIllegalDataCallback(IllegalDataCallback callback);

    public void clearIllegalDataCallback();
    
    /**
     * 设置加密策略:<br>
     * 通过设置这个策略,在发送数据之前调用加密策略{@see SafeProtocol#encrypt(String)}<br>
     * 与服务端的数据交互通过加密之后进行解析,具体可服务端的加密策略相对应
     * 
     * @param safeProtocol
     */
    public void setSafeProtocol(SafeProtocol safeProtocol);

    /**
     * After clearing, request bodies go out unencrypted and POST responses are validated as
     * received.
     */
    public void clearSafeProtocol();

    /**
     * 设置请求出现异常时的回调
     * 
     * @param handler
     */
    public void setInternetExceptionHandler(NetExceptionHandler handler);

    /**
     * After clearing, failed tasks produce no callback. The failure is only logged.
     */
    public void clearInternetExceptionHandler();

    /**
     * set the tag for special id
     * 
     * @param id the special id
     * @param tag object the set tag is need for identifying and binding the special task
     */
    public void setTag(int id, Object tag);

    /**
     * the task result is found that the states is failed
     */
    public interface NetExceptionHandler {
        /**
         * 如果在网络访问的时候出现异常,将调用这个方法
         * 
         * @param statCode 出现异常的状态码
         * @param taskId 出现异常的task的id
         * @param url 访问出现异常的url
         * @param tag 与该id绑定的tag(例如view,bean实例等)
         */
        public void onException(int statCode, int taskId, String url, Object tag);
    }

    /**
     * The illegalData argument is the response text as received, before decryption.
     */
    public interface IllegalDataCallback {
        /**
         * 当从服务端验证非法数据的时候,回调该方法
         * 
         * @param taskId 出现异常的task的id
         * @param url 访问出现异常的url
         * @param illegalData 服务端返回非法的数据
         * @param tag 与该id绑定的tag(例如view,bean实例等)
         */
        public void onReturnIllegalData(int taskId, String url, String illegalData, Object tag);
    }

    /**
     * Called once per POST task id, and only after validateResult has returned a non-null Result.
     * originalData is the text after decryption.
     */
    public interface StringHandler {
        /**
         * 处理请求结果(假设验证已经通过)
         * 
         * @param id
         * @param result 规定的数据结构
         * @see Result
         */
        public void handle(int id, Result result, String originalData);

    }

    /**
     * GET results arrive here as raw bytes, without decoding, decryption or validation.
     */
    public interface CommonHandler {
        public void handle(int id, byte[] data);
    }
    
    /**
     * encrypt and decrypt must match the server's scheme. In DefaultNetTaskHandler, encrypt
     * applies only to postNetTaskWithCommonParams bodies, while decrypt applies to every
     * successful POST response.
     */
    public interface SafeProtocol {
        
        /**
         * 将原始的数据,通过约定的加密方式进行加密
         * 
         * @param originalData
         * @return encrypted data
         */
        public String encrypt(String originalData);
        
        /**
         * 将返回的附带着加密规则的加密数据,通过约定的解密方式进行解密
         * 
         * @param encryptData 
         * @return decrypted original data
         */
        public String decrypt(String encryptData);
    }
}
