/*
 * Stand-in for the Google Play billing helper (billing service): a purchase the helper handed out
 * (sku, developer payload, order JSON and a signature string).
 */
package org.cocos2dx.plugin.util;

public class Purchase {
	private final String sku;
	private final String developerPayload;
	private final String originalJson;
	private final String signature;

	Purchase(String sku, String developerPayload, String originalJson, String signature) {
		this.sku = sku;
		this.developerPayload = developerPayload;
		this.originalJson = originalJson;
		this.signature = signature;
	}

	public String getSku() {
		return sku;
	}

	public String getDeveloperPayload() {
		return developerPayload;
	}

	public String getOriginalJson() {
		return originalJson;
	}

	public String getSignature() {
		return signature;
	}

	@Override
	public String toString() {
		return "PurchaseInfo:" + originalJson;
	}
}
