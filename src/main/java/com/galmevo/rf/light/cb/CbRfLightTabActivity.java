/*
 * Hosts three child pages (colour panel, picture colour pick, scene) and restyles its title bar
 * for each page when the tab changes. On the picture tab it adds a title button that forwards to
 * the current child's showPickPictureDialog. A static helper lets child pages set this container's
 * title through ActivityManagement.
 */
package com.galmevo.rf.light.cb;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import com.ixnezo.utils.ActivityManagement;
import com.galmevo.airplug.BaseSimpleTabActivity;
import com.galmevo.airplug.R;

public class CbRfLightTabActivity extends BaseSimpleTabActivity {

	/**
	 * The click does nothing unless the current child page is the picture colour pick page.
	 */
	private void addPictureChooseBtn() {
		addTitleButton(R.drawable.com_title_add, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Activity activity = getCurrentActivity();

				if (activity instanceof CbRfLightPictureColorPickActivity) {
					((CbRfLightPictureColorPickActivity) activity).showPickPictureDialog();
				}
			}

		});
	}

	/**
	 * Finds the running tab activity by class; if none is registered, the title is left unchanged.
	 */
	public static void setLigthTabTitle(String title) {
		CbRfLightTabActivity activity = (CbRfLightTabActivity)ActivityManagement.getInstance().getActivityByClassName(CbRfLightTabActivity.class);
		if (activity != null)
			activity.setTitle(title);
	}

	@Override
	protected int[] getChildPageDesc() {
		return new int[] {R.string.lede_tab_colorpanel, R.string.lede_tab_picture, R.string.tab_scene};
	}

	@Override
	protected int[] getChildPageIcons() {
		return new int[] {R.drawable.lede_tab_panel_focus, R.drawable.lede_tab_picture_focus, R.drawable.lede_tab_scene_focus};
	}

	@Override
	protected Class[] getChildPages() {
		return new Class[] {CbRfLightControlActivity.class, CbRfLightPictureColorPickActivity.class, CbRFLightSceneActivity.class};
	}

	@Override
	protected ColorStateList getColorStateList() {
		return getResources().getColorStateList(R.color.color_state_white_or_alpha);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setImmerseStyle(true, true);
		setTitleBackgroudColor(getResources().getColor(R.color.transparent));
		setTabItemBackgroundColor(getResources().getColor(R.color.foreground_light));
		setTitleTxtColor(0xffffffff);
		setBackBtnColorFilter(0xffffffff);
	}

	@Override
	protected void refreshTitle() {
		setTitle("示例灯");
	}

	@Override
	protected void tabChanged(String tagName, int position) {
		super.tabChanged(tagName, position);
		cleranTitleButton();

		if (getString(R.string.lede_tab_colorpanel).equals(tagName)) {
			setBackButtonVisibility(true);
			setTitleBackgroudColor(Color.TRANSPARENT);
			setTabItemBackgroundColor(getResources().getColor(R.color.foreground_light));
		} else if (getString(R.string.lede_tab_picture).equals(tagName)) {
			setBackButtonVisibility(false);
			setTitleBackgrouDrawable(getResources().getDrawable(R.drawable.lede_picture_page_title_bg));
			setTabItemBackgroundColor(getResources().getColor(R.color.foreground_light));
			addPictureChooseBtn();
		} else if (getString(R.string.tab_scene).equals(tagName)) {
			setBackButtonVisibility(false);
			setTitleBackgroudColor(Color.TRANSPARENT);
			setTabItemBackgroundColor(getResources().getColor(R.color.background));
		}
	}
}
