/*
 * Shows and controls the hot water side of a wall device, using the same dial layout as the
 * heating screen. refresh() fetches the device state for the stored handle and redraws the mode
 * label, the fan, flame, outlet and pump icons, the current water temperature, and the dial's set
 * point. The dial range is fixed at 35–65. Drag releases and plus/minus presses send water set
 * point commands through ChiffoWall by handle. The view changes only on the next refresh, from
 * onStart or any message to Handler, and setHandle must be called first since handle starts at 0.
 */
package com.galmevo.chiffoWall;

import android.annotation.SuppressLint;
import android.content.res.Resources;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Handler.Callback;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixnezo.clib.ChiffoWall;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.UserInfo;
import com.ixnezo.common.UserManager;
import com.ixnezo.devtype.ChiffoDev;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.view.CircularSeekBar;
import com.ixnezo.view.CircularSeekBar.ClickMinusListener;
import com.ixnezo.view.CircularSeekBar.ClickPlusListener;
import com.ixnezo.view.CircularSeekBar.FinishProgressListener;
import com.galmevo.airplug.CLibApplication;
import com.galmevo.airplug.R;

@SuppressLint("HandlerLeak")
public class FragmentCenterWaterControl extends Fragment {
	private CircularSeekBar cirSeekbar;
	private TextView txt_mode, txt_cur_temper, txt_cur_temper_unit;
	private ImageView img_fan, img_flame, img_effluent, img_pump;

	private int handle, color_disable, color_on;
	private Resources res;
	private DevInfo dev;
	private ChiffoWall chiffoInfo;

