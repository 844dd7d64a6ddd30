/*
 * Plain holder for one menu child row. The constructor leaves handle at 0 until a caller sets it.
 */
package com.galmevo.linkage.menu;

/**
 * 更多菜单中一个分组下的子条目, 例如一个家庭
 */
public class MenuItemChild {
    /** 条目id(家庭id, 0为创建家庭) */
    public int id;
    public String title;
    public boolean isSelected;
    /** 家庭的句柄 */
    public int handle;

    public MenuItemChild(int id, String title, boolean isSelected) {
        this.id = id;
        this.title = title;
        this.isSelected = isSelected;
    }
}
