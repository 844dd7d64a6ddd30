/*
 * Summary dialog of two energy totals, each with the time its count began, plus a clear button.
 * Setters store power and time values. getContentView builds the views, and initElecData formats
 * the values into kWh text and a start-time label. The second total's section is shown only once
 * setSingleData has been called. Clearing needs admin permission, runs the caller's listener, then
 * zeroes and redraws the period total.
 */
package com.galmevo.electric.ui;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.electric.R;
import com.galmevo.view.dialog.fragment.BaseDialogFragment;
import com.galmevo.wukit.permission.PermissionLevel;
import com.galmevo.wukit.permission.PermissionManager;
import com.galmevo.wukit.tools.bs_logic.BsLogicUtils;
import com.galmevo.wukit.tools.system.SysUtils;

public class ElecStaticDialog extends BaseDialogFragment implements View.OnClickListener {
    private TextView mTxtPeriodPower = null;
    private TextView mTxtPeriodTime = null;
    private TextView mTxtSinglePower = null;
    private TextView mTxtSingleTime = null;
    private LinearLayout mLlSingleContainer = null;

    private int periodPower = 0;
    private int periodTime = 0;
    private int singlePower = 0;
    private int singleTime = 0;

    /**
     * Turned on by setSingleData and never turned off; decides whether the single section is
     * visible.
     */
    private boolean mConfigSingle = false;
    private View.OnClickListener mClearListener = null;

    public static ElecStaticDialog buildElecStaticDialog(View.OnClickListener clearClick) {
        ElecStaticDialog dialog = new ElecStaticDialog();
        dialog.setOnClickClearListener(clearClick);
        dialog.setTitle(ThemeManager.getString(R.string.elec_power_static_title));
        dialog.setPositiveMsg(ThemeManager.getString(R.string.bsvw_comm_well), null);
        // Not cancelable, so the dialog is closed through its buttons.
        dialog.setCancelable(false);
        return dialog;
    }

    /**
     * A start time of 0 is replaced by the current UTC time, so a cleared total reads as starting
     * now. The result is the month-day time followed by the themed "to now" text.
     */
    private String getPowerTimeDesc(int startTime) {
        int utcTime = startTime;
        if(utcTime == 0) {
            utcTime = SysUtils.Time.getUtcTime();
        }
        String localTime = SysUtils.Time.getFormatTime("MM-dd HH:mm", utcTime);
        return localTime + " - " + ThemeManager.getString(R.string.elec_to_now);
    }

    private void initElecData() {
        // Power values go through formatKwh, and the themed kWh unit is appended.
        String period = BsLogicUtils.Business.formatKwh(periodPower) + ThemeManager.getString(R.string.elec_unit_kwh);
        mTxtPeriodPower.setText(period);
        String single = BsLogicUtils.Business.formatKwh(singlePower) + ThemeManager.getString(R.string.elec_unit_kwh);
        mTxtSinglePower.setText(single);
        mTxtPeriodTime.setText(getPowerTimeDesc(periodTime));
        // The single time text is only filled when its section is made visible.
        if(mConfigSingle) {
            mLlSingleContainer.setVisibility(View.VISIBLE);
            mTxtSingleTime.setText(getPowerTimeDesc(singleTime));
        } else {
            mLlSingleContainer.setVisibility(View.GONE);
        }
    }

    @Override
    protected View getContentView(LayoutInflater inflater, ViewGroup container) {
        LinearLayout view = (LinearLayout) inflater.inflate(R.layout.elec_dialog_power_static_detail, null);
        view.setBackgroundColor(ThemeManager.getColor(mColorBgRid));
        view.setClickable(true);
        view.findViewById(R.id.view_elec_line).setBackgroundColor(ThemeManager.getColor(mColorLineRid));
        mLlSingleContainer = (LinearLayout) view.findViewById(R.id.ll_elec_single);
        mTxtPeriodPower = (TextView) view.findViewById(R.id.txt_elec_period_power);
        mTxtPeriodTime = (TextView) view.findViewById(R.id.txt_elec_period_time);
        mTxtSinglePower = (TextView) view.findViewById(R.id.txt_elec_single_power);
        mTxtSingleTime = (TextView) view.findViewById(R.id.txt_elec_single_time);
        Button btnClear = (Button) view.findViewById(R.id.btn_elec_clear_power);
        btnClear.setOnClickListener(this);

        // Values set before the view is built are shown here; setters called later do not refresh
        // the text.
        initElecData();
        return view;
    }

    public void setOnClickClearListener(View.OnClickListener clearListener) {
        this.mClearListener = clearListener;
    }

    public void setPeriodData(int power, int time) {
        this.periodPower = power;
        this.periodTime = time;
    }

    public void setSingleData(int power, int time) {
        this.singlePower = power;
        this.singleTime = time;
        mConfigSingle = true;
    }

    @Override
    protected boolean initArguments(@NonNull Bundle bundle) {
        return true;
    }

    @Override
    public void onClick(View view) {
        // Without admin permission nothing is cleared and the listener is not called.
        if(!PermissionManager.checkPermission(PermissionLevel.ADMIN)){
            return;
        }

        if(mClearListener != null) {
            mClearListener.onClick(view);
        }
        // Only the period total is reset locally, and the single total keeps its values. A time of
        // 0 makes the label show the current time.
        periodTime = 0;
        periodPower = 0;
        initElecData();
    }
}
