/*
 * Supplies the linkage UI for camera angles. generatUiData opens the angle page for the first
 * handle and hands back the CameraAngle it was given, parseUiValue renders a horizontal and a
 * vertical angle as text, and item clicks are left unhandled.
 */
package com.galmevo.camera2.lnkg;

import android.os.Bundle;
import android.support.annotation.NonNull;

import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.camera2.R;
import com.galmevo.decouple.lnkg.LnkgUiDataBase;
import com.galmevo.decouple.lnkg.LnkgUiDataGenerator;
import com.galmevo.decouple.lnkg.data.CameraAngle;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.List;

public class CameraAngleGenerator implements LnkgUiDataGenerator {
    @Override
    public LnkgUiDataBase generatUiData(List<Long> handles, Object... extras) {
        // Needs a non-empty handle list and at least two extras, a BaseFragment first and a
        // CameraAngle second; anything else returns null without opening a page.
        if (SysUtils.Arrays.isEmpty(handles) || extras == null || extras.length <= 1) return null;
        if (!(extras[0] instanceof BaseFragment) || !(extras[1] instanceof CameraAngle)) return null;

        BaseFragment fragment = (BaseFragment) extras[0];
        CameraAngle cameraAngle = (CameraAngle) extras[1];
        // Only the first handle is used, even when several are given.
        LnkgCameraAngleFragment.showThisPage(fragment, handles.get(0), cameraAngle);
        return cameraAngle;
    }

    @Override
    public String parseUiValue(List<Long> handle, Integer... states) {
        StringBuffer angle = new StringBuffer();
        if (states == null || states.length < 2) return angle.toString();
        int horAngle = states[0];
        int verAngle = states[1];

        // The sign picks the direction and abs gives the magnitude, so states (30, -15) give the
        // right label with 30, then "、", then the down label with 15; a zero angle counts as left
        // or down.
        angle.append(horAngle > 0 ? ThemeManager.getString(R.string.bsvw_comm_right) : ThemeManager.getString(R.string.bsvw_comm_left))
             .append(SysUtils.Text.format(ThemeManager.getString(R.string.bsvw_comm_angle), Math.abs(horAngle)))
             .append("、")
             .append(verAngle > 0 ? ThemeManager.getString(R.string.bsvw_comm_up) : ThemeManager.getString(R.string.bsvw_comm_down))
             .append(SysUtils.Text.format(ThemeManager.getString(R.string.bsvw_comm_angle), Math.abs(verAngle)));
        return angle.toString();
    }

    @Override
    public boolean onClickUiItem(@NonNull BaseFragment curr, Bundle extras, int paramId) {
        return false;
    }

}
