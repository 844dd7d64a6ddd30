/*
 * Drives a light-belt control screen: it reads power, color, brightness, flicker interval, pause
 * state and mode from the belt and power interfaces into its views, and turns user input back into
 * setter calls on them. initView binds the views, starts the pulse animator and installs the
 * listeners; refreshPageUi then pushes device state into the power button, color picker, both
 * sliders, color pager, pause icon and mode buttons. Each user action calls the matching setter
 * and onCmdHappened, and after a color or mode change the mode buttons are re-read through
 * refreshModeBtns. A paged strip cycles through the grid colors and can be swiped in either
 * direction, and one shared ScaleAnimator pulses whichever mode button is selected.
 */
package com.galmevo.comm.light.ui;

import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmevo.base.helper.CommSoundHelper;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.comm.light.R;
import com.galmevo.comm.light.impl.LightBeltInterface;
import com.galmevo.comm.light.impl.LightControlHelper;
import com.galmevo.view.custom.light.LightCircleScaleView;
import com.galmevo.view.custom.light.LightPanelView;
import com.galmevo.view.custom.light.LightVerticalSeekBar;
import com.galmevo.view.widget.OverViewPager;
import com.galmevo.wukit.tools.bs_logic.BsLogicUtils;

public class LightBeltControlFragment extends CommLightBaseFragment {

    /**
     * Pager pages map to colors by position modulo this value, so the strip repeats every seven
     * pages.
     */
    private static final int GRID_COLOR_LENGTH = 7;
    /**
     * Passed straight to setOffscreenPageLimit so a wide run of color circles stays instantiated
     * around the current page.
     */
    private static final int OFFSCREEN_PAGE_LIMIT = 21;
    /**
     * Loaded from the themed cmlt_strip_colors array in initGridPager; null until then, so the
     * grid helpers must not run earlier.
     */
    private int[] mGridColors;
    private ColorGridPagerAdapter mColorGridAdapter;
    private ScaleAnimator mScaleAnimator;

    private View mLeftProgressContainer;
    private TextView mLeftTitle;
    private ImageView mLeftIcon;
    private LightVerticalSeekBar mLeftProgressBar;
    private View mLeftClick;

    private View mRightProgressContainer;
    private TextView mRightTitle;
    private ImageView mRightIcon;
    private LightVerticalSeekBar mRightProgressBar;
    private View mRightClick;

    private LightPanelView mColorPicker;
    private ImageView mModeAuto;
    private ImageView mModeFlash;
    private ImageView mModeFade;
    private ImageView mModeSmooth;
    private ImageView mModeStrobe;
    private ImageView mPower;
    private OverViewPager mColorsPager;
    private ImageView mPagerIndic;

    /**
     * Set only in initLightData; left unchanged when the helper has no belt implementation.
     */
    private LightBeltInterface mBeltCtrlImpl;
    /**
     * Themed padding applied to all four sides of each color circle created by the pager adapter.
     */
    private int mItemPadding;

    /**
     * Passes the helper in the arguments bundle under the key the base fragment is expected to
     * read, then opens this fragment inside SimpleActivity.
     */
    public static void showThisPage(Context context, LightControlHelper helper) {
        Bundle args = new Bundle();
        args.putSerializable("key.light.ctrl.helper", helper);
        SimpleActivity.startFragment(context, LightBeltControlFragment.class, args);
    }

    @Override
    protected void setContent() {
        setContentView(R.layout.cmlt_belt_fragment);
    }

    @Override
    protected void initField() {
        super.initField();
        
        // Turns off immersive title and tab styling for this screen after the base fields are set
        // up.
        setImmerseTitle(false);
        setImmerseTab(false);
    }
    
    /**
     * Returns true only when the helper exposes a LightBeltInterface; on false, mBeltCtrlImpl
     * keeps whatever value it had before.
     */
    @Override
    protected boolean initLightData(@NonNull LightControlHelper helper) {
        LightBeltInterface beltImpl = helper.getLightImpl(LightBeltInterface.class);
        if (beltImpl != null) {
            mBeltCtrlImpl = beltImpl;
        }
        return beltImpl != null;
    }

