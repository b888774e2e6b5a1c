package com.valtaren.libs.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.valtaren.libs.utils.JsonUtils;

import org.json.JSONObject;

/**
 * 平台用户: an account as the SDK keeps it (name, password, email, sign) and as the server answers it
 * (uid, token, type; type 1 is a guest).
 */
public class User implements Parcelable {

	private String userName;
	private String password;
	private String email;
	private String sign;
	private String uid;
	private String token;
	private int type;

	public User() {
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getSign() {
		return sign;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	/**
	 * Fills this user from a server answer and returns what the game receives.
	 */
	public RKUser setRKUser(String response) {
		// Changes this user in place. The returned RKUser carries only the uid.
		setUserContent(this, response);
		RKUser rkUser = new RKUser();
		return rkUser.setRKUser(rkUser, this);
	}

	/**
	 * Copies uid, token, type and account of a server answer into user; name and password stay when the answer has
	 * no account.
	 */
	public User setUserContent(User user, String response) {
		// getData yields an empty object for a failed or unparsable answer. Then uid and token
		// become "" and type becomes 0; the old values are not kept.
		JSONObject data = JsonUtils.getData(response);
		user.setUid(data.optString("uid"));
		user.setToken(data.optString("token"));
		// optInt gives 0 when type is missing, which never counts as a guest (type 1).
		user.setType(data.optInt("type"));
		if (data.has("account")) {
			user.setUserName(data.optString("account"));
		}
		return user;
	}

	/** The user of a Facebook login answer. */
	public User setFacebook(String response) {
		return setUserContent(this, response);
	}

	@Override
	public String toString() {
		// Password, email, sign and token are left out, so logging a user does not print them.
		return "User [userName=" + userName + ", uid=" + uid + ", type=" + type + "]";
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The order must match createFromParcel. The password is written as it stands.
		dest.writeString(userName);
		dest.writeString(password);
		dest.writeString(email);
		dest.writeString(sign);
		dest.writeString(uid);
		dest.writeString(token);
		dest.writeInt(type);
	}

	public static final Parcelable.Creator<User> CREATOR = new Parcelable.Creator<User>() {

		@Override
		public User createFromParcel(Parcel source) {
			User user = new User();
			user.userName = source.readString();
			user.password = source.readString();
			user.email = source.readString();
			user.sign = source.readString();
			user.uid = source.readString();
			user.token = source.readString();
			user.type = source.readInt();
			return user;
		}

		@Override
		public User[] newArray(int size) {
			return new User[size];
		}
	};
}
