/*
 * Settings screen that shows either app-wide options or the options of one device, chosen by the
 * "handle" extra: a handle of 0 selects the app rows (sound, vibration, temperature unit,
 * language, diagnostics), and any other handle selects rows decided by the device-type class.
 * onCreate reads the handle, resolves the device through getDevInfo, seeds check boxes from
 * ConfigUtils and Config, then calls initView, which runs setViewVisibility to decide which rows
 * appear. Clicks on registered views go through setSubViewOnClickListener into
 * baseViewOnClickListerCallBack, which dispatches by view id to an onClick method. Library events
 * arrive in CallbackHandler and refresh the device or show a result message. The fields dev,
 * wuDev, elecObj and ledOnStat are shared state filled by getDevInfo, which handlers call again
 * when they need a current online state; language and theme changes restart the app through
 * SplashActivity.
 */
package com.galmevo.airplug;

import com.galmevo.eplug.DevInfoActivity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnezo.clib.AirPlug;
import com.ixnezo.clib.CLib;
import com.ixnezo.clib.CommUdpInfo;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.LedeLampInfo;
import com.ixnezo.clib.LedeLedOnStat;
import com.ixnezo.clib.Slave;
import com.ixnezo.clib.UserInfo;
import com.ixnezo.common.UIHelper;
import com.ixnezo.common.UserManager;
import com.ixnezo.devtype.JnbInternationalDev;
import com.ixnezo.devtype.LedeLightDev;
import com.ixnezo.devtype.PDCJcxDev;
import com.ixnezo.devtype.ShareData;
import com.ixnezo.devtype.WuDev;
import com.ixnezo.devtype.WunengSaudiDev;
import com.ixnezo.http.AppUpgradeHelper;
import com.ixnezo.typeapis.ElecApi;
import com.ixnezo.utils.ActivityManagement;
import com.ixnezo.utils.AppStyleManager;
import com.ixnezo.utils.ChannelMarketUtil;
import com.ixnezo.utils.Config;
import com.ixnezo.utils.ElecSetUtils;
import com.ixnezo.utils.LanguageManager;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.SoundUtls;
import com.ixnezo.utils.SystemInfo;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.CustomSlidDialog;
import com.ixnezo.view.EditTextWatcher;
import com.galmevo.airplug.detect.DetectActivity;
import com.galmevo.airplug.detect.DetectHelper;
import com.galmevo.airplug.feedback.FeedBackMainActivity;
import com.galmevo.common.CommSoundHelper;
import com.galmevo.gesture.GestureCreateActivity;
import com.galmevo.gesture.GestureSettingActivity;
import com.galmevo.linkage.datas.LinkageManager;
import com.galmevo.linkage.user.LnkgUserInfoCache;
import com.galmevo.pdc.jcx.PdcJCXInfoActivity;
import com.galmevo.useranalysis.UserAnalysisAgent;

import java.util.ArrayList;

/**
 * Relies on BaseActivity for main_color, isPhoneUser, setSubViewOnClickListener, subFindViewById
 * and the CallbackHandler and initSubView hooks it overrides.
 */
public class SystemSettingsActivity extends BaseActivity
{

    /**
     * Read from the launching intent's "handle" extra and left at 0 when there are no extras; 0 is
     * the value that switches setViewVisibility, initView and the detection rows to the app-wide
     * layout.
     */
    private int handle;
    private Bundle Extras;
    private SoundUtls soundUtls;
    /**
     * Filled by getDevInfo, which resets it to null before each lookup; it stays null when no
     * user, device or RF slave matches the handle, and each device-specific handler checks it
     * before use.
     */
    private DevInfo dev = null;
    /**
     * Electricity API returned by wuDev for dev; when it is non-null getDevInfo fills the peak and
     * valley time texts, and setViewVisibility may show the electricity rows.
     */
    private ElecApi elecObj;
    /**
     * Device-type class for dev, used by setViewVisibility to pick its branch; getDevInfo assigns
     * it only when a device is found, so after a failed lookup it keeps the value from the earlier
     * lookup, and elecObj does the same.
     */
    private WuDev wuDev;
    /**
     * Handle sent as "phoneuser_handle" when a language or theme change restarts the app; set in
     * initView, and a value of 0 makes those handlers send handle instead.
     */
    private int phoneUserHandle;

    private RelativeLayout relAccountInfo;


    /**
     * Peak and valley periods, shown as "HH:MM - HH:MM" text written by getAirplugTime.
     */
    private View viewElecSetBar;
    private TextView txtvPeakSetBar, txtvValleySetBar;


    /**
     * Exactly one of these two bottom views is visible: vBottomDetect while the diagnostics rows
     * are shown, vBottomFull otherwise; initView and onClickDetect swap them together.
     */
    private View vBottomFull, vBottomDetect;
    private RelativeLayout relDetectPower;
    private CheckBox cbDetectPower;
    private RelativeLayout relDetect;
    private ImageView ivDetect;
    private RelativeLayout relDetectNetwork;
    private RelativeLayout relDetectPut;
    private ImageView ivDetectPut;
    private ImageView ivDetectFile;
    /**
     * Created in onCreate; onClickDetect uses it to clear the log and onClickDetectPut uses it to
     * post.
     */
    private DetectHelper detectHelper;

    private View viewPwd;
    private ImageView img_nickname;
    private ImageView img_pwd;
    private ImageView img_info;
    private View viewAppSet;
    private View viewNickname;
    private View viewAccountSet;
    private View rel_push;
    private ImageView img_push;
    private RelativeLayout relSound;
    private RelativeLayout relVibrate;
    private ImageView img_sound;
    private ImageView img_viabate;
    private RelativeLayout relFeedbackTitle;
    private RelativeLayout relOther;
    private RelativeLayout relAboutUs;
    private RelativeLayout relFeedback;
    private RelativeLayout relPraise;
    private CheckBox cbSound;
    private CheckBox cbViabate;
    private CheckBox cbPush;
    private RelativeLayout relLang;
    private RelativeLayout relLangCn;
    private RelativeLayout relLangEn;
    private RelativeLayout relLangFr;
    private RelativeLayout relLangPl;
    private ImageView viewCn;
    private ImageView viewEn;
    private ImageView viewFr;
    private ImageView viewPl;

    private View viewStyle;
    private ImageView ivColdTheme;
    private ImageView ivWarmTheme;
    private View viewStyleDesp;

    private RelativeLayout paraAdjust;
    private ImageView imgParaAdjust;
    private View paraAdjustTop;

    private RelativeLayout ledRegainSetting;
    private CheckBox cbLedRegain;
    /**
     * LED power-on state, taken from a LedeLampInfo in getDevInfo, or created on the first toggle
     * in onClickLedRegain; it is sent back through CLib.ClLEDEOnStateConfig.
     */
    private LedeLedOnStat ledOnStat;

    private RelativeLayout mGestureHeadlayout;
    private RelativeLayout mGestureLayout;
    private TextView mGestureStatus;

    /**
     * Being static, this handler can be reached without an activity instance; it writes to the
     * static img_upgrade_new and txt_version, so it only updates the screen after initSubView has
     * assigned those views.
     */
    public static Handler appUpgradeHandler = new Handler(new Handler.Callback()
    {

        @Override
        public boolean handleMessage(Message msg)
        {
            // Only messages whose what is 4321 change the screen; the callback returns true for
            // every message, so Handler.handleMessage is never called for any of them.
            if (msg.what == 4321)
            {
                Bundle b = msg.getData();
                if (b != null)
                {
                    String new_version = b.getString("newVersion");
                    System.out.println("---new_version: " + new_version);
                    // A missing or empty "newVersion" hides the badge and shows the no-update
                    // text; any other value shows the badge and the version prefixed with "V".
                    if (new_version != null && !new_version.equals(""))
                    {
                        img_upgrade_new.setVisibility(View.VISIBLE);
                        txt_version.setText("V" + new_version);
                    }
                    else
                    {
                        img_upgrade_new.setVisibility(View.INVISIBLE);
                        // The string is loaded through the application context because this static
                        // handler holds no activity.
                        txt_version.setText(CLibApplication.getAppContext().getString(R.string.app_upgrade_no_new));
                    }
                }
            }
            return true;
        }
    });
    public static final String SET_TYPE = "set_type";

    public static final int SET_TYPE_APPSET = 1;

    public static final int SET_TYPE_AIRPLUGSET = 2;

    public static final int SET_TYPE_EPLUGSET = 3;
    public static final int SET_TYPE_TMC_JNB = 4;
    public static final int SET_TYPE_TMC_YILIN = 5;
    public static final int SET_TYPE_PDC_JCX = 6;
    public static final int SET_TYPE_LEDE = 7;
    public static final int SET_TYPE_HTCHP = 8;
    public static final int SET_TYPE_CHIFFO = 9;

