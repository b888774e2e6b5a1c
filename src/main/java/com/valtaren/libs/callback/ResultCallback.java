/*
 * Generic callback that gives a message on success and no details on failure.
 */
package com.valtaren.libs.callback;

public interface ResultCallback {

	void onSuccess(String msg);
	
	void onFail();
	
}
