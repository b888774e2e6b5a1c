/*
 * Shows the product, price and logged-in account for a purchase and lets the user pick a payment
 * method, either from a grid built from the PAY_LIST extra or from fixed PayPal and Google Play
 * rows. Choosing type 2 hands control back through the shared Config.payAfterSelectListener with
 * onSelectType(2) and closes the screen. Other choices build an order query from the current user
 * and the PAYINFO extra and open it in WebViewActivity. A guest account (user type 1) is sent to
 * RegisterActivity first, and the user it returns replaces the stored one before the order is
 * placed. Back, by button or key, reports a cancel through onFailed.
 */
package com.valtaren.libs.platform.apis;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valtaren.libs.BaseActivity;
import com.valtaren.libs.adapter.PayTypeListAdapter;
import com.valtaren.libs.callback.PayAfterSelectListener;
import com.valtaren.libs.config.Config;
import com.valtaren.libs.entity.PayEntity;
import com.valtaren.libs.entity.User;
import com.valtaren.libs.net.URLCons;
import com.valtaren.libs.pay.RkPayInfo;
import com.valtaren.libs.utils.CommonUtils;
import com.valtaren.libs.utils.LogUtils;
import com.valtaren.libs.utils.ResUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 支付选择页面
 * 
 */
public class PayActivity extends BaseActivity {
	/**
	 * Request code for the registration screen; onActivityResult only acts on this value.
	 */
	public static final int PAY_REQUEST_CODE = 101;
	public static final int PAY_RESULT_CODE = 202;
	/**
	 * Extra key under which getOrder passes the full order URL to WebViewActivity.
	 */
	public static final String URL = "url";
	/**
	 * Filled from the PAY_LIST extra; grid positions index straight into it, so the adapter must
	 * be given this same list.
	 */
	ArrayList<PayEntity> payEntityList = null;// 支付列表

	/** 选择组件 */
	private ImageView ivBack; // 返回按钮
	private TextView tvAccount; // 激活账号
	private TextView tvProduct; // 产品名称
	private TextView tvPrice; // 价格
	private GridView gvPayList; // 支付方式
	private RelativeLayout rlPaypal; // paypal支付
	private RelativeLayout rlGooglePlay; // Google Play支付

