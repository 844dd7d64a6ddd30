/*
 * Backs a grid of learned remote keys. Each entry becomes a square button sized from the view
 * width and the column count, and an optional last entry with key id -1 is drawn as an "add"
 * image. Callers set the column count and view size, then call finishLayout to store an
 * application context and compute cell sizes, and supply entries through setKeyData before the
 * grid asks for views. A tap on any entry reports its key id through ClickGridListener, and a long
 * press does the same for every entry except the add entry.
 */
package com.galmevo.wukong.ui.rcpanel;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;

import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.view.button.BaseButton;
import com.galmevo.wukit.tools.system.SysUtils;
import com.galmevo.wukong.R;
import com.galmevo.wukong.data.ClibPairRcUserKey;

import java.util.ArrayList;

public class LearnGridAdapter extends BaseAdapter {
	// ----------FIELD----------
	private static final float GRID_HEIGHT_RATE = 0.9f;
	/**
	 * Button side as a fraction of cell width, so the button is smaller than its cell.
	 */
	private static final float GRID_BUTTON_RATE = 0.6f;

	private ArrayList<ClibPairRcUserKey> gridInfo = new ArrayList<ClibPairRcUserKey>();

	private ClickGridListener clickGridListener;
	private Context ctx;
	private boolean addKey = false;

	private int viewWidth = 0;
	private int viewHeight = 0;
	private int gridColum = 0;
	private int gridRow = 0;
	private float gridWidth = 0;
	private float gridHeight = 0;

	/**
	 * With width 1000 and 3 columns, integer division gives 333 before the float assignment, the
	 * height is 299.7, and a view height of 900 gives 3 rows; gridColum must be set to a non-zero
	 * value first or the division throws.
	 */
	private void calcGridSize() {
		gridWidth = viewWidth / gridColum;
		gridHeight = gridWidth * GRID_HEIGHT_RATE;
		gridRow = (int) (viewHeight / gridHeight);
	}

	/**
	 * Must run after setColum and setViewSize and before any getView, because inflation uses the
	 * stored context and cells are sized from the computed values.
	 */
	public void finishLayout(Context ctx) {
		this.ctx = ctx.getApplicationContext();
		calcGridSize();
	}

	@Override
	public int getCount() {
		return gridInfo.size();
	}

	public int getGridRow() {
		return gridRow;
	}

	@Override
	public ClibPairRcUserKey getItem(int position) {
		return gridInfo.get(position);
	}

	@Override
	public long getItemId(int position) {
		return gridInfo.get(position).getKeyId();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			// Inflated with no parent, so the container may not have layout params yet, which
			// initView handles.
			convertView = LayoutInflater.from(ctx).inflate(R.layout.wukg_self_define_key, null);
			holder = new ViewHolder();
			holder.initView(convertView, position);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Content and listeners are set again on every bind because a recycled view may have shown
		// a different entry; sizing happens only at inflation.
		holder.refreshGrid(position);
		holder.setKeyClickListener(position);
		return convertView;
	}

	public void setClickListener(ClickGridListener listener) {
		clickGridListener = listener;
	}

	public void setColum(int colum) {
		gridColum = colum;
	}

	/**
	 * Entries are appended to the current list rather than replacing it, and the add entry goes
	 * last.
	 */
	public void setKeyData(ArrayList<ClibPairRcUserKey> keys, boolean canAddKey) {
		gridInfo.addAll(keys);
		addKey = canAddKey;
		if (addKey) {
			// placeholder entry for the "add key" button
			ClibPairRcUserKey add = new ClibPairRcUserKey();
			add.mKeyId = -1;
			gridInfo.add(add);
		}
	}

	public void setViewSize(int width, int height) {
		viewWidth = width;
		viewHeight = height;
	}

	class ViewHolder {
		View bar;
		BaseButton key;

		private void initKeyView(int position) {
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) key.getLayoutParams();
			lp.width = (int) (gridWidth * GRID_BUTTON_RATE);
			lp.height = (int) (gridWidth * GRID_BUTTON_RATE);
			key.setLayoutParams(lp);
			int cl1 = ThemeManager.getColor(R.color.wukg_panel_bg);
			int cl2 = ThemeManager.getColor(R.color.comm_main);
			key.setColors(cl1, cl2);
			key.setStrok(Color.WHITE, 2);
			key.setShape(3);
		}

		private void refreshGrid(int position) {
			// The -1 id marks the add entry, which gets an image instead of a label.
			if (gridInfo.get(position).getKeyId() == -1) {
				key.setStyle(2);
				key.setImageRid(R.drawable.wukg_learn_add_btn);
			} else {
				key.setStyle(1);
				key.setTextMaxLine(2);
				int padding = SysUtils.Dimen.dp2px(ctx, 10.0f);
				key.setTextPadding(padding, 0, padding, 0);
				key.setTextColor(Color.WHITE);
				key.setText(gridInfo.get(position).getKeyName());
			}
		}

		public void initView(View view, int position) {
			key = (BaseButton) view.findViewById(R.id.panel_key);
			bar = view.findViewById(R.id.container);
			AbsListView.LayoutParams lp = (AbsListView.LayoutParams) bar.getLayoutParams();
			if (lp == null) {
				lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, (int) gridHeight);
			} else {
				lp.height = (int) gridHeight;
			}
			bar.setLayoutParams(lp);
			initKeyView(position);
		}

		public void setKeyClickListener(final int position) {
			key.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (clickGridListener != null) {
						clickGridListener.onClickGrid(gridInfo.get(position).getKeyId());
					}
				}
			});
			// Clears any long-press listener left from an earlier entry when a recycled view now
			// shows the add entry.
			if (gridInfo.get(position).getKeyId() != -1) {
				key.setOnLongClickListener(new View.OnLongClickListener() {

					@Override
					public boolean onLongClick(View v) {
						if (clickGridListener != null) {
							clickGridListener.onLongClickGrid(gridInfo.get(position).getKeyId());
						}
						// True consumes the long press, so the click listener does not also
						// fire on release.
						return true;
					}
				});
			} else {
				key.setOnLongClickListener(null);
			}
		}

	}

	public interface ClickGridListener {
		public void onClickGrid(byte keyId);
		public void onLongClickGrid(byte keyId);
	}
}
