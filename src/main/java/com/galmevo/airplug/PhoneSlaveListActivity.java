/*
 * Phone users' device list; its handler field is the same object as its parent's.
 */
package com.galmevo.airplug;

import android.os.Handler;

/**
 * 手机用户的设备列表，即{@link AirPlugListActivty}
 */
public class PhoneSlaveListActivity extends AirPlugListActivty {
    public static final Handler showUpgradeHandler = AirPlugListActivty.showUpgradeHandler;
}
