/*
 * Stand-in for the Google Play billing helper (billing service). Every call answers at once:
 * setup succeeds; a purchase flow answers "Payment not completed" unless a test's own call set the
 * sku paid (setPaid); the inventory owns only skus a test set owned (setOwned); consuming succeeds
 * for a purchase this helper handed out. Test hooks: setPaid, setOwned, resetStandIn, lastRequestCode.
 */
package org.cocos2dx.plugin.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class IabHelper {
	private static final int RESULT_OK = 0;
	private static final int RESULT_FAILED = 6;

	private static final Set<String> paidSkus = new HashSet<String>();
	private static final Set<String> ownedSkus = new HashSet<String>();
	private static int orderCount = 0;

	/** Request code of the last handleActivityResult call, -1 before any. */
	public static volatile int lastRequestCode = -1;

	private final List<Purchase> handedOut = new ArrayList<Purchase>();
	private int purchaseRequestCode = -1;
	private boolean disposed = false;

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inv);
	}

	public interface OnConsumeFinishedListener {
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase info);
	}

	/**
	 * The key is ignored; purchases carry only a placeholder signature.
	 */
	public IabHelper(Context context, String base64PublicKey) {
	}

	/** Test hook: a later purchase flow for sku succeeds (paid) or answers unpaid. */
	public static synchronized void setPaid(String sku, boolean paid) {
		if (paid)
			paidSkus.add(sku);
		else
			paidSkus.remove(sku);
	}

	/** Test hook: the inventory holds (owned) or does not hold a purchase for sku. */
	public static synchronized void setOwned(String sku, boolean owned) {
		if (owned)
			ownedSkus.add(sku);
		else
			ownedSkus.remove(sku);
	}

	/** Test hook: clears every paid/owned mark and lastRequestCode. */
	public static synchronized void resetStandIn() {
		paidSkus.clear();
		ownedSkus.clear();
		lastRequestCode = -1;
	}

	private static synchronized boolean isPaid(String sku) {
		return paidSkus.contains(sku);
	}

	private static synchronized boolean isOwned(String sku) {
		return ownedSkus.contains(sku);
	}

	private static synchronized void clearOwned(String sku) {
		ownedSkus.remove(sku);
	}

	private static synchronized int nextOrder() {
		return ++orderCount;
	}

	private synchronized Purchase newPurchase(String sku, String payload) {
		String orderId = "standin.order." + nextOrder();
		JSONObject json = new JSONObject();
		try {
			json.put("orderId", orderId);
			json.put("productId", sku);
			json.put("purchaseTime", System.currentTimeMillis());
			json.put("purchaseState", 0);
			json.put("developerPayload", payload == null ? "" : payload);
			json.put("purchaseToken", "standin-token-" + orderId);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		Purchase p = new Purchase(sku, json.toString(), "standin-signature-" + orderId);
		handedOut.add(p);
		return p;
	}

	/**
	 * Answers at once, unlike the real helper, which binds the billing service first.
	 */
	public void startSetup(OnIabSetupFinishedListener listener) {
		if (listener != null)
			listener.onIabSetupFinished(new IabResult(RESULT_OK, "Billing ready"));
	}

	public void queryInventoryAsync(boolean querySkuDetails, List<String> moreSkus,
			QueryInventoryFinishedListener listener) {
		Inventory inv = new Inventory();
		if (moreSkus != null) {
			for (String sku : moreSkus) {
				if (isOwned(sku))
					inv.addPurchase(newPurchase(sku, ""));
			}
		}
		if (listener != null)
			listener.onQueryInventoryFinished(new IabResult(RESULT_OK, "Owned items listed"), inv);
	}

	/**
	 * Shows no purchase screen; the real helper answers through handleActivityResult.
	 */
	public void launchPurchaseFlow(Activity act, String sku, int requestCode,
			OnIabPurchaseFinishedListener listener, String extraData) {
		purchaseRequestCode = requestCode;
		IabResult result;
		Purchase purchase = null;
		if (isPaid(sku)) {
			purchase = newPurchase(sku, extraData);
			result = new IabResult(RESULT_OK, "Success");
		} else {
			result = new IabResult(RESULT_FAILED, "Payment not completed");
		}
		if (listener != null)
			listener.onIabPurchaseFinished(result, purchase);
	}

	public void consumeAsync(Purchase purchase, OnConsumeFinishedListener listener) {
		boolean known;
		synchronized (this) {
			known = purchase != null && handedOut.remove(purchase);
		}
		IabResult result;
		if (known) {
			clearOwned(purchase.getSku());
			result = new IabResult(RESULT_OK, "Consumed " + purchase.getSku());
		} else {
			result = new IabResult(RESULT_FAILED, "Unknown purchase");
		}
		if (listener != null)
			listener.onConsumeFinished(purchase, result);
	}

	public void flagEndAsync() {
	}

	/** True when requestCode is that of the last purchase flow. */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		lastRequestCode = requestCode;
		return requestCode == purchaseRequestCode;
	}

	public void dispose() {
		disposed = true;
	}

	public boolean isDisposed() {
		return disposed;
	}
}
