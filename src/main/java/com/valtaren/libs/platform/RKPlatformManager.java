/*
 * Single entry point for init, login, payment, logout and analytics. rkInit checks the network,
 * then loads the pay list in the background. On a non-null reply it sets the pay flags,
 * Config.isInit and BI tracking, and later calls depend on that. rkLogin needs Config.isInit, and
 * rkPay needs Config.isLogin. rkPay then shows a dialog leading to RegisterActivity, opens
 * PayActivity, reports type 2 to the listener, or builds an order URL for WebViewActivity.
 * Callbacks and listeners are kept in fields and in static Config fields, shared between these
 * steps.
 */
package com.valtaren.libs.platform;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.Toast;

import com.facebook.AppEventsLogger;
import com.valtaren.analytics.MobclickAgent;
import com.valtaren.libs.callback.PayAfterSelectListener;
import com.valtaren.libs.callback.RKInitCallback;
import com.valtaren.libs.callback.RKLoginCallback;
import com.valtaren.libs.callback.RKLogoutCallback;
import com.valtaren.libs.config.BIConfig;
import com.valtaren.libs.config.Config;
import com.valtaren.libs.entity.PayEntity;
import com.valtaren.libs.entity.User;
import com.valtaren.libs.net.NetRequest;
import com.valtaren.libs.net.NetUtils;
import com.valtaren.libs.net.URLCons;
import com.valtaren.libs.pay.RkPayInfo;
import com.valtaren.libs.platform.apis.LoginActivity;
import com.valtaren.libs.platform.apis.PayActivity;
import com.valtaren.libs.platform.apis.RegisterActivity;
import com.valtaren.libs.platform.apis.WebViewActivity;
import com.valtaren.libs.utils.JsonUtils;
import com.valtaren.libs.utils.LogUtils;
import com.valtaren.libs.utils.ResUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 平台管理类
 */
public class RKPlatformManager {

	/**
	 * Kept so InitPay can report success or failure after its background request ends.
	 */
	private RKInitCallback rkInitCallback;
	/**
	 * Set from the init reply; chooses between opening PayActivity and using the first pay entry
	 * directly.
	 */
	private boolean isShowPayActivity = false;
	/**
	 * Null until a successful init; rkPay reads its first element when the pay screen is hidden.
	 */
	private ArrayList<PayEntity> payEntityList = null;
	public static final String URL = "url";
	/**
	 * Set in rkPay and read by getOrder for uid and token, so getOrder must run after rkPay sets
	 * it.
	 */
	private User user;

	/**
	 * Public and not final, so code outside this class can also replace the instance.
	 */
	public static RKPlatformManager manager;

	private RKPlatformManager() {

	}

	public static RKPlatformManager getManager() {
		if (manager == null) {
			synchronized (RKPlatformManager.class) {
				if (manager == null) {
					manager = new RKPlatformManager();
				}
			}
		}
		return manager;
	}

	/**
	 * 初始化方法
	 * 
	 * @param context
	 * @param orientation
	 * @param initCallback
	 */

	public void rkInit(Context context, int orientation, RKInitCallback initCallback) {
		// Stored before any check, so InitPay can report to it later.
		rkInitCallback = initCallback;
		if (NetUtils.checkConnected(context)) {
			Config.getConfig().setScreenOrientation(orientation);
			// The request runs off the main thread, and the result arrives in onPostExecute, on
			// the main thread.
			new InitPay().execute(context);
		} else {
			String noNetwork = ResUtils.getString("no_network", context);
			initCallback.onInitFailed(noNetwork);
		}
	}

	/**
	 * 初始化 SDK支付相关接口
	 */
	private class InitPay extends AsyncTask<Context, Void, String> {
		/**
		 * Saved in doInBackground so onPostExecute can load strings and init BI with it.
		 */
		Context context;

