/*
 * Shows a fixed message that the scanned QR code could not be used, with one OK button that closes
 * the page. It holds no state and sets no result.
 */
package com.galmevo.airplug;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 扫描的二维码无法识别时的提示页
 */
public class ScanQrFailActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER);
        TextView tips = new TextView(this);
        tips.setText(R.string.scan_qr_fail);
        Button retry = new Button(this);
        retry.setText(R.string.common_ok);
        // Pressing the button only finishes this activity; no new scan is started here.
        retry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        root.addView(tips);
        root.addView(retry);
        setContentView(root);
    }
}
