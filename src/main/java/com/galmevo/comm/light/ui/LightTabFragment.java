/*
 * Tab container hosting a light's control page plus optional picture, scene and device-setting
 * tabs. The static launchers pack the control page class name, two flags and the serialized helper
 * into a Bundle. initField reads these back, and both flags default to true when absent. initDatas
 * requires the helper, builds its data, takes the handle from the primary device when none was
 * given, and fetches an optional LightTabUiInterface that is told about each tab change.
 * getTabItemData builds the tab list from these fields, and initView shows the tab bar only when
 * there is more than one tab.
 */
package com.galmevo.comm.light.ui;

import android.content.Context;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.impl.DefaultDevSettingImpl;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.BaseTabFragment;
import com.galmevo.base.ui.QuitFragmentHelper;
import com.galmevo.base.ui.QuitInterface;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.comm.light.CommLightModule;
import com.galmevo.comm.light.R;
import com.galmevo.comm.light.impl.LightControlHelper;
import com.galmevo.comm.light.ui.impl.LightTabUiInterface;
import com.galmevo.view.dialog.popmenu.PopMenu;
import com.galmevo.view.dialog.popmenu.PopMenuItem;
import com.galmevo.view.dialog.popmenu.PopMenuItemClickListener;
import com.galmevo.view.widget.TabItemLayout;

import java.util.ArrayList;
import java.util.List;

public class LightTabFragment extends BaseTabFragment implements QuitInterface {
    /**
     * KEY_LIGHT_EXTRA_RGB controls the picture and scene tabs. KEY_LIGHT_EXTRA_SET controls the
     * default device-setting tab.
     */
    private final static String KEY_LIGHT_CTRL = "key.light.ctrl";
    private final static String KEY_LIGHT_EXTRA_SET = "key.light.extra.setting";
    private final static String KEY_LIGHT_EXTRA_RGB = "key.light.extra.rgb";

    private String mCtrlPage;
    private boolean mShowSettingPage;
    private boolean mShowExtraPage;
    private LightControlHelper mCtrlHelper;
    private LightTabUiInterface mTabUiInterface;
    /**
     * Reused list that is cleared on each getTabItemData call, so repeated calls do not duplicate
     * tabs. initView reads its size.
     */
    private List<TabItemData> mTabList = new ArrayList<>(5);

    /**
     * Both flags are false, so only the control tab and any setting class from the helper appear.
     * It uses startFragment rather than the single-top start.
     */
    public static void showSinglePage(Context context,
                                      Class<?> clazz,
                                      LightControlHelper ctrlHelper) {
        Bundle args = new Bundle();
        args.putString(KEY_LIGHT_CTRL, clazz.getName());
        args.putBoolean(KEY_LIGHT_EXTRA_SET, false);
        args.putBoolean(KEY_LIGHT_EXTRA_RGB, false);
        args.putSerializable("key.light.ctrl.helper", ctrlHelper);
        SimpleActivity.startFragment(context, LightTabFragment.class, args);
    }

    /**
     * No page class or flags are passed, so the control tab is LightControlFragment and the
     * defaults enable the picture, scene and default setting tabs.
     */
    public static void showThisPage(Context context,
                                    int handle,
                                    LightControlHelper ctrlHelper) {
        Bundle args = new Bundle();
        args.putInt("bf.k.handle", handle);
        args.putSerializable("key.light.ctrl.helper", ctrlHelper);
        SimpleActivity.startFragmentSingleTop(context, LightTabFragment.class, args);
    }

    /**
     * The setting flag is left absent, so it defaults to true and the default setting tab stays
     * allowed.
     */
    public static void showThisPage(Context context,
                                    int handle,
                                    Class<?> clazz,
                                    boolean showExtraPage,
                                    LightControlHelper ctrlHelper) {
        Bundle args = new Bundle();
        args.putInt("bf.k.handle", handle);

        args.putString(KEY_LIGHT_CTRL, clazz.getName());
        args.putBoolean(KEY_LIGHT_EXTRA_RGB, showExtraPage);
        args.putSerializable("key.light.ctrl.helper", ctrlHelper);
        SimpleActivity.startFragmentSingleTop(context, LightTabFragment.class, args);
    }

    /**
     * Disables only the default setting tab. The extra-page flag is absent, so the picture and
     * scene tabs are still added.
     */
    public static void showThisPageNoSetting(Context context,
                                             Class<?> clazz,
                                             LightControlHelper ctrlHelper) {
        Bundle args = new Bundle();
        args.putString(KEY_LIGHT_CTRL, clazz.getName());
        args.putBoolean(KEY_LIGHT_EXTRA_SET, false);
        args.putSerializable("key.light.ctrl.helper", ctrlHelper);
        SimpleActivity.startFragment(context, LightTabFragment.class, args);
    }

