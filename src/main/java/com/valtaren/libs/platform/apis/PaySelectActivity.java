/*
 * Lets the user choose among Google, MyCard and Gash payments for a purchase described by the
 * PAYINFO extra. On creation, a worker thread posts to the pay-list URL and hands the parsed JSON
 * to myHandler on the UI thread. The handler fills gashList and myCardList and shows the MyCard
 * and Gash rows only when the server marks them shown. Google reports type 2 through the shared
 * Config.payAfterSelectListener and closes. MyCard or Gash opens a dialog listing that group's
 * entries, and picking one either sends a guest (type 1) to RegisterActivity first or builds an
 * order URL that opens in WebViewActivity. Back reports a cancel through onFailed.
 */
package com.valtaren.libs.platform.apis;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.valtaren.libs.BaseActivity;
import com.valtaren.libs.adapter.PayListAdapter;
import com.valtaren.libs.callback.PayAfterSelectListener;
import com.valtaren.libs.config.Config;
import com.valtaren.libs.entity.PayEntity;
import com.valtaren.libs.entity.User;
import com.valtaren.libs.net.NetRequest;
import com.valtaren.libs.net.URLCons;
import com.valtaren.libs.pay.RkPayInfo;
import com.valtaren.libs.utils.CommonUtils;
import com.valtaren.libs.utils.JsonUtils;
import com.valtaren.libs.utils.LogUtils;
import com.valtaren.libs.utils.ResUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 支付选择页面
 * 
 */
@SuppressLint("HandlerLeak")
public class PaySelectActivity extends BaseActivity {
	public static final int NOT_START_LOGIN = 0;
	public static final String PAY_SELECT_ACT = "pay_select_act";
	public static final int PAY_REQUEST_CODE = 101;
	public static final int PAY_RESULT_CODE = 202;
	public final String TAG = PaySelectActivity.class.getSimpleName();
	public static final String URL = "url";

	/** 选择组件 */
	private ImageView ivBack; // 返回按钮
	private RelativeLayout btnGoogle; // 谷歌卡
	private RelativeLayout btnMyCard; // MyCard卡
	private RelativeLayout btnGash; // Gash卡

	/** 数据 */
	private User user;// 当前登录用户
	/**
	 * Static, so every instance shares it; the dialog re-reads it from Config before each use.
	 */
	private static int userType;
	private RkPayInfo payInfo;// 支付信息
	/**
	 * Set by the dialog's item click and read later by getOrder, including after the registration
	 * screen returns.
	 */
	private PayEntity payEnity;// 支付类型
	private PayAfterSelectListener payAfterSelectListener = null; // 选择支付后的结果回调

