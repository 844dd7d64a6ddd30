/*
 * Holds which of three types is selected (device, gateway or not-added) and binds it to three
 * buttons that act as a radio group. A button click stores the chosen type in the data, reports it
 * through mCheckedListener and calls notifyDataChanged. The selected state then moves to the
 * matching button when the row is bound again.
 */
package com.galmevo.community.ui.data;

import android.view.View;
import android.widget.Button;

import com.galmevo.community.R;
import com.galmevo.view.recyview.BaseHolder;
import com.galmevo.view.recyview.BaseHolderData;

/**
 * 设备选择单选按钮
 */
public class CmtyDevRadioData extends BaseHolderData {
    /**
     * Type codes stored in mSelectType and passed to OnCheckListener.onChecked.
     */
    public static final int TYPE_DEVICE = 0;
    public static final int TYPE_GATEWAY = 1;
    public static final int TYPE_UNADD = 2;

    /**
     * Starts at TYPE_DEVICE. Any value other than the three codes leaves the buttons' selected
     * states unchanged on bind.
     */
    public int mSelectType = TYPE_DEVICE;
    public OnCheckListener mCheckedListener = null;

    public interface OnCheckListener {
        /**
         * Called with the new type code after it has been stored in the data.
         */
        void onChecked(int type);
    }

    @Override
    public int getLayoutId() {
        return R.layout.cmty_item_dev_radio;
    }


    public static final class CmtyDevRadioHolder extends BaseHolder<CmtyDevRadioData>
            implements View.OnClickListener {
        private Button mBtnDevice;
        private Button mBtnGateway;
        private Button mBtnUnAdd;

        public CmtyDevRadioHolder(View itemView) {
            super(itemView);

            mBtnDevice = (Button) findViewById(R.id.btn_radio_device);
            mBtnGateway = (Button) findViewById(R.id.btn_radio_gateway);
            mBtnUnAdd = (Button) findViewById(R.id.btn_radio_unadd);

            mBtnDevice.setOnClickListener(this);
            mBtnGateway.setOnClickListener(this);
            mBtnUnAdd.setOnClickListener(this);
        }

        @Override
        public void onBindView(CmtyDevRadioData data, int position) {
            super.onBindView(data, position);
            // Each branch sets all three buttons, so exactly one of them shows as selected.
            if (data.mSelectType == TYPE_DEVICE) {
                mBtnUnAdd.setSelected(false);
                mBtnDevice.setSelected(true);
                mBtnGateway.setSelected(false);
            } else if (data.mSelectType == TYPE_GATEWAY) {
                mBtnUnAdd.setSelected(false);
                mBtnDevice.setSelected(false);
                mBtnGateway.setSelected(true);
            } else if (data.mSelectType == TYPE_UNADD) {
                mBtnUnAdd.setSelected(true);
                mBtnDevice.setSelected(false);
                mBtnGateway.setSelected(false);
            }
        }

        @Override
        public void onClick(View view) {
            CmtyDevRadioData data = getBindData();
            // With no bound data or no listener the click is ignored, and the selection does not
            // change.
            if(data == null || data.mCheckedListener == null) {
                return;
            }
            int selectType = TYPE_DEVICE;
            if(view == mBtnDevice) {
                selectType = TYPE_DEVICE;
                data.mSelectType = selectType;
                data.mCheckedListener.onChecked(selectType);
            } else if(view == mBtnGateway) {
                selectType = TYPE_GATEWAY;
                data.mSelectType = selectType;
                data.mCheckedListener.onChecked(selectType);
            } else if(view == mBtnUnAdd) {
                selectType = TYPE_UNADD;
                data.mSelectType = selectType;
                data.mCheckedListener.onChecked(selectType);
            }
            // The buttons' selected states change only in onBindView, so the new mSelectType shows
            // only when the row is bound again.
            data.notifyDataChanged();
        }
    }
}
