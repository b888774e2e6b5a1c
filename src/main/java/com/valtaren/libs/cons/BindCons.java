/*
 * Builds the signed parameters that bind a guest account to a new named account;
 * getBindRequestBody turns them into a request body via NetRequest.
 */
package com.valtaren.libs.cons;

import android.content.Context;

import com.valtaren.libs.encrypt_decrypt.MD5;
import com.valtaren.libs.encrypt_decrypt.RSA;
import com.valtaren.libs.entity.User;
import com.valtaren.libs.net.NetRequest;
import com.valtaren.libs.net.URLCons;
import com.squareup.okhttp.RequestBody;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;

public class BindCons {
	
	private static BindCons bindCons = null;
	
	private BindCons() {}
	
	public static BindCons getCons() {
		if (bindCons == null) {
			synchronized (BindCons.class) {
				if (bindCons == null) {
					bindCons = new BindCons();
				}
			}
		}
		return bindCons;
	}
	
	//账号绑定的参数
	public Map<String, String> getBindParames(Context context, String newName, String newPwd, String email, User guestUser) {
		// One timestamp feeds both the common parameters and the signature, so both carry the same
		// time.
		String time = System.currentTimeMillis() + "";
		String pwd = RSA.encryptByPublic(newPwd);
		Map<String, String> parames = Cons.getCommonParames(context, time);
		parames.put("account", newName);
		parames.put("pwd", pwd);
		parames.put("email", email);
		// guestUser must be non-null; its stored password goes only into the signature as
		// guest_pwd, never into the parameters.
		parames.put("guest_account", guestUser.getUserName());
		parames.put("sign", getBindSign(context, newName, guestUser.getUserName(), pwd, guestUser.getPassword(), email, time));
		return parames;
	}
	
	public RequestBody getBindRequestBody(Context context, String newName, String newPwd, String email, User user) {
		Map<String, String> parames = getBindParames(context, newName, newPwd, email, user);
		RequestBody body = NetRequest.getRequest().getRequestBody(context, parames);
		return body;
	}
	
	//账号绑定的签名
	private String getBindSign(Context context, String newName, String guestAccount, String newPwd, String guestPwd, String email, String time) {
		ArrayList<String> olds = new ArrayList<String>();
	 	olds.add("gid=" + URLCons.getAppId(context));
	 	olds.add("from=android");
	 	olds.add("account=" + newName);
	 	olds.add("guest_account=" + guestAccount);
	 	olds.add("channel=" + URLCons.getChannel(context));
	 	olds.add("time=" + time);
	 	olds.add("src=rksgame_phone");
	 	olds.add("v=1.0.0");
	 	olds.add("pwd=" + newPwd);
	 	olds.add("guest_pwd=" + guestPwd);
	 	olds.add("email=" + email);
	 	olds.add("device=" + URLCons.getDeviceModel());
	 	// Sorts whole key=value strings, giving account, channel, device, email, from, gid,
	 	// guest_account, guest_pwd, pwd, src, time, v.
	 	Collections.sort(olds);
	 	String sig = "";
	 	// All but the last of the 12 entries get a trailing '&', and the last is appended bare,
	 	// e.g. ...&time=<ms>&v=1.0.0; a null value becomes the text null.
	 	for (int i = 0; i < olds.size()- 1; i++) {
	 		sig += olds.get(i);
	 		sig += "&";
	 	}
	 	sig += olds.get(olds.size() - 1);
	 	String sign = MD5.getMD5(sig);
	 	return sign;
	}

}
