/*
 * Lets the user choose which of four readings (power, voltage, temperature, humidity) the device
 * LCD shows, held as bits 0 to 3 of a one-byte mask. initDatas reads the mask from the device, and
 * the row click listener edits it locally through configLcdEnable. refreshPageUi draws it through
 * lcdBitEnable. The mask goes back to the device only when the save button passes the ADMIN
 * permission check and the non-empty check, so leaving without saving discards the edits.
 */
package com.galmevo.wuneng.ui;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.BaseListFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.view.dialog.toast.AlertToast;
import com.galmevo.view.recyview.BaseHolder;
import com.galmevo.view.recyview.PaddingItemDecoration;
import com.galmevo.view.recyview.SimpleAdapterHelper;
import com.galmevo.view.recyview.data.SimpleLineData;
import com.galmevo.view.recyview.data.SimpleSelectData;
import com.galmevo.view.recyview.impl.CheckState;
import com.galmevo.view.recyview.impl.IItemClickListener;
import com.galmevo.wukit.permission.PermissionLevel;
import com.galmevo.wukit.permission.PermissionManager;
import com.galmevo.wuneng.R;
import com.galmevo.wuneng.dev.WunengS8Dev;

import java.util.ArrayList;
import java.util.List;

public class WunengLcdMaskFragment extends BaseListFragment {
    /**
     * Bit positions in mLcdMask: power is 0, volt is 1, humidity is 2 (0b10) and temperature is 3
     * (0b11).
     */
    private static final int BIT_INDEX_POWER = 0b0;
    private static final int BIT_INDEX_VOLT = 0b1;
    /** LCD 湿度 */
    private static final int BIT_INDEX_HUMI = 0b10;
    /** LCD 温度 */
    private static final int BIT_INDEX_TEMP = 0b11;

    private WunengS8Dev mWunengS8Dev;
    /** 屏蔽类型 */
    private byte mLcdMask = 0;

    /**
     * 快捷开始此 activity
     * @param parent 前往该 activity 的 fragment
     * @param handle handle
     */
    public static void showThisPage(BaseFragment parent, int handle) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("bf.k.st", true);
        // The handle is stored under "bf.k.handle" so the hosted fragment can resolve its device
        // through mHandle.
        bundle.putInt("bf.k.handle", handle);

