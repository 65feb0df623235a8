/*
 * Hosts a WebView for a third-party login page and closes once the login finishes. The layout and
 * the WebView are looked up by resource name at runtime. The URL from the launching intent, the
 * WebView and a progress dialog are handed to GWPlatform.loginThird. Its callback turns the result
 * state into an error message or, on success, forwards the result to JoinPlatformEnum on the
 * Cocos2d-x GL thread.
 */
package org.gallano.MGMClient.thirdJoin;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

import com.prisafen.net.outinterface.GWCallback;
import com.prisafen.net.outinterface.GWResult;

import net.prisafen.gameplatform.bridge.impl.GWPlatform;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.gallano.MGMClient.MGMClient;

public class QYThirdLoginActivity extends Activity {

	private WebView wv;
	
	private ProgressDialog dialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The id is resolved by name, so getIdentifier returns 0 if the package has no layout of
		// that name.
		int id = getResources().getIdentifier("test_thirdlogin", "layout", this.getPackageName());
		setContentView(id);
		id = getResources().getIdentifier("wv", "id", this.getPackageName());
		wv = (WebView)this.findViewById(id);
		dialog = new ProgressDialog(this);
		dialog.setMessage("加载中...请稍后...");
		Intent it = getIntent();
		// The launching intent must carry extras with a "url" string.
		GWPlatform.getInstance().loginThird(it.getExtras().getString("url"), wv, dialog, new GWCallback() {
			
			@Override
			public void handleCallback(GWResult result) {
				final int state = result.state;
				final String errorMessage = result.errorMessage;
				final String json = result.json;
				if (state == -1) {
					JoinPlatformEnum.showError("网络异常");
				} else if (state == 1) {
					JoinPlatformEnum.showError("服务器数据异常："+result.errorMessage);
				} else if (state == 0) {
					// Login result must be delivered on the Cocos2d-x GL thread
					Cocos2dxActivity ctx = (Cocos2dxActivity)MGMClient.getContext();
					ctx.runOnGLThread(new Runnable() {
						
						@Override
						public void run() {
							JoinPlatformEnum.onLoginThirdResult(state,errorMessage,json);
						}
					});
				} else {
					JoinPlatformEnum.showError(errorMessage);
				}
				// Runs for every state, so on success the activity finishes before the queued
				// GL-thread runnable has necessarily run.
				finish();
			}
		});
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The dialog may still be showing if the activity is destroyed mid-load, so it is
		// dismissed here.
		if (dialog != null && dialog.isShowing())dialog.dismiss();
	}
}
