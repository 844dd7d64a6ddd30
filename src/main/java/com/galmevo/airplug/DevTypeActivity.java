/*
 * Lists two read-only numbers of one device, its sub type and extension type, in a ListView.
 * onCreate reads the handle from the "handle" extra and looks the device up through
 * MyUtils.getDevByHandle; if no device is found, it closes the page. Otherwise it titles the page
 * with the WuDev name and fills the two-slot data array. ItemAdapter renders each Bundle in data
 * through a reused ParaItemHodler that holds the row views.
 */
package com.galmevo.airplug;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnezo.clib.DevInfo;
import com.ixnezo.devtype.WuDev;
import com.ixnezo.utils.MyUtils;

/**
 * 查看设备类型界面
 */
public class DevTypeActivity extends BaseActivity {
    private int mHandle;
    private DevInfo devInfo;
    private ListView listView;
    /**
     * Exactly two rows: index 0 is the sub type and index 1 the extension type. Each Bundle holds
     * a "title" and a "desc" string.
     */
    private Bundle[] data;

    private ItemAdapter mAdapter;

    @Override
    protected void initSubView() {
        listView = (ListView) findViewById(R.id.listview_para);
        mAdapter = new ItemAdapter();
        listView.setAdapter(mAdapter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ele_adjust_activity);
        setTitleVisibility(true);
        setTitle(getString(R.string.v3_list_dev_type));

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // Without extras, mHandle stays 0 and the lookup decides whether the page stays open.
            mHandle = bundle.getInt("handle", 0);
        }

        data = new Bundle[2];

        if (refreshDevInfo()) {
            setTitle(WuDev.getWuDevName(devInfo));
            initData();
        } else {
            finish();
        }

    }

    /**
     * Returns false when no device matches mHandle, and onCreate turns that into finish().
     */
    private boolean refreshDevInfo() {
        devInfo = MyUtils.getDevByHandle(mHandle, isPhoneUser);
        return devInfo != null;
    }

    private void initData() {
        // Values are shown as plain decimal text; for example, sub_type 48 appears as "48".
        setItemData(0, getString(R.string.v3_list_dev_subtype), String.valueOf(devInfo.sub_type));
        setItemData(1, getString(R.string.v3_list_dev_exttype), String.valueOf(devInfo.ext_type));

        // The adapter was attached in initSubView, so it has to be told that the rows are now
        // filled.
        mAdapter.notifyDataSetChanged();
    }

    private void setItemData(int index, String title, String desc) {
        data[index] = new Bundle();
        data[index].putString("title", title);
        data[index].putString("desc", desc);
    }

    private class ItemAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Guards against a null array; once data is allocated, the count is 2.
            return data != null ? data.length : 0;
        }

        @Override
        public Object getItem(int position) {
            return data != null ? data[position] : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ParaItemHodler hodler;
            // A recycled row already carries its holder in its tag, so only new rows inflate the
            // layout and look up their views.
            if (convertView != null) {
                hodler = (ParaItemHodler) convertView.getTag();
            } else {
                hodler = new ParaItemHodler(parent);
                convertView = hodler.itemRoot;
                convertView.setTag(hodler);
            }

            Bundle bundle = data[position];
            hodler.extTitle.setText(bundle.getString("title"));
            hodler.extDesc.setText(bundle.getString("desc"));
            return convertView;
        }

    }

    /**
     * Uses the shared parameter row layout, hides its main content area and shows only the title
     * and description part.
     */
    private class ParaItemHodler {
        private View itemRoot;
        private View bar;
        private RelativeLayout itemExt;
        private TextView extTitle;
        private TextView extDesc;

        public ParaItemHodler(final ViewGroup parent) {
            int itemId = R.layout.liststyle_para_item_style;
            // Inflating with the parent but attachToRoot false applies the parent's layout params
            // without adding the view; the ListView adds the row itself.
            itemRoot = LayoutInflater.from(parent.getContext()).inflate(itemId, parent, false);
            bar = itemRoot.findViewById(R.id.item_content);
            bar.setVisibility(View.GONE);
            itemExt = (RelativeLayout) itemRoot.findViewById(R.id.item_ext_content);
            extTitle = (TextView) itemRoot.findViewById(R.id.ext_decs);
            extDesc = (TextView) itemRoot.findViewById(R.id.txt_details);
            extDesc.setVisibility(View.VISIBLE);
        }

    }

}
