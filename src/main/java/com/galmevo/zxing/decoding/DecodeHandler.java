/*
 * Decodes barcodes with ZXing on whatever looper it is built with. A MSG_DECODE carries a camera
 * frame of luminance bytes in obj, with its width and height in arg1 and arg2. The result goes
 * back to the result handler as MSG_DECODE_SUCCEEDED with the Result, or as MSG_DECODE_FAILED.
 * MSG_QUIT ends the looper, and the static decode(Bitmap) applies the same reader setup to a still
 * image on the caller's thread.
 */
package com.galmevo.zxing.decoding;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.LuminanceSource;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.Collection;
import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;

/**
 * 解码线程上的Handler：解析相机预览帧，结果交给{@link ScanPageHandler}
 */
public final class DecodeHandler extends Handler {
    static final int MSG_DECODE = 1;
    static final int MSG_QUIT = 2;

    /**
     * Receives exactly one success or failure message for each MSG_DECODE that is handled.
     */
    private final Handler mResultHandler;
    /**
     * Built once and reused for every frame; decode resets it after each attempt.
     */
    private final MultiFormatReader mReader;

    DecodeHandler(Looper looper, Handler resultHandler, Collection<BarcodeFormat> formats, String characterSet) {
        super(looper);
        mResultHandler = resultHandler;
        mReader = buildReader(formats, characterSet);
    }

    private static MultiFormatReader buildReader(Collection<BarcodeFormat> formats, String characterSet) {
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        // Falls back to QR codes alone when formats is null or empty, so the reader never runs
        // without a format list.
        hints.put(DecodeHintType.POSSIBLE_FORMATS,
                formats != null && !formats.isEmpty() ? formats : Collections.singletonList(BarcodeFormat.QR_CODE));
        if (characterSet != null) {
            hints.put(DecodeHintType.CHARACTER_SET, characterSet);
        }
        MultiFormatReader reader = new MultiFormatReader();
        reader.setHints(hints);
        return reader;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == MSG_DECODE) {
            byte[] data = (byte[]) msg.obj;
            // The crop covers the whole frame (0, 0, width, height) and false leaves it
            // unmirrored, so data must hold at least width times height luminance bytes.
            Result result = decode(mReader, new PlanarYUVLuminanceSource(data, msg.arg1, msg.arg2,
                    0, 0, msg.arg1, msg.arg2, false));
            if (result != null) {
                mResultHandler.obtainMessage(ScanPageHandler.MSG_DECODE_SUCCEEDED, result).sendToTarget();
            } else {
                mResultHandler.sendEmptyMessage(ScanPageHandler.MSG_DECODE_FAILED);
            }
        } else if (msg.what == MSG_QUIT) {
            // Quitting the looper lets the HandlerThread finish, and quitSynchronously joins that
            // thread.
            getLooper().quit();
        }
    }

    private static Result decode(MultiFormatReader reader, LuminanceSource source) {
        try {
            // decodeWithState keeps the hints set in buildReader, whereas
            // MultiFormatReader.decode(BinaryBitmap) would replace them.
            return reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
        } catch (ReaderException e) {
            // Any ReaderException, such as no barcode in the frame, becomes null, which
            // handleMessage reports as a failure.
            return null;
        } finally {
            // Runs after both success and failure, so no state from one frame carries into the
            // next.
            reader.reset();
        }
    }

    /**
     * 解析图片中的二维码
     * @return 二维码内容，图片为NULL或没有二维码时返回NULL
     */
    public static String decode(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        // Uses a new reader with the QR-only default and no character set, separate from any
        // handler's mReader.
        Result result = decode(buildReader(null, null), new RGBLuminanceSource(w, h, pixels));
        return result != null ? result.getText() : null;
    }
}
