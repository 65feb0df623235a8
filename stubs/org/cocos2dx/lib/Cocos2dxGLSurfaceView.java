/*
 * Stand-in for the Cocos2d-x engine's org.cocos2dx.lib.Cocos2dxGLSurfaceView (a GLSurfaceView in the
 * engine). Only what this project reaches is kept: the static getInstance(), its renderer, and
 * queueEvent, which runs events one after another on a single "GL thread" shared by the process.
 */
package org.cocos2dx.lib;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class Cocos2dxGLSurfaceView {

	private static Cocos2dxGLSurfaceView mCocos2dxGLSurfaceView;

	/* 唯一的GL线程 */
	private static ExecutorService sGLThread;

	private final Cocos2dxRenderer mCocos2dxRenderer;

	Cocos2dxGLSurfaceView() {
		mCocos2dxRenderer = new Cocos2dxRenderer();
		mCocos2dxGLSurfaceView = this;
	}

	public static Cocos2dxGLSurfaceView getInstance() {
		return mCocos2dxGLSurfaceView;
	}

	public Cocos2dxRenderer getCocos2dxRenderer() {
		return mCocos2dxRenderer;
	}

	void queueEvent(Runnable r) {
		getGLThread().execute(r);
	}

	/**
	 * One executor serves the whole process and is never shut down, unlike GLSurfaceView, which
	 * runs a render thread per view that ends with it.
	 */
	private static synchronized ExecutorService getGLThread() {
		if (sGLThread == null) {
			sGLThread = Executors.newSingleThreadExecutor(new ThreadFactory() {
				@Override
				public Thread newThread(Runnable r) {
					Thread t = new Thread(r, "GLThread");
					// The GL thread never keeps the process alive on its own.
					t.setDaemon(true);
					return t;
				}
			});
		}
		return sGLThread;
	}
}
