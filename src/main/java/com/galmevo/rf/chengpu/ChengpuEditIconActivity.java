/*
 * Lets the user choose an icon for one panel key. The current icon name and the key id arrive as
 * the "keyIcon" and "keyId" extras. IconAdapter shows every entry of CpScenePanel.iconsId with the
 * current one shaded, and a tap returns the name in iconsName at that position, with the same key
 * id, then finishes. The grid reuses the key-grid layouts with the name text hidden, and it reads
 * iconsName and iconsId as parallel arrays.
 */
package com.galmevo.rf.chengpu;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.ixnezo.clib.CpScenePanel;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;

/**
 * Picks the icon of one scene panel key among the panel's icons. The pick goes back to the edit
 * page as "keyIcon" (the icon's name) with the key's "keyId", under result code 0, which that
 * page reads.
 */
public class ChengpuEditIconActivity extends BaseActivity {
	/**
	 * Null without the extra; no cell is then marked, since equals(null) is false.
	 */
	private String mKeyIcon;
	/**
	 * -1 without the extra, and it is handed back unchanged.
	 */
	private int mKeyId = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			mKeyIcon = extras.getString("keyIcon");
			mKeyId = extras.getInt("keyId", -1);
		}
		setContentView(R.layout.page_chengpu_key_grid);
		setTitle(getString(R.string.chengpu_choose_icon));
	}

	@Override
	protected void initSubView() {
		super.initSubView();
		GridView gridView = (GridView) subFindViewById(R.id.gv_chengpu_keys);
		gridView.setAdapter(new IconAdapter());
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent data = new Intent();
				// The position indexes iconsName, while the count comes from iconsId, so iconsName
				// needs at least as many entries.
				data.putExtra("keyIcon", CpScenePanel.iconsName[position]);
				data.putExtra("keyId", mKeyId);
				// Code 0 has the same value as Activity.RESULT_CANCELED, so the caller tells a
				// pick apart by its data, not by RESULT_OK.
				setResult(0, data);
				finish();
			}
		});
	}

	private class IconAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return CpScenePanel.iconsId.length;
		}

		@Override
		public Object getItem(int position) {
			return CpScenePanel.iconsName[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_chengpu_key, parent, false);
			}
			((ImageView) convertView.findViewById(R.id.iv_chengpu_key_icon)).setImageResource(CpScenePanel.iconsId[position]);
			convertView.findViewById(R.id.tv_chengpu_key_name).setVisibility(View.GONE);
			// The key's current icon is marked.
			boolean current = CpScenePanel.iconsName[position].equals(mKeyIcon);
			// 0x33000000 is black at alpha 0x33 (about 20%); 0 is fully transparent, which clears
			// the mark from a recycled cell.
			convertView.setBackgroundColor(current ? 0x33000000 : 0);
			return convertView;
		}
	}
}
