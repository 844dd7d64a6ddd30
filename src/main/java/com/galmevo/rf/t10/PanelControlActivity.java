/*
 * Shows the panel keys of the device whose handle arrives in the launching intent, as a grid plus
 * a circle layout, and lets the user run, bind or edit them. Device data lives in the
 * PanelDataHelper singleton: onCreate loads it and sizes the grid, and SDK callbacks, onResume and
 * key sends all go through cmdHandler, whose doRefresh reloads the device and rebuilds the key
 * list for both views. Tapping a key acts on its status: it opens the bind dialog, shows a toast,
 * or runs the key's bound linkage rules. The title menu leads to key editing, device info and,
 * when available, a help page.
 */
package com.galmevo.rf.t10;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Slave;
import com.ixnezo.common.UIHelper;
import com.ixnezo.devtype.ShareData;
import com.ixnezo.devtype.WuDev;
import com.ixnezo.utils.permission.PermissionManager;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.StripDialog;
import com.ixnezo.view.popmenu.PopMenu;
import com.ixnezo.view.popmenu.PopMenuItem;
import com.ixnezo.view.popmenu.PopMenuItemClickListener;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.common.CommCmdHandler;
import com.galmevo.linkage.datas.LinkageManager;
import com.galmevo.rf.t10.data.PanelDataHelper;
import com.galmevo.rf.t10.data.PanelItemHolderData;
import com.galmevo.rf.t10.holder.PanelCirclePerLayout;
import com.galmevo.rf.t10.holder.PanelItemControlAdapter;
import com.galmevo.rf.t10.holder.PanelItemControlDecoration;

import java.util.List;

public class PanelControlActivity extends BaseActivity {


    /**
     * Extra key for the device handle; the pages opened from here put the handle under the same
     * text as the literal "handle".
     */
    public static final String KEY_HANDLE = "handle";

    private Handler handler = new Handler();
    /**
     * Stays 0 if the intent has no extras, and every PanelDataHelper lookup on this page is keyed
     * on it.
     */
    private int handle;

    private PanelCirclePerLayout panelCirclePerLayout;

    private PanelItemControlAdapter adapter;

    /**
     * keySum is the number of keys and keySpanCount the grid column count; both must be set before
     * initSubView builds the grid from them.
     */
    private int keySum;
    private int keySpanCount;
    /**
     * Latest key list from refreshUi; it is null until the first refresh fills it.
     */
    private List<PanelItemHolderData> dataList;
    /**
     * Built on the first tap of the title button and reused after that.
     */
    private PopMenu popMenu;

