/*
 * Shows the locally saved accounts, one inflated row each with the name and a delete icon. Tapping
 * the icon passes that row's User to the listener set with setOnDeleteListener. The adapter only
 * reports the tap; removing the account from the list is left to the listener.
 */
package com.valtaren.libs.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valtaren.libs.entity.User;
import com.valtaren.libs.utils.ResUtils;

import java.util.List;

/**
 * 本地帐号下拉列表: each row shows a saved account with a delete mark.
 */
public class UserListAdapter extends BaseAdapter {

	public interface ManageUsersInterface {
		void delete(User user);
	}

	private Context context;
	private List<User> users;
	/**
	 * Stays null until a listener is set, and until then delete taps do nothing.
	 */
	private ManageUsersInterface deleteListener = null;

	public UserListAdapter(Context context, List<User> users) {
		this.context = context;
		this.users = users;
	}

	public void setOnDeleteListener(ManageUsersInterface deleteListener) {
		this.deleteListener = deleteListener;
	}

	@Override
	public int getCount() {
		return users.size();
	}

	@Override
	public Object getItem(int position) {
		return users.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are simply positions, so they change when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// A recycled row is reused as it is, and only an empty slot inflates a new one.
			convertView = LayoutInflater.from(context).inflate(ResUtils.getLayout("item_in_username_lv", context), parent, false);
		}
		final User user = users.get(position);
		TextView tvUserName = (TextView) convertView.findViewById(ResUtils.getId("tvUserName", context));
		tvUserName.setText(user.getUserName());
		// The click listener is set again on every bind, so a recycled row deletes the user it
		// shows now, not the one it showed before.
		convertView.findViewById(ResUtils.getId("ivDelete", context)).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (deleteListener != null) {
					deleteListener.delete(user);
				}
			}
		});
		return convertView;
	}
}
