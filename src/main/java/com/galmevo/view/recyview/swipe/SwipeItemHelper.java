/*
 * Keeps one shared record of which swipe rows are open, builds swipe menu buttons from a bit set
 * of menu indices, dispatches button clicks to a device interface, and shows a strip dialog of
 * edit actions for a device. Layouts report opening, closing and dragging through openedSwipeItem,
 * closedSwipeItem and swipeItemLayoutMoving; these update mSwipeItemLayoutList and forward state
 * codes (1 open, 2 closed, 3 moving) to the single state listener. Menu buttons come from
 * createSwipeMenuByBitSet, and a click is routed through handleClickSwipeMenu. For index 17 that
 * click can open the edit dialog: showCommSwipeEditDialog merges custom and common items, and
 * showSwipeEditDialog sorts them, renders titles and colors, and maps a clicked title back to its
 * item.
 */
package com.galmevo.view.recyview.swipe;

import android.graphics.PorterDuff;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.view.ViewGroup;

import com.galmevo.base.R;
import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.DevUiInterface;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.entity.EnhBitSet;
import com.galmevo.base.entity.SwipeEditItem;
import com.galmevo.base.helper.CommSoundHelper;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.view.dialog.fragment.DialogFactory;
import com.galmevo.view.dialog.fragment.StripDialogFragment;
import com.galmevo.wukit.tools.bs_logic.BsLogicUtils;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 滑动项目助手类
 */
public final class SwipeItemHelper {
    /**
     * Lazily created by getInstance; volatile so another thread never sees a reference to a
     * half-built instance.
     */
    private static volatile SwipeItemHelper sInstance;
    /**
     * Layouts this helper currently records as open; openedSwipeItem clears it before adding, so
     * it holds at most one entry right after that call.
     */
    private List<SwipeItemLayout>           mSwipeItemLayoutList;
    private OnSwipeStateListener            mSwipeStateListener;
    /**
     * Supplies the common edit items appended after the custom ones in showCommSwipeEditDialog;
     * that method calls it without a null check, so it must never be set to null.
     */
    private OnSwipeEditListener             mDefaultCommEditListener;


    private SwipeItemHelper() {
        mSwipeItemLayoutList = new ArrayList<>();
        // The initial default returns null for every handle, so there are no common items until
        // setCommSwipeEditListener installs a real one.
        setCommSwipeEditListener(new OnDefaultSwipeEditListener() {
            @Override
            public List<SwipeEditItem> getEditItems(int devHandle) {
                return null;
            }
        });
    }


    /**
     * 获取实例
     * @return  SwipeItemHelper
     */
    public static SwipeItemHelper getInstance() {
        // Double-checked locking: the outer test skips the lock once the instance exists, and the
        // inner test stops two threads that both saw null from each building one.
        if (sInstance == null) {
            synchronized (SwipeItemHelper.class) {
                if (sInstance == null) {
                    sInstance = new SwipeItemHelper();
                }
            }
        }
        return sInstance;
    }

    /**
     * 设置公共快捷编辑菜单监听
     * @param defEditListener 默认的公共快捷编辑菜单被点击后的动作
     */
    public void setCommSwipeEditListener(OnSwipeEditListener defEditListener) {
        // Replaces the previous listener; showCommSwipeEditDialog dereferences this field
        // directly, so passing null makes that method throw a NullPointerException.
        mDefaultCommEditListener = defEditListener;
    }

    /**
     * 设置滑动菜单状态移动监听器
     * @param listener SwipeMovingListener
     */
    public void setSwipeMovingListener(OnSwipeStateListener listener) {
        // Only one listener is kept; null turns off both the state and the moving callbacks,
        // because each call site checks for null first.
        this.mSwipeStateListener = listener;
    }

    /**
     * 显示自定义配置加公共配置的滑动编辑弹框
     * @param fragment  BaseFragment
     * @param devHandle 设备句柄
     * @param listener  自定义配置集合
     */
    public void showCommSwipeEditDialog(@NonNull BaseFragment fragment, int devHandle, @NonNull final OnSwipeEditListener listener) {
        // Custom items go in first and common items second; the later sort is stable, so items
        // that compare equal keep custom-before-common order.
        List<SwipeEditItem> configs = new ArrayList<>();
        List<SwipeEditItem> specConfig = listener.getEditItems(devHandle);
        if (!SysUtils.Arrays.isEmpty(specConfig)) {
            configs.addAll(specConfig);
        }

        // Asked for every dialog, with the same handle as the custom listener.
        List<SwipeEditItem> defConfig = mDefaultCommEditListener.getEditItems(devHandle);
        if (!SysUtils.Arrays.isEmpty(defConfig)) {
            configs.addAll(defConfig);
        }
        //显示
        showSwipeEditDialog(configs, fragment, devHandle);
    }


