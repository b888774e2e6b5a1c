package com.valtaren.libs.net;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.valtaren.libs.utils.ResUtils;

/**
 * 平台接口地址. Every URL is built from one base address, the system property valtaren.server (default: the
 * platform server on this machine).
 */
public class URLCons {

	/**
	 * Read once when the class loads; setting the property later changes none of the URLs.
	 */
	public static final String BASE_URL = System.getProperty("valtaren.server", "http://localhost:8866/");

	public static final String URL_PAY_LIST = BASE_URL + "pay/list";
	public static final String URL_COMMON_LOGIN = BASE_URL + "user/login";
	public static final String URL_TOURIST_LOGIN = BASE_URL + "user/guest";
	public static final String URL_FACBOOK_LOGIN = BASE_URL + "user/facebook";
	public static final String URL_EMAIL_REGISTER = BASE_URL + "user/register";
	public static final String URL_GUEST_BIND = BASE_URL + "user/bind";
	public static final String URL_RESET_PASSWORD = BASE_URL + "user/resetpwd";
	public static final String URL_FIND_PASSWORD = BASE_URL + "user/findpwd";
	public static final String URL_SUBMIT_ORDER = BASE_URL + "pay/order";

	/** The game's id on the platform (string resource app_id). */
	public static String getAppId(Context context) {
		return ResUtils.getString("app_id", context);
	}

	/** The release channel (application meta-data VALTAREN_CHANNEL). */
	public static String getChannel(Context context) {
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			// "" when there is no meta-data or no VALTAREN_CHANNEL. A numeric value is stored as a
			// number, and getString then also returns "".
			return info.metaData == null ? "" : info.metaData.getString("VALTAREN_CHANNEL", "");
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	public static String getDeviceModel() {
		// Sent form-encoded but signed as is, spaces included.
		return Build.MODEL;
	}
}
