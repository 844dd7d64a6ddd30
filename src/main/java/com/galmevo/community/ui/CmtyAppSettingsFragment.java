/*
 * Settings page that rebuilds its whole list in refreshPageUi from builder methods, adding each
 * item only when its builder returns one. Some items come from the shared private provider. A
 * hidden server setting appears once the "other" title has been tapped quickly more than five
 * times. mShowMoreItem records that and keeps it shown across later refreshes, while a slow tap
 * resets the tap counter.
 */
package com.galmevo.community.ui;

import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;

import com.galmevo.base.api.UiShareData;
import com.galmevo.base.cmpg.CmpgAppSettingsFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.community.R;
import com.galmevo.community.api.CmntyApiFactory;
import com.galmevo.community.api.CmntyUserInterface;
import com.galmevo.community.ui.gesture.CmtyGestureCreateFragment;
import com.galmevo.community.ui.gesture.CmtyGestureSettingFragment;
import com.galmevo.community.ui.gesture.CmtyLogicUiUtil;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.recyview.data.SimpleBtnData;
import com.galmevo.view.recyview.data.SimpleCheckData;
import com.galmevo.view.recyview.data.SimpleExpChildData;
import com.galmevo.view.recyview.data.SimpleNextData;
import com.galmevo.view.recyview.data.SimpleTextData;
import com.galmevo.view.recyview.impl.IItemClickListener;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.tools.bs_logic.BsLogicUtils;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * 设置界面
 *
 */

public class CmtyAppSettingsFragment extends CmpgAppSettingsFragment {
    // 点击设置性事件间隔时间
    private final static int DONAME_CLICK_SPACE = 1500;
    // 触发次数
    private final static int DONAME_SETTING_MAX = 5;

    // 是否显示隐藏的服务器设置项
    private boolean mShowMoreItem = false;
    // 彩蛋触发次数
    private int mDonameSetEgg = 0;

