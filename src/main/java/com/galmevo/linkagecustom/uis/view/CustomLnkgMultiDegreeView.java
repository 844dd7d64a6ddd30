/*
 * Shows one rule config item as a sectioned seek bar, where each section stands for a pair of
 * adjacent boundary values. setViewValue copies the item's section captions and boundary nodes
 * into the view's lists. It then finds the section that matches the item's stored pair and places
 * the bar and its caption there. When the user finishes a drag, the progress listener saves the
 * section in the index field, and onClickItem writes that section's boundaries back into the item
 * and asks the callback to refresh. selectDesc and selectNode are kept between binds and are
 * replaced only when the item supplies non-empty lists.
 */
package com.galmevo.linkagecustom.uis.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixnezo.customview.CallBackInterface;
import com.ixnezo.customview.CommView;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.CustomSeekBarSection;
import com.galmevo.airplug.CLibApplication;
import com.galmevo.airplug.R;
import com.galmevo.linkagecustom.datas.LnkgCustomRuleConfigItemExport;
import com.galmevo.linkagecustom.datas.LnkgCustomUtils;

import java.util.ArrayList;
import java.util.List;

public class CustomLnkgMultiDegreeView extends CommView {

	/**
	 * These are the fallback lower and upper bounds, used when the item stores no pair or a
	 * section index has no following node.
	 */
	private static final int DEF_MAX_VALUE = 50;
	private static final int DEF_MIN_VALUE = 20;
	private LnkgCustomRuleConfigItemExport configItemExport;
	public CustomSeekBarSection mCustomSeekBarSection = null;
	public TextView mTxtSbsMainDesc = null;
	public TextView mTxtSbsSelectDesc = null;
	/**
	 * Holds one caption per section; the bar's maximum progress is this size minus one, so
	 * progress i shows caption i.
	 */
	private List<String> selectDesc = new ArrayList<String>();
	/**
	 * Holds the boundary values: section i spans node i to node i+1, so n sections need n+1 nodes.
	 */
	private List<Integer> selectNode = new ArrayList<Integer>();

	public CustomLnkgMultiDegreeView(LayoutInflater inflater) {
		itemRoot = inflater.inflate(R.layout.list_item_multi_degree, null);
		imgCheckbox = (ImageView) itemRoot.findViewById(R.id.img_checkbox);
		imvDown = (ImageView) itemRoot.findViewById(R.id.imv_down_direction);
		imgIndent = (ImageView) itemRoot.findViewById(R.id.img_indent);
		viewBottom = itemRoot.findViewById(R.id.view_bottom);

		mCustomSeekBarSection = (CustomSeekBarSection) itemRoot.findViewById(R.id.seekbar_section);
		mTxtSbsMainDesc = (TextView) itemRoot.findViewById(R.id.seekbar_section_main_desc);
		mTxtSbsSelectDesc = (TextView) itemRoot.findViewById(R.id.seekbar_section_select_desc);
		mCustomSeekBarSection.setSectionEnable(true);
	}

	/**
	 * Returns the two boundaries of a section. For example, nodes [10,20,30] with index 1 give
	 * [20,30], while index 2 has no following node and gives the defaults [20,50].
	 */
	public ArrayList<Integer> getSetValue(int index) {
		ArrayList<Integer> initialList = new ArrayList<Integer>(2);
		if (index + 1 < selectNode.size()) {
			initialList.add(selectNode.get(index));
			initialList.add(selectNode.get(index + 1));
		} else {
			initialList.add(DEF_MIN_VALUE);
			initialList.add(DEF_MAX_VALUE);
		}
		return initialList;
	}

	/**
	 * Counts the sections that come before the first adjacent node pair equal to (pre, next). With
	 * nodes [10,20,30], the pair (20,30) gives 1. With no match, the loop counts every pair and
	 * gives 2, which equals a two-caption selectDesc and so falls back to 0 below.
	 */
	private int getSelectProgress(int preSetValue, int nextSetValue) {
		int howManySections = 0;
		for (int i = 0; i < selectNode.size() - 1; i++) {
			if (selectNode.get(i) == preSetValue) {
				if (selectNode.get(i + 1) == nextSetValue) {
					break;
				}
			}
			howManySections = howManySections + 1;
		}
		if (howManySections >= selectDesc.size() || howManySections < 0) {
			return 0;
		}
		return howManySections;
	}

	/**
	 * Shows the caption for the section holding the given pair, with the same fallback to section
	 * 0.
	 */
	private String getSelectDesc(int preSetValue, int nextSetValue) {
		int index = getSelectProgress(preSetValue, nextSetValue);
		return selectDesc.get(index);
	}

