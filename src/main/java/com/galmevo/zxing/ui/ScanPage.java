/*
 * Declares what ScanPageHandler needs from a scan fragment: drawViewfinder, called each time a
 * frame is requested, and handleDecode, which receives the Result with a null bitmap.
 */
package com.galmevo.zxing.ui;

import android.graphics.Bitmap;
import android.os.Handler;

import com.galmevo.base.ui.BaseFragment;
import com.galmevo.zxing.view.ViewfinderView;
import com.google.zxing.Result;

/**
 * 扫码页面：相机预览解码的结果由{@link com.galmevo.zxing.decoding.ScanPageHandler}交回此页面
 */
public abstract class ScanPage extends BaseFragment {

    /** 解码消息所在的Handler，页面暂停后为NULL */
    public abstract Handler getHandler();

    /** 刷新取景框 */
    public abstract void drawViewfinder();

    public abstract ViewfinderView getViewfinderView();

    /** 扫描成功 */
    public abstract void handleDecode(Result result, Bitmap barcode);
}
