package com.valtaren.libs.utils;

import com.valtaren.libs.entity.PayEntity;
import com.valtaren.libs.entity.User;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 解析服务器返回: every answer is {"rc":0,"msg":"...","data":{...}}; rc 0 is success.
 */
public class JsonUtils {

	/** The user fields of an answer: type (1 is a guest), account, and a new guest's encrypted password. */
	public static class Content {
		public int userType;
		public String userName;
		public String password;
	}

	public static boolean getRC(String response) {
		try {
			// A missing or non-numeric rc counts as failure. A numeric string "0" counts as
			// success, because getInt converts it.
			return new JSONObject(response).getInt("rc") == 0;
		} catch (JSONException e) {
			LogUtils.e("bad answer: " + response);
			return false;
		}
	}

	public static String getMsg(String response) {
		try {
			// "" when msg is missing.
			return new JSONObject(response).optString("msg");
		} catch (JSONException e) {
			return "";
		}
	}

	/** The answer's data object, empty when there is none. */
	public static JSONObject getData(String response) {
		try {
			JSONObject data = new JSONObject(response).optJSONObject("data");
			// Never null, so callers read fields without checks; missing fields then give the opt
			// defaults ("", 0, false).
			return data == null ? new JSONObject() : data;
		} catch (JSONException e) {
			return new JSONObject();
		}
	}

	public static Content getContent(String response) {
		JSONObject data = getData(response);
		Content content = new Content();
		content.userType = data.optInt("type");
		content.userName = data.optString("account");
		content.password = data.optString("pwd");
		return content;
	}

	public static User getUser(String response) {
		User user = new User();
		return user.setUserContent(user, response);
	}

	/** The user of a password change answer. */
	public static User getChangedUser(String response) {
		return getUser(response);
	}

	/** Whether the pay screen is to be shown. */
	public static boolean isShowPay(String response) {
		// False when show is missing or the answer cannot be parsed.
		return getData(response).optBoolean("show");
	}

	/** The pay types of the pay list answer. */
	public static ArrayList<PayEntity> getPayList(String response) {
		return getPayList(response, "list");
	}

	/** A named list of the pay list answer (list, MyCard, Gash). */
	public static ArrayList<PayEntity> getPayList(String response, String name) {
		ArrayList<PayEntity> payList = new ArrayList<PayEntity>();
		JSONArray array = getData(response).optJSONArray(name);
		// A missing list gives an empty result.
		for (int i = 0; array != null && i < array.length(); i++) {
			JSONObject item = array.optJSONObject(i);
			// A missing type gives 0 and a missing name gives "".
			payList.add(new PayEntity(item.optInt("type"), item.optString("name")));
		}
		return payList;
	}

	/** Whether the pay list answer has items in the list called name. */
	public static boolean isShow(String name, JSONObject jsonObject) {
		// Takes the parsed answer, unlike the other methods here, which take the text.
		JSONObject data = jsonObject.optJSONObject("data");
		JSONArray array = data == null ? null : data.optJSONArray(name);
		return array != null && array.length() > 0;
	}
}
