package com.galmevo.rf.freedompaster;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galmevo.airplug.R;

/**
 * A simple {@link Fragment} subclass.
 */
public class NotifyDevFragment extends Fragment
{

	/**
	 * Fragments need a public no-argument constructor so the system can recreate them after a
	 * configuration change.
	 */
	public NotifyDevFragment()
	{
		// Required empty public constructor
	}

	@Override
	public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState )
	{
		// Inflate the layout for this fragment
		return inflater.inflate( R.layout.fragment_notify_dev, container, false );
	}

}
