/*
 * Defines a history row showing a name, a formatted timestamp, a lock icon chosen by createId, and
 * a user avatar. The avatar is a default icon picked by picId when no user record is attached.
 * Otherwise HtlLockIconManager shows the icon for the record, keyed by the device serial.
 */
package com.galmevo.htllock.ui.data;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmevo.history.data.ClibMcbHisRecdItem;
import com.galmevo.htllock.R;
import com.galmevo.htllock.data.ClibUserManage;
import com.galmevo.htllock.helper.HtlLockHelper;
import com.galmevo.htllock.helper.HtlLockIconManager;
import com.galmevo.view.custom.CustomCircleImageView;
import com.galmevo.view.recyview.BaseHolder;
import com.galmevo.view.recyview.BaseHolderData;

public class HtlLockDoorData extends BaseHolderData {
    /**
     * Device serial passed to HtlLockIconManager.showUserIcon with orgUserManage.
     */
    public long mDevSn;

    public String name;
    public int timestamp;

    public short createId;
    public short picId;

    public ClibUserManage orgUserManage;
    public ClibMcbHisRecdItem orgItem;

    @Override
    public int getLayoutId() {
        return R.layout.hlck_list_door_item;
    }

    private final static class HtlLockDoorHolder extends BaseHolder<HtlLockDoorData> {
        /**
         * Field initializers run after super(rootView) returns, so the root view is already
         * available to findViewById here.
         */
        private TextView txtName = findViewById(R.id.txt_door_name);
        private TextView txtDate = findViewById(R.id.txt_door_date);
        private ImageView imgVType = findViewById(R.id.imgv_door_type);

        private CustomCircleImageView civIcon = findViewById(R.id.civ_door_icon);

        public HtlLockDoorHolder(View rootView) {
            super(rootView);
        }

        @Override
        public void onBindView(HtlLockDoorData holderData, int position) {
            super.onBindView(holderData, position);
            txtName.setText(holderData.name);
            txtDate.setText(HtlLockHelper.parseHisTimestamp(holderData.timestamp));
            imgVType.setImageResource(HtlLockHelper.getLockIcon(holderData.createId));

            // 显示用户图标
            if (holderData.orgUserManage == null) {
                civIcon.setImageResource(HtlLockIconManager.getDefUserIconRid(holderData.picId));
            } else {
                HtlLockIconManager.showUserIcon(holderData.mDevSn, holderData.orgUserManage, civIcon);
            }
        }
    }
}
