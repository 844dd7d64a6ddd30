/*
 * Hosts the tabbed screen for one RF light, a light group or a remote-controlled set. It reads the
 * handle, remote id, group id, page style and flags from the launch extras, loads the light state
 * by handle, and picks which child page classes, icons and labels the tabs show. A single light
 * (remote id and group id both zero) gets control, picture, scene and settings tabs; groups and
 * remotes get no settings tab; the ctrl-and-setting flag cuts the set to control and settings.
 * Each tab switch recolours the title bar and rebuilds its buttons, and the currentPage label it
 * stores decides how the add button and the back button behave.
 */
package com.galmevo.rf.light;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.View;

import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.RFDevGroupInfo;
import com.ixnezo.clib.RFDevGwInfo;
import com.ixnezo.clib.RFLightState;
import com.ixnezo.clib.Slave;
import com.ixnezo.common.UIHelper;
import com.ixnezo.common.UserManager;
import com.ixnezo.devtype.RFLightDev;
import com.ixnezo.devtype.ShareData;
import com.ixnezo.devtype.WuDev;
import com.ixnezo.utils.ActivityManagement;
import com.ixnezo.utils.DevUpgradeRunCheck;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.popmenu.PopMenu;
import com.ixnezo.view.popmenu.PopMenuItem;
import com.ixnezo.view.popmenu.PopMenuItemClickListener;
import com.galmevo.airplug.BaseSimpleTabActivity;
import com.galmevo.airplug.R;
import com.galmevo.airplug.smartsettings.YinsuLightSmartSettingActivity;

/**
 * Serves as the click listener for the picture tab's add button; the more button gets its own
 * anonymous listener.
 */
public class RFLightTabActivity extends BaseSimpleTabActivity implements View.OnClickListener{
    /**
     * Holds the selected tab's label text, not its index, and every check compares it against the
     * resource strings.
     */
    protected String currentPage;
	    protected int pageType;
	    protected boolean isGroupSupportDelay;
	    /**
	     * Only set for a single light, because initDevInfo skips the lookup when either id is
	     * non-zero.
	     */
	    protected RFLightState lampInfo = null;
	    protected boolean isShowCtrlAndSetting;
	    private Slave slave;
	    protected DevInfo devInfo;
	    protected int rmtId;
	    protected int groupId ;
	    protected boolean isImmerse;
    /**
     * Built lazily on the first tap of the more button, then reused for later taps.
     */
    private PopMenu mMenu;

    //根据id获取traid组名称
    public static String getRFGWGroupName(Context context, byte group_id, DevInfo devinfo)
	{

	    // Falls back to the generic LED group label when devinfo is null, the gateway has no group
	    // with that id, or the group's name is null.
	    String groupName = null;
	    RFDevGroupInfo info ;
	    if (devinfo != null) {
            info = RFDevGwInfo.getRFGroupInfoByDev(devinfo, group_id);
            if (info != null)
                groupName = info.name;
	    }
	    if (groupName == null)
	        groupName = context.getString(R.string.group_type_led);
	    return groupName;
	}


    //traid light 获取标签名称
    public static String getRFLightName(Context context, Slave sl){
        // A light keeps a user-set name; only a name equal to the formatted serial is replaced.
        // Example: a slave still named FormatSn(sn) with lamp_type 5 gets the switch label plus
        // "[" + last four serial digits + "]", and any other lamp_type gets the light label with
        // the same suffix.
        String name = "";
        WuDev rfLightDev = ShareData.getDevTypeCallback().getDevTypeClass(RFLightDev.class);
        if(rfLightDev != null){
            //从类型 判断是否是traid light；设备名称是否是默认名称，如果是则替换，否则不处理
            if(sl != null && rfLightDev.isMyDev(sl.dev_type, sl.ext_type)){
                String defaultName = MyUtils.FormatSn(sl.sn);
                if(!defaultName.equals(sl.getObjName())){
                    name = sl.getObjName();
                }else{
                    //需要将设备名称替换
                    RFLightState rfLightState = RFLightState.getRFLightStateBySlave(sl);
                    if(rfLightState != null){
                        defaultName = "[" + MyUtils.formatSnLast4Show(sl.sn) + "]";
                        name = rfLightState.lamp_type == 5 ? context.getString(R.string.rf_light_sw_dev) + defaultName : context.getString(R.string.rf_light_dev) + defaultName;
                    }else{
                        name = context.getString(R.string.rf_light_dev);
                    }
                }
            }else{
                // A null slave, or a slave of another device type, gets the plain light label with
                // no serial suffix.
                name = context.getString(R.string.rf_light_dev);
            }
        }else{
            name = context.getString(R.string.rf_light_dev);
        }
        return name;
    }
    /**
     * tab 界面图标：色盘、图片、情景、设置
     */
	@Override
	protected int[] getChildPageIcons() {
	    // This method, getChildPageDesc and getChildPages use the same branch order and return 2,
	    // 4 or 3 entries, so each tab's icon, label and page line up by index.
	    if(isShowCtrlAndSetting){
	        return new int [] {R.drawable.lede_tab_panel_focus,R.drawable.rf_ds_tab_set_white};
	    } else if (isSingleLight ()){
	        return new int [] {R.drawable.lede_tab_panel_focus, R.drawable.lede_tab_picture_focus, R.drawable.lede_tab_scene_focus,R.drawable.rf_ds_tab_set_white };
	    } else {
            return new int [] {R.drawable.lede_tab_panel_focus, R.drawable.lede_tab_picture_focus, R.drawable.lede_tab_scene_focus };
        }
	}
	
