/*
 * Builds one request by collecting id, url, params, timeout and tag through chained setters, then
 * hands them to a subclass's send(...), which chooses the NetTaskEngine call. An id must be set
 * before setTag, and send needs both an id and a url or it throws IllegalStateException. Missing
 * params default to an empty StringRequestParam.
 */
package com.zalritra.appframework.core.busyness;

import com.zalritra.appframework.core.Timeouter;
import com.zalritra.appframework.utils.Logger;

/**
 * 描述:在该类中实际处理请求的方法send()其实是一个抽象方法:send(int, String, NetTaskEngine, StringRequestParam, StringHandler, Timeouter)
 */
public abstract class NetRequest {

    private final static String TAG = "NetRequest";
    /**
     * -1 marks "no id set", so it cannot be used as a real id.
     */
    private final static int ILLEGAL_ID = -1;
    
    private Timeouter mTimeouter;
    private NetTaskEngine engine;
    private int uniqueId = ILLEGAL_ID;
    private String url;
    private NetTaskEngine.StringHandler stringHandler;
    private RequestParam.StringRequestParam requestParam;

    public NetRequest(NetTaskEngine engine, NetTaskEngine.StringHandler stringHandler) {
        this.engine = engine;
        this.stringHandler = stringHandler;
    }

    public final NetRequest setInternetExceptionHandler(NetTaskEngine.NetExceptionHandler handler) {
        // Sets the handler on the shared engine, so it applies to every request sent through that
        // engine, not just this one.
        engine.setInternetExceptionHandler(handler);
        return this;
    }

    public final NetRequest setId(int uniqueId) {
        if (uniqueId == ILLEGAL_ID) {
            throw new IllegalArgumentException("caused by uniqueId == -1");
        }
        this.uniqueId = uniqueId;
        return this;
    }

    public NetRequest setUrlAsId(String urlToBecomeId) {
        // Equal urls give equal ids; a url whose hashCode is -1 makes setId throw
        // IllegalArgumentException.
        setId(urlToBecomeId.hashCode());
        setUrl(urlToBecomeId);
        return this;
    }

    /**
     * Wraps the param's map in a StringRequestParam without copying it, so later changes to that
     * map are seen; null gives an empty param.
     */
    public final NetRequest setData(RequestParam param) {
        if (param == null) {
            this.requestParam = new RequestParam.StringRequestParam();
        } else {
            this.requestParam = new RequestParam.StringRequestParam(param.getKeyValues());
        }
        return this;
    }

    public final NetRequest setTimeouter(Timeouter timeouter) {
        this.mTimeouter = timeouter;
        return this;
    }

    public final NetRequest setTag(Object t) {
        // The tag is stored in the engine immediately under the current id, so setId or setUrlAsId
        // must come first.
        checkUniqueId();
        engine.setTag(uniqueId, t);
        return this;
    }

    public final NetRequest setUrl(String url) {
        this.url = url;
        return this;
    }

    public void send() {
        checkParams();
        Logger.v(TAG, "即将访问的url=" + url);
        send(uniqueId, url, engine, requestParam, stringHandler, mTimeouter);
    }

    private void checkParams() {
        checkUniqueId();
        if (url == null) {
            throw new IllegalStateException();
        }
        if (requestParam == null) {
            requestParam = new RequestParam.StringRequestParam();
        }
    }

    private void checkUniqueId() {
        if (uniqueId == ILLEGAL_ID) {
            throw new IllegalStateException();
        }
    }

    protected abstract void send(int id, String url, NetTaskEngine engine, RequestParam.StringRequestParam requestParam,
            NetTaskEngine.StringHandler stringHandler, Timeouter timeout);

}
