/*
 * Builds the item list for an overflow or side menu and sends taps on it to per-item actions. A
 * caller creates a MoreMenu, calls setActivity, adds built-in ItemIds or custom entries, and then
 * calls addToActivity, which hands the item data and this object, as the listener, to the host
 * BaseActivity or BaseTabActivity. Three parallel lists hold each entry's id, its icon-and-title
 * data and its handler at the same index, and onClick uses that shared index to find the handler.
 * Icons and titles for built-in items come from static tables that are filled lazily, shared by
 * all instances and indexed by ItemId ordinal.
 */
package com.ixnezo.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.UserInfo;
import com.ixnezo.common.UIHelper;
import com.ixnezo.common.UserManager;
import com.ixnezo.utils.ActivityManagement;
import com.ixnezo.utils.Config;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.view.dialog.CustomDialogInterface;
import com.galmevo.airplug.AppAboutActivity;
import com.galmevo.airplug.AppAboutNewActivity;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.BaseTabActivity;
import com.galmevo.airplug.CLibApplication;
import com.galmevo.airplug.PhoneChangePwdActivity;
import com.galmevo.airplug.PhoneInputCaptchaActivity;
import com.galmevo.airplug.PhoneInputNumActivity;
import com.galmevo.airplug.R;
import com.galmevo.airplug.SmartSocketEditInfoActivity;
import com.galmevo.airplug.SplashActivity;
import com.galmevo.airplug.SwitchAccountActivity;

import java.util.ArrayList;

public class MoreMenu implements CustomDialogInterface.OnClickListener {
    /**
     * The ordinals FAQ through PHONE_SWITCH (0 to 13) index iconIds and titles, so the order here
     * must match the order of the add calls in initIcons and initTitles. CUSTOM and MAX have no
     * table entry.
     */
    public enum ItemId{
        FAQ,FEED_BACK,UPGRADE,ABOUT,QUIT,PHONE,SETTINGS,REBOOT,BACK,MATCH,PHONE_PWD,LANG_CN,LANG_EN,PHONE_SWITCH,CUSTOM,MAX};
    private Activity curActivity = null;
    /**
     * Stays 0 until setActivity is called. The upgrade, password, settings, reboot, match and
     * account-switch handlers read it when they run, not when they are added.
     */
    private int handle = 0;
    /**
     * Holds a string resource id, not the URL itself. The FAQ handler resolves it through the
     * activity when the item is tapped.
     */
    private static final int FAQ_URL = R.string.more_menu_faq_url_root;
    /**
     * Static and built once from the application context, so every MoreMenu shares the same titles
     * until the process ends.
     */
    private static ArrayList<String> titles;
    private static ArrayList<Integer> iconIds;
    /**
     * menuDatas, ids and clickHandlers grow together, one element per added entry. An entry's
     * position in menuDatas is the index onClick uses in clickHandlers.
     */
    private ArrayList<MoreMenuData> menuDatas;
    private ArrayList<ItemId> ids;
    private ArrayList<OnClickItem> clickHandlers;
    
    public static void initIcons() {
        // The fourteen entries follow ItemId ordinal order. BACK and PHONE_SWITCH reuse the quit
        // icon, and both language items share one icon.
        ArrayList<Integer> tmp = new ArrayList<Integer>();
        tmp.add(R.drawable.more_menu_faq);
        tmp.add(R.drawable.more_menu_feedback);
        tmp.add(R.drawable.more_menu_upgrade);
        tmp.add(R.drawable.more_menu_about);
        tmp.add(R.drawable.more_menu_quit);
        tmp.add(R.drawable.more_menu_phone);
        tmp.add(R.drawable.more_menu_settings);
        tmp.add(R.drawable.more_menu_reboot);
        tmp.add(R.drawable.more_menu_quit);
        tmp.add(R.drawable.more_menu_match);
        tmp.add(R.drawable.more_menu_mod_pwd);
        tmp.add(R.drawable.more_menu_lang);
        tmp.add(R.drawable.more_menu_lang);
        tmp.add(R.drawable.more_menu_quit);
        iconIds = tmp;
    }
    
