/*
 * Shows the control panel for an RF infrared air-conditioner bridge: a circular status panel above
 * a three-column grid of six keys. onCreate reads the intent extras, loads the device state into
 * rfIrtState and builds the views; onResume and the refresh callback reload that state and redraw
 * it through refreshUi. A key press first edits rfIrtState locally, then redraws, then hands the
 * key and state to cmdHandler, whose doFirst and doLast both send the control call through doCmd.
 * While the device reports an invalid IR id, every key opens the code-matching page instead.
 */
package com.galmevo.rf.irt;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.ixnezo.clib.AirPlug;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.RFMultiSensorInfo;
import com.ixnezo.clib.RfWukongInfo;
import com.ixnezo.clib.RfWukongStat;
import com.ixnezo.clib.Slave;
import com.ixnezo.common.UIHelper;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.SoundUtls;
import com.ixnezo.utils.SystemInfo;
import com.ixnezo.view.AlertToast;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.common.CommCmdHandler;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.recyview.BaseRecyclerAdapter;
import com.galmevo.common.recycler.SimpleRecyclerAdapter;
import com.galmevo.view.recyview.impl.IItemClickListener;
import com.galmevo.common.tcm.CirclePanel;
import com.galmevo.rf.irt.holder.IrtListItemDecoration;
import com.galmevo.rf.irt.holder.PanelListItemHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * 射频红外转发器 控制面板
 */

public class RFIrtPanelActivity extends BaseActivity {

    // 按键事件枚举(为了让UI不按顺序显示, 这里手动排列IDX)
    private static final int IRT_KEY_START = -1;
    private static final int IRT_KEY_SPEED = IRT_KEY_START + 1;
    private static final int IRT_KEY_POWER_OFF = IRT_KEY_START + 2;
    private static final int IRT_KET_TEMP_UP = IRT_KEY_START + 3;
    private static final int IRT_KEY_MODE = IRT_KEY_START + 4;
    private static final int IRT_KEY_POWER_ON = IRT_KEY_START + 5;
    private static final int IRT_KEY_TEMP_DOWN = IRT_KEY_START + 6;

    // 界面中各个控件的颜色
    private static final int COLOR_IDX_NOT_MATCH = 0;
    private static final int COLOR_IDX_OFF = 1;
    private static final int COLOR_IDX_COLD = 2;
    private static final int COLOR_IDX_HOT = 3;
    private static final int COLOR_IDX_HUM = 4;
    private static final int COLOR_IDX_AUTO = 5;
    private static final int COLOR_IDX_WIND = 6;

    public static final String RF_IRT_LEARN_KEY_ACTION = "key_action";
    public static final String RF_IRT_LEARN_KEY_ID = "key_id";

    /**
     * The wind-speed levels map onto the bottom-image levels set from getModeSpeedLevel.
     */
    protected final int LEVEL_SPEED_AUTO = 0;
    protected final int LEVEL_SPEED_LOW = 1;
    protected final int LEVEL_SPEED_MIDD = 2;
    protected final int LEVEL_SPEED_HIGHT = 3;

    private int mHandle;

    private boolean mShowTitle;
    protected SoundUtls soundUtls;

    private int[][] mColors;
    private int[] mListIc;
    private int[] mListStrings;

    /**
     * Usable height the layout scales below are multiplied by; it is set in getExtraData.
     */
    private int mActivityHeight = 0;
    /**
     * The panel container takes 0.687 of the height and the grid 0.313, so the two fill the
     * screen. With a height of 1000 px the container is 687 px, the circle 447 px with 75 px top
     * padding, and the grid 313 px.
     */
    private float mPanelContainerScale = 0.687f;
    private float mPanelScale = 0.447f;
    private float mPanelPaddingTop = 0.075f;

    private float mRecyclerHeightScale = 0.313f;
    private int mRecyclerItemHeight;

    private float mLongTextSizeScale = 0.14f;
    private float mShortTextSizeScale = 0.3f;

    private CirclePanel mCirclePanel;
    private RecyclerView mRecyclerView;

    // 数据相关的数据
    private Slave slave;
    private DevInfo dev;
    private RfWukongStat rfIrtState;

    // 命令处理助手类
    private CommCmdHandler cmdHandler = new CommCmdHandler() {
        @Override
        public void doFirst(int what, Object cmd) {
            doCmd(what, cmd);
        }

        @Override
        public void doLast(int what, Object cmd) {
            doCmd(what, cmd);
        }

        @Override
        public void doRefresh() {
            if(initOrRefreshDevData()) {
                refreshUi();
            }
        }
    };

