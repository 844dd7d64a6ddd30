/*
 * Connects the common air-conditioner feature to native code and builds its settings rows and
 * room-status text. init runs jniInitModule and then fills mClassCopyInfos with one copy
 * descriptor per data class that the native methods exchange. getJniClass hands out that same
 * list, so it is empty until init has run. The static builders read the device's ClibCmacInfo
 * through an ICommonAirconCtrl and return null when a feature is absent. Their click listeners
 * check admin permission, change the shared info objects and send the change back through the same
 * ICommonAirconCtrl. The two generate methods build temperature and humidity strings with inline
 * icons.
 */
package com.galmevo.commonaircon;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.CheckBox;

import com.galmevo.base.api.impl.DefaultDevSettingImpl;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.commonaircon.data.ClibCmac24HourRecord;
import com.galmevo.commonaircon.data.ClibCmacInfo;
import com.galmevo.commonaircon.data.ClibCmacIrKey;
import com.galmevo.commonaircon.data.ClibCmacIrtBrands;
import com.galmevo.commonaircon.data.ClibCmacIrtMatchItem;
import com.galmevo.commonaircon.data.ClibCmacIrtTryItem;
import com.galmevo.commonaircon.data.ClibCmacPair;
import com.galmevo.commonaircon.data.ClibCmacSCT;
import com.galmevo.commonaircon.data.ClibCmacSTC;
import com.galmevo.commonaircon.data.ClibCmacSTCPoint;
import com.galmevo.commonaircon.ui.CmacSmartTempFragment;
import com.galmevo.commonaircon.ui.CmacTempCurveFragment;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.recyview.data.SimpleCheckData;
import com.galmevo.view.recyview.data.SimpleExpChildData;
import com.galmevo.view.recyview.data.SimpleExpandData;
import com.galmevo.view.recyview.impl.IItemClickListener;
import com.galmevo.view.span.VerticalImageSpan;
import com.galmevo.wukit.ModuleInterface;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.data.ClassCopyInfo;
import com.galmevo.wukit.permission.PermissionLevel;
import com.galmevo.wukit.permission.PermissionManager;
import com.galmevo.wukit.tools.JniUtil;
import com.galmevo.wukit.tools.LanguageManager;
import com.galmevo.wukit.tools.Log;

import java.util.ArrayList;
import java.util.List;

public class CommAirconModule implements ModuleInterface {
    /**
     * The name moduleName reports for this module.
     */
    private static final String NAME = "module_comm_aircon";
    /**
     * Filled by init and returned by getJniClass as the same list object, not a copy.
     */
    private ArrayList<ClassCopyInfo> mClassCopyInfos = new ArrayList<ClassCopyInfo>();

    /**
     * Called once at the start of init, before any class descriptor is added.
     */
    private static native int jniInitModule();
    /**
     * 外干机匹配状态相关
     **/
    public static native int jniGetCmacMatchStat(@NonNull ClibCmacPair pair, String devSn, int devId);
    /**
     * 控制空调-智能温控器
     * */
    public static native int jniCtrlSmartTemp(
            int devId, boolean isSmartTemp, String devSn, ClibCmacSCT smartCfg);
    /**
     * 控制智能温控器的温度控制点
     * */
    public static native int jniCtrlTempCurve(
            int devId, boolean isClip, String devSn, ClibCmacSTC tempCurve);

    /**
     * Description 控制童锁
     */
    public static native int jniCtrlChildLockStat(int devId, boolean isChildOn, byte mode);

    /**
     * 获取红外学习状态
     * @param devSn
     */
    public static native ClibCmacIrtMatchItem[] jniCmacGetMatchStep(String devSn);

    /**
     * 开始匹配
     * @param devId 设备句柄
     * @return 0成功，发送成功，非零数请查看 iot相关错误码定义
     */
    public static native int jniCmacMatchStart(int devId);

