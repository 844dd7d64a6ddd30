/*
 * Shows the static notify-device layout as a child of the match screen's status area; it holds no
 * state and runs no animation.
 */
package com.galmevo.commonaircon.ui.match;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galmevo.commonaircon.R;

public class NotifyDevFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.cmac_fragment_notify_dev, container, false);

        return rootView;
    }
}
