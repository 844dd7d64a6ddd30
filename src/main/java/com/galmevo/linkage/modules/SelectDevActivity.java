/*
 * Lets the user pick the devices, gateway light groups or labelled device sets that a linkage
 * module acts on. Choices are written straight into the LnkgModuleConfigExport object taken from
 * SetModulesTrigerActivity. refreshGroupData reads that config to choose a mode and rebuilds two
 * parallel lists, groupData and devChildeData, which ListItemAdapter renders as an expandable
 * list. Each row or checkbox click edits selectDevcieSn or the gateway group exports in the shared
 * config and then rebuilds, so on-screen selection is re-derived from the config. onCreate must
 * fill the lists before initListView expands the groups.
 */
package com.galmevo.linkage.modules;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.RFDevGroupInfo;
import com.ixnezo.clib.RFDevGwInfo;
import com.ixnezo.clib.Slave;
import com.ixnezo.clib.UserInfo;
import com.ixnezo.common.UserManager;
import com.ixnezo.devtype.ShareData;
import com.ixnezo.devtype.WuDev;
import com.ixnezo.utils.BitmapUtils;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.linkage.datas.LinkageManager;
import com.galmevo.linkage.datas.LnkgGwGroup;
import com.galmevo.linkage.datas.LnkgGwGroupExport;
import com.galmevo.linkage.datas.LnkgLabelExport;
import com.galmevo.linkage.datas.LnkgModuleConfigExport;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class SelectDevActivity extends BaseActivity {
	/**
	 * Group rows in display order; entry i pairs with devChildeData entry i, and refreshGroupData
	 * clears and refills both lists together.
	 */
	private ArrayList<GroupInfo> groupData;
	/**
	 * Child rows per group; plain device groups get an empty list rather than null, so the index
	 * pairing with groupData holds.
	 */
	private ArrayList<ArrayList<ChildInfo>> devChildeData;
	private ListItemAdapter listAdapter;
	private AnimatedExpandableListView listDev;
    private BitmapUtils bitmapUtil;
    private Bundle Extras;
    /**
     * Set from the is_if_dev extra; when true, getAllDevByType keeps only sub-devices that pass
     * isSupportLa.
     */
    private boolean isIfDev;
    // 光组数据处理所需要的字段
    private boolean isLightGroup = false;
    // 标签数据处理所需要的字段
    private boolean isLabel = false;
    // 单选框
    private boolean isSignal = false;
    /**
     * Set from the img_path extra, so it becomes null when extras exist without that key; readers
     * check both null and empty.
     */
    private String imgPaths = ""; // 设备的默认图标路径
    
    /**
     * Rows change selectDevcieSn and group on this object in place, so the edits land in the
     * object the other activity references.
     */
    public LnkgModuleConfigExport lnkgModuleConfigExport; // 与 SetModulesTrigerActivity 共用的配置
    
    /**
     * Child counts and lookups index devChildeData by group position, so it must stay the same
     * length as groupData.
     */
    class ListItemAdapter extends AnimatedExpandableListView.AnimatedExpandableListAdapter
    {
    	/**
    	 * One layout serves both group and child rows; the holder is kept as the row view's tag
    	 * for reuse.
    	 */
    	class ViewHolder
    	{
    		public RelativeLayout viewTop;
    		public RelativeLayout rlAllSelect;
    		public RelativeLayout rlSelect;
    		public ImageView imvAllSelect;
    		public TextView txvDevName;
    		public ImageView imvIsSelect;
    		public ImageView imvDown;
    		public View itemRoot;
    		
    		public ViewHolder(LayoutInflater inflater)
    		{
    			itemRoot = inflater.inflate(R.layout.listview_style_linkage_select_dev, null);
    			viewTop = (RelativeLayout)itemRoot.findViewById(R.id.view_top);
            	rlAllSelect = (RelativeLayout)itemRoot.findViewById(R.id.rl_dev_select);
            	rlSelect = (RelativeLayout)itemRoot.findViewById(R.id.rel_dev);
        		imvAllSelect = (ImageView) itemRoot.findViewById(R.id.imv_dev_icon);
        		txvDevName = (TextView) itemRoot.findViewById(R.id.txv_dev_name);
        		imvIsSelect = (ImageView) itemRoot.findViewById(R.id.img_is_select);
        		imvDown = (ImageView) itemRoot.findViewById(R.id.view_down);
            }
    		
    		/**
    		 * Called on every child bind, so a reused row acts on the ChildInfo it currently
    		 * shows.
    		 */
    		public void setChildOnclick(final ChildInfo childInfo) {
    			itemRoot.setOnClickListener(new View.OnClickListener() {
    				
    				@Override
    				public void onClick(View v) {
    					// A row without a device ignores the tap entirely, not even toggling.
    					if (childInfo != null && childInfo.dev != null) {
    						// Flipped first; the branches below read the new value to decide
    						// between add and remove.
    						childInfo.isSelect = !childInfo.isSelect;
    						if (childInfo.type == ChildInfo.TYPE_DEV) {
    							if (lnkgModuleConfigExport.selectDevcieSn == null) {
    								lnkgModuleConfigExport.selectDevcieSn = new ArrayList<Long>();
    							}
    							// Single mode keeps at most one serial: clear, then re-add only if
    							// now selected, so deselecting leaves the list empty.
    							if (isSignal) { // 单选处理
    								lnkgModuleConfigExport.selectDevcieSn.clear();
    								if (childInfo.isSelect) {
    									lnkgModuleConfigExport.selectDevcieSn.add(childInfo.dev.sn);
    								}
    							} else { // 多选
    								if (childInfo.isSelect) {
    									lnkgModuleConfigExport.selectDevcieSn.add(childInfo.dev.sn);
    								} else {
    									// The list holds Long, so the serial is boxed and one
    									// matching occurrence is removed by value.
    									lnkgModuleConfigExport.selectDevcieSn.remove(childInfo.dev.sn);
    								}
    							}
    						} else { // 其他
    							// Light-group child: the export is looked up by the child's
    							// dev.sn, so it matches the one refreshGroupData used only when
    							// that equals the gateway sn. Without a break, the last match
    							// wins.
    							LnkgGwGroupExport lnkgGwGroupExport = null;
    							for (LnkgGwGroupExport gwExport : lnkgModuleConfigExport.group) {
        							if (gwExport.gwsn == childInfo.dev.sn) {
        								lnkgGwGroupExport = gwExport;
        							}
        						}
    							
    							// Selecting creates a one-entry export for an unseen gateway, or
    							// appends this group_id to the existing export.
    							if (childInfo.isSelect) {
    								if (lnkgGwGroupExport == null) {
    									LnkgGwGroup lnkgGwGroup = new LnkgGwGroup();
    									lnkgGwGroup.gwsn = childInfo.dev.sn;
    									lnkgGwGroup.gid = new ArrayList<>();
                                        lnkgGwGroup.gid.add(Integer.valueOf(childInfo.dev.group_id));
                                        LnkgGwGroupExport lnkgGwGroupExport2 = new LnkgGwGroupExport(lnkgGwGroup);
                                        lnkgModuleConfigExport.group.add(lnkgGwGroupExport2);
    								} else {
    									if (lnkgGwGroupExport.gid == null) {
    										lnkgGwGroupExport.gid = new ArrayList<>();
                                            lnkgGwGroupExport.gid.add(Integer.valueOf(childInfo.dev.group_id));
                                        } else {
                                        	lnkgGwGroupExport.gid.add(Integer.valueOf(childInfo.dev.group_id));
                                        }
    								}
    							} else {
    								// Example: gid [3] minus 3 leaves [], so the whole gateway
    								// export is dropped. An id that is absent is left alone.
    								if (lnkgGwGroupExport != null && lnkgGwGroupExport.gid != null
    		                                && lnkgGwGroupExport.gid.contains((int)childInfo.dev.group_id)) {
    									// Boxing makes this remove(Object); passing the plain int
    									// would call remove(int index) and remove by position
    									// instead.
    									lnkgGwGroupExport.gid.remove(new Integer((int)childInfo.dev.group_id));
    									if (lnkgGwGroupExport.gid.size() <= 0) {
    										lnkgModuleConfigExport.group.remove(lnkgGwGroupExport);
                                        }
    		                        }
                                }
    						}
    						// Rebuilds rows from the updated config and notifies the adapter, so
    						// all marks and group states are recomputed.
    						refreshGroupData();
    					}
    				}
    			});
    		}
    		
    		/**
    		 * childInfos is the list object held in devChildeData, or null, so the flag changes
    		 * below are seen by the adapter until the rebuild.
    		 */
    		public void setGroupOnclick(final GroupInfo groupInfo, final ArrayList<ChildInfo> childInfos) {
    			imvIsSelect.setOnClickListener(new View.OnClickListener() {
    				
    				@Override
    				public void onClick(View v) {
    					if (groupInfo != null) {
    						// NONE becomes ALL; ALL and SECTION both become NONE, so a partly
    						// selected group is cleared on the first tap.
    						if (groupInfo.isSelect == GroupInfo.SELECT_NONE) {
    							groupInfo.isSelect = GroupInfo.SELECT_ALL;
							} else {
								groupInfo.isSelect = GroupInfo.SELECT_NONE;
							}
    						if (childInfos != null && childInfos.size() > 0) {
    							for (int i = 0; i < childInfos.size(); i++) {
    								childInfos.get(i).isSelect = groupInfo.isSelect == GroupInfo.SELECT_NONE ? false : true;
								}
    						}
    						
    						// Plain device group: the same single and multi handling as a device
    						// child, applied to the group's own device.
    						if (groupInfo.type == GroupInfo.TYPE_DEV) { // 设备类型
    							// Returns before refreshGroupData, leaving the flags flipped above
    							// without a rebuild.
    							if (groupInfo.dev == null) return;
    							if (lnkgModuleConfigExport.selectDevcieSn == null) {
    								lnkgModuleConfigExport.selectDevcieSn = new ArrayList<Long>();
    							}
    							if (isSignal) { // 单选处理
    								lnkgModuleConfigExport.selectDevcieSn.clear();
    								if (groupInfo.isSelect != GroupInfo.SELECT_NONE) {
    									lnkgModuleConfigExport.selectDevcieSn.add(groupInfo.dev.sn);
    								}
    							} else { // 多选
    								if (groupInfo.isSelect != GroupInfo.SELECT_NONE) {
    									lnkgModuleConfigExport.selectDevcieSn.add(groupInfo.dev.sn);
    								} else {
    									lnkgModuleConfigExport.selectDevcieSn.remove(groupInfo.dev.sn);
    								}
    							}
							} else if (groupInfo.type == GroupInfo.TYPE_GWD) { // 光组设备
								// Gateway group: selecting writes every child's group_id,
								// deselecting removes the gateway's whole export.
								if (groupInfo.dev == null) return;
								LnkgGwGroupExport lnkgGwGroupExport = null;
								for (LnkgGwGroupExport gwExport : lnkgModuleConfigExport.group) {
        							if (gwExport.gwsn == groupInfo.dev.sn) {
        								lnkgGwGroupExport = gwExport;
        							}
        						}
								if (groupInfo.isSelect != GroupInfo.SELECT_NONE) {
									if (lnkgGwGroupExport == null) {
										LnkgGwGroup lnkgGwGroup = new LnkgGwGroup();
										lnkgGwGroup.gwsn = groupInfo.dev.sn;
										lnkgGwGroup.gid = new ArrayList<>();
										// Example: children with group_id 1 and 4 produce a new
										// export with gid [1, 4].
										if (childInfos != null && childInfos.size() > 0) {
											for (int i = 0; i < childInfos.size(); i++) {
												lnkgGwGroup.gid.add(Integer.valueOf(childInfos.get(i).dev.group_id));
											}
										}
		                                LnkgGwGroupExport lnkgGwGroupExport2 = new LnkgGwGroupExport(lnkgGwGroup);
		                                lnkgModuleConfigExport.group.add(lnkgGwGroupExport2);
									} else {
										if (lnkgGwGroupExport.gid == null) {
											lnkgGwGroupExport.gid = new ArrayList<>();
											if (childInfos != null && childInfos.size() > 0) {
												// This loop also stops at the first null child or
												// child without a device.
												for (int i = 0; i < childInfos.size() && childInfos.get(i) != null
														&& childInfos.get(i).dev != null; i++) {
													lnkgGwGroupExport.gid.add(Integer.valueOf(childInfos.get(i).dev.group_id));
												}
											}
	                                    } else {
	                                    	// Every child id is appended, including ids already
	                                    	// present in gid.
	                                    	if (childInfos != null && childInfos.size() > 0) {
												for (int i = 0; i < childInfos.size(); i++) {
													lnkgGwGroupExport.gid.add(Integer.valueOf(childInfos.get(i).dev.group_id));
												}
											}
	                                    }
									}
								} else {
									// Drops the export entirely, not only these children's ids.
									if (lnkgGwGroupExport != null) {
	                                    lnkgModuleConfigExport.group.remove(lnkgGwGroupExport);
	                                }
								}
							} else { // 标签类型
								if (lnkgModuleConfigExport.selectDevcieSn == null) {
									lnkgModuleConfigExport.selectDevcieSn = new ArrayList<Long>();
								}
								// Labels change selectDevcieSn only in multi mode; in single mode
								// getGroupView hides the label checkbox.
								if (!isSignal) { // 多选才处理
									if (groupInfo.isSelect != GroupInfo.SELECT_NONE) {
										if (childInfos != null && childInfos.size() > 0) {
											for (int i = 0; i < childInfos.size(); i++) {
												// Adds each member's serial; a device under several
												// labels can be added once per label tap.
												lnkgModuleConfigExport.selectDevcieSn.add(childInfos.get(i).dev.sn);
											}
										}
									} else {
										if (childInfos != null && childInfos.size() > 0) {
											for (int i = 0; i < childInfos.size(); i++) {
												lnkgModuleConfigExport.selectDevcieSn.remove(childInfos.get(i).dev.sn);
											}
										}
									}
								}
							}
    						// Recomputes rows so the group state follows the children again.
    						refreshGroupData();
    					}
    				}
    			});
    		}
    	}

		@Override
		public int getGroupCount() {
			return groupData != null ? groupData.size() : 0;
		}

		@Override
		public int getRealChildrenCount(int groupPosition) {
			// Indexes devChildeData directly, relying on its pairing with groupData; plain device
			// groups give 0 through their empty list.
			List<ChildInfo> list = devChildeData.get(groupPosition);
			return list != null ? list.size() : 0;
		}

		@Override
		public Object getGroup(int groupPosition) {
			// Null only when groupData is empty; a position out of range still throws.
			return groupData != null && groupData.size() > 0 ? groupData.get(groupPosition) : null;
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			List<ChildInfo> list = devChildeData.get(groupPosition);
			return list != null && list.size() > 0 ? list.get(childPosition) : null;
		}

		@Override
		public long getGroupId(int groupPosition) {
			// Ids are positions, which is why hasStableIds returns false.
			return groupPosition;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		/**
		 * Child rows reuse the group layout with extra indent. The icon is the light-group
		 * drawable, else the img_path image, else the device-type icon.
		 */
		@Override
		public View getRealChildView(final int groupPosition, final int childPosition,
				boolean isLastChild, View arg2, ViewGroup parent) {
			final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            ViewHolder vh;
            final ChildInfo childInfo = (ChildInfo)getChild(groupPosition, childPosition);
            
            if (arg2 == null) {
                vh = new ViewHolder(inflater);
                arg2 = vh.itemRoot;
                arg2.setTag(vh);
            } else {
                vh = (ViewHolder) arg2.getTag();
            }
            // Example: if this dimension is 48px, children after the first get 24px left padding
            // on the top strip, and every child is indented 48px.
            int padding_left = parent.getContext().getResources().getDimensionPixelSize(R.dimen.bsvw_control_height_default);
            if (childPosition != 0) {
            	vh.viewTop.setPadding(padding_left/2, 0, 0, 0);
            } else {
            	vh.viewTop.setPadding(0, 0, 0, 0);
            }
            vh.rlAllSelect.setPadding(padding_left, 0, 0, 0);
            vh.rlSelect.setBackgroundDrawable(null);
            // Child rows use the plain list selector, whereas group rows set
            // selector_label_dev_group_bg on the same view.
            vh.rlAllSelect.setBackgroundResource(R.drawable.air_plug_selector_normal_list);
            vh.imvAllSelect.setColorFilter(getResources().getColor(R.color.main_blue));
            if (childInfo.type == ChildInfo.TYPE_LIGHT_GROUP) {
            	vh.imvAllSelect.setImageResource(R.drawable.ic_linkage_light_group);
			} else {
				if (imgPaths != null && !imgPaths.isEmpty()) {
					bitmapUtil.display(vh.imvAllSelect, imgPaths);
				} else {
					vh.imvAllSelect.setImageResource(ShareData.getDevTypeCallback().getDevIconNewRid(childInfo.dev));
				}
			}
            // Reflects the flag refreshGroupData derived from the config.
            if (childInfo.isSelect) {
    			vh.imvIsSelect.setImageResource(R.drawable.img_group_dev_select);
    		} else {
    			vh.imvIsSelect.setImageResource(R.drawable.img_group_dev_unselect);
    		}
    		vh.txvDevName.setText(WuDev.getWuDevName(childInfo.dev));
    		
    		// The listener is set on the whole row, so tapping anywhere on a child toggles it.
    		vh.setChildOnclick(childInfo);
            return arg2;
		}

		/**
		 * Group rows show the label or device name, an arrow tinted by expansion, and a checkbox
		 * whose state is derived from the children.
		 */
		@Override
		public View getGroupView(int groupPosition, boolean isExpanded, View arg2,
				ViewGroup parent) {
			final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            final GroupInfo groupInfo = (GroupInfo)getGroup(groupPosition);
            ViewHolder vh;
            
            if (arg2 == null) {
                vh = new ViewHolder(inflater);
                arg2 = vh.itemRoot;
                arg2.setTag(vh);
            } else {
                vh = (ViewHolder) arg2.getTag();
            }
    		
    		if (groupInfo != null) {
    			if (groupInfo.type == GroupInfo.TYPE_LABEL) { // 标签
    				if (groupInfo.labelExport != null) {
    					vh.txvDevName.setText(groupInfo.labelExport.name);
    				}
				} else {
					vh.txvDevName.setText(WuDev.getWuDevName(groupInfo.dev));
				}
    			
    			vh.rlAllSelect.setBackgroundResource(R.drawable.selector_label_dev_group_bg);
    	        vh.imvDown.setVisibility(android.view.View.VISIBLE);
    			// The highlighted tint needs both expansion and at least one child, so childless
    			// device groups keep the label_icon_color tint.
    			if (isExpanded && getChildrenCount(groupPosition) > 0) {
    				vh.imvDown.setColorFilter(parent.getResources().getColor(R.color.main_color));
    			} else {
    				vh.imvDown.setColorFilter(parent.getResources().getColor(R.color.label_icon_color));
                }
    			// Tapping the row body only expands or collapses; selection is on the checkbox
    			// image.
    			vh.rlAllSelect.setOnClickListener(new View.OnClickListener() {
    				
    				@Override
    				public void onClick(View v) {
    					if (listDev.isGroupExpanded(groupPosition)) {
    						listDev.collapseGroup(groupPosition);
						} else {
							listDev.expandGroup(groupPosition);
						}
    				}
    			});
    			// 判断选中状态
    			ArrayList<ChildInfo> childInfos = null;
    			// Guarded lookup, so a missing child list counts as no children.
    			if (devChildeData != null && devChildeData.size() > groupPosition) {
    				childInfos = devChildeData.get(groupPosition);
				}
    			// Example: 3 of 3 selected gives SELECT_ALL, 1 of 3 gives SELECT_SECTION, and 0 of
    			// 3 leaves isSelect as is, which after a rebuild is SELECT_NONE. Childless groups
    			// keep the value refreshGroupData set.
    			if (childInfos != null && childInfos.size() > 0) {
    				int tmpSelectNum = 0;
    				for (int i = 0; i < childInfos.size(); i++) {
    					if (childInfos.get(i).isSelect) {
    						tmpSelectNum++;
						}
					}
    				if (tmpSelectNum == childInfos.size()) {
    					groupInfo.isSelect = GroupInfo.SELECT_ALL;
                    } else {
                        if (tmpSelectNum > 0 && tmpSelectNum < childInfos.size()) {
                        	groupInfo.isSelect = GroupInfo.SELECT_SECTION;
                        }
                    }
				}
    			vh.imvAllSelect.setColorFilter(getResources().getColor(R.color.white));
    			if (groupInfo.isSelect == GroupInfo.SELECT_ALL) {
    				vh.imvIsSelect.setImageResource(R.drawable.img_group_dev_select);
    				vh.imvIsSelect.clearColorFilter();
    			} else if (groupInfo.isSelect == GroupInfo.SELECT_SECTION) {
    				vh.imvIsSelect.setImageResource(R.drawable.img_group_dev_select);
    				vh.imvIsSelect.setColorFilter(getResources().getColor(R.color.white_50));
    			} else if (groupInfo.isSelect == GroupInfo.SELECT_NONE) {
    				vh.imvIsSelect.setImageResource(R.drawable.img_group_dev_unselect);
    				vh.imvIsSelect.clearColorFilter();
    			}
    			vh.imvIsSelect.setVisibility(android.view.View.VISIBLE);
    			if (groupInfo.type == GroupInfo.TYPE_LABEL) { // 标签图标
    				vh.imvAllSelect.setImageResource(R.drawable.tab_label);
    				// Hidden in single mode, matching setGroupOnclick, which leaves selectDevcieSn
    				// unchanged for labels then.
    				if (isSignal) {
    					vh.imvIsSelect.setVisibility(android.view.View.GONE);
                    }
				} else if (groupInfo.type == GroupInfo.TYPE_GWD) { // 设备图标
					int devIconNewRid = ShareData.getDevTypeCallback().getDevIconNewRid(groupInfo.dev);
					vh.imvAllSelect.setImageResource(devIconNewRid);
				} else {
					if (imgPaths != null && !imgPaths.isEmpty()) {
						bitmapUtil.display(vh.imvAllSelect, imgPaths);
					} else {
						vh.imvAllSelect.setImageResource(ShareData.getDevTypeCallback().getDevIconNewRid(groupInfo.dev));
					}
                }
    			
    			// Binds on each call with the current group and its child list.
    			vh.setGroupOnclick(groupInfo, childInfos);
    		}
            return arg2;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}
    }
    
    /**
     * A row under a group: a gateway's light group or a device inside a label. isSelect is rebuilt
     * from the config on each refresh.
     */
    class ChildInfo {
    	public static final int TYPE_LIGHT_GROUP = 1; // 灯组设备
    	public static final int TYPE_DEV = 2; // 可控设备
        public boolean isSelect = false;
        public int type;
        public DevInfo dev;
    }
    
    /**
     * A top-level row: dev is set for gateway and plain device groups, labelExport only for label
     * groups. isSelect holds one of the SELECT_ values.
     */
    class GroupInfo {
        public static final int SELECT_NONE = 0;
        public static final int SELECT_SECTION = 1;
        public static final int SELECT_ALL = 2;
        
        public static final int TYPE_GWD = 1; // 灯组所在网关设备
        public static final int TYPE_LABEL = 2; // 标签
        public static final int TYPE_DEV = 3; // 可传感设备
        public int isSelect = SELECT_NONE;
        public DevInfo dev;
        public int type;
        public LnkgLabelExport labelExport;
    }
    
    /**
     * isLabelDev is set in refreshGroupData when the device belongs to any label, which keeps it
     * out of the standalone device groups.
     */
    class LabelDevInfo {
    	public boolean isLabelDev = false; // 默认不是标签设备，而是可传感设备
    	public DevInfo dev;
    }

    /**
     * Reads the extras and the shared config; runs once from onCreate, before any rebuild.
     */
    private void getIntentData() {
        Extras = getIntent().getExtras();
		if (Extras != null) {
			imgPaths = Extras.getString("img_path");
			isIfDev = Extras.getBoolean("is_if_dev", false);
		}
		// Copies the reference held by SetModulesTrigerActivity; if that is null, refreshGroupData
		// only clears the lists.
		lnkgModuleConfigExport = SetModulesTrigerActivity.lnkgModuleConfigExport;
    }
    
    // 获取虚拟子设备列表
   private ArrayList<DevInfo> getAllDevInfoVirtual() {
       // Never returns null: empty when UserManager gives null, otherwise each device followed
       // directly by the virtual devices built from its slaves.
       ArrayList<DevInfo> devList = null;
       devList = new ArrayList<>();
       DevInfo tblDev;
       int i, n;

       ArrayList<DevInfo> allDevs = UserManager.getAllDevInfo(false);
       if (allDevs != null) {
           n = allDevs.size();
           Log.Activity.e("xxxxddddd------dev_num = " + n);
           for (i = 0; i < n; i++) {
               tblDev = allDevs.get(i);
               devList.add(tblDev);
               // 添加子设备
               if (tblDev.num_slave > 0) {
            	   Log.Activity.e("xxxxddddd------rf num_slave = " + tblDev.num_slave);
               }
               // Casts objs[j] to Slave for every j below num_slave, so objs must hold that many
               // Slave entries.
               for (int j = 0; j < tblDev.num_slave; j++) {
                   devList.add(tblDev.buildRFSlaveVirtualLkDev((Slave) tblDev.objs[j]));
               }
           }
           Log.Activity.e("xxxxddddd------devList = " + devList.size());
       }
       return devList;
   }
   
   /**
    * Like getAllDevInfoVirtual but wraps each device in LabelDevInfo; masters are always kept, and
    * a built sub-device only when its obj_status is neither 0 nor 1.
    */
   private ArrayList<LabelDevInfo> getTestData() {
	   ArrayList<LabelDevInfo> labelDevs = new ArrayList<>();
       ArrayList<DevInfo> devList = UserManager.getAllDevInfo(false);
       if (devList != null) {
           Log.Activity.e("xxxxddddd------dev_num = " + devList.size());
           for (DevInfo devInfo : devList) {
        	   LabelDevInfo labelDevInfo = new LabelDevInfo();
        	   labelDevInfo.dev = devInfo;
        	   labelDevs.add(labelDevInfo);
        	   for (int j = 0; j < devInfo.num_slave; j++) {
        		   DevInfo buildRFSlaveVirtualLkDev = devInfo.buildRFSlaveVirtualLkDev((Slave) devInfo.objs[j]);
        		   // 跳过离线的子设备
        		   if (buildRFSlaveVirtualLkDev.obj_status != 0 && buildRFSlaveVirtualLkDev.obj_status != 1) {
        			   LabelDevInfo labelDevInfo2 = new LabelDevInfo();
        			   labelDevInfo2.dev = buildRFSlaveVirtualLkDev;
        			   labelDevs.add(labelDevInfo2);
        		   }
        	   }
           }
           Log.Activity.e("xxxxddddd------devList = " + labelDevs.size());
       }
       return labelDevs;
   }
   
   /**
    * Filters getAllDevInfoVirtual by the config's deviceTypes map, keyed by sub_type with a list
    * of allowed ext_type values.
    */
   private ArrayList<LabelDevInfo> getAllDevByType(HashMap<Integer, ArrayList<Integer>> supportDevsHashMap) {
       ArrayList<LabelDevInfo> newDevList = new ArrayList<LabelDevInfo>();
       // A null or empty map yields no devices.
       if (supportDevsHashMap == null || supportDevsHashMap.size() <= 0) {
    	   return newDevList;
		}
       ArrayList<DevInfo> devList = getAllDevInfoVirtual();
       for (DevInfo devInfo : devList) {
           if (!supportDevsHashMap.containsKey(devInfo.sub_type))
               continue;
           ArrayList<Integer> arrayList = supportDevsHashMap.get(devInfo.sub_type);
           // Accepted when the ext_type list is null, empty or contains the device's ext_type.
           // Example: {5:[2,3]} keeps sub_type 5 with ext 3 but drops ext 4; {5:[]} keeps every
           // sub_type 5 device.
           if ((arrayList != null && arrayList.size() > 0 && arrayList.contains(devInfo.ext_type))
                   || arrayList == null || (arrayList != null && arrayList.size() <= 0)) {
        	   
        	   // In this mode masters are never kept; only sub-devices that pass isSupportLa
        	   // qualify.
        	   if (isIfDev) {
        		   if (devInfo.is_slave && devInfo.is_online && devInfo.isSupportLa()) {
        			   LabelDevInfo labelDevInfo = new LabelDevInfo();
        			   labelDevInfo.dev = devInfo;
                	   newDevList.add(labelDevInfo);
        		   } else if (devInfo.is_slave && devInfo.obj_status == 2 && devInfo.isSupportLa()) {
        			   if (MyUtils.getDevByHandle(devInfo.main_handle, isPhoneUser).isSupportLa()) {
        				   LabelDevInfo labelDevInfo = new LabelDevInfo();
                    	   labelDevInfo.dev = devInfo;
                    	   newDevList.add(labelDevInfo);
					}
                   }
        		   
        	   } else if (!devInfo.is_slave || (devInfo.obj_status != 0 && devInfo.obj_status != 1)) {
        		   LabelDevInfo labelDevInfo = new LabelDevInfo();
             	   labelDevInfo.dev = devInfo;
             	   newDevList.add(labelDevInfo);
        	   }
           }
       }
       return newDevList;
   }
    
    /**
     * Rebuilds both lists from the shared config. The click handlers call it after every edit, so
     * row objects are recreated each time and hold no state across rebuilds.
     */
    private void refreshGroupData() {
    	groupData.clear();
    	devChildeData.clear();
    	if (lnkgModuleConfigExport != null) {
    		int devGroupType = RFDevGroupInfo.getDevGroupType(lnkgModuleConfigExport.deviceTypes);
    		// Mode flags are recomputed on every rebuild, so they follow later config changes.
    		isSignal = lnkgModuleConfigExport.selectType == 1;
    		isLabel = lnkgModuleConfigExport.label;
    		// Needs a non-null group list, multi mode and a device type that maps to a group type.
    		// Example: selectType 1 turns it off whatever the other values are.
    		isLightGroup = lnkgModuleConfigExport.group != null && !isSignal && devGroupType != 0;
    		// Computed once and shared by the label and plain device branches.
    		ArrayList<LabelDevInfo> tmpLabelDev = getAllDevByType(lnkgModuleConfigExport.deviceTypes);
    		if (isLightGroup) { // 灯组
    			ArrayList<DevInfo> allRFDevInfo = UserManager.sharedUserManager().getAllRFDevInfo();
    			int len = allRFDevInfo != null ? allRFDevInfo.size() : 0;
    			for (int i = 0; i < len; i++) {
					// Stops at the first null, so any gateways after it are not listed.
					if (allRFDevInfo.get(i) == null) {
						break;
					}
					GroupInfo groupInfo = new GroupInfo();
					groupInfo.dev = allRFDevInfo.get(i);
					groupInfo.type = GroupInfo.TYPE_GWD;
					
					// This gateway's saved export, used to mark light groups already chosen.
					LnkgGwGroupExport lnkgGwGroupExport = null;
					for (LnkgGwGroupExport groupExport : lnkgModuleConfigExport.group) {
						if (groupInfo.dev != null && groupExport.gwsn == groupInfo.dev.sn) {
                        	lnkgGwGroupExport = groupExport;
                        }
                	}
					ArrayList<ChildInfo> lightList = new ArrayList<>();
					List<UserInfo> buildGroupUserInfo = RFDevGwInfo.buildGroupUserInfoByType(allRFDevInfo.get(i), devGroupType);
					int len2 = buildGroupUserInfo != null ? buildGroupUserInfo.size() : 0;
					for (int j = 0; j < len2; j++) {
						if (buildGroupUserInfo.get(j) == null) {
							break;
						}
						ChildInfo childInfo = new ChildInfo();
						childInfo.type = ChildInfo.TYPE_LIGHT_GROUP;
						// The child's device is the group's master device, whose group_id is
						// matched against gid.
						childInfo.dev = buildGroupUserInfo.get(j).getMasterDeviceInfo();
						if (lnkgGwGroupExport != null && lnkgGwGroupExport.gid != null && childInfo.dev != null && lnkgGwGroupExport.gid.contains((int)childInfo.dev.group_id)) {
							childInfo.isSelect = true;
                        }
						lightList.add(childInfo);
					}
        			// Gateways with no light groups are left out, so no gateway row is childless.
        			if (lightList.size() > 0) {
        				groupData.add(groupInfo);
        				devChildeData.add(lightList);
					}
    			}
			}
    		
    		// Not exclusive with light-group mode: label rows are appended after the gateway rows.
    		if (isLabel) { // 标签信息
    			List<LnkgLabelExport> labels = new ArrayList<>();
    			labels.addAll(LinkageManager.getInstance().getCurCommunityLabelsNoDef());
    			// Community labels come first, then the default labels.
    			labels.addAll(LinkageManager.getInstance().getDefLabels());
    			int len = labels != null ? labels.size() : 0;
    			for (int i = 0; i < len; i++) {
					if (labels.get(i) == null) {
						break;
					}
					GroupInfo groupInfo = new GroupInfo();
					groupInfo.labelExport = labels.get(i);
					groupInfo.type = GroupInfo.TYPE_LABEL;
					ArrayList<ChildInfo> lightList = new ArrayList<>();
					int len2 = tmpLabelDev != null ? tmpLabelDev.size() : 0;
					for (int j = 0; j < len2; j++) {
						if (tmpLabelDev.get(j) == null) {
							break;
						}
						// A device listed in several labels appears under each of them.
						if (labels.get(i) != null && labels.get(i).devMembers.contains(tmpLabelDev.get(j).dev.sn)) {
							ChildInfo childInfo = new ChildInfo();
							childInfo.type = ChildInfo.TYPE_DEV;
							// Marks the shared wrapper so the leftover pass below skips it.
							tmpLabelDev.get(j).isLabelDev = true;
							childInfo.dev = tmpLabelDev.get(j).dev;
							if (lnkgModuleConfigExport != null && 
									lnkgModuleConfigExport.selectDevcieSn != null && childInfo.dev != null && lnkgModuleConfigExport.selectDevcieSn.contains(childInfo.dev.sn)) {
								childInfo.isSelect = true;
							}
							lightList.add(childInfo);
						}
					}
        			if (lightList.size() > 0) {
        				groupData.add(groupInfo);
        				devChildeData.add(lightList);
					}
    			}
    			// 把剩余的可传感设备添加进去；
    			int len3 = tmpLabelDev != null ? tmpLabelDev.size() : 0;
    			// Devices in no label become childless TYPE_DEV groups after all label groups.
    			for (int i = 0; i < len3; i++) {
					if (tmpLabelDev.get(i) == null) {
						break;
					}
					if (!tmpLabelDev.get(i).isLabelDev) { // 不是标签设备
						GroupInfo groupInfo = new GroupInfo();
						groupInfo.dev = tmpLabelDev.get(i).dev;
						groupInfo.type = GroupInfo.TYPE_DEV;
						if (lnkgModuleConfigExport != null && 
								lnkgModuleConfigExport.selectDevcieSn != null && groupInfo.dev != null && lnkgModuleConfigExport.selectDevcieSn.contains(groupInfo.dev.sn)) {
							groupInfo.isSelect = GroupInfo.SELECT_ALL;
						}
						groupData.add(groupInfo);
						devChildeData.add(new ArrayList<ChildInfo>());
					}
				}
			} 
    		// Used only when neither of the branches above ran; each filtered device becomes a
    		// childless group.
    		if (!isLabel && !isLightGroup) { // 仅设备选择
    			int len = tmpLabelDev != null ? tmpLabelDev.size() : 0;
    			for (int i = 0; i < len; i++) {
					if (tmpLabelDev.get(i) == null) {
						break;
					}
					GroupInfo groupInfo = new GroupInfo();
					groupInfo.dev = tmpLabelDev.get(i).dev;
					groupInfo.type = GroupInfo.TYPE_DEV;
					if (lnkgModuleConfigExport != null && 
							lnkgModuleConfigExport.selectDevcieSn != null && groupInfo.dev != null && lnkgModuleConfigExport.selectDevcieSn.contains(groupInfo.dev.sn)) {
						groupInfo.isSelect = GroupInfo.SELECT_ALL;
					}
					
    				groupData.add(groupInfo);
    				devChildeData.add(new ArrayList<ChildInfo>());
				}
			}
    		// 在线设备排前面，其余按名称排序
    		for (ArrayList<ChildInfo> innerList : devChildeData) {
    			// Sorts each child list, not groupData: online first, then by name. Example:
    			// online B, offline A and online A sort as online A, online B, offline A. A null
    			// dev on either side compares as equal.
    			Collections.sort(innerList, new Comparator<ChildInfo>(){
    				public int compare(ChildInfo p1, ChildInfo p2) {
    					int tmpLevel = 0;
    					if (p1 != null && p1.dev != null && p2 != null && p2.dev != null) {
    						boolean p1Online = p1.dev.isDevAllOnline() ? true : false;
    						boolean p2Online = p2.dev.isDevAllOnline() ? true : false;
    						if (p1Online && !p2Online) {
    							tmpLevel = -1;
    						} else if (!p1Online && p2Online) {
    							tmpLevel = 1;
    						} else {
    							String tmpName1 = WuDev.getWuDevName(p1.dev);
    							String tmpName2 = WuDev.getWuDevName(p2.dev);
    							tmpLevel = MyUtils.compareTo(tmpName1, tmpName2);
    						}
    					}
    					return tmpLevel;
    				}
    			});
    		}
    		// Null on the first call from onCreate, since initListView runs afterwards.
    		if (listAdapter != null) {
    			listAdapter.notifyDataSetChanged();
    		}
		}
    }
    
    /**
     * Needs listDev set by initSubView and groupData already filled; only groups present now are
     * expanded here.
     */
    private void initListView() {
    	listAdapter = new ListItemAdapter();
        listDev.setAdapter(listAdapter);
        listDev.setDivider(null);
        listDev.setGroupIndicator(null);
        if (listAdapter != null) {
            for (int i = 0; i < groupData.size(); i++){
                listDev.expandGroup(i);
            }
        }
    }
    
    /**
     * refreshGroupData already notifies once the adapter exists, so this call notifies a second
     * time.
     */
    private void refreshUI() {
    	refreshGroupData();
    	if (listAdapter != null) {
			listAdapter.notifyDataSetChanged();
		}
    }
    
	@Override
    protected void initSubView() {
        super.initSubView();
        // Supplies the list view that initListView and the group row clicks use.
        listDev = (AnimatedExpandableListView)findViewById(R.id.list_dev);
    }
	
	@Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        // Must run before refreshUI, which reads the shared config, isIfDev and imgPaths.
        getIntentData();
        // Created before refreshUI, whose first step clears these lists.
        groupData = new ArrayList<GroupInfo>();
        devChildeData = new ArrayList<ArrayList<ChildInfo>>();
        
        setContentView(R.layout.page_custom_select_dev_activity);
        
        setTitleVisibility(true);
        setTitle(getString(R.string.label_select_device));
        
        // Needed before any row bind that displays the img_path image.
        if (bitmapUtil == null) {
            bitmapUtil = BitmapUtils.getInstance(SelectDevActivity.this);
        }
        
        // Fills the lists before initListView, so its expand loop sees every group.
        refreshUI();
        initListView();
    }
}
