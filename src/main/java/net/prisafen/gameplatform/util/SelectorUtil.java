/*
 * Builds state-dependent backgrounds and text colors in code. Both methods list the pressed state,
 * then the focused state, then an empty state set that matches any state.
 */
package net.prisafen.gameplatform.util;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

/**
 * 代码生成状态选择器(正常、按下、获得焦点)
 */
public class SelectorUtil {

	/**
	 * 背景选择器
	 * 
	 * @param context
	 * @param normalId 正常状态的图片资源id
	 * @param pressedId 按下状态的图片资源id
	 * @param focusedId 获得焦点状态的图片资源id
	 */
	public static Drawable getSelectorDrawable(Context context, int normalId, int pressedId, int focusedId) {
		Resources res = context.getResources();
		StateListDrawable selector = new StateListDrawable();
		selector.addState(new int[] { android.R.attr.state_pressed }, res.getDrawable(pressedId));
		selector.addState(new int[] { android.R.attr.state_focused }, res.getDrawable(focusedId));
		// A StateListDrawable uses the first entry whose states match. The empty catch-all must
		// therefore come last; added first, it would hide the pressed and focused images. A view
		// that is both pressed and focused shows the pressed image.
		selector.addState(new int[] {}, res.getDrawable(normalId));
		return selector;
	}

	/**
	 * 文字颜色选择器
	 * 
	 * @param context
	 * @param normal 正常状态的颜色值
	 * @param pressed 按下状态的颜色值
	 * @param focused 获得焦点状态的颜色值
	 */
	public static ColorStateList getSelectorColor(Context context, int normal, int pressed, int focused) {
		int[][] states = new int[][] { { android.R.attr.state_pressed },
				{ android.R.attr.state_focused }, {} };
		// Colors pair with states by index, so pressed, focused, normal here must follow the order
		// of the states array above.
		return new ColorStateList(states, new int[] { pressed, focused, normal });
	}
}
