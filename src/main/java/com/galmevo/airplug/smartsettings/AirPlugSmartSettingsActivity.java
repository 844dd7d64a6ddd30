/*
 * Builds the smart-settings list for an air-conditioner plug and turns taps on that list into
 * device commands. onProvideItems reads the device's AirPlug state from devInfo. It picks rows
 * from capability flags and from whether current_pan_type marks a window unit, and splits them
 * into titled groups. Row listeners check a permission code, then pass a CMD_SMART_* code and a
 * value to cmdHandler.onHappened, and doSendCmd carries out that code through AirPlug or CLib
 * calls. The airPlug and acTempCtrl fields are filled by onProvideItems and read by doSendCmd, and
 * onStart requests a refresh each time the screen starts.
 */
package com.galmevo.airplug.smartsettings;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.ixnezo.clib.AcTempCtrl;
import com.ixnezo.clib.AcTempCurve;
import com.ixnezo.clib.AirPlug;
import com.ixnezo.clib.CLib;
import com.ixnezo.common.UIHelper;
import com.ixnezo.common.UserManager;
import com.ixnezo.utils.CellIdInfoService;
import com.ixnezo.utils.Config;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.permission.PermissionManager;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.dialog.ColorPickDialog;
import com.ixnezo.view.dialog.ColorPickDialog.onColorListener;
import com.ixnezo.view.dialog.ColorPickItem;
import com.galmevo.eplug.DevInfoActivity;
import com.galmevo.airplug.EleAdjustActivity;
import com.galmevo.airplug.ParaAdjustActivity;
import com.galmevo.airplug.R;
import com.galmevo.airplug.SmartSocketEditInfoActivity;
import com.galmevo.airplug.SmartSocketTimerListActivity;
import com.galmevo.airplug.SwitchSocketTypeActivity;
import com.galmevo.airplug.smartsettings.SmartSettingsItem.OnSelectedListener;

import java.util.ArrayList;
import java.util.List;

public class AirPlugSmartSettingsActivity extends BaseSmartSettingsActivity {

	/**
	 * Device state taken from devInfo.airPlug on each list build; doSendCmd reads it and writes
	 * the cached fields it changes on success.
	 */
	private AirPlug airPlug = null;
	/**
	 * Thermostat settings from airPlug.tempCtrl; CMD_SMART_WARM changes its enable field in place
	 * and then sends the whole object.
	 */
	private AcTempCtrl acTempCtrl = null;
	/**
	 * Expanded state of the child-lock and LED rows, kept across rebuilds; set on expand or
	 * collapse, and cleared once a choice is sent.
	 */
	private boolean mChildExsensible = false;
	private boolean mLedExsensible = false;
	/**
	 * Parallel resource arrays of LED color values and their labels, loaded in initUIParams and
	 * indexed by getColorArrayPosition.
	 */
	private int[] colorArray = null;
	private String[] colorStringArray = null;
	/**
	 * Pending color index from the picker screen; -1 means none, and onProvideItems uses it once
	 * and then resets it.
	 */
	private int selectLedColorIndex = -1;

	/**
	 * Only request code whose result onActivityResult reads.
	 */
	private static final int REQUEST_CODE_LED_COLOR = 0xFFFF;

	/**
	 * Command codes passed to cmdHandler.onHappened and dispatched by the switch in doSendCmd.
	 */
	private static final int CMD_SMART_OPEN = 1;
	private static final int CMD_SMART_WARM = 2;
	private static final int CMD_SMART_SLEEP = 3;
	private static final int CMD_SMART_CHILD_LOCK = 4;
	private static final int CMD_SMART_LED = 5;
	private static final int CMD_SMART_PUSH = 6;
	private static final int CMD_SMART_CURVE = 7;

