/*
 * Shows a grid of lights that the user can turn on or off by touching cells, plus a title bar with
 * group actions and settings. The grid's size and which cells have a bound light come from
 * ZHLightHelper; updateMatrix rebuilds mStateList from it on every onStart, and LightBoardAdapter
 * serves that list to LightBoardView. Touches, the color buttons and the all-on/all-off actions
 * update mStateList and send RFLightDev or ZHLightAllCtrlHelper commands using the shared
 * mCtrlColor and delay. Color, delay, auto-off and timing choices are saved back through
 * ZHLightHelper, and auto-off uses a Handler that posts delayed power-off messages.
 */
package com.galmevo.rf.light.zh;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.ixnezo.clib.CLib;
import com.ixnezo.common.CustomWheelViewHelper;
import com.ixnezo.common.UIHelper;
import com.ixnezo.devtype.RFLightDev;
import com.galmevo.base.ui.theme.Colors;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.ViewUtils;
import com.ixnezo.utils.screen.ScreenUtil;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.FreeTintImageViewLib;
import com.ixnezo.view.popmenu.PopMenu;
import com.ixnezo.view.popmenu.PopMenuItem;
import com.ixnezo.view.popmenu.PopMenuItemClickListener;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.common.CommSoundHelper;
import com.galmevo.linkagecustom.datas.LnkgCustomUtils;
import com.galmevo.rf.light.zh.view.LightBoardView;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Screen state is the pair mStateList plus xNum/yNum; every view update goes through
 * adapter.notifyChange after the list changes.
 */
public class ZHLightBoardCtrlActivity extends BaseActivity{

    /**
     * Delay sent with light commands when the delay toggle is on; when it is off the delay is 0.
     */
    private static int POWER_DELAY_VALUE_MID = 12;

    // per position: 0 = no light bound, 1 = off, 2 = on
    private List<Integer> mStateList;
    /**
     * Column and row counts of the grid, taken from ZHLightHelper's max column and row in
     * updateMatrix.
     */
    private int xNum, yNum;
    private ZHLightHelper zhLightHelper;
    /**
     * Either 0 or POWER_DELAY_VALUE_MID, saved through setZHLightDelay whenever the delay toggle
     * changes.
     */
    private int delay = 0;
    private LightBoardView lbvCtrlView;
    private LightBoardAdapter adapter;
    private LinearLayout lilRight;
    private TextView mTvCustomTitle;
    /**
     * Color used for lights turned on; 0 (Color.TRANSPARENT) means no color is chosen, so touches
     * send plain power commands.
     */
    private int mCtrlColor = 0;
    /**
     * Created lazily on the first auto-off touch; setting it to null makes every message still
     * queued on the old instance be ignored, because handleMessage only acts when it is still this
     * field.
     */
    private Handler mAutoOffHandler;

