/*
 * Looks up resource ids by name and type in the app's own package through Resources.getIdentifier,
 * so no generated R class is referenced. Each public method only fixes the type string, and an
 * unknown name gives 0.
 */
package com.zalritra.appframework.utils;

import android.content.Context;

/**
 * 按名字查找资源id(不使用R类),找不到时返回0
 */
public class ResourceUtil {

	private static int getIdentifier(Context context, String name, String type) {
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}

	public static int getId(Context context, String name) {
		return getIdentifier(context, name, "id");
	}

	public static int getStringId(Context context, String name) {
		return getIdentifier(context, name, "string");
	}

	public static int getLayoutId(Context context, String name) {
		return getIdentifier(context, name, "layout");
	}

	public static int getDrawableId(Context context, String name) {
		return getIdentifier(context, name, "drawable");
	}

	public static int getStyleId(Context context, String name) {
		return getIdentifier(context, name, "style");
	}

	public static int getAnimId(Context context, String name) {
		return getIdentifier(context, name, "anim");
	}

	public static int getColorId(Context context, String name) {
		return getIdentifier(context, name, "color");
	}

	public static int getDimenId(Context context, String name) {
		return getIdentifier(context, name, "dimen");
	}

	public static int getRawId(Context context, String name) {
		return getIdentifier(context, name, "raw");
	}

	public static int getStringArrayId(Context context, String name) {
		// String arrays are stored under the resource type array, so that is the type passed here.
		return getIdentifier(context, name, "array");
	}
}