    private ImageView imgPeak, imgValley;
    private TextView ledmodeSelectVal;
    private RelativeLayout electicPeak, electicValley;

    private RelativeLayout tempSetLayout, tempCentiLayout, tempFahLayout;
    private ImageView tempCentiImg, tempCentiSelector, tempFahImg, tempFahSelector;
    private View view_lede_cb, view_ledmode, view_led_list;
    private ImageView img_upgrade;
    /**
     * Static so appUpgradeHandler can reach it; initSubView reassigns it, so the handler updates
     * the view of the activity that ran initSubView last.
     */
    private static ImageView img_upgrade_new;
    private RelativeLayout rel_upgrade, rel_upgrade_detail;
    /**
     * Static for the same reason as img_upgrade_new; setViewVisibility also writes it from the
     * stored new-version value.
     */
    private static TextView txt_version;
    /**
     * Created in onCreate before initView because setViewVisibility calls hasNewVersion on it;
     * onClickAppUpgrade uses it to start a check.
     */
    private AppUpgradeHelper appUpgradeHelper;

    private ImageView ledModeImgOn, ledModeImgOff, ledModeImgSmart;

    /**
     * The order of steps matters: getDevInfo must fill dev before the push box reads dev.sn, and
     * appUpgradeHelper and soundUtls must exist before initView, which uses both; the check boxes
     * read here are the views assigned in initSubView.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Extras = getIntent().getExtras();
        // With no extras, handle keeps its default of 0 and the screen shows the app-wide
        // settings.
        if (Extras != null)
        {
            handle = Extras.getInt("handle", 0);
        }

        setContentView(R.layout.sys_settings);
        setTitleVisibility(true);
        setTitle(getString(R.string.sys_settings_title));

        getDevInfo();

        appUpgradeHelper = new AppUpgradeHelper(this, true);

        cbSound.setChecked(ConfigUtils.getSoundEnable());
        cbViabate.setChecked(ConfigUtils.getViabrateEnable());
        // Push state is stored per device under its formatted serial number; with no device, the
        // box keeps the state the layout gave it.
        if (dev != null)
        {
            cbPush.setChecked(ConfigUtils.getPushEnable(MyUtils.FormatSn(dev.sn)));
        }

        int unit = Config.getInstance(this).getTempUnit();

        // Any stored unit other than TEMP_UINT_CENTI shows the Fahrenheit selector, so exactly one
        // selector is visible.
        if (unit == Config.TEMP_UINT_CENTI)
        {
            tempCentiSelector.setVisibility(View.VISIBLE);
            tempFahSelector.setVisibility(View.GONE);
        }
        else
        {
            tempCentiSelector.setVisibility(View.GONE);
            tempFahSelector.setVisibility(View.VISIBLE);
        }

        soundUtls = new SoundUtls();
        detectHelper = new DetectHelper(this);

        initView();
    }

    // The upload row is always hidden, whatever is requested
    private void setDetectUploadVisible(boolean visible)
    {
        relDetectPut.setVisibility(View.GONE);
    }

    /**
     * Called from onCreate and again on callback event 4, so it reapplies all the visibility rules
     * from the current fields each time.
     */
    private void initView()
    {
        setViewVisibility();

        // Marks the current language and loads localised theme images; French uses the same images
        // as Chinese and Polish the same as English, and if none of the four languages matches, no
        // mark is shown and the theme images stay as the layout set them.
        if (LanguageManager.getInstance().isLanguage(LanguageManager.LanguageId.LANG_ZH))
        {
            viewCn.setVisibility(View.VISIBLE);
            ivWarmTheme.setImageResource(R.drawable.aircon_theme_warm_cn);
            ivColdTheme.setImageResource(R.drawable.aircon_theme_cold_cn);
        }
        else if (LanguageManager.getInstance().isLanguage(LanguageManager.LanguageId.LANG_EN))
        {
            viewEn.setVisibility(View.VISIBLE);
            ivWarmTheme.setImageResource(R.drawable.aircon_theme_warm_en);
            ivColdTheme.setImageResource(R.drawable.aircon_theme_cold_en);
        }
        else if (LanguageManager.getInstance().isLanguage(LanguageManager.LanguageId.LANG_FR))
        {
            viewFr.setVisibility(View.VISIBLE);
            ivWarmTheme.setImageResource(R.drawable.aircon_theme_warm_cn);
            ivColdTheme.setImageResource(R.drawable.aircon_theme_cold_cn);
        }
        else if (LanguageManager.getInstance().isLanguage(LanguageManager.LanguageId.LANG_PL))
        {
            viewPl.setVisibility(View.VISIBLE);
            ivWarmTheme.setImageResource(R.drawable.aircon_theme_warm_en);
            ivColdTheme.setImageResource(R.drawable.aircon_theme_cold_en);
        }

        // Handle 0, or a non-phone user, keeps the handle as it is; for a phone user with a device
        // handle, the owning user's handle is used instead; if that lookup returns null,
        // phoneUserHandle keeps its earlier value, which starts at 0 and makes the restart
        // handlers fall back to handle.
        if (handle == 0 || !isPhoneUser)
        {
            phoneUserHandle = handle;
        }
        else
        {
            if (isPhoneUser)
            {
                UserInfo userInfo = CLib.UserLookupbyDeviceHandle(handle);

                if (userInfo != null)
                {
                    phoneUserHandle = userInfo.UserHandle;
                }
            }
        }

        // The sound pool must be loaded before the flags are set, and both flags mirror the check
        // boxes that onCreate seeded from ConfigUtils.
        soundUtls.initDefaultSoundPool(getBaseContext());

        soundUtls.setSoundAndViabrate(cbSound.isChecked(), cbViabate.isChecked());
        // The device-type icon replaces the info row image only when a device type was resolved.
        if (wuDev != null)
        {
            img_info.setImageResource(wuDev.getDevIconRid());
        }

        // The diagnostics rows open only on the app-wide screen (handle 0) with detection stored
        // as enabled; in every other case the network row is hidden and the full-width bottom view
        // is used.
        cbDetectPower.setChecked(ConfigUtils.getDetectEnable());
        if (handle == 0 && cbDetectPower.isChecked())
        {
            setDetectUploadVisible(true);
            relDetectNetwork.setVisibility(View.VISIBLE);
            vBottomFull.setVisibility(View.GONE);
            vBottomDetect.setVisibility(View.VISIBLE);
        }
        else
        {
            setDetectUploadVisible(false);
            relDetectNetwork.setVisibility(View.GONE);
            vBottomFull.setVisibility(View.VISIBLE);
            vBottomDetect.setVisibility(View.GONE);
        }
    }

    /**
     * Each message is logged and passed to the base class first; listed events refresh dev, show a
     * fixed message, or both, and every other event is only logged and forwarded. The handle is
     * logged as eight hex digits, so 255 prints as 0x000000ff.
     */
    @Override
    public void CallbackHandler(final int event, int obj_handle, final int callback_handle)
    {
        Log.CLib.i(String.format("----Recv Handle message, event=%d, obj_handle=0x%08x, callback_handle=%d", event,
                obj_handle, callback_handle));
        super.CallbackHandler(event, obj_handle, callback_handle);
        switch (event)
        {
            // Event 4 also reruns initView, because fresh device data can change which branch of
            // setViewVisibility applies.
            case 4:
                getDevInfo();
                initView();
                break;
            case 5:
                getDevInfo();
                AlertToast.showAlertCenter(SystemSettingsActivity.this, getString(R.string.sys_settings_pwd_ok));
                break;
            case 6:
                AlertToast.showAlertCenter(SystemSettingsActivity.this, getString(R.string.sys_settings_pwd_fail));
                break;
            case 7:
                getDevInfo();
                AlertToast.showAlertCenter(SystemSettingsActivity.this, getString(R.string.sys_settings_name_ok));
                break;
            case 8:
                // Event 8 passes callback_handle to CLib.showModifyNameDetailError rather than
                // showing a fixed string.
                CLib.showModifyNameDetailError(callback_handle);
                break;
            case 1201:
                getDevInfo();
                break;
            case 1206:
                // Events from 1206 onward show their message through getBaseContext, while events
                // 5 to 7 use the activity itself.
                AlertToast.showAlertCenter(getBaseContext(), getString(R.string.sys_settings_led_mode_ok));
                break;
            case 1214:
                AlertToast.showAlertCenter(getBaseContext(), getString(R.string.sys_settings_name_ok));
                break;
            case 1254:
                AlertToast.showAlertCenter(getBaseContext(), getString(R.string.sys_settings_led_mode_fail));
                break;
            case 1260:
                AlertToast.showAlertCenter(getBaseContext(), getString(R.string.sys_settings_name_fail));
                break;
            default:
                break;
        }
    }

