/*
 * Callback that receives the holder and the info item when a reused item is clicked.
 */
package com.galmevo.common.showinfo.info.impl;

import com.galmevo.common.showinfo.InfoHolder;
import com.galmevo.common.showinfo.info.InfoItem;

/**
 * 信息项复用的点击事件监听
 */
public interface IItemClickListener
{
    void itemClick(InfoHolder holder,InfoItem item);
}
