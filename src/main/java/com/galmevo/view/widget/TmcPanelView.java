/*
 * Shows a circular status panel: a centre temperature or status text, a mode label, room
 * temperature, humidity, a timer shortcut, a colour ring and a rotating ring. The constructor
 * inflates a fixed layout, inflates a centre-temperature layout chosen by a styleable attribute
 * into its container, and caches the child views. mEnable, set by setPanelStat, gates the ring
 * colour changes, the rotation and the auto-mode effect in setPanelMode. In that effect the panel
 * is hidden and the mode text faded in through AlphaAnimator, and a Handler runnable fades the
 * panel back after SF_RESTORE_DELAY_TIME. Temperatures passed to setTempValue are clamped to the
 * range from setTempRang.
 */
package com.galmevo.view.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmevo.base.R;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.view.custom.circlepanel.CirclePanelColorView;
import com.galmevo.view.custom.circlepanel.CircleRotateAnimView;
import com.galmevo.view.drawable.AlphaAnimator;
import com.galmevo.wukit.tools.system.SysUtils;

/**
 * 环形面板视图控件，显示温度、模式、湿度等信息。
 */
public class TmcPanelView extends FrameLayout {

    /**
     * Delay in milliseconds before mAnimRunner fades the panel back in after an auto-mode switch.
     */
    private final static int SF_RESTORE_DELAY_TIME = 3000;

    private TextView mTvRoomTemp; // 房间温度显示
    private TextView mTvTemp; // 中间温度显示
    private TextView mTvStat; // 中间状态文字
    private TextView mTvAnimMode; // 温度显示切换模式的模式文字，显示3秒后消失。
    private TextView mTvHum; // 湿度显示
    private TextView mTvMode; // 模式显示，如制冷、制热
    protected TextView mTvUnit; // 温度单位
    private TextView mTvShortcutTime; // 倒计时文字
    private ImageView mIvShortcutTime; // 倒计时图标
    private ImageView mIvHum; // 湿度图标
    protected ImageView mIvMore; // 更多图标显示
    private CircleRotateAnimView cpavAnimRotate; // 环形旋转view
    private CirclePanelColorView cpcvColorView; // 环形颜色变幻view

    private View mRelPanel; // panel布局, 用来做显示/隐藏动画
    private ViewGroup mVgTempMode; // 温度与模式显示容器

    private ViewGroup mVgRoomtemp; // 房间温度显示容器
    private ViewGroup mVgHum; // 湿度显示容器
    private ViewGroup mVgShortcut; // 快捷操作容器

    /** 温度可调范围，低于最低温度显示最低温度，高于最高温度显示最高温度. 设置为0则表示不限  */
    private float mMinTemp = 0f, mMaxTemp = 0f;

    /**  是否允许环形旋转动画 */
    private boolean mRotateAnimEnable = true;

    private ViewGroup mTempTextContainer;
    private AlphaAnimator mAlphaAnimator;
    /**
     * Bound to the looper of the thread that builds the view, so mAnimRunner runs on that thread.
     */
    private Handler mAnimHandler = new Handler();
    /**
     * False until setPanelStat(true, ...) is called.
     */
    private boolean mEnable;

    public TmcPanelView(@NonNull Context context) {
        this(context, null);
    }

    public TmcPanelView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TmcPanelView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    /**
     * 修正温度值。
     *
     * @param temp 温度值
     * @return 修正的温度值
     */
    private float getResetTemp(float temp) {
        // The range is unlimited only when both bounds are 0. A range such as 0 to 30 still
        // clamps.
        if (mMinTemp == mMaxTemp && mMinTemp == 0) {
            return temp;
        }

        // With a range of 16 to 30, an input of 10 gives 16, 35 gives 30, and 22 is returned
        // unchanged.
        if (temp < mMinTemp) {
            return mMinTemp;
        }

        if (temp > mMaxTemp) {
            return mMaxTemp;
        }

        return temp;
    }

    private void init(Context context, AttributeSet attrs) {
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.TmcPanelView);
        // The centre-temperature layout can be replaced with the layout_tempContent attribute;
        // without it the default panel-text layout is used. The TypedArray is recycled once this
        // id is read.
        int tempResId = ta.getResourceId(R.styleable.TmcPanelView_layout_tempContent, R.layout.bsvw_view_tmc_panel_text);
        ta.recycle();

        // 加载布局。
        LayoutInflater.from(context).inflate(R.layout.bsvw_view_tmc_panel, this);

        mTempTextContainer = (ViewGroup) findViewById(R.id.bsvw_rel_panel_temp);
        // Inflated before the lookups below, so views that this layout supplies can be found by
        // them.
        LayoutInflater.from(context).inflate(tempResId, mTempTextContainer);
        mVgTempMode = (ViewGroup) findViewById(R.id.bsvw_rel_panel_temp_mode);
        mAlphaAnimator = new AlphaAnimator();

