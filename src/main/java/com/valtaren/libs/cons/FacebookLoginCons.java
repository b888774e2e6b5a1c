/*
 * Builds signed login parameters for a Facebook account: the common parameters plus the Facebook
 * id as account, the access token, and an MD5 sign over nine sorted key=value strings.
 * getFBLoginRequestBody hands the map to NetRequest to get the request body.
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

public class FacebookLoginCons {
	
	private static FacebookLoginCons fbLoginCons = null;
	
	private FacebookLoginCons() {}
	
	public static FacebookLoginCons getCons() {
		if (fbLoginCons == null) {
			synchronized (FacebookLoginCons.class) {
				if (fbLoginCons == null) {
					fbLoginCons = new FacebookLoginCons();
				}
			}
		}
		return fbLoginCons;
	}
	
	//facebook登录 参数
	public Map<String, String> getFBLoginParames(Context context, String facebookId, String facebookName, String accessToken) {
		// The same time string goes to both the common parameters and the signature.
		String time = System.currentTimeMillis() + "";
		Map<String, String> parames = Cons.getCommonParames(context, time);
		parames.put("account", facebookId);
		parames.put("access_token", accessToken);
		parames.put("sign", getFBLoginSign(context, facebookId, facebookName, accessToken, time));
		return parames;
	}
	
	//facebook登录 签名
	private String getFBLoginSign(Context context, String facebookId, String facebookName, String accessToken, String currentTime) {
		ArrayList<String> olds = new ArrayList<String>();
	 	olds.add("gid=" + URLCons.getAppId(context));
	 	olds.add("account=" + facebookId);
	 	olds.add("access_token=" + accessToken);
	 	olds.add("src=rksgame_phone");
	 	olds.add("device=" + URLCons.getDeviceModel());
	 	olds.add("time=" + currentTime);
	 	olds.add("from=android");
	 	olds.add("v=1.0.0");
	 	olds.add("channel=" + URLCons.getChannel(context));
	 	// Natural String order puts access_token before account because they differ at the fourth
	 	// letter and 'e' < 'o'; the rest follow as channel, device, from, gid, src, time, v.
	 	Collections.sort(olds);
	 	String sig = "";
	 	for (int i = 0; i < olds.size()- 1; i++) {
	 		sig += olds.get(i);
	 		sig += "&";
	 	}
	 	// The loop leaves a trailing '&' after each of the first eight entries, and appending the
	 	// ninth bare here gives access_token=...&...&v=1.0.0 before hashing.
	 	String sign = MD5.getMD5(sig + olds.get(olds.size() - 1));
	 	return sign;
	}
	
	public RequestBody getFBLoginRequestBody(Context context, String facebookId, String facebookName, String accessToken) {
		Map<String, String> parames = getFBLoginParames(context, facebookId, facebookName, accessToken);
		RequestBody body = NetRequest.getRequest().getRequestBody(context, parames);
		return body;
	}

}
