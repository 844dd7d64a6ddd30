/*
 * Controls an RF light's colour, either for one slave or, when the is_ctr_all extra is set, for
 * every slave under a gateway. onCreate reads the handle and mode and loads state through
 * refreshData; if that fails it shows an offline toast and finishes. Picker and switch clicks play
 * a sound, update the local preview and send a command through sendCmd, which uses a single-light
 * call or a gateway batch call. On event 4 the state is loaded again and the preview is repainted
 * from the device's work bits. Gateway mode also gets a menu item that starts pairing.
 */
package com.galmevo.rf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.RFDevStatu;
import com.ixnezo.clib.Slave;
import com.ixnezo.common.UIHelper;
import com.ixnezo.common.UserManager;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.SoundUtls;
import com.ixnezo.utils.ViewUtils;
import com.ixnezo.utils.screen.ScreenUtil;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.ColorPicker;
import com.ixnezo.view.MoreMenu;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;

public class RFLightPanel extends BaseActivity {

    /** 网关进入配对模式的时长 */
    private static final int GW_JION_TIME_OUT = 120000;

    private ImageView imgCurColor;
    private ColorPicker cpRfLight;
    private ImageView imgSwitch;
    /**
     * The handle of the slave in single mode, or of the gateway when isQueryAllDev is set.
     */
    private int handle;
    private Slave rfSlave;
    private DevInfo gwInfo;
    private boolean isQueryAllDev = false;
    /**
     * The status whose work byte feeds the preview in refreshUI.
     */
    private RFDevStatu rfDevStatu;
    private SoundUtls soundUtls;

    private Drawable whiteDrawable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getExtraData();
        // A failed first load finishes without setting a layout, so no views, menu or sound pool
        // are created.
        if (!refreshData()){
            AlertToast.showAlert(this, getString(R.string.sys_dev_offline));
            finish();
        }else {
            setContentView(R.layout.activity_rf_light_panel);
            refreshUI();
            initTitle();
            initMoreMenu();
            soundUtls = new SoundUtls();
            soundUtls.initEplugSoundPool(this);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Sound and vibration settings are read again each time the screen becomes visible.
        soundUtls.setSoundAndViabrate(ConfigUtils.getSoundEnable(), ConfigUtils.getViabrateEnable());
    }

    private void getExtraData(){
        Intent intent = getIntent();
        // Missing extras give handle 0 and single-light mode.
        handle = intent.getIntExtra("handle", 0);
        isQueryAllDev = intent.getBooleanExtra("is_ctr_all", false);
    }

    @Override
    protected void initSubView(){
        super.initSubView();
        this.imgCurColor = (ImageView)findViewById(R.id.iv_current_pickcolor);
        this.cpRfLight = (ColorPicker)findViewById(R.id.cp_rf_light);
        this.imgSwitch = (ImageView)findViewById(R.id.imgb_light_switch);

        cpRfLight.setCallback(new ColorPicker.ColorSelectorCallback() {
            @Override
            public void colorSelectedListener(View v, int which) {
                onClickColorPicker(v, which);
            }
        });
        this.setSubViewOnClickListener(imgSwitch);

        // A white fill with a thin gray stroke, built once and used whenever the preview is pure
        // white.
        whiteDrawable = ViewUtils.buildShapeStrokeDrawable(
                getResources().getColor(R.color.gray), Color.WHITE,
                ScreenUtil.dp2px(this, 1), ScreenUtil.dp2px(this, 5));
    }

    @Override
    protected void baseViewOnClickListerCallBack(View v){
        super.baseViewOnClickListerCallBack(v);
        switch (v.getId()) {
            case R.id.imgb_light_switch:
                soundUtls.playSound(1);
                onClickSwitch(v);
                break;

            default:
                break;
        }
    }

    @Override
    protected void CallbackHandler(int msg, int handle, int err_no)
    {
        super.CallbackHandler(msg, handle, err_no);
        switch (msg) {
        case 4:
            // The preview is repainted only if the reload succeeds; a failed reload keeps the old
            // preview.
            if (refreshData()){
                refreshUI();
            }
            break;

        default:
            break;
        }
    }

    private void initTitle() {
        // In single mode the title is the prefix followed by the slave's serial number.
        setTitle(isQueryAllDev ? "全控制" : "控制 " + String.valueOf(rfSlave.sn));
    }

    private void initMoreMenu() {
        MoreMenu moreMenu = new  MoreMenu();
        moreMenu.setActivity(this, handle);
        int drawable = R.drawable.img_rf_light;
        if (isQueryAllDev){
            drawable = R.drawable.img_rf_gw;
        }
        moreMenu.add(drawable, getString(R.string.dev_settings_info), new MoreMenu.OnClickItem() {
            @Override
            public void onClick(String v) {
                if (isQueryAllDev){
                    UIHelper.showDeviceInfoActivity(RFLightPanel.this, gwInfo, false);
                }else {
                    UIHelper.showDeviceInfoActivity(RFLightPanel.this, false, String.valueOf(rfSlave.sn), handle
                            , rfSlave.sn, 30);
                }

            }
        });
        if (isQueryAllDev){
            moreMenu.add(drawable, "RF配对模式", new MoreMenu.OnClickItem() {
                @Override
                public void onClick(String v) {
                    // Starts gateway pairing for GW_JION_TIME_OUT; the return code is only logged.
                    int ret = CLib.ClRFGWJion(handle, GW_JION_TIME_OUT);
                    Log.Activity.d("ClRFGWQueryList ret = " + ret);
                }
            });
        }
        moreMenu.addToActivity(false);
    }

