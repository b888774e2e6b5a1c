/*
 * Shows a payment page whose full parameters are already in the URL from the "url" extra. It
 * reports the result to the global pay listener by watching navigations for a "pay/success"
 * address. A success address reports "0" and closes every activity. Any other success-path address
 * reports the "e" query value as a failure. The back icon reports a cancel, while the hardware
 * back key steps through web history first.
 */
package com.valtaren.libs.platform.apis;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.valtaren.libs.BaseActivity;
import com.valtaren.libs.callback.PayAfterSelectListener;
import com.valtaren.libs.config.Config;
import com.valtaren.libs.platform.ActivityStackManager;
import com.valtaren.libs.utils.CommonUtils;
import com.valtaren.libs.utils.LogUtils;
import com.valtaren.libs.utils.ResUtils;

/**
 * webview支付界面.这个类只是加载webview到页面中,
 * 所有的支付参数都必须在加载url的时候组装好(放在url中)
 */
@SuppressLint("SetJavaScriptEnabled")
public class WebViewActivity extends BaseActivity {

	private static final String TAG = WebViewActivity.class.getSimpleName();

	private Context context;
	private ImageView ivBack;
	private WebView wvPay;

	private PayAfterSelectListener afterSelectListener;

	String payUrl = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		context = this;
		int layout = ResUtils.getLayout("activity_pay_webview", context);
		setContentView(layout);

		initView();
		initData();
	}

	private void initView() {
		ivBack = (ImageView) findViewById(ResUtils.getId("ivBack", context));
		wvPay = (WebView) findViewById(ResUtils.getId("wvPay", context));
		setPayCallback();
	}

	private void setPayCallback() {
		// Captured once when the views are set up; the success, failure and back-icon paths all
		// report through it.
		afterSelectListener = Config.payAfterSelectListener;
	}

	private void initData() {

		String url = null;

		Intent intent = getIntent();
		if (intent != null) {
			url = intent.getStringExtra("url");
			Log.e("url", "" + url);
		}

		// If there is no intent or no "url" extra, url is still null at this call.
		wvPay.loadUrl(url);

		wvPay.setWebViewClient(new WebViewClient() {

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);

				LogUtils.e("onPageFinished =" + url);
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {

				LogUtils.e("shouldOverrideUrlLoading =" + url);
				// For example, ".../pay/success?rc=0" reports success, while
				// ".../pay/success?rc=1&e=msg" reports failure with "msg". URLs without
				// "pay/success" are only logged.
				if (url.contains("pay/success")) {
					if (url.contains("rc=0")) {
						Log.i(TAG, "client pay is ok ! ");
						String paymentSuccessful = ResUtils.getString(
								"payment_successful", context);
						CommonUtils.showToast(context, paymentSuccessful);
						afterSelectListener.onSuccess("0");
						ActivityStackManager.getAppManager().finishAllActivity();
					} else {
						// getQueryParameter returns null when the URL has no "e" parameter, and
						// that null is passed to onFailed.
						String message = Uri.parse(url).getQueryParameter("e");

						afterSelectListener.onFailed(message);
						CommonUtils.showToast(context, message);
					}
					// The activity closes after either outcome, while super's return value still
					// decides how the WebView handles this URL.
					finish();
				}

				return super.shouldOverrideUrlLoading(view, url);
			}
		});
		WebSettings webSettings = wvPay.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setBuiltInZoomControls(true);
		webSettings.setSupportZoom(true);
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

		ivBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String payment_failed = ResUtils.getString("payment_failed",
						context);
				CommonUtils.showToast(context, payment_failed);
				// The back icon counts as a failed payment, reported with the fixed text "cancle".
				afterSelectListener.onFailed("cancle");
				finish();
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCoder, KeyEvent event) {
		boolean result;
		// Back moves through the page history while there is any; only on the first page does the
		// key fall through to the default activity back.
		if (wvPay.canGoBack() && keyCoder == KeyEvent.KEYCODE_BACK) {
			wvPay.goBack();
			result = true;
		} else {
			result = super.onKeyDown(keyCoder, event);
		}

		return result;
	}
}
