/*
 * Shows the area list for the device given by the user_handle extra.
 */
package com.galmevo.airplug;

/**
 * 新建区域的入口页，参数"user_handle"：列出设备已有的区域
 */
public class AreaEditActivity extends AreaActivity {
    @Override
    protected void onCreate(android.os.Bundle savedInstanceState) {
        // Copied into "handle" before super.onCreate, which reads that extra.
        getIntent().putExtra("handle", getIntent().getIntExtra("user_handle", 0));
        super.onCreate(savedInstanceState);
    }
}
