/*
 * Test screen that shows the control layout with the title bar hidden.
 */
package com.galmevo.rf.InfraredMagnetic2in1;

import android.os.Bundle;

import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;

public class InfrMagnetTestActivity extends BaseActivity
{

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_infrmggnet_control);
		
		setTitleVisibility(false);
	}

	
}
