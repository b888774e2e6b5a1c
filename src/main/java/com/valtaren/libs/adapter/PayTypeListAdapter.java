/*
 * Narrows PayListAdapter to an ArrayList of pay types and adds no behaviour of its own.
 */
package com.valtaren.libs.adapter;

import android.content.Context;

import com.valtaren.libs.entity.PayEntity;

import java.util.ArrayList;

/**
 * 支付页面的支付方式表格: the same rows as PayListAdapter.
 */
public class PayTypeListAdapter extends PayListAdapter {

	public PayTypeListAdapter(Context context, ArrayList<PayEntity> payEntityList) {
		super(context, payEntityList);
	}
}