    @Override
    @NonNull
    protected List<TabItemData> getTabItemData() {
        mTabList.clear();
        // Without a page class name the control tab falls back to LightControlFragment.
        if (mCtrlPage == null) {
            mTabList.add(new TabItemData(LightControlFragment.class,
                    R.drawable.cmlt_tab_color_picker, R.string.cmlt_tab_color_panel));
        } else {
            mTabList.add(new TabItemData(mCtrlPage,
                    R.drawable.cmlt_tab_color_picker, R.string.cmlt_tab_color_panel));
        }

        if (mShowExtraPage) {
            mTabList.add(CommLightModule.buildPictureTabItem());
            mTabList.add(CommLightModule.buildSceneTabItem());
        }

        // The helper's setting class takes priority. The default device setting tab is used only
        // when the helper has none and the flag is set. Example: showSinglePage with a helper
        // lacking a setting class yields one tab, so the tab bar is hidden.
        Class<? extends BaseFragment> tmpClass = mCtrlHelper.getSettingClass();
        if (tmpClass != null) {
            mTabList.add(new TabItemData(tmpClass,
                    R.drawable.bsvw_comm_tab_setting, R.string.bsvw_tab_device_setting));
        } else {
            // 如果 ctrlHelper 中不可用，则尝试使用默认的设备设置
            if (mShowSettingPage) {
                mTabList.add(DefaultDevSettingImpl.buildDevSetTabItem());
            }
        }

        return mTabList;
    }

    @Override
    protected ColorStateList getTabStateColorList() {
        return getColorStateList(R.color.bsvw_color_state_white_or_alpha);
    }

    @Override
    protected boolean initDatas() {
        // The helper comes only from the serialized extra; without it the page cannot initialize.
        if (mCtrlHelper == null) {
            return false;
        }

        // 创建数据实体
        mCtrlHelper.createData();

        // 读取控制设备
        BaseDev primDev = mCtrlHelper.getPrimDev();

        // A nonzero handle passed by a launcher wins over the primary device's handle.
        if (primDev != null && mHandle == 0) {
            mHandle = primDev.getHandle();
        }

        mTabUiInterface = mCtrlHelper.getLightImpl(LightTabUiInterface.class);

        setTitle(mCtrlHelper.getName());

        return true;
    }

    @Override
    protected void initField() {
        super.initField();
        mCtrlPage = mExtra.getString(KEY_LIGHT_CTRL);
        mShowExtraPage = mExtra.getBoolean(KEY_LIGHT_EXTRA_RGB, true);
        mShowSettingPage = mExtra.getBoolean(KEY_LIGHT_EXTRA_SET, true);
        mCtrlHelper = (LightControlHelper) mExtra.getSerializable("key.light.ctrl.helper");
    }

    @Override
    protected void initView() {
        super.initView();
        if (mTabUiInterface != null) {
            // The initial page is reported to the listener under the color panel tab's text.
            mTabUiInterface.onTabPageChange(getStringSafely(R.string.cmlt_tab_color_panel), this);
        }

        setTabVisible(mTabList.size() > 1);
    }

    private void doSettingAction(final TabItemLayout tab) {
        // 先清除之前存在的界面
        getBarHelper().clearRightAdded();

        switch (tab.getIndex()) {
            case 0:
                getBarHelper().addPopMenuButton(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        PopMenu menu = new PopMenu(getActivity());
                        menu.addItem(new PopMenuItem(R.drawable.cmlt_menu_light,
                                getStringSafely(R.string.cmlt_power_switch_delay)));

                        menu.setOnItemClickListener(new PopMenuItemClickListener() {
                            @Override
                            public void onItemClick(String title) {
                                if (getStringSafely(R.string.cmlt_power_switch_delay).equals(title)) {
                                    Class<? extends BaseFragment> settingClass = mCtrlHelper.getSettingClass();
                                    Bundle args = new Bundle();
                                    args.putSerializable("key.light.ctrl.helper", mCtrlHelper);
                                    SimpleActivity.startFragment(getContext(), settingClass, args);
                                }
                            }
                        });


                        menu.show(view);
                    }
                });
                break;
            default:
                break;
        }
    }

    @Override
    protected void onTabItemSelected(TabItemLayout tab) {
        // 每次进来都清除布局
        mCtrlBarHelper.clearRightAdded();

        // 添加图片 tab 需要的内容
        if (tab.isTabText(R.string.cmlt_tab_picture)) {
            mCtrlBarHelper.setBarBackgroundResource(R.drawable.cmlt_tab_picture_title_bg);
            // 添加右边按钮
            mCtrlBarHelper.addRightButton(R.drawable.bsvw_comm_add, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CommLightPictureFragment.showChosePhotoDialog(LightTabFragment.this);
                }
            });
        }
        if (mTabUiInterface != null) {
            mTabUiInterface.onTabPageChange(tab.getText(), this);
        }
    }

    @Override
    public void quit() {
        // 返回主界面
        QuitFragmentHelper.restoreMainPage(getContext());
        // 清理快捷操作
        QuitFragmentHelper.cleanShortcutDev();
    }
}
