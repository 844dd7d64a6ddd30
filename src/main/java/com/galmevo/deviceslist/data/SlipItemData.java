package com.galmevo.deviceslist.data;

/**
 * 设备列表条目侧滑出的一个操作按钮：背景色、图标与文字
 */
public class SlipItemData {
    /** 背景(颜色或图片)资源 */
    public int mBgColor;
    /** 图标资源 */
    public int mImgId;
    /** 按钮文字 */
    public String mDesc;

    public SlipItemData(int bgColor, int imgId, String desc) {
        mBgColor = bgColor;
        mImgId = imgId;
        mDesc = desc;
    }
}
