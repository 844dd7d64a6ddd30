/*
 * Row data and view holder for music list entries, drawn in one of three styles chosen by type: a
 * group entry with an arrow and description, a playable song with an optional playing marker, or a
 * selectable song with a check image. Rows are built either from a ClibPadMusicItem or from a
 * plain name and description. A row with an item click listener uses the base click handling. A
 * row with only a check listener toggles its own CheckState on click and reports it to that
 * listener.
 */
package com.galmevo.padmusic.ui.data;

import android.graphics.PorterDuff;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galmevo.padmusic.R;
import com.galmevo.padmusic.data.ClibPadMusicItem;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.recyview.impl.CheckState;
import com.galmevo.view.recyview.impl.ICheckListener;
import com.galmevo.view.recyview.impl.ICheckStateSet;
import com.galmevo.view.recyview.swipe.BaseSwipeHolder;
import com.galmevo.wukit.tools.system.SysUtils;

/**
 * 音乐页面子项目的数据
 *
 */
public class MusicItemData extends BaseHolderData implements ICheckStateSet {

    /**
     * These values select the branch in MusicItemHolder.onBindView; any other value hides the
     * play, check, line and arrow views.
     */
    public static final int TYPE_ITEM_GROUP = 0;
    public static final int TYPE_ITEM_PLAY = 1;
    public static final int TYPE_ITEM_CHOSE = 2;

    /**
     * Defaults to group even for rows built from a ClibPadMusicItem, so callers set type after
     * construction.
     */
    public int type = TYPE_ITEM_GROUP;

    public int mId;

    public String mName;

    /**
     * Passed to SysUtils.Time.formatSeconds when the row is bound.
     */
    public int mTime;

    /**
     * For group rows this holds the description and is shown in the description view instead of
     * the album view.
     */
    public String mAlbum;

    public boolean mIsPlaying;

    /**
     * Starts unchecked; the holder's onClick flips it, and for TYPE_ITEM_CHOSE rows onBindView
     * turns its level into the check image level.
     */
    private CheckState mCheckState = CheckState.ALL_UNCHECKED;

    /**
     * Used for clicks only when the row has no item click listener.
     */
    private ICheckListener mCheckListener;

    public MusicItemData(ClibPadMusicItem clibPadMusicItem) {
        mId = clibPadMusicItem.getId();
        mName = clibPadMusicItem.getName();
        mTime = clibPadMusicItem.getTotalTime();
        mAlbum = clibPadMusicItem.getAlbum();
    }

    /**
     * Leaves mId and mTime at 0; the group layout hides the time view.
     */
    public MusicItemData(String name, String desc) {
        mName = name;
        mAlbum = desc;
        type = TYPE_ITEM_GROUP;
    }

    @Override
    public int getLayoutId() {
        return R.layout.pdmc_item_music_item;
    }

    @Override
    public void setChecked(@NonNull CheckState state) {
        mCheckState = state;
    }

    @NonNull
    @Override
    public CheckState getChecked() {
        return mCheckState;
    }

    @Override
    public void setCheckListener(@NonNull ICheckListener listener) {
        this.mCheckListener = listener;
    }

    /**
     * 音乐页面子项目的ViewHolder.
     *
     */
    public static final class MusicItemHolder extends BaseSwipeHolder<MusicItemData> implements View.OnClickListener {
        private TextView mTxtName;
        private TextView mTxtGroup;
        private TextView mTxtTime;
        private ImageView mImgVPlay;
        private ImageView mImgVChose;
        private View mViewLine;
        private TextView mTxtDesc;
        private LinearLayout mLlArrow;

        public MusicItemHolder(View itemView) {
            super(itemView);
            mTxtName = (TextView) findViewById(R.id.txt_item_name);
            mTxtGroup = (TextView) findViewById(R.id.txt_item_group);
            mTxtTime = (TextView) findViewById(R.id.txt_item_time);

            mImgVPlay = (ImageView) findViewById(R.id.imgv_item_play);
            mImgVChose = (ImageView) findViewById(R.id.imgv_item_chose);

            mViewLine = findViewById(R.id.view_item_line);

            mTxtDesc = (TextView) findViewById(R.id.txt_item_desc);
            mLlArrow = (LinearLayout) findViewById(R.id.ll_item_arrow);
        }