    /**
     * 停止红外匹配
     * @param devId 设备句柄
     * @return 0成功，发送成功，非零数请查看 iot相关错误码定义
     */
    public static native int jniCmacMatchStop(int devId);

    /**
     * 红外指令学习，对红外头学习某个红外键值
     * @param devId 设备句柄
     * @param keyId 红外键值Id，每个红外产品按规则定义
     * @param keyName 红外键值描述，仅用标识显示
     * @return 0成功，发送成功，非零数请查看 iot相关错误码定义
     */
    public static native int jniCmacIrtLearn(int devId, int keyId, @NonNull String keyName);

    /**
     * 保存红外学习的键值
     * @param devId 设备句柄
     * @param keyId 红外键值Id，每个红外产品按规则定义
     * @param keyName 红外键值描述，仅用标识显示
     * @return 0成功，发送成功，非零数请查看 iot相关错误码定义
     */
    public static native int jniCmacIrtSave(int devId, int keyId, @NonNull String keyName);

    /**
     * 删除红外学习的键值
     * @param devId 设备句柄
     * @param keyId 红外键值Id，每个红外产品按规则定义
     * @return 0成功，发送成功，非零数请查看 iot相关错误码定义
     */
    public static native int jniCmacIrtKeyDelete(int devId, int keyId);

    /**
     * 试探发送某一键值
     * @param devId 设备句柄
     * @param keyId 红外键值Id，每个红外产品按规则定义
     * @return 0成功，发送成功，非零数请查看 iot相关错误码定义
     */
    public static native int jniCmacIrtKeyTry(int devId, int keyId);

    /**
     * 停止试探发送
     * @param devId 设备句柄
     * @return 0成功，发送成功，非零数请查看 iot相关错误码定义
     */
    public static native int jniCmacIrtKeyStop(int devId);

    /**
     * 获取各个类型对应的品牌列表枚举。
     * @param devSn 设备序列号
     * @param obj 以对象的形式传输的brand当前枚举信息
     * @return 0成功，发送成功，非零数请查看 iot相关错误码定义
     */
    public static native int jniCmacGetBrandList(String devSn, ClibCmacIrtBrands obj);

    /**
     * 拉取品牌列表
     * @param type 品牌列表类型
     * @return 0成功，发送成功，非零数请查看 iot相关错误码定义
     */
    public static native int jniCmacQueryBrandList(byte type);

    /**
     * 开始匹配
     * @return 0成功，发送成功，非零数请查看 iot相关错误码定义
     */
    public static native int jniCmacStartIrtMatch(byte brandId, String devId);

    @Override
    public ArrayList<ClassCopyInfo> getJniClass() {
        // Returns the live list, so a caller that reads it before init gets an empty list.
        return mClassCopyInfos;
    }

    @Override
    public void run() {

    }

    @Override
    public String moduleName() {
        return NAME;
    }

    @Override
    public void procCompatible(String s) {

    }

    @Override
    public int init() {
        // The native result is discarded, and init returns 0 whatever jniInitModule reports.
        jniInitModule();
        // Adds ten descriptors, one for each data class passed across the native boundary.
        mClassCopyInfos.add(JniUtil.getCopyInfo(ClibCmacInfo.class));
        mClassCopyInfos.add(JniUtil.getCopyInfo(ClibCmac24HourRecord.class));
        mClassCopyInfos.add(JniUtil.getCopyInfo(ClibCmacSCT.class));
        mClassCopyInfos.add(JniUtil.getCopyInfo(ClibCmacSTC.class));
        mClassCopyInfos.add(JniUtil.getCopyInfo(ClibCmacSTCPoint.class));
        mClassCopyInfos.add(JniUtil.getCopyInfo(ClibCmacPair.class));
        mClassCopyInfos.add(JniUtil.getCopyInfo(ClibCmacIrKey.class));
        mClassCopyInfos.add(JniUtil.getCopyInfo(ClibCmacIrtBrands.class));
        mClassCopyInfos.add(JniUtil.getCopyInfo(ClibCmacIrtMatchItem.class));
        mClassCopyInfos.add(JniUtil.getCopyInfo(ClibCmacIrtTryItem.class));
        return 0;
    }

