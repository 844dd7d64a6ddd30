package com.galmevo.mcbgw.ui;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.BaseListFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.mcbgw.R;
import com.galmevo.mcbgw.dev.McbGwDev;
import com.galmevo.view.dialog.fragment.DialogFactory;
import com.galmevo.view.dialog.fragment.MsgDialogFragment;
import com.galmevo.view.recyview.SimpleItemDecoration;
import com.galmevo.view.recyview.data.SimpleCheckData;
import com.galmevo.view.recyview.data.SimpleInputData;
import com.galmevo.view.recyview.data.SimpleTextData;
import com.galmevo.wukit.data.ClibDevStatNetwork;
import com.galmevo.wukit.data.DevStateInfo;
import com.galmevo.wukit.tools.Log;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.ArrayList;
import java.util.List;

public class McbGwServerAddrFragment extends BaseListFragment {

    /** 只允许输入点和数字 */
    private static final String DIGITS_IP = "0123456789.";

    private McbGwDev mMcbGwDev = null;
    private String mServerAddr = "0.0.0.0";
    /**
     * Address being edited; it starts equal to mServerAddr and is what onBackPressed validates and
     * sends.
     */
    private String mEditServerAddr;

    /**
     * Whether the custom checkbox is ticked; when false the input row is left out of the list.
     */
    private boolean mCustomAddress = false;

    private boolean checkInputValid() {
        return "0.0.0.0".equals(mEditServerAddr)
                || SysUtils.Format.checkIpValid(mEditServerAddr);
    }

    /**
     * 是否为默认地址
     */
    private boolean isDefaultAddress(String address) {
        String defaultAddr = UiShareData.sPrivProvider.getDefaultSeverAddress();
        if(!SysUtils.Text.isEmpty(defaultAddr) && defaultAddr.equals(address)) {
            return true;
        }
        // 恢复默认设置
        if("0.0.0.0".equals(address)) return true;

        return !SysUtils.Format.checkIpValid(address);
    }

    private void showIpInvalidDialog() {
        final MsgDialogFragment msgDialogFragment = DialogFactory.buildMsgDialog(
                ThemeManager.getString(R.string.mbgw_error_address_desc), 0);
        msgDialogFragment.setTitle(ThemeManager.getString(R.string.mbgw_error_address));

        msgDialogFragment.setNegativeTextColorRid(R.color.comm_black_60);
        // Exit dismisses and finishes the page directly, so the invalid edit is never sent; modify
        // only dismisses, leaving the user on the page to correct it.
        msgDialogFragment.setNegativeMsg(R.string.bsvw_comm_exit, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                msgDialogFragment.dismiss();
                finish();
            }
        });
        msgDialogFragment.setPositiveTextColorRid(R.color.comm_main);
        msgDialogFragment.setPositiveMsg(R.string.bsvw_comm_modify, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                msgDialogFragment.dismiss();
            }
        });

        msgDialogFragment.setCancelable(true);
        msgDialogFragment.setTouchCancelEnable(true);
        msgDialogFragment.show(this);
    }

    public static void showThisPage(BaseFragment baseFragment, int handle) {
        Bundle extra = new Bundle();
        extra.putBoolean("bf.k.st", true);
        extra.putInt("bf.k.handle", handle);
        SimpleActivity.startFragment(baseFragment.getContext(), McbGwServerAddrFragment.class, extra);
    }

    @Override
    protected boolean initDatas() {
        BaseDev baseDev = UiShareData.sApiFactory.getDev(mHandle);
        if (baseDev instanceof McbGwDev) {
            mMcbGwDev = (McbGwDev) baseDev;
            DevStateInfo stateInfo = mMcbGwDev.getStateInfo();
            if (stateInfo != null) {
                ClibDevStatNetwork network = stateInfo.getNetworkState();
                if (network != null) {
                    mServerAddr = network.getServerDoName();
                    if (!SysUtils.Format.checkIpValid(mServerAddr)) {
                        mServerAddr = "0.0.0.0";
                    }
                }
            }
        }

        mCustomAddress = !isDefaultAddress(mServerAddr);
        mEditServerAddr = mServerAddr;
        return mMcbGwDev != null;
    }

    @Override
    protected void initField() {
        if(mShowTitle) {
            mCtrlBarHelper.setTitle(ThemeManager.getString(R.string.mbgw_server_address));
        }
    }

    @Override
    protected void initView() {
        super.initView();
        SimpleItemDecoration itemDecoration = new SimpleItemDecoration(getContext());
        itemDecoration.setLineColor(ThemeManager.getColor(R.color.comm_black_20));
        setItemDecoration(itemDecoration);
    }

    @Override
    public boolean onBackPressed() {
        // Returns true without calling super, so the back press stops here and no address is sent
        // until the input is valid.
        if (!checkInputValid()) {
            showIpInvalidDialog();
            return true;
        }

        if (!"0.0.0.0".equals(mEditServerAddr) || !"0.0.0.0".equals(mServerAddr)) {
            int ret = mMcbGwDev.ctrlDomainName(mEditServerAddr);
            Log.Tools.i("ctrl domain name = %s , ret = %d.", mEditServerAddr, ret);
        }

        return super.onBackPressed();
    }

    @Override
    public void refreshPageUi() {
        super.refreshPageUi();
        List datas = new ArrayList<>();

        SimpleTextData titleData = new SimpleTextData();
        titleData.title = ThemeManager.getString(R.string.mbgw_set_address);
        titleData.mBgColorRid = R.color.comm_black_5;
        titleData.mTextGravity = Gravity.BOTTOM;
        datas.add(titleData);

        SimpleCheckData checkData = new SimpleCheckData();
        checkData.checked = mCustomAddress;
        checkData.title = ThemeManager.getString(R.string.mbgw_custom_address);
        checkData.checkListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCustomAddress = (v instanceof CheckBox) && ((CheckBox) v).isChecked();
                if (!mCustomAddress) {
                    mEditServerAddr = "0.0.0.0";
                }
                refreshPageUi();
            }
        };
        datas.add(checkData);

        if (mCustomAddress) {
            SimpleInputData inputData = new SimpleInputData();
            inputData.title = ThemeManager.getString(R.string.mbgw_device_server);
            if (isDefaultAddress(mEditServerAddr)) {
                inputData.hint = mEditServerAddr;
            } else {
                inputData.content = mEditServerAddr;
            }
            // Limits typed characters to digits and dots; whether they form an IP is checked only
            // on back press.
            inputData.inputDigits = DIGITS_IP;
            inputData.inputListener = new SimpleInputData.OnSimpleInputListener() {
                @Override
                public void onText(String oldText, String newText) {
                    // Each text change overwrites the edit value without validation and without
                    // rebuilding the list.
                    mEditServerAddr = newText;
                }
            };
            datas.add(inputData);
        }
        updateListDatas(datas);
    }
}
