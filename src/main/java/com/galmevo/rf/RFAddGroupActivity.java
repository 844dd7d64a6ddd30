package com.galmevo.rf;

import android.content.Intent;
import android.os.Bundle;

import com.galmevo.airplug.R;
import com.galmevo.linkage.label.LightGroupDevSelectActivity;

/**
 * 创建分组页面: opened with an {@link RFAddGroup} (extra "rfAddGroup"). It is the light-group
 * device selection of that gateway, for a new group: the lights picked here go on to the naming
 * page, which makes the group.
 */
public class RFAddGroupActivity extends LightGroupDevSelectActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The selection page reads its gateway and group from these extras.
		Intent intent = getIntent();
		RFAddGroup addGroup = (RFAddGroup) intent.getSerializableExtra("rfAddGroup");
		if (addGroup != null) {
			intent.putExtra("model", 4);
			intent.putExtra("handle", addGroup.handle);
			intent.putExtra("groupId", (int) addGroup.group_id);
			// No name: the page makes a new group.
			intent.putExtra("groupName", "");
			intent.putExtra("title", getString(R.string.label_select_device));
		}
		super.onCreate(savedInstanceState);
	}
}