	@Override
	protected int[] getChildPageDesc() {
	    if(isShowCtrlAndSetting){
	        return new int[]{R.string.lede_tab_colorpanel,R.string.tab_settings};
	    }else if (isSingleLight ()){
	        return new int [] {  R.string.lede_tab_colorpanel ,R.string.lede_tab_picture, R.string.tab_scene ,R.string.tab_settings};
	    } else {
            return new int [] { R.string.lede_tab_colorpanel ,R.string.lede_tab_picture, R.string.tab_scene  };
        }
	}
	
	@Override
	protected ColorStateList getColorStateList() {
	    return getResources().getColorStateList(R.color.color_state_white_or_alpha);
    }
	@Override
	protected void getExtraData() {
		super.getExtraData();
		// Remote and group ids default to zero, which later marks the screen as a single light.
		handle = extra.getInt("handle", 0);
		rmtId = extra.getInt("remote_control_id", 0);
		groupId = extra.getInt("group_id", 0);
		pageType = extra.getInt("light_page_stytle", 0);
		isGroupSupportDelay = extra.getBoolean("is_group_support_delay");
		isShowCtrlAndSetting = extra.getBoolean("is_show_ctrl_and_setting");
		// The same extra bundle is later passed to packageSettingPageBundle, so values written
		// here stay in it alongside the slave keys.
		extra.putBoolean("ShowTitle", false);
		extra.putInt("handle", handle);
		
		// Immersive mode defaults to on when the key is absent, and is written back so the bundle
		// always holds an explicit value.
		isImmerse = extra.getBoolean("immerse", true);
        extra.putBoolean("immerse", isImmerse);

    }
	
	
	@Override
	protected Class[] getChildPages()
	{
	    // The ctrl-and-setting flag is checked before the single-light test, so it wins even for a
	    // single light.
	    return isShowCtrlAndSetting?new Class[] {getControlPage(), getDevicesSettingsPage()} :
	        isSingleLight() ? new Class[] { getControlPage(), getPicturePage(), getScencePage(), getDevicesSettingsPage()} :
    			new Class[] { getControlPage(), getPicturePage(), getScencePage() } ;
	}
	

	
	@Override
	protected boolean initOrRefreshData() {
		// Device data must load first, because packageSettingPageBundle reads the slave that
		// initDevInfo sets.
		boolean ret = initDevInfo() ;
		packageSettingPageBundle(extra);
		return ret;
	}
	
