/*
 * Builds and shows a configurable Android dialog. The inflated custom_slid_dialog layout supplies
 * a fixed frame in llStatGroup (title, title line and up to three bottom buttons) and a swappable
 * body in llVariableGroup. Static factories fill that body with a message, an edit box, a wheel or
 * password view, a week picker or icon rows, and they record the target window height in
 * realHeight. Setters only store colors, items and listeners in fields. show() then runs
 * prepareShowRes, which styles the bottom buttons, builds strip or grid rows when those modes were
 * chosen, and applies realWidth and realHeight to the window, so every configuration call has to
 * come before show(). Nested helpers inflate the wheel and password layouts and drive a year,
 * month and day wheel picker.
 */
package com.ixnezo.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.common.CustomWheelViewHelper;
import com.ixnezo.common.UserManager;
import com.ixnezo.utils.ActivityManagement;
import com.ixnezo.utils.AppStyleManager;
import com.ixnezo.utils.LanguageManager;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.SystemInfo;
import com.ixnezo.utils.gridpasswordview.GridPasswordView;
import com.ixnezo.utils.screen.ScreenUtil;
import com.ixnezo.utils.wheel.NumericWheelAdapter;
import com.ixnezo.utils.wheel.OnWheelChangedListener;
import com.ixnezo.utils.wheel.WheelView;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.CLibApplication;
import com.galmevo.airplug.R;
import com.galmevo.linkage.datas.LinkageManager;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * The window content is viewParent, and it is installed only in initWindowView during show(). The
 * setContentView override below therefore fills the body group and does not replace the window
 * content. A dialog built through the one-argument constructor sits at the bottom of the screen;
 * most factories pass CustomCenterDialogStyle and reset the gravity themselves.
 */
@SuppressLint("NewApi")
public class CustomSlidDialog extends Dialog {
    /**
     * Sentinel meaning a color, selector or text size was never set. Each apply step compares
     * against it and keeps the layout's own value when it matches.
     */
    private static final int DEF_NOT_SET = -2;
    /**
     * Row layouts accepted by setStripItemStyle. DEFAULT leaves the inflated row untouched, and
     * any value not listed here falls into the switch's default branch.
     */
    public static final int STRIP_STYLE_DEFAULT = -1;
    public static final int STRIP_STYLE_CENTER_ALIGN = 0;
    public static final int STRIP_STYLE_JUSTIFY_ALIGN = 1;
    public static final int STRIP_STYLE_TEXT_VERTICAL_CENTER_ALIGN = 2;
    /**
     * Icons per grid row; initIconView splits the icons into full rows of this size plus one
     * partial row for the remainder.
     */
    private final int HORIZONTAL_ICON_NUM = 4;
    /**
     * Divisor applied to the display height, so maxHeight is half the screen and caps the height
     * of strip and grid dialogs.
     */
    private final int MAX_SCALE_OF_HEIGHT = 2;
    private final int FIT_GRIP_ROW = 2;
    /**
     * Upper bounds checked by confirmParm at show time: a grid accepts 1 to 12 icons, which is at
     * most three rows of four, and a strip accepts 1 to 36.
     */
    private final int MAX_GRID_ITEM = 12;
    private final int MAX_STRIP_ITEM = 36;
    /**
     * Half the display height and the full display width in pixels, both captured once in
     * initDialog from the activity's display.
     */
    private int maxHeight;
    private int maxWidth;
    /**
     * Window size applied by initWindowView. Factories and prepareShowRes fill these in, and a
     * realWidth still at 0 becomes WRAP_CONTENT for plain dialogs.
     */
    private int realHeight, realWidth;
    private LayoutInflater inflater;
    private Activity context;
    /**
     * The single EditText, created only by editDialog; it stays null for every other factory, so
     * the edit helpers below do nothing on those dialogs.
     */
    private EditText etSingle;
    /**
     * Frame group holding the title, the divider lines and the bottom buttons; every button and
     * title setter looks its views up here.
     */
    private LinearLayout llStatGroup;
    /**
     * Body group whose children are supplied by each factory or by the strip and grid builders,
     * which clear it first.
     */
    private LinearLayout llVariableGroup;
    private Window window;
    /**
     * Row labels and icon resource ids for strip and grid modes. icons decides the row count;
     * items may be null or may hold null entries for unlabeled rows.
     */
    private String items[];
    private int icons[];
    /**
     * Index of the strip row drawn selected; setStripItems passes -1, which matches no row.
     */
    private int selectIcon;
    /**
     * Two alternative click callbacks. setItemButtomOnclick calls listener when it is set and
     * falls back to orderItemOnClickListener only otherwise.
     */
    private CustomSlidDialogItemOnClickListener listener;
    private CustomSlidDialogOrderItemOnClickListener orderItemOnClickListener;
    private View viewParent;
    private TextView tvMsg;
    private int titleLineColor = DEF_NOT_SET;
    private int lineColor = DEF_NOT_SET;
    private int textColor = DEF_NOT_SET;
    private int imgFilterColor = DEF_NOT_SET;
    private int itemSelector = DEF_NOT_SET;
    private int stripItemStyle = STRIP_STYLE_DEFAULT;
    /**
     * Body mode read by prepareShowRes: 0 for plain content, or STRIP_DIALOG or GRID_DIALOG as set
     * by the item setters.
     */
    private int isStripItem = 0;
    private float stripTextSize = DEF_NOT_SET;
    private int maxLength = 32;//EditText最大输入限制,<1为不限制
    /**
     * When true, initWindowView ignores realWidth and stretches the window to full width; only
     * setDialogGravity sets it.
     */
    private boolean isFullWhith = false;

    /**
     * Values stored in isStripItem to choose the body builder at show time.
     */
    public final static int STRIP_DIALOG = 1;
    public final static int GRID_DIALOG = 2;

    /**
     * Uses CustomDialogStyle, and initDialog then docks the window at the bottom.
     */
    public CustomSlidDialog(Activity context) {
        this(context, R.style.CustomDialogStyle);
    }

    /**
     * initDialog runs immediately, so every factory can reach window, inflater and both groups
     * right after construction.
     */
    public CustomSlidDialog(Activity context, int theme) {
        super(context, theme);
        initDialog(context);
    }

    /**
     * Builds a week picker from weekSelectDialog, recolors it for a white background and shows it
     * at once. Button index i is tagged with WeekBtTags.values()[i], so weekBts must stay in enum
     * order; the shared click listener reads that tag. Bit i of week selects day i counting from
     * Sunday. For example, week 5 (binary 101) selects Sunday and Tuesday.
     */
    public static void ShowWhiteWeekDialog(Activity context, int week, View.OnClickListener listener) {
        CustomSlidDialog dialog = weekSelectDialog(context);
        dialog.setTitleTextColor(context.getResources().getColor(R.color.main_color));
        dialog.setTitleLineColor(context.getResources().getColor(R.color.main_color));
        dialog.setTitleBackgroundColor(context.getResources().getColor(R.color.background_light_10));
        View weekView = LayoutInflater.from(context).inflate(R.layout.timer_week_grid_selector, null);
        setWeekSelectorWhiteStyle(weekView, context);
        dialog.setContentViewOnly(weekView);
        // Seven day buttons, then all-day, then the ok and cancel containers, mirroring WeekBtTags
        // order.
        int[] weekBts = new int[]{
                R.id.bt_sun, R.id.bt_mon, R.id.bt_tues, R.id.bt_wed, R.id.bt_thur, R.id.bt_fri, R.id.bt_sat,
                R.id.bt_all_day, R.id.ok_container, R.id.cancel_container
        };
        ArrayList<View> btViews = new ArrayList<View>();
        for (int i = 0; i < weekBts.length; i++) {
            View bt = weekView.findViewById(weekBts[i]);
            btViews.add(bt);
            bt.setTag(WeekBtTags.values()[i]);
            // The all-day label drops to 8sp when the app language is Polish.
            if (weekBts[i] == R.id.bt_all_day && LanguageManager.getInstance().
                    isLanguage(LanguageManager.LanguageId.LANG_PL)) {
                ((Button) bt).setTextSize(TypedValue.COMPLEX_UNIT_SP, 8);
            }
            // day buttons are selected by the matching bit of the week mask
            if (i < WeekBtTags.WEEK_BT_ALL_DAY.ordinal()) {
                if (((1 << i) & week) > 0) {
                    bt.setSelected(true);
                } else {
                    bt.setSelected(false);
                }
            }
            bt.setOnClickListener(listener);
        }
        // Runs after the loop, because only then does btViews hold the all-day button at index 7.
        checkSelectWeekAllDay(btViews, week);
        dialog.show();
    }

