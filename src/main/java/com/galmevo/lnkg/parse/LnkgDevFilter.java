package com.galmevo.lnkg.parse;

import com.galmevo.wukit.dev.DevFilter;

/**
 * 联动设备筛选器
 */
public interface LnkgDevFilter extends DevFilter {
}
