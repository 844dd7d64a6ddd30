/*
 * Adds no behavior to its parent list and re-exposes the parent's upgrade handler under this class
 * name.
 */
package com.galmevo.airplug;

import android.os.Handler;

/**
 * 支持分组时的设备列表，即{@link AirPlugListActivty}
 */
public class WujiaListActivity extends AirPlugListActivty {
    public static final Handler showUpgradeHandler = AirPlugListActivty.showUpgradeHandler;
}