    @Override
    public void release() {

    }

    /**
     * Builds the three child rows in the fixed order off, all and power-only, and marks the one
     * whose index equals selectModel as selected. For example, selectModel 2 selects only the
     * third row. A value outside 0 to 2 leaves every row unselected.
     */
    private static SimpleExpChildData[] buildChildItems(byte selectModel) {
        SimpleExpChildData enable_unmatch = buildExpChildItem(ThemeManager.getString(R.string.cmac_childlock_desp_short_off), ThemeManager.getString(R.string.cmac_childlock_desp_off), selectModel == 0);
        SimpleExpChildData enable_all = buildExpChildItem(ThemeManager.getString(R.string.cmac_childlock_desp_short_all), ThemeManager.getString(R.string.cmac_childlock_desp_all), selectModel == 1);
        SimpleExpChildData enable_power = buildExpChildItem(ThemeManager.getString(R.string.cmac_childlock_desp_short_power), ThemeManager.getString(R.string.cmac_childlock_desp_power), selectModel == 2);
        return new SimpleExpChildData[]{enable_unmatch, enable_all, enable_power};
    }

    /**
     * 构建一个童锁控制项。
     *
     * @param dataSettings 设备设置对象，控制成功后用于刷新当前项
     * @param expand 是否要展开
     * @param clickListener 外部需要监听点击事件则传递此参数
     * @param commonAirconCtrl 通用空调接口对象
     * @return 返回一个简单的展开数据，不支持童锁时返回null
     */
    public static SimpleExpandData buildChildLockItem(final DefaultDevSettingImpl dataSettings,
                                               boolean expand,
                                               IItemClickListener<BaseHolderData> clickListener,
                                               @NonNull final ICommonAirconCtrl commonAirconCtrl) {
        // Returns null from the app-wide config check before the device info is touched.
        if (!ShareData.sAppConfigHelper.getChildLockSupport())
            return null;

        final ClibCmacInfo cmacInfo = commonAirconCtrl.getCmacInfo();
        // Also returns null when the controller has no device info or the device reports no
        // child-lock support.
        if (cmacInfo == null || !cmacInfo.isSupportChildLock())
            return null;

        // The cached mode decides which child row starts out selected.
        byte currentModel = cmacInfo.getChildLockMode();
        SimpleExpandData expandData = buildExpandItem(ThemeManager.getString(
                R.string.cmac_childlock_title), expand, clickListener, new IItemClickListener<SimpleExpChildData>() {
            // Runs when a child row is tapped. It maps the row's title back to a mode byte and
            // sends it. Only when the send returns 0 does it store the mode in the shared
            // ClibCmacInfo and redraw the row, so a failed send leaves the display unchanged.
            @Override
            public void onItemClick(View view, SimpleExpChildData expData) {
                // 没有管理员权限时不处理
                if (!PermissionManager.checkPermission(PermissionLevel.ADMIN)) return;
                // 关闭
                byte selectMode = 0;
                // The mode comes from the title, not from the row position. It matches only while
                // these localized strings equal the ones buildChildItems set, and a title that
                // matches none falls back to mode 0.
                if (ThemeManager.getString(R.string.cmac_childlock_desp_short_off).equals(expData.title)) {
                    selectMode = 0;
                }
                // 开启所有
                else if (ThemeManager.getString(R.string.cmac_childlock_desp_short_all).equals(expData.title)) {
                    selectMode = 1;
                }
                // 仅开关开启
                else if (ThemeManager.getString(R.string.cmac_childlock_desp_short_power).equals(expData.title)) {
                    selectMode = 2;
                }
                // Modes are 0 for off, 1 for all and 2 for power-only, the same indexes
                // buildChildItems uses to mark the selected row.
                int code = commonAirconCtrl.ctrlChildLock(selectMode);
                if (0 == code) {
                    cmacInfo.setChildLockMode(selectMode);
                    dataSettings.refreshThisDataUi();
                }
                Log.Tools.i("control child lock,result : " + code);
            }
        }, buildChildItems(currentModel));
        // Makes the expanded group close after a child row is clicked.
        expandData.clickAutoCollapse = true;
        return expandData;
    }

