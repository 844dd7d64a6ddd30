/*
 * Adapts CustomLightPanelView's callbacks to a listener whose methods receive a LightPanelView
 * instead of the base type, so callers can use this subclass without casting.
 * setPanelClickListener wraps the given listener in a base-class listener. The wrapper forwards
 * each of the seven callbacks with the same arguments, and it always passes LightPanelView.this in
 * place of the view argument from the base class.
 */
package com.galmevo.ledelight;

import android.content.Context;
import android.util.AttributeSet;

import com.galmevo.view.custom.CustomLightPanelView;

/**
 * 灯的色盘面板: {@link CustomLightPanelView}, 其点击回调传回本View
 */
public class LightPanelView extends CustomLightPanelView {

	/**
	 * Implementers must provide all seven methods; the timer colour page leaves the ones it does
	 * not need empty.
	 */
	public interface LightPanelClickListener {
		void onClickPower(LightPanelView view, int curStatus);
		void onClickLightMode(LightPanelView view, int colortValueSelected);
		void onChangeCtrlColdValue(LightPanelView view, int colortValue, boolean done);
		void onCtrlRGBColor(LightPanelView panelView, int color, boolean done);
		void onLightValueChange(LightPanelView view, int lightValue, boolean done);
		void onClickSwitchPanel(LightPanelView view, int mode);
		void onClickPowerLeft(LightPanelView panelView);
	}

	public LightPanelView(Context context) {
		super(context);
	}

	public LightPanelView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * The listener is captured by the anonymous wrapper, so it receives callbacks for as long as
	 * the base class keeps that wrapper.
	 */
	public void setPanelClickListener(final LightPanelClickListener l) {
		super.setPanelClickListener(new CustomLightPanelView.LightPanelClickListener() {
			@Override
			public void onClickPower(CustomLightPanelView view, int curStatus) {
				l.onClickPower(LightPanelView.this, curStatus);
			}

			@Override
			public void onClickLightMode(CustomLightPanelView view, int colortValueSelected) {
				l.onClickLightMode(LightPanelView.this, colortValueSelected);
			}

			@Override
			public void onChangeCtrlColdValue(CustomLightPanelView view, int colortValue, boolean done) {
				l.onChangeCtrlColdValue(LightPanelView.this, colortValue, done);
			}

			@Override
			public void onCtrlRGBColor(CustomLightPanelView panelView, int color, boolean done) {
				l.onCtrlRGBColor(LightPanelView.this, color, done);
			}

			@Override
			public void onLightValueChange(CustomLightPanelView view, int lightValue, boolean done) {
				l.onLightValueChange(LightPanelView.this, lightValue, done);
			}

			@Override
			public void onClickSwitchPanel(CustomLightPanelView view, int mode) {
				l.onClickSwitchPanel(LightPanelView.this, mode);
			}

			@Override
			public void onClickPowerLeft(CustomLightPanelView panelView) {
				l.onClickPowerLeft(LightPanelView.this);
			}
		});
	}
}
