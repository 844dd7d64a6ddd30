/*
 * Declares four byte style constants, from NONE to TRANSPARENT, and a setter and getter for a
 * page's style.
 */
package com.galmevo.view.recyview;

/**
 * 页面风格接口
 * <p>
 */
public interface IPageStyle {

    byte NONE = 0;
    byte WHITE = 1;
    byte BLACK = 2;
    byte TRANSPARENT = 3;

    /** 设置页面风格*/
    void setStyle(byte style);

    /** 获取页面风格*/
    byte getStyle();
}
