/*
 * Lets the user choose which devices and gateway groups one device item of a custom linkage rule
 * applies to, and writes that choice back into the item. onCreate reads the rule id, item id, type
 * and action from the intent, looks up the rule and item through LinkageManager, and copies the
 * item's sn and group lists into working lists. refreshGroupData turns those lists into an
 * expandable list of gateways with their groups, labels with member devices, devices outside any
 * label, and a bucket of previously configured sns that no longer match a device. Row clicks
 * change the working lists and rebuild the list data, and the trigger-limit check can refuse a
 * selection. In edit mode the result is saved on back. In add mode it is saved by the Next title
 * button, which then opens ActionEditActivity.
 */
package com.galmevo.linkagecustom.uis;

import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.RFDevGroupInfo;
import com.ixnezo.clib.RFDevGwInfo;
import com.ixnezo.clib.UserInfo;
import com.ixnezo.common.UIHelper;
import com.ixnezo.common.UserManager;
import com.ixnezo.devtype.ShareData;
import com.ixnezo.devtype.WuDev;
import com.ixnezo.utils.BitmapUtils;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.view.AlertToast;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.CLibApplication;
import com.galmevo.airplug.R;
import com.galmevo.linkage.datas.LinkageManager;
import com.galmevo.linkage.datas.LnkgGwGroupExport;
import com.galmevo.linkage.datas.LnkgLabelExport;
import com.galmevo.linkage.modules.AnimatedExpandableListView;
import com.galmevo.linkagecustom.datas.LnkgCustomDevSn;
import com.galmevo.linkagecustom.datas.LnkgCustomManifestDeviceExport;
import com.galmevo.linkagecustom.datas.LnkgCustomRuleDeviceItemExport;
import com.galmevo.linkagecustom.datas.LnkgCustomRuleExport;
import com.galmevo.linkagecustom.datas.LnkgCustomUtils;
import com.galmevo.linkagecustom.uis.uiDatas.LabelDevInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * 选择设备/显示设备
 *
 */
public class SelectDevActivity extends BaseActivity {
	/**
	 * Created only in initListView, which runs after the first refreshUI, so code that can run
	 * earlier checks it for null.
	 */
	private ListItemAdapter listAdapter;
	private AnimatedExpandableListView listDev;
	/**
	 * Parallel to devChildeData: entry i of devChildeData holds the children of group i.
	 * refreshGroupData clears and rebuilds both together, and the adapter indexes them by the same
	 * group position.
	 */
	private ArrayList<GroupInfo> groupData;
	private ArrayList<ArrayList<ChildInfo>> devChildeData ;
	/**
	 * None of these three flags is reassigned in this class. They decide which sections
	 * refreshGroupData builds and whether a device click replaces the whole selection (isSignal).
	 */
	private boolean isLightGroup = true;
	private boolean isLabel = true;
	private boolean isSignal = false;
	/**
	 * Icon path from the manifest, drawn through bitmapUtil on device rows and plain device
	 * groups.
	 */
	private String imgPaths;
	/**
	 * Devices matching the manifest, from LnkgCustomUtils.getAllDevByType. refreshGroupData sets
	 * isLabelDev on entries found under a label, so they are not listed again as top-level rows.
	 */
	private ArrayList<LabelDevInfo> devList;
	private BitmapUtils bitmapUtil;

	/**
	 * Working copy of the item's sn list. Each entry is a master sn with optional slave sns. It
	 * replaces the item's list only in saveSelectResult.
	 */
	private ArrayList<LnkgCustomDevSn> devcieSnList;//选择过的设备sn
	/**
	 * Working copy of the item's gateway group entries: a gateway sn with optional group ids.
	 */
	private ArrayList<LnkgGwGroupExport> groupIdList;//选择过的设备组id

	private View mViewEmpty;

	private byte mAction;// 动作 :1 添加 2编辑
	/**
	 * Read from the "type" extra. Only the value 1 turns on the trigger-limit check and the
	 * handling of old sns that no longer match a device.
	 */
	private byte mAddType;
	/**
	 * Kept so that the Next button can pass the same extras on to ActionEditActivity.
	 */
	private Bundle mBundle;
	private long ruleId; // 情景联动的id
	private long ruleItemId;//选中配置id

	/**
	 * Derived from the manifest subtype and exttype. It chooses which groups each gateway
	 * contributes in refreshGroupData.
	 */
	private int devGroupType;//设备组类型

	private LnkgCustomRuleExport customRuleExport;
	private LnkgCustomRuleDeviceItemExport customRuleDeviceItemExport;
	private LnkgCustomManifestDeviceExport manifestDeviceExport;
	/**
	 * Flat sn list used to draw check marks. It holds the master sn for master-only entries and
	 * each slave sn otherwise, as built by getSelectDevSn. addSelectDevSn and removeSelectDevSn
	 * keep it in step with devcieSnList.
	 */
	private ArrayList<Long> selectSns;

	/**
	 * 原有配置中不在当前设备列表里的sn
	 */
	private ArrayList<Long> unUsedSns = new ArrayList<>();
	/**
	 * 上述sn中已选中的sn
	 */
	private ArrayList<Long> unUsedSelectedSns = new ArrayList<>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before initData, which looks up the rule and item by the ids read here.
		getIntentData();
		
		// Created before refreshUI, which clears and fills them.
		groupData = new ArrayList<>();
		devChildeData = new ArrayList<>();
		setContentView(R.layout.page_custom_select_dev_activity);
		initData();
		setTitleVisibility(true);
		setTitle(getString(R.string.label_select_device));
		
		// Builds the group data before initListView, so the adapter is still null here and the
		// expand loop in initListView finds every group.
		refreshUI();

