/*
 * Shows linkage items in a RecyclerView so they can be put in a new order by dragging. It serves
 * as the move listener for a touch-helper callback. A drag starts from a long click on a row or
 * from a touch on its handle, onMove reorders the backing list in place, and the RecyclerView is
 * told about the move. Setup order matters: setDataSource must run before the list asks for a
 * count, and setItemTouchHelper before any drag can begin. Clicks and long clicks are passed on to
 * OnItemClickListener with the row's current adapter position.
 */
package com.galmevo.linkagecustom.uis.adapters;

import android.content.Context;
import android.graphics.PorterDuff;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixnezo.utils.BitmapUtils;
import com.ixnezo.utils.Log;
import com.galmevo.airplug.R;
import com.galmevo.linkagecustom.uis.uiDatas.CuslnkEditItem;

import java.util.List;

/**
 * CustomLinkage排序页面的Adapter
 *
 */

public class CustomLinkageSortAdapter
        extends RecyclerView.Adapter<CustomLinkageSortAdapter.SortViewHolder>
        implements SortItemTouchHelpCallback.OnItemTouchCallbackListener {

    private BitmapUtils bitmapUtils = null; //异步加载icon图标的工具对象
    private List<CuslnkEditItem> mDataSource = null; //列表数据		
    private Context mContext = null; //ApplicationContext
    private OnItemClickListener onItemClickListener = null; //监听器
    /**
     * Stored by setItemTouchHelper and used to start drags; it must be set before a long click or
     * handle touch passes the guards.
     */
    private ItemTouchHelper mItemTouchHelper = null; //ItemTouchHelp

    /**
     * 说明： 构造函数
     *
     * @param context 上下文
     */
    public CustomLinkageSortAdapter(Context context) {
        // Keeps the application context, so the adapter holds no reference to an activity.
        mContext = context.getApplicationContext();
        bitmapUtils = BitmapUtils.getInstance(mContext);
    }

    @Override
    public int getItemCount() {
        // Reads mDataSource directly, so setDataSource must have been called before the adapter is
        // attached or counted.
        return mDataSource.size();
    }

    @Override
    public void onBindViewHolder(SortViewHolder holder, int position) {
        // When there is no icon path and the type is neither 1 nor 8, the icon is cleared, so a
        // recycled holder does not keep its previous icon.
        CuslnkEditItem curdata = mDataSource.get(position);
        //1. 填充标题文字
        holder.mTxtDesc.setText(curdata.name);
        //2. 填充图标
        //2-1. 填充设备图标
        if (!TextUtils.isEmpty(curdata.icon_path)) {
            bitmapUtils.display(holder.mBtnIcon, curdata.icon_path);
        } else if (curdata.itemType == 1) { //定时
            holder.mBtnIcon.setImageResource(R.drawable.dev_icon_timer);
        } else if (curdata.itemType == 8) { //执行场景
            holder.mBtnIcon.setImageResource(R.drawable.cuslink_exec_scene_mode);
        } else {
            holder.mBtnIcon.setImageDrawable(null);
        }
        // Registers this holder as its own listener on every bind. The handlers read
        // getAdapterPosition when the event happens, so a moved row reports its current index.
        holder.setClickListener(); //设置点击监听
    }

    @Override
    public SortViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        return new SortViewHolder(inflater.inflate(
                R.layout.item_custom_linkage_sort, parent, false));
    }

    @Override
    public boolean onMove(RecyclerView.ViewHolder srcHolder, RecyclerView.ViewHolder targetHolder) {
        int srcPosition = srcHolder.getAdapterPosition();
        int targetPosition = targetHolder.getAdapterPosition();
        Log.Activity.d("onMove   srcPosition:" + srcPosition
                + ", targetPosition:" + targetPosition);
        //交换数据
        CuslnkEditItem tempItem = mDataSource.get(srcPosition);
        if (srcPosition > targetPosition) {
            for (int i = srcPosition; i > targetPosition; i--) {
                mDataSource.set(i, mDataSource.get(i - 1));
            }
        } else if (srcPosition < targetPosition) {
            for (int i = srcPosition; i < targetPosition; i++) {
                mDataSource.set(i, mDataSource.get(i + 1));
            }
        }
        // Writes into the list passed to setDataSource, since that exact list is stored, so the
        // caller sees the new order.
        mDataSource.set(targetPosition, tempItem);
        //刷新UI界面
        notifyItemMoved(srcPosition, targetPosition);
        return true;
    }

    @Override
    public void onSwiped(int p) {
    }

    /**
     * 设置数据源，并刷新UI界面
     */
    public void setDataSource(@NonNull List<CuslnkEditItem> dataSource) {
        // Keeps the given list itself, so onMove later reorders the caller's list.
        mDataSource = dataSource;
        notifyDataSetChanged();
    }

    /**
     * 说明： 设置ItemTouchHelp对象
     *
     * @param itemTouchHelper
     */
    public void setItemTouchHelper(ItemTouchHelper itemTouchHelper) {
        mItemTouchHelper = itemTouchHelper;
    }

    /**
     * 设置点击监听
     *
     * @param itemClickListener 点击监听
     */
    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        onItemClickListener = itemClickListener;
    }

    /**
     * 列表项ViewHolder
     *
     */
    public class SortViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener, View.OnLongClickListener, View.OnTouchListener {

        private TextView mTxtDesc = null; //标题栏文字
        private ImageButton mBtnIcon = null; //父项Icon
        private ImageView mImgVTouch = null; //触摸点

        public SortViewHolder(View itemView) {
            super(itemView);

            mTxtDesc = (TextView) itemView.findViewById(R.id.txt_cuslink_mid_line1);
            mBtnIcon = (ImageButton) itemView.findViewById(R.id.btn_child_name);
            mImgVTouch = (ImageView) itemView.findViewById(R.id.img_cuslink_right_arrow);

            // The gray tint on the drag handle is applied once when the holder is created, because
            // it does not depend on the item.
            mImgVTouch.setColorFilter(mContext.getResources().getColor(R.color.gray), PorterDuff.Mode.SRC_IN);
        }

        @Override
        public void onClick(View v) {
            if (onItemClickListener == null) { //onItemClickListener未设置则不处理
                return;
            }
            onItemClickListener.onClick(v, getAdapterPosition());
        }

        @Override
        public boolean onLongClick(View v) {
            int position = getAdapterPosition();
            // Drag and long-click handling stay off while no click listener is set, or when the
            // holder has no valid position, for example during removal, when getAdapterPosition
            // returns a negative value.
            if (position < 0 || position >= mDataSource.size()
                    || onItemClickListener == null) { //如果点击位置无效或者onItemClickListener未设置则不处理
                return false;
            }

            // The drag starts before the listener is told, so the long-click callback runs with
            // dragging already under way.
            mItemTouchHelper.startDrag(this); //开始拖拽				
            onItemClickListener.onLongClick(v, getAdapterPosition());
            return true;
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Any touch event on the handle, including the first press, starts a drag at once when
            // the guards pass. Returning true consumes the touch.
            int position = getAdapterPosition();
            if (position < 0 || position >= mDataSource.size()
                    || onItemClickListener == null) { //如果点击位置无效或者onItemClickListener未设置则不处理
                return false;
            }

            mItemTouchHelper.startDrag(this); //开始拖拽				
            return true;
        }

        public void setClickListener() {
            mImgVTouch.setOnTouchListener(this);
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }
    }

    /**
     * 点击项目监听器
     */
    public interface OnItemClickListener {
        /**
         * Receives the clicked row's view and its adapter position at the time of the event.
         */
        public void onClick(View view, int p);

        public void onLongClick(View view, int p);
    }

}
