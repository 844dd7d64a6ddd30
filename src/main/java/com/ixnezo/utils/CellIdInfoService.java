/*
 * Tracks cell location changes through one shared PhoneStateListener held in static fields; a
 * non-null sListener marks tracking as active. Start and stop are synchronized and can be called
 * repeatedly, and startCellIfNecessary starts only when UserManager reports a smart device.
 */
package com.ixnezo.utils;

import android.content.Context;
import android.telephony.CellLocation;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.ixnezo.common.UserManager;

/**
 * 智能开机用的基站跟踪: 有设备开启智能开机时, 跟踪手机所在基站的变化。
 */
public class CellIdInfoService {
    private static TelephonyManager sTelephony;
    private static PhoneStateListener sListener;
    private static String sCurrentCell;

    /** 有开启智能开机的设备时开始跟踪 */
    public static void startCellIfNecessary(Context context, boolean isPhoneUser) {
        if (UserManager.sharedUserManager().hasSmartDev(isPhoneUser)) {
            startCellTrackService(context);
        }
    }

    public static synchronized void startCellTrackService(Context context) {
        if (sListener != null) {
            return;
        }
        sTelephony = (TelephonyManager) context.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
        if (sTelephony == null) {
            return;
        }
        sListener = new PhoneStateListener() {
            @Override
            public void onCellLocationChanged(CellLocation location) {
                // Keeps the text form of the latest location, or null when none is reported.
                sCurrentCell = location != null ? location.toString() : null;
                Log.Comm.d("cell changed: " + sCurrentCell);
            }
        };
        try {
            sTelephony.listen(sListener, PhoneStateListener.LISTEN_CELL_LOCATION);
        } catch (SecurityException e) {
            Log.Comm.e("no permission to track cell location");
            // Cleared when permission is missing, so a later start can try again.
            sListener = null;
        }
    }

    public static synchronized void stopCellTrackService() {
        if (sTelephony != null && sListener != null) {
            sTelephony.listen(sListener, PhoneStateListener.LISTEN_NONE);
        }
        // Reset even if nothing was registered, which leaves the service ready for a fresh start.
        sListener = null;
        sCurrentCell = null;
    }
}
