/*
 * Callback reporting whether initialization succeeded or failed, with a message on failure.
 */
package com.valtaren.libs.callback;

public interface RKInitCallback {

	void onInitSuccess();
	
	void onInitFailed(String msg);
	
}
