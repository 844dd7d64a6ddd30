/*
 * Shows a header row whose three images appear one after another in a repeating cycle. A Handler
 * reposts this holder as a Runnable every INTERVAL_REPEAT_MS. Binding starts the cycle once,
 * unbinding stops it and resets the counter, and run advances the counter and updates which images
 * are visible. Each image gets a white tint of a different strength with MULTIPLY.
 */
package com.galmevo.lnkg.ui.data;

import android.graphics.PorterDuff;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;

import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.lnkg.R;
import com.galmevo.view.recyview.BaseHolder;
import com.galmevo.view.recyview.BaseHolderData;

public class CmtyModuleHeaderData extends BaseHolderData {

    @Override
    public int getLayoutId() {
        return R.layout.lnkg_item_config_module_header;
    }

    public static final class CmtyModuleHeaderHolder extends BaseHolder<CmtyModuleHeaderData> implements Runnable {
        private static final int INTERVAL_REPEAT_MS = 1000;

        private ImageView imgVHeader1, imgVHeader2, imgVHeader3;
        /**
         * new Handler() binds to the Looper of the thread that builds the holder, so run executes
         * on that thread.
         */
        private Handler mHandler = new Handler();
        /**
         * Keeps a second bind without an unbind in between from posting the Runnable again; two
         * pending posts would make the cycle run twice as fast.
         */
        private volatile boolean mHasStated = false;
        private int mTimeCount = 0;

        public CmtyModuleHeaderHolder(View itemView) {
            super(itemView);
            imgVHeader1 = (ImageView) findViewById(R.id.imgv_lnkg_header_1);
            imgVHeader2 = (ImageView) findViewById(R.id.imgv_lnkg_header_2);
            imgVHeader3 = (ImageView) findViewById(R.id.imgv_lnkg_header_3);

            imgVHeader1.setColorFilter(ThemeManager.getColor(R.color.comm_white_60), PorterDuff.Mode.MULTIPLY);
            imgVHeader2.setColorFilter(ThemeManager.getColor(R.color.comm_white_40), PorterDuff.Mode.MULTIPLY);
            imgVHeader3.setColorFilter(ThemeManager.getColor(R.color.comm_white_20), PorterDuff.Mode.MULTIPLY);
        }

        /**
         * Only state 0 hides the images. States 1 to 3 each reveal one more image without hiding
         * the earlier ones, so the cycle runs none, one, two, three, and then starts over. Other
         * values fall to default and hide all.
         */
        private void refreshVisible(int timeCount) {
            switch (timeCount) {
                case 0:
                default:
                    imgVHeader1.setVisibility(View.INVISIBLE);
                    imgVHeader2.setVisibility(View.INVISIBLE);
                    imgVHeader3.setVisibility(View.INVISIBLE);
                    break;

                case 1:
                    imgVHeader1.setVisibility(View.VISIBLE);
                    break;

                case 2:
                    imgVHeader2.setVisibility(View.VISIBLE);
                    break;

                case 3:
                    imgVHeader3.setVisibility(View.VISIBLE);
                    break;

            }
        }

        @Override
        public void onBindView(CmtyModuleHeaderData data, int pos) {
            super.onBindView(data, pos);
            if (!mHasStated) {
                refreshVisible(0);
                // The first image appears one interval after binding.
                mHandler.postDelayed(this, INTERVAL_REPEAT_MS);
                mHasStated = true;
            }
        }

        @Override
        public void onUnbindView() {
            super.onUnbindView();

            if (mHasStated) {
                mHasStated = false;
                mTimeCount = 0;
                // Removing the pending callback stops the loop, since run would otherwise keep
                // reposting itself after the row leaves the list.
                mHandler.removeCallbacks(this);
            }
        }

        @Override
        public void run() {
            mTimeCount++;
            // Example: counts 1, 2, 3, 4 and 5 map to states 1, 2, 3, 0 and 1; mTimeCount itself
            // keeps growing until onUnbindView resets it.
            refreshVisible(mTimeCount % 4);
            mHandler.postDelayed(this, INTERVAL_REPEAT_MS);
        }
    }
}
