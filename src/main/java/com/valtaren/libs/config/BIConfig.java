/*
 * Lazily created singleton that gathers device details and reports named analytics events through
 * MobclickAgent.onEvent. Each reporting method replaces the shared public biParames field with a
 * new map holding one marker key mapped to "SUCCESS", then sends it under its own event ID. So the
 * map left in the field is always the one from the most recent event. setBIParames adds device
 * fields to whatever map the field holds at that moment, so it relies on an earlier event call
 * having created one, and the next event call drops those fields.
 */
package com.valtaren.libs.config;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.valtaren.analytics.MobclickAgent;
import com.valtaren.libs.net.URLCons;

import java.util.HashMap;

public class BIConfig {
	/**
	 * ===========bi上传===============
	 */
	private final boolean isMobAgent = true;

	/**
	 * The single instance, which stays null until getBiConfig first runs.
	 */
	private static BIConfig config = null;
	/**
	 * Shared by every method below and null until an event method runs; each event method swaps in
	 * a fresh map rather than clearing the old one.
	 */
	public HashMap<String, String> biParames = null;

	private BIConfig() {
	}

	/**
	 * Creates the instance on first use; the second null check inside the lock stops a thread that
	 * waited on the lock from building another one after the first thread finished.
	 */
	public static BIConfig getBiConfig() {
		if (config == null) {
			synchronized (BIConfig.class) {
				if (config == null) {
					config = new BIConfig();
				}
			}
		}
		return config;
	}

	public String getDeviceId(Context context) {
		// Reads the ID from the telephony system service and returns whatever
		// TelephonyManager.getDeviceId gives, with no null handling here.
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String deviceId = tm.getDeviceId();
		return deviceId;
	}

	public String getMacAddress(Context context) {
		// Takes the MAC from the current Wi-Fi connection info reported by WifiManager.
		WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wifi.getConnectionInfo();
		String mac = info.getMacAddress();
		return mac;
	}

	public String getMobileBrand() {
		return Build.BRAND;
	}

	public String getOSVersion() {
		return Build.VERSION.RELEASE;
	}

	/**
	 * Precondition: biParames must be non-null, meaning one of the event methods has already run,
	 * or the first put throws NullPointerException. The keys are fixed strings, so repeated calls
	 * overwrite the same five entries.
	 */
	public void setBIParames(Context context) {
		biParames.put("phone_model", URLCons.getDeviceModel());
		biParames.put("phone_imei", getDeviceId(context));
		biParames.put("phone_mac", getMacAddress(context));
		biParames.put("phone_brand", getMobileBrand());
		biParames.put("phone_os_version", getOSVersion());
	}

	/** 游戏初始化 统计上传 */
	public void init(Context context) {
		// A new map per event keeps keys from earlier events out of this event's payload; the
		// event ID passed to onEvent is what names the report.
		biParames = new HashMap<String, String>();
		biParames.put("VALTAREN_INIT", "SUCCESS");
		MobclickAgent.onEvent(context, "VALTAREN_SDK_INIT_SUCCESS", biParames);
	}

	/** 打开登录页面 统计上传 */
	public void openLoginAct(Context context) {
		biParames = new HashMap<String, String>();
		biParames.put("VALTAREN_LOGIN_OPEN", "SUCCESS");
		// The event ID here begins with RKOO, not VALTAREN like the others; reports that match on the
		// VALTAREN prefix will not include it.
		MobclickAgent.onEvent(context, "RKOO_SDK_LOGIN_OPEN", biParames);
	}

	/** 打开支付界面统计上传 */
	public void openPayAct(Context context) {
		biParames = new HashMap<String, String>();
		biParames.put("VALTAREN_OPEN_PAY", "SUCCESS");
		MobclickAgent.onEvent(context, "VALTAREN_SDK_PAY_OPEN", biParames);
	}

	/** 游戏登录 成功 */
	public void loginSuccess(Context context) {
		biParames = new HashMap<String, String>();
		biParames.put("VALTAREN_LOGIN", "SUCCESS");
		MobclickAgent.onEvent(context, "VALTAREN_SDK_LOGIN_SUCCESS", biParames);
	}

	/** 请求支付 统计上传 */
	public void requestPay(Context context) {
		biParames = new HashMap<String, String>();
		biParames.put("VALTAREN_REQUEST_PAY", "SUCCESS");
		MobclickAgent.onEvent(context, "VALTAREN_SDK_PAY_REQUEST", biParames);
	}

	/** 支付成功 */
	public void paySuccess(Context context) {
		biParames = new HashMap<String, String>();
		biParames.put("VALTAREN_PAY", "SUCCESS");
		MobclickAgent.onEvent(context, "VALTAREN_SDK_PAY_SUCCESS", biParames);
	}

	/** 注销 统计上传 */
	public void logout(Context context) {
		biParames = new HashMap<String, String>();
		biParames.put("VALTAREN_LOGOUT", "SUCCESS");
		MobclickAgent.onEvent(context, "VALTAREN_SDK_LOGOUT_SUCCESS", biParames);
	}

	/** 忘记密码 统计上传 */
	public void forgetPassword(Context context) {
		biParames = new HashMap<String, String>();
		biParames.put("VALTAREN_FORGET_PASSWORD", "SUCCESS");
		MobclickAgent.onEvent(context, "VALTAREN_SDK_FORGET_PWD", biParames);
	}

	/** 绑定手机获取验证码 统计上传 */
	public void getPhoneCode(Context context) {
		biParames = new HashMap<String, String>();
		biParames.put("VALTAREN_GET_PHONE_CHECKCODE", "SUCCESS");
		MobclickAgent.onEvent(context, "VALTAREN_SDK_GET_PHONE_CHECKCODE", biParames);
	}

	/** 取消绑定手机号 统计上传 */
	public void cancelBindPhone(Context context) {
		biParames = new HashMap<String, String>();
		biParames.put("VALTAREN_BIND_PHONENUM_CANCEL", "SUCCESS");
		MobclickAgent.onEvent(context, "VALTAREN_SDK_BANDPHONENUM_CANCEL", biParames);
	}

	/** 绑定手机号 统计上传 */
	public void bindPhone(Context context) {
		biParames = new HashMap<String, String>();
		biParames.put("VALTAREN_BINDPHONE_NUM", "SUCCESS");
		MobclickAgent.onEvent(context, "VALTAREN_SDK_BANDPHONE_NUM", biParames);
	}

	/** 游客登录 统计上传 */
	public void touristLogin(Context context) {
		biParames = new HashMap<String, String>();
		biParames.put("VALTAREN_TOURIST_LOGIN", "SUCCESS");
		MobclickAgent.onEvent(context, "VALTAREN_SDK_TOURIST_LOGIN", biParames);
	}

	/** 手机注册 统计上传 */
	public void phoneRegister(Context context) {
		biParames = new HashMap<String, String>();
		biParames.put("VALTAREN_PHONE_REGISTER", "SUCCESS");
		MobclickAgent.onEvent(context, "VALTAREN_SDK_PHONE_REGISTER", biParames);
	}

	/** 普通帐号注册 统计上传 */
	public void commonUserNameRegister(Context context) {
		biParames = new HashMap<String, String>();
		biParames.put("VALTAREN_USERNAME_REGISTER_SUCCESS", "SUCCESS");
		MobclickAgent.onEvent(context, "VALTAREN_SDK_USERNAME_REGISTER_SUCCESS", biParames);
	}
}
