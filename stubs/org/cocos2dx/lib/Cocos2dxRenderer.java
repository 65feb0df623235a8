/*
 * Stand-in for the Cocos2d-x engine's org.cocos2dx.lib.Cocos2dxRenderer (the GL renderer, patched in
 * this game's engine with renderWhenPause, a redraw requested while the game is paused so the screen
 * does not turn black). With no native engine the stand-in only counts the frames it was asked for.
 */
package org.cocos2dx.lib;

import android.util.Log;

public class Cocos2dxRenderer {

	private int mPausedFrames = 0;

	public void renderWhenPause() {
		mPausedFrames++;
		Log.v("Cocos2dxRenderer", "renderWhenPause frame " + mPausedFrames + " on " + Thread.currentThread().getName());
	}
}
