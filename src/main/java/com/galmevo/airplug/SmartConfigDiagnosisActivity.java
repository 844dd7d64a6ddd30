/*
 * Shows a tip that names the phone's Wi-Fi network, with one button to switch to hotspot
 * configuration, and returns the choice as two boolean extras. A default result is set in
 * onCreate, so leaving the page any other way reports not switching. The button overwrites that
 * result before finishing.
 */
package com.galmevo.airplug;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixnezo.utils.MyUtils;

/**
 * 配置失败后的诊断：说明手机所连的Wi-Fi("ssid")，建议改用设备热点配置。
 * 返回结果："com.galmevo.config.diagnosis.startap"为是否改用热点，"...finish"为是否结束配置
 */
public class SmartConfigDiagnosisActivity extends BaseActivity {
    public static final String RESULT_START_AP = "com.galmevo.config.diagnosis.startap";
    public static final String RESULT_FINISH = "com.galmevo.config.diagnosis.finish";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String ssid = getIntent().getStringExtra("ssid");
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        int pad = MyUtils.dip2px(this, 16);
        root.setPadding(pad, pad, pad, pad);
        TextView tips = new TextView(this);
        // A missing ssid is shown as an empty string rather than the word null.
        tips.setText(getString(R.string.diagnosis_ap_tip, ssid == null ? "" : ssid));
        Button startAp = new Button(this);
        startAp.setText(R.string.diagnosis_start_ap);
        startAp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Overwrites the default result set at the end of onCreate.
                setResult(RESULT_OK, new Intent().putExtra(RESULT_START_AP, true).putExtra(RESULT_FINISH, false));
                finish();
            }
        });
        root.addView(tips);
        root.addView(startAp);
        setContentView(root);
        setTitle(getString(R.string.diagnosis_title));
        // Set after the views are built, so backing out still returns RESULT_OK with both flags
        // false. RESULT_FINISH is false on both paths, so only RESULT_START_AP tells the caller
        // which way the page was left.
        setResult(RESULT_OK, new Intent().putExtra(RESULT_START_AP, false).putExtra(RESULT_FINISH, false));
    }
}
