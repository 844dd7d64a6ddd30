/*
 * Shows at most one daily tip dialog per local calendar day, cycling through a themed string
 * array. initDialogInfo compares today's formatted date with the stored last-shown day, picks the
 * tip at the stored index into mCurMsg and mCurIdx, and saves the next index and today's day.
 * showDialog checks the user's enable flag, then calls initDialogInfo, then needs a FAQ URL for
 * the same index before building the dialog. Because the two fields are filled only by
 * initDialogInfo, showDialog must run it first. Both a missing URL and the negative button turn
 * the feature off.
 */
package com.galmevo.base.ui.utils;

import android.view.View;

import com.galmevo.base.R;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.cmpg.CmpgWebViewFragment;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.view.dialog.fragment.DailyTipsDialogFragment;
import com.galmevo.view.dialog.fragment.DialogFactory;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.tools.system.SysUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * <p>Description: 提供用户端展示每日提醒所需要的一些功能接口.</p>
 */
public class DailyTipsUtil {

    /**
     * The tip text and its array index chosen by the last successful initDialogInfo call, read by
     * showDialog.
     */
    private String mCurMsg;
    private int mCurIdx;

    private DailyTipsUtil() {}// Do not new the instance,please use newInstance().

    static DailyTipsUtil newInstance(){
        return new DailyTipsUtil();
    }

    private boolean initDialogInfo() {
        // 获取当前时间
        String dateFormat = "yyyy-MM-dd";
        SimpleDateFormat sdf = new SimpleDateFormat(dateFormat, Locale.getDefault());
        String curDate = sdf.format(new Date());
        // 读取上一次显示时间
        String lasdayDate = ShareData.sUserConfigHelper.getDailyTipsDay();
        // 判断两个时间是否相等
        if(curDate.equals(lasdayDate)) {
            // 相等就不用显示了
            return false;
        }
        // 读取提示文案及上次记录的索引
        String[] tipsStrAry = ThemeManager.getStringArray(R.array.bsvw_daily_tips);
        int dailyTipsIdx = ShareData.sUserConfigHelper.getDailyTipsIdx();
        // 如果记录的索引超出范围，就重置为0
        if(dailyTipsIdx >= tipsStrAry.length) {
            // Wraps the cycle. For example, with 5 tips and a stored index of 5, tip 0 is shown
            // and 1 is stored for next time.
            dailyTipsIdx = 0;
        }
        // 获取当前索引对应的文案
        mCurMsg = tipsStrAry[dailyTipsIdx];
        mCurIdx = dailyTipsIdx;
        // 更新提示时间信息
        ShareData.sUserConfigHelper.setDailyTipIdx(dailyTipsIdx + 1);
        // The day and next index are saved before any dialog exists, so this tip counts as shown
        // even if showDialog then returns on an empty URL.
        ShareData.sUserConfigHelper.setDailyTipDay(curDate);
        return true;
    }

    /**
     * 显示每日提醒
     */
    public void showDialog(BaseFragment context) {
        // 是否允许显示每日提示
        if (!ShareData.sUserConfigHelper.getNotifyDailyEnable()) {
            return;
        }
        // 初始化对话框需要使用到的数据
        if (!initDialogInfo()) {
            // 判断是否初始化成功
            return;
        }

        // The URL is looked up by the same index as the message, so the tip text and its detail
        // page stay paired.
        String url = UiShareData.sPrivProvider.getDailyFaqUrl(mCurIdx);
        if (SysUtils.Text.isEmpty(url)) {
            // url 为空，则不再显示
            ShareData.sUserConfigHelper.setNotifyDailyEnable(false);
            return;
        }

        DailyTipsDialogFragment dailyTipsDialog = DialogFactory.buildDailyTipsDialog();
        dailyTipsDialog.setNegatvClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Declining also turns daily tips off for good, not only for today.
                ShareData.sUserConfigHelper.setNotifyDailyEnable(false);
            }
        });
        dailyTipsDialog.setPositvClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 弹出详情页面
                CmpgWebViewFragment.showThisPage(v.getContext(),
                        ThemeManager.getString(R.string.bsvw_dev_setting_faq), url);
            }
        });
        dailyTipsDialog.setMessage(mCurMsg);
        dailyTipsDialog.show(context);
    }
}
