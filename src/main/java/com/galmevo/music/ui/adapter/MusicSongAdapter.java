/*
 * ListView adapter for music entries held as plain Objects. The song tag decides whether it
 * renders single songs, singers or albums, and the item type decides which of two interaction
 * styles it wires up. getView recycles rows through a ViewHolder stored as the view tag.
 * showViewByTag then sets the texts, colors and visibilities for the tag's entry kind, and
 * setClickListener attaches handlers. With ITEM_TYPE_CHOOSE_SONGS, rows report check-box changes;
 * with any other item type, the whole row reports clicks and the slide container reports deletes.
 * The data list is shared by reference with the caller, who must call notifyDataSetChanged after
 * setDatas or after changing the list.
 */
package com.galmevo.music.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galmevo.airplug.R;
import com.galmevo.music.ui.module.SongAblum;
import com.galmevo.music.ui.module.SongItem;
import com.galmevo.music.ui.module.SongSinger;
import com.galmevo.music.utils.PadMusicUtil;

import java.util.List;

public class MusicSongAdapter extends BaseAdapter {

    // item显示标签
    private int mSongTag;
    // item类型
    private int mItemType;
    // 上下文对象
    private Context mContext;
    // 数据源
    private List<Object> mDatas;
    // 列表监听事件
    private OnItemClickListener mItemClickListener = null;
    // 删除点击事件
    private OnDelClickListener mDelClickListener = null;
    // CheckBox点击事件
    private OnCheckChangeListener mCheckChangeListener = null;

    // 选中颜色
    private int mMainColor;
    // 黑色
    private int mBlackColor;
    // 灰暗色
    private int mGrayColor;

    /** 选歌列表 */
    public static final int ITEM_TYPE_CHOOSE_SONGS = 1;

    /**
     * ListView Item点击事件
     */
    public interface OnItemClickListener {
        /**
         * ListView Item的click 事件
         *
         * @param songTag      音乐标识
         * @param object       音乐详细元素：{@link SongSinger} 歌手信息 <br/>
         *                     {@link com.galmevo.music.ui.module.SongAblum} 歌集信息 <br/>
         *                     {@link SongItem} 单曲信息
         * @param songPosition Item点击位置
         */
        void onItemClick(int songTag, Object object, int songPosition);
    }

    /**
     * 列表删除事件
     */
    public interface OnDelClickListener {
        /**
         * 删除点击事件
         *
         * @param songTag      音乐标识
         * @param object       音乐详细元素：{@link SongSinger} 歌手信息 <br/>
         *                     {@link com.galmevo.music.ui.module.SongAblum} 歌集信息 <br/>
         *                     {@link SongItem} 单曲信息
         * @param songPosition 列表位置
         */
        void onDelClick(int songTag, Object object, int songPosition);
    }

    /**
     * 列表CheckBox选中事件
     */
    public interface OnCheckChangeListener {
        /**
         * 设置CheckBox点击监听
         *
         * @param songTag      音乐标识
         * @param object       音乐详细元素：{@link SongSinger} 歌手信息 <br/>
         *                     {@link com.galmevo.music.ui.module.SongAblum} 歌集信息 <br/>
         *                     {@link SongItem} 单曲信息
         * @param songPosition 列表位置
         * @param isCheck      是否选中
         */
        void onCheckChange(int songTag, Object object, int songPosition, boolean isCheck);
    }

    /**
     * 标签viewHolder
     */
    class ViewHolder {

        // item根布局view
        private View mViewBar;
        /**
         * These views are found once per inflated row. showViewByTag resets the visibility of most
         * of them, because a recycled row keeps whatever the previous entry left.
         */
        private ImageView mImgBefore;
        private ImageView mImgArrow;
        private TextView mTxtSongName;
        private ImageView mImgCd;
        private TextView mTxtSonger;
        private TextView mTxtDesc;
        private CheckBox mCheckBox;
        private RelativeLayout rightContainerDel;

        public void initHolderView(View rootView) {
            mViewBar = rootView.findViewById(R.id.rel_music_item);
            mImgBefore = (ImageView) rootView.findViewById(R.id.img_song_item_before);

            mImgArrow = (ImageView) rootView.findViewById(R.id.img_music_arrow);
            mImgCd = (ImageView) rootView.findViewById(R.id.img_music_cd);
            mTxtSongName = (TextView) rootView.findViewById(R.id.txt_music_item_desc_main);
            mTxtSonger = (TextView) rootView.findViewById(R.id.txt_music_item_desc_line2);
            mTxtDesc = (TextView) rootView.findViewById(R.id.txt_music_item_right);
            // 是否选中
            mCheckBox = (CheckBox) rootView.findViewById(R.id.check_choose);
            // 删除
            rightContainerDel = (RelativeLayout) rootView.findViewById(R.id.rl_slide_container1);

            // The three colors are read from resources into adapter fields each time a row is
            // inflated. The values are identical every time, and they are ready before the first
            // showViewByTag because that call follows inflation.
            mMainColor = mContext.getResources().getColor(R.color.main_color);
            mBlackColor = mContext.getResources().getColor(R.color.black_85);
            mGrayColor = mContext.getResources().getColor(R.color.black_20);
        }

    }


