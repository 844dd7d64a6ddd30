/*
 * Builds text made of small dots, one per channel, each showing an on or off state. build makes
 * one oval GradientDrawable per channel, filled with the theme's main color when its bit is set
 * and outlined in gray otherwise. It attaches each oval to its own placeholder character with this
 * span class. The two public builders differ only in the dot scale.
 */
package com.galmevo.view.span;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.support.annotation.DimenRes;
import android.text.SpannableStringBuilder;
import android.text.Spanned;

import com.galmevo.base.R;
import com.galmevo.base.ui.theme.ThemeManager;

/**
 * 多路开关状态的圆点: 第i路(从0起)对应status的第i位, 开为实心主题色, 关为灰色圆环
 */
public class StateRoundImageSpan extends VerticalImageSpan {

    public StateRoundImageSpan(Drawable d) {
        super(d);
    }

    private static SpannableStringBuilder build(Context context, @DimenRes int sizeRes, int num,
                                                int status, float scale) {
        // Dot size is the dimension resource times the scale; for example, 20px at 0.8 gives 16px
        // dots with 2px rings.
        int size = (int) (context.getResources().getDimensionPixelSize(sizeRes) * scale);
        // The ring width is one eighth of the dot size, and at least 1px.
        int stroke = Math.max(1, size / 8);
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        // A num of 0 or less returns an empty builder.
        for (int i = 0; i < num; i++) {
            GradientDrawable round = new GradientDrawable();
            round.setShape(GradientDrawable.OVAL);
            // Reads bit i of status, lowest bit first; for example, status 5 with num 3 gives on,
            // off, on.
            if ((status >> i & 0x01) != 0) {
                round.setColor(ThemeManager.getColor(R.color.comm_main));
            } else {
                round.setStroke(stroke, ThemeManager.getColor(R.color.comm_gray));
            }
            round.setBounds(0, 0, size, size);
            if (i > 0) {
                // A plain space separates the dots, with none before the first one.
                ssb.append(' ');
            }
            int start = ssb.length();
            // Each dot gets its own one-character range, so every span covers exactly one
            // character.
            ssb.append('o');
            ssb.setSpan(new StateRoundImageSpan(round), start, ssb.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return ssb;
    }

    /**
     * @param sizeRes 文字大小, 圆点按它确定大小
     * @param num     路数
     * @param status  开关状态位
     */
    public static SpannableStringBuilder buildStateRound(Context context, @DimenRes int sizeRes,
                                                         int num, int status) {
        // Dots are 0.8 of the resource size; the small builder uses 0.6.
        return build(context, sizeRes, num, status, 0.8f);
    }

    /**
     * 同{@link #buildStateRound}, 圆点更小, 用于标签等小字
     */
    public static SpannableStringBuilder buildStateRoundSmall(Context context, @DimenRes int sizeRes,
                                                              int num, int status) {
        return build(context, sizeRes, num, status, 0.6f);
    }
}
