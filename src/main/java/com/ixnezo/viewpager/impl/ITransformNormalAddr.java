package com.ixnezo.viewpager.impl;

import com.galmevo.view.widget.ITransformNormalPosition;

/**
 * 随ViewPager滑动变换的视图: 即com.galmevo.view.widget.ITransformNormalPosition。
 */
public interface ITransformNormalAddr extends ITransformNormalPosition {
}
