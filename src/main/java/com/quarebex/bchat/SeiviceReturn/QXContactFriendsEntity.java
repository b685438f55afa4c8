/*
 * Only wraps the nested Friends type, which holds ten string fields and flattens them into a
 * Parcel. The Parcel constructor and writeToParcel must walk the fields in the same order, because
 * a Parcel stores values by position, not by name.
 */
package com.quarebex.bchat.SeiviceReturn;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The old address book reply: a colleague as a Friends entry. Friends is Parcelable, as the old
 * pickers pass lists of them between screens.
 */
public class QXContactFriendsEntity {

	/**
	 * Every field is public and also has a getter and setter, so callers may use either.
	 */
	public static class Friends implements Parcelable {

		public String friendId;
		public String userName;
		public String userAlias;
		public String iconUrl;
		public String voipAccount;
		public String phone;
		public String email;
		public String designer;
		public String departmentName;
		public String sortLetters;

		/**
		 * Builds an empty entry to be filled through the setters or the fields.
		 */
		public Friends() {
		}

		/**
		 * Reads back in exactly the order writeToParcel writes. A field added to one and not the
		 * other, or at a different position, shifts every later value into the wrong field.
		 */
		protected Friends(Parcel in) {
			friendId = in.readString();
			userName = in.readString();
			userAlias = in.readString();
			iconUrl = in.readString();
			voipAccount = in.readString();
			phone = in.readString();
			email = in.readString();
			designer = in.readString();
			departmentName = in.readString();
			sortLetters = in.readString();
		}

		/**
		 * Android finds the Parcel factory through a public static field named CREATOR, so this
		 * name and its modifiers must stay as they are.
		 */
		public static final Creator<Friends> CREATOR = new Creator<Friends>() {
			@Override
			public Friends createFromParcel(Parcel in) {
				return new Friends(in);
			}

			@Override
			public Friends[] newArray(int size) {
				return new Friends[size];
			}
		};

		@Override
		public int describeContents() {
			// Zero means the parcel carries no file descriptors.
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			// writeString accepts null and readString returns null for it, so unset fields survive
			// the round trip.
			dest.writeString(friendId);
			dest.writeString(userName);
			dest.writeString(userAlias);
			dest.writeString(iconUrl);
			dest.writeString(voipAccount);
			dest.writeString(phone);
			dest.writeString(email);
			dest.writeString(designer);
			dest.writeString(departmentName);
			dest.writeString(sortLetters);
		}

		public String getFriendId() {
			return friendId;
		}

		public void setFriendId(String friendId) {
			this.friendId = friendId;
		}

		public String getUserName() {
			return userName;
		}

		public void setUserName(String userName) {
			this.userName = userName;
		}

		public String getUserAlias() {
			return userAlias;
		}

		public void setUserAlias(String userAlias) {
			this.userAlias = userAlias;
		}

		public String getIconUrl() {
			return iconUrl;
		}

		public void setIconUrl(String iconUrl) {
			this.iconUrl = iconUrl;
		}

		public String getVoipAccount() {
			return voipAccount;
		}

		public void setVoipAccount(String voipAccount) {
			this.voipAccount = voipAccount;
		}

		public String getPhone() {
			return phone;
		}

		public void setPhone(String phone) {
			this.phone = phone;
		}

		public String getEmail() {
			return email;
		}

		public void setEmail(String email) {
			this.email = email;
		}

		public String getDesigner() {
			return designer;
		}

		public void setDesigner(String designer) {
			this.designer = designer;
		}

		public String getDepartmentName() {
			return departmentName;
		}

		public void setDepartmentName(String departmentName) {
			this.departmentName = departmentName;
		}

		public String getSortLetters() {
			return sortLetters;
		}

		public void setSortLetters(String sortLetters) {
			this.sortLetters = sortLetters;
		}

	}
}
