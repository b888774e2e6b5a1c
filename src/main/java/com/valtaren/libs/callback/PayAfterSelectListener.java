/*
 * Callback for a payment flow reporting success, failure, or a selected integer payment type.
 */
package com.valtaren.libs.callback;

public interface PayAfterSelectListener {
	
	void onSuccess(String message);
	
	void onFailed(String message);

	void onSelectType(int type);
	
}