	private AnimationDrawable anim_fan, anim_flame, anim_effluent, anim_pump;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.chiffo_center_dash, container,
				false);
		initSubview(view);
		return view;
	}

	@Override
	public void onStart() {
		super.onStart();
		refresh();
	}

	/**
	 * If either lookup returns null, dev and chiffoInfo keep their previous values, so the screen
	 * shows the last known state.
	 */
	private void getDevInfo() {
		UserInfo userInfo = UserManager.sharedUserManager().findUserByHandle(
				handle);
		if (userInfo != null) {
			dev = userInfo.getMasterDeviceInfo();
		}
		if (dev != null && dev.com_udp_info != null) {
			chiffoInfo = (ChiffoWall) dev.com_udp_info.device_info;
		}
		if (cirSeekbar != null) {
			// The dial is disabled when there is no state, when the device is off, or when
			// ChiffoDev.isF1Temper reports true for the current readings.
			boolean F1 = chiffoInfo != null
					&& ChiffoDev.isF1Temper(chiffoInfo.heater_current_temp,
							chiffoInfo.water_current_temp);
			if (chiffoInfo == null || !chiffoInfo.is_on || F1) {
				cirSeekbar.setAllEnable(false);
			} else {
				cirSeekbar.setAllEnable(true);
			}
		}
	}

	/**
	 * 根据是否开机来确定显示的颜色，主要是中心圈的文字和水滴颜色
	 */
	private void initColors() {
		color_disable = res.getColor(R.color.chiffo_disbale);
		color_on = res.getColor(R.color.chiffo_on);
	}

	/**
	 * res must be set before setAnims and initColors, and color_on must be loaded before
	 * setCircleSeekAttr uses it.
	 */
	private void initSubview(View view) {
		res = getResources();
		txt_mode = (TextView) view.findViewById(R.id.txt_mode);
		txt_mode.setText("热水");

		cirSeekbar = (CircularSeekBar) view.findViewById(R.id.cir_seekbar);
		img_fan = (ImageView) view.findViewById(R.id.img_1);
		img_flame = (ImageView) view.findViewById(R.id.img_2);
		img_effluent = (ImageView) view.findViewById(R.id.img_3);
		img_pump = (ImageView) view.findViewById(R.id.img_4);
		txt_cur_temper = (TextView) view.findViewById(R.id.txt_cir_centi);
		txt_cur_temper_unit = (TextView) view
				.findViewById(R.id.txt_cir_centi_unit);

		setAnims();
		initColors();
		setCircleSeekAttr();
		setViewsByScreen();
	}

	private void setAnims() {
		anim_fan = (AnimationDrawable) res.getDrawable(R.drawable.anim_fan);
		anim_flame = (AnimationDrawable) res
				.getDrawable(R.drawable.anim_flame);
		anim_effluent = (AnimationDrawable) res
				.getDrawable(R.drawable.anim_effluent);
		anim_pump = (AnimationDrawable) res.getDrawable(R.drawable.anim_pump);
	}

	private void setCircleSeekAttr() {
		cirSeekbar.setSmallCircleColor(color_on);
		cirSeekbar
				.setProgressChangeFinishListener(new FinishProgressListener() {

					@Override
					public void finishProgressListener(float process) {
						// Ignored while off or unknown. The value is truncated both when sent and
						// when drawn, so a release at 47.8 sends 47 and moves the dial to 47.
						if (chiffoInfo != null && chiffoInfo.is_on) {
							ChiffoWall.ChiffoCtrlWaterModeTemp(handle,
									(int) process);
							cirSeekbar.setCirProcess((int) process);
						}
					}
				});
		// Presses send a one-step change (flag false for minus, true for plus) only inside 35–65,
		// matching setMinMaxTemper, so at 65 a plus press sends nothing.
		cirSeekbar.setClickMinusListener(new ClickMinusListener() {

			@Override
			public void clickMinusListener() {
				if (chiffoInfo != null && chiffoInfo.is_on) {
					if (chiffoInfo.water_setting_temp > 35) {
						ChiffoWall.ChiffoCtrlDecWaterModeTemper(handle, false);
					}
				}
			}
		});
		cirSeekbar.setClickPlusListener(new ClickPlusListener() {

			@Override
			public void clickPlusListener() {
				if (chiffoInfo != null && chiffoInfo.is_on) {
					if (chiffoInfo.water_setting_temp < 65) {
						ChiffoWall.ChiffoCtrlDecWaterModeTemper(handle, true);
					}
				}
			}
		});
	}

	/**
	 * The range does not depend on device state but is reapplied on every refresh.
	 */
	private void setMinMaxTemper() {
		if (cirSeekbar != null) {
			cirSeekbar.setCirMinProcess(35);
			cirSeekbar.setCirMaxProcess(65);
		}
	}

	/**
	 * When the device is off, the dial keeps its last position.
	 */
	private void setSetTemper() {
		if (cirSeekbar != null) {
			if (chiffoInfo != null && chiffoInfo.is_on) {
				cirSeekbar.setCirProcess(chiffoInfo.water_setting_temp);
			}
		}
	}

	/**
	 * At 1080 px wide the small circle radius is 67.5, and 180 goes through MyUtils.px2dip for the
	 * temperature text size.
	 */
	private void setViewsByScreen() {
		if (getActivity() != null) {
			int width = getActivity().getWindowManager().getDefaultDisplay()
					.getWidth();
			cirSeekbar.setSmallCircleR(width / 16f);
			txt_cur_temper.setTextSize(MyUtils.px2dip(
					CLibApplication.getAppContext(), width / 6f));
		}
	}

	private void showCenterDisplay() {
		showMode();
		showStates();
		showCurTemper();
		setMinMaxTemper();
		setSetTemper();
	}

	private void showCurTemper() {
		if (txt_cur_temper != null && txt_cur_temper_unit != null) {
			// When on, the text shows the water reading formatted by ChiffoDev.getTemperBCDShow.
			// Otherwise it shows standby text with the unit hidden.
			if (chiffoInfo != null && chiffoInfo.is_on) {
				txt_cur_temper.setText(""
						+ ChiffoDev
								.getTemperBCDShow(chiffoInfo.water_current_temp));
				txt_cur_temper_unit.setVisibility(View.VISIBLE);
				txt_cur_temper.setTextColor(color_on);
			} else {
				txt_cur_temper.setText("待机");
				txt_cur_temper_unit.setVisibility(View.GONE);
				txt_cur_temper.setTextColor(color_disable);
			}
		}
	}

	private void showMode() {
		if (txt_mode != null) {
			// The label is lit when the device is on and heater mode is off, the reverse of the
			// heating screen's rule.
			if (chiffoInfo != null && chiffoInfo.is_on) {
				if (!chiffoInfo.is_heater_mode_on) {
					txt_mode.setTextColor(color_on);
				} else {
					txt_mode.setTextColor(color_disable);
				}
			} else {
				txt_mode.setTextColor(color_disable);
			}
		}
	}

	private void showStates() {
		showStatesFan();
		showStatesFlame();
		showStatesWater();
		showStatesPump();
	}

	/**
	 * The icon animates while the device is on and the fan works. Otherwise it shows the static
	 * fan image and stops the animation.
	 */
	private void showStatesFan() {
		if (img_fan != null) {
			if (chiffoInfo != null && chiffoInfo.is_on
					&& chiffoInfo.is_fan_working) {
				img_fan.setImageDrawable(anim_fan);
				startAnims(anim_fan);
			} else {
				img_fan.setImageDrawable(res.getDrawable(R.drawable.chiffo_fan));
				stopAnims(anim_fan);
			}
		}
	}

	private void showStatesFlame() {
		if (img_flame != null) {
			if (chiffoInfo != null && chiffoInfo.is_on
					&& chiffoInfo.is_fire_working) {
				img_flame.setImageDrawable(anim_flame);
				startAnims(anim_flame);
			} else {
				img_flame
						.setImageDrawable(res.getDrawable(R.drawable.chiffo_flame));
				stopAnims(anim_flame);
			}
		}
	}

	private void showStatesPump() {
		if (img_pump != null) {
			if (chiffoInfo != null && chiffoInfo.is_on
					&& chiffoInfo.is_pump_working) {
				img_pump.setImageDrawable(anim_pump);
				startAnims(anim_pump);
			} else {
				img_pump.setImageDrawable(res.getDrawable(R.drawable.chiffo_pump));
				stopAnims(anim_pump);
			}
		}
	}

	/**
	 * The outlet icon follows is_water_working in the same way as the other icons.
	 */
	private void showStatesWater() {
		if (img_effluent != null) {
			if (chiffoInfo != null && chiffoInfo.is_on
					&& chiffoInfo.is_water_working) {
				img_effluent.setImageDrawable(anim_effluent);
				startAnims(anim_effluent);
			} else {
				img_effluent.setImageDrawable(res
						.getDrawable(R.drawable.chiffo_effluent));
				stopAnims(anim_effluent);
			}
		}
	}

	/**
	 * Skipping animations that are already running means frequent refreshes do not restart them.
	 */
	private void startAnims(AnimationDrawable anims) {
		// 开启动画
		if (anims != null && !anims.isRunning()) {
			anims.start();
		}
	}

	private void stopAnims(AnimationDrawable anims) {
		// 停止动画
		if (anims != null && anims.isRunning()) {
			anims.stop();
		}
	}

	/**
	 * Any message triggers refresh(). Returning false lets the Handler's own handleMessage run as
	 * well.
	 */
	public Handler Handler = new Handler(new Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			refresh();
			return false;
		}
	});

	/**
	 * 刷新界面 方便其他地方调用
	 */
	public void refresh() {
		// The state is fetched before drawing so every show method sees the same chiffoInfo.
		getDevInfo();
		showCenterDisplay();
	}

	public void setHandle(int handle) {
		this.handle = handle;
	}
}
