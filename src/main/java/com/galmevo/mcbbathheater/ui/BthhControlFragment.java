/*
 * Device page for a bath heater. It shows the light image, a blinking top icon, the room
 * temperature, the set temperature, and a grid of function items built by BathHeaterHelper. Taps
 * on items and on the +/- icons go through mCmdHandler.onHappened into sendCmdAction. That method
 * calls the BathHeaterSlave, and on a zero return code it updates the local status copy and
 * redraws. Device events 1 to 4 trigger doCmdRefresh; its doRefresh callback re-reads the device
 * through initDatas and redraws without a full reset. The page receives events only between
 * onCompatResume and onCompatPause.
 */
package com.galmevo.mcbbathheater.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.helper.PopMenuHelper;
import com.galmevo.base.ui.BaseListFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.mcbbathheater.R;
import com.galmevo.mcbbathheater.data.ClibBathHeaterStat;
import com.galmevo.mcbbathheater.dev.BathHeaterSlave;
import com.galmevo.mcbbathheater.helper.BathHeaterHelper;
import com.galmevo.view.dialog.toast.AlertToast;
import com.galmevo.view.recyview.impl.IItemClickListener;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.event.KitEventHandler;
import com.galmevo.wukit.tools.Log;
import com.galmevo.wukit.tools.common.CommCmdHandler;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 浴霸从设备控制页面
 */
public class BthhControlFragment extends BaseListFragment implements IItemClickListener<BthhFuncHolderData>,KitEventHandler {
    /**
     * Bounds enforced by the +/- handlers; any stored value outside them snaps to one bound on the
     * next tap.
     */
    private static final int TEMP_MAX = 35;
    private static final int TEMP_MIN = 25;

    /**
     * Private action ids that travel through mCmdHandler.onHappened and come back in doAction to
     * sendCmdAction. They only need to be distinct from one another.
     */
    private static final int ACTION_LIGHT_CTRL = 0x10;
    private static final int ACTION_WIND_CTRL = 0x11;
    private static final int ACTION_GAS_CTRL = 0x12;
    private static final int ACTION_HEAT1_CTRL = 0x13;
    private static final int ACTION_HEAT2_CTRL = 0x14;
    private static final int ACTION_SHOWER_CTRL = 0x15;
    private static final int ACTION_POWER_CTRL = 0x16;
    private static final int ACTION_ADVHEAT_CTRL = 0x17;
    private static final int ACTION_ADDEMP_CTRL = 0x18;
    private static final int ACTION_DSCEMP_CTRL = 0x19;

    private ImageView mTop,mAdd,mDec;
    private ImageView mBottom,mIconRoomTmp;
    private LinearLayout mRoomTempLay;
    private TextView mRoomTmp,mSetTmp,mSetUnit;

    /**
     * Assigned in initDatas. Later handlers use it and mBathHeaterStat without null checks, so
     * they rely on initDatas having succeeded at least once.
     */
    private BathHeaterSlave mBathHeaterSlave;
    /**
     * The status object returned by the device. Click handlers and sendCmdAction write to it
     * directly, so the UI shows a change before the next device refresh.
     */
    private ClibBathHeaterStat mBathHeaterStat;

    private List<BthhFuncHolderData> mListData;
    private int mWhiteColor;

    private boolean isEventRefresh = true;
    /**
     * Stops startAnim from restarting the blink on every redraw. It is cleared whenever the top
     * icon is hidden, so the next show starts the animation again.
     */
    private boolean hasAnimation = false;

    private CommCmdHandler mCmdHandler = new CommCmdHandler() {
        @Override
        public void doRefresh() {
            // Redraws only when the device still resolves and returns a status; otherwise the page
            // stays as it was.
            if (initDatas()) {
                // 刷新时本地属性也发生变化 , 需要重绘
                refreshPageUi(false);
            }
        }

        @Override
        public void doAction(int id, boolean isNeedAsyn, Object controlParams) {

            // 向底层发送控制指令
            sendCmdAction(id, controlParams);
        }
    };
    @Override
    protected void initField() {
        mCmdHandler.setRefreshDelayMs(10000);
    }