    /**
     * Looks up each view and tints icons with main_color; only views passed to
     * setSubViewOnClickListener reach baseViewOnClickListerCallBack, so a new clickable row needs
     * both a registration here and an id branch there.
     */
    @Override
    protected void initSubView()
    {
        super.initSubView();
        rel_push = findViewById(R.id.rel_push);
        img_nickname = (ImageView) findViewById(R.id.img_nickname);
        img_pwd = (ImageView) findViewById(R.id.img_pwd);
        img_info = (ImageView) findViewById(R.id.img_info);
        img_sound = (ImageView) findViewById(R.id.img_sound);
        img_viabate = (ImageView) findViewById(R.id.img_viabate);
        img_push = (ImageView) findViewById(R.id.img_push);
        img_nickname.setColorFilter(main_color);
        img_pwd.setColorFilter(main_color);
        img_info.setColorFilter(main_color);
        img_sound.setColorFilter(main_color);
        img_viabate.setColorFilter(main_color);
        img_push.setColorFilter(main_color);
        // Assigns the field declared next to showEplugLed; it is the same view that is registered
        // for clicks near the end of this method.
        cbLedSet = (CheckBox) findViewById(R.id.cb_eb_led);

        cbSound = (CheckBox) findViewById(R.id.cb_sound);
        cbViabate = (CheckBox) findViewById(R.id.cb_viabate);
        cbPush = (CheckBox) findViewById(R.id.cb_push);

        viewCn = (ImageView) findViewById(R.id.img_lan_cn);
        viewEn = (ImageView) findViewById(R.id.img_lan_en);
        viewFr = (ImageView) findViewById(R.id.img_lan_fr);
        viewPl = (ImageView) findViewById(R.id.img_lan_pl);

        viewNickname = findViewById(R.id.rel_nickname);
        viewPwd = findViewById(R.id.rel_pwd);
        viewAppSet = findViewById(R.id.ll_app_set);

        viewAccountSet = findViewById(R.id.ll_accout_set);

        viewStyle = findViewById(R.id.ll_style_control);
        ivColdTheme = (ImageView) findViewById(R.id.iv_theme_cold);
        ivWarmTheme = (ImageView) findViewById(R.id.iv_theme_warm);
        viewStyleDesp = findViewById(R.id.tl_theme_container);

        viewElecSetBar = findViewById(R.id.view_elec_top_bar);

        tempSetLayout = (RelativeLayout) findViewById(R.id.rel_temp_unit_set);
        tempCentiLayout = (RelativeLayout) findViewById(R.id.rel_temp_centi);
        tempCentiImg = (ImageView) findViewById(R.id.img_temp_centi_logo);
        tempCentiSelector = (ImageView) findViewById(R.id.img_temp_centi_set);
        tempFahLayout = (RelativeLayout) findViewById(R.id.rel_temp_fah);
        tempFahImg = (ImageView) findViewById(R.id.img_temp_fah_logo);
        tempFahSelector = (ImageView) findViewById(R.id.img_temp_fah_set);

        txtvPeakSetBar = (TextView) findViewById(R.id.txtv_peak_time);
        txtvValleySetBar = (TextView) findViewById(R.id.txtv_valley_time);

        relFeedbackTitle = (RelativeLayout) findViewById(R.id.ll_style_control_);
        relSound = (RelativeLayout) findViewById(R.id.rel_sound);
        relVibrate = (RelativeLayout) findViewById(R.id.rel_viabate);
        relAccountInfo = (RelativeLayout) findViewById(R.id.rel_account_title);
        tempCentiImg.setColorFilter(main_color);
        tempFahImg.setColorFilter(main_color);
        tempCentiSelector.setColorFilter(main_color);
        tempFahSelector.setColorFilter(main_color);

        electicPeak = (RelativeLayout) findViewById(R.id.rel_elec_peak_setting);
        electicValley = (RelativeLayout) findViewById(R.id.rel_elec_valley_setting);
        imgPeak = (ImageView) findViewById(R.id.img_peak_icon);
        imgValley = (ImageView) findViewById(R.id.img_valley_icon);

        View viewInfo = findViewById(R.id.rel_info);

        relLang = (RelativeLayout) findViewById(R.id.rel_lang);
        relLangCn = (RelativeLayout) findViewById(R.id.rel_lang_cn);
        relLangEn = (RelativeLayout) findViewById(R.id.rel_lang_en);
        relLangFr = (RelativeLayout) findViewById(R.id.rel_lang_fr);
        relLangPl = (RelativeLayout) findViewById(R.id.rel_lang_pl);

        View viewThmCold = findViewById(R.id.rl_theme_blue);
        View viewThmWarm = findViewById(R.id.rl_theme_red);

        view_lede_cb = findViewById(R.id.rel_eb_led);
        view_ledmode = findViewById(R.id.linearlayout_ledmode_title);
        view_led_list = findViewById(R.id.linearlayout_ledmode_list);

        View view_air_led_mode_on = findViewById(R.id.linearlayout_ledmode_item1);
        View view_air_led_mode_off = findViewById(R.id.linearlayout_ledmode_item2);
        View view_air_led_mode_smart = findViewById(R.id.linearlayout_ledmode_item3);

        ledmodeSelectVal = (TextView) findViewById(R.id.view_air_led_mode_val);

        ledModeImgOn = (ImageView) findViewById(R.id.img_air_led_mode_on);
        ledModeImgOff = (ImageView) findViewById(R.id.img_air_led_mode_off);
        ledModeImgSmart = (ImageView) findViewById(R.id.img_air_led_mode_smart);

        rel_upgrade = (RelativeLayout) findViewById(R.id.rel_upgrade);
        rel_upgrade_detail = (RelativeLayout) findViewById(R.id.rel_upgrade_detail);
        // Reassigns the static text view used by appUpgradeHandler and setViewVisibility.
        txt_version = (TextView) findViewById(R.id.txt_version);
        img_upgrade = (ImageView) findViewById(R.id.img_upgrade);
        // Reassigns the static badge view used by appUpgradeHandler and setViewVisibility.
        img_upgrade_new = (ImageView) findViewById(R.id.img_upgrade_new);

        relDetect = (RelativeLayout) findViewById(R.id.rel_detect);
        relDetectPower = (RelativeLayout) findViewById(R.id.rel_detect_power);
        relDetectPut = (RelativeLayout) findViewById(R.id.rel_detect_put);
        relDetectNetwork = (RelativeLayout) findViewById(R.id.rel_detect_network);
        cbDetectPower = (CheckBox) findViewById(R.id.cb_detect);
        vBottomFull = findViewById(R.id.view_bottom_full);
        vBottomDetect = findViewById(R.id.view_bottom_detect_power);
        ivDetect = (ImageView) findViewById(R.id.img_detect);
        ivDetect.setColorFilter(main_color);
        ivDetectFile = (ImageView) findViewById(R.id.img_detect_file);
        ivDetectFile.setColorFilter(main_color);
        ivDetectPut = (ImageView) findViewById(R.id.img_detect_put);
        ivDetectPut.setColorFilter(main_color);

        mGestureHeadlayout = (RelativeLayout) findViewById(R.id.rel_app_gestures);
        mGestureLayout = (RelativeLayout) findViewById(R.id.rel_app_gestures_);
        mGestureStatus = (TextView) findViewById(R.id.rel_app_gestures_status);

        relOther = (RelativeLayout) findViewById(R.id.rel_other);
        relAboutUs = (RelativeLayout) findViewById(R.id.rel_other_about_us);
        relFeedback = (RelativeLayout) findViewById(R.id.rel_other_feedback);
        relPraise = (RelativeLayout) findViewById(R.id.rel_other_praise);

        AppStyleManager.setClickWhiteSelectorStyle(this, view_ledmode);
        AppStyleManager.setClickWhiteSelectorStyle(this, view_air_led_mode_on);
        AppStyleManager.setClickWhiteSelectorStyle(this, view_air_led_mode_off);
        AppStyleManager.setClickWhiteSelectorStyle(this, view_air_led_mode_smart);

        viewCn.setColorFilter(main_color);
        viewEn.setColorFilter(main_color);
        viewFr.setColorFilter(main_color);
        viewPl.setColorFilter(main_color);
        imgPeak.setColorFilter(main_color);
        imgValley.setColorFilter(main_color);
        img_upgrade.setColorFilter(main_color);

        ledModeImgOn.setColorFilter(main_color);
        ledModeImgOff.setColorFilter(main_color);
        ledModeImgSmart.setColorFilter(main_color);

        paraAdjustTop = findViewById(R.id.view_para_top_bar);
        paraAdjust = (RelativeLayout) findViewById(R.id.parameter_adjust_setting);
        imgParaAdjust = (ImageView) findViewById(R.id.img_adjust_icon);
        imgParaAdjust.setColorFilter(main_color);

        ledRegainSetting = (RelativeLayout) findViewById(R.id.led_regain_setting);
        cbLedRegain = (CheckBox) findViewById(R.id.cb_led_regain);

        // Tints the four right-arrow icons, found by id inside setRightArrowColor.
        setRightArrowColor();

        AppStyleManager.setClickWhiteSelectorStyle(this, viewNickname);
        AppStyleManager.setClickWhiteSelectorStyle(this, viewPwd);
        AppStyleManager.setClickWhiteSelectorStyle(this, viewAccountSet);
        AppStyleManager.setClickWhiteSelectorStyle(this, viewStyle);
        AppStyleManager.setClickWhiteSelectorStyle(this, viewInfo);
        AppStyleManager.setClickWhiteSelectorStyle(this, relLangFr);
        AppStyleManager.setClickWhiteSelectorStyle(this, electicPeak);
        AppStyleManager.setClickWhiteSelectorStyle(this, electicValley);
        AppStyleManager.setClickWhiteSelectorStyle(this, paraAdjust);

        setSubViewOnClickListener(viewNickname);
        setSubViewOnClickListener(viewPwd);
        setSubViewOnClickListener(viewInfo);
        setSubViewOnClickListener(cbSound);
        setSubViewOnClickListener(cbViabate);
        setSubViewOnClickListener(cbPush);
        setSubViewOnClickListener(relLangCn);
        setSubViewOnClickListener(relLangEn);
        setSubViewOnClickListener(relLangFr);
        setSubViewOnClickListener(relLangPl);

        setSubViewOnClickListener(viewThmCold);
        setSubViewOnClickListener(viewThmWarm);
        setSubViewOnClickListener(tempCentiLayout);
        setSubViewOnClickListener(tempFahLayout);
        setSubViewOnClickListener(electicPeak);
        setSubViewOnClickListener(electicValley);
        setSubViewOnClickListener(paraAdjust);
        // Registered through a fresh lookup of the same id as cbLedSet; its clicks go to
        // onClickLedCheckBox with the view itself.
        setSubViewOnClickListener(findViewById(R.id.cb_eb_led));

        setSubViewOnClickListener(rel_upgrade_detail);
        setSubViewOnClickListener(cbDetectPower);
        setSubViewOnClickListener(ivDetectPut);

        setSubViewOnClickListener(mGestureLayout);
        setSubViewOnClickListener(cbLedRegain);
        setSubViewOnClickListener(relDetectNetwork);
        setSubViewOnClickListener(relAboutUs);
        setSubViewOnClickListener(relFeedback);
        setSubViewOnClickListener(relPraise);
        // The exit text is found through subFindViewById rather than findViewById, then dispatched
        // under the id txt_exit_app.
        setSubViewOnClickListener(subFindViewById(R.id.txt_exit_app));
    }