    /**
     * The animator is started first, as its class comment requires; the listeners and the grid
     * pager are installed only after every view lookup so they can use the bound fields.
     */
    @Override
    protected void initView() {
        mScaleAnimator = new ScaleAnimator();
        mScaleAnimator.start();

        mLeftProgressContainer = findViewById(R.id.cmlt_progress_left_container);
        mLeftTitle = (TextView) findViewById(R.id.cmlt_left_title);
        mLeftIcon = (ImageView) findViewById(R.id.cmlt_left_ic);
        mLeftProgressBar = (LightVerticalSeekBar) findViewById(R.id.cmlt_left_progressbar);
        mLeftClick = findViewById(R.id.cmlt_strip_left_prog_group);

        mRightProgressContainer =  findViewById(R.id.cmlt_progress_right_container);
        mRightTitle = (TextView) findViewById(R.id.cmlt_right_title);
        mRightIcon = (ImageView) findViewById(R.id.cmlt_right_ic);
        mRightProgressBar = (LightVerticalSeekBar) findViewById(R.id.cmlt_right_progressbar);
        mRightClick = findViewById(R.id.cmlt_strip_right_prog_group);

        mColorPicker = (LightPanelView) findViewById(R.id.cmlt_strip_color_picker);
        // 色环选色
        mColorPicker.setCircleColorPick(true);
        // 色环指示
        mColorPicker.setCirclIndictEnable(true);
        mModeAuto = (ImageView) findViewById(R.id.cmlt_strip_auto);
        mModeFlash = (ImageView) findViewById(R.id.cmlt_strip_flash);
        mModeFade = (ImageView) findViewById(R.id.cmlt_strip_fade);
        mModeStrobe = (ImageView) findViewById(R.id.cmlt_strip_strobe);
        mModeSmooth = (ImageView) findViewById(R.id.cmlt_strip_smooth);
        mPower = (ImageView) findViewById(R.id.cmlt_strip_power);

        // Each mode button carries its mode id as a Byte tag; onModeChecked sends this tag and
        // refreshModeBtns matches the device mode against it.
        mModeAuto.setTag(Byte.valueOf((byte) 71));
        mModeFlash.setTag(Byte.valueOf((byte) 85));
        mModeFade.setTag(Byte.valueOf((byte) 89));
        mModeStrobe.setTag(Byte.valueOf((byte) 86));
        mModeSmooth.setTag(Byte.valueOf((byte) 87));

        mColorsPager = (OverViewPager) findViewById(R.id.cmlt_grid_pager);
        mPagerIndic = (ImageView) findViewById(R.id.cmlt_grid_indic);

        initProgressBarListener();
        initColorPickerListener();
        initButtonListener();

        initGridPager();
    }

    /**
     * Cancels the endless pulse animation so it stops updating views once the fragment is gone.
     */
    @Override
    public void onDestroy() {
        if (mScaleAnimator != null) {
            mScaleAnimator.stop();
        }
        super.onDestroy();
    }

    /**
     * Routes clicks by view id; only the right slider group, the power button and the five mode
     * buttons are registered in initButtonListener.
     */
    @Override
    protected void baseViewOnClickListerCallBack(View v) {
        super.baseViewOnClickListerCallBack(v);

        int id = v.getId();
        if (id == R.id.cmlt_strip_right_prog_group) {
            // Pause is toggled from the slider's current paused flag, so each tap flips the stored
            // state.
            onPauseClick(!mRightProgressBar.getPausedStatus());

        } else if (id == R.id.cmlt_strip_power) {
            // The power button's selected flag mirrors the power state, so the new state is its
            // inverse.
            onPowerClick(!v.isSelected());

        } else if (id == R.id.cmlt_strip_strobe ||
                id == R.id.cmlt_strip_auto ||
                id == R.id.cmlt_strip_flash ||
                id == R.id.cmlt_strip_fade ||
                id == R.id.cmlt_strip_smooth) {
            onModeChecked(v);
        }
    }

