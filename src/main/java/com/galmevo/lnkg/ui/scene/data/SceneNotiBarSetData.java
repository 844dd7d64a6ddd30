/*
 * Binds one on/off entry in a scene notification-bar list, a name plus a check box. The data
 * object holds the check state and an optional listener. On bind the holder copies the state into
 * the check box. When the user toggles the box, the holder writes the new state back into the
 * bound data and passes that data to the listener.
 */
package com.galmevo.lnkg.ui.scene.data;

import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.galmevo.lnkg.R;
import com.galmevo.view.recyview.BaseHolder;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.recyview.impl.CheckState;
import com.galmevo.view.recyview.impl.ICheckListener;
import com.galmevo.view.recyview.impl.ICheckStateSet;

public class SceneNotiBarSetData extends BaseHolderData implements ICheckStateSet {

    public String mName;
    public CheckState mChecked = CheckState.ALL_UNCHECKED;
    public int mIndex;
    public int mRuleId;

    /**
     * Set through setCheckListener; while it is null, toggling the check box leaves mChecked
     * unchanged.
     */
    public ICheckListener mCheckListener;

    /**
     * Only ALL_CHECKED counts as on; any other CheckState reads as off.
     */
    public boolean isChecked() {
        return getChecked() == CheckState.ALL_CHECKED;
    }

    @Override
    public void setCheckListener(@NonNull ICheckListener listener) {
        mCheckListener = listener;
    }

    @NonNull
    @Override
    public CheckState getChecked() {
        return mChecked;
    }

    @Override
    public void setChecked(@NonNull CheckState checked) {
        mChecked = checked;
    }

    @Override
    public int getLayoutId() {
        return R.layout.lnkg_item_scene_noti_bar_onoff;
    }

    @Override
    public String toString() {
        // The check state is printed as a boolean, true only for ALL_CHECKED.
        return "SceneNotiBarSetData{" +
                "mName='" + mName + '\'' +
                ", mChecked=" + (mChecked == CheckState.ALL_CHECKED) +
                '}';
    }

    public static final class SceneNotiBarSetHolder extends BaseHolder<SceneNotiBarSetData> {
        private TextView mTvName;
        private CheckBox mCbOnoff;

        public SceneNotiBarSetHolder(View itemView) {
            super(itemView);
            mTvName = (TextView) findViewById(R.id.cmty_scene_tv_noti_set_item_name);
            mCbOnoff = (CheckBox) findViewById(R.id.cmty_scene_cb_noti_set_item_onoff);
            mCbOnoff.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    SceneNotiBarSetData bindData = getBindData();
                    if (bindData != null && bindData.mCheckListener != null) {
                        // The state is stored before the listener runs, so the listener reads the
                        // new value through getChecked.
                        bindData.setChecked(isChecked ? CheckState.ALL_CHECKED : CheckState.ALL_UNCHECKED);
                        bindData.mCheckListener.onChecked(bindData);
                    }
                }
            });
        }

        @Override
        public void onBindView(SceneNotiBarSetData data, int position) {
            super.onBindView(data, position);
            // An empty name clears the text view, so a recycled holder does not keep its
            // previous text.
            if (!TextUtils.isEmpty(data.mName)) {
                mTvName.setText(data.mName);
            } else {
                mTvName.setText("");
            }
            mCbOnoff.setChecked(data.mChecked == CheckState.ALL_CHECKED);
        }
    }
}
