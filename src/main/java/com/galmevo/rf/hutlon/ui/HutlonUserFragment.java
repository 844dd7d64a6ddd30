/*
 * Shows a fixed copy of a list of lock users in a grid and passes a tapped user to the listener
 * given at construction. Each user's portrait and display name come from HtlHelper, keyed by the
 * lock's serial number and the user's picture id and index.
 */
package com.galmevo.rf.hutlon.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixnezo.clib.HtlUserManageStat;
import com.galmevo.airplug.R;
import com.galmevo.rf.hutlon.view.tools.HtlHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of the lock's users: their portraits and names, at most
 * {@link HutlonUserManageActivity#PAGE_SIZE}. A tap on a user hands it to the listener.
 */
@SuppressLint("ValidFragment")
public class HutlonUserFragment extends Fragment {
	/**
	 * A copy of the caller's list, so later changes to that list do not reach the grid.
	 */
	private List<HtlUserManageStat> mUsers = new ArrayList<HtlUserManageStat>();
	private long mSn = 0;
	private OnUserSelectedListener mListener = null;

	public interface OnUserSelectedListener {
		void onSelected(HtlUserManageStat user);
	}

	public HutlonUserFragment() {
		super();
	}

	public HutlonUserFragment(List<HtlUserManageStat> users, long sn, OnUserSelectedListener listener) {
		super();
		// A null list gives an empty grid.
		if (users != null) {
			mUsers.addAll(users);
		}
		mSn = sn;
		mListener = listener;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_hutlon_users, container, false);
		GridView gridView = (GridView) v.findViewById(R.id.gv_hutlon_users);
		// A new adapter is made each time the view is created. It reads mUsers, which is never
		// changed after construction.
		gridView.setAdapter(new UserAdapter());
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Without a listener, taps on a user do nothing.
				if (mListener != null) {
					mListener.onSelected(mUsers.get(position));
				}
			}
		});
		return v;
	}

	private class UserAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return mUsers.size();
		}

		@Override
		public Object getItem(int position) {
			return mUsers.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The position serves as the id; mUsers never changes, so positions stay stable.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_hutlon_user, parent, false);
			}
			HtlUserManageStat user = mUsers.get(position);
			ImageView icon = (ImageView) convertView.findViewById(R.id.iv_hutlon_user_icon);
			TextView name = (TextView) convertView.findViewById(R.id.tv_hutlon_user_name);
			HtlHelper.setUserProtrait(parent.getContext(), mSn, user.pic_id, user.index, icon);
			name.setText(HtlHelper.getUserShowName(parent.getContext(), user));
			return convertView;
		}
	}
}