		@Override
		protected String doInBackground(Context... params) {
			context = params[0];
			String result = NetRequest.getRequest().PostByHttpClient(
					params[0], URLCons.URL_PAY_LIST);
			LogUtils.e("初始化支付：" + result);
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// A null result counts as a server failure, and no flags are set.
			if (result != null) {
				RKPlatformManager.this.isShowPayActivity = JsonUtils.isShowPay(result);
				RKPlatformManager.this.payEntityList = JsonUtils.getPayList(result);

				LogUtils.e("isShowPayActivity：" + isShowPayActivity);
				LogUtils.e("payEntityList：" + payEntityList);

				// Set before the callback, so a login called from onInitSuccess already passes the
				// isInit check.
				Config.isInit = true;
				rkInitCallback.onInitSuccess();
				BIConfig.getBiConfig().init(context);
			} else {
				String serverException = ResUtils.getString("server_exception", context);
				rkInitCallback.onInitFailed(serverException);
			}
		}
	}

	/**
	 * 登陆方法
	 * 
	 * @param context
	 * @param loginCallback
	 */
	public void rkLogin(Context context, final RKLoginCallback loginCallback) {
		// Login before a successful init fails through the callback, and no activity is opened.
		if (Config.isInit) {
			Intent intent = new Intent();
			intent.setClass(context, LoginActivity.class);
			// Stored statically for LoginActivity to call once the login ends.
			Config.loginCallback = loginCallback;
			context.startActivity(intent);
			BIConfig.getBiConfig().openLoginAct(context);
		} else {
			String notInit = ResUtils.getString("not_init", context);
			loginCallback.onFail(notInit);
		}
	}

	/**
	 * 支付
	 * 
	 * @param act
	 * @param payInfo
	 * @param listener
	 */