    private static SimpleExpChildData buildExpChildItem(@NonNull String title, String desc, boolean selected) {
        SimpleExpChildData pageData = new SimpleExpChildData();
        pageData.title = title;
        pageData.desc = desc;
        pageData.selected = selected;
        return pageData;
    }

    /**
     * Wraps a title, an expanded flag, the row listener, the child listener and the child rows
     * into one SimpleExpandData. showChildItem is always set to true.
     */
    private static SimpleExpandData buildExpandItem(@NonNull String title, boolean isExpan, IItemClickListener<BaseHolderData> mItemClickListener,
                                                    IItemClickListener<SimpleExpChildData> childClickListener, SimpleExpChildData... childItems) {
        SimpleExpandData expandItem = new SimpleExpandData();
        expandItem.title = title;
        expandItem.isExpand = isExpan;
        expandItem.showChildItem = true;
        expandItem.mItemClickListener = mItemClickListener;
        expandItem.childClickListener = childClickListener;
        expandItem.setChildItems(childItems);
        return expandItem;
    }

    /**
     * 构建一个智能温控器数据。
     *
     * @param fragment 宿主的Fragment
     * @param handle 设备句柄
     * @param commonAirconCtrl 通用空调接口对象
     */
    @Nullable
    public static SimpleCheckData buildSmartTempItem(final BaseFragment fragment, final int handle,
                                                     @NonNull final ICommonAirconCtrl commonAirconCtrl) {
        // Returns null in three cases: there is no device info, there is no smart-temperature
        // object, or the device does not support it or its data is invalid.
        final ClibCmacInfo cmacInfo = commonAirconCtrl.getCmacInfo();
        if (cmacInfo == null) {
            return null;
        }

        // 获取信息，没有的话直接返回
        final ClibCmacSCT smartTempCtrl = cmacInfo.getSmartTempCtrl();
        if (smartTempCtrl == null) {
            return null;
        }

        // 不支持或数据无效时直接返回
        if (!smartTempCtrl.isSupport() || !smartTempCtrl.isDataValid()) {
            return null;
        }

        // 有的时候需要获取详情
        StringBuilder tempShowSb = new StringBuilder();
        // 已开启且需要通过温控组显示时，在中文环境下显示温度范围和模式
        if (smartTempCtrl.isEnable() && commonAirconCtrl.isTgbShowMode()) {
            // 显示模式匹配空调模式
            List<ICommonAirconCtrl.ACSmartMode> smartModes = commonAirconCtrl.getModeDesc(false);
            // Stays empty when no mode from getModeDesc(false) has a modeValue equal to the
            // controller's mode, so only the temperature part is shown.
            String modeDesc = "";
            for (ICommonAirconCtrl.ACSmartMode mode : smartModes) {
                if (mode.modeValue == smartTempCtrl.getMode()) {
                    modeDesc = mode.modeDesc;
                    break;
                }
            }

            // The range text is built only when both converted display temperatures are positive
            // and the app language is Chinese. With equal values only the formatted minimum is
            // shown. Otherwise the raw converted minimum, a tilde and the formatted maximum are
            // joined, so a minimum of 20 gives "20~" followed by the maximum's description, then a
            // space and modeDesc.
            int minValue = UiUtils.TempHum.getDisplayTemp(smartTempCtrl.getMin());
            int maxValue = UiUtils.TempHum.getDisplayTemp(smartTempCtrl.getMax());
            if (minValue > 0 && maxValue > 0 && ShareData.sLanguageManager.currentSameLanguage(LanguageManager.LanguageId.LANG_ZH)) {
                if (maxValue == minValue) {
                    tempShowSb.append(UiUtils.TempHum.getCentTempDesc(smartTempCtrl.getMin()));
                } else {
                    tempShowSb.append(minValue).append("~").append(UiUtils.TempHum.getCentTempDesc(smartTempCtrl.getMax()));
                }

                tempShowSb.append(" ").append(modeDesc);
            }
        }

        final SimpleCheckData simpleCheckData = new SimpleCheckData();
        simpleCheckData.title = ThemeManager.getString(R.string.cmac_smart_temp);
        // Remains an empty string whenever the feature is off or the range conditions above fail.
        simpleCheckData.rightDesc = tempShowSb.toString();
        simpleCheckData.checked = smartTempCtrl.isEnable();

        // 注意：复选框点击事件不应该触发详情，详情点击事件是要打开详情页的。
        simpleCheckData.checkListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reads the object again when clicked instead of using the one captured at build
                // time, so a refreshed ClibCmacInfo is taken into account.
                final ClibCmacSCT smartTempCtrl = cmacInfo.getSmartTempCtrl();
                if (smartTempCtrl == null) {
                    return;
                }

                // 如果没有获取到，打开详情页
                if (0 == smartTempCtrl.getMin()) {
                    CmacSmartTempFragment.showThisPage(fragment, handle);
                } else {
                    // Any view other than a CheckBox counts as unchecked.
                    boolean isChecked = view instanceof CheckBox && ((CheckBox) view).isChecked();
                    // Without admin rights the row's checked flag is set back to the opposite of
                    // the new state and redrawn, so the tick reverts and nothing is sent.
                    if (!PermissionManager.checkPermission(PermissionLevel.ADMIN)) {
                        simpleCheckData.checked = !isChecked;
                        simpleCheckData.notifyDataChanged();
                        return;
                    }

                    // Changes the shared object before sending, because ctrlSmartTemp expects
                    // enable to be set for on and off. The flag is not reset if the send fails.
                    smartTempCtrl.setEnable(isChecked);
                    int code = commonAirconCtrl.ctrlSmartTemp(smartTempCtrl);
                    Log.Tools.i("control temp ctrl,result : " + code);
                }
            }
        };
        // Tapping the row itself, rather than the checkbox, always opens the detail page.
        simpleCheckData.mItemClickListener = new IItemClickListener<BaseHolderData>() {
            @Override
            public void onItemClick(View v, BaseHolderData holder) {
                CmacSmartTempFragment.showThisPage(fragment, handle);
            }
        };

        return simpleCheckData;
    }

    /**
     * Builds the temperature-curve check row. It returns null when there is no device info or the
     * curve object is missing or unsupported. Unlike the smart-temperature row, it sets no
     * right-hand description.
     */
    public static SimpleCheckData buildTempCurveItem(final BaseFragment fragment, final int handle,
                                                     @NonNull final ICommonAirconCtrl commonAirconCtrl) {
        final ClibCmacInfo cmacInfo = commonAirconCtrl.getCmacInfo();
        if (cmacInfo == null) {
            return null;
        }

        // 获取信息，没有的话直接返回
        final ClibCmacSTC smartCurve = cmacInfo.getSmartCurve();
        if (smartCurve == null || !smartCurve.isSupport()) {
            return null;
        }

        final SimpleCheckData simpleCheckData = new SimpleCheckData();
        simpleCheckData.title = ThemeManager.getString(R.string.cmac_temp_curve);
        simpleCheckData.checked = smartCurve.isEnable();

        // 注意：复选框点击事件不应该触发详情，详情点击事件是要打开详情页的。
        simpleCheckData.checkListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (cmacInfo != null) {
                    final ClibCmacSTC smartCurve = cmacInfo.getSmartCurve();
                    if (null == smartCurve) return;

                    // 如果没有获取到，打开详情页
                    if (!smartCurve.hasSTCPoint()) {
                        CmacTempCurveFragment.showThisPage(fragment, handle);
                    } else {
                        boolean isChecked = view instanceof CheckBox && ((CheckBox) view).isChecked();
                        if (!PermissionManager.checkPermission(PermissionLevel.ADMIN)) {
                            simpleCheckData.checked = !isChecked;
                            simpleCheckData.notifyDataChanged();
                            return;
                        }

                        // 直接控制
                        smartCurve.setEnable(isChecked);
                        // The curve id is set to 1 on every toggle, before the send.
                        smartCurve.setId((byte) 1);
                        int code = commonAirconCtrl.ctrlSmartCurve(smartCurve);
                        Log.Tools.i("control temp curve,result : " + code);
                    }
                }
            }
        };
        simpleCheckData.mItemClickListener = new IItemClickListener<BaseHolderData>() {
            @Override
            public void onItemClick(View v, BaseHolderData holder) {
                CmacTempCurveFragment.showThisPage(fragment, handle);
            }
        };

        return simpleCheckData;
    }

    /**
     * Builds the text "room " followed by the formatted temperature, then covers the first four
     * characters with a tinted 14-unit icon so the word is shown as a picture. mutate is called
     * before tinting so the tint does not spread to other users of the same drawable resource.
     */
    public static SpannableStringBuilder generateRoomTemp(float roomTemp, int defCentTemperature) {
        SpannableStringBuilder wjStr = new SpannableStringBuilder();
        wjStr.append("room ").append(UiUtils.TempHum.getCentTempDesc(roomTemp, defCentTemperature));
        Drawable roomTempDrawable = ThemeManager.getDrawable(R.drawable.bsvw_ic_disp_roomtemp).mutate();
        roomTempDrawable = DrawableCompat.wrap(roomTempDrawable);
        DrawableCompat.setTintList(roomTempDrawable,
            ColorStateList.valueOf(ThemeManager.getColor(R.color.comm_black_20)));
        roomTempDrawable.setBounds(0, 0, ThemeManager.getDimens(R.dimen.fmwk_dimen_14),
            ThemeManager.getDimens(R.dimen.fmwk_dimen_14));
        ImageSpan imageSpan = new ImageSpan(roomTempDrawable);
        // Positions 0 to 4 are exactly "room", so the space after the icon stays visible.
        wjStr.setSpan(imageSpan, 0, 4, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        return wjStr;
    }

    /**
     * Builds "temp" followed by the temperature, and adds two spaces, "hum" and the humidity only
     * when humPer is greater than 0. Each marker word is passed with its matching icon span to
     * UiUtils.View.checkSetSpan. For example, humPer 0 gives only the temperature part and no
     * humidity icon.
     */
    public static SpannableStringBuilder generateRoomTempHum(int roomTemp, int humPer) {
        // 构建前面显示的图片
        boolean supportWj  = humPer > 0;
        int wjTempColor = ThemeManager.getColor(R.color.comm_black_20);
        int itemHeight = ThemeManager.getDimens(R.dimen.fmwk_dimen_14);
        StringBuilder str = new StringBuilder();
        str.append("temp").append(UiUtils.TempHum.getCentTempDesc(roomTemp));
        VerticalImageSpan wjTempImageSpan = UiUtils.View.buildImageSpan(itemHeight, R.drawable.bsvw_comm_room_temp, wjTempColor);
        VerticalImageSpan wjHumImageSpan = null;
        if (supportWj) {
            str.append("  ").append("hum").append(UiUtils.TempHum.getHumDesc(humPer));
            wjHumImageSpan = UiUtils.View.buildImageSpan(itemHeight, R.drawable.bsvw_comm_humi, wjTempColor);
        }

        SpannableString sps = new SpannableString(str);
        UiUtils.View.checkSetSpan(sps, wjTempImageSpan, "temp");
        if (supportWj) {
            UiUtils.View.checkSetSpan(sps, wjHumImageSpan, "hum");
        }

        return new SpannableStringBuilder(sps);
    }
}