    /**
     * 显示只有自定义的滑动菜单配置
     * @param fragment  BaseFragment
     * @param devHandle 设备句柄
     * @param listener  自定义配置集合
     */
    public void showCustomSwipeEditDialog(@NonNull BaseFragment fragment, int devHandle, @NonNull final OnSwipeEditListener listener) {
        // Same as showCommSwipeEditDialog except that the common listener is never consulted.
        List<SwipeEditItem> configs = new ArrayList<>();
        List<SwipeEditItem> specConfig = listener.getEditItems(devHandle);
        if (!SysUtils.Arrays.isEmpty(specConfig)) {
            configs.addAll(specConfig);

        }
        //显示
        showSwipeEditDialog(configs, fragment, devHandle);
    }

    /**
     * 显示滑动编辑弹框
     * @param list      配置项
     * @param fragment  BaseFragment
     * @param devHandle 设备句柄
     */
    public void showSwipeEditDialog(List<SwipeEditItem> list, @NonNull final BaseFragment fragment, int devHandle) {
        // fList is the caller's list itself, not a copy, so the sort below reorders the caller's
        // list and requires SwipeEditItem to be Comparable.
        final List<SwipeEditItem> fList = list;
        // Sorting happens before the emptiness test, so list must be non-null even when nothing
        // would be shown.
        Collections.sort(fList);
        if (!SysUtils.Arrays.isEmpty(fList)) {
            //获取标题
            final BaseDev baseDev = UiShareData.sApiFactory.getDev(devHandle);
            if (baseDev == null) {
                return;
            }
            // The dialog title is the device serial number, formatted by the business helper.
            String title = BsLogicUtils.Business.formatSn(baseDev.getSn());

            // Parallel arrays indexed by j follow the sorted order, so index k in both arrays
            // describes the k-th item of fList.
            String[] itemsTitle = new String[fList.size()];
            int[] itemsColor = new int[fList.size()];
            int j = 0;
            for (SwipeEditItem item : fList) {
                itemsTitle[j] = item.title();
                @ColorInt int color = item.color();
                // A color of 0 means the item set none, so the theme's strip text color is used;
                // an item cannot request the ARGB value 0 itself.
                if (color != 0) {
                    itemsColor[j] = color;
                }
                else {
                    itemsColor[j] = ThemeManager.getColor(R.color.bsvw_strip_text);
                }
                ++j;
            }

            StripDialogFragment dialog = DialogFactory
                    .buildStripDialog(title, itemsTitle, itemsColor);
            // The dialog reports only the clicked title, which is matched with equals in sorted
            // order; with duplicate titles the first matching item always receives the click.
            dialog.setItemClickListener(new StripDialogFragment.OnItemClickListener() {
                @Override
                public void onItemClick(String title) {
                    for (SwipeEditItem item : fList) {
                        if (item.title().equals(title)) {
                            // Receives the device looked up when the dialog was built, not a fresh
                            // lookup at click time.
                            item.onClick(fragment, baseDev);
                            return;
                        }
                    }
                }
            });
            // Adds a cancel entry, which matches no item, so choosing it runs no item action.
            dialog.setShowCancel(true);
            dialog.show(fragment);
        }
    }