	public void rkPay(final Activity act, final RkPayInfo payInfo,
			final PayAfterSelectListener listener) {
		// Stored before the login check, so the dialog's negative button can reach it through
		// Config.
		Config.payAfterSelectListener = listener;
		if (Config.isLogin) {
			user = Config.getConfig().getCurrentLoginUser();
			// A user of type 1 first sees a dialog: "bound now" opens RegisterActivity with the
			// order and need_bind 2, and "next time" ends with onFailed.
			if (user.getType() == 1) {
				AlertDialog.Builder builder = new AlertDialog.Builder(act);
				String tips = ResUtils.getString("tips", act);
				builder.setTitle(tips);
				String tipMsg = ResUtils.getString("tips_msg", act);
				builder.setMessage(tipMsg);
				String boundNow = ResUtils.getString("bound_now", act);
				builder.setPositiveButton(boundNow, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent();
						intent.setClass(act, RegisterActivity.class);
						// 保存订单信息
						intent.putExtra("PAYINFO", payInfo);
						intent.putExtra("need_bind", 2);
						act.startActivity(intent);
					}
				});
				String nextTime = ResUtils.getString("next_time", act);
				builder.setNegativeButton(nextTime, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						String cancle = ResUtils.getString("cancel", act);
						Config.payAfterSelectListener.onFailed(cancle);
					}
				});

				// Not cancelable, so the dialog closes only through one of its two buttons.
				builder.setCancelable(false);

				AlertDialog dialog = builder.create();
				dialog.show();

			} else {
				if (isShowPayActivity) {
					Intent intent = new Intent(act, PayActivity.class);
					intent.putExtra("PAYINFO", payInfo);
					intent.putParcelableArrayListExtra("PAY_LIST", payEntityList);
					act.startActivity(intent);
				} else {
					// When the pay screen is hidden, only the first pay entry counts: type 2 is
					// handed to the listener through onSelectType, and any other type goes
					// straight to getOrder.
					if (2 == payEntityList.get(0).getType()) {
						listener.onSelectType(2);
					} else {
						getOrder(act, payInfo, payEntityList.get(0).getType());
					}
				}
			}
		} else {
			String notLogin = ResUtils.getString("not_login", act);
			Toast.makeText(act, notLogin, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Puts the user, device, app and order fields into a query string and opens WebViewActivity on
	 * the order submit URL.
	 */
	private void getOrder(Context context, RkPayInfo payInfo, int type) {
		Map<String, String> parames = new HashMap<String, String>();
		parames.put("uid", user.getUid());
		parames.put("token", user.getToken());
		parames.put("v", "1.0.0");
		parames.put("from", "android");
		parames.put("channel", URLCons.getChannel(context));
		parames.put("device", URLCons.getDeviceModel());
		parames.put("gid", URLCons.getAppId(context));
		parames.put("time", System.currentTimeMillis() + "");
		parames.put("plat", "25");
		parames.put("payType", type + "");
		parames.put("serverId", payInfo.getServerId());
		parames.put("productId", payInfo.getProductId());
		parames.put("productName", payInfo.getProductName());
		parames.put("productInfo", payInfo.getProductInfo());
		parames.put("cporder", payInfo.getCpOrderId());
		parames.put("amount", payInfo.getPrice());
		parames.put("cpgameinfo", payInfo.getCpGameInfo());
		parames.put("cpserver", payInfo.getCpServer());
		parames.put("cpext", payInfo.getCpExt());

		// Each value is URI-encoded and the pairs are joined with "&"; they come in the HashMap's
		// order, which the code leaves unspecified.
		StringBuilder parameBuilder = new StringBuilder();
		for (Map.Entry<String, String> entry : parames.entrySet()) {
			parameBuilder.append(entry.getKey());
			parameBuilder.append("=");
			parameBuilder.append(Uri.encode(entry.getValue()));
			parameBuilder.append("&");
		}
		String parame = parameBuilder.toString();

		// Cuts the trailing "&" after the last pair; with nineteen entries the map is never empty,
		// so one is always found.
		parame = parame.substring(0, parame.lastIndexOf("&"));

		Intent intent = new Intent(context, WebViewActivity.class);
		String url = URLCons.URL_SUBMIT_ORDER + "?" + parame;
		// Passed under the URL key, which this class exposes as a constant.
		intent.putExtra(URL, url);
		context.startActivity(intent);

	}

	/**
	 * 退出的方法
	 * 
	 * @param context
	 * @param logoutCallback
	 */

	public void rkLogout(Context context, RKLogoutCallback logoutCallback) {
		// Logout only sets Config.isLogout and reports success; the user stored in Config is left
		// in place here.
		if (Config.isLogin) {
			Config.isLogout = true;
			String logoutSuccess = ResUtils.getString("logout_success", context);
			logoutCallback.onSuccess(logoutSuccess);
			BIConfig.getBiConfig().logout(context);
		} else {
			String logoutFailedNotLogin = ResUtils.getString("logout_failed_not_login", context);
			logoutCallback.onFail(logoutFailedNotLogin);
		}
	}

	/**
	 * Logs a named event without a value or parameters.
	 */
	public void FbAppEvent(Activity context, String eventName) {
		AppEventsLogger logger = AppEventsLogger.newLogger(context);
		logger.logEvent(eventName);
	}

	/**
	 * Logs fb_mobile_add_to_cart with the price as value and currency, product name and product ID
	 * as parameters.
	 */
	public void FbBuyAppEvent(Activity context, String moneyName, String productName,
			String productId, float price) {
		Bundle parameters = new Bundle();
		parameters.putString("fb_currency", moneyName); // 货币单位
		parameters.putString("fb_content_type", productName);// 产品名称
		parameters.putString("fb_content_id", productId); // 产品ID
		AppEventsLogger logger = AppEventsLogger.newLogger(context);
		logger.logEvent("fb_mobile_add_to_cart", price, parameters);

	}

	/**
	 * 统计用的生命周期方法，务必请在Activity的onResume方法中调用此方法
	 * 
	 * @param context
	 */
	public void rkOnResume(Activity context) {
		// Calls the analytics onResume and records app activation for the events logger.
		MobclickAgent.onResume(context);
		// FB统计用户激活
		AppEventsLogger.activateApp(context);
		// FB分析
		AppEventsLogger.newLogger(context).logEvent("fb_mobile_activate_app");
	}

	/**
	 * 统计用的生命周期方法，务必请在Activity的onPause方法中调用此方法
	 * 
	 * @param context
	 */
	public void rkOnPause(Activity context) {
		// Pairs with rkOnResume and should be called from onPause.
		MobclickAgent.onPause(context);
		// Fb停用用户活跃应用事件
		AppEventsLogger.deactivateApp(context);
	}

	/**
	 * Has an empty body, so nothing happens when an activity is destroyed.
	 */
	public void rkOnDestory(Activity context) {

	}

}
