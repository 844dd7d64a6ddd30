/*
 * Shows a centered dialog that cannot be cancelled by touch and holds a single line of tips text
 * passed in through the fragment arguments. newInstance puts the string into the argument bundle,
 * initArguments reads it back into mTips, and getContentView writes mTips into the inflated text
 * view. getContentView therefore relies on initArguments having stored the text first.
 */
package com.galmevo.view.dialog.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galmevo.base.R;
import com.galmevo.wukit.tools.system.SysUtils;

public class OrgNameDialogFragment extends BaseDialogFragment {
    private static final String KEY_NAME_TIP = "k.name_tips";

    private String mTips;

    public OrgNameDialogFragment() {
        setContentGravity(Gravity.CENTER);
        setAutoHandleLayout(true);
        setAutoPadding(true);
        setTouchCancelEnable(false);
    }

    static OrgNameDialogFragment newInstance(String tips) {
        OrgNameDialogFragment fragment = new OrgNameDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putString(KEY_NAME_TIP, tips);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected View getContentView(LayoutInflater inflater, ViewGroup container) {
        View root = inflater.inflate(R.layout.bsvw_dialog_fragment_org_name, container);
        TextView textView = (TextView) root.findViewById(R.id.txt_org_name_tips);
        textView.setText(mTips);
        return root;
    }

    @Override
    protected boolean initArguments(@NonNull Bundle bundle) {
        mTips = bundle.getString(KEY_NAME_TIP);
        // The arguments are accepted only when the tips string is not empty according to
        // SysUtils.Text.isEmpty.
        return !SysUtils.Text.isEmpty(mTips);
    }
}
