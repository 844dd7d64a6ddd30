/*
 * Click callback that a top entry can carry; it receives the hosting fragment and the gateway
 * device.
 */
package com.galmevo.mcbgw.ui.abs;

import android.support.annotation.NonNull;

import com.galmevo.base.ui.BaseFragment;
import com.galmevo.mcbgw.dev.McbGwDev;

public interface McbGwControlTopClickListener {
	void onClick(@NonNull BaseFragment contextFragment, McbGwDev gwDev);
}
