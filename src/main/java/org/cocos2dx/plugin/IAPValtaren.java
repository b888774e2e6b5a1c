/*
 * In-app payment plugin that sends a purchase through the Valtaren platform's pay dialog. When the
 * user picks payment type 2, it runs a Google Play billing flow through IabHelper instead. Results
 * reach the game through IAPWrapper.onPayResult, with code 0 for success and 1 for failure. A
 * Google Play purchase is consumed as soon as it succeeds, and only then is success reported, with
 * a JSON payload holding the signature and the original purchase JSON. The activity, the helper
 * and the setup flag are static; ValtarenWrapper passes activity results to the helper and
 * disposes of it on destroy.
 */
package org.cocos2dx.plugin;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.valtaren.libs.callback.PayAfterSelectListener;
import com.valtaren.libs.pay.RkPayInfo;
import com.valtaren.libs.platform.RKPlatformManager;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

import org.cocos2dx.plugin.util.IabHelper;
import org.cocos2dx.plugin.util.IabResult;
import org.cocos2dx.plugin.util.Inventory;
import org.cocos2dx.plugin.util.Purchase;
import org.json.JSONException;
import org.json.JSONObject;

public class IAPValtaren implements InterfaceIAP {
	private static final String LOG_TAG = "IAPValtaren";
	static final int RC_REQUEST = 10001; // request code for the
											// purchase flow

	private static Activity mContext = null;
	private static IAPValtaren mAdapter = null;
	private static boolean bDebug = false;
	Hashtable<String, String> info;
	String appKey = "";
	static boolean googleplaySupport = false;
	// The helper object
	public static IabHelper mHelper = null;
	