    /**
     * Order matters little between steps, but every step reads from mBeltCtrlImpl or
     * mPowerCtrlImpl, so both must be set before this runs.
     */
    @Override
    public void refreshPageUi() {
        super.refreshPageUi();
        // 刷新电源状态
        refreshPowerState(mPowerCtrlImpl.getPower());
        // 刷新选色器
        refreshPicker(mBeltCtrlImpl.getRgb());
        // 刷新亮度显示
        refreshLeftProgress(mBeltCtrlImpl.getRgbLight());
        // 刷新闪烁速度
        refreshRightProgress(mBeltCtrlImpl.getFlickInterval());

        // 刷新颜色弧度列表
        refreshColorGrid(mBeltCtrlImpl.getRgb());
        // 刷新暂停状态
        refreshPauseStatus(mBeltCtrlImpl.getFlickPause());
        // 刷新灯带功能按键
        refreshModeBtns();
    }

    /**
     * Power off disables the mode buttons, picker and pager and hides both sliders; INVISIBLE
     * keeps their layout space so nothing shifts when power returns.
     */
    private void refreshPowerState(boolean isOpen) {
        mModeAuto.setEnabled(isOpen);
        mModeSmooth.setEnabled(isOpen);
        mModeFade.setEnabled(isOpen);
        mModeFlash.setEnabled(isOpen);
        mModeStrobe.setEnabled(isOpen);

        mColorPicker.setEnabled(isOpen);
        mColorsPager.setEnabled(isOpen);
        mPagerIndic.setEnabled(isOpen);

        mLeftProgressContainer.setVisibility(isOpen ? View.VISIBLE : View.INVISIBLE);
        mRightProgressContainer.setVisibility(isOpen ? View.VISIBLE : View.INVISIBLE);
        mPower.setSelected(isOpen);

        // Freezes the pulse and resets the selected button to normal size while power is off.
        mScaleAnimator.pause(!isOpen);
    }

    /**
     * Moves the pager to the page for a matching grid color without smooth scrolling; colors not
     * in the grid leave the pager where it is.
     */
    private void refreshColorGrid(int rgb) {
        // Forces full alpha so a plain 24-bit value matches the opaque array entries, e.g.
        // 0x00FF0000 becomes 0xFFFF0000.
        int selectItem = getGirdColorItem(rgb | 0xff000000);
        if (selectItem != -1) {
            mColorsPager.setCurrentItem(selectItem, false);
        }
    }

    private void refreshLeftProgress(int progress) {
        refreshLeftTitle(progress);
        mLeftProgressBar.setProgress(progress);
    }

    private void refreshLeftTitle(int progress) {
        String title = String.valueOf(progress) + "%";
        mLeftTitle.setText(title);
    }

    /**
     * The slider runs inverted against the flicker interval, e.g. an interval of 55 shows as
     * progress 200 on the 0–255 bar.
     */
    private void refreshRightProgress(int value) {
        mRightProgressBar.setProgress(255 - value);
    }

    private void refreshPauseStatus(boolean status) {
        mRightProgressBar.setPausedStatus(status);
        mRightIcon.setSelected(status);
    }

    /**
     * Selects the button whose tag equals the device mode id; if none match, selectBtn stays null
     * and all buttons are cleared and the pulse detached.
     */
    private void refreshModeBtns() {
        ImageView selectBtn = null;
        byte backMode = mBeltCtrlImpl.getModeId();

        if (backMode == getModeViewTag(mModeAuto)) {
            selectBtn = mModeAuto;
        } else if (backMode == getModeViewTag(mModeFade)) {
            selectBtn = mModeFade;
        } else if (backMode == getModeViewTag(mModeFlash)) {
            selectBtn = mModeFlash;
        } else if (backMode == getModeViewTag(mModeStrobe)) {
            selectBtn = mModeStrobe;
        } else if (backMode == getModeViewTag(mModeSmooth)) {
            selectBtn = mModeSmooth;
        }

        setModeBtnsSelected(selectBtn, selectBtn != null);
    }