    @Override
    protected void initView() {
        super.initView();
        mTop = findViewById(R.id.imgv_bath_heater_top);
        // A three-column grid, so the six function items form two rows.
        setLayoutManager(new GridLayoutManager(getContext(),3));
        mBottom = findViewById(R.id.imgv_bath_heater_bottom);
        mIconRoomTmp = findViewById(R.id.icon_bath_heater_room_temp);
        mRoomTempLay = findViewById(R.id.rl_bath_heater_room_temp);
        mAdd = findViewById(R.id.icon_bath_heater_add);
        mDec = findViewById(R.id.icon_bath_heater_dec);
        mRoomTmp = findViewById(R.id.tv_bath_heater_room_temp);
        mSetTmp = findViewById(R.id.tv_bath_heater_set_temp);
        mSetUnit = findViewById(R.id.tv_bath_heater_set_unit);
        mTop.setImageResource(R.drawable.bthh_bath_gas_state);
        mWhiteColor = getResources().getColor(R.color.comm_white);
        // Tints the room-temperature icon and the +/- icons white to match the page.
        mIconRoomTmp.setColorFilter(mWhiteColor);
        mAdd.setColorFilter(mWhiteColor);
        mDec.setColorFilter(mWhiteColor);
        setOnClickListener(mAdd,mDec);
        initMoreMenu();
    }

    @Override
    protected boolean initDatas() {
        // 获取设备
        BaseDev dev = UiShareData.sApiFactory.getDev(mHandle);
        // A handle that resolves to no device, or to another device type, returns false so that
        // callers skip the redraw.
        if (!(dev instanceof BathHeaterSlave)) {
            return false;
        }
        mBathHeaterSlave = (BathHeaterSlave) dev;
        // 设置标题
        setTitle(UiUtils.Dev.getDevShowName(mBathHeaterSlave));
        // 获取设备状态属性
        mBathHeaterStat = mBathHeaterSlave.getBathHeaterStat();
        return (mBathHeaterStat != null);
    }

    @Override
    public void onCompatResume() {
        super.onCompatResume();
        // 注册事件监听
        ShareData.sKitEventDispatcher.registerEvent(this,mHandle,0,99);
    }

    @Override
    public void onCompatPause() {
        super.onCompatPause();
        ShareData.sKitEventDispatcher.unRegisterEvent(this);
    }

    @Override
    public void refreshPageUi() {
        super.refreshPageUi();
        mListData = new ArrayList<>();
        // 设置下盘灯开关状态
        mBottom.setImageResource(mBathHeaterStat.mLight ? R.drawable.bthh_bath_light_on : R.drawable.bthh_bath_light_off);
        // 判断是否显示风动\燃气状态,水暖状态
        if(mBathHeaterStat.mWind || mBathHeaterStat.mGasEnable || BathHeaterHelper.getInstance().isHeat(mBathHeaterStat)){
            mTop.setVisibility(View.VISIBLE);
            // 是否有水暖，有则上部图标变色
            if(BathHeaterHelper.getInstance().isHeat(mBathHeaterStat)){
                mTop.setColorFilter(getResources().getColor(R.color.bthh_bath_heater_hot));
            }else{
                mTop.clearColorFilter();
            }
            // This does nothing if the blink is already running, so repeated redraws keep a single
            // animation.
            startAnim(mTop);
        }else{
            // Clears the flag before hiding, so the animation restarts the next time the icon
            // becomes visible.
            hasAnimation = false;
            mTop.clearAnimation();
            mTop.setVisibility(View.GONE);
        }
        // 室内温度有效判断
        if(mBathHeaterStat.mSupportRoomTemp && BathHeaterHelper.getInstance().roomTempEffect(mBathHeaterStat.getRoomTemp())){
            mRoomTempLay.setVisibility(View.VISIBLE);
            mRoomTmp.setText(getDisplayIndoorTemp(mBathHeaterStat.mRoomTemp));
        }else{
            mRoomTempLay.setVisibility(View.GONE);
        }
        // 设置设置温度
        mSetTmp.setText(String.valueOf(UiUtils.TempHum.getDisplayTemp(mBathHeaterStat.mTemp)));
        // 设置温度单位
        mSetUnit.setText(UiUtils.TempHum.getTempUnit());
        // 设置下方列表视图
        mListData = BathHeaterHelper.getInstance().getModeItemFunc(mBathHeaterStat,this);
        updateListDatas(mListData);
    }

