/*
 * Stand-in for the Google Play billing helper (billing service): a purchase the helper handed out
 * (sku, order JSON and a signature string).
 */
package org.cocos2dx.plugin.util;

public class Purchase {
	private final String sku;
	private final String originalJson;
	private final String signature;

	Purchase(String sku, String originalJson, String signature) {
		this.sku = sku;
		this.originalJson = originalJson;
		this.signature = signature;
	}

	public String getSku() {
		return sku;
	}

	public String getOriginalJson() {
		return originalJson;
	}

	public String getSignature() {
		return signature;
	}

	@Override
	public String toString() {
		return "purchase " + originalJson;
	}
}