    public static void initTitles() {
        ArrayList<String> tmp = new ArrayList<String>();
        // Uses the application context, so the strings exist before any activity is set and do not
        // hold a reference to an activity.
        Context context = CLibApplication.getAppContext();
        tmp.add(context.getString(R.string.more_menu_faq));
        tmp.add(context.getString(R.string.more_menu_feedback));
        tmp.add(context.getString(R.string.more_menu_upgrade));
        tmp.add(context.getString(R.string.more_menu_about));
        tmp.add(context.getString(R.string.more_menu_quit));
        tmp.add(context.getString(R.string.more_menu_phone));
        tmp.add(context.getString(R.string.more_menu_sys_settings));
        tmp.add(context.getString(R.string.more_menu_reboot));
        tmp.add(context.getString(R.string.more_menu_back));
        tmp.add(context.getString(R.string.more_menu_match));
        tmp.add(context.getString(R.string.more_menu_phone_pwd));
        tmp.add(context.getString(R.string.more_menu_lang_cn));
        tmp.add(context.getString(R.string.more_menu_lang_en));
        tmp.add(context.getString(R.string.more_menu_quit));
        titles = tmp;
    }
    
    /**
     * The activity must be a BaseTabActivity or a BaseActivity, since the casts below accept
     * nothing else. handle is passed to handlers and to the left menu.
     */
    public void setActivity(Activity activity, int handle) {
        curActivity = activity;
        this.handle = handle;
    }
    
    public MoreMenu() {
        menuDatas = new ArrayList<MoreMenuData>();
        ids = new ArrayList<ItemId>();
        clickHandlers = new ArrayList<OnClickItem>();
    }
    
    /**
     * Custom entries are not checked for duplicates, so several entries can share a title. The
     * callback is stored at the same index as the new data.
     */
    public void add(int resId, String title, OnClickItem callback) {
        ids.add(ItemId.CUSTOM);
        MoreMenuData mmdata = new MoreMenuData(resId, title);
        menuDatas.add(mmdata);
        clickHandlers.add(callback);
    }
    
    public void add(ItemId id) {
        // Adding a built-in id a second time does nothing, so each built-in item appears at most
        // once.
        if (ids.contains(id))
            return;
        ids.add(id);
        // The tables are built on first use, so initIcons and initTitles never need to be called
        // directly.
        if (iconIds == null) {
            initIcons();
        }
        if (titles == null) {
            initTitles();
        }
        // For example, add(ItemId.ABOUT) uses ordinal 3, which picks more_menu_about and the about
        // title.
        MoreMenuData mmdata = new MoreMenuData(iconIds.get(id.ordinal()), titles.get(id.ordinal()));
        menuDatas.add(mmdata);
        // For FAQ through PHONE_SWITCH, addCallback appends exactly one handler, which keeps
        // clickHandlers aligned with menuDatas.
        addCallback(id);
    }
    
    /**
     * setActivity must be called first. Any activity that is not a BaseTabActivity is cast to
     * BaseActivity. Only the left menu receives handle.
     */
    public void addToActivity(boolean isLeft) {
        if (isLeft) {
            if (curActivity instanceof BaseTabActivity)
                ((BaseTabActivity)curActivity).setLeftMoreMenu(true, menuDatas, handle, this);
            else
                ((BaseActivity)curActivity).setLeftMoreMenu(true, menuDatas, handle, this);
        } else {
            if (curActivity instanceof BaseTabActivity)
                ((BaseTabActivity)curActivity).setMoreMenu(true, menuDatas, this);
            else
                ((BaseActivity)curActivity).setMoreMenu(true, menuDatas, this);
        }
    }
    
