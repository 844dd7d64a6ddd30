/*
 * Builds a popup menu for a device fragment and routes clicks by the clicked item's description
 * text. Each added item is stored both in the PopMenu and in a parallel list that can hold a
 * per-item listener. onItemClick tries the matching item's own listener first, then the three
 * built-in actions (device info page, FAQ web page, confirmed Wi-Fi reboot) recognized by their
 * localized strings, and finally the shared listener from setMenuListener. resetPopMenu replaces
 * the menu and empties the list, so items must be added after it, and show does nothing while the
 * list is empty.
 */
package com.galmevo.base.helper;

import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.view.View;

import com.galmevo.base.R;
import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.cmpg.CmpgWebViewFragment;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.view.dialog.fragment.DialogFactory;
import com.galmevo.view.dialog.popmenu.PopMenu;
import com.galmevo.view.dialog.popmenu.PopMenuItem;
import com.galmevo.view.dialog.popmenu.PopMenuItemClickListener;
import com.galmevo.wukit.data.Clib;
import com.galmevo.wukit.data.KitRs;
import com.galmevo.wukit.tools.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * 浮动菜单助手，允许增加多个菜单，允许各项独立设置监听器，也允许统一监听菜单点击事件
 * 常用的设备默认菜单已内置，包括:
 * <li>设备信息</li>
 * <li>设备帮助</li>
 * <li>设备重启</li>
 * <p>
 * 内置菜单的点击处理优先级较低，当自定义菜单和内置菜单描述相同且设置了监听器时，优先回调自定义监听器
 *
 */
public final class PopMenuHelper implements PopMenuItemClickListener {

    private BaseFragment mFragment;
    /**
     * Mirrors the items added to mPopMenu in the same order; used for listener lookup and the
     * emptiness check in show.
     */
    private List<Menu> mMenuList;
    private PopMenu mPopMenu;
    private PopMenuItemClickListener mMenuItemClickListener;

    /**
     * Each call makes an independent helper; nothing is shared between instances.
     */
    public static PopMenuHelper buildInstance(@NonNull BaseFragment fragment) {
        return new PopMenuHelper(fragment);
    }

    /**
     * 内置的默认菜单类型
     *
     */
    public enum MenuType {
        /**
         * 设备详情菜单
         */
        DETAIL_INFO,

        /**
         * 常见问题菜单
         */
        HELP,

        /**
         * wifi 设备远程重启菜单
         */
        WIFI_REBOOT
    }

    /**
     * 菜单项数据类
     *
     */
    private static class Menu {
        int resId;
        String desc;
        ItemClickListener listener;

        Menu(int resId, String desc, ItemClickListener listener) {
            this.resId = resId;
            this.desc = desc;
            this.listener = listener;
        }
    }

    /**
     * 支持按照菜单的点击事件进行点击监听
     */
    public interface ItemClickListener {
        /**
         * 菜单点击回调函数
         *
         * @param desc 菜单描述
         */
        void click(String desc);
    }

    private PopMenuHelper(@NonNull BaseFragment fragment) {
        // The list must exist before resetPopMenu, which clears it.
        mMenuList = new ArrayList<>();

        mFragment = fragment;
        resetPopMenu();
    }

    /**
     * 按菜单描述查找菜单数据类
     *
     * @param desc 菜单描述
     */
    private Menu findMenuByDesc(String desc) {
        // With duplicate descriptions the earliest added item wins; desc must not be null because
        // equals is called on it.
        for (Menu menu : mMenuList) {
            if (desc.equals(menu.desc)) {
                return menu;
            }
        }
        return null;
    }

    /**
     * 查询设备状态信息，但不阻塞，不影响用户进入详情信息
     */
    private void prepareDeviceInfo() {
        // Called when the info item is added rather than when it is clicked, so the query starts
        // before the user opens the page.
        BaseDev dev = mFragment.getBaseDev();
        if (dev != null) {
            dev.queryStateInfo();
        }
    }

    /**
     * 添加菜单项<br/>
     * <b>注意: 尽量使用内置菜单类型添加常见的菜单，确保所有常用菜单的菜单描述相同。</b>
     *
     * @param resId 菜单图标资源 ID
     * @param desc 菜单描述，用于区分点击的菜单
     */
    public PopMenuHelper addMenuItem(@DrawableRes int resId, String desc) {
        return addMenuItem(resId, desc, null);
    }