    @Override
    protected void refreshPageUi(boolean isResetAll) {
        // The false path comes from doRefresh, which has already called initDatas, so only a full
        // reset re-reads the device here.
        if (isResetAll) {
            // 仅重置页面的场景中（isResetAll = true）更新数据
            if (!initDatas()) {
                return;
            }
        }

        super.refreshPageUi(isResetAll);
    }

    /** 增加\减少设置温度 */
    @Override
    protected void baseViewOnClickListerCallBack(View v) {
        super.baseViewOnClickListerCallBack(v);
        byte temp;
        // Decrease: a value from 26 to 35 steps down by one, and anything else snaps to 25. For
        // example, 30 gives 29, 25 stays 25, and 40 gives 25.
        if(v.getId() == R.id.icon_bath_heater_dec){
            int curTemp = mBathHeaterStat.getTemp();
            if(curTemp <= TEMP_MAX && curTemp > TEMP_MIN){
                temp = (byte) (curTemp - 1);
            }else{
                temp = TEMP_MIN;
            }
            // The local status and the displayed text change before the command is sent, and the
            // device result is never checked.
            mBathHeaterStat.setTemp(temp);
            mSetTmp.setText(String.valueOf(UiUtils.TempHum.getDisplayTemp(temp)));
            mCmdHandler.onHappened(ACTION_DSCEMP_CTRL,temp);
        }else if(v.getId() == R.id.icon_bath_heater_add){
            int curTemp = mBathHeaterStat.getTemp();
            // Increase: a value from 25 to 34 steps up by one, and anything else snaps to 35. For
            // example, 34 gives 35, 35 stays 35, and 20 gives 35.
            if(curTemp < TEMP_MAX && curTemp >= TEMP_MIN){
                temp =(byte) (curTemp + 1);
            }else{
                temp = TEMP_MAX;
            }
            mBathHeaterStat.setTemp(temp);
            mSetTmp.setText(String.valueOf(UiUtils.TempHum.getDisplayTemp(temp)));
            mCmdHandler.onHappened(ACTION_ADDEMP_CTRL,temp);
        }
    }

    /**
     * 列表项点击事件
     * @param v    View
     * @param item 被点击项的数据
     */
    @Override
    public void onItemClick(View v, BthhFuncHolderData item) {
        int ctrlCmd = 0;
        // Each toggle requests the opposite of the item's current state.
        Object ctrlVal = !item.isOpen;

        // Items carry no id, so the action is chosen by comparing display labels; every label
        // string must stay distinct.
        if(getString(R.string.bthh_bath_heater_light).equals(item.mItemName)){
            ctrlCmd = ACTION_LIGHT_CTRL;
        }else if(getString(R.string.bthh_bath_heater_wind).equals(item.mItemName)){
            // 如果风已开启且即热开启，提示用户不能关闭风
            if(item.isOpen && BathHeaterHelper.getInstance().isHeat(mBathHeaterStat)){
                AlertToast.showAlert(getString(R.string.bthh_bath_heater_hot_no_wind));
                return;
            }
            ctrlCmd = ACTION_WIND_CTRL;
        }else if(getString(R.string.bthh_bath_heater_hot).equals(item.mItemName)
                || getString(R.string.bthh_bath_heater_hot_q).equals(item.mItemName)
                || getString(R.string.bthh_bath_heater_hot_r).equals(item.mItemName)){
            // 选择即热档位
            ctrlCmd = ACTION_ADVHEAT_CTRL;
        }else if(getString(R.string.bthh_bath_heater_hot_pass1).equals(item.mItemName)){
            ctrlCmd = ACTION_HEAT1_CTRL;
        }else if(getString(R.string.bthh_bath_heater_hot_pass2).equals(item.mItemName)){
            ctrlCmd = ACTION_HEAT2_CTRL;
        }else if(getString(R.string.bthh_bath_heater_gas).equals(item.mItemName)){
            ctrlCmd = ACTION_GAS_CTRL;
        } else if(getString(R.string.bthh_bath_heater_auto_shower).equals(item.mItemName)){
            // 选择淋浴
            ctrlCmd = ACTION_SHOWER_CTRL;
        }else if(getString(R.string.bthh_bath_heater_auto_power).equals(item.mItemName)){
            // 智能延时
            ctrlCmd = ACTION_POWER_CTRL;
        }else{
            return;
        }
        mCmdHandler.onHappened(ctrlCmd, ctrlVal);
    }

