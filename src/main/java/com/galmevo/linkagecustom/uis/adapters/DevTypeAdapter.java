/*
 * Fills a grid with one cell per LnkgCustomManifestDeviceExport, showing its icon and show_name.
 * getView reuses cells through GridViewHolder tags. Clicks go to the OnGridItemClickListener given
 * through setGridItemClickListener; that field is read when the click happens, not when the cell
 * is bound.
 */
package com.galmevo.linkagecustom.uis.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixnezo.utils.BitmapUtils;
import com.galmevo.airplug.R;
import com.galmevo.linkagecustom.datas.LnkgCustomManifestDeviceExport;

import java.util.List;

/**
 * 用于编辑(修改或者添加联动规则页面)的GridView的Adapter
 */
public class DevTypeAdapter extends BaseAdapter {

	private List<LnkgCustomManifestDeviceExport> mDevices;
	private final LayoutInflater mInflater;
	private final Context mContext;
	private BitmapUtils bitmapUtils = null;
	private OnGridItemClickListener mClickListener = null;
	
	public DevTypeAdapter(Context context, List<LnkgCustomManifestDeviceExport> devices) {
		this.mContext = context;
		this.mInflater = LayoutInflater.from(this.mContext);
		this.mDevices = devices;
		bitmapUtils = BitmapUtils.getInstance(context);
	}

	@Override
	public int getCount() {
		// A null device list counts as empty.
		return mDevices == null ? 0 : mDevices.size();
	}

	@Override
	public Object getItem(int pos) {
		return mDevices.get(pos);
	}

	@Override
	public long getItemId(int position) {
		// Item ids are simply positions.
		return position;
	}

	@Override
	public View getView(final int pos, View convertView, ViewGroup parent) {
		GridViewHolder holder = null;
		// The holder is built only for new views and is recovered from the tag on reuse.
		if (convertView == null) {
			holder = new GridViewHolder();
			convertView = mInflater.inflate(R.layout.cuslink_grid_item, null);
			holder.mItem = convertView;
			holder.mImg = (ImageView) convertView.findViewById(R.id.img_dev);
			holder.mTxtDevType = (TextView) convertView
					.findViewById(R.id.txt_dev_typename);
			convertView.setTag(holder);
		} else {
			holder = (GridViewHolder) convertView.getTag();
		}
		final LnkgCustomManifestDeviceExport maniDev = mDevices.get(pos);
		// A null device leaves the recycled cell's previous content and listener.
		if(maniDev != null) {
			// A missing icon or name clears the old value so that recycled cells show nothing
			// stale.
			if (!TextUtils.isEmpty(maniDev.icon)) {
				bitmapUtils.display(holder.mImg, maniDev.icon);
			} else {
				holder.mImg.setImageDrawable(null);
			}
			if (!TextUtils.isEmpty(maniDev.show_name)) {
				holder.mTxtDevType.setText(String.valueOf(maniDev.show_name));
			} else {
				holder.mTxtDevType.setText("");
			}
			// Each bind captures this device and position; mClickListener is looked up at click
			// time.
			holder.mItem.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mClickListener.onItemClick(maniDev, pos);
				}
			});
		}
		return convertView;
	}

	public class GridViewHolder {
		public View mItem;
		public ImageView mImg;
		public TextView mTxtDevType;
	}
	
	public void setGridItemClickListener(OnGridItemClickListener listener) {
		this.mClickListener = listener;
	}
	
	/**
	 * Receives the clicked device and its grid position.
	 */
	public interface OnGridItemClickListener {
		public void onItemClick(LnkgCustomManifestDeviceExport maniDev, int position);
	}
}