    private void refreshPicker(int rgb) {
        mColorPicker.setCurrentValue(rgb);
    }

    /**
     * Both sliders update their labels on every change but send to the device only when the change
     * comes from the user, as enforced in the send methods.
     */
    private void initProgressBarListener() {
        mLeftProgressBar.setProgressChangeListener(
                new LightVerticalSeekBar.OnProgressChangeListener() {
                    @Override
                    public void progressChangeListener(int progress, boolean isUser) {
                        refreshLeftTitle(progress);
                        sendLightValue(progress, isUser);
                        CommSoundHelper.getInstance().playSound(8, true, false);
                    }
                });

        // Sets the 0–255 range that the 255-minus conversion in both directions relies on.
        mRightProgressBar.setMaxProgress(255);
        mRightProgressBar.setProgressChangeListener(
                new LightVerticalSeekBar.OnProgressChangeListener() {
                    @Override
                    public void progressChangeListener(int progress, boolean isUser) {
                        // Undoes the inversion before sending, e.g. dragging to 200 sends an
                        // interval of 55.
                        sendPauseValue(255 - progress, isUser);
                        CommSoundHelper.getInstance().playSound(8, true, false);
                    }
                });
    }

    /**
     * A picker change syncs the color pager, sends the color (throttled while dragging) and then
     * re-reads the mode buttons.
     */
    private void initColorPickerListener() {
        mColorPicker.onValueChangeListener(LightPanelView.IDX_RGB, new LightPanelView.ValueChangeListener() {

            @Override
            public void onValueChange(int id, int value, boolean isStop) {
                refreshColorGrid(value);
                sendRgbValue(value, isStop);
                refreshModeBtns();
            }
        });
    }

    private void initButtonListener() {
        setOnClickListener(mRightClick);
        setOnClickListener(mModeAuto);
        setOnClickListener(mModeFlash);
        setOnClickListener(mModeFade);
        setOnClickListener(mModeSmooth);
        setOnClickListener(mModeStrobe);
        setOnClickListener(mPower);
    }

    /**
     * Writes power first, then updates the UI locally without waiting for a device read-back.
     */
    private void onPowerClick(boolean isOn) {
        // 播放语音按键音
        CommSoundHelper.getInstance().playSound(7);

        mPowerCtrlImpl.setPower(isOn);
        refreshPowerState(isOn);
        onCmdHappened();
    }

    /**
     * The UI is updated before the device call, so the icon and slider reflect the tap
     * immediately.
     */
    private void onPauseClick(boolean isPause) {
        // 播放语音按键音
        CommSoundHelper.getInstance().playSound(7);

        refreshPauseStatus(isPause);
        mBeltCtrlImpl.setFlickPause(isPause);
        onCmdHappened();
    }

    /**
     * The selection is toggled locally first for instant feedback, then corrected from the device
     * mode read back in refreshModeBtns.
     */
    private void onModeChecked(View view) {
        // 播放语音按键音
        CommSoundHelper.getInstance().playSound(7);

        // Tapping an already selected button asks to deselect it; setModeBtnsSelected only honors
        // that for strobe.
        boolean isSelect = !view.isSelected();
        setModeBtnsSelected(view, isSelect);

        Object tag = view.getTag();
        if (tag instanceof Byte) {
            mBeltCtrlImpl.setModeId((Byte)view.getTag());
            // Re-reads getModeId so the buttons show what the belt reports rather than the local
            // toggle.
            refreshModeBtns();
            onCmdHappened();
        }
    }

    /**
     * The progress is narrowed to a byte before it is handed to setRgbLight.
     */
    private void sendLightValue(int progress, boolean isUser) {
        if (isUser) {
            onCmdHappened();
            mBeltCtrlImpl.setRgbLight((byte)progress);
        }
    }

    /**
     * Receives the already de-inverted interval; programmatic slider changes are not sent.
     */
    private void sendPauseValue(int progress, boolean isUser) {
        if (isUser) {
            onCmdHappened();
            mBeltCtrlImpl.setFlickInterval(progress);
        }
    }