	/**
	 * Null until the pay-list request succeeds; each group button passes whatever is stored here
	 * to showTypeDialog.
	 */
	private List<PayEntity> gashList = null; // Gash卡列表
	private List<PayEntity> myCardList = null; // MYCard卡列表

	Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		int layoutId = ResUtils.getLayout("activity_pay_select", context);
		setContentView(layoutId);
		initViews();
		initData();
		initOnClickListener();
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		Intent intent = getIntent();
		payInfo = (RkPayInfo) intent.getSerializableExtra("PAYINFO");
		userType = Config.getConfig().getCurrentLoginUser().getType();
		user = Config.getConfig().getCurrentLoginUser();
		// Runs after the views are bound; its result comes back asynchronously through myHandler.
		getTypes();
	}

	/**
	 * 初始化控件
	 */
	private void initViews() {
		ivBack = (ImageView) findViewById(ResUtils.getId("ivBack", context));
		btnGoogle = (RelativeLayout) findViewById(ResUtils.getId("btnGoogle",
				context));
		btnMyCard = (RelativeLayout) findViewById(ResUtils.getId("btnMyCard",
				context));
		btnGash = (RelativeLayout) findViewById(ResUtils
				.getId("btnGash", context));
	}

	/**
	 * 初始化点击事件
	 */
	private void initOnClickListener() {
		payAfterSelectListener = Config.payAfterSelectListener;// 获取选择支付的回调结果

		ivBack.setOnClickListener(back);
		btnGoogle.setOnClickListener(googleClick);
		btnMyCard.setOnClickListener(myCardClick);
		btnGash.setOnClickListener(gashClick);

	}

	/**
	 * Message codes for myHandler; what stays 0 when the response fails JSON parsing.
	 */
	private final int MSG_SERVER_EXCEPTION = 1;
	private final int MSG_GET_PAYLIST_SUCCESS = 2;

	/**
	 * 获取支付列表
	 */
	private void getTypes() {
		// The progress dialog stays up until handleMessage or onPause dismisses it.
		showProgressDialog();
		new Thread(getPayListRunnable).start();
	}

	/**
	 * Created during construction on the main thread, so handleMessage runs there and can touch
	 * views, which the worker thread must not do.
	 */
	Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			// Dismissed before the switch, so every outcome clears the spinner, including a what
			// that matches no case.
			dismissProgressDialog();
			switch (msg.what) {
			case MSG_SERVER_EXCEPTION:
				String message = ResUtils.getString("server_exception", context);
				CommonUtils.showToast(context, message);
				break;
			case MSG_GET_PAYLIST_SUCCESS:
				JSONObject jsonObject = (JSONObject) msg.obj;
				// The same JSON is turned into text and filtered by group name into two separate
				// lists.
				gashList = JsonUtils.getPayList(jsonObject.toString(), "Gash");
				myCardList = JsonUtils.getPayList(jsonObject.toString(), "MyCard");
				// This is the only place the buttons are made visible; nothing in this class hides
				// them again.
				if (JsonUtils.isShow("Gash", jsonObject)) {
					btnGash.setVisibility(View.VISIBLE);
				}
				if (JsonUtils.isShow("MyCard", jsonObject)) {
					btnMyCard.setVisibility(View.VISIBLE);
				}
				break;
			}
		}
	};

	private Runnable getPayListRunnable = new Runnable() {

		@Override
		public void run() {
			String result = NetRequest.getRequest().PostByHttpClient(context,
					URLCons.URL_PAY_LIST);
			LogUtils.e("支付列表=" + result);
			Message msg = new Message();
			// There are three outcomes: rc 0 gives success with the JSON attached; any other rc,
			// or a null body, gives server exception; a parse failure leaves what at 0.
			if (result != null) {
				try {
					JSONObject jsonObject = new JSONObject(result);
					if (jsonObject.getInt("rc") == 0) {// 获取支付列表成功
						msg.what = MSG_GET_PAYLIST_SUCCESS;
						msg.obj = jsonObject;
					} else {// 获取支付列表失败
						msg.what = MSG_SERVER_EXCEPTION;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {// 服务器异常
				msg.what = MSG_SERVER_EXCEPTION;
			}
			// Sent on every path, so the progress dialog is always dismissed.
			myHandler.sendMessage(msg);
		}
	};

	/**
	 * 返回监听
	 */
	private View.OnClickListener back = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (payAfterSelectListener != null) {
				String cancle = ResUtils.getString("cancel", context);
				payAfterSelectListener.onFailed(cancle);
			}
			finish();
		}
	};
	/**
	 * Google支付点击事件
	 */
	private View.OnClickListener googleClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Type 2 is reported without placing an order here; the listener takes it from there.
			payAfterSelectListener.onSelectType(2);
			finish();
		}
	};
	/**
	 * MyCard支付点击事件
	 */
	private View.OnClickListener myCardClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			showTypeDialog(myCardList);
		}
	};
	/**
	 * Gash支付点击事件
	 */
	private View.OnClickListener gashClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			showTypeDialog(gashList);
		}
	};

	/**
	 * Builds a dialog over the given group; it closes only through its own back icon or after an
	 * item is picked.
	 */
	public void showTypeDialog(final List<PayEntity> payEntityList) {
		int theme = ResUtils.getStyle("MyDialogStyle", context);
		final Dialog dialog = new Dialog(context, theme);
		dialog.show();
		// The back key can't dismiss it, so the dialog's ivBack is the only way out without
		// choosing.
		dialog.setCancelable(false);
		Window window = dialog.getWindow();
		int layout = ResUtils.getLayout("view_payment_method", context);
		window.setContentView(layout);
		int lvPayMethod_id = ResUtils.getId("lvPayMethod", context);
		ListView lvPayMethod = (ListView) window.findViewById(lvPayMethod_id);

		// Positions index directly into payEntityList, so the adapter must get the same list.
		PayListAdapter adapter = new PayListAdapter(this, payEntityList);
		lvPayMethod.setAdapter(adapter);
		lvPayMethod.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				payEnity = payEntityList.get(position);
				LogUtils.e("1-payType=" + payEnity.getType());
				LogUtils.e("1-user=" + user);
				// Refreshed from Config on each pick instead of trusting the value cached in
				// onCreate.
				userType = Config.getConfig().getCurrentLoginUser().getType();
				if (userType == 1) {// 游客
					String text = ResUtils.getString("tourist_register",
							context);
					CommonUtils.showToast(context, text);
					Intent intent = new Intent();
					intent.setClass(PaySelectActivity.this,
							RegisterActivity.class);
					intent.putExtra("need_bind", 2);// 表示该游客进行注册的请求来自支付
					startActivityForResult(intent, PAY_REQUEST_CODE);
				} else {
					getOrder();
				}
				// Dismissed on both branches; registration or the web view continues without it.
				dialog.dismiss();
			}
		});

		int ivBack_id = ResUtils.getId("ivBack", context);
		// This is the dialog's own icon, separate from the activity field of the same name.
		final ImageView ivBack = (ImageView) window.findViewById(ivBack_id);
		ivBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}

	/**
	 * <p>
	 * 下订单
	 */
	private void getOrder() {
		// Builds key=value pairs from user, payEnity and payInfo, percent-encoding only the
		// values; HashMap order means the parameter order is not fixed.
		Map<String, String> parames = new HashMap<String, String>();
		parames.put("uid", user.getUid());
		parames.put("token", user.getToken());
		parames.put("v", "1.0.0");
		parames.put("from", "android");
		parames.put("channel", URLCons.getChannel(context));
		parames.put("device", URLCons.getDeviceModel());
		parames.put("gid", URLCons.getAppId(context));
		parames.put("time", System.currentTimeMillis() + "");
		parames.put("plat", "25");
		parames.put("payType", payEnity.getType() + "");
		parames.put("serverId", payInfo.getServerId());
		parames.put("productId", payInfo.getProductId());
		parames.put("productName", payInfo.getProductName());
		parames.put("productInfo", payInfo.getProductInfo());
		parames.put("cporder", payInfo.getCpOrderId());// cp订单号
		parames.put("amount", payInfo.getPrice());// 支付金额
		parames.put("cpgameinfo", payInfo.getCpGameInfo());
		parames.put("cpserver", payInfo.getCpServer());
		parames.put("cpext", payInfo.getCpExt());
		StringBuilder parameBuilder = new StringBuilder();
		for (Map.Entry<String, String> entry : parames.entrySet()) {
			parameBuilder.append(entry.getKey());// 获取key
			parameBuilder.append("=");
			parameBuilder.append(Uri.encode(entry.getValue()));// 获取value
			parameBuilder.append("&");
		}
		String parame = parameBuilder.toString();
		// Strips the final '&', so "a=1&b=2&" becomes "a=1&b=2".
		parame = parame.substring(0, parame.lastIndexOf("&"));
		Intent intent = new Intent(this, WebViewActivity.class);
		String url = URLCons.URL_SUBMIT_ORDER + "?" + parame;
		intent.putExtra(URL, url);
		startActivity(intent);
	}

	@Override
	public void onBackPressed() {
		// The default handler finishes the activity, and the cancel is reported afterwards if a
		// listener is set.
		super.onBackPressed();
		if (payAfterSelectListener != null) {
			String cancle = ResUtils.getString("cancel", context);
			payAfterSelectListener.onFailed(cancle);
		}
	}

	// 激活返回后的信息
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case PAY_REQUEST_CODE:
			// Only a non-null Intent is required; the result code is logged, not tested.
			if (data != null) {
				Log.e("TAG",
						requestCode + "==" + resultCode
								+ data.getParcelableExtra("RESULT_USER_KEY"));
				// The returned user replaces the field so the order uses its uid and token, while
				// payEnity still holds the entry picked before registering.
				user = data.getParcelableExtra("RESULT_USER_KEY");
				LogUtils.e("2-payType=" + payEnity.getType());
				LogUtils.e("2-user=" + user);
				getOrder();
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// progressDialog is inherited from BaseActivity; dismissing it here keeps the spinner from
		// getTypes from staying attached once the activity leaves the foreground.
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}
}
