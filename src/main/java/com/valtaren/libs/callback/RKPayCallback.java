/*
 * Callback for payment, passing a message on both success and failure.
 */
package com.valtaren.libs.callback;

public interface RKPayCallback {

	void onSuccess(String msg);
	
	void onFail(String msg);
	
}
