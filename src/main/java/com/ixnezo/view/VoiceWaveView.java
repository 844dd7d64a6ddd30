package com.ixnezo.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.galmevo.airplug.R;

import java.util.LinkedList;
import java.util.Random;

/**
 * Bar meter. Each frame the side bars shift outward by one slot, a new bar is added beside the
 * center on each side, and a center bar is drawn. Heights are random while mHasVolume is set, and
 * the view redraws itself every 45 ms.
 */
public class VoiceWaveView extends View {
    // Default max volume.
    private static final int DEF_MAX_VOLUME = 100;
    private static final int REFRESH_DELAY = 45;

    // Vertical gradient of the bars: edge, center, edge.
    private static final int[] COLORS = new int[] {0xFF1DF4FF, 0xFFFFFE7F, 0xFF1DF4FF};

    private int mBarCount, mBarWidth, mBarSpace;
    // Can voice.
    private boolean mHasVolume;
    private int mMaxVolume = DEF_MAX_VOLUME;
    // Current volume.
    private int mVolume;
    private Random mRandom;
    private Paint mPaint;
    private int mCenterColor = 0xFFFFFE7F;
    private Shader mBarShader;
    private LinkedList<Rect> mLeftBars;
    private LinkedList<Rect> mRightBars;

    public VoiceWaveView(Context context) {
        super(context);
        init(context);
    }

    public VoiceWaveView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public VoiceWaveView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        Resources res = context.getResources();
        mBarSpace = res.getDimensionPixelSize(R.dimen.speech_voice_view_rect_space);
        mBarWidth = res.getDimensionPixelSize(R.dimen.speech_voice_view_rect_w);

        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(mCenterColor);

        mRandom = new Random();
    }

    private int volume2Height(int volume) {
        // Returns half a bar's height, so a full-volume bar spans the whole view height. For
        // example, volume 50 of 100 in a 200 px view gives 50 px above and below center. The float
        // keeps the ratio from truncating to zero.
        return (int)((volume * 1.0f / mMaxVolume) * getHeight() / 2);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Get center point.
        int cx = getWidth() / 2, cy = getHeight() / 2;

        if (mBarShader == null) {
            // Created on the first draw, when the view height is known. The gradient runs over the
            // full height, from cyan at the edges to yellow at the center.
            mBarShader = new LinearGradient(cx, 0, cx, getHeight(), COLORS, null, Shader.TileMode.MIRROR);
        }

        if (mLeftBars == null) {
            // Bars that fit on one side, worked out only on the first draw. For example, cx 300,
            // space 4 and width 8 give 25.
            mBarCount = cx / (mBarSpace + mBarWidth);
            mLeftBars = new LinkedList<>();
            mRightBars = new LinkedList<>();
        }

        Rect rect;

        // Move left rects.
        for (int i = 0; i < mLeftBars.size(); i++) {
            rect = mLeftBars.get(i);
            rect.set(rect.left - (mBarSpace + mBarWidth), rect.top,
                    rect.right - (mBarSpace + mBarWidth), rect.bottom);

            // Move right rects.
            rect = mRightBars.get(i);
            rect.set(rect.left + (mBarSpace + mBarWidth), rect.top,
                    rect.right + (mBarSpace + mBarWidth), rect.bottom);
        }

        final int left   = cx - mBarWidth / 2, right  = cx + mBarWidth / 2;
        final int radius = mBarWidth / 2;

        // Random volume in 0..mMaxVolume - 1, or zero without voice.
        mVolume = mHasVolume ? mRandom.nextInt(mMaxVolume) : 0;
        int height = volume2Height(mVolume);
        mVolume = 0;

        // Half-height is at least radius, so a silent bar is still about a bar-width square. The
        // new bar sits one mBarSpace gap beside the center bar.
        Rect leftRect = new Rect(left - (mBarWidth + mBarSpace), cy - (height > radius ? height : radius),
                left - mBarSpace, cy + (height > radius ? height : radius));
        Rect rightRect = new Rect(mBarSpace + right, cy - (height > radius ? height : radius),
                mBarWidth + mBarSpace + right, cy + (height > radius ? height : radius));

        // Caps each side at mBarCount by dropping the oldest, outermost bar.
        if (mLeftBars.size() == mBarCount) {
            mLeftBars.removeFirst();
        }
        mLeftBars.addLast(leftRect);

        if (mRightBars.size() == mBarCount) {
            mRightBars.removeFirst();
        }
        mRightBars.addLast(rightRect);

        mPaint.setShader(mBarShader);
        // If has voice, pick a random volume.
        mVolume = mHasVolume ? mRandom.nextInt(mMaxVolume) : 0;
        height = volume2Height(mVolume);
        mVolume = 0;
        // Draw the center bar, then the left and right bars.
        canvas.drawRect(left, cy - (height > radius ? height : radius),
                right, cy + (height > radius ? height : radius), mPaint);

        for (int i = 0; i < mLeftBars.size(); i++) {
            canvas.drawRect(mLeftBars.get(i), mPaint);
            canvas.drawRect(mRightBars.get(i), mPaint);
        }
        mPaint.setShader(null);

        postInvalidateDelayed(REFRESH_DELAY);
    }

    /**
     * Set the space between bars.
     * @param rect space in pixels.
     */
    public void setBarSpace(int rect) {
        this.mBarSpace = rect;
    }

    public void setBarWidth(int w) {
        this.mBarWidth = w;
    }

    /**
     * Set whether there is voice input.
     * @param volume true if there is voice input.
     */
    public void setHasVolume(boolean volume) {
        this.mHasVolume = volume;
    }

    /**
     * Set max volume, default is {@link #DEF_MAX_VOLUME}. The volume is used
     * to calculate the rect height of view in this view.
     *
     * @param volume max volume value, values not greater than zero are ignored.
     */
    public void setMaxVolume(int volume) {
        if (volume > 0) {
            this.mMaxVolume = volume;
        }
    }

    /**
     * Set current volume.
     * @param volume current volume.
     */
    public void setVolume(int volume) {
        // Clamps into 0..mMaxVolume.
        mVolume = volume < 0 ? 0 : (volume > mMaxVolume ? mMaxVolume : volume);
    }
}
