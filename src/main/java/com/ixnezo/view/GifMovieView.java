/*
 * Subclass of the library gif movie view with just the code and layout constructors, so layouts
 * can name it from this package.
 */
package com.ixnezo.view;

import android.content.Context;
import android.util.AttributeSet;

import com.galmevo.view.custom.CustomGifMovieView;

/**
 * 播放gif的视图, 即com.galmevo.view.custom.CustomGifMovieView。
 */
public class GifMovieView extends CustomGifMovieView {

    public GifMovieView(Context context) {
        super(context);
    }

    public GifMovieView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
