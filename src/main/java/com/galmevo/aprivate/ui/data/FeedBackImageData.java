/*
 * Shows the images picked for a feedback form as a horizontal strip with a count. Each bind
 * rebuilds the strip's children from imagePaths, capping image tiles at maxSize and appending an
 * add tile while fewer than maxSize paths exist. Taps on any tile and on an image's delete button
 * all go to the data's single OnItemClickListener, with delete false or true. Each image tile and
 * its delete button carry the image path as their tag; the add tile sets none. Both click
 * listeners read the currently bound data at click time, so they stay correct after the holder is
 * rebound.
 */
package com.galmevo.aprivate.ui.data;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galmevo.aprivate.R;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.view.recyview.BaseHolder;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.List;

/**
 * <p>
 * &nbsp;意见反馈图片列表数据.
 */
public class FeedBackImageData extends BaseHolderData {
    /** 图片路径列表 */
    public List<String> imagePaths;
    /** 最大个数 */
    public int maxSize = 5;
    /** 点击事件监听 */
    public OnItemClickListener onItemClickListener;

    @Override
    public int getLayoutId() {
        return R.layout.priv_item_feedback_image;
    }

    public static final class FeedBackImageHolder extends BaseHolder<FeedBackImageData> {
        /** 子项点击事件 */
        private View.OnClickListener itemClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // One listener instance serves every tile and every rebind because the data is
                // fetched when the click happens. Image tiles and the add tile both report delete
                // as false.
                FeedBackImageData holderData = getBindData();
                if (holderData != null && holderData.onItemClickListener != null) {
                    holderData.onItemClickListener.onItemClick(view, false);
                }
            }
        };
        /** 删除事件 */
        private View.OnClickListener delClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FeedBackImageData holderData = getBindData();
                if (holderData != null && holderData.onItemClickListener != null) {
                    // The view passed on is the delete button itself, whose tag holds its image's
                    // path.
                    holderData.onItemClickListener.onItemClick(view, true);
                }
            }
        };
        /** 图片列表 */
        private LinearLayout mLlImage;
        /** 当前图片数量/最大图片数量 */
        private TextView mTxtValue;

        public FeedBackImageHolder(View itemView) {
            super(itemView);
            ((HorizontalScrollView) findViewById(R.id.bsvw_hsv_feedback)).setOverScrollMode(View.OVER_SCROLL_NEVER);
            mLlImage = findViewById(R.id.bsvw_ll_feedback_image);
            mTxtValue = findViewById(R.id.txt_recv_item_value);
        }

        /**
         *
         * <p>
         * 显示当前图片个数/最大图片个数.
         * <p>
         *
         * @param size 图片个数
         * @param maxSize 最大图片个数
         */
        private void setTextValue(int size, int maxSize) {
            mTxtValue.setText(size + "/" + maxSize);
        }

        /**
         * <p>
         * 构造图片的视图.
         * <p>
         *
         * @param path 图片路径
         * @return View
         */
        private View buildImageItem(String path) {
            // Inflates with mLlImage as the parent but attachToRoot false, so the strip's layout
            // params apply while onBindView adds the tile itself.
            View view = LayoutInflater.from(itemView.getContext()).inflate(
                    R.layout.priv_item_feedback_image_item, mLlImage, false);
            view.setOnClickListener(itemClickListener);
            // Searches inside the new tile rather than the holder's row, and the null checks skip
            // views the tile's layout lacks.
            Button mBtnDel = findViewById(view, R.id.btn_recv_item_del);
            if (mBtnDel != null) {
                mBtnDel.setVisibility(View.VISIBLE);
                mBtnDel.setOnClickListener(delClickListener);
                // The delete callback receives only the button, so its tag is what identifies the
                // image to remove.
                mBtnDel.setTag(path);
            }
            ImageView mImgV = findViewById(view, R.id.imgv_recv_item_icon);
            if (mImgV != null) {
                // 没有图片, 设置一个默认的
                if (SysUtils.Text.isEmpty(path)) {
                    mImgV.setImageResource(R.drawable.bsvw_comm_tab_device);
                } else {
                    SysUtils.Bitmap.display(mImgV, path);
                }
                // Removes any color filter so images show untinted, unlike the gray-tinted add
                // tile.
                mImgV.setColorFilter(null);
            }
            view.setTag(path);
            return view;
        }

        /**
         * <p>
         * 构造添加图片的视图.
         * <p>
         *
         * @return View.
         */
        private View buildAddItem() {
            View view = LayoutInflater.from(itemView.getContext()).inflate(
                    R.layout.priv_item_feedback_image_item, mLlImage, false);
            view.setOnClickListener(itemClickListener);
            // Unlike buildImageItem, this looks up the delete button without a null check, so the
            // shared tile layout must contain btn_recv_item_del.
            view.findViewById(R.id.btn_recv_item_del).setVisibility(View.GONE);
            ImageView mImgV = findViewById(view, R.id.imgv_recv_item_icon);
            if (mImgV != null) {
                mImgV.setImageResource(R.drawable.bsvw_comm_add);
                mImgV.setColorFilter(ThemeManager.getColor(R.color.comm_grayer));
            }
            return view;
        }

        @Override
        public void onBindView(FeedBackImageData bindData, int position) {
            super.onBindView(bindData, position);

            // 动态构造图片
            mLlImage.removeAllViews();
            // The strip was emptied just above because the holder is recycled; without that, tiles
            // from the previous bind would pile up. With no paths, only the add tile and a count
            // of 0/maxSize are shown.
            if (SysUtils.Arrays.isEmpty(bindData.imagePaths)) {
                // 显示添加图片
                mLlImage.addView(buildAddItem());
                setTextValue(0, bindData.maxSize);
            } else {
                int size = bindData.imagePaths.size();
                for (int ix = 0; ix < size; ix++) {
                    // 构造图片视图
                    if (ix >= bindData.maxSize) {
                        // 最多只添加maxSize个图片视图
                        break;
                    }
                    // Paths at index maxSize and beyond are skipped by the break above. For
                    // example, 7 paths with maxSize 5 build tiles for indexes 0 to 4 only.
                    View view = buildImageItem(bindData.imagePaths.get(ix));
                    mLlImage.addView(view);
                }
                // 未到达maxSize个图片, 显示添加图片
                if (size < bindData.maxSize) {
                    // With maxSize 5, four paths give four image tiles plus an add tile, while
                    // five or more give no add tile.
                    mLlImage.addView(buildAddItem());
                }
                // The count uses the full list size, not the number of tiles built, so 7 paths
                // with maxSize 5 show "7/5".
                setTextValue(size, bindData.maxSize);
            }
        }
    }

    /**
     * <p>
     * 意见反馈图片点击事件接口.
     * <p>
     */
    public interface OnItemClickListener {
        /**
         * <p>
         * 意见反馈图片点击事件.
         * <p>
         *
         * @param view 触发点击事件的那一个view
         * @param delete 是否是删除事件
         */
        void onItemClick(View view, boolean delete);
    }
}
