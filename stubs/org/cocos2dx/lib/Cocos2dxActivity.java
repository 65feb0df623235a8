/*
 * Stand-in for the Cocos2d-x engine's host activity org.cocos2dx.lib.Cocos2dxActivity (part of the
 * engine's Java sources, not available as a library). There is no native engine and no OpenGL
 * surface: it keeps the live activity for the static getContext() and queues runOnGLThread work
 * on one "GL thread" (see Cocos2dxGLSurfaceView.queueEvent).
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;

public class Cocos2dxActivity extends Activity {

	/* 当前的引擎Activity，供Java静态方法（Lua调用）取得上下文 */
	private static Context sContext = null;

	private Cocos2dxGLSurfaceView mGLSurfaceView;

	public static Context getContext() {
		return sContext;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sContext = this;
		// The game scene would be drawn here; the stand-in shows an empty frame.
		setContentView(new FrameLayout(this));
		mGLSurfaceView = new Cocos2dxGLSurfaceView();
	}

	/**
	 * Runs r on the GL thread, after the work queued before it.
	 */
	public void runOnGLThread(Runnable r) {
		mGLSurfaceView.queueEvent(r);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
}
