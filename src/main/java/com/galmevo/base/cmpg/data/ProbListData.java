/*
 * Shows a row for one probe device, holding the device and the fragment that displays the list.
 * Binding shows the device icon and display name, with any bracketed tail drawn smaller and grey.
 * Tapping the bind area opens the device's control page and then finishes that fragment.
 */
package com.galmevo.base.cmpg.data;

import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmevo.base.R;
import com.galmevo.base.api.ProbeDev;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.view.recyview.BaseHolder;
import com.galmevo.view.recyview.BaseHolderData;

public class ProbListData extends BaseHolderData {
    public ProbeDev probeDev;
    public BaseFragment mBaseFragment;

    @Override
    public int getLayoutId() {
        return R.layout.bsvw_item_prob_list;
    }

    public static class ProbListHolder extends BaseHolder<ProbListData> {
        private ImageView mIvIc        = findViewById(R.id.bsvw_iv_prob_list_ic);
        private TextView  mTvTitle     = findViewById(R.id.bsvw_tv_prob_list_main);
        private View      mBindView = findViewById(R.id.bsvw_ll_prob_list_bind);

        public ProbListHolder(View itemView) {
            super(itemView);
            // The listener is attached once per holder and reads the currently bound data when
            // clicked, so it stays correct across rebinds. Clicks are ignored while getBindData
            // returns null.
            mBindView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ProbListData data = getBindData();
                    if (data != null) {
                        // Navigation to the control page happens before the hosting fragment is
                        // finished.
                        data.probeDev.gotoControlPage(data.mBaseFragment, true);
                        data.mBaseFragment.finish();
                    }
                }
            });
        }

        @Override
        public void onBindView(ProbListData data, int position) {
            super.onBindView(data, position);
            mIvIc.setImageResource(data.probeDev.getIconRid());
            String desc = UiUtils.Dev.getDevShowName(data.probeDev);
            SpannableStringBuilder style = new SpannableStringBuilder(desc);
            // For example, the name "Probe [A1]" gives index 6, and the spans then cover "[A1]" to
            // the end. A name with no bracket (-1), or one starting with "[" (0), is left
            // unstyled.
            int index = desc.indexOf("[");
            if (index > 0) {
                int color = ThemeManager.getColor(R.color.comm_read_gray);
                style.setSpan(new ForegroundColorSpan(color), index, desc.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                // The second argument, true, makes the size 10 density-independent pixels rather
                // than raw pixels.
                style.setSpan(new AbsoluteSizeSpan(10, true), index, desc.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            mTvTitle.setText(style);
        }
    }
}
