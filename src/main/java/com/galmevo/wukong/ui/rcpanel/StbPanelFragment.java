/*
 * Shows a set-top box remote panel: a fixed page of STB keys, then paged grids of user-defined
 * keys, plus a floating overlay button that opens a dialog of TV keys. Each key view carries an
 * int tag holding its key id, with TV_BIT set on TV keys. The shared click handler strips that bit
 * and calls checkStbFixKeyCode or checkTvFixKeyCode, which may open the match or learn page,
 * before sendCmd drives the device. Adding a key stores its name in addKeyName; once refreshed
 * data contains that key, refreshPageUi scrolls to its page and opens the learn page. The overlay
 * is attached on resume and detached on pause and while the TV dialog shows, and isEnterLearnPage
 * blocks repeated navigation until the next resume.
 */
package com.galmevo.wukong.ui.rcpanel;

import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmevo.base.helper.CommSoundHelper;
import com.galmevo.base.permission.WuPermission;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.ControlBarHelper;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.view.dialog.fragment.DialogFactory;
import com.galmevo.view.dialog.fragment.StripDialogFragment;
import com.galmevo.view.dialog.fragment.TextInputDialogFragment;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.event.CommSaeEventMapper;
import com.galmevo.wukit.event.KitEventHandler;
import com.galmevo.wukit.permission.PermissionLevel;
import com.galmevo.wukit.permission.PermissionManager;
import com.galmevo.wukit.tools.Log;
import com.galmevo.wukit.tools.system.SysUtils;
import com.galmevo.wukong.R;
import com.galmevo.wukong.data.ClibPairRcFixedKey;
import com.galmevo.wukong.data.ClibPairRcItem;
import com.galmevo.wukong.data.ClibPairRcUserKey;
import com.galmevo.wukong.dev.WukongENHDev;
import com.galmevo.wukong.dev.WukongRcPanelDev;
import com.galmevo.wukong.ui.view.FloatPoint;
import com.galmevo.wukong.ui.view.GWDialog;
import com.galmevo.wukong.ui.view.PreferebceManager;
import com.galmevo.wukong.ui.view.VerticalScrollLayout;

import java.util.ArrayList;

/**
 * 机顶盒界面
 */
