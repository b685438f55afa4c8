/*
 * Carries a sign-in result between screens as a Parcelable. The string constructor turns the text
 * time into a long once. The Parcel constructor and writeToParcel then move the eight fields in
 * one fixed order.
 */
package com.quarebex.bchat.SeiviceReturn;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

/**
 * The result of a sign-in submit, passed to the result screen: date is the sign time in seconds.
 */
public class SignInSubmitResult implements Parcelable {
	public String userId;
	public long date;
	public String signInId;
	public String signAddress;
	public String longitude;
	public String latitude;
	public String isValid;
	public String isShare;

	public SignInSubmitResult() {
	}

	/**
	 * date is the sign time in seconds as text; empty text gives 0.
	 */
	public SignInSubmitResult(String userId, String date, String signInId, String signAddress,
			String longitude, String latitude, String isValid, String isShare) {
		this.userId = userId;
		// Trim strips surrounding spaces, so " 42 " gives 42, and null or "" gives 0. Text that is
		// only spaces, or not digits, still reaches parseLong and throws NumberFormatException.
		this.date = TextUtils.isEmpty(date) ? 0L : Long.parseLong(date.trim());
		this.signInId = signInId;
		this.signAddress = signAddress;
		this.longitude = longitude;
		this.latitude = latitude;
		this.isValid = isValid;
		this.isShare = isShare;
	}

	/**
	 * Must read in the same order writeToParcel writes, with date as the only long, in second
	 * place.
	 */
	protected SignInSubmitResult(Parcel in) {
		userId = in.readString();
		date = in.readLong();
		signInId = in.readString();
		signAddress = in.readString();
		longitude = in.readString();
		latitude = in.readString();
		isValid = in.readString();
		isShare = in.readString();
	}

	public static final Creator<SignInSubmitResult> CREATOR = new Creator<SignInSubmitResult>() {
		@Override
		public SignInSubmitResult createFromParcel(Parcel in) {
			return new SignInSubmitResult(in);
		}

		@Override
		public SignInSubmitResult[] newArray(int size) {
			return new SignInSubmitResult[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(userId);
		// The long goes in the second slot, matching readLong in the Parcel constructor.
		dest.writeLong(date);
		dest.writeString(signInId);
		dest.writeString(signAddress);
		dest.writeString(longitude);
		dest.writeString(latitude);
		dest.writeString(isValid);
		dest.writeString(isShare);
	}
}