    /**
     * 创建单独的菜单
     * @param menuIndex 菜单的索引
     * @return  创建的菜单
     */
    private SwipeMenuItem createSwipeMenuItem(int menuIndex) {
        // Styling shared by every button: themed width, full parent height, text size 12, and
        // themed image tint and text color; each case then adds only its icon, label and
        // background.
        int width = ThemeManager.getDimens(R.dimen.fmwk_swipe_menu_width);
        SwipeMenuItem swipeMenuItem = new SwipeMenuItem().setIndex(menuIndex)
                .setHeight(ViewGroup.LayoutParams.MATCH_PARENT).setWidth(width)
                .setTextSize(12)
                .setColorFilter(ThemeManager.getColor(R.color.bsvw_swipe_menu_image), PorterDuff.Mode.SRC_IN)
                .setTextColor(ThemeManager.getColor(R.color.bsvw_swipe_menu_text));
        // Indices 1 to 25 each map to one button; several share artwork, for example 4, 5, 10 and
        // 11 all use the bind_or_unbind image and differ only in text and background.
        switch (menuIndex) {
            //查看
            case 1:
                return swipeMenuItem
                        .setImage(R.drawable.bsvw_swipe_menu_look)
                        .setText(ThemeManager.getString(R.string.bsvw_swipe_menu_look))
                        .setBackgroundDrawable(R.drawable.bsvw_selector_swipe_menu_look);
            //启用
            case 2:
                return swipeMenuItem
                        .setImage(R.drawable.bsvw_swipe_menu_enable)
                        .setText(ThemeManager.getString(R.string.bsvw_swipe_menu_enable))
                        .setBackgroundDrawable(R.drawable.bsvw_selector_swipe_menu_enable);
            //禁用
            case 3:
                return swipeMenuItem
                        .setImage(R.drawable.bsvw_swipe_menu_disable)
                        .setText(ThemeManager.getString(R.string.bsvw_swipe_menu_disable))
                        .setBackgroundDrawable(R.drawable.bsvw_selector_swipe_menu_disable);
            //绑定
            case 4:
                return swipeMenuItem
                        .setImage(R.drawable.bsvw_swipe_menu_bind_or_unbind)
                        .setText(ThemeManager.getString(R.string.bsvw_swipe_menu_bind))
                        .setBackgroundDrawable(R.drawable.bsvw_selector_swipe_menu_bind);
            //解绑
            case 5:
                return swipeMenuItem
                        .setImage(R.drawable.bsvw_swipe_menu_bind_or_unbind)
                        .setText(ThemeManager.getString(R.string.bsvw_swipe_menu_unbind))
                        .setBackgroundDrawable(R.drawable.bsvw_selector_swipe_menu_unbind);
            //布防
            case 6:
                return swipeMenuItem
                        .setImage(R.drawable.bsvw_swipe_menu_defence)
                        .setText(ThemeManager.getString(R.string.bsvw_swipe_menu_defence))
                        .setBackgroundDrawable(R.drawable.bsvw_selector_swipe_menu_defence);
            //撤防
            case 7:
                return swipeMenuItem
                        .setImage(R.drawable.bsvw_swipe_menu_offence)
                        .setText(ThemeManager.getString(R.string.bsvw_swipe_menu_offence))
                        .setBackgroundDrawable(R.drawable.bsvw_selector_swipe_menu_offence);
            //一键布防
            case 8:
                return swipeMenuItem
                        .setImage(R.drawable.bsvw_swipe_menu_defence)
                        .setText(ThemeManager.getString(R.string.bsvw_swipe_menu_defence_all))
                        .setBackgroundDrawable(R.drawable.bsvw_selector_swipe_menu_defence);
            //一键撤防
            case 9:
                return swipeMenuItem
                        .setImage(R.drawable.bsvw_swipe_menu_offence)
                        .setText(ThemeManager.getString(R.string.bsvw_swipe_menu_offence_all))
                        .setBackgroundDrawable(R.drawable.bsvw_selector_swipe_menu_offence);
            //一键绑定
            case 10:
                return swipeMenuItem
                        .setImage(R.drawable.bsvw_swipe_menu_bind_or_unbind)
                        .setText(ThemeManager.getString(R.string.bsvw_swipe_menu_bind_all))
                        .setBackgroundDrawable(R.drawable.bsvw_selector_swipe_menu_bind);
            //一键解绑
            case 11:
                return swipeMenuItem
                        .setImage(R.drawable.bsvw_swipe_menu_bind_or_unbind)
                        .setText(ThemeManager.getString(R.string.bsvw_swipe_menu_unbind_all))
                        .setBackgroundDrawable(R.drawable.bsvw_selector_swipe_menu_unbind);
            //开启
            case 12:
                return swipeMenuItem
                        .setImage(R.drawable.bsvw_swipe_menu_open)
                        .setText(ThemeManager.getString(R.string.bsvw_swipe_menu_open))
                        .setBackgroundDrawable(R.drawable.bsvw_selector_swipe_menu_open);
            //关闭
            case 13:
                return swipeMenuItem
                        .setImage(R.drawable.bsvw_swipe_menu_close)
                        .setText(ThemeManager.getString(R.string.bsvw_swipe_menu_close))
                        .setBackgroundDrawable(R.drawable.bsvw_selector_swipe_menu_close);
            //一键开启
            case 14:
                return swipeMenuItem
                        .setImage(R.drawable.bsvw_swipe_menu_open)
                        .setText(ThemeManager.getString(R.string.bsvw_swipe_menu_open_all))
                        .setBackgroundDrawable(R.drawable.bsvw_selector_swipe_menu_open);
            //一键关闭
            case 15:
                return swipeMenuItem
                        .setImage(R.drawable.bsvw_swipe_menu_close)
                        .setText(ThemeManager.getString(R.string.bsvw_swipe_menu_close_all))
                        .setBackgroundDrawable(R.drawable.bsvw_selector_swipe_menu_close);
            //电量
            case 16:
                return swipeMenuItem
                        .setImage(R.drawable.bsvw_swipe_menu_energy)
                        .setText(ThemeManager.getString(R.string.bsvw_swipe_menu_energy))
                        .setBackgroundDrawable(R.drawable.bsvw_selector_swipe_menu_energy);
            //修改
            case 17:
                return swipeMenuItem
                        .setImage(R.drawable.bsvw_swipe_menu_edit)
                        .setText(ThemeManager.getString(R.string.bsvw_swipe_menu_edit))
                        .setBackgroundDrawable(R.drawable.bsvw_selector_swipe_menu_edit);
            //丢失
            case 18:
                return swipeMenuItem
                        .setImage(R.drawable.bsvw_swipe_menu_lost)
                        .setText(ThemeManager.getString(R.string.bsvw_swipe_menu_lost))
                        .setBackgroundDrawable(R.drawable.bsvw_selector_swipe_menu_lost);
            //找回
            case 19:
                return swipeMenuItem
                        .setImage(R.drawable.bsvw_swipe_menu_unlost)
                        .setText(ThemeManager.getString(R.string.bsvw_swipe_menu_unlost))
                        .setBackgroundDrawable(R.drawable.bsvw_selector_swipe_menu_unlost);
            //删除
            case 20:
                return swipeMenuItem
                        .setImage(R.drawable.bsvw_swipe_menu_delete)
                        .setText(ThemeManager.getString(R.string.bsvw_swipe_menu_delete))
                        .setBackgroundDrawable(R.drawable.bsvw_selector_swipe_menu_delete);
            //查看禁止操作项目
            case 21:
                return swipeMenuItem
                        .setImage(R.drawable.bsvw_swipe_menu_dis_edit)
                        .setText(ThemeManager.getString(R.string.bsvw_swipe_menu_dis_edit))
                        .setBackgroundDrawable(R.drawable.bsvw_selector_swipe_menu_dis_edit);
            //移除
            case 22:
                return swipeMenuItem
                        .setImage(R.drawable.bsvw_swipe_menu_delete)
                        .setText(ThemeManager.getString(R.string.bsvw_swipe_menu_remove))
                        .setBackgroundDrawable(R.drawable.bsvw_selector_swipe_menu_delete);
            //置顶
            case 23:
                return swipeMenuItem
                        .setImage(R.drawable.bsvw_swipe_menu_up_top)
                        .setText(ThemeManager.getString(R.string.bsvw_swipe_menu_up_top))
                        .setBackgroundDrawable(R.drawable.bsvw_selector_swipe_menu_up_top);
            //撤销置顶
            case 24:
                return swipeMenuItem
                        .setImage(R.drawable.bsvw_swipe_menu_revert_top)
                        .setText(ThemeManager.getString(R.string.bsvw_swipe_menu_revert_top))
                        .setBackgroundDrawable(R.drawable.bsvw_selector_swipe_menu_revert_top);
            //配对
            case 25:
                return swipeMenuItem
                        .setImage(R.drawable.bsvw_swipe_menu_match)
                        .setText(ThemeManager.getString(R.string.bsvw_swipe_menu_match))
                        .setBackgroundDrawable(R.drawable.bsvw_selector_swipe_menu_match);
        }
        // Index 0 or any index above 25 yields null, and createSwipeMenuByBitSet skips that
        // button.
        return null;
    }

