/*
 * Control page for one key of a gateway's virtual remote: power, cold/warm value, brightness,
 * night mode, light-mode presets and a code-matching countdown. showThisPage passes the handle and
 * key index, initField reads the key, and initDatas finds the gateway's virtual remote info.
 * initView adds the match button and title and leaves the panel disabled. refreshPageUi builds the
 * full panel once the remote is valid and has a match code for this key. User changes go straight
 * to native calls with mHandle and mKey, and kit events received between resume and pause trigger
 * a data and UI refresh.
 */
package com.galmevo.mcblight.ui.opt;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;

import com.galmevo.base.helper.CommSoundHelper;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.ControlBarHelper;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.mcbgw.data.ClibGwVirtualRmt;
import com.galmevo.mcbgw.data.McbGwInfo;
import com.galmevo.mcbgw.dev.McbGwDev;
import com.galmevo.mcblight.R;
import com.galmevo.mcblight.dev.McbLightSlave;
import com.galmevo.view.custom.light.LightControlTabUiAction;
import com.galmevo.view.custom.light.LightControlTabViewAttache;
import com.galmevo.view.custom.light.LightControlView;
import com.galmevo.view.custom.light.LightPanelView;
import com.galmevo.view.custom.light.LightVerticalSeekBar;
import com.galmevo.view.dialog.fragment.DialogFactory;
import com.galmevo.view.dialog.fragment.WaitDialogFragment;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.data.KitRs;
import com.galmevo.wukit.event.KitEventHandler;
import com.galmevo.wukit.tools.Log;

/**
 * 选项遥控器控制界面
 */
