/*
 * Base screen of the SDK. onCreate applies the orientation kept in Config and registers the screen
 * in ActivityStackManager, and onDestroy unregisters it. Subclasses get two waiting dialogs: one
 * reusable dialog that cannot be cancelled, and one that is built anew on each call and can be
 * cancelled.
 */
package com.valtaren.libs;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;

import com.valtaren.libs.config.Config;
import com.valtaren.libs.platform.ActivityStackManager;
import com.valtaren.libs.utils.ResUtils;

/**
 * SDK页面的基类: takes the screen orientation given to rkInit, joins the SDK's activity stack and shows the
 * waiting dialogs (the loading dialog cannot be cancelled, the progress dialog can).
 */
public class BaseActivity extends Activity {

	protected ProgressDialog progressDialog;
	private ProgressDialog loadingDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(Config.getConfig().getScreenOrientation());
		ActivityStackManager.getAppManager().addActivity(this);
	}

	@Override
	protected void onDestroy() {
		// Both dialogs are dismissed before the screen goes away, so neither stays attached to a
		// window that is being destroyed.
		dismissLoadingDialog();
		dismissProgressDialog();
		ActivityStackManager.getAppManager().removeActivity(this);
		super.onDestroy();
	}

	public void showLoadingDialog() {
		// Built once and kept, so repeated calls show the same dialog.
		if (loadingDialog == null) {
			loadingDialog = new ProgressDialog(this);
			loadingDialog.setMessage(ResUtils.getString("loading", this));
			loadingDialog.setCancelable(false);
		}
		loadingDialog.show();
	}

	public void dismissLoadingDialog() {
		if (loadingDialog != null) {
			loadingDialog.dismiss();
		}
	}

	public void showProgressDialog() {
		// The two true flags make the dialog indeterminate and cancelable, so the user can back
		// out of it.
		progressDialog = ProgressDialog.show(this, null, ResUtils.getString("loading", this), true, true);
	}

	public void dismissProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}
}
