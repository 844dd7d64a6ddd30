/*
 * Lets the user pick the city used for environment monitoring from a province list that expands to
 * show its cities. onCreate reads the user handle, creates the adapter and calls initData.
 * initData loads the province and city list and the current city from CLib, attaches the adapter
 * and expands the group that holds the current city. A tap on a city stores it in local_city, so
 * it is drawn with the location icon, and sends ClEnvSetCity. CallbackHandler then reloads on
 * success events, or on a failure event puts confirmed_city back.
 */
package com.galmevo.airplug;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.EnvMonitorInfo;
import com.ixnezo.clib.EnvProvinceInfo;
import com.ixnezo.utils.Log;
import com.ixnezo.view.AlertToast;

public class EnvironmentLocation extends BaseActivity {

    private ExpandableListView exList_Eqlist;
    private ExpandAdapter adapter;
    /**
     * Shared layout block that onCreate hides on this page.
     */
    private RelativeLayout envinfo; // 当前环境信息，此页面中隐藏
    /**
     * Set by initData; the adapter reads it directly and assumes it is not null once attached.
     */
    private EnvProvinceInfo[] province;
    private EnvMonitorInfo env_info; // 环境传感器信息
    /**
     * City the list marks as current; a tap sets it before the device confirms.
     */
    String local_city;
    /**
     * City last confirmed by the device, restored when a set request fails.
     */
    private String confirmed_city;
    /**
     * Index of the group to expand; it keeps its old value, 0 at first, when no group holds
     * local_city.
     */
    int groupPos;
    /**
     * Handle from the intent (0 if missing), used for the login check and every CLib call.
     */
    private int user_handle;

    private class GroupViewHolder {
        ImageView image_right_arrow;
        TextView title;
        View bar;

        public void initGroupViewHolder(View convertView) {
            if (convertView != null) {
                image_right_arrow = (ImageView) convertView.findViewById(R.id.ImageView_liststyle_exlist_group_right_arrow);
                title = (TextView) convertView.findViewById(R.id.TextView_liststyle_exlist_group_title);
                bar = findViewById(R.id.RelativeLayout_liststyle_exlist_group);
            }
        }
    }

    private class ChildViewHolder {
        ImageView image;
        TextView title;
        TextView desp;
        View bar;
        ImageView right_img;

        /**
         * With a null view no fields are set, so later text and image calls would have nothing to
         * work on.
         */
        public void initChildViewHolder(View convertView) {
            if (convertView != null) {
                image = (ImageView) convertView.findViewById(R.id.img_list_defualt);
                title = (TextView) convertView.findViewById(R.id.txt_list_defualt_desp1);
                desp = (TextView) convertView.findViewById(R.id.txt_list_defualt_state);
                bar = convertView.findViewById(R.id.rel_list_defualt);
                right_img = (ImageView) convertView.findViewById(R.id.img_item_choose);
            }
        }
    }

    public class ExpandAdapter extends BaseExpandableListAdapter {
        private Context mContext;

        public ExpandAdapter(Context mContext) {
            this.mContext = mContext;
        }

        @Override
        public String[] getChild(int groupPosition, int childPosition) {
            return province[groupPosition].cityArray;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        private void addChildListener(final ChildViewHolder childViewHolder, final int groupPosition,
                                      final int childPosition) {
            childViewHolder.bar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Nothing happens unless the login-type check passes.
                    if (true == DevInfo.checkLoginType(user_handle, EnvironmentLocation.this, getBaseContext())) {
                        int ret;
                        String local_city = province[groupPosition].cityArray[childPosition];
                        // Stored before the request so notifyDataSetChanged moves the location
                        // icon at once; if event 32 comes, it is put back.
                        EnvironmentLocation.this.local_city = local_city;
                        // An empty or null city name does nothing.
                        if (local_city == null || local_city.equals("")) {
                        } else {
                            ret = CLib.ClEnvSetCity(user_handle, local_city);
                            Log.CLib.i(String.format("设置城市, 结果=%d, user_handle=%d", ret, user_handle));
                            // Only redraws the list; the device's answer comes later through
                            // CallbackHandler.
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
            });
            childViewHolder.bar.setOnLongClickListener(new View.OnLongClickListener() {

                @Override
                public boolean onLongClick(View arg0) {
                    // Returns false, so a long press is not used up by this listener.
                    return false;
                }
            });

        }

        @Override
        public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView,
                                 ViewGroup parent) {
            ChildViewHolder childViewHolder;
            if (convertView == null) {
                childViewHolder = new ChildViewHolder();
                convertView = getLayout(R.layout.liststyle_main);
                childViewHolder.initChildViewHolder(convertView);
                convertView.setTag(childViewHolder);

            } else {
                childViewHolder = (ChildViewHolder) convertView.getTag();
            }
            // The title is shown trimmed, but the untrimmed name is what gets compared with
            // local_city and sent to the device.
            String childItem = province[groupPosition].cityArray[childPosition];
            childViewHolder.title.setText(childItem.trim());
            // 设置当前城市目录前面的图标为我的位置
            if (childItem.equals(EnvironmentLocation.this.local_city)) {
                childViewHolder.image.setImageResource(R.drawable.env_local);
            } else {
                childViewHolder.image.setImageResource(R.drawable.com_location_place);
            }
            // Listeners are attached again on each bind because child views are reused for other
            // positions.
            addChildListener(childViewHolder, groupPosition, childPosition);
            return convertView;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // Each province's city count comes straight from its cityArray length.
            return province[groupPosition].cityArray.length;
        }

