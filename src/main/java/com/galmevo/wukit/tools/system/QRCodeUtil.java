package com.galmevo.wukit.tools.system;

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
 * QR code images, black on white, with an optional logo in the middle.
 */
public final class QRCodeUtil {
    private static final int QR_SIZE = 500;
    /** the logo takes this part of the code's width */
    private static final int LOGO_SCALE = 5;

    private QRCodeUtil() {
    }

    static QRCodeUtil newInstance() {
        return new QRCodeUtil();
    }

    public Bitmap encode(String content, Bitmap logo) {
        return encode(content, logo, true);
    }

    /**
     * Encodes content with high error correction, so the logo over the middle keeps the code
     * readable. Null for empty content or when encoding fails.
     *
     * @param recycleLogo whether to recycle the logo once drawn
     */
    public Bitmap encode(String content, Bitmap logo, boolean recycleLogo) {
        if (content == null || content.isEmpty()) {
            return null;
        }
        Bitmap bitmap;
        try {
            Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
            hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
            hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
            hints.put(EncodeHintType.MARGIN, 1);
            BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, QR_SIZE, QR_SIZE, hints);
            int width = matrix.getWidth();
            int height = matrix.getHeight();
            int[] pixels = new int[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        if (logo != null && !logo.isRecycled()) {
            int size = bitmap.getWidth() / LOGO_SCALE;
            int left = (bitmap.getWidth() - size) / 2;
            int top = (bitmap.getHeight() - size) / 2;
            new Canvas(bitmap).drawBitmap(logo, null, new Rect(left, top, left + size, top + size), null);
            if (recycleLogo) {
                logo.recycle();
            }
        }
        return bitmap;
    }
}
