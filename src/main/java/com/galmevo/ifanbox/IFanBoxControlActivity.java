/*
 * Shows the access points and access-point strategies (templates) of one device, found by the
 * handle in the launch extras, and lets the user bind the two together. In the default mode, a
 * radio pair switches between two swipe lists: access points with an edit action, and strategies
 * with edit and delete actions that expand to show their bound access points. The activity
 * relaunches itself in one of two pick modes: choosing access points for one strategy, or choosing
 * one strategy for one access point. In these modes the OK button sends the bindings through
 * CLib.ClSaPublicSetApTemplet. onStart and the device callbacks rebuild the shared item lists from
 * the device's CommUdpInfo, and the two adapters read those lists and the selection fields
 * directly.
 */
package com.galmevo.ifanbox;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.CommApItem;
import com.ixnezo.clib.CommApTemplate;
import com.ixnezo.clib.CommUdpInfo;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.devtype.WuDev;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.permission.PermissionManager;
import com.ixnezo.utils.screen.ScreenUtil;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.CustomSlidDialog;
import com.ixnezo.view.StripDialog;
import com.ixnezo.view.SwipeListView;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.linkage.label.BaseSwipeAdapter;

import java.util.ArrayList;
import java.util.List;

//此界面为 接入点列表界面（默认）、接入点策略界面、绑定接入点界面（列表选择）、绑定接入点界面（策略选择）
public class IFanBoxControlActivity extends BaseActivity {
    /**
     * Values of CommUdpInfo.ac_mode that refreshMode turns into the routing and bypass labels; any
     * other value hides the mode text.
     */
    public static byte TYPE_AC_MODE_ROUTING = 1;
    public static byte TYPE_AC_MODE_BYPASS = 2;
    /**
     * Display modes read from the launch extras. NULL is the default management screen. AP picks
     * access points for the strategy in KEY_AP_TEMPLATE_ID. STRATEGY picks one strategy for the
     * access point in KEY_AP_ID.
     */
    public static int TYPE_SHOW_NULL = 0;
    public static int TYPE_SHOW_AP = 1;
    public static int TYPE_SHOW_STRATEGY = 2;
    /**
     * Extra keys shared by this activity's own relaunches and by the rename and WLAN screens it
     * starts.
     */
    public static String KEY_AP_ID = "ap_id";
    public static String KEY_NAME = "name";
    public static String KEY_AP_TEMPLATE_ID = "ap_template_id";
    // 是否显示标题栏
    private boolean mIsShowTitle;
    private DevInfo dev;
    private CommUdpInfo mCommInfo;
    private TextView mTxvMode;
    private RadioGroup radioSwith;
    private RadioButton mBtnSwitchAp;
    private RadioButton mBtnSwitchAc;
    private SwipeListView mListAp;
    private SwipeListView mListAc;
    private Button btnOK;
    /**
     * Device handle from the launch extras. It selects the device in refreshData, filters
     * CallbackHandler events, and is passed on to every screen started from here.
     */
    private int mHandle;
    /**
     * One of the TYPE_SHOW_ values. It stays TYPE_SHOW_NULL when the launch has no extras.
     */
    private int mShowType;
    /**
     * Access point being bound in TYPE_SHOW_STRATEGY mode. Bundle.getByte yields 0 when the extra
     * is absent.
     */
    private byte apId;
    /**
     * Strategy being bound in TYPE_SHOW_AP mode. It is 0 when absent, and refreshApList only
     * preselects rows for values above 0.
     */
    private byte apTemplateId;
    /**
     * Ids of the access points bound to apTemplateId when the list was last built. The OK handler
     * removes every id that is still selected, so whatever remains has been deselected and gets
     * unbound.
     */
    private List<Byte> listApId = new ArrayList<>();
    private ApItemAdapter apItemAdapter = null;
    private List<ApDataItem> apDataItemList = new ArrayList<>();
    /**
     * Strategy chosen in TYPE_SHOW_STRATEGY mode. refreshAcTemplet seeds it with the strategy that
     * apId is bound to, and taps in the strategy list toggle it. A null value on OK binds the
     * access point to strategy 0.
     */
    private CommApTemplate selectApTemplate = null;
    private StrategyItemAdapter strategyItemAdapter = null;
    private List<StrategyDataItem> strategyItemList = new ArrayList<>();
    /**
     * Child rows of the strategy list: entry i holds the access points whose templet_id equals the
     * idx of strategy i in strategyItemList. The trailing add row in strategyItemList has no entry
     * here.
     */
    private List<List<CommApItem>> strateApList = new ArrayList<>();
    /**
     * Swaps the visible list when a switch button becomes checked. The unchecked half of each
     * toggle is ignored, so each switch is handled once, and setSelected is kept in step with
     * which button is checked.
     */
    CompoundButton.OnCheckedChangeListener mChangeListener = new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
            if (arg0 != null && arg0.getId() != 0 && arg1) {
                //接入点
                if (arg0.getId() == R.id.btn_switch_ap_list) {
                    mBtnSwitchAp.setSelected(true);
                    mBtnSwitchAc.setSelected(false);
                    mListAp.setVisibility(View.VISIBLE);
                    mListAc.setVisibility(View.GONE);
                }
                //接入点策略
                else if (arg0.getId() == R.id.btn_switch_ac) {
                    mBtnSwitchAc.setSelected(true);
                    mBtnSwitchAp.setSelected(false);
                    mListAp.setVisibility(View.GONE);
                    mListAc.setVisibility(View.VISIBLE);
                }
            }
        }

    };
    /**
     * Handles the swipe button of an access point row. operStr is the button's label text, which
     * initSlideItemWidth sets from common_edit, so the label and this comparison must stay in
     * step. The swipe is closed after any click on a row that has data.
     */
    private BaseSwipeAdapter.OnSwipeItemClickListener<ApDataItem> apGroupSildeListener = new BaseSwipeAdapter.OnSwipeItemClickListener<ApDataItem>() {

        @Override
        public void onItemClick(final ApDataItem item, int type, String operStr) {
            if (item != null && item.commApItem != null) {
                if (getString(R.string.common_edit).equals(operStr)) {
                    final StripDialog dialog = new StripDialog(IFanBoxControlActivity.this);
                    List<String> items = new ArrayList<>();
                    items.add(getString(R.string.ifanbox_edit_name));
                    items.add(getString(R.string.ifanbox_link_strategy));
                    // The dialog title is the access point's serial as formatted by
                    // MyUtils.formatSnShow.
                    dialog.setStripTitle(MyUtils.formatSnShow(item.commApItem.sn));
                    dialog.setItems(items.toArray(new String[items.size()]));
                    dialog.setOnClickListener(new StripDialog.ItemOnClickListener() {
                        @Override
                        public void onItemClick(StripDialog dialog, String text, int index) {
                            // Menu entries are matched by their text, the same strings added to
                            // items above, so the index argument is not needed.
                            if (text.equals(getString(R.string.ifanbox_edit_name))) {
                                dialog.dismiss();
                                // Type 3 asks the rename screen to rename this access point,
                                // identified by ap_id, and the current name is passed for editing.
                                // onStart reloads the lists when the user returns.
                                Intent intent = new Intent(IFanBoxControlActivity.this, NameEditActivity.class);
                                Bundle bundle = new Bundle();
                                bundle.putInt("handle", mHandle);
                                bundle.putInt("type", 3);
                                bundle.putByte(KEY_AP_ID, item.commApItem.ap_id);
                                bundle.putString(KEY_NAME, item.commApItem.ap_name);
                                intent.putExtras(bundle);
                                startActivityForResult(intent, 1);
                            } else if (text.equals(getString(R.string.ifanbox_link_strategy))) {
                                dialog.dismiss();
                                // Linking needs at least one strategy. Without strategy support or
                                // with an empty strategy list, the user is told to add one first
                                // and no screen opens.
                                if (!mCommInfo.is_support_ap_templet || mCommInfo.ap_templet == null || mCommInfo.ap_templet.count <= 0) {
                                    AlertToast.showAlert(IFanBoxControlActivity.this, getString(R.string.ifanbox_add_strategy_tip));
                                    return;
                                }
                                // Reopens this activity in strategy-pick mode for this access
                                // point. The display type travels under the "ShowTitle" key, which
                                // getIntentData reads back into mShowType.
                                Intent intent = new Intent(IFanBoxControlActivity.this, IFanBoxControlActivity.class);
                                Bundle bundle = new Bundle();
                                bundle.putInt("handle", mHandle);
                                bundle.putBoolean("ShowTitle", true);
                                bundle.putInt("ShowTitle", TYPE_SHOW_STRATEGY);
                                bundle.putByte(KEY_AP_ID, item.commApItem.ap_id);
                                intent.putExtras(bundle);
                                startActivityForResult(intent, 1);
                            }
                        }
                    });
                    dialog.show();
                }
                mListAp.cancelSwipe();
            }
        }
    };
    /**
     * Handles the edit and delete swipe buttons of a strategy row. It matches operStr against the
     * same common_edit and common_del_dev strings that StrategyItemAdapter writes on those
     * buttons.
     */
    private BaseSwipeAdapter.OnSwipeItemClickListener<StrategyDataItem> straGroupSildeListener = new BaseSwipeAdapter.OnSwipeItemClickListener<StrategyDataItem>() {
        // Offers rename, WLAN settings and access-point linking for one strategy. Every choice
        // identifies the strategy by its idx.
        private void editStrategy(final CommApTemplate dataItem) {
            final StripDialog dialog = new StripDialog(IFanBoxControlActivity.this);
            List<String> items = new ArrayList<>();
            items.add(getString(R.string.ifanbox_edit_name));
            items.add(getString(R.string.ifanbox_edit_wlan));
            items.add(getString(R.string.ifanbox_link_ap));
            dialog.setItems(items.toArray(new String[items.size()]));
            dialog.setOnClickListener(new StripDialog.ItemOnClickListener() {
                @Override
                public void onItemClick(StripDialog dialog, String text, int index) {
                    if (text.equals(getString(R.string.ifanbox_edit_name))) {
                        dialog.dismiss();
                        Intent intent = new Intent(IFanBoxControlActivity.this, NameEditActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putInt("handle", mHandle);
                        // 2为接入点策略列表
                        bundle.putInt("type", 2);
                        bundle.putByte(KEY_AP_TEMPLATE_ID, dataItem.idx);
                        intent.putExtras(bundle);
                        startActivityForResult(intent, 1);

                    } else if (text.equals(getString(R.string.ifanbox_link_ap))) {
                        dialog.dismiss();
                        // Linking needs at least one access point. Without list support or with an
                        // empty list, a tip is shown and no screen opens.
                        if (!mCommInfo.is_support_ap_list || mCommInfo.ap_list == null || mCommInfo.ap_list.count <= 0) {
                            AlertToast.showAlert(IFanBoxControlActivity.this, getString(R.string.ifanbox_link_ap_tip));
                            return;
                        }
                        // Permission 3101 must pass before the pick screen opens; if it fails,
                        // nothing more happens here.
                        if (!PermissionManager.checkPermission(3101)) {
                            return;
                        }
                        // Reopens this activity in access-point pick mode for this strategy, where
                        // refreshApList preselects the access points already bound to it.
                        Intent intent = new Intent(IFanBoxControlActivity.this, IFanBoxControlActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putInt("handle", mHandle);
                        bundle.putBoolean("ShowTitle", true);
                        bundle.putInt("ShowTitle", TYPE_SHOW_AP);
                        bundle.putByte(KEY_AP_TEMPLATE_ID, dataItem.idx);
                        intent.putExtras(bundle);
                        startActivityForResult(intent, 1);
                    } else if (text.equals(getString(R.string.ifanbox_edit_wlan))) {
                        dialog.dismiss();
                        Intent intent = new Intent(IFanBoxControlActivity.this, IFanBoxWlanSettingActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putInt("handle", mHandle);
                        bundle.putInt("type", 2);// 2为接入点策略列表
                        bundle.putByte(KEY_AP_TEMPLATE_ID, dataItem.idx);
                        intent.putExtras(bundle);
                        startActivityForResult(intent, 1);
                    }
                }
            });
            dialog.show();
        }

        // Asks for confirmation before deleting one strategy. The "[@]" placeholder in the
        // description is replaced by the strategy name, so a strategy named Office shows Office in
        // its place.
        private void showDelDialog(final CommApTemplate dataItem) {
            String s = getString(R.string.ifanbox_del_desc);
            String desc = s.replace("[@]", dataItem.name);

            LayoutInflater inflater = LayoutInflater.from(IFanBoxControlActivity.this);
            View contentView = inflater.inflate(R.layout.pop_tips_msg_alert, null, false);
            TextView msgText = (TextView) contentView.findViewById(R.id.tx_msg_alert_tips);
            final CustomSlidDialog dialog = CustomSlidDialog.msgDefualtDialog(IFanBoxControlActivity.this);
            // The dialog height is four rows of 56dp, converted to pixels for this screen.
            int h = ScreenUtil.dp2px(IFanBoxControlActivity.this, 56);

            dialog.setDialogRealHeight(h * 4);
            dialog.setContentView(contentView);
            dialog.setTitle(getString(R.string.ifanbox_del_strategy));
            msgText.setText(desc);
            dialog.setPositiveButton(getString(R.string.common_del_dev), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog closes before the permission check, so a refused check simply
                    // drops the request.
                    dialog.dismiss();
                    if (!PermissionManager.checkPermission(3101)) {
                        return;
                    }
                    // Deletion is requested by strategy idx only. The lists here are not changed
                    // and are rebuilt the next time refreshUI runs.
                    CLib.ClSaPublicDelApTemplet(mHandle, dataItem.idx);
                }
            });
            dialog.setNegativeButton(getString(R.string.common_cancle), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();

                }
            });
            dialog.show();
        }

        // Routes a strategy swipe button to the edit menu or the delete confirmation by its label.
        // Any other label does nothing but close the swipe.
        @Override
        public void onItemClick(StrategyDataItem item, int type, String operStr) {
            if (item != null && item.commApTemplate != null) {
                if (getString(R.string.common_edit).equals(operStr)) {
                    editStrategy(item.commApTemplate);

                } else if (getString(R.string.common_del_dev).equals(operStr)) {
                    showDelDialog(item.commApTemplate);
                }
                mListAc.cancelSwipe();
            }
        }
    };

    /**
     * Reads the launch extras. With no extras at all, every field keeps its default: mShowType
     * stays TYPE_SHOW_NULL, mHandle stays 0, and both ids stay 0. The "ShowTitle" key is read both
     * as the title flag and as the display type.
     */
    private void getIntentData() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            mHandle = bundle.getInt("handle", 0);
            mIsShowTitle = bundle.getBoolean("ShowTitle", true);
            mShowType = bundle.getInt("ShowTitle", TYPE_SHOW_NULL);
            apId = bundle.getByte(KEY_AP_ID);
            apTemplateId = bundle.getByte(KEY_AP_TEMPLATE_ID);
        }
    }

    /**
     * Creates the access point adapter and attaches it to mListAp on the first call; later calls
     * only refresh it. apDataItemList is cleared and refilled in place rather than replaced, and
     * the empty child list means access point rows have no children.
     */
    private void notifyApDataChanged() {
        if (null == apItemAdapter) {
            apItemAdapter = new ApItemAdapter(IFanBoxControlActivity.this, apDataItemList,
                    new ArrayList<List<Integer>>());
            apItemAdapter.setSwipeListView(mListAp);
            apItemAdapter.setUnScrollPos(apItemAdapter.getAllItemCount());
            apItemAdapter.setOnGroupSwipeItemClickListener(apGroupSildeListener);
            mListAp.setAdapter(apItemAdapter);
        } else {
            // The item count is taken again on each refresh because the rebuilt list can change
            // length.
            apItemAdapter.setUnScrollPos(apItemAdapter.getAllItemCount());
            apItemAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Same lazy setup as notifyApDataChanged, for the strategy list. strategyItemList and
     * strateApList are rebuilt in place, so the adapter keeps working with the same list objects.
     */
    private void notifyDataChanged() {
        if (null == strategyItemAdapter) {
            strategyItemAdapter = new StrategyItemAdapter(IFanBoxControlActivity.this, strategyItemList,
                    strateApList);
            strategyItemAdapter.setSwipeListView(mListAc);
            strategyItemAdapter.setUnScrollPos(strategyItemAdapter.getAllItemCount());
            strategyItemAdapter.setOnGroupSwipeItemClickListener(straGroupSildeListener);
            mListAc.setAdapter(strategyItemAdapter);
        } else {
            strategyItemAdapter.setUnScrollPos(strategyItemAdapter.getAllItemCount());
            strategyItemAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Rebuilds the strategy groups and their bound access points from mCommInfo. Example:
     * strategies with idx 1 and 2 and access points A (templet 1), B (templet 2) and C (templet 1)
     * give groups [1: A, C] and [2: B]. A strategy holding the access point whose ap_id equals
     * apId becomes selectApTemplate.
     */
    private void refreshAcTemplet() {
        strategyItemList.clear();
        strateApList.clear();
        // Without strategy support, both lists stay empty after the clears above.
        if (!mCommInfo.is_support_ap_templet || mCommInfo.ap_templet == null) {
            return;
        }
        for (int i = 0; i < mCommInfo.ap_templet.count; i++) {
            StrategyDataItem item = new StrategyDataItem();
            item.commApTemplate = mCommInfo.ap_templet.items[i];
            List<CommApItem> listInfo = new ArrayList<>();
            // ap_list is checked for null on every pass, so with no access point list each
            // strategy still gets an empty child list.
            for (int j = 0; mCommInfo.ap_list != null && j < mCommInfo.ap_list.count; j++) {
                if (mCommInfo.ap_list.items[j].templet_id == item.commApTemplate.idx) {
                    listInfo.add(mCommInfo.ap_list.items[j]);
                    if (apId == mCommInfo.ap_list.items[j].ap_id) {
                        selectApTemplate = item.commApTemplate;
                    }
                }
            }
            strategyItemList.add(item);
            strateApList.add(listInfo);
        }

        // The add row appears only on the management screen and only while there is room. With
        // count 3 and max_count 4 the list ends with an add row; with count 4 it does not.
        if (mShowType == TYPE_SHOW_NULL && mCommInfo.ap_templet.count < mCommInfo.ap_templet.max_count) {
            StrategyDataItem item = new StrategyDataItem();
            item.isAddItem = true;
            strategyItemList.add(item);
        }
    }

    /**
     * Rebuilds the access point rows and the ids of the rows bound to apTemplateId. Each row takes
     * the name of the strategy whose idx matches its templet_id; if none matches, templateName
     * stays null and the row shows the no-link text.
     */
    private void refreshApList() {
        apDataItemList.clear();
        listApId.clear();
        if (!mCommInfo.is_support_ap_list || mCommInfo.ap_list == null) {
            return;
        }
        for (int i = 0; i < mCommInfo.ap_list.count; i++) {
            ApDataItem item = new ApDataItem();
            item.commApItem = mCommInfo.ap_list.items[i];
            // Rows are preselected only when apTemplateId is above 0. For example, with
            // apTemplateId 3, every access point whose templet_id is 3 starts selected and its id
            // goes into listApId.
            if(apTemplateId > 0 && apTemplateId == item.commApItem.templet_id ) {
                item.isSelect = true;
                listApId.add(item.commApItem.ap_id);
            }

            for(int j = 0; mCommInfo.ap_templet != null && j < mCommInfo.ap_templet.count; j++) {
                if(mCommInfo.ap_templet.items[j].idx == item.commApItem.templet_id) {
                    item.templateName = mCommInfo.ap_templet.items[j].name;
                    break;
                }
            }
            apDataItemList.add(item);
        }
    }

    /**
     * Looks the device up again by handle on every call and takes its CommUdpInfo. If the device
     * is not found, dev becomes null and the previous mCommInfo is kept. Only the management
     * screen uses the device name as its title, because onCreate sets fixed titles for the pick
     * modes.
     */
    private void refreshData() {
        dev = MyUtils.getDevByHandle(mHandle, isPhoneUser);
        if (dev == null) {
            return;
        }
        mCommInfo = dev.com_udp_info;
        if (mShowType == TYPE_SHOW_NULL) {
            String name = WuDev.getWuDevName(dev);
            setTitle(name);
        }
    }

    /**
     * Shows the routing or bypass label on the management screen only. The text becomes INVISIBLE
     * rather than GONE when the device has no mode or an unknown one, so its space in the layout
     * is kept.
     */
    private void refreshMode() {
        if (mShowType != TYPE_SHOW_NULL) {
            return;
        }
        if (mCommInfo.is_support_ac_mode) {
            if (mCommInfo.ac_mode == TYPE_AC_MODE_ROUTING) {
                mTxvMode.setVisibility(View.VISIBLE);
                mTxvMode.setText(R.string.ifanbox_model_routing);
            } else if (mCommInfo.ac_mode == TYPE_AC_MODE_BYPASS) {
                mTxvMode.setVisibility(View.VISIBLE);
                mTxvMode.setText(R.string.ifanbox_model_bypass);
            } else {
                mTxvMode.setVisibility(View.INVISIBLE);
            }
        } else {
            mTxvMode.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Fits the switch buttons to what the device supports. With both lists, only the left and
     * right backgrounds are set, and visibility is left to initSubView and mChangeListener. With
     * one list, that button gets the whole background and its list is shown, while the other
     * button and list are hidden. With neither, nothing changes.
     */
    private void refreshSwitchMode() {
        if (mCommInfo.is_support_ap_templet && mCommInfo.is_support_ap_list) {
            mBtnSwitchAp.setBackgroundResource(R.drawable.selector_rfgw_network_mode_left);
            mBtnSwitchAc.setBackgroundResource(R.drawable.selector_rfgw_network_mode_right);
        } else if (!mCommInfo.is_support_ap_templet && mCommInfo.is_support_ap_list) {
            mBtnSwitchAp.setBackgroundResource(R.drawable.selector_rfgw_network_mode_whole);
            mBtnSwitchAp.setSelected(true);
            mBtnSwitchAc.setSelected(false);
            mBtnSwitchAp.setVisibility(View.VISIBLE);
            mListAp.setVisibility(View.VISIBLE);
            mBtnSwitchAc.setVisibility(View.GONE);
            mListAc.setVisibility(View.GONE);
        } else if (mCommInfo.is_support_ap_templet && !mCommInfo.is_support_ap_list) {
            mBtnSwitchAc.setBackgroundResource(R.drawable.selector_rfgw_network_mode_whole);
            mBtnSwitchAp.setSelected(false);
            mBtnSwitchAc.setSelected(true);
            mBtnSwitchAp.setVisibility(View.GONE);
            mListAp.setVisibility(View.GONE);
            mBtnSwitchAc.setVisibility(View.VISIBLE);
            mListAc.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Both data lists are rebuilt before either adapter is notified. When mCommInfo is null, the
     * lists keep their earlier contents, but the adapters are still created or notified.
     */
    private void refreshUI() {
        if (mCommInfo != null) {
            refreshMode();
            refreshSwitchMode();
            refreshApList();
            refreshAcTemplet();
        }
        notifyApDataChanged();
        notifyDataChanged();
    }

    /**
     * Only the management screen reacts to device events, and only for its own handle. As a
     * result, a pick list is never rebuilt while the user is choosing, which would otherwise reset
     * isSelect on every row.
     */
    @Override
    public void CallbackHandler(int event, int obj_handle, int callback_handle) {
        if (mShowType != TYPE_SHOW_NULL || obj_handle != mHandle) {
            return;
        }
        Log.CLib.i(String.format("----Recv Handle message, event=%d, obj_handle=0x%08x, callback_handle=%d", event,
                obj_handle, callback_handle));
        super.CallbackHandler(event, obj_handle, callback_handle);
        Log.Annotation.e("---Recv a Handle  mesage, event = " + event);
        // Events 1 to 4 and 11 reload the device and both lists, then pass the device to
        // checkStatus. Event 1298 reloads the lists and shows a failure toast. Other events stop
        // after the base class handler.
        switch (event) {
            case 1:
            case 2:
            case 3:
            case 4:
            case 11:
                refreshData();
                refreshUI();
                checkStatus(event, obj_handle, dev);

                break;
            case 1298: {
                refreshUI();
                AlertToast.showAlert(this, getString(R.string.common_fail));
            }
            break;
            default:
                break;
        }
    }

    /**
     * Sends the bindings chosen in a pick mode when OK is tapped, after permission 3101 passes,
     * then closes the screen. On the management screen the OK button is hidden, so neither branch
     * applies.
     */
    @Override
    protected void baseViewOnClickListerCallBack(View v) {
        super.baseViewOnClickListerCallBack(v);
        if (v == btnOK) {
            if (!PermissionManager.checkPermission(3101)) {
                return;
            }
            // Example: strategy 3 was bound to access points 5 and 7, and the user keeps 5, drops
            // 7 and adds 9. listInfo becomes [5, 9] and listApId shrinks to [7]. The calls are
            // (mHandle, 3, 2, [5, 9]) and then (mHandle, 0, 1, [7]).
            if (mShowType == TYPE_SHOW_AP) {
                List<Byte> listInfo = new ArrayList<Byte>();
                for (ApDataItem item : apDataItemList) {
                    if(item.isSelect && item.commApItem != null) {
                        listInfo.add(item.commApItem.ap_id);
                        if(listApId.contains(item.commApItem.ap_id))
                        {
                            // Byte.valueOf makes this remove the element; a plain byte argument
                            // would widen to int and select List.remove(int index) instead.
                            listApId.remove(Byte.valueOf(item.commApItem.ap_id));
                        }
                    }
                }
                if(listInfo.size() > 0) {
                    byte[] apIds = new byte[listInfo.size()];
                    for(int i = 0; i < listInfo.size(); i++) {
                        apIds[i] = listInfo.get(i);
                    }
                    // All selected access points go to apTemplateId in one call together with
                    // their count. The ids follow the order of apDataItemList.
                    CLib.ClSaPublicSetApTemplet(mHandle, apTemplateId, (byte) apIds.length, apIds);
                }
                // Each access point that was bound at build time but has been deselected is moved
                // to strategy 0 with a call of its own.
                if(listApId.size() > 0) {
                    for(byte apIdtemp : listApId) {
                        CLib.ClSaPublicSetApTemplet(mHandle, (byte)0, (byte) 1, new byte[]{apIdtemp});
                    }
                }
                finish();

            } else if (mShowType == TYPE_SHOW_STRATEGY) {
                // Sends one call for the single access point apId: to the chosen strategy's idx,
                // or to 0 when no strategy is selected.
                if(selectApTemplate != null) {
                    CLib.ClSaPublicSetApTemplet(mHandle, selectApTemplate.idx, (byte) 1,
                            new byte[]{apId});
                } else {
                    CLib.ClSaPublicSetApTemplet(mHandle, (byte)0, (byte) 1,
                            new byte[]{apId});
                }
                finish();
            }
        }
    }

    /**
     * Finds the views and sets the starting layout for the display mode. The management screen
     * shows the switch and hides OK. The pick modes hide the switch and mode text and show OK with
     * the list they edit.
     */
    @Override
    protected void initSubView() {
        super.initSubView();
        mTxvMode = (TextView) subFindViewById(R.id.txv_ifanbox_mode);
        radioSwith = (RadioGroup) subFindViewById(R.id.radio_group_switch);
        mBtnSwitchAp = (RadioButton) subFindViewById(R.id.btn_switch_ap_list);
        mBtnSwitchAc = (RadioButton) subFindViewById(R.id.btn_switch_ac);
        mListAp = (SwipeListView) subFindViewById(R.id.list_ifanbox_ap);
        mListAc = (SwipeListView) subFindViewById(R.id.list_ifanbox_ac);
        btnOK = (Button) subFindViewById(R.id.btn_ok);
        mBtnSwitchAp.setOnCheckedChangeListener(mChangeListener);
        mBtnSwitchAc.setOnCheckedChangeListener(mChangeListener);
        // Starts on the access point list. refreshSwitchMode can change this once the device's
        // support flags are known.
        mBtnSwitchAp.setSelected(true);
        mListAp.setVisibility(View.VISIBLE);
        mListAc.setVisibility(View.GONE);
        if (mShowType == TYPE_SHOW_NULL) {
            mTxvMode.setVisibility(View.INVISIBLE);
            radioSwith.setVisibility(View.VISIBLE);
            btnOK.setVisibility(View.GONE);
        } else if (mShowType == TYPE_SHOW_AP) {
            mTxvMode.setVisibility(View.GONE);
            radioSwith.setVisibility(View.GONE);
            mListAp.setVisibility(View.VISIBLE);
            mListAc.setVisibility(View.GONE);
            btnOK.setVisibility(View.VISIBLE);
        } else if (mShowType == TYPE_SHOW_STRATEGY) {
            mTxvMode.setVisibility(View.GONE);
            radioSwith.setVisibility(View.GONE);
            mListAp.setVisibility(View.GONE);
            mListAc.setVisibility(View.VISIBLE);
            btnOK.setVisibility(View.VISIBLE);
        }
        setSubViewOnClickListener(btnOK);
    }

    /**
     * Reads the extras first so that mShowType and mIsShowTitle are known when the layout, title
     * bar and title are set up. The management screen's title comes later from refreshData.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getIntentData();
        setContentView(R.layout.activity_ifanbox_ac_maneger);
        setTitleVisibility(mIsShowTitle);
        if (mShowType == TYPE_SHOW_AP) {
            setTitle(getString(R.string.ifanbox_link_ap));
        } else if (mShowType == TYPE_SHOW_STRATEGY) {
            setTitle(getString(R.string.ifanbox_link_strategy));
        }
    }

    /**
     * Reloads the device and both lists on every start, so changes made in a screen started from
     * here appear when the user comes back.
     */
    @Override
    protected void onStart() {
        super.onStart();
        refreshData();
        refreshUI();
    }

    /**
     * One group row of the strategy list: either a strategy, or the trailing add row, which has
     * isAddItem true and no strategy.
     */
    class StrategyDataItem {
        public CommApTemplate commApTemplate;

        public boolean isAddItem = false;
    }

    /**
     * One access point row. templateName is the linked strategy's name or null, and isSelect is
     * the pick state used in TYPE_SHOW_AP mode.
     */
    class ApDataItem {

        public CommApItem commApItem;

        public String templateName;

        public boolean isSelect = false;

    }

    /**
     * Adapter for the access point list on BaseSwipeAdapter. Rows read apDataItemList and
     * mShowType from the activity directly.
     */
    class ApItemAdapter extends BaseSwipeAdapter<ApDataItem, Integer> {

        protected ApItemAdapter(
                @NonNull Context context, List<ApDataItem> groupItems, List<List<Integer>> childItems) {
            super(context, groupItems, childItems);
        }

        /**
         * Notice shown when an access point that already has a strategy is selected. Its only
         * button closes it.
         */
        private void showDialog() {
            String desc = getString(R.string.ifanbox_cover_desc);

            LayoutInflater inflater = LayoutInflater.from(IFanBoxControlActivity.this);
            View contentView = inflater.inflate(R.layout.pop_tips_msg_alert, null, false);
            TextView msgText = (TextView) contentView.findViewById(R.id.tx_msg_alert_tips);
            final CustomSlidDialog dialog = CustomSlidDialog.msgDefualtDialog(IFanBoxControlActivity.this);
            int h = ScreenUtil.dp2px(IFanBoxControlActivity.this, 56);

            dialog.setDialogRealHeight(h * 4);
            dialog.setContentView(contentView);
            dialog.setTitle(getString(R.string.ifanbox_cover_strategy));
            msgText.setText(desc);
            dialog.setPositiveButton(getString(R.string.common_latelyrecord), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();

                }
            });
            dialog.show();
        }

        /**
         * Access point rows have no children, so no child view is built.
         */
        @Override
        public View getChildView(
                int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            return null;
        }

        /**
         * Reuses a recycled row through the holder in its tag. The top spacer shows only above the
         * first row.
         */
        @Override
        public View getGroupView(int position, boolean isExpanded, View convertView, ViewGroup parent) {
            GroupHolderView holder = null;
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            if (null == convertView) {
                holder = new GroupHolderView(inflater);
                convertView = holder.itemRoot;
                convertView.setTag(holder);

            } else {
                holder = (GroupHolderView) convertView.getTag();

            }

            if (0 == position) {
                holder.viewTop.setVisibility(View.VISIBLE);
            } else {
                holder.viewTop.setVisibility(View.GONE);
            }

            // 设置各个在栏目显示的参数
            ApDataItem item = apDataItemList.get(position);
            if (null != item && null != item.commApItem) {

                String linkName;

                // An empty name counts as no link, the same as a null one.
                if (item.templateName != null && !item.templateName.isEmpty()) {
                    linkName = item.templateName;
                    holder.imgLink.setVisibility(View.VISIBLE);
                } else {
                    linkName = getString(R.string.ifanbox_link_null);
                    holder.imgLink.setVisibility(View.GONE);
                }
                holder.txtApName.setText(item.commApItem.ap_name);
                // The version is built from three fields cast to int, so each prints as a decimal
                // number. For example, major 1, minor 2 and revise 10 show as "1.2.10", followed
                // by four spaces and the linked strategy name.
                holder.txtApDesc.setText(getString(R.string.ifanbox_version)
                        + (int) item.commApItem.major + "." + (int) item.commApItem.minor + "."
                        + (int) item.commApItem.revise + "    " + getString(R.string.ifanbox_link_stra) + linkName );

            }

            // On the management screen each row gets the edit swipe button and no selection mark.
            // In pick mode the swipe width is 0, the link icon gives way to the selection mark,
            // and tapping the row toggles isSelect.
            if(mShowType == TYPE_SHOW_NULL) {
                // 重置侧滑选项按钮的宽度
                setSlideWidth(position, -1, holder.initSlideItemWidth(parent.getContext()));
                holder.setSlideItemClick(mGroupSwipeItemClickListener, item);
                holder.imgSelect.setVisibility(View.GONE);
            } else {
                setSlideWidth(position, -1, 0);
                holder.imgLink.setVisibility(View.GONE);
                holder.imgSelect.setVisibility(View.VISIBLE);
                if(item.isSelect) {
                    holder.imgSelect.setImageResource(R.drawable.img_group_dev_select);
                } else {
                    holder.imgSelect.setImageResource(R.drawable.img_group_dev_unselect);
                }

                holder.itemBar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        item.isSelect = !item.isSelect;
                        notifyApDataChanged();
                        // Selecting a row whose access point already has a strategy (templet_id
                        // above 0) shows the notice; deselecting, or selecting an unbound row,
                        // does not.
                        if(item.commApItem.templet_id > 0 && item.isSelect) {
                            showDialog();
                        }
                    }
                });
            }

            return convertView;
        }

        /**
         * Views of one access point row, inflated once per recycled row and kept in its tag. The
         * constructor tints the link icon with black_10.
         */
        class GroupHolderView {
            public View itemRoot;

            public TextView txtApName = null;

            public TextView txtApDesc = null;

            public View viewTop = null;

            public ImageView imgLink = null;

            public ImageView imgSelect = null;

            public View itemBar;

            public LinearLayout slideLlContainer1 = null;

            public ImageView slideImgVItem1 = null;

            public TextView slideTxtItem1 = null;

            public  GroupHolderView(LayoutInflater inflater) {
                itemRoot = inflater.inflate(R.layout.liststyle_ifanbox_apdata_item, null);
                itemBar = itemRoot.findViewById(R.id.rel_bar);
                txtApName = (TextView) itemRoot.findViewById(R.id.txv_ifanbox_ap_name);
                txtApDesc = (TextView) itemRoot.findViewById(R.id.txv_ifanbox_ap_desc);
                viewTop = itemRoot.findViewById(R.id.view_top);
                imgLink = (ImageView) itemRoot.findViewById(R.id.img_ifanbox_link);
                imgLink.setColorFilter(getResources().getColor(R.color.black_10), PorterDuff.Mode.SRC_IN);
                imgSelect = (ImageView) itemRoot.findViewById(R.id.img_ap_select);
                slideLlContainer1 = (LinearLayout) itemRoot
                        .findViewById(R.id.slide_container_1);
                slideImgVItem1 = (ImageView) itemRoot
                        .findViewById(R.id.slide_img1);
                slideTxtItem1 = (TextView) itemRoot.findViewById(R.id.slide_text1);
            }

            /**
             * Shows the single edit button at 70dp and returns its width in pixels for
             * setSlideWidth. At a density of 2 that is 140.
             */
            public int initSlideItemWidth(Context context) {
                slideLlContainer1.setVisibility(View.VISIBLE);

                int totalWidth = 0;

                LinearLayout.LayoutParams params1 = (LinearLayout.LayoutParams) slideLlContainer1
                        .getLayoutParams();
                params1.width = ScreenUtil.dp2px(context,
                        70);
                slideLlContainer1.setLayoutParams(params1);
                totalWidth += params1.width;

                slideLlContainer1
                        .setBackgroundResource(R.drawable.selector_label_slide_edit_bg);
                slideImgVItem1.setImageResource(R.drawable.slide_edit);
                slideTxtItem1.setText(context.getString(R.string.common_edit));

                return totalWidth;
            }

            /**
             * Sends the button's trimmed label as operStr with type 0, and apGroupSildeListener
             * compares that label with common_edit. A null listener leaves any earlier click
             * handler on the recycled view.
             */
            public void setSlideItemClick(
                    final OnSwipeItemClickListener<ApDataItem> listener,
                    final ApDataItem item) {
                if (null != listener) {
                    slideLlContainer1.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View arg0) {
                            String operStr = slideTxtItem1.getText().toString()
                                    .trim();
                            listener.onItemClick(item, 0, operStr);
                        }
                    });
                }
            }
        }
    }

    /**
     * Expandable adapter for strategies: groups come from strategyItemList and children from the
     * matching entry in strateApList, read directly from the activity.
     */
    class StrategyItemAdapter extends BaseSwipeAdapter<StrategyDataItem, CommApItem> {

        protected StrategyItemAdapter(
                @NonNull Context context, List<StrategyDataItem> groupItems, List<List<CommApItem>> childItems) {
            super(context, groupItems, childItems);
        }

        /**
         * Builds one bound access point row under a strategy, showing its name and version. The
         * top spacer appears only above the first child, and a width of 0 means child rows get no
         * swipe buttons.
         */
        @Override
        public View getChildView(
                int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            ChildHolderView holder = null;
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            if (null == convertView) {
                holder = new ChildHolderView(inflater);
                convertView = holder.itemRoot;
                convertView.setTag(holder);

            } else {
                holder = (ChildHolderView) convertView.getTag();

            }

            if (0 == childPosition) {
                holder.viewTop.setVisibility(View.VISIBLE);
            } else {
                holder.viewTop.setVisibility(View.GONE);
            }

            // 设置各个在栏目显示的参数
            CommApItem item = strateApList.get(groupPosition).get(childPosition);
            if (item != null) {
                holder.txtApName.setText(item.ap_name);
                holder.txtApDesc.setText(getString(R.string.ifanbox_version)
                        + (int) item.major + "." + (int) item.minor + "."
                        + (int) item.revise );
            }

            // 重置侧滑选项按钮的宽度
            setSlideWidth(groupPosition, childPosition, 0);

            return convertView;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            GroupHolderView holder = null;
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            if (null == convertView) {
                holder = new GroupHolderView(inflater);
                convertView = holder.itemRoot;
                convertView.setTag(holder);

            } else {
                holder = (GroupHolderView) convertView.getTag();

            }

            // The bottom spacer shows only under the last group, which on the management screen is
            // the add row whenever there is room for one.
            if(groupPosition == getGroupCount() - 1) {
                holder.viewBottom.setVisibility(View.VISIBLE);
            } else {
                holder.viewBottom.setVisibility(View.GONE);
            }

            // 设置各个在栏目显示的参数
            StrategyDataItem item = strategyItemList.get(groupPosition);
            if (null != item) {
                // The add row hides the name bar, so its txtApName is never set from a strategy.
                if (item.isAddItem) {
                    holder.itemContentBar.setVisibility(View.GONE);
                    holder.itemAddBar.setVisibility(View.VISIBLE);
                } else {
                    holder.itemContentBar.setVisibility(View.VISIBLE);
                    holder.itemAddBar.setVisibility(View.GONE);
                    holder.txtApName.setText(item.commApTemplate.name);
                }

                // A group is highlighted in main_color only when it is expanded and has children;
                // otherwise its name is black and its icon is tinted black_10.
                if (isExpanded && getChildrenCount(groupPosition) > 0) {
                    holder.txtApName.setTextColor(parent.getResources().getColor(R.color.main_color));
                    holder.botoomImg.setColorFilter(parent.getResources().getColor(R.color.main_color));
                } else {
                    holder.txtApName.setTextColor(parent.getResources().getColor(R.color.black));
                    holder.botoomImg.setColorFilter(parent.getResources().getColor(R.color.black_10), PorterDuff.Mode.SRC_IN);
                }

                // On the management screen, strategy rows get edit and delete swipe buttons and
                // the add row gets none. Tapping a strategy bar expands or collapses its bound
                // access points.
                if(mShowType == TYPE_SHOW_NULL) {
                    if(!item.isAddItem) {
                        // 重置侧滑选项按钮的宽度
                        setSlideWidth(groupPosition, -1, holder.initSlideItemWidth(parent.getContext()));

                        holder.setSlideItemClick(mGroupSwipeItemClickListener, item);
                    }else {
                        setSlideWidth(groupPosition, -1, 0);
                    }
                    holder.imgSelect.setVisibility(View.GONE);
                    holder.botoomImg.setVisibility(View.VISIBLE);
                    holder.itemBar.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Groups with no bound access points ignore taps.
                            if (mListAc != null && getChildrenCount(groupPosition) > 0) {
                                if (mListAc.isGroupExpanded(groupPosition)) {
                                    mListAc.collapseGroup(groupPosition);
                                } else {
                                    mListAc.expandGroup(groupPosition);
                                }
                            }
                        }
                    });

                    // Type 1 asks the rename screen to name a new strategy; no strategy id is
                    // passed.
                    holder.itemAddBar.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(IFanBoxControlActivity.this, NameEditActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putInt("handle", mHandle);
                            // 1为接入点策略新增
                            bundle.putInt("type", 1);
                            intent.putExtras(bundle);
                            startActivityForResult(intent, 1);
                        }
                    });
                } else {
                    // In pick mode the swipe width is 0 and the selection mark shows only on the
                    // strategy equal to selectApTemplate.
                    setSlideWidth(groupPosition, -1, 0);
                    holder.imgSelect.setVisibility(View.VISIBLE);
                    holder.botoomImg.setVisibility(View.GONE);
                    if(selectApTemplate != null && selectApTemplate.equals(item.commApTemplate)) {
                        holder.imgSelect.setVisibility(View.VISIBLE);
                    } else {
                        holder.imgSelect.setVisibility(View.GONE);
                    }

                    holder.itemBar.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Single choice: tapping the selected strategy clears the selection,
                            // and tapping any other strategy replaces it. The list is then redrawn
                            // to move the mark.
                            if(selectApTemplate != null && selectApTemplate.equals(item.commApTemplate)) {
                                selectApTemplate = null;
                            } else {
                                selectApTemplate = item.commApTemplate;
                            }
                            notifyDataChanged();
                        }
                    });
                }

            }

            return convertView;
        }

        /**
         * Views of one strategy group row, kept in its tag. The same layout holds the content bar
         * and the add bar, and getGroupView shows one of them.
         */
        class GroupHolderView {
            public View itemRoot;

            public View itemBar;

            public View itemContentBar;

            public View itemAddBar;

            public ImageView imgAdd;

            public TextView txtApName = null;

            public View viewBottom = null;

            public ImageView botoomImg;

            public ImageView imgSelect;

            public LinearLayout slideLlContainer1 = null;

            public ImageView slideImgVItem1 = null;

            public TextView slideTxtItem1 = null;

            public LinearLayout slideLlContainer2 = null;

            public ImageView slideImgVItem2 = null;

            public TextView slideTxtItem2 = null;

            public GroupHolderView(LayoutInflater inflater) {
                itemRoot = inflater.inflate(R.layout.liststyle_ifanbox_strategy_group_item, null);
                itemBar = itemRoot.findViewById(R.id.rel_bar);
                itemContentBar = itemRoot.findViewById(R.id.rel_content_bar);
                itemAddBar = itemRoot.findViewById(R.id.rel_add_bar);
                imgAdd = (ImageView)itemRoot.findViewById(R.id.img_add);
                txtApName = (TextView) itemRoot.findViewById(R.id.txv_ifanbox_ap_name);
                botoomImg = (ImageView) itemRoot.findViewById(R.id.view_btn);
                imgSelect = (ImageView) itemRoot.findViewById(R.id.img_strategy_select);
                viewBottom = itemRoot.findViewById(R.id.view_bottom);

                slideLlContainer1 = (LinearLayout) itemRoot
                        .findViewById(R.id.slide_container_1);
                slideImgVItem1 = (ImageView) itemRoot
                        .findViewById(R.id.slide_img1);
                slideTxtItem1 = (TextView) itemRoot.findViewById(R.id.slide_text1);
                slideLlContainer2 = (LinearLayout) itemRoot
                        .findViewById(R.id.slide_container_2);
                slideImgVItem2 = (ImageView) itemRoot
                        .findViewById(R.id.slide_img2);
                slideTxtItem2 = (TextView) itemRoot.findViewById(R.id.slide_text2);
                imgAdd.setColorFilter(getResources().getColor(R.color.black_10), PorterDuff.Mode.SRC_IN);
            }

            /**
             * Shows the edit and delete buttons at 70dp each and returns their combined width in
             * pixels. At a density of 2 that is 280.
             */
            public int initSlideItemWidth(Context context) {
                slideLlContainer1.setVisibility(View.VISIBLE);
                slideLlContainer2.setVisibility(View.VISIBLE);

                int totalWidth = 0;

                LinearLayout.LayoutParams params2 = (LinearLayout.LayoutParams) slideLlContainer2
                        .getLayoutParams();
                params2.width = ScreenUtil.dp2px(context,
                        70);
                slideLlContainer2.setLayoutParams(params2);
                totalWidth += params2.width;

                LinearLayout.LayoutParams params1 = (LinearLayout.LayoutParams) slideLlContainer1
                        .getLayoutParams();
                params1.width = ScreenUtil.dp2px(context,
                        70);
                slideLlContainer1.setLayoutParams(params1);
                totalWidth += params1.width;

                slideLlContainer1
                        .setBackgroundResource(R.drawable.selector_label_slide_edit_bg);
                slideImgVItem1.setImageResource(R.drawable.slide_edit);
                slideTxtItem1.setText(context.getString(R.string.common_edit));
                slideLlContainer2
                        .setBackgroundResource(R.drawable.selector_label_slide_delete_bg);
                slideImgVItem2.setImageResource(R.drawable.slide_del);
                slideTxtItem2.setText(context
                        .getString(R.string.common_del_dev));

                return totalWidth;
            }

            /**
             * The delete button reports type 1 and the edit button type 0. Each sends its own
             * trimmed label for straGroupSildeListener to match.
             */
            public void setSlideItemClick(
                    final OnSwipeItemClickListener<StrategyDataItem> listener,
                    final StrategyDataItem item) {
                if (null != listener) {
                    slideLlContainer2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                            String operStr = slideTxtItem2.getText().toString()
                                    .trim();
                            listener.onItemClick(item, 1, operStr);
                        }
                    });

                    slideLlContainer1.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View arg0) {
                            String operStr = slideTxtItem1.getText().toString()
                                    .trim();
                            listener.onItemClick(item, 0, operStr);
                        }
                    });
                }
            }
        }

        /**
         * Views of one bound access point row under a strategy, kept in its tag.
         */
        class ChildHolderView {
            public View itemRoot;

            public TextView txtApName = null;

            public TextView txtApDesc = null;

            public View viewTop = null;

            public ChildHolderView(LayoutInflater inflater) {
                itemRoot = inflater.inflate(R.layout.liststyle_ifanbox_strategy_child_item, null);
                txtApName = (TextView) itemRoot.findViewById(R.id.txv_ifanbox_ap_name);
                txtApDesc = (TextView) itemRoot.findViewById(R.id.txv_ifanbox_ap_desc);
                viewTop = itemRoot.findViewById(R.id.view_top);
            }
        }
    }
}