    /**
     * Appends a 1px full-width divider in lineColor. The color is read now, so setLineColor must
     * run before the rows are built.
     */
    private void addHorizontalLine(LinearLayout addGroup) {
        View line = new View(context);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, 1);
        line.setBackgroundColor(lineColor);
        line.setLayoutParams(params);
        addGroup.addView(line);
    }

    /**
     * Appends a 1dp vertical divider inset 12dp at top and bottom, meant to sit between items laid
     * out side by side.
     */
    private void addVerticalLine(LinearLayout addGroup) {
        int margin = dip2px(context, 12);
        View line2 = new View(context);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dip2px(context, 1),
                ViewGroup.LayoutParams.MATCH_PARENT);
        params.setMargins(0, margin, 0, margin);
        line2.setBackgroundColor(lineColor);
        line2.setLayoutParams(params);
        addGroup.addView(line2);
    }

    /**
     * Marks the all-day button selected only when week is 0x7f, which means bits 0 to 6 are all
     * set and every day button was selected; any other mask clears it. The size check skips lists
     * too short to hold the all-day entry at index 7.
     */
    private static void checkSelectWeekAllDay(ArrayList<View> ok, int week) {
        if (null != ok && ok.size() > WeekBtTags.WEEK_BT_ALL_DAY.ordinal()) {
            if (week == 0x7f) {
                ok.get(WeekBtTags.WEEK_BT_ALL_DAY.ordinal()).setSelected(true);
            } else {
                ok.get(WeekBtTags.WEEK_BT_ALL_DAY.ordinal()).setSelected(false);
            }
        }
    }

    /**
     * Validates the item arrays at show time. icons must hold 1 to max_size entries, and items,
     * when present, must have the same length. Either failure throws IllegalArgumentException out
     * of show().
     */
    private void confirmParm(int max_size) {
        if (null == icons || icons.length < 1 || icons.length > max_size) {
            throw new IllegalArgumentException("数组参数错误");
        }
        if (null != items) {
            if (items.length != icons.length) {
                throw new IllegalArgumentException("icon数组长度与下标数组长度不等");
            }
        }
    }

    /**
     * Wraps an arbitrary view in a centered dialog. The window height is fixed at two 56dp bars
     * plus 255dp, whatever the view's own size: 367dp, or 1101px at density 3.
     */
    public static CustomSlidDialog customLayoutDialog(Activity context, View customView) {
        CustomSlidDialog CustomSlidDialog1 = new CustomSlidDialog(context, R.style.CustomCenterDialogStyle);
        CustomSlidDialog1.window.setGravity(Gravity.NO_GRAVITY);
        LinearLayout.LayoutParams squareParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        CustomSlidDialog1.llVariableGroup.addView(customView);
        CustomSlidDialog1.llVariableGroup.setLayoutParams(squareParams);
        CustomSlidDialog1.realHeight = dip2px(context, 56) * 2 + dip2px(context, 255);
        return CustomSlidDialog1;
    }
    /**
     * Hosts a wheel layout described by the helper attach. The attach's rootView is forced to
     * wheelGroupHeight, and the window height is that plus two 56dp bars, so the attach's height
     * must be settled before this call.
     */
    public static CustomSlidDialog customWheelDialog(BaseActivity context,
                                                     CustomWheelViewHelper.CustomWheelViewDialogAttach attach) {
        CustomSlidDialog wheelDialog = new CustomSlidDialog(context, R.style.CustomCenterDialogStyle);
        wheelDialog.window.setGravity(Gravity.NO_GRAVITY);
        LinearLayout.LayoutParams wheelGroupLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, attach.wheelGroupHeight);
        attach.rootView.setLayoutParams(wheelGroupLayoutParams);

        LinearLayout.LayoutParams contentLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        contentLayoutParams.gravity = Gravity.CENTER;
        wheelDialog.llVariableGroup.addView(attach.rootView);
        wheelDialog.llVariableGroup.setLayoutParams(contentLayoutParams);
        wheelDialog.realHeight = dip2px(context, 56) * 2 + attach.wheelGroupHeight;
        return wheelDialog;
    }
    /**
     * Hosts the password grid with a fixed 90dp body, so the window is 2 × 56dp + 90dp = 202dp
     * tall.
     */
    public static CustomSlidDialog GridPwdViewDialog(BaseActivity context, GridPwdViewDialogUtil util) {
        CustomSlidDialog gridPwdDialog = new CustomSlidDialog(context, R.style.CustomCenterDialogStyle);
        gridPwdDialog.window.setGravity(Gravity.NO_GRAVITY);
        LinearLayout.LayoutParams wheelGroupLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dip2px(context, 90));
        util.rootView.setLayoutParams(wheelGroupLayoutParams);
        LinearLayout.LayoutParams contentLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        contentLayoutParams.gravity = Gravity.CENTER;
        gridPwdDialog.llVariableGroup.addView(util.rootView);
        gridPwdDialog.llVariableGroup.setLayoutParams(contentLayoutParams);
        gridPwdDialog.realHeight = dip2px(context, 56) * 2 + dip2px(context, 90);
        return gridPwdDialog;
    }
    /**
     * Converts dp to px by screen density and rounds to the nearest pixel. For example, 56dp at
     * density 2.0 gives (int)112.5 = 112, and at 2.75 it gives (int)154.5 = 154.
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (scale * dpValue + 0.5f);
    }

    /**
     * Builds the single-line text input dialog; this is the only place etSingle is assigned. The
     * title line is hidden and the window is three 56dp bars tall. Typing is not limited by length
     * until initEditInputType or setEditStyle adds the watcher that enforces maxLength.
     */
    public static CustomSlidDialog editDialog(Activity context) {
        CustomSlidDialog edit = new CustomSlidDialog(context, R.style.CustomCenterDialogStyle);
        edit.window.setGravity(Gravity.NO_GRAVITY);
        int margin = dip2px(context, 10);
        int padding = dip2px(context, 5);
        EditText et = new EditText(context);
        AppStyleManager.setEditTextStyle(context, et);
        LinearLayout.LayoutParams etParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, dip2px(context, 48));
        LinearLayout.LayoutParams squareParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        etParams.setMargins(margin, margin, margin, margin);
        et.setLayoutParams(etParams);
        et.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.font_defualt));
        et.setSingleLine(true);
        et.setPadding(margin, padding, padding, padding);
        // Text class combined with the visible-password variation; setEditInputType can replace
        // this later.
        et.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        edit.llStatGroup.findViewById(R.id.iv_line_title).setVisibility(View.GONE);
        edit.etSingle = et;
        edit.llVariableGroup.addView(et);
        edit.llVariableGroup.setLayoutParams(squareParams);
        edit.realHeight = dip2px(context, 56) * 3;
        return edit;
    }

    /**
     * Hides the soft keyboard only while the dialog has a focused view with a window token, since
     * the hide call needs that token.
     */
    private void hideSoftware(Context context) {
        InputMethodManager imm = (InputMethodManager) context
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null && null != imm) {
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Builds a single horizontal row of icons that fills a quarter of the screen height. Each icon
     * gets 2/3 of that height plus a top margin of 1/6; for example, heightPx 1920 gives 480, 320
     * and 80 px. isStripItem stays 0, so show() skips confirmParm and installs the row as built. A
     * non-null items array is read at every icon index, so it needs at least as many entries as
     * icons.
     */
    public static CustomSlidDialog iconDialogSupport(Activity context, String[] items, int icons[],
                                                     int bgColor,
                                                     int textColor) {
        CustomSlidDialog dialog = new CustomSlidDialog(context);
        SystemInfo info = SystemInfo.getInstance();
        int height = info.heightPx / 4;
        int iconHeight = height * 2 / 3;
        int iconMagin = height / 6;
        dialog.setDialogBackgound(new ColorDrawable(bgColor));
        dialog.setItemTextColor(textColor);
        dialog.realHeight = height;
        dialog.realWidth = android.view.ViewGroup.LayoutParams.MATCH_PARENT;
        LinearLayout viewGroup = new LinearLayout(context);
        LinearLayout.LayoutParams layout1 = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, height);
        layout1.gravity = Gravity.CENTER_VERTICAL;
        viewGroup.setLayoutParams(layout1);
        // Zero width with equal weights splits the row evenly among the icons.
        for (int i = 0; i < icons.length; i++) {
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, iconHeight);
            layoutParams.weight = 1;
            layoutParams.topMargin = iconMagin;
            View item = dialog.inflater.inflate(R.layout.custom_slid_dialog_icon_item, null);
            item.setLayoutParams(layoutParams);
            item.setBackgroundDrawable(null);
            TextView tvTitle = (TextView) item.findViewById(R.id.tv_dialog_item);
            if (null != items && null != items[i]) {
                tvTitle.setText(items[i]);
            } else {
                tvTitle.setVisibility(View.GONE);
            }
            dialog.setItemTextColor_(tvTitle);
            ImageView viewIcon = (ImageView) item.findViewById(R.id.iv_dialog_item_icon);
            viewIcon.setImageResource(icons[i]);
            // An icon without a label gets no click listener at all.
            if (null != items && null != items[i]) {
                dialog.setItemButtomOnclick(item, dialog, items[i], i);
            }
            dialog.setItemBackground(item);
            viewGroup.addView(item);
        }
        dialog.llVariableGroup.addView(viewGroup);
        return dialog;
    }

    /**
     * Captures the activity, the screen limits and the dialog window, and docks the window at the
     * bottom by default. It then inflates the shared frame layout, whose two groups all later
     * methods use.
     */
    private void initDialog(Activity context) {
        this.context = context;
        DisplayMetrics outMetrics = new DisplayMetrics();
        // The metrics come from the activity's display, so maxHeight and maxWidth follow the
        // screen size, not the dialog size.
        context.getWindow().getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
        maxHeight = outMetrics.heightPixels / MAX_SCALE_OF_HEIGHT;
        maxWidth = outMetrics.widthPixels;
        window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        inflater = context.getLayoutInflater();
        viewParent = inflater.inflate(R.layout.custom_slid_dialog, null);
        llStatGroup = (LinearLayout) viewParent.findViewById(R.id.ll_pop_layout);
        llVariableGroup = (LinearLayout) viewParent.findViewById(R.id.ll_pop_content_layout);
    }

    /**
     * Builds the grid body: four icons per row, full rows first, then one row for the remainder.
     * Each cell is (maxWidth − 20dp) / 4 pixels wide and the same height. With three rows the
     * height is capped at maxHeight. Otherwise it is the frame allowance, plus one cell per row,
     * plus three 5dp margins.
     */
    private void initIconView() {
        confirmParm(MAX_GRID_ITEM);
        llVariableGroup.removeAllViews();
        // Title and cancel visibility decide how much height the frame needs: 120dp when both
        // show, 60dp when exactly one does, none otherwise.
        int visiTitle = llStatGroup.findViewById(R.id.custom_dialog_btn_title).getVisibility();
        int visiCancle = llStatGroup.findViewById(R.id.custom_dialog_btn_cancle).getVisibility();
        int margin = dip2px(context, 5);
        int marginSide = dip2px(context, 10);
        int iconSize = (maxWidth - dip2px(context, 20)) / HORIZONTAL_ICON_NUM;
        int fullIconRow = icons.length / HORIZONTAL_ICON_NUM;
        int restIcons = icons.length % HORIZONTAL_ICON_NUM;
        int bottemHeight = 0;
        if (fullIconRow + (restIcons > 0 ? 1 : 0) > 2) {
            realHeight = maxHeight;
        } else {
            realHeight = dip2px(context, 120) + iconSize * (fullIconRow + (restIcons > 0 ? 1
                    : 0));

            if (visiCancle != View.GONE && visiTitle != View.GONE) {
                bottemHeight = dip2px(context, 120);
            } else if (visiCancle == View.VISIBLE || visiTitle == View.VISIBLE) {
                bottemHeight = dip2px(context, 60);
            }

            // Example at density 3 on a 1080px-wide screen: iconSize = (1080 − 60) / 4 = 255. Six
            // icons give one full row plus 2 left over, so two rows. With title and cancel
            // visible, realHeight = 360 + 510 + 45 = 915px.
            realHeight = bottemHeight + iconSize * (fullIconRow + (restIcons > 0 ? 1 : 0)) + 3 * margin;
        }

        // Full rows get a 5dp top margin; the last full row also gets a bottom margin when no
        // partial row follows.
        for (int i = 0; i < fullIconRow; i++) {
            LinearLayout linerLayout = new LinearLayout(context);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, iconSize);
            //setMargins 为(left, top, right, bottom )
            if ((i == fullIconRow - 1) && (restIcons == 0)) {
                layoutParams.setMargins(0, margin, 0, margin);
            } else {
                layoutParams.setMargins(0, margin, 0, 0);
            }
            linerLayout.setLayoutParams(layoutParams);
            for (int j = 0; j < HORIZONTAL_ICON_NUM; j++) {
                LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(iconSize,
                        ViewGroup.LayoutParams.MATCH_PARENT);
                View item = inflater.inflate(R.layout.custom_slid_dialog_icon_item, null);
                // Outer cells take a 10dp side margin, which accounts for the 20dp subtracted when
                // iconSize was computed.
                if (j == 0)//left
                {
                    iconParams.setMargins(marginSide, 0, 0, 0);
                } else if (j == HORIZONTAL_ICON_NUM - 1)//right
                {
                    iconParams.setMargins(0, 0, marginSide, 0);
                }

                item.setLayoutParams(iconParams);
                // Flat index into icons and items for row i and column j; the literal 4 matches
                // HORIZONTAL_ICON_NUM.
                int symbol = i * 4 + j;
                TextView text = (TextView) item.findViewById(R.id.tv_dialog_item);
                if (null != items && null != items[symbol]) {
                    text.setText(items[symbol]);
                } else {
                    text.setVisibility(View.GONE);
                }
                setItemTextColor_(text);
                ImageView image = (ImageView) item.findViewById(R.id.iv_dialog_item_icon);
                image.setImageResource(icons[symbol]);
                if (imgFilterColor != DEF_NOT_SET) {
                    image.setColorFilter(imgFilterColor);
                }
                // Every grid cell is clickable, unlabeled ones included, and those report a null
                // label.
                setItemButtomOnclick(item, this, null != items ? items[symbol] : null, symbol);
                setItemBackground(item);
                linerLayout.addView(item);
            }
            llVariableGroup.addView(linerLayout);
        }
        // Remainder row, numbered after the full rows; for example, 6 icons leave 2 cells at flat
        // indexes 4 and 5.
        if (restIcons != 0) {
            LinearLayout linerLayout = new LinearLayout(context);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, iconSize);
            //setMargins 为(left, top, right, bottom )
            layoutParams.setMargins(0, margin, 0, margin);
            linerLayout.setLayoutParams(layoutParams);
            for (int i = 0; i < restIcons; i++) {
                LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(iconSize,
                        ViewGroup.LayoutParams.MATCH_PARENT);
                View item = inflater.inflate(R.layout.custom_slid_dialog_icon_item, null);
                if (i == 0)//left
                {
                    iconParams.setMargins(marginSide, 0, 0, 0);
                } else if (i == HORIZONTAL_ICON_NUM - 1)//right
                {
                    iconParams.setMargins(0, 0, 0, marginSide);
                }

                item.setLayoutParams(iconParams);
                int symbol = i + fullIconRow * HORIZONTAL_ICON_NUM;
                TextView text = (TextView) item.findViewById(R.id.tv_dialog_item);
                if (null != items && null != items[symbol])
                    text.setText(items[symbol]);
                else {
                    text.setVisibility(View.GONE);
                }
                setItemTextColor_(text);
                ImageView image = (ImageView) item.findViewById(R.id.iv_dialog_item_icon);
                image.setImageResource(icons[symbol]);
                if (imgFilterColor != DEF_NOT_SET) {
                    image.setColorFilter(imgFilterColor);
                }
                setItemButtomOnclick(item, this, null != items ? items[symbol] : null, symbol);
                linerLayout.addView(item);
                setItemBackground(item);
            }
            llVariableGroup.addView(linerLayout);
        }
        // Installs the frame as the window content and applies the computed size.
        initWindowView(viewParent);
    }

    /**
     * Builds the strip body: one 56dp row per icon with 5dp padding, each followed by a divider.
     * The height budget counts 56dp plus twice the padding per row and is capped at maxHeight. For
     * example, at density 3 five rows need 5 × 198 = 990px, which a 1920px-tall screen caps at
     * 960.
     */
    private void initStripView() {
        confirmParm(MAX_STRIP_ITEM);
        llVariableGroup.removeAllViews();
        int height = dip2px(context, 56);
        int padding = dip2px(context, 5);
        int temp = height + padding * 2;
        temp *= icons.length;
        if (temp >= maxHeight) {
            realHeight = maxHeight;
        } else {
            realHeight = temp;
        }
        for (int i = 0; i < icons.length; i++) {
            RelativeLayout rl = (RelativeLayout) inflater.inflate(R.layout.custom_slid_dialog_item, null);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, height);
            // Only the row at selectIcon is marked selected; the -1 passed by setStripItems
            // selects none.
            if (i == selectIcon) {
                rl.setSelected(true);
            }
            rl.setPadding(padding, padding, padding, padding);
            ImageView iv = (ImageView) rl.findViewById(R.id.iv_dialog_item_icon);
            TextView tv = (TextView) rl.findViewById(R.id.tv_dialog_item);
            // Positions the icon and text for stripItemStyle before any content is filled in.
            setStripItemStyle(iv, tv);

            iv.setImageResource(icons[i]);
            if (imgFilterColor != DEF_NOT_SET) {
                iv.setColorFilter(imgFilterColor);
            }
            if (null != items && null != items[i]) {
                tv.setText(items[i]);
                if (stripTextSize != DEF_NOT_SET) {
                    // Uses the single-argument setTextSize, so stripTextSize is taken in sp.
                    tv.setTextSize(stripTextSize);
                }
                if (textColor != DEF_NOT_SET) {
                    tv.setTextColor(textColor);
                }
            }
            rl.setLayoutParams(params);
            // An unlabeled row shows only its icon and is not clickable.
            if (null != items && null != items[i]) {
                setItemButtomOnclick(rl, this, items[i], i);
            }
            setItemBackground(rl);
            setItemTextColor_(tv);
            llVariableGroup.addView(rl);
            // Unlike stripDialogSupport, a divider follows every row here, including the last one.
            addHorizontalLine(llVariableGroup);
        }
        initWindowView(viewParent);
    }

    /**
     * Makes view the window content and sizes the window. Width is MATCH_PARENT when isFullWhith
     * is set and realWidth otherwise; height is always realHeight. Only show() reaches this, so
     * sizes changed afterwards take effect at the next show().
     */
    private void initWindowView(View view) {
        window.setContentView(view);
        WindowManager.LayoutParams lp = window.getAttributes();
        if (isFullWhith) {
            lp.width = android.view.ViewGroup.LayoutParams.MATCH_PARENT;
        } else {
            lp.width = realWidth;
        }
        lp.height = realHeight;
        window.setAttributes(lp);
    }

    /**
     * Plain bottom dialog with a white background. dialog_text_grayer is used for the title,
     * dividers, icon tint and labels, and the dialog can be cancelled by back or by a touch
     * outside it.
     */
    public static CustomSlidDialog itemMenuDialogDefult(Activity context) {
        CustomSlidDialog dialog = new CustomSlidDialog(context);
        int textColor = context.getResources().getColor(R.color.dialog_text_grayer);
        dialog.setTitleTextColor(textColor);
        dialog.setLineColor(textColor);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setImageFilterColor(textColor);
        dialog.setDialogBackgound(context.getResources().getDrawable(R.color.white));
        dialog.setItemTextColor(textColor);
        dialog.setCancelable(true);
        return dialog;
    }

    /**
     * Confirmation for leaving a custom rule. Ok calls LinkageManager.finishCustomRule with
     * configRid, finishes the calling activity and then dismisses; cancel only dismisses. The
     * window is four 56dp bars tall.
     */
    public static CustomSlidDialog msgCuslinkExitDialog(final Activity mContext, final Long configRid) {
        final CustomSlidDialog customSlidDialog = msgDialog(mContext);
        Resources res = mContext.getResources();
        customSlidDialog.setDialogBackgound(res.getDrawable(R.drawable.shape_corner_white));
        customSlidDialog.setTitle(R.string.cuslink_exit_title);
        customSlidDialog.setTitleTextColor(res.getColor(R.color.black));
        customSlidDialog.setTitleLineColor(res.getColor(R.color.white));

        customSlidDialog.setMsg(mContext.getString(R.string.cuslink_exit_info));
        customSlidDialog.setDialogRealHeight(4 * ScreenUtil.dp2px(mContext, 56));

        customSlidDialog.setPositiveButtonTextColor(res.getColorStateList(R.color.selector_text_red_or_gray));
        customSlidDialog.setPositiveButtonBg(R.drawable.selector_rect_corner_right);
        customSlidDialog.setPositiveButton(res.getString(R.string.common_ok), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LinkageManager.getInstance().finishCustomRule(configRid);
                mContext.finish();
                customSlidDialog.dismiss();
            }
        });
        customSlidDialog.setNegativeButtonTextColor(res.getColorStateList(R.color.selector_text_gray_or_dark));
        customSlidDialog.setNegativeButtonBg(R.drawable.selector_rect_corner_left);
        customSlidDialog.setNegativeButton(res.getString(R.string.common_cancle), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                customSlidDialog.dismiss();
            }
        });
        return customSlidDialog;
    }


    /**
     * Message dialog in the shared gray style. dialog_text_gray colors the text, buttons, title
     * and dividers. The title uses text_size_big converted from px to sp with a 2px title line,
     * the background is a white rounded shape, and ok and cancel get bottom-rounded backgrounds.
     * Callers that show both buttons replace those with left and right shapes.
     */
    public static CustomSlidDialog msgDefualtDialog(Activity context) {
        CustomSlidDialog dialog = msgDialog(context);
        Resources resources = context.getResources();
        int textColor = resources.getColor(R.color.dialog_text_gray);
        float size = (float) resources.getDimensionPixelSize(R.dimen.text_size_big);
        // Assigned directly, so any strip or grid rows built later also use this color.
        dialog.textColor = textColor;
        dialog.setButtonTextColor(textColor);
        dialog.setTitleTextColor(textColor);
        dialog.setLineColor(textColor);
        dialog.setCancelable(true);
        dialog.setTitleSize(ScreenUtil.px2sp(context, size), 2);
        dialog.setDialogBackgound(resources.getDrawable(R.drawable.shape_corner_white));
        dialog.setPositiveButtonBg(R.drawable.selector_rect_corner_bottom);
        dialog.setNegativeButtonBg(R.drawable.selector_rect_corner_bottom);
        return dialog;
    }

    /**
     * Reboot confirmation for the device behind handle. The dialog is dismissed first, then
     * CLib.ClSlaveReboot runs. A return of 0 shows the reboot-ok toast; any other value is passed
     * to CLib.showRSErro.
     */
    public static CustomSlidDialog msgDevRebootDialog(final Activity context, final int handle, String title) {
        final Resources res = context.getResources();
        final CustomSlidDialog dialog = msgDefualtDialog(context);
        dialog.setMsg(res.getString(R.string.slave_reboot_sure));
        dialog.setTitle(title);
        dialog.setPositiveButton(res.getString(R.string.slave_reboot_reboot), new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                dialog.dismiss();
                int retV = CLib.ClSlaveReboot(handle);
                if (retV == 0) {
                    AlertToast.showAlert(context, res.getString(R.string.sys_dev_reroot_ok));
                } else {
                    CLib.showRSErro(context, retV);
                }

            }
        });
        dialog.setNegativeButton(res.getString(R.string.slave_reboot_cancel), new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                dialog.dismiss();
            }
        });
        dialog.setPositiveButtonTextColor(res.getColorStateList(R.color.selector_text_red_or_gray));
        dialog.setPositiveButtonBg(R.drawable.selector_rect_corner_right);
        dialog.setNegativeButtonTextColor(res.getColorStateList(R.color.selector_text_gray_or_dark));
        dialog.setNegativeButtonBg(R.drawable.selector_rect_corner_left);
        return dialog;
    }

    /**
     * Centered dialog whose body is one TextView, kept in tvMsg, that is 48dp tall with 10dp
     * margins; setMsgHeight lets it wrap its text instead. The window is three 64dp bars tall.
     */
    public static CustomSlidDialog msgDialog(Activity context) {
        CustomSlidDialog msgDialog = new CustomSlidDialog(context, R.style.CustomCenterDialogStyle);
        msgDialog.window.setGravity(Gravity.NO_GRAVITY);
        int margin = dip2px(context, 10);
        int padding = dip2px(context, 5);
        TextView tvMsg = new TextView(context);
        LinearLayout.LayoutParams etParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, dip2px(context, 48));
        etParams.gravity = Gravity.CENTER;
        LinearLayout.LayoutParams squareParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        squareParams.gravity = Gravity.CENTER;
        etParams.setMargins(margin, margin, margin, margin);
        tvMsg.setLayoutParams(etParams);
        tvMsg.setGravity(Gravity.CENTER);
        tvMsg.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.font_defualt));
        tvMsg.setPadding(margin, padding, padding, padding);
        msgDialog.tvMsg = tvMsg;
        msgDialog.llVariableGroup.addView(tvMsg);
        msgDialog.llVariableGroup.setLayoutParams(squareParams);
        msgDialog.realHeight = dip2px(context, 64) * 3;
        return msgDialog;
    }

    /**
     * Same as msgDialog, but the message wraps its text and the window is 3 × 75dp tall. The width
     * is the guide screen width minus 28dp, because dip2px(56) is halved before it is subtracted.
     */
    public static CustomSlidDialog msgDialogBig(final Activity context) {
        CustomSlidDialog msgDialog = new CustomSlidDialog(context, R.style.CustomCenterDialogStyle);
        msgDialog.window.setGravity(Gravity.NO_GRAVITY);
        int margin = dip2px(context, 10);
        int padding = dip2px(context, 5);
        TextView tvMsg = new TextView(context);
        LinearLayout.LayoutParams etParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        etParams.gravity = Gravity.CENTER;
        LinearLayout.LayoutParams squareParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        squareParams.gravity = Gravity.CENTER;
        etParams.setMargins(margin, margin, margin, margin);
        tvMsg.setLayoutParams(etParams);
        tvMsg.setGravity(Gravity.CENTER);
        tvMsg.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.font_defualt));
        tvMsg.setPadding(margin, padding, padding, padding);
        msgDialog.tvMsg = tvMsg;
        msgDialog.llVariableGroup.addView(tvMsg);
        msgDialog.llVariableGroup.setLayoutParams(squareParams);
        msgDialog.realHeight = dip2px(context, 75) * 3;
        msgDialog.realWidth = MyUtils.getGuideScreenWidth() - dip2px(context, 56) / 2;
        return msgDialog;
    }

    /**
     * Notice that the app version is too low. The [@] placeholder in the message resource is
     * replaced by the app name, and the single button only dismisses.
     */
    public static CustomSlidDialog msgLinkNotReadyDialog(Activity context) {
        final CustomSlidDialog dialog = msgDialog(context);
        Resources resource = context.getResources();
        dialog.setDialogBackgound(resource.getDrawable(R.drawable.shape_corner_white));
        dialog.setTitle(R.string.linage_msg_notice);
        dialog.setTitleTextColor(resource.getColor(R.color.black));
        dialog.setTitleLineColor(resource.getColor(R.color.white));

        String str = context.getString(R.string.linage_app_version_low_tip);
        String finalStr = str.replace("[@]", context.getString(R.string.app_name));
        dialog.setMsg(finalStr);
        dialog.setDialogRealHeight(4 * ScreenUtil.dp2px(context, 56));

        dialog.setPositiveButtonBg(R.drawable.selector_rect_corner_bottom);
        dialog.setPositiveButton(resource.getString(R.string.linage_msg_dialog_i_know), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        return dialog;
    }

    /**
     * Logout confirmation. Ok saves all user info, then asks ActivityManagement to exit the app,
     * then dismisses; cancel only dismisses.
     */
    public static CustomSlidDialog msgQuitDialog(final Activity context) {
        Resources res = context.getResources();
        final CustomSlidDialog dialog = msgDefualtDialog(context);
        dialog.setMsg(res.getString(R.string.v3_logout_remind));
        dialog.setTitle(context.getString(R.string.kind_remind));
        dialog.setPositiveButton(res.getString(R.string.sys_dev_exit_ok), new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                UserManager.sharedUserManager().saveAllUserInfo(context);
                ActivityManagement.getInstance().AppExit(context, false);
                dialog.dismiss();
            }
        });
        dialog.setPositiveButtonTextColor(res.getColorStateList(R.color.selector_text_red_or_gray));
        dialog.setPositiveButtonBg(R.drawable.selector_rect_corner_right);
        dialog.setNegativeButton(res.getString(R.string.common_cancle), new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                dialog.dismiss();
            }
        });
        dialog.setNegativeButtonTextColor(res.getColorStateList(R.color.selector_text_gray_or_dark));
        dialog.setNegativeButtonBg(R.drawable.selector_rect_corner_left);
        return dialog;
    }

    /**
     * Confirmation for one RF slave identified by slaveSn, which appears formatted as the title.
     * On ok the dialog closes and CLib.ClRFGwSmapleCtrl runs action through gwhandle on a
     * one-element serial list. A return of 0 shows the reboot-ok toast for action 2, the close-ok
     * toast for action 1 and nothing for other actions; a non-zero return goes to CLib.showRSErro.
     */
    public static CustomSlidDialog msgRfDevAbilityDialog(final Activity context,
                                                         final int gwhandle,
                                                         final byte action,
                                                         final long slaveSn,
                                                         String msg,
                                                         String positiveButton) {
        final Resources res = context.getResources();
        final CustomSlidDialog dialog = msgDefualtDialog(context);
        dialog.setMsg(msg);
        dialog.setTitle(MyUtils.formatSnShow(Long.valueOf(slaveSn)));
        dialog.setPositiveButton(positiveButton, new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                dialog.dismiss();
                long[] snsList = {slaveSn};
                int ret = CLib.ClRFGwSmapleCtrl(gwhandle, action, snsList);
                Log.d("DEBUG", "ret =" + ret + ", action = " + (int) action + ", slaveSn = " + slaveSn);
                if (ret == 0) {
                    if (2 == action) {
                        AlertToast.showAlert(context, res.getString(R.string.sys_dev_reroot_ok));
                    } else if (1 == action) {
                        AlertToast.showAlert(context, res.getString(R.string.sys_dev_close_ok));
                    }
                } else {
                    CLib.showRSErro(context, ret);
                }

            }
        });
        dialog.setNegativeButton(res.getString(R.string.slave_reboot_cancel), new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                dialog.dismiss();
            }
        });
        dialog.setPositiveButtonTextColor(res.getColorStateList(R.color.selector_text_red_or_gray));
        dialog.setPositiveButtonBg(R.drawable.selector_rect_corner_right);
        dialog.setNegativeButtonTextColor(res.getColorStateList(R.color.selector_text_gray_or_dark));
        dialog.setNegativeButtonBg(R.drawable.selector_rect_corner_left);
        return dialog;
    }

    /**
     * Runs from show() before the window appears. It applies the title line color and picks bottom
     * button corners by visibility. It then builds strip or grid rows, both of which force full
     * width, or, for plain content, installs the frame with realWidth defaulting to WRAP_CONTENT
     * when no factory set it.
     */
    private void prepareShowRes() {
        setLineColor_();
        setBottomBtnBg();
        switch (isStripItem) {
            case STRIP_DIALOG:
                realWidth = android.view.ViewGroup.LayoutParams.MATCH_PARENT;
                initStripView();
                break;
            case GRID_DIALOG:
                realWidth = android.view.ViewGroup.LayoutParams.MATCH_PARENT;
                initIconView();
                break;
            default:
                if (realWidth == 0) {
                    realWidth = ViewGroup.LayoutParams.WRAP_CONTENT;
                }
                initWindowView(viewParent);
                break;
        }
    }

    /**
     * Rounds the outer corners of whichever bottom buttons are visible. For example, with cancel
     * and ok showing, cancel gets the left shape and ok the right. A lone button gets the bottom
     * shape, and no visible button means no change. Backgrounds set earlier through the Bg setters
     * are overwritten for every button a matching case touches.
     */
    private void setBottomBtnBg() {

        Button btn_cancel = (Button) llStatGroup.findViewById(R.id.custom_dialog_btn_cancle);
        Button btn_center = (Button) llStatGroup.findViewById(R.id.custom_dialog_btn_center);
        Button btn_ok = (Button) llStatGroup.findViewById(R.id.custom_dialog_btn_ok);
        boolean visible_cancel = btn_cancel.getVisibility() == View.VISIBLE;
        boolean visible_center = btn_center.getVisibility() == View.VISIBLE;
        boolean visible_ok = btn_ok.getVisibility() == View.VISIBLE;
        if (visible_cancel && visible_center && visible_ok) {
            btn_cancel.setBackgroundResource(R.drawable.selector_rect_corner_left);
            btn_center.setBackgroundResource(R.drawable.selector_rect_corner_none);
            btn_ok.setBackgroundResource(R.drawable.selector_rect_corner_right);
        } else if (visible_cancel && visible_center && !visible_ok) {
            btn_cancel.setBackgroundResource(R.drawable.selector_rect_corner_left);
            btn_center.setBackgroundResource(R.drawable.selector_rect_corner_right);
        } else if (visible_cancel && !visible_center && visible_ok) {
            btn_cancel.setBackgroundResource(R.drawable.selector_rect_corner_left);
            btn_ok.setBackgroundResource(R.drawable.selector_rect_corner_right);
        } else if (!visible_cancel && visible_center && visible_ok) {
            btn_center.setBackgroundResource(R.drawable.selector_rect_corner_left);
            btn_ok.setBackgroundResource(R.drawable.selector_rect_corner_right);
        } else if (visible_cancel && !visible_center && !visible_ok) {
            btn_cancel.setBackgroundResource(R.drawable.selector_rect_corner_bottom);
        } else if (!visible_cancel && visible_center && !visible_ok) {
            btn_center.setBackgroundResource(R.drawable.selector_rect_corner_bottom);
        } else if (!visible_cancel && !visible_center && visible_ok) {
            btn_ok.setBackgroundResource(R.drawable.selector_rect_corner_bottom);
        }

    }

    /**
     * Applies itemSelector only when one was set; otherwise the inflated background stays.
     */
    private void setItemBackground(View item) {
        if (itemSelector != DEF_NOT_SET) {
            item.setBackgroundResource(itemSelector);
        }
    }

    /**
     * Installs the click handler that reports str and index i. The icons array is read from the
     * field at click time, so the order listener gets the icon id from whatever array is current
     * then.
     */
    private void setItemButtomOnclick(View item,
                                      final CustomSlidDialog custom_dialog,
                                      final String str, final int i) {
        item.setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (null != listener) {
                    listener.onItemClick(custom_dialog, str, i);
                } else if (orderItemOnClickListener != null) {
                    orderItemOnClickListener.onItemClick(custom_dialog, icons[i], i);
                }
            }
        });
    }

    /**
     * Leaves the layout's text color when no item color was set.
     */
    private void setItemTextColor_(TextView text) {
        if (textColor != DEF_NOT_SET) {
            text.setTextColor(textColor);
        }
    }

    /**
     * The title line color is applied at show time and keeps the layout default when it was never
     * set.
     */
    private void setLineColor_() {
        if (titleLineColor != DEF_NOT_SET) {
            llStatGroup.findViewById(R.id.iv_line_title).setBackgroundColor(titleLineColor);
        }
    }

    /**
     * Replaces the icon and text layout params for non-default styles. CENTER_ALIGN wraps the icon
     * and shifts it to half the screen width minus 88dp, with the text placed 4dp to its right;
     * for example, 540 − 264 = 276px on a 1080px screen at density 3. The other two named styles
     * stretch the icon to the left of ll_center. Unrecognised style values do the same and also
     * center the text.
     */
    private void setStripItemStyle(ImageView iv, TextView tv) {
        if (stripItemStyle != STRIP_STYLE_DEFAULT) {
            RelativeLayout.LayoutParams ivParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT);
            int textGgravity = Gravity.CENTER_VERTICAL;
            switch (stripItemStyle) {
                case STRIP_STYLE_CENTER_ALIGN:
                    int screen_width = ScreenUtil.getScreenWidth();
                    ivParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                            RelativeLayout.LayoutParams.MATCH_PARENT);
                    ivParams.leftMargin = screen_width / 2 - ScreenUtil.dp2px(CLibApplication.getAppContext(), 88);
                    RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                            RelativeLayout.LayoutParams.MATCH_PARENT);
                    textParams.addRule(RelativeLayout.RIGHT_OF, R.id.iv_dialog_item_icon);
                    textParams.leftMargin = ScreenUtil.dp2px(CLibApplication.getAppContext(), 4);
                    tv.setLayoutParams(textParams);
                    break;
                case STRIP_STYLE_JUSTIFY_ALIGN:
                    ivParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                            RelativeLayout.LayoutParams.MATCH_PARENT);
                    ivParams.addRule(RelativeLayout.LEFT_OF, R.id.ll_center);
                    break;
                case STRIP_STYLE_TEXT_VERTICAL_CENTER_ALIGN:
                    ivParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                            RelativeLayout.LayoutParams.MATCH_PARENT);
                    ivParams.addRule(RelativeLayout.LEFT_OF, R.id.ll_center);
                    break;
                default:
                    ivParams.addRule(RelativeLayout.LEFT_OF, R.id.ll_center);
                    textGgravity = Gravity.CENTER;
                    break;
            }
            iv.setLayoutParams(ivParams);
            tv.setGravity(textGgravity);
        }
    }

    /**
     * Gives the week picker a white background, gray pressed selectors on the ok and cancel
     * containers and main_color text for ok and cancel. The eight day buttons get gray backgrounds
     * with a white-or-black text state list.
     */
    private static void setWeekSelectorWhiteStyle(View v, Activity context) {
        v.setBackgroundColor(context.getResources().getColor(R.color.white));
        ((RelativeLayout) v.findViewById(R.id.cancel_container)).setBackgroundResource(R.drawable.selector_rect_press_gray);
        ((TextView) v.findViewById(R.id.bt_cancel)).setTextColor(context.getResources().getColor(R.color.main_color));
        ((RelativeLayout) v.findViewById(R.id.ok_container)).setBackgroundResource(R.drawable.selector_rect_press_gray);
        ((TextView) v.findViewById(R.id.bt_ok)).setTextColor(context.getResources().getColor(R.color.main_color));

        int[] weekBts = new int[]{
                R.id.bt_sun, R.id.bt_mon, R.id.bt_tues, R.id.bt_wed, R.id.bt_thur, R.id.bt_fri, R.id.bt_sat, R.id.bt_all_day,
        };
        for (int btId : weekBts) {
            ((Button) v.findViewById(btId)).setBackgroundResource(R.drawable.week_bt_bg_gray);
            ColorStateList colorStateList = context.getResources().getColorStateList(R.color.color_state_white_or_black);
            ((Button) v.findViewById(btId)).setTextColor(colorStateList);
            if (btId == R.id.bt_all_day && LanguageManager.getInstance().
                    isLanguage(LanguageManager.LanguageId.LANG_PL)) {
                ((Button) v.findViewById(btId)).setTextSize(TypedValue.COMPLEX_UNIT_SP, 8);
            }
        }
    }

    /**
     * Shows at once a one-button notice with the linkage_if_max title and tips text, the big title
     * size and the default message size; the button only dismisses.
     */
    @Deprecated
    public static void showIfTriggerMaxDialog(final Activity activity, boolean isIf, int maxCount) {
        String tipStr = activity.getString(R.string.linkage_if_max_tips);
        float size = (float) activity.getResources().getDimensionPixelSize(R.dimen.text_size_big);
        final CustomSlidDialog cDialog = msgDialog(activity);
        cDialog.setCancelable(true);
        cDialog.setTitle(activity.getString(R.string.linkage_if_max_title));
        cDialog.setTitleSize(ScreenUtil.px2sp(activity, size), 2);
        cDialog.setMsgSize(ScreenUtil.px2sp(activity,
                activity.getResources().getDimensionPixelSize(R.dimen.text_size_default)));
        cDialog.setMsg(tipStr);
        cDialog.setPositiveButtonBg(R.drawable.selector_rect_corner_bottom);
        cDialog.setPositiveButton(activity.getString(R.string.common_ok), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cDialog.dismiss();
            }
        });
        cDialog.show();
    }

    /**
     * Builds a full-width bottom list of 18sp text rows, one 56dp row per item, with dividers only
     * between rows; realHeight is items × 56dp. It returns null and logs an error when items is
     * null or empty, so callers must check the result. isStripItem stays 0, so show() installs
     * these rows unchanged.
     */
    public static CustomSlidDialog stripDialogSupport(Activity context, String[] items,
                                                      int bgColor,
                                                      int textColor) {
        CustomSlidDialog dialog = null;
        if (null != items && items.length >= 1) {
            dialog = new CustomSlidDialog(context);
            int oneHeight = MyUtils.dip2px(context, 56);
            int commonHeight = items.length * oneHeight;
            dialog.setDialogBackgound(new ColorDrawable(bgColor));
            dialog.realHeight = commonHeight;
            dialog.realWidth = android.view.ViewGroup.LayoutParams.MATCH_PARENT;
            for (int i = 0; i < items.length; i++) {
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                        android.view.ViewGroup.LayoutParams.MATCH_PARENT, oneHeight);
                layoutParams.gravity = Gravity.CENTER;
                TextView text = new TextView(context);
                text.setText(items[i]);
                text.setTextColor(textColor);
                text.setLayoutParams(layoutParams);
                float size = (float) 18;
                text.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
                text.setGravity(Gravity.CENTER);
                dialog.setItemButtomOnclick(text, dialog, items[i], i);
                AppStyleManager.setListItemClickSelectorStyle(context, text);
                dialog.llVariableGroup.addView(text);
                if (i != items.length - 1) {
                    dialog.addHorizontalLine(dialog.llVariableGroup);
                }
            }
        } else {
            Log.e("CustomSlidDialog", "items is empty");
        }
        return dialog;
    }

    /**
     * Centered container for a caller's view. Both groups get no background, the bottom line is
     * hidden, and realHeight comes straight from the caller.
     */
    public static CustomSlidDialog viewDialog(Activity context, View view, int realHeight) {
        CustomSlidDialog dialog = new CustomSlidDialog(context, R.style.CustomCenterDialogStyle);
        dialog.window.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        linearLayoutParams.gravity = Gravity.CENTER;

        dialog.llVariableGroup.setBackgroundDrawable(null);
        dialog.llStatGroup.setBackgroundDrawable(null);

        dialog.llStatGroup.findViewById(R.id.iv_line_bottom).setVisibility(View.GONE);

        dialog.llVariableGroup.addView(view);
        dialog.llVariableGroup.setLayoutParams(linearLayoutParams);
        dialog.realHeight = realHeight;

        return dialog;
    }

    /**
     * Full-width bottom week dialog, 400dp tall, that the back key cannot cancel; callers add the
     * picker body themselves.
     */
    public static CustomSlidDialog weekDefaultSelectDialog(Activity context) {
        CustomSlidDialog dialog = new CustomSlidDialog(context, R.style.CustomCenterDialogStyle);
        dialog.setDialogGravity(Gravity.BOTTOM, true);
        LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        linearLayoutParams.gravity = Gravity.CENTER;
        dialog.llVariableGroup.setLayoutParams(linearLayoutParams);
        dialog.realHeight = ScreenUtil.dp2px(context, 400);
        dialog.setTitle(context.getString(R.string.timer_week_select));
        dialog.setCancelable(false);
        return dialog;
    }

    /**
     * Full-width bottom week dialog, 400dp tall, titled and tinted for the week picker with both
     * divider lines hidden; ShowWhiteWeekDialog restyles it afterwards.
     */
    public static CustomSlidDialog weekSelectDialog(Activity context) {
        CustomSlidDialog dialog = new CustomSlidDialog(context, R.style.CustomCenterDialogStyle);
        dialog.setDialogGravity(Gravity.BOTTOM, true);
        LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        linearLayoutParams.gravity = Gravity.CENTER;
        dialog.llVariableGroup.setLayoutParams(linearLayoutParams);
        dialog.realHeight = ScreenUtil.dp2px(context, 400);
        dialog.setTitle(context.getString(R.string.timer_week_select));
        dialog.setTitleTextColor(context.getResources().getColor(R.color.timer_edit_trans_white));
        dialog.setTitleBackgroundColor(context.getResources().getColor(R.color.timer_week_dialog_title_bg));
        dialog.llStatGroup.findViewById(R.id.iv_line_bottom).setVisibility(View.GONE);
        dialog.llStatGroup.findViewById(R.id.iv_line_title).setVisibility(View.GONE);
        return dialog;
    }

    /**
     * Like customWheelDialog, but takes the local WheelViewDialogAttach. Only
     * initWheelVisibleItems sets wheelGroupHeight, so that call has to come before this one or the
     * body height is 0.
     */
    public static CustomSlidDialog wheelDialog(BaseActivity context, WheelViewDialogAttach attach) {
        CustomSlidDialog wheelDialog = new CustomSlidDialog(context, R.style.CustomCenterDialogStyle);
        wheelDialog.window.setGravity(Gravity.NO_GRAVITY);
        LinearLayout.LayoutParams wheelGroupLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, attach.wheelGroupHeight);
        attach.rootView.setLayoutParams(wheelGroupLayoutParams);

        LinearLayout.LayoutParams contentLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        contentLayoutParams.gravity = Gravity.CENTER;
        wheelDialog.llVariableGroup.addView(attach.rootView);
        wheelDialog.llVariableGroup.setLayoutParams(contentLayoutParams);
        wheelDialog.realHeight = dip2px(context, 56) * 2 + attach.wheelGroupHeight;
        return wheelDialog;
    }

    /**
     * Has no effect unless the dialog came from editDialog.
     */
    public void addEditTextWatcher(TextWatcher mTextWatcher) {
        if (etSingle != null) {
            etSingle.addTextChangedListener(mTextWatcher);
        }
    }

    public EditText getEditView() {
        return this.etSingle;
    }

    /**
     * Returns the current input text, or null when the dialog has no edit box.
     */
    public String getTypeString() {
        return (etSingle != null ? etSingle.getText().toString() : null);
    }

    /**
     * Adds a watcher that strips newlines and enforces maxLength. It walks backwards from the end,
     * removes the last newline it finds and hides the keyboard. Editing the Editable inside
     * afterTextChanged calls the watcher again, so pasted text with several newlines loses them
     * one call at a time. Text longer than maxLength is then cut to its first maxLength
     * characters; for example, 40 characters with the default 32 keep the first 32. Each call to
     * this method adds one more watcher.
     */
    public void initEditInputType() {
        if (etSingle != null) {
            etSingle.addTextChangedListener(new TextWatcher() {
                @Override
                public void afterTextChanged(Editable arg0) {
                    for (int i = arg0.length(); i > 0; i--) {
                        if (arg0.subSequence(i - 1, i).toString().equals("\n")) {
                            arg0.replace(i - 1, i, "");
                            hideSoftware(context);
                            break;
                        }
                    }
                    if (maxLength > 0
                            && arg0.length() > maxLength) {
                        // Clear and append also re-enter the watcher, which then finds the length
                        // within bounds and stops.
                        CharSequence charSequence = arg0.subSequence(0, maxLength);
                        arg0.clear();
                        arg0.append(charSequence);
                    }
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }
            });
        }
    }

    /**
     * Applies one color to all three bottom buttons, whether or not they are visible.
     */
    public void setButtonTextColor(int color) {
        ((Button) llStatGroup.findViewById(R.id.custom_dialog_btn_ok)).setTextColor(color);
        ((Button) llStatGroup.findViewById(R.id.custom_dialog_btn_cancle)).setTextColor(color);
        ((Button) llStatGroup.findViewById(R.id.custom_dialog_btn_center)).setTextColor(color);
    }

    public void setButtonTextColor(ColorStateList color) {
        ((Button) llStatGroup.findViewById(R.id.custom_dialog_btn_ok)).setTextColor(color);
        ((Button) llStatGroup.findViewById(R.id.custom_dialog_btn_cancle)).setTextColor(color);
        ((Button) llStatGroup.findViewById(R.id.custom_dialog_btn_center)).setTextColor(color);
    }

    public void setButtonTopLineColor(int lineColor) {
        llStatGroup.findViewById(R.id.iv_line_bottom).setBackgroundColor(lineColor);
    }

    /**
     * A null text hides both the cancel button and the bottom divider line; a non-null text shows
     * them. The listener is replaced only when non-null, so passing null keeps the previous one.
     */
    public void setCancelButton(String text, View.OnClickListener listener) {
        Button btn = (Button) llStatGroup.findViewById(R.id.custom_dialog_btn_cancle);
        View v = llStatGroup.findViewById(R.id.iv_line_bottom);
        if (text == null) {
            btn.setVisibility(View.GONE);
            v.setVisibility(View.GONE);
        } else {
            btn.setVisibility(View.VISIBLE);
            v.setVisibility(View.VISIBLE);
            btn.setText(text);
        }
        if (null != listener) {
            btn.setOnClickListener(listener);
        }
    }

    public void setCancelButtonBackground(int resId) {
        llStatGroup.findViewById(R.id.custom_dialog_btn_cancle).setBackgroundResource(resId);
    }

    /**
     * setBackground needs API 16, so older devices fall back to the deprecated call.
     */
    public void setCancelButtonBackground(Drawable background) {
        if (Build.VERSION.SDK_INT < 16) {
            llStatGroup.findViewById(R.id.custom_dialog_btn_cancle).setBackgroundDrawable(background);
        } else {
            llStatGroup.findViewById(R.id.custom_dialog_btn_cancle).setBackground(background);
        }
    }

    public void setCancelButtonBackgroundColor(int color) {
        llStatGroup.findViewById(R.id.custom_dialog_btn_cancle).setBackgroundColor(color);
    }

    /**
     * Replaces the body's children with view, stretched to full width and centered. Unlike
     * Dialog.setContentView it leaves the window content alone; initWindowView installs that at
     * show().
     */
    @Override
    public void setContentView(View view) {
        llVariableGroup.removeAllViews();
        LinearLayout.LayoutParams contentParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        contentParams.gravity = Gravity.CENTER;
        view.setLayoutParams(contentParams);
        llVariableGroup.addView(view);
    }

    /**
     * Appends to the body without clearing it or touching the view's layout params.
     */
    public void setContentViewOnly(View view) {
        llVariableGroup.addView(view);
    }

    /**
     * Sets the frame group's background, which sits behind the title, body and buttons.
     */
    public void setDialogBackgound(Drawable background) {
        if (Build.VERSION.SDK_INT < 16) {
            llStatGroup.setBackgroundDrawable(background);
        } else {
            llStatGroup.setBackground(background);
        }
    }

    /**
     * Applies the gravity now and marks the window for full width, which initWindowView enforces
     * at show(). The height given to setLayout here is later replaced by realHeight.
     */
    public void setDialogGravity(int gravity, Boolean fullWhith) {
        this.window.setGravity(gravity);
        this.window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        this.isFullWhith = fullWhith;
    }

    /**
     * Overrides the height a factory computed; it takes effect at the next show().
     */
    public void setDialogRealHeight(int realHeight) {
        this.realHeight = realHeight;
    }

    public void setEditBg(Drawable drawable) {
        if (etSingle != null) {
            etSingle.setBackgroundDrawable(drawable);
        }
    }

    public void setEditHintText(CharSequence input) {
        if (etSingle != null) {
            etSingle.setHint(input);
        }
    }

    public void setEditInputType(int inputType) {
        if (etSingle != null) {
            etSingle.setInputType(inputType);
        }
    }

    /**
     * Read on every text change by the watcher that initEditInputType adds; without that watcher
     * it has no effect.
     */
    public void setEditMaxLength(int maxLength) {
        this.maxLength = maxLength;
    }

    /**
     * Applies the gray edit theme and installs the newline and length watcher; calling it twice
     * adds a second watcher.
     */
    public void setEditStyle() {
        int textColor = context.getResources().getColor(R.color.dialog_text_gray);
        setTitleTextColor(textColor);
        setButtonTextColor(textColor);
        setEditTextColor(textColor);
        setEditBg(context.getResources().getDrawable(R.drawable.edittext_bg_gray_line));
        initEditInputType();
        setCancelable(true);
        setLineColor(textColor);
        float size = (float) context.getResources().getDimensionPixelSize(R.dimen.text_size_big);
        setTitleSize(ScreenUtil.px2sp(context, size), 2);
        setDialogBackgound(context.getResources().getDrawable(R.color.white));
    }

    /**
     * Moves the cursor to the end of the new text when the stored text is Spannable.
     */
    public void setEditText(CharSequence input) {
        if (etSingle != null) {
            etSingle.setText(input);
            CharSequence text = etSingle.getText();
            if (text instanceof Spannable) {
                Spannable spanText = (Spannable) text;
                Selection.setSelection(spanText, text.length());
            }
        }
    }

    public void setEditTextColor(int color) {
        if (etSingle != null) {
            etSingle.setTextColor(color);
        }
    }

    public void setEditTextSize(int size) {
        if (etSingle != null) {
            etSingle.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
        }
    }

    /**
     * Masks the characters through a transformation method and leaves the input type unchanged.
     */
    public void setHidePassword() {
        if (etSingle != null) {
            etSingle.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
    }

    /**
     * Switches the dialog to grid mode; the arrays are checked and the rows built only at show().
     */
    public void setIconItems(String[] items, int[] icons, CustomSlidDialogItemOnClickListener listener) {
        this.items = items;
        this.icons = icons;
        this.listener = listener;
        this.isStripItem = GRID_DIALOG;
    }

    /**
     * Grid mode with the order listener, which receives icon ids instead of labels; a label
     * listener that is already set still takes precedence.
     */
    public void setIconItems(String[] items, int[] icons, CustomSlidDialogOrderItemOnClickListener listener) {
        this.items = items;
        this.icons = icons;
        this.orderItemOnClickListener = listener;
        this.isStripItem = GRID_DIALOG;
    }

    public void setImageFilterColor(int color) {
        this.imgFilterColor = color;
    }

    public void setItemClickSeletor(int sel) {
        this.itemSelector = sel;
    }

    public void setItemTextColor(int color) {
        this.textColor = color;
    }

    /**
     * Colors both the row dividers and the title line; setTitleLineColor changes only the title
     * line.
     */
    public void setLineColor(int color) {
        this.lineColor = color;
        this.titleLineColor = color;
    }

    /**
     * Works only on dialogs from msgDialog or msgDialogBig; a null message keeps the current text.
     */
    public void setMsg(CharSequence msg) {
        if (tvMsg != null) {
            if (msg != null) {
                tvMsg.setText(msg);
            }
        }
    }

    public void setMsgColor(int color) {
        if (tvMsg != null) {
            tvMsg.setTextColor(color);
        }
    }

    /**
     * Lets the message grow with its text instead of the fixed 48dp; it requires a dialog from
     * msgDialog or msgDialogBig.
     */
    public CustomSlidDialog setMsgHeight() {
        ViewGroup.LayoutParams etParams = tvMsg.getLayoutParams();
        etParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        tvMsg.setLayoutParams(etParams);
        return this;
    }

    public void setMsgSize(float size) {
        if (tvMsg != null) {
            tvMsg.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
        }
    }

    /**
     * Shows the cancel button with its text and listener. Which separator appears depends on the
     * buttons already visible at call time: the left one when the center button shows, otherwise
     * the right one when ok shows. Buttons added later set their own separators.
     */
    public void setNegativeButton(CharSequence text, android.view.View.OnClickListener listener) {
        if (llStatGroup.findViewById(R.id.custom_dialog_btn_center).getVisibility() == View.VISIBLE) {
            llStatGroup.findViewById(R.id.iv_line_bottom_center_l).setVisibility(View.VISIBLE);
        } else if (llStatGroup.findViewById(R.id.custom_dialog_btn_ok).getVisibility() == View.VISIBLE) {
            llStatGroup.findViewById(R.id.iv_line_bottom_center_r).setVisibility(View.VISIBLE);
        }
        Button btn = (Button) llStatGroup.findViewById(R.id.custom_dialog_btn_cancle);
        btn.setText(text);
        btn.setVisibility(View.VISIBLE);
        btn.setOnClickListener(listener);
    }

    public void setNegativeButtonBg(int background) {
        ((Button) llStatGroup.findViewById(R.id.custom_dialog_btn_cancle)).setBackground(context.getResources().getDrawable(background));
    }

    public void setNegativeButtonTextColor(int color) {
        ((Button) llStatGroup.findViewById(R.id.custom_dialog_btn_cancle)).setTextColor(color);
    }

    public void setNegativeButtonTextColor(ColorStateList color) {
        ((Button) llStatGroup.findViewById(R.id.custom_dialog_btn_cancle)).setTextColor(color);
    }

    /**
     * Shows the center button without a click listener and turns on the separators next to ok and
     * cancel when those are already visible.
     */
    public void setNeutralButton(CharSequence text) {
        if (llStatGroup.findViewById(R.id.custom_dialog_btn_ok).getVisibility() == View.VISIBLE)
            llStatGroup.findViewById(R.id.iv_line_bottom_center_r).setVisibility(View.VISIBLE);
        if (llStatGroup.findViewById(R.id.custom_dialog_btn_cancle).getVisibility() == View.VISIBLE)
            llStatGroup.findViewById(R.id.iv_line_bottom_center_l).setVisibility(View.VISIBLE);
        Button btn = (Button) llStatGroup.findViewById(R.id.custom_dialog_btn_center);
        btn.setText(text);
        btn.setVisibility(View.VISIBLE);
    }

    public void setNeutralButton(CharSequence text, android.view.View.OnClickListener listener) {
        if (llStatGroup.findViewById(R.id.custom_dialog_btn_ok).getVisibility() == View.VISIBLE)
            llStatGroup.findViewById(R.id.iv_line_bottom_center_r).setVisibility(View.VISIBLE);
        if (llStatGroup.findViewById(R.id.custom_dialog_btn_cancle).getVisibility() == View.VISIBLE)
            llStatGroup.findViewById(R.id.iv_line_bottom_center_l).setVisibility(View.VISIBLE);
        Button btn = (Button) llStatGroup.findViewById(R.id.custom_dialog_btn_center);
        btn.setText(text);
        btn.setVisibility(View.VISIBLE);
        btn.setOnClickListener(listener);
    }

    public void setNeutralButtonBg(int resId) {
        ((Button) llStatGroup.findViewById(R.id.custom_dialog_btn_center)).setBackground(context.getResources().getDrawable(resId));
    }

    public void setNeutralButtonTextColor(int color) {
        ((Button) llStatGroup.findViewById(R.id.custom_dialog_btn_center)).setTextColor(color);
    }

    public void setNeutralButtonTextColor(ColorStateList color) {
        ((Button) llStatGroup.findViewById(R.id.custom_dialog_btn_center)).setTextColor(color);
    }

    /**
     * Each click uses only one of the two listeners; see setItemButtomOnclick.
     */
    public void setOnItemClickListener(CustomSlidDialogItemOnClickListener listener) {
        this.listener = listener;
    }

    public void setOnItemClickListener(CustomSlidDialogOrderItemOnClickListener listener) {
        this.orderItemOnClickListener = listener;
    }

    /**
     * Shows ok with its text, a fixed text color and its listener; the right separator appears
     * when center or cancel is already visible.
     */
    public void setPositiveButton(CharSequence text, int color, android.view.View.OnClickListener listener) {
        if (llStatGroup.findViewById(R.id.custom_dialog_btn_center).getVisibility() == View.VISIBLE) {
            llStatGroup.findViewById(R.id.iv_line_bottom_center_r).setVisibility(View.VISIBLE);
        } else if (llStatGroup.findViewById(R.id.custom_dialog_btn_cancle).getVisibility() == View.VISIBLE) {
            llStatGroup.findViewById(R.id.iv_line_bottom_center_r).setVisibility(View.VISIBLE);
        }
        Button btn = (Button) llStatGroup.findViewById(R.id.custom_dialog_btn_ok);
        btn.setText(text);
        btn.setTextColor(color);
        btn.setVisibility(View.VISIBLE);
        btn.setOnClickListener(listener);
    }

    public void setPositiveButton(CharSequence text, android.view.View.OnClickListener listener) {
        if (llStatGroup.findViewById(R.id.custom_dialog_btn_center).getVisibility() == View.VISIBLE) {
            llStatGroup.findViewById(R.id.iv_line_bottom_center_r).setVisibility(View.VISIBLE);
        } else if (llStatGroup.findViewById(R.id.custom_dialog_btn_cancle).getVisibility() == View.VISIBLE) {
            llStatGroup.findViewById(R.id.iv_line_bottom_center_r).setVisibility(View.VISIBLE);
        }
        Button btn = (Button) llStatGroup.findViewById(R.id.custom_dialog_btn_ok);
        btn.setText(text);
        btn.setVisibility(View.VISIBLE);
        btn.setOnClickListener(listener);
    }

    public void setPositiveButtonBg(int background) {
        ((Button) llStatGroup.findViewById(R.id.custom_dialog_btn_ok)).setBackground(context.getResources().getDrawable((background)));
    }

    public void setPositiveButtonTextColor(int color) {
        ((Button) llStatGroup.findViewById(R.id.custom_dialog_btn_ok)).setTextColor(color);
    }

    public void setPositiveButtonTextColor(ColorStateList color) {
        ((Button) llStatGroup.findViewById(R.id.custom_dialog_btn_ok)).setTextColor(color);
    }

    /**
     * Switches to strip mode with row selectIcon highlighted; the arrays are validated and the
     * rows built at show().
     */
    public void setSelectedStripItems(String[] items,
                                      int[] icons,
                                      int selectIcon,
                                      CustomSlidDialogItemOnClickListener listener) {
        this.items = items;
        this.icons = icons;
        this.selectIcon = selectIcon;
        this.listener = listener;
        this.isStripItem = STRIP_DIALOG;
    }

    public void setStripItemStyle(int styleId) {
        this.stripItemStyle = styleId;
    }

    public void setStripItems(String[] items,
                              int[] icons,
                              CustomSlidDialogItemOnClickListener listener) {
        setSelectedStripItems(items, icons, -1, listener);
    }

    public void setStripTextSize(float textSize) {
        this.stripTextSize = textSize;
    }

    /**
     * Shows the title and its line with the resource text; a null text hides both.
     */
    @Override
    public void setTitle(int id) {
        TextView tv = (TextView) llStatGroup.findViewById(R.id.custom_dialog_btn_title);
        View v = llStatGroup.findViewById(R.id.iv_line_title);
        CharSequence content = context.getText(id);
        if (content == null) {
            tv.setVisibility(View.GONE);
            v.setVisibility(View.GONE);
        } else {
            v.setVisibility(View.VISIBLE);
            tv.setVisibility(View.VISIBLE);
            tv.setText(content);
        }
    }

    /**
     * A null title hides both the title and its line.
     */
    public void setTitle(String title) {
        TextView tv = (TextView) llStatGroup.findViewById(R.id.custom_dialog_btn_title);
        View v = llStatGroup.findViewById(R.id.iv_line_title);
        if (title == null) {
            tv.setVisibility(View.GONE);
            v.setVisibility(View.GONE);
        } else {
            v.setVisibility(View.VISIBLE);
            tv.setVisibility(View.VISIBLE);
            tv.setText(title);
        }
    }

    public void setTitleBackground(Drawable drawable) {
        if (Build.VERSION.SDK_INT < 16) {
            llStatGroup.findViewById(R.id.custom_dialog_btn_title).setBackgroundDrawable(drawable);
        } else {
            llStatGroup.findViewById(R.id.custom_dialog_btn_title).setBackground(drawable);
        }

    }

    public void setTitleBackgroundColor(int color) {
        llStatGroup.findViewById(R.id.custom_dialog_btn_title).setBackgroundColor(color);
    }

    public void setTitleLineColor(int color) {
        this.titleLineColor = color;
    }

    /**
     * size is in sp, because the single-argument setTextSize uses sp; callers convert from px
     * first. lineHeight is the title line height in px.
     */
    public void setTitleSize(float size, int lineHeight) {
        TextView tvTitle = (TextView) llStatGroup.findViewById(R.id.custom_dialog_btn_title);
        View lineView = llStatGroup.findViewById(R.id.iv_line_title);

        tvTitle.setTextSize(size);

        ViewGroup.LayoutParams params = lineView.getLayoutParams();
        params.height = lineHeight;
        lineView.setLayoutParams(params);
    }

    public void setTitleTextColor(int color) {
        ((TextView) llStatGroup.findViewById(R.id.custom_dialog_btn_title)).setTextColor(color);
    }

    /**
     * Builds and sizes the content before the window is shown, so every setter must run before
     * this. Repeated calls rebuild strip or grid rows, because those builders clear the body
     * first.
     */
    @Override
    public void show() {
        prepareShowRes();
        super.show();
    }


    /**
     * Item click callback that receives the row's label (null for unlabeled grid cells) and its
     * index.
     */
    public interface CustomSlidDialogItemOnClickListener {
        public void onItemClick(CustomSlidDialog dialog, String info, int which);
    }

    /**
     * Alternative item callback that receives the clicked icon's resource id and its index.
     */
    public interface CustomSlidDialogOrderItemOnClickListener {
        void onItemClick(CustomSlidDialog alertDialog, int iconId, int which);
    }

    /**
     * Year, month and day wheels inside a WheelViewDialogAttach. The day wheel's range is rebuilt
     * whenever any wheel changes, so it always matches the chosen month.
     */
    public static class DatePickerDialog {
        public WheelViewDialogAttach wheelDialogAttach;
        Context context;
        NumericWheelAdapter yearAdapter;
        NumericWheelAdapter monthAdapter;
        NumericWheelAdapter dayAdapter;

        public DatePickerDialog(Context context, ViewGroup parent) {
            this.context = context;
            wheelDialogAttach = new WheelViewDialogAttach(context, null);
        }

        /**
         * Recomputes the day range from the selected year and month: year index plus 1901, and the
         * month index as Calendar's zero-based month. Setting day 1 first keeps a current day such
         * as 31 from rolling the calendar into the next month. The old day is clamped; for
         * example, day 31 becomes 28 (index 27) when February 2023 is chosen.
         */
        private void updateDays(WheelView year, WheelView month, WheelView day) {
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.DAY_OF_MONTH, 1);
            calendar.set(Calendar.YEAR, year.getCurrentItems() + 1901);
            calendar.set(Calendar.MONTH, month.getCurrentItems());

            int maxDays = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
            dayAdapter = new NumericWheelAdapter(1, maxDays);
            day.setAdapter(dayAdapter);
            // Adapter positions are zero-based, so the selected day number is the index plus 1,
            // and it becomes an index again after clamping.
            int curDay = Math.min(maxDays, day.getCurrentItems() + 1);
            day.setCurrentItem(curDay - 1, true);
        }

        /**
         * Years run from 1901 to 2100, indexes 0 to 199. currentYear, currentMonth and currentDay
         * are calendar values, turned into indexes by subtracting 1901, 1 and 1; for example, 2024
         * becomes index 123. initWheelVisibleItems sizes the wheels and sets the wheelGroupHeight
         * that wheelDialog needs.
         */
        public void initDatePickerDialog(int currentYear, int currentMonth, int currentDay) {
            yearAdapter = new NumericWheelAdapter(1901, 2100);

            monthAdapter = new NumericWheelAdapter(1, 12);

            updateDays(wheelDialogAttach.wheel1, wheelDialogAttach.wheel2, wheelDialogAttach.wheel3);
            wheelDialogAttach.initWheelVisibleItems(5);

            wheelDialogAttach.wheel1.setVisibility(View.VISIBLE);
            wheelDialogAttach.wheel1.setCyclic(false);
            wheelDialogAttach.wheel1.setLabel(context.getString(R.string.date_year));
            wheelDialogAttach.wheel1.setAdapter(yearAdapter);
            wheelDialogAttach.wheel2.setVisibility(View.VISIBLE);
            wheelDialogAttach.wheel2.setCyclic(false);
            wheelDialogAttach.wheel2.setLabel(context.getString(R.string.date_moth));
            wheelDialogAttach.wheel2.setAdapter(monthAdapter);
            wheelDialogAttach.wheel3.setVisibility(View.VISIBLE);
            wheelDialogAttach.wheel3.setCyclic(false);
            wheelDialogAttach.wheel3.setLabel(context.getString(R.string.date_day));
            // Rebuilds the day adapter now that the year and month wheels have adapters.
            updateDays(wheelDialogAttach.wheel1, wheelDialogAttach.wheel2, wheelDialogAttach.wheel3);

            wheelDialogAttach.wheel1.setCurrentItem(currentYear - 1901);
            wheelDialogAttach.wheel2.setCurrentItem(currentMonth - 1);
            wheelDialogAttach.wheel3.setCurrentItem(currentDay - 1);
            // Runs again after the target date is set, so the day range and the clamp match that
            // month.
            updateDays(wheelDialogAttach.wheel1, wheelDialogAttach.wheel2, wheelDialogAttach.wheel3);

            // add listeners
            OnWheelChangedListener listener = new OnWheelChangedListener() {
                @Override
                public void onChanged(WheelView wheel, int oldValue, int newValue) {
                    updateDays(wheelDialogAttach.wheel1, wheelDialogAttach.wheel2, wheelDialogAttach.wheel3);
                }
            };
            // The same listener sits on all three wheels, so a day change also recomputes the
            // range, which leaves a valid day unchanged.
            wheelDialogAttach.wheel1.addChangingListener(listener);
            wheelDialogAttach.wheel2.addChangingListener(listener);
            wheelDialogAttach.wheel3.addChangingListener(listener);
        }
    }
    /**
     * Inflates the grid password layout and exposes its GridPasswordView; GridPwdViewDialog reads
     * rootView. With a non-null parent the layout is attached and inflate returns the parent
     * itself.
     */
    public static class GridPwdViewDialogUtil {
        private View rootView;
        public GridPasswordView pwdView;
        public GridPwdViewDialogUtil(Context context, ViewGroup parent) {
            this.rootView = LayoutInflater.from(context).inflate(R.layout.dialog_gridpwd_style, parent);
            this.pwdView = (GridPasswordView) this.rootView.findViewById(R.id.gpv_pwd);
        }
        /**
         * Returns the typed password, or null when the view was not found.
         */
        public String getPwdViewString() {
            return pwdView != null ? pwdView.getPassWord() : null;
        }
    }
    /**
     * Holds the views of the three-wheel layout for wheelDialog; wheelGroupHeight stays 0 until
     * initWheelVisibleItems runs.
     */
    public static class WheelViewDialogAttach {
        private View rootView;
        public LinearLayout containerView;
        public WheelView wheel1;
        public WheelView wheel2;
        public WheelView wheel3;
        public TextView centerView;
        public TextView wheelDesp;
        public TextView wheel1Desp;
        public TextView wheel2Desp;
        public TextView wheel3Desp;
        public int wheelGroupHeight;

        public WheelViewDialogAttach(Context context, ViewGroup parent) {
            rootView = LayoutInflater.from(context).inflate(R.layout.dialog_wheel_style, parent);

            containerView = (LinearLayout) rootView.findViewById(R.id.lil_wheel_container);
            wheel1 = (WheelView) rootView.findViewById(R.id.dialog_wheel1);
            wheel2 = (WheelView) rootView.findViewById(R.id.dialog_wheel2);
            wheel3 = (WheelView) rootView.findViewById(R.id.dialog_wheel3);
            centerView = (TextView) rootView.findViewById(R.id.dialog_center_txt);
            wheelDesp = (TextView) rootView.findViewById(R.id.wheel_desp);
            wheel1Desp = (TextView) rootView.findViewById(R.id.dialog_wheel1_desp);
            wheel2Desp = (TextView) rootView.findViewById(R.id.dialog_wheel2_desp);
            wheel3Desp = (TextView) rootView.findViewById(R.id.dialog_wheel3_desp);
        }

        /**
         * Sizes the container and wheels from dimension resources: one pair for 5 visible items
         * and another pair for any other count. It records the container height in
         * wheelGroupHeight and sets text and item height to wheelHeight / (visibleItems × 2); for
         * example, 500px with 5 items gives 50.
         */
        public void initWheelVisibleItems(int visibleItems) {
            int wheelContainerHeight, wheelHeight;
            if (visibleItems == 5) {
                wheelContainerHeight = wheel1.getResources().getDimensionPixelSize(R.dimen.wheel_dialog_container_height);
                wheelHeight = wheel1.getResources().getDimensionPixelSize(R.dimen.wheel_dialog_height);
            } else {
                wheelContainerHeight = wheel1.getResources().getDimensionPixelSize(R.dimen.wheel_dialog_container_thr_height);
                wheelHeight = wheel1.getResources().getDimensionPixelSize(R.dimen.wheel_dialog_thr_height);
            }
            wheelGroupHeight = wheelContainerHeight;
            ViewGroup.LayoutParams containerParams = containerView.getLayoutParams();
            containerParams.height = wheelContainerHeight;
            containerView.setLayoutParams(containerParams);

            ViewGroup.LayoutParams wheelParams1 = wheel1.getLayoutParams();
            wheelParams1.height = wheelHeight;
            wheel1.setLayoutParams(wheelParams1);
            ViewGroup.LayoutParams wheelParams2 = wheel2.getLayoutParams();
            wheelParams2.height = wheelHeight;
            wheel2.setLayoutParams(wheelParams2);
            ViewGroup.LayoutParams wheelParams3 = wheel3.getLayoutParams();
            wheelParams3.height = wheelHeight;
            wheel3.setLayoutParams(wheelParams3);

            // 重设WheelView文本的行高
            int textSize = wheelHeight / (visibleItems * 2);

            wheel1.setVisibleItems(visibleItems);
            wheel1.setTextSize(textSize);
            wheel1.setItemHeight(textSize);
            wheel1.SetTimerWheel(-1);
            wheel1.isNeedAdjust(true);
            wheel2.setVisibleItems(visibleItems);
            wheel2.setTextSize(textSize);
            wheel2.setItemHeight(textSize);
            wheel2.isNeedAdjust(true);
            wheel2.SetTimerWheel(-1);
            wheel3.setVisibleItems(visibleItems);
            wheel3.setTextSize(textSize);
            wheel3.setItemHeight(textSize);
            wheel3.isNeedAdjust(true);
            wheel3.SetTimerWheel(-1);

            // Posted so it runs after layout. The adapter is checked only then, so adapters set
            // right after this call, as initDatePickerDialog does, still count.
            wheel1.post(new Runnable() {
                @Override
                public void run() {
                    if (wheel1.getAdapter() != null) {
                        wheel1.scroll(0, 500);
                    }
                }
            });
            wheel2.post(new Runnable() {
                @Override
                public void run() {
                    if (wheel2.getAdapter() != null) {
                        wheel2.scroll(0, 500);
                    }
                }
            });
            wheel3.post(new Runnable() {
                @Override
                public void run() {
                    if (wheel3.getAdapter() != null) {
                        wheel3.scroll(0, 500);
                    }
                }
            });

        }

        public void setBackgroundColor(int color) {
            containerView.setBackgroundColor(color);
        }

        /**
         * Gives the container a weight sum of 2, so weighted children share it in proportion to
         * that total.
         */
        public void setFillFull(Context context) {
            containerView.setWeightSum(2);
        }
    }

    /**
     * Tags for the week picker buttons. Ordinals 0 to 6 match each day's bit in the week mask, and
     * the full order matches the weekBts array in ShowWhiteWeekDialog.
     */
    public enum WeekBtTags {
        WEEK_BT_SUN,
        WEEK_BT_MON,
        WEEK_BT_TUES,
        WEEK_BT_WED,
        WEEK_BT_THUR,
        WEEK_BT_FRI,
        WEEK_BT_SAT,
        WEEK_BT_ALL_DAY,
        WEEK_BT_OK,
        WEEK_BT_CANCEL
    }
}
