/*
 * Serializable payload for one local alarm notification. The Builder fills its fields, and create
 * returns the message only if it has an icon, a title and a message. LocalNotificationManager
 * stores it in a Bundle, which NotificationBroadcastReceiver reads back on tap to choose the page
 * to open.
 */
package com.galmevo.base.notification;

import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;

import com.galmevo.base.R;
import com.galmevo.base.api.BaseDev;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.wukit.tools.Log;
import com.galmevo.wukit.tools.system.SysUtils;

import java.io.Serializable;

public final class NotificationMessage implements Serializable {
	String mMsg;
	@DrawableRes
	int mIconRes;
	String mTitle;
	int mHandle;
	String mGotoPage;
	String mGotoChildPage;
	long mSn;
	String mGotoTabItemName;

	private NotificationMessage() {}

	/**
	 * True when the icon is 0 or the title or message is empty; create refuses such a message.
	 */
	boolean isInvalid() {
		return mIconRes == 0 || SysUtils.Text.isEmpty(mTitle) || SysUtils.Text.isEmpty(mMsg);
	}

	@Override
	public String toString() {
		return "sn=" + mSn + ", handle=" + mHandle + ", title=" + mTitle +
				", iconRes=" + mIconRes + ", msg=" + mMsg + ", page=" + mGotoPage +
				", pageChild=" + mGotoChildPage + ", pageTabName=" + mGotoTabItemName;
	}

	public static class Builder {
		private NotificationMessage mMessage;

		/**
		 * Starts with the common notification icon and the formatted default alarm title, so only
		 * the message text must be set before create succeeds.
		 */
		private Builder() {
			mMessage = new NotificationMessage();
			mMessage.mIconRes = R.drawable.bsvw_notification_com_ic;
			mMessage.mTitle = String.format(ThemeManager.getString(R.string.bsvw_notification_alarm_format_title),
					ThemeManager.getString(R.string.bsvw_notification_alarm_title));
		}

		public Builder(@NonNull BaseDev dev) {
			this();

			mMessage.mSn = dev.getSn();
			mMessage.mHandle = dev.getHandle();
		}

		/**
		 * Copies every field into a new instance, so later setters don't alter the source. A null
		 * source yields the same defaults as a fresh builder, with empty routing fields.
		 */
		public Builder(NotificationMessage copy) {
			if (copy == null) {
				copy = new NotificationMessage();
				copy.mIconRes = R.drawable.bsvw_notification_com_ic;
				copy.mTitle = String.format(ThemeManager.getString(R.string.bsvw_notification_alarm_format_title),
						ThemeManager.getString(R.string.bsvw_notification_alarm_title));
			}

			mMessage = new NotificationMessage();
			mMessage.mMsg = copy.mMsg;
			mMessage.mIconRes = copy.mIconRes;
			mMessage.mTitle = copy.mTitle;
			mMessage.mHandle = copy.mHandle;
			mMessage.mGotoPage = copy.mGotoPage;
			mMessage.mGotoChildPage = copy.mGotoChildPage;
			mMessage.mSn = copy.mSn;
			mMessage.mGotoTabItemName = copy.mGotoTabItemName;
		}

		/**
		 * Logs the fields and returns null when invalid. Otherwise it returns the builder's own
		 * instance, so setters called on this builder afterwards change the returned message.
		 */
		public NotificationMessage create() {
			if (mMessage.isInvalid()) {
				Log.Clib.e("invalid alarm message:" + mMessage.toString());
				return null;
			}

			return mMessage;
		}

		/**
		 * Pages are stored by fully qualified class name; null clears the field.
		 */
		public Builder setGotoPage(Class goPage) {
			mMessage.mGotoPage = goPage != null ? goPage.getName() : null;
			return this;
		}

		public Builder setGotoTabChildPage(Class goTabPage) {
			mMessage.mGotoChildPage = goTabPage != null ? goTabPage.getName() : null;
			return this;
		}

		public Builder setGotoTabItemName(String gotoTabItemName) {
			mMessage.mGotoTabItemName = gotoTabItemName;
			return this;
		}

		public Builder setHandle(int hdl) {
			mMessage.mHandle = hdl;
			return this;
		}

		public Builder setIcon(@DrawableRes int iconRes) {
			mMessage.mIconRes = iconRes;
			return this;
		}

		public Builder setMsg(String msg) {
			mMessage.mMsg = msg;
			return this;
		}

		public Builder setSn(long sn) {
			mMessage.mSn = sn;
			return this;
		}

		public Builder setTitle(String title) {
			mMessage.mTitle = title;
			return this;
		}
	}
}
