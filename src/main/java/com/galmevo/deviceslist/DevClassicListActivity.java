/*
 * Shows a device category screen whose content is chosen by Intent extras, which are read once
 * when the activity is created. Each resume and each listed SDK callback event goes through
 * refreshUI. It either rebuilds the lists and summary labels at once or, if the last rebuild was
 * too recent, schedules one short delayed rebuild. The same group and child list objects are
 * handed to the adapter when it is first built, then cleared and refilled in place on every
 * rebuild before the adapter is notified. Row clicks and swipe-menu clicks go to
 * SwipeRightClickHelper, and the screen finishes itself when a rebuild yields no groups.
 */
package com.galmevo.deviceslist;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.RFDevGwInfo;
import com.ixnezo.clib.UserInfo;
import com.ixnezo.common.UserManager;
import com.ixnezo.devtype.WuGroup;
import com.ixnezo.utils.Log;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.SwipeListView;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.airplug.SmartSocketEditInfoActivity;
import com.galmevo.deviceslist.adapter.DevListAdapter;
import com.galmevo.deviceslist.data.ListDataHelper;
import com.galmevo.deviceslist.data.SwipeRightClickHelper;
import com.galmevo.linkage.label.BaseSwipeAdapter;
import com.galmevo.linkage.label.DevLabelItem;
import com.galmevo.linkage.label.LabelHelper;
import com.galmevo.rf.hutlon.view.LoadingDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * <p>设备分类列表界面</p>
 * 通过Intent传参区别显示内容。
 */
public class DevClassicListActivity extends BaseActivity implements ExpandableListView.OnChildClickListener {
    /**
     * Summary labels assigned in initSubView; refreshData shows, hides or fills them without null
     * checks.
     */
    private TextView txt_dev_classic_11;
    private TextView txt_dev_classic_11_span;
    private TextView txt_dev_classic_12;
    private TextView txt_dev_classic_main;
    private SwipeListView mSwipeListView = null;

    /**
     * Built lazily by the first notifyDataChanged call and reused by every later one.
     */
    private DevListAdapter mLabelDevAdapter = null; //Adapter
    @SuppressWarnings("unused")
	private RelativeLayout mRlEmptyView = null;

    //依次存放所有label, 所属label的设备列表
    private List<DevLabelItem> mGroupList = new ArrayList<>();
    /**
     * Entry i holds the children of mGroupList entry i; refreshData only sorts, counts and reads
     * entry 0.
     */
    private List<List<DevLabelItem>> mChildList = new ArrayList<>();
    
    /**
     * Stays 0 until the first rebuild that reaches its end, so the first refreshUI always rebuilds
     * at once; rebuilds that return early do not update it.
     */
    private long lastRefreshTime;

    /**
     * With 150 devices the window is 2000 ms, so a refresh asked for 1200 ms after the last one is
     * postponed by REFRESH_TIME_DELAY; above 200 devices the window becomes 5000 ms.
     */
    private static final int REFRESH_TIME_MIN = 2000;
    private static final int REFRESH_TIME_MAX = 5000;
    private static final int REFRESH_TIME_MAX_DEV_COUNT = 200;
    private static final int REFRESH_TIME_DELAY = 500;

    /**
     * Created with the no-argument constructor on the thread that builds the activity, so the
     * delayed refresh runs on that thread's looper.
     */
    private Handler mHandler = new android.os.Handler();
    /**
     * Alias used by the swipe listener and by onBackPressed.
     */
    private Activity activity = this;

    /**
     * Rebuilds directly without checking lastRefreshTime, so a postponed refresh always runs once
     * it fires.
     */
    private Runnable mDelayRefreshRunable = new Runnable() {

        @Override
        public void run() {
            refreshData();
            notifyDataChanged();
        }
    };

    /**
     * Used as the title and also compared against string resources to pick data sources and label
     * texts.
     */
    private String name;
    private WuGroup wuGroup;
    /**
     * 1 or 2 selects the SN-list source, 3 or 4 the gateway source, any other value the wuGroup
     * source.
     */
    private byte itemType;
    private int devAttr;