    /**
     * Runs the base handling first, then matches the clicked view's id against each branch in
     * turn; an id that matches no branch does nothing more here.
     */
    @Override
    protected void baseViewOnClickListerCallBack(View v)
    {
        super.baseViewOnClickListerCallBack(v);
        int id = v.getId();
        if (id == R.id.rel_nickname)
        {
            ChangeNickName();
        }
        else if (id == R.id.rel_pwd)
        {
            ChangePwd();
        }
        else if (id == R.id.rel_info)
        {
            onClickInfo();
        }
        else if (id == R.id.cb_sound)
        {
            onClickSound();
        }
        else if (id == R.id.cb_viabate)
        {
            onClickViabate();
        }
        else if (id == R.id.cb_push)
        {
            onClickPush();
        }
        else if (id == R.id.rel_lang_cn)
        {
            onClickLangCn();
        }
        else if (id == R.id.rel_lang_en)
        {
            onClickLangEn();
        }
        else if (id == R.id.rel_lang_fr)
        {
            onClickLangFr();
        }
        else if (id == R.id.rel_lang_pl)
        {
            onClickLangPl();
        }
        else if (id == R.id.rl_theme_blue)
        {
            onClickStyleCold();
        }
        else if (id == R.id.rl_theme_red)
        {
            onClickStyleOrg();
        }
        else if (id == R.id.rel_temp_centi)
        {
            onClickTempCenti();
        }
        else if (id == R.id.rel_temp_fah)
        {
            onClickTempFah();
        }
        else if (id == R.id.rel_elec_peak_setting)
        {
            onClickPeakSet();
        }
        else if (id == R.id.rel_elec_valley_setting)
        {
            onClickValleySet();
        }
        else if (id == R.id.parameter_adjust_setting)
        {
            onClickParaAdjustSet();
        }
        else if (id == R.id.cb_eb_led)
        {
            onClickLedCheckBox(v);
        }
        else if (id == R.id.rel_upgrade_detail)
        {
            onClickAppUpgrade();
        }
        else if (id == R.id.cb_detect)
        {
            onClickDetect();
        }
        else if (id == R.id.img_detect_put)
        {
            onClickDetectPut();
        }
        else if (id == R.id.cb_led_regain)
        {
            onClickLedRegain();
        }
        else if (id == R.id.rel_detect_network)
        {
            onClickDetectNetwork();
        }
        else if (id == R.id.rel_other_about_us)
        {
            // The About page gets the handle of the first known user, or 0 when there are no users
            // or the list is null.
            int userHandle = 0;
            ArrayList<UserInfo> Users = UserManager.sharedUserManager().getAllUserInfo();
            if (Users != null && Users.size() > 0)
            {
                userHandle = Users.get(0).UserHandle;
            }
            UserAnalysisAgent.Click.about(this);
            UIHelper.showEPlugDevAboutPage(SystemSettingsActivity.this, userHandle);
        }
        else if (id == R.id.txt_exit_app)
        {
            // Checks run in a fixed order: while any device is upgrading, exit is refused with a
            // message; otherwise, if a smart device exists, a quit dialog is shown instead; only
            // when neither holds does the app exit directly.
            if (UserManager.sharedUserManager().hasUpgradingDev())
            {
                AlertToast.showAlert(getApplicationContext(), getString(R.string.v3_is_upgrating));
            }
            else if (UserManager.sharedUserManager().hasSmartDev(isPhoneUser))
            {
                CustomSlidDialog.msgQuitDialog(this)
                        .setMsgHeight().show();
            }
            else
            {
                ActivityManagement.getInstance().AppExit(this, false);
            }
        }
        else if (id == R.id.rel_app_gestures_)
        {
            onClickGesture();
        }
        else if (id == R.id.rel_other_feedback)
        {
            FeedBackMainActivity.startMain(this, 0);
        }
        else if (id == R.id.rel_other_praise)
        {
            ChannelMarketUtil.gotoMarket(this);
        }

    }

    /**
     * Each findViewById result is tinted without a null check, so every one of these four ids must
     * exist in sys_settings.
     */
    private void setRightArrowColor()
    {
        ImageView imgPeakRight = (ImageView) findViewById(R.id.img_peak_right);
        imgPeakRight.setColorFilter(main_color);

        ImageView imgValleyRight = (ImageView) findViewById(R.id.img_valley_right);
        imgValleyRight.setColorFilter(main_color);

        ImageView imgAdjustRight = (ImageView) findViewById(R.id.img_adjust_right);
        imgAdjustRight.setColorFilter(main_color);

        ImageView mGestureImageView = (ImageView) findViewById(R.id.img_style_right);
        mGestureImageView.setColorFilter(main_color);

    }

    /**
     * Acts only after DevInfo.checkLoginType passes; dev is refreshed first so the online flag is
     * current, and a missing or offline device shows the offline alert instead of the name dialog.
     */
    protected void ChangeNickName()
    {
        if (DevInfo.checkLoginType(handle, this, getBaseContext()))
        {
            {
                getDevInfo();
                if (dev == null || !dev.is_online)
                {
                    showOfflineAlert();
                    return;
                }
                modName(dev);
            }
        }
    }

