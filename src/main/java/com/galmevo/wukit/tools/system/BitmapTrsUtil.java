package com.galmevo.wukit.tools.system;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.galmevo.wukit.ShareData;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Conversions between Bitmap, Drawable, bytes and image files. Bytes are PNG.
 */
public final class BitmapTrsUtil {

    private BitmapTrsUtil() {
    }

    static BitmapTrsUtil newInstance() {
        return new BitmapTrsUtil();
    }

    public byte[] bitmapToBytes(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
        return bos.toByteArray();
    }

    public Bitmap bytesToBitmap(byte[] bytes) {
        if (bytes == null || bytes.length == 0) {
            return null;
        }
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    public Drawable bytesToDrawable(byte[] bytes) {
        Bitmap bitmap = bytesToBitmap(bytes);
        return bitmap == null ? null : new BitmapDrawable(ShareData.sAppContext.getResources(), bitmap);
    }

    /**
     * A BitmapDrawable gives its own bitmap; any other drawable is drawn at its intrinsic size
     * (1x1 when it has none).
     */
    public Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable == null) {
            return null;
        }
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        int width = Math.max(drawable.getIntrinsicWidth(), 1);
        int height = Math.max(drawable.getIntrinsicHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }

    public byte[] drawableToBytes(Drawable drawable) {
        return bitmapToBytes(drawableToBitmap(drawable));
    }

    /**
     * Decodes the file with the smallest power-of-two sample size that still keeps both sides at
     * least reqWidth x reqHeight. Null when the file is no image.
     */
    public Bitmap zoomDecodeBitmapFromFile(String path, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        int sampleSize = 1;
        while (options.outWidth / (sampleSize * 2) >= reqWidth
                && options.outHeight / (sampleSize * 2) >= reqHeight) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * Decodes the file and scales it, keeping its aspect, to fit inside width x height. A smaller
     * image keeps its size.
     */
    public Bitmap convertToBitmap(String path, int width, int height) {
        Bitmap bitmap = zoomDecodeBitmapFromFile(path, width, height);
        if (bitmap == null) {
            return null;
        }
        float scale = Math.min((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
        if (scale >= 1) {
            return bitmap;
        }
        return Bitmap.createScaledBitmap(bitmap, Math.max((int) (bitmap.getWidth() * scale), 1),
                Math.max((int) (bitmap.getHeight() * scale), 1), true);
    }

    /**
     * Writes the bitmap as JPEG of the given quality (0-100), replacing the file.
     */
    public boolean saveBitmapToFile(Bitmap bitmap, File target, int quality) {
        if (bitmap == null || target == null) {
            return false;
        }
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(target);
            return bitmap.compress(Bitmap.CompressFormat.JPEG, quality, fos);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            SysUtils.Close.closeIO(fos);
        }
    }
}
