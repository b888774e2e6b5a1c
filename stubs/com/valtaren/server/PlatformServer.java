/**
 * Stand-in for the platform server (accounts and orders): a small HTTP server on this machine
 * (JDK com.sun.net.httpserver) that keeps accounts in memory and answers the SDK's form POSTs
 * (user/register, login, guest, facebook, bind, resetpwd, findpwd and pay/list) with
 * {"rc":..,"msg":..,"data":{...}}, checks the signs, decrypts the RSA-encrypted passwords with the
 * project's private key, and answers the order page (GET pay/order) with a redirect to pay/success.
 * Orders answer unpaid unless a test's own call sets them paid.
 */
package com.valtaren.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import javax.crypto.Cipher;

public class PlatformServer {

	/** The project's private key (PKCS#8, Base64); the client holds the public half. */
	private static final String PRIVATE_KEY = "MIICdgIBADANBgkqhkiG9w0BAQEFAASCAmAwggJcAgEAAoGBAL8tj4pXsMzo4KMkE7Vy/+46x/qLpfWPJlUIIG5VbdUJKiNXHT0egv9GNwWpN4BsZP8Mzsf/g+lFA8vJ9+C4zORJZ9bQ1VV/yPS1URUBbgp/4jZj6r9cx8yvGGzW72E/79LkRf26ugmZtOi4+67mfX0HhR+e1+3mQ4XR58vkMuTpAgMBAAECgYBTFPi5dWx3UIk3PNl31HdWz6LSxlekRMay02pMqMGngGkYnKYvRpBFYf1Nb4GYRQMLOESw8+EewghpSud3eLhJiCMEdvHRXt6p+gHO3TzRbMfNlcC4cCHUAThMhW088mrQIaWIHGx3i39+4h1LJC0Q4Z6I2ToWX/ZrwIs/xY2CgQJBAPX8/uHDGP8x/lm9KWSxD/UxlYxoYbY6+IywPq9iZzDSlPADVeitKHw1sP5NAdL3lDHjvTAjXYyyFDm4ingZXzECQQDG9Xwim8QIborr+F4Pz6jio862wKm9N3I2vHC5tHyVWZFKeLtzoWVRUKLZG0yXDJeHHx6kyhX2dFCSO/Ze2SM5AkBoPm/RQrmMJCaS5wvspPCLSxkCKJYIANOl42adMolicks1r2Qvt3npsWMxUXcNbWf7AHUDOmmBn1Hc6CyeGrpxAkEAkclTurBUxrDpjtshYYiSge/yCqvGNOYqBL20A/+iwnUtJ1qsUKBU826YxWlhh9UsO1CsTafezAaS+3SApSOK0QJAeGO0aA77Oyj5dGFQsyNkOoQ6HtBxzyW6ZTmt/iEE8SP0O/Ep0Ft6+a6eCk4ompSEI3QuE9pxL8UCLFx+LECBBg==";
	private static final String RSA_MODE = "RSA/ECB/PKCS1Padding";
	private static final String LETTERS = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";

	private static PlatformServer running = null;

	/** One account; type 1 = guest, 2 = account, 3 = Facebook. */
	private static class Account {
		String uid, name, pwd, email, token;
		int type;
	}

	private final String baseUrl;
	private final String basePath;
	private final HttpServer http;
	private final ExecutorService executor;
	private final PrivateKey privateKey;
	private final SecureRandom random = new SecureRandom();
	private final Map<String, Account> accounts = new LinkedHashMap<String, Account>();
	private int nextUid = 100001;
	private boolean showPay = true;
	private boolean ordersPaid = false;