	/**
	 * A pending selection wins if it is in range; otherwise the device value is used only when the
	 * on and off colors match and are above 0. Example: index -1, on=off=3, length 8 gives 3;
	 * on=2, off=5 gives 0. Every other case falls back to 0.
	 */
	private int getColorArrayPosition(){
		int position = 0;
		if (selectLedColorIndex >= 0 && selectLedColorIndex < colorArray.length) {
			position = selectLedColorIndex;
		}else if (airPlug.led_color_on == airPlug.led_color_off) {
			if (airPlug.led_color_on > 0 && airPlug.led_color_on < colorArray.length) {
				position = airPlug.led_color_on;
			}else if (airPlug.led_color_off > 0 && airPlug.led_color_off < colorArray.length) {
				position = airPlug.led_color_off;
			}
		}
		return position;
	}
	
	/**
	 * True only when device state is loaded and it reports electricity statistics.
	 */
	private boolean isSupportElecManager() {
		if (airPlug != null) {
			if (airPlug.is_support_elec_stat) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Dereferences colorArray, so initUIParams must have run. The row is offered if either the on
	 * or the off color is a valid index, 0 included.
	 */
	private boolean isSupportLedColor() {
		boolean is_support_led_color = false;
		if (airPlug != null && //设备信息不空，可以使用
				airPlug.is_support_led_color) {  //兼容支持点亮和关闭多种颜色显示的
			boolean ledOnValid = airPlug.led_color_on >= 0 && airPlug.led_color_on < colorArray.length;
			boolean ledOffValid = airPlug.led_color_off >= 0 && airPlug.led_color_off < colorArray.length;
			is_support_led_color = ledOnValid || ledOffValid;
		}
		return is_support_led_color;
	}

	/**
	 * Either the general parameter flag or the room-temperature flag enables the parameter-adjust
	 * row.
	 */
	private boolean isSupportParaAdjust() {
		boolean is_support_param_ajust = false;
		if (airPlug != null) {
			if (airPlug.is_support_param_ajust) {  // 参数调节
				is_support_param_ajust = true;
			} else if (airPlug.is_support_room_temp_ajust) {
				is_support_param_ajust = true;
			}
		}
		return is_support_param_ajust;
	}

	//伪判断是不是窗口机
	private boolean isWindowAirplug() {
		// Any nonzero panel type counts as a window unit, which hides most rows below.
		if (airPlug != null && airPlug.current_pan_type != 0) {
			return true;
		}
		return false;
	}

	// 是否支持开关面板
	private boolean isSupportSwitchPan() {
		if (airPlug != null) {
			if (airPlug.is_support_switch_pan) {
				return true;
			}
		}
		return false;
	}

	private boolean isSupportTemperCurve() {
		if (airPlug != null) {
			if (airPlug.is_support_temp_curve) {
				return true;
			}
		}
		return false;
	}
	
	@Override
	protected void initUIParams() {
		setTitleVisibility(false);
		colorArray = getResources().getIntArray(R.array.arr_led_color);
	     colorStringArray = getResources().getStringArray(R.array.led_color_items);
	}

	@Override
	protected boolean isAddCommItems() {
		return false;
	}

	@Override
	protected void obtainExtrasData(Bundle savedInstanceState) {}

	@Override
	protected UIType obtainUIType() {
		return UIType.SMART_AIRPLUG;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK && requestCode == REQUEST_CODE_LED_COLOR && data != null) {
			selectLedColorIndex = data.getIntExtra("select_color_index", -1);
		}

	}

	@Override
	protected ArrayList<SmartSettingsItem> onProvideItems() {
		ArrayList<SmartSettingsItem> items = new ArrayList<>();
		// No device info or no AirPlug data yields an empty list, and airPlug keeps its earlier
		// value.
		if (!initDefaultDevInfo() || devInfo.airPlug == null) return items;
		airPlug = devInfo.airPlug;
		SmartSettingsItem tempTitleItem = null;

		// 第一组: 智能控制
		acTempCtrl = airPlug.tempCtrl;
		SmartSettingsItem tempItem = null;
		// The thermostat row needs tempCtrl data and a non-window unit.
		if (acTempCtrl != null && !isWindowAirplug()) {
			String tmpStr = null;
			boolean enable = acTempCtrl.enable;
			// Mode 1 reads as heating and any other mode as cooling; the default only matters when
			// disabled, where it goes unused.
			String unit = getString(R.string.appli_air_mode_hot);
			String des = null;
			if (enable) {
				if (acTempCtrl.mode==1) {
					unit = getString(R.string.appli_air_mode_hot);
				}else {
					unit = getString(R.string.appli_air_mode_cold);
				}		
				int minTemp = MyUtils.getDisplayTemp(getApplicationContext(), acTempCtrl.temp_min);
				int maxTemp = MyUtils.getDisplayTemp(getApplicationContext(), acTempCtrl.temp_max);
				
				// The summary appears only for positive display temperatures and a non-"en"
				// language; otherwise it stays null. Example: min 24 and max 26 give "24-26" plus
				// the unit string and mode; 25 and 25 give "25" plus the unit.
				if (minTemp > 0 && maxTemp > 0 && !"en".equals(language)) {
					if (minTemp == maxTemp ) {
						des = maxTemp + MyUtils.getTempUintString(getApplicationContext()) + " " + unit;
					}else {
						des = minTemp + "-" + maxTemp + MyUtils.getTempUintString(getApplicationContext()) + " " + unit;
					}
					
				}
			} 
			tmpStr = des;
			// Tapping the row opens the thermostat screen. Toggling needs permission 804, and a
			// failed check requests a refresh instead of sending.
			tempItem = SmartSettingsItem.buildProSingleChoiceItem(getString(R.string.smart_tempe), null, acTempCtrl.enable, tmpStr, new OnSelectedListener<String>() {
				
				@Override
				public void onSelected(View view, String lastValue, String newValue) {
					UIHelper.showSmartThermostat(mActivity, mHandle);
				}
			}, new OnSelectedListener<Boolean>() {

				@Override
				public void onSelected(View view, Boolean lastValue, Boolean newValue) {
					if (!PermissionManager.checkPermission(804)) {
                        cmdHandler.doRefreshNow();
                        return;
                    }
					cmdHandler.onHappened(CMD_SMART_WARM, newValue);		
				}
			});
			// Carries the smart-control group title. The FAQ link opens only when a URL exists,
			// with the "#qtip" anchor appended.
			tempItem.setTitleMsg(getString(R.string.smart_control), ConfigUtils.supportFAQ ? getString(R.string.click_to_detail) : "", true, false, new OnSelectedListener<Void>(){

                @Override
                public void onSelected(View view, Void lastValue, Void newValue) {
                    String faqUrl = wuDev.getWudevFaqUrl(devInfo);
                    if(!TextUtils.isEmpty(faqUrl)) {
                        UIHelper.showWebViewPage(mActivity, faqUrl + "#qtip", getString(R.string.sys_settings_faq));
                    }
                }
            });
			items.add(tempItem);
		}

		/* 智能睡眠单独一行 */
		if (!isWindowAirplug()) {
			tempItem = SmartSettingsItem.buildSingleChoiceItem(getString(R.string.v3_smart_sleep), null,
					airPlug.smart_sleep_enable, new OnSelectedListener<Boolean>() {
				public void onSelected(View view, Boolean lastValue, Boolean newValue) {
					if (!PermissionManager.checkPermission(804)) {
		                cmdHandler.doRefreshNow();
		                return;
		            }
					cmdHandler.onHappened(CMD_SMART_SLEEP, newValue);
				}
			});
			// The sleep row takes the group title only when there is no thermostat row above it.
			if (acTempCtrl == null) {
				tempItem.setTitleMsg(getString(R.string.smart_control), ConfigUtils.supportFAQ ? getString(R.string.click_to_detail) : "", true,
						false, new OnSelectedListener<Void>() {

					@Override
					public void onSelected(View view, Void lastValue, Void newValue) {
						String faqUrl = wuDev.getWudevFaqUrl(devInfo);
						if(!TextUtils.isEmpty(faqUrl)) {
							UIHelper.showWebViewPage(mActivity, faqUrl + "#qtip",
									getString(R.string.sys_settings_faq));
						}
					}
				});
			}
			items.add(tempItem);
		}

		// 温度曲线，属于第一组 窗口机无此功能
		if (isSupportTemperCurve() && !isWindowAirplug()) {
			boolean enable = false;
			// The toggle shows the enable flag of the first curve only.
			if (airPlug.tempCurve != null && airPlug.tempCurve.length > 0 && airPlug.tempCurve[0].enable) {
				enable = true;
			}
			tempItem = SmartSettingsItem.buildProSingleChoiceItem(getString(
					R.string.tempe_curve), null, enable, null,
					new OnSelectedListener<String>() {
						
						@Override
						public void onSelected(View view, String lastValue, String newValue) {
							UIHelper.showTemperCurve(mActivity, mHandle);
						}
					}, new OnSelectedListener<Boolean>() {

						@Override
						public void onSelected(View view, Boolean lastValue, Boolean newValue) {
							if (!PermissionManager.checkPermission(804)) {
				                cmdHandler.doRefreshNow();
				                return;
				            }
							
							// With no curve data, toggling opens the curve editor instead of
							// sending a command.
							if (airPlug == null) {
								return;
							}else if (airPlug.tempCurve == null || airPlug.tempCurve.length <= 0) {
								UIHelper.showTemperCurve(mActivity, mHandle);
							}else {
								cmdHandler.onHappened(CMD_SMART_CURVE, newValue);
							}
						}
					});
			items.add(tempItem);
		}

		// tempItem still holds the last smart-control row built; for a window unit it is null and
		// nothing is marked.
		if (tempItem != null) {
			tempItem.setLastItem(true);
		}

		// 第二组: 定时
		boolean isNeedToSet = false;
		if (!isWindowAirplug()) {
			tempItem = obtainTimerItem(new OnSelectedListener<String>() {
				@Override
				public void onSelected(View view, String lastValue, String newValue) {
					Intent intent = new Intent(mActivity, SmartSocketTimerListActivity.class);
					intent.putExtra("handle", mHandle);
					startActivity(intent);
				}
			});
			tempItem.setTitleMsg(getString(R.string.device_control), null, true, false, null);
			isNeedToSet = true;
			items.add(tempItem);
		}
		
		// 消息通知开关，属于第二组
		if (!isWindowAirplug()) {
			// The notice row exists only with msg_config present, which CMD_SMART_PUSH relies on
			// when it dereferences msg_config.
			if (airPlug.is_support_msg_config && airPlug.msg_config != null) {
				items.add(SmartSettingsItem.buildSingleChoiceItem(getString(R.string.v3_smart_notice), null,
						airPlug.msg_config.onoff, new OnSelectedListener<Boolean>() {
					public void onSelected(View view, Boolean lastValue, Boolean newValue) {
						if (!PermissionManager.checkPermission(804)) {
			                cmdHandler.doRefreshNow();
			                return;
			            }
						cmdHandler.onHappened(CMD_SMART_PUSH, newValue);
					}
				}));
			}
		}

		// 第三组: 设备控制
		//儿童锁，属于第三组
		if (!isWindowAirplug()) {
			// Child-lock levels are 0 off, 1 all and 2 power. A choice sends the child's short
			// label, which doSendCmd maps back to the number.
			List<SmartSettingsItem> subItems = new ArrayList<SmartSettingsItem>();
			subItems.add(SmartSettingsItem.buildExtensibleChild(getString(R.string.childlock_desp_short_off),
					getString(R.string.childlock_desp_off), (airPlug.child_lock_value == 0)));
			subItems.add(SmartSettingsItem.buildExtensibleChild(getString(R.string.childlock_desp_short_all),
					getString(R.string.childlock_desp_all), (airPlug.child_lock_value == 1)));
			subItems.add(SmartSettingsItem.buildExtensibleChild(getString(R.string.childlock_desp_short_power),
					getString(R.string.childlock_desp_power), (airPlug.child_lock_value == 2)));
			
			String summary = getString(R.string.childlock_desp_short_off);
			if (airPlug.child_lock_value == 1) {
				summary = getString(R.string.childlock_desp_short_all);
			} else if (airPlug.child_lock_value == 2) {
				summary = getString(R.string.childlock_desp_short_power);
			}
			tempItem = SmartSettingsItem.buildExtensibleItem(getString(R.string.childlock_title), null,
					summary, mChildExsensible, subItems, new OnSelectedListener<String>() {
				public void onSelected(View view, String lastValue, String newValue) {
					// An empty lastValue with "true" or "false" means expand or collapse. Anything
					// else is a choice, which needs permission 805.
					if (TextUtils.isEmpty(lastValue) && ("true".equalsIgnoreCase(newValue) || ("false".equalsIgnoreCase(newValue)))) {
						mChildExsensible = Boolean.valueOf(newValue);
					}else {
						if (!PermissionManager.checkPermission(805)) {
			                cmdHandler.doRefreshNow();
			                return;
			            }
						cmdHandler.onHappened(CMD_SMART_CHILD_LOCK, newValue);
						mChildExsensible = false;
					}
				}
			});
			// The row is built regardless but added only when both the app config and the device
			// support child lock.
			if (ConfigUtils.is_support_child_lock && airPlug.is_support_child_lock) {
				items.add(tempItem);
			}
		}

		//led模式选择，属于第三组
		if (!isWindowAirplug()) {
			// LED modes are 0 off, 1 on and 2 smart, matched to air_led_smart_on_off. Choices need
			// permission 806.
			List<SmartSettingsItem> subItems = new ArrayList<SmartSettingsItem>();
			subItems.add(SmartSettingsItem.buildExtensibleChild(getString(R.string.v3_led_mode_off),
					getString(R.string.v3_led_mode_off_desc), (airPlug.air_led_smart_on_off == 0)));
			subItems.add(SmartSettingsItem.buildExtensibleChild(getString(R.string.v3_led_mode_on),
					getString(R.string.v3_led_mode_on_desc), (airPlug.air_led_smart_on_off == 1)));
			subItems.add(SmartSettingsItem.buildExtensibleChild(getString(R.string.v3_led_mode_smart),
					getString(R.string.v3_led_mode_smart_desc), (airPlug.air_led_smart_on_off == 2)));
			String summary = getString(R.string.v3_led_mode_off);
			if (airPlug.air_led_smart_on_off == 1) {
				summary = getString(R.string.v3_led_mode_on);
			} else if (airPlug.air_led_smart_on_off == 2) {
				summary = getString(R.string.v3_led_mode_smart);
			}
			tempItem = SmartSettingsItem.buildExtensibleItem(getString(R.string.v3_led_mode_ctl), null, summary, 
					mLedExsensible, subItems, new OnSelectedListener<String>() {
				public void onSelected(View view, String lastValue, String newValue) {
					if (TextUtils.isEmpty(lastValue) && ("true".equalsIgnoreCase(newValue) || ("false".equalsIgnoreCase(newValue)))) {
						mLedExsensible = Boolean.valueOf(newValue);
					}else {
						if (!PermissionManager.checkPermission(806)) {
			                cmdHandler.doRefreshNow();
			                return;
			            }
						cmdHandler.onHappened(CMD_SMART_LED, newValue);
						mLedExsensible = false;
					}
				}
			});
			items.add(tempItem);
		}

		// led颜色设置，属于第三组
		if (isSupportLedColor() && !isWindowAirplug()) {
			// The label shown comes from colorStringArray at the position chosen by
			// getColorArrayPosition.
			tempItem = SmartSettingsItem.buildRightMoreItem(getString(R.string.v3_style_color_set), null
			        , colorStringArray[getColorArrayPosition()], new OnSelectedListener<String>() {

				public void onSelected(View view, String lastValue, String newValue) {
					ColorPickDialog dialog = new ColorPickDialog(mActivity);
		            // Items are added only when both arrays match in length, and the last entry
		            // gets an extra main_blue color.
		            if (colorArray != null && colorStringArray != null
		                    && colorArray.length == colorStringArray.length) {
		                for (int i = 0; i < colorArray.length; ++i) {
		                    if (i == colorArray.length - 1) {
		                        dialog.addItem(new ColorPickItem(colorArray[i], getResources()
		                                .getColor(R.color.main_blue), colorStringArray[i]));
		                    } else {
		                        dialog.addItem(new ColorPickItem(colorArray[i], colorStringArray[i]));
		                    }
		                }
		            }
		            // Preselects the same position the row label shows.
		            dialog.setCurPostion(getColorArrayPosition());
		            dialog.setOnColorListener(new onColorListener() {
		                @Override
		                public void onColor(int color) {
		                    // Ignores -1 and missing device state, and sends the picked value as
		                    // both the on and the off color.
		                    if (!(airPlug != null && color != -1)) {
		                    	return;
		                    }
		                    int ret = airPlug.SaAirSetLedColor(color, color);
				            if (ret != 0) {
				            	CLib.showRSErro(AirPlugSmartSettingsActivity.this, ret);
				            }
		                }
		            });
		            dialog.show();
				}
			});
			// Drops the pending selection once it is shown, so later builds read the device
			// values.
			selectLedColorIndex = -1;
			items.add(tempItem);
		}

		//重启设备按钮，属于第三组
		tempItem = obtainRebootItem();
		items.add(tempItem);
		if (!isNeedToSet) {
			tempItem.setTitleMsg(getString(R.string.device_control), null, true, false, null);
		}

		if (Config.getInstance().is_support_desk_short_cut){
			tempItem = obtainDeskShortcutItem();
			items.add(tempItem);
		}

		// Marks the reboot or shortcut row, whichever came last, as the end of the device-control
		// group.
		if (tempItem != null) {
			tempItem.setLastItem(true);
		}

		// 第四组: 参数调节
		boolean isParamTitleSet = false;
		//电量管理
		if (isSupportElecManager() && !isWindowAirplug()) {
			tempItem = SmartSettingsItem.buildRightMoreItem(getString(R.string.elec_manage), null, null,
					new OnSelectedListener<String>() {

				@Override
				public void onSelected(View view, String lastValue, String newValue) {
					Intent intent = new Intent(mActivity, EleAdjustActivity.class);
					intent.putExtra("handle", mHandle);
					intent.putExtra("title", getString(R.string.elec_manage));
					mActivity.startActivity(intent);
				}
			});
			tempItem.setTitleMsg(getString(R.string.parameter_adjust), null,true, false, null);
			isParamTitleSet = true;
			items.add(tempItem);
		}

		//容差调节
		if (isSupportParaAdjust() && !isWindowAirplug()) {
			tempItem = SmartSettingsItem.buildRightMoreItem(getString(R.string.parameter_adjust), null, null,
					new OnSelectedListener<String>() {

				@Override
				public void onSelected(View view, String lastValue, String newValue) {
					Intent intent = new Intent(mActivity, ParaAdjustActivity.class);
					intent.putExtra("handle", mHandle);
					startActivity(intent);
				}
			});
			if (!isParamTitleSet) {
				tempItem.setTitleMsg(getString(R.string.parameter_adjust), null, true, false, null);
				isParamTitleSet = true;
			}
			items.add(tempItem);
		}

		// 重新配对
		if (!isWindowAirplug()) {
			tempItem = SmartSettingsItem.buildRightMoreItem(getString(R.string.v3_list_long_changmatch), null, null,
					new OnSelectedListener<String>() {

				@Override
				public void onSelected(View view, String lastValue, String newValue) {
				    // Re-pairing is allowed only while the device is online.
				    if (devInfo != null && devInfo.is_online) {
				        Intent intent  = new Intent(mActivity, SmartSocketEditInfoActivity.class);
				        intent.putExtra("dev_handle", mHandle);
				        intent.putExtra("isLongChangematch", true);
				        startActivity(intent);
                    } else {
                        AlertToast.showAlert(mActivity, getString(R.string.sys_dev_offline));
                    }
				}
			});
			if (!isParamTitleSet) {
				tempItem.setTitleMsg(getString(R.string.parameter_adjust), null, true, false, null);
				isParamTitleSet = true;
			}
			items.add(tempItem);
		}

		//切换为 开关面板
		if (isSupportSwitchPan()) {
			tempItem = SmartSettingsItem.buildRightMoreItem(getString(R.string.v3_list_long_changtype), null, null,
					new OnSelectedListener<String>() {

				@Override
				public void onSelected(View view, String lastValue, String newValue) {
					if (devInfo != null && devInfo.is_online) {
						Intent intent = new Intent(mActivity, SwitchSocketTypeActivity.class);
						intent.putExtra("dev_handle", devInfo.handle);
						intent.putExtra("panType", devInfo.airPlug.current_pan_type);
						startActivity(intent);
					} else {
						AlertToast.showAlert(mActivity, getString(R.string.sys_dev_offline));
					}
				}
			});
			if (!isParamTitleSet) {
				tempItem.setTitleMsg(getString(R.string.parameter_adjust), null, true, false, null);
			}
			items.add(tempItem);
		}

		// 第五组: 常见问题
		boolean isInfoTitleSet = false;
		// The FAQ row is optional, and the info title is placed on it or else on the detail row.
		tempTitleItem = obtainFaqItem();
		if (tempTitleItem != null) {
            tempTitleItem.setTitleMsg(getString(R.string.dev_settings_info), null, true, false, null);
			isInfoTitleSet = true;
			items.add(tempTitleItem);
		}
		// 第五组: 详细信息
		tempItem = SmartSettingsItem.buildRightMoreItem(getString(R.string.dev_settings_info), null, null,
				new OnSelectedListener<String>() {

					@Override
					public void onSelected(View view, String lastValue, String newValue) {
						// Looks the device up again by handle when tapped, so the detail screen
						// gets current values; a null result shows the offline toast.
						devInfo = MyUtils.getDevByHandle(mHandle, isPhoneUser);
						if (devInfo != null) {
							Intent intent = new Intent(mActivity, DevInfoActivity.class);
							Bundle bundle = new Bundle();
							bundle.putString("slave_name", devInfo.getShowNickorName());
							bundle.putInt("slave_handle", devInfo.handle);
							bundle.putLong("slave_sn", devInfo.sn);
							bundle.putInt("slave_type", devInfo.sub_type);
							bundle.putBoolean("isAirPlug", true);
							intent.putExtras(bundle);
							startActivity(intent);
						} else {
							AlertToast.showAlert(mActivity, getString(R.string.sys_dev_offline));
						}
					}
				});
		if (!isInfoTitleSet) {
			tempItem.setTitleMsg(getString(R.string.dev_settings_info), null, true, false, null);
		}
		items.add(tempItem);

		// The upgrade row always closes the list.
		tempItem = obtainUpgradeItem();
		tempItem.setLastItem(true);
		items.add(tempItem);

		return items;
	}
	
	@Override
	protected void doSendCmd(int cmd, Object value, boolean sync) {
		super.doSendCmd(cmd, value, sync);
		int op;
		switch (cmd) {
		case CMD_SMART_OPEN:
			if (airPlug == null) {
				return;
			}
			// Toggles smart power-on. On success it flips the cache, then starts cell tracking, or
			// stops it only if no smart device remains.
			op = airPlug.SaAirSetSmartPowerON(!airPlug.smart_on_enable);
			if (op != 0) {
				CLib.showRSErro(getBaseContext(), op);
		    }else {
		    	airPlug.smart_on_enable = !airPlug.smart_on_enable;
		    	if (airPlug.smart_on_enable) {
			    	CellIdInfoService.startCellTrackService(getBaseContext());
				}else {
					if(!UserManager.sharedUserManager().hasSmartDev(isPhoneUser)) {
            			CellIdInfoService.stopCellTrackService();
            		}
				}
		    }
			
			if (op != 0) {
				CLib.showRSErro(getBaseContext(), op);
		    }
			break;
		case CMD_SMART_WARM:
			if (acTempCtrl == null) {
				return;
			}else if (acTempCtrl.temp_min == 0) {
				UIHelper.showSmartThermostat(mActivity, mHandle);
			} else {
				// "true" in any case gives true; any other text gives false.
				acTempCtrl.enable = Boolean.valueOf(value.toString());
				op = airPlug.setTempCtrl(mHandle, acTempCtrl);
				if (op != 0) {
					CLib.showRSErro(getBaseContext(), op);
			    }
			}
			break;
		case CMD_SMART_SLEEP:
			if (airPlug == null) {
				return;
			}
			// The cached flag changes only after the device call returns 0.
			boolean smartSleep = Boolean.valueOf(value.toString());
			op = airPlug.SaAirSetSmartSleep(smartSleep);
			if (op != 0) {
				CLib.showRSErro(getBaseContext(), op);
			} else {
				airPlug.smart_sleep_enable = smartSleep;
			}
			break;
		case CMD_SMART_CHILD_LOCK:
			// Matches the label back to a level: "all" gives 1, "power" gives 2, and any other
			// text gives 0.
			byte child_lock_stat = 1;
			if (getString(R.string.childlock_desp_short_all).equalsIgnoreCase(value.toString())) {
				child_lock_stat = 1;
			}else if(getString(R.string.childlock_desp_short_power).equalsIgnoreCase(value.toString())) {
				child_lock_stat = 2;
			}else {
				child_lock_stat = 0;
			}
			op = airPlug.SetChildLockStat(child_lock_stat);
			if (op != 0) {
            	CLib.showRSErro(getBaseContext(), op);
            } else {
				airPlug.child_lock_value = child_lock_stat;
			}
			break;
		case CMD_SMART_LED:
			int enable = 1;
			// Same label-to-number mapping for LED mode; the cached air_led_smart_on_off is not
			// updated here.
			if(getString(R.string.v3_led_mode_on).equalsIgnoreCase(value.toString())) {
				enable = 1;
			}else if (getString(R.string.v3_led_mode_smart).equalsIgnoreCase(value.toString())){
				enable = 2;
			}else {
				enable = 0;
			}
			if (airPlug == null) {
				return;
			}
			op = airPlug.SaAirCtrlLedPower(enable);
			if (op != 0) {
            	CLib.showRSErro(getBaseContext(), op);
            }
			break;
		case CMD_SMART_PUSH:
			// Sets the flag, then calls setMsgConfig before the config object is sent.
			airPlug.msg_config.onoff = Boolean.valueOf(value.toString());
			airPlug.msg_config.setMsgConfig();
			CLib.ClSaSetAirMsgConfig(mHandle, airPlug.msg_config);
			break;
		case CMD_SMART_CURVE:
			// Without curve data the editor opens. Otherwise the first curve's cached enable is
			// flipped, ignoring value, and the whole curve is sent.
			if (airPlug == null || airPlug.tempCurve == null || airPlug.tempCurve.length <= 0 || airPlug.tempCurve[0].curves == null 
					|| airPlug.tempCurve[0].curves.length <= 0) {
				UIHelper.showTemperCurve(mActivity, mHandle);
			} else {
				AcTempCurve curve = airPlug.tempCurve[0];
				curve.enable = !curve.enable;
				int rs = AirPlug.AcCtrTempCurve(mHandle, curve);
				if (rs != 0) {
					CLib.showRSErro(getBaseContext(), rs);
				}
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onStart() {
		// Requests a refresh each time the activity starts, including on return from the screens
		// opened here.
		super.onStart();
		cmdHandler.doRefreshNow();
	}
}
