/*
 * Light control panel whose listener interface mirrors the one in CustomLightPanelView but passes
 * this panel's own type. setPanelClickListener adapts a listener of this type into one of the
 * parent type. Each callback is forwarded with ColorSelectPanelView.this in place of the view
 * argument, and the other arguments pass through unchanged and in the same order.
 */
package com.galmevo.linkage.modules;

import android.content.Context;
import android.util.AttributeSet;

import com.galmevo.view.custom.CustomLightPanelView;

/**
 * 联动选择颜色和亮度的面板: 灯控面板, 回调中给出的是本面板
 */
public class ColorSelectPanelView extends CustomLightPanelView {

	public interface LightPanelClickListener {
		void onClickPower(ColorSelectPanelView view, int curStatus);

		void onClickLightMode(ColorSelectPanelView view, int type);

		void onChangeCtrlColdValue(ColorSelectPanelView view, int coldValue, boolean isTouch);

		void onCtrlRGBColor(ColorSelectPanelView view, int rgbValue, boolean isTouch);

		void onLightValueChange(ColorSelectPanelView view, int value, boolean isTouch);

		void onClickSwitchPanel(ColorSelectPanelView view, int status);

		void onClickPowerLeft(ColorSelectPanelView view);
	}

	public ColorSelectPanelView(Context context) {
		super(context);
	}

	public ColorSelectPanelView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setPanelClickListener(final LightPanelClickListener l) {
		if (l == null) {
			// The cast selects the parent's overload. A bare null would match both overloads and
			// not compile.
			setPanelClickListener((CustomLightPanelView.LightPanelClickListener) null);
			return;
		}
		// A new adapter object is created on each call. It holds l, so that listener stays
		// reachable for as long as the panel keeps the adapter.
		setPanelClickListener(new CustomLightPanelView.LightPanelClickListener() {
			@Override
			public void onClickPower(CustomLightPanelView view, int curStatus) {
				// The view the parent reports is ignored and this panel is passed instead.
				l.onClickPower(ColorSelectPanelView.this, curStatus);
			}

			@Override
			public void onClickLightMode(CustomLightPanelView view, int colortValueSelected) {
				l.onClickLightMode(ColorSelectPanelView.this, colortValueSelected);
			}

			@Override
			public void onChangeCtrlColdValue(CustomLightPanelView view, int colortValue, boolean done) {
				// The parent's done flag arrives in this interface as isTouch. The value and the
				// flag are passed as they are.
				l.onChangeCtrlColdValue(ColorSelectPanelView.this, colortValue, done);
			}

			@Override
			public void onCtrlRGBColor(CustomLightPanelView panelView, int color, boolean done) {
				l.onCtrlRGBColor(ColorSelectPanelView.this, color, done);
			}

			@Override
			public void onLightValueChange(CustomLightPanelView view, int lightValue, boolean done) {
				l.onLightValueChange(ColorSelectPanelView.this, lightValue, done);
			}

			@Override
			public void onClickSwitchPanel(CustomLightPanelView view, int mode) {
				l.onClickSwitchPanel(ColorSelectPanelView.this, mode);
			}

			@Override
			public void onClickPowerLeft(CustomLightPanelView panelView) {
				l.onClickPowerLeft(ColorSelectPanelView.this);
			}
		});
	}
}
