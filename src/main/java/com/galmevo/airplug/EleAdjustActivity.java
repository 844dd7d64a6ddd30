/*
 * Shows a device's power settings as a list: a power adjustment factor picked on a wheel, an
 * action to clear power statistics, and, when statistics are supported, peak and valley time
 * ranges. onCreate reads the handle and title from the intent and fills eleAdjustList, which must
 * come before initListItemData indexes into it. initListItemData then finds user, dev and aplug
 * through initData and fills one Bundle per row into data, which ParaItemAdapter draws. onResume
 * and callback events 1 and 4 rebuild those rows. A tap on a row is routed by its position in
 * ParaItemHodler to a dialog or helper that sends the change through CLib with handle.
 */
package com.galmevo.airplug;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnezo.clib.AirPlug;
import com.ixnezo.clib.CLib;
import com.ixnezo.clib.CommUdpInfo;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.UserInfo;
import com.ixnezo.common.CustomWheelViewHelper;
import com.ixnezo.common.UserManager;
import com.ixnezo.typeapis.ElecApi;
import com.ixnezo.utils.AppStyleManager;
import com.ixnezo.utils.ElecSetUtils;
import com.ixnezo.utils.LanguageManager;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.permission.PermissionManager;
import com.ixnezo.utils.screen.ScreenUtil;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.CustomSlidDialog;
import com.galmevo.linkagecustom.datas.LnkgCustomUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 配电参数界面
 */
public class EleAdjustActivity extends BaseActivity {

    /**
     * Used by initData for lookups, by the CLib clear and set calls, and by CallbackHandler to
     * ignore events for other objects; stays 0 if the intent has no extras.
     */
    private int handle; // 上一页传入进来的
    private DevInfo dev; // 传入进来的dev

    private UserInfo user; // user

    private AirPlug aplug; // airplug设备

    private String mTitle = null;
    private int paraCount;
    private ParaItemAdapter paraItemAdapter = null;

    /**
     * An index into eleAdjustList, not the raw device value; initListItemData works it out and
     * showEleDialog uses it as the wheel's starting position.
     */
    private int eleAdjustValue;
    private ArrayList<String> eleAdjustList = new ArrayList<>();

    /**
     * One Bundle per list row, rebuilt on each initListItemData; it stays null until an aplug is
     * found, and then getCount returns 0.
     */
    private Bundle[] data;

    /**
     * Row counts: two rows without power statistics, four rows with them.
     */
    private static int PARA_COUNT = 2; // 静态成员变量
    private static int ELE_COUNT = 4; // 静态成员变量

    private ListView adjustList; // para列表，bar为listview的一项

