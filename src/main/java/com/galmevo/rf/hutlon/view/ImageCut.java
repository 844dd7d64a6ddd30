package com.galmevo.rf.hutlon.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;

import com.galmevo.htllock.ui.view.CustomCutImageView;

/**
 * The portrait cutter of the lock's user pages: the picture is dragged under a square frame,
 * whose part {@link #onClip()} cuts out.
 */
public class ImageCut extends CustomCutImageView {

	public ImageCut(Context context) {
		super(context);
	}

	public ImageCut(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** The part of the picture inside the frame, null without a picture. */
	public Bitmap onClip() {
		return doImageClip();
	}
}