    /**
     * Sends the stored state to the device. It uses mGroupHandles when that array is non-empty,
     * otherwise only mHandle. A null cmd or an unknown key sends nothing.
     */
    private void doCmd(int what, Object cmd) {
        if(null == cmd) {
            return;
        }
        RfWukongStat state = (RfWukongStat)cmd;
        int[] handles;
        if(MyUtils.isArrayEmpty(mGroupHandles)) {
            handles = new int[]{mHandle};
        } else {
            handles = mGroupHandles;
        }
        switch (what) {
            // Both power keys use ctrlPower, and both temperature keys use ctrlTemp. The on/off or
            // up/down choice has already been written into the state by onItemClick.
            case IRT_KEY_POWER_ON:
            case IRT_KEY_POWER_OFF:
                state.ctrlPower(handles);
                break;
            case IRT_KET_TEMP_UP:
            case IRT_KEY_TEMP_DOWN:
                state.ctrlTemp(handles);
                break;
            case IRT_KEY_MODE:
                state.ctrlMode(handles);
                break;
            case IRT_KEY_SPEED:
                state.ctrlWind(handles);
                break;
            default:
                break;
        }
    }

    protected String getModeString(int mode) {
        return AirPlug.modeToString(this, mode);
    }

    /**
     * Must run before initOrRefreshDevData and buildRootView, because those read mHandle and
     * mActivityHeight.
     */
    private void getExtraData() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            mHandle = bundle.getInt("handle", 0);
            mShowTitle = bundle.getBoolean("ShowTitle", false);
        }

        // Row order follows the COLOR_IDX constants. The first row is the theme colour, used while
        // no code is matched.
        mColors = new int[][]{
                {main_color, main_color},
                {0xFFA6FF94, 0xFF38C1FF},
                {0xFF3243D2, 0xFF53BDF1},
                {0xFFFF5C23, 0xFFFFD1D1},
                {0xFFEDD99C, 0xFF50D5D1},
                {0xFFA5FE7F, 0xFF5FE471},
                {0xFFA6CFF9, 0xFF3498FF},
        };

        //中间按钮显示的图标
        mListIc = new int[]{
                R.drawable.tcm_ctrl_speed,
                R.drawable.irt_ic_off,
                R.drawable.irt_ic_temp_up,
                R.drawable.wukong_learn_key_mode,
                R.drawable.irt_ic_on,
                R.drawable.irt_ic_temp_down};

        //中间按钮的字符串
        mListStrings = new int[]{
                R.string.rf_irt_speed,
                R.string.rf_irt_off,
                R.string.rf_irt_temp_up,
                R.string.rf_irt_mode,
                R.string.rf_irt_on,
                R.string.rf_irt_temp_down
        };
        // 获取容器的高度
        final int totleHeight = SystemInfo.getInstance().getContainerHeight();
        // Without the title, the tab bar height is taken off the container height so the panel and
        // grid fit above it.
        if (mShowTitle) {
            mActivityHeight = totleHeight;
        } else {
            mActivityHeight = totleHeight - SystemInfo.getInstance().tabBarHeight;
        }
    }

    /**
     * 关键字对应的数组索引
     * @param key 关键字
     */
    private int keyToIdx(int key) {
        return key - IRT_KEY_START - 1;
    }

    /**
     * Builds a vertical layout holding the coloured panel container and the key grid. The grid
     * gets weight 1, so it takes whatever height is left.
     */
    private View buildRootView() {

        // Each grid item is given half of this height, so the six keys fill two rows of three.
        mRecyclerItemHeight = (int) (mRecyclerHeightScale * mActivityHeight);

        LinearLayout rootLayout = new LinearLayout(this);
        RelativeLayout enginePanel = new RelativeLayout(this);

        mCirclePanel = new CirclePanel(this);
        mRecyclerView = new RecyclerView(this);

        enginePanel.setBackgroundResource(R.color.main_color);
        enginePanel.setPadding(0, (int) (mPanelPaddingTop * mActivityHeight), 0, 0);
        enginePanel.addView(mCirclePanel, ViewGroup.LayoutParams.MATCH_PARENT, (int) (mPanelScale * mActivityHeight));

        rootLayout.setOrientation(LinearLayout.VERTICAL);
        rootLayout.setBackgroundResource(R.color.white);
        rootLayout.addView(enginePanel, ViewGroup.LayoutParams.MATCH_PARENT, (int) (mPanelContainerScale * mActivityHeight));
        rootLayout.addView(mRecyclerView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

        // Starts in the unmatched look with no animation. refreshUi replaces it once valid state
        // arrives.
        mCirclePanel.setContentVisibility(false, 1);
        mCirclePanel.setContentVisibility(false, 2);
        mCirclePanel.setContentText("", 3);
        mCirclePanel.setBottomImageColorFilter(Color.WHITE);
        mCirclePanel.setBottomImageRes(R.drawable.level_list_wukong_mode_speed);
        mCirclePanel.setBottomImageScale(0.09f);
        mCirclePanel.setBottomImageLevel(0);

        showNoMathState();
        mCirclePanel.setShowAnim(false);
        mCirclePanel.stopRotateAnim();

        return rootLayout;
    }

    /**
     * Uses the long text size and pushes the centre text down by half the scaled text height. With
     * a height of 1000, the padding is 0.447 × 0.14 × 1000 × 0.5 = 31 px.
     */
    private void showNoMathState() {
        mCirclePanel.startTransAnim(COLOR_IDX_NOT_MATCH);
        mCirclePanel.setCenterTextSizeScale(mLongTextSizeScale);
        mCirclePanel.setContentText(getString(R.string.rf_irt_not_match), 5);
        mCirclePanel.setCenterLayoutPaddingTop((int) (mPanelScale * mLongTextSizeScale * mActivityHeight * 0.5f));
        mCirclePanel.setContentVisibility(false, 3);
        setDispCenterTxtOnly(false);
    }

    private void showNormalState() {
        mCirclePanel.setCenterTextSizeScale(mShortTextSizeScale);
        mCirclePanel.setCenterLayoutPaddingTop(0);
    }

    private void gotoMatchPage() {
        UIHelper.showIrtEncodeMatchPage(this, mHandle);
    }

    /**
     * Builds one grid cell from the key's icon and label. The key is kept in mOriData so the click
     * listener can pass it back to onItemClick.
     */
    private PanelListItemHolder.PanelListItemHolderData buildItem(int key) {
        int idx = keyToIdx(key);
        PanelListItemHolder.PanelListItemHolderData itemData = new PanelListItemHolder.PanelListItemHolderData(
                mListIc[idx], mListStrings[idx]);
        itemData.mOriData = key;
        itemData.mLayoutItemHeight = mRecyclerItemHeight / 2;
        itemData.mItemClickListener = new IItemClickListener() {
            @Override
            public void onItemClick(View v, BaseHolderData hd) {
                // Checked at click time, so a device that becomes matched later gets normal
                // control without rebuilding the list.
                if(rfIrtState.isIrIdInvalid()) {
                    // 点击列表进行配对页面
                    gotoMatchPage();
                } else {
                    // 各个按钮的点击事件
                    RFIrtPanelActivity.this.onItemClick((Integer) hd.mOriData);
                }
            }
        };
        return itemData;
    }

    /**
     * Reloads the slave for mHandle and takes the IR state from either of the two private-data
     * types. It returns true only when a state was found. When no state is found, slave and dev
     * are still updated, but the previous rfIrtState is kept.
     */
    protected boolean initOrRefreshDevData() {
        Slave sl = MyUtils.getSlaveBySlaveHandle(mHandle, isPhoneUser);
        if (sl != null) {
            slave = sl;
            dev = sl.dev_info;

            RfWukongStat stat = null;
            if (sl.rfdev.dev_priv_data instanceof RfWukongInfo) {
                RfWukongInfo data = (RfWukongInfo) sl.rfdev.dev_priv_data;
                stat = data.stat;
            } else if (sl.rfdev.dev_priv_data instanceof RFMultiSensorInfo) {
                stat = ((RFMultiSensorInfo) sl.rfdev.dev_priv_data).ir_stat;
            }
            if (stat != null) {
                rfIrtState = stat;
            }
            return stat != null;
        }
        return false;
    }

    protected void setDispContentTxt(@NonNull String str, int idx) {
        mCirclePanel.setContentText(str, idx);
    }

    /**
     * 获取当前模式颜色的索引
     * @param mode 模式值
     */
    protected int getModeColorsIdx(int mode) {
        // Maps the mode to a colour row: 1 cold, 2 humidity, 3 wind, 4 hot, and any other value
        // auto.
        int colorIdx;
        switch (mode) {
            case 1:
                colorIdx = COLOR_IDX_COLD;
                break;
            case 2:
                colorIdx = COLOR_IDX_HUM;
                break;
            case 3:
                colorIdx = COLOR_IDX_WIND;
                break;
            case 4:
                colorIdx = COLOR_IDX_HOT;
                break;
            default:
                colorIdx = COLOR_IDX_AUTO;
                break;
        }
        return colorIdx;
    }

    /**
     * 获取当前风速对应的速度 level
     * @param wind 风速值
     */
    protected int getModeSpeedLevel(int wind) {
        // Reverses the wind value into an image level: 1→3, 2→2, 3→1, and anything else →0.
        int level;
        switch (wind) {
            case 1:
                level = 3;
                break;
            case 2:
                level = 2;
                break;
            case 3:
                level = 1;
                break;
            default:
                level = 0;
                break;
        }
        return level;
    }

    /**
     * Steps the mode forward by one and wraps 4 back to 0.
     */
    private byte getNextMode() {
        int mode = rfIrtState.mode;
        if(mode == 4) {
            mode = 0;
        } else {
            mode++;
        }
        return (byte) mode;
    }

    protected void startPanelTransAnim(int colorIdx) {
        mCirclePanel.startTransAnim(colorIdx);
    }

    /**
     * Changes the stored temperature by one degree and clamps it to 16–30. Pressing up at 30 gives
     * 31, which is clamped back to 30.
     */
    private void controlTemp(boolean isUp) {
        int temp;
        if(isUp) { // 温度增加
            temp = rfIrtState.temp + 1;
        } else { // 温度减小
            temp = rfIrtState.temp - 1;
        }
        if(temp > 30) {
            temp = 30;
        } else if(temp < 16) {
            temp = 16;
        }
        rfIrtState.temp = (byte) temp;
    }

    /**
     * In the matched state it sets the colour from the mode, fills content slots 7 (mode), 5
     * (display temperature) and 6 (unit), and sets the bottom image from the wind level.
     */
    private void refreshUi() {
        // 更新 UI 显示
        if(rfIrtState.isIrIdInvalid()) {
            showNoMathState();
            startPanelTransAnim(COLOR_IDX_NOT_MATCH);
        } else {
            showNormalState();
            startPanelTransAnim(getModeColorsIdx(rfIrtState.mode));
            setDispContentTxt(getModeString(rfIrtState.mode), 7);
            //设置的是状态温度
            String temp =  "" + MyUtils.getDisplayTemp(this, rfIrtState.getTemp());
            setDispContentTxt(temp, 5);
            setDispContentTxt(MyUtils.getTempUintString(this), 6);
            setCenterText(getModeString(rfIrtState.mode));
            mCirclePanel.setContentVisibility(true, 3);
            setDispCenterTxtOnly(true);
            mCirclePanel.setBottomImageLevel(getModeSpeedLevel(rfIrtState.wind));
        }
    }

    /**
     * 中间按钮点击事件
     *
     * @param key idx 标志对应的数组索引
     */
    private void onItemClick(int key) {
        switch (key) {
            case IRT_KEY_SPEED: // 风速调节
                // Steps the wind down through 3→2→1→0, then 0 becomes -1, which wraps to 3. Any
                // out-of-range value also becomes 3.
                int wind = rfIrtState.wind - 1;
                if(wind < 0 || wind > 3) { // 风速循环
                    wind = 3;
                }
                rfIrtState.wind = (byte) wind;
                soundUtls.playSound(1);
                break;
            case IRT_KEY_POWER_OFF: // 关闭空调
                rfIrtState.setPower(false);
                soundUtls.playSound(2);
                break;
            case IRT_KET_TEMP_UP: // 升温
                controlTemp(true);
                soundUtls.playSound(1);
                break;
            case IRT_KEY_MODE: // 模式切换
                // Flashes the new mode name in the centre. The restore runnable puts back the real
                // display after SF_RESTORE_DELAY_TIME.
                rfIrtState.mode = getNextMode();
                soundUtls.playSound(1);
                showCenterText(getModeString(rfIrtState.mode), true);
                break;
            case IRT_KEY_POWER_ON: // 开启空调
                rfIrtState.setPower(true);
                soundUtls.playSound(3);
                break;
            case IRT_KEY_TEMP_DOWN: // 降温
                controlTemp(false);
                soundUtls.playSound(1);
                break;
            default:
                // Unknown keys return before the redraw and before any command is queued.
                return;
        }
        // Redraws from the locally edited state before the command is sent, so the UI responds
        // without waiting for the device.
        refreshUi();
        cmdHandler.onHappened(key, rfIrtState);
    }

    private static final int SF_RESTORE_DELAY_TIME = 1500;
    private Handler mEffectRefreshHandler;
    private Runnable mRestoreStateRunner;

    /**
     * Relies on mCirclePanel and mRecyclerView already being built by buildRootView.
     */
    @Override
    protected void initSubView() {
        super.initSubView();
        setStatusErrFullScreenEnabled(true);
        mCirclePanel.setCourlorColors(mColors);
        setErrStausClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RFIrtPanelActivity.this.finish();
            }
        });
        initRecycler();
    }

    private void initRecycler() {
        // Three columns, matching the two rows of three that the item height assumes.
        GridLayoutManager manager = new GridLayoutManager(this, 3);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        BaseRecyclerAdapter adapter = new SimpleRecyclerAdapter();

        mRecyclerView.setLayoutManager(manager);
        mRecyclerView.setAdapter(adapter);
        mRecyclerView.setItemAnimator(null);
        mRecyclerView.addItemDecoration(new IrtListItemDecoration(this, 1.0f));

        List<BaseHolderData> dataList = new ArrayList<>();

        // 添加风速调节按钮
        dataList.add(buildItem(IRT_KEY_SPEED));
        // 关闭空调按钮
        dataList.add(buildItem(IRT_KEY_POWER_OFF));
        // 升温按钮
        dataList.add(buildItem(IRT_KET_TEMP_UP));
        // 模式切换按钮
        dataList.add(buildItem(IRT_KEY_MODE));
        // 开启空调按钮
        dataList.add(buildItem(IRT_KEY_POWER_ON));
        // 降温按钮
        dataList.add(buildItem(IRT_KEY_TEMP_DOWN));

        // 刷新列表
        adapter.updateData(dataList);
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void CallbackHandler(final int cmd, final int arg1, final int arg2) {
        super.CallbackHandler(cmd, arg1, arg2);
        switch(cmd){
            // Only callback 4 triggers a refresh. It goes through cmdHandler, whose doRefresh
            // reloads and redraws only when a state was found.
            case 4:
                cmdHandler.doCmdRefresh();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getExtraData();
        // Without a device state there is nothing to control, so the page closes and shows the
        // offline alert.
        if (!initOrRefreshDevData()) {
            finish();
            AlertToast.showAlert(this, getString(R.string.sys_dev_offline));
            return;
        }
        soundUtls = new SoundUtls();
        soundUtls.initAirPlugSoundPool(getBaseContext());
        soundUtls.setSoundAndViabrate(ConfigUtils.getSoundEnable(), ConfigUtils.getViabrateEnable());

        setContentView(buildRootView());
        setTitleVisibility(false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(null != soundUtls) {
            soundUtls.release();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 页面显示时检查当前数据
        if (initOrRefreshDevData()) {
            refreshUi();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Drops whatever cmdHandler still holds when the page stops.
        cmdHandler.releaseAll();
    }

    public void setCenterText(String text) {
        mCirclePanel.setAnimViewText(text);
    }

    protected void setDispCenterTxtOnly(boolean centerTxtOnly) {
        mCirclePanel.setShowCenterTxtOnly(centerTxtOnly);
    }

    /**
     * 显示中间状态小字内容
     *
     * @param strCenter 字符串
     * @param isRestore 无动作后是否回显当前实际状态
     */
    public void showCenterText(String strCenter, boolean isRestore) {
        // With isRestore set, it removes any pending restore before posting a new one, so repeated
        // presses restart the 1500 ms timer instead of stacking restores.
        mCirclePanel.switchTextUseAnim(strCenter);
        if (isRestore) {
            mCirclePanel.dismissPanel();
            mEffectRefreshHandler.removeCallbacks(mRestoreStateRunner);
            mEffectRefreshHandler.postDelayed(mRestoreStateRunner, SF_RESTORE_DELAY_TIME);
        }
    }

    public void restoreCenterText() {
        // 恢复
        mCirclePanel.restorePanelStateUseAnim();
        // 取消延迟回复动作
        mEffectRefreshHandler.removeCallbacks(mRestoreStateRunner);
    }


    public RFIrtPanelActivity() {
        super();
        // The Handler is created in the constructor so the runnable is ready before any key press.
        // It binds to the looper of the thread that constructs the activity.
        mEffectRefreshHandler = new Handler();
        mRestoreStateRunner = new Runnable() {
            @Override
            public void run() {
                restoreCenterText();
            }
        };
    }
}
