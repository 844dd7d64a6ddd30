package com.galmevo.view.dialog.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galmevo.base.R;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.app.ActivityManager;
import com.galmevo.base.cmpg.CmpgWebViewFragment;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.wukit.tools.system.SysUtils;

public class PolicyConfirmDialogFragment extends BaseDialogFragment {

    private static final String KEY_PLC_MSG = "policy.msg";
    private static final String KEY_PLC_NAME = "policy.name";

    private int                 mMsgRes;
    private int                 mNameRes;
    private TextView            mTvMsg;

    public PolicyConfirmDialogFragment() {
        setContentGravity(Gravity.BOTTOM);
        setAutoHandleLayout(false);
        setAutoPadding(false);
    }

    /**
     * Back and outside touch are both disabled, so the user has to answer with a button. Declining
     * exits the whole app.
     */
    static PolicyConfirmDialogFragment buildPolicyConfirmDialog(int msgRes, int nameRes) {
        Bundle bundle = new Bundle();
        bundle.putInt(KEY_PLC_MSG, msgRes);
        bundle.putInt(KEY_PLC_NAME, nameRes);
        PolicyConfirmDialogFragment dialogFragment = new PolicyConfirmDialogFragment();
        dialogFragment.setArguments(bundle);
        dialogFragment.setCancelable(false);
        dialogFragment.setTouchCancelEnable(false);
        dialogFragment.setTitle(ThemeManager.getString(R.string.bsvw_comm_remind_tips));
        dialogFragment.setNegativeMsg(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityManager.getInstance().appExit();
            }
        });
        return dialogFragment;
    }

    @Override
    protected View getContentView(LayoutInflater inflater, ViewGroup container) {
        View root = inflater.inflate(R.layout.bsvw_dialog_policy, container, false);
        mTvMsg = (TextView) root.findViewById(R.id.tv_msg);
        String name = ThemeManager.getString(mNameRes);
        String originMsg = ThemeManager.getString(mMsgRes);
        // The message resource is a format string that takes the policy name. The span covers the
        // first occurrence of the name, so the name must appear in the result. For example, "Read
        // Terms first" with name "Terms" gives nameIndex 5 and a span from 5 to 10.
        String formatMsg = SysUtils.Text.format(originMsg, name);
        int nameIndex = formatMsg.indexOf(name);

        final SpannableStringBuilder builder = new SpannableStringBuilder(formatMsg);
        builder.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View v) {
                // Opens the policy terms page at the URL supplied by the shared privacy provider.
                CmpgWebViewFragment.showPolicyTermsPage(getContext(), UiShareData.sPrivProvider.getPolicyTermsUrl());
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                // Link is drawn red and without an underline.
                ds.setColor(ThemeManager.getColor(R.color.comm_red));
                ds.setUnderlineText(false);
            }
        }, nameIndex, nameIndex + name.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        mTvMsg.setText(builder);
        // Without LinkMovementMethod the ClickableSpan never receives clicks.
        mTvMsg.setMovementMethod(LinkMovementMethod.getInstance());
        return root;
    }

    @Override
    protected boolean initArguments(@NonNull Bundle bundle) {
        // Missing keys read back as 0. This method always reports success.
        mMsgRes = bundle.getInt(KEY_PLC_MSG);
        mNameRes = bundle.getInt(KEY_PLC_NAME);
        return true;
    }

    /**
     * Listener-only overload that fills in the default negative label from resources.
     */
    public void setNegativeMsg(View.OnClickListener click) {
        super.setNegativeMsg(ThemeManager.getString(R.string.bsvw_comm_no_use), click);
    }

    @Override
    public void setNegativeMsg(String text, View.OnClickListener click) {
        super.setNegativeMsg(text);
    }

    /**
     * Listener-only overload that fills in the default agree label from resources.
     */
    public void setPositiveMsg(View.OnClickListener click) {
        super.setPositiveMsg(ThemeManager.getString(R.string.bsvw_comm_agree), click);
    }
}
