/*
 * Holds the app's feature switches and its persisted user settings behind one shared instance that
 * is created lazily. The constructor copies boolean and string resources over the field defaults.
 * It then opens the private "iHome" preferences file, reads the installed version, and registers
 * the supported and default languages with LanguageManager. After construction, initAppType and
 * the setOEM* setters can override some resource values, in memory only. Most other methods are
 * get/set pairs on a preference key, and each getter supplies a default when the key is absent.
 * DataConversionForOldVersion migrates data from older installs and records the current version,
 * and an in-memory list keeps unread alarm messages while the process lives.
 */
package com.ixnezo.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.text.TextUtils;
import android.widget.ListView;

import com.ixnezo.clib.AlarmMsg;
import com.ixnezo.clib.CLibInfo;
import com.ixnezo.clib.UserInfo;
import com.ixnezo.devtype.ShareData;
import com.ixnezo.skin.Skin;
import com.ixnezo.view.MoreMenu;
import com.galmevo.airplug.CLibApplication;
import com.galmevo.airplug.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class Config {
    /**
     * Static, but the constructor overwrites it from the is_support_wukong_panel resource, so this
     * initializer only holds until getInstance first runs.
     */
    public static boolean IS_SUPPORT_WUKONG_PANEL = true;
    public static String sDeveloper_id = "";
    public static final String DEVELOPER_ID_KEY =  "com.ixnezo.developerid";
    //以下为权限相关配置
    public static final boolean IS_SUPPORT_RF = true;

    public static final boolean SUPPORT_IA_YCYTOil = true;
    public static final boolean SUPPORT_IA_YCYTOil_ONLY = false;

    public static final boolean SUPPORT_IA_CHIFFOA9 = true;

    public static final boolean IS_SUPPORT_LAMP_RMT_CTRL = true; //是否支持吸顶灯的红外控制

    public static final boolean IS_AIRPLUG_ONLY = true;
    public static final boolean IS_AIRPLUG_DEVICELOGIN = false;

    public static final boolean SENDCRASH_LOG = false;
    public static final String SERVER_IP = "";
    public static final int FASTCLICK_TIME = 1000;

    /**
     * Temperature unit codes stored under the temp_unit key; TEMP_UNIT_NONE (0) means no choice is
     * saved, which makes getTempUnit derive a unit from the language.
     */
    public static final int TEMP_UNIT_NONE = 0;
    public static final int TEMP_UINT_CENTI = 1;
    public static final int TEMP_UINT_FAH = 2;

    /**
     * Sort orders accepted by setSystemDiyEqSort; any other value is stored as EQ_SORT_BY_AREA.
     */
    public static final int EQ_SORT_BY_AREA = 1;
    public static final int EQ_SORT_BY_TYPE = 2;

    /**
     * App type codes passed to initAppType; only APP_TYPE_YI_LIN and APP_TYPE_HTC change any flags
     * there.
     */
    public static final byte APP_TYPE_DEFUALT = 0;
    public static final byte APP_TYPE_INTEL_HOME = 1;
    public static final byte APP_TYPE_SMART_HOME = 2;
    public static final byte APP_TYPE_AIR_PLUG = 3;
    public static final byte APP_TYPE_YI_LIN = 4;
    public static final byte APP_TYPE_HTC = 5;
    public static final byte APP_TYPE_QPCP = 6;
    public static final byte APP_TYPE_LINKAGE = 7;

    /**
     * Backing store for every persisted setting in this class, opened in the constructor on the
     * private "iHome" file; it is null before that point.
     */
    private SharedPreferences ihomePref;
    public static final String VENDORID_GALAXY = "ixnezo";
    public static final String VENDORID_PUBLIC = "nologo";
    public static final String DEFAULT_VENDER_ID = "nologo";
    public static final String vendorid = "public";//apps上传版本

    public static final String APPTYPE_GALAXY = "808";
    public static final String APPTYPE_PUBLIC = "acpartner";
    public static final String APPTYPE_GOOGLE = "googleplay";//google市场版本
    public static final String APPTYPE = "public";//apps上传

    private final String PREF_IHOME = "iHome";
    /**
     * Key prefixes joined directly to a device serial, with no separator, by the log-UUID and
     * message-count methods below.
     */
    private final String config_options_MaxMsgExcepteNum = "MaxMsgExcepteNum_";
    private final String config_options_MaxUUID = "MaxUUID_";
    private final String config_options_SystemDiy = "SystemDiy";
    private final String config_options_eq_sort = "EqSort";
    private final String config_options_temp_uint = "temp_unit";
    private final String config_floating_window = "floating_window";
    private final String config_XMPush_regid  = "XMPUSH_REGID";
    private final String config_linkage_user = "config_linkage_user";
    private final String config_linkage_run_once = "linkage_run_once";
    private final String config_linkage_module_time  = "linkage_module_time";
    private final String config_lnkg_user_email = "linkage_user_bind_email";
    private final String config_lnkg_user_portrait = "linkage_user_portrait";
    private final String config_lnkg_last_shown_family  = "linkage_last_shown_family";
    private final String config_lnkg_user_bind_email_time  = "linkage_user_bind_email_time";
    private final String config_lnkg_user_bind_email_time_remain  = "linkage_user_bind_email_time_remain";
    private final String config_lnkg_user_bind_email_last_input = "linkage_user_bind_email_last_input";
    private final String config_scene_mode_notification_bar_onoff = "scene_mode_notification_bar_onoff";
    private final String config_scene_mode_sort_result = "scene_mode_sort_result";

    public static final boolean SUPPORT_DAEMON_THREAD = true;

    public static final boolean SUPPORT_XIAOMI_PUSH = false;

    /**
     * Unread alarm messages kept in memory only; they are never written to preferences and start
     * empty in each process.
     */
    private List<AlarmMsg> UnreadAlarmLogs;
    //除主界面版更新外，是否还支持其它版本更新
    public boolean is_new_app_about = false;
    public boolean is_new_app_about_public = false;

    public boolean is_support_show_main_tag_area_when_nonedev = false; // 主界面的分割栏在没有设备的时候是否显示,主界面一些说明

    public boolean is_support_detect = true; //是否支持布防，探头
    public byte clib_app_type = APP_TYPE_AIR_PLUG; // 编译进来的clib库的类型
    public boolean is_support_gohome = true; //是否支持回家功能
    public boolean is_copy_no_support_dev = false;//  是否将"不支持设备"复制到剪切板,方便用户及时反馈列表

    public boolean is_support_debug = true; //是否支持调试信息
    public boolean is_support_chinese = true; //是否支持简体中文
    public boolean is_support_white_bg_menu = true; //是否支持白色背景的菜单
    public boolean is_support_linkage = true; //是否支持联动功能(包括我家)
    public boolean is_support_linkage_tab_page = true; // 联动列表是否在Tab页里面
    public boolean is_support_temp_set = true; //是否支持温度设置
    public boolean is_support_group = true;  //是否支持群组功能
    public boolean is_support_share = true; //是否支持设备分享功能
    public boolean is_support_phone = true; //是否支持手机号码功能
    public boolean use_local_about = true; //true-使用本地About文件； false-使用远程json文件
    public boolean is_switch_theme = true; //true-是否可换主题
    public boolean is_support_setting = true; //true-是否支持设置
    public boolean is_support_background = true; //白色背景
    public boolean is_support_add_guide = false; //是否支持添加设备的操作引导
    public boolean is_support_banner = true; //是否支持主页面Banner
    public boolean is_expo = false; //是否支持独立控制按钮
    public boolean is_support_sliding_left_menu_list = false;//是否支持左侧滑动菜单
    public boolean is_support_history = true;//是否支持历史数据
    public boolean is_huton_expo = false;//是否支持助农终端独立开关控制
    public boolean is_hutlon_support_server_history = true; // 助农终端是否支持服务器历史纪录
    public boolean is_support_show_about_detail = false; // 是否显示版本详细信息
    public boolean is_support_dev_display_stat = true; // 设备设备信息中是否有干燥/加热等信息
    public boolean is_support_label = true; // 是否支持标签方式区域划分
    public boolean is_support_custom_linkage = false; // 是否支持自定义联动
    public boolean is_support_retrieve_password = false; // 是否支持找回密码
    /**
     * Optional OEM hooks; while they are null, setListMoreMenu and setListMoreMenuHeaderViewCustom
     * do nothing.
     */
    public ListMenuOemCustomInterface menuOemCustomInterface = null;
    public ListMenuHeaderViewCustomInterface menuHeaderViewCustomInterface = null;
    public ListBannerImgCustomInterface bannerImgCustomInterface = null;
    public boolean is_support_auto_jump  = true;  //是否支持跳转到单个设备控制界面
    public boolean is_support_scan_invite = false; // 是否支持小U调用扫描邀请码界面
    public boolean is_show_all_type = false;//显示所有可用设备

    public boolean is_support_app_upgrade = false; //是否支持版本升级，默认不支持

    // 是否显示设备绑定手机等web页面
    public boolean is_support_show_airplug_webview = true;

    //AirPlug 邮箱注册等apps版本时需要
    public String airplug_vendorid = VENDORID_GALAXY;
    public String airplug_apptype = APPTYPE_GALAXY;

    public final static float MinVersionGalaxywnd = 7.0f;    //支持的最小固件版本
    public final static float MinVersionPublic = 2.0f;       //支持的最小固件版本
    public final static float MinVersionLVC = 2.0f;          //支持的最小固件版本

    /**
     * Parsed from the first space-separated token of the package versionName; it stays 0 if the
     * package lookup fails.
     */
    private float localVersion; //本地版本号
    private int versionCode;

    //记录apps的版本类型
    private int currentAppType = APP_TYPE_AIR_PLUG;
    /**
     * Filled only through setCLibInfo and null until then; it is not persisted.
     */
    private CLibInfo clib_info;
    public Skin Skin;
    public Skin[] Skin_list;

    public boolean supportFAQ = false; //是否专请FAQ页面功能
    public boolean isGoogleType = false;

    /**
     * Shared LanguageManager that the constructor fills with the supported and default languages
     * read from resources.
     */
    public LanguageManager languageManager = LanguageManager.getInstance();

    public boolean isClibInit = false; // 内部使用的变量，表示clib项目是否初始化过

    private Context context;

    public boolean is_support_ad = true; //是否支持广告

    public boolean is_support_main_page_guide = true; // 是否有主页面的引导

    public boolean is_support_guide = true; // 是否支持用户引导页

    public boolean is_support_speech_control = true; // 是否支持语音控制

    public boolean is_support_gesture = true; // 是否支持手势密码

    public boolean is_support_permission_check = false; // 是否检查并强制授权

    public boolean is_support_feedback = true; // 是否支持意见反馈

    public boolean is_support_child_lock = true; // 是否支持儿童锁

    public boolean is_auto_build_oem = false; // 是否自动编译OEM

    public boolean is_support_show_privacy_policy = false;//是否显示隐私政策

    public String privacy_policy_url = "";

    public final static int DEF_PWD_ENCRYPT_SEED = 0; // 前端自己处理密码密文使用的密钥种子

    public int appId = 0;

    public String auto_build_oem_ad_id;

    /**
     * The constructor replaces this null with the linkage_family_def_name resource, which
     * getLastShownFamily then uses as its fallback.
     */
    public String last_shown_family = null;

    public boolean is_support_show_dev_type = false; // 是否显示设备类型

    public boolean is_support_select_configer_mode = false; // 是否选择配网模式

    public boolean is_auto_configure_tool = false; // 是否自动触发配网逻辑

    public boolean is_support_alarm_event = true; // 是否显示警报事件菜单

    public boolean is_support_desk_short_cut = true; // 是否支持桌面快捷方式

    /**
     * Runs once per process, through getInstance. Resource values replace the field initializers
     * above, so an initializer only matters for fields with no resource line here. The application
     * context is kept rather than the passed one, so the singleton does not hold on to whatever
     * component first created it.
     */
    private Config(Context context){
        this.context = context.getApplicationContext();
        Resources resources = context.getResources();
        is_new_app_about = resources.getBoolean(R.bool.is_new_app_about);
        is_new_app_about_public = resources.getBoolean(R.bool.is_new_app_about_public);
        is_support_show_main_tag_area_when_nonedev = resources.getBoolean(R.bool.is_support_show_main_tag_area_when_nonedev);
        is_support_detect = resources.getBoolean(R.bool.is_support_detect);
        is_support_debug = resources.getBoolean(R.bool.is_support_debug);
        is_support_chinese = resources.getBoolean(R.bool.is_support_chinese);
        is_support_white_bg_menu = resources.getBoolean(R.bool.is_support_white_bg_menu);
        is_support_linkage = resources.getBoolean(R.bool.is_support_linkage);
        is_support_linkage_tab_page = resources.getBoolean(R.bool.is_support_linkage_tab_page);
        is_support_temp_set = resources.getBoolean(R.bool.is_support_temp_set);
        is_support_group = resources.getBoolean(R.bool.is_support_group);
        is_support_share = resources.getBoolean(R.bool.is_support_share);
        is_support_phone = resources.getBoolean(R.bool.is_support_phone);
        use_local_about = resources.getBoolean(R.bool.use_local_about);
        is_switch_theme = resources.getBoolean(R.bool.is_switch_theme);
        is_support_setting = resources.getBoolean(R.bool.is_support_setting);
        is_support_background = resources.getBoolean(R.bool.is_support_background);
        is_support_add_guide = resources.getBoolean(R.bool.is_support_add_guide);
        is_support_banner = resources.getBoolean(R.bool.is_support_banner);
        is_expo = resources.getBoolean(R.bool.is_expo);
        is_support_sliding_left_menu_list = resources.getBoolean(R.bool.is_support_sliding_left_menu_list);
        is_support_auto_jump = resources.getBoolean(R.bool.is_support_auto_jump);
        is_support_scan_invite = resources.getBoolean(R.bool.is_support_scan_invite);
        is_show_all_type = resources.getBoolean(R.bool.is_show_all_type);
        is_support_app_upgrade = resources.getBoolean(R.bool.is_support_app_upgrade);
        is_support_show_airplug_webview = resources.getBoolean(R.bool.is_support_show_airplug_webview);
        supportFAQ = resources.getBoolean(R.bool.supportFAQ);
        isGoogleType = resources.getBoolean(R.bool.isGoogleType);
        is_support_history = resources.getBoolean(R.bool.is_support_history);
        is_huton_expo = resources.getBoolean(R.bool.is_huton_expo);
        is_hutlon_support_server_history = resources.getBoolean(R.bool.is_hutlon_support_server_history);
        is_copy_no_support_dev = resources.getBoolean(R.bool.is_copy_no_support_dev);
        is_support_dev_display_stat = resources.getBoolean(R.bool.is_support_dev_display_stat);
        is_support_show_about_detail = resources.getBoolean(R.bool.is_support_show_about_detail);
        is_support_child_lock = resources.getBoolean(R.bool.is_support_child_lock);
        IS_SUPPORT_WUKONG_PANEL = resources.getBoolean(R.bool.is_support_wukong_panel);
        is_support_gohome = resources.getBoolean(R.bool.is_support_gohome);
        is_support_label = resources.getBoolean(R.bool.is_support_label);
        is_auto_build_oem = resources.getBoolean(R.bool.is_auto_build_oem);
        auto_build_oem_ad_id = resources.getString(R.string.auto_build_oem_ad_id);
        is_support_ad = resources.getBoolean(R.bool.is_support_ad);
        is_support_main_page_guide = resources.getBoolean(R.bool.is_support_main_page_guide);
        is_support_guide = resources.getBoolean(R.bool.is_support_guide);
        is_support_custom_linkage = resources.getBoolean(R.bool.is_support_custom_linkage);
        is_support_retrieve_password = resources.getBoolean(R.bool.is_support_retrieve_password);
        is_support_show_privacy_policy = resources.getBoolean(R.bool.is_support_show_privacy_policy);
        privacy_policy_url = resources.getString(R.string.privacy_policy_url);
        last_shown_family = resources.getString(R.string.linkage_family_def_name);
        is_support_speech_control = resources.getBoolean(R.bool.is_support_speech_control);
        is_support_show_dev_type = resources.getBoolean(R.bool.is_support_show_dev_type);
        is_support_select_configer_mode = resources.getBoolean(R.bool.is_support_select_configer_mode);
        is_auto_configure_tool = resources.getBoolean(R.bool.is_auto_configure_tool);

        is_support_gesture = resources.getBoolean(R.bool.is_support_gesture);
        is_support_feedback = resources.getBoolean(R.bool.is_support_feedback);
        is_support_permission_check = resources.getBoolean(R.bool.is_support_permission_check);
        is_support_alarm_event = resources.getBoolean(R.bool.is_support_alarm_event);
        is_support_desk_short_cut = resources.getBoolean(R.bool.is_support_desk_short_cut);
        airplug_vendorid = resources.getString(R.string.airplug_vendorid);
        airplug_apptype = resources.getString(R.string.airplug_apptype);
        // The preferences must be open here because DataConversionForOldVersion and all the
        // accessors read them; initLocalVersion only needs the stored context.
        ihomePref = context.getSharedPreferences(PREF_IHOME, Context.MODE_PRIVATE);
        initLocalVersion();
        UnreadAlarmLogs = new ArrayList<>();

        // Maps the support_lang codes to LanguageId values. Only zh, en, fr and pl are recognized,
        // and other codes are skipped without notice. For example, support_lang {en, de, zh} with
        // default_lang zh registers [EN, ZH] with ZH as default. With default_lang de, the default
        // stays unset because de never maps to an id.
        ArrayList<LanguageManager.LanguageId> sll = new ArrayList<>();
        String[] sList = resources.getStringArray(R.array.support_lang);
        String dL = resources.getString(R.string.default_lang);

        if((sList != null) && (sList.length > 0)) {
            LanguageManager.LanguageId deflangid = null;
            for( int i=0; i<sList.length; i++){
                LanguageManager.LanguageId id = null;
                String ls = sList[i];
                if (ls.equals("zh"))  id = LanguageManager.LanguageId.LANG_ZH;
                else if (ls.equals("en")) id = LanguageManager.LanguageId.LANG_EN;
                else if (ls.equals("fr")) id = LanguageManager.LanguageId.LANG_FR;
                else if (ls.equals("pl")) id = LanguageManager.LanguageId.LANG_PL;

                // id stays null for unrecognized codes, and instanceof is false for null, so those
                // codes are neither listed nor chosen as default.
                if(id instanceof  LanguageManager.LanguageId) {
                    sll.add(id);

                    if(!TextUtils.isEmpty(dL)) {
                        // 查找默认语言
                        if(ls.equals(dL))
                            deflangid=id;
                    }
                }
            }

            // If no code was recognized, LanguageManager keeps whatever support list it already
            // had, unlike the empty-array branch below.
            if(!sll.isEmpty())
                languageManager.setSupportLanguage(sll);

            // 设置默认语言
            if(deflangid instanceof  LanguageManager.LanguageId) {
                languageManager.setDefLanguage(deflangid);
            }

        } else {
            // With no support_lang entries, English and Chinese are registered and no default
            // language is set here.
            sll.add(LanguageManager.LanguageId.LANG_EN);
            sll.add(LanguageManager.LanguageId.LANG_ZH);
            languageManager.setSupportLanguage(sll);
        }
    }

    public static Config _instance = null;
    /**
     * Takes the application context from CLibApplication, so callers need no Context of their own.
     */
    public static Config getInstance()
    {
        return getInstance(CLibApplication.getAppContext());
    }
    /**
     * Creates the instance on the first call only; later calls return that same object and ignore
     * their context argument.
     */
    public static Config getInstance(Context context)
    {
        if(_instance==null)
        {
            _instance = new Config(context);
        }
        return _instance;
    }

    /**
     * Defers entirely to the device-type callback registered in ShareData; this class keeps no
     * device list of its own.
     */
    public boolean isAppSupportDevice(int subType, int lvl) {
        return ShareData.getDevTypeCallback().isSupportDev(subType, lvl);
    }

    /**
     * True only while the vendor id equals VENDORID_GALAXY; the airplug_vendorid resource,
     * setOEMAppVendor or initYilinAppConfig decide that.
     */
    public boolean isWujia() {
        return airplug_vendorid.equals(VENDORID_GALAXY);
    }

    /**
     * Groups alone put the list in a tab page. The other case needs linkage support and a
     * non-phone user, but getAirPlugIsPhoneUser is false whenever linkage is on, so that half
     * reduces to is_support_linkage.
     */
    public boolean isWujiaListInTabPage() {
        return is_support_group ||  ( is_support_linkage && !getAirPlugIsPhoneUser());
    }
    //记录apps的版本类型
    public void initAppType(int AppType) {
        // Stored before the switch, so getCurrentAppType also reports codes the switch ignores.
        // Calling this after construction overrides resource-loaded flags for the YI_LIN and HTC
        // types, in memory only.
        currentAppType = AppType;
        switch (AppType) {
            case APP_TYPE_AIR_PLUG:
                break;
            case APP_TYPE_INTEL_HOME:
                break;
            case APP_TYPE_SMART_HOME:
                break;
            case APP_TYPE_YI_LIN:
                initYilinAppConfig();
                break;
            case APP_TYPE_HTC:
                initHtcAppConfig();
                break;
            case APP_TYPE_DEFUALT:

                break;
        }
    }

    public int getCurrentAppType() {
        return currentAppType;
    }

    /**
     * Overrides the resource values of two flags for this app type.
     */
    private void initHtcAppConfig() {
        use_local_about = true;
        is_support_phone = false;
    }

    /**
     * Also replaces the vendor id, after which isWujia returns false.
     */
    private void initYilinAppConfig() {
        use_local_about = true;
        is_support_phone = false;
        is_switch_theme = false;
        airplug_vendorid = "yl";
    }

    private void initLocalVersion() {
        try {
            // Only the text before the first space is parsed, so a versionName of "3.2 beta" gives
            // 3.2f; that first token has to be a plain float for Float.parseFloat.
            String version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
            localVersion = Float.parseFloat(version.split(" ")[0].trim());
        } catch (PackageManager.NameNotFoundException e) {
            // On lookup failure, localVersion and versionCode keep their default of 0.
            e.printStackTrace();
        }
    }

    /**
     * Runs the legacy migration when the stored version is below 2.0 or the old "dns" key still
     * exists, then records the current version in either case. A fresh install reads 0.0 and so
     * also enters the migration, which then finds empty preferences and no old data to move.
     */
    public void DataConversionForOldVersion() {
        float v = ihomePref.getFloat("localVersion", 0.0f);
        String oldVer = ihomePref.getString("dns", null);
        if(v < 2.0f || oldVer != null) {
            // Clears every key in the iHome file, not just the legacy ones, so any setting written
            // earlier in the session is lost when this branch runs.
            ihomePref.edit().clear().commit();
            // The main database is created first, so the old user rows and uuid can be read before
            // the user table is dropped below.
            SQLiteHelper db = SQLiteHelper.getInstance();
            db.create_main_db(context);
            ArrayList<UserInfo> ui_list = db.get_all_old_user(context);
            String uuid = db.get_old_uuid(context);
            if(uuid != null) {
                // Copies the old uuid, as UTF-8, into ihome_p_uuid.txt in the app files directory,
                // and only when that file does not exist yet, so an existing file is left
                // untouched.
                File file = new File(context.getFilesDir().getPath(),"ihome_p_uuid.txt");
                if(!file.exists()) {
                    FileOutputStream os = null;
                    try {
                        // A false result is only logged; the FileOutputStream on the next line
                        // still opens the path and creates the file.
                        if(file.createNewFile()==false)
                            Log.Activity.e("zzzccc create new file failed.");
                        os = new FileOutputStream(file);
                        os.write(uuid.getBytes("utf-8"));
                        os.flush();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }finally {
                        // Closes the stream whether or not the write threw, logging any failure to
                        // close.
                        if(os!=null) {
                            try {
                                os.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
            // Dropping and recreating the table rebuilds it empty, and the users read earlier are
            // then written back one by one.
            db.DelTable(context, "user");
            db.create_main_db(context);
            if(ui_list!= null) {
                for(int i=0; i<ui_list.size();i++) {
                    UserInfo ui = ui_list.get(i);
                    // The boolean argument passes whether the old row carried a positive last_err.
                    db.update_or_insert_user(context, ui, ui.last_err>0,0);
                }
            }
        }
        ihomePref.edit().putFloat("localVersion", localVersion).commit();
    }

    public float getLocalVersion() {
        return localVersion;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public void setLinkageUser(String user) {
        ihomePref.edit().putString(config_linkage_user, user).commit();
    }

    public String getLinakgeUser() {
        return ihomePref.getString(config_linkage_user, "");
    }

    /**
     * The key is the user name itself, with no prefix, or "linkage_user_passwd" when the name is
     * null or empty. The password goes through MyCrypt.encrypt_passwd with seed 0, and the commit
     * result is returned.
     */
    public boolean setLinkageUserPwd(String user, String password) {
        String key =  (user == null || user.isEmpty()) ? "linkage_user_passwd" : user;
        return ihomePref.edit().putString(key, MyCrypt.encrypt_passwd(0, password)).commit();
    }

    /**
     * Uses the same key rule as setLinkageUserPwd; when nothing is stored, the empty default is
     * still passed through decrypt_passwd.
     */
    public String getLinkageUserPwd(String user) {
        String def = "";
        String key =  (user == null || user.isEmpty()) ? "linkage_user_passwd" : user;
        return MyCrypt.decrypt_passwd(0, ihomePref.getString(key, def));
    }

    /**
     * The key is the prefix, "_" and the user, so user u1 gives "linkage_user_bind_email_u1". An
     * empty user writes nothing, and a null email is stored as "".
     */
    public void setLnkgUserEmail(String user, String email) {
        if(!TextUtils.isEmpty(user)) {
            String val =  email == null ? "" : email;
            ihomePref.edit().putString(config_lnkg_user_email + "_" + user, val).commit();
        }
    }

    public String getLnkgUserEmail(String user) {
        if(!TextUtils.isEmpty(user)) {
            return ihomePref.getString(config_lnkg_user_email + "_" + user, "");
        }
        return "";
    }

    /**
     * Writes under prefix_user for any user. The getter returns "" for a null or empty user
     * without reading, so only values saved under a non-empty user can be read back.
     */
    public void setLnkgUserBindEmailLastInput(String user, String email) {
        ihomePref.edit().putString(config_lnkg_user_bind_email_last_input + "_" + user, email).commit();
    }

    public String getLnkgUserBindEmailLastInput(String user) {
        if(!TextUtils.isEmpty(user)) {
            return ihomePref.getString(config_lnkg_user_bind_email_last_input + "_" + user, "");
        }
        return "";
    }

    /**
     * Same per-user key scheme; the getter returns 0 for an empty user or a missing key.
     */
    public void setLnkgUserBindEmailRemainTime(String user, int time) {
        ihomePref.edit().putInt(config_lnkg_user_bind_email_time_remain + "_" + user, time).commit();
    }

    public int getLnkgUserBindEmailRemainTime(String user) {
        if(!TextUtils.isEmpty(user)) {
            return ihomePref.getInt(config_lnkg_user_bind_email_time_remain + "_" + user, 0);
        }
        return 0;
    }

    /**
     * Long value per user under the same key scheme; the getter defaults to 0.
     */
    public void setLnkgUserBindEmailTime(String user, long time) {
        ihomePref.edit().putLong(config_lnkg_user_bind_email_time + "_" + user, time).commit();
    }

    public long getLnkgUserBindEmailTime(String user) {
        if(!TextUtils.isEmpty(user)) {
            return ihomePref.getLong(config_lnkg_user_bind_email_time + "_" + user, 0);
        }
        return 0;
    }

    /**
     * The key adds the community id, so user u1 and community 5 give "linkage_user_portrait_u1_5".
     * apply writes to disk in the background, unlike the commit used elsewhere, so no result is
     * reported.
     */
    public void setLnkgUserPortrait(String user, int communityId, int picid) {
        ihomePref.edit().putInt(config_lnkg_user_portrait + "_" + user + "_"+communityId, picid).apply();
    }

    /**
     * Returns 0 when no picture id was stored for that user and community.
     */
    public int getLnkgUserPortrait(String user, int communityId) {
        return ihomePref.getInt(config_lnkg_user_portrait + "_" + user+"_"+communityId, 0);
    }

    /**
     * Updates the field and the preference together; null becomes "", so the stored value is never
     * null.
     */
    public void setLastShownFamily(String family){
        String dn = (family == null)?"":family;
        this.last_shown_family = dn;
        ihomePref.edit().putString(config_lnkg_last_shown_family, dn).commit();
    }

    /**
     * Falls back to the current field value, which is the resource default name until
     * setLastShownFamily runs, and caches whatever it reads.
     */
    public String getLastShownFamily() {
        last_shown_family = ihomePref.getString(config_lnkg_last_shown_family, last_shown_family);
        return last_shown_family;
    }

    /**
     * The int is appended to the key with no separator, so 1 gives
     * "scene_mode_notification_bar_onoff1". Empty or null lines are ignored, so this setter cannot
     * clear a stored value.
     */
    public void setSceneModeNotificationOnoff(int showReplaceCancelBtn, String line) {
        if(!TextUtils.isEmpty(line))
            ihomePref.edit().putString(config_scene_mode_notification_bar_onoff+showReplaceCancelBtn, line).commit();
    }

    public String getSceneModeNotificationOnoff(int showReplaceCancelBtn) {
       return ihomePref.getString(config_scene_mode_notification_bar_onoff+showReplaceCancelBtn, "");
    }

    /**
     * Same key rule and empty-line guard as the notification setting above, under the sort-result
     * prefix.
     */
    public void setSceneModeSortResult(int showReplaceCancelBtn, String line) {
        if(!TextUtils.isEmpty(line))
            ihomePref.edit().putString(config_scene_mode_sort_result+showReplaceCancelBtn, line).commit();
    }

    public String getSceneModeSortResult(int showReplaceCancelBtn) {
        return ihomePref.getString(config_scene_mode_sort_result+showReplaceCancelBtn, "");
    }
    /**
     * Reads true until setLinkageFirstRun writes false; nothing in this class sets it back.
     */
    public boolean isLinakgeFirstRun() {
        return ihomePref.getBoolean(config_linkage_run_once, true);
    }

    public void setLinkageFirstRun() {
        ihomePref.edit().putBoolean(config_linkage_run_once, false).commit();
    }

    public void setLnkgModuleTime(int moduleTime) {
        ihomePref.edit().putInt(config_linkage_module_time, moduleTime).commit();
    }

    public int getLnkgeModuleTime() {
        return ihomePref.getInt(config_linkage_module_time, 0);
    }

    /**
     * This setter and the OEM, phone and FAQ setters below change in-memory fields only; the next
     * process reloads the resource values.
     */
    public void setOEMAppType(String type) {
        airplug_apptype = type;
    }

    public void setOEMAppVendor(String vendor) {
        airplug_vendorid = vendor;
    }

    public void setOEMAppAbout(boolean isLocal) {
        use_local_about = isLocal;
    }

    public void setOEMAppTheme(boolean theme) {
        is_switch_theme = theme;
    }

    public void setSupportPhone(boolean isCanSuport) { is_support_phone = isCanSuport; }

    public void setSupportFAQ(boolean supportFAQ) { this.supportFAQ = supportFAQ; }

    /**
     * Returns "" when appNewVersion was never stored.
     */
    public String getAppNewVersion() {
        return ihomePref.getString("appNewVersion", "");
    }

    public boolean setAppNewVersion(String apptype) {
        return ihomePref.edit().putString("appNewVersion", apptype).commit();
    }

    /**
     * Defaults to true when the flag was never stored.
     */
    public boolean getAppUpgradeEnable() {
        return ihomePref.getBoolean("isNewAppVersion", true);
    }

    public boolean setAppUpgradeEnable(boolean isNew) {
        return ihomePref.edit().putBoolean("isNewAppVersion", isNew).commit();
    }

    /**获得设备原始日志的最大uuid**/
    public int getLogsMaxUUID(long dev_sn) {
        // The key is the MaxUUID_ prefix plus the serial formatted by MyUtils.FormatSn;
        // setLogsMaxUUID formats it the same way, so both hit one key. Returns 0 for a device
        // never recorded.
        int maxId = 0;
        String devSn = MyUtils.FormatSn(dev_sn);
        maxId = ihomePref.getInt(config_options_MaxUUID + devSn, 0);
        return maxId;
    }
    /**记录最后设备日志的UUID**/
    public void setLogsMaxUUID(long dev_sn, int uuid) {
        String devSn = MyUtils.FormatSn(dev_sn);
        ihomePref.edit().putInt(config_options_MaxUUID + devSn, uuid).commit();
    }

    /**
     * Takes the serial already as text and uses it unchanged, so callers must pass identical text
     * to the getter and setter.
     */
    public long getMsgMaxExcepteNum(String devSn){
        long def = 0;
        long maxId = ihomePref.getLong(config_options_MaxMsgExcepteNum + devSn, def);
        return maxId;
    }

    public void setMsgMaxExcepteNum(String devSn, long num) {
        ihomePref.edit().putLong(config_options_MaxMsgExcepteNum + devSn, num).commit();
    }

    /**
     * Defaults to 1 when unset, as getMusicGroupId does.
     */
    public int getMusicSongTag() {
        return ihomePref.getInt("music_song_tag", 1);
    }

    public boolean setMusicSongTag(int tag) {
        return ihomePref.edit().putInt("music_song_tag", tag).commit();
    }

    public int getMusicGroupId() {
        return ihomePref.getInt("music_local_group_id", 1);
    }

    public boolean setMusicGroupId(int id) {
        return ihomePref.edit().putInt("music_local_group_id", id).commit();
    }

    /**
     * Returns false only when a non-empty stored version name equals the running one; any other
     * state, including a key that was never set, shows the guide.
     */
    public boolean getShowGuide() {
        String ver = ihomePref.getString("show_guide_versionname","");
        boolean bret = true;
        if(!ver.isEmpty() && ver.equals(SystemInfo.getInstance().getVersionName()))
            bret = false;

        return bret;
    }

    /**
     * Passing false stores the current version name, which hides the guide until the version name
     * changes; passing true stores "", so the guide shows again.
     */
    public void setShowGuide(boolean isComence) {
        String ver = "";
        if(!isComence)
            ver = SystemInfo.getInstance().getVersionName();
        ihomePref.edit().putString("show_guide_versionname", ver).commit();
    }

    public String getUserPasswd(){
        return ihomePref.getString("home_user_passwd", "");
    }

    public boolean setUserPasswd(String pwt) {
        return ihomePref.edit().putString("home_user_passwd", pwt).commit();
    }

    /**
     * The widget flag defaults to disabled, and the widget strings below default to "".
     */
    public boolean getWidgetEnable() {
        return ihomePref.getBoolean("is_widget_enable", false);
    }

    public boolean setWidgetEnalbe(boolean isWidgetEnable) {
        return ihomePref.edit().putBoolean("is_widget_enable", isWidgetEnable).commit();
    }

    public String getWdigetDoname() {
        return ihomePref.getString("widget_doname", "");
    }

    public boolean setWidgetDoname(String doname) {
        return ihomePref.edit().putString("widget_doname", doname).commit();
    }

    public String getWidgetKey() {
        return ihomePref.getString("widget_key", "");
    }

    public boolean setWidgetKey(String key) {
        return ihomePref.edit().putString("widget_key", key).commit();
    }

    /**
     * A saved unit wins. Otherwise the language pref is used if LanguageManager supports it, or
     * else the device locale language; zh gives Celsius and anything else Fahrenheit. For example,
     * with no saved unit, an unsupported pref and device locale en, the result is TEMP_UINT_FAH
     * (2). The derived value is not stored, so it follows later language changes.
     */
    public int getTempUnit() {
        int ret = TEMP_UNIT_NONE;
        ret = ihomePref.getInt(config_options_temp_uint, ret);
        if(ret == TEMP_UNIT_NONE) {
            String lang = getLanguage();
            if(!languageManager.isSupportLanguage(lang))
                lang = Locale.getDefault().getLanguage();

            if( lang.equals("zh") )
                ret = TEMP_UINT_CENTI;
            else
                ret = TEMP_UINT_FAH;
        }
        return ret;
    }

    /**
     * Storing TEMP_UNIT_NONE (0) makes getTempUnit derive the unit again.
     */
    public void setTempUnit(int unit) {
        ihomePref.edit().putInt(config_options_temp_uint, unit).commit();
    }

    public boolean getSoundEnable() {
        return ihomePref.getBoolean("is_air_plug_sound", true);
    }

    public boolean setSoundEnable(boolean sound) {
        return ihomePref.edit().putBoolean("is_air_plug_sound", sound).commit();
    }

    public boolean getViabrateEnable() {
        return ihomePref.getBoolean("is_air_plug_vibrate", true);
    }

    public boolean setViabrateEnable(boolean viabrate) {
        return ihomePref.edit().putBoolean("is_air_plug_vibrate", viabrate).commit();
    }

    /**
     * One key per device type string, dev_type + "_push"; push defaults to enabled.
     */
    public boolean getPushEnable(String dev_type) {
        return ihomePref.getBoolean(dev_type + "_push", true);
    }

    public boolean setPushEnable(String dev_type, boolean isEnable) {
        return ihomePref.edit().putBoolean(dev_type + "_push", isEnable).commit();
    }

    public boolean getDetectEnable() {
        return ihomePref.getBoolean("is_air_plug_detect", false);
    }

    public boolean setDetectEnable(boolean detect) {
        return ihomePref.edit().putBoolean("is_air_plug_detect", detect).commit();
    }

    public boolean getUpdateAlert() {
        return ihomePref.getBoolean("is_show_update_alert", true);
    }

    public boolean setUpdateAlert(boolean alert) {
        return ihomePref.edit().putBoolean("is_show_update_alert", alert).commit();
    }

    public boolean getGwNewDevAlert() {
        return ihomePref.getBoolean("is_show_gw_new_dev_alert", false);
    }

    public boolean setGwNewDevAlert(boolean alert) {
        return ihomePref.edit().putBoolean("is_show_gw_new_dev_alert", alert).commit();
    }


    /**
     * 存储配置项
     */
    public void setSystemDiyEqSort(int eq_sort) {
        // Out-of-range values such as 0 or 3 are stored as EQ_SORT_BY_AREA (1).
        if(eq_sort != EQ_SORT_BY_AREA && eq_sort != EQ_SORT_BY_TYPE)
            eq_sort = EQ_SORT_BY_AREA;
        ihomePref.edit().putInt(config_options_eq_sort, eq_sort).commit();
    }

    public int getSystemDiyEqSort() {
        return ihomePref.getInt(config_options_eq_sort, EQ_SORT_BY_AREA);
    }

    /**
     * Joins the class names with "-", so classes a.B and a.C give "a.B-a.C". A null array leaves
     * the stored value unchanged, and an empty array stores "".
     */
    public void setSystemDiy(Class<?>[] class_list) {
        if(class_list!=null) {
            String lv = "";
            for(int i=0;i<class_list.length;i++) {
                if(i == (class_list.length-1))
                    lv += class_list[i].getName();
                else
                    lv += class_list[i].getName()+"-";
            }
            ihomePref.edit().putString(config_options_SystemDiy, lv).commit();
        }
    }

    /**
     * Splits the stored text back on "-"; when nothing is stored, the result is a one-element
     * array holding "".
     */
    public String[] getSystemDiy() {
        String[] ret = null;
        String tmp = ihomePref.getString(config_options_SystemDiy, "");
        ret = tmp.split("-");
        if(ret == null) {
            ret = null;
        }

        return ret;
    }

    public int getCurrentWidgetPage() {
        return ihomePref.getInt("current_widget_page", 0);
    }

    public boolean setCurrentWidgetPage(int curPage) {
        return ihomePref.edit().putInt("current_widget_page", curPage).commit();
    }

    /**
     * Generic int read with default 0 from the same file that storeIntValue and saveIntPrefValue
     * write to.
     */
    public int restoreIntValue(String key) {
        return ihomePref.getInt(key, 0);
    }

    /**
     * Removal and new value go through one editor and a single commit, whose result is returned.
     */
    public boolean saveBooleanPrefValue(String key, boolean value) {
        android.content.SharedPreferences.Editor mEditor;
        mEditor = ihomePref.edit();
        mEditor.remove(key);
        mEditor.putBoolean(key, value);
        return mEditor.commit();
    }

    public int getIntPrefValue(String key) {
        return ihomePref.getInt(key, 0);
    }

    public boolean saveIntPrefValue(String key, int value) {
        android.content.SharedPreferences.Editor mEditor;
        mEditor = ihomePref.edit();
        mEditor.remove(key);
        mEditor.putInt(key, value);
        return mEditor.commit();
    }

    public boolean getBooleanPrefValue(String key, boolean defRet) {
        return ihomePref.getBoolean(key, defRet);
    }

    /**
     * Gesture state defaults to off and the gesture password to "".
     */
    public boolean getGestureStatus(String gesturePwd) {
        return ihomePref.getBoolean("gesture_state", false);
    }
    public boolean setGestureStatus(String gesturePwd, boolean isOpenGesturePwd) {
        return ihomePref.edit().putBoolean("gesture_state", isOpenGesturePwd).commit();
    }

    public String getGesture(String gesturePwd) {
        return ihomePref.getString("gesture_password", "");
    }
    public boolean setGesture(String gesturePwd, String password) {
        return ihomePref.edit().putString("gesture_password", password).commit();
    }

    /**
     * -1 means no user id has been stored.
     */
    public int getAppUserId() {
        return ihomePref.getInt("app_user_id", -1);
    }

    public boolean setAppUserId(int userId) {
        return ihomePref.edit().putInt("app_user_id", userId).commit();
    }

    public int getGestureAuthTime() {
        return ihomePref.getInt("gesture_auth_time", 0);
    }
    public boolean setGestureAuthTime(int time) {
        return ihomePref.edit().putInt("gesture_auth_time", time).commit();
    }

    public String getGestureFailUserName() {
        return ihomePref.getString("gesture_fail_user_name","");
    }
    public boolean setGestureFailUserName(String user) {
        return ihomePref.edit().putString("gesture_fail_user_name", user).commit();
    }

    public boolean getGestureOverTime() {
        return ihomePref.getBoolean("gesture_is_over_time", false);
    }

    public boolean setGestureOverTime(boolean isOverTime) {
        return ihomePref.edit().putBoolean("gesture_is_over_time", isOverTime).commit();
    }

    /**
     * Caller-chosen key that reads false until set.
     */
    public boolean getGuidedSign(String Key) {
        return ihomePref.getBoolean(Key,false);

    }

    public boolean setGuidedSign(String Key,boolean isGuided) {
        return ihomePref.edit().putBoolean(Key, isGuided).commit();
    }

    public String getAirPlugBannerInfoDevSn() {
        return ihomePref.getString("is_air_plug_banner_sn", "");
    }

    public boolean setAirPlugBannerInfoDevSn(String str) {
        return ihomePref.edit().putString("is_air_plug_banner_sn", str).commit();
    }

    public int getCurLinkageCommunityId() {
        return ihomePref.getInt("current_linkage_community_id", 0);
    }

    public boolean setCurLinkageCommunityId(int communityId) {
        return ihomePref.edit().putInt("current_linkage_community_id", communityId).commit();
    }

    public String getLastInputCommunityName() {
        return ihomePref.getString("last_input_linkage_community_name", "");
    }

    public boolean setLastInputCommunityName(String name) {
        return ihomePref.edit().putString("last_input_linkage_community_name", name).commit();
    }

    /**
     * Takes the value before the key, the reverse of saveIntPrefValue, and reports no commit
     * result.
     */
    public void storeIntValue(int value, String key) {
        ihomePref.edit().putInt(key, value).commit();
    }

    /**
     * Defaults to 90 when unset; setHisStoreTerm ignores zero and negative terms.
     */
    public int getHisStoreTerm() {
        return ihomePref.getInt("history_store_term", 90);
    }

    public void setHisStoreTerm(int term) {
        if(term > 0)
            ihomePref.edit().putInt("history_store_term", term).commit();
    }

    /**
     * Reports false whenever linkage is supported, whatever is stored; isPrefPhoneUser reads the
     * raw flag instead.
     */
    public boolean getAirPlugIsPhoneUser() {
        if(is_support_linkage)
            return false;
        return ihomePref.getBoolean("is_air_plug_phone_user", false);
    }

    public boolean isPrefPhoneUser() {
        return ihomePref.getBoolean("is_air_plug_phone_user", false);
    }

    /**
     * Writes only when linkage is off, and only ever sets true; setPrefPhoneUser writes either
     * value unconditionally.
     */
    public void setAirPlugIsPhoneUser() {
        if(!is_support_linkage)
            ihomePref.edit().putBoolean("is_air_plug_phone_user", true).commit();
    }

    public void setPrefPhoneUser(boolean isPhone) {
        ihomePref.edit().putBoolean("is_air_plug_phone_user", isPhone).commit();
    }

    public boolean getAirPlugIsPrompted() {
        return ihomePref.getBoolean("air_plug_phone_manager", false);
    }

    public void setAirPlugIsPrompted() {
        ihomePref.edit().putBoolean("air_plug_phone_manager", true).commit();
    }

    /**
     * Defaults to the literal "default" when no language was chosen; getTempUnit reads this value.
     */
    public String getLanguage() {
        return ihomePref.getString("language","default");
    }
    public void setLanguage(String language) {
        ihomePref.edit().putString("language", language).commit();
    }

    public String getLastLanguage() {
        return ihomePref.getString("last_language","default");
    }
    public void setLastLanguage(String last_language) {
        ihomePref.edit().putString("last_language", last_language).commit();
    }

    public int getAppStyle() {
        return ihomePref.getInt("is_air_plug_style", 0);
    }

    public boolean setAppStyle(int style) {
        return ihomePref.edit().putInt("is_air_plug_style", style).commit();
    }

    /**
     * Delegates to LanguageManager with the given context and returns its result.
     */
    public String switchLanguage(String l, Context context) {
        return languageManager.switchLanguage(context, l);
    }

    public boolean haveShowFloatTip() {
        return ihomePref.getBoolean(config_floating_window, false);
    }

    public void setShowFloatTip() {
        ihomePref.edit().putBoolean(config_floating_window , true).commit();
    }

    /**
     * Keys use the raw decimal serial, not MyUtils.FormatSn, so serial 123 gives
     * "hutlon_time_123"; the password methods below follow the same pattern.
     */
    public long getHutlonAdminTimeStamp(long devSn) {
        return ihomePref.getLong("hutlon_time_" + devSn, 0);
    }

    public void setHutlonAdminTimeStamp(long devSn, long timeStamp) {
        ihomePref.edit().putLong("hutlon_time_" + devSn, timeStamp).commit();
    }

    public String getHutlonAdminPwd(long devSn) {
        return ihomePref.getString("hutlon_pwd_" + devSn, "");
    }

    public void setHutlonAdminPwd(long devSn, String pwd) {
        ihomePref.edit().putString("hutlon_pwd_" +devSn, pwd).commit();
    }

    public String getXMPushRegID() {
        return ihomePref.getString(config_XMPush_regid, "");
    }
    public void setXMPushRegID(String regid) {
        ihomePref.edit().putString(config_XMPush_regid, regid).commit();
    }
    public void setCLibInfo(CLibInfo clibInfo) {
        this.clib_info = clibInfo;
    }
    public CLibInfo getCLibInfo() {
        return clib_info;
    }
    /**
     * Defaults to true when the flag was never stored.
     */
    public boolean getHomeServiceFirst() {
        return ihomePref.getBoolean("is_homeserver_first", true);
    }

    public boolean setHomeServiceFirst(boolean first) {
        return ihomePref.edit().putBoolean("is_homeserver_first", first).commit();
    }
    /**
     * Stored under SF_LOGOUT_KEY; isExitSafely reads false until this is called with true.
     */
    public void setExitSafely(boolean isSafely) {
        ihomePref.edit().putBoolean(SF_LOGOUT_KEY, isSafely).commit();
    }
    public boolean isExitSafely() {
        return ihomePref.getBoolean(SF_LOGOUT_KEY, false);
    }

    /**
     * Appends in array order; a null array is ignored and duplicates are kept.
     */
    public void addUnreadPush(AlarmMsg[] alarmLogs) {
        if(alarmLogs != null) {
            for(AlarmMsg al : alarmLogs) {
                UnreadAlarmLogs.add(al);
            }
        }
    }
    /**
     * Returns the live list, so any change a caller makes alters the shared unread state.
     */
    public List<AlarmMsg> getUnreadPush() {
        return UnreadAlarmLogs;
    }
    public void clearUnreadPush() {
        UnreadAlarmLogs.clear();
    }
    /**
     * Walks from the end, so removing index i does not shift elements not yet visited. For
     * example, [A sn1, B sn2, C sn1] with sn1: i=2 removes C, i=1 keeps B, i=0 removes A, leaving
     * [B].
     */
    public void clearUnreadPush(long dev_sn) {
        for(int i=UnreadAlarmLogs.size()-1; i>=0; i--) {
            AlarmMsg alarmMsg = UnreadAlarmLogs.get(i);
            if(alarmMsg.dev_sn == dev_sn)
                UnreadAlarmLogs.remove(i);
        }
    }
    public static final String SF_LOGOUT_KEY = "config.logout";
    public boolean getLnkgCustomIconUnZip() { return ihomePref.getBoolean("custom_linkage_icon_unzip", false);  }
    public void setLnkgCustomIconUnZip(boolean unZip) { ihomePref.edit().putBoolean("custom_linkage_icon_unzip", unZip).commit(); }
    /**
     * -1 means no custom icon version is recorded.
     */
    public int getLnkgCustomIconVersion() { return ihomePref.getInt("custom_linkage_icon_version", -1);  }
    public void setLnkgCustomIconVersion(int version) {
      ihomePref.edit().putInt("custom_linkage_icon_version", version).commit();
    }

    /**
     * Does nothing unless a menuOemCustomInterface has been assigned.
     */
    public void setListMoreMenu(MoreMenu moreMenu) {
       if(menuOemCustomInterface != null)
           menuOemCustomInterface.setMoreMenu(moreMenu);
    }

    /**
     * Returns true only when a header hook exists and was called, so the caller can fall back to
     * its own header on false.
     */
    public boolean setListMoreMenuHeaderViewCustom(ListView listView) {
        if(menuHeaderViewCustomInterface != null) {
            menuHeaderViewCustomInterface.setListHeaderView(listView);
            return true;
        }
        return  false;
    }

    /**
     * Hook types that are assigned to the public fields above to customise the more-menu, the list
     * header and the banner.
     */
    public interface ListMenuOemCustomInterface {
        void setMoreMenu(MoreMenu moreMenu);
    }

    public interface ListMenuHeaderViewCustomInterface {
        void setListHeaderView(ListView listHeaderView);
    }

    /**
     * Supplies banner web URLs and image resource ids for the given context.
     */
    public interface ListBannerImgCustomInterface {
        String[] getWebUrls(Context context);
        int[] getImgResIds(Context context);
    }
}