        SimpleActivity.startFragment(
                parent.getContext(),
                WunengLcdMaskFragment.class,
                bundle);
    }

    @Override
    protected boolean initDatas() {
        BaseDev baseDev = UiShareData.sApiFactory.getDev(mHandle);
        if (baseDev instanceof WunengS8Dev) {
            mWunengS8Dev = (WunengS8Dev) baseDev;
            // Loading the mask here overwrites any unsaved local edits each time initDatas runs.
            mLcdMask = mWunengS8Dev.getLcdMask();
            return true;
        }

        return false;
    }

    @Override
    protected void initField() {
        mCtrlBarHelper.setTitle(ThemeManager.getString(R.string.wung_item_lcd_title));
        mCtrlBarHelper.addRightTextButton(R.string.bsvw_comm_save, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 判断权限
                if (!PermissionManager.checkPermission(PermissionLevel.ADMIN)) {
                    // A failed permission check returns without saving and keeps the local edits.
                    return;
                }
                handleLcdMaskSave();
            }
        });
    }

    @Override
    protected void initView() {
        super.initView();

        setAdapter(SimpleAdapterHelper.recyclerAdapter());
        // 增加下分割线
        setItemDecoration(new PaddingItemDecoration(getContext()) {
            @Override
            protected int getLPadding() {
                return ThemeManager.getDimens(R.dimen.fmwk_dimen_10);
            }

            @Override
            protected boolean isSameHolder(BaseHolder<?> rawHolder, RecyclerView.ViewHolder recyHolder) {
                // Two select rows count as the same holder kind, so the padded divider rule
                // applies between consecutive checkbox rows; any other pairing falls back to the
                // default rule.
                if (rawHolder instanceof SimpleSelectData.SimpleSelectHolder
                        && recyHolder instanceof SimpleSelectData.SimpleSelectHolder) {
                    return true;
                }
                // 没有匹配上按默认处理
                return super.isSameHolder(rawHolder, recyHolder);
            }
        });
    }

    @Override
    public void refreshPageUi() {
        super.refreshPageUi();

        // The whole list is rebuilt from mLcdMask on every refresh: a grey spacer row, then power,
        // volt, temperature and humidity rows in that order.
        List listData = new ArrayList<>();

        // 增加间隔
        SimpleLineData lineData = new SimpleLineData();
        lineData.setLineHeightPx(ThemeManager.getDimens(R.dimen.fmwk_dimen_20));
        lineData.setBgColorRid(R.color.comm_grayest);
        listData.add(lineData);

        SimpleSelectData selectData;
        // 功率
        selectData = new SimpleSelectData();
        selectData.mItemClickListener = mItemClickListener;
        selectData.title = ThemeManager.getString(R.string.wung_alarm_power);
        // The power row shows BIT_INDEX_POWER and the volt row BIT_INDEX_VOLT. The click listener
        // writes those same bits, so display and edit agree.
        selectData.setChecked(lcdBitEnable(BIT_INDEX_POWER) ? CheckState.ALL_CHECKED : CheckState.ALL_UNCHECKED);
        listData.add(selectData);

        // 电压
        selectData = new SimpleSelectData();
        selectData.mItemClickListener = mItemClickListener;
        selectData.title = ThemeManager.getString(R.string.wung_alarm_volt);
        selectData.setChecked(lcdBitEnable(BIT_INDEX_VOLT) ? CheckState.ALL_CHECKED : CheckState.ALL_UNCHECKED);
        listData.add(selectData);

        // 温度
        selectData = new SimpleSelectData();
        selectData.mItemClickListener = mItemClickListener;
        selectData.title = ThemeManager.getString(R.string.wung_alarm_temp);
        selectData.setChecked(lcdBitEnable(BIT_INDEX_TEMP) ? CheckState.ALL_CHECKED : CheckState.ALL_UNCHECKED);
        listData.add(selectData);

        // 湿度
        selectData = new SimpleSelectData();
        selectData.mItemClickListener = mItemClickListener;
        selectData.title = ThemeManager.getString(R.string.wung_alarm_humi);
        selectData.setChecked(lcdBitEnable(BIT_INDEX_HUMI) ? CheckState.ALL_CHECKED : CheckState.ALL_UNCHECKED);
        listData.add(selectData);

        updateListDatas(listData);
    }

    private IItemClickListener<SimpleSelectData> mItemClickListener = new IItemClickListener<SimpleSelectData>() {
        @Override
        public void onItemClick(View view, SimpleSelectData data) {
            // Any state other than ALL_UNCHECKED counts as checked, so a click on a fully or
            // partly checked row clears it.
            boolean check = data.getChecked() == CheckState.ALL_UNCHECKED;
            data.setChecked(check ? CheckState.ALL_CHECKED : CheckState.ALL_UNCHECKED);
            // 设置 lcd 参数
            if (ThemeManager.getString(R.string.wung_alarm_volt).equals(data.title)) {
                configLcdEnable(BIT_INDEX_VOLT, check);
            } else if (ThemeManager.getString(R.string.wung_alarm_power).equals(data.title)) {
                configLcdEnable(BIT_INDEX_POWER, check);
            } else if (ThemeManager.getString(R.string.wung_alarm_temp).equals(data.title)) {
                configLcdEnable(BIT_INDEX_TEMP, check);
            } else if (ThemeManager.getString(R.string.wung_alarm_humi).equals(data.title)) {
                configLcdEnable(BIT_INDEX_HUMI, check);
            }
            data.notifyDataChanged();
        }
    };

    /**
     * 配置 LCD 打开显示
     * @param bitIndex 索引下标
     * @param checked 是否选中
     */
    private void configLcdEnable(int bitIndex, boolean checked) {
        // Sets or clears one bit and narrows the result back to a byte. Example: mask 0b0001 with
        // bitIndex 2 checked gives 0b0101; unchecking bitIndex 2 again gives 0b0001.
        mLcdMask = (byte) (checked ? (mLcdMask | (1 << bitIndex)) : (mLcdMask & ~(1 << bitIndex)));
    }

    /** 处理 lcd 屏蔽显示的保存 */
    private void handleLcdMaskSave() {
        // 最低四位任意有一个有值即可
        if ((mLcdMask & 0xF) == 0) {
            AlertToast.showAlert(this, ThemeManager.getString(R.string.wung_lcd_value_invalid));
            return;
        }

        // Zero from ctrlLcdMask closes the page. Any other value keeps the page and its edits and
        // shows a failure alert.
        int ret = mWunengS8Dev.ctrlLcdMask(mLcdMask);
        if (0 == ret) {
            finish();
        } else {
            AlertToast.showAlert(this, ThemeManager.getString(R.string.bsvw_comm_fail));
        }
    }

    /**
     * 获取某个位数是否有值
     * @param bitIndex 位数坐标
     * @return true 或者 false
     */
    private boolean lcdBitEnable(int bitIndex) {
        // Example: mask 0b1001 gives true for bits 0 and 3 and false for bits 1 and 2.
        return (mLcdMask & (1 << bitIndex)) != 0;
    }
}
