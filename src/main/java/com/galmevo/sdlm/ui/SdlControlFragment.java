/*
 * Shows a grid of light positions that the user touches to switch single lights on or off or give
 * them a color, with a bar of toggles for color, delayed switching, auto-off, all-off, random mode
 * and PC control. ZHLightHelper supplies the grid size and the device handle of each cell.
 * updateMatrix turns these into mStateList, which the inner adapter reads for drawing and changes
 * on each touch. Each handle is resolved lazily to a cached McbLightCtrlHelper, which asks this
 * fragment for the delay value on every command. Settings are persisted through ZHLightHelper, and
 * an optional Handler switches touched lights off again after the configured number of seconds.
 */
package com.galmevo.sdlm.ui;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.galmevo.base.helper.CommSoundHelper;
import com.galmevo.base.helper.PopMenuHelper;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.base.ui.theme.Colors;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.comm.light.impl.LightControlHelper;
import com.galmevo.comm.light.impl.LightPowerInterface;
import com.galmevo.comm.light.impl.LightRgbInterface;
import com.galmevo.mcblight.dev.McbLightSlave;
import com.galmevo.mcblight.impl.helper.LightDelayValueInterface;
import com.galmevo.mcblight.impl.helper.McbLightCtrlHelper;
import com.galmevo.sdlm.R;
import com.galmevo.sdlm.SdlModule;
import com.galmevo.sdlm.helper.ZHLightAllCtrlHelper;
import com.galmevo.sdlm.helper.ZHLightHelper;
import com.galmevo.sdlm.ui.view.LightBoardView;
import com.galmevo.view.dialog.fragment.DialogFactory;
import com.galmevo.view.dialog.fragment.WheelDialogFragment;
import com.galmevo.view.dialog.popmenu.PopMenuItemClickListener;
import com.galmevo.view.dialog.toast.AlertToast;
import com.galmevo.view.widget.FreeTintImageView;
import com.galmevo.wukit.tools.Log;
import com.galmevo.wukit.tools.system.SysUtils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SdlControlFragment extends BaseFragment implements LightDelayValueInterface {

    /**
     * Bundle key for the PC-mode flag; showThisPage writes it and initField reads it back from the
     * extras.
     */
    private static final String KEY_PC_MODE = "sdl.key.pc";

    /**
     * Control helpers cached by light handle, so each device gets one helper for the life of the
     * page.
     */
    private SparseArray<McbLightCtrlHelper> mCtrlHelpers;
    /**
     * Only one adapter instance exists; it reads mStateList, xNum and yNum directly, so those must
     * be rebuilt before notifyChange is called.
     */
    private LightBoardAdapter adapter;
    private LightBoardView lbvCtrlView;
    private TextView mTvCustomTitle;
    private LinearLayout lilRight;

    /**
     * Holds one entry per grid cell in row-major order, as built by updateMatrix: with 3 columns,
     * the cell at column 2, row 1 is index 5.
     */
    private List<Integer> mStateList; // 按钮状态集合, 0-无灯, 1-关, 2-开
    private ZHLightHelper zhLightHelper;
    /**
     * Created on the first touch that needs auto-off; ctrlAllLight sets it back to null so that
     * messages already queued on the old instance are ignored.
     */
    private Handler mAutoOffHandler;

    /**
     * xNum is the column count and yNum the row count, both taken from ZHLightHelper in
     * updateMatrix.
     */
    private int xNum, yNum; // 行列数
    /**
     * Delay sent with each light command through getDelayValue; it is either 0 or
     * POWER_DELAY_VALUE_MID, and it is persisted whenever it is toggled.
     */
    private int delay = 0;
    /**
     * Currently chosen color, where 0 means no color; a touch then switches power instead of
     * setting RGB.
     */
    private int mCtrlColor = 0;
    /**
     * When this is false, the PC control button is hidden in initCustomBar.
     */
    private boolean mSupportPc = false;

    private View mViewSdlPcCtrl;
    private View mViewRandomMode;

    private static int POWER_DELAY_VALUE_MID    = 12;   // 延时关时关灯设备的延时时间

    // 颜色按钮, 同一时间只选中一个颜色, 取消选中时颜色为0
    private View.OnClickListener colorListener = v -> {
        // The tag is the Integer color that addCustomTitleBtn stores on color buttons, so this
        // listener may only be attached to those buttons.
        int color = (int) v.getTag();
        // Tapping the selected color again deselects it; in that case mCtrlColor drops to 0 and
        // later touches fall back to plain on and off.
        v.setSelected(!v.isSelected());
        if (v.isSelected()) {
            mCtrlColor = color;
            ViewGroup parent = (ViewGroup) v.getParent();
            for (int i = 0; i < parent.getChildCount(); i++) {
                View child = parent.getChildAt(i);
                // Only siblings tagged with an Integer are color buttons; icon and text buttons in
                // the same bar have no tag and keep their selected state.
                if (child != v && child.getTag() instanceof Integer) {
                    child.setSelected(false);
                }
            }
        } else {
            mCtrlColor = 0;
        }
        // Persists the choice, so initField restores it the next time the page opens.
        zhLightHelper.setZHLightColor(mCtrlColor);
        CommSoundHelper.getInstance().playSound(7);
    };

    @Override
    protected boolean initDatas() {
        return true;
    }

    @Override
    protected void initField() {
        setTitleVisibility(false);
        mCtrlHelpers = new SparseArray<>();
        mStateList = new ArrayList<>();
        zhLightHelper = ZHLightHelper.getInstance();
        // Restores the persisted delay, color and PC flag before initView builds the bar, because
        // initCustomBar reads all three to set the initial button states.
        delay = zhLightHelper.getZHLightDelay();
        mCtrlColor = zhLightHelper.getZHLightColor();
        mSupportPc = mExtra.getBoolean(KEY_PC_MODE);
    }

    @Override
    protected void initView() {
        mTvCustomTitle = (TextView) findViewById(R.id.tv_custom_title);
        lbvCtrlView= (LightBoardView) findViewById(R.id.lbv_ctrl_view);
        lilRight = (LinearLayout) findViewById(R.id.lil_light_right);

        adapter = new LightBoardAdapter();
        lbvCtrlView.setAdapter(adapter);
        adapter.notifyChange();

        initTitleMenu();
        initCustomBar();

        findViewById(R.id.iv_custom_back).setOnClickListener(v -> finish());

        // After 500 ms, walks every row and column and creates the control helpers for all cells
        // that have a handle, so the first touch does not pay for the device lookup.
        postDelay(new Runnable() {
            @Override
            public void run() {
                int maxRow = zhLightHelper.getMaxRow();
                int maxCol = zhLightHelper.getMaxCol();

                for (int i = 0; i < maxRow; i++) {
                    for (int j = 0; j < maxCol; j++) {
                        // A handle of 0 means no device is linked to the cell.
                        int handle = zhLightHelper.getZhLightHandle(i, j);
                        if (handle != 0) {
                            getSingleLightHelper(handle);
                        }
                    }
                }
            }
        }, 500);
    }

    @Override
    public void onCompatResume() {
        super.onCompatResume();
        // The matrix is rebuilt on every resume, so changes made on the relation or row/column
        // pages opened from the menu show up on return; every state is reset by this.
        updateMatrix();
        updateRemindView();
    }

    @Override
    protected void setContent() {
        setContentView(R.layout.sdl_layout_light_board_page);
    }

    @Override
    public byte getDelayValue(@NonNull LightControlHelper controlHelper) {
        return (byte) delay;
    }

    /**
     * Connects LightBoardView to mStateList, reporting the grid size and turning touches into
     * light commands.
     */
    private class LightBoardAdapter extends LightBoardView.BasePositionAdapter {

        @Override
        public int getPositionState(int x, int y) {
            // Returns 0 for no light, 1 for off and 2 for on, which the view uses to draw the
            // cell.
            return mStateList.get(axisToPosition(x, y));
        }

        @Override
        public void onPositionTouched(int x, int y, boolean isInside) {
            int pos = axisToPosition(x, y);
            int state = mStateList.get(pos);
            if (state == 0) { // 无灯不控制
                return;
            }
            // A cell that is on goes off only when isInside is true; every other touch turns the
            // cell on. An on cell touched with isInside false therefore stays on and is commanded
            // on again.
            int newState = (isInside && state == 2) ? 1 : 2; // 原来是开的状态且isInside为true时关, 否则开
            mStateList.set(pos, newState);

            // The helper takes row then column, hence the swap from the view's x and y.
            int handle = zhLightHelper.getZhLightHandle(y, x);
            if (handle != 0) {
                // When a color is chosen, turning on sends RGB through setSingleLightColor;
                // turning off, or turning on with no color, sends plain power.
                if (newState == 2 && mCtrlColor != 0) {
                    setSingleLightColor(handle, mCtrlColor);
                    Log.Fragment.d("control h=%d, x=%d, y=%d, color=%s", handle, x, y,
                            Integer.toHexString(mCtrlColor));
                } else {
                    Log.Fragment.d("control h=%d, power=%b, delay=%d", handle,
                            newState == 2 ? true : false, delay);
                    setSingleLightPower(handle, newState == 2 ? true : false);
                }

                // Each touch queues its own message, carrying the handle in what and the grid
                // index in arg1; with 3 seconds configured it fires after 3000 ms and turns the
                // light off in the handler.
                if (zhLightHelper.getZHLightAutoOff()) {
                    if (mAutoOffHandler == null) {
                        mAutoOffHandler = buildAutoOffHandler();
                    }
                    Message msg = mAutoOffHandler.obtainMessage();
                    msg.what = handle;
                    msg.arg1 = pos;
                    mAutoOffHandler.sendMessageDelayed(msg, zhLightHelper.getZHLightOffSec() * 1000);
                }
            }
        }

        @Override
        public int getXTotalNum() {
            return xNum;
        }

        @Override
        public int getYTotalNum() {
            return yNum;
        }
    }

    /**
     * 更新逻辑矩阵视网格
     */
    private void updateMatrix() {
        // Reads the size fresh from the helper, so a changed row/column setting resizes the grid
        // here.
        xNum = zhLightHelper.getMaxCol();
        yNum = zhLightHelper.getMaxRow();

        // The list is cleared and refilled rather than patched, so its size always equals xNum
        // times yNum afterwards.
        mStateList.clear();

        for (int i = 0; i < yNum; i++) {
            for (int j = 0; j < xNum; j++) {
                // Outer loop over rows and inner loop over columns gives the row-major order that
                // getPositionState and onPositionTouched depend on.
                mStateList.add(getRelationStat(j, i));
            }
        }
        if (adapter != null) {
            adapter.notifyChange();
        }
    }

    private void updateRemindView() {
        // With no linked light, the title shows a prompt to link lights first and the control bar
        // is made invisible; INVISIBLE keeps its space in the layout.
        setCustomTitle(hasConfigLight() ?
                "" : getStringSafely(R.string.sdl_light_relation_first));
        lilRight.setVisibility(hasConfigLight() ? View.VISIBLE : View.INVISIBLE);
    }

    private void setCustomTitle(String title) {
        mTvCustomTitle.setText(title == null ? "" : title);
    }

    /**
     * 查询矩阵内对应方格是否配置关联设备
     */
    private int getRelationStat(int x, int y) {
        // Linked cells start as 1 (off) whatever the device is doing; unlinked cells are 0 and
        // ignore touches.
        if (zhLightHelper.checkRelation(y, x)) {
            return 1;
        }
        return 0;
    }

    private boolean hasConfigLight() {
        // True as soon as any cell is linked; with an empty or all-zero grid it returns false.
        for (Integer stat : mStateList) {
            if (stat != 0) {
                return true;
            }
        }
        return false;
    }

    private void initTitleMenu() {
        // The menu is rebuilt on each tap, so the export and all-on items appear only while at
        // least one cell is linked.
        findViewById(R.id.iv_custom_menu).setOnClickListener(v -> {
            PopMenuHelper helper = PopMenuHelper.buildInstance(SdlControlFragment.this);
            helper.addMenuItem(R.drawable.sdl_light_board_relation,
                    getStringSafely(R.string.sdl_light_relation_light));
            helper.addMenuItem(R.drawable.sdl_light_board_matrix,
                    getStringSafely(R.string.sdl_light_row_col));
            helper.addMenuItem(R.drawable.sdl_light_board_auto_off,
                    getStringSafely(R.string.sdl_light_auto_light_off));
            if (hasConfigLight()) {
                helper.addMenuItem(R.drawable.sdl_light_board_export,
                        getStringSafely(R.string.sdl_light_export_relation));
                helper.addMenuItem(R.drawable.sdl_light_board_on,
                        getStringSafely(R.string.bsvw_swpn_all_open));
            }
            helper.setMenuListener(new PopMenuItemClickListener() {
                @Override
                public void onItemClick(String s) {
                    // Clicks are matched by comparing the label text, so every item label has to
                    // differ from the others.
                    if (getStringSafely(R.string.sdl_light_relation_light).equals(s)) {
                        SdlLightListFragment.showThisPage(getContext());
                    } else if (getStringSafely(R.string.sdl_light_row_col).equals(s)) {
                        SdlRowColFragment.showThisPage(getContext());
                    } else if (getStringSafely(R.string.sdl_light_export_relation).equals(s)) {
                        exportRelationConfig();
                    } else if (getStringSafely(R.string.bsvw_swpn_all_open).equals(s)) {
                        ctrlAllLight(true);
                        // The sound is played only for all-on here; the other items play no sound.
                        CommSoundHelper.getInstance().playSound(7);
                    } else if (getStringSafely(R.string.sdl_light_auto_light_off).equals(s)) {
                        configAutoLightOff();
                    } else if (getStringSafely(R.string.sdl_light_random_light_time).equals(s)) {
                        configRandomLightTime();
                    } else if (getStringSafely(R.string.sdl_light_random_light_time_alpha).equals(s)){
                        configRandomLightAlpha();
                    }
                }
            });
            helper.show(v);
        });
    }

    private void initCustomBar() {
        // The Left and Right helpers both add to lilRight, so buttons appear in the order they are
        // added in this method.
        mViewSdlPcCtrl = addCustomTitleBtnRight(R.drawable.sdl_light_sdl_pc, 0, v -> {
            // SDL PC控制
            mViewSdlPcCtrl.setSelected(!v.isSelected());
            ZHLightAllCtrlHelper.controlSdl(v.isSelected());
            Log.Fragment.d("ctrl sdl enable=%b", v.isSelected());
            CommSoundHelper.getInstance().playSound(7);
        });
        if (!mSupportPc) {
            mViewSdlPcCtrl.setVisibility(View.GONE);
        }
        mViewRandomMode = addCustomTitleBtnRight(R.drawable.sdl_light_board_random, 0, v -> {
            // 整体随机模式
            v.setSelected(!v.isSelected());
            // Random mode uses the stored random time and alpha, which are set in
            // configRandomLightTime and configRandomLightAlpha.
            ZHLightAllCtrlHelper.controlRandomModeByGroup(v.isSelected(),
                    zhLightHelper.getZhLightRandomTime(), zhLightHelper.getZhLightRandomTimeAlpha());
            Log.Fragment.d("random ctrl enable=%b, time=%d, alpha=%d", v.isSelected(),
                    zhLightHelper.getZhLightRandomTime(), zhLightHelper.getZhLightRandomTimeAlpha());
            setSdlEnabled();
            CommSoundHelper.getInstance().playSound(7);
        });
        // The random mode button is created but always hidden here.
        mViewRandomMode.setVisibility(View.GONE);

        // A res of 0 with a nonzero color makes a circular color button tagged with that color,
        // which colorListener depends on.
        addCustomTitleBtnLeft(0, Color.RED, colorListener);
        addCustomTitleBtnLeft(0, Color.GREEN, colorListener);
        addCustomTitleBtnLeft(0, Color.BLUE, colorListener);
        // The listener receives the wrapper layout built by addCustomTitleTextRight, and its child
        // 0 is the text label whose selected state is flipped.
        addCustomTitleTextRight(getStringSafely(R.string.sdl_light_delay_onoff), v -> {
            // 延时关
            ViewGroup vgParent = (ViewGroup) v;
            boolean isSelect = !vgParent.getChildAt(0).isSelected();
            vgParent.getChildAt(0).setSelected(isSelect);
            // Switching it on sets the delay to POWER_DELAY_VALUE_MID (12); switching it off sets
            // 0. The value is persisted and is read by every later command through getDelayValue.
            delay = isSelect ? POWER_DELAY_VALUE_MID : 0;
            zhLightHelper.setZHLightDelay(delay);
            CommSoundHelper.getInstance().playSound(7);
        }).setSelected(delay != 0);
        addCustomTitleBtnRight(R.drawable.sdl_light_board_auto_off, 0, v -> {
            // The flag is read on each touch, so turning it off stops new messages from being
            // queued, while messages already queued still fire.
            zhLightHelper.setZHLightAutoOff(!zhLightHelper.getZHLightAutoOff());
            v.setSelected(zhLightHelper.getZHLightAutoOff());
            CommSoundHelper.getInstance().playSound(7);
        }).setSelected(zhLightHelper.getZHLightAutoOff());
        FreeTintImageView pic = (FreeTintImageView) addCustomTitleBtnRight(R.drawable.sdl_light_board_on, 0, v -> {
            // 全关控制
            ctrlAllLight(false);
            CommSoundHelper.getInstance().playSound(7);
        });
        // Clearing the state list stops the selector tint from overriding the red filter applied
        // below, so the off icon stays red.
        pic.setColorStateList(null);
        pic.setImageResource(R.drawable.sdl_light_board_off);
        pic.setColorFilter(Color.RED);
        // Has to run after the color buttons exist, since it looks them up among lilRight's
        // children.
        initCustomTitleState();
    }

    private void initCustomTitleState() {
        // With no color chosen, every color button keeps its default unselected state.
        if (mCtrlColor != 0) {
            int cnt = lilRight.getChildCount();
            for (int i = 0; i < cnt; i++) {
                View view = lilRight.getChildAt(i);
                if (!(view.getTag() instanceof Integer)) {
                    continue;
                }
                // Selects only the button whose tag equals the persisted color and deselects every
                // other color button.
                view.setSelected((int) view.getTag() == mCtrlColor);
            }
        }
    }

    private void configAutoLightOff() {
        int defValue = zhLightHelper.getZHLightOffSec();
        // Offers 1 to 5 seconds; the wheel starts at the persisted value.
        List<String> values = new ArrayList<>(5);
        for (int i = 0; i < 5; i++) {
            values.add(String.valueOf(i + 1));
        }
        final WheelDialogFragment.Item item = WheelDialogFragment.buildItem(1)
                .addDataSource(SysUtils.Arrays.toArray(values))
                .currentValue(String.valueOf(String.valueOf(defValue)))
                .wheelDesc(getStringSafely(R.string.fmwk_timeformat_second));
        final WheelDialogFragment wdf = DialogFactory.buildWheelDialog(
                getStringSafely(R.string.sdl_light_auto_light_off_title), null);
        wdf.addItems(item);
        wdf.setPositiveMsg(R.string.bsvw_comm_ok, v -> {
            int val = Integer.valueOf(wdf.getSelectedValue(1));
            // A zero falls back to 2 seconds.
            if (val == 0) val = 2;
            zhLightHelper.setZhLightOffSec(val);
            showAlert(getStringSafely(R.string.sdl_light_auto_light_off_success));
        });
        wdf.show(this);
    }

    private void configRandomLightTime() {
        int defValue = zhLightHelper.getZhLightRandomTime();
        // Builds 26 entries: 10, then 100, 200, and so on up to 2500, since i*10*10 gives 100
        // times i.
        List<String> values = new ArrayList<>(26);
        for (int i = 0; i <= 25; i++) {
            values.add(i == 0 ? String.valueOf(10) : String.valueOf(i * 10 * 10));
        }
        final WheelDialogFragment.Item item = WheelDialogFragment.buildItem(1)
                .addDataSource(SysUtils.Arrays.toArray(values))
                .currentValue(String.valueOf(String.valueOf(defValue * 10)))
                .wheelDesc("ms");
        final WheelDialogFragment wdf = DialogFactory.buildWheelDialog(
                getStringSafely(R.string.sdl_light_random_light_time), null);
        wdf.addItems(item);
        wdf.setPositiveMsg(R.string.bsvw_comm_ok, v -> {
            int val = Integer.valueOf(wdf.getSelectedValue(1));
            if (val == 0) val = 50;
            // Saved divided by 10, for example 2500 becomes 250; a zero falls back to 50 first,
            // which is stored as 5.
            zhLightHelper.setZhLightRandomTime(val / 10);
            showAlert(getStringSafely(R.string.sdl_light_random_light_time_success));
        });
        wdf.show(this);
    }

    private void configRandomLightAlpha() {
        int defValue = zhLightHelper.getZhLightRandomTimeAlpha();
        // Builds 52 entries in steps of 5, from 0 up to 51 times 5, which is 255.
        List<String> values = new ArrayList<>(52);
        for (int i = 0; i <= 51; i++) {
            values.add(i == 0 ? String.valueOf(0) : String.valueOf(i * 5));
        }
        final WheelDialogFragment.Item item = WheelDialogFragment.buildItem(1)
                .addDataSource(SysUtils.Arrays.toArray(values))
                .currentValue(String.valueOf(String.valueOf(defValue)))
                .wheelDesc("ms");
        final WheelDialogFragment wdf = DialogFactory.buildWheelDialog(
                getStringSafely(R.string.sdl_light_random_light_time_alpha), null);
        wdf.addItems(item);
        wdf.setPositiveMsg(R.string.bsvw_comm_ok, v -> {
            int val = Integer.valueOf(wdf.getSelectedValue(1));
            if (val == 0) val = 0;
            // Unlike the random time, the alpha is stored as picked, with no scaling.
            zhLightHelper.setZhLightRandomTimeAlpha(val);
            showAlert(getStringSafely(R.string.sdl_light_random_light_time_alpha_success));
        });
        wdf.show(this);
    }

    /**
     * 添加左侧自定义title bar按钮
     *
     * @param res 图标资源
     * @param color 图标颜色
     * @param listener 点击listener
     * @return 新增的view
     */
    private View addCustomTitleBtnLeft(int res, int color, View.OnClickListener listener) {
        return addCustomTitleBtn(res, color, listener);
    }

    /**
     * 添加右侧自定义title bar按钮
     *
     * @param res 图标资源
     * @param color 图标颜色
     * @param listener 点击listener
     * @return 新增的view
     */
    private View addCustomTitleBtnRight(int res, int color, View.OnClickListener listener) {
        return addCustomTitleBtn(res, color, listener);
    }

    /**
     * A nonzero color gives a tagged circular color swatch; otherwise res is used as an icon
     * tinted by buildStateList.
     */
    private View addCustomTitleBtn(int res, int color, View.OnClickListener listener) {
        int itemSize = ThemeManager.getDimens(R.dimen.fmwk_control_bar_size);
        int margin = ThemeManager.getDimens(R.dimen.fmwk_dimen_10);
        // The padding is a quarter of the square size on each side; a 48 px bar item would get 12
        // px of padding.
        int innerPad = itemSize / 4;
        LinearLayout parent = lilRight;
        FreeTintImageView view = new FreeTintImageView(getContext());
        view.setPadding(innerPad, innerPad, innerPad, innerPad);
        view.setBackgroundResource(R.drawable.fmwk_base_ctrl_bar_item_selector);
        view.setOnClickListener(listener);
        if (color != 0) {
            view.setTag(color);
            view.setImageDrawable(buildShapeDrawable(color));
        } else {
            view.setColorStateList(buildStateList());
            view.setImageResource(res);
        }
        parent.addView(view, itemSize, itemSize);
        // Every button except the first child gets a left margin, which spaces the buttons out.
        if (parent.getChildCount() > 1) {
            ((LinearLayout.LayoutParams)view.getLayoutParams()).leftMargin = margin;
        }
        return view;
    }

    /**
     * Wraps the label in a full-height layout so the whole bar height takes the click while the
     * pill is half as tall; the label is returned so its selected state can be set from outside.
     */
    private View addCustomTitleTextRight(String text, View.OnClickListener listener) {
        int itemSize = ThemeManager.getDimens(R.dimen.fmwk_control_bar_size);
        int margin = ThemeManager.getDimens(R.dimen.fmwk_dimen_10);
        int pad = itemSize / 4;
        LinearLayout parent = new LinearLayout(getContext());
        parent.setGravity(Gravity.CENTER);
        lilRight.addView(parent, ViewGroup.LayoutParams.WRAP_CONTENT, itemSize);
        TextView view = new TextView(getContext());
        view.setTextColor(buildTextColorStateList());
        view.setText(text);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        view.setPadding(pad, 0, pad, 0);
        view.setBackgroundDrawable(buildTextShapeDrawable());
        view.setGravity(Gravity.CENTER);
        parent.addView(view, ViewGroup.LayoutParams.WRAP_CONTENT, itemSize / 2);
        parent.setOnClickListener(listener);
        // The margin is set on the label inside the wrapper, and only when the wrapper is not the
        // first child of lilRight.
        if (lilRight.getChildCount() > 1) {
            ((LinearLayout.LayoutParams)view.getLayoutParams()).leftMargin = margin;
        }
        return view;
    }

    private ColorStateList buildStateList() {
        // Icons are transparent normally and white when disabled or checked; pressed uses white at
        // about half alpha.
        int normalColor = 0x00000000;
        int disableColor = 0xFFFFFFFF;
        int checkDefColor = 0xFFFFFFFF;
        int pressDefColor = 0x7fffffff;
        return UiUtils.View.buildColorStateListDrawable(normalColor, disableColor, checkDefColor, pressDefColor);
    }

    private ColorStateList buildTextColorStateList() {
        int normalColor = 0x00000000;
        int disableColor = 0xFFFFFFFF;
        int checkDefColor = 0xFFFFFFFF;
        // Same as the icon colors, except that the pressed alpha is lower.
        int pressDefColor = 0x66ffffff;
        return UiUtils.View.buildColorStateListDrawable(normalColor, disableColor, checkDefColor, pressDefColor);
    }

    private Drawable buildShapeDrawable(int color) {
        // Unselected is a transparent ring in the color at 50% alpha; selected is a white fill
        // with a full-color ring, both drawn with a 4 dp stroke.
        Drawable drawableNormal = UiUtils.View.buildShapeStrokeCircleDrawable(0x00000000,
                Colors.alphaColor(0.5f, color), SysUtils.Dimen.dp2px(4));
        Drawable drawableSelected = UiUtils.View.buildShapeStrokeCircleDrawable(0xFFFFFFFF,
                color, SysUtils.Dimen.dp2px(4));
        return UiUtils.View.buildStateListDrawable(null, drawableSelected, null, drawableNormal);
    }

    private Drawable buildTextShapeDrawable() {
        // Normal is a translucent white pill with no visible stroke; selected drops the fill and
        // draws a 2 dp stroke in mMainColor, with 12 dp corners in both states.
        int nc = 0x66ffffff;
        int sc = 0x00000000;
        int nsc = 0x00000000;
        int ssc = mMainColor;
        int radius = SysUtils.Dimen.dp2px(12);
        int strokeW = SysUtils.Dimen.dp2px(2);

        Drawable drawableNormal = UiUtils.View.buildShapeStrokeDrawable(nc, nsc, strokeW, radius);
        Drawable drawableSelected = UiUtils.View.buildShapeStrokeDrawable(sc, ssc, strokeW, radius);

        return UiUtils.View.buildStateListDrawable(null, drawableSelected, null, drawableNormal);
    }

    public static Bundle buildShowPageBundle() {
        Bundle bundle = new Bundle();
        // Only sets the landscape orientation key; showThisPage builds its own bundle and does not
        // call this.
        bundle.putBoolean("bf.k.orientation.land", true);
        return bundle;
    }

    public static void showThisPage(Context ctx, boolean isPcMode) {
        Bundle bundle = new Bundle();
        bundle.putBoolean(KEY_PC_MODE, isPcMode);
        // Opens this fragment inside SimpleActivity, and initField reads the PC flag from the
        // extras.
        SimpleActivity.startFragment(ctx, SdlControlFragment.class, bundle);
    }

    /**
     * 设置灯光颜色, 如果是开关灯设备则设置开关为开
     *
     * @param handle 灯编号
     * @param rgb RGB值
     */
    private void setSingleLightColor(int handle, int rgb) {
        McbLightCtrlHelper helper = getSingleLightHelper(handle);
        if (helper == null) {
            return;
        }
        // Lights that support RGB get the color; lights that only switch power are turned on
        // instead, and lights with neither get no command.
        LightRgbInterface rgbImpl = helper.getLightImpl(LightRgbInterface.class);
        if (rgbImpl != null) {
            rgbImpl.setRgb(rgb);
        } else {
            LightPowerInterface powerImpl = helper.getLightImpl(LightPowerInterface.class);
            if (powerImpl != null) {
                powerImpl.setPower(true);
            }
        }
    }

    /**
     * 设置单个灯开关
     *
     * @param handle 灯编号
     */
    private void setSingleLightPower(int handle, boolean isPowerOn) {
        McbLightCtrlHelper helper = getSingleLightHelper(handle);
        if (helper == null) {
            return;
        }
        // Devices without a power capability get no command here.
        LightPowerInterface lightImpl = helper.getLightImpl(LightPowerInterface.class);
        if (lightImpl != null) {
            lightImpl.setPower(isPowerOn);
        }
    }

    private McbLightCtrlHelper getSingleLightHelper(int handle) {
        // Creates and caches a helper on the first request; if no slave matches the handle,
        // nothing is cached and the result is null, so the lookup is tried again next time.
        McbLightCtrlHelper helper = mCtrlHelpers.get(handle);
        if (helper == null) {
            McbLightSlave slave = SdlModule.findLightSlaveByHandle(handle);
            if (slave != null) {
                helper = new McbLightCtrlHelper(slave);
                // Registers this fragment as the delay source, so each command sent through the
                // helper uses the current delay field.
                helper.setLightDelayValueImpl(this);
                mCtrlHelpers.put(handle, helper);
            }
        }
        return helper;
    }

    /**
     * 开关所有灯关联设备
     *
     * @param isSingleCtrl true表示全开, false表示全关
     */
    private void ctrlAllLight(boolean isSingleCtrl) {
        // Dropping the reference makes the auto-off handler skip every message already queued, so
        // lights switched all on or off are not then turned off by earlier touches.
        mAutoOffHandler = null;
        ZHLightAllCtrlHelper.controlAllZHLightByGroup(isSingleCtrl, mCtrlColor, this);
        Log.Fragment.d("ctrl all light power=" + isSingleCtrl + ",color=" +
                Integer.toHexString(mCtrlColor) + ",delay=" + delay);
        // Only linked cells are updated; cells with state 0 stay empty.
        int newState = isSingleCtrl ? 2 : 1;
        for (int i = 0; i < mStateList.size(); i++) {
            if (mStateList.get(i) != 0){
                mStateList.set(i, newState);
            }
        }
        if (adapter != null) {
            adapter.notifyChange();
        }
        // Each all-on or all-off command ends with this call.
        setSdlEnabled();
    }

    private void setSdlEnabled() {
        // 关闭SDL功能
        SdlModule.jniSdlMediaCtrl(102, 0, 0);
        Log.Fragment.d("sdl enable off");
    }

    /**
     * 导出关联设备配置
     */
    private void exportRelationConfig() {
        // An empty map ends the method with a toast, and no file is written.
        Map map = ZHLightHelper.takeAllLocalConfig();
        if (map.isEmpty()) {
            AlertToast.showAlert(this, getStringSafely(R.string.sdl_light_config_empty));
            return;
        }
        Log.Activity.i("zzzccc export json map : " + map);
        String jsonStr = JSON.toJSONString(map);
        Log.Activity.i("zzzccc export json file : " + jsonStr);
        BufferedWriter bw = null;
        try {
            // Writes to the root of external storage using the file name from the helper;
            // FileWriter replaces any earlier file of that name.
            File file = new File(Environment.getExternalStorageDirectory(),
                    zhLightHelper.getExportFileName());
            bw = new BufferedWriter(new FileWriter(file));
            bw.write(jsonStr);
            bw.flush();
            // The success toast and the share intent run only after the write and flush have both
            // completed.
            AlertToast.showAlert(this, getStringSafely(R.string.sdl_light_export_success));
            startShareFile(file);
        } catch (IOException e) {
            e.printStackTrace();
            AlertToast.showAlert(this, getStringSafely(R.string.sdl_light_export_failure));
        } finally {
            // Runs on both success and failure; bw is still null if opening the file failed.
            SysUtils.Close.closeIO(bw);
        }
    }

    /**
     * 启动文件分享
     *
     * @param share 要分享的文件
     */
    private void startShareFile(File share) {
        Intent intent = new Intent();
        // NEW_TASK is added together with a VIEW intent on the file Uri, typed as plain text.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(share), "text/plain");
        startActivity(intent);
    }

    private Handler buildAutoOffHandler() {
        // Built with the no-argument constructor, so it uses the looper of the thread that calls
        // buildAutoOffHandler.
        return new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Acts only if this handler is still the current one; after ctrlAllLight sets the
                // field to null, its old messages have no effect.
                if (mAutoOffHandler != null && mAutoOffHandler == this) {
                    setSingleLightPower(msg.what, false);
                    Log.Fragment.d("delay power off, handle=%d, delay=%d", msg.what, delay);
                    resetLightState(msg.arg1);
                }
            }
        };
    }

    /**
     * 重设灯背景
     *
     * @param pos 位置索引
     */
    private void resetLightState(int pos) {
        // The matrix may have been rebuilt smaller on resume since the message was queued, so the
        // list index is checked first; the view is told to reset the position in either case.
        if (mStateList.size() > pos) {
            mStateList.set(pos, 1);
        }
        lbvCtrlView.resetPositionState(pos);
    }
}
