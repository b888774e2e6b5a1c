package com.valtaren.libs.cons;

import android.content.Context;

import com.valtaren.libs.encrypt_decrypt.RSA;
import com.valtaren.libs.entity.User;
import com.valtaren.libs.net.URLCons;

import java.util.ArrayList;
import java.util.Map;

public class LoginCons {

	private static LoginCons loginCons = null;

	private LoginCons() {
	}

	public static LoginCons getCons() {
		if (loginCons == null) {
			synchronized (LoginCons.class) {
				if (loginCons == null) {
					loginCons = new LoginCons();
				}
			}
		}
		return loginCons;
	}

	// 登录参数: the password travels RSA-encrypted; the sign was made beforehand by getLoginSign.
	public Map<String, String> getLoginParames(Context context, User user) {
		// The time is taken when the parameters are built. The sign comes from user.getSign(),
		// which stays null unless getLoginSign was used to set it first.
		String time = System.currentTimeMillis() + "";
		Map<String, String> parames = Cons.getCommonParames(context, time);
		parames.put("account", user.getUserName());
		// encryptByPublic returns null on failure, so pwd can be null.
		parames.put("pwd", RSA.encryptByPublic(user.getPassword()));
		parames.put("sign", user.getSign());
		return parames;
	}

	/**
	 * 登录签名. It is made before the request's time is known, so it leaves time out, and it signs the plain
	 * password, which the server gets back by decrypting pwd.
	 */
	public String getLoginSign(Context context, User user) {
		// Apart from time, these must be the same key=value pairs that getLoginParames sends, but
		// with pwd in plain text. A field added to getCommonParames must be added here too, or the
		// signs differ.
		ArrayList<String> olds = new ArrayList<String>();
		olds.add("gid=" + URLCons.getAppId(context));
		olds.add("from=android");
		olds.add("account=" + user.getUserName());
		olds.add("channel=" + URLCons.getChannel(context));
		olds.add("src=rksgame_phone");
		olds.add("v=1.0.0");
		olds.add("device=" + URLCons.getDeviceModel());
		olds.add("pwd=" + user.getPassword());
		return Cons.getSign(olds);
	}
}