    /**
     * Uses the same login and online gate as ChangeNickName, then opens PhoneChangePwdActivity
     * with the looked-up device's handle and "dev_pwd" set to true.
     */
    protected void ChangePwd()
    {
        if (DevInfo.checkLoginType(handle, this, getBaseContext()))
        {
            {
                getDevInfo();
                if (dev == null || !dev.is_online)
                {
                    showOfflineAlert();
                    return;
                }
                Intent intent = new Intent(SystemSettingsActivity.this, PhoneChangePwdActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("handle", dev.handle);
                bundle.putBoolean("dev_pwd", true);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        }
    }

    /**
     * Resolves dev for handle in a fixed order: a non-phone user's master device, or for a phone
     * user CLib.DevLookup; if that yields nothing, the handle is tried as an RF slave and wrapped
     * as a virtual DevInfo. Only a found device updates wuDev, elecObj, the time texts and
     * ledOnStat.
     */
    private void getDevInfo()
    {
        // Reset first so a failed lookup leaves dev null rather than the previous device.
        dev = null;

        if (!isPhoneUser)
        {
            UserInfo ui = UserManager.sharedUserManager().findUserByHandle(handle);
            if (ui != null)
            {
                dev = ui.getMasterDeviceInfo();
            }
        }
        else
        {
            dev = CLib.DevLookup(handle);
        }

        if (dev == null)
        {
            // The object found is cast to Slave, so this fallback expects the handle to refer
            // either to a slave or to nothing.
            Slave rf_slave = (Slave) UserManager.getObjByHandle(handle, isPhoneUser);
            if (rf_slave != null)
            {
                dev = DevInfo.buildRFSlaveVirtualDevInfo(handle, rf_slave.dev_info);
            }
        }

        if (dev != null)
        {
            wuDev = ShareData.getDevTypeCallback().getDevTypeClass(dev);
            elecObj = wuDev.getElecApi(dev);

            // Both time texts are filled only when the device type supplies an electricity API;
            // getAirplugTime dereferences elecObj directly.
            if (elecObj != null)
            {
                getAirplugTime(true);
                getAirplugTime(false);
            }

            // On-state is read only when the UDP device info is a LedeLampInfo; for any other
            // device, ledOnStat keeps its earlier value.
            if (dev.com_udp_info != null && dev.com_udp_info.device_info != null
                    && dev.com_udp_info.device_info instanceof LedeLampInfo)
            {
                LedeLampInfo lampInfo = (LedeLampInfo) dev.com_udp_info.device_info;
                if (lampInfo != null)
                {
                    ledOnStat = lampInfo.on_stat;
                }
            }
        }

    }

    /**
     * Shows an edit dialog prefilled with the current nickname, if there is one, and with the
     * input length limited by CLib.ClGetMaxNameLen for the device; does nothing when passed null.
     */
    protected void modName(DevInfo dev_air_plug)
    {
        if (dev_air_plug != null)
        {
            final CustomSlidDialog dialog = CustomSlidDialog.editDialog(this);
            if (dev_air_plug.nickname != null && dev_air_plug.nickname.length() > 0)
            {
                dialog.setEditText(dev_air_plug.nickname);
            }
            dialog.setEditHintText(getString(R.string.hint_nickname));
            dialog.addEditTextWatcher(new EditTextWatcher(CLib.ClGetMaxNameLen(dev_air_plug.handle, 0)));

            int fcolor = getResources().getColor(R.color.foreground);
            dialog.setTitleTextColor(AppStyleManager.getStyleRGBColor(this));
            dialog.setButtonTextColor(fcolor);
            dialog.setEditTextColor(fcolor);

            dialog.setCancelable(true);
            dialog.setTitle(getString(R.string.slave_input_name));
            dialog.setLineColor(AppStyleManager.getStyleRGBColor(this));
            dialog.setDialogBackgound(getResources().getDrawable(R.color.air_plug_dialog_dark_bg_li));

            dialog.setPositiveButton(getString(R.string.common_ok), new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // An empty entry keeps the dialog open and shows the prompt again; a non-empty
                    // one is sent with CLib.ClUserModifyNickname, and the dialog closes at once.
                    String strName = dialog.getTypeString();
                    if (strName != null && strName.length() > 0)
                    {
                        CLib.ClUserModifyNickname(dev_air_plug.handle, strName);
                        dialog.dismiss();
                    }
                    else
                    {
                        AlertToast.showAlert(SystemSettingsActivity.this,
                                getString(R.string.slave_input_name));
                    }
                }
            });

            dialog.setNegativeButton(getString(R.string.common_cancle), new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    private void showOfflineAlert()
    {
        AlertToast.showAlert(getBaseContext(), getString(R.string.sys_dev_offline));
    }

    /**
     * Refreshes dev and refuses an offline or missing device, then picks the info screen: IJ_808
     * and IJ_PDC_JCX each open their own activity with the same five extras, a JnbInternationalDev
     * with an electricity API uses showDeviceInfoActivity, and everything else uses
     * showEPlugDevInfoPage.
     */
    public void onClickInfo()
    {
        getDevInfo();
        if (dev == null || !dev.is_online)
        {
            AlertToast.showAlertCenter(this, getString(R.string.sys_dev_offline));
            return;
        }

        {
            if (dev.sub_type == Slave.IJ_808)
            {
                Intent intent = new Intent(SystemSettingsActivity.this, DevInfoActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("slave_name", dev.getShowNickorName());
                bundle.putInt("slave_handle", dev.handle);
                bundle.putLong("slave_sn", dev.sn);
                bundle.putInt("slave_type", dev.sub_type);
                bundle.putBoolean("isAirPlug", true);
                intent.putExtras(bundle);
                startActivity(intent);
            }
            else if (dev.sub_type == Slave.IJ_PDC_JCX)
            {
                Intent intent = new Intent(SystemSettingsActivity.this, PdcJCXInfoActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("slave_name", dev.getShowNickorName());
                bundle.putInt("slave_handle", dev.handle);
                bundle.putLong("slave_sn", dev.sn);
                bundle.putInt("slave_type", dev.sub_type);
                bundle.putBoolean("isAirPlug", true);
                intent.putExtras(bundle);
                startActivity(intent);
            }
            else if (isEbJnbGlobalElec(dev.sub_type, dev.ext_type))
            {
                UIHelper.showDeviceInfoActivity(this, dev, true);
            }
            else
            {
                UIHelper.showEPlugDevInfoPage(this, dev);
            }
        }

    }

    /**
     * The result depends only on the fields: true when wuDev is a JnbInternationalDev and elecObj
     * is non-null; the two arguments play no part.
     */
    private boolean isEbJnbGlobalElec(int dev_type, int ext_type)
    {
        boolean ret = false;
        if (wuDev != null && elecObj != null && (wuDev instanceof JnbInternationalDev))
        {
            ret = true;
        }
        return ret;
    }

    /**
     * When sound is turned on, a sample is played with vibration forced off so only the sound is
     * heard; the flags are then restored from both boxes, saved, and pushed to CommSoundHelper.
     * For example, with both boxes on, the sample plays with (true, false), then the flags return
     * to (true, true).
     */
    public void onClickSound()
    {
        UserAnalysisAgent.Click.soundFeedback(this);
        boolean isChecked = cbSound.isChecked();
        if (isChecked)
        {
            soundUtls.setSoundAndViabrate(cbSound.isChecked(), false);
            soundUtls.playSound(1);
        }
        soundUtls.setSoundAndViabrate(cbSound.isChecked(), cbViabate.isChecked());
        ConfigUtils.setSoundEnable(isChecked);
        CommSoundHelper.getInstance(this).refreshAudioAndVibrator();
    }

    /**
     * Mirrors onClickSound: turning vibration on plays the sample with sound forced off, then
     * restores both flags, saves the setting and refreshes CommSoundHelper.
     */
    public void onClickViabate()
    {
        UserAnalysisAgent.Click.vibrationFeedback(this);
        boolean isChecked = cbViabate.isChecked();
        if (isChecked)
        {
            soundUtls.setSoundAndViabrate(false, cbViabate.isChecked());
            soundUtls.playSound(1);
        }
        soundUtls.setSoundAndViabrate(cbSound.isChecked(), cbViabate.isChecked());
        ConfigUtils.setViabrateEnable(isChecked);
        CommSoundHelper.getInstance(this).refreshAudioAndVibrator();
    }

    /**
     * Saves push per formatted serial number; with no device it returns early, and the box's new
     * state is not stored.
     */
    public void onClickPush()
    {
        boolean isChecked = cbPush.isChecked();
        if (dev == null)
        {
            return;
        }
        String devSn = MyUtils.FormatSn(dev.sn);

        ConfigUtils.setPushEnable(devSn, isChecked);
    }

    /**
     * Does nothing if Chinese is already current; otherwise it stores and applies "zh", then
     * restarts through SplashActivity with "phoneuser_is_online" true and the user handle (handle
     * when phoneUserHandle is 0), and finishes this screen.
     */
    public void onClickLangCn()
    {
        UserAnalysisAgent.Click.langCn(this);
        if (LanguageManager.getInstance().isLanguage(LanguageManager.LanguageId.LANG_ZH) == false)
        {
            ConfigUtils.setLanguage("zh");
            ConfigUtils.switchLanguage("zh", getBaseContext());

            Intent intent = new Intent();
            intent.putExtra("phoneuser_is_online", true);
            if (phoneUserHandle == 0)
            {
                intent.putExtra("phoneuser_handle", handle);
            }
            else
            {
                intent.putExtra("phoneuser_handle", phoneUserHandle);
            }
            intent.setClass(SystemSettingsActivity.this, SplashActivity.class);
            startActivity(intent);
            finish();
        }
    }

    /**
     * Same restart flow as onClickLangCn, for "en".
     */
    public void onClickLangEn()
    {
        UserAnalysisAgent.Click.langEn(this);
        if (LanguageManager.getInstance().isLanguage(LanguageManager.LanguageId.LANG_EN) == false)
        {
            ConfigUtils.setLanguage("en");
            ConfigUtils.switchLanguage("en", getBaseContext());

            Intent intent = new Intent();
            intent.putExtra("phoneuser_is_online", true);
            if (phoneUserHandle == 0)
            {
                intent.putExtra("phoneuser_handle", handle);
            }
            else
            {
                intent.putExtra("phoneuser_handle", phoneUserHandle);
            }
            intent.setClass(SystemSettingsActivity.this, SplashActivity.class);
            startActivity(intent);
            finish();
        }
    }

    /**
     * Same restart flow as onClickLangCn, for "fr", without the analytics click.
     */
    public void onClickLangFr()
    {
        if (LanguageManager.getInstance().isLanguage(LanguageManager.LanguageId.LANG_FR) == false)
        {
            ConfigUtils.setLanguage("fr");
            ConfigUtils.switchLanguage("fr", getBaseContext());

            Intent intent = new Intent();
            intent.putExtra("phoneuser_is_online", true);
            if (phoneUserHandle == 0)
            {
                intent.putExtra("phoneuser_handle", handle);
            }
            else
            {
                intent.putExtra("phoneuser_handle", phoneUserHandle);
            }
            intent.setClass(SystemSettingsActivity.this, SplashActivity.class);
            startActivity(intent);
            finish();
        }
    }

    /**
     * Same restart flow as onClickLangCn, for "pl", without the analytics click.
     */
    public void onClickLangPl()
    {
        if (LanguageManager.getInstance().isLanguage(LanguageManager.LanguageId.LANG_PL) == false)
        {
            ConfigUtils.setLanguage("pl");
            ConfigUtils.switchLanguage("pl", getBaseContext());

            Intent intent = new Intent();
            intent.putExtra("phoneuser_is_online", true);
            if (phoneUserHandle == 0)
            {
                intent.putExtra("phoneuser_handle", handle);
            }
            else
            {
                intent.putExtra("phoneuser_handle", phoneUserHandle);
            }
            intent.setClass(SystemSettingsActivity.this, SplashActivity.class);
            startActivity(intent);
            finish();
        }
    }

    /**
     * Style 0 is applied only when it is not already current, so a tap on the active theme causes
     * no restart.
     */
    public void onClickStyleCold()
    {
        if (AppStyleManager.appStyle != 0)
        {
            setAppStyle(0);
        }
    }

    /**
     * Style 1 is applied only when it is not already current.
     */
    public void onClickStyleOrg()
    {
        if (AppStyleManager.appStyle != 1)
        {
            setAppStyle(1);
        }
    }

    /**
     * Updates the selectors at once, stores the unit, and plays the click sound, which follows the
     * sound and vibration flags set on soundUtls.
     */
    private void onClickTempCenti()
    {
        UserAnalysisAgent.Click.centiSetting(this);
        tempCentiSelector.setVisibility(View.VISIBLE);
        tempFahSelector.setVisibility(View.GONE);

        Config.getInstance(this).setTempUnit(Config.TEMP_UINT_CENTI);
        soundUtls.playSound(1);
    }

    /**
     * Fahrenheit counterpart of onClickTempCenti, storing TEMP_UINT_FAH.
     */
    private void onClickTempFah()
    {
        UserAnalysisAgent.Click.fahSetting(this);
        tempCentiSelector.setVisibility(View.GONE);
        tempFahSelector.setVisibility(View.VISIBLE);

        Config.getInstance(this).setTempUnit(Config.TEMP_UINT_FAH);
        soundUtls.playSound(1);
    }

    /**
     * Stores the style, finishes the open activities through ActivityManagement and restarts
     * through SplashActivity; unlike the language handlers it sends only "phoneuser_handle" and no
     * "phoneuser_is_online".
     */
    private void setAppStyle(int style)
    {
        ConfigUtils.setAppStyle(style);
        ActivityManagement.getInstance().finishAllActivity();

        Intent intent = new Intent();
        if (phoneUserHandle == 0)
        {
            intent.putExtra("phoneuser_handle", handle);
        }
        else
        {
            intent.putExtra("phoneuser_handle", phoneUserHandle);
        }
        intent.setClass(SystemSettingsActivity.this, SplashActivity.class);
        startActivity(intent);
    }

    /**
     * Sets visibility in layers: five rows are always hidden first, then a branch for handle 0 or
     * for the device type, checked in the order PDCJcxDev, WunengSaudiDev, LedeLightDev,
     * electricity under Chinese, then any other. The checks on languages, config flags, LED,
     * upgrade and vendor run afterwards, so they override the branches. Rows a branch does not
     * touch keep their layout or earlier state.
     */
    private void setViewVisibility()
    {
        viewStyle.setVisibility(View.GONE);
        viewStyleDesp.setVisibility(View.GONE);
        relAccountInfo.setVisibility(View.GONE);
        viewNickname.setVisibility(View.GONE);
        viewPwd.setVisibility(View.GONE);

        if (handle == 0)
        {
            viewAccountSet.setVisibility(View.GONE);
            viewAppSet.setVisibility(View.VISIBLE);
            relFeedbackTitle.setVisibility(View.VISIBLE);
            relSound.setVisibility(View.VISIBLE);
            relVibrate.setVisibility(View.VISIBLE);
            rel_push.setVisibility(View.GONE);
            tempSetLayout.setVisibility(View.VISIBLE);
            tempCentiLayout.setVisibility(View.VISIBLE);
            tempFahLayout.setVisibility(View.VISIBLE);
            viewElecSetBar.setVisibility(View.GONE);
            electicPeak.setVisibility(View.GONE);
            electicValley.setVisibility(View.GONE);
            paraAdjustTop.setVisibility(View.GONE);
            paraAdjust.setVisibility(View.GONE);
            relLang.setVisibility(View.VISIBLE);
            relLangCn.setVisibility(View.VISIBLE);
            relLangEn.setVisibility(View.VISIBLE);
            relLangFr.setVisibility(View.VISIBLE);
            relLangPl.setVisibility(View.VISIBLE);
            relDetect.setVisibility(View.VISIBLE);
            relDetectPower.setVisibility(View.VISIBLE);
            setDetectUploadVisible(true);
            relDetectNetwork.setVisibility(View.VISIBLE);
        }
        else
        {
            // PDC devices get push and the peak/valley rows but no sound, vibration, temperature
            // or language rows.
            if (wuDev != null && wuDev instanceof PDCJcxDev)
            {
                viewAppSet.setVisibility(View.VISIBLE);
                relFeedbackTitle.setVisibility(View.VISIBLE);
                relSound.setVisibility(View.GONE);
                relVibrate.setVisibility(View.GONE);
                rel_push.setVisibility(View.VISIBLE);
                tempSetLayout.setVisibility(View.GONE);
                tempCentiLayout.setVisibility(View.GONE);
                tempFahLayout.setVisibility(View.GONE);
                viewElecSetBar.setVisibility(View.VISIBLE);
                electicPeak.setVisibility(View.VISIBLE);
                electicValley.setVisibility(View.VISIBLE);
                isShowParaAdjust();
                relLang.setVisibility(View.GONE);
                relLangCn.setVisibility(View.GONE);
                relLangEn.setVisibility(View.GONE);
                relLangFr.setVisibility(View.GONE);
                relLangPl.setVisibility(View.GONE);
            }
            else if (wuDev != null && wuDev instanceof WunengSaudiDev)
            {
                viewAppSet.setVisibility(View.GONE);
                isShowParaAdjust();
            }
            else if (wuDev != null && wuDev instanceof LedeLightDev)
            {
                viewAppSet.setVisibility(View.GONE);
                isShowParaAdjust();
                paraAdjustTop.setVisibility(View.VISIBLE);
                ledRegainSetting.setVisibility(View.VISIBLE);
                if (ledOnStat != null && ledOnStat.valid)
                {
                    paraAdjustTop.setVisibility(View.VISIBLE);
                    ledRegainSetting.setVisibility(View.VISIBLE);
                    cbLedRegain.setChecked(ledOnStat.enable);
                }
                else
                {
                    paraAdjustTop.setVisibility(View.GONE);
                    ledRegainSetting.setVisibility(View.GONE);
                }
            }
            else if (elecObj != null
                    && LanguageManager.getInstance().isLanguage(LanguageManager.LanguageId.LANG_ZH))
            {
                viewAppSet.setVisibility(View.VISIBLE);
                relFeedbackTitle.setVisibility(View.GONE);
                relSound.setVisibility(View.GONE);
                relVibrate.setVisibility(View.GONE);
                rel_push.setVisibility(View.GONE);
                tempSetLayout.setVisibility(View.GONE);
                tempCentiLayout.setVisibility(View.GONE);
                tempFahLayout.setVisibility(View.GONE);
                // The app-settings block is set visible above but then follows this value too, so
                // an API that reports no electricity statistics hides the block together with its
                // three rows.
                int elecVisibility = isSupportElec(elecObj) ? View.VISIBLE : View.GONE;
                viewElecSetBar.setVisibility(elecVisibility);
                electicPeak.setVisibility(elecVisibility);
                electicValley.setVisibility(elecVisibility);
                viewAppSet.setVisibility(elecVisibility);

                isShowParaAdjust();
                relLang.setVisibility(View.GONE);
                relLangCn.setVisibility(View.GONE);
                relLangEn.setVisibility(View.GONE);
                relLangFr.setVisibility(View.GONE);
                relLangPl.setVisibility(View.GONE);
            }
            else
            {
                viewAppSet.setVisibility(View.GONE);
                isShowParaAdjust();
            }
        }

        // One or no supported language hides the whole language block; after that, each language
        // the manager does not support hides its own row, even on the app-wide screen.
        if (ConfigUtils.languageManager.getSupportLanguages().size() <= 1)
        {
            relLang.setVisibility(View.GONE);
            relLangCn.setVisibility(View.GONE);
            relLangEn.setVisibility(View.GONE);
            relLangFr.setVisibility(View.GONE);
            relLangPl.setVisibility(View.GONE);
        }

        if (!LanguageManager.getInstance().isSupportLanguage("fr"))
        {
            relLangFr.setVisibility(View.GONE);
        }

        if (!LanguageManager.getInstance().isSupportLanguage("pl"))
        {
            relLangPl.setVisibility(View.GONE);
        }

        if (!LanguageManager.getInstance().isSupportLanguage("zh"))
        {
            relLangCn.setVisibility(View.GONE);
        }

        if (!LanguageManager.getInstance().isSupportLanguage("en"))
        {
            relLangEn.setVisibility(View.GONE);
        }

        // These global flags run after the branches, so they can hide rows that handle 0 showed.
        if (!ConfigUtils.is_support_temp_set)
        {
            tempSetLayout.setVisibility(View.GONE);
            tempCentiLayout.setVisibility(View.GONE);
            tempFahLayout.setVisibility(View.GONE);
        }

        if (!ConfigUtils.is_support_detect)
        {
            relDetect.setVisibility(View.GONE);
            relDetectPower.setVisibility(View.GONE);
            setDetectUploadVisible(false);
            relDetectNetwork.setVisibility(View.GONE);
        }

        // showEplugLed only ever shows the LED rows, so they stay as the layout set them for
        // devices without LED control.
        showEplugLed();

        // The badge and "V"-prefixed version appear only for a non-empty stored version that
        // appUpgradeHelper reports as newer; otherwise the badge is hidden and the text cleared.
        if (ConfigUtils.is_support_app_upgrade)
        {
            rel_upgrade.setVisibility(View.VISIBLE);
            rel_upgrade_detail.setVisibility(View.VISIBLE);

            if (ConfigUtils.getAppNewVersion() != null && !ConfigUtils.getAppNewVersion().equals("")
                    && appUpgradeHelper.hasNewVersion(ConfigUtils.getAppNewVersion()))
            {
                img_upgrade_new.setVisibility(View.VISIBLE);
                txt_version.setText("V" + ConfigUtils.getAppNewVersion());
            }
            else
            {
                img_upgrade_new.setVisibility(View.INVISIBLE);
                txt_version.setText("");
            }
        }

        // Hides the feedback title for this vendor id.
        if (ConfigUtils.airplug_vendorid == "youtai")
        {
            relFeedbackTitle.setVisibility(View.GONE);
        }

        // Hides the "other" section and About for this vendor id, and comes before the feedback
        // and praise rows, which set their own visibility from is_support_feedback.
        if (ConfigUtils.airplug_vendorid.equals("wulian"))
        {
            relOther.setVisibility(View.GONE);
            relAboutUs.setVisibility(View.GONE);
        }
        relFeedback.setVisibility(ConfigUtils.is_support_feedback ? View.VISIBLE : View.GONE);
        relPraise.setVisibility(ConfigUtils.is_support_feedback ? View.VISIBLE : View.GONE);
    }

    /**
     * Turns a start minute and a duration into "HH:MM - HH:MM"; a single 24 is subtracted from
     * each hour, so hours up to 47 fall into 0 to 23. Example: begin 1320 and last 180 give begin
     * hour 22 and stop hour 1500 / 60 = 25, which becomes 1, so the text is "22:00 - 01:00". Needs
     * elecObj to be non-null.
     */
    private void getAirplugTime(boolean isPeak)
    {
        if (elecObj.getElecStatInfo() != null)
        {
            int begin_minute;
            int last_minute;
            if (isPeak)
            {
                begin_minute = elecObj.getElecStatInfo().peak_time.begin_minute;
                last_minute = elecObj.getElecStatInfo().peak_time.last_minute;
            }
            else
            {
                begin_minute = elecObj.getElecStatInfo().valley_time.begin_minute;
                last_minute = elecObj.getElecStatInfo().valley_time.last_minute;
            }

            int begin_hour = begin_minute / 60;
            int stop_hour = (last_minute + begin_minute) / 60;

            int start_minute = begin_minute % 60;
            int stop_minute = (last_minute + begin_minute) % 60;

            begin_hour = begin_hour >= 24 ? begin_hour - 24 : begin_hour;
            stop_hour = stop_hour >= 24 ? stop_hour - 24 : stop_hour;

            StringBuffer sb = new StringBuffer();
            sb.append(setStartTime(begin_hour, start_minute)).append(" - ")
                    .append(setEndTime(stop_hour, stop_minute));
            if (isPeak)
            {
                txtvPeakSetBar.setText(sb);
            }
            else
            {
                txtvValleySetBar.setText(sb);
            }
        }
    }

    /**
     * Pads hour and minute to two digits, so (7, 5) becomes "07:05" and (13, 45) "13:45"; values
     * of 100 or more are not cut down.
     */
    private StringBuffer setEndTime(int hour, int minute)
    {
        StringBuffer sb = new StringBuffer();
        if (hour < 10)
        {
            sb.append("0").append(hour);
        }
        else
        {
            sb.append(hour);
        }

        sb.append(":");
        if (minute < 10)
        {
            sb.append("0").append(minute);
        }
        else
        {
            sb.append(minute);
        }

        return sb;
    }

    /**
     * Formats in the same way as setEndTime.
     */
    private StringBuffer setStartTime(int hour, int minute)
    {
        StringBuffer sb = new StringBuffer();
        if (hour < 10)
        {
            sb.append("0").append(hour);
        }
        else
        {
            sb.append(hour);
        }

        sb.append(":");
        if (minute < 10)
        {
            sb.append("0").append(minute);
        }
        else
        {
            sb.append(minute);
        }

        return sb;
    }

    /**
     * AirPlug and CommUdpInfo report their own statistics flag; any other ElecApi type counts as
     * supported.
     */
    private boolean isSupportElec(@NonNull ElecApi elecApi)
    {
        if (elecApi instanceof AirPlug)
        {
            return ((AirPlug) elecApi).is_support_elec_stat;
        }
        if (elecApi instanceof CommUdpInfo)
        {
            return ((CommUdpInfo) elecApi).is_suppport_elec_stat;
        }
        return true;
    }

    private CheckBox cbLedSet;

    /**
     * Shows the LED row and top bar only for an eplug that supports LED control, checking the box
     * when led_onoff is exactly 1.
     */
    private void showEplugLed()
    {
        if (dev != null && dev.eplug != null && dev.eplug.is_support_ctrl_led)
        {
            view_lede_cb.setVisibility(View.VISIBLE);
            findViewById(R.id.view_led_topbar).setVisibility(View.VISIBLE);
            cbLedSet.setChecked(dev.eplug.led_onoff == 1);
        }
    }

    /**
     * Sends 1 for checked and 0 for unchecked; on a non-zero result an error is shown, but the box
     * keeps its new state.
     */
    public void onClickLedCheckBox(View draw)
    {
        CheckBox cb = (CheckBox) draw;
        int valueOnoff = cb.isChecked() ? 1 : 0;
        int rs = CLib.ClEbCtrlLedPower(handle, (byte) valueOnoff);
        if (rs != 0)
        {
            CLib.showRSErro(getBaseContext(), rs);
        }
    }

    /**
     * Toggles the LED mode list between visible and gone.
     */
    public void ledModeTitleClick(View v)
    {
        if (view_led_list.getVisibility() == View.VISIBLE)
        {
            view_led_list.setVisibility(View.GONE);
        }
        else
        {
            view_led_list.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Requests mode 2, which refreshLedSetView shows as smart.
     */
    public void ChangeLedModeItemSmart(View v)
    {
        changeLedModeItem((byte) 2);
    }

    /**
     * Requests mode 1, shown as on.
     */
    public void ChangeLedModeItemOn(View v)
    {
        changeLedModeItem((byte) 1);

    }

    /**
     * Requests mode 0, shown as off.
     */
    public void ChangeLedModeItemOff(View v)
    {
        changeLedModeItem((byte) 0);

    }

    /**
     * The view is refreshed even when the call fails, so the marked mode shows what was requested,
     * not a confirmed state.
     */
    private void changeLedModeItem(byte onoff)
    {
        int rs = CLib.ClEbCtrlLedPower(handle, onoff);
        if (rs != 0)
        {
            CLib.showRSErro(getBaseContext(), rs);
        }
        refreshLedSetView(onoff);

    }

    /**
     * 0 marks off, 1 marks on, and any other value marks smart, which is also the default text.
     */
    private void refreshLedSetView(byte onoff)
    {
        int resid_int = R.string.v3_led_mode_smart;
        if (onoff == 0)
        {
            resid_int = R.string.v3_led_mode_off;
            ledModeImgOn.setVisibility(View.INVISIBLE);
            ledModeImgOff.setVisibility(View.VISIBLE);
            ledModeImgSmart.setVisibility(View.INVISIBLE);
        }
        else if (onoff == 1)
        {
            resid_int = R.string.v3_led_mode_on;
            ledModeImgOn.setVisibility(View.VISIBLE);
            ledModeImgOff.setVisibility(View.INVISIBLE);
            ledModeImgSmart.setVisibility(View.INVISIBLE);
        }
        else
        {
            ledModeImgOn.setVisibility(View.INVISIBLE);
            ledModeImgOff.setVisibility(View.INVISIBLE);
            ledModeImgSmart.setVisibility(View.VISIBLE);
        }

        ledmodeSelectVal.setText(getString(resid_int));
    }

    private void onClickAppUpgrade()
    {
        appUpgradeHelper.CheckNewVersion();
    }

    /**
     * Sends the new state with a fixed flag value; on failure the box reverts and the stored
     * setting is left as it was. On success the setting is saved and the diagnostics rows are
     * swapped, and disabling also clears the detection log.
     */
    private void onClickDetect()
    {
        boolean isSet = cbDetectPower.isChecked();
        int ret = CLib.ClDevndDebugSet(isSet, 2097152);
        if (ret != 0)
        {
            AlertToast.showAlert(getApplication(), getString(R.string.rs_err_err));
            cbDetectPower.setChecked(!isSet);
        }
        else
        {
            ConfigUtils.setDetectEnable(isSet);
            if (isSet)
            {
                setDetectUploadVisible(true);
                relDetectNetwork.setVisibility(View.VISIBLE);
                vBottomFull.setVisibility(View.GONE);
                vBottomDetect.setVisibility(View.VISIBLE);
            }
            else
            {
                setDetectUploadVisible(false);
                relDetectNetwork.setVisibility(View.GONE);
                vBottomFull.setVisibility(View.VISIBLE);
                vBottomDetect.setVisibility(View.GONE);
                detectHelper.clearLog();
            }
        }
    }

    private void onClickDetectNetwork()
    {
        UserAnalysisAgent.Click.diagnose(this);
        Intent intent = new Intent(this, DetectActivity.class);
        startActivity(intent);
    }

    /**
     * A netState of -1 does nothing; otherwise the post reports Wi-Fi whenever an SSID is known.
     */
    private void onClickDetectPut()
    {
        SystemInfo systemInfo = SystemInfo.getInstance();
        if (-1 != systemInfo.netState)
        {
            boolean isWifi = systemInfo.wifiSSID != null;
            detectHelper.post(isWifi);
        }
    }

    /**
     * Passes the same "handle" extra this screen received.
     */
    private void onClickParaAdjustSet()
    {
        Intent intent = new Intent();
        intent.putExtra("handle", handle);
        intent.setClass(this, ParaAdjustActivity.class);
        startActivity(intent);
    }

    /**
     * Uses dev from the last refresh without calling getDevInfo; the mode argument is 1 here and 2
     * in onClickValleySet.
     */
    private void onClickPeakSet()
    {
        if (dev != null && dev.is_online)
        {
            ElecSetUtils dlg = new ElecSetUtils(this, handle, dev.sub_type, 1);
            dlg.show();
        }
        else
        {
            AlertToast.showAlert(this, getString(R.string.sys_dev_offline));
        }
    }

    private void onClickValleySet()
    {
        if (dev != null && dev.is_online)
        {
            ElecSetUtils dlg = new ElecSetUtils(this, handle, dev.sub_type, 2);
            dlg.show();
        }
        else
        {
            AlertToast.showAlert(this, getString(R.string.sys_dev_offline));
        }
    }

    /**
     * True when the device's airPlug supports either parameter adjustment or room-temperature
     * adjustment.
     */
    private boolean isSupportParaAdjust()
    {
        if (dev != null && dev.airPlug != null && (dev.airPlug.is_support_param_ajust || dev.airPlug.is_support_room_temp_ajust))
        {
            return true;
        }
        return false;
    }

    /**
     * Shows the adjust row and its top bar together, or hides both.
     */
    private void isShowParaAdjust()
    {
        if (isSupportParaAdjust())
        {
            paraAdjustTop.setVisibility(View.VISIBLE);
            paraAdjust.setVisibility(View.VISIBLE);
        }
        else
        {
            paraAdjustTop.setVisibility(View.GONE);
            paraAdjust.setVisibility(View.GONE);
        }
    }

    /**
     * Creates a default state object when none was read, sets enable from the box and type to 3
     * when enabled or 1 when disabled, then sends it for this handle.
     */
    private void onClickLedRegain()
    {
        if (ledOnStat == null)
        {
            ledOnStat = new LedeLedOnStat();
        }
        ledOnStat.enable = cbLedRegain.isChecked();
        if (ledOnStat.enable)
        {
            ledOnStat.type = 3;
        }
        else
        {
            ledOnStat.type = 1;
        }
        CLib.ClLEDEOnStateConfig(handle, ledOnStat);
    }

    /**
     * Opens gesture creation when no gesture is stored for the current linkage user (an empty
     * string counts as none); otherwise it opens gesture settings.
     */
    private void onClickGesture()
    {
        String user = LinkageManager.getInstance().getUserName();
        boolean setupFlag = !TextUtils.isEmpty(Config.getInstance().getGesture(user));
        Intent intent = new Intent();
        if (!setupFlag)
        {
            intent.setClass(this, GestureCreateActivity.class);
        }
        else
        {
            intent.setClass(this, GestureSettingActivity.class);
        }
        startActivity(intent);
    }

    /**
     * Releases the sound pool and drops the reference; the null check covers a destroy that
     * happens before onCreate created it.
     */
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        if (soundUtls != null)
        {
            soundUtls.release();
            soundUtls = null;
        }
    }

    /**
     * Refreshes dev on every start; the gesture rows show only when gestures are supported and
     * both the user name and the email are non-empty, while the status text is set whether or not
     * they show.
     */
    @Override
    protected void onStart()
    {
        super.onStart();
        getDevInfo();
        String user = LinkageManager.getInstance().getUserName();
        String email = LnkgUserInfoCache.getLnkgUserEmail();
        if (!ConfigUtils.is_support_gesture || TextUtils.isEmpty(user) || TextUtils.isEmpty(email))
        {
            mGestureHeadlayout.setVisibility(View.GONE);
            mGestureLayout.setVisibility(View.GONE);
        }
        else
        {
            mGestureHeadlayout.setVisibility(View.VISIBLE);
            mGestureLayout.setVisibility(View.VISIBLE);
        }
        if (Config.getInstance().getGestureStatus(user))
        {
            mGestureStatus.setText(getString(R.string.v3_app_sys_gesture_enable));
        }
        else
        {
            mGestureStatus.setText(getString(R.string.v3_app_sys_gesture_disable));
        }

    }

    /**
     * Only calls the base implementation.
     */
    @Override
    public void onStop()
    {
        super.onStop();
    }

}
