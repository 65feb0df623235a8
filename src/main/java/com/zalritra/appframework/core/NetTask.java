/*
 * Describes one network request and carries its result. method, url and type decide what the
 * executors send, and the type-specific setters supply the body, the file list, the download info
 * or the image options. The executor writes the server's bytes back through setReturnedData. The
 * body getters are package-private, so only classes in this package read them. Equality is decided
 * by id and url alone.
 */
package com.zalritra.appframework.core;

import com.zalritra.appframework.core.download.DownloadInfo;

import java.util.Arrays;
import java.util.Map;

/**
 * 网络任务<br>
 * type: 102 获取图片(GET), 104 POST字节数据, 105 POST键值对(可带上传文件), 106 下载文件; 普通GET没有类型(0)
 */
public class NetTask {

    /** 普通任务(没有指定类型) **/
    static final int TYPE_NONE = 0;

    /**
     * Defaults to 0 and is set later through setId, so two tasks with the same url compare equal
     * until they get different ids.
     */
    private int id;
    private final String method;
    private final String url;
    private final int type;
    /**
     * Null when the task is built with the three-argument constructor that takes no initiator.
     */
    private final TaskInitiator initiator;

    /** type 104: 要发送的字节数据 **/
    private byte[] datas;
    /** type 105: 要发送的键值对 **/
    private Map<String, String> requestMapData;
    /** type 105: 要上传的文件 **/
    private UploadFile[] files;
    /** type 106: 下载信息 **/
    private DownloadInfo downloadInfo;
    /** type 102: 图片参数 **/
    private ImageTaskParam imageParam;

    /** 执行器写入的服务端返回数据 **/
    private volatile byte[] returnedData;

    public NetTask(TaskInitiator initiator, String method, String url) {
        this(initiator, method, url, TYPE_NONE);
    }

    public NetTask(TaskInitiator initiator, String method, String url, int type) {
        this.initiator = initiator;
        this.method = method;
        this.url = url;
        this.type = type;
    }

    public NetTask(String method, String url, int type) {
        this(null, method, url, type);
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getUrl() {
        return url;
    }

    public String getMethod() {
        return method;
    }

    public int getType() {
        return type;
    }

    public TaskInitiator getInitiator() {
        return initiator;
    }

    public void setDatas(byte[] datas) {
        this.datas = datas;
    }

    byte[] getDatas() {
        return datas;
    }

    public void setRequestMapData(Map<String, String> datas) {
        this.requestMapData = datas;
    }

    Map<String, String> getRequestMapData() {
        return requestMapData;
    }

    public void setFiles(UploadFile[] files) {
        this.files = files;
    }

    UploadFile[] getFiles() {
        return files;
    }

    public void setDownloadInfo(DownloadInfo info) {
        this.downloadInfo = info;
    }

    DownloadInfo getDownloadInfo() {
        return downloadInfo;
    }

    public void setImageParam(ImageTaskParam param) {
        this.imageParam = param;
    }

    public ImageTaskParam getImageParam() {
        return imageParam;
    }

    /**
     * Called from the worker thread. The field is volatile, so a reader on another thread sees the
     * array once this returns.
     */
    void setReturnedData(byte[] returnedData) {
        this.returnedData = returnedData;
    }

    public byte[] getReturnedData() {
        return returnedData;
    }

    /**
     * id与url都相同即视为同一个任务(WorkManager据此拒绝重复任务)
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof NetTask)) {
            return false;
        }
        NetTask other = (NetTask) o;
        // Other fields, method and type included, are ignored, so a GET and a POST to the same url
        // with the same id are equal.
        return id == other.id && (url == null ? other.url == null : url.equals(other.url));
    }

    @Override
    public int hashCode() {
        // Hashes only id and url, matching equals; id 3 with a null url hashes to 93.
        return 31 * id + (url == null ? 0 : url.hashCode());
    }

    @Override
    public String toString() {
        return "NetTask [id=" + id + ", method=" + method + ", url=" + url + ", type=" + type
                + ", requestMapData=" + requestMapData + ", files=" + Arrays.toString(files) + "]";
    }
}
