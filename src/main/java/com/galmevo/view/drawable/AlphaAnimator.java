/*
 * Runs one shared 0-to-1 ValueAnimator over 400 ms and applies each frame's value as alpha. The
 * mode is picked by which target fields are non-null: a paired fade-in and fade-out, a text swap
 * that fades a TextView out and back in with new text, or a lone fade-in. Each start method stores
 * its targets and restarts the animator, first putting an unfinished text swap into its end state.
 * When a run ends, the view references are released.
 */
package com.galmevo.view.drawable;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.view.View;
import android.widget.TextView;

public class AlphaAnimator implements Animator.AnimatorListener, ValueAnimator.AnimatorUpdateListener{
    /**
     * Milliseconds for one full run from 0 to 1.
     */
    private static final int SF_ANIM_DURATION = 400;

    private ValueAnimator valueAnimator;
    private View fadeInView, fadeOutView;
    private TextView textView;
    private String text;

    public AlphaAnimator() {
        initAnimator();
    }

    private void initAnimator() {
        valueAnimator = ValueAnimator.ofFloat(0, 1);
        valueAnimator.setDuration(SF_ANIM_DURATION);
        valueAnimator.addUpdateListener(this);
        valueAnimator.addListener(this);
    }

    public void cancelAnim() {
        valueAnimator.cancel();
    }

    public boolean isRunning() {
        return valueAnimator.isRunning();
    }

    @Override
    public void onAnimationStart(Animator animation) {

    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // Also reached after cancel(), because ValueAnimator reports an end after a cancel, so
        // leftover targets cannot steer the branch choice of the next run.
        fadeInView = null;
        fadeOutView = null;
        textView = null;
    }

    @Override
    public void onAnimationCancel(Animator animation) {

    }

    @Override
    public void onAnimationRepeat(Animator animation) {

    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        float value = (float) animation.getAnimatedValue();

        // Branch order sets priority: a fade pair wins over a text swap, which wins over a lone
        // fade-in.
        if (fadeInView != null && fadeOutView != null) {
            fadeInView.setAlpha(value);
            fadeOutView.setAlpha(1 - value);
        }
        else if (textView != null) {
            // The text swap fades out over the first half and in over the second: value 0.25 gives
            // alpha 0.5 on the old text, and 0.75 gives alpha 0.5 on the new text.
            if (value > 0.5f) {
                textView.setText(text);
                textView.setAlpha(2 * value - 1);
            }
            else {
                textView.setAlpha(1 - 2 * value);
            }
        }
        else if (fadeInView != null) {
            fadeInView.setAlpha(value);
        }
    }

    public void start(View fadeInView) {
        // Finishes an unfinished text swap at once, then clears it so the update branches fall
        // through to the lone fade-in.
        if (textView != null) {
            textView.setText(text);
            textView.setAlpha(1);
            textView = null;
        }
        this.fadeInView = fadeInView;
        valueAnimator.start();
    }

    public void start(TextView textView, String text) {
        // Interrupting a run first snaps the previous targets to their end state, because the
        // restart begins again from value 0.
        if (valueAnimator.isRunning()) {
            if (this.textView != null) {
                this.textView.setText(this.text);

                if (this.textView  != this.fadeInView) {
                    this.textView.setAlpha(1);
                }
            }
            else if (fadeInView != null && fadeOutView != null) {
                fadeInView.setAlpha(0);
                fadeOutView.setAlpha(1);
            }
        }

        // A null text is shown as the literal "Null".
        if (text == null) {
            text = "Null";
        }
        this.textView = textView;
        this.text = text;
        valueAnimator.start();
    }
}
