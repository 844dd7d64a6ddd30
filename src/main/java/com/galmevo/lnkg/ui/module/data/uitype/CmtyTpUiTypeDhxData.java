/*
 * Row for the DHX UI type. It keeps the device serial list passed to updateDevSnList and, on
 * click, asks LnkgUiMediator for data about those devices. It then opens CmtyLnkgUiTypeDHXFragment
 * with the mutex style, max line, first value and request code. That page's result comes back as a
 * single int under "k.ui_type.single" and replaces the value, and the holder shows the text the
 * mediator builds from the serials, UI type and first value.
 */
package com.galmevo.lnkg.ui.module.data.uitype;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.galmevo.base.ui.BaseFragment;
import com.galmevo.decouple.lnkg.LnkgUiBunder;
import com.galmevo.decouple.lnkg.LnkgUiDataBase;
import com.galmevo.decouple.lnkg.LnkgUiMediator;
import com.galmevo.decouple.lnkg.data.CircuitCount;
import com.galmevo.lnkg.R;
import com.galmevo.lnkg.parse.LnkgManifestCfgItemV2;
import com.galmevo.lnkg.ui.CmtyLnkgUiTypeDHXFragment;
import com.galmevo.lnkg.ui.module.data.impl.TpCareSnListInterface;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.recyview.impl.IItemClickListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 简述：定闹秤UI类型界面的数据
 */
public class CmtyTpUiTypeDhxData extends CmtyTpBaseUiTypeData implements LnkgUiBunder, TpCareSnListInterface {
    /** 从设备 devSn 信息 */
    private List<Long> mDevsn = new ArrayList<>();

    public CmtyTpUiTypeDhxData(BaseFragment fragment) {
        super(fragment);
        mItemClickListener = new IItemClickListener<BaseHolderData>() {
            @Override
            public void onItemClick(View itemView, BaseHolderData data) {
                //跳转到定闹秤界面
                int mux = -1;
                int maxLine = 0;
                LnkgUiDataBase baseData = LnkgUiMediator.getInstance().uiDataRequest(mDevsn, CmtyTpUiTypeDhxData.this);
                if (baseData instanceof CircuitCount) {
                    CircuitCount count = (CircuitCount)baseData;
                    mux = count.getMutexStyle();
                    maxLine = count.getMaxLine();
                }

                // Passing getRequestCode lets the page's result be routed back to this row through
                // isThisRequest.
                CmtyLnkgUiTypeDHXFragment.showThisPage(mBsFragment, "", mux, maxLine, getValue()[0], getRequestCode());
            }
        };
    }

    @Override
    public int getUiType() {
        return LnkgManifestCfgItemV2.UiType.DHX.ordinal();
    }

    @Override
    public int getRequestCodeIdx() {
        // Index 4; the final request code also includes the row's offset.
        return REQUEST_CODE_DHX;
    }

    @Override
    public int getLayoutId() {
        return R.layout.lnkg_item_tp_ui_type_dhx;
    }

    @Override
    public void onResult(Intent intent) {
        if (intent == null) {
            return;
        }
        //定闹秤的结果
        if (!intent.hasExtra("k.ui_type.single")) {
            return;
        }
        //这里认为只有一个参数的
        setValue(intent.getIntExtra("k.ui_type.single", 0));
        notifyDataChanged();
    }

    @Override
    public void updateDevSnList(List<Long> otherDevs) {
        // The list is replaced, not merged, and a null list leaves it empty.
        mDevsn.clear();
        if (otherDevs != null) {
            mDevsn.addAll(otherDevs);
        }
        // Refreshes so the description is rebuilt for the new devices.
        notifyDataChanged();
    }

    public static class CmtyTpUiTypeDhxHolder extends CmtyTpBaseUiTypeHolder<CmtyTpUiTypeDhxData> {
        /** 描述 */
        private TextView mTvDesc;

        public CmtyTpUiTypeDhxHolder(View itemView) {
            super(itemView);

            //初始化控件
            mTvDesc = (TextView) findViewById(R.id.cmty_tp_item_ui_type_desc);
        }

        @Override
        public void onBindView(CmtyTpUiTypeDhxData data, int position) {
            // The description comes from the mediator, using the current serials and the first
            // value.
            super.onBindView(data, position);

            //得到描述
            mTvDesc.setText(LnkgUiMediator.getInstance().uiDataParse(data.mDevsn, data.getUiType(), data.getValue()[0]));
        }
    }
}
