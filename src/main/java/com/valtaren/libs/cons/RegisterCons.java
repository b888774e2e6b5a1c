/*
 * Builds the parameters for an account registration request and wraps them in a request body. The
 * common parameters are fetched for the current time, then the account, the RSA-encrypted password
 * and the email are added, and the finished map goes to NetRequest to become an OkHttp
 * RequestBody. One shared instance is handed out through getCons.
 */
package com.valtaren.libs.cons;

import android.content.Context;

import com.valtaren.libs.encrypt_decrypt.RSA;
import com.valtaren.libs.net.NetRequest;
import com.squareup.okhttp.RequestBody;

import java.util.Map;

public class RegisterCons {
	/**
	 * Lazily created single instance, built on the first getCons call.
	 */
	private static RegisterCons registerCons = null;

	private RegisterCons() {

	}

	/**
	 * Double-checked creation: the null test inside the class lock stops two threads that both saw
	 * null from building two instances.
	 */
	public static RegisterCons getCons() {
		if (registerCons == null) {
			synchronized (RegisterCons.class) {
				if (registerCons == null) {
					registerCons = new RegisterCons();
				}
			}
		}
		return registerCons;

	}

	/**
	 * 返回注册参数
	 * 
	 * @param context
	 * @param name
	 * @param pwd
	 * @param email
	 * @return
	 */
	public Map<String, String> getRegisterParames(Context context, String name, String pwd, String email) {

		// Millisecond timestamp as a decimal string, passed to the common parameters.
		String currentTime = System.currentTimeMillis() + "";
		Map<String, String> parames = Cons.getCommonParames(context, currentTime);
		parames.put("account", name);
		// The password is only sent after encryption with the public key, never in plain form.
		parames.put("pwd", RSA.encryptByPublic(pwd));
		parames.put("email", email);
		return parames;

	}

	/**
	 * 返回注册RequestBody
	 * 
	 * @param context
	 * @param name
	 * @param pwd
	 * @param email
	 * @return
	 */
	public RequestBody getRegisterRequestBody(Context context, String name, String pwd, String email) {
		// Builds the same map that getRegisterParames returns, so both methods always carry
		// identical fields.
		Map<String, String> parames = getRegisterParames(context, name, pwd, email);
		RequestBody body = NetRequest.getRequest().getRequestBody(context, parames);
		return body;
	}

}
