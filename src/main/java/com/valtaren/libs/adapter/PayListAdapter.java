/*
 * Lists pay types in the platform's one-line text row. ArrayAdapter inflates and recycles the
 * TextView, and getView only swaps in the type's name.
 */
package com.valtaren.libs.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.valtaren.libs.entity.PayEntity;

import java.util.List;

/**
 * 支付方式列表: one row per pay type, showing its name.
 */
public class PayListAdapter extends ArrayAdapter<PayEntity> {

	public PayListAdapter(Context context, List<PayEntity> payEntityList) {
		super(context, android.R.layout.simple_list_item_1, payEntityList);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView view = (TextView) super.getView(position, convertView, parent);
		// Replaces the text ArrayAdapter set from toString(), which would read like "PayEntity
		// [type=1, name=...]".
		view.setText(getItem(position).getName());
		return view;
	}
}