    /**
     * The second argument is the picker's isStop flag: the final value of a drag is always sent,
     * while intermediate values are sent only when spaceInTime(getCmdSpace()) returns false.
     */
    private void sendRgbValue(int rgb, boolean isUser) {
        if (isUser || !BsLogicUtils.IntervalTime.spaceInTime(getCmdSpace())) {
            onCmdHappened();
            mBeltCtrlImpl.setRgb(rgb);
        }
    }

    /**
     * Three cases: a view to select clears every button, selects it and moves the pulse to it; a
     * view to deselect acts only for strobe, clearing it and stopping its pulse; null clears every
     * button and detaches the pulse.
     */
    private void setModeBtnsSelected(View view, boolean selected) {
        View stopAnimView;
        if (view != null) {
            if (selected) {
                setAllMode(false);
                view.setSelected(true);
                startScaleAnim(view);
                return;
            }
            // Deselect requests for any button other than strobe leave selection and animation
            // untouched.
            if (view != mModeStrobe) {
                return;
            }
            stopAnimView = view;
            mModeStrobe.setSelected(false);
        } else {
            // With no button to show, stopViewAnim(null) detaches the animator after resetting the
            // current view's scale.
            setAllMode(false);
            stopAnimView = null;
        }
        stopViewAnim(stopAnimView);
    }

    private void setAllMode(boolean selected) {
        mModeAuto.setSelected(selected);
        mModeSmooth.setSelected(selected);
        mModeFade.setSelected(selected);
        mModeFlash.setSelected(selected);
        mModeStrobe.setSelected(selected);
    }

    /**
     * Untagged views yield 0, which refreshModeBtns compares like any other tag.
     */
    private byte getModeViewTag(View view) {
        return view.getTag() instanceof Byte ? (Byte)view.getTag() : 0x00;
    }

    private void startScaleAnim(View view) {
        mScaleAnimator.setAnimatorView(view);
    }

    /**
     * Null detaches whatever view is animating; a specific view is reset only if it is the one
     * animating.
     */
    private void stopViewAnim(View view) {
        if (view == null) {
            mScaleAnimator.setAnimatorView(null);
        } else {
            mScaleAnimator.stopAnimView(view);
        }
    }

    /**
     * The pager is started on the middle page so the user can swipe far in both directions before
     * reaching an end.
     */
    private void initGridPager() {
        mColorsPager.setOffscreenPageLimit(OFFSCREEN_PAGE_LIMIT);
        mGridColors = ThemeManager.getIntArray(R.array.cmlt_strip_colors);
        mItemPadding = ThemeManager.getDimens(R.dimen.cmlt_strip_color_grid_item_padding);
        mColorGridAdapter = new ColorGridPagerAdapter();
        mColorsPager.setAdapter(mColorGridAdapter);
        mColorsPager.setScrollable(true);
        // 初始化为中间项
        mColorsPager.setCurrentItem(mColorGridAdapter.getCount() / 2);

        mColorsPager.setOnPageChangeListener(new OverViewPager.OnPageChangeListener() {
            @Override
            public void pageChanged(int i) {
                colorsSelected(i);
            }
        });
    }

    /**
     * Maps a page to its color, e.g. page 703 gives index 703 % 7 = 3, then updates the picker and
     * sends the color unthrottled.
     */
    private void colorsSelected(int i) {
        int color = mGridColors[i % GRID_COLOR_LENGTH];
        refreshPicker(color);
        mBeltCtrlImpl.setRgb(color);
        refreshModeBtns();
        onCmdHappened();
    }

    /**
     * Returns the page in the middle cycle that shows the matching color, or -1 when the color is
     * not in the array.
     */
    private int getGirdColorItem(int rgb) {
        for (int i = 0; i < mGridColors.length; i++) {
            if (mGridColors[i] == rgb) {
                // e.g. a match at index 2 returns 702, and 702 % 7 = 2, so that page draws the
                // same color.
                return i + mColorGridAdapter.getCount() / 2;
            }
        }
        return -1;
    }

