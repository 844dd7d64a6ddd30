package com.galmevo.base.ui.utils;

import android.content.Context;

import com.galmevo.base.R;
import com.galmevo.base.ui.theme.ThemeManager;

/**
 * <p>Description: 提供基础关于界面的一些功能辅助接口.</p>
 */
public final class AboutUtil {

    private AboutUtil() {}// Do not new the instance,please use newInstance().

    static AboutUtil newInstance(){
        return new AboutUtil();
    }

    /**
     * 获取对应Apk的编译年份
     */
    public String getApkCompileYear(){
        return "2020-11-02".substring(0, 4);
    }

    public String getCopyright(Context ctx) {
        String copyright = ThemeManager.getString(R.string.bsvw_about_copyright);
        String year = getApkCompileYear();
        try {
            // A malformed format specifier in the template makes String.format throw; the stack
            // trace is printed and the raw template is returned below instead.
            return String.format(copyright, year);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return copyright;
    }
}
