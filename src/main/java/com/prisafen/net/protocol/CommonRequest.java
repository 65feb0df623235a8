/*
 * Sends platform requests through one shared engine and hands every outcome to the caller on the
 * main thread. send posts the request through the engine's postNetTaskWithCommonParams.
 * CommonEngine builds the body from the caller's map with RequestParamUtil, and validateResult
 * turns each reply into a Result from its state and message. Both the result handler and any
 * network-exception handler are re-posted onto the main looper. All instances share the static
 * ENGINE and MAIN_HANDLER.
 */
package com.prisafen.net.protocol;

import android.os.Handler;
import android.os.Looper;

import com.zalritra.appframework.core.Result;
import com.zalritra.appframework.core.Timeouter;
import com.zalritra.appframework.core.busyness.DefaultNetTaskHandler;
import com.zalritra.appframework.core.busyness.NetRequest;
import com.zalritra.appframework.core.busyness.NetTaskEngine;
import com.zalritra.appframework.core.busyness.RequestParam;

import net.prisafen.gameplatform.util.RequestParamUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * 平台服务器的请求: 业务参数加上公共参数(RequestParamUtil)后POST到url,
 * 返回的 {"state":..,"message":..,"data":..} 校验后在主线程交给StringHandler
 */
public class CommonRequest extends NetRequest {

	/** 主线程Handler: 结果与网络异常都在主线程回调 */
	private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

	/** 所有请求共用的引擎 */
	private static final NetTaskEngine ENGINE = new CommonEngine();

	public CommonRequest(NetTaskEngine.StringHandler handler) {
		super(ENGINE, handler);
	}

	@Override
	protected void send(int id, String url, NetTaskEngine engine,
			RequestParam.StringRequestParam requestParam,
			final NetTaskEngine.StringHandler stringHandler, Timeouter timeout) {
		// The caller's handler is wrapped rather than passed on, so handle always runs on the main
		// thread, whatever thread the engine calls back from.
		engine.postNetTaskWithCommonParams(id, url, requestParam,
				new NetTaskEngine.StringHandler() {

					@Override
					public void handle(final int id, final Result result,
							final String originalData) {
						MAIN_HANDLER.post(new Runnable() {

							@Override
							public void run() {
								stringHandler.handle(id, result, originalData);
							}
						});
					}
				}, timeout);
	}

	private static class CommonEngine extends DefaultNetTaskHandler {

		/**
		 * 没有state的数据(或不是JSON对象)视为无效数据,返回null
		 */
		@Override
		public Result validateResult(String data) {
			// Returns null when the reply is not a JSON object, has no state, or has a state that
			// is not an integer: "[1]" and {"state":"ok"} both throw JSONException here. A missing
			// message becomes an empty string through optString.
			try {
				JSONObject json = new JSONObject(data);
				if (!json.has("state")) {
					return null;
				}
				return new Result(json.getInt("state"), json.optString("message"));
			} catch (JSONException e) {
				return null;
			}
		}

		/**
		 * 公共参数(session、gamekey、channel)由RequestParamUtil加上,与Task请求的请求体格式相同
		 */
		@Override
		public String addCommonParams(Map<String, String> rawParams) {
			// The map is copied into a HashMap<String, Object> because that is the type
			// RequestParamUtil takes; the string it builds is returned unchanged.
			return RequestParamUtil.getInstance().getRequestParams(
					new HashMap<String, Object>(rawParams));
		}

		/**
		 * 网络异常的回调也转到主线程
		 */
		@Override
		public void setInternetExceptionHandler(
				final NetExceptionHandler handler) {
			// A null handler is passed on as null, so clearing the handler still works. Otherwise
			// each onException is re-posted to the main thread, with its arguments captured as
			// finals.
			super.setInternetExceptionHandler(handler == null ? null
					: new NetExceptionHandler() {

						@Override
						public void onException(final int statCode,
								final int taskId, final String url,
								final Object tag) {
							MAIN_HANDLER.post(new Runnable() {

								@Override
								public void run() {
									handler.onException(statCode, taskId, url, tag);
								}
							});
						}
					});
		}
	}
}
