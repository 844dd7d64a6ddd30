/*
 * Holds a scene-mode item, whose summary is the label paired with the value equal to currentValue.
 * A click opens CmtyLnkgUiTypeSceneFragment with the title, the config name, the current value,
 * the label, value and image lists, and requestCode.
 */
package com.galmevo.lnkg.ui.data;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;

import com.galmevo.base.ui.BaseFragment;
import com.galmevo.lnkg.ui.CmtyLnkgUiTypeSceneFragment;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.List;

/**
 * 情景按键数据层
 */
public class CmtyUiTypeSceneData extends CmtyUiTypeTextData {

	/** 情景模式范围描述 */
	public List<String> rangeDesc;
	/** 情景模式范围值 */
	public List<Integer> rangeValue;
	/** 图片路径 */
	public List<String> images;
	/** 当前值 */
	public int currentValue;
	/** 请求 code */
	public int requestCode;

	CmtyUiTypeSceneData(@NonNull BaseFragment fragment) {
		super(fragment);
	}

	@Override
	public void onClickItem(View v) {
		CmtyLnkgUiTypeSceneFragment.ScenePageParam pageParam = CmtyLnkgUiTypeSceneFragment.buildPageParam(currentValue, rangeDesc, rangeValue, images);
		CmtyLnkgUiTypeSceneFragment.showThisPage(mFragment, title, configName, pageParam, requestCode);
	}

	@Override
	protected boolean checkDataValid() {
		if (SysUtils.Arrays.isEmpty(rangeDesc)) {
			return false;
		}
		if (SysUtils.Arrays.isEmpty(rangeValue)) {
			return false;
		}
		// The labels and values are parallel lists, so they must have the same length.
		if (rangeDesc.size() != rangeValue.size()) {
			return false;
		}
		return null != mFragment;
	}

	@Override
	protected void updateViewData() {
		super.updateViewData();
		// indexOf uses the boxed int, so the match is by value equality.
		int posistion = rangeValue.indexOf(currentValue);
		// An unknown value falls back to the middle entry; for example, with 5 values it uses
		// index 2, and with 4 values it also uses index 2.
		posistion = posistion < 0 ? rangeValue.size() / 2 : posistion;
		desc = rangeDesc.get(posistion);
	}
}
