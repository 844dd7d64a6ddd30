/*
 * Encodes a string as a QR code bitmap about 500 pixels square using ZXing, then optionally draws
 * a logo into its centre. Highest error correction is used so the modules hidden by the logo can
 * still be recovered by readers.
 */
package com.ixnezo.utils.Zxing.encoding;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.EnumMap;
import java.util.Map;

/**
 * 生成二维码图片, 可在中间放一个图标。
 */
public class EncodeHandler {
    /**
     * Requested width and height; the bitmap takes the matrix's actual size.
     */
    private static final int QR_SIZE = 500;
    /** 图标占二维码宽度的比例的倒数 */
    private static final int LOGO_SCALE = 5;

    /**
     * 高容错编码, 中间的图标不影响识别。内容为空或编码失败时返回null
     *
     * @param recycleLogo 画完后是否回收图标
     */
    public static Bitmap encode(String content, Bitmap logo, boolean recycleLogo) {
        // Null or empty content returns null before any encoding work.
        if (content == null || content.isEmpty()) {
            return null;
        }
        Bitmap bitmap;
        try {
            Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
            hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
            // Level H tolerates roughly 30% damage; a logo one fifth as wide covers only 4% of the
            // area.
            hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
            // One-module quiet zone instead of ZXing's default four, so the code fills more of the
            // image.
            hints.put(EncodeHintType.MARGIN, 1);
            BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, QR_SIZE, QR_SIZE, hints);
            int w = matrix.getWidth();
            int h = matrix.getHeight();
            int[] pixels = new int[w * h];
            for (int y = 0; y < h; y++) {
                for (int x = 0; x < w; x++) {
                    // Row-major: module (x, y) lands at y*w+x.
                    pixels[y * w + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
        } catch (Exception e) {
            // Any encoder or bitmap failure is logged and reported as null.
            e.printStackTrace();
            return null;
        }
        if (logo != null && !logo.isRecycled()) {
            // Centred square one fifth of the width, e.g. 500 px gives 100 px at
            // (200,200)-(300,300).
            int size = bitmap.getWidth() / LOGO_SCALE;
            int left = (bitmap.getWidth() - size) / 2;
            int top = (bitmap.getHeight() - size) / 2;
            // A null source rect scales the whole logo into the square, ignoring its aspect ratio.
            new Canvas(bitmap).drawBitmap(logo, null, new Rect(left, top, left + size, top + size), null);
            if (recycleLogo) {
                // Recycled only after drawing; the caller must not reuse the logo when recycleLogo
                // is true.
                logo.recycle();
            }
        }
        return bitmap;
    }
}