    /**
     * 事件通知回调
     * @param event  事件id
     * @param Data0  参数
     * @param Data1  参数
     */
    @Override
    public void onKitEventReceived(int event, int Data0, int Data1) {
        // 事件log统一打印
        UiUtils.Dev.logKitEvent(this, event, Data0, Data1);
        // Only events 1 to 4 trigger a refresh; any other event is just logged.
        switch (event) {
            case 1:
            case 2:
            case 3:
            case 4:
                // 通过命令刷新
                mCmdHandler.doCmdRefresh();
                break;
        }
    }

    /** 根据命令字进行处理发送 */
    private void sendCmdAction(int id,Object param){
        // isOk is set only by toggle commands whose device call returns 0. The heat-level dialog
        // and the temperature commands never set it, so they do not redraw here.
        boolean isOk = false;
        switch (id){
            case ACTION_LIGHT_CTRL:
                // 开关灯
                boolean lightFlag = (boolean) param;
                int closeCode = mBathHeaterSlave.ctrlSampleSlave(ClibBathHeaterStat.ACT_BTHH_LIGHT,lightFlag ? 1 : 0);
                if(closeCode == 0){
                    mBathHeaterStat.setLight(lightFlag);
                    isOk = true;
                }
                break;
            case ACTION_WIND_CTRL:
                // 开风\关风
                boolean windFlag = (boolean) param;
                int windCode = mBathHeaterSlave.ctrlSampleSlave(ClibBathHeaterStat.ACT_BTHH_WIND,windFlag ? 1 : 0);
                if(windCode == 0){
                    mBathHeaterStat.setWind(windFlag);
                    isOk = true;
                }
                break;
            case ACTION_GAS_CTRL:
                // 燃气开关
                boolean gasFlag = (boolean) param;
                int gasCode = mBathHeaterSlave.ctrlSampleSlave(ClibBathHeaterStat.ACT_BTHH_GAS,gasFlag ? 1 : 0);
                if(gasCode == 0) {
                    mBathHeaterStat.setGasEnable(gasFlag);
                    isOk = true;
                }
                break;
            case ACTION_HEAT1_CTRL:
                // 单独使用一段即热
                boolean h1CtrlFlag = (boolean) param;
                // ctrlSlaveHeat takes both stages, so stage one is sent with the current stage-two
                // value. The local flag changes only on success.
                int h1CtrlCode = mBathHeaterSlave.ctrlSlaveHeat(h1CtrlFlag,mBathHeaterStat.isHeat2());
                if(h1CtrlCode == 0){
                    mBathHeaterStat.setHeat1(h1CtrlFlag);
                    isOk = true;

                }
                break;
            case ACTION_HEAT2_CTRL:
                // 单独使用二段即热
                boolean h2CtrlFlag = (boolean) param;
                int h2CtrlCode = mBathHeaterSlave.ctrlSlaveHeat(mBathHeaterStat.isHeat1(),h2CtrlFlag);
                if(h2CtrlCode == 0){
                    mBathHeaterStat.setHeat2(h2CtrlFlag);
                    isOk = true;
                }
                break;
            case ACTION_SHOWER_CTRL:
                // 淋浴
                boolean bathCtrlFlag = (boolean) param;
                int bathCtrlCode = mBathHeaterSlave.ctrlSampleSlave(ClibBathHeaterStat.ACT_BTHH_BATH_AUTO,bathCtrlFlag ? 1 : 0);
                if(bathCtrlCode == 0){
                    mBathHeaterStat.setAutoBath(bathCtrlFlag);
                    isOk = true;
                }
                break;
            case ACTION_POWER_CTRL:
                // 智能延时
                boolean smartFlag = (boolean) param;
                int smartCode = mBathHeaterSlave.ctrlSampleSlave(ClibBathHeaterStat.ACT_BTHH_SMART_WAIT,smartFlag ? 1 : 0);
                if(smartCode == 0){
                    mBathHeaterStat.setSmartWait(smartFlag);
                    isOk = true;
                }
                break;
            case ACTION_ADVHEAT_CTRL:
                // 选择即热档位，弹出控制页面
                showChoseHeatDialog();
                break;
            case ACTION_ADDEMP_CTRL:
                // 更改设置温度+
                byte addTemp = (byte) param;
                Log.Fragment.d("lllyyy addTemp ="+addTemp);
                // 暂不考虑成功或失败情况
                mBathHeaterSlave.ctrlSampleSlave(ClibBathHeaterStat.ACT_BTHH_TEMP,addTemp);
                break;
            case ACTION_DSCEMP_CTRL:
                // 更改设置温度-
                byte desTemp = (byte) param;
                Log.Fragment.d("lllyyy desTemp ="+desTemp);
                mBathHeaterSlave.ctrlSampleSlave(ClibBathHeaterStat.ACT_BTHH_TEMP,desTemp);
            default:
                break;
        }
        if(isOk){
            refreshPageUi();
        }
    }