public class McbOptRmtCtrlFragment extends BaseFragment implements
        LightControlView.CtrlTabViewClickListener,
        LightPanelView.ValueChangeListener, LightVerticalSeekBar.OnProgressChangeListener,
        KitEventHandler {

    /* 操作 */
    private static final int ACTION_POWER = 1, ACTION_LIGHT = 2, ACTION_NIGHT = 3;
    /**
     * Length of the matching countdown in seconds; also passed to the native match call and used
     * as the dialog's maximum progress.
     */
    private static final byte SF_TOTAL_COUNT = 5;

    /**
     * Key index 0 to 3, shown as A to D in the title.
     */
    private byte mKey;                          // 遥控器按钮下标
    // 开关状态、视图是否已初始化标记
    private boolean mDefPower = true, mViewInited = false;

    // 默认值
    private byte mDefCold = 50, mDefLight = 50;

    // 数据成员
    private ClibGwVirtualRmt mVirRmt;           // 网关虚拟遥控信息
    // 视图成员
    private LightControlView mLightView;   // 灯光视图控件
    private String[] mExtraItems;


    /**
     * Seconds left in the countdown; reset on each showCodeLoading.
     */
    private int count = SF_TOTAL_COUNT;
    /**
     * Current wait dialog, or null when none; the countdown runnable also uses it as a token to
     * tell whether its own dialog is still current.
     */
    private WaitDialogFragment loadWindow;

    /**
     * Clearing the reference lets the next showLoading build a new dialog, since showLoading does
     * nothing while one is held.
     */
    private void hideLoad() {
        if (loadWindow != null) {
            loadWindow.dismiss();
            loadWindow = null;
        }
    }

    /**
     * Called once from refreshPageUi after a match code exists; it relies on mExtraItems, which
     * initView fills.
     */
    private void initPanelView() {
        // 初始化额外控件
        mLightView.initExtraView(mExtraItems,
                new LightControlView.ExtraViewClickListener() {
                    @Override
                    public void onClickItem(int position, String title) {
                        CommSoundHelper.getInstance().playSound(7);
                        int lightMode;
                        // Titles are compared with the same strings used to fill mExtraItems; a
                        // title matching none of them sends nothing.
                        if (getStringSafely(R.string.cmlt_light_warm).equals(title)) {
                            lightMode = 3; // 暖光
                            McbLightSlave.jniMcbVirtualRmtWcMode(mHandle, mKey, (byte) lightMode);
                        } else if (getStringSafely(R.string.cmlt_light_nature).equals(title)) {
                            lightMode = 1;    // 自然光
                            McbLightSlave.jniMcbVirtualRmtWcMode(mHandle, mKey, (byte) lightMode);
                        } else if (getStringSafely(R.string.cmlt_light_white).equals(title)) {
                            lightMode = 2; // 白光
                            McbLightSlave.jniMcbVirtualRmtWcMode(mHandle, mKey, (byte) lightMode);
                        }
                    }
                });

        // 初始化控制Tab
        LightControlTabViewAttache ctrlTab;
        ctrlTab = new LightControlTabViewAttache(R.drawable.bsvw_ic_light_power,
                ACTION_POWER, LightControlTabUiAction.ACTION_ALPHA_CLICK);
        mLightView.addCtrlTabItem(LightControlView.CtrlTab.CENTER, ctrlTab);

        ctrlTab = new LightControlTabViewAttache(R.drawable.bsvw_ic_light_value,
                ACTION_LIGHT, LightControlTabUiAction.ACTION_ALPHA_NO_CLICK);
        mLightView.addCtrlTabItem(LightControlView.CtrlTab.LEFT, ctrlTab);

        ctrlTab = new LightControlTabViewAttache(R.drawable.bsvw_ic_light_night,
                ACTION_NIGHT, LightControlTabUiAction.ACTION_ALL_HIGH_LIGHT);
        mLightView.addCtrlTabItem(LightControlView.CtrlTab.RIGHT, ctrlTab);

        // 注册事件
        mLightView.setCtrlTabViewClickListener(this);
        mLightView.setOnProgressChangeListener(this);

        // 设置亮度
        mLightView.setProgressValue(mDefLight);
        mLightView.setProgressVisible(true);

        mLightView.setCurrentValue(mDefCold);
        mLightView.setEnabled(true);
    }

    private void initTitle() {
        String title = getString(R.string.mlgt_rmt_key);

        // Example: mKey 2 gives the title with "C" appended; a key outside 0 to 3 leaves the title
        // without a suffix.
        String[] items = {"A", "B", "C", "D"};

        if (mKey >= 0 && mKey < items.length) {
            title+=items[mKey];
        }

        setTitle(title);
        getBarHelper().setBarBackground(Color.TRANSPARENT);
    }

    private void initTitleBtn() {
        getBarHelper().addRightTextButton(R.string.mlgt_rmt_virtual_dev_code, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Starts matching for this key; the result is only logged, and the countdown is
                // shown whatever it returns.
                int ret = KitRs.clibRsMap(McbLightSlave.jniMcbVirtualRmtMatch(mHandle, true, mKey, SF_TOTAL_COUNT));
                Log.Fragment.d("start match ret=%d", ret);
                showCodeLoading();
            }
        });
    }

    private void showCodeLoading() {
        // A visible dialog means a countdown is already running; a hidden one is a stale reference
        // and is dropped so showLoading can build a new dialog.
        if (loadWindow != null) {
            if (loadWindow.isVisible()) {
                return;
            }
            loadWindow = null;
        }
        count = SF_TOTAL_COUNT;
        showLoading(getString(R.string.mlgt_rmt_virtual_dev_coding), count);
        // Once loadWindow is replaced or cleared, the runnable sees a different reference and
        // stops rescheduling itself.
        final WaitDialogFragment window = loadWindow;
        postDelay(new Runnable() {
            @Override
            public void run() {
                if (loadWindow != window) {
                    return;
                }
                // Trace with 5: the dialog starts at 5s, then ticks every second through 4, 3, 2,
                // 1, 0, and at -1 it is hidden, about six seconds after it opened.
                count--;
                if (count < 0) {
                    hideLoad();
                } else {
                    updateLoading(count);
                    postDelay(this, 1000);
                }
            }
        }, 1000);
    }

    /**
     * Does nothing while a dialog is held; otherwise builds a cancelable wait dialog whose
     * progress scale is fixed to SF_TOTAL_COUNT.
     */
    private void showLoading(String title, int progress) {
        if (loadWindow != null){
            return;
        }
        loadWindow = DialogFactory.buildWaitDialog(title);
        loadWindow.setCancelable(true);
        loadWindow.setShowProgress(true);
        loadWindow.setMaxProgress(SF_TOTAL_COUNT);
        loadWindow.setCenterRid(0);
        loadWindow.setRoundRid(0);
        loadWindow.setCurProgress(progress);
        loadWindow.setCenterMsg(progress + "s");
        loadWindow.setContentTips(title);

        loadWindow.show(this);
    }

    /**
     * The "key" extra is read back by initField.
     */
    public static void  showThisPage(@NonNull Context context, int handle, byte key) {
        Bundle extra = new Bundle();
        extra.putInt("bf.k.handle", handle);
        extra.putByte("key", key);
        SimpleActivity.startFragment(context, McbOptRmtCtrlFragment.class, extra);
    }

    /**
     * Expects loadWindow to be non-null; it is only called from the countdown runnable after the
     * identity check.
     */
    private void updateLoading(int sec) {
        loadWindow.setCurProgress(sec);
        loadWindow.setCenterMsg(sec + "s");
        loadWindow.refreshDialog();
    }

    @Override
    protected boolean initDatas() {
        McbGwDev gwdev = (McbGwDev) getBaseDev();
        // With no device the page cannot start.
        if (gwdev == null) {
            return false;
        }

        McbGwInfo gwinfo = gwdev.getMcbGwInfo();
        if (gwinfo != null) {
            if (gwinfo.mGwInfo != null) {
                if (gwinfo.mGwInfo.mVirtualRmt != null) {
                    mVirRmt = gwinfo.mGwInfo.mVirtualRmt;
                }
            }
        }

        // Any missing link from gateway info down to the virtual remote leaves mVirRmt null, and
        // the page reports no data.
        if (mVirRmt == null) {
            return false;
        }

        return true;
    }

    @Override
    protected void initField() {
        mKey = mExtra.getByte("key");
        // With an immersive title, initView pads the panel by the title space and initTitle makes
        // the bar transparent.
        setImmerseTitle(true);
    }

    @Override
    protected void initView() {
        // 得到控制标题容器，并加入这个按钮
        initTitleBtn();

        initTitle();

        // panelView负责给底部加一个合适的间隔
        mLightView.setPadding(0, ControlBarHelper.getTitleSpace(), 0,
                mShowTitle ? 0 : ThemeManager.getDimens(R.dimen.fmwk_tab_layout_height));

        // 添加视图滑动事件监听
        mLightView.addValueChangeListener(LightPanelView.IDX_WARM, this);

        // 初始化时不可用
        mLightView.getTabItemView(LightControlView.CtrlTab.CENTER).setVisibility(View.INVISIBLE);
        // The panel starts disabled with the progress bar hidden until refreshPageUi finds a match
        // code and calls initPanelView.
        mLightView.setCurrentIdx(LightPanelView.IDX_WARM);
        mLightView.setProgressVisible(false);
        mLightView.setEnabled(false);

        mExtraItems = new String[] {
                getStringSafely(R.string.cmlt_light_warm),
                getStringSafely(R.string.cmlt_light_nature),
                getStringSafely(R.string.cmlt_light_white),
        };
    }

    @Override
    public void onClickCtrlTab(LightControlTabViewAttache attache) {
        CommSoundHelper.getInstance().playSound(7);

        if (attache.isAction(ACTION_POWER)) {
            // Power state is kept on this page, starts as on, and is never read back from the
            // device; the panel is enabled only while it is on.
            mDefPower = !mDefPower;

            mLightView.setProgressVisible(mDefPower);
            mLightView.setEnabled(mDefPower);

            McbLightSlave.jniMcbVirtualRmtOnoff(mHandle, mKey, mDefPower);
        } else if (attache.isAction(ACTION_LIGHT)) {
            mLightView.setProgressOppos();
        } else if (attache.isAction(ACTION_NIGHT)) {
            McbLightSlave.jniMcbVirtualRmtNight(mHandle, mKey);
        }
    }

    @Override
    public void onCompatPause() {
        super.onCompatPause();
        ShareData.sKitEventDispatcher.unRegisterEvent(this);
    }

    @Override
    public void onCompatResume() {
        super.onCompatResume();
        // Each received event, whatever its type or error code, triggers a full refresh.
        ShareData.sKitEventDispatcher.registerEvent(this, mHandle, 4);
    }

    @Override
    public void onDestroy() {
        // Leaving the page while the countdown is visible also sends a stop-matching call for this
        // key.
        if (loadWindow != null ) {
            if (loadWindow.isVisible()) {
                loadWindow.dismiss();
                int rs = McbLightSlave.jniMcbVirtualRmtMatch(mHandle, false, mKey, SF_TOTAL_COUNT);
                Log.Fragment.d("stop match ret = " + rs);
            }
        }
        super.onDestroy();
    }

    @Override
    public void onKitEventReceived(int tarHandle, int event, int errCode) {
        onRefreshDataAndUiEvent();
    }

    @Override
    public void onValueChange(int idx, int value, boolean touch) {
        // Only touch-driven changes are sent, so the value set through setCurrentValue in
        // initPanelView sends nothing.
        if (!touch) {
            return;
        }

        // Cold value and brightness are always sent as a pair, using the last known value of the
        // other one.
        mDefCold = (byte) value;
        McbLightSlave.jniMcbVirtualRmtColdLight(mHandle, mKey, mDefCold, mDefLight);
    }

    @Override
    public void progressChangeListener(int value, boolean fromUser) {
        // The sound plays for any progress change, before the fromUser check.
        CommSoundHelper.getInstance().playSound(8);

        if (!fromUser) {
            return;
        }

        mDefLight = (byte)value;
        McbLightSlave.jniMcbVirtualRmtColdLight(mHandle, mKey, mDefCold, mDefLight);
    }

    @Override
    public void refreshPageUi() {
        super.refreshPageUi();

        // mViewInited keeps initPanelView to a single run even though refreshPageUi runs on every
        // event.
        if (!mViewInited && mVirRmt.isValid() && mVirRmt.hasMatchCode(mKey)) {
            mViewInited = true;
            initPanelView();
        }
    }

    @Override
    protected void setContent() {
        // The panel view must exist before initView, which configures it.
        mLightView = new LightControlView(getContext());
        setContentView(mLightView);
    }
}
