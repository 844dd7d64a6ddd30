/*
 * Shows one device row of a union-control list with up to four toggle buttons whose on/off states
 * live in bits of the byte key. Bits 0x02, 0x04, 0x08 and 0x10 belong to buttons 1 to 4, and num
 * decides how many buttons are shown. A button click flips its bit in the bound data and calls
 * notifyDataChanged, while onBindView is where the button states, the chosen-keys text and
 * extraObj are derived from key.
 */
package com.galmevo.switchpanel.ui.data;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmevo.mcbgw.data.ClibUnionCtrlDev;
import com.galmevo.switchpanel.R;
import com.galmevo.view.recyview.BaseHolder;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.wukit.tools.system.SysUtils;

public class McbSwitchUnionHolderData extends BaseHolderData {
    public int iconId;
    public String name;
    public String title;
    public int num;
    /**
     * Device serial number, copied into the ClibUnionCtrlDev built during binding.
     */
    public long sn;
    /**
     * Bit set of chosen buttons: 0x02 is button 1, 0x04 button 2, 0x08 button 3, 0x10 button 4.
     */
    public byte key;

    @Override
    public int getLayoutId() {
        return R.layout.swpn_switch_union_item;
    }

    public static class McbSwitchUnionHolder extends BaseHolder<McbSwitchUnionHolderData> {

        private TextView mTxtTitle;
        private TextView mTxtDecs;
        private TextView mTxtChose;
        private ImageView mImgVDev;
        private Button mBtn1;
        private Button mBtn2;
        private Button mBtn3;
        private Button mBtn4;


        public McbSwitchUnionHolder(View itemView) {
            super(itemView);
            mTxtTitle = (TextView) findViewById(R.id.txv_dev_name);
            mTxtDecs = (TextView) findViewById(R.id.txv_dev_sn);
            mTxtChose = (TextView)findViewById(R.id.txt_item_chose);
            mImgVDev = (ImageView) findViewById(R.id.imv_dev_icon);
            mBtn1 = (Button) findViewById(R.id.btn_item_1);
            mBtn2 = (Button) findViewById(R.id.btn_item_2);
            mBtn3 = (Button) findViewById(R.id.btn_item_3);
            mBtn4 = (Button) findViewById(R.id.btn_item_4);
            mBtn1.setVisibility(View.GONE);
            mBtn2.setVisibility(View.GONE);
            mBtn3.setVisibility(View.GONE);
            mBtn4.setVisibility(View.GONE);
        }

        @Override
        public void onBindView(final McbSwitchUnionHolderData data, int i) {
            super.onBindView(data, i);
            mTxtTitle.setText(data.title);
            mTxtDecs.setText(data.name);
            mImgVDev.setImageResource(data.iconId);

            // Hidden again on every bind because holders are reused: a row with num 2 bound after
            // one with num 4 must not keep buttons 3 and 4 visible.
            mBtn1.setVisibility(View.GONE);
            mBtn2.setVisibility(View.GONE);
            mBtn3.setVisibility(View.GONE);
            mBtn4.setVisibility(View.GONE);
            if (data.num >= 1){
                mBtn1.setVisibility(View.VISIBLE);
                if ((data.key & 0x02) == 0) {//如果未被选择，设置"+"未被选中图标
                    mBtn1.setSelected(false);
                }else {//如果被选择"-"实心图标
                    mBtn1.setSelected(true);
                }
                // The handler changes data.key directly; the new selection reaches the buttons,
                // the text and extraObj only when onBindView runs again.
                mBtn1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //如果未被选择
                        if ((data.key & 0x02) == 0) {
                            data.key = (byte)(data.key | 0x02);
                        }else {
                            // Clearing masks with 0x1C, which keeps the bits of buttons 2 to 4 and
                            // drops 0x02 along with 0x01 and any bit above 0x10; for example key
                            // 0x06 becomes 0x04.
                            data.key = (byte)(data.key & 0x1C);
                        }
                        notifyDataChanged();
                    }
                });
            }
            if (data.num >= 2){
                mBtn2.setVisibility(View.VISIBLE);
                if ((data.key & 0x04) == 0) {//如果未被选择，设置"+"未被选中图标
                    mBtn2.setSelected(false);
                }else {//如果被选择"-"实心图标
                    mBtn2.setSelected(true);
                }
                mBtn2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //如果未被选择
                        if ((data.key & 0x04) == 0) {
                            data.key  = (byte)(data.key  | 0x04);
                        }else {
                            // 0x1A keeps the bits of buttons 1, 3 and 4, so key 0x0E becomes 0x0A.
                            data.key  = (byte)(data.key  & 0x1A);
                        }
                        notifyDataChanged();
                    }
                });
            }
            if (data.num >= 3){
                mBtn3.setVisibility(View.VISIBLE);
                if ((data.key & 0x08) == 0) {//如果未被选择，设置"+"未被选中图标
                    mBtn3.setSelected(false);
                }else {//如果被选择"-"实心图标
                    mBtn3.setSelected(true);
                }
                mBtn3.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //如果未被选择
                        if ((data.key & 0x08) == 0) {
                            data.key = (byte)(data.key | 0x08);
                        }else {
                            // 0x16 keeps the bits of buttons 1, 2 and 4, so key 0x1A becomes 0x12.
                            data.key = (byte)(data.key & 0x16);
                        }
                        notifyDataChanged();
                    }
                });
            }
            if (data.num >= 4){
                mBtn4.setVisibility(View.VISIBLE);
                if ((data.key & 0x10) == 0) {//如果未被选择，设置"+"未被选中图标
                    mBtn4.setSelected(false);
                }else {//如果被选择"-"实心图标
                    mBtn4.setSelected(true);
                }
                mBtn4.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //如果未被选择
                        if ((data.key & 0x10) == 0) {
                            data.key = (byte)(data.key | 0x10);
                        }else {
                            // 0x0E keeps the bits of buttons 1 to 3, so key 0x12 becomes 0x02.
                            data.key = (byte)(data.key & 0x0E);
                        }
                        notifyDataChanged();
                    }
                });
            }

            // Builds the chosen-button list in order 1 to 4, adding "|" only between entries; key
            // 0x1A gives "1|3|4", and a key with none of the four bits gives an empty string.
            String str = "";
            if ((data.key & 0x02) != 0){
                str ="1";
            }
            if ((data.key & 0x04) != 0){
                if (!SysUtils.Text.isEmpty(str)){
                    str +="|";
                }
                str +="2";
            }
            if ((data.key & 0x08) != 0){
                if (!SysUtils.Text.isEmpty(str)){
                    str +="|";
                }
                str +="3";
            }
            if ((data.key & 0x10) != 0){
                if (!SysUtils.Text.isEmpty(str)){
                    str +="|";
                }
                str +="4";
            }
            mTxtChose.setText(str);

            // 0x1E is the union of the four button bits, so a ClibUnionCtrlDev carrying sn and the
            // full key is stored in extraObj only when at least one button is chosen; otherwise
            // extraObj is reset to null.
            ClibUnionCtrlDev device = null;
            if ((data.key & 0x1E) != 0) {
                device = new ClibUnionCtrlDev();
                device.mDevSn = data.sn;
                device.mKey = data.key;
            }
            data.extraObj = device;
        }
    }
}
