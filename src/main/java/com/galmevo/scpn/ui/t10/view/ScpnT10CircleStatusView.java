/*
 * Draws a ring split into 2, 4, 6 or 8 segments, each shown bright when its key is pressed and
 * faint when released, with a text label centred on top. init builds the background image and the
 * text child. setKeyStatus picks a drawable set by the length of the status array, stacks one
 * layer per key plus a base layer into a LayerDrawable, and puts it on the background image. A
 * call whose states equal the last applied ones changes nothing.
 */
package com.galmevo.scpn.ui.t10.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmevo.scpn.R;

/**
 * T10单按键的中间背景控制视图
 */
public class ScpnT10CircleStatusView extends FrameLayout {

    public static final int KEY_COUNT_TWO = 2;
    public static final int KEY_COUNT_FOUR = 4;
    public static final int KEY_COUNT_SIX = 6;
    public static final int KEY_COUNT_EIGHT = 8;

    private ImageView mIvBackground;
    private TextView mTvCircleText;
    /**
     * Last status array applied, kept as the caller's array reference and compared with new input
     * to skip rebuilding identical layers.
     */
    private boolean[] mKeyStatus;

    private int[] mTwoDrawables = new int[] {R.drawable.scpn_t10_ic_ring_two1, R.drawable.scpn_t10_ic_ring_two2};
    /**
     * Entries follow status-index order, not the numbering in the resource names: with four keys,
     * status index 1 uses four4 and index 2 uses four2, and the six and eight sets follow the same
     * pattern.
     */
    private int[] mFourDrawables = new int[] {R.drawable.scpn_t10_ic_ring_four1, R.drawable.scpn_t10_ic_ring_four4, R.drawable.scpn_t10_ic_ring_four2, R.drawable.scpn_t10_ic_ring_four3};
    private int[] mSixDrawables = new int[] {R.drawable.scpn_t10_ic_ring_six1, R.drawable.scpn_t10_ic_ring_six6, R.drawable.scpn_t10_ic_ring_six2, R.drawable.scpn_t10_ic_ring_six5, R.drawable.scpn_t10_ic_ring_six3, R.drawable.scpn_t10_ic_ring_six4};
    private int[] mEightDrawables = new int[] {R.drawable.scpn_t10_ic_ring_eight1, R.drawable.scpn_t10_ic_ring_eight8, R.drawable.scpn_t10_ic_ring_eight2, R.drawable.scpn_t10_ic_ring_eight7, R.drawable.scpn_t10_ic_ring_eight3, R.drawable.scpn_t10_ic_ring_eight6, R.drawable.scpn_t10_ic_ring_eight4, R.drawable.scpn_t10_ic_ring_eight5};

    public ScpnT10CircleStatusView(@NonNull Context context) {
        super(context);
        init();
    }

    public ScpnT10CircleStatusView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ScpnT10CircleStatusView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /** 判断两个数组是否相同 */
    private boolean isEqual(boolean[] array0, boolean[] array1) {
        // Two null arrays count as equal, but a null and a non-null array never do.
        if (array0 == null) {
            return array1 == null;
        }

        if (array1 == null) {
            return false;
        }

        if (array0.length != array1.length) {
            return false;
        }

        for (int i = 0; i < array0.length; i++) {
            if (array0[i] != array1[i]) {
                return false;
            }
        }

        return true;
    }

    @Nullable
    private int[] getDrawables(int keyLength) {
        // Any count other than 2, 4, 6 or 8 returns null, which setKeyStatus turns into an
        // exception.
        switch (keyLength) {
            case KEY_COUNT_TWO:
                return mTwoDrawables;

            case KEY_COUNT_FOUR:
                return mFourDrawables;

            case KEY_COUNT_SIX:
                return mSixDrawables;

            case KEY_COUNT_EIGHT:
                return mEightDrawables;

            default:
                return null;
        }
    }

    /**
     * FrameLayout draws children in index order, so the background image is inserted at index 0
     * and drawn below the centre text.
     */
    private void init() {
        mTvCircleText = new TextView(getContext());
        // The one-argument setTextSize takes scaled pixels, so 45 follows the user's font scale.
        mTvCircleText.setTextSize(45);
        mTvCircleText.setTextColor(getResources().getColor(android.R.color.white));
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        mTvCircleText.setLayoutParams(params);
        addView(mTvCircleText);

        mIvBackground = new ImageView(getContext());
        addView(mIvBackground, 0);
    }

    /**
     * 设置中心文本描述
     * @param circleText    中心文本描述文字
     */
    public void setCenterText(String circleText) {
        if (mTvCircleText != null) {
            mTvCircleText.setText(circleText);
        }
    }

    /**
     * 设置按键状态, true表示被按下, false表示弹起
     * @param keysStatus    按键状态
     */
    public void setKeyStatus(boolean... keysStatus) {
        // Calling with no arguments passes an empty array, not null; that array then fails at the
        // length lookup instead.
        if (keysStatus == null) {
            throw new RuntimeException("ERROR: The key length not right.");
        }

        if (isEqual(keysStatus, mKeyStatus)) {
            return;
        }
        // The array is stored before its length is checked, so a later equal array of an
        // unsupported length returns at the equality check without throwing.
        mKeyStatus = keysStatus;

        int[] drawables = getDrawables(keysStatus.length);
        if (drawables == null) {
            throw new RuntimeException("ERROR: The key length not right.");
        }

        // One extra slot beyond the key count holds the base layer.
        Drawable[] ds = new Drawable[drawables.length + 1];
        // 根据按键个数, 找到对应的Drawables, 然后根据按键状态设置透明度
        for (int i = 0; i < drawables.length; i++) {
            Drawable drawable = getResources().getDrawable(drawables[i]);
            // Alpha runs from 0 to 255: a pressed key's segment is fully opaque, and a released
            // one is drawn at 50, about a fifth.
            drawable.setAlpha(keysStatus[i] ? 255 : 50);
            ds[i] = drawable;
        }
        // 最后一层放置底色块
        ds[ds.length - 1] = getResources().getDrawable(R.drawable.scpn_t10_shape_ring_ctrl_key_bg);

        LayerDrawable layerDrawable = new LayerDrawable(ds);
        mIvBackground.setImageDrawable(layerDrawable);
    }
}