    private View mViewSdlPcCtrl;
    private View mViewRandomMode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // mStateList must exist before the adapter reads it, and delay and color are loaded here
        // so initCustomBar can show their saved selection.
        super.onCreate(savedInstanceState);
        mStateList = new ArrayList<Integer>();
        zhLightHelper = ZHLightHelper.getInstance();
        delay = zhLightHelper.getZHLightDelay();
        mCtrlColor = zhLightHelper.getZHLightColor();
        setContentView(R.layout.activity_light_board_page);
    }

    @Override
    protected void initSubView() {
        super.initSubView();
        mTvCustomTitle = (TextView) subFindViewById(R.id.tv_custom_title);
        lbvCtrlView = (LightBoardView) subFindViewById(R.id.lbv_ctrl_view);
        lilRight = (LinearLayout) subFindViewById(R.id.lil_light_right);

        adapter = new LightBoardAdapter();
        lbvCtrlView.setAdapter(adapter);
        // The list is still empty here; updateMatrix in onStart fills it and notifies again.
        adapter.notifyChange();

        setTitle(getString(R.string.zhlight_ctrl_title));
        setTitleBackgroudColor(getResources().getColor(R.color.black));
        setTitleVisibility(false);
        initTitleMenu();

        initCustomBar();

        findViewById(R.id.iv_custom_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }



    @Override
    protected void onStart() {
        super.onStart();
        // Rebuilding on each start means that, after returning from the relation or row/column
        // pages opened from the menu, the grid and the prompt match the helper's current data.
        updateMatrix();
        updateRemindView();
    }


    /**
     * Buttons with a non-zero colorValue become color swatches: the color is kept as the view's
     * Integer tag, which is how initCustomTitleState and colorListener later find them. Buttons
     * with colorValue 0 show the given icon tinted by state.
     */
    private View addCustomTitleBtn(int resId, int colorValue, View.OnClickListener listener) {
        int size = getResources().getDimensionPixelOffset(R.dimen.custom_title_size);
        int margin = getResources().getDimensionPixelOffset(R.dimen.padding_big);
        FreeTintImageViewLib imgView = new FreeTintImageViewLib(this);
        int pad = size / 4;
        imgView.setPadding(pad, pad, pad, pad);
        imgView.setBackgroundResource(R.drawable.selector_custom_title_item);
        imgView.setOnClickListener(listener);
        if (colorValue != 0) {
            imgView.setTag(colorValue);
            imgView.setImageDrawable(buildShapeDrawable(colorValue));
        }else {
            imgView.setColorStateList(buildStateList());
            imgView.setImageResource(resId);
        }
        lilRight.addView(imgView, size, size);
        // Only buttons after the first get a left margin; hidden (GONE) buttons still count as
        // children here.
        if (lilRight.getChildCount() > 1) {
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) imgView.getLayoutParams();
            lp.leftMargin = margin;
        }
        return imgView;
    }

    private View addCustomTitleBtnLeft(int resId, int color, View.OnClickListener listener) {
        return addCustomTitleBtn(resId, color, listener);
    }

    private View addCustomTitleBtnRight(int resId, int color, View.OnClickListener listener) {
        return addCustomTitleBtn(resId, color, listener);
    }

    /**
     * Builds a small text pill inside a wrapper layout; the click listener is on the wrapper, so
     * its handler reaches the text through getChildAt(0), and the returned view is that TextView.
     */
    private View addCustomTitleTextRight(String text, View.OnClickListener listener) {
        int size = getResources().getDimensionPixelOffset(R.dimen.custom_title_size);
        int margin = getResources().getDimensionPixelOffset(R.dimen.padding_big);
        int pad = size / 4;

        LinearLayout layout = new LinearLayout(this);
        layout.setGravity(Gravity.CENTER);
        lilRight.addView(layout, ViewGroup.LayoutParams.WRAP_CONTENT, size);

        TextView view = new TextView(this);
        view.setTextColor(buildTextColorStateList());
        view.setText(text);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        view.setPadding(pad, 0, pad, 0);
        view.setBackgroundDrawable(buildTextShapeDrawable());
        view.setGravity(Gravity.CENTER);
        layout.addView(view, ViewGroup.LayoutParams.WRAP_CONTENT, size / 2);
        layout.setOnClickListener(listener);
        if (lilRight.getChildCount() > 1) {
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) view.getLayoutParams();
            lp.leftMargin = margin;
        }
        return view;
    }

    /**
     * Circle drawable for a color swatch: a white-filled ring in the color when selected,
     * otherwise a transparent circle with a half-transparent ring in the same color.
     */
    private Drawable buildShapeDrawable(int color) {
        Drawable pressed = ViewUtils.buildShapeStrokeCircleDrawable(Color.TRANSPARENT,
                Colors.alphaColor(0.5f, color), 4);
        Drawable selected = ViewUtils.buildShapeStrokeCircleDrawable(Color.WHITE, color, 4);
        Drawable def = pressed;
        return ViewUtils.buildStateListDrawable(null, selected, null, def);
    }

    private ColorStateList buildStateList() {
        return ViewUtils.buildColorStateListDrawable(Color.TRANSPARENT,
                Color.WHITE, Color.WHITE, Integer.MAX_VALUE);
    }

    private ColorStateList buildTextColorStateList() {
        return ViewUtils.buildColorStateListDrawable(Color.TRANSPARENT,
                Color.WHITE, Color.WHITE, 0x66FFFFFF);
    }

    /**
     * Rounded outline for the text pill, 12dp corners and a 2dp stroke converted to pixels for
     * this screen.
     */
    private Drawable buildTextShapeDrawable() {
        int radius = ScreenUtil.dp2px(this, 12);
        int width = ScreenUtil.dp2px(this, 2);
        Drawable pressed = ViewUtils.buildShapeStrokeDrawable(0x66FFFFFF, Color.TRANSPARENT, width, radius);
        Drawable selected = ViewUtils.buildShapeStrokeDrawable(Color.TRANSPARENT, main_color, width, radius);
        Drawable def = pressed;
        return ViewUtils.buildStateListDrawable(null, selected, null, def);
    }


    private void initTitleMenu() {
        findViewById(R.id.iv_custom_menu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PopMenu popMenu = new PopMenu(ZHLightBoardCtrlActivity.this);
                popMenu.addItem(new PopMenuItem(R.drawable.ic_light_board_relation,
                        getString(R.string.zhlight_relation_light)));
                popMenu.addItem(new PopMenuItem(R.drawable.ic_light_board_matrix,
                        getString(R.string.zhlight_row_col)));
                popMenu.addItem(new PopMenuItem(R.drawable.ic_light_board_auto_off,
                        getString(R.string.zhlight_auto_light_off)));
                // Export and all-on are offered only when at least one cell has a bound light.
                if (hasConfigLight()) {
                    popMenu.addItem(new PopMenuItem(R.drawable.ic_light_board_export,
                            getString(R.string.zhlight_export_relation)));
                    popMenu.addItem(new PopMenuItem(R.drawable.ic_light_board_on,
                            getString(R.string.label_all_open)));
                }
                popMenu.setOnItemClickListener(new PopMenuItemClickListener() {
                    @Override
                    public void onItemClick(String tag) {
                        // Items are matched by their localized label text, so the tag compared
                        // here must be the same string passed to PopMenuItem.
                        if (getString(R.string.zhlight_relation_light).equals(tag)) {
                            UIHelper.showLightBoardConnPage(ZHLightBoardCtrlActivity.this);
                        }else if (getString(R.string.zhlight_row_col).equals(tag)) {
                            UIHelper.showLightBoardMatrix(ZHLightBoardCtrlActivity.this);
                        }else if (getString(R.string.zhlight_export_relation).equals(tag)) {
                            exportRelationConfig();
                        }else if (getString(R.string.label_all_open).equals(tag)) {
                            // Turns every bound light on as a group and plays the same click sound
                            // used by the other title buttons.
                            ctrlAllLight(true);
                            CommSoundHelper.getInstance().playSound(7);
                        }else if (getString(R.string.zhlight_auto_light_off).equals(tag)) {
                            configAutoLightOff();
                        }else if (getString(R.string.zhlight_random_light_time).equals(tag)) {
                            configRandomLightTime();
                        }else if (getString(R.string.zhlight_random_light_time_alpha).equals(tag)) {
                            configRandomLightAlpha();
                        }
                    }
                });
                popMenu.show(v);
            }
        });
    }

    /**
     * Serializes all local relation config to JSON with fastjson, writes it as one file in the
     * external storage root under the helper's export name, then offers to open it. An empty map
     * only shows the empty-config toast and writes nothing.
     */
    private void exportRelationConfig() {
        Map map = ZHLightHelper.takeAllLocalConfig();
        if (!map.isEmpty()) {
            Log.Activity.i("zzzccc export json map : " + map);
            String mapStr = JSON.toJSONString(map);
            Log.Activity.i("zzzccc export json file : " + mapStr);
            BufferedWriter writer = null;
            try {
                File file = new File(Environment.getExternalStorageDirectory(),
                        zhLightHelper.getExportFileName());
                writer = new BufferedWriter(new FileWriter(file));
                writer.write(mapStr);
                // Flushing before the success toast makes sure the text has reached the file
                // before it is handed to another app.
                writer.flush();
                AlertToast.showAlert(this, getString(R.string.zhlight_export_success));
                startShareFile(file);
            } catch (IOException e) {
                e.printStackTrace();
                AlertToast.showAlert(this, getString(R.string.zhlight_export_failure));
            }finally {
                // Runs on both the success and the failure path so the writer is closed either
                // way.
                MyUtils.closeIO(writer);
            }
        }else {
            AlertToast.showAlert(this, getString(R.string.zhlight_config_empty));
        }

    }

    /**
     * Opens the file through a file Uri with ACTION_VIEW; NEW_TASK lets the viewer start in its
     * own task.
     */
    private void startShareFile(File file) {
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Intent.ACTION_VIEW);
        Uri uri = Uri.fromFile(file);
        intent.setDataAndType(uri, "text/plain");// File文件类型
        startActivity(intent);
    }

    private void setCustomTitle(String title) {
        if (title == null) {
            title = "";
        }
        mTvCustomTitle.setText(title);
    }

    private void setSdlEnabled() {
        // Called right after group commands (all on/off, random mode).
        CLib.ClSdlMediaCtrl(102, 0, 0);
    }

    /**
     * True once any cell is non-zero, i.e. has a bound light; an empty grid gives false.
     */
    private boolean hasConfigLight() {
        boolean hasConfig = false;
        for (Integer integer : mStateList) {
            if (integer != 0) {
                hasConfig = true;
                break;
            }
        }
        return hasConfig;
    }

    private void updateRemindView() {
        // With nothing bound, the title shows the prompt to bind lights first and the right-hand
        // controls are hidden; INVISIBLE keeps their space so the bar does not shift.
        setCustomTitle(hasConfigLight() ? "" : getString(R.string.zhlight_relation_first));
        lilRight.setVisibility(hasConfigLight() ? View.VISIBLE: View.INVISIBLE);
    }

    /**
     * Adds the title controls in order: two hidden buttons, the red, green and blue swatches, the
     * delay pill, auto-off and all-off.
     */
    private void initCustomBar() {
        mViewSdlPcCtrl = addCustomTitleBtnRight(R.drawable.ic_light_sdl_pc, 0, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mViewSdlPcCtrl.setSelected(!v.isSelected());
                // v is the same view as mViewSdlPcCtrl, so the new selected state read here is the
                // one just set.
                ZHLightAllCtrlHelper.controlSdl(v.isSelected());
                CommSoundHelper.getInstance().playSound(7);
            }
        });
        mViewSdlPcCtrl.setVisibility(View.GONE);

        mViewRandomMode = addCustomTitleBtnRight(R.drawable.ic_light_board_random, 0, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.setSelected(!v.isSelected());
                // The random mode group command uses the saved random time and alpha values at the
                // moment of the click.
                ZHLightAllCtrlHelper.controlRandomModeByGroup(v.isSelected(),
                        zhLightHelper.getZhLightRandomTime(), zhLightHelper.getZhLightRandomTimeAlpha());
                setSdlEnabled();
                CommSoundHelper.getInstance().playSound(7);
            }
        });
        mViewRandomMode.setVisibility(View.GONE);

        addCustomTitleBtnLeft(0, Color.RED, colorListener);
        addCustomTitleBtnLeft(0, Color.GREEN, colorListener);
        addCustomTitleBtnLeft(0, Color.BLUE, colorListener);

        View view = addCustomTitleTextRight(getString(R.string.zhlight_delay_onoff),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ViewGroup viewGroup = (ViewGroup) v;
                        // The state is flipped on the inner TextView (child 0), which is also the
                        // view that got its first selection below, so the two stay in step.
                        boolean selected = !viewGroup.getChildAt(0).isSelected();
                        viewGroup.getChildAt(0).setSelected(selected);
                        delay = selected ? POWER_DELAY_VALUE_MID : 0;
                        zhLightHelper.setZHLightDelay(delay);
                        CommSoundHelper.getInstance().playSound(7);
                    }
                });
        // Restores the saved toggle: any non-zero saved delay shows as selected.
        view.setSelected(delay != 0);

        View autoOffView = addCustomTitleBtnRight(R.drawable.ic_light_board_auto_off, 0, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The saved flag is flipped first and then read back, so the button always shows
                // what is stored.
                zhLightHelper.setZHLightAutoOff(!zhLightHelper.getZHLightAutoOff());
                v.setSelected(zhLightHelper.getZHLightAutoOff());
                CommSoundHelper.getInstance().playSound(7);
            }
        });
        autoOffView.setSelected(zhLightHelper.getZHLightAutoOff());

        FreeTintImageViewLib viewLib = (FreeTintImageViewLib) addCustomTitleBtnRight(R.drawable.ic_light_board_off, 0, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ctrlAllLight(false);
                CommSoundHelper.getInstance().playSound(7);
            }
        });
        // The tint list is cleared so the all-off icon stays a fixed red through the color filter
        // instead of following the pressed/selected colors.
        viewLib.setColorStateList(null);
        viewLib.setImageResource(R.drawable.ic_light_board_off);
        viewLib.setColorFilter(0xFFFF0000);
        initCustomTitleState();
    }

    /**
     * Marks the swatch whose tagged color equals the saved color; with no saved color (0) all
     * swatches stay unselected.
     */
    private void initCustomTitleState() {
        if (mCtrlColor != 0) {
            for (int i = 0, n = lilRight.getChildCount(); i < n; i++) {
                View view = lilRight.getChildAt(i);
                if (view.getTag() instanceof Integer) {
                    view.setSelected(((Integer) view.getTag()) == mCtrlColor);
                }
            }
        }
    }

    /**
     * Sends one group command to all lights, then marks every bound cell on (2) or off (1) and
     * leaves unbound cells (0) alone. Clearing mAutoOffHandler first drops any pending auto-off so
     * it cannot turn a light off right after this command.
     */
    private void ctrlAllLight(boolean isOpen) {
        mAutoOffHandler = null;
        ZHLightAllCtrlHelper.controlAllZHLightByGroup(isOpen, mCtrlColor, delay);
        final int state = isOpen ? 2 : 1;
        for (int i = 0; i < mStateList.size(); i++) {
            if (mStateList.get(i) != 0) {
                mStateList.set(i, state);
            }
        }
        if (adapter != null) {
            adapter.notifyChange();
        }
        setSdlEnabled();
    }

    /**
     * Makes the swatches act like a radio group that can also be cleared: selecting one deselects
     * the other tagged views in the same parent, and tapping the selected one again sets the color
     * to TRANSPARENT (0). Non-tagged views such as the delay pill are never touched.
     */
    private View.OnClickListener colorListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int color = (int) v.getTag();
            v.setSelected(!v.isSelected());
            if (v.isSelected()) {
                mCtrlColor = color;
                ViewGroup viewGroup = (ViewGroup) v.getParent();
                for (int i = 0, n = viewGroup.getChildCount(); i < n; i++) {
                    View view = viewGroup.getChildAt(i);
                    if (view != v && view.getTag() instanceof Integer) {
                        view.setSelected(false);
                    }
                }
            }else {
                mCtrlColor = Color.TRANSPARENT;
            }
            zhLightHelper.setZHLightColor(mCtrlColor);
            CommSoundHelper.getInstance().playSound(7);
        }
    };

    /**
     * Used by the auto-off handler: marks the cell off (1) and lets the view reset that position.
     * The size check skips the list update if the grid got smaller before the message arrived.
     */
    private void resetLightState(int lightIndex) {
        if (mStateList.size() > lightIndex) {
            mStateList.set(lightIndex, 1);
        }
        lbvCtrlView.resetPositionState(lightIndex);
    }

    private class LightBoardAdapter extends LightBoardView.BasePositionAdapter {

        @Override
        public int getPositionState(int x, int y) {
            // mStateList is filled row by row, so a cell in row y, column x sits at index y * xNum
            // + x; with xNum 4, row 1 column 2 is index 6.
            return mStateList.get(axisToPosition(x, y));
        }

        @Override
        public int getXTotalNum() {
            return xNum;
        }

        @Override
        public int getYTotalNum() {
            return yNum;
        }

        /**
         * Cells with no bound light (state 0) ignore touches. When isContinous is true the cell
         * toggles between on (2) and off (1); when false it is always set on.
         */
        @Override
        public void onPositionTouched(int x, int y, boolean isContinous) {
            int position = axisToPosition(x, y);
            int state = mStateList.get(position);
            if (state == 0) {
                return;
            }
            int newState;
            if (isContinous) {
                if (state == 2) {
                    newState = 1;
                }else {
                    newState = 2;
                }
            }else {
                newState = 2;
            }
            mStateList.set(position, newState);
            // The helper takes row first, so y is passed before x; a handle of 0 means no command
            // is sent, though the cell state has already changed.
            int lightHandle = zhLightHelper.getZhLightHandle(y, x);
            if (lightHandle != 0) {
                // Turning on with a chosen color sends an RGB command; turning off, or turning on
                // with no color, sends a power command. Both use the current delay.
                if (newState == 2 && mCtrlColor != Color.TRANSPARENT) {
                    RFLightDev.setLightRgb(lightHandle, mCtrlColor, delay);
                }else {
                    RFLightDev.setLightPower(lightHandle, newState == 2, delay);
                }
                if (zhLightHelper.getZHLightAutoOff()) {
                    if (mAutoOffHandler == null) {
                        mAutoOffHandler = buildAutoOffHandler();
                    }
                    // Each touch queues its own message carrying the light handle and the grid
                    // index, so several lights can count down at once. Example: an off time of 3
                    // seconds delays the message by 3000 ms.
                    Message message = mAutoOffHandler.obtainMessage();
                    message.what = lightHandle;
                    message.arg1 = position;
                    mAutoOffHandler.sendMessageDelayed(message, zhLightHelper.getZHLightOffSec() * 1000);
                }
            }

        }
    }

    private Handler buildAutoOffHandler() {
        return new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Messages left on a handler that ctrlAllLight has dropped fail this identity
                // check and do nothing.
                if (mAutoOffHandler != null && mAutoOffHandler == this) {
                    // The power-off and grid reset only run when MyUtils.isObjHandle accepts the
                    // stored handle.
                    if (MyUtils.isObjHandle(msg.what)) {
                        RFLightDev.setLightPower(msg.what, false, delay);
                        resetLightState(msg.arg1);
                    }
                }
            }
        };
    }

    /**
     * Rebuilds the whole grid from the helper. Each cell starts as 1 (bound, shown off) or 0
     * (unbound), no matter what the physical light is doing, and the list length is always xNum *
     * yNum.
     */
    private void updateMatrix() {
        int maxCol = zhLightHelper.getMaxCol();
        int maxRow = zhLightHelper.getMaxRow();
        xNum = maxCol;
        yNum = maxRow;
        mStateList.clear();
        for (int i = 0; i < yNum; i++) {
            for (int j = 0; j < xNum; j++) {
                mStateList.add(getRelationStat(j, i));
            }
        }
        if (adapter != null) {
            adapter.notifyChange();
        }
    }

    private int getRelationStat(int col, int row) {
        // The helper takes (row, col), while this method takes (col, row) to match the x/y order
        // used by the adapter.
        return zhLightHelper.checkRelation(row, col)? 1 : 0;
    }

    /**
     * Offers 1 to 5 seconds, starting at the saved value; a parsed 0 is stored as 2 seconds.
     */
    private void configAutoLightOff() {
        CustomWheelViewHelper.CustomWheelItem wheelItem = CustomWheelViewHelper.buildWheelItem();
        int currentValue = ZHLightHelper.getInstance().getZHLightOffSec();
        List<String> list = new ArrayList<String>(5);
        for (int i = 0; i < 5; i ++) {
            list.add(String.valueOf(i + 1));
        }
        wheelItem.wheelIndex(0).label(getString(R.string.timeformat_seconds))
                .addDataSource(list).currentValue(String.valueOf(currentValue));
        List<CustomWheelViewHelper.CustomWheelItem> itemList = new ArrayList<CustomWheelViewHelper.CustomWheelItem>(1);
        itemList.add(wheelItem);
        CustomWheelViewHelper.showCustomWheelDialog(ZHLightBoardCtrlActivity.this,
                getString(R.string.zhlight_auto_light_off_title),
                itemList, new CustomWheelViewHelper.OnCustomWheelDialogDefaultListener() {
                    @Override
                    public void onSure(String... datas) {
                        if (datas != null && datas.length > 0) {
                            int second = LnkgCustomUtils.parseInt(datas[0]);
                            if (second == 0) {
                                second = 2;
                            }
                            ZHLightHelper.getInstance().setZhLightOffSec(second);
                            AlertToast.showAlert(ZHLightBoardCtrlActivity.this,
                                    getString(R.string.zhlight_auto_light_off_success));
                        }
                    }
                });
    }

    /**
     * The wheel lists 10 ms and then 100 to 2500 ms in steps of 100 (26 entries). The value is
     * stored in units of 10 ms, so a saved 30 shows as 300 ms.
     */
    private void configRandomLightTime() {
        CustomWheelViewHelper.CustomWheelItem wheelItem = CustomWheelViewHelper.buildWheelItem();
        int currentValue = ZHLightHelper.getInstance().getZhLightRandomTime();
        List<String> list = new ArrayList<String>(26);
        for (int i = 0; i <= 25; i ++) {
            list.add(String.valueOf(i == 0 ? 10 : (10 * 10 * i)));
        }
        wheelItem.wheelIndex(0).label("ms")
                .addDataSource(list).currentValue(String.valueOf(currentValue * 10));
        List<CustomWheelViewHelper.CustomWheelItem> itemList = new ArrayList<CustomWheelViewHelper.CustomWheelItem>(1);
        itemList.add(wheelItem);
        CustomWheelViewHelper.showCustomWheelDialog(ZHLightBoardCtrlActivity.this,
                getString(R.string.zhlight_random_light_time),
                itemList, new CustomWheelViewHelper.OnCustomWheelDialogDefaultListener() {
                    @Override
                    public void onSure(String... datas) {
                        if (datas != null && datas.length > 0) {
                            // A parsed 0 becomes 50 ms, which is stored as 5; choosing 300 ms
                            // stores 30.
                            int time = LnkgCustomUtils.parseInt(datas[0]);
                            if (time == 0) {
                                time = 50;
                            }
                            ZHLightHelper.getInstance().setZhLightRandomTime(time / 10);
                            AlertToast.showAlert(ZHLightBoardCtrlActivity.this,
                                    getString(R.string.zhlight_random_light_time_success));
                        }
                    }
                });
    }

    /**
     * The wheel lists 0 to 255 in steps of 5 (52 entries, 5 * 51 = 255), and the chosen value is
     * stored as it is, with no scaling.
     */
    private void configRandomLightAlpha() {
        CustomWheelViewHelper.CustomWheelItem wheelItem = CustomWheelViewHelper.buildWheelItem();
        int currentValue = ZHLightHelper.getInstance().getZhLightRandomTimeAlpha();
        List<String> list = new ArrayList<String>(52);
        for (int i = 0; i <= 51; i ++) {
            list.add(String.valueOf(i == 0 ? 0 : (5 * i)));
        }
        wheelItem.wheelIndex(0).label("ms")
                .addDataSource(list).currentValue(String.valueOf(currentValue));
        List<CustomWheelViewHelper.CustomWheelItem> itemList = new ArrayList<CustomWheelViewHelper.CustomWheelItem>(1);
        itemList.add(wheelItem);
        CustomWheelViewHelper.showCustomWheelDialog(ZHLightBoardCtrlActivity.this,
                getString(R.string.zhlight_random_light_time_alpha),
                itemList, new CustomWheelViewHelper.OnCustomWheelDialogDefaultListener() {
                    @Override
                    public void onSure(String... datas) {
                        if (datas != null && datas.length > 0) {
                            int alpha = LnkgCustomUtils.parseInt(datas[0]);
                            if (alpha == 0) {
                                alpha = 0;
                            }
                            ZHLightHelper.getInstance().setZhLightRandomTimeAlpha(alpha);
                            AlertToast.showAlert(ZHLightBoardCtrlActivity.this,
                                    getString(R.string.zhlight_random_light_time_alpha_success));
                        }
                    }
                });
    }

}
