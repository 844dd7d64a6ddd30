/*
 * Row data and view holder for a list item that shows one local recording. The data object carries
 * the file, a thumbnail and ready-made name, time and size strings, and getLayoutId names the item
 * layout. The nested holder copies those fields into its views on every bind, so callers must
 * format the strings before the row is bound.
 */
package com.galmevo.camera2.ui.data;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmevo.camera2.R;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.recyview.swipe.BaseSwipeHolder;

import java.io.File;

public class VideoLocalHolderData extends BaseHolderData {
    public File mFile;
    public Bitmap mImgRecord;
    public String mTxtRecordName;
    public String mTxtRecordTime;
    public String mTxtRecordSize;

    @Override
    public int getLayoutId() {
        return R.layout.camr2_item_local_record;
    }

    public static class VideoLocalHolder extends BaseSwipeHolder<VideoLocalHolderData> {
        private ImageView mImg;
        private TextView mTxtName;
        private TextView mTxtTime;
        private TextView mTxtSize;

        /**
         * The four view references are looked up once here and reused on every later bind.
         */
        public VideoLocalHolder(View itemView) {
            super(itemView);
            mImg = (ImageView) findViewById(R.id.img_record);
            mTxtName = (TextView) findViewById(R.id.txt_local_item_name);
            mTxtTime = (TextView) findViewById(R.id.txt_local_item_time);
            mTxtSize = (TextView) findViewById(R.id.txt_local_item_size);
        }

        @Override
        public void onBindView(VideoLocalHolderData data, int pos) {
            super.onBindView(data, pos);
            mImg.setImageBitmap(data.mImgRecord);
            mTxtName.setText(data.mTxtRecordName);
            mTxtTime.setText(data.mTxtRecordTime);
            mTxtSize.setText(data.mTxtRecordSize);
        }
    }
}
