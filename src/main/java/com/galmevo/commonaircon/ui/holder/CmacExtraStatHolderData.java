/*
 * Row data and holder for one extra status icon. On each bind, the holder sets the icon resource,
 * the selected state and the drawable level on a tint image view.
 */
package com.galmevo.commonaircon.ui.holder;

import android.view.View;

import com.galmevo.commonaircon.R;
import com.galmevo.view.recyview.BaseHolder;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.widget.FreeTintImageView;

/*
 * 中控空调额外状态栏一行数据类
 */
public class CmacExtraStatHolderData extends BaseHolderData {
	public int mIcRes;
    /**
     * Drawable level, which a level-list drawable uses to pick a variant.
     */
    public int mLevel;
    public boolean mSelected;
    
    @Override
    public int getLayoutId() {
        return R.layout.cmac_list_extra_stat_item;
    }

    /**
     * 中控空调额外状态栏一行Holder
     */
    public static class CmacExtraStatHolder extends BaseHolder<CmacExtraStatHolderData> {
    	private FreeTintImageView mTintIv;
    	
        public CmacExtraStatHolder(View rootView) {
            super(rootView);

            mTintIv = (FreeTintImageView) findViewById(R.id.cmac_ftiv_extra_stat_ic);
        }

        @Override
        public void onBindView(CmacExtraStatHolderData data, int index) {
            super.onBindView(data, index);
            
			// The same three values are set on every bind, so a recycled row carries no state from
			// an earlier item.
			mTintIv.setImageResource(data.mIcRes);
			mTintIv.setSelected(data.mSelected);
			mTintIv.setImageLevel(data.mLevel);
        }
    }
}