    private void getExtras() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null){
            handle = bundle.getInt(KEY_HANDLE);
        }
    }

    private void initData(){
        keySum = PanelDataHelper.getInstance().getKeySum();
        // Half the keys per column row, with at least 2 columns: 6 keys give 3 columns, 5 keys
        // give 5 / 2 = 2, and 1 or 2 keys give 2.
        keySpanCount = keySum > 2 ? (keySum / 2) : 2;
    }

    @Override
    protected void CallbackHandler(final int cb, final int ID, final int ext1) {
        super.CallbackHandler(cb, ID, ext1);
        DevInfo devInfo = PanelDataHelper.getInstance().getDev();
        // Codes 1, 2, 3 and 11 refresh and pass devInfo, which may be null, to checkStatus; code 4
        // refreshes only for this device; code 1298 shows the failure toast and then also
        // refreshes.
        switch (cb){
            case 1:
            case 2:
            case 3:
            case 11:
                cmdHandler.doCmdRefresh();
                checkStatus(cb, ID, devInfo);
                break;
            case 4:
                // Matches either the handle from the intent or the handle of the device record
                // PanelDataHelper currently holds.
                if (ID == handle || (devInfo != null && ID == devInfo.handle)){
                    cmdHandler.doCmdRefresh();
                }
                break;
            case 1298:
                AlertToast.showAlert(this, getString(R.string.common_fail));
                cmdHandler.doCmdRefresh();
                break;
        }
    }

    @Override
    protected void initSubView() {
        super.initSubView();
        setTitle(WuDev.getWuDevName(handle, isPhoneUser));
        addTitleButton(R.drawable.com_title_btn_more, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMoreView(v);
            }
        });

        RecyclerView recyclerView = (RecyclerView) subFindViewById(R.id.recycler_control_list);
        GridLayoutManager manager = new GridLayoutManager(this, keySpanCount);
        recyclerView.setLayoutManager(manager);
        // With no item animator, a refresh redraws changed cells without change animations.
        recyclerView.setItemAnimator(null);
        recyclerView.addItemDecoration(new PanelItemControlDecoration(this, keySpanCount));
        // The third argument is the row count keySum / keySpanCount: 6 keys over 3 columns give 2
        // rows, and 5 keys over 2 columns also give 2 because of integer division.
        adapter = new PanelItemControlAdapter(this, dataList, keySum / keySpanCount, false);
        adapter.setOnClickListener(new PanelItemControlAdapter.OnClick() {
            @Override
            public void itemClick(int pos, PanelItemHolderData item) {
                clickPanelItem(pos, item);
            }
        });
        recyclerView.setAdapter(adapter);

        panelCirclePerLayout = (PanelCirclePerLayout) subFindViewById(R.id.layout_panel_circle);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getExtras();
        // The layout is set only when the device data loads; otherwise the page shows the offline
        // toast and closes without building any views.
        if (!PanelDataHelper.getInstance().refreshDevInfo(handle, isPhoneUser)){
            AlertToast.showAlert(this, getString(R.string.sys_dev_offline));
            finish();
        }else {
            initData();
            setContentView(R.layout.activity_smart_panel_control);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        getExtras();
        // The new handle replaces the old one, and the page is built again for it: its title, key
        // count, grid columns and menu.
        if (!PanelDataHelper.getInstance().refreshDevInfo(handle, isPhoneUser)) {
            AlertToast.showAlert(this, getString(R.string.sys_dev_offline));
            finish();
        } else {
            recreate();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Asks for an immediate refresh each time the page comes back to the foreground; onStop
        // calls releaseAll on the same handler.
        cmdHandler.doRefreshNow();
    }

    @Override
    protected void onStop() {
        super.onStop();
        cmdHandler.releaseAll();
    }

    /**
     * 刷新ui
     */
    private void refreshUi(){
        // Builds a fresh list (argument true) and hands the same list to the circle layout and the
        // grid adapter, so both show the same keys.
        dataList = PanelDataHelper.getInstance().initList(true);
        panelCirclePerLayout.setViewData(dataList);
        adapter.refresh(dataList);
    }


    /*-------------------------------------------私有处理-------------------------------------------------*/

    /**
     * 设备更多菜单
     * @param v
     */
    private void showMoreView(View v){
        // devInfo and wudev are captured when the menu is first built, so whether the help item
        // appears and which FAQ URL it opens depend on the device data at that moment.
        if (popMenu == null){
            popMenu = new PopMenu(this);
            popMenu.addItem(new PopMenuItem(R.drawable.image_edit_desc, getResources().getString(R.string.t10_edit_button)));
            popMenu.addItem(new PopMenuItem(R.drawable.more_menu_dev_info, getResources().getString(R.string.dev_info_title)));

            final DevInfo devInfo = PanelDataHelper.getInstance().getDev();
            final WuDev wudev = ShareData.getDevTypeCallback().getDevTypeClass(devInfo);
            if (ConfigUtils.supportFAQ && wudev != null && wudev.getWudevFaqUrl(devInfo) != null){
                popMenu.addItem(new PopMenuItem(R.drawable.more_menu_help, getString(R.string.sys_settings_help)));
            }

            popMenu.setOnItemClickListener(new PopMenuItemClickListener() {
                @Override
                public void onItemClick(String content) {
                    // Items are told apart by their displayed text, so each branch compares with
                    // the same string resource that labelled the item.
                    if (content.equals(getResources().getString(R.string.t10_edit_button))) {
                        Bundle bundle = new Bundle();
                        bundle.putInt("handle", handle);
                        UIHelper.showPage(PanelControlActivity.this, PanelButtonEditActivity.class, bundle);
                    } else if (content.equals(getResources().getString(R.string.dev_info_title))) {
                        Slave sd = PanelDataHelper.getInstance().getSlave();
                        // If no slave record is available, the offline toast is shown instead of
                        // the info page.
                        if (sd != null) {
                            UIHelper.showSlaveInfoPage(PanelControlActivity.this, sd);
                        } else {
                            AlertToast.showAlert(PanelControlActivity.this, getString(R.string.sys_dev_offline));
                        }
                    } else if (getResources().getString(R.string.sys_settings_help).equals(content) && wudev != null) {
                        UIHelper.showWebViewPage(PanelControlActivity.this, wudev.getWudevFaqUrl(devInfo), getResources().getString(R.string.sys_settings_help));
                    }
                }
            });
        }
        popMenu.show(v);
    }


    /**
     * 选择设置类型
     * @param item
     */
    private void showSettingDialog(final PanelItemHolderData item){
        final int id = item.getId();
        StripDialog dialog = new StripDialog(this);
        dialog.setItems(new String[]{getResources().getString(R.string.link_dev_desc), getResources().getString(R.string.t10_fast_scene)},
                new int[]{getResources().getColor(R.color.induction_bg), getResources().getColor(R.color.induction_bg)});
        dialog.setCancelButtonTextColor(R.color.linkage_white_transparent_60);
        dialog.setOnClickListener(new StripDialog.ItemOnClickListener() {
            @Override
            public void onItemClick(StripDialog dialog, String content, int position) {
                // Both choices act only when checkPermission(3301) passes; otherwise nothing
                // happens and the dialog stays open.
                if(PermissionManager.checkPermission(3301)){
                    if(content.equals(getResources().getString(R.string.link_dev_desc))){
                        // The link choice opens the rules list for this key with the handle,
                        // master and slave serials and key id; the fast scene choice passes the
                        // same values in a bundle to PanelShortBindActivity.
                        UIHelper.gotoNewRulesListActivity(PanelControlActivity.this, PanelItemNameActivity.class, handle, PanelDataHelper.getInstance().getMasterSn(), PanelDataHelper.getInstance().getSlaveSn(), id);
                    }else if(content.equals(getResources().getString(R.string.t10_fast_scene))){
                        Bundle bundle = new Bundle();
                        bundle.putInt("handle", handle);
                        bundle.putInt("keyId", id);
                        bundle.putLong("masterSn", PanelDataHelper.getInstance().getMasterSn());
                        bundle.putLong("slaveSn", PanelDataHelper.getInstance().getSlaveSn());
                        UIHelper.showPage(PanelControlActivity.this, PanelShortBindActivity.class, bundle);
                    }
                    dialog.dismiss();
                }
            }
        });
        dialog.show();
    }


    /**
     * 处理控制
     * @param item
     * @return
     */
    private boolean doSendCmd(PanelItemHolderData item){
        // Runs each bound linkage rule of the key through LinkageManager in list order, so rules
        // [4, 7] give two calls; it returns true only when at least one rule ran, and false for a
        // null or empty list.
        boolean send = false;
        List<Integer> ruleIds = item.getBindRules();
        if (ruleIds != null && ruleIds.size() != 0){
            for (int i = 0; i < ruleIds.size(); i++){
                LinkageManager.getInstance().communityRuleExec(ruleIds.get(i));
            }
            send = true;
        }
        return send;
    }

    /**
     * 处理命令帮助类
     */
    private CommCmdHandler cmdHandler = new CommCmdHandler() {
        // doFirst and doLast both cast their parameter to PanelItemHolderData, so every onHappened
        // call must pass a key item, as clickPanelItem does.
        @Override
        public void doLast(int lastReqType, Object lastParam) {
            doSendCmd((PanelItemHolderData) lastParam);
        }

        @Override
        public void doFirst(int thisReqType, Object thisParam) {
            doSendCmd((PanelItemHolderData) thisParam);
        }

        @Override
        public void doRefresh() {
            // Redraws only when the device data reloads; otherwise the screen keeps its previous
            // list.
            if (PanelDataHelper.getInstance().refreshDevInfo(handle, isPhoneUser)){
               refreshUi();
            }
        }
    };

    /**
     * 点击事件
     * @param index
     * @param item
     */
    private void clickPanelItem(int index, final PanelItemHolderData item){

        // 按钮状态
        int state = item.getStatus();

        // Any status other than 0, 1 or 2 does nothing.
        switch (state){
            // 未绑
            case 0:
                showSettingDialog(item);
                break;

            // 绑定了但是无场景
            case 1:
                AlertToast.showAlert(getString(R.string.t10_bind_rules_none));
                break;

            // 可以下发
            case 2:
                // The grid position goes to onHappened as the request type, and the item is later
                // handed back to doFirst or doLast.
                cmdHandler.onHappened(index, item);
                break;

        }

    }



}