    /**
     * 缩放动画
     * <p>需要在界面被创建的使用调用start开始动画
     * </p>
     */
    private class ScaleAnimator implements ValueAnimator.AnimatorUpdateListener {

        /**
         * The single view being pulsed; null means updates have nothing to scale.
         */
        View mAnim;
        private boolean mPauseAnim = false;
        private ValueAnimator valueAnimator;

        ScaleAnimator() {
            // Scales between 1.0 and 1.2 and back forever, 600 ms each way, so one full pulse
            // takes 1200 ms.
            valueAnimator = ValueAnimator.ofFloat(1.0f, 1.2f);
            valueAnimator.setRepeatCount(ValueAnimator.INFINITE);
            valueAnimator.setRepeatMode(ValueAnimator.REVERSE);
            valueAnimator.setDuration(600);
            valueAnimator.setInterpolator(new DecelerateInterpolator(2.0f));
            valueAnimator.addUpdateListener(this);
        }

        public void start() {
            valueAnimator.start();
        }

        void stop() {
            valueAnimator.cancel();
        }

        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            // While paused the animator keeps running but its values are ignored, so resuming
            // needs no restart.
            if (mPauseAnim) {
                return;
            }
            float scale = (float) (animation.getAnimatedValue());
            setScale(scale);
        }

        private void setScale(float scale) {
            if (mAnim != null) {
                mAnim.setScaleX(scale);
                mAnim.setScaleY(scale);
            }
        }

        void resetView() {
            setScale(1.0f);
        }

        /**
         * 停止指定View的动画(将View恢复到原始状态，及缩放取消)
         * @param view 需要停止的View
         */
        void stopAnimView(View view) {
            if (view == mAnim) {
                resetView();
                mAnim = null;
            }
        }

        /**
         * Resets the current view before pausing so it does not freeze mid-pulse at an enlarged
         * size.
         */
        void pause(boolean pause) {
            if (pause) {
                resetView();
            }
            mPauseAnim = pause;
        }

        /**
         * Resets the previous view to normal size before switching; start is called again only
         * when the view actually changes.
         */
        void setAnimatorView(View view) {
            resetView();
            if (view != mAnim){
                valueAnimator.start();
            }
            mAnim = view;
        }
    }

    /**
     * Builds one LightCircleScaleView per page, colored by position modulo seven, and removes it
     * again when the pager drops the page.
     */
    private class ColorGridPagerAdapter extends PagerAdapter {

        /**
         * Large enough that the middle page, 700, leaves hundreds of pages on either side for
         * swiping.
         */
        private static final int PAGE_COUNT = 1400;
        /**
         * Zero means not yet known; once a child reports a nonzero value it is cached and passed
         * to each new circle.
         */
        private float mNormalPosition;

        @Override
        public int getCount() {
            return PAGE_COUNT;
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Looks up the cached normal position before creating the view so the new circle can
            // be given it.
            getNormalPositionFromChildren(container);

            LightCircleScaleView view = new LightCircleScaleView(container.getContext());
            // New circles keep their own default until a nonzero value has been learned from an
            // existing child.
            if (mNormalPosition != 0){
                view.setNormalPosition(mNormalPosition);
            }
            view.setCircleColor(mGridColors[position % GRID_COLOR_LENGTH]);
            view.setPadding(mItemPadding, mItemPadding, mItemPadding, mItemPadding);
            // Stores the page position on the view under a tag id, keyed separately from the plain
            // view tag.
            view.setTag(R.id.bsvw_ov_pager_child_position_id, position);
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
            getNormalPositionFromChildren(container);
        }

        /**
         * Scans children in order and stops at the first nonzero normal position; every child is
         * cast to LightCircleScaleView, so the container must hold only those.
         */
        private void getNormalPositionFromChildren(ViewGroup container) {
            if (mNormalPosition != 0){
                return;
            }

            int size = container.getChildCount();
            for (int i = 0; i < size; ++ i){
                mNormalPosition = ((LightCircleScaleView)container.getChildAt(i)).getNormalPosition();
                if (mNormalPosition != 0){
                    break;
                }
            }
        }
    }

}
