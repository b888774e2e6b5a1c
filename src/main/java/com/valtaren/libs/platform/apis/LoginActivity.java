/*
 * Drives the login screen, which signs a player in with a saved or typed account and password,
 * with a guest account, or through Facebook, and reports the result to the login callback held in
 * Config. Each network request runs on a plain background thread and sends its result as a Message
 * to myHandler. myHandler runs on the main thread: it closes the matching dialog, stores the
 * logged-in user, calls the callback and finishes the activity. The fields user, rkUser,
 * isSwitching and isLogining are shared between those threads and the click handlers. Account
 * logins wait in a short delay loop before the request goes out, so the change-account button in
 * the progress dialog can stop them first.
 */
package com.valtaren.libs.platform.apis;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.model.GraphUser;
import com.facebook.widget.LoginButton;
import com.valtaren.libs.BaseActivity;
import com.valtaren.libs.adapter.UserListAdapter;
import com.valtaren.libs.adapter.UserListAdapter.ManageUsersInterface;
import com.valtaren.libs.callback.RKLoginCallback;
import com.valtaren.libs.config.BIConfig;
import com.valtaren.libs.config.Config;
import com.valtaren.libs.cons.FacebookLoginCons;
import com.valtaren.libs.cons.LoginCons;
import com.valtaren.libs.cons.TouristCons;
import com.valtaren.libs.database.DBManager;
import com.valtaren.libs.encrypt_decrypt.RSA;
import com.valtaren.libs.entity.RKUser;
import com.valtaren.libs.entity.User;
import com.valtaren.libs.net.NetRequest;
import com.valtaren.libs.net.NetUtils;
import com.valtaren.libs.net.URLCons;
import com.valtaren.libs.utils.CommonUtils;
import com.valtaren.libs.utils.JsonUtils;
import com.valtaren.libs.utils.LogUtils;
import com.valtaren.libs.utils.ResUtils;
import com.valtaren.libs.utils.StringUtils;

import java.util.List;
import java.util.Map;

public class LoginActivity extends BaseActivity {

	/**
	 * Set to this activity in onCreate; used as the Context for resources, toasts, the database
	 * and network calls on every thread.
	 */
	Context context;

	/**
	 * Delay in milliseconds between the passes of loginRunnable that come before an account login
	 * request.
	 */
	private final int SLEEP_TIME = 500;

	/**
	 * isSwitching is set by the change-account button and stops the pending account login.
	 * isLogining is true from the start of a login until its reply reaches myHandler, and while it
	 * is true the user cannot leave the screen.
	 */
	private boolean isSwitching = false;
	private boolean isLogining = false;

	private RKLoginCallback loginCallback = null;

	private EditText etUserName;
	private EditText etPwd;
	private Button btnSpinner;
	private LoginButton btnFacebookLogin;

	LinearLayout llUserList;

	/**
	 * The user being logged in. It is written by login(), the saved-user list, the guest lookup
	 * and the Facebook thread, and read by myHandler when it stores the current login user.
	 */
	private User user;
	List<User> users = null;
	RKUser rkUser = null;

	private AlertDialog progressDialog;

	private Session fbSession;
	private UiLifecycleHelper uiHelper;

	private String accessToken;
	/**
	 * Facebook session callback. Once the session reports open, it keeps the session and its
	 * access token, so the user-info callback can send the token to the server and onResume or
	 * onDestroy can close the session.
	 */
	private Session.StatusCallback callback = new Session.StatusCallback() {

		@Override
		public void call(Session session, SessionState state, Exception exception) {
			LogUtils.e("facebook :SessionState = " + state.toString() + "|| session.isOpened() = " + session.isOpened());
			if (session.isOpened()) {
				fbSession = session;
				accessToken = session.getAccessToken();
			}
		}
	};

	private RKLoginCallback touristLoginCallback = null;
	/**
	 * Guards the guest button against repeated taps; MSG_CLICKALBE_TIME clears it after
	 * CLICKABLE_TIME milliseconds.
	 */
	boolean clicked = false;
	private static final int CLICKABLE_TIME = 1500;

