/*
 * Lists the devices found by the local network probe by serial number. A tap opens
 * DeviceLoginActivity with that serial filled in, so the user only types the password. The list is
 * rebuilt from CLib.ClGetProbeList on create and on every callback.
 */
package com.galmevo.airplug;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.LanDevInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 局域网中扫描到的新设备：点击后输入密码添加该设备
 */
public class NewScanDevActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    /**
     * Kept in the same order as the adapter rows, so a tapped position picks the matching device.
     */
    private final List<LanDevInfo> mDevs = new ArrayList<>();
    private ArrayAdapter<String> mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ListView list = new ListView(this);
        mAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        list.setAdapter(mAdapter);
        list.setOnItemClickListener(this);
        setContentView(list);
        setTitle(getString(R.string.config_select_device));
        refreshList();
    }

    private void refreshList() {
        // Both lists are cleared together, and a null probe result leaves the page empty.
        mDevs.clear();
        mAdapter.clear();
        LanDevInfo[] devs = CLib.ClGetProbeList();
        if (devs != null) {
            for (LanDevInfo dev : devs) {
                mDevs.add(dev);
                mAdapter.add(String.valueOf(dev.dev_sn));
            }
        }
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(this, DeviceLoginActivity.class);
        // Passes the same text that the tapped row shows.
        intent.putExtra(DeviceLoginActivity.EXTRA_SN, String.valueOf(mDevs.get(position).dev_sn));
        startActivity(intent);
    }

    @Override
    protected void CallbackHandler(int event, int handle, int errCode) {
        super.CallbackHandler(event, handle, errCode);
        refreshList();
    }
}
