/*
 * Routes the app's navigation requests to concrete pages: each goto method starts one fragment,
 * either through SimpleActivity or through that page's own showThisPage. The main page is
 * CmpgMainTabFragment, and the start page is whatever class the application meta-data names under
 * fragment.splash.name. The auth-gesture request is declined by returning false.
 */
package com.galmevo.base.cmpg;

import android.content.Context;
import android.os.Bundle;

import com.galmevo.base.R;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.app.BaseApplication;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.wukit.tools.system.SysUtils;

public class WujiaCmpgManager extends CmpgManager {
    /** 是否是从设置页面跳转过来的 */
    public static final String IS_FROM_SETTINGS = "is.from.settings";
    /** APP 主页模块 */
    private static final String FRAGMENT_MAIN_PAGE_NAME = CmpgMainTabFragment.class.getName();

    @Override
    public String getMainPageFragment() {
        return FRAGMENT_MAIN_PAGE_NAME;
    }

    @Override
    public boolean gotoAuthGesturePage(Context context, Bundle extra) {
      return false;
    }

    @Override
    public void gotoSmartConfigGuidPage(BaseFragment context) {
        // mConfidDevGenerator is inherited; when it is not set, this request does nothing.
        if (null != mConfidDevGenerator) {
            mConfidDevGenerator.gotoSmartConfigPage(context);
        }
    }

    @Override
    public void gotoStartPage(Context context, Bundle extra) {
        // The splash class comes from application meta-data. extra may be null, so a new Bundle is
        // made before the flags are added.
        String cls = BaseApplication.getApplicationMetaData(context, "fragment.splash.name");
        if (null == extra) {
            extra = new Bundle();
        }
        // bf.k.st is set to false on every call, and IS_FROM_SETTINGS marks this start as coming
        // from settings.
        extra.putBoolean("bf.k.st", false);
        // 标记是从设置页面退出
        extra.putBoolean(IS_FROM_SETTINGS, true);
        SimpleActivity.startFragment(context, cls, extra);
    }

    @Override
    public void gotoMainPage(Context context, Bundle extra) {
        // 设置成singleTop的Activity模式
        SimpleActivity.startFragmentSingleTop(context, FRAGMENT_MAIN_PAGE_NAME, extra);
    }

    @Override
    public void gotoDevInfoPage(Context context, Bundle extra) {
        // extra must not be null and should carry the device handle under bf.k.handle; getInt
        // returns 0 when that key is missing.
        CmpgDeviceInfoFragment.showThisPage(context, extra.getInt("bf.k.handle"));
    }

    @Override
    public void gotoHelpPage(Context context, Bundle extra) {
        // 访问FAQ
        String faq = UiShareData.sPrivProvider.getAppFaqUrl(false);
        // When there is no FAQ URL, nothing opens.
        if(!SysUtils.Text.isEmpty(faq)){
            CmpgWebViewFragment.showThisPage(context,
                    ThemeManager.getString(R.string.bsvw_dev_setting_faq), faq);
        }
    }

    @Override
    public void gotoSettingsPage(Context context, Bundle extra) {
        CmpgAppSettingsFragment.showThisPage(context);
    }

    @Override
    public void gotoAboutPage(Context context, Bundle extra) {
        CmpgAppAboutFragment.showThisPage(context, true, true, true); // 显示所有
    }

    @Override
    public void gotoAddDevPage(Context context, Bundle extra) {
        CmpgAddDevFragment.showThisPage(context, extra);
    }

}
