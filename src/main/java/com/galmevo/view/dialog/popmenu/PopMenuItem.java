/*
 * Holds one PopMenu entry: its text and a drawable id. The text-only constructor leaves the id at
 * 0, which PopMenu treats as no icon.
 */
package com.galmevo.view.dialog.popmenu;

import android.support.annotation.DrawableRes;

/**
 * 浮动菜单项: 图标(0为无图标)和文字
 */
public class PopMenuItem {
    public String mItem;
    @DrawableRes
    public int mIconRes;

    public PopMenuItem(@DrawableRes int iconRes, String item) {
        mIconRes = iconRes;
        mItem = item;
    }

    public PopMenuItem(String item) {
        mItem = item;
    }
}
