package com.valtaren.libs.cons;

import android.content.Context;

import java.util.ArrayList;
import java.util.Map;

/**
 * Builds the guest login request. Unlike the account login sign, this sign includes the request's
 * time.
 */
public class TouristCons {

	private static TouristCons touristCons = null;

	private TouristCons() {
	}

	public static TouristCons getCons() {
		if (touristCons == null) {
			synchronized (TouristCons.class) {
				if (touristCons == null) {
					touristCons = new TouristCons();
				}
			}
		}
		return touristCons;
	}

	// 游客登录参数: the common fields, signed.
	public Map<String, String> getTouristParames(Context context) {
		String time = System.currentTimeMillis() + "";
		Map<String, String> parames = Cons.getCommonParames(context, time);
		ArrayList<String> olds = new ArrayList<String>();
		// A HashMap has no fixed order, but getSign sorts the pairs, so order does not matter. For
		// example, "channel=…" comes before "device=…", then "from=android", "gid=…", "src=…",
		// "time=…" and "v=1.0.0".
		for (Map.Entry<String, String> entry : parames.entrySet()) {
			olds.add(entry.getKey() + "=" + entry.getValue());
		}
		// The sign is added after the list is built, so it never signs itself.
		parames.put("sign", Cons.getSign(olds));
		return parames;
	}
}