        mTvAnimMode = (TextView) findViewById(R.id.bsvw_tv_anim_mode);
        mRelPanel = findViewById(R.id.bsvw_rel_panel);
        mVgRoomtemp = (ViewGroup) findViewById(R.id.bsvw_pll_roomtemp);
        mVgHum      = (ViewGroup) findViewById(R.id.bsvw_pll_hum);
        mTvRoomTemp = (TextView) findViewById(R.id.bsvw_tv_roomtemp);
        mIvHum      = (ImageView) findViewById(R.id.bsvw_iv_hum);
        mTvHum      = (TextView) findViewById(R.id.bsvw_tv_hum);
        mTvStat     = (TextView) findViewById(R.id.bsvw_tv_stat);
        mTvTemp     = (TextView) findViewById(R.id.bsvw_tv_temp);

        mTvMode = (TextView) findViewById(R.id.bsvw_tv_mode);
        mTvUnit = (TextView) findViewById(R.id.bsvw_tv_unit);
        mVgShortcut = (ViewGroup) findViewById(R.id.bsvw_pll_shortcut);
        mIvShortcutTime = (ImageView) findViewById(R.id.bsvw_iv_disp_timer);
        mTvShortcutTime = (TextView) findViewById(R.id.bsvw_tv_disp_timer);
        mIvMore = (ImageView) findViewById(R.id.bsvw_iv_disp_more);

        cpcvColorView = (CirclePanelColorView)findViewById(R.id.bsvw_circle_color);
        cpavAnimRotate = (CircleRotateAnimView)findViewById(R.id.bsvw_circle_rotate);

