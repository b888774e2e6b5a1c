package com.valtaren.libs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Build;

import com.valtaren.libs.cons.BindCons;
import com.valtaren.libs.cons.FacebookLoginCons;
import com.valtaren.libs.cons.LoginCons;
import com.valtaren.libs.cons.ResetPwdCons;
import com.valtaren.libs.cons.TouristCons;
import com.valtaren.libs.database.DBManager;
import com.valtaren.libs.entity.User;
import com.valtaren.libs.utils.JsonUtils;
import com.valtaren.libs.utils.StringUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class RulesTest extends SdkTestCase {

	private final Context context = RuntimeEnvironment.getApplication();

	/** MD5 of the sorted key=value pairs of params (sign left out) and extra pairs, joined by '&'. */
	private static String expectedSign(Map<String, String> params, String... extra) throws Exception {
		List<String> pairs = new ArrayList<String>();
		for (Map.Entry<String, String> e : params.entrySet()) {
			if (!e.getKey().equals("sign")) {
				pairs.add(e.getKey() + "=" + e.getValue());
			}
		}
		Collections.addAll(pairs, extra);
		Collections.sort(pairs);
		byte[] md5 = MessageDigest.getInstance("MD5").digest(String.join("&", pairs).getBytes("UTF-8"));
		return String.format("%032x", new BigInteger(1, md5));
	}

	private static User user(String name, String password, int type) {
		User user = new User();
		user.setUserName(name);
		user.setPassword(password);
		user.setType(type);
		return user;
	}

	@Test
	public void everySignIsTheMd5OfItsSortedPairs() throws Exception {
		User player = user("player_one", "secret123", 2);
		assertEquals(expectedSign(Map.of("gid", "10025", "from", "android", "account", "player_one", "channel", "google",
				"src", "rksgame_phone", "v", "1.0.0", "device", Build.MODEL, "pwd", "secret123")),
				LoginCons.getCons().getLoginSign(context, player));
		Map<String, String> tourist = TouristCons.getCons().getTouristParames(context);
		assertEquals(expectedSign(tourist), tourist.get("sign"));
		Map<String, String> facebook = FacebookLoginCons.getCons().getFBLoginParames(context, "fb1", "Fay", "tok");
		assertEquals(expectedSign(facebook), facebook.get("sign"));
		Map<String, String> reset = ResetPwdCons.getCons().getRestPwdParames(context, "player_one", "old", "new");
		assertEquals(expectedSign(reset), reset.get("sign"));
		Map<String, String> bind = BindCons.getCons().getBindParames(context, "bound_user", "newpass1", "b@example.com",
				user("guest123456", "gpass", 1));
		assertEquals(expectedSign(bind, "guest_pwd=gpass"), bind.get("sign"));
		assertFalse(bind.containsKey("guest_pwd"));
	}

	@Test
	public void formRulesForAccountChineseAndEmail() {
		assertTrue(StringUtils.checkAccount("Player_01"));
		assertFalse(StringUtils.checkAccount("player-01"));
		assertFalse(StringUtils.checkAccount("player 01"));
		assertTrue(StringUtils.checkZH("abc中"));
		assertFalse(StringUtils.checkZH("abcé123"));
		assertTrue(StringUtils.isEmail("first.last+tag@mail.example.com"));
		assertFalse(StringUtils.isEmail("first@example"));
		assertFalse(StringUtils.isEmail("first example@example.com"));
	}

	@Test
	public void serverAnswersAreRead() throws Exception {
		assertFalse(JsonUtils.getRC("{\"rc\":1,\"msg\":\"Wrong password\"}"));
		assertFalse(JsonUtils.getRC("<html>502</html>"));
		assertEquals("Wrong password", JsonUtils.getMsg("{\"rc\":1,\"msg\":\"Wrong password\"}"));
		String guest = "{\"rc\":0,\"data\":{\"uid\":\"100007\",\"token\":\"t\",\"account\":\"guest000007\",\"type\":1,\"pwd\":\"x\"}}";
		JsonUtils.Content content = JsonUtils.getContent(guest);
		assertEquals(1, content.userType);
		assertEquals("guest000007", content.userName);
		assertEquals("x", content.password);
		User user = JsonUtils.getUser(guest);
		assertEquals("100007", user.getUid());
		assertEquals("t", user.getToken());
		assertEquals("100007", new User().setRKUser(guest).getUid());

		String payList = "{\"rc\":0,\"data\":{\"show\":false,\"list\":[{\"type\":2,\"name\":\"Google Play\"}],\"Gash\":[]}}";
		assertFalse(JsonUtils.isShowPay(payList));
		assertEquals(2, JsonUtils.getPayList(payList).get(0).getType());
		assertTrue(JsonUtils.getPayList(payList, "MyCard").isEmpty());
		assertFalse(JsonUtils.isShow("Gash", new JSONObject(payList)));
		assertFalse(JsonUtils.isShow("MyCard", new JSONObject(payList)));
		assertTrue(JsonUtils.isShow("list", new JSONObject(payList)));
	}

	@Test
	public void savedAccountsAreNewestFirstReplacedAndDeleted() {
		DBManager db = DBManager.getManager(context);
		db.saveUser(user("guest000001", "g1", 1), context);
		db.saveUser(user("player_one", "secret123", 2), context);
		db.saveUser(user("guest000002", "g2", 1), context);
		db.saveUser(user("player_one", "changed1", 2), context);
		List<User> users = db.getAllUsers(context);
		assertEquals(3, users.size());
		assertEquals("player_one", users.get(0).getUserName());
		assertEquals("changed1", users.get(0).getPassword());
		assertEquals("guest000002", db.isTouristExsit(context).getUserName());
		assertEquals(1, db.deleteUser(users.get(1)));
		assertEquals(0, db.deleteUser(users.get(1)));
		assertEquals("guest000001", db.isTouristExsit(context).getUserName());
		db.deleteUser(users.get(2));
		assertNull(db.isTouristExsit(context));
	}
}
