/*
 * Holds one pay type (numeric type and display name) as a Parcelable, so lists of them can be
 * passed between screens.
 */
package com.valtaren.libs.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 支付方式: type 1 is PayPal, type 2 Google Play; MyCard and Gash items have their own types.
 */
public class PayEntity implements Parcelable {

	private int type;
	private String name;

	public PayEntity(int type, String name) {
		this.type = type;
		this.name = name;
	}

	public int getType() {
		return type;
	}

	public String getName() {
		return name;
	}

	@Override
	public String toString() {
		return "PayEntity [type=" + type + ", name=" + name + "]";
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Write order is int, then string. createFromParcel reads in the same order, and the two
		// must change together.
		dest.writeInt(type);
		dest.writeString(name);
	}

	public static final Parcelable.Creator<PayEntity> CREATOR = new Parcelable.Creator<PayEntity>() {

		@Override
		public PayEntity createFromParcel(Parcel source) {
			return new PayEntity(source.readInt(), source.readString());
		}

		@Override
		public PayEntity[] newArray(int size) {
			return new PayEntity[size];
		}
	};
}