		initListView();
	}

	@Override
	protected void initSubView() {
		super.initSubView();
		listDev = (AnimatedExpandableListView) findViewById(R.id.list_dev);
		mViewEmpty = findViewById(R.id.rl_empty_view);

		ImageView emptyIcon = (ImageView) subFindViewById(R.id.imgv_empty_icon);
		// Tints the empty-state icon with black_10 so only its shape shows.
		emptyIcon.setColorFilter(getResources().getColor(R.color.black_10), PorterDuff.Mode.SRC_IN);
	}

	/** 初始化数据 */
	private void initData(){
		// Each of the three lookups ends the activity when it finds nothing, since every later
		// step needs the rule, the item and its manifest device.
		customRuleExport = LinkageManager.getInstance().peekCustomRule(ruleId);
		if (customRuleExport == null) {
			finish();
			return;
		}

		customRuleDeviceItemExport = LinkageManager.getInstance().peekCustomConfig(ruleItemId);
		if (customRuleDeviceItemExport == null) {
			finish();
			return;
		}

		manifestDeviceExport = customRuleDeviceItemExport.getConfigDevice();
		if (manifestDeviceExport == null) {
			finish();
			return;
		}

		imgPaths = manifestDeviceExport.icon;
		//拷贝数据
		if (customRuleDeviceItemExport.sn != null && customRuleDeviceItemExport.sn.size() > 0) {
			// New entries come from the copy constructors, so adding or removing entries here
			// leaves the membership of the item's own lists unchanged until saveSelectResult
			// assigns them. With an empty item, devcieSnList stays null.
			devcieSnList = new ArrayList<>(customRuleDeviceItemExport.sn.size());
			for (LnkgCustomDevSn sn : customRuleDeviceItemExport.sn) {
				devcieSnList.add(new LnkgCustomDevSn(sn));
			}
		}
		// Derived after the copy so that check marks match the item's current sns. It is an empty
		// list when devcieSnList is null.
		selectSns = getSelectDevSn();

		if (customRuleDeviceItemExport.group != null && customRuleDeviceItemExport.group.size() > 0) {
			groupIdList = new ArrayList<>(customRuleDeviceItemExport.group.size());
			for (LnkgGwGroupExport export : customRuleDeviceItemExport.group) {
				groupIdList.add(new LnkgGwGroupExport(export));
			}
		}

		if (bitmapUtil == null) {
			bitmapUtil = BitmapUtils.getInstance(this);
		}

		devGroupType = RFDevGroupInfo.getDevGroupType(manifestDeviceExport.subtype, manifestDeviceExport.exttype);

		/*获取所有符合要求的设备*/
		devList = LnkgCustomUtils.getAllDevByType(mAddType, manifestDeviceExport);

		// In add mode, a single matching device that is not yet selected and passes the limit
		// check is preselected. For example, one plug found with no prior sns becomes checked on
		// first display.
		if (mAction == 1 && devList != null) {
			if (devList.size() == 1 && devList.get(0) != null && devList.get(0).dev != null &&
					!selectSns.contains(devList.get(0).dev.sn) &&
                    !checkIfTriggerMaxNum(devList.get(0).dev.sn)) {//没有超过最大值才添加
				// 添加模式，且设备个数为1个，以及没有被选中
				addSelectDevSn(devList.get(0).dev);
			}
		}

		//多开设备判断是否存在
		if (mAddType == 1 && mAction == 2) {
			// Starts from the item's backup sns and removes every sn still present in devList.
			// Example: backup {10,20,30}, devList {10,20}, selected {10,30} gives unUsedSns {30}
			// and unUsedSelectedSns {30}.
			unUsedSns.addAll(customRuleDeviceItemExport.getBakSelectDevSn());//获取旧数据
			ArrayList<Long> selectSnsTemp = new ArrayList<>(selectSns);

			if (devList != null) {
				for (LabelDevInfo info : devList) {
					if (info == null || info.dev == null) continue;
					// Long.valueOf makes this call remove(Object) rather than remove(int index),
					// which a primitive long argument could not reach anyway.
					unUsedSns.remove(Long.valueOf(info.dev.sn));
					selectSnsTemp.remove(Long.valueOf(info.dev.sn));
				}
			}
			unUsedSelectedSns.addAll(selectSnsTemp);
		}
	}

	/*
     * 过滤同一联动设备是否超过限制个数
     */
	private boolean checkIfTriggerMaxNum(long devSn) {
        if (mAddType != 1 ||
                !manifestDeviceExport.needCheckIfLimit()) {
            //不为规则的条件判断 或者不需要检查最大值限制
            return false;
        }

		// Number of condition uses of devSn that this selection would reach, compared with the
		// manifest's if_limit.
		int ifTriggerNumCount;//触发总数

		// Example in edit mode with limit 3: calcRuleTriggerNum returns 3, the item already holds
		// the sn so 1 is taken off, then 1 is added below, giving 3. That is not over 3, so the
		// selection is allowed.
		if (mAction == 2) {//条件替换模式下
            ifTriggerNumCount = LnkgCustomUtils.calcRuleTriggerNum(devSn, 0);
		    if (customRuleDeviceItemExport.containSn(devSn)) {
		        //替换条件时不需要加上已选中的条件
                ifTriggerNumCount--;
            }
        } else {
            // In add mode, uses of devSn already counted in this rule's own configs are added
            // back. Example: 2 + 1 + 1 = 4 against a limit of 3 refuses the device.
            ifTriggerNumCount = LnkgCustomUtils.calcRuleTriggerNum(devSn, customRuleExport.ruleId);
            ifTriggerNumCount += customRuleExport.getIfConfigNum(devSn);
        }
		// Counts the selection being attempted.
		ifTriggerNumCount++;

		if (ifTriggerNumCount > manifestDeviceExport.if_limit.intValue()) {
			return true;
		}

		return false;
	}

	/**
	 * Without extras every field keeps its Java default of 0, including mAction and mAddType. The
	 * defaults of 1 below apply only when a bundle exists but lacks those keys.
	 */
	private void getIntentData() {
		mBundle = getIntent().getExtras();
		if (mBundle != null) {
			ruleId = mBundle.getLong("config_rule_id");
			ruleItemId = mBundle.getLong("config_rule_item_id", 0L);
			mAddType = mBundle.getByte("type", (byte) 1);
			mAction = mBundle.getByte("action", (byte) 1);
		}
	}

	/**
	 * Every group is expanded once at start. Later rebuilds only notify the adapter and do not
	 * expand new groups.
	 */
	private void initListView() {
		listAdapter = new ListItemAdapter();
		listDev.setAdapter(listAdapter);
		listDev.setDivider(null);
		listDev.setGroupIndicator(null);
		if (listAdapter != null) {
			for (int i=0;i<groupData.size();i++) {
				listDev.expandGroup(i);
			}
		}
	}

	/**
	 * Rebuilds the group data, adds the Next button, then shows the empty view when nothing
	 * matched. It runs only from onCreate, so the Next button is added at most once.
	 */
	private void refreshUI() {
	    refreshGroupData();

        addToNextPage();//添加直接跳吓一个界面的箭头

		if (LnkgCustomUtils.isEmpty(groupData)) {
			mViewEmpty.setVisibility(View.VISIBLE);
		} else {
			mViewEmpty.setVisibility(View.GONE);
			if (listAdapter != null) {
				listAdapter.notifyDataSetChanged();
			}

			setNoneDev();
		}
	}

	/**
	 * Dims the inherited title button textBtn2 to white_60 when neither a device sn nor a gateway
	 * group is selected, and uses full white otherwise.
	 */
	private void setNoneDev() {
		if (textBtn2 != null) {
			int highColor = getResources().getColor(R.color.white);
			int lowColor = getResources().getColor(R.color.white_60);
			if (LnkgCustomUtils.isEmpty(devcieSnList) && LnkgCustomUtils.isEmpty(groupIdList)) {
				textBtn2.setTextColor(lowColor);
			} else {
				textBtn2.setTextColor(highColor);
			}
		}
	}

	/**
	 * Sections are appended in this order: gateways with their groups, labels with member devices,
	 * devices under no label, then the bucket of old sns. Each child list is sorted at the end.
	 */
	private void refreshGroupData() {
		groupData.clear();
		devChildeData.clear();

		if (manifestDeviceExport != null) {
			if(isLightGroup){
				ArrayList<DevInfo> rfInfos = UserManager.sharedUserManager().getAllRFDevInfo();
				// The loop condition stops at the first null entry instead of skipping it. The
				// same pattern is used for groups, labels and devList below.
				for(int i = 0 ; i < (rfInfos!=null?rfInfos.size():0) && rfInfos.get(i) != null;i++){
					GroupInfo groupInfo = new GroupInfo();
					groupInfo.dev = rfInfos.get(i);
					groupInfo.type = GroupInfo.TYPE_GWD;
					// -1 is passed for a missing device, which getLnkgGwGroupExportBySn treats as
					// no match.
					LnkgGwGroupExport groupExport = getLnkgGwGroupExportBySn(groupInfo.dev != null ? groupInfo.dev.sn : -1) ;
					ArrayList<ChildInfo> childInfos = new ArrayList<ChildInfo>();
					List<UserInfo> groups = RFDevGwInfo.buildGroupUserInfoByType(rfInfos.get(i), devGroupType);
					for(int j = 0 ; j < (groups!=null?groups.size():0) && groups.get(j) != null;j++){
						ChildInfo childInfo = new ChildInfo();
						childInfo.type = ChildInfo.TYPE_LIGHT_GROUP;
						childInfo.dev = groups.get(j).getMasterDeviceInfo();
						// A group row is checked when its group_id appears in the gid list of this
						// gateway's saved entry.
						if (groupExport != null && groupExport.gid != null && childInfo.dev != null && groupExport.gid.contains((int) childInfo.dev.group_id))
							childInfo.isSelect = true;
						childInfos.add(childInfo);
					}
					// Gateways that offer no groups of devGroupType are left out entirely.
					if (childInfos.size() > 0) {
						groupData.add(groupInfo);
						devChildeData.add(childInfos);
					}
				}
			}
			if(isLabel) {
				// Community labels come first, then the default labels.
				List<LnkgLabelExport> lables = new ArrayList<LnkgLabelExport>();
				lables.addAll(LinkageManager.getInstance().getCurCommunityLabelsNoDef());
				lables.addAll(LinkageManager.getInstance().getDefLabels());
				for(int i = 0 ; i < (lables!=null?lables.size():0) && lables.get(i) != null;i++){
					GroupInfo groupInfo = new GroupInfo();
					groupInfo.labelExport = lables.get(i);
					groupInfo.type = GroupInfo.TYPE_LABEL;
					ArrayList<ChildInfo> childInfos = new ArrayList<ChildInfo>();
					for(int j = 0 ; j < (devList!=null?devList.size():0) && devList.get(j) != null;j++){
						// A device can appear under several labels. isLabelDev stays set on the
						// shared devList entry, so the device never becomes a top-level row.
						if (lables.get(i) != null && lables.get(i).devMembers.contains(devList.get(j).dev.sn)) {
							ChildInfo childInfo = new ChildInfo();
							childInfo.type = ChildInfo.TYPE_DEV;
							devList.get(j).isLabelDev = true;
							childInfo.dev = devList.get(j).dev;
							if (selectSns != null && childInfo.dev != null && selectSns.contains(childInfo.dev.sn)) {
								childInfo.isSelect = true;
							}
							childInfos.add(childInfo);
						}
					}
					if (childInfos.size() > 0) {
						groupData.add(groupInfo);
						devChildeData.add(childInfos);
					}
				}
				// Devices under no label become childless groups. SELECT_ALL (2) marks them as
				// selected, because the group row is their only row.
				for(int i = 0 ; i < (devList!=null?devList.size():0) && devList.get(i) != null;i++){
					if (!devList.get(i).isLabelDev)
					{
						GroupInfo groupInfo = new GroupInfo();
						groupInfo.dev = devList.get(i).dev;
						groupInfo.type = GroupInfo.TYPE_DEV;
						if (selectSns != null && groupInfo.dev != null && selectSns.contains(groupInfo.dev.sn)) {
							groupInfo.isSelect = 2;
						}
						groupData.add(groupInfo);
						ArrayList<ChildInfo> childInfos = new ArrayList<ChildInfo>();
						devChildeData.add(childInfos);
					}
				}
			}
			// Reached only when both section flags are false. Every matching device is then listed
			// flat as a childless group.
			if(!isLabel && !isLightGroup) {
				for(int i = 0 ; i < (devList!=null?devList.size():0) && devList.get(i) != null;i++){
					GroupInfo groupInfo = new GroupInfo();
					groupInfo.dev = devList.get(i).dev;
					groupInfo.type = GroupInfo.TYPE_DEV;
					if (selectSns != null && groupInfo.dev != null && selectSns.contains(groupInfo.dev.sn)) {
						groupInfo.isSelect = 2;
					}
					groupData.add(groupInfo);
					ArrayList<ChildInfo> childInfos = new ArrayList<ChildInfo>();
					devChildeData.add(childInfos);
				}
			}
			//多开添加操作界面的原有配置
			if (mAddType == 1 && !unUsedSns.isEmpty()) {
				GroupInfo info = new GroupInfo();
				info.type = GroupInfo.TYPE_UN_USED;
				ArrayList<ChildInfo> childInfos = new ArrayList<>();
				for (long sn : unUsedSns) {
					ChildInfo childInfo = new ChildInfo();
					childInfo.type = ChildInfo.TYPE_UN_USED;
					childInfo.sn = sn;
					childInfo.isSelect = unUsedSelectedSns.contains(sn);
					childInfos.add(childInfo);
				}

				groupData.add(info);
				devChildeData.add(childInfos);
			}

			//排序
			for (ArrayList<ChildInfo> childInfos : devChildeData) {
				// Online devices sort before offline ones, then by name through MyUtils.compareTo.
				// Children without a device, like the unused bucket, compare as equal and keep
				// their order because Collections.sort is stable.
				Collections.sort(childInfos, new Comparator<ChildInfo>() {

					@Override
					public int compare(ChildInfo lhs, ChildInfo rhs) {
						int result = 0;

						if (lhs == null || lhs.dev == null || rhs == null || rhs.dev == null) {
							return result;
						}

						boolean isLeftOnline = lhs.dev.isDevAllOnline();
						boolean isRightOnline = rhs.dev.isDevAllOnline();

						if (isLeftOnline && !isRightOnline) {
							result = -1;
						} else if (!isLeftOnline && isRightOnline) {
							result = 1;
						} else {
							String lhsName = WuDev.getWuDevName(lhs.dev);
							String rhsName = WuDev.getWuDevName(rhs.dev);
							result = MyUtils.compareTo(lhsName, rhsName);
						}

						return result;
					}
				});
			}

		}
	}

	/**
	 * One top-level row. type decides which of dev or labelExport is read. isSelect is three-state
	 * and is recomputed from the children in getGroupView.
	 */
	class GroupInfo{
		public static final int TYPE_GWD = 1;//集控
		public static final int TYPE_LABEL = 2;
		public static final int TYPE_DEV = 3;
		/** 未使用的条件*/
		public static final int TYPE_UN_USED = 4;
		public static final int SELECT_NONE = 0;
		public static final int SELECT_SECTION = 1;
		public static final int SELECT_ALL = 2;

		public DevInfo dev;
		public LnkgLabelExport labelExport;
		public int isSelect = SELECT_NONE;//0 不选择 1部分选择 2所有选中
		public int type;
	}
	/**
	 * One child row. sn is filled only for TYPE_UN_USED rows, and dev is filled for the other
	 * types.
	 */
	class ChildInfo{
		public static final int TYPE_LIGHT_GROUP = 1;
		public static final int TYPE_DEV = 2;
		public static final int TYPE_UN_USED = 3;
		
		public DevInfo dev;

		public long sn;
		public boolean isSelect = false;
		public int type;
	}
	/**
	 * Adapter over groupData and devChildeData. Group and child rows share one layout and
	 * ViewHolder, and clicks route back into the activity's selection methods.
	 */
	class ListItemAdapter extends AnimatedExpandableListView.AnimatedExpandableListAdapter {

		class ViewHolder {
			public View itemRoot;
			public RelativeLayout viewTop;// 顶部区域
			public RelativeLayout rlAllSelect; // 选中区域
			public RelativeLayout rlSelect; // 是否选中-背景区域
			public ImageView imvAllSelect; // 选中区域-图标
			public TextView txvDevName; // 选中区域-名称
			public ImageView imvIsSelect; // 是否选中
			public ImageView imvDown; // 向下箭头
			
			public ViewHolder(LayoutInflater inflater){
				// Inflated without a parent. The expandable list view attaches the returned view
				// itself.
				itemRoot = inflater.inflate(R.layout.listview_style_linkage_select_dev, null);
				viewTop = (RelativeLayout)itemRoot.findViewById(R.id.view_top);
				rlAllSelect = (RelativeLayout)itemRoot.findViewById(R.id.rl_dev_select);
				rlSelect = (RelativeLayout)itemRoot.findViewById(R.id.rel_dev);
				imvAllSelect = (ImageView)itemRoot.findViewById(R.id.imv_dev_icon);
				txvDevName = (TextView)itemRoot.findViewById(R.id.txv_dev_name);
				imvIsSelect = (ImageView)itemRoot.findViewById(R.id.img_is_select);
				imvDown = (ImageView)itemRoot.findViewById(R.id.view_down);
			}

			/**
			 * Flips the row, then updates the working list that matches its type. Because
			 * notifyDataChanged rebuilds every ChildInfo from those lists, the flip persists only
			 * through them.
			 */
			public void setChildOnclick(final ChildInfo childInfo){
				itemRoot.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Unused-bucket rows have no DevInfo and are allowed through on their sn
						// alone.
						if (childInfo != null && (childInfo.type == ChildInfo.TYPE_UN_USED || childInfo.dev != null)) {
							childInfo.isSelect = !childInfo.isSelect;
							if(childInfo.type == ChildInfo.TYPE_DEV){
								if (selectSns == null) {
									selectSns = new ArrayList<Long>();
								}
								if (isSignal) { //单设备类型 如果存在个设备类型，则把所有选中设备清空，然后添加当前选中的设备
									clearSelectDevSn();
									if (childInfo.isSelect) {
										addSelectDevSn(childInfo.dev);
									}
								} else {
									if (childInfo.isSelect) { //选中状态
										// A refused device is unchecked again and the method
										// returns before isDeviceChanged is set or the list is
										// rebuilt.
										if (checkIfTriggerMaxNum(childInfo.dev.sn)) { //判断单设备是否超限
											childInfo.isSelect = false;
											AlertToast.showAlert(SelectDevActivity.this, getString(R.string.linkage_if_max_tips_new));
											return;
										}
										addSelectDevSn(childInfo.dev);
									} else {
										removeSelectDevSn(childInfo.dev);
									}
								}

							} else if (childInfo.type == ChildInfo.TYPE_UN_USED) {
								if (childInfo.isSelect) {
									unUsedSelectedSns.add(childInfo.sn);
								} else {
									unUsedSelectedSns.remove(childInfo.sn);
								}
							} else {
								if (childInfo.isSelect) {
									addSelectGroup(childInfo.dev);
								} else {
									removeSelectGroup(childInfo.dev);
								}
							}
							// Static flag read in saveSelectResult to decide whether
							// line_count_max is recomputed.
							ActionEditActivity.isDeviceChanged = true;
							notifyDataChanged();
						}
					}
				});
			}
			
			/**
			 * Bound to the group's check icon, not to the whole row. Any partial or full state
			 * goes to none, and none goes to all. Refused children are collected in
			 * arrayOverIfSet, which drives the toast at the end.
			 */
			public void setGroupOnclick(final GroupInfo groupInfo, final ArrayList<ChildInfo> childInfos){

				imvIsSelect.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (groupInfo != null) {
                            //超过触发组数的组
                            Set<Long> arrayOverIfSet = new HashSet<>();

                            if (groupInfo.isSelect == GroupInfo.SELECT_NONE) {// 1：部分选择，2：全部选择(无无样式如同2)
                                groupInfo.isSelect = GroupInfo.SELECT_ALL;
                            } else {
                                groupInfo.isSelect = GroupInfo.SELECT_NONE;
                            }
                            if (childInfos != null && childInfos.size()>0) {
                                for (int i=0;i < childInfos.size();i++) {
                                    ChildInfo info = childInfos.get(i);
                                    info.isSelect = groupInfo.isSelect != GroupInfo.SELECT_NONE;
                                    // Gateway groups skip the limit check. For other groups, a
                                    // child that would pass the limit is unchecked here and
                                    // recorded.
                                    if (groupInfo.type != GroupInfo.TYPE_GWD &&
                                            info.isSelect && info.dev != null &&
                                            checkIfTriggerMaxNum(info.dev.sn)) {
                                        arrayOverIfSet.add(info.dev.sn);
                                        info.isSelect = false;
                                    }
                                }
                            }

                            // If every child was refused, the group falls back to none. Example: a
                            // label with 2 children both over the limit gives 2 == 2, so nothing
                            // stays selected.
                            if (childInfos!=null && !childInfos.isEmpty() && arrayOverIfSet.size() == childInfos.size()) {
                                groupInfo.isSelect = GroupInfo.SELECT_NONE;
                            }

							// A childless device group is checked against the limit as a device of
							// its own.
							if (groupInfo.type == GroupInfo.TYPE_DEV) {
								if (groupInfo.dev == null) return;
                                if (isSignal) {
                                    clearSelectDevSn();

                                    if (groupInfo.isSelect != GroupInfo.SELECT_NONE) {
                                        addSelectDevSn(groupInfo.dev);
                                    }
                                } else {
                                    if (groupInfo.isSelect != GroupInfo.SELECT_NONE) {//选中
                                        if (checkIfTriggerMaxNum(groupInfo.dev.sn)) {
                                            arrayOverIfSet.add(groupInfo.dev.sn);
                                            groupInfo.isSelect = GroupInfo.SELECT_NONE;
                                        } else {
                                            addSelectDevSn(groupInfo.dev);
                                        }
                                    } else {
                                        removeSelectDevSn(groupInfo.dev);
                                    }
                                }
							}else if (groupInfo.type == GroupInfo.TYPE_GWD) {
                                if (groupInfo.dev == null) return;
								if (groupInfo.isSelect != GroupInfo.SELECT_NONE) {//选中
									if (childInfos != null && childInfos.size() >0) {
										// The loop stops at the first child that is null or has no
										// device.
										for (int i=0;i < childInfos.size() && childInfos.get(i) != null && childInfos.get(i).dev != null;i++) {
											addSelectGroup(childInfos.get(i).dev);
										}
									}
								}else{
                                    removeSelectGroup(groupInfo.dev);
								}
                            } else if (groupInfo.type == GroupInfo.TYPE_UN_USED) {
                                if (groupInfo.isSelect == GroupInfo.SELECT_NONE) {
                                    unUsedSelectedSns.clear();
                                } else {
                                    unUsedSelectedSns.addAll(unUsedSns);
                                }
                            } else {
								if (selectSns == null) {
									selectSns = new ArrayList<Long>();
								}
								if (groupInfo.isSelect != GroupInfo.SELECT_NONE) {//选中
									if (childInfos != null && childInfos.size() >0) {
										for (int i=0;i < childInfos.size();i++) {
											if (!arrayOverIfSet.contains(childInfos.get(i).dev.sn)) {
                                                addSelectDevSn(childInfos.get(i).dev);
                                            }
										}
									}
								}else{
                                    if (childInfos != null && childInfos.size() >0) {
                                        for (int i=0;i < childInfos.size();i++) {
                                            removeSelectDevSn(childInfos.get(i).dev);
                                        }
                                    }
								}
							}
							ActionEditActivity.isDeviceChanged = true;
							notifyDataChanged();

                            // The toast is shown after the rebuild, so the list already reflects
                            // the refusals.
                            if (!arrayOverIfSet.isEmpty()) {

                                String tips = getString(R.string.linkage_if_max_tips_new);
                                AlertToast.showAlert(SelectDevActivity.this, tips);
                            }
                        }
					}
				});
			
			}
		}
		
		@Override
		public Object getChild(int groupPosition, int childPosition) {
			// Groups built with an empty list return null here. getRealChildrenCount reports 0 for
			// them, so the list view does not ask for such children.
			ArrayList<ChildInfo> childInfos = devChildeData.get(groupPosition);
			if(childInfos != null && childInfos.size() >0){
				return childInfos.get(childPosition);
			}
			return null;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			// Ids are positions. hasStableIds returning false tells the list view not to rely on
			// them across rebuilds.
			return childPosition;
		}

		@Override
		public Object getGroup(int groupPosition) {
			if (groupData != null && groupData.size() > 0) {
				return groupData.get(groupPosition);
			}
			return null;
		}

		@Override
		public int getGroupCount() {
			return groupData != null ? groupData.size() : 0;
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
			GroupInfo groupInfo = null;
			View view = null;
			LayoutInflater inflater = LayoutInflater.from(parent.getContext());
			groupInfo = (GroupInfo)getGroup(groupPosition);
			final ViewHolder viewHolder ;
			// A recycled view carries its ViewHolder as tag, and every field below is reset on
			// each bind.
			if (convertView == null) {
				viewHolder = new ViewHolder(inflater);
				view = viewHolder.itemRoot;
				view.setTag(viewHolder);				
			} else{
				view = convertView;
				viewHolder = (ViewHolder) convertView.getTag();
			}
			
			if (groupInfo != null) {
				viewHolder.rlAllSelect.setBackgroundResource(R.drawable.selector_label_dev_group_bg);
				viewHolder.imvDown.setVisibility(View.VISIBLE);
				// The arrow takes the main color only when the group is expanded and actually has
				// children.
				if (isExpanded && getChildrenCount(groupPosition)>0) {
					viewHolder.imvDown.setColorFilter(parent.getResources().getColor(R.color.main_color));
				} else {
					viewHolder.imvDown.setColorFilter(parent.getResources().getColor(R.color.label_icon_color));
				}
				
				if(groupInfo.type == GroupInfo.TYPE_LABEL){
					if(groupInfo.labelExport !=  null){
						viewHolder.txvDevName.setText(groupInfo.labelExport.name);
					}
					}
				else if (groupInfo.type == GroupInfo.TYPE_UN_USED) {
					viewHolder.txvDevName.setText(parent.getResources().getString(R.string.cuslink_un_used_device));
				}
					else {
					viewHolder.txvDevName.setText(WuDev.getWuDevName(groupInfo.dev));
				}
				final int position = groupPosition;
				// Tapping the row body only expands or collapses. Selection is handled by the
				// check icon listener set in setGroupOnclick.
				viewHolder.rlAllSelect.setOnClickListener(
						new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (listDev.isGroupExpanded(position)) {
							listDev.collapseGroup(position);
						}else {
							listDev.expandGroup(position);
						}
					}
				});

				ArrayList<ChildInfo> childInfos = null;
				if(devChildeData != null && devChildeData.size() > groupPosition )
				{
					childInfos = devChildeData.get(groupPosition);
				}
					// Derives the state from the children. Example: 3 children with 1 checked
					// gives SELECT_SECTION. With none checked, the earlier value is kept, which is
					// NONE after a rebuild.
					if(childInfos!=null && childInfos.size() > 0){
					int k =0;
					for (int i=0;i < childInfos.size();i++) {
						if (childInfos.get(i).isSelect) {
							k++;
						}
					}
					if (k == childInfos.size()) {
						groupInfo.isSelect = GroupInfo.SELECT_ALL;
					}else if(k >0){
						groupInfo.isSelect = GroupInfo.SELECT_SECTION;
					}
				}
					viewHolder.imvAllSelect.setColorFilter(parent.getResources().getColor(R.color.white));
					// The unused bucket gets a grey circle, and every other group gets the main
					// color circle.
					if (groupInfo.type == GroupInfo.TYPE_UN_USED) {
						viewHolder.rlSelect.setBackgroundResource(R.drawable.shape_circle_full_grey_color);
					} else {
						viewHolder.rlSelect.setBackgroundResource(R.drawable.shape_circle_full_main_color);
					}
					if (groupInfo.isSelect == GroupInfo.SELECT_ALL) {
						viewHolder.imvIsSelect.setImageResource(R.drawable.img_group_dev_select);
						viewHolder.imvIsSelect.clearColorFilter();
					}else if(groupInfo.isSelect == GroupInfo.SELECT_SECTION){
						viewHolder.imvIsSelect.setImageResource(R.drawable.img_group_dev_select);
						viewHolder.imvIsSelect.setColorFilter(parent.getResources().getColor(R.color.white_50));
					}else if(groupInfo.isSelect == GroupInfo.SELECT_NONE){
						viewHolder.imvIsSelect.setImageResource(R.drawable.img_group_dev_unselect);
						viewHolder.imvIsSelect.clearColorFilter();
					}

					viewHolder.imvIsSelect.setVisibility(View.VISIBLE);
					// With isSignal, label and unused groups hide the check icon, so a whole group
					// cannot be selected at once.
					if(groupInfo.type == GroupInfo.TYPE_LABEL || groupInfo.type == GroupInfo.TYPE_UN_USED){
						viewHolder.imvAllSelect.setImageResource(R.drawable.tab_label);
						if (isSignal) {
							viewHolder.imvIsSelect.setVisibility(View.GONE);
						}
					}else if(groupInfo.type == GroupInfo.TYPE_GWD){
						int deviceIconNewRid = ShareData.getDevTypeCallback().getDevIconNewRid(groupInfo.dev);
						viewHolder.imvAllSelect.setImageResource(deviceIconNewRid);
					} else {
						if (imgPaths != null && !imgPaths.isEmpty()) {
						bitmapUtil.display(viewHolder.imvAllSelect, imgPaths);
						}
					}
				
				// The listener is rebound on each bind because the holder may have shown another
				// group before.
				viewHolder.setGroupOnclick(groupInfo,childInfos);

			}
			return view;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

		@Override
		public View getRealChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			ChildInfo childInfo = null;
			View view = null;
			LayoutInflater inflater = LayoutInflater.from(parent.getContext());
			childInfo = (ChildInfo)getChild(groupPosition, childPosition);
			final ViewHolder viewHolder ;
			if (convertView == null) {
				viewHolder = new ViewHolder(inflater);
				view = viewHolder.itemRoot;
				view.setTag(viewHolder);				
			} else{
				view = convertView;
				viewHolder = (ViewHolder) convertView.getTag();
			}
			int padding = parent.getContext().getResources().getDimensionPixelSize(R.dimen.bsvw_control_height_default);
			// Children after the first are indented by half the control height.
			if (childPosition != 0) {
				viewHolder.viewTop.setPadding(padding/2, 0, 0, 0);
			} else {
				viewHolder.viewTop.setPadding(0, 0, 0, 0);
			}
			
			/** 设备图标 */
			int iconPadding = MyUtils.dip2px(CLibApplication.getAppContext(), 8.0F);
					viewHolder.rlAllSelect.setPadding(padding, 0, 0, 0);
					
					viewHolder.rlSelect.setBackgroundDrawable(null);
					viewHolder.rlAllSelect.setBackgroundResource(R.drawable.air_plug_selector_normal_list);
			// Old-sn rows use the muted label color, and live devices use main_blue.
			if (childInfo.type == ChildInfo.TYPE_UN_USED) {
				viewHolder.imvAllSelect.setColorFilter(getResources().getColor(R.color.label_icon_color));
			} else {
				viewHolder.imvAllSelect.setColorFilter(getResources().getColor(R.color.main_blue));
			}

					viewHolder.imvAllSelect.setPadding(0, iconPadding, 0, iconPadding);
			// Gateway group children get a fixed light-group icon. Device rows use the manifest
			// icon when a path exists.
			if (childInfo.type == ChildInfo.TYPE_LIGHT_GROUP){
				viewHolder.imvAllSelect.setImageResource(R.drawable.ic_linkage_light_group);
			} else {
				if (imgPaths != null && !imgPaths.isEmpty()) {
					bitmapUtil.display(viewHolder.imvAllSelect, imgPaths);
				}
			}

			if (childInfo.isSelect) {
				viewHolder.imvIsSelect.setImageResource(R.drawable.img_group_dev_select);
			}else{
				viewHolder.imvIsSelect.setImageResource(R.drawable.img_group_dev_unselect);
			}
			
			if (childInfo.type == ChildInfo.TYPE_UN_USED) {//未使用的条件
				viewHolder.txvDevName.setText(getUnUsedDevName(childInfo.sn));
			} else {
				viewHolder.txvDevName.setText(WuDev.getWuDevName(childInfo.dev));
			}
			
			// Rebinding the click handler ties the recycled view to this position's ChildInfo.
			viewHolder.setChildOnclick(childInfo);
			
			return view;
		}

		@Override
		public int getRealChildrenCount(int groupPosition) {
			// Childless groups still have an empty list here, so the count is 0 rather than an
			// index error.
			ArrayList<ChildInfo> childInfos = devChildeData.get(groupPosition);
			int count = 0;
			if (childInfos != null) {
				count = childInfos.size();
			}
			return count;
		}
	}

	/**
	 * 获取未使用的设备名称(名称+sn(4位))
	 */
	private String getUnUsedDevName(long sn) {
		StringBuffer buffer = new StringBuffer(manifestDeviceExport.show_name);
		buffer.append("[").append(MyUtils.formatSnLast4Show(sn)).append("]");
		return buffer.toString() ;
	}

	/**
	 * Used after every click. It rebuilds from the working lists and recolors the Next button, but
	 * does not add the button or toggle the empty view.
	 */
	private void notifyDataChanged() {
		refreshGroupData();
		setNoneDev();
		if (listAdapter != null) {
			listAdapter.notifyDataSetChanged();
		}
	}

	/** 点击title上的返回控件 */
	@Override
	protected void onBackBtnClick() {
		// Only edit mode saves on back. In add mode, leaving discards the selection because the
		// item is written only by Next.
		if (mAction == 2) {
			saveSelectResult(false);
		}
		super.onBackBtnClick();
	}

	@Override
	public void onBackPressed() {
		// Routes the system back key through the same save path as the title back button.
		onBackBtnClick();
	}

	/**
	 * Writes the selection into the item. When nothing is selected it only shows a toast and
	 * leaves the item as it was, but back navigation still continues.
	 */
	private void saveSelectResult(boolean initDefault) {
		ArrayList<LnkgCustomDevSn> devcieSnListToSave = handleUnSelectedSn();
        if (LnkgCustomUtils.isEmpty(devcieSnListToSave) && LnkgCustomUtils.isEmpty(groupIdList)) {
            AlertToast.showAlert(SelectDevActivity.this, getString(R.string.quick_btn_edit_no_sel_tips));
        } else {
            // The working lists themselves are assigned, so later edits on this page would change
            // the item directly.
            customRuleDeviceItemExport.sn = devcieSnListToSave;
            customRuleDeviceItemExport.group = groupIdList;
            //针对只能单触发的情况下，能触发的最大条数
            if (LnkgCustomUtils.isSingleLineFire(customRuleDeviceItemExport) && ActionEditActivity.isDeviceChanged) {
                // Uses the sns just saved from handleUnSelectedSn, not the live devcieSnList.
                customRuleDeviceItemExport.line_count_max = LnkgCustomUtils.getDHXMaxPath(customRuleDeviceItemExport.getSelectDevSn(false));
            }
            // Only Next passes true, so default item settings are applied only when a new item is
            // being added.
            if (initDefault) {
                customRuleDeviceItemExport.initDefaultRuleDeviceItem();
            }
        }
	}

	/**
	 * Flattens the sn entries. Example: {master 5} and {master 7 with slaves 8,9} give [5, 8, 9].
	 */
	@NonNull
	public ArrayList<Long> getSelectDevSn(){
		ArrayList<Long> selectSns = new ArrayList<>();
		if (!LnkgCustomUtils.isEmpty(devcieSnList)) {
			for (LnkgCustomDevSn devSn : devcieSnList) {
				if (devSn.existSlaveSn()) {
					selectSns.addAll(devSn.slave_sn);
				} else {
					selectSns.add(devSn.master_sn);
				}
			}
		}
		return selectSns;
	}

	/**
	 * With no slaves, a new master entry is appended without looking for an existing one. With
	 * slaves, they are merged without duplicates into the first entry with the same master, or a
	 * new entry is created. It returns true on every path.
	 */
	public boolean addSelectDevSn(long masterSn, Long... slaveSns){
		if (LnkgCustomUtils.isEmpty(devcieSnList)) {
			devcieSnList = new ArrayList<LnkgCustomDevSn>();
		}

		if (slaveSns == null || slaveSns.length == 0) {
			devcieSnList.add(new LnkgCustomDevSn(masterSn));
			return  true;
		}

		for (LnkgCustomDevSn master : devcieSnList) {
			if (master.master_sn == masterSn) {
				if (LnkgCustomUtils.isEmpty(master.slave_sn)) {
					master.slave_sn = new ArrayList<>();
				}
				for (Long slave : slaveSns) {
					if (!master.slave_sn.contains(slave)) {
						master.slave_sn.add(slave);
					}
				}
				return true;
			}
		}

		devcieSnList.add(new LnkgCustomDevSn(masterSn, slaveSns));

		return true;
	}

	private void addSelectDevSn(DevInfo selectDev){
		if (selectDev != null) {
			if (LnkgCustomUtils.isEmpty(selectSns)) {
				selectSns = new ArrayList<>();
			}
			// The device sn goes into selectSns. A slave device is stored under its main_sn as one
			// slave of that master.
			selectSns.add(selectDev.sn);
			if (selectDev.is_slave) {
				addSelectDevSn(selectDev.main_sn, selectDev.sn);
			} else {
				addSelectDevSn(selectDev.sn);
			}
		}
	}

	private void removeSelectDevSn(DevInfo selectDev){
		if (selectDev != null) {
			if (!LnkgCustomUtils.isEmpty(selectSns)) {
				// Long.valueOf selects remove(Object), so the sn value is removed rather than an
				// index.
				selectSns.remove(Long.valueOf(selectDev.sn));
			}
			if (selectDev.is_slave) {
				removeSelectDevSn(selectDev.main_sn, selectDev.sn);
			} else {
				removeSelectDevSn(selectDev.sn);
			}
		}
	}

	/**
	 * With no slaves, the first entry whose master matches is removed. With slaves, masterSn is
	 * not consulted and every entry with slaves is scanned as described below. That branch returns
	 * false, and callers in this class ignore the result.
	 */
	public boolean removeSelectDevSn(long masterSn, Long... slaveSns){
		if (LnkgCustomUtils.isEmpty(devcieSnList)) {
			return false;
		}

		if (slaveSns == null || slaveSns.length == 0) {
			for (LnkgCustomDevSn master : devcieSnList) {
				if (master.master_sn == masterSn) {
					devcieSnList.remove(master);
					return true;
				}
			}

			return false;

		} else {
			LnkgCustomDevSn master;
			for (int index = 0; index < devcieSnList.size(); index++) {
				master = devcieSnList.get(index);
				if (LnkgCustomUtils.isEmpty(master.slave_sn)) continue;
				// Each given slave is removed from every entry that has slaves, and any such entry
				// whose slave list ends empty is dropped.
				for (Long slave : slaveSns) {
					if (!LnkgCustomUtils.isEmpty(master.slave_sn)) {
						master.slave_sn.remove(slave);
					}
					if (LnkgCustomUtils.isEmpty(master.slave_sn)) {
						devcieSnList.remove(index);
						// Stepping the index back keeps the next entry from being skipped after
						// the removal shifts the list.
						index--;
						break;
					}
				}
			}

			return false;
		}
	}

	private void addSelectGroup(DevInfo selectDev){
		if (selectDev != null) {
			if (LnkgCustomUtils.isEmpty(groupIdList)) {
				groupIdList = new ArrayList<>();
			}

			// For a device with sub_type 254 and ext_type 2, its group_id is recorded under its
			// sn. Any other device adds a gateway entry without ids.
			if (selectDev.sub_type == 254 && selectDev.ext_type == 2) {//冗余
				addSelectGroup(selectDev.sn, Integer.valueOf(selectDev.group_id));
			} else {
				addSelectGroup(selectDev.sn);
			}
		}
	}

	/**
	 * Same merge rules as addSelectDevSn. A call without ids always appends a new entry holding an
	 * empty id array.
	 */
	public boolean addSelectGroup(long gwsn, Integer... gid){
		if (LnkgCustomUtils.isEmpty(groupIdList)) {
			groupIdList = new ArrayList<>();
		}

		if (gid == null || gid.length == 0) {
			groupIdList.add(new LnkgGwGroupExport(gwsn, new Integer[0]));
			return  true;
		}

		for (LnkgGwGroupExport export : groupIdList) {
			if (export.gwsn == gwsn) {
				if (LnkgCustomUtils.isEmpty(export.gid)) {
					export.gid = new ArrayList<>();
				}
				for (Integer id : gid) {
					if (!export.gid.contains(id)) {
						export.gid.add(id);
					}
				}

				return true;
			}
		}

		groupIdList.add(new LnkgGwGroupExport(gwsn, gid));

		return true;
	}

	private void removeSelectGroup(DevInfo selectDev){
		if (selectDev != null) {
			if (selectDev.sub_type == 254 && selectDev.ext_type == 2) {//冗余
				removeSelectGroup(selectDev.sn, selectDev.group_id);
			} else {
				removeSelectGroup(selectDev.sn);
			}
		}
	}

	/**
	 * Each branch returns right after removing from groupIdList, so the for-each loop never
	 * continues past a removal. With ids, the entry is dropped once its gid list ends empty.
	 */
	public boolean removeSelectGroup(long gwsn, int... gid){

		if (gid == null || gid.length == 0) {
			for (LnkgGwGroupExport export : groupIdList) {
				if (export.gwsn == gwsn) {
					groupIdList.remove(export);
					return true;
				}
			}
		} else {
			for (LnkgGwGroupExport export : groupIdList) {
				if (export.gwsn == gwsn){
					for (int id : gid) {
						if (!LnkgCustomUtils.isEmpty(export.gid)) {
							// The cast selects remove(Object), so the id value is removed instead
							// of the element at that index.
							export.gid.remove((Integer)id);
						}
					}
					if (LnkgCustomUtils.isEmpty(export.gid)) {
						groupIdList.remove(export);
					}

					return true;
				}
			}
		}

		return false;
	}

	@Nullable
	private LnkgGwGroupExport getLnkgGwGroupExportBySn(long gwSn) {
		LnkgGwGroupExport gwGroupExport = null;
		if (gwSn >= 0 && !LnkgCustomUtils.isEmpty(groupIdList)) {
			for (LnkgGwGroupExport gwGroupExportTemp : groupIdList) {
				if (gwGroupExportTemp.gwsn == gwSn) {
					gwGroupExport = gwGroupExportTemp;
				}
			}
		}
		return gwGroupExport;
	}

	/**
	 * Only add mode with at least one group gets the Next button. Edit mode saves on back instead.
	 */
	private void addToNextPage() {
		if (!LnkgCustomUtils.isEmpty(groupData) && mAction == 1) {
			addTitleButton(getString(R.string.common_next), new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					saveSelectResult(true);
					// After an empty selection, saveSelectResult has already shown its toast, so
					// the page stays open.
					if (LnkgCustomUtils.isEmpty(devcieSnList) && LnkgCustomUtils.isEmpty(groupIdList)) {
						return;
					}
					UIHelper.showPage(SelectDevActivity.this, ActionEditActivity.class, mBundle);
				}
			});
			// Right padding for the title container uses the list item text size dimension.
			int size = getResources().getDimensionPixelSize(R.dimen.config_dev_list_item_text_size);
			setRightContainerPadding(0, 0, size, 0);
		}
	}

	/**
	 * Used in single-select mode so that only the newly clicked device remains selected.
	 */
	private void clearSelectDevSn() {
		if (!LnkgCustomUtils.isEmpty(selectSns)) {
			selectSns.clear();
		}

		if (!LnkgCustomUtils.isEmpty(devcieSnList)) {
			devcieSnList.clear();
		}
	}

    /**
     * 统计已选设备中包含该sn的个数
     */
    private int getIfConfigNum(long devSn) {
        int num = 0;

        if (devcieSnList != null && !LnkgCustomUtils.isEmpty(devcieSnList)) {
            for (LnkgCustomDevSn devSns : devcieSnList) {
                if (devSns != null && devSns.containSn(devSn)) {
                    num++;
                }
            }
        }

        return num;
    }

	/**
	 * 处理多开没有选取的sn
	 */
	private ArrayList<LnkgCustomDevSn> handleUnSelectedSn() {
		ArrayList<LnkgCustomDevSn> devcieSnListToSave = devcieSnList;
		//多开特殊处理仍然保存原来的数据
		if (mAddType == 1 && mAction == 2 && !unUsedSns.isEmpty()) {
			ArrayList<Long> unSelectedSns = new ArrayList<>(unUsedSns);
			ArrayList<Long> selectedSns = new ArrayList<>(unUsedSelectedSns);

			// Only the list is copied. Its entries are the same objects as in devcieSnList, so
			// removing a slave sn below changes that entry there too.
			devcieSnListToSave = new ArrayList<>(devcieSnList); //防止devcieSnList修改
			unSelectedSns.removeAll(selectedSns);
			if (!unSelectedSns.isEmpty()) {
				for (long sn : unSelectedSns) {//没有选取的sn从原来的配置中剔除
					removeSelectSn(devcieSnListToSave, sn);
				}
			}

			if (!selectedSns.isEmpty()) {
				for (long sn : selectedSns) {//选取的sn回填
					LnkgCustomDevSn oldDevSn = customRuleDeviceItemExport.findBakDevSn(sn);
					if (oldDevSn != null) {
						addSelectSn(devcieSnListToSave, oldDevSn);
					}
				}
			}
		}

		return devcieSnListToSave;
	}

	/**
	 * 删除已经设置得sn
	 */
	private void removeSelectSn(ArrayList<LnkgCustomDevSn> sns, long sn) {
		// Handles the first entry holding the sn, as master or as slave, and then breaks. The
		// break also keeps the for-each loop from advancing after a removal.
		for (LnkgCustomDevSn customDevSn : sns) {
			if (customDevSn.master_sn == sn) {
				sns.remove(customDevSn);
				break;
			} else if (customDevSn.containSlaveSn(sn)) {
				customDevSn.slave_sn.remove((Long)sn);
				// An entry whose last slave was removed is dropped as a whole.
				if (!customDevSn.existSlaveSn()) {
					sns.remove(customDevSn);
				}
				break;
			}
		}
	}

	/**
	 * A backup entry with slaves contributes only its first slave to an existing entry with the
	 * same master. A master-only entry is skipped when its master is already present, and anything
	 * unmatched is appended as is.
	 */
	private void addSelectSn(ArrayList<LnkgCustomDevSn> sns, LnkgCustomDevSn sn) {
		boolean find = false;
		for (LnkgCustomDevSn temp : sns) {
			if (sn.existSlaveSn()) {
				if (temp.master_sn == sn.master_sn) {
					temp.addSlave(sn.slave_sn.get(0));
					find = true;
					break;
				}
			} else {
				if (temp.master_sn == sn.master_sn) {
					find = true;
					break;
				}
			}
		}

		if (!find) {
			sns.add(sn);
		}
	}
}
