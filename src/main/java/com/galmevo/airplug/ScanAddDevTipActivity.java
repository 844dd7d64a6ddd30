/*
 * Parses the scanned share code and shows a confirmation with an OK button. On OK it tries to add
 * a user from the two parsed values and shows a failure toast if either value is missing or the
 * add returns a negative result. The page closes either way.
 */
package com.galmevo.airplug;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixnezo.common.UserManager;
import com.ixnezo.view.AlertToast;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 扫码添加设备的确认页：参数"ShareCode"为扫到的设备二维码，确认后以其中的两项加入设备
 */
public class ScanAddDevTipActivity extends BaseActivity {
    private String mName;
    private String mPwd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String code = getIntent().getStringExtra("ShareCode");
        try {
            // The code is wrapped in braces, so it must hold the members of a JSON object without
            // the outer braces.
            JSONObject json = new JSONObject("{" + code + "}");
            // optString with a null fallback leaves a field null when its key is absent, and the
            // OK handler treats that as failure.
            mName = json.optString("1E", null);
            mPwd = json.optString("1R", null);
        } catch (JSONException e) {
            // Clearing the name alone is enough to make OK fail, because the handler checks both
            // fields.
            mName = null;
        }
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER);
        TextView tips = new TextView(this);
        tips.setText(R.string.scan_add_dev_confirm);
        Button ok = new Button(this);
        ok.setText(R.string.common_ok);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mName == null || mPwd == null
                        || UserManager.sharedUserManager().addUserByQr(mName, mPwd) < 0) {
                    AlertToast.showAlert(ScanAddDevTipActivity.this, getString(R.string.scan_qr_fail));
                }
                // finish runs whether or not the add succeeded.
                finish();
            }
        });
        root.addView(tips);
        root.addView(ok);
        setContentView(root);
    }
}
