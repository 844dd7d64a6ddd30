/*
 * Opens the QR scan page by defaulting the fragment class name extra to the scan fragment before
 * the base activity reads it.
 */
package com.galmevo.airplug;

import android.os.Bundle;

import com.galmevo.base.cmpg.CmpgScanQrCodeFragment;
import com.galmevo.base.ui.activity.SimpleActivity;

/**
 * 扫描二维码添加设备：打开扫码页，扫到的文字以"RESULT"返回给打开者
 */
public class ScanAddDevAvtivity extends SimpleActivity {
    /** 页面框架读取的Fragment类名参数 */
    private static final String KEY_FRAGMENT_NAME = "ba.k.fn";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // An extra set by the caller wins. The default must be written before super.onCreate,
        // which is where the base reads it.
        if (getIntent().getStringExtra(KEY_FRAGMENT_NAME) == null) {
            getIntent().putExtra(KEY_FRAGMENT_NAME, CmpgScanQrCodeFragment.class.getName());
        }
        super.onCreate(savedInstanceState);
    }
}