    /**
     * Reads the host activity's public isPhoneUser field when called, so the handlers that use it
     * see the activity's current value.
     */
    private boolean isPhoneUser() {
        boolean isPhoneUser;
        if (curActivity instanceof BaseTabActivity)
            isPhoneUser = ((BaseTabActivity)curActivity).isPhoneUser;
        else
            isPhoneUser = ((BaseActivity)curActivity).isPhoneUser;
        return isPhoneUser;
    }
    
    @Override
    public void onClick(CustomDialogInterface dialog, int position, CharSequence item) {
        // The item at the given position is used when its title matches; otherwise the first item
        // with an equal title receives the tap.
        if (position >= 0 && position < menuDatas.size() && item.equals(menuDatas.get(position).Title)) {
            clickHandlers.get(position).onClick(item.toString());
            return;
        }
        for (int i = 0; i < menuDatas.size(); ++i) {
            if (item.equals(menuDatas.get(i).Title)) {
                clickHandlers.get(i).onClick(item.toString());
                break;
            }
        }
    }
    
    public void showRebootDialog(DevInfo info) {
        // The dialog receives the device's own handle and its serial number as formatted by
        // MyUtils.formatSnShow.
        CustomSlidDialog.msgDevRebootDialog(curActivity, info.handle, MyUtils.formatSnShow(info.sn)).show();
    }
    
    private void showQuitDialog() {
        CustomSlidDialog.msgQuitDialog(curActivity).setMsgHeight().show();
    }
    
    public interface OnClickItem {
        public void onClick(String name);
    }
    
    /**
     * Each case adds a handler built around this instance, so it reads curActivity and handle when
     * tapped. CUSTOM, MAX and anything else add nothing here.
     */
    private void addCallback(ItemId id) {
        switch (id) {
        case FAQ:
            addFaqCallback();
            break;
        case FEED_BACK:
            addFeedbackCallback();
            break;
        case UPGRADE:
            addUpgradeCallback();
            break;
        case ABOUT:
            addAboutCallback();
            break;
        case QUIT:
            addQuitCallback();
            break;
        case PHONE:
            addPhoneCallback();
            break;
        case PHONE_PWD:
            addPwdCallback();
            break;
        case SETTINGS:
            addSettingsCallback();
            break;
        case REBOOT:
            addRebootCallback();
            break;
        case BACK:
            addBackCallback();
            break;
        case MATCH:
            addMatchCallback();
            break;
        case LANG_CN:
            addLangCnCallback();
            break;
        case LANG_EN:
            addLangEnCallback();
            break;
        case PHONE_SWITCH:
            addPhoneSwitchCallback();
            break;
        case CUSTOM:
        case MAX:
        default:
            break;
        }
    }
    
    private void addFaqCallback() {
        OnClickItem faqMenu = new OnClickItem() {

            @Override
            public void onClick(String name) {
                // titles is already filled at this point, because add(ItemId) built the table
                // before it registered this handler.
                UIHelper.showWebViewPage(curActivity, curActivity.getString(FAQ_URL),
                        titles.get(ItemId.FAQ.ordinal()));
            }
        };
        clickHandlers.add(faqMenu);
    }
    
    private void addFeedbackCallback() {
        OnClickItem feedbackMenu = new OnClickItem() {

            @Override
            public void onClick(String name) {
                // no this feature
            }
        };
        clickHandlers.add(feedbackMenu);
    }
    
    private void addUpgradeCallback() {
        OnClickItem upgradeMenu = new OnClickItem() {

            @Override
            public void onClick(String name) {
                // Nothing happens when no device matches the handle or when isUpgradeRead returns
                // false. Only then does it start upgInfo's download.
                DevInfo dev = MyUtils.getDevByHandle(handle, isPhoneUser());
                if (dev != null) {
                    if (dev.isUpgradeRead()) {
                        dev.upInfo.download();
                    }
                }
            }
        };
        clickHandlers.add(upgradeMenu);
    }
    
