/*
 * Binds each LnkgSceneModeNoti to a row with a prefixed scene name and a checkbox showing its
 * showNotification flag. The adapter works on the list it was given, so the owner can change it
 * and call notifyDataSetChanged. Checkbox changes made by the user go to a SceneCheckedListener
 * with the row position; the adapter itself never changes the data.
 */
package com.galmevo.deviceslist.shortcut;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.galmevo.airplug.R;
import com.galmevo.deviceslist.shortcut.data.LnkgSceneModeNoti;

import java.util.List;

public class SceneModeNotificationSetAdapter extends RecyclerView.Adapter<SceneModeNotificationSetAdapter.SceneItemHolder>{
    public interface SceneCheckedListener{
        /**
         * 场景选择状态改变
         * @param position 场景所在位置
         * @param isChecked 是否选中，true:选中，false:未选中
         */
        void sceneChecked(int position, boolean isChecked);
    }

    private Context mContext;

    private String mNamePrefix;
    private List<LnkgSceneModeNoti> mSceneData;

    private SceneCheckedListener mCheckListener;
    public SceneModeNotificationSetAdapter(Context context, String namePrefix, List<LnkgSceneModeNoti> sceneList){
        mContext = context;
        mNamePrefix = namePrefix;
        mSceneData = sceneList;
    }

    @Override
    public int getItemCount() {
        return mSceneData == null ? 0 : mSceneData.size();
    }

    @Override
    public SceneItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(mContext).inflate(R.layout.layout_scene_noti_set_item
                , parent, false);
        return new SceneItemHolder(itemView);
    }

    @Override
    public void onBindViewHolder(SceneItemHolder holder, int position) {
        LnkgSceneModeNoti noti = mSceneData.get(position);
        // An empty or null prefix gives the bare name; otherwise the prefix and a colon come
        // first.
        String prefix = TextUtils.isEmpty(mNamePrefix) ? "" : (mNamePrefix + ":");
        holder.mTvName.setText(prefix + noti.data.name);
        // Setting the state here can also fire onCheckedChanged, which the isPressed check below
        // filters out.
        holder.mCbOnOff.setChecked(noti.showNotification);
    }

    public void setSceneCheckListener(SceneCheckedListener listener){
        mCheckListener = listener;
    }

    public class SceneItemHolder extends RecyclerView.ViewHolder implements CompoundButton.OnCheckedChangeListener{
        TextView mTvName;
        CheckBox mCbOnOff;
        public SceneItemHolder(View itemView) {
            super(itemView);
            mTvName = (TextView) itemView.findViewById(R.id.tv_scene_noti_set_item_name);
            mCbOnOff = (CheckBox) itemView.findViewById(R.id.cb_scene_noti_set_item_onoff);
            mCbOnOff.setOnCheckedChangeListener(this);
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Only pressed changes count, so checked-state updates made while binding recycled
            // rows are not reported as user choices.
            if(buttonView.isPressed()){
                int position = getAdapterPosition();
                // With no listener set, a toggle changes the checkbox only.
                if(null != mCheckListener){
                    mCheckListener.sceneChecked(position, isChecked);
                }
            }
        }
    }
}
