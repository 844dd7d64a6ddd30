/*
 * Lets the user choose between the default server and a custom IP server address for the device
 * behind the handle, and writes the choice to the native layer on leaving. initUIParams reads the
 * current domain name from the slave stat info; any value that fails the IP check becomes 0.0.0.0.
 * That value decides whether the custom option starts checked. The choice row and the optional
 * edit row share mServerAddress (the loaded value) and mEditServerAddress (the value to save).
 * Both the on-screen back button and the hardware back key save first, and the page stays open
 * when the address is invalid.
 */
package com.galmevo.airplug.smartsettings;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.SlaveStatInfo;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.view.CustomSlidDialog;
import com.galmevo.airplug.R;

import java.util.ArrayList;

public class ServerAddressSettingActivity extends BaseSmartSettingsActivity {
    public static final String DF_IP_ADDRESS = "0.0.0.0";
    private String mServerAddress;
    private String mEditServerAddress;
    private boolean mIsCustomChecked ;

    @Override
    protected void CallbackHandler(int msg, int flag, int handle) {

    }

    @Override
    protected UIType obtainUIType() {
        return null;
    }

    @Override
    protected void obtainExtrasData(Bundle bundle) {

    }

    @Override
    protected void initUIParams() {
        setTitle(getString(R.string.server_address));

        // The loaded address is kept in mServerAddress and only copied into the edit buffer, so
        // typed edits never overwrite it.
        mServerAddress = getServerAddress();
        Log.Activity.d("DEBUG mServerAddress = " + mServerAddress);
        mServerAddress = MyUtils.ipCheck(mServerAddress) ? mServerAddress : DF_IP_ADDRESS;
        mEditServerAddress = mServerAddress;
        mIsCustomChecked = !isDefaultAddress(mServerAddress);
    }

    @Override
    protected boolean isAddCommItems() {
        return false;
    }

    @Override
    protected void onBackBtnClick() {
        if (onSaveServerAddress()) {
            super.onBackBtnClick();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            return super.onKeyDown(keyCode, event);
        }

        // A failed save returns false without calling super, so the back key does not close the
        // page while the invalid-address dialog is open.
        if (onSaveServerAddress()) {
            return super.onKeyDown(keyCode, event);
        }

        return false;
    }

    @Override
    protected ArrayList<SmartSettingsItem> onProvideItems() {
        ArrayList<SmartSettingsItem> items = new ArrayList<SmartSettingsItem>();

        SmartSettingsItem<Boolean> item = buildCustomAddressChoice(mIsCustomChecked);
        item.setTitleMsg(getString(R.string.server_address_setting_address),
                "", true, true, null);
        items.add(item);

        // The edit row exists only while custom is checked; toggling the choice triggers a refresh
        // that rebuilds this list.
        if (mIsCustomChecked) {
            item = buildCustomAddress();
            item.setShowTopEmpty(true);
            item.setTitleMsg("", "", true, true, null);
            items.add(item);
        }

        return items;
    }

    private SmartSettingsItem buildCustomAddressChoice(boolean isChecked) {
        return SmartSettingsItem.buildSingleChoiceItem(getString(R.string.server_address_custom), null,
                isChecked, new SmartSettingsItem.OnSelectedListener<Boolean>() {
                    @Override
                    public void onSelected(View v, Boolean oldValue, Boolean newValue) {
                        Log.Activity.d("DEBUG oldValue = " + oldValue + ", newValue = " + newValue);
                        mIsCustomChecked = newValue;
                        // Unchecking sets the value to save to 0.0.0.0. Rechecking restores the
                        // originally loaded address, so text typed before unchecking is lost.
                        mEditServerAddress = mIsCustomChecked ? mServerAddress : DF_IP_ADDRESS;
                        cmdHandler.doRefresh();
                    }
                });
    }

    private SmartSettingsItem buildCustomAddress() {
        return SmartSettingsItem.buildRightEditTextItem(getString(R.string.server_address_server), mEditServerAddress, new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every keystroke updates the value to save; validation waits until
                // onSaveServerAddress.
                mEditServerAddress = s.toString();
            }
        });
    }

    @NonNull
    private String getServerAddress() {
        SlaveStatInfo info = CLib.clLookupSlaveStatInfo(mHandle);
        return info != null ? info.doname : DF_IP_ADDRESS;
    }

    private boolean isDefaultAddress(String address) {
        return (address.equals("cn.ice.cloud.example")
                || address.equals(DF_IP_ADDRESS)
                || !MyUtils.ipCheck(address));
    }

    private boolean onSaveServerAddress() {
        if (!mEditServerAddress.equals(DF_IP_ADDRESS)
                && !MyUtils.ipCheck(mEditServerAddress)) {
            showInvalidIpDialog();
            return false;
        }
        // The native return code is only logged; the method reports success once validation
        // passes.
        int ret = CLib.ClSetUserDonameNew(mHandle, mEditServerAddress);
        Log.Activity.d("DEBUG ClSetUserDonameNew ret: " + ret + ", address:" + mEditServerAddress);
        return true;
    }

    private void showInvalidIpDialog() {
        final CustomSlidDialog dialog = CustomSlidDialog.msgDefualtDialog(ServerAddressSettingActivity.this);
        dialog.setTitle(getString(R.string.server_address_error_address));
        dialog.setTitleLineColor(0x1a000000);
        dialog.setMsg(getString(R.string.server_address_ip_invalid));
        // Exit leaves the page without saving. The edit button only closes the dialog so the
        // address can be corrected.
        dialog.setNegativeButton(getString(R.string.linkage_menu_exit), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                finish();
            }
        });
        dialog.setPositiveButtonTextColor(main_color);
        dialog.setPositiveButton(getString(R.string.rf_group_edit), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Only the handle is passed; everything else is read from the native layer when the page
     * initialises.
     */
    public static void showThisPage(Activity activity, int handle) {
        Intent intent = new Intent(activity, ServerAddressSettingActivity.class);
        Bundle bundle =  new Bundle();
        bundle.putInt("handle", handle);
        intent.putExtras(bundle);
        activity.startActivity(intent);
    }
}