	public void initTitle()
	{
	    String title = ""; 
	    // A single light uses the slave's name. A group uses its gateway group name. A remote
	    // without a group uses the "title" extra. A null result becomes empty.
	    if (rmtId  == 0 && groupId == 0){
	        if (slave != null)
	            title = slave.getObjName();
	    }
	    else {
	        if (groupId != 0 &&  devInfo != null)
	        {
	            RFDevGroupInfo info = RFDevGwInfo.getRFGroupInfoByDev(devInfo, (byte)groupId);
	            if (info != null)
	                title = info.name;
	        }
	        else {
	            title = extra.getString("title");
	        }
    	    if (title == null)
    	        title = "";
	    }
        setTitle(title);
	}


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Setup is skipped when the activity is already finishing.
        if (!isFinishing()) {
            initTitle();
            setImmerseStyle(isImmerse, isImmerse);
            // Starts on the colour panel label, which matches tab 0, so the back button leaves
            // directly until the user switches tabs.
            currentPage = getString(R.string.lede_tab_colorpanel);
            //根据沉浸模式，设置标题样式
            if (isImmerse) {
                setTitleBackgroudColor(getResources().getColor(R.color.transparent));
                setTabItemBackgroundColor(getResources().getColor(R.color.foreground_light));
            }else {
                setTitleBackgroudColor(getResources().getColor(R.color.main_blue));
                setTabItemBackgroundColor(getResources().getColor(R.color.background));
            }
        }
    }
	
	@Override
	protected void onStart() {
		super.onStart();
	}
	/**
	 * 获取RF 灯灯的信息或组信息
	 * @return
	 */

	protected boolean initDevInfo()
	{
	    boolean ret = true;
	    // Groups and remotes skip the lookup and return true, so only a single light can fail
	    // here.
	    if (rmtId == 0 && groupId == 0){
	        Obj obj = UserManager.getObjByHandle(handle, isPhoneUser);
	        if (obj != null){
	            devInfo = obj.dev_info;
	            if (obj instanceof Slave){
	                slave = (Slave)obj;
	                // lampInfo is set only when the handle resolves to a Slave with rfdev data;
	                // otherwise the screen shows an offline toast and closes.
	                if (slave.rfdev != null)
                        lampInfo = (RFLightState) slave.rfdev.dev_priv_data;
                }
            }

	        if(lampInfo == null){
	            AlertToast.showAlert(this, getString(R.string.sys_dev_offline));
	            Log.Activity.e("RF light status info is null!!");
	            finish();
	        }
	        ret = lampInfo != null;
	    }
	    return ret;
	}
	
	protected Class<?> getDevicesSettingsPage() {
		return YinsuLightSmartSettingActivity.class;
	}
	protected Class<?> getControlPage() {
	    // Page styles 32 and 33 share the single-colour control page, 64 uses the strip page, and
	    // any other value gets the default control page.
	    if (pageType == 33  || pageType == 32){
	        return RFLightSingleCModeActivity.class;
	    } else if (pageType == 64) {
            return RFLightStripRgbActivity.class;
        }else{
	        return RFLightControlActivity.class;
	    }

	}
	
	 protected Class<?> getPicturePage() {
	    return RFLightPictureColorPickActivity.class;
   }


	 protected Class<?> getScencePage() {
	     return RFLightScenceActivity.class;
	 }

    private boolean isSingleLight() {
        return groupId == 0 && rmtId == 0;
    }
    // 标签切换
    @Override
    protected void tabChanged(String tabName, int label) {
        super.tabChanged(tabName, label);
        currentPage = tabName;
        boolean isShowAddBtn = false;
        boolean isShowMoreBtn = false;
        // On the colour panel, immersive mode clears the title background and uses black title
        // text. The more button appears only for a group that supports delay.
        if(getString(R.string.lede_tab_colorpanel).equals(currentPage)){
            if (isImmerse){
                setTitleBackgroudColor(0);
                setTitleValueColor(0);
            }else {
                setTitleBackgroudColor(getResources().getColor(R.color.main_blue));
            }
            if((groupId != 0 && isGroupSupportDelay)){
                isShowMoreBtn = true;
            } else {
                isShowAddBtn = false;
            }
        } else if(getString(R.string.lede_tab_picture).equals(currentPage)) {
            // The picture tab gets the only add button, which is wired to onClick.
            setTitleBackgrouDrawable(getResources().getDrawable(R.drawable.lede_picture_page_title_bg));
            setTitleValueColor(1);
            isShowAddBtn = true;
        } else if (getString(R.string.tab_scene).equals(currentPage)){
            setTitleBackgroudColor(0);
            setTitleValueColor(2);
            isShowAddBtn = false;
        } else {
            setTitleValueColor(2);
            setTitleBackgroudColor(getResources().getColor(R.color.main_blue));
        }
        // The tab bar stays in the light immersive colour only while the colour panel is showing
        // in immersive mode.
        if (getString(R.string.lede_tab_colorpanel).equals(currentPage) && isImmerse) {
            setTabItemBackgroundColor(getResources().getColor(R.color.foreground_light));
        }else{
            setTabItemBackgroundColor(getResources().getColor(R.color.background));
        }
        setBackButtonVisibility(true);
        // Old title buttons are cleared before new ones are added, so repeated tab switches don't
        // stack them.
        cleranTitleButton();
        setAddBtnVisible(isShowAddBtn);
        setMoreBtnVisible( isShowMoreBtn);
    }

    @Override
	protected void refreshTitle() {
	}
	/***
	 * 根据Tab页签改变标题颜色
	 * 
	 * @param type 0 时标题使用黑色，其余使用白色
	 */
    private void setTitleValueColor(int type) {
        // 单色/亮度灯页面需要改变标题栏颜色
        if (pageType == 33 || pageType == 32) {
            // Only page styles 32 and 33 recolour. Type 0 gives black; any other type passes -1,
            // which as an ARGB int is opaque white, to the title text, back button and more-menu
            // icon.
            int txtcolorId = -1;
            if (type == 0) {
                txtcolorId = getResources().getColor(R.color.black);
            }
            setTitleTxtColor(txtcolorId);
            setBackBtnColorFilter(txtcolorId);
            setMoreMenuBtnColorFilter(txtcolorId);
        }
    }

    /**
     * 显示图片页右上角的添加按钮
     */
    private void setAddBtnVisible(boolean visible) {
        if (visible) {
            addTitleButton(R.drawable.com_title_add, this);
        }
    }

    private void setMoreBtnVisible(boolean visible) {
        if (visible) {
            addTitleButton(R.drawable.com_title_btn_more, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The menu holds a single delay item, and picking it opens the smart setting
                    // page for this handle, remote id and group id.
                    if (mMenu == null) {
                        mMenu = new PopMenu(RFLightTabActivity.this);
                        mMenu.addItem(new PopMenuItem(R.drawable.dev_icon_light,
                                getString(R.string.rf_light_power_switch_delay)));
                        mMenu.setOnItemClickListener(
                                new PopMenuItemClickListener() {
                                    @Override
                                    public void onItemClick(String title) {
                                        if (getString(R.string.rf_light_power_switch_delay).equals(title)) {
                                            UIHelper.showRFLightSmartSettingPage(RFLightTabActivity.this, handle, true,
                                                    getString(R.string.tab_settings), rmtId, groupId, true);
                                        }
                                    }
                                });
                    }
                    mMenu.show(view);
                }
            });
        }
    }

    @Override
    public void onClickImageMore() {
        DevInfo dev = MyUtils.getDevByHandle(handle, isPhoneUser);
        // The shared checker records each upgradable serial, so restoreMoreMenu runs only on the
        // first tap for that device.
        if(dev != null && dev.isUpgradeRead() && !DevUpgradeRunCheck.getInstance().findCheckedDev(dev.sn)){
            DevUpgradeRunCheck.getInstance().addCheckedDev(dev.sn);
            restoreMoreMenu();
        }
    }

    @Override
    public void onClick(View v) {
        // The add button only exists on the picture tab, so the label check routes the tap to the
        // picture picker.
        if(getString(R.string.lede_tab_picture).equals(currentPage)) {
            pictureAddBtnClick();
        }
    }

    private void pictureAddBtnClick() {
        Activity atv = getCurrentActivity();
        // The picker dialog opens only when the current child activity really is the picture page.
        if (null != atv && atv instanceof RFLightPictureColorPickActivity) {
            RFLightPictureColorPickActivity pictureActivity = (RFLightPictureColorPickActivity)atv;
            pictureActivity.showPickPictureDialog();
        }
    }

    public static void setLigthTabTitle(String title) {
        // Finds the live tab activity by class, so callers without a reference can retitle it;
        // does nothing if none is registered.
        RFLightTabActivity tabActivity = (RFLightTabActivity) ActivityManagement.getInstance().getActivityByClassName(RFLightTabActivity.class);
        if (null != tabActivity) {
            tabActivity.setTitle(title);
        }
    }


    @Override
    protected void onBackBtnClick() {
        // Back on any tab other than the colour panel returns to tab 0, the control page. Only on
        // the colour panel does the base back handling run.
        if (!currentPage.equals(getString(R.string.lede_tab_colorpanel))) {
            tabHost.setCurrentTab(0);
        }else {
            super.onBackBtnClick();
        }
    }

    protected void packageSettingPageBundle(Bundle bdl){
        // Slave keys are added only when a single light was resolved; for groups and remotes the
        // bundle is left unchanged here.
        if(slave != null){
            bdl.putInt("slave_handle", slave.handle);
            bdl.putLong("slave_sn", slave.sn);
            bdl.putString("slave_name", WuDev.getWuDevName(slave));
            bdl.putInt("slave_type", slave.dev_type);
            bdl.putBoolean("isAirPlug", false);
            bdl.putBoolean("is_rf_slave", true);
            bdl.putBoolean("ShowTitle", false);
        }
    }
}
