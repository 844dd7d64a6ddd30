/*
 * Base list page for a device's objects. onCreate reads the handle and the title flag, sets up an
 * adapter and calls refreshList, which subclasses override to choose what is listed.
 * CallbackHandler runs refreshList again for events on this handle.
 */
package com.galmevo.airplug;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Obj;
import com.ixnezo.utils.MyUtils;

import java.util.ArrayList;

/**
 * 红外设备的电器列表(红外标签页)：设备对象中的电器，参数"handle"
 */
public class EquipmentListActivity extends BaseActivity {
    protected int handle;
    /**
     * Protected so that subclass refreshList methods can clear and fill it.
     */
    protected ArrayAdapter<String> mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            handle = extras.getInt("handle", 0);
            setTitleVisibility(extras.getBoolean(KEY_SHOW_TITLE, true));
        }
        ListView list = new ListView(this);
        mAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        list.setAdapter(mAdapter);
        setContentView(list);
        refreshList();
    }

    /** 重新列出条目 */
    protected void refreshList() {
        mAdapter.clear();
        DevInfo dev = MyUtils.getDevByHandle(handle, isPhoneUser);
        if (dev != null && dev.objs != null) {
            // The equipment slice starts at idx_equipment and holds num_equipment objects. The
            // objs.length bound stops a count that runs past the array, and null entries are
            // skipped.
            for (int i = dev.idx_equipment; i < dev.idx_equipment + dev.num_equipment && i < dev.objs.length; i++) {
                Obj eq = dev.objs[i];
                if (eq != null) {
                    mAdapter.add(eq.getObjName());
                }
            }
        }
        mAdapter.notifyDataSetChanged();
    }

    @Override
    protected void CallbackHandler(int event, int handle, int errCode) {
        super.CallbackHandler(event, handle, errCode);
        if (handle == this.handle) {
            refreshList();
        }
    }
}