    /** 设置更多菜单项 */
    private void initMoreMenu(){
        // 更多功能菜单
        PopMenuHelper helper = PopMenuHelper.buildInstance(this);
        // The help entry is added only when the device supplies a non-empty FAQ URL; the detail
        // entry is always added.
        String url = mBathHeaterSlave.getFaqUrl();
        if (!SysUtils.Text.isEmpty(url)) {
            helper.addMenuItem(PopMenuHelper.MenuType.HELP);
        }
        helper.addMenuItem(PopMenuHelper.MenuType.DETAIL_INFO);
        helper.bindToFragment();
    }

    /** 进阶模式下，即热加热档位选择 */
    private void showChoseHeatDialog(){
        // The dialog starts from the current stage flags. On a choice, the local flags are set
        // first, the device result is ignored, and the page redraws.
        BthhHeatLevelFragment.showThisDialog(this, mBathHeaterStat.mHeat1, mBathHeaterStat.mHeat2,new BthhHeatLevelFragment.OnHeadModeListener(){
            @Override
            public void onClick(boolean heat1, boolean heat2) {
                mBathHeaterStat.mHeat1 = heat1;
                mBathHeaterStat.mHeat2 = heat2;
                mBathHeaterSlave.ctrlSlaveHeat(heat1,heat2);
                refreshPageUi();
            }
        });
    }
    /** 页面跳转 */
    public static void showThisPage(Context context,int handle){
        Bundle bundle = new Bundle();
        bundle.putBoolean("bf.k.st",true);
        bundle.putInt("bf.k.handle",handle);
        // Opens this fragment single-top, with the device handle passed under the key that mHandle
        // is expected to come from.
        SimpleActivity.startFragmentSingleTop(context,BthhControlFragment.class,bundle);
    }

    /** 获取室温 */
    public static String getDisplayIndoorTemp(float tempCent) {
        return UiUtils.TempHum.getCentTempDesc(tempCent,1);
    }

    /** 启动动画,使用alpha动画形式 */
    private void startAnim(View view){
        if(hasAnimation){
            return;
        }
        // Fades from full opacity to half over 1000 ms and back. With REVERSE and a count of
        // Integer.MAX_VALUE, it keeps blinking until clearAnimation.
        AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f,0.5f);
        alphaAnimation.setDuration(1000);
        alphaAnimation.setRepeatMode(Animation.REVERSE);
        alphaAnimation.setRepeatCount(Integer.MAX_VALUE);
        view.startAnimation(alphaAnimation);
        hasAnimation = true;
    }

    @Override
    protected void setContent() {
        // Inflates the layout that defines the view ids looked up in initView.
        setContentView(R.layout.bthh_fragment_control);
    }
}