    private long gatewaySn;
    /**
     * Filled from the "strsSns" long array; stays empty when that extra is absent.
     */
    private ArrayList<Long> mSns = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getExtraData();
        setContentView(R.layout.acitivity_dev_classic);
        // When there are no extras, name stays null and the title shows "null".
        setTitle(String.valueOf(name));
    }

    @Override
    protected void onResume() {
        super.onResume();
        refreshUI();
    }

    private void getExtraData() {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // getLongArray returns null when the key is missing, hence the check.
            long[] array = extras.getLongArray("strsSns");
            if (array != null) {
                for (long s : array) {
                    mSns.add(s);
                }
            }

            name = extras.getString("name", "");
            // With no default given, a missing "type" reads as 0 and leads to the wuGroup data
            // source.
            itemType = extras.getByte("type");
            devAttr = extras.getInt("devAttr", 0);
            gatewaySn = extras.getLong("gatewaySn", 0);
            // May be null; refreshData treats null the same as GROUP_NONE when choosing label
            // texts.
            wuGroup = (WuGroup) getIntent().getSerializableExtra("wuGroup");
        }
    }

    @Override
    protected void onStop() {
        // Drops any pending delayed rebuild so it cannot run while stopped; onResume refreshes
        // again.
        mHandler.removeCallbacks(mDelayRefreshRunable);
        super.onStop();
    }
    /**
     * 子项滑动菜单点击监听器
     */
    private BaseSwipeAdapter.OnSwipeItemClickListener<DevLabelItem> childSildeListener = new BaseSwipeAdapter.OnSwipeItemClickListener<DevLabelItem>() {

        @Override
        public void onItemClick(DevLabelItem data, int index, String text) {
            SwipeRightClickHelper.getInstance().onclickSwipeChildHelp(activity, data, text);
            // Closes the open swipe menu once the action has been forwarded.
            mSwipeListView.cancelSwipe();
        }
    };

    /**
     * 右侧文字按钮点击监听器
     */
    private DevListAdapter.OnItemRightTextClickListener rightTextClickListener = new DevListAdapter.OnItemRightTextClickListener() {

        @Override
        public void onItemRightTextClick(DevLabelItem data) {
            // Only items that carry upgrade info register the upgrade callback.
            if (data != null && data.devInfo != null && data.devInfo.upInfo != null) {
                SwipeRightClickHelper.getInstance().setUpgradeCallback(DevClassicListActivity.this, data.devInfo);
            }
        }
    };

    /**
     * 初始化或刷新列表适配器
     */
    private void notifyDataChanged() {
        if (mLabelDevAdapter == null) {
            mLabelDevAdapter = new DevListAdapter(this, false, mGroupList, mChildList);
            mLabelDevAdapter.setSwipeListView(mSwipeListView);
            // The unscroll position is set to the current total item count, and it is recomputed
            // on every later notify because the lists change size.
            mLabelDevAdapter.setUnScrollPos(mLabelDevAdapter.getAllItemCount());
            mSwipeListView.setAdapter(mLabelDevAdapter);
            mLabelDevAdapter.setOnChildSwipeItemClickListener(childSildeListener);
            mLabelDevAdapter.setRightTextClickListener(rightTextClickListener);
            mLabelDevAdapter.setFrom(3);

            // 给ListView设置点击事件
            mSwipeListView.setOnChildClickListener(this);
        } else {
            mLabelDevAdapter.setUnScrollPos(mLabelDevAdapter.getAllItemCount());
            mLabelDevAdapter.notifyDataSetChanged();
        }

    }

    /**
     * 单击显示的数据
     */
    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, final int childPosition, long id) {
        /** 尚未向右滑,可以点击item */

        if (mSwipeListView.isPreSwiped()) {
            // While a row is swiped open the click is not consumed, so it does not open the item.
            return false;
        }

        // Positions index straight into mChildList, which mirrors the adapter's groups and
        // children.
        DevLabelItem item = mChildList.get(groupPosition).get(childPosition);
        if (item == null) {
            return false;
        }

        SwipeRightClickHelper.getInstance().onclickItemeHelp(this, item);

        return true;
    }

    /**
     * 刷新数据
     */
    private void refreshData() {
        // Cleared in place rather than replaced, because the adapter was given these exact list
        // objects.
        mGroupList.clear();
        mChildList.clear();

        // The remote-control name is checked first, so it wins over any itemType; for example,
        // itemType 3 with that name still uses filterRemoterToClassic.
        if (getString(R.string.remote_control).equals(name)) {
            ListDataHelper.getInstance().filterRemoterToClassic(this, mGroupList, mChildList);
        } else if (itemType == 1 || itemType == 2) {
            ListDataHelper.getInstance().filterSnsToClassic(this, mGroupList, mChildList, gatewaySn, mSns, itemType);
        } else if (itemType == 3 || itemType == 4) {
            ListDataHelper.getInstance().filterGatewayToClassic(this, mGroupList, mChildList, gatewaySn);
        } else {
            ListDataHelper.getInstance().filterWugroupToClassic(this, mGroupList, mChildList, wuGroup);
        }

        // With no groups the screen closes and lastRefreshTime is left unchanged; otherwise only
        // the first group is sorted by name.
        if (mChildList.size() == 0) {
            this.finish();
            return;
        } else {
            Collections.sort(mChildList.get(0), DevLabelItem.SortNameComparator);
        }

        if (itemType == 1 || itemType == 2) {
            txt_dev_classic_11.setVisibility(View.GONE);
            txt_dev_classic_12.setVisibility(View.GONE);
            txt_dev_classic_11_span.setVisibility(View.GONE);

            if (itemType == 2) {
                // Shows the first group's size with the scan suffix for type 2 or the unbind
                // suffix for type 1.
                txt_dev_classic_main.setText(mChildList.get(0).size() + getString(R.string.f_list_scan_num));
            } else {
                txt_dev_classic_main.setText(mChildList.get(0).size() + getString(R.string.f_list_unbind_num));
            }
        } else if (getString(R.string.remote_control).equals(name)) {
            txt_dev_classic_11.setVisibility(View.GONE);
            txt_dev_classic_11_span.setVisibility(View.GONE);
            txt_dev_classic_12.setVisibility(View.GONE);

            if (mChildList.size() > 0) {
                // The "X" placeholder is replaced by the child count, e.g. 7 children give the
                // string with "7" in its place.
                txt_dev_classic_main.setText(getString(R.string.f_list_lan_num).replace("X", "" + mChildList.get(0).size()));
            }
        } else {

            if (mChildList.size() == 0) {
                this.finish();
                return;
            }

            /////////////////////////////////////////////////////////////////
            Set<Long> sets = new HashSet<>();
            if (mChildList.size() > 0) {
                for (DevLabelItem item : mChildList.get(0)) {
                    if (item != null) {
                        sets.add(item.sn);
                    }
                }
            }

            // datas stays null when the set is empty, for example when every item is null; the
            // method then returns before updating the labels or lastRefreshTime.
            long[] datas = null;
            if (sets.size() != 0) {
                datas = new long[sets.size()];
                Object[] objects = sets.toArray();
                for (int i = 0; i < sets.size(); i++) {
                    if (objects[i] instanceof Long) {
                        datas[i] = (Long) objects[i];
                    }
                }
            }
            /////////////////////////////////////////////////////////////////////

            if (datas == null) {
                return;
            }
            ArrayList<Long> devSns = new ArrayList<Long>();
            for (int i = 0; i < datas.length; i++) {
                devSns.add(datas[i]);
            }

            // Entries 0 and 1 are read below, so fewer than two entries leaves the labels
            // untouched.
            int[] nums = LabelHelper.getInstance().getDevOnlineAndOpenNum(devSns);
            if (nums != null && nums.length >= 2) {

                // For these four category names only the online count nums[0] is shown, with a
                // group-specific suffix when a real group is set.
                if (getString(R.string.rfgw_type_led).equals(name) || getString(R.string.rf_gateway).equals(name) || getString(R.string.rf_smart_sos_sensor).equals(name)
                        || getString(R.string.rf_smart_scene_control).equals(name)) {
                    txt_dev_classic_11.setVisibility(View.GONE);
                    txt_dev_classic_11_span.setVisibility(View.GONE);

                    txt_dev_classic_12.setText(getString(R.string.f_list_lan_num).replace("X", "" + mChildList.get(0).size()));

                    if (wuGroup == null || wuGroup == WuGroup.GROUP_NONE) {
                        txt_dev_classic_main.setText(nums[0] + getString(R.string.classic_num_desc_online));
                    } else {
                        txt_dev_classic_main.setText(nums[0] + DevLabelItem.getDevClassicDesc(DevLabelItem.getGrouptypeByGroupId(wuGroup)));
                    }
                } else if (itemType == 4 || itemType == 3) {
                    // For gateway types the shown count excludes remote-control entries built from
                    // the gateway; 10 children and 3 built entries give "7". If the gateway is not
                    // found, the full count is shown.
                    DevInfo devInfo = UserManager.sharedUserManager().findDevBySn(gatewaySn);
                    List<DevInfo> devInfoList = null;
                    if (devInfo != null) {
                        devInfoList = RFDevGwInfo.buildRmtCtrlDevInfo(devInfo);
                    }

                    txt_dev_classic_11.setVisibility(View.GONE);
                    txt_dev_classic_11_span.setVisibility(View.GONE);

                    txt_dev_classic_12.setText(getString(R.string.f_list_lan_num).replace("X", "" + (devInfoList == null ? mChildList.get(0).size() : (mChildList.get(0).size() - devInfoList.size()) + "")));
                    txt_dev_classic_main.setText(nums[0] + getString(R.string.classic_num_desc_online));
                } else {

                    txt_dev_classic_11.setText(String.format(getString(R.string.f_list_online_calssic_desc), nums[0]));

                    if (wuGroup == WuGroup.GROUP_AIRPLUG_ENH || wuGroup == WuGroup.GROUP_SENSOR_6IN1) {
                        // Integer division halves the count for these two groups, so 5 children
                        // show 2.
                        txt_dev_classic_12.setText(getString(R.string.f_list_lan_num).replace("X", "" + mChildList.get(0).size() / 2));
                    } else {

                        txt_dev_classic_12.setText(getString(R.string.f_list_lan_num).replace("X", "" + mChildList.get(0).size()));
                    }

                    if (wuGroup == null || wuGroup == WuGroup.GROUP_NONE) {
                        // This branch shows nums[1] rather than nums[0], with the suffix from
                        // getDevGroupDesc.
                        txt_dev_classic_main.setText(nums[1] + getDevGroupDesc(devAttr));
                    } else {
                        txt_dev_classic_main.setText(nums[1] + DevLabelItem.getDevClassicDesc(DevLabelItem.getGrouptypeByGroupId(wuGroup)));
                    }
                }
            }

        }

        // Reached only when no early return happened, so only complete rebuilds reset the throttle
        // window.
        lastRefreshTime = System.currentTimeMillis();
    }

    /**
     * Checks in order: the slave_101 name, then itemType 3, then devAttr 1 for open, 2 or 3 for
     * defend, and otherwise online; devAttr 2 therefore yields the defend text.
     */
    public String getDevGroupDesc(int devAttr) {
        if (getString(R.string.slave_101).equals(name)) {
            return getString(R.string.classic_num_desc_wuneng);
        }

        if (itemType == 3) {
            return getString(R.string.classic_num_desc_open);
        }

        if (devAttr == 1) {
            return getString(R.string.classic_num_desc_open);
        }
        if (devAttr == 2 || devAttr == 3) {
            return getString(R.string.classic_num_desc_defend);
        }

        return getString(R.string.classic_num_desc_online);
    }

    private void refreshUI() {
        int refresh_time = REFRESH_TIME_MIN;
        if (UserManager.sharedUserManager().getAllDevsCount() > REFRESH_TIME_MAX_DEV_COUNT) {
            refresh_time = REFRESH_TIME_MAX;
        }

        if (System.currentTimeMillis() - lastRefreshTime > refresh_time) {
            /** 移除延时刷新 */
            mHandler.removeCallbacks(mDelayRefreshRunable);
            refreshData();
            notifyDataChanged();
        } else {
            mHandler.removeCallbacks(mDelayRefreshRunable);
            // Reposting replaces the pending run, so events at 0, 200 and 400 ms inside the window
            // lead to one rebuild at about 900 ms.
            mHandler.postDelayed(mDelayRefreshRunable, REFRESH_TIME_DELAY);
        }
    }

    @Override
    protected void CallbackHandler(int event, int objHandle, int callbackHandle) {
        Log.Activity.i(String.format("----Recv Handle message, event=%d, obj_handle=0x%08x, callback_handle=%d",
                event, objHandle, callbackHandle));
        super.CallbackHandler(event, objHandle, callbackHandle);

        // Each listed event except 39 and 1261 only triggers a throttled refresh.
        switch (event) {
        case 1:
            refreshUI();
            break;
        case 2:
            refreshUI();
            break;
        case 4:
            refreshUI();
            break;
        case 901:
            refreshUI();
            break;
        case 2101:
            refreshUI();
            break;
        case 2102:
            refreshUI();
            break;
        case 2105:
            refreshUI();
            break;
        case 39:
            // The device is the master device of the user found by objHandle; the toast is
            // considered only when callbackHandle is at least 100.
            UserInfo info = UserManager.sharedUserManager().findUserByHandle(objHandle);
            DevInfo devInfo = null;
            if (info != null) {
                devInfo = info.getMasterDeviceInfo();
            }
            if (devInfo != null && devInfo.upInfo != null && callbackHandle >= 100) {
                int status = devInfo.upInfo.getCurrentStatus();
                // 升级成功
                if (status == 6) {
                    AlertToast.showAlert(this, getString(R.string.v3_upgrate_ok));
                    // Resetting the status keeps later callbacks from showing the same toast
                    // again.
                    devInfo.upInfo.resetStatus();
                }
            }
            refreshUI();
            break;
        case 1261:
            // Opens the edit screen for the device handle and then shows a centered alert over it.
            Intent intent = new Intent(this, SmartSocketEditInfoActivity.class);
            intent.putExtra("dev_handle", objHandle);
            intent.putExtra("isFromControlerBar", true);
            startActivity(intent);
            AlertToast.showAlertCenter(this, getString(R.string.v3_board_unmatch));
            break;
        default:
            break;
        }

    }

    @Override
    protected void initSubView() {
        super.initSubView();
        txt_dev_classic_11 = (TextView) subFindViewById(R.id.txt_dev_classic_11);
        txt_dev_classic_11_span = (TextView) subFindViewById(R.id.txt_dev_classic_11_span);
        txt_dev_classic_12 = (TextView) subFindViewById(R.id.txt_dev_classic_12);

        txt_dev_classic_main = (TextView) subFindViewById(R.id.txt_dev_classic_main);

        mSwipeListView = (SwipeListView) subFindViewById(R.id.SwipeListView_classic_list);
        // Rows can be clicked even before the adapter exists, since the listener is set as soon as
        // the views are bound.
        mSwipeListView.setOnChildClickListener(this);
    }

    @Override
    public void onBackPressed() {
        // While the loading dialog is showing, back dismisses it and keeps the screen open;
        // setHandler is called before the dismiss.
        if (null != activity && LoadingDialog.getInstance(this).isShowing()) {
            setHandler();
            LoadingDialog.getInstance(this).dismiss();
            return;
        }

        super.onBackPressed();
    }
}
