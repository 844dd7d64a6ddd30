package com.galmevo.rf.lock.youtai;

import com.galmevo.rf.lock.DoorLockControlActivity;

/**
 * The youtai lock's control panel (also its group panel). The youtai lock reports the RF door
 * lock's data (RFDoorLockInfo) and takes its commands, so its panel is the RF door lock's.
 */
public class YtLockControlActivity extends DoorLockControlActivity {
}
