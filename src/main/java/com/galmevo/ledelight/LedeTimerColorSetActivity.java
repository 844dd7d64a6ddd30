/*
 * Lets a timer choose a lamp colour. It seeds a colour panel from seven int extras, keeps the
 * panel's edits in fields, and hands all seven back from finish. isSupportWc decides whether the
 * colour-temperature mode exists and whether an incoming white-light action opens in that mode; a
 * subclass overrides it to turn that on. With no extras, every value starts at 0.
 */
package com.galmevo.ledelight;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;

import com.ixnezo.clib.LedeLampInfo;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;

/**
 * 定时器的灯光颜色选择界面: 参数和返回值"r"、"g"、"b"、"l"、"action"、"cold"、"coldLight", 返回时带回所选的值
 */
public class LedeTimerColorSetActivity extends BaseActivity {

	/**
	 * One field per extra key: l is the colour brightness, coldLight the white brightness and cold
	 * the colour temperature.
	 */
	private int r, g, b, l, action, cold, coldLight;
	private LightPanelView panelView;

	/** 是否支持白光(色温) */
	protected boolean isSupportWc() {
		// Returning false hides the extra mode and makes the panel always open in RGB.
		return false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bd = getIntent().getExtras();
		if (bd != null) {
			r = bd.getInt("r");
			g = bd.getInt("g");
			b = bd.getInt("b");
			l = bd.getInt("l");
			action = bd.getInt("action");
			cold = bd.getInt("cold");
			coldLight = bd.getInt("coldLight");
		}
		panelView = new LightPanelView(this);
		panelView.supportExtraMode = isSupportWc() ? LightPanelView.MODE_COLORT_SELECT : LightPanelView.MODE_NA_SELECT;
		panelView.setPowerStatus(true);
		panelView.setRgbValue(Color.rgb(r, g, b));
		// Both brightness values are loaded, and onLightValueChange later writes to whichever one
		// matches the mode shown at that moment.
		panelView.setRGBLightValue(l);
		panelView.setColourTempValue(cold);
		panelView.setColdLightValue(coldLight);
		// Opens in white mode only when white light is supported and the incoming action is a
		// white-light mode; otherwise it opens in RGB.
		panelView.setModeStatus(isSupportWc() && LedeLampInfo.isWcMode(action) ? LightPanelView.MODE_COLORT_SELECT
				: LightPanelView.MODE_RGB_SELECT);
		panelView.setPanelClickListener(new LightPanelView.LightPanelClickListener() {
			@Override
			public void onCtrlRGBColor(LightPanelView view, int color, boolean done) {
				r = Color.red(color);
				g = Color.green(color);
				b = Color.blue(color);
				// Picking a colour marks the action as RGB even if the incoming action was a
				// white-light one.
				action = LedeLampInfo.LAMP_ACTION_RGB;
			}

			@Override
			public void onLightValueChange(LightPanelView view, int lightValue, boolean done) {
				// A single slider drives two values, and the panel's current mode decides which
				// one changes.
				if (view.getModeStatus() == LightPanelView.MODE_COLORT_SELECT) {
					coldLight = lightValue;
				} else {
					l = lightValue;
				}
			}

			@Override
			public void onChangeCtrlColdValue(LightPanelView view, int colortValue, boolean done) {
				cold = colortValue;
			}

			@Override
			public void onClickSwitchPanel(LightPanelView view, int mode) {
				view.setModeStatus(mode);
				view.postRefreshView();
				// Any mode other than RGB is recorded as the warm action.
				action = mode == LightPanelView.MODE_RGB_SELECT ? LedeLampInfo.LAMP_ACTION_RGB
						: LedeLampInfo.LAMP_ACTION_WARM;
			}

			@Override
			public void onClickPower(LightPanelView view, int curStatus) {
			}

			@Override
			public void onClickLightMode(LightPanelView view, int colortValueSelected) {
			}

			@Override
			public void onClickPowerLeft(LightPanelView view) {
			}
		});
		setContentView(panelView);
		setTitle(R.string.timer_edit_choose_color);
		panelView.postRefreshView();
	}

	/** 返回(返回键或标题栏返回)时带回所选的值 */
	@Override
	public void finish() {
		// The result is always RESULT_OK, even when nothing changed, so the caller gets at least
		// the seeded values back.
		Intent data = new Intent();
		data.putExtra("r", r);
		data.putExtra("g", g);
		data.putExtra("b", b);
		data.putExtra("l", l);
		data.putExtra("action", action);
		data.putExtra("cold", cold);
		data.putExtra("coldLight", coldLight);
		setResult(RESULT_OK, data);
		super.finish();
	}
}
