/*
 * Describes one battery row in a recycler list. The data object carries a raw battery byte and a
 * charging flag and names the row layout. The nested holder finds the battery view once and
 * redraws it on each bind.
 */
package com.galmevo.mnwk.ui.holder;

import android.view.View;

import com.galmevo.mnwk.R;
import com.galmevo.view.custom.SlashBatteryView;
import com.galmevo.view.recyview.BaseHolder;
import com.galmevo.view.recyview.BaseHolderData;

public class WkBatteryStatHolderData extends BaseHolderData {

    public byte mBattery;
    public boolean mCharging;

    @Override
    public int getLayoutId() {
        return R.layout.mnwk_list_battery_stat_item;
    }

    public static class WkBatterStatHolder extends BaseHolder<WkBatteryStatHolderData> {

        private SlashBatteryView mBattery;

        public WkBatterStatHolder(View itemView) {
            super(itemView);
            mBattery = (SlashBatteryView) findViewById(R.id.mnwk_battery_stat);
        }

        @Override
        public void onBindView(WkBatteryStatHolderData holderData, int position) {
            super.onBindView(holderData, position);
            // Charging takes precedence: while mCharging is set, the stored level is ignored and
            // the charging state is drawn instead.
            if (holderData.mCharging) {
                mBattery.setBatteryCharging();
            } else {
                mBattery.setMacbeeV2Power(holderData.mBattery);
            }
        }
    }
}
