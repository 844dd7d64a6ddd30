/*
 * Turns an image address into a Picasso request and shows it on a view, and also decodes, crops
 * and saves images synchronously. display builds the request through load and may limit its size
 * before handing it to Picasso. An ImageView gets the image directly; any other view gets a Target
 * that sets the background and stays in mTargets until a callback fires. The static decode, crop
 * and save helpers need no instance.
 */
package com.ixnezo.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Target;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * 图片加载: 网络地址、本地文件或"local://资源id"显示到视图上(异步, 带缓存), 以及图片的解码、裁剪和保存。
 */
public class BitmapUtils {
    private static final String LOCAL_RES_PREFIX = "local://";
    private static final String RES_URI_PREFIX = "android.resource://";

    private static BitmapUtils sInstance;
    /**
     * Holds the application context, so the singleton keeps no Activity alive.
     */
    private final Context mContext;
    /** 非ImageView的视图以背景显示, 目标需保持引用直到加载完成 */
    private final Map<View, Target> mTargets = new HashMap<>();

    /** 解码时的目标尺寸 */
    public static class DecodeBitmapSize {
        public int width;
        public int height;
    }

    private BitmapUtils(Context context) {
        mContext = context.getApplicationContext();
    }

    public static synchronized BitmapUtils getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new BitmapUtils(context);
        }
        return sInstance;
    }

    private RequestCreator load(String uri) {
        if (uri.startsWith(LOCAL_RES_PREFIX)) {
            try {
                return Picasso.get().load(Integer.parseInt(uri.substring(LOCAL_RES_PREFIX.length())));
            } catch (NumberFormatException e) {
                return null;
            }
        }
        if (uri.startsWith("http://") || uri.startsWith("https://") || uri.startsWith("file:")
                || uri.startsWith(RES_URI_PREFIX)) {
            return Picasso.get().load(uri);
        }
        // A relative bare path is placed under FileUtils' SD root before the picture check.
        String path = new File(uri).isAbsolute() ? uri : new FileUtils(mContext).getAbsPath(uri);
        if (!isPicture(path)) {
            return null;
        }
        return Picasso.get().load(new File(path));
    }

    /** 显示资源图 */
    public <T extends View> boolean display(T view, int resId) {
        return display(view, buildRIDUri(resId));
    }

    /** 同下, 不限尺寸 */
    public <T extends View> boolean display(T view, String uri) {
        return display(view, uri, null);
    }

    /**
     * 异步显示图片, ImageView显示为图片, 其它视图显示为背景。
     * 返回false表示无法显示: 视图或地址为空, 或本地文件不存在、不是图片。
     */
    public <T extends View> boolean display(final T view, String uri, DecodeBitmapSize size) {
        if (view == null || uri == null || uri.isEmpty()) {
            return false;
        }
        RequestCreator request = load(uri);
        if (request == null) {
            return false;
        }
        // Both sides must be positive to limit the size; centerInside with onlyScaleDown fits the
        // image within width x height and never enlarges it.
        if (size != null && size.width > 0 && size.height > 0) {
            request.resize(size.width, size.height).centerInside().onlyScaleDown();
        }
        if (view instanceof ImageView) {
            request.into((ImageView) view);
            // true only means the request was handed to Picasso; the image arrives later.
            return true;
        }
        Target target = new Target() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                view.setBackgroundDrawable(new BitmapDrawable(view.getResources(), bitmap));
                mTargets.remove(view);
            }

            @Override
            public void onBitmapFailed(Exception e, Drawable errorDrawable) {
                mTargets.remove(view);
            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {
            }
        };
        // The target is stored before into(), because a cached image can fire onBitmapLoaded at
        // once, and that callback removes the entry.
        mTargets.put(view, target);
        request.into(target);
        return true;
    }

    /** 清除该图片的缓存, 下次显示时重新读取 */
    public void clearCache(String uri) {
        if (uri != null && !uri.startsWith(LOCAL_RES_PREFIX)) {
            if (uri.startsWith("http://") || uri.startsWith("https://") || uri.startsWith(RES_URI_PREFIX)) {
                Picasso.get().invalidate(uri);
            } else {
                Picasso.get().invalidate(new File(uri));
            }
        }
    }

    /** 文件是否为可解码的图片; 相对路径在外部存储(SD)下, 如广告的下载文件 */
    public boolean isPicture(String path) {
        if (path != null && !new File(path).isAbsolute()) {
            path = new FileUtils(mContext).getAbsPath(path);
        }
        if (path == null || !new File(path).isFile()) {
            return false;
        }
        // inJustDecodeBounds reads only the header, so no pixel memory is used; an unreadable file
        // leaves the sizes non-positive.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        return options.outWidth > 0 && options.outHeight > 0;
    }

    /** 资源id的地址("android.resource://包名/id"), display可直接显示 */
    public String buildRIDUri(int resId) {
        return RES_URI_PREFIX + mContext.getPackageName() + "/" + resId;
    }

    /** 按不超过size的比例解码资源图, size为null时原尺寸; 内存不足时为null */
    public Bitmap decodeOptionBitmap(int resId, DecodeBitmapSize size) {
        Resources res = mContext.getResources();
        try {
            if (size == null || size.width <= 0 || size.height <= 0) {
                return BitmapFactory.decodeResource(res, resId);
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeResource(res, resId, options);
            if (options.outWidth <= 0 || options.outHeight <= 0) {
                return null;
            }
            // Takes the larger of the two shrink factors. For example, a 1200x800 image into
            // 300x300 gives max(4, 2.67) = 4, so inSampleSize is 4. A ratio of 2.6 rounds to 3,
            // and a ratio of 1 or less keeps 1, so images are never enlarged.
            float ratio = Math.max(options.outWidth * 1.0f / size.width, options.outHeight * 1.0f / size.height);
            options.inJustDecodeBounds = false;
            options.inSampleSize = ratio > 1 ? Math.round(ratio) : 1;
            return BitmapFactory.decodeResource(res, resId, options);
        } catch (OutOfMemoryError e) {
            return null;
        }
    }

    /** 按不超过reqWidth x reqHeight的比例解码文件, 失败时为null */
    public static Bitmap decodeBitmapFromFile(String path, int reqWidth, int reqHeight) {
        if (path == null) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        // Doubles the sample while halving once more would still meet the request in either
        // dimension. For 4000x3000 with 1000x1000 the sample goes 1, 2, 4; at 8 the size would be
        // 500x375, so the loop stops and sample 4 decodes 1000x750. With positive requests, a
        // missing file leaves the bounds non-positive and the sample at 1, and decodeFile returns
        // null.
        while (options.outWidth / (sample * 2) >= reqWidth || options.outHeight / (sample * 2) >= reqHeight) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }

    /** 居中裁剪为正方形 */
    public static Bitmap imageCrop(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int side = Math.min(w, h);
        if (side <= 0) {
            return null;
        }
        // The offsets center the square; for example, 400x300 gives side 300 starting at x 50, y
        // 0.
        return Bitmap.createBitmap(bitmap, (w - side) / 2, (h - side) / 2, side, side);
    }

    /** 以JPEG保存到文件 */
    public static boolean saveToSd(Bitmap bitmap, File file) {
        // createOrExistsFile builds missing parent folders; an existing directory at that path
        // fails here.
        if (bitmap == null || file == null || !FileUtils.createOrExistsFile(file)) {
            return false;
        }
        FileOutputStream os = null;
        try {
            os = new FileOutputStream(file);
            // Saves at quality 90, and JPEG drops any alpha. The result is compress's own success
            // flag, and close errors are ignored.
            return bitmap.compress(Bitmap.CompressFormat.JPEG, 90, os);
        } catch (IOException e) {
            return false;
        } finally {
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                    // 忽略
                }
            }
        }
    }
}
