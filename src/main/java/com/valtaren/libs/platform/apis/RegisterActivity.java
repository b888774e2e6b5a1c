/*
 * Collects a username, password, email and agreement tick, then either creates an account or binds
 * those details to the current user, depending on the need_bind extra (1 for account binding, 2
 * for payment binding). Registration runs on a RegisterThread whose outcome comes back to the UI
 * thread through myHandler. Binding runs in BindAsyncTask, whose callbacks already run on the UI
 * thread. Both paths update shared global state in Config: the current login user, isLogin, the
 * login callback and the pay listener. Leaving with back reports either the earlier login result
 * or a payment cancel before finishing.
 */
package com.valtaren.libs.platform.apis;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.valtaren.libs.BaseActivity;
import com.valtaren.libs.callback.RKLoginCallback;
import com.valtaren.libs.config.Config;
import com.valtaren.libs.cons.BindCons;
import com.valtaren.libs.cons.RegisterCons;
import com.valtaren.libs.database.DBManager;
import com.valtaren.libs.entity.RKUser;
import com.valtaren.libs.entity.User;
import com.valtaren.libs.net.NetRequest;
import com.valtaren.libs.net.NetUtils;
import com.valtaren.libs.net.URLCons;
import com.valtaren.libs.pay.RkPayInfo;
import com.valtaren.libs.platform.ActivityStackManager;
import com.valtaren.libs.platform.RKPlatformManager;
import com.valtaren.libs.utils.CommonUtils;
import com.valtaren.libs.utils.JsonUtils;
import com.valtaren.libs.utils.LogUtils;
import com.valtaren.libs.utils.ResUtils;
import com.valtaren.libs.utils.StringUtils;
import com.squareup.okhttp.RequestBody;

import java.util.Map;

/**
 * 完善用户信息界面
 */
public class RegisterActivity extends BaseActivity {

	/**
	 * Message codes RegisterThread sends to myHandler; each one selects a single branch in
	 * handleMessage.
	 */
	private static final int MSG_REGISTER_SUCCESS = 1;// 注册成功
	private static final int MSG_REGISTER_FAIL = 2;// 注册失败
	private static final int MSG_SERVER_EXCEPTION = 3;// 服务器异常
	/**
	 * Extra key under which the bound User is returned to a calling activity when payment binding
	 * succeeds.
	 */
	public static final String RESULT_USER_KEY = "RESULT_USER_KEY";

	Context context = null;
	private EditText etName, etPwd1, etPwd2, etEmail;
	private CheckBox cbAgree;

	private RKLoginCallback loginCallback;

	private String loginResult = "";// 登陆返回值,若注册界面取消,则需要把用户的登陆信息返回给接口
	User user;

	// 判断是否是绑定,1为账号信息绑定,2为支付绑定
	private int bind;
	/**
	 * Filled only when bind is 2, and later handed to rkPay so the interrupted payment can
	 * continue after binding.
	 */
	RkPayInfo payInfo = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		context = this;
		int layoutId = ResUtils.getLayout("activity_register", this);
		setContentView(layoutId);