	/**
	 * Message codes passed from the worker threads and click handlers to myHandler; each only
	 * needs to be distinct.
	 */
	private final int MSG_REQUST_LOGIN_SUCCESS = 1;
	private final int MSG_REQUST_LOGIN_FAIL = 2;
	private static final int MSG_REQUST_FACEBOOK_LOGIN_SUCCESS = 8;
	private final int MSG_TOURIST_LOGIN_SUCCESS = 4;
	private final int MSG_TOURIST_LOGIN_FAILED = 5;
	private final int MSG_TIMES_ADD = 6;
	private final int MSG_CLICKALBE_TIME = 7;
	private final int MSG_RESPONSE_NULL = 9;
	private final int MSG_TOURIST_LOGIN_RESPONSE_NULL = 16;

	@SuppressLint("HandlerLeak")
	Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Every reply that ends a login attempt clears isLogining, so back navigation works
			// again. The delay-loop tick and the guest-button reset leave the flag as it is.
			if (msg.what != MSG_TIMES_ADD && msg.what != MSG_CLICKALBE_TIME)
				setLogining(false);
			switch (msg.what) {
			case MSG_REQUST_LOGIN_SUCCESS:
				String response = msg.obj.toString();
				handleLoginSuccess(response);
				break;
			case MSG_REQUST_FACEBOOK_LOGIN_SUCCESS:
				dismissDialog();
				String fbResponse = msg.obj.toString();
				handleLoginSuccess(fbResponse);
				break;
			// Guest replies close the loading dialog rather than progressDialog, because
			// touristLogin shows that dialog before it creates a guest account on the server.
			// touristLoginCallback is set in touristLogin before the thread starts.
			case MSG_TOURIST_LOGIN_SUCCESS:
				dismissLoadingDialog();
				Config.isLogin = true;

				String touristResponse = msg.obj.toString();
				user = new User();
				rkUser = user.setRKUser(touristResponse);

				touristLoginCallback.onSuccess(rkUser);
				finish();
				break;
			case MSG_REQUST_LOGIN_FAIL:
				dismissDialog();
				loginCallback.onFail("" + msg.obj);
				CommonUtils.showToast(context, "" + msg.obj);
				break;
			case MSG_TOURIST_LOGIN_FAILED:
				dismissLoadingDialog();
				CommonUtils.showToast(context, msg.obj.toString());
				touristLoginCallback.onFail(msg.obj.toString());
				break;
			// Runs the next pass of loginRunnable on a fresh thread, so the delay loop never
			// blocks the main thread.
			case MSG_TIMES_ADD:
				new Thread(loginRunnable).start();
				break;
			case MSG_CLICKALBE_TIME:
				clicked = false;
				break;
			// A null server reply, from an account or a Facebook login, only shows the
			// "server_exception" string; no callback is called and the screen stays open.
			case MSG_RESPONSE_NULL:
				dismissDialog();
				String serverException = ResUtils.getString("server_exception", context);
				CommonUtils.showToast(context, serverException);
				break;
			case MSG_TOURIST_LOGIN_RESPONSE_NULL:
				dismissLoadingDialog();
				String touristServerException = ResUtils.getString("server_exception", context);
				CommonUtils.showToast(context, touristServerException);
				break;

			default:
				break;
			}
		}

		// Shared by account and Facebook logins. It marks the session as logged in, then reads the
		// user type from the reply. Type 1 gets a prompt to bind the account, except when the date
		// stored under "bind_cancle_time" equals today's date.
		private void handleLoginSuccess(String response) {
			dismissDialog();
			Config.isLogin = true;
			// Uses the user field the worker thread filled before posting the message: the updated
			// account user for account logins, or the one built by FacebookLoginThread.
			Config.getConfig().setCurrentLoginUser(user);

			JsonUtils.Content content = JsonUtils.getContent(response);
			// Example: with type 1 and a stored date from an earlier day the prompt shows; with
			// any other type the callback gets the user at once.
			if (content.userType == 1 && !CommonUtils.getToady().equals(CommonUtils.getSPTime(context, "bind_cancle_time"))) {
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				String tips = ResUtils.getString("tips", context);
				builder.setTitle(tips);
				String tipMsg = ResUtils.getString("tips_msg", context);
				builder.setMessage(tipMsg);
				String boundNow = ResUtils.getString("bound_now", context);
				// Binding opens the register screen with the raw reply and need_bind set to 1,
				// then closes this screen; loginCallback is not called on this path.
				builder.setPositiveButton(boundNow, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Bundle bundle = new Bundle();
						bundle.putString("response", response);
						bundle.putInt("need_bind", 1);
						CommonUtils.openActivity(context, RegisterActivity.class, bundle);
						finish();
					}
				});

				String nextTime = ResUtils.getString("next_time", context);
				// Declining the prompt still completes the login: it builds the RKUser from the
				// reply, reports it, records the login with BIConfig and closes the screen.
				builder.setNegativeButton(nextTime, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						user = new User();
						rkUser = user.setRKUser(response);

						loginCallback.onSuccess(rkUser);
						BIConfig.getBiConfig().loginSuccess(context);
						finish();
					}
				});
				builder.create().show();
			} else {
				// 返回用户资料给开发者
				user = new User();
				rkUser = user.setRKUser(response);

				loginCallback.onSuccess(rkUser);
				finish();
			}
		}
	};

	private UserListAdapter adapter;

	/**
	 * 登录循环次数
	 */
	int times = 0;
	/**
	 * Delay loop before an account login. Each pass increments times, and until times passes 4 it
	 * schedules MSG_TIMES_ADD after SLEEP_TIME, which runs the next pass on a new thread. Example:
	 * passes 1 to 4 each wait 500 ms, so the request goes out on pass 5, about two seconds after
	 * login() started the loop, and times goes back to 0.
	 */
	Runnable loginRunnable = new Runnable() {
		@Override
		public void run() {
			times++;
			// 如果是要切换帐号
			if (isSwitching) {
				// Resetting times here lets the next login() start a full delay loop.
				times = 0;
				setLogining(false);
				// 切换帐号停止请求登录
				NetRequest.getRequest().cancelLogin();
			} else {
				setLogining(true);
				if (times > 4) {
					times = 0;
					// Reads isSwitching again just before the blocking request, since the main
					// thread sets it.
					if (!isSwitching) {
						Map<String, String> parameMap = LoginCons.getCons().getLoginParames(context, user);
						// Blocks this worker thread until the server replies; a null reply is
						// reported as MSG_RESPONSE_NULL.
						String response = NetRequest.getRequest().PostByHttpClient(context, URLCons.URL_COMMON_LOGIN, parameMap);
						Message msg = new Message();
						if (response != null) {
							if (JsonUtils.getRC(response)) {
								msg.what = MSG_REQUST_LOGIN_SUCCESS;
								msg.obj = response;
								// Fills the user from the reply before it is saved, so the saved
								// record and the current login user set by myHandler both hold the
								// server's data.
								user = user.setUserContent(user, response);

								// 保存至数据库中
								DBManager.getManager(context).saveUser(user, context);
							} else {
								msg.what = MSG_REQUST_LOGIN_FAIL;
								msg.obj = JsonUtils.getMsg(response);
							}
							myHandler.sendMessage(msg);
						} else {
							myHandler.sendEmptyMessage(MSG_RESPONSE_NULL);
						}
					}
				} else {
					myHandler.sendEmptyMessageDelayed(MSG_TIMES_ADD, SLEEP_TIME);
				}
			}
		}
	};

	/**
	 * Creates a new guest account on the server; started only when no guest account is stored
	 * locally.
	 */
	Runnable touristLoginRunnable = new Runnable() {
		@Override
		public void run() {
			Map<String, String> parameMap = TouristCons.getCons().getTouristParames(context);
			String response = NetRequest.getRequest().PostByHttpClient(context, URLCons.URL_TOURIST_LOGIN, parameMap);
			LogUtils.e("游客登录url = " + URLCons.URL_TOURIST_LOGIN);
			Message msg = new Message();
			if (response != null) {
				if (JsonUtils.getRC(response)) {
					msg.what = MSG_TOURIST_LOGIN_SUCCESS;
					msg.obj = response;
					JsonUtils.Content content = JsonUtils.getContent(response);
					User user = new User();
					user.setUserName(content.userName);
					user.setUserContent(user, response);
					// The password in the reply is decoded with RSA.decodeByPublic before it is
					// stored, because a stored guest account is later passed to login() like any
					// saved account.
					user.setPassword(RSA.decodeByPublic(content.password));

					// 保存至数据库中
					DBManager.getManager(context).saveUser(user, context);
					// This local user becomes the current login user, while myHandler builds the
					// RKUser for the callback from the raw reply.
					Config.getConfig().setCurrentLoginUser(user);
				} else {
					msg.what = MSG_TOURIST_LOGIN_FAILED;
					msg.obj = JsonUtils.getMsg(response);
				}

				myHandler.sendMessage(msg);

			} else {
				myHandler.sendEmptyMessage(MSG_TOURIST_LOGIN_RESPONSE_NULL);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;

		// Layouts, ids, strings and drawables are looked up by name through ResUtils.
		int viewId = ResUtils.getLayout("activity_login", this);
		setContentView(viewId);

		// The order matters. Views must exist before initUsers hides the spinner and before
		// initFacebook attaches to the Facebook button, and initUsers may start an automatic login
		// at once.
		setLoginCallback();
		initViews();
		initUsers();

		initFacebook(savedInstanceState);
	}

	/**
	 * Connects the Facebook SDK. The UiLifecycleHelper reports session changes to callback, and
	 * when the login button fetches the user's profile, the id and name are sent with the token
	 * that callback stored.
	 */
	private void initFacebook(Bundle savedInstanceState) {

		uiHelper = new UiLifecycleHelper(this, callback);
		uiHelper.onCreate(savedInstanceState);

		btnFacebookLogin.setUserInfoChangedCallback(new LoginButton.UserInfoChangedCallback() {

			@Override
			public void onUserInfoFetched(GraphUser user) {
				if (user != null) {
					String facebookId = user.getId();
					String facebookName = user.getName();
					// If no opened session has supplied a token, nothing is sent and only a log
					// line is written.
					if (!TextUtils.isEmpty(accessToken))
						facebookLogin(facebookId, facebookName, accessToken);
					else
						LogUtils.e("facebook ... 空");
				}
			}
		});
	}

	/**
	 * Shows the progress dialog first, so dismissDialog has a dialog to close, both in the
	 * no-network branch and later in myHandler.
	 */
	protected void facebookLogin(String facebookId, String facebookName, String accessToken) {
		showDialog(facebookName);

		if (NetUtils.checkConnected(context)) {
			new FacebookLoginThread(facebookId, facebookName, accessToken).start();
		} else {
			dismissDialog();
			CommonUtils.showToast(context, ResUtils.getString("no_network", context));
		}
	}

	/**
	 * Loads the saved accounts. With none, the account drop-down is hidden; otherwise the first
	 * saved account logs in automatically, unless Config.isLogout is set.
	 */
	private void initUsers() {
		users = DBManager.getManager(context).getAllUsers(this);
		LogUtils.e("本地的所用用戶=" + users.size());
		if (users.size() <= 0)
			btnSpinner.setVisibility(View.GONE);

		// 如果可以自动登录
		if (!Config.isLogout && users.size() > 0) {
			User user = users.get(0);
			login(user.getUserName(), user.getPassword());
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Reloads the saved accounts, so the drop-down built by spinnerClick shows the current
		// database contents.
		users = DBManager.getManager(context).getAllUsers(this);

		uiHelper.onResume();

		// Any opened Facebook session is closed and its token cleared each time the screen
		// resumes, so a new Facebook login starts from a closed session.
		if (fbSession != null)
			fbSession.closeAndClearTokenInformation();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		initLogin(intent);
	}

	/**
	 * Fills the form from the "userName" and "password" extras of the new intent without logging
	 * in; an intent without extras leaves the fields as they are.
	 */
	private void initLogin(Intent intent) {
		if (intent != null && intent.getExtras() != null) {
			String name = intent.getExtras().getString("userName");
			String password = intent.getExtras().getString("password");
			LogUtils.i(name + "++++++");
			etUserName.setText(name);
			etPwd.setText(password);
		}
	}

	private void setLoginCallback() {
		loginCallback = Config.loginCallback;
	}

	/**
	 * Reports a cancelled login to the callback with the "cancle_login" string; used when the user
	 * leaves without logging in.
	 */
	private void cancleLogin() {
		String cancleLogin = ResUtils.getString("cancle_login", context);
		loginCallback.onFail(cancleLogin);
	}

	/**
	 * An existing local guest account logs in like a normal account, through login() and
	 * loginCallback. A missing one is created by touristLoginRunnable, whose reply goes to
	 * touristLoginCallback. Both callbacks are taken from Config.loginCallback.
	 */
	private void touristLogin() {
		touristLoginCallback = Config.loginCallback;

		// 在本地找是否存在游客帐号
		user = DBManager.getManager(context).isTouristExsit(this);
		if (user != null) {
			login(user.getUserName(), user.getPassword());
		} else {
			showLoadingDialog();
			new Thread(touristLoginRunnable).start();
		}
	}

	/**
	 * With no connection, only a toast is shown and no state changes. Otherwise it clears any
	 * earlier isSwitching, marks the login as running, shows the progress dialog and starts the
	 * delay loop.
	 */
	private void login(String userName, String password) {
		if (NetUtils.checkConnected(this)) {
			setSwitching(false);
			setLogining(true);

			user = setUserParames(userName, password);
			showDialog(userName);

			new Thread(loginRunnable).start();
		} else {
			String noNetwork = ResUtils.getString("no_network", context);
			CommonUtils.showToast(context, noNetwork);
		}
	}

	/**
	 * 设置参数
	 */
	private User setUserParames(String userName, String password) {
		User user = new User();

		user.setUserName(userName);
		user.setPassword(password);
		// The sign is computed after name and password are set, because getLoginSign receives the
		// whole user.
		user.setSign(LoginCons.getCons().getLoginSign(this, user));
		return user;
	}

	/**
	 * Called from the progress dialog's button. It closes the dialog, sets isSwitching so the next
	 * loginRunnable pass stops, and asks NetRequest to cancel the login; that next pass also
	 * clears isLogining.
	 */
	public void changeLoginAccount() {
		dismissDialog();
		setSwitching(true);
		NetRequest.getRequest().cancelLogin();
	}

	public void setSwitching(boolean isSwitch) {
		this.isSwitching = isSwitch;
	}

	public void setLogining(boolean isLogining) {
		this.isLogining = isLogining;
	}

	/**
	 * Builds a new progress dialog on each call and keeps only the latest in progressDialog. The
	 * text is the account name followed by the "signing" string, and the dialog's button triggers
	 * changeLoginAccount.
	 */
	protected void showDialog(String text) {
		progressDialog = new AlertDialog.Builder(this).create();
		progressDialog.show();
		Window window = progressDialog.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.alpha = 0.9f;
		window.setAttributes(lp);
		LayoutInflater inflater = LayoutInflater.from(this);
		View view = inflater.inflate(ResUtils.getLayout("logining_dialog", this), null);
		window.setContentView(view);

		TextView tvLoginName = (TextView) window.findViewById(ResUtils.getId("tvLoginUserName", this));
		tvLoginName.setText(text + ResUtils.getString("signing", context));
		Button btnChangeLoginAccount = (Button) window.findViewById(ResUtils.getId("btnChangeLoginAccount", this));
		btnChangeLoginAccount.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				changeLoginAccount();
			}
		});
	}

	/**
	 * Requires showDialog to have run at least once; otherwise it throws NullPointerException.
	 */
	protected void dismissDialog() {
		if (progressDialog == null) {
			throw new NullPointerException("you did not call show showDialog()");
		}
		progressDialog.dismiss();
	}

	/**
	 * Back button in the layout, with the same rule as onBackPressed: while a login is running it
	 * only shows a toast, otherwise it reports the cancel and closes.
	 */
	OnClickListener backClick = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if (isLogining) {
				String loginning = ResUtils.getString("loginning", context);
				CommonUtils.showToast(context, loginning);
			} else {
				cancleLogin();
				finish();
			}
		}
	};

	OnClickListener forgetPwdClick = new OnClickListener() {

		@Override
		public void onClick(View v) {
			CommonUtils.openActivity(context, FindPasswordActivity.class);
		}
	};

	OnClickListener accountManagerClick = new OnClickListener() {

		@Override
		public void onClick(View v) {
			CommonUtils.openActivity(context, AccountManagerActivity.class);
		}
	};

	private PopupWindow userListWindow;

	OnClickListener memberRegisterClick = new OnClickListener() {

		@Override
		public void onClick(View v) {
			CommonUtils.openActivity(context, RegisterActivity.class);
		}
	};

	public OnClickListener spinnerClick = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// A new adapter and popup are built on every tap, so the list shows the users last
			// loaded from the database.
			adapter = new UserListAdapter(context, users);
			initPoupwindow();
			userListWindow.showAsDropDown(llUserList, 0, 0);
		}
	};

	/**
	 * The popup is as wide as llUserList and focusable. Tapping a row logs in that saved account.
	 * Deleting a row removes it from the database first, and the list changes only if the database
	 * reports a deleted row.
	 */
	private void initPoupwindow() {
		int width = llUserList.getWidth();
		ListView userListView = new ListView(this);

		userListWindow = new PopupWindow(userListView, width, LayoutParams.WRAP_CONTENT, true);
		userListWindow.setOutsideTouchable(true);
		int grayBgId = ResUtils.getDrawable("btn_gray_bg", context);
		userListWindow.setBackgroundDrawable(getResources().getDrawable(grayBgId));
		userListView.setAdapter(adapter);
		userListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				user = users.get(position);
				login(user.getUserName(), user.getPassword());
				userListWindow.dismiss();
			}
		});
		adapter.setOnDeleteListener(new ManageUsersInterface() {

			@Override
			public void delete(User user) {
				int delete = DBManager.getManager(context).deleteUser(user);
				if (delete > 0) {
					users.remove(user);
					adapter.notifyDataSetChanged();
					// When the last saved account is gone, the popup closes and the drop-down
					// button is hidden, as initUsers does for an empty database.
					if (users.size() == 0) {
						userListWindow.dismiss();
						btnSpinner.setVisibility(View.GONE);
					}
				}
			}
		});
	}

	OnClickListener signInClick = new OnClickListener() {
		@Override
		public void onClick(View v) {
			String userName = etUserName.getText().toString();
			String password = etPwd.getText().toString();
			String result;
			// Checks run in order and stop at the first failure with a toast. The username must be
			// present, 6 to 16 characters long and accepted by StringUtils.checkAccount. The
			// password must be present and 6 to 16 characters long, and is rejected if
			// StringUtils.checkZH returns true. Example: "abc" fails the username length check,
			// and "player01" with password "12345" fails the password length check.
			if (userName.equals("") || userName == null) {
				result = ResUtils.getString("useranme_cant_be_null", context);
				CommonUtils.showToast(context, result);
				return;
			} else if (userName.length() > 16 || userName.length() < 6) {
				result = ResUtils.getString("useranme_length_range", context);
				CommonUtils.showToast(context, result);
				return;
			} else if (!StringUtils.checkAccount(userName)) {
				result = ResUtils.getString("useranme_format", context);

				CommonUtils.showToast(context, result);
				return;
			} else if (password.equals("") || password == null) {
				result = ResUtils.getString("pwd_cant_be_null", context);
				CommonUtils.showToast(context, result);
				return;
			} else if (password.length() > 16 || password.length() < 6) {
				result = ResUtils.getString("pwd_length_range", context);
				CommonUtils.showToast(context, result);
				return;
			} else if (StringUtils.checkZH(password)) {
				result = ResUtils.getString("pwd_cant_be_conatin_chinese", context);
				CommonUtils.showToast(context, result);
				return;
			} else {
				CommonUtils.hideSoftKeyboard(context);
				login(userName, password);
			}

		}
	};

	OnClickListener touristSignInClick = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// The first tap starts the guest login and schedules a reset of clicked after 1500 ms.
			// Taps in between only show a toast and schedule another reset, so the earliest
			// pending reset enables the button again.
			if (!clicked) {
				clicked = true;
				myHandler.sendEmptyMessageDelayed(MSG_CLICKALBE_TIME, CLICKABLE_TIME);
				touristLogin();
			} else {
				String clickTooQuick = ResUtils.getString("click_too_quick", context);
				CommonUtils.showToast(context, clickTooQuick);
				myHandler.sendEmptyMessageDelayed(MSG_CLICKALBE_TIME, CLICKABLE_TIME);
			}

		}
	};

	/**
	 * Looks up each view by its resource name and attaches the listeners. The Facebook button gets
	 * no click listener here; the SDK's LoginButton handles its own taps.
	 */
	private void initViews() {
		int etUserNameId = ResUtils.getId("etUserName", context);
		etUserName = (EditText) findViewById(etUserNameId);
		int etPwdId = ResUtils.getId("etPwd", context);
		etPwd = (EditText) findViewById(etPwdId);
		int btnBackId = ResUtils.getId("btnBack", context);
		findViewById(btnBackId).setOnClickListener(backClick);
		int btnSpinnerId = ResUtils.getId("btnSpinner", context);
		btnSpinner = (Button) findViewById(btnSpinnerId);
		btnSpinner.setOnClickListener(spinnerClick);
		int btnSignInId = ResUtils.getId("btnSignIn", context);
		findViewById(btnSignInId).setOnClickListener(signInClick);
		int btnForgotPwdId = ResUtils.getId("btnForgetPwd", context);
		findViewById(btnForgotPwdId).setOnClickListener(forgetPwdClick);
		int btnAccountManagerId = ResUtils.getId("btnAccountManager", context);
		findViewById(btnAccountManagerId).setOnClickListener(accountManagerClick);
		int btnFacebookLoginId = ResUtils.getId("btnFBSigIn", context);
		btnFacebookLogin = (LoginButton) findViewById(btnFacebookLoginId);
		int btnMemberRegisterId = ResUtils.getId("btnMemberRegister", context);
		findViewById(btnMemberRegisterId).setOnClickListener(memberRegisterClick);
		int btnTouristSignInId = ResUtils.getId("btnTouristSignIn", context);
		findViewById(btnTouristSignInId).setOnClickListener(touristSignInClick);
		int llUserListId = ResUtils.getId("llUserList", context);
		llUserList = (LinearLayout) findViewById(llUserListId);
	}

	/**
	 * Same rule as backClick: leaving is blocked while a login is running, and otherwise the
	 * cancel is reported before the screen closes.
	 */
	@Override
	public void onBackPressed() {
		if (isLogining) {
			String loginning = ResUtils.getString("loginning", context);
			CommonUtils.showToast(context, loginning);
		} else {
			cancleLogin();
			super.onBackPressed();
		}

	}

	/**
	 * Forwards lifecycle events to the UiLifecycleHelper, which the Facebook SDK needs to keep
	 * session state and to receive the result of its login screen.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		uiHelper.onSaveInstanceState(outState);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		uiHelper.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Sends the Facebook id, name and token to the server on its own thread. On success, the
	 * current login user is set from the reply before myHandler runs handleLoginSuccess; a failure
	 * uses the account-login failure message, so loginCallback.onFail gets the server's text.
	 */
	class FacebookLoginThread extends Thread {
		String facebookId;
		String facebookName;
		String accessToken;

		public FacebookLoginThread(String facebookId, String facebookName, String accessToken) {
			this.facebookId = facebookId;
			this.facebookName = facebookName;
			this.accessToken = accessToken;
		}

		@Override
		public void run() {
			super.run();
			Map<String, String> parameMap = FacebookLoginCons.getCons().getFBLoginParames(context, facebookId, facebookName, accessToken);
			String response = NetRequest.getRequest().PostByHttpClient(context, URLCons.URL_FACBOOK_LOGIN, parameMap);
			Message msg = new Message();
			if (response != null) {
				if (JsonUtils.getRC(response)) {
					msg.what = MSG_REQUST_FACEBOOK_LOGIN_SUCCESS;
					msg.obj = response;
					user = new User();
					user = user.setFacebook(response);
					Config.getConfig().setCurrentLoginUser(user);

				} else {
					msg.what = MSG_REQUST_LOGIN_FAIL;
					msg.obj = JsonUtils.getMsg(response);
				}
				myHandler.sendMessage(msg);

			} else {
				myHandler.sendEmptyMessage(MSG_RESPONSE_NULL);
			}
		}
	}

	/**
	 * Releases the Facebook helper and closes any opened session along with its token.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		uiHelper.onDestroy();
		if (fbSession != null)
			fbSession.closeAndClearTokenInformation();
	}

}
