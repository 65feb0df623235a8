/*
 * Holds the state and message read from a server reply, both fixed at construction. tag stays
 * mutable, so a caller can attach the request's own object after parsing.
 */
package com.zalritra.appframework.core;

/**
 * 服务端返回的数据结构 {"state":..,"message":..,"data":..} 中的状态与消息
 */
public class Result {
    /** 0表示成功 **/
    private final int state;
    private final String message;
    /** 与请求绑定的tag **/
    private Object tag;

    public Result(int state, String message) {
        this.state = state;
        this.message = message;
    }

    public int getState() {
        return state;
    }

    public String getMessage() {
        return message;
    }

    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    @Override
    public String toString() {
        return "Result [state=" + state + ", message=" + message + ", tag=" + tag + "]";
    }
}
