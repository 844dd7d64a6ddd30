/*
 * Shows and changes the volume and language settings of one lock slave device, whose handle
 * arrives in the intent extras. Refresh path: onResume asks cmdHandler for a refresh, its
 * doRefresh callback calls refreshUI, initDevInfo reads the lock status into mLockStat,
 * initItemData rebuilds the groups and children, and SettingAdapter renders them. A child click
 * updates the check marks locally and passes the item to cmdHandler.onHappened, whose doFirst and
 * doLast callbacks both reach sendCmd, which calls CLib.ClHtlSampleCtrl. onCreate must fill the
 * label arrays before the first refresh, and onStop releases the handler.
 */
package com.galmevo.rf.hutlon.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.HtlLockInfo;
import com.ixnezo.clib.HtlLockStat;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.RFDevStatu;
import com.ixnezo.clib.Slave;
import com.ixnezo.common.UIHelper;
import com.ixnezo.devtype.ShareData;
import com.ixnezo.devtype.WuDev;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.permission.PermissionManager;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.common.CommCmdHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HutlonOtherSettingActivity extends BaseActivity {

    /**
     * These codes are both the cmd passed to cmdHandler.onHappened and the SettingItem.type value;
     * sendCmd maps them to the device action codes.
     */
    private static final int CMD_LOCK_VOLUME = 1;
    private static final int CMD_LOCK_LANGUAGE = 2;

    //上一界面传过来的数据
    private int handle = 0;
    /**
     * Kept across refreshes, so a later failed read still leaves the last status in place and
     * initDevInfo keeps returning true.
     */
    private HtlLockStat mLockStat = null;

    //监听回来的对象
    private Obj obj;

    private SettingAdapter adapter;
    private List<SettingItem> mGroupItems = new ArrayList<>();
    /**
     * Keyed by the group SettingItem instance; SettingItem does not override equals or hashCode,
     * so lookups only work with the exact objects stored in mGroupItems.
     */
    private Map<SettingItem, List<SettingItem>> mDatas = new HashMap<>();
    private String[] mGroupItemsDesc = null;
    /**
     * Row 0 holds the four volume labels and row 1 the two language labels; index i stands for
     * device value i + 1 in initItemData.
     */
    private String[][] mChildItemsDesc = null;

    private ExpandableListView mExpandableListView;

    private DevInfo rfDev;
    private WuDev wudev;
    private View mDevInfo = null;
    private TextView mTxtDevInfoTitle = null;
    private TextView mTxtDevInfoDesc = null;

    /**********************设备帮助******************************/
    private View viewFaq = null;
    private TextView mTxtFaqTitle = null;
    private TextView mTxtFaqDesc = null;

    /**
     * If no extras are present, handle stays 0.
     */
    private void getExtas() {
        Bundle bundle = this.getIntent().getExtras();
        if(bundle != null) {
            this.handle = bundle.getInt("handle", 0);
        }
    }

    private class SettingItem {
        public String title;
        public String desc;
        //是否展开(父组条目)或者是否是选中(子条目)
        public boolean isExpandOrCheck;
        //类型，1是音量，2是语言
        public byte type;
    }

    /**
     * Both doFirst and doLast send the same command; doRefresh rebuilds the whole list from the
     * device status.
     */
    private CommCmdHandler cmdHandler = new CommCmdHandler() {
        @Override
        public void doFirst(int cmd, Object arg) {
            sendCmd(cmd, arg);
        }

        @Override
        public void doLast(int cmd, Object arg) {
            sendCmd(cmd, arg);
        }

        @Override
        public void doRefresh() {
            refreshUI();
        }
    };

    /**
     * Resolves the slave for handle, builds its virtual device and type class for the info and FAQ
     * rows, then copies lock_stat from the private data when the device is a lock.
     */
    private boolean initDevInfo() {
        obj = MyUtils.getSlaveBySlaveHandle(handle, isPhoneUser);
        rfDev = new DevInfo().buildRFSlaveVirtualLkDev((Slave) obj);
        wudev = ShareData.getDevTypeCallback().getDevTypeClass(rfDev);

        // 13 为门锁设备类型
        if(obj == null || !(obj instanceof Slave) || (Slave) obj == null
                || ((Slave) obj).rfdev == null || ((Slave) obj).rfdev.dev_priv_data == null || ((Slave) obj).rfdev.dev_type != RFDevStatu.D_T_HTLLOCK){
            // Early exit leaves mLockStat untouched, so the result reflects an earlier successful
            // read if there was one.
            return mLockStat != null;
        }

        HtlLockInfo lockInfo = (HtlLockInfo)((Slave) obj).rfdev.dev_priv_data;
        if (lockInfo != null) {
            mLockStat = lockInfo.lock_stat;
        }

        return mLockStat != null;
    }

    /**
     * Precondition: mLockStat is non-null and the label arrays were filled in onCreate; both lists
     * are cleared first so repeated refreshes do not stack groups.
     */
    private void initItemData() {
        mGroupItems.clear();
        mDatas.clear();

        //音量设置
        SettingItem groupItem = new SettingItem();
        // Device volume is 1..4; for example vol 3 gives position 2 and the vol_low label, while
        // vol 0 or 5 falls back to position 0.
        int childSelectPosition = mLockStat.vol - 1;
        groupItem.title =mGroupItemsDesc[0];
        if(mLockStat.vol < 1 || mLockStat.vol > 4){
            childSelectPosition = 0;
        }
        groupItem.desc = mChildItemsDesc[0][childSelectPosition];
        groupItem.type = CMD_LOCK_VOLUME;
        groupItem.isExpandOrCheck = true;//父条目肯定展开
        mGroupItems.add(groupItem);

        List<SettingItem> childItems = new ArrayList<>();
        SettingItem childItem;
        for(int i = 0;i < mChildItemsDesc[0].length;i ++){
            childItem = new SettingItem();
            childItem.title = mChildItemsDesc[0][i];
            childItem.desc = "";
            childItem.type = CMD_LOCK_VOLUME;
            childItem.isExpandOrCheck = childSelectPosition == i;
            childItems.add(childItem);
        }
        // The same groupItem instance added to mGroupItems is the key, which the adapter relies
        // on.
        mDatas.put(groupItem, childItems);

        //语言设置
        groupItem = new SettingItem();
        // Language is 1..2; lang 2 gives index 1 (English), and any other value falls back to
        // index 0.
        childSelectPosition = mLockStat.lang - 1;
        groupItem.title = mGroupItemsDesc[1];
        if(mLockStat.lang > 2 || mLockStat.lang < 1){
            childSelectPosition = 0;
        }
        groupItem.desc = mChildItemsDesc[1][childSelectPosition];
        groupItem.isExpandOrCheck = true;//父条目肯定展开
        groupItem.type = CMD_LOCK_LANGUAGE;
        mGroupItems.add(groupItem);

        childItems = new ArrayList<>();
        for(int j = 0;j < mChildItemsDesc[1].length;j++){
            childItem = new SettingItem();
            childItem.title = mChildItemsDesc[1][j];
            childItem.desc = "";
            childItem.type = CMD_LOCK_LANGUAGE;
            childItem.isExpandOrCheck = childSelectPosition == j;
            childItems.add(childItem);
        }
        mDatas.put(groupItem, childItems);
    }

    /**
     * The list is rebuilt only when a lock status is available; the adapter is created on the
     * first success and only notified afterwards.
     */
    private void refreshUI() {
        if(initDevInfo()) {
            initItemData();
            if (adapter == null) {
                adapter = new SettingAdapter();
                mExpandableListView.setAdapter(adapter);
            } else {
                adapter.notifyDataSetChanged();
            }

            // The help row is shown only when FAQ support is on and the device type yields a FAQ
            // URL.
            if(ConfigUtils.supportFAQ && wudev != null && wudev.getWudevFaqUrl(rfDev) != null) {
                viewFaq.setVisibility(View.VISIBLE);
            } else {
                viewFaq.setVisibility(View.GONE);
            }
        }
        // The status check runs whenever a slave object was found, even if no lock status could be
        // read.
        if(obj != null)
            // 检查设备状态
            checkStatus(0, handle, obj);
    }

    /**
     * Does nothing until a lock status is known or when arg is not a SettingItem; the value sent
     * comes from matching the item title back to a number.
     */
    private void sendCmd(int cmd, Object arg){
        if(mLockStat != null) {
            if(arg instanceof SettingItem){
                SettingItem item = (SettingItem) arg;
                int value = getValueFormSettingItem(item);

                // 100 设置音量，101 设置语言
                int action;
                switch (item.type){
                    case CMD_LOCK_VOLUME:
                        action = 100;
                        break;
                    default:
                        action = 101;
                        break;
                }
                Log.Activity.e("send set cmd : action = " + action + ",value = " + value);
                CLib.ClHtlSampleCtrl(this.handle,(byte) action,value);
            }

        }
    }



    @Override
    protected void CallbackHandler(int msg_type, int handle, int error) {
        super.CallbackHandler(msg_type, handle, error);
        Log.Activity.i(String.format("Recv Handle message, event=%d, obj_handle=0x%08x, err_no=%d", msg_type, handle, error));
        switch (msg_type) {
            case 1:
            case 2:
            case 3:
            case 11:
                initDevInfo();
                checkStatus(msg_type, handle, obj);
                break;
            case 4:
                cmdHandler.doCmdRefresh();
                break;
            default:
                break;
        }
    }

    /**
     * Reads mGroupItems and mDatas directly, so those must be changed on the UI thread and
     * followed by notifyDataSetChanged; ids are just positions.
     */
    public class SettingAdapter extends BaseExpandableListAdapter {

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return mDatas.get(mGroupItems.get(groupPosition)).get(childPosition);
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @SuppressLint("InflateParams")
        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            // Rows are reused by the list, so every field below is set on each call rather than
            // only on inflation.
            if(convertView == null){
                convertView = getLayoutInflater().inflate(R.layout.item_setting_child, null);
            }
            SettingItem item = mDatas.get(mGroupItems.get(groupPosition)).get(childPosition);

            TextView titleText = (TextView) convertView.findViewById(R.id.setting_child_category);
            TextView descText = (TextView) convertView.findViewById(R.id.setting_child_category_detail);
            ImageView titleIcon = (ImageView) convertView.findViewById(R.id.setting_notify_child_right);

            titleText.setText(item.title);

            // Child items are built with an empty desc, so the detail text is hidden for them.
            if(TextUtils.isEmpty(item.desc)){
                descText.setVisibility(View.GONE);
            }else{
                descText.setVisibility(View.VISIBLE);
                descText.setText(item.desc);
            }

            // INVISIBLE keeps the check icon's space so titles stay aligned whether checked or
            // not.
            if(item.isExpandOrCheck){
                titleIcon.setVisibility(View.VISIBLE);
            }else{
                titleIcon.setVisibility(View.INVISIBLE);
            }

            return convertView;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            return mDatas.get(mGroupItems.get(groupPosition)).size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            return mGroupItems.get(groupPosition);
        }

        @Override
        public int getGroupCount() {
            return mGroupItems.size();
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @SuppressLint("InflateParams")
        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            if(convertView == null){
                convertView = getLayoutInflater().inflate(R.layout.item_setting_parent, null);
            }
            TextView titleText = (TextView) convertView.findViewById(R.id.setting_warming_category);
            TextView descText = (TextView) convertView.findViewById(R.id.setting_notify_category);
            ImageView titleIcon = (ImageView) convertView.findViewById(R.id.setting_notify_right);
            View viewArticle = convertView.findViewById(R.id.view_article);
            SettingItem item = mGroupItems.get(groupPosition);

            titleText.setText(item.title);
            descText.setText(item.desc);

            // The first group hides view_article and every later group shows it.
            if(groupPosition == 0) {
                viewArticle.setVisibility(View.GONE);
            }else {
                viewArticle.setVisibility(View.VISIBLE);
            }

            // The arrow follows the list's expanded state, not the item's isExpandOrCheck flag.
            if(isExpanded){
                titleIcon.setImageResource(R.drawable.hutlon_notify_down);
            }else{
                titleIcon.setImageResource(R.drawable.hutlon_notify_right);
            }

            return convertView;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public boolean isChildSelectable(int i, int i1) {
            return true;
        }
    }

    @Override
    protected void baseViewOnClickListerCallBack(View v) {
        super.baseViewOnClickListerCallBack(v);
        int id = v.getId();
        if(id == R.id.set_htl_dev_info){
            if(null != rfDev) {
                UIHelper.showEPlugDevInfoPage(HutlonOtherSettingActivity.this, rfDev);
            }
        } else if(id == R.id.set_htl_dev_faq){
            if (ConfigUtils.supportFAQ && rfDev != null && wudev != null) {
                String url = wudev.getWudevFaqUrl(rfDev);
                UIHelper.showWebViewPage(this, url, getString(R.string.sys_settings_help));
            }
        }
    }

    /**
     * Maps a child title back to the device value by comparing it with the localized labels, e.g.
     * the vol_low label gives 3; a title that matches nothing yields 1.
     */
    public int getValueFormSettingItem(SettingItem item){
        int value = 1;
        switch (item.type){
            case CMD_LOCK_VOLUME:

                if(getString(R.string.vol_high).equals(item.title)){
                    value = 1;
                }else if(getString(R.string.vol_middle).equals(item.title)){
                    value = 2;
                }else if(getString(R.string.vol_low).equals(item.title)){
                    value = 3;
                }else if(getString(R.string.vol_mute).equals(item.title)){
                    value = 4;
                }
                break;
            case CMD_LOCK_LANGUAGE:

                if(getString(R.string.lang_chinese).equals(item.title)){
                    value = 1;
                }else if(getString(R.string.lang_english).equals(item.title)){
                    value = 2;
                }
                break;

            default:
                break;
        }

        return value;
    }

    @Override
    protected void initSubView(){
        super.initSubView();
        mExpandableListView = (ExpandableListView) findViewById(R.id.setting_other);

        // Without permission 1801 the click changes nothing locally and only asks for a refresh;
        // otherwise the group's checks are reset, the clicked child checked, the group's summary
        // set to its title, and the change handed to cmdHandler.
        mExpandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(final ExpandableListView parent, View v, final int groupPosition, final int childPosition, long id) {
                if(!PermissionManager.checkPermission(1801)) {
                    cmdHandler.doRefreshNow();
                } else {
                    List<SettingItem> items = mDatas.get(mGroupItems.get(groupPosition));
                    // Clearing every sibling first keeps exactly one child checked per group.
                    for (SettingItem item : items) {
                        item.isExpandOrCheck = false;
                    }
                    SettingItem item = items.get(childPosition);
                    item.isExpandOrCheck = true;
                    mGroupItems.get(groupPosition).desc = item.title;
                    adapter.notifyDataSetChanged();

                    cmdHandler.onHappened(item.type,item);
                }

                // Returning false leaves the click unconsumed by this listener.
                return false;
            }
        });

        mDevInfo = this.findViewById(R.id.set_htl_dev_info);
        mTxtDevInfoTitle = (TextView) mDevInfo.findViewById(R.id.setting_warming_category);
        mTxtDevInfoDesc = (TextView) mDevInfo.findViewById(R.id.setting_notify_category);
        mTxtDevInfoTitle.setText(getString(R.string.dev_info_title));
        mTxtDevInfoDesc.setText("");
        this.setOnClickListner(mDevInfo);

        viewFaq = this.findViewById(R.id.set_htl_dev_faq);
        mTxtFaqTitle = (TextView) viewFaq.findViewById(R.id.setting_warming_category);
        mTxtFaqDesc = (TextView) viewFaq.findViewById(R.id.setting_notify_category);
        mTxtFaqTitle.setText(getString(R.string.sys_settings_help));
        mTxtFaqDesc.setText("");
        viewFaq.setVisibility(View.GONE);
        this.setOnClickListner(viewFaq);

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.page_other_setting);

        getExtas();

        setTitleVisibility(true);
        setTitle(getString(R.string.config_dev_type_other));
        cmdHandler.setRefreshDelayMs(10*1000);
        cmdHandler.setSlaveHandle(handle);

        mGroupItemsDesc = new String[]{getString(R.string.set_lock_volume),getString(R.string.set_lock_language)};
        mChildItemsDesc = new String[][]{
                {getString(R.string.vol_high),getString(R.string.vol_middle),getString(R.string.vol_low),getString(R.string.vol_mute)},
                {getString(R.string.lang_chinese),getString(R.string.lang_english)}
        };
    }

    @Override
    protected void onResume() {
        super.onResume();
        //页面刷新
        cmdHandler.doRefreshNow();
    }

    @Override
    protected void onStop() {
        super.onStop();
        //释放命令处理
        cmdHandler.releaseAll();
    }
}