	/**
	 * Shared by the purchase flow and by quary. On success, the game receives a JSON string with
	 * the fields "signature" and "data".
	 */
	static IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
		@Override
		public void onConsumeFinished(Purchase purchase, IabResult result) {
			Log.d(LOG_TAG, "Consumption finished. Purchase: " + purchase
					+ ", result: " + result);

			if (result.isSuccess()) {
				JSONObject info = new JSONObject();
				try {
					info.put("signature", purchase.getSignature());
					info.put("data", purchase.getOriginalJson());
				} catch (JSONException e) {
					e.printStackTrace();
				}
				succeedPurchase(info.toString());
				
				Log.d(LOG_TAG, "Consumption successful. Provisioning.");
			} else {
				failPurchase(result.getMessage());
				Log.e(LOG_TAG, "Error while consuming: " + result);
			}
			Log.d(LOG_TAG, "End consumption flow.");
		}
	};

	// Callback for when a purchase is finished
	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
			// A failed purchase is reported at once. A successful one is consumed first, so the
			// game hears of success only from the consume listener.
			if (result.isFailure()) {
				Log.d(LOG_TAG, "Error purchasing: " + result);
				failPurchase(result.getMessage());
				return;
			} else {
				Log.d(LOG_TAG, "Success!");
				mHelper.consumeAsync(purchase, mConsumeFinishedListener);

			}

		}
	};

	public IAPValtaren(Context context) {
		mContext = (Activity) context;
		mAdapter = this;
	}

	protected static void LogE(String msg, Exception e) {
		Log.e(LOG_TAG, msg, e);
		e.printStackTrace();
	}

	protected static void LogD(String msg) {
		if (bDebug) {
			Log.d(LOG_TAG, msg);
		}
	}

	@Override
	public void configDeveloperInfo(Hashtable<String, String> cpInfo) {

		try {
			// Setup uses the appKey field; the cpInfo entries are not read here.
			initWithKey(appKey);

		} catch (Exception e) {
			LogE("Developer info is wrong!", e);
		}
	}

	/**
	 * Setup finishes asynchronously, and googleplaySupport becomes true only when it succeeds.
	 * Until then, Google Play payments and quary report "not support".
	 */
	public void initWithKey(String base64EncodedPublicKey) {
		Log.d(LOG_TAG, "Creating IAB helper." + base64EncodedPublicKey);
		mHelper = new IabHelper(mContext, base64EncodedPublicKey);

		Log.d(LOG_TAG, "Starting setup.");
		mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			public void onIabSetupFinished(IabResult result) {
				Log.d(LOG_TAG, "Setup finished.");

				if (!result.isSuccess()) {
					// Oh noes, there was a problem.
					Log.e(LOG_TAG, "Problem setting up in-app billing: "
							+ result);
					googleplaySupport = false;
				} else {
					googleplaySupport = true;
				}

			}
		});
	}

	/**
	 * Checks the fixed SKU list for items that are owned but not yet consumed. It consumes the
	 * first one found, which leads the consume listener to report success to the game. A failed
	 * query, or finding no owned item, reports nothing.
	 */
	public void quary() {
		if (!googleplaySupport) {

			failPurchase("not support");
			return;

		}
		final List<String> additionalSkuList = new ArrayList<String>();
		additionalSkuList.add("valtaren_woius_900_01");
		additionalSkuList.add("valtaren_woius_2000_02");
		additionalSkuList.add("valtaren_woius_4200_03");
		additionalSkuList.add("valtaren_woius_11000_04");
		additionalSkuList.add("valtaren_woius_26000_05");
		additionalSkuList.add("valtaren_woius_1800_11");

		Log.d(LOG_TAG, "Query inventory began.");
		PluginWrapper.runOnMainThread(new Runnable() {
			@Override
			public void run() {
				// The helper can be null once the activity's destroy hook has disposed of it.
				if (mHelper != null) {
					mHelper.queryInventoryAsync(true, additionalSkuList,
							new IabHelper.QueryInventoryFinishedListener() {
								public void onQueryInventoryFinished(
										IabResult result, Inventory inventory) {
									Log.d(LOG_TAG, "Query inventory finished.");

									// Have we been disposed of in the meantime?
									// If so, quit.
									if (mHelper == null) {
										return;
									}

									// Is it a failure?
									if (result.isFailure()) {
										Log.e(LOG_TAG,
												"Failed to query inventory: "
														+ result);
										return;
									}

									Log.d(LOG_TAG,
											"Query inventory was successful.");

									// Consume the first owned item found
									Iterator<String> iterId = additionalSkuList
											.iterator();
									// The list is walked in order, and only the first owned SKU is
									// consumed on each call.
									while (iterId.hasNext()) {

										String id = iterId.next();
										Log.d(LOG_TAG, id
												+ inventory.hasPurchase(id));
										if (inventory.hasPurchase(id)) {
											mHelper.consumeAsync(
													inventory.getPurchase(id),
													mConsumeFinishedListener);
											return;
										}
									}
								}
							});
				}
			}
		});
	}

	@Override
	public void payForProduct(final Hashtable<String, String> cpInfo) {

		LogD("payForProduct invoked " + cpInfo.toString());
		// The table is also kept in the info field; addPayment uses the table passed to it.
		this.info = cpInfo;

		// The platform's pay dialog is opened on the main thread.
		PluginWrapper.runOnMainThread(new Runnable() {
			@Override
			public void run() {
				addPayment(cpInfo);
			}
		});

	}

	@Override
	public void setDebugMode(boolean debug) {
		bDebug = debug;

	}

	@Override
	public String getSDKVersion() {
		return ValtarenWrapper.getSDKVersion();
	}

	private static void payResult(int ret, String msg) {

		IAPWrapper.onPayResult(mAdapter, ret, msg);
		LogD("IAPValtaren result : " + ret + " msg : " + msg);

	}

	@Override
	public String getPluginVersion() {
		return "1";
	}

	private void addPayment(final Hashtable<String, String> curInfo) {
		// Reads the cpInfo keys goldCount, zoneid, productId, money and userid, and a missing key
		// yields null. For example, goldCount "900" gives the product name "900 Coins".
		String goldCount = curInfo.get("goldCount");

		LogD(" ValtarenWrapper.info " + curInfo.toString());
		RkPayInfo paymentInfo = new RkPayInfo();
		paymentInfo.setServerId(curInfo.get("zoneid"));// 游戏内服务器ID
		paymentInfo.setProductId(curInfo.get("productId"));// 游戏内产品ID
		paymentInfo.setProductName(goldCount + " Coins");// 游戏内产品名称
		// The description, count, order id and game info are fixed strings, whatever cpInfo holds.
		paymentInfo.setProductInfo("this is our product");// 游戏内产品信息描述
		paymentInfo.setProductCount("1"); // 游戏内产品数量
		paymentInfo.setCpOrderId("0000000"); // 游戏内我方订单号
		paymentInfo.setPrice(curInfo.get("money")); // 产品价格
		paymentInfo.setCpGameInfo("game info"); // 游戏扩展信息
		paymentInfo.setCpServer(curInfo.get("zoneid")); // 服务器
		paymentInfo.setCpExt(curInfo.get("userid")); // 用户ID

		RKPlatformManager.getManager().rkPay(mContext, paymentInfo,	new PayAfterSelectListener() {
			
			@Override
			public void onSuccess(String msg) {
				LogD("支付成功"+msg);
				succeedPurchase(msg);
				
			}
			
			@Override
			public void onFailed(String msg) {
				LogD("支付失败"+msg);
				failPurchase(msg);
				
			}

			@Override
			public void onSelectType(int payType) {
				// Only type 2 leads to further work in this plugin; any other type does nothing
				// here.
				switch (payType) {
				// Google Play
				case 2:
					addpaymentGooglePlay(curInfo);

					break;
				default:
					break;

				}
			}
		});

	}

	static void succeedPurchase(String msg) {
		IAPWrapper.onPayResult(mAdapter, 0, msg);
	}

	static void failPurchase(String msg) {
		IAPWrapper.onPayResult(mAdapter, 1, msg);
	}

	/**
	 * productId is used as the Google Play SKU, and userid is sent as the developer payload.
	 */
	private void addpaymentGooglePlay(Hashtable<String, String> productInfo) {
		if (!googleplaySupport) {

			failPurchase("not support");
			return;

		}
		final String iapId = productInfo.get("productId");
		String payload = productInfo.get("userid");

		try {
			LogD("launchPurchaseFlow");
			// Clearing the helper's in-progress flag first stops an async operation left
			// unfinished from blocking this launch.
			mHelper.flagEndAsync();
			mHelper.launchPurchaseFlow(mContext, iapId, RC_REQUEST,
					mPurchaseFinishedListener, payload);
		} catch (IllegalStateException e) {
			failPurchase("retry");
			LogD("Please retry in a few seconds.");
			mHelper.flagEndAsync();

		}

	}

}
