/*
 * Stand-in for the PhotoView library (the served build hides mAttacher, which the app's subclass
 * uses): an ImageView whose attacher shows the picture centred and reports taps on it.
 */
package uk.co.senab.photoview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class PhotoView extends ImageView {
    protected PhotoViewAttacher mAttacher;

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
        mAttacher = new PhotoViewAttacher(this);
    }

    private boolean mZoomable = true;

    public void setZoomable(boolean zoomable) {
        mZoomable = zoomable;
    }

    public boolean canZoom() {
        return mZoomable;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (mAttacher != null)
            mAttacher.update();
    }
}