public class StbPanelFragment extends BaseFragment implements
        KitEventHandler, LearnGridAdapter.ClickGridListener {
    private View animation;
    /**
     * Window manager that hosts the floating TV button; it is set in initFloatPoint and used by
     * showFloatPoint and removeFloatPoint.
     */
    private WindowManager wm = null;
    /**
     * Holds the same object as FloatPoint.windowManagerParams, so the flags, position and size set
     * here are the ones showFloatPoint passes to addView.
     */
    private WindowManager.LayoutParams wmParams = null;
    private FloatPoint floatPoint;
    private VerticalScrollLayout scrollLayout;
    /**
     * True while floatPoint is attached to the window manager; it keeps addView and removeView
     * paired so the view is never added twice or removed when absent.
     */
    private boolean isAdded = false;
    /**
     * Set only by initDatas; every later method dereferences it without a null check, so they rely
     * on initDatas having returned true.
     */
    private WukongRcPanelDev dev = null;
    private LayoutInflater inflater;
    private View fixKeyView;
    private View stb_exit;
    private View stb_menu;
    private View stb_home;
    private View stb_volume_plus;
    private View stb_channel_plus;
    private View stb_left;
    private View stb_up;
    private View stb_right;
    private View stb_down;
    private View stb_previous_page;
    private View stb_next_page;
    private View stb_volume_minus;
    private View stb_channel_minus;
    private TextView ok;
    private View stb_power;
    private View stb_tv_mute;
    private View stb_tv_power;
    private View tv_av;
    private View stb_tv_volume_plus;
    private View stb_tv_volume_minus;
    private View keyContainer;
    private View closeIv;
    private View tvDialogView;
    private GWDialog tvDialog;
    private ImageView arrowDown;
    /**
     * Name typed in the add-key dialog, kept until the refreshed key list contains a key with that
     * name; onCompatResume clears it.
     */
    private String addKeyName;
    /**
     * Tag for the dialog's background container and close icon; a click on either dismisses the TV
     * dialog. Bit 28 is clear, so stripping TV_BIT leaves it unchanged.
     */
    private static final int KEY_CONTAINER = 0X00000100;
    private static final int ADD_KEY = 0X00000101;
    /**
     * Tag of the down-arrow image; like KEY_CONTAINER it has no TV_BIT, so it reaches the switch
     * unchanged.
     */
    private static final int ARROW_DOWN = 0X00000400;
    /**
     * Flag OR-ed into the tag of each TV dialog key. Click handling masks it off to get the key
     * id, and long-click handling tests it to pick the TV or the STB remote id.
     */
    private static final int TV_BIT = 0X10000000;
    private static final float GRID_HEIGHT_RATE = 0.9f;
    private static final float GRID_BUTTON_RATE = 0.6f;
    /**
     * Number of pages in scrollLayout: page 0 is the fixed-key view and each later page is a
     * user-key grid; refreshView recomputes it and also reads the old value to remove stale grids.
     */
    private int pageCount = 2;
    private int gridColum = 3;
    /**
     * Grid rows per page as computed by LearnGridAdapter; gridRow * gridColum is the keys-per-page
     * divisor in refreshView, buildAdapter and refreshPageUi, so it must be positive before those
     * run.
     */
    private int gridRow = 0;
    private int gridViewHeight = 0;
    private PreferebceManager mPreferenceManager = null;
    /**
     * Guard so only one learn page opens per visit; set in enterKeyLearnPage and reset in
     * onCompatResume.
     */
    private boolean isEnterLearnPage = false;
    /**
     * Index of the page scrollLayout shows now, updated from its page listener.
     */
    private int curPage = 0;
    @Override
    protected void setContent() {
        setContentView(R.layout.wukg_fragment_stb_panel);
    }

    @Override
    protected boolean initDatas() {
        // Returns false when there is no ENH device or it has no RC panel device; in that case
        // this.dev stays null.
        WukongENHDev enhDev = (WukongENHDev) getBaseDev();
        WukongRcPanelDev dev = enhDev == null ? null : enhDev.getRcPanelDev();
        if (dev != null) {
            this.dev = dev;
        }
        return dev != null;
    }

    @Override
    protected void initField() {
        // 记录浮标坐标的sp
        mPreferenceManager = new PreferebceManager(getContext());
        // Grid pages are sized to the full screen height minus the title bar space.
        gridViewHeight = SysUtils.Screen.getScreenHeight() - ControlBarHelper.getTitleSpace();
        calcGridRow();
    }

    /**
     * Builds a throwaway adapter with the real width, height and column count only to learn how
     * many rows fit, because finishLayout derives the row count from the view size.
     */
    private void calcGridRow() {
        LearnGridAdapter adapter = new LearnGridAdapter();
        adapter.setViewSize(SysUtils.Screen.getScreenWidth(), gridViewHeight);
        adapter.setColum(gridColum);
        adapter.finishLayout(getContext());
        gridRow = adapter.getGridRow();
    }

    @Override
    protected void initView() {
        setTitle(dev.getNickName());
        // 初始化浮标
        initFloatPoint();
        // 初始化电视弹窗
        initTvDialog();
        // Tab界面
        scrollLayout = (VerticalScrollLayout) findViewById(R.id.scrollView);
        // Keeps curPage in step with scrolling so the down arrow hides on the last page and
        // ARROW_DOWN clicks know which page comes next.
        scrollLayout.setPageListener(new VerticalScrollLayout.PageListener() {
            @Override
            public void page(int screen) {
                curPage = screen;
                refreshArrowDown();
            }
        });
        inflater = LayoutInflater.from(getContext().getApplicationContext());
        // 首页
        fixKeyView = inflater.inflate(R.layout.wukg_stb_fix_keys, null);
        // The fixed-key view is added first, so it is always page 0; refreshView removes only
        // views from index 1 on.
        scrollLayout.addView(fixKeyView);
        // 退出
        stb_exit = fixKeyView.findViewById(R.id.stb_exit);
        // Each tag is the key id that baseViewOnClickListerCallBack matches in its switch and
        // sendCmd sends; these STB keys carry no TV_BIT.
        stb_exit.setTag(28);
        // 菜单
        stb_menu = fixKeyView.findViewById(R.id.stb_menu);
        stb_menu.setTag(23);
        // 主页
        stb_home = fixKeyView.findViewById(R.id.stb_home);
        stb_home.setTag(46);
        // 电源
        stb_power = fixKeyView.findViewById(R.id.stb_power);
        stb_power.setTag(12);
        ok = (TextView) fixKeyView.findViewById(R.id.ok);
        ok.setTag(21);
        stb_left = fixKeyView.findViewById(R.id.stb_left);
        stb_left.setTag(19);
        stb_up = fixKeyView.findViewById(R.id.stb_up);
        stb_up.setTag(17);
        stb_right = fixKeyView.findViewById(R.id.stb_right);
        stb_right.setTag(20);
        stb_down = fixKeyView.findViewById(R.id.stb_down);
        stb_down.setTag(18);
        stb_previous_page = fixKeyView.findViewById(R.id.stb_previous_page);
        stb_previous_page.setTag(29);
        stb_next_page = fixKeyView.findViewById(R.id.stb_next_page);
        stb_next_page.setTag(30);
        stb_volume_plus = fixKeyView.findViewById(R.id.stb_volume_plus);
        stb_volume_plus.setTag(15);
        stb_volume_minus = fixKeyView.findViewById(R.id.stb_volume_minus);
        stb_volume_minus.setTag(16);
        stb_channel_plus = fixKeyView.findViewById(R.id.stb_channel_plus);
        stb_channel_plus.setTag(13);
        stb_channel_minus = fixKeyView.findViewById(R.id.stb_channel_minus);
        stb_channel_minus.setTag(14);
        // The arrow is found in the fragment layout, not in fixKeyView, and it gets a click
        // listener but no long-click listener.
        arrowDown = (ImageView) findViewById(R.id.pushIv);
        arrowDown.setTag(ARROW_DOWN);
        setOnClickListener(stb_exit, stb_menu, stb_home, stb_power, ok,
                stb_left, stb_up, stb_right, stb_down, stb_previous_page,
                stb_next_page, stb_volume_plus, stb_volume_minus,
                stb_channel_plus, stb_channel_minus, arrowDown);

        setOnClickLongListener(stb_exit, stb_menu, stb_home, stb_power, ok,
                stb_left, stb_up, stb_right, stb_down, stb_previous_page,
                stb_next_page, stb_volume_plus, stb_volume_minus,
                stb_channel_plus, stb_channel_minus);
        // The title bar add button shares onClickAddKey with the add cell in the grid.
        getBarHelper().addRightButton(R.drawable.bsvw_comm_add, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickAddKey();
            }
        });
    }

    /**
     * The arrow is shown on every page except the last; for example with pageCount 3 it shows on
     * pages 0 and 1 and hides on page 2.
     */
    private void refreshArrowDown() {
        arrowDown.setVisibility(curPage < pageCount - 1 ? View.VISIBLE : View.GONE);
    }

    /**
     * Returns true only when it has opened the learn page because the matched STB remote has this
     * fixed key with no code. If the STB is not matched it opens the match page but still returns
     * false, so callers go on to sendCmd. A key that findFixedKey does not find also returns
     * false.
     */
    private boolean checkStbFixKeyCode(int keyId) {
        // 存在未分配的固定键码
        if (dev.isMatchedStb()) {
            ClibPairRcItem rcInfo = dev.getStbRcItem();
            ClibPairRcFixedKey fixedKey = dev.findFixedKey(rcInfo, (byte) keyId);
            if (fixedKey != null && !fixedKey.isHasCode()) {
                enterKeyLearnPage(dev.getStbRcId(), (byte) keyId, true);
                return true;
            }
        } else {
            showRcMatchPage(WukongRcPanelDev.RC_STB);
        }
        return false;
    }

    /**
     * Same as checkStbFixKeyCode, but against the TV remote: its match state, its remote item and
     * its remote id.
     */
    private boolean checkTvFixKeyCode(int keyId) {
        // 存在未分配的固定键码
        if (dev.isMatchedTv()) {
            ClibPairRcItem rcInfo = dev.getTvRcItem();
            ClibPairRcFixedKey fixedKey = dev.findFixedKey(rcInfo, (byte) keyId);
            if (fixedKey != null && !fixedKey.isHasCode()) {
                enterKeyLearnPage(dev.getTvRcId(), (byte) keyId, true);
                return true;
            }
        } else {
            showRcMatchPage(WukongRcPanelDev.RC_TV);
        }
        return false;
    }

    @Override
    public void onKitEventReceived(int eventId, int errCode, int dstId) {
        // Only the ids registered in onCompatResume arrive here; event 4 hands off to the base
        // refresh, and a control failure shows a generic failure alert.
        switch (eventId) {
            case 4:
                onRefreshDataAndUiEvent();
                break;
            case CommSaeEventMapper.CSAE_COMM_CTRL_FAIL:
                showAlert(getStringSafely(R.string.bsvw_comm_fail));
                break;
            default:
                break;
        }
    }

    @Override
    protected void baseViewOnClickListerCallBack(View v) {
        super.baseViewOnClickListerCallBack(v);
        // Every clickable view has an Integer tag, so the cast holds. For example, the TV mute tag
        // 37 | TV_BIT becomes 37, and the TV power tag TV_BIT alone becomes 0.
        int tag = ((int) v.getTag()) & ~TV_BIT;
        switch (tag) {
            case 0:
                // Case 0 is the TV power key, whose tag is TV_BIT alone; it checks the TV remote
                // and sends only when that check did not open the learn page.
                if (!checkTvFixKeyCode(tag)) {
                    sendCmd((byte) 0, 1);
                }
                break;
            case 12:
                // Each STB case returns without sending when the check opened the learn page;
                // otherwise the same id is sent, with the literal second argument picking the STB
                // or TV branch in sendCmd.
                if (checkStbFixKeyCode(tag)) {
                    return;
                }
                sendCmd((byte) 12, 2);
                break;
            case 19:
                if (checkStbFixKeyCode(tag)) {
                    return;
                }
                sendCmd((byte) 19, 2);
                break;
            case 20:
                if (checkStbFixKeyCode(tag)) {
                    return;
                }
                sendCmd((byte) 20, 2);
                break;
            case 17:
                if (checkStbFixKeyCode(tag)) {
                    return;
                }
                sendCmd((byte) 17, 2);
                break;
            case 18:
                if (checkStbFixKeyCode(tag)) {
                    return;
                }
                sendCmd((byte) 18, 2);
                break;
            case 29:
                if (checkStbFixKeyCode(tag)) {
                    return;
                }
                sendCmd((byte) 29, 2);
                break;
            case 30:
                if (checkStbFixKeyCode(tag)) {
                    return;
                }
                sendCmd((byte) 30, 2);
                break;
            case 15:
                if (checkStbFixKeyCode(tag)) {
                    return;
                }
                sendCmd((byte) 15, 2);
                break;
            case 16:
                if (checkStbFixKeyCode(tag)) {
                    return;
                }
                sendCmd((byte) 16, 2);
                break;
            case 13:
                if (checkStbFixKeyCode(tag)) {
                    return;
                }
                sendCmd((byte) 13, 2);
                break;
            case 14:
                if (checkStbFixKeyCode(tag)) {
                    return;
                }
                sendCmd((byte) 14, 2);
                break;
            case 28:
                if (checkStbFixKeyCode(tag)) {
                    return;
                }
                sendCmd((byte) 28, 2);
                break;
            case 23:
                if (checkStbFixKeyCode(tag)) {
                    return;
                }
                sendCmd((byte) 23, 2);
                break;
            case 46:
                if (checkStbFixKeyCode(tag)) {
                    return;
                }
                sendCmd((byte) 46, 2);
                break;
            case 21:
                if (checkStbFixKeyCode(tag)) {
                    return;
                }
                sendCmd((byte) 21, 2);
                break;
            case 22:
                if (checkStbFixKeyCode(tag)) {
                    return;
                }
                // Walks the STB fixed keys in order. It sends 22 for each entry with id 22 met
                // before an entry with id 28, then stops at 28 and sends 28 after the loop. For
                // ids [22, 28] it sends 22 then 28; for [22] it sends 22 and returns. A null or
                // empty list skips the loop and sends only 28.
                ClibPairRcFixedKey[] stbkeys = dev.getAllStbFixedKey();
                if (stbkeys != null && stbkeys.length > 0) {
                    // 遇到键28才发送键28,否则只发送遇到的键22
                    boolean found = false;
                    for (int i = 0; i < stbkeys.length; i++) {
                        Log.Activity.d("FK" + i + ":" + stbkeys[i]);
                        if (stbkeys[i].getKeyId() == 28) {
                            found = true;
                            break;
                        }
                        if (stbkeys[i].getKeyId() == 22) {
                            sendCmd((byte) 22, 2);
                        }
                    }
                    if (!found) {
                        return;
                    }
                }
                sendCmd((byte) 28, 2);
                break;

            case KEY_CONTAINER:
                dismissDialog();
                break;
            // The TV cases below check the TV remote first and send only if no learn page was
            // opened.
            case 31:
                if (checkTvFixKeyCode(tag)) {
                    return;
                }
                sendCmd((byte) 31, 1);
                break;
            case 33:
                if (checkTvFixKeyCode(tag)) {
                    return;
                }
                sendCmd((byte) 33, 1);
                break;
            case 34:
                if (checkTvFixKeyCode(tag)) {
                    return;
                }
                sendCmd((byte) 34, 1);
                break;
            case 37:
                if (checkTvFixKeyCode(tag)) {
                    return;
                }
                sendCmd((byte) 37, 1);
                break;
            case 35:
            case 36:
                // Ids 35 and 36 only run the TV check: they may open the match or learn page, but
                // they never send a command.
                checkTvFixKeyCode(tag);
                break;
            case ARROW_DOWN:
                // Scrolls one page down unless already on the last page.
                if (curPage < pageCount - 1) {
                    scrollLayout.snapToScreen(curPage + 1);
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected boolean baseViewOnLongClickListenerCallBack(View v) {
        // The tag is read unmasked so the TV_BIT test below can choose the remote; the STB branch
        // casts the tag straight to a byte key id.
        final int tag = (int) v.getTag();
        // The menu has only a re-learn item and no cancel button; the chosen item is matched by
        // its localized text.
        StripDialogFragment fragment = DialogFactory.buildStripDialog(null
                , new String[]{getStringSafely(R.string.wukg_stb_learn_again)}
                , new int[]{getColor(R.color.bsvw_strip_text)});
        fragment.setShowCancel(false);
        fragment.setItemClickListener(new StripDialogFragment.OnItemClickListener() {
            @Override
            public void onItemClick(String itemName) {
                if (itemName.equals(getStringSafely(R.string.wukg_stb_learn_again))) {
                    if ((tag & TV_BIT) != 0) {
                        enterKeyLearnPage(dev.getTvRcId(), (byte) (tag & ~TV_BIT), true);
                    } else {
                        enterKeyLearnPage(dev.getStbRcId(), (byte) tag, true);
                    }
                }
            }
        });
        fragment.show(StbPanelFragment.this);
        return true;
    }

    /**
     * Any task type other than RC_STB opens the match page in TV mode.
     */
    public void showRcMatchPage(byte taskType) {
        StbMatchFragment.showThisPage(getContext(), getHandle(), taskType == WukongRcPanelDev.RC_STB);
    }

    /**
     * Returns silently without admin permission or when a learn page was already opened during
     * this resume. For example, two quick taps on an unlearned key open only one learn page.
     * modOrNew is true for fixed keys and false for user keys at every call site here.
     */
    private void enterKeyLearnPage(byte rcId, byte keyId, boolean modOrNew) {
        if (!PermissionManager.checkPermission(PermissionLevel.ADMIN)) {
            return;
        }
        if (isEnterLearnPage) {
            return;
        }
        isEnterLearnPage = true;
        Log.Fragment.d("goto learn page rcId=" + rcId + ",keyId=" + keyId + ", fixKey=" + modOrNew);
        StbKeyLearnFragment.showThisPage(getContext(), mHandle, rcId, keyId, modOrNew);
    }

    /**
     * The second argument is compared with RC_STB and RC_TV; a value matching neither sends
     * nothing. The control result is only logged, and the feedback sound plays in every case.
     */
    private void sendCmd(byte keyId, int rcId) {
        int ret = -1;
        if (rcId == WukongRcPanelDev.RC_STB) {
            ret = dev.ctrlStbKey(keyId);
        } else if (rcId == WukongRcPanelDev.RC_TV) {
            ret = dev.ctrlTvKey(keyId);
        }
        Log.Fragment.d("ctrl ret=" + ret);
        CommSoundHelper.getInstance().playSound(6);
    }

    /**
     * Detaches the overlay only if it is attached, so pause and dialog show can both call this
     * safely.
     */
    public void removeFloatPoint() {
        if (!isAdded) {
            return;
        }
        wm.removeView(floatPoint);
        isAdded = false;
    }

    /**
     * Attaches the overlay only with overlay permission, when it is not already attached and while
     * the TV dialog is hidden. Otherwise the dialog's show listener would detach it again. It
     * needs initView to have created tvDialog.
     */
    public void showFloatPoint() {
        if (!WuPermission.checkSystemAlertWindow(getContext())) {
            return;
        }
        if (isAdded) {
            return;
        }
        if (tvDialog.isShowing()) {
            return;
        }
        wm.addView(floatPoint, FloatPoint.windowManagerParams);
        isAdded = true;
    }

    @Override
    public void onCompatPause() {
        super.onCompatPause();
        // Detaching on pause stops the overlay from staying above other screens. Unregistering
        // stops events from reaching a page that is not in front.
        removeFloatPoint();
        ShareData.sKitEventDispatcher.unRegisterEvent(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        // 悬浮窗权限提示
        if (!WuPermission.checkSystemAlertWindow(getContext()) && !ShareData.sAppConfigHelper.isShowFloatTip()) {
            showFloatAlertDialog();
            ShareData.sAppConfigHelper.setShowFloatTip(true);
        }
    }

    @Override
    public void onCompatResume() {
        super.onCompatResume();
        // Per-visit state resets here: a pending add name and the learn-page guard are cleared, so
        // returning from the learn page does not trigger it again.
        showFloatPoint();
        addKeyName = null;
        isEnterLearnPage = false;
        // Unregistering first keeps the two registrations below from being added twice across
        // repeated resumes.
        ShareData.sKitEventDispatcher.unRegisterEvent(this);
        ShareData.sKitEventDispatcher.registerEvent(this, mHandle, 4);
        ShareData.sKitEventDispatcher.registerEvent(this, mHandle, CommSaeEventMapper.CSAE_COMM_CTRL_FAIL);
    }

    private void showFloatAlertDialog() {
        DialogFactory.showSimpleTipsDialog(StbPanelFragment.this,
                ThemeManager.getString(R.string.bsvw_comm_remind_tips),
                ThemeManager.getString(R.string.wukg_rc_float_permission_tips),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        WuPermission.openAlertWindowSettings(StbPanelFragment.this);
                    }
                });
    }

    /**
     * Returns {screenX, screenY, width, height}; the size comes from measuring with UNSPECIFIED
     * specs, which gives the view's natural size rather than its laid-out size.
     */
    public int[] getLocation(View v) {
        int loc[] = new int[4];
        int loc2[] = new int[2];
        v.getLocationOnScreen(loc2);
        loc[0] = loc2[0];
        loc[1] = loc2[1];
        v.measure(View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED), View.MeasureSpec
                .makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        loc[2] = v.getMeasuredWidth();
        loc[3] = v.getMeasuredHeight();
        return loc;
    }

    /**
     * 初始化浮标
     */
    private void initFloatPoint() {
        floatPoint = new FloatPoint(getContext());
        floatPoint.setBackgroundResource(R.drawable.wukg_stb_tv);
        floatPoint.setText(R.string.wukg_stb_tv);
        floatPoint.setTextColor(getResources().getColor(R.color.comm_main));
        floatPoint.setGravity(Gravity.CENTER);
        floatPoint.setOnClickListener(floatPointClick);
        // wmParams is the FloatPoint static params object itself, not a copy, so the changes below
        // also apply to the params passed to addView.
        wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        wmParams = FloatPoint.windowManagerParams;
        wmParams.format = 1;
        // 设置Window flag
        wmParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;

        // With left-top gravity, x and y are offsets from the screen's top-left corner, restored
        // from the saved float position.
        wmParams.gravity = Gravity.LEFT | Gravity.TOP;
        wmParams.x = (int) mPreferenceManager.getFloatX();
        wmParams.y = (int) mPreferenceManager.getFloatY();
        // The button is a square one sixth of the screen width; for example, 1080 px wide gives
        // 180 by 180.
        wmParams.width = SysUtils.Screen.getScreenWidth()/6;
        wmParams.height = SysUtils.Screen.getScreenWidth()/6;
    }

    /**
     * 初始化电视弹窗
     */
    private void initTvDialog() {
        // Tapping outside dismisses the dialog, and dismissal reattaches the overlay through the
        // dismiss listener below.
        tvDialog = new GWDialog(getContext(), R.style.wukg_dialog);
        tvDialog.setCanceledOnTouchOutside(true);
        tvDialogView = LayoutInflater.from(getContext()).inflate(R.layout.wukg_dialog_stb_tv, null);
        keyContainer = tvDialogView.findViewById(R.id.keyContainer);
        keyContainer.setTag(KEY_CONTAINER);
        closeIv = (ImageView) tvDialogView.findViewById(R.id.closeIv);
        closeIv.setTag(KEY_CONTAINER);
        stb_tv_mute = tvDialogView.findViewById(R.id.stb_tv_mute);
        // TV key tags carry TV_BIT so the shared handlers route them to the TV remote; the power
        // key's tag is the bit alone, key id 0.
        stb_tv_mute.setTag(37 | TV_BIT);
        stb_tv_power = tvDialogView.findViewById(R.id.stb_tv_power);
        stb_tv_power.setTag(TV_BIT);
        tv_av = tvDialogView.findViewById(R.id.tv_av);
        tv_av.setTag(31 | TV_BIT);
        stb_tv_volume_plus = tvDialogView.findViewById(R.id.stb_tv_volume_plus);
        stb_tv_volume_plus.setTag(33 | TV_BIT);
        stb_tv_volume_minus = tvDialogView.findViewById(R.id.stb_tv_volume_minus);
        stb_tv_volume_minus.setTag(34 | TV_BIT);
        setOnClickListener(keyContainer, closeIv, stb_tv_mute, stb_tv_power, tv_av,
                stb_tv_volume_plus, stb_tv_volume_minus);
        setOnClickLongListener(stb_tv_mute, stb_tv_power, tv_av,
                stb_tv_volume_plus, stb_tv_volume_minus);

        tvDialog.setContentView(tvDialogView);
        // The overlay is hidden while the dialog shows and restored when it closes, and
        // showFloatPoint also refuses to attach during display.
        tvDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                removeFloatPoint();
            }
        });
        tvDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                showFloatPoint();
            }
        });
    }

    private void dismissDialog() {
        if (tvDialog != null && tvDialog.isShowing()) {
            tvDialog.dismiss();
        }
    }

    /**
     * Opens the dialog at the floating button's current screen position, as a square three
     * quarters of the screen width; for example, 1080 px wide gives 810 by 810.
     */
    private void showTvDialog() {
        if (tvDialog == null) {
            initTvDialog();
        }

        if (!tvDialog.isShowing()) {
            int[] location = getLocation(floatPoint);
            floatPoint.getLocationOnScreen(location);
            tvDialog.showDialog(location[0], location[1], SysUtils.Screen.getScreenWidth() * 3 / 4, SysUtils.Screen.getScreenWidth() * 3 / 4);
        }
    }

    @Override
    public void refreshPageUi() {
        super.refreshPageUi();
        refreshView();
        // Runs only after an add whose name now matches a user key.
        if (checkAddResult()) {
            ClibPairRcUserKey[] keys = dev.getStbAllUserKey();
            int total = dev.getStbUserKeyNum();
            // newPage is the ceiling of the key count over keys per page, and it is the grid page
            // holding the last key because page 0 is the fixed page. For example, with 12 keys per
            // page, 12 keys give page 1 and 13 keys give page 2.
            int keysPerView = gridRow * gridColum;
            int newPage = (total + keysPerView -1)/ keysPerView;
            scrollLayout.snapToScreen(newPage);
            if (keys != null && keys.length > 0) {
                // The last key in the list is taken as the new key and opened as a user key, with
                // modOrNew false.
                enterKeyLearnPage(dev.getStbRcId(), keys[keys.length - 1].getKeyId(), false);
            }
        }
    }

    /**
     * True only for a non-empty pending name that matches a user key in the STB remote item.
     */
    private boolean checkAddResult() {
        if (addKeyName != null
                && addKeyName.length() != 0
                && dev.findUserKey(dev.getStbRcItem(), addKeyName) != null) {
            return true;
        }
        return false;
    }

    /**
     * 刷新界面
     */
    private void refreshView() {
        // One slot is added to the key count for the add cell. For example, with 12 keys per page:
        // 10 keys give total 11 and pageCount 2, while 12 keys give total 13 and pageCount 3,
        // where page 2 holds only the add cell.
        int total = dev.getStbUserKeyNum() + 1;
        int keysPerView = gridRow * gridColum;
        // The old pageCount is used to remove every grid page after the fixed page before new ones
        // are built.
        if (scrollLayout.getPageCount() > 1) {
            scrollLayout.removeViews(1, pageCount - 1);
        }
        pageCount = (total + keysPerView - 1) / keysPerView + 1;
        scrollLayout.setPageCount(pageCount);
        for (int i = 1; i < pageCount; i++) {
            GridView gridView = new GridView(getContext());
            gridView.setNumColumns(gridColum);
            gridView.setSelector(R.color.transparent);
            LearnGridAdapter adapter = buildAdapter(i);
            adapter.setClickListener(StbPanelFragment.this);
            gridView.setAdapter(adapter);
            scrollLayout.addView(gridView);
        }
        refreshArrowDown();
    }

    /**
     * Fills the given page with keys from index (page - 1) * keysPerView, stopping at the page
     * size or at the key count. Only the last page is flagged, so the adapter can place the add
     * cell there. The key array must hold at least getStbUserKeyNum entries.
     */
    private LearnGridAdapter buildAdapter(int page) {
        int total = dev.getStbUserKeyNum() + 1;
        int keysPerView = gridRow * gridColum;
        int position = (page - 1) * keysPerView;
        LearnGridAdapter adapter = new LearnGridAdapter();
        adapter.setViewSize(SysUtils.Screen.getScreenWidth(),gridViewHeight);
        adapter.setColum(gridColum);
        adapter.finishLayout(getContext());
        ArrayList<ClibPairRcUserKey> usrkey = new ArrayList<ClibPairRcUserKey>();
        ClibPairRcUserKey[] keys = dev.getStbAllUserKey();
        for (int i = position; i < total - 1 && i < position + keysPerView; i++) {
            usrkey.add(keys[i]);
        }
        adapter.setKeyData(usrkey, page == pageCount - 1);

        return adapter;
    }

    /**
     * A matched TV opens the key dialog; otherwise only an admin may reach the TV match page.
     */
    private View.OnClickListener floatPointClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            CommSoundHelper.getInstance().playSound(6);
            if (dev.isMatchedTv()) {
                showTvDialog();
            } else {
                // 无管理员权限则禁止进入
                if (!PermissionManager.checkPermission(PermissionLevel.ADMIN)) {
                    return;
                }
                showRcMatchPage(WukongRcPanelDev.RC_TV);
            }
        }
    };

    @Override
    public void onClickGrid(byte keyId) {
        // A keyId of -1 comes from the add cell, not from a real key.
        if (keyId == -1) {
            onClickAddKey();
            return ;
        }
        // A key id that no longer exists in the STB remote is ignored.
        ClibPairRcUserKey key = dev.findUserKey(dev.getStbRcItem(), keyId);
        if (key == null) {
            return;
        }
        onClickNormalKey(key);
    }

    private void onClickAddKey() {
        // Caps user keys at 45 and shows the limit in the alert; below the cap it opens the name
        // dialog in add mode with keyId -1.
        if (dev.getStbUserKeyNum() >= 45) {
            showAlert(String.format(getStringSafely(R.string.wukg_stb_user_key_exceed), 45));
        } else {
            showKeyNameDialog(dev.getStbRcId(), (byte) -1);
        }
    }

    private void onClickNormalKey(ClibPairRcUserKey key) {
        byte rcId = dev.getStbRcId();
        // A key with a learned code is sent directly; a key without one opens the learn page
        // instead.
        if (key.isHasCode()) {
            CommSoundHelper.getInstance()
                    .playSound(6);
            dev.ctrlStbKey(key.getKeyId());
        } else {
            enterKeyLearnPage(rcId, key.getKeyId(), false);
        }
    }

    @Override
    public void onLongClickGrid(final byte keyId) {
        // Options are matched by their localized text. Renaming needs no admin check here because
        // the name dialog's OK button checks it. Delete checks admin itself, and re-learn relies
        // on the check inside enterKeyLearnPage.
        StripDialogFragment fragment = DialogFactory.buildStripDialog(null
                , new String[]{getStringSafely(R.string.wukg_stb_mod_key)
                        , getStringSafely(R.string.wukg_stb_learn_again)
                        , getStringSafely(R.string.wukg_delete_custom_key)}
                , new int[]{getColor(R.color.bsvw_strip_text)
                        , getColor(R.color.bsvw_strip_text)
                        , getColor(R.color.comm_red)});
        fragment.setShowCancel(false);
        fragment.setItemClickListener(new StripDialogFragment.OnItemClickListener() {
            @Override
            public void onItemClick(String itemName) {
                if (itemName.equals(getStringSafely(R.string.wukg_stb_mod_key))) {
                    showKeyNameDialog(dev.getStbRcId(), keyId);
                } else if (itemName.equals(getStringSafely(R.string.wukg_delete_custom_key))) {
                    // 无管理员权限则禁止操作
                    if (!PermissionManager.checkPermission(PermissionLevel.ADMIN)) {
                        return;
                    }
                    dev.ctrlDelKey(dev.getStbRcId(), keyId);
                } else if (itemName.equals(getStringSafely(R.string.wukg_stb_learn_again))) {
                    enterKeyLearnPage(dev.getStbRcId(), keyId, false);
                }
            }
        });
        fragment.show(StbPanelFragment.this);
    }

    private void showKeyNameDialog(int rcId, final byte keyId) {
        // keyId -1 means add mode: no existing key is found, so the field starts empty with a
        // hint; in modify mode it is prefilled with the old name.
        String title = getStringSafely(keyId == -1 ? R.string.wukg_stb_add_key : R.string.wukg_stb_mod_key);
        ClibPairRcUserKey userKey = dev.findUserKey((byte) rcId, keyId);
        String oldName = userKey == null ? null : userKey.mKeyName;
        final TextInputDialogFragment dialogFragment = DialogFactory.buildInputTextDialog(oldName
                , oldName == null ? getStringSafely(R.string.wukg_stb_key_name_hint) : null);
        dialogFragment.setTitle(title);
        dialogFragment.setTextMaxLength(15);
        dialogFragment.setPositiveMsg(R.string.bsvw_comm_ok, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 无管理员权限则禁止操作
                if (!PermissionManager.checkPermission(PermissionLevel.ADMIN)) {
                    return;
                }
                
                // Names are trimmed, so input made only of spaces is rejected like empty input.
                String keyName = dialogFragment.getCurrentValue().trim();
                if (keyName.length() == 0) {
                    showAlert(getStringSafely(R.string.wukg_stb_input_key_name));
                    return;
                }
                int key = keyId;
                // An add sends key id 0 and records the name so refreshPageUi can find the new key
                // once the device data refreshes.
                if (keyId == -1) {
                    key = 0;
                    addKeyName = keyName;
                }
                int ret = dev.ctrlModifyKey(dev.getStbRcId(), (byte) key, keyName);
                // The code handles a return of -15 as a name-too-long alert; other return values
                // show nothing here.
                if (ret == -15) {
                    showAlert(getStringSafely(R.string.wukg_common_name_too_long));
                }
            }
        });
        dialogFragment.show(StbPanelFragment.this);
    }


    /**
     * The handle passes to the new page through SimpleActivity, so the started fragment can find
     * its device.
     */
    public static void showThisPage(@NonNull Context context, int handle) {
        SimpleActivity.startFragment(context, StbPanelFragment.class, handle);
    }

}
