/*
 * Shows a drop-down row for picking one lamp group of the chosen RF gateway. setSelectDev rebuilds
 * the map in the shared RfGwdLightGroup from all known groups, keeping lamp groups whose master sn
 * matches the gateway. setViewHolder lists that map's values in an inner ListView and shows the
 * group whose id is in setValue[0]. A tap on a group writes its id back into setValue[0]. If
 * setSelectDev has not run before setViewHolder, mLightGroup is null and the menu stays empty.
 */
package com.galmevo.linkage.modules;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.RFDevGroupInfo;
import com.galmevo.airplug.R;
import com.galmevo.linkage.datas.LnkgConfigItemExport;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 灯组选择行: 列出所选网关下的灯组, 选中的分组id写入setValue[0]
 */
public class ViewHolderLightGroup extends CommViewHolder {

	public RelativeLayout bar;
	public TextView txvValue;
	public ImageView viewBtn;
	public ListView listMenu;
	private boolean listIsShow = false;

	private DevInfo mSelectDev;
	private RfGwdLightGroup mLightGroup;

	public ViewHolderLightGroup(LayoutInflater inflater) {
		itemRoot = inflater.inflate(R.layout.list_item_mode_select, null);
		bar = (RelativeLayout) itemRoot.findViewById(R.id.bar);
		txvTitle = (TextView) itemRoot.findViewById(R.id.txv_title);
		txvValue = (TextView) itemRoot.findViewById(R.id.txv_value);
		viewBtn = (ImageView) itemRoot.findViewById(R.id.view_btn);
		listMenu = (ListView) itemRoot.findViewById(R.id.listView_more_menu);
		imvDown = (ImageView) itemRoot.findViewById(R.id.imv_down_direction);
		viewBottom = itemRoot.findViewById(R.id.view_bottom);
	}

	/**
	 * 所选的网关(没有选择时为null)以及该行保存的灯组
	 */
	public void setSelectDev(DevInfo selectDev, RfGwdLightGroup lightGroup) {
		// lightGroup must not be null. Its map is cleared on every call, so changing the gateway
		// drops the old groups, and a null gateway leaves the map empty.
		mSelectDev = selectDev;
		mLightGroup = lightGroup;
		if (mLightGroup.rfGroupinfo == null) {
			mLightGroup.rfGroupinfo = new HashMap<>();
		}
		mLightGroup.rfGroupinfo.clear();
		if (selectDev == null) {
			return;
		}
		List<RFDevGroupInfo> groups = RFDevGroupInfo.getAllGroupInfo();
		if (groups != null) {
			for (RFDevGroupInfo group : groups) {
				if (group.group_type == RFDevGroupInfo.RF_GPT_LAMP && group.masterDevInfo != null
						&& group.masterDevInfo.sn == selectDev.sn) {
					// Groups are keyed by group_id cast to int, so a later group with the same id
					// replaces an earlier one.
					mLightGroup.rfGroupinfo.put((int) group.group_id, group);
				}
			}
		}
	}

	private String groupName(RFDevGroupInfo group) {
		// A group without a name shows its numeric id instead.
		return group.name == null ? String.valueOf(group.group_id) : group.name;
	}

	@Override
	protected void setViewHolder(Object obj, final Context context, int groupPosition, int childPosition) {
		final LnkgConfigItemExport export = (LnkgConfigItemExport) obj;
		if (export == null) {
			return;
		}
		setCommHolderTitle(export.title);
		setImvIsShow(childPosition);
		// The map values are copied once per bind. Their order follows HashMap iteration, not
		// group id.
		final List<RFDevGroupInfo> groups = new ArrayList<>();
		if (mLightGroup != null && mLightGroup.rfGroupinfo != null) {
			groups.addAll(mLightGroup.rfGroupinfo.values());
		}
		// Creating the list here lets the click handler below call isEmpty and set without null
		// checks.
		if (export.setValue == null) {
			export.setValue = new ArrayList<>();
		}
		// If setValue is empty, there is no map, or the id is not among this gateway's groups, the
		// value text is left blank.
		RFDevGroupInfo current = export.setValue.isEmpty() || mLightGroup == null || mLightGroup.rfGroupinfo == null
				? null : mLightGroup.rfGroupinfo.get(export.setValue.get(0));
		txvValue.setText(current == null ? "" : groupName(current));
		listMenu.setAdapter(new BaseAdapter() {
			@Override
			public int getCount() {
				return groups.size();
			}

			@Override
			public Object getItem(int position) {
				return groups.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				if (convertView == null) {
					convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.modules_select_list_item_menu, null);
				}
				final RFDevGroupInfo group = groups.get(position);
				TextView txvMenu = (TextView) convertView.findViewById(R.id.txv_menu_title);
				txvMenu.setText(groupName(group));
				txvMenu.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The first pick appends; later picks overwrite index 0 and leave any
						// other entries untouched.
						if (export.setValue.isEmpty()) {
							export.setValue.add((int) group.group_id);
						} else {
							export.setValue.set(0, (int) group.group_id);
						}
						txvValue.setText(groupName(group));
						listIsShow = false;
						listMenu.setVisibility(View.GONE);
					}
				});
				return convertView;
			}
		});
		// listIsShow lives on the holder, so a recycled row keeps its open or closed state across
		// binds.
		listMenu.setVisibility(listIsShow ? View.VISIBLE : View.GONE);
		bar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Toggles the menu, but never opens it when the gateway has no lamp groups.
				listIsShow = !listIsShow && !groups.isEmpty();
				listMenu.setVisibility(listIsShow ? View.VISIBLE : View.GONE);
			}
		});
	}
}
