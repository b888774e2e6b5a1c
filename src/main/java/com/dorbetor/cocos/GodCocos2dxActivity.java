/*
 * Passes each Android lifecycle, activity-result, new-intent, saved-state and back-press callback
 * of this Cocos2d-x activity on to PluginWrapper, so that plugins registered there can react.
 * Every override calls the superclass first and then PluginWrapper, so the engine handles each
 * event before any plugin does.
 */
package com.dorbetor.cocos;

import android.content.Intent;
import android.os.Bundle;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.plugin.PluginWrapper;

/**
 * PluginWrapper调用
 */
public class GodCocos2dxActivity extends Cocos2dxActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// PluginWrapper needs the activity and the GL view before its own onCreate runs, so that
		// plugins created there can reach both.
		PluginWrapper.init(this);
		// The view is read only after super.onCreate has run, so the engine has already had its
		// chance to create it.
		PluginWrapper.setGLSurfaceView(Cocos2dxGLSurfaceView.getInstance());
		PluginWrapper.onCreate();
	}
	@Override
	protected void onPause() {
		super.onPause();
		PluginWrapper.onPause();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		PluginWrapper.onRestart();
	}

	public void onStart() {
		super.onStart();
		PluginWrapper.onStart();
	}

	public void onStop() {
		super.onStop();
		PluginWrapper.onStop();
	}

	@Override
	protected void onResume() {
		super.onResume();
		PluginWrapper.onResume();
	}
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		PluginWrapper.onActivityResult(requestCode, resultCode, data);
	}

	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		PluginWrapper.onNewIntent(intent);
	}

	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		PluginWrapper.onSaveInstanceState(outState);
	}

	public void onRestoreInstanceState(Bundle outState) {
		super.onRestoreInstanceState(outState);
		PluginWrapper.onRestoreInstanceState(outState);
	}

	public void onDestroy() {
		super.onDestroy();
		PluginWrapper.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// The default back handling runs first and may finish the activity before plugins are told
		// of the press.
		super.onBackPressed();
		PluginWrapper.onBackPressed();
	}
}