    /**
     * Display group: a title, the original-name check item saved straight to user config, and an
     * optional daily-notification item from the provider. Because the first two items are always
     * added, the list is never empty.
     */
    protected List<BaseHolderData> buildDisplayItems() {
        List<BaseHolderData> itemsData = new ArrayList<>();

        // 显示设置
        itemsData.add(buildTipsItem(ThemeManager.getString(R.string.bsvw_setting_display)));
        // 显示用户自定义设备名称
        itemsData.add(buildCheckItem(ThemeManager.getString(R.string.bsvw_dev_use_org_name),
                ThemeManager.getString(R.string.bsvw_dev_use_org_name_desc),
                ShareData.sUserConfigHelper.getOrgNameEnable(),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A click from a view that is not a CheckBox counts as unchecked and saves
                        // false.
                        boolean check = v instanceof CheckBox && ((CheckBox) v).isChecked();
                        ShareData.sUserConfigHelper.setOrgNameEnable(check);
                    }
                }
        ));

        SimpleCheckData notifyDaily = UiShareData.sPrivProvider.getNotifyDailyItem();
        if (notifyDaily != null) {
            itemsData.add(notifyDaily);
        }

        return itemsData;
    }

    /**
     * 构建DoName设置项
     * <p>
     * 快速连续点击“其他”分组标题超过5次后，展示服务器设置栏目
     * </p>
     *
     * @return {@link BaseHolderData}
     */
    protected BaseHolderData buildDoNameSettingItem() {
        // Non-null only after the tap sequence has set mShowMoreItem; refreshPageUi skips a null
        // result.
        if (mShowMoreItem) {
            return UiShareData.sPrivProvider.getServerDoNameHideItem(getContext());
        }
        return null;
    }

    /**
     * 获取手势设置项
     *
     * @return {@link SimpleNextData}
     */
    protected SimpleNextData buildGestureItem() {
        // 已设置用户名和邮箱且非弱用户时才能设置手势密码
        CmntyUserInterface user = ((CmntyApiFactory) UiShareData.sApiFactory).getLnkgInterface();
        // The gesture item is hidden when there is no user, when the name or email is empty, or
        // when the user is weak.
        if (user == null || TextUtils.isEmpty(user.getUserName()) || TextUtils.isEmpty(user.getEmail())
                || user.isWeakUser()) {
            return null;
        }

        // The status text is read when the item is built, so it shows the state as of the last
        // refreshPageUi.
        String gestureStatus = CmtyLogicUiUtil.getInstance().getGestureEnable() ? ThemeManager.getString(R.string.bsvw_gesture_enable) :
                ThemeManager.getString(R.string.bsvw_gesture_disable);
        return buildNextItem(ThemeManager.getString(R.string.bsvw_setting_gesture), gestureStatus,
                new IItemClickListener<SimpleNextData>() {
                    @Override
                    public void onItemClick(View v, SimpleNextData data) {
                        // With no stored gesture password, a click opens password creation;
                        // otherwise it opens the gesture settings page.
                        if (TextUtils.isEmpty(CmtyLogicUiUtil.getInstance().getGesturePwd())) {
                            SimpleActivity.startFragment(getContext(), CmtyGestureCreateFragment.class);
                        } else {
                            SimpleActivity.startFragment(getContext(), CmtyGestureSettingFragment.class);
                        }
                    }
                });
    }

    /**
     * 另外的分组名称
     * <p>
     * 快速连续点击此标题多次后，显示隐藏的服务器设置栏目
     * </p>
     *
     * @return {@link SimpleTextData}
     */
    protected SimpleTextData buildHideOtherTitleItem() {
        SimpleTextData tipsItem = buildTipsItem(ThemeManager.getString(R.string.bsvw_setting_other));
        // Each refresh creates a new listener, but the counter and flag are fragment fields, so
        // they carry across rebuilds.
        tipsItem.mItemClickListener = new IItemClickListener() {
            @Override
            public void onItemClick(View v, BaseHolderData data) {
                // When clickInTime(1500) reports false, the count restarts at zero and this tap is
                // not counted.
                if (!BsLogicUtils.IntervalTime.clickInTime(DONAME_CLICK_SPACE)) {
                    mDonameSetEgg = 0;
                    return;
                }

                // Pre-increment means the sixth counted tap (6 > 5) reveals the item. Every later
                // quick tap refreshes the page again, because the flag stays true and the count
                // keeps growing.
                if (++mDonameSetEgg > DONAME_SETTING_MAX) {
                    mShowMoreItem = true;
                    refreshPageUi();
                }
            }
        };

        return tipsItem;
    }

    /**
     * 网络检测设置项
     *
     * @return {@link List}
     */
    protected @Nullable
    List<BaseHolderData> buildNetworkDetectItems() {
        List<BaseHolderData> items = UiShareData.sPrivProvider
                .getDetectNetworkItems(getContext(),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // A click on a detection item rebuilds the whole page so its new
                                // state shows.
                                refreshPageUi();
                            }
                        });
        // Provider items are placed after a network-detect title. Null is returned instead of an
        // empty list, so the caller skips the whole group.
        if (!SysUtils.Arrays.isEmpty(items)) {
            List<BaseHolderData> datas = new ArrayList<>();
            // 网络检测
            datas.add(buildTipsItem(ThemeManager.getString(R.string.bsvw_setting_network_detect)));
            datas.addAll(items);
            return datas;
        }
        return null;
    }

    /**
     * 重新构建设置列表
     */
    @Override
    public void refreshPageUi() {
        // The parent refresh runs first; this method then replaces the entire list.
        super.refreshPageUi();

        // 重新构建列表
        List<BaseHolderData> itemList = new LinkedList<>();
        // 0.添加控制反馈分组名称
        itemList.add(buildTipsItem(ThemeManager.getString(R.string.bsvw_setting_control_feedback)));
        // 1.添加声音设置
        SimpleCheckData voiceItem = buildVoiceItem();
        if (voiceItem != null) {
            itemList.add(voiceItem);
        }
        // 2.添加震动设置
        SimpleCheckData vibrateItem = buildVibrateItem();
        if (vibrateItem != null) {
            itemList.add(vibrateItem);
        }
        // 3.显示设置项
        List<BaseHolderData> displayItems = buildDisplayItems();
        if (!SysUtils.Arrays.isEmpty(displayItems)) {
            itemList.addAll(displayItems);
        }

        // 温度单位：摄氏度
        itemList.add(buildTipsItem(ThemeManager.getString(R.string.bsvw_setting_temp_unit)));
        SimpleExpChildData unitCen = buildTempCenItem();
        if (unitCen != null) {
            itemList.add(unitCen);
        }
        // 华氏度
        SimpleExpChildData unitFah = buildTempFahItem();
        if (unitFah != null) {
            itemList.add(unitFah);
        }
        // 语言切换
        List<SimpleExpChildData> languages = buildLanguageItems();
        // Languages appear only with at least two choices, since a single language leaves nothing
        // to switch to.
        if (!SysUtils.Arrays.isEmpty(languages) && languages.size() > 1) {
            itemList.add(buildTipsItem(ThemeManager.getString(R.string.bsvw_setting_language)));
            // 添加语言切换数据
            itemList.addAll(languages);
        }
        // 网络检测
        List<BaseHolderData> networkDetectItems = buildNetworkDetectItems();
        if (!SysUtils.Arrays.isEmpty(networkDetectItems)) {
            itemList.addAll(networkDetectItems);
        }
        // 手势密码
        SimpleNextData gestureItem = buildGestureItem();
        if (gestureItem != null) {
            itemList.add(gestureItem);
        }
        // 隐藏设置
        SimpleTextData hideotherItem = buildHideOtherTitleItem();
        if (hideotherItem != null) {
            itemList.add(hideotherItem);
        }

        // 意见反馈
        SimpleNextData feedbackItem = buildFeedBackItem();
        if (feedbackItem != null) {
            itemList.add(feedbackItem);
        }
        // app软件赞赏
        SimpleNextData praiseItem = buildPraiseItem();
        if (praiseItem != null) {
            itemList.add(praiseItem);
        }
        // 关于我们
        SimpleNextData aboutUsItem = buildAboutUsItem();
        if (aboutUsItem != null) {
            itemList.add(aboutUsItem);
        }
        // 服务器地址设置
        BaseHolderData dohideItem = buildDoNameSettingItem();
        if (dohideItem != null) {
            itemList.add(dohideItem);
        }
        // 退出登陆
        SimpleBtnData exitBtn = buildExitBtnItem();
        if (exitBtn != null) {
            itemList.add(exitBtn);
        }
        // The assembled list replaces the displayed data in one call.
        updateListDatas(itemList);
    }
}
