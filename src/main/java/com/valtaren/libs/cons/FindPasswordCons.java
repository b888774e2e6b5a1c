/*
 * Builds the password-recovery request: common parameters stamped with the current time, plus
 * account and email, turned into a body by NetRequest. Unlike the bind and Facebook builders, it
 * adds no sign entry of its own.
 */
package com.valtaren.libs.cons;

import android.content.Context;

import com.valtaren.libs.net.NetRequest;
import com.squareup.okhttp.RequestBody;

import java.util.Map;

public class FindPasswordCons {
	
	private static FindPasswordCons findPasswordCons = null;
	
	private FindPasswordCons() {}
	
	public static FindPasswordCons getCons() {
		if (findPasswordCons == null) {
			synchronized (FindPasswordCons.class) {
				if (findPasswordCons == null) {
					findPasswordCons = new FindPasswordCons();
				}
			}
		}
		return findPasswordCons;
	}
	
	public RequestBody getFindPasswordRequestBody(Context context, String name, String email) {
		Map<String, String> parames = getFindPasswordParames(context, name, email);
		RequestBody body = NetRequest.getRequest().getRequestBody(context, parames);
		return body;
	}
	
	public Map<String, String> getFindPasswordParames(Context context, String name, String email) {
		// Only used to seed the common parameters; no signature here depends on it.
		String time = System.currentTimeMillis() + "";
		Map<String, String> parames = Cons.getCommonParames(context, time);
		parames.put("account", name);
		parames.put("email", email);
		return parames;
	}

}