        setCenterUnit(UiUtils.TempHum.getTempUnit());
        // The panel starts disabled: the status text shows, the temperature group is hidden and
        // the rotation is off.
        setPanelStat(false, 0);
    }

    private void setTempViewVisible(boolean visible) {
        // The status text and the temperature/mode group are mutually exclusive. INVISIBLE keeps
        // their layout space.
        mTvStat.setVisibility(visible ? View.INVISIBLE: View.VISIBLE);
        mVgTempMode.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    private void startModeSwitchAnim() {
        // Removing first restarts the countdown on each call instead of queueing several restores.
        mAnimHandler.removeCallbacks(mAnimRunner);
        mAnimHandler.postDelayed(mAnimRunner, SF_RESTORE_DELAY_TIME);
    }

    private void stopModeSwitchAnim() {
        mAnimHandler.removeCallbacks(mAnimRunner);
        // If the mode text is still partly visible, its fade is cancelled and the panel faded back
        // unless it is already fully opaque. The mode text is then hidden in every case.
        if (mTvAnimMode.getAlpha() != 0) {
            mAlphaAnimator.cancelAnim();
            if (mRelPanel.getAlpha() != 1) {
                mAlphaAnimator.start(mRelPanel);
            }
        }
        mTvAnimMode.setAlpha(0);
    }

    private Runnable mAnimRunner = new Runnable() {
        @Override
        public void run() {
            mAlphaAnimator.start(mRelPanel);
            mTvAnimMode.setAlpha(0);
        }
    };

    public void setCenterDesc(String desc)
    {
        // Hides the temperature group. If desc is rejected by setDefStatText, the previous status
        // text stays.
        setTempViewVisible(false);
        setDefStatText(desc);
    }

    public void setCenterUnit(String unit) {
        mTvUnit.setText(unit);
    }

    public void setColors(int[][] colors) {
        cpcvColorView.setColors(colors);
    }

    /**
     * 设置默认的中间显示
     *
     * @param desc 描述。
     */
    public void setDefStatText(String desc)
    {
        // The status text is replaced only when SysUtils.Text.isNotEmpty accepts desc.
        if (SysUtils.Text.isNotEmpty(desc)) {
            mTvStat.setText(desc);
        }
    }

    public void setMoreImgRes(int resId) {
        mIvMore.setImageResource(resId);
    }

    public void setMoreImgVisible(int visibility) {
        mIvMore.setVisibility(visibility);
    }

    public void setPM25Value(int value, String level) {
        // Reuses the centre temperature and unit views, so a later setTempValue overwrites both,
        // level included.
        mTvTemp.setText(String.valueOf(value));
        mTvUnit.setText(level);
    }

    public void setPanelMode(boolean isAuto, int color, String mode) {
        // The fade effect runs only for auto mode while enabled. Every other call cancels it and
        // restores full panel opacity.
        if (isAuto && mEnable) {
            mRelPanel.setAlpha(0);
            mAlphaAnimator.start(mTvAnimMode, mode);
            startModeSwitchAnim();
        } else {
            stopModeSwitchAnim();
            mTvAnimMode.setAlpha(0);
            mRelPanel.setAlpha(1);
        }
        // The ring colour and the rotation colour change only while enabled, but the mode text
        // below is updated in every case.
        if(mEnable) {
            cpcvColorView.startTrans(color);
            // The rotating ring takes its colour from the colour ring's top colour after the new
            // transition has started.
            cpavAnimRotate.setAnimColor(cpcvColorView.getTopColor());
        }
        mTvMode.setText(mode);
    }

    /**
     * 设置Panel显示的内容。
     * 某些状态下不需要显示中间的温度，直接显示为默认的文本。
     * @param enable 是否显示环形界面
     * @param colorResId 环形颜色id
     */
    public void setPanelStat(boolean enable, int colorResId) {
        mEnable = enable;
        // Rotation shows only when the panel is enabled and setRotateAnimEnable has not turned it
        // off. The ring colour transition runs either way.
        cpavAnimRotate.setShowAnim(enable && mRotateAnimEnable);
        cpcvColorView.startTrans(colorResId);
        cpavAnimRotate.setAnimColor(cpcvColorView.getTopColor());

        setTempViewVisible(enable);

        // Disabling cancels any pending auto-mode restore so the panel is not faded in later.
        if (!enable) {
            stopModeSwitchAnim();
        }
    }

    public void setRoomHum(int humVal) {
        mTvHum.setText(UiUtils.TempHum.getHumDesc(humVal));
    }

    public void setRoomHum(int resId, String roomHum) {
        mIvHum.setImageResource(resId);
        mTvHum.setText(String.valueOf(roomHum));
    }

    public void setRoomHumContentVisible(boolean visible) {
        mVgHum.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setRoomPM5(int pm25Value, String level) {
        // Writes into the room-temperature view, joining the number and level with no separator.
        // For example, 35 and "ug" give "35ug".
        mTvRoomTemp.setText(pm25Value + level);
    }

    public void setRoomTemp(float centiTemp) {
        setRoomTemp(centiTemp, 0);
    }

    /**
     * 设置房间温度和单位显示。
     *
     * @param centiTemp 温度值
     * @param scale 小数位数
     */
    public void setRoomTemp(float centiTemp, int scale) {
        mTvRoomTemp.setText(UiUtils.TempHum.getCentTempDesc(centiTemp, scale));
    }

    public void setRoomTempContentVisible(boolean visible) {
        mVgRoomtemp.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setRotateAnimEnable(boolean enable) {
        mRotateAnimEnable = enable;
        // Uses the same condition as setPanelStat, so the rotation appears only while both flags
        // are true.
        cpavAnimRotate.setShowAnim(enable && mEnable);
    }

    /**
     * 设置温度范围。
     * 小于最低温度值时，显示最低温度值，大于最高温度值时，显示最高温度值。
     * 如果参数最高和最低温度值都为0，则不限制可调范围。
     *
     * @param minTemp 最低温度值。
     * @param maxTemp 最高温度值。
     */
    public void setTempRang(float minTemp, float maxTemp) {
        mMinTemp = minTemp;
        mMaxTemp = maxTemp;
    }

    /**
     * 设置温度值。
     *
     * @param temp 温度值。
     * @param dotNum 精确几位小数。
     */
    public void setTempValue(float temp, int dotNum) {
        // The clamp applies to the value as passed, before getDisplayTemp converts it, so the
        // range must use the same units as the input. The unit text is also reset, replacing any
        // PM2.5 level.
        temp = getResetTemp(temp);
        String tempStr = SysUtils.Format.formatBigDecimal(UiUtils.TempHum.getDisplayTemp(temp), dotNum);
        mTvTemp.setText(tempStr);
        mTvUnit.setText(UiUtils.TempHum.getTempUnit());
    }

    /**
     * 设置温度值。
     *
     * @param temp 温度值。
     */
    public void setTempValue(int temp) {
        // The clamped value is cast to int, so fractional bounds truncate. With a range of 16.5 to
        // 30, an input of 10 is shown as 16.
        temp = (int)getResetTemp(temp);
        mTvTemp.setText(String.valueOf(UiUtils.TempHum.getDisplayTemp(temp)));
        mTvUnit.setText(UiUtils.TempHum.getTempUnit());
    }

    public void setTimeContentVisible(boolean visible) {
        // INVISIBLE keeps the shortcut row's space, unlike the humidity and room-temperature rows,
        // which use GONE.
        mVgShortcut.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    public void setTimeImgAndText(boolean isDelayOn, String distTime) {
        if (SysUtils.Text.isNotEmpty(distTime)) {
            // Sets image level 1 when the delay is on and 0 otherwise. If distTime is rejected,
            // neither the icon nor the text changes.
            mIvShortcutTime.setImageLevel(isDelayOn ? 1 : 0);
            mTvShortcutTime.setText(distTime);
        }
    }

    public void setTimeImgDrawable(Drawable drawable) {
        mIvShortcutTime.setImageDrawable(drawable);
    }
}