    private boolean refreshData(){
        boolean isRefreshSucces = true;
        if (isQueryAllDev){
            gwInfo = MyUtils.getDevByHandle(handle, isPhoneUser);
            // In gateway mode the first object in the gateway's list supplies rfSlave and the
            // preview status, and success needs only that status.
            if (gwInfo != null && gwInfo.getObjs() != null && gwInfo.num_slave > 0 ){
                rfSlave = (Slave) gwInfo.getObjs()[0];
                rfDevStatu = rfSlave.rfdev;
            }
            isRefreshSucces = (rfDevStatu != null);
        }else {
            Slave slave = (Slave) UserManager.sharedUserManager().findObjectByHandle(handle);
            if (slave != null){
                rfSlave = slave;
                rfDevStatu = slave.rfdev;
            }
            // In single mode, success needs the slave object for the handle and its RF status.
            isRefreshSucces = (slave != null && rfDevStatu != null);
        }


        return isRefreshSucces;
    }

    private void refreshUI(){
        byte statu = rfDevStatu.work;
        // Bit 0 of work is red, bit 1 green and bit 2 blue; for example, work 0b101 gives red and
        // blue, painted as 0xa0FF00FF.
        boolean isBule = (statu >> 2 & 0x1) == 1;
        boolean isGreen = (statu >> 1 & 0x1) == 1;
        boolean isRed = (statu & 0x1) == 1;
        Log.Activity.d("statu = " + Integer.toBinaryString(statu));
        setCurColor(isRed, isGreen, isBule);
    }

    private void setCurColor(boolean red, boolean green, boolean blue){
        // Alpha is fixed at 0xa0 and each channel is either 0 or full; red plus green gives
        // 0xa0FFFF00, and no channel gives 0xa0000000.
        int total_int = 0xa0000000;
        if (red){
            total_int |= 0x00FF0000;
        }
        if (green){
            total_int |= 0x0000FF00;
        }
        if (blue){
            total_int |= 0x000000FF;
        }
        // 白色使用带边框的背景,不设置背景色
        if (total_int != 0xa0FFFFFF ){
            imgCurColor.setBackgroundColor(total_int);
        }else {
            imgCurColor.setBackgroundDrawable(whiteDrawable);
        }
    }

    private void onClickColorPicker(View v, int which) {
        soundUtls.playSound(1);
        boolean red = false;
        boolean green = false;
        boolean blue = false;
        // 颜色编码:百位为蓝,十位为绿,个位为红
        switch (which) {
        case 11:
            red = true;
            green = true;
            break;

        case 100:
            blue = true;
            break;

        case 101:
            red = true;
            blue = true;
            break;

        case 1:
            red = true;
            break;

        case 10:
            green = true;
            break;

        case 111:
            red = true;
            green = true;
            blue = true;
            // The stroked white background is used for pure white instead of a background colour.
            imgCurColor.setBackgroundDrawable(whiteDrawable);
            break;

        case 110:
            green = true;
            blue = true;
            break;

        default:
            break;
        }
        // The preview comes from the picked colour before the command is sent, not from a device
        // report.
        setCurColor(red, green, blue);
        sendCmd(handle, red, green, blue);
    }

    private void onClickSwitch(View v){
        // Sends all channels off; the preview is not changed here and follows the next state
        // refresh.
        sendCmd(handle, false, false, false);
    }

    private void sendCmd(int handle, boolean red, boolean green, boolean blue){
        // Gateway mode sends one batch for all slaves, and single mode addresses only this handle.
        if (isQueryAllDev){
            ctrlAllSlave(red, green, blue);
        }else {
            int ret = CLib.ClRFLightRGB(handle, red, green, blue);
            Log.Activity.d("ClRFLightRGB ret = " + ret);
        }
    }

    private void ctrlAllSlave(boolean red, boolean green, boolean blue){
        int idx_slave = gwInfo.idx_slave;
        int value = 0;
        if (red){
            // The mask bits match the ones refreshUI decodes: 0x01 red, 0x02 green, 0x04 blue; red
            // plus blue gives 5.
            value |= 0x01;
        }
        if (green) {
            value |= 0x02;
        }

        if (blue){
            value |= 0x04;
        }
        // Slave handles come from num_slave consecutive objs entries starting at idx_slave;
        // idx_slave 2 with num_slave 3 reads objs[2] to objs[4].
        int[] handles = new int[gwInfo.num_slave];
        for (int i = 0; i < gwInfo.num_slave; i++,idx_slave++) {
            handles[i] = gwInfo.objs[idx_slave].handle;
        }
        int ret = CLib.ClRFGWDevRGBBatch(handle, handles, value);
        Log.Activity.d("ctrlAllSlave ret = " + ret);
    }
}
