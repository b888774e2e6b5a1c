/*
 * Stand-in for the Google Play billing helper (billing service): the result of a billing call.
 * Response 0 is success.
 */
package org.cocos2dx.plugin.util;

public class IabResult {
	private final int response;
	private final String message;

	public IabResult(int response, String message) {
		this.response = response;
		this.message = message;
	}

	public String getMessage() {
		return message;
	}

	public boolean isSuccess() {
		return response == 0;
	}

	public boolean isFailure() {
		return !isSuccess();
	}

	@Override
	public String toString() {
		return message + " (code " + response + ")";
	}
}
