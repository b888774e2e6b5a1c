/*
 * Callback for login, delivering an RKUser on success or a message on failure.
 */
package com.valtaren.libs.callback;

import com.valtaren.libs.entity.RKUser;

public interface RKLoginCallback {

	void onSuccess(RKUser user);
	
	void onFail(String msg);
	
}
