/*
 * Stand-in for cocos2d-x plugin-x (the engine's plugin bridge): the lifecycle listener that
 * PluginWrapper hands every activity call to.
 */
package org.cocos2dx.plugin;

import android.content.Intent;
import android.os.Bundle;

public interface PluginListener {
	void onCreate();

	void onStart();

	void onRestart();

	void onResume();

	void onPause();

	void onStop();

	void onDestroy();

	void onNewIntent(Intent intent);

	void onSaveInstanceState(Bundle outState);

	void onRestoreInstanceState(Bundle outState);

	/** Returns true when the listener handled the result. */
	boolean onActivityResult(int requestCode, int resultCode, Intent data);

	void onBackPressed();
}