        /**
         * An item click listener takes priority over a check listener; with neither set, the base
         * listener is returned as well.
         */
        @Override
        protected OnClickListener getItemClickListener() {
            MusicItemData data = getBindData();
            if (data != null && data.mItemClickListener != null) {
                return super.getItemClickListener();
            }

            if (data != null && data.mCheckListener != null) {
                return this;
            }
            return super.getItemClickListener();
        }

        @Override
        public void onBindView(MusicItemData data, int position) {
            super.onBindView(data, position);
            mTxtName.setText(SysUtils.Text.stringNotNull(data.mName));
            // Reset on every bind because holders are reused; only a playing row switches to
            // mMainColor below.
            mTxtName.setTextColor(0xd9000000);

            mTxtGroup.setText(SysUtils.Text.stringNotNull(data.mAlbum));

            mTxtTime.setText(SysUtils.Time.formatSeconds(data.mTime, false));

            if (data.type == TYPE_ITEM_GROUP) {
                mImgVPlay.setVisibility(View.GONE);
                mImgVChose.setVisibility(View.GONE);
                mViewLine.setVisibility(View.INVISIBLE);

                mTxtTime.setVisibility(View.GONE);
                mTxtGroup.setVisibility(View.GONE);
                mLlArrow.setVisibility(View.VISIBLE);

                mTxtDesc.setText(SysUtils.Text.stringNotNull(data.mAlbum));
            } else if (data.type == TYPE_ITEM_PLAY) {
                mLlArrow.setVisibility(View.GONE);
                mTxtTime.setVisibility(View.VISIBLE);
                mTxtGroup.setVisibility(View.VISIBLE);

                if (data.mIsPlaying) {
                    mImgVPlay.setVisibility(View.VISIBLE);
                    // Tints the play icon a translucent black through SRC_IN.
                    mImgVPlay.setColorFilter(0x33000000, PorterDuff.Mode.SRC_IN);

                    mViewLine.setVisibility(View.VISIBLE);
                    mTxtName.setTextColor(mMainColor);
                } else {
                    mImgVPlay.setVisibility(View.GONE);
                    mViewLine.setVisibility(View.INVISIBLE);
                }

                mImgVChose.setVisibility(View.GONE);
            } else if (data.type == TYPE_ITEM_CHOSE) {
                mLlArrow.setVisibility(View.GONE);
                mTxtTime.setVisibility(View.VISIBLE);
                mTxtGroup.setVisibility(View.VISIBLE);

                mImgVChose.setVisibility(View.VISIBLE);
                // The CheckState level becomes the image level, so the drawable can change with
                // the state.
                mImgVChose.setImageLevel(data.getChecked().getLevel());

                mImgVPlay.setVisibility(View.GONE);
                mViewLine.setVisibility(View.INVISIBLE);
            } else {
                mImgVPlay.setVisibility(View.GONE);
                mImgVChose.setVisibility(View.GONE);
                mViewLine.setVisibility(View.INVISIBLE);
                mLlArrow.setVisibility(View.GONE);
            }
        }

        @Override
        public void onClick(View v) {
            MusicItemData itemData = getBindData();
            if (itemData == null || itemData.mCheckListener == null) {
                return;
            }
            // Any state other than ALL_CHECKED becomes ALL_CHECKED, and ALL_CHECKED becomes
            // ALL_UNCHECKED; the state is stored before the listener runs, so the listener sees
            // the new value.
            itemData.setChecked(itemData.getChecked() == CheckState.ALL_CHECKED
                    ? CheckState.ALL_UNCHECKED : CheckState.ALL_CHECKED);
            itemData.mCheckListener.onChecked(itemData);
        }
    }
}