    /**
     * 封装一个SwipeItemLayout的状态改变方法, 如果listener != null时回调通知
     */
    private void swipeItemStateChanged(SwipeItemLayout swipeItemLayout, int swipeState) {
        final SwipeItemLayout layout = swipeItemLayout;
        final int swState = swipeState;
        // Codes passed on: 1 open, 2 closed, 3 moving; the layout can be null when the close
        // covered every open row.
        if (mSwipeStateListener != null) {
            mSwipeStateListener.OnSwipeStateChanged(layout, swState);
        }
    }

    /**
     * 关闭当前打开了的滑动菜单效果, 并删除矢量集合中的item
     *
     * @return 是否有关闭
     */
    boolean _closeOpenedSwipeItemWithAnim() {
        // Every recorded layout that reports isOpened is closed with animation, then the list is
        // emptied regardless; so hasOpenedSwipeItems turns false at once, even while animations
        // are still running.
        boolean isClose = false;
        for (SwipeItemLayout swipeItem : mSwipeItemLayoutList) {
            if (swipeItem.isOpened()) {
                swipeItem.closeWithAnim();
                isClose = true;
            }
        }
        mSwipeItemLayoutList.clear();
        return isClose;
    }

    /**
     * 关闭当前打开了的SwipeItemLayout
     * @return 是否有关闭
     */
    public boolean closeOpenedSwipeItemWithAnim() {
        // State 2 goes out with a null layout, and only when at least one row was actually open; a
        // call with nothing open notifies no one.
        boolean isClose = _closeOpenedSwipeItemWithAnim();

        if (isClose) {
            // 2: 关闭状态
            swipeItemStateChanged(null, 2);
        }

        return isClose;
    }