        @Override
        public EnvProvinceInfo getGroup(int groupPosition) {
            return province[groupPosition];
        }

        @Override
        public int getGroupCount() {
            return province.length;
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            GroupViewHolder groupViewHolder = new GroupViewHolder();
            if (convertView == null) {
                groupViewHolder = new GroupViewHolder();
                convertView = getLayout(R.layout.liststyle_exlist_group);
                groupViewHolder.initGroupViewHolder(convertView);
                convertView.setTag(groupViewHolder);
            } else {
                groupViewHolder = (GroupViewHolder) convertView.getTag();
            }
            EnvProvinceInfo group = province[groupPosition];
            groupViewHolder.title.setText(group.provinceName);
            // The arrow image shows whether the group is open: down when open, right when closed.
            if (isExpanded) {
                bitmapUtils.display(groupViewHolder.image_right_arrow, R.drawable.com_down_arrow);

            } else {
                bitmapUtils.display(groupViewHolder.image_right_arrow, R.drawable.com_right_arrow);

            }
            return convertView;
        }

        @Override
        public boolean hasStableIds() {
            // Ids are only list positions, so they are not stable across data changes.
            return false;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }
    }

    private void initData() {
        province = CLib.ClEnvGetCityList();
        // With no city list, the adapter is never attached and the list stays empty.
        if (province == null || province.length == 0) {
            return;
        }

        env_info = CLib.ClEnvMonitorGetInfo(user_handle);
        if (env_info != null) {
            this.local_city = env_info.city;
        }
        // Saves the device's current city so a failed set can go back to it.
        confirmed_city = this.local_city;

        exList_Eqlist.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        for (int i = 0; i < province.length; i++) {
            for (int j = 0; j < province[i].cityArray.length; j++) {
                // Breaks only the inner loop, so if a city name appears in more than one province,
                // the last one found decides groupPos.
                if (local_city != null && local_city.equals(province[i].cityArray[j])) {
                    groupPos = i;
                    break;
                }
            }
        }
        exList_Eqlist.expandGroup(groupPos);

    }

    @Override
    public void CallbackHandler(int event, int obj_handle, int callback_handle) {
        super.CallbackHandler(event, obj_handle, callback_handle);
        Log.CLib.i(String.format("Recv Handle message, event=%d, obj_handle=0x%08x, callback_handle=%d", event,
                obj_handle, callback_handle));
        switch (event) {
            // Both success events reload the data from CLib, which also resets confirmed_city to
            // the new city.
            case 30:// 设置成功
                AlertToast.showAlert(this, getString(R.string.common_success));
                initData();
                break;
            case 31:// 设置成功
                AlertToast.showAlert(this, getString(R.string.common_success));
                initData();
                break;
            case 32:// 出错，弹出错误提示
                AlertToast.showAlert(this, getString(R.string.common_fail));
                // Puts back the last confirmed city, so the location icon returns to where it was
                // before the tap.
                local_city = confirmed_city;
                adapter.notifyDataSetChanged();
                break;
            default:
                break;
        }

    }

    @Override
    protected void initSubView() {
        exList_Eqlist = (ExpandableListView) findViewById(R.id.ExpandableListView_page_equipment_list);
        envinfo = (RelativeLayout) findViewById(R.id.RelativeLayout_page_equipment_list);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.page_equipment_list);
        setTitleVisibility(true);
        setTitle(getString(R.string.env_location));

        // A missing extra gives handle 0, which is then passed on to every CLib call.
        user_handle = getIntent().getIntExtra("handle", 0);

        exList_Eqlist.setDivider(null);

        // The adapter is created here but attached only in initData, after the city list has
        // loaded.
        adapter = new ExpandAdapter(EnvironmentLocation.this);
        envinfo.setVisibility(View.GONE);
        initData();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

}
