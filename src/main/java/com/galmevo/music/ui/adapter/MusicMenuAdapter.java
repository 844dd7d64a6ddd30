/*
 * RecyclerView adapter for music groups (PadGroupItem). Each cell shows an album icon and the
 * group's name and reports taps to a single listener. Cells split the screen width equally when
 * there are at most GROUP_MAX_COUNT groups, and take a fixed 80 dp otherwise. The group list is
 * held by reference and swapped through setDatas; callers must set the click listener and notify
 * the adapter themselves.
 */
package com.galmevo.music.ui.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixnezo.clib.PadGroupItem;
import com.ixnezo.utils.MyUtils;
import com.galmevo.airplug.R;
import com.galmevo.linkage.common.LinkageViewByScreenUtils;

import java.util.List;

public class MusicMenuAdapter extends RecyclerView.Adapter<MusicMenuAdapter.ViewHolder> {

    // 按屏幕宽度平分显示的最大个数
    private static final int GROUP_MAX_COUNT = 4;
    // 上下文对象
    private Context mContext;
    // 数据源
    private List<PadGroupItem> mAlbums;
    // 点击监听事件
    private OnItemClickListener mItemClickListener = null;

    /**
     * 列表监听事件
     */
    public interface OnItemClickListener {
        /**
         * 菜单item的click 事件
         *
         * @param group 音乐分组item
         * @param id    Item点击位置
         */
        void onItemClick(PadGroupItem group, int id);
    }

    /** 用来加载item布局 */
    private final LayoutInflater mInflater;

    /**
     * The list is kept by reference, not copied, so later changes to it appear after a notify. A
     * null list is allowed and counts as zero items.
     */
    public MusicMenuAdapter(Context context, List<PadGroupItem> albums) {
        // 上下文对象
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
        mAlbums = albums;
    }

    /**
     * 设置点击事件
     * @param holder    布局holder
     * @param group     分组数据
     * @param position  列表位置
     */
    private void setClickListener(ViewHolder holder, final PadGroupItem group, final int position) {
        // 设置分组item点击事件
        holder.mViewBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // setItemClickListener must be called before any cell is tapped, since the
                // listener is invoked without a null check. The position passed is the one
                // captured at bind time.
                mItemClickListener.onItemClick(group, position);
            }
        });
    }

    /**
     * 展示item view
     * @param holder    布局holder
     * @param position  item位置
     */
    private void showMenuItem(ViewHolder holder, int position) {
        PadGroupItem padGroup = mAlbums.get(position);
        if (padGroup != null) {
            // 设置item图片
            holder.mImgMenu.setImageResource(R.drawable.pad_music_menu_ablum);

            // A null or empty name falls back to the unknown-album string, so every cell shows
            // some text.
            if (padGroup != null && !TextUtils.isEmpty(padGroup.name)) {
                // 设置item描述
                holder.mTxtDesc.setText(padGroup.name);
            } else {
                holder.mTxtDesc.setText(mContext.getString(R.string.music_album_unkonwn));
            }

            // The selected group is tinted white in both icon and text, and every other group uses
            // main_color_light. Both branches set the colors, so a recycled holder never keeps the
            // previous cell's tint.
            if (padGroup.isSelect) {
                holder.mImgMenu.setColorFilter(Color.WHITE);
                holder.mTxtDesc.setTextColor(Color.WHITE);
            } else {
                Resources res = mContext.getResources();
                int mainTextColor = res.getColor(R.color.main_color_light);
                holder.mImgMenu.setColorFilter(mainTextColor);
                holder.mTxtDesc.setTextColor(mainTextColor);
            }

            // 设置item宽度
            if (getItemCount() <= GROUP_MAX_COUNT) {
                ViewGroup.LayoutParams params = holder.mViewBar.getLayoutParams();
                // A bound position implies at least one item, so the division never sees zero. For
                // example, a 1080 px screen gives each cell 360 px with 3 groups and 270 px with
                // 4.
                params.width = LinkageViewByScreenUtils.getScreenWidth() / getItemCount();
                holder.mViewBar.setLayoutParams(params);
            } else {
                ViewGroup.LayoutParams params = holder.mViewBar.getLayoutParams();
                // With five or more groups, each cell is a fixed 80 dp converted to pixels, so the
                // cell width no longer depends on the group count.
                params.width = MyUtils.dip2px(mContext, 80);
                holder.mViewBar.setLayoutParams(params);
            }

            // The listener is reattached on every bind, so it always carries this cell's current
            // group and position.
            setClickListener(holder, padGroup, position);
        }
    }

    @Override
    public int getItemCount() {
        return mAlbums == null ? 0 : mAlbums.size();
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so an item's id changes when the list changes.
        return mAlbums == null ? 0 : position;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        showMenuItem(holder, position);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // 加载item布局
        View view = mInflater.inflate(R.layout.music_include_main_menu, parent, false);

        // The holder's views are looked up once here and reused on every later bind of this cell.
        ViewHolder holder = new ViewHolder(view);
        // item根布局
        holder.mViewBar = view.findViewById(R.id.lin_music_menu);
        // 图标
        holder.mImgMenu = (ImageView) view.findViewById(R.id.img_music_include_menu);
        // item描述
        holder.mTxtDesc = (TextView) view.findViewById(R.id.txt_music_include_menu);

        return holder;
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        // item根布局view
        private View mViewBar;
        // 图标
        private ImageView mImgMenu;
        // 描述
        private TextView mTxtDesc;

        public ViewHolder(View itemView) {
            super(itemView);
        }

    }

    /**
     * 设置适配器数据源
     *
     * @param albums 音乐分组
     */
    public void setDatas(List<PadGroupItem> albums) {
        // Only swaps the reference; the caller must call notifyDataSetChanged for the RecyclerView
        // to redraw with the new groups.
        mAlbums = albums;
    }

    /**
     * 设置item点击事件
     *
     * @param listener 点击监听器
     */
    public void setItemClickListener(OnItemClickListener listener) {
        mItemClickListener = listener;
    }

}