    /**
     * 判断列表中是否有已经打开的菜单
     * @return true ==有已经打开的滑动菜单项
     */
    public boolean hasOpenedSwipeItems() {
        // Reflects this helper's list, not each layout's isOpened, so it depends on layouts
        // calling openedSwipeItem and closedSwipeItem.
        return !mSwipeItemLayoutList.isEmpty();
    }

    /**
     * SwipeItemLayout被打开时, 先关闭其他已打开的item, 再将其加入集合
     */
    void openedSwipeItem(SwipeItemLayout openedSwipeItem) {
        // Clearing must come before the add; reversing the two would drop the row that just opened
        // and leave the list empty.
        _closeOpenedSwipeItemWithAnim();
        mSwipeItemLayoutList.add(openedSwipeItem);
        // 1: 打开状态
        swipeItemStateChanged(openedSwipeItem, 1);
    }

    /**
     * SwipeItemLayout被关闭时, 将其移出集合
     */
    void closedSwipeItem(SwipeItemLayout closeSwipeItem) {
        // Removing a layout that is not in the list changes nothing but still notifies. Example:
        // list [A], A closes → empty → state 2; list [A], B closes → A remains → state 1.
        mSwipeItemLayoutList.remove(closeSwipeItem);
        // 集合为空时为关闭状态(2), 否则为打开状态(1)
        swipeItemStateChanged(closeSwipeItem, mSwipeItemLayoutList.isEmpty()?
                2: 1);
    }

    /**
     * 将SwipeItemLayout中位置滑动改动
     */
    void swipeItemLayoutMoving(SwipeItemLayout layout, boolean isMoving) {
        // With no listener, neither callback fires; state 3 is sent only while moving, and the end
        // of a drag is reported only through OnSwipeItemMoving with false.
        if (mSwipeStateListener != null) {
            mSwipeStateListener.OnSwipeItemMoving(layout, isMoving);
            if (isMoving) {
                // 3: 滑动状态
                swipeItemStateChanged(layout, 3);
            }
        }
    }

    /**
     * 根据按钮事件填充滑动选项菜单
     * @param swipeBitSet   需要显示的菜单索引集合
     * @param listener      滑动选项菜单被点击的监听事件
     * @return              创建好的滑动菜单集合
     */
    public List<SwipeMenuItem> createSwipeMenuByBitSet(EnhBitSet swipeBitSet,OnSwipeMenuItemClickListener listener){
        // A null bit set gives an empty list, never null, so callers can iterate the result
        // directly.
        List<SwipeMenuItem> menuItems = new ArrayList<SwipeMenuItem>();
        if (swipeBitSet == null) return menuItems;

        // Scans bits 0 to 25 in ascending order, so buttons appear in index order; bit 0 and
        // unmapped bits create nothing, and bits from 26 up are never read. Example: bits {1, 20}
        // give the look button, then delete.
        for (int bit = 0; bit < 26; bit++) {
            if (swipeBitSet.get(bit)) {
                SwipeMenuItem groupItemCreat = createSwipeMenuItem(bit);
                if (groupItemCreat != null) {
                    // Every button shares the same click listener.
                    groupItemCreat.setItemClickListener(listener);
                    menuItems.add(groupItemCreat);
                }
            }
        }
        return menuItems;
    }

