/*
 * Shows the app declaration text from a string resource in a padded, scrollable view so long
 * content can be read in full; the page has no actions.
 */
package com.galmevo.airplug;

import android.os.Bundle;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ixnezo.utils.MyUtils;

/**
 * 应用声明：注册前查看的使用与隐私说明
 */
public class PhoneAppDeclareActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ScrollView scroll = new ScrollView(this);
        TextView text = new TextView(this);
        int pad = MyUtils.dip2px(this, 16);
        text.setPadding(pad, pad, pad, pad);
        text.setText(R.string.app_declare_content);
        scroll.addView(text);
        setContentView(scroll);
    }
}