		// Captured once at creation; handleRegisterSuccess, backOrCancel and BindAsyncTask all
		// report through it.
		loginCallback = Config.loginCallback;
		initViews();
		initDatas();
	}

	private void initViews() {
		// 返回
		int backId = ResUtils.getId("btnBack", context);
		findViewById(backId).setOnClickListener(backClick);
		// 用户名
		int etNameId = ResUtils.getId("etName", context);
		etName = (EditText) findViewById(etNameId);
		// 密码
		int etPwd1Id = ResUtils.getId("etPwd1", context);
		etPwd1 = (EditText) findViewById(etPwd1Id);
		// 密码
		int etPwd2Id = ResUtils.getId("etPwd2", context);
		etPwd2 = (EditText) findViewById(etPwd2Id);
		// 邮箱
		int etEmailId = ResUtils.getId("etEmail", context);
		etEmail = (EditText) findViewById(etEmailId);
		// 同意协议
		int cbAgreeId = ResUtils.getId("cbAgree", context);
		cbAgree = (CheckBox) findViewById(cbAgreeId);

		// 注册
		int btnRegisterId = ResUtils.getId("btnRegister", context);
		findViewById(btnRegisterId).setOnClickListener(registerClick);
		// 显示免责声明
		int tvDisclaimerId = ResUtils.getId("tvDisclaimer", context);
		findViewById(tvDisclaimerId).setOnClickListener(showDisclaimerClick);
	}

	private void initDatas() {
		Intent intent = getIntent();
		// Without extras, bind stays 0, user stays null and loginResult stays empty, so the
		// register button creates an account and back simply finishes.
		if (intent.getExtras() != null) {

			loginResult = intent.getExtras().getString("response");
			// getInt yields 0 when the key is absent, which counts as plain registration.
			bind = intent.getExtras().getInt("need_bind");
			if (bind == 2) {
				payInfo = (RkPayInfo) intent.getExtras().getSerializable(
						"PAYINFO");
			}
			// The current user is needed later because BindAsyncTask puts it in the bind request
			// body.
			user = Config.getConfig().getCurrentLoginUser();
			LogUtils.e("" + user);
		}
	}

	// 注册
	private View.OnClickListener registerClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			String name = etName.getText().toString();
			String pwd1 = etPwd1.getText().toString();
			String pwd2 = etPwd2.getText().toString();
			String email = etEmail.getText().toString();

			// The checks run in order and only the first failure shows a toast, so a request is
			// sent only when every field passes. For example, a 5-character name fails the 6–16
			// length rule, while "user01" goes on to the account-format check.
			if (name.equals("") || name == null) {
				String s = ResUtils.getString("useranme_cant_be_null", context);
				CommonUtils.showToast(context, s);
			} else if (StringUtils.checkZH(name)) {
				String s = ResUtils.getString("useranme_format", context);
				CommonUtils.showToast(context, s);
			} else if (name.length() > 16 || name.length() < 6) {
				String s = ResUtils.getString("useranme_length_range", context);
				CommonUtils.showToast(context, s);
			} else if (!StringUtils.checkAccount(name)) {
				String s = ResUtils.getString("useranme_format", context);
				CommonUtils.showToast(context, s);
			} else if (pwd1.equals("") || pwd1 == null) {
				String s = ResUtils.getString("pwd_cant_be_null", context);
				CommonUtils.showToast(context, s);
			} else if (pwd1.length() > 16 || pwd1.length() < 6) {
				String s = ResUtils.getString("pwd_length_range", context);
				CommonUtils.showToast(context, s);
			} else if (StringUtils.checkZH(pwd1)) {
				String s = ResUtils.getString("pwd_cant_be_conatin_chinese",
						context);
				CommonUtils.showToast(context, s);
			} else if (!pwd1.equals(pwd2)) {
				String s = ResUtils.getString("two_pwd_cant_be_match", context);
				CommonUtils.showToast(context, s);
			} else if (email.equals("") || email == null) {
				String s = ResUtils.getString("email_cant_be_null", context);
				CommonUtils.showToast(context, s);
			} else if (!StringUtils.isEmail(email)) {
				String s = ResUtils.getString("email_format", context);
				CommonUtils.showToast(context, s);
			} else if (!cbAgree.isChecked()) {
				String s = ResUtils.getString("select_disclaimer", context);
				CommonUtils.showToast(context, s);
			} else if (!NetUtils.checkConnected(context)) {
				String s = ResUtils.getString("no_network", context);
				CommonUtils.showToast(context, s);
			} else {
				// The bind path shows its loading dialog in onPreExecute; the plain Thread has no
				// such hook, so the register path shows it here.
				if (bind == 2 || bind == 1) {
					LogUtils.e("bind");
					new BindAsyncTask().execute(name, pwd1, email);
				} else {
					showLoadingDialog();
					new RegisterThread(name, pwd1, email).start();
				}
			}

		}
	};

	@SuppressLint("HandlerLeak")
	Handler myHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Dismissing first means every outcome closes the dialog opened before RegisterThread
			// started.
			dismissLoadingDialog();
			switch (msg.what) {
			case MSG_REGISTER_SUCCESS:
				handleRegisterSuccess(msg);
				break;
			case MSG_REGISTER_FAIL:
				String s = (String) msg.obj;
				CommonUtils.showToast(context, s);
				break;
			case MSG_SERVER_EXCEPTION:
				String s1 = ResUtils.getString("server_exception", context);
				CommonUtils.showToast(context, s1);
				break;

			}
		}

	};

	/**
	 * Runs the blocking POST off the UI thread and never touches views; it only fills a Message
	 * for myHandler, which handles it on the thread that created the activity.
	 */
	class RegisterThread extends Thread {
		String name;
		String pwd;
		String email;

		public RegisterThread(String name, String pwd, String email) {
			this.name = name;
			this.pwd = pwd;
			this.email = email;
		}

		@Override
		public void run() {
			super.run();

			Map<String, String> parameMap = RegisterCons.getCons()
					.getRegisterParames(context, name, pwd, email);
			String response = NetRequest.getRequest().PostByHttpClient(context,
					URLCons.URL_EMAIL_REGISTER, parameMap);

			LogUtils.e("注册返回 = " + response);
			Message msg = new Message();

			// A null response means no server answer; otherwise JsonUtils.getRC separates success
			// from a server-side failure, and a failure's toast text comes from the response.
			if (response != null) {
				if (JsonUtils.getRC(response)) {
					msg.what = MSG_REGISTER_SUCCESS;

					// The entered password and email are added to the parsed user before it is
					// stored in the local database.
					User user = JsonUtils.getUser(response);
					user.setPassword(pwd);
					user.setEmail(email);
					DBManager.getManager(context)
							.saveUser(user, context);

					// The raw response is passed along so handleRegisterSuccess can parse the user
					// again on the UI thread.
					msg.obj = response;

				} else {
					msg.what = MSG_REGISTER_FAIL;
					msg.obj = JsonUtils.getMsg(response);
				}
			} else {
				msg.what = MSG_SERVER_EXCEPTION;
			}

			myHandler.sendMessage(msg);

		}
	};

	// 注册成功
	private void handleRegisterSuccess(Message msg) {
		String registerSuccess = ResUtils.getString("register_success", context);
		CommonUtils.showToast(context, registerSuccess);

		String response = (String) msg.obj;

		// With bind 2, the user becomes current and only this screen closes. Otherwise the login
		// callback receives the new user and every activity in the stack is finished.
		if (bind == 2) {
			User user = JsonUtils.getUser(response);
			Config.getConfig().setCurrentLoginUser(user);
			Config.isLogin = true;
			finish();
		} else {
			User user = JsonUtils.getUser(response);
			Config.getConfig().setCurrentLoginUser(user);
			RKUser rkUser = new User().setRKUser(response);
			loginCallback.onSuccess(rkUser);
			Config.isLogin = true;
			ActivityStackManager.getAppManager().finishAllActivity();
		}
	}

	@Override
	public void onBackPressed() {
		// Reports the cancel and finishes before the default back handling runs.
		backOrCancel();

		super.onBackPressed();
	}

	private View.OnClickListener backClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			backOrCancel();
		}
	};

	/**
	 * 如果bind标志为1,则需要把绑定前的用户信息返回去;如果为2,则返回支付取消
	 */
	private void backOrCancel() {
		switch (bind) {
		case 1:
			// loginResult is the login response passed in extras, so the caller gets the user
			// exactly as logged in before binding. Today's date is also stored under
			// bind_cancle_time.
			RKUser rkUser = new User().setRKUser(loginResult);
			CommonUtils.putSPString(context, "bind_cancle_time",
					CommonUtils.getToady());
			loginCallback.onSuccess(rkUser);
			break;
		case 2:
			String s = ResUtils.getString("cancel", context);
			Config.payAfterSelectListener.onFailed(s);
			break;
		default:
			break;
		}
		// Reached for every bind value, including 0.
		finish();
	}

	/**
	 * Parameters arrive as name, pwd, email in that order. They are kept in fields so
	 * onPostExecute can copy them onto the saved user.
	 */
	class BindAsyncTask extends AsyncTask<String, String, String> {
		String name;
		String pwd;
		String email;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showLoadingDialog();
		}

		@Override
		protected String doInBackground(String... params) {
			name = params[0];
			pwd = params[1];
			email = params[2];

			RequestBody body = BindCons.getCons().getBindRequestBody(context,
					name, pwd, email, user);

			String response = NetRequest.getRequest().post(context,
					URLCons.URL_GUEST_BIND, body);
			LogUtils.e("--------" + response);
			return response;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			dismissLoadingDialog();
			LogUtils.e("绑定返回=" + result);
			// Three outcomes: null means a server-exception toast, a false rc shows the server's
			// message, and anything else completes the bind.
			if (result == null) {
				String s = ResUtils.getString("server_exception", context);
				CommonUtils.showToast(context, s);
			} else {
				if (!JsonUtils.getRC(result)) {
					String string = JsonUtils.getMsg(result);
					CommonUtils.showToast(context, string);
				} else {
					// The user parsed from the response is overwritten with the entered name,
					// password and email, then saved and made current before any caller is
					// notified.
					User user = new User();

					user = user.setUserContent(user, result);
					user.setUserName(name);
					user.setPassword(pwd);
					user.setEmail(email);

					DBManager.getManager(context)
							.saveUser(user, context);
					Config.getConfig().setCurrentLoginUser(user);

					String boundComplete = ResUtils.getString(
							"bound_complete", context);
					CommonUtils.showToast(context, boundComplete);
					switch (bind) {
					case 1:
						RKUser rkUser = new User().setRKUser(result);
						loginCallback.onSuccess(rkUser);
						Config.isLogin = true;
						finish();
						break;
					case 2:
						// When started for a result, the bound user goes back through
						// RESULT_USER_KEY. Otherwise the payment is restarted here with the stored
						// payInfo.
						if (getCallingActivity() != null) {// 支付页面等待绑定后的用户
							setResult(RESULT_OK, new Intent().putExtra(RESULT_USER_KEY, user));
							finish();
							break;
						}
						RKPlatformManager.getManager().rkPay(RegisterActivity.this,
								payInfo, Config.payAfterSelectListener);
						finish();
						break;
					}

				}
			}
		}

	}

	private View.OnClickListener showDisclaimerClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			CommonUtils.showDisclaimerDialog(context);
		}
	};

}