    private void addAboutCallback() {
        OnClickItem aboutMenu = new OnClickItem() {

            @Override
            public void onClick(String name) {
                Intent intent = new Intent();
                ArrayList<UserInfo> allUserInfo = UserManager.sharedUserManager().getAllUserInfo();
                // Sends the first user's UserHandle, or 0 when getAllUserInfo returns null or an
                // empty list.
                intent.putExtra("handle", allUserInfo!=null && allUserInfo.size()>0?allUserInfo.get(0).UserHandle:0);
                intent.putExtra("is_v3_list", true);
                // The is_new_app_about setting selects which About screen opens. The extras are
                // the same for both.
                if (Config.getInstance().is_new_app_about) {
					intent.setClass(curActivity, AppAboutNewActivity.class);
				} else {
					intent.setClass(curActivity, AppAboutActivity.class);
				}
                
                curActivity.startActivity(intent);
            }
        };
        clickHandlers.add(aboutMenu);
    }
    
    private void addQuitCallback() {
        OnClickItem quitMenu = new OnClickItem() {

            @Override
            public void onClick(String name) {
                // Quitting is refused while any device is upgrading. The user gets an alert and
                // nothing else happens.
                if(UserManager.sharedUserManager().hasUpgradingDev()){
                	AlertToast.showAlert(curActivity, curActivity.getString(R.string.v3_is_upgrating));
                	return;
                }
                // When smart devices exist, quitting goes through a confirmation dialog. Otherwise
                // the app exits straight away through ActivityManagement.
                if (UserManager.sharedUserManager().hasSmartDev(isPhoneUser())) {
                    showQuitDialog();
                } else
                    ActivityManagement.getInstance().AppExit(curActivity, false);
            }
        };
        clickHandlers.add(quitMenu);
    }
    
    private void addPhoneCallback() {
        OnClickItem phoneLoginHandle = new OnClickItem() {

            @Override
            public void onClick(String name) {
            	// The same upgrade guard as quit, so the login flow cannot start while an upgrade
            	// is running.
            	if(UserManager.sharedUserManager().hasUpgradingDev()){
                	AlertToast.showAlert(curActivity, curActivity.getString(R.string.v3_is_upgrating));
                	return;
                }
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putBoolean("isRegister", true);
                bundle.putBoolean("is_v3_login", true);

                // With is_support_linkage set, the flow starts at the captcha screen instead of
                // the number entry screen. Both get the same bundle.
                if (Config.getInstance(curActivity).is_support_linkage) {
					intent.setClass(curActivity, PhoneInputCaptchaActivity.class);
				} else {
					intent.setClass(curActivity, PhoneInputNumActivity.class);
				}
                
                intent.putExtras(bundle);
                curActivity.startActivity(intent);
            }
        };
        clickHandlers.add(phoneLoginHandle);
    }
    
    private void addPwdCallback() {
        OnClickItem phonePwdHandle = new OnClickItem() {

            @Override
            public void onClick(String name) {
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                // The target screen receives the handle as it is when tapped, which is 0 if
                // setActivity was never called.
                bundle.putInt("handle", handle);
                intent.setClass(curActivity, PhoneChangePwdActivity.class);
                intent.putExtras(bundle);
                curActivity.startActivity(intent);
            }
        };
        clickHandlers.add(phonePwdHandle);
    }
    
    private void addSettingsCallback() {
        OnClickItem settingMenu = new OnClickItem() {
            
            @Override
            public void onClick(String name) {
                UIHelper.showSystemSettingPage(curActivity, handle, 1);
            }
        };
        clickHandlers.add(settingMenu);
    }
    
