/*
 * Shows and controls the heating side of a wall device on a dial-shaped screen. refresh() looks up
 * the device state for the stored handle, then redraws the mode label, four status icons, the
 * current temperature, and the dial's range and set point from that state. Dial drags and
 * plus/minus presses go straight to ChiffoWall by handle, and the screen changes only when
 * refresh() runs again, from onStart or from any message posted to Handler. setHandle must be
 * called before the first refresh, since handle starts at 0.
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
public class FragmentCenterFloorControl extends Fragment {
	private CircularSeekBar cirSeekbar;
	private TextView txt_mode, txt_cur_temper, txt_cur_temper_unit;
	private ImageView img_1, img_2, img_3, img_4;

	private int handle, color_disable, color_on;
	private Resources res;
	private DevInfo dev;
	private ChiffoWall chiffoInfo;

	/**
	 * Set by showStatesWater on each refresh: true for floor heating or idle, false while the
	 * radiator works. It picks the 25–60 or 30–80 range for the dial and for the plus/minus
	 * limits.
	 */
	private boolean is_mode_floor = true;

	private AnimationDrawable animation_fan,
			animation_flame, animation_pump;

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
	 * Re-reads the device state on every call. If the user or device lookup returns null, dev and
	 * chiffoInfo keep their values from the previous call, so the screen keeps the last known
	 * state.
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
			// ChiffoDev.isF1Temper reports true for the current heater and water readings.
			boolean F1 = chiffoInfo != null
					&& ChiffoDev.isF1Temper(chiffoInfo.heater_current_temp,
							chiffoInfo.water_current_temp);
			if (chiffoInfo == null || !chiffoInfo.is_on || F1) {
				cirSeekbar.setAllEnable(false);
			} else {
				cirSeekbar.setAllEnable(true);
			}
			if (chiffoInfo != null) {
				System.out.println("------chiffoInfo.heater_setting_temp: "
						+ chiffoInfo.heater_setting_temp);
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
	 * Order matters here: res must be set before setAnims and initColors use it, and the colors
	 * must be loaded before setCircleSeekAttr hands color_on to the dial.
	 */
	private void initSubview(View view) {
		res = getResources();
		txt_mode = (TextView) view.findViewById(R.id.txt_mode);
		cirSeekbar = (CircularSeekBar) view.findViewById(R.id.cir_seekbar);
		txt_cur_temper = (TextView) view.findViewById(R.id.txt_cir_centi);
		txt_cur_temper_unit = (TextView) view
				.findViewById(R.id.txt_cir_centi_unit);

		img_1 = (ImageView) view.findViewById(R.id.img_1);
		img_2 = (ImageView) view.findViewById(R.id.img_2);
		img_3 = (ImageView) view.findViewById(R.id.img_3);
		img_4 = (ImageView) view.findViewById(R.id.img_4);
		txt_mode.setText("供暖");
		setAnims();
		initColors();
		setCircleSeekAttr();
		setViewsByScreen();
	}

	/**
	 * Each drawable is loaded once and reused by the show methods, so start and stop act on the
	 * same instance the icon displays.
	 */
	private void setAnims() {
		animation_fan = (AnimationDrawable) res.getDrawable(R.drawable.anim_fan);
		animation_flame = (AnimationDrawable) res
				.getDrawable(R.drawable.anim_flame);
		animation_heat_floor = (AnimationDrawable) res
				.getDrawable(R.drawable.anim_floorheat);
		animation_pump = (AnimationDrawable) res.getDrawable(R.drawable.anim_pump);
	}

	private void setCircleSeekAttr() {
		cirSeekbar.setSmallCircleColor(color_on);
		cirSeekbar
				.setProgressChangeFinishListener(new FinishProgressListener() {

					@Override
					public void finishProgressListener(float process) {
						// Releases while the device is off or unknown are ignored. The float is
						// truncated when sent, so a drag ending at 47.8 sends 47.
						if (chiffoInfo != null && chiffoInfo.is_on) {
							ChiffoWall.ChiffoCtrlHeaterModeTemp(handle,
									(int) process);
							cirSeekbar.setCirProcess(process);
						}
					}
				});
		// Each button sends a one-step change with a flag (false here, true for plus) only while
		// the current set point is inside the active range, so at 25 in floor mode a minus press
		// sends nothing.
		cirSeekbar.setClickMinusListener(new ClickMinusListener() {

			@Override
			public void clickMinusListener() {
				if (chiffoInfo != null && chiffoInfo.is_on) {
					if (is_mode_floor) {
						if (chiffoInfo.heater_setting_temp > 25) {
							ChiffoWall.ChiffoCtrlDecHeaterModeTemper(handle,
									false);
						}
					} else {
						if (chiffoInfo.heater_setting_temp > 30) {
							ChiffoWall.ChiffoCtrlDecHeaterModeTemper(handle,
									false);
						}
					}
				}
			}
		});
		cirSeekbar.setClickPlusListener(new ClickPlusListener() {

			@Override
			public void clickPlusListener() {
				if (chiffoInfo != null && chiffoInfo.is_on) {
					if (is_mode_floor) {
						if (chiffoInfo.heater_setting_temp < 60) {
							ChiffoWall.ChiffoCtrlDecHeaterModeTemper(handle,
									true);
						}
					} else {
						if (chiffoInfo.heater_setting_temp < 80) {
							ChiffoWall.ChiffoCtrlDecHeaterModeTemper(handle,
									true);
						}
					}
				}
			}
		});
	}

	/**
	 * Runs after showStates in showCenterDisplay, so is_mode_floor already reflects this refresh.
	 */
	private void setMinMaxTemper() {
		if (cirSeekbar != null) {
			if (is_mode_floor) {
				cirSeekbar.setCirMinProcess(25);
				cirSeekbar.setCirMaxProcess(60);
			} else {
				cirSeekbar.setCirMinProcess(30);
				cirSeekbar.setCirMaxProcess(80);
			}
		}
	}

	/**
	 * When the device is off, the dial keeps whatever position it last had.
	 */
	private void setSetTemper() {
		if (cirSeekbar != null) {
			if (chiffoInfo != null && chiffoInfo.is_on) {
				cirSeekbar.setCirProcess(chiffoInfo.heater_setting_temp);
			}
		}
	}

	/**
	 * Sizes scale with screen width. At 1080 px the small circle radius becomes 67.5, and 180 is
	 * passed through MyUtils.px2dip for the temperature text. Nothing changes if the fragment has
	 * no activity.
	 */
	private void setViewsByScreen() {
		if (getActivity() != null) {
			int width = getActivity().getWindowManager().getDefaultDisplay()
					.getWidth();
			System.out.println("---width / 16f: " + (width / 16f));
			cirSeekbar.setSmallCircleR(width / 16f);
			txt_cur_temper.setTextSize(MyUtils.px2dip(
					CLibApplication.getAppContext(), width / 6f));

		}

	}

	/**
	 * showStates must run before setMinMaxTemper because it updates is_mode_floor.
	 */
	private void showCenterDisplay() {
		showMode();
		showStates();
		showCurTemper();
		setMinMaxTemper();
		setSetTemper();
	}

	private void showCurTemper() {
		if (txt_cur_temper != null && txt_cur_temper_unit != null) {
			// When on, the text is the heater reading formatted by ChiffoDev.getTemperBCDShow.
			// Otherwise it shows the standby text and hides the unit.
			if (chiffoInfo != null && chiffoInfo.is_on) {
				txt_cur_temper.setText(""
						+ ChiffoDev
								.getTemperBCDShow(chiffoInfo.heater_current_temp));
				txt_cur_temper.setTextColor(color_on);
				txt_cur_temper_unit.setVisibility(View.VISIBLE);
			} else {
				txt_cur_temper.setText("待机");
				txt_cur_temper.setTextColor(color_disable);
				txt_cur_temper_unit.setVisibility(View.GONE);
			}
		}

	}

	private void showMode() {
		if (txt_mode != null) {
			// The label is lit only when the device is on and heater mode is on.
			if (chiffoInfo != null && chiffoInfo.is_on
					&& chiffoInfo.is_heater_mode_on) {
				txt_mode.setTextColor(color_on);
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
	 * Each status icon follows one pattern: it shows the shared animation while the device is on
	 * and that part works, and otherwise shows a static image with the animation stopped.
	 */
	private void showStatesFan() {
		if (img_1 != null) {
			if (chiffoInfo != null && chiffoInfo.is_on
					&& chiffoInfo.is_fan_working) {
				img_1.setImageDrawable(animation_fan);
				startAnims(animation_fan);
			} else {
				img_1.setImageDrawable(res.getDrawable(R.drawable.chiffo_fan));
				stopAnims(animation_fan);
			}
		}
	}

	private void showStatesFlame() {
		if (img_2 != null) {
			if (chiffoInfo != null && chiffoInfo.is_on
					&& chiffoInfo.is_fire_working) {
				img_2.setImageDrawable(animation_flame);
				startAnims(animation_flame);
			} else {
				img_2.setImageDrawable(res.getDrawable(R.drawable.chiffo_flame));
				stopAnims(animation_flame);
			}
		}
	}

	private void showStatesPump() {
		if (img_4 != null) {
			if (chiffoInfo != null && chiffoInfo.is_on
					&& chiffoInfo.is_pump_working) {
				img_4.setImageDrawable(animation_pump);
				startAnims(animation_pump);
			} else {
				stopAnims(animation_pump);
				img_4.setImageDrawable(res.getDrawable(R.drawable.chiffo_pump));
			}
		}
	}

	/**
	 * There are three cases. Floor heating working animates. Radiator working shows a static
	 * radiator image and switches to the higher range. Any other state shows the static floor
	 * image and the floor range.
	 */
	private void showStatesWater() {
		if (img_3 != null) {
			if (chiffoInfo != null && chiffoInfo.is_on
					&& chiffoInfo.is_floor_heat_working) {
				img_3.setImageDrawable(animation_heat_floor);
				startAnims(animation_heat_floor);
				is_mode_floor = true;
			} else if (chiffoInfo != null
					&& chiffoInfo.is_on
					&& chiffoInfo.is_radiator_working) {
				img_3.setImageDrawable(res
						.getDrawable(R.drawable.chiffo_radiator3));
				is_mode_floor = false;
			} else {
				stopAnims(animation_heat_floor);
				img_3.setImageDrawable(res
						.getDrawable(R.drawable.chiffo_floorheat));
				is_mode_floor = true;
			}
		}
	}

	/**
	 * The isRunning checks keep repeated refreshes from restarting an animation that is already
	 * playing.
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
	 * Any message triggers a full refresh, whatever its content. Returning false lets the
	 * Handler's own handleMessage run too. The Handler is bound to the looper of the thread that
	 * creates the fragment.
	 */
	public Handler Handler = new Handler(new Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			refresh();
			return false;
		}
	});

	/**
	 * The floor-heating animation, loaded in setAnims and started or stopped only by
	 * showStatesWater.
	 */
	private AnimationDrawable animation_heat_floor;

	/**
	 * 刷新界面 方便其他地方调用
	 */
	public void refresh() {
		// getDevInfo must come first so the show methods read the freshly fetched chiffoInfo.
		getDevInfo();
		showCenterDisplay();
	}

	public void setHandle(int handle) {
		this.handle = handle;
	}
}
