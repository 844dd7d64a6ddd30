/*
 * Maps native upgrade events to the kit event codes declared here. Every event it does not map
 * returns -2.
 */
package com.galmevo.wukit.upgrade;

import com.galmevo.wukit.event.BaseClibEventMapper;

/**
 * 升级事件映射
 */
public class UpgradeEventMapper extends BaseClibEventMapper {
	public static final int PROGRESS_MAX = 100;
	public static final int PROGRESS_MIN = 0;
	public static final int KIT_DEV_UPGRADE_READY = 101;
	public static final int KIT_DEV_UPGRADE_DOWNLOAD_PROGRESS = 102;
	public static final int KIT_DEV_UPGRADE_DOWNLOAD_FAILED = 103;
	public static final int KIT_DEV_UPGRADE_IMAGE_READY = 104;
	public static final int KIT_DEV_UPGRADE_PROGRESS = 105;
	public static final int KIT_DEV_UPGRADE_SUCCESS = 106;
	public static final int KIT_DEV_UPGRADE_FAILED = 107;
	public static final int KIT_MCB_SLAVE_UPGRADE_SUCCESS = 108;
	public static final int KIT_MCB_SLAVE_UPGRADE_DOWNLOAD_FAILED = 109;

	public UpgradeEventMapper(String name) {
		super(name);
	}

	public UpgradeEventMapper(String name, int eventMin, int eventMax) {
		super(name, eventMin, eventMax);
	}

	@Override
	public int doMapEvent(int clibEvent, int retErr) {
		// The initial -1 is replaced on every path through the switch.
		int evt = -1;
		switch (clibEvent) {
		// Event 39 carries progress in retErr: 0 to 99 gives 105, 100 or more gives 106, and a
		// negative value stays -2.
		case 39:
			// 升级进度，满进度视为升级成功
			evt = -2;
			if (retErr >= PROGRESS_MIN && retErr < PROGRESS_MAX) {
				evt = KIT_DEV_UPGRADE_PROGRESS;
			}
			if (retErr >= PROGRESS_MAX) {
				evt = KIT_DEV_UPGRADE_SUCCESS;
			}
			break;
		case 34:
			evt = KIT_DEV_UPGRADE_READY;
			break;
		case 37:
			evt = KIT_DEV_UPGRADE_SUCCESS;
			break;
		case 38:
			evt = KIT_DEV_UPGRADE_FAILED;
			break;
		case 82:
			evt = KIT_MCB_SLAVE_UPGRADE_SUCCESS;
			break;
		default:
			evt = -2;
			break;
		}

		return evt;
	}

	@Override
	public int mapError(int clibEvent, int retErr) {
		// Only event 39 passes retErr through, so listeners receive the progress value; every
		// other event reports 0.
		if (clibEvent == 39) {
			return retErr;
		} else {
			return 0;
		}
	}

}