    private void getExtraData() { // 取得上一页面传进来的handle等数据
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            handle = extras.getInt("handle");
            mTitle = extras.getString("title");
        }
    }

    /**
     * Eleven choices in steps of 0.1, so index i stands for 0.5 + 0.1 * i; the device value math
     * in initListItemData and showEleDialog depends on this order.
     */
    private void initEleAdjustList() {
        eleAdjustList.add("0.5");
        eleAdjustList.add("0.6");
        eleAdjustList.add("0.7");
        eleAdjustList.add("0.8");
        eleAdjustList.add("0.9");
        eleAdjustList.add("1.0");
        eleAdjustList.add("1.1");
        eleAdjustList.add("1.2");
        eleAdjustList.add("1.3");
        eleAdjustList.add("1.4");
        eleAdjustList.add("1.5");
    }

    // airplug特有：获取airplug时间
    private String getAirplugTime(boolean mIsPeak) {
        // With no statistics info, the row shows an empty time text.
        if (null == aplug.getElecStatInfo()) {
            return "";
        }

        int beginMinute = mIsPeak
                ? aplug.getElecStatInfo().peak_time.begin_minute
                : aplug.getElecStatInfo().valley_time.begin_minute;

        int endMinute = mIsPeak
                ? aplug.getElecStatInfo().peak_time.last_minute
                : aplug.getElecStatInfo().valley_time.last_minute;

        int bTime_H = beginMinute / 60;
        // The end is found as start plus last_minute, so last_minute is a length. Example: begin
        // 1320 and length 480 give 1800 minutes, which is hour 30 and minute 0.
        int eTime_H = (beginMinute + endMinute) / 60;

        int bTime_M = beginMinute % 60;
        int eTime_M = (beginMinute + endMinute) % 60;

        // Takes off 24 only once, so the example's hour 30 becomes 06 and the text reads "22:00 -
        // 06:00".
        bTime_H = bTime_H >= 24 ? (bTime_H - 24) : bTime_H;
        eTime_H = eTime_H >= 24 ? (eTime_H - 24) : eTime_H;

        StringBuffer sb = new StringBuffer();

        sb.append(setStartTime(bTime_H, bTime_M)).append(" - ").append(setEndTime(eTime_H, eTime_M));

        return sb.toString();
    }

    // 初始化列表的各项数据
    private void initListItemData() {
        // 赋值、判断空
        initData();
        // initData leaves aplug null when the device or its plug can't be found; the list then
        // keeps its old data.
        if (aplug == null) {
            return;
        }

        // 判断是否支持电量统计
        paraCount = PARA_COUNT;
        if (isSupportElec(aplug)) {
            paraCount = ELE_COUNT;
        }

        // 创建bundle数组
        data = new Bundle[paraCount];
        for (int i = 0; i < paraCount; i++) {
            data[i] = new Bundle();
        }

        Log.Activity.d("paraAdjust----- aplug.elec_ajust_value = " + aplug.elec_ajust_value);
        // Turns the device value into a list index. Example: 100 / 10 - 5 = 5, which is "1.0".
        // Integer division makes 105 also give 5, and 150 gives 10, which is "1.5".
        eleAdjustValue = aplug.elec_ajust_value / 10 - 5;

        if (eleAdjustValue < 0 || eleAdjustValue >= eleAdjustList.size()) {
            // Any value outside 50–159 gives an index out of range, so the middle entry (11 / 2 =
            // 5, "1.0") is used instead.
            eleAdjustValue = eleAdjustList.size() / 2;
        }

        setItemData(0, getString(R.string.ele_adjust), eleAdjustList.get(eleAdjustValue), true, true,
                getString(R.string.ele_adjust_des));

        // True only when paraCount is ELE_COUNT, so indexes 2 and 3 of data exist only on this
        // branch.
        if (1 < paraCount - 1) {
            setItemData(1, getString(R.string.ele_clear), "", true, true,
                    getString(R.string.v3_electric_high_low_set));
            setItemData(2, getString(R.string.v3_electric_hight), getAirplugTime(true), true, false, "");
            setItemData(3, getString(R.string.v3_electric_low), getAirplugTime(false), true, false, "");
        } else { // 不支持电量统计：2项
            setItemData(1, getString(R.string.ele_clear), "", true, false, "");
        }

        if (paraItemAdapter != null) {
            paraItemAdapter.notifyDataSetChanged();
        }
    }

    // 设置adapter的data数据
    private void setItemData(int position, String title, String desc, boolean showRight,
                             Boolean showExt, String extDesc) {
        // The keys written here are the ones getView reads back; position must be below
        // data.length.
        data[position].putString("title", title);
        data[position].putString("desc", desc);
        data[position].putBoolean("show_right_ic", showRight);
        data[position].putBoolean("show_ext", showExt);
        data[position].putString("ext_desc", extDesc);
    }

    // 是否支持电量统计功能(仅中文环境)
    private boolean isSupportElec(@NonNull ElecApi api) {
        // Returns false for every language except Chinese, whatever the device reports; a type
        // that is neither of the two checked ones counts as supported.
        if (!LanguageManager.getInstance().isLanguage(LanguageManager.LanguageId.LANG_ZH)) {
            return false;
        } else if (api instanceof AirPlug) {
            return ((AirPlug) api).is_support_elec_stat;
        } else if (api instanceof CommUdpInfo) {
            return ((CommUdpInfo) api).is_suppport_elec_stat;
        }

        return true;
    }

    private StringBuffer setStartTime(int hour, int minute) {
        StringBuffer sb = new StringBuffer();
        // Pads hour and minute to two digits, so 6 and 5 become "06:05".
        if (hour < 10) {
            sb.append("0").append(hour);
        } else {
            sb.append(hour);
        }

        sb.append(":");

        if (minute < 10) {
            sb.append("0").append(minute);
        } else {
            sb.append(minute);
        }

        return sb;
    }

    private StringBuffer setEndTime(int hour, int minute) {
        StringBuffer sb = new StringBuffer();
        if (hour < 10) {
            sb.append("0").append(hour);
        } else {
            sb.append(hour);
        }

        sb.append(":");

        if (minute < 10) {
            sb.append("0").append(minute);
        } else {
            sb.append(minute);
        }

        return sb;
    }

    private void showClearEleDialog() {
        final CustomSlidDialog clDialog = CustomSlidDialog.msgDefualtDialog(EleAdjustActivity.this);
        // The dialog height is set to two 56dp rows, converted to pixels for this screen.
        clDialog.setDialogRealHeight(ScreenUtil.dp2px(EleAdjustActivity.this, 56) * 2);
        clDialog.setMsg(getString(R.string.alert_ele_clear));
        if (LanguageManager.getInstance().
                isLanguage(LanguageManager.LanguageId.LANG_PL)) {
            // Polish gets a smaller text size (14 instead of 18).
            clDialog.setMsgSize(14);
        } else {
            clDialog.setMsgSize(18);
        }

        clDialog.setPositiveButton(getString(R.string.common_ok), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clDialog.dismiss();
                // The dialog closes first; the clear request is only sent if the permission check
                // passes, and a nonzero result is shown as an error.
                if (PermissionManager.checkPermission(807)) {
                    int ret = CLib.ClCommUdpClearElecStatInfo(handle, 3);
                    if (ret != 0) {
                        CLib.showRSErro(getBaseContext(), ret);
                    }
                }
            }
        });
        clDialog.setNegativeButton(getString(R.string.common_cancle),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        clDialog.dismiss();
                    }
                });
        clDialog.show();
    }

    // 显示电量调整弹框
    private void showEleDialog(final TextView textView) {
        // The wheel opens on the current index, so the value it shows matches the row text.
        CustomWheelViewHelper.CustomWheelItem powerItem = CustomWheelViewHelper.buildWheelItem().addDataSource(eleAdjustList).currentValue(eleAdjustValue);
        List<CustomWheelViewHelper.CustomWheelItem> dataSource = new ArrayList<>();
        dataSource.add(powerItem);
        CustomWheelViewHelper.OnCustomWheelDialogDefaultListener listener = new CustomWheelViewHelper.OnCustomWheelDialogDefaultListener() {
            @Override
            public void onSure(String... values) {
                if (PermissionManager.checkPermission(807)) {
                    // Only a result with exactly three values is used; any other result changes
                    // nothing.
                    if (values != null && values.length == 3) {
                        float power = LnkgCustomUtils.parseFloat(values[0]);

                        // Works the other way from initListItemData: "1.2" becomes about 120 and
                        // is cast to short, and 120 / 10 - 5 = 7 maps back to "1.2". The row text
                        // is updated here before any device callback arrives.
                        short eleAdjust = (short) (power * 10 * 10);
                        Log.Activity.d("paraAdjust----- eleAdjust = " + eleAdjust);
                        textView.setText(values[0]);
                        CLib.ClCommUdpSetElecAjustValue(handle, eleAdjust);
                    }
                }
            }
        };
        CustomWheelViewHelper.showCustomWheelDialog(EleAdjustActivity.this, getString(R.string.ele_adjust),
                dataSource, listener);
    }

    private void onClickPeakSet() {
        // Needs a device that is found and online; otherwise only the offline toast is shown. Peak
        // passes mode 1 here and valley passes 2 below, both with the device sub_type.
        if (null != dev && dev.is_online) {
            new ElecSetUtils(this, handle, dev.sub_type, 1).show();
        } else {
            AlertToast.showAlert(this, getString(R.string.sys_dev_offline));
        }
    }

    private void onClickValleySet() {
        if (null != dev && dev.is_online) {
            new ElecSetUtils(this, handle, dev.sub_type, 2).show();
        } else {
            AlertToast.showAlert(this, getString(R.string.sys_dev_offline));
        }
    }

    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);

        getExtraData();
        initEleAdjustList();
        // This runs before setContentView, while paraItemAdapter is still null; the null check at
        // the end of initListItemData covers that.
        initListItemData(); // 赋值

        setContentView(R.layout.ele_adjust_activity);

        setTitleVisibility(true);
        if (TextUtils.isEmpty(mTitle)) {
            setTitle(getString(R.string.system_settings));
        } else {
            setTitle(mTitle);
        }
    }

    @Override
    protected void initSubView() {
        super.initSubView();

        adjustList = (ListView) findViewById(R.id.listview_para);
        // The adapter reads the shared data array on each draw, so later initListItemData calls
        // only need notifyDataSetChanged.
        paraItemAdapter = new ParaItemAdapter();
        adjustList.setAdapter(paraItemAdapter);
    }

    /**
     * Holds the views of one row; attachToRoot is false, so the adapter returns the inflated root
     * itself.
     */
    private class ParaItemHodler {
        private View itemRoot;
        private View bar;
        private TextView title;
        private TextView desc;
        private ImageView rightIc;
        private RelativeLayout itemExt;
        private TextView extDesc;

        // 构造函数：初始化ViewHolder视图
        public ParaItemHodler(ViewGroup parent) {
            itemRoot = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.liststyle_para_item_style, parent, false);
            bar = itemRoot.findViewById(R.id.item_content);
            title = (TextView) itemRoot.findViewById(R.id.item_title);
            desc = (TextView) itemRoot.findViewById(R.id.item_desc);
            rightIc = (ImageView) itemRoot.findViewById(R.id.item_right_ic);
            itemExt = (RelativeLayout) itemRoot.findViewById(R.id.item_ext_content);
            extDesc = (TextView) itemRoot.findViewById(R.id.ext_decs);

            AppStyleManager.setClickWhiteSelectorStyle(EleAdjustActivity.this, bar);
        }

        /**
         * Called on every getView because rows are reused; the listener is replaced so a tap
         * follows the row's current position and not the one it was first built for.
         */
        public void setBarOnclickListenre(final int position) {
            bar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (position == 0) {
                        // 电量调整
                        showEleDialog(desc);
                    } else if (position == 1) {
                        // 电量统计清零
                        showClearEleDialog();
                    } else if (position == 2) {
                        // 用电统计：高峰期设置
                        onClickPeakSet();
                    } else if (position == 3) {
                        // 用电统计：低谷期设置
                        onClickValleySet();
                    }
                }
            });
        }

    }

    private class ParaItemAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return data == null ? 0 : data.length;
        }

        @Override
        public Object getItem(int index) {
            return data[index];
        }

        @Override
        public long getItemId(int index) {
            return index;
        }

        @Override
        public View getView(final int position, View bar, ViewGroup parent) {

            ParaItemHodler holder;

            // A reused row carries its holder in its tag; a new row is inflated and tagged once.
            if (null != bar) {
                holder = (ParaItemHodler) bar.getTag();
            } else {
                holder = new ParaItemHodler(parent);
                bar = holder.itemRoot;
                bar.setTag(holder);
            }

            Bundle item = data[position];
            holder.title.setText(item.getString("title"));
            holder.desc.setText(item.getString("desc"));

            if (item.getBoolean("show_right_ic")) {
                // main_color comes from the base activity and tints the arrow icon.
                holder.rightIc.setColorFilter(main_color);
                holder.rightIc.setVisibility(View.VISIBLE);
            } else {
                holder.rightIc.setVisibility(View.GONE);
            }

            if (item.getBoolean("show_ext")) {
                holder.itemExt.setVisibility(View.VISIBLE);
                holder.extDesc.setText(item.getString("ext_desc"));
            } else {
                holder.itemExt.setVisibility(View.GONE);
            }

            holder.setBarOnclickListenre(position);

            return bar;
        }

    }

    @Override
    protected void onResume() {
        super.onResume();

        // Rebuilds the rows on return, so changes made in the peak or valley dialogs or elsewhere
        // are shown.
        initListItemData();
    }

    @Override
    protected void CallbackHandler(int event, int obj_handle, int callback_handle) {
        Log.CLib.i(String.format("Recv Handle message, event=%d, obj_handle=0x%08x, callback_handle=%d", event,
                obj_handle, callback_handle));
        super.CallbackHandler(event, obj_handle, callback_handle);
        // Handles only events for this device's handle or for the logged-in user's handle; all
        // others stop after the base handler.
        if (handle != obj_handle && !(user != null && user.UserHandle == obj_handle)) {
            return;
        }

        switch (event) {
            case 1:
                initListItemData();
                checkStatus(event, obj_handle, dev);
                break;
            case 4:
                initListItemData();
                checkStatus(event, obj_handle, dev);
                break;
            default:
                break;
        }
    }

    public void initData() {
        // isPhoneUser comes from the base activity. The phone-user path looks up user and device
        // by the same handle; the other path takes the user's master device.
        if (isPhoneUser) {
            user = CLib.UserLookup(handle);
            dev = CLib.DevLookup(handle);
        } else {
            user = UserManager.sharedUserManager().findUserByHandle(handle);
            if (user != null) {
                dev = user.getMasterDeviceInfo();
            }
        }
        if (null == dev || null == user) {
            return;
        }
        aplug = dev.airPlug;
        if (null == aplug) {
            return;
        }
    }

}
