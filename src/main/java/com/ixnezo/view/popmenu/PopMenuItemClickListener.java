package com.ixnezo.view.popmenu;

/**
 * 浮动菜单项点击监听。
 */
public interface PopMenuItemClickListener {
    /**
     * @param item 被点击项的文字
     */
    void onItemClick(String item);
}
