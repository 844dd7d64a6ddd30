/*
 * Lists lamps found by a pairing search under one gateway and lets the user pair them, either one
 * at a time or all at once. onCreate reads the handle from the intent and resolves the gateway
 * serial number from it. initSubView wires the list, the empty placeholder and a header row that
 * shows how many new lamps there are, plus a pair-all action. onResume merges the scan results
 * into cbLamps through getCbLamps. The adapter and the pair-all click both read that same list.
 */
package com.galmevo.rf.cblamp;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.ixnezo.common.UserManager;
import com.ixnezo.utils.dict.LampDict.LampDict;
import com.ixnezo.utils.permission.PermissionManager;
import com.ixnezo.view.AlertToast;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;

import java.util.ArrayList;

/**
 * Desc :  对码搜索
 */
public class CbLampSearchActivity extends BaseActivity {

    private Button mBtnSearch;
    private ListView list;
    private View mViewEmpty;
    private Long mGateSn;
    private CbSearchItemAdapter adapter;
    private TextView lampNum;
    private View header;
    /**
     * Device handle from the intent; it stays 0 when no extras arrive.
     */
    private int handle;
    /**
     * Not cleared between refreshes, so repeated ids are filtered by containsCodeId instead of
     * being appended again.
     */
    private ArrayList<CbSearchHolderData> cbLamps = new ArrayList<>();

    /**
     * A null or empty scan result shows the empty placeholder and returns, leaving the list and
     * the header count untouched. Otherwise each id becomes a row, flagged is_code when the
     * gateway's dictionary already holds the same byte list. Only ids not yet in cbLamps are added
     * and counted, so if the scan gives A and B and A was listed earlier, the header reads 1
     * followed by the suffix string.
     */
    private void getCbLamps() {
        ArrayList<ArrayList<Byte>> codeLids = getSdkScanIds();
        ArrayList<ArrayList<Byte>> dictLamps = LampDict.getInstance().getDictLampsInGw(mGateSn);
        if (codeLids != null && codeLids.size() != 0) {
            showEmptyView(false);
        } else {
            showEmptyView(true);
            return;
        }
        int count = 0;
        for (int i = 0; i < codeLids.size(); i++) {
            ArrayList<Byte> codeLid = codeLids.get(i);
            CbSearchHolderData data = new CbSearchHolderData();
            data.code_id = codeLid;
            // contains relies on ArrayList.equals, which compares the Byte elements in order
            // rather than checking identity.
            if (dictLamps != null && dictLamps.contains(codeLid)) {
                data.is_code = true;
            }
            if (!containsCodeId(data.code_id)) {
                count++;
                cbLamps.add(data);
            }
        }

        lampNum.setText(count + getString(R.string.cb_search_new_cnt));
        adapter.searchNodify(cbLamps);
    }

    // whether a lamp with this code id is already listed
    private boolean containsCodeId(ArrayList<Byte> codeId) {
        // This is a linear scan, so merging n ids is quadratic. Rows whose code_id is null never
        // match.
        for (CbSearchHolderData item : cbLamps) {
            if (item.code_id != null && item.code_id.equals(codeId)) {
                return true;
            }
        }
        return false;
    }

    private ArrayList<ArrayList<Byte>> getSdkScanIds() {
        ArrayList<ArrayList<Byte>> codeLids = new ArrayList<>();
        UserManager.sharedUserManager().findMasterByHandle(handle);
        return codeLids;
    }

    private void onClickSearch() {
        // The start toast appears only when PermissionManager reports the permission as granted.
        if (PermissionManager.checkPermission(1101)) {
            AlertToast.showAlert(this, "开始对码");
        }
    }

    /**
     * Keeps the list and the empty placeholder mutually exclusive: true shows the placeholder and
     * hides the list.
     */
    private void showEmptyView(boolean b) {
        mViewEmpty.setVisibility(b ? View.VISIBLE : View.GONE);
        list.setVisibility(b ? View.GONE : View.VISIBLE);
    }

    @Override
    protected void baseViewOnClickListerCallBack(View v) {
        int id = v.getId();
        if (id == R.id.btn_save) {
            onClickSearch();
        } else if (id == R.id.base_list_activity_empty_container) {
            onClickSearch();
        } else if (id == R.id.txt_cb_right_action) {
            AlertToast.showAlert(this, "一键对码");
            LampDict.getInstance().startCodeLamp(mGateSn,
                    LampDict.getInstance().getLampIdByHolderData(cbLamps));
        }
    }


    public void getExtraData() {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            handle = extras.getInt("handle");
        }
        // Runs even when extras are missing, in which case the lookup uses handle 0.
        mGateSn = UserManager.sharedUserManager().findSnByHandle(handle);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs each time the screen returns to the foreground, so new scan results are merged into
        // the existing rows.
        refreshData();
    }

    private void refreshData() {
        getCbLamps();
    }

    @Override
    protected void initSubView() {
        super.initSubView();
        setTitle(getString(R.string.cb_title_search));
        mBtnSearch = (Button) subFindViewById(R.id.btn_save);
        list = (ListView) subFindViewById(R.id.list);
        mViewEmpty = subFindViewById(R.id.base_list_activity_empty_container);
        mBtnSearch.setOnClickListener(getBaseOnClickListener());
        mViewEmpty.setOnClickListener(getBaseOnClickListener());
        adapter = new CbSearchItemAdapter();
        list.setAdapter(adapter);
        // The header reuses the row layout with the icon hidden. Its name text becomes the
        // new-lamp count and its action text becomes the pair-all button, which shares the base
        // click listener.
        header = getLayoutInflater().inflate(R.layout.item_cb_search, null);
        header.findViewById(R.id.img_left_img).setVisibility(View.GONE);
        lampNum = (TextView) header.findViewById(R.id.txt_cb_name);
        lampNum.setTextColor(getResources().getColor(R.color.black_60));
        TextView button = (TextView) header.findViewById(R.id.txt_cb_right_action);
        button.setText(getString(R.string.cb_search_all));
        button.setTextColor(0xFFFFFFFF);
        button.setBackgroundResource(R.drawable.selector_rext_frame_main_full_color_bg);
        button.setOnClickListener(getBaseOnClickListener());
        list.addHeaderView(header);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_list_cb_search_activity);
        // onCreate always precedes onResume, so handle and mGateSn are set before getCbLamps first
        // reads them.
        getExtraData();
    }
}
