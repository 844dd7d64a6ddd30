/*
 * Holds a group's id and name as list row data and binds the name into the group row layout,
 * showing an empty string when the name is null.
 */
package com.galmevo.padmusic.ui.data;

import android.view.View;
import android.widget.TextView;

import com.galmevo.padmusic.R;
import com.galmevo.view.recyview.BaseHolder;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.wukit.tools.system.SysUtils;

/**
 * 音乐分类页面的Group项目数据
 *
 */
public class MusicGroupData extends BaseHolderData {

    /**
     * Kept with the row data; the holder below displays only groupName.
     */
    public int groupId;

    public String groupName;

    @Override
    public int getLayoutId() {
        return R.layout.pdmc_item_music_group;
    }

    /**
     * 音乐分类页面的Group项目ViewHolder.
     *
     */
    public static final class MusicGroupHolder extends BaseHolder<MusicGroupData> {
        private TextView mTxtName;

        public MusicGroupHolder(View itemView) {
            super(itemView);
            mTxtName = (TextView) findViewById(R.id.txt_group_name);
        }

        @Override
        public void onBindView(MusicGroupData data, int position) {
            super.onBindView(data, position);
            // 设置组名
            mTxtName.setText(SysUtils.Text.stringNotNull(data.groupName));
        }
    }
}
