/*
 * Plain holder pairing a drawable resource id with a title string.
 */
package com.ixnezo.view;

/**
 * 更多菜单的一项: 图标和标题。
 */
public class MoreMenuData {
    public int ResID;
    public String Title;

    public MoreMenuData(int resId, String title) {
        ResID = resId;
        Title = title;
    }
}