    /**
     * 子类对滑动菜单点击后的处理
     * @param menuIndex 滑动菜单的索引
     */
    public int handleClickSwipeMenu(final BaseFragment fragment, final int devHandle, DevUiInterface devInterface, int menuIndex) {
        // Returns -15 when there is no device interface or the index is outside 1 to 25. Example:
        // 0 or 26 → -15 without calling the interface.
        if (devInterface == null || menuIndex <= 0 || menuIndex >= 26) {
            return -15;
        }

        // The cases fall into three groups. The first runs the action, plays sound 1 whatever the
        // result, and returns the action's result. The second returns the action's result with no
        // sound. Index 17 may open the edit dialog.
        switch (menuIndex) {
            case 2:
            case 3:
            case 12:
            case 13:
            case 6:
            case 7:
            case 14:
            case 15:
            case 8:
            case 9:
            case 16:
            case 18:
            case 19:
            case 20:
            case 22:
            case 25:
                int ret = devInterface.doSwipeAction(fragment, menuIndex);
                // The sound is played after the action and does not depend on the value it
                // returned.
                CommSoundHelper.getInstance().playSound(1);
                return ret;
            case 1:
            case 4:
            case 5:
            case 11:
            case 10:
            case 21:
            case 23:
            case 24:
                // Look, bind, unbind, bulk bind and unbind, disabled-item view and the top/untop
                // actions are handled entirely by the interface.
                return devInterface.doSwipeAction(fragment, menuIndex);
            case 17:
                //将修改事件封装在这里进行处理
                int edRet = devInterface.doSwipeAction(fragment, menuIndex);
                //配置项需要重写dialog显示项
                if (edRet != 0) {
                    // A nonzero result from the interface means it did not handle the edit itself,
                    // so the shared edit dialog is shown. The method returns 0 in both cases, not
                    // the interface's result.
                    showCommSwipeEditDialog(fragment, devHandle, new OnDefaultSwipeEditListener() {
                        @Override
                        public List<SwipeEditItem> getEditItems(int devHandle) {
                            List<SwipeEditItem> list = new ArrayList<>();
                            // A slave handle may get an unbind entry, a WiFi handle gets a delete
                            // entry, and any other handle gets no custom entry, leaving only the
                            // common items.
                            if (BsLogicUtils.Business.isMacbeeSlaveHandle(devHandle)) {
                                //只有当子设备在线,编辑菜单点击中才需要添加【取消绑定】,其他情况均不需要
                                BaseDev dev = UiShareData.sApiFactory.getDev(devHandle);
                                // An offline or unknown slave device returns the empty list, so no
                                // unbind entry appears.
                                if (dev == null || !dev.isOnline()) {
                                    return list;
                                }
                                SwipeEditItem unBindSlave = buildUnBindSlave(devHandle);
                                // The unbind entry reuses swipe action 5 on the device the dialog
                                // passes in, the same action as the unbind menu button.
                                list.add(unBindSlave.setOnClickListener(
                                        new SwipeEditItem.OnItemClickListener() {
                                            @Override
                                            public void onItemClick(@NonNull BaseFragment fragment, @NonNull BaseDev dev) {
                                                // 5: 解绑
                                                dev.doSwipeAction(fragment, 5);
                                            }
                                        }
                                ));
                            }
                            else if (BsLogicUtils.Business.isWiFiDevHandle(devHandle)) {
                                //wifi设备需要添加【删除】选项
                                SwipeEditItem delDevice = buildDelDevice(devHandle);
                                // The delete entry reuses swipe action 20, the same action as the
                                // delete menu button.
                                list.add(delDevice.setOnClickListener(
                                        new SwipeEditItem.OnItemClickListener() {
                                            @Override
                                            public void onItemClick(@NonNull BaseFragment fragment, @NonNull BaseDev dev) {
                                                // 20: 删除
                                                dev.doSwipeAction(fragment, 20);
                                            }
                                        }
                                ));
                            }
                            // Called with the dialog's own handle argument, which matches
                            // devHandle because showCommSwipeEditDialog forwards it unchanged.
                            return list;
                        }
                    });
                }
                return 0;
        }
        return -2;
    }
}
