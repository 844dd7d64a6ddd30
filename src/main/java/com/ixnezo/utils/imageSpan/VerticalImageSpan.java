/*
 * An ImageSpan that centres its drawable vertically on the text line instead of sitting it on the
 * baseline. The constructors only forward to ImageSpan. getSize reports the drawable's width and,
 * when font metrics are supplied, rewrites them so the line's ascent and descent wrap the drawable
 * height. draw then shifts the drawable down by half the spare space between the line's top and
 * bottom.
 */
package com.ixnezo.utils.imageSpan;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.style.ImageSpan;

public class VerticalImageSpan extends ImageSpan {
    public VerticalImageSpan(Context context, int resourceId) {
        super(context, resourceId);
    }

    public VerticalImageSpan(Context context, int resourceId, int verticalAlignment) {
        super(context, resourceId, verticalAlignment);
    }

    public VerticalImageSpan(Context context, Bitmap b) {
        super(context, b);
    }

    public VerticalImageSpan(Context context, Bitmap b, int verticalAlignment) {
        super(context, b, verticalAlignment);
    }

    public VerticalImageSpan(Context context, Uri uri) {
        super(context, uri);
    }

    public VerticalImageSpan(Context context, Uri uri, int verticalAlignment) {
        super(context, uri, verticalAlignment);
    }

    public VerticalImageSpan(Bitmap b) {
        super(b);
    }

    public VerticalImageSpan(Bitmap b, int verticalAlignment) {
        super(b, verticalAlignment);
    }

    public VerticalImageSpan(Drawable d) {
        super(d);
    }

    public VerticalImageSpan(Drawable d, int verticalAlignment) {
        super(d, verticalAlignment);
    }

    public VerticalImageSpan(Drawable d, String source) {
        super(d, source);
    }

    public VerticalImageSpan(Drawable d, String source, int verticalAlignment) {
        super(d, source, verticalAlignment);
    }

    /**
     * Draws the drawable vertically centered within the line.
     */
    @Override
    public void draw(Canvas canvas, CharSequence text,
                     int start, int end, float x,
                     int top, int y, int bottom, Paint paint) {
        Drawable b = getDrawable();
        // save and restore keep the translate below from shifting any text drawn after this span.
        canvas.save();

        // Centres by bounds.bottom, which equals the height only when bounds start at y 0, as
        // buildImageSpan sets them. Example: top 0, bottom 60, drawable 40 high gives 0 + (60 -
        // 40) / 2 = 10.
        int transY = top + (bottom - top - b.getBounds().bottom) / 2;
        canvas.translate(x, transY);
        b.draw(canvas);
        canvas.restore();
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        Drawable d = getDrawable();
        Rect rect = d.getBounds();

        // Layout passes null here when it only needs the width, so metrics are changed only when
        // the caller supplies an object to fill.
        if (fm != null) {
            Paint.FontMetricsInt fmPaint = paint.getFontMetricsInt();
            int fontHeight = fmPaint.bottom - fmPaint.top;
            int drHeight = rect.bottom - rect.top;

            // Puts the drawable's midpoint a quarter of the font height above the baseline.
            // Example: drawable 40 px, font height 20 px gives descent 20 - 5 = 15 and ascent 20 +
            // 5 = 25, so the span asks for 25 px above and 15 px below the baseline.
            int descent = drHeight / 2 - fontHeight / 4;
            int ascent = drHeight / 2 + fontHeight / 4;
            // Ascent and top are negative because FontMetricsInt measures upward from the baseline
            // as negative; top and bottom are set equal to ascent and descent so the span requests
            // exactly the drawable height.
            fm.ascent = -ascent;
            fm.top = -ascent;
            fm.bottom = descent;
            fm.descent = descent;
        }

        // bounds.right is the width only when bounds.left is 0, which buildImageSpan ensures.
        return rect.right;
    }
}
