/*
 * Runs a third-party login page in a WebView and turns its final redirect into a server login.
 * Page starts show the dialog and page finishes dismiss it. A start at the auth login address
 * instead sets mThirdLoginFlag and posts three of its query parameters through oauthVerify. The
 * reply, or a network failure through mHandler, reaches the constructor's callback as a GWResult.
 */
package com.prisafen.net.outinterface;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.util.Base64;
import android.util.Log;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.prisafen.net.protocol.CommonRequest;
import com.zalritra.appframework.core.Result;
import com.zalritra.appframework.core.busyness.NetTaskEngine;
import com.zalritra.appframework.core.busyness.RequestParam;

import java.net.URLDecoder;

import net.prisafen.gameplatform.util.C;
import net.prisafen.gameplatform.util.RequestParamUtil;
import net.prisafen.gameplatform.util.StringUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class GWWebViewClient extends WebViewClient {
	private final static String TAG = GWWebViewClient.class.getSimpleName();
	private Dialog mDialog;
	private GWCallback mCallback;
	// 做登入時的判断标记
	 private boolean mThirdLoginFlag = false;
	 public GWWebViewClient(Dialog d,GWCallback callback){
		 mDialog = d;
		 mCallback = callback;
	 }
		
		/**
		 * While the flag is false, every link is loaded in this same WebView. Once the auth
		 * redirect has been caught, returning false leaves the load to the WebView's default
		 * handling.
		 */
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {			
			if(!mThirdLoginFlag){
				view.loadUrl(url);
				return true;
			}
			return false;
		}
		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
		}
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// Because of the flag, the redirect is handled once, and any other page start clears
			// the flag again. Parameters are taken by position 0, 1 and 2. The third is
			// URL-decoded, then Base64-encoded with DEFAULT flags, which add line breaks.
			if(url.startsWith("http://auth.portal.example/authlogin.php")&&!mThirdLoginFlag)
			{
				Log.v(TAG, "login third success");
				mThirdLoginFlag = true;
				String sfrom = StringUtil.getUrlParam(url, 0);
				String puid = StringUtil.getUrlParam(url, 1);
				String token = new String(Base64.encode(URLDecoder.decode(StringUtil.getUrlParam(url, 2)).getBytes(), Base64.DEFAULT));
				oauthVerify(sfrom, puid, token);
			}else{
				mThirdLoginFlag = false;
				super.onPageStarted(view, url, favicon);
				if (mDialog != null && !mDialog.isShowing()) {
					mDialog.show();
				}
			}
		}
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			if (mDialog != null && mDialog.isShowing()) {
				mDialog.dismiss();
			}
		
		}
		
		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler,
				SslError error) {
			// Any SSL error cancels the load, so the page does not continue past a certificate
			// problem.
			handler.cancel();
		}
		
		/**
		 * 发送openID到后台check
		 * 
		 */
		private void oauthVerify(String sfrom,String puid,String token){
			// Posts sfrom, the puid as platform and the token as content. The callback rides as
			// the request tag, and the handler casts result.getTag() back to GWCallback.
			RequestParam.StringRequestParam param = new RequestParam.StringRequestParam();
			param.put("sfrom",sfrom);
			param.put("platform", puid);
			param.put("content", token);
			CommonRequest request = new CommonRequest(
					new NetTaskEngine.StringHandler() {

						@Override
						public void handle(int uniqueId,
								Result result, String val) {
							if (mDialog != null&&mDialog.isShowing()) {
								mDialog.dismiss();
							}
							GWResult gwResult = new GWResult();
							if (result.getState() != 0) {
								gwResult.state = result
										.getState();
								gwResult.errorMessage = result
										.getMessage();
							} else {
								gwResult.json = val;
								try {
									JSONObject json = new JSONObject(val);
									JSONObject jsonData = json.getJSONObject("data");
									// A missing key gives an empty session that is still stored. A
									// missing data object instead marks the result as a server
									// data error, while json keeps the raw body.
									String session = jsonData.optString("session");
									RequestParamUtil.getInstance()
											.setSession(session);
									TempPlatform.sSession = session;
									
								} catch (JSONException e) {
									e.printStackTrace();
									gwResult.state = GWResult.STATE_SERVER_DATA_ERROR;
								}

							}
							((GWCallback) result.getTag())
									.handleCallback(gwResult);
						}
					});
			request.setUrlAsId(C.OAUTH_LOGIN_URL)
					.setInternetExceptionHandler(mHandler).setTag(mCallback)
					.setData(param).send();
		}
		/**
		 * Network failures for the request arrive here with the tag set in oauthVerify. They are
		 * reported as STATE_NET_EXCEPTION with no message or json.
		 */
		private final NetTaskEngine.NetExceptionHandler mHandler = new NetTaskEngine.NetExceptionHandler() {

			@Override
			public void onException(int statCode, int taskId,
					String url, Object tag) {
				GWResult result = new GWResult();
				result.state = GWResult.STATE_NET_EXCEPTION;
				((GWCallback) tag).handleCallback(result);
			}
		};
	 
}