	@Override
	public void setViewValue(final Object info, final Context context, final CallBackInterface cbi) {
		super.setViewValue(info, context, cbi);
		if (info instanceof LnkgCustomRuleConfigItemExport) {
			configItemExport = (LnkgCustomRuleConfigItemExport) info;
			if (configItemExport.config_name == null) {
				return;
			}
			setMainDesc(configItemExport.config_name.title);
			// 显示下规则
			if (!LnkgCustomUtils.isEmpty(configItemExport.config_name.sect_desc)) {
				selectDesc.clear();
				selectDesc.addAll(configItemExport.config_name.sect_desc);
				// The bar gets one step per caption, counted from zero.
				setMaxProgress(selectDesc.size() - 1);
			}
			if (!LnkgCustomUtils.isEmpty(configItemExport.config_name.sect_node)) {
				selectNode.clear();
				selectNode.addAll(configItemExport.config_name.sect_node);
			}

			// The defaults are used unless the item stores exactly two values.
			int preSetValue = DEF_MIN_VALUE;
			int nextSetValue = DEF_MAX_VALUE;
			ArrayList<Integer> array = configItemExport.getArraySetValue();
			if (!LnkgCustomUtils.isEmpty(array) && array.size() == 2) {
				preSetValue = array.get(0);
				nextSetValue = array.get(1);
			}
			setSelectDesc(getSelectDesc(preSetValue, nextSetValue));
			// 显示初始值
			index = getSelectProgress(preSetValue, nextSetValue);
			setCurrentProgress(index);
			setProgressListener(new CustomSeekBarSection.OnProgressChangedListener() {

				@Override
				public void onChanged(CustomSeekBarSection seekbar, boolean fromUser, boolean finish) {
					// Only a drag reported as both from the user and finished commits a new
					// section.
					if (fromUser && finish) {
						index = seekbar.getProgress();
						onClickItem(configItemExport, cbi);
					}
				}
			});

			setOnCheckBoxClickListener(configItemExport.isPrimeConfig, new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (configItemExport != null) {
						// Toggling the checkbox flips checked and reorders the item through
						// modifyConfigItemOrder before the list is refreshed.
						configItemExport.checked = !configItemExport.checked;
						configItemExport.modifyConfigItemOrder();
						if (cbi != null) {
							cbi.doRefreshUI();
						}
					}
				}
			});
		}
	}

	/**
	 * Holds the current section index. It is written by setViewValue and the progress listener and
	 * read by onClickItem.
	 */
	private int index = 0;

	@Override
	public void onClickItem(LnkgCustomRuleConfigItemExport configItemExport, CallBackInterface cbi) {
		super.onClickItem(configItemExport, cbi);
		if (configItemExport == null || configItemExport.config_name == null) {
			return;
		}
		// When mutex_state is 1, the code only shows a toast with the conflicting config's name
		// put in place of the @. The item is left unchanged.
		if (configItemExport.config_name.mutex_state == 1) {
			AlertToast.showAlert(
					mContext,
					mContext.getString(R.string.linkage_tip_mutex_config).replace("@",
							configItemExport.config_name.mutex_config_name));
		} else {
			// 如果规则底下有互斥
			if (configItemExport.config_name.mutex_state == 2) {
				configItemExport.modifyConfigItemOrder();
			}

			// Picking a section always checks the item, then updates the caption and stores that
			// section's two boundaries.
			configItemExport.checked = true;
			if (index >= 0 && index < selectDesc.size()) {
				setSelectDesc(selectDesc.get(index));
			}
			// An index with no following node stores the defaults 20 and 50.
			ArrayList<Integer> valueList = getSetValue(index);
			configItemExport.setConfigValue(valueList.get(0), valueList.get(1));
			if (cbi != null) {
				cbi.doRefreshUI();
			}
		}
	}

	public void setMaxProgress(int max) {
		mCustomSeekBarSection.setMaxProgress(max);
	}

	public void setCurrentProgress(int currentIndex) {
		mCustomSeekBarSection.setProgress(currentIndex);
	}

	/**
	 * Changes only the progress colour, to the main colour or the disabled grey.
	 */
	public void setCustomSeekBarSectionEnable(boolean enabled) {
		if (enabled) {
			mCustomSeekBarSection.setProgressColor(CLibApplication.getAppContext().getResources().getColor(R.color.main_color));
		} else {
			mCustomSeekBarSection.setProgressColor(CLibApplication.getAppContext().getResources().getColor(R.color.gray_disable));
		}
	}

	public void setMainDesc(String title){
		if (!TextUtils.isEmpty(title)) {
			mTxtSbsMainDesc.setText(title);
		}
	}
	
	public void setSelectDesc(String desString) {
		mTxtSbsSelectDesc.setText(desString);
	}

	public void setProgressListener(CustomSeekBarSection.OnProgressChangedListener listener) {
		mCustomSeekBarSection.setOnProgressChangedListener(listener);
	}
	/**
	 * Keeps the bar's colour in step with the left checkbox state.
	 */
	@Override
	public void setLeftCheckBox(boolean enabled){
		super.setLeftCheckBox(enabled);
		setCustomSeekBarSectionEnable(enabled);
	}
}