	/** 数据字段 */
	private User user;// 当前登录用户
	private RkPayInfo payInfo;// 支付信息
	/**
	 * Entry whose type getOrder sends as payType; initData sets it to the type-1 entry, and a grid
	 * tap then replaces it with the tapped item.
	 */
	private PayEntity payEnity;// 支付
	/**
	 * Read from the static Config field rather than passed in; the back and cancel paths check it
	 * for null.
	 */
	private PayAfterSelectListener payAfterSelectListener = null; // 选择支付后的结果回调
	Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		// Must come before setContentView, since Android rejects window features once content is
		// set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		int layoutId = ResUtils.getLayout("activity_pay", context);
		setContentView(layoutId);
		// Views are bound first because initData writes into them and attaches their listeners.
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
		user = Config.getConfig().getCurrentLoginUser();
		payEntityList = intent.getParcelableArrayListExtra("PAY_LIST");
		LogUtils.e("" + payEntityList);
		// 获取paypal的相应类
		for (int i = 0; i < payEntityList.size(); i++) {
			if (payEntityList.get(i).getType() == 1) {
				payEnity = payEntityList.get(i);
			}
		}
		LogUtils.e("" + payEnity);
		// The user comes from Config, while product and price come from the intent's PAYINFO.
		tvAccount.setText(user.getUserName());
		tvProduct.setText(payInfo.getProductName());
		tvPrice.setText(payInfo.getPrice());
		gvPayList.setAdapter(new PayTypeListAdapter(context, payEntityList));
		gvPayList.setOnItemClickListener(gvPayClick);
		rlGooglePlay.setOnClickListener(googlePlayClick);
		rlPaypal.setOnClickListener(paypalClick);
	}

	/**
	 * 初始化控件
	 */
	private void initViews() {
		int ivBackId = ResUtils.getId("ivBack", context);
		ivBack = (ImageView) findViewById(ivBackId);
		int tvAccount_id = ResUtils.getId("tvAccount", context);
		tvAccount = (TextView) findViewById(tvAccount_id);
		int tvProduct_id = ResUtils.getId("tvProduct", context);
		tvProduct = (TextView) findViewById(tvProduct_id);
		int tvPrice_id = ResUtils.getId("tvPrice", context);
		tvPrice = (TextView) findViewById(tvPrice_id);
		int gvPayList_id = ResUtils.getId("gvPayList", context);
		gvPayList = (GridView) findViewById(gvPayList_id);
		int rlPaypal_id = ResUtils.getId("rlPaypal", context);
		rlPaypal = (RelativeLayout) findViewById(rlPaypal_id);
		int rlGooglePlay_id = ResUtils.getId("rlGooglePlay", context);
		rlGooglePlay = (RelativeLayout) findViewById(rlGooglePlay_id);
	}

	/**
	 * 初始化事件
	 */
	private void initOnClickListener() {
		// Assigned after initData attaches the click listeners, which works because those
		// listeners read the field only when clicked.
		payAfterSelectListener = Config.payAfterSelectListener;// 获取选择支付的回调结果
		ivBack.setOnClickListener(backClick);// 返回按钮
	}

	/**
	 * 返回监听
	 */
	private View.OnClickListener backClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (payAfterSelectListener != null) {
				// Localized text looked up by resource name and handed to the listener as the
				// failure reason.
				String cancle = ResUtils.getString("cancel", context);
				payAfterSelectListener.onFailed(cancle);
			}
			finish();
		}
	};

	/**
	 * paypal点击事件
	 */
	private View.OnClickListener paypalClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Places the order with payEnity as chosen in initData, without the guest check that
			// grid clicks perform.
			getOrder();
		}
	};
	/**
	 * GooglePlay支付点击事件
	 */
	private View.OnClickListener googlePlayClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			payAfterSelectListener.onSelectType(2);
			finish();
		}
	};
	/**
	 * Gvpay支付点击事件
	 */
	private AdapterView.OnItemClickListener gvPayClick = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Position maps directly into payEntityList: tapping the third cell uses entry 2, and
			// its type becomes the order's payType.
			payEnity = payEntityList.get(position);
			if (payEnity.getType() == 2) {
				payAfterSelectListener.onSelectType(2);
				finish();
			} else {
				// Type is read fresh from Config rather than from the user field.
				if (Config.getConfig().getCurrentLoginUser().getType() == 1) {// 游客
					String text = ResUtils.getString("tourist_register",
							context);
					CommonUtils.showCustomToast(context, text, 4000);
					Intent intent = new Intent();
					intent.setClass(PayActivity.this, RegisterActivity.class);
					// need_bind 2 marks the request as coming from payment; the result arrives in
					// onActivityResult under PAY_REQUEST_CODE.
					intent.putExtra("need_bind", 2);// 表示该游客进行注册的请求来自支付
					startActivityForResult(intent, PAY_REQUEST_CODE);
				} else {
					getOrder();
				}
			}
		}
	};

	// 激活返回后的信息
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case PAY_REQUEST_CODE:
			// The result code is logged but not tested; any returned Intent is taken as a finished
			// registration.
			if (data != null) {
				LogUtils.e(requestCode + "==" + resultCode
						+ data.getParcelableExtra("RESULT_USER_KEY"));
				// The returned user replaces the field, so getOrder signs the order with its uid
				// and token.
				user = data.getParcelableExtra("RESULT_USER_KEY");
				getOrder();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * <p>
	 * 下订单
	 */
	private void getOrder() {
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
		// Numeric type of the selected entry as text; for example, 1 becomes "1".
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
		// HashMap gives no fixed order, so parameters can appear in any order in the URL; each
		// value is percent-encoded and the keys are not.
		for (Map.Entry<String, String> entry : parames.entrySet()) {
			parameBuilder.append(entry.getKey());// 获取key
			parameBuilder.append("=");
			parameBuilder.append(Uri.encode(entry.getValue()));// 获取value
			parameBuilder.append("&");
		}
		String parame = parameBuilder.toString();
		// Drops the trailing separator: for uid=7 and v=1.0.0 the builder holds "uid=7&v=1.0.0&",
		// and this leaves "uid=7&v=1.0.0".
		parame = parame.substring(0, parame.lastIndexOf("&"));
		Intent intent = new Intent(this, WebViewActivity.class);
		String url = URLCons.URL_SUBMIT_ORDER + "?" + parame;
		intent.putExtra(URL, url);
		// This activity stays open underneath while payment continues in the web view.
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
}
