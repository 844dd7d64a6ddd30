/*
 * Edits a copy of a light state on a color panel and hands it back to the calling page when the
 * user presses back. showThisPage packs each field of a LedeLightStat (a new one if null) into a
 * Bundle under "mcf.k.*" keys and starts this fragment for a result. initDatas rebuilds lightStat
 * from those keys, and initView loads its color and brightness into the panel. Panel callbacks
 * change only the local lightStat and send nothing to a device. onBackPressed writes the same keys
 * into the result Intent, so the key strings in these three methods must stay in step.
 */
package com.galmevo.ledelight.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.ledelight.R;
import com.galmevo.ledelight.data.LedeLightStat;
import com.galmevo.view.custom.CustomLightPanelView;

public class LedeLightChoseColorFragment extends BaseFragment {
	/**
	 * Built in setContent and then used by initView and every listener callback.
	 */
	private CustomLightPanelView lightPanelView;
	/**
	 * Null until initDatas fills it from the extras, so the callbacks and onBackPressed depend on
	 * initDatas having run first.
	 */
	private LedeLightStat lightStat = null;

	private void initClickListener() {
		lightPanelView.setPanelClickListener(new CustomLightPanelView.LightPanelClickListener() {

			@Override
			public void onChangeCtrlColdValue(CustomLightPanelView manager, int value, boolean changeStop) {
			}

			@Override
			public void onClickLightMode(CustomLightPanelView manager, int value) {
				manager.setColourTempValueSelected(value);
				// Here value is the quick-control index the user tapped, and progress is the
				// brightness that the panel maps it to.
				int progress = manager.getLightValueScale(value);
				// A scale of 0 keeps the last brightness, on the slider and in colorL.
				if (progress != 0) {
					manager.setLightValue(progress);
					lightStat.setColorL(progress);
				}
			}

			@Override
			public void onClickPower(CustomLightPanelView manager, int isOn) {
			}

			@Override
			public void onClickPowerLeft(CustomLightPanelView manager) {
				manager.setInnerProgressOpposed();
			}

			@Override
			public void onClickSwitchPanel(CustomLightPanelView manager, int value) {
				// Mode 1 stores action 0, and modes 2 and 3 store action 1; only mode 3 also shows
				// the inner progress. Any other value leaves action alone but still updates the
				// mode status and redraws.
				if (value == 1){
					lightStat.setAction(0);
				}else if (value == 3){
					lightStat.setAction(1);						
					manager.setInnerProgressVisible(true);
				}else if (value == 2){
					lightStat.setAction(1);
				} 			
				manager.setModeStatus(value);
				manager.refreshView();
			}

			@Override
			public void onCtrlRGBColor(CustomLightPanelView manager, int rgb, boolean changeStop) {
				// Every rgb update is kept, whether or not the drag has stopped, because nothing
				// is sent until the page returns.
				lightStat.setColor(rgb);
			}

			@Override
			public void onLightValueChange(CustomLightPanelView manager, int light, boolean changeStop) {
				// Brightness is likewise stored on every change, final or not.
				lightStat.setColorL(light);
			}
		});
	}

	public static void showThisPage(BaseFragment fragment, int requestCode,
			LedeLightStat stat) {
		Bundle bundle = new Bundle();
		// A null stat is replaced with a new LedeLightStat, so the page opens with that object's
		// default values instead of failing.
		if (stat == null) {
			stat = new LedeLightStat();
		}
		bundle.putBoolean("bf.k.st", true);
		bundle.putInt("mcf.k.r", stat.getColorR());
		bundle.putInt("mcf.k.g", stat.getColorG());
		bundle.putInt("mcf.k.b", stat.getColorB());
		bundle.putInt("mcf.k.l", stat.getColorL());
		bundle.putInt("mcf.k.cold", stat.getCold());
		bundle.putInt("mcf.k.cold.light", stat.getColdL());
		bundle.putInt("mcf.k.action", stat.getAction());
		bundle.putInt("mcf.k.mode.id", stat.getModeId());
		// The caller matches requestCode in its own result handling to read the extras that
		// onBackPressed returns.
		SimpleActivity.startFragmentForResult(fragment, LedeLightChoseColorFragment.class.getName(), 
				bundle, requestCode);
	}

	@Override
	protected boolean initDatas() {
		// Bundle.getInt returns 0 for any missing key, so absent fields start at 0.
		lightStat = new LedeLightStat();
		lightStat.setColorR(mExtra.getInt("mcf.k.r"));
		lightStat.setColorG(mExtra.getInt("mcf.k.g"));
		lightStat.setColorB(mExtra.getInt("mcf.k.b"));
		lightStat.setColorL(mExtra.getInt("mcf.k.l"));
		lightStat.setCold(mExtra.getInt("mcf.k.cold"));
		lightStat.setColdL(mExtra.getInt("mcf.k.cold.light"));
		lightStat.setAction(mExtra.getInt("mcf.k.action"));
		lightStat.setModeId(mExtra.getInt("mcf.k.mode.id"));
		return true;
	}

	@Override
	protected void initField() {
		mCtrlBarHelper.setTitle(ThemeManager.getString(R.string.wlgt_timer_set_color_title));
	}

	@Override
	protected void initView() {
		// Panel options are set before the values and the listener are applied; postRefreshView
		// then draws them.
		lightPanelView.isSupportPowerSet = false;
		lightPanelView.supportExtraMode = 3;
		lightPanelView.setQuickCtrlDesc("20%", "50%", "100%");
		lightPanelView.setLeftModeDrawable(ThemeManager.getDrawable(R.drawable.wlgt_value));
		lightPanelView.isLeftNotAlwaysEnable = true;
		//初始化页面
		lightPanelView.setRgbValue(lightStat.getColor());
		lightPanelView.setLightValue(lightStat.getColorL());
		// Any non-zero action selects mode 3, which matches onClickSwitchPanel, where modes 2 and
		// 3 both store action 1.
		if (lightStat.getAction() != 0){
			lightPanelView.setModeStatus(3);
		}	
		initClickListener();
		lightPanelView.postRefreshView();
	}
	
	@Override
	public boolean onBackPressed() {
		// Every field is returned, changed or not, under the same keys that showThisPage used.
		Intent data = new Intent();
		data.putExtra("mcf.k.r", lightStat.getColorR());
		data.putExtra("mcf.k.g", lightStat.getColorG());
		data.putExtra("mcf.k.b", lightStat.getColorB());
		data.putExtra("mcf.k.l", lightStat.getColorL());
		data.putExtra("mcf.k.cold", lightStat.getCold());
		data.putExtra("mcf.k.cold.light", lightStat.getColdL());
		data.putExtra("mcf.k.action", lightStat.getAction());
		data.putExtra("mcf.k.mode.id", lightStat.getModeId());
		// The result is set before super.onBackPressed handles the back press.
		setResult(Activity.RESULT_OK, data);
		return super.onBackPressed();
	}

	@Override
	protected void setContent() {
		lightPanelView = new CustomLightPanelView(getContext());
		setContentView(lightPanelView);
	}
}
