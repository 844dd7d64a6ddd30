/*
 * Reads the type field from the JSON scan result and shows it in a request message. The OK button
 * only closes the page; nothing is sent or returned.
 */
package com.galmevo.airplug;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 扫码授权登录：显示扫到的登录请求("ScanResult"中的类型)
 */
public class WujiaAuthQrLoginActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String type = "";
        try {
            // optString gives an empty string when the key is absent. A parse failure and a null
            // pointer during parsing both leave the type empty, so the message is still shown.
            type = new JSONObject(getIntent().getStringExtra("ScanResult")).optString("type");
        } catch (JSONException | NullPointerException e) {
            type = "";
        }
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER);
        TextView tips = new TextView(this);
        tips.setText(getString(R.string.auth_qr_login_request, type));
        Button close = new Button(this);
        close.setText(R.string.common_ok);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        root.addView(tips);
        root.addView(close);
        setContentView(root);
    }
}
