package com.valtaren.libs.cons;

import android.content.Context;

import com.valtaren.libs.encrypt_decrypt.MD5;
import com.valtaren.libs.net.URLCons;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Cons {

	/**
	 * 公共参数: the fields every request sends and signs.
	 */
	public static Map<String, String> getCommonParames(Context context, String time) {
		// A HashMap has no fixed field order; getSign sorts its input, so the sign does not depend
		// on that order.
		Map<String, String> parames = new HashMap<String, String>();
		parames.put("gid", URLCons.getAppId(context));
		parames.put("from", "android");
		parames.put("channel", URLCons.getChannel(context));
		parames.put("time", time);
		parames.put("src", "rksgame_phone");
		parames.put("v", "1.0.0");
		parames.put("device", URLCons.getDeviceModel());
		return parames;
	}

	/**
	 * The sign: the key=value pairs sorted by plain string order, joined with '&' and hashed with MD5.
	 */
	static String getSign(List<String> olds) {
		// Sorts the caller's list in place. For example, ["v=1.0.0", "from=android"] is hashed as
		// "from=android&v=1.0.0".
		Collections.sort(olds);
		StringBuilder sig = new StringBuilder();
		for (String old : olds) {
			if (sig.length() > 0) {
				sig.append("&");
			}
			sig.append(old);
		}
		return MD5.getMD5(sig.toString());
	}
}