    /**
     * 添加菜单项<br/>
     * <b>注意: 尽量使用内置菜单类型添加常见的菜单，确保所有常用菜单的菜单描述相同。</b>
     *
     * @param resId 菜单图标资源 ID
     * @param desc 菜单描述，用于区分点击的菜单
     * @param listener 菜单点击事件监听器
     */
    public PopMenuHelper addMenuItem(@DrawableRes int resId, String desc, ItemClickListener listener) {
        // Both lists grow together so lookup by description matches what the menu shows.
        mMenuList.add(new Menu(resId, desc, listener));
        mPopMenu.addItem(new PopMenuItem(resId, desc));
        return this;
    }

    /**
     * 添加内置菜单
     *
     * @param menuType 内置的菜单类型
     */
    public PopMenuHelper addMenuItem(@NonNull MenuType menuType) {
        // Built-in items use the same strings onItemClick compares against; only DETAIL_INFO also
        // triggers a state query.
        switch (menuType) {
            case HELP:
                addMenuItem(R.drawable.bsvw_ic_more_menu_help,
                        ThemeManager.getString(R.string.bsvw_dev_setting_faq));
                break;
            case DETAIL_INFO:
                addMenuItem(R.drawable.bsvw_ic_more_menu_dev_info,
                        ThemeManager.getString(R.string.bsvw_dev_setting_dev_info));
                prepareDeviceInfo();
                break;
            case WIFI_REBOOT:
                addMenuItem(R.drawable.bsvw_ic_more_menu_reboot,
                        ThemeManager.getString(R.string.bsvw_dev_setting_remote_reboot));
                break;
        }
        return this;
    }

    /**
     * 绑定到 碎片，为碎片创建一个 浮动菜单 按钮
     */
    public void bindToFragment() {
        // Adds a bar button whose clicked view becomes the menu anchor.
        mFragment.getBarHelper().addPopMenuButton(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                show(v);
            }
        });
    }

    @Override
    public void onItemClick(String desc) {
        // 先执行当前已绑定的事件监听器
        Menu menu = findMenuByDesc(desc);
        // A per-item listener replaces the built-in handling for that description, and the shared
        // listener is not called.
        if (menu != null && menu.listener != null) {
            menu.listener.click(menu.desc);
            return;
        }

        // 内置设备信息页面
        if (ThemeManager.getString(R.string.bsvw_dev_setting_dev_info).equals(desc)) {
            Bundle b = new Bundle();
            b.putInt("bf.k.handle", mFragment.getHandle());
            UiShareData.sCmpgManager.gotoDevInfoPage(mFragment.getContext(), b);
            return;
        } else if (ThemeManager.getString(R.string.bsvw_dev_setting_faq).equals(desc)) {
            BaseDev dev = mFragment.getBaseDev();
            if (dev != null) {
                CmpgWebViewFragment.showThisPage(mFragment.getContext(), desc, dev.getFaqUrl());
            } else {
                Log.Fragment.e("show help page failed, found no baseDev by handle = "
                        + mFragment.getHandle());
            }
            return;
        } else if (ThemeManager.getString(R.string.bsvw_dev_setting_remote_reboot).equals(desc)) {
            // Reboot is sent only after the user confirms; the native result is mapped and only
            // logged.
            DialogFactory.showRebootDialog(mFragment, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int ret = Clib.jniRebootWiFiDevice(mFragment.getHandle());
                    int rs = KitRs.clibRsMap(ret);
                    Log.Fragment.d("ctrl wifi reboot ret=" + rs);
                }
            });
            return;
        }

        // 回调自定义监听事件
        if (mMenuItemClickListener != null) {
            mMenuItemClickListener.onItemClick(desc);
        }
    }

    /**
     * 重置浮动菜单
     */
    public void resetPopMenu() {
        // Drops all items and builds a new menu from the fragment's activity, wired back to this
        // helper for clicks.
        mMenuList.clear();
        mPopMenu = new PopMenu(mFragment.getActivity());
        mPopMenu.setOnItemClickListener(this);
    }

    /**
     * 设置自定义的统一菜单点击事件监听器，可以重复调用
     */
    public PopMenuHelper setMenuListener(PopMenuItemClickListener listener) {
        mMenuItemClickListener = listener;
        return this;
    }

    /**
     * 在指定控件处显示浮动菜单。只有添加了菜单才会进行显示。
     *
     * @param anchor 浮动菜单依附的控件
     */
    public void show(View anchor) {
        if (mMenuList.size() == 0) {
            return;
        }
        mPopMenu.show(anchor);
    }
}
