/*
 * Callback for logout, passing a message on both success and failure.
 */
package com.valtaren.libs.callback;

public interface RKLogoutCallback {

	void onSuccess(String msg);
	
	void onFail(String msg);
	
}
