/*
 * Pairs a finished task with the HTTP status of a non-200 reply; errorCode stays 0 for every other
 * outcome.
 */
package com.zalritra.appframework.core;

/**
 * 执行器发给WorkManager接收Handler的消息内容(Message.obj)
 */
public class NetTaskInfo {
    public NetTask netTask;
    /** 服务端返回的HTTP状态码(MSG_WHAT_SERVER_RESPONSE_CODE_ERROR时使用) **/
    public int errorCode;

    public NetTaskInfo(NetTask netTask, int errorCode) {
        this.netTask = netTask;
        this.errorCode = errorCode;
    }
}
