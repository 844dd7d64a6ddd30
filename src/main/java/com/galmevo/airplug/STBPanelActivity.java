/*
 * Shows the set-top-box keys the plug has learned as a three-column grid and sends the tapped key
 * to the device. refreshKeys rebuilds two parallel lists, mKeyIds for the ids and the adapter for
 * the labels, so one grid position indexes both. onItemClick reads the id at that position and
 * sends it with the remote's d_id, and each device callback for this handle rebuilds both lists.
 */
package com.galmevo.airplug;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.RcFixedKeyInfo;
import com.ixnezo.clib.RcInfo;
import com.ixnezo.clib.RcUserKeyInfo;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.view.AlertToast;

import java.util.ArrayList;
import java.util.List;

/**
 * 机顶盒遥控面板：插座学到的机顶盒按键，点击即发出该键
 */
public class STBPanelActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    private int mHandle;
    /**
     * Key ids in the same order as the adapter's labels, so grid position i maps to
     * mKeyIds.get(i).
     */
    private final List<Byte> mKeyIds = new ArrayList<>();
    private ArrayAdapter<String> mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mHandle = getIntent().getIntExtra("handle", 0);
        GridView grid = new GridView(this);
        grid.setNumColumns(3);
        mAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        grid.setAdapter(mAdapter);
        grid.setOnItemClickListener(this);
        setContentView(grid);
        setTitle(getString(R.string.airplug_rc_match_stb));
        refreshKeys();
    }

    /**
     * Walks device, then airPlug, then priv_rc, and returns null if any link is missing, so
     * callers must handle a null result.
     */
    private RcInfo getStbInfo() {
        DevInfo dev = MyUtils.getDevByHandle(mHandle, isPhoneUser);
        if (dev == null || dev.airPlug == null || dev.airPlug.priv_rc == null) {
            return null;
        }
        return dev.airPlug.priv_rc.stb_info;
    }

    private void refreshKeys() {
        // Both lists are cleared together so they stay the same length. Only keys with has_code
        // are added, fixed keys before user keys; fixed keys are labelled by their numeric id and
        // user keys by their name.
        mKeyIds.clear();
        mAdapter.clear();
        RcInfo stb = getStbInfo();
        if (stb != null) {
            if (stb.fk != null) {
                for (RcFixedKeyInfo key : stb.fk) {
                    if (key.has_code) {
                        mKeyIds.add(key.key_id);
                        mAdapter.add(String.valueOf(key.key_id));
                    }
                }
            }
            if (stb.uk != null) {
                for (RcUserKeyInfo key : stb.uk) {
                    if (key.has_code) {
                        mKeyIds.add(key.key_id);
                        mAdapter.add(key.name);
                    }
                }
            }
        }
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        RcInfo stb = getStbInfo();
        // A missing remote and any nonzero result from the key call are both reported as the
        // device being offline.
        if (stb == null || CLib.ClRcCtrlKey(mHandle, stb.d_id, mKeyIds.get(position)) != 0) {
            AlertToast.showAlert(this, getString(R.string.sys_dev_offline));
        }
    }

    @Override
    protected void CallbackHandler(int event, int handle, int errCode) {
        super.CallbackHandler(event, handle, errCode);
        // Callbacks for other handles are ignored.
        if (handle == mHandle) {
            refreshKeys();
        }
    }
}
