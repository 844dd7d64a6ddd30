/*
 * Places a drawable icon over a piece of text in a SpannableString. buildImageSpan loads the
 * drawable, gives it square bounds, optionally tints it, and wraps it in a VerticalImageSpan.
 * checkSetSpan then attaches that span over the first occurrence of a match string, so the span is
 * built first and passed in second.
 */
package com.ixnezo.utils.imageSpan;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.annotation.ColorInt;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.DynamicDrawableSpan;

public class SpannableStringUtils {
    /**
     * 获取 VerticalImageSpan 并设置其大小
     * @param size 绘制时的高（宽）
     * @param color 着色颜色，0表示不着色
     * @return 指定尺寸的含有 drawable 的 VerticalImageSpan
     */
    @NonNull
    public static VerticalImageSpan buildImageSpan(@NonNull Context context,
                                                   int size, @DrawableRes int resId,
                                                   @ColorInt int color) {
        Drawable addDrawable = context.getResources().getDrawable(resId);
        // Bounds must be set here: VerticalImageSpan takes its width and height from getBounds(),
        // and a drawable left with default bounds would have zero size.
        addDrawable.setBounds(0, 0, size, size);
        // 0 means no tint, so fully transparent black (0x00000000) cannot be used as a tint
        // colour.
        if (color != 0) {
            // SRC_IN keeps the drawable's alpha shape and paints it entirely in the given colour.
            addDrawable.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }

        return new VerticalImageSpan(addDrawable, DynamicDrawableSpan.ALIGN_BASELINE);
    }

    /**
     * 检查判断并设置 SpannableString
     * @param spanStr SpannableString
     * @param imageSpan VerticalImageSpan
     * @param matchStr 要进行匹配的字符串
     * @return 是否匹配
     */
    public static boolean checkSetSpan(@NonNull SpannableString spanStr,
                                        VerticalImageSpan imageSpan, String matchStr){
        if(imageSpan != null && !TextUtils.isEmpty(matchStr)){
            // Only the first occurrence is spanned; for matchStr "+" in "a+b+" the span covers
            // index 1 to 2 and the second "+" stays plain text.
            int index = spanStr.toString().indexOf(matchStr);

            if(index >= 0){
                // INCLUSIVE_EXCLUSIVE makes text inserted at the start of the range join the span,
                // while text inserted at its end does not.
                spanStr.setSpan(imageSpan, index, index + matchStr.length(),
                        Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                return true;
            }
        }

        // A null span, a null or empty match string, or no occurrence all return false and leave
        // spanStr unchanged.
        return false;
    }
}
