/*
 * Stand-in for the PhotoView library's attacher: fits the drawable into the view, reports the
 * shown rectangle, and turns a tap on the picture into fractions of its width and height.
 */
package uk.co.senab.photoview;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

public class PhotoViewAttacher implements View.OnTouchListener {
    public interface OnMatrixChangedListener {
        void onMatrixChanged(RectF rect);
    }

    public interface OnPhotoTapListener {
        void onPhotoTap(View view, float x, float y);
    }

    private final ImageView mView;
    private final RectF mRect = new RectF();
    private OnMatrixChangedListener mMatrixListener;
    private OnPhotoTapListener mTapListener;

    public PhotoViewAttacher(ImageView view) {
        mView = view;
        view.setOnTouchListener(this);
    }

    public void setOnMatrixChangeListener(OnMatrixChangedListener listener) {
        mMatrixListener = listener;
    }

    public void setOnPhotoTapListener(OnPhotoTapListener listener) {
        mTapListener = listener;
    }

    public void update() {
        Drawable d = mView.getDrawable();
        if (d == null || mView.getWidth() == 0 || d.getIntrinsicWidth() <= 0)
            return;
        Matrix m = new Matrix();
        m.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
                new RectF(0, 0, mView.getWidth(), mView.getHeight()), Matrix.ScaleToFit.CENTER);
        mView.setImageMatrix(m);
        mRect.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        m.mapRect(mRect);
        if (mMatrixListener != null)
            mMatrixListener.onMatrixChanged(mRect);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Unlike the library's attacher, which uses gesture detectors for pinch zoom, panning and
        // confirmed single taps, this stub counts every finger lift inside the shown rectangle as
        // a tap and never zooms.
        if (event.getAction() == MotionEvent.ACTION_UP && mTapListener != null
                && mRect.contains(event.getX(), event.getY()))
            mTapListener.onPhotoTap(v, (event.getX() - mRect.left) / mRect.width(),
                    (event.getY() - mRect.top) / mRect.height());
        return true;
    }
}
