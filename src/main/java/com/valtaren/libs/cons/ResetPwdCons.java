/*
 * Builds the parameters for a password reset request, signs them, and wraps them in a request
 * body. One timestamp is taken and used both in the common parameters and in the signature. The
 * signature is an MD5 of a sorted, ampersand-joined list of key=value pairs, so it matches only if
 * the map carries the same values. getResetPwdRequestBody calls getRestPwdParames, which calls
 * getResetPwdSign.
 */
package com.valtaren.libs.cons;

import android.content.Context;

import com.valtaren.libs.encrypt_decrypt.MD5;
import com.valtaren.libs.net.NetRequest;
import com.valtaren.libs.net.URLCons;
import com.squareup.okhttp.RequestBody;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;

public class ResetPwdCons {
	private static ResetPwdCons resetPwdCons = null;

	private ResetPwdCons() {

	}

	public static ResetPwdCons getCons() {
		if (resetPwdCons == null) {
			synchronized (ResetPwdCons.class) {
				if (resetPwdCons == null) {
					resetPwdCons = new ResetPwdCons();
				}
			}
		}
		return resetPwdCons;

	}

	/**
	 * 返回重置密码RequestBody
	 * 
	 * @param context
	 * @param name
	 * @param oldPwd
	 * @param newPwd
	 * @return
	 */
	public RequestBody getResetPwdRequestBody(Context context, String name, String oldPwd,
			String newPwd) {
		Map<String, String> parames = getRestPwdParames(context, name, oldPwd, newPwd);
		RequestBody body = NetRequest.getRequest().getRequestBody(
				context, parames);
		return body;
	}

	/**
	 * 得到重置密码参数
	 * 
	 * @param context
	 * @param name
	 * @param oldPwd
	 * @param newPwd
	 * @return
	 */
	public Map<String, String> getRestPwdParames(Context context, String name, String oldPwd,
			String newPwd) {

		// One timestamp shared by the map and the sign, so the signed time always matches the sent
		// time.
		String currentTime = System.currentTimeMillis() + "";
		Map<String, String> parames = Cons.getCommonParames(context, currentTime);
		parames.put("account", name);
		// Both old and new passwords go into the map as passed in, and the same raw values enter
		// the signature.
		parames.put("pwd", oldPwd);
		parames.put("newpwd", newPwd);
		String sign = getResetPwdSign(context, name, oldPwd, newPwd, currentTime);
		parames.put("sign", sign);
		return parames;

	}

	/**
	 * 返回重置密码sign
	 * 
	 * @param context
	 * @param name
	 * @param oldPwd
	 * @param newPwd
	 * @param time
	 * @return
	 */
	private String getResetPwdSign(Context context, String name, String oldPwd, String newPwd, String time) {
		// Ten key=value strings, the fixed values written in here rather than read from the map.
		ArrayList<String> olds = new ArrayList<String>();

		olds.add("gid=" + URLCons.getAppId(context));
		olds.add("from=android");
		olds.add("account=" + name);
		olds.add("channel=" + URLCons.getChannel(context));
		olds.add("time=" + time);
		olds.add("src=rksgame_phone");
		olds.add("v=1.0.0");
		olds.add("pwd=" + oldPwd);
		olds.add("newpwd=" + newPwd);
		olds.add("device=" + URLCons.getDeviceModel());

		// Sorting whole strings orders them by key: account, channel, device, from, gid, newpwd,
		// pwd, src, time, v.
		Collections.sort(olds);

		String sig = "";
		// Appends every entry but the last with a trailing "&"; the last is added after the loop,
		// so no "&" trails the string.
		for (int i = 0; i < olds.size() - 1; i++) {
			sig += olds.get(i);
			sig += "&";
		}

		// For example, "account=a&channel=c&...&v=1.0.0", which is then hashed.
		String sign = sig + olds.get(olds.size() - 1);

		sign = MD5.getMD5(sign);
		return sign;
	}

}