    /** 用来加载item布局 */
    private final LayoutInflater mInflater;

    /**
     * 不指定列表类型
     */
    public MusicSongAdapter(Context context, int songTag, List<Object> datas) {
        // 上下文对象
        mContext = context;
        // The constructor leaves mItemType at 0, which differs from ITEM_TYPE_CHOOSE_SONGS. Rows
        // therefore use the row-click and delete handlers until setItemType switches them.
        mDatas = datas;
        // 显示项
        mSongTag = songTag;
        mInflater = LayoutInflater.from(mContext);
    }

    @Override
    public int getCount() {
        // A null list is treated as empty, so the ListView shows no rows.
        return mDatas == null ? 0 : mDatas.size();
    }

    @Override
    public Object getItem(int position) {
        return mDatas == null ? null : mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return mDatas == null ? 0 : position;
    }

    /**
     * 设置本item的可见View
     *
     * @param holder  ：ViewHolder
     * @param type    ：view tag
     * @param objects ：显示数据
     */
    private void showViewByTag(ViewHolder holder, int type, Object objects) {
        // Tags 1 and 2 render SongItem entries, 3 renders SongSinger and 4 renders SongAblum. If
        // an entry's class does not match the tag, or the tag is any other value, the recycled row
        // keeps its previous content.
        switch (type) {
            case 1:
            case 2:
                // 单曲
                if (objects instanceof SongItem) {
                    SongItem item = (SongItem) objects;
                    // 第一行显示歌名，第二行显示歌手
                    holder.mTxtSongName.setText(PadMusicUtil.getMusicDescFormat(item.getSongName()));
                    holder.mTxtSonger.setText(PadMusicUtil.getMusicDescFormat(item.getSongSinger()));

                    holder.mTxtSongName.setTextColor(mBlackColor);
                    holder.mTxtSonger.setVisibility(View.VISIBLE);
                    holder.mTxtDesc.setVisibility(View.GONE);

                    // Selection styling depends on both flags. In a non-choose list, a selected
                    // song gets the leading marker, main-color text and a gray-tinted album icon
                    // in place of the arrow. In the choose list, selection shows only as a checked
                    // check box.
                    if (item.isSelect) {
                        if (mItemType != MusicSongAdapter.ITEM_TYPE_CHOOSE_SONGS) {
                            holder.mImgBefore.setVisibility(View.VISIBLE);
                            holder.mTxtSongName.setTextColor(mMainColor);
                            holder.mImgArrow.setVisibility(View.GONE);
                            holder.mImgCd.setVisibility(View.VISIBLE);
                            holder.mImgCd.setImageResource(R.drawable.pad_music_menu_ablum);
                            holder.mImgCd.setColorFilter(mGrayColor);
                            holder.mImgCd.setVisibility(View.VISIBLE);
                            holder.mCheckBox.setVisibility(View.GONE);
                        } else {
                            holder.mImgBefore.setVisibility(View.INVISIBLE);
                            holder.mImgArrow.setVisibility(View.GONE);
                            // getView cleared the old check-box listener before this call, so
                            // restoring the state here does not report a change to the listener of
                            // the row this view showed before.
                            holder.mCheckBox.setChecked(item.isSelect);
                            holder.mCheckBox.setVisibility(View.VISIBLE);
                            holder.mImgCd.setVisibility(View.GONE);
                        }
                    } else {
                        // In a non-choose list, unselected songs hide every side widget, leaving
                        // only the two text lines.
                        if (mItemType != MusicSongAdapter.ITEM_TYPE_CHOOSE_SONGS) {
                            holder.mImgBefore.setVisibility(View.INVISIBLE);
                            holder.mImgArrow.setVisibility(View.GONE);
                            holder.mCheckBox.setVisibility(View.GONE);
                            holder.mImgCd.setVisibility(View.GONE);
                        } else {
                            holder.mImgBefore.setVisibility(View.INVISIBLE);
                            holder.mImgArrow.setVisibility(View.GONE);

                            holder.mCheckBox.setChecked(item.isSelect);
                            holder.mCheckBox.setVisibility(View.VISIBLE);
                            holder.mImgCd.setVisibility(View.GONE);
                        }
                    }
                }
                break;
            case 3:
                // 显示歌手名和歌曲数
                if (objects instanceof SongSinger) {
                    SongSinger songSinger = (SongSinger) objects;
                    holder.mImgBefore.setVisibility(View.INVISIBLE);

                    holder.mTxtSongName.setTextColor(mBlackColor);
                    holder.mTxtSongName.setText(PadMusicUtil.getMusicDescFormat(songSinger.singerName));
                    holder.mTxtSonger.setVisibility(View.GONE);
                    // The right-hand text is the singer's song count followed by a localized
                    // suffix. For example, 12 song ids give "12" plus the music_singer_cnt string,
                    // and a null id list counts as 0.
                    holder.mTxtDesc.setText((songSinger.songIds == null ? 0 : songSinger.songIds.size())
                            + mContext.getString(R.string.music_singer_cnt));
                    holder.mTxtDesc.setVisibility(View.VISIBLE);
                    holder.mImgCd.setVisibility(View.GONE);
                    holder.mImgArrow.setVisibility(View.VISIBLE);
                }
                break;
            case 4:
                // 显示歌集名称和歌手名
                if (objects instanceof SongAblum) {
                    SongAblum songAblum = (SongAblum) objects;

                    holder.mImgBefore.setVisibility(View.INVISIBLE);

                    holder.mTxtSongName.setTextColor(mBlackColor);
                    holder.mTxtSongName.setText(PadMusicUtil.getMusicDescFormat(songAblum.ablumName));
                    // Album rows hide the second line and put the singer in the right-hand text
                    // instead, with an arrow shown on the right.
                    holder.mTxtSonger.setVisibility(View.GONE);
                    holder.mTxtDesc.setText(PadMusicUtil.getMusicDescFormat(songAblum.Singer));
                    holder.mTxtDesc.setVisibility(View.VISIBLE);
                    holder.mImgCd.setVisibility(View.GONE);
                    holder.mImgArrow.setVisibility(View.VISIBLE);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new row is inflated only when the ListView has none to recycle. Otherwise the holder
        // stored as the view tag is reused, which is why every bind must reset the widgets it
        // uses.
        if (convertView == null) {
            // 加载item布局
            convertView = mInflater.inflate(R.layout.music_item_song, null);
            holder = new ViewHolder();
            holder.initHolderView(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final Object object = getItem(position);
        // A null entry is skipped entirely, so a recycled row keeps the previous entry's content
        // and handlers.
        if (object != null) {
            // 展示 item view
            holder.mCheckBox.setOnCheckedChangeListener(null);
            // The check-box listener was detached just above so that setChecked during
            // showViewByTag cannot fire the listener left from this view's previous row.
            // setClickListener then attaches a listener for the current entry.
            showViewByTag(holder, mSongTag, object);
            // 设置点击事件
            setClickListener(holder, mSongTag, object, position);
        }

        return convertView;
    }

    /**
     * 设置点击事件
     *
     * @param holder       布局holder
     * @param songTag       音乐标识
     * @param object       数据
     * @param songPosition 位置
     */
    private void setClickListener(ViewHolder holder, final int songTag,
                                  final Object object, final int songPosition) {
        // 选歌列表仅监听CheckBox，其他列表监听item点击和删除
        if (mItemType != MusicSongAdapter.ITEM_TYPE_CHOOSE_SONGS) {
            // 设置歌曲item点击事件
            holder.mViewBar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // These listeners are invoked without null checks. A non-choose list needs
                    // setItemClickListener, and also setDelClickListener if the slide container
                    // can be tapped, before rows are used.
                    mItemClickListener.onItemClick(songTag, object, songPosition);
                }
            });

            holder.rightContainerDel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mDelClickListener.onDelClick(songTag, object, songPosition);
                }
            });

        } else {
            holder.mCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    // In the choose list, setCheckChangeListener must be called first. The
                    // callback receives the new checked state b along with the entry and its
                    // position.
                    mCheckChangeListener.onCheckChange(songTag, object, songPosition, b);
                }
            });
        }
    }

    /**
     * 设置适配器数据源
     *
     * @param songTag 音乐标识
     * @param datas   适配器数据源
     */
    public void setDatas(int songTag, List<Object> datas) {
        // Replaces the tag and the list without notifying; rendering switches to the new tag only
        // when getView next runs after the caller's notifyDataSetChanged.
        mSongTag = songTag;
        mDatas = datas;
    }

    /**
     * 设置item点击事件
     */
    public void setItemClickListener(OnItemClickListener listener) {
        mItemClickListener = listener;
    }

    /**
     * 设置删除点击事件
     */
    public void setDelClickListener(OnDelClickListener listener) {
        mDelClickListener = listener;
    }

    /**
     * 设置列表item类型
     *
     * @param itemType
     */
    public void setItemType(int itemType) {
        // Takes effect on each row's next getView, because both rendering and handler wiring read
        // mItemType at bind time.
        mItemType = itemType;
    }

    public void setCheckChangeListener(OnCheckChangeListener checkListener) {
        // Used only when the item type is ITEM_TYPE_CHOOSE_SONGS, where check-box changes are the
        // rows' only reported interaction.
        mCheckChangeListener = checkListener;
    }

}
