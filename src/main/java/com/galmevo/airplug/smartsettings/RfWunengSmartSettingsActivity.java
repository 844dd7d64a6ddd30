/*
 * Shows a short settings list for an RF Wuneng device: an equipment-type entry under the
 * device-control header and, when the config allows it, a desktop shortcut. Choosing the entry
 * opens EplugChooseEquipActivity with the device handle and the entry's title, and isAddCommItems
 * returning true enables the base class's common items.
 */
package com.galmevo.airplug.smartsettings;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.ixnezo.utils.Config;
import com.galmevo.airplug.R;
import com.galmevo.airplug.smartsettings.SmartSettingsItem.OnSelectedListener;
import com.galmevo.eplug.EplugChooseEquipActivity;

import java.util.ArrayList;

public class RfWunengSmartSettingsActivity extends BaseSmartSettingsActivity {

	@Override
	protected ArrayList<SmartSettingsItem> onProvideItems() {
		ArrayList<SmartSettingsItem> items = new ArrayList<>();
		// Nothing is listed until initDefaultSlaveInfo succeeds.
		if (initDefaultSlaveInfo()) {
			// 设备控制
			SmartSettingsItem<String> eplugItem = SmartSettingsItem.buildRightMoreItem(
					getString(R.string.eplug_eq_type),
					null, null, new OnSelectedListener<String>() {

						@Override
						public void onSelected(View selectView, String itemTitle, String explainMsg) {
							Intent intent = new Intent(mActivity, EplugChooseEquipActivity.class);
							intent.putExtra("handle", mHandle);
							intent.putExtra("title", getString(R.string.eplug_eq_type));
							mActivity.startActivity(intent);
						}
					});

			// 设备控制二级标题
			eplugItem.setTitleMsg(getString(R.string.device_control), null, true, false, null);
			items.add(eplugItem);

			// 看是否要创建桌面快捷方式
			if (Config.getInstance().is_support_desk_short_cut) {
				items.add(obtainDeskShortcutItem());
			}

			// Whichever item came last, shortcut or equipment entry, closes the group.
			items.get(items.size() - 1).setLastItem(true);
		}

		return items;
	}

	@Override
	protected void obtainExtrasData(Bundle extras) {
	}

	@Override
	protected void initUIParams() {
		setTitleVisibility(false);
	}

	@Override
	protected UIType obtainUIType() {
		return UIType.SMART_EPLUG;
	}

	@Override
	protected boolean obtainDevFlag() {
		return false;
	}

	@Override
	protected boolean isAddCommItems() {
		return true;
	}
}
