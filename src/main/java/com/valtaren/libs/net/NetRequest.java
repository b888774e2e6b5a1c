package com.valtaren.libs.net;

import android.content.Context;

import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;
import com.valtaren.libs.cons.Cons;
import com.valtaren.libs.utils.LogUtils;

import java.io.IOException;
import java.util.Map;

/**
 * 网络请求: form POSTs to the platform server. Every call blocks, so it runs off the main thread; a failed request
 * returns null.
 */
public class NetRequest {

	private static NetRequest request = null;
	/**
	 * One client serves every call, so they share its connection pool, and cancel by tag reaches
	 * calls from any screen.
	 */
	private final OkHttpClient client = new OkHttpClient();

	private NetRequest() {
	}

	public static NetRequest getRequest() {
		if (request == null) {
			synchronized (NetRequest.class) {
				if (request == null) {
					request = new NetRequest();
				}
			}
		}
		return request;
	}

	/** Posts the common parameters only. */
	public String PostByHttpClient(Context context, String url) {
		// Each call takes a fresh timestamp.
		String time = System.currentTimeMillis() + "";
		return PostByHttpClient(context, url, Cons.getCommonParames(context, time));
	}

	public String PostByHttpClient(Context context, String url, Map<String, String> parames) {
		return post(context, url, getRequestBody(context, parames));
	}

	public RequestBody getRequestBody(Context context, Map<String, String> parames) {
		FormEncodingBuilder builder = new FormEncodingBuilder();
		for (Map.Entry<String, String> entry : parames.entrySet()) {
			builder.add(entry.getKey(), entry.getValue());
		}
		return builder.build();
	}

	/** The answer's body, or null when the request fails. Requests are tagged with their URL. */
	public String post(Context context, String url, RequestBody body) {
		// Tagging with the URL lets cancelLogin stop every running call to the login URL,
		// whichever screen started it.
		Request request = new Request.Builder().url(url).post(body).tag(url).build();
		try {
			Response response = client.newCall(request).execute();
			// Only 2xx codes count as success. Any other code, and any IO error, returns null, so
			// callers check for null before parsing.
			if (response.isSuccessful()) {
				// string() reads the whole body into memory and closes it.
				return response.body().string();
			}
			LogUtils.e("request failed: " + url + " " + response.code());
		} catch (IOException e) {
			LogUtils.e("request failed: " + url + " " + e);
		}
		return null;
	}

	/** Stops a running login request. */
	public void cancelLogin() {
		client.cancel(URLCons.URL_COMMON_LOGIN);
	}
}