	private PlatformServer(String baseUrl) throws Exception {
		this.baseUrl = baseUrl.endsWith("/") ? baseUrl : baseUrl + "/";
		URI uri = new URI(this.baseUrl);
		basePath = uri.getPath().isEmpty() ? "/" : uri.getPath();
		int port = uri.getPort() == -1 ? 80 : uri.getPort();
		privateKey = KeyFactory.getInstance("RSA").generatePrivate(
				new PKCS8EncodedKeySpec(Base64.getDecoder().decode(PRIVATE_KEY)));
		executor = Executors.newCachedThreadPool(new ThreadFactory() {
			@Override
			public Thread newThread(Runnable r) {
				Thread t = new Thread(r, "platform-server");
				t.setDaemon(true);
				return t;
			}
		});
		http = HttpServer.create(new InetSocketAddress(InetAddress.getByName(uri.getHost()), port), 0);
		http.createContext(basePath, new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) {
				serve(exchange);
			}
		});
		http.setExecutor(executor);
		http.start();
	}

	/** Starts the server on the host and port of baseUrl, or returns the one already running. */
	public static synchronized PlatformServer start(String baseUrl) {
		if (running == null) {
			try {
				running = new PlatformServer(baseUrl);
			} catch (Exception e) {
				throw new IllegalStateException("Cannot start the platform server at " + baseUrl, e);
			}
		}
		return running;
	}

	/** Forgets all accounts, shows the pay screen again and sets orders unpaid. */
	public synchronized void reset() {
		accounts.clear();
		nextUid = 100001;
		showPay = true;
		ordersPaid = false;
	}

	/** Whether pay/list tells the client to show the pay screen (default true). */
	public synchronized void setShowPay(boolean show) { showPay = show; }

	/** Whether orders answer paid (default false: "Payment not completed"). */
	public synchronized void setOrdersPaid(boolean paid) { ordersPaid = paid; }

	/** Makes an ordinary account (type 2), or turns an existing one of that name into it; returns its uid. */
	public synchronized String addAccount(String account, String password, String email) {
		Account a = accounts.get(account);
		if (a == null) {
			return newAccount(account, 2, password, email).uid;
		}
		a.type = 2;
		a.pwd = password;
		a.email = email;
		return a.uid;
	}

	/** The plain password of the account, or null. */
	public synchronized String passwordOf(String account) {
		Account a = accounts.get(account);
		return a == null ? null : a.pwd;
	}

	public void stop() {
		synchronized (PlatformServer.class) {
			http.stop(0);
			executor.shutdownNow();
			if (running == this) {
				running = null;
			}
		}
	}

	/** Answers one request: the order redirect, the success page, a JSON answer, or 404. */
	private void serve(HttpExchange exchange) {
		int code = 200;
		String type = "application/json", body = "";
		try {
			String path = exchange.getRequestURI().getPath();
			String name = path.startsWith(basePath) ? path.substring(basePath.length()) : path;
			if (name.equals("pay/order")) {
				code = 302;
				exchange.getResponseHeaders().set("Location", order(parse(exchange.getRequestURI().getRawQuery())));
			} else if (name.equals("pay/success")) {
				type = "text/html; charset=utf-8";
				body = "<html><body>Payment finished</body></html>";
			} else {
				JSONObject answer = answer(name, parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
				code = answer == null ? 404 : 200;
				body = answer == null ? "Not found" : answer.toString();
			}
		} catch (Exception e) {
			e.printStackTrace();
			code = 500;
			body = "Server error";
		}
		try {
			byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().set("Content-Type", code == 200 ? type : "text/plain; charset=utf-8");
			exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
			exchange.getResponseBody().write(bytes);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			exchange.close();
		}
	}

	/** Answers one POST path, or null for an unknown path. */
	private synchronized JSONObject answer(String name, Map<String, String> p) throws Exception {
		String account = value(p, "account");
		Account a = accounts.get(account);
		if (name.equals("user/register")) {
			String pwd = decrypt(value(p, "pwd"));
			if (a != null) return result(1, "Account already exists", null);
			if (pwd == null) return result(1, "Wrong password", null);
			return loggedIn(newAccount(account, 2, pwd, value(p, "email")));
		} else if (name.equals("user/login")) {
			String pwd = decrypt(value(p, "pwd"));
			Map<String, String> signed = new HashMap<String, String>(p);
			signed.remove("time");
			signed.put("pwd", String.valueOf(pwd));
			if (!signOk(p, signed)) return result(1, "Invalid sign", null);
			if (a == null) return result(1, "No such account", null);
			if (pwd == null || !pwd.equals(a.pwd)) return result(1, "Wrong password", null);
			return loggedIn(a);
		} else if (name.equals("user/guest")) {
			if (!signOk(p, p)) return result(1, "Invalid sign", null);
			String guest;
			do {
				guest = "guest" + (100000 + random.nextInt(900000));
			} while (accounts.containsKey(guest));
			StringBuilder pwd = new StringBuilder();
			while (pwd.length() < 8) {
				pwd.append(LETTERS.charAt(random.nextInt(LETTERS.length())));
			}
			a = newAccount(guest, 1, pwd.toString(), "");
			JSONObject answer = loggedIn(a);
			answer.getJSONObject("data").put("pwd", encryptPrivate(a.pwd));
			return answer;
		} else if (name.equals("user/facebook")) {
			if (!signOk(p, p)) return result(1, "Invalid sign", null);
			if (value(p, "access_token").isEmpty()) return result(1, "Invalid access token", null);
			if (a == null) {
				a = newAccount(account, 3, null, "");
			} else if (a.type != 3) {
				return result(1, "Account already exists", null);
			}
			return loggedIn(a);
		} else if (name.equals("user/bind")) {
			Account guest = accounts.get(value(p, "guest_account"));
			if (guest == null || guest.type != 1) return result(1, "Not a guest account", null);
			Map<String, String> signed = new HashMap<String, String>(p);
			signed.put("guest_pwd", guest.pwd);
			if (!signOk(p, signed)) return result(1, "Invalid sign", null);
			if (a != null) return result(1, "Account already exists", null);
			String pwd = decrypt(value(p, "pwd"));
			if (pwd == null) return result(1, "Wrong password", null);
			accounts.remove(guest.name);
			guest.name = account;
			guest.pwd = pwd;
			guest.email = value(p, "email");
			guest.type = 2;
			accounts.put(account, guest);
			return loggedIn(guest);
		} else if (name.equals("user/resetpwd")) {
			if (!signOk(p, p)) return result(1, "Invalid sign", null);
			if (a == null) return result(1, "No such account", null);
			String oldPwd = decrypt(value(p, "pwd"));
			String newPwd = decrypt(value(p, "newpwd"));
			if (oldPwd == null || newPwd == null || !oldPwd.equals(a.pwd)) return result(1, "Wrong password", null);
			a.pwd = newPwd;
			return loggedIn(a);
		} else if (name.equals("user/findpwd")) {
			if (a == null) return result(1, "No such account", null);
			if (!value(p, "email").equalsIgnoreCase(a.email)) {
				return result(1, "Email does not match the account", null);
			}
			return result(0, "A mail to reset your password has been sent", null);
		} else if (name.equals("pay/list")) {
			JSONObject data = new JSONObject();
			data.put("show", showPay);
			data.put("list", payTypes(1, "PayPal", 2, "Google Play"));
			data.put("MyCard", payTypes(3, "MyCard Wallet", 4, "MyCard Point Card"));
			data.put("Gash", payTypes(5, "Gash Point Card"));
			return result(0, "OK", data);
		}
		return null;
	}

	/** Checks the order's user and answers the redirect target: pay/success?e=..&rc=.. */
	private synchronized String order(Map<String, String> q) throws Exception {
		String msg = "Invalid user";
		for (Account a : accounts.values()) {
			if (a.uid.equals(value(q, "uid")) && a.token != null && a.token.equals(value(q, "token"))) {
				msg = ordersPaid ? "OK" : "Payment not completed";
			}
		}
		int rc = msg.equals("OK") ? 0 : 1;
		return baseUrl + "pay/success?e=" + URLEncoder.encode(msg, StandardCharsets.UTF_8) + "&rc=" + rc;
	}

	private Account newAccount(String name, int type, String pwd, String email) {
		Account a = new Account();
		a.uid = String.valueOf(nextUid++);
		a.name = name;
		a.type = type;
		a.pwd = pwd;
		a.email = email;
		accounts.put(name, a);
		return a;
	}

	/** A success answer with the user data and a fresh token. */
	private JSONObject loggedIn(Account a) throws Exception {
		byte[] bytes = new byte[16];
		random.nextBytes(bytes);
		a.token = hex(bytes);
		JSONObject data = new JSONObject();
		data.put("uid", a.uid);
		data.put("token", a.token);
		data.put("account", a.name);
		data.put("type", a.type);
		return result(0, "OK", data);
	}

	private static JSONObject result(int rc, String msg, JSONObject data) throws Exception {
		JSONObject answer = new JSONObject();
		answer.put("rc", rc);
		answer.put("msg", msg);
		answer.put("data", data == null ? new JSONObject() : data);
		return answer;
	}

	/** Pay types from (type, name) pairs. */
	private static JSONArray payTypes(Object... pairs) throws Exception {
		JSONArray list = new JSONArray();
		for (int i = 0; i < pairs.length; i += 2) {
			JSONObject item = new JSONObject();
			item.put("type", pairs[i]);
			item.put("name", pairs[i + 1]);
			list.put(item);
		}
		return list;
	}

	/** The sign: MD5 of the sorted "key=value" strings (all but sign) joined with '&'. */
	private static boolean signOk(Map<String, String> sent, Map<String, String> signed) throws Exception {
		List<String> items = new ArrayList<String>();
		for (Map.Entry<String, String> e : signed.entrySet()) {
			if (!e.getKey().equals("sign")) {
				items.add(e.getKey() + "=" + e.getValue());
			}
		}
		Collections.sort(items);
		String joined = String.join("&", items);
		byte[] hash = MessageDigest.getInstance("MD5").digest(joined.getBytes(StandardCharsets.UTF_8));
		return hex(hash).equals(value(sent, "sign"));
	}

	/** Decrypts a Base64 password encrypted with the public key; null if it cannot be read. */
	private String decrypt(String base64) {
		try {
			Cipher cipher = Cipher.getInstance(RSA_MODE);
			cipher.init(Cipher.DECRYPT_MODE, privateKey);
			return new String(cipher.doFinal(Base64.getDecoder().decode(base64)), StandardCharsets.UTF_8);
		} catch (Exception e) {
			return null;
		}
	}

	/** Encrypts with the private key, for the client to read with the public key. */
	private String encryptPrivate(String text) throws Exception {
		Cipher cipher = Cipher.getInstance(RSA_MODE);
		cipher.init(Cipher.ENCRYPT_MODE, privateKey);
		return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
	}

	/** Lowercase hex, two digits a byte. */
	private static String hex(byte[] b) {
		return String.format("%0" + (b.length * 2) + "x", new BigInteger(1, b));
	}

	/** A field's value, "" if it was not sent. */
	private static String value(Map<String, String> p, String key) {
		return p.containsKey(key) ? p.get(key) : "";
	}

	/** Parses "k=v&k=v" (form body or raw query), decoding %-escapes and '+'. */
	private static Map<String, String> parse(String text) {
		Map<String, String> p = new HashMap<String, String>();
		for (String pair : text == null ? new String[0] : text.split("&")) {
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq);
			String val = eq < 0 ? "" : pair.substring(eq + 1);
			try {
				val = URLDecoder.decode(val, StandardCharsets.UTF_8);
			} catch (IllegalArgumentException e) {
				// a stray '%' in an unencoded value: keep it as it came
			}
			p.put(key, val);
		}
		return p;
	}
}
