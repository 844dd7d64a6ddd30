/*
 * Describes one cell of the linkage scene list and binds it into its layout. The data object
 * supplies the layout id and adds a default description to the fields it inherits. The nested
 * holder picks one of three looks at bind time. A bound item with a non-empty title shows only its
 * title, in the larger size and the main colour. An add item shows only the add icon. Any other
 * item shows a title and subtitle taken from the scene manager's default name and description for
 * its raw index. The last-executed icon is set separately from these three cases.
 */
package com.galmevo.lnkg.ui.data;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.lnkg.LnkgShareData;
import com.galmevo.lnkg.R;
import com.galmevo.lnkg.ui.scene.tools.BaseSceneHolderData;
import com.galmevo.view.recyview.BaseHolder;
import com.galmevo.wukit.tools.system.SysUtils;

/**
 * 联动场景的列表item数据类
 *
 */
public class CmtySceneItemData extends BaseSceneHolderData {
	/**
	 * Title size for a bound scene. TextView.setTextSize treats a plain number as scaled pixels
	 * (sp).
	 */
	private static final int TXT_SIZE_CONFIGURED = 16;
    /**
     * Smaller title size, used for an unbound scene.
     */
    private static final int TXT_SIZE_NONE = 12;
	// 联动场景的默认描述
	public String mDesc;

	@Override
	public int getLayoutId() {
		return R.layout.lnkg_item_scene_item;
	}

	@Override
	public String toString() {
		return "CmtySceneItemData{" +
				"mTitle='" + mTitle + "'" +
				", mDesc='" + mDesc + "'" +
				", isAdd=" + isAdd +
				", isLastExec=" + isLastExec +
				"}";
	}

	/**
	 * 联动场景的列表item持有者类
	 */
	public static class CmtySceneItemHolder<T extends CmtySceneItemData> extends BaseHolder<T> {
		// 标题控件
		protected TextView mTvTitle;
		// 副标题控件
		protected TextView mTvDesc;
		// 最近执行标识图标控件
		protected ImageView mIvLastExec;
		// 添加图标控件
		protected ImageView mIvAdd;
        // 默认颜色
        protected int mNormalColor;

		public CmtySceneItemHolder(View itemView) {
			super(itemView);
			mTvTitle = (TextView) findViewById(R.id.txt_item_title);
            mTvDesc = (TextView) findViewById(R.id.txt_item_desc);
			mIvLastExec = (ImageView) findViewById(R.id.imgv_item_last_exec);
			mIvAdd = (ImageView) findViewById(R.id.imgv_item_add);
            // Colour for the unbound title, read once per holder. The bound title uses mMainColor
            // from the base holder instead.
            mNormalColor = ThemeManager.getColor(R.color.comm_black_60);
		}

		@Override
		public void onBindView(T data, int position) {
			super.onBindView(data, position);
			// 最近执行
			mIvLastExec.setVisibility(data.isLastExec ? View.VISIBLE : View.GONE);

			// Both conditions must hold. A bound item with an empty title falls through to the add
			// check and then to the unbound branch, so it shows the default name rather than a
			// blank. isBound is tested before isAdd, so it wins.
			if (data.isBound && !SysUtils.Text.isEmpty(data.mTitle)) { // 已绑定
                // 只有标题控件显示
                mTvTitle.setVisibility(View.VISIBLE);
				mTvDesc.setVisibility(View.GONE);
                mIvAdd.setVisibility(View.GONE);

                mTvTitle.setText(data.mTitle);
                mTvTitle.setTextSize(TXT_SIZE_CONFIGURED);
                mTvTitle.setTextColor(mMainColor);
			} else if (data.isAdd) { // 添加项
                // 只有添加图标显示
                mTvTitle.setVisibility(View.GONE);
                mTvDesc.setVisibility(View.GONE);
				mIvAdd.setVisibility(View.VISIBLE);
			} else { // 未绑定
                // 显示标题和副标题控件
                mTvTitle.setVisibility(View.VISIBLE);
                mTvDesc.setVisibility(View.VISIBLE);
				mIvAdd.setVisibility(View.GONE);

                mTvTitle.setTextSize(TXT_SIZE_NONE);
                mTvTitle.setTextColor(mNormalColor);
                // Unbound text comes from the scene manager, keyed by mRawIndex. mTitle and mDesc
                // are not read in this branch.
                mTvTitle.setText(LnkgShareData.sSceneManager.getDefaultName(data.mRawIndex));
				mTvDesc.setText(LnkgShareData.sSceneManager.getDefaultDesc(data.mRawIndex));
			}
		}
	}
}