    private void addRebootCallback() {
        OnClickItem rebootMenu = new OnClickItem() {

            @Override
            public void onClick(String name) {
                // A missing device and an offline device get the same offline alert. Only an
                // online device reaches the reboot dialog.
                DevInfo dev = MyUtils.getDevByHandle(handle, isPhoneUser());
                if (dev == null || !dev.is_online) {
                    AlertToast.showAlert(curActivity, curActivity.getString(R.string.sys_dev_offline));
                    return;
                }
                showRebootDialog(dev);
            }
        };
        clickHandlers.add(rebootMenu);
    }
    
    private void addBackCallback() {
        OnClickItem backMenu = new OnClickItem() {

            @Override
            public void onClick(String name) {
                // showBindTip is set only on a BaseActivity, and it is set before finish. Other
                // hosts just finish.
                if (curActivity instanceof BaseActivity)
                {
                    BaseActivity base = (BaseActivity)curActivity;
                    base.showBindTip = true;
                }
                curActivity.finish();
            }
        };
        clickHandlers.add(backMenu);
    }
    
    private void addMatchCallback() {
        OnClickItem matchMenu = new OnClickItem() {

            @Override
            public void onClick(String name) {
                // Uses the same offline check as reboot. The editor is opened with the found
                // device's own handle plus the isLongChangematch flag.
                DevInfo dev = MyUtils.getDevByHandle(handle, isPhoneUser());
                if (dev == null || !dev.is_online) {
                    AlertToast.showAlert(curActivity, curActivity.getString(R.string.sys_dev_offline));
                    return;
                }
                Intent intent = new Intent(curActivity, SmartSocketEditInfoActivity.class);
                intent.putExtra("dev_handle", dev.handle);
                intent.putExtra("isLongChangematch", true);
                curActivity.startActivity(intent);
            }
        };
        clickHandlers.add(matchMenu);
    }
    
    private void addLangCnCallback() {
        OnClickItem langCnMenu = new OnClickItem() {

            @Override
            public void onClick(String name) {
                Config cfg = Config.getInstance(curActivity);
                // The value returned by switchLanguage is what setLanguage stores. The current
                // activity is then replaced by a fresh splash screen.
                cfg.setLanguage(cfg.switchLanguage("zh", curActivity.getBaseContext()));
                //restart from the splash page
                Intent intent = new Intent();
                intent.setClass(curActivity, SplashActivity.class);
                curActivity.startActivity(intent);
                curActivity.finish();
            }
        };
        clickHandlers.add(langCnMenu);
    }
    
    private void addLangEnCallback() {
        OnClickItem langEnMenu = new OnClickItem() {

            @Override
            public void onClick(String name) {
                Config cfg = Config.getInstance(curActivity);
                // Same as the Chinese item but with "en". The splash restart follows the change so
                // that screens are built again.
                cfg.setLanguage(cfg.switchLanguage("en", curActivity.getBaseContext()));
                //restart from the splash page
                Intent intent = new Intent();
                intent.setClass(curActivity, SplashActivity.class);
                curActivity.startActivity(intent);
                curActivity.finish();
            }
        };
        clickHandlers.add(langEnMenu);
    }
    
    private void addPhoneSwitchCallback() {
        OnClickItem phoneSwitchMenu = new OnClickItem() {

            @Override
            public void onClick(String name) {
            	if(UserManager.sharedUserManager().hasUpgradingDev()){
                	AlertToast.showAlert(curActivity, curActivity.getString(R.string.v3_is_upgrating));
                	return;
                }
                Intent intent = new Intent(curActivity, SwitchAccountActivity.class);
                Bundle bundle = new Bundle();
                // When the lookup returns null, the bundle stays empty and the switch screen opens
                // without handle or username.
                UserInfo info = CLib.UserLookup(handle);
                if (info != null) {
                    bundle.putInt("handle", handle);
                    bundle.putString("username", info.username);
                }
                intent.putExtras(bundle);
                curActivity.startActivity(intent);
                // The current screen is finished after the switch screen starts, so back
                // navigation does not return to it.
                curActivity.finish();
            }
        };
        clickHandlers.add(phoneSwitchMenu);
        
    }
}
