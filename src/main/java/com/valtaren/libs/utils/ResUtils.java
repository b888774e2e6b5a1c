package com.valtaren.libs.utils;

import android.content.Context;

/**
 * 按名字查找资源: the SDK finds its resources by name in the package of the app that holds it.
 */
public class ResUtils {

	public static String getString(String name, Context context) {
		return context.getString(getIdentifier(name, "string", context));
	}

	public static int getLayout(String name, Context context) {
		return getIdentifier(name, "layout", context);
	}

	public static int getId(String name, Context context) {
		return getIdentifier(name, "id", context);
	}

	public static int getDrawable(String name, Context context) {
		return getIdentifier(name, "drawable", context);
	}

	public static int getStyle(String name, Context context) {
		return getIdentifier(name, "style", context);
	}

	/**
	 * Names are looked up in the host app's package, so a missing name gives 0, and getString then
	 * throws Resources.NotFoundException.
	 */
	private static int getIdentifier(String name, String type, Context context) {
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}
}
