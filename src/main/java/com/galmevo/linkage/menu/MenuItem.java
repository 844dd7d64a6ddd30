/*
 * Holds one side-menu row: its type, icon, title, arrow flag and click listener; showIcon is not
 * set by the constructor and stays false until assigned.
 */
package com.galmevo.linkage.menu;

public class MenuItem {
    public Type type;
    public int iconResId;
    public String title;
    public boolean showArrow;

    public OnMenuClickListener mClickListener;
    public boolean showIcon;

    public MenuItem(Type type, int iconResId, String title, boolean showArrow, OnMenuClickListener clickListener) {
        this.type = type;
        this.iconResId = iconResId;
        this.title = title;
        this.showArrow = showArrow;
        this.mClickListener = clickListener;
    }

    /**
     * 菜单栏项目条目不允许 意外的类型加入
     */
    public enum Type {
        /**
         * Order matters: MenuItemFactory indexes its icon and title arrays by ordinal, so these
         * eight constants must keep the arrays' order.
         */
        LINKAGE_USER,           // 用户信息类型
        LINKAGE_SWITCH_USER,    // 用户切换类型
        MODIFY_PWD,             // 修改用户密码
        BIND_EMAIL,             // 绑定邮箱
        SMART_HOME_LIST,        // 智能家居列表
        HOME_MANAGE,            // 家庭管理
        SETTING,                // 设置
        EXIT,                   // 退出
        /**
         * MAX has no icon or title slot; passing it to MenuItemFactory.add would throw
         * ArrayIndexOutOfBoundsException.
         */
        MAX,
    }

    public interface OnMenuClickListener {
        // 响应事件回调
        void onClickMenu(int id, String name);
    }
}
