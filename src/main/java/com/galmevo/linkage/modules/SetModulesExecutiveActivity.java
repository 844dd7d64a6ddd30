/*
 * Lets the user choose which devices and settings carry out the actions of a linkage rule, then
 * saves the rule. onCreate takes the rule left in static fields of SetModulesTrigerActivity and
 * flattens the account's devices, adding virtual entries for RF slaves. It then builds three
 * parallel lists with one entry per executive config: the config itself, the devices matching its
 * types, and its extra setting items. refreshUI rebuilds these lists, a header and, when no
 * executive has any device, a footer of missing device types; callback events 2105 and 2118 rerun
 * it. The complete button checks permission, name and selection count before passing the rule to
 * LinkageManager and closing the editor screens.
 */
package com.galmevo.linkage.modules;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.RFDevGwInfo;
import com.ixnezo.clib.Slave;
import com.ixnezo.clib.UserInfo;
import com.ixnezo.common.UserManager;
import com.ixnezo.utils.ActivityManagement;
import com.ixnezo.utils.BitmapUtils;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.permission.PermissionManager;
import com.ixnezo.utils.screen.ScreenUtil;
import com.ixnezo.view.AlertToast;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.linkage.common.ModuleDevsImgs;
import com.galmevo.linkage.datas.LinkageManager;
import com.galmevo.linkage.datas.LnkgConfigItemExport;
import com.galmevo.linkage.datas.LnkgGwGroupExport;
import com.galmevo.linkage.datas.LnkgModuleConfigExport;
import com.galmevo.linkage.datas.LnkgRuleExport;
import com.galmevo.linkage.muduleslist.ModulesListActivity;
import com.galmevo.linkage.muduleslist.ModulesListNewActivity;
import com.galmevo.useranalysis.UserAnalysisAgent;

import java.util.ArrayList;
import java.util.List;

public class SetModulesExecutiveActivity extends BaseActivity
{

	/**
	 * Rule being edited, taken from SetModulesTrigerActivity in initModule; it stays here even
	 * after those static fields are cleared.
	 */
	private LnkgRuleExport linkageRuleExport; 
	/**
	 * Passed unchanged to the list adapter on creation and on every refresh.
	 */
	private ArrayList<RfGwdLightGroup> rfLightGroups;
	
	/**
	 * All devices in display order, each master followed by virtual devices for its slaves;
	 * rebuilt on every refresh.
	 */
	private ArrayList<DevInfo> devList;
	
	/**
	 * groupData, devChildeData and extraChildData are indexed alike: entry i of each belongs to
	 * executive config i.
	 */
	private ArrayList<GroupInfo> groupData; 	// 一级列表数据
	private ArrayList<ArrayList<DevChildInfo>> devChildeData;
	
	/**
	 * For a config that has setting items these are the config's own configs lists, not copies, so
	 * values set here end up in the saved rule.
	 */
	private ArrayList<ArrayList<LnkgConfigItemExport>> extraChildData;
	
	private	AnimatedExpandableListView listDev;  
	private ListItemAdapter listAdapter;
	
	private BitmapUtils bitmapUtil;
	
	/**
	 * True unless the intent says otherwise; chooses the create or modify permission and whether
	 * saved selections are pruned.
	 */
	private boolean isCreate = true;
	/**
	 * When set with isCreate, saving also closes the rule list screen.
	 */
	private boolean mIsFromClickAdd = false;
	
	private Bundle Extras;
	/**
	 * At most two parts of the rule description; index 1 is the text after the first delimiter.
	 */
	private String[] moduleDesc = null;
	
	/**
	 * Name field from the title header; only present when the rule has no triggers.
	 */
	private EditText txvModulesTitle;
	private ImageView imvDelModulesName;
	
	/**
	 * Set while the footer of missing devices is shown; the complete button does nothing then.
	 */
	private boolean isNoneDev = false;
	/**
	 * Kept so refreshUI can remove the previous header or footer before adding a new one.
	 */
	private View footerView = null;
	private View headerView = null;
	/**
	 * Adds one square icon of dev_width pixels to a header image row. index is the icon's position
	 * in then_image, which matches executive index, so the icon is bright when that executive has
	 * devices and dimmed when it has none or no group exists.
	 */
	@SuppressWarnings("deprecation")
	private void addDevImgs(LinearLayout lLayout, String img,int dev_width,int dev_marginLeft,int index)
	{
		LinearLayout.LayoutParams imgs = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        imgs.height = dev_width;
        imgs.width = dev_width;   
        imgs.leftMargin =dev_marginLeft;			
        imgs.rightMargin = dev_marginLeft;
        imgs.gravity=Gravity.CENTER_HORIZONTAL;			
			
		ImageView dev_img = new ImageView(SetModulesExecutiveActivity.this);
		bitmapUtil.display(dev_img, img);
		dev_img.setLayoutParams(imgs);
		// 12 dp of padding, converted with the screen density, keeps the picture inside the circle
		// background.
		int padding = Math.round(getResources().getDisplayMetrics().density * 12);
		dev_img.setPadding(padding, padding, padding, padding);
		
		if(groupData.size()>index && groupData.get(index)!=null
			&& groupData.get(index).devNum>0) {
			dev_img.setBackgroundResource(R.drawable.shape_circle_full_white_30);
			dev_img.setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.MULTIPLY);
		}else {
			dev_img.setBackgroundResource(R.drawable.shape_circle_full_white_15);
			dev_img.setColorFilter(getResources().getColor(R.color.white_40), PorterDuff.Mode.MULTIPLY);
		}

		lLayout.setGravity(Gravity.CENTER_HORIZONTAL);  		
		// The row sits inside a list header, so it needs AbsListView layout params.
		lLayout.setLayoutParams(new AbsListView.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		lLayout.addView(dev_img);		
	}
	
	/**
	 * Validates and saves the rule. It stops quietly without permission or without trigger and
	 * executive data, and shows an alert when a name is needed but empty or nothing is selected.
	 * Only a zero result from communityRuleSet counts as success.
	 */
	private void finishSetModules()
	{	
		// 权限判断：401 创建联动，403 修改联动
		boolean hasPermission = 
				isCreate ?
						PermissionManager.checkPermission(401)
				: PermissionManager.checkPermission(403);
		if (!hasPermission) {
			return;
		}
		if (linkageRuleExport == null || linkageRuleExport.config == null 
				|| (linkageRuleExport.config.triggers == null && linkageRuleExport.config.executives == null)) {
			return;
		}
		
		// A rule without triggers takes its name from the title field, which then must not be
		// empty.
		if ((linkageRuleExport.config.triggers == null
				|| linkageRuleExport.config.triggers.size() == 0)) {
	        if (txvModulesTitle != null) {
	            if (txvModulesTitle.getText().toString() == null
	                    || txvModulesTitle.getText().toString().length() <= 0) {
	                AlertToast.showAlert(this, getString(R.string.ple_input_linkage_name));
	                return;
	            }
	            linkageRuleExport.config.module_name = txvModulesTitle.getText().toString();
	        }
	    }
		
		// Counts selected device serials plus gateway group entries over all executives; e.g. two
		// devices in one config and one group entry in another give 3.
		int selectCount = 0;
		for (LnkgModuleConfigExport linkageConfig : linkageRuleExport.config.executives) {
            if (linkageConfig != null && linkageConfig.selectDevcieSn != null) {
                selectCount += linkageConfig.selectDevcieSn.size();
            }
            if (linkageConfig != null && linkageConfig.group != null) {
                selectCount += linkageConfig.group.size();
            }
        }
		
		if (selectCount<=0) {
			AlertToast.showAlert(this, getString(R.string.ple_select_then_dev));
			return;
		}
		UserAnalysisAgent.Click.linkageCreate(this);
		int ret = LinkageManager.getInstance().communityRuleSet(linkageRuleExport);
		if (ret == 0) {
            // Static hand-off fields are cleared so the next editing session does not pick up this
            // rule.
            SetModulesTrigerActivity.linkageRuleExport = null;
            SetModulesTrigerActivity.thenRfLightGroups = null;
            SetModulesTrigerActivity.lnkgModuleConfigExport = null;
			finish();
			ActivityManagement.getInstance().finishActivity(SetModulesTrigerActivity.class);
			// Only a newly created rule started from the add button also closes the rule list; the
			// list class depends on ConfigUtils.is_support_custom_linkage.
			if (isCreate && mIsFromClickAdd) {

				if (ConfigUtils.is_support_custom_linkage ) {
					ActivityManagement.getInstance().finishActivity(ModulesListNewActivity.class);
				} else {
					ActivityManagement.getInstance().finishActivity(ModulesListActivity.class);
				}
				
			}
		}else {
			AlertToast.showAlert(this, getString(R.string.common_fail));
		}
		
	}

	/**
	 * Returns the devices that may carry out the given config. A device matches when deviceTypes
	 * has its sub_type and the mapped ext list is null, empty, or contains its ext_type. For
	 * example, {5: [2, 3]} accepts sub_type 5 with ext_type 3 but not 4, while {5: []} accepts any
	 * ext_type of 5. The result is empty when the config or its types are null.
	 */
	private ArrayList<DevChildInfo> getAllDevByType(LnkgModuleConfigExport linkageConfig, List<DevInfo> devAll, int index)
	{
	    ArrayList<DevChildInfo> childInfoList = new ArrayList<DevChildInfo>();
		if (linkageConfig == null || linkageConfig.deviceTypes == null) {
			return childInfoList;
		}
		
		for (DevInfo devInfo : devAll) {
			if (linkageConfig.deviceTypes.containsKey(devInfo.sub_type)) {
					ArrayList<Integer> ext_list = linkageConfig.deviceTypes.get(devInfo.sub_type);
					if ((ext_list!=null && ext_list.size()>0 && ext_list.contains(devInfo.ext_type))
						|| ext_list==null
						|| (ext_list!=null && ext_list.size()<=0)) {
						// 从设备状态为 0、1 时不列出
						if (!devInfo.is_slave
								|| (devInfo.is_slave 
								&& devInfo.obj_status != 0 
								&& devInfo.obj_status != 1))
						{
							DevChildInfo mDevChildInfo = new DevChildInfo();
							mDevChildInfo.devInfo = devInfo;
							// Each child carries the executive's picture from then_image at the
							// same index, when there is one.
							if ((linkageRuleExport.config.then_image!=null) 
									&& (linkageRuleExport.config.then_image.size()>index)) 
							{
								mDevChildInfo.imgPath = linkageRuleExport.config.then_image.get(index);
							}
							// Preselects devices whose serial is already saved in the config.
							if ((linkageConfig.selectDevcieSn!=null) 
									&& linkageConfig.selectDevcieSn.contains(devInfo.sn)) 
							{
								mDevChildInfo.isSelect = true;
							}
							childInfoList.add(mDevChildInfo);
						}
					}
			}
		}
		return childInfoList;
	}
	
	/**
	 * Fills devList anew, so a null device list from UserManager leaves it empty rather than
	 * stale.
	 */
	private void getAllDevInfoVirtual()
	{
		devList = new ArrayList<DevInfo>();
		ArrayList<DevInfo> list = UserManager.getAllDevInfo(false);
		if (list == null) {
			return;
		}
		for (DevInfo devInfo : list)
		{
			devList.add(devInfo);
			for (int j=0; j<devInfo.num_slave; j++)
			{
				// The first num_slave objects of a device are taken as its slaves; each becomes a
				// virtual device placed right after its master.
				Slave slave = (Slave)devInfo.getObjs()[j];
				DevInfo rfDev = devInfo.buildRFSlaveVirtualLkDev(slave);
				devList.add(rfDev);
			}
		}
	}
	
	/**
	 * Header used when the rule has triggers: description text plus the rows of executive icons.
	 */
	private View getDescView()
	{
	    View view = LayoutInflater.from(this).inflate(
                R.layout.linkage_then_header_view, listDev, false);
        LinearLayout lLayout = (LinearLayout) view
                .findViewById(R.id.linTop1);
        TextView txvDesc = (TextView) view.findViewById(R.id.centertxt_module_des);
        
        if (linkageRuleExport != null) {
	        // 如果有说明，字符串去末尾的标点
            if (moduleDesc != null && moduleDesc.length > 1) {
                // Uses the text after the delimiter, trimmed, with one trailing punctuation mark
                // removed, e.g. " turn on lights." becomes "turn on lights".
                txvDesc.setText(moduleDesc[1].trim().replaceAll("\\p{P}$", ""));
            } else {
                txvDesc.setText(getString(R.string.module_des_then));
            }
            setImgShow(lLayout, linkageRuleExport);
        }
        
        return view;
	}
	
	/**
	 * Rebuilds the three parallel lists, one entry per config. It relies on them being empty on
	 * entry, because entry i is read back with get(i) right after it is added. When editing, it
	 * also drops saved device serials and RF gateway groups that no longer exist.
	 */
	private void getDevAndConfigDate(ArrayList<LnkgModuleConfigExport> config)
	{		
		if (config == null) {
			return;
		}

        // Collects each RF gateway that has at least one group, together with the master device
        // info of each group; these are the groups a saved rule may still refer to.
        ArrayList<GwdGrourp> choosedRFDevList = new ArrayList<>();
        ArrayList<DevInfo> rfDevList = UserManager.sharedUserManager().getAllRFDevInfo();
        for (int i = 0, len = rfDevList != null ? rfDevList.size() : 0;  i < len; i++) {
            List<UserInfo> grouplist = RFDevGwInfo.buildGroupUserInfo(rfDevList.get(i));
            if (grouplist != null && grouplist.size() > 0) {
                //初始化已选择的rf分组列表
                GwdGrourp selectRfGroup = new GwdGrourp();
                selectRfGroup.dev = rfDevList.get(i);
                selectRfGroup.devGrourp = new ArrayList<>();
                for(int j = 0; j < grouplist.size(); j++) {
                    selectRfGroup.devGrourp.add(grouplist.get(j).getMasterDeviceInfo());
                }
                choosedRFDevList.add(selectRfGroup);
            }
        }

        for (int i = 0; i < config.size(); i++)
        {
            boolean isShowName = config.get(i).label;
            boolean configHasGroup = false;
            if (config.get(i).group != null
                    && config.get(i).selectType == 2) {
                configHasGroup = true;
            }


            GroupInfo mGInfo = new GroupInfo();
            mGInfo.linExport = config.get(i);
            mGInfo.ruleId = linkageRuleExport.ruleId;

            // The group entry is added before its children so groupData.get(i) below is the entry
            // just created.
            groupData.add(mGInfo);
            //初始化
            devChildeData.add(getAllDevByType(config.get(i), devList, i));

            // Setting items are kept only for configs that are not real devices or that have at
            // least one matching device; otherwise an empty list keeps the indexes aligned.
            if ((config.get(i).configs != null)
                    && (groupData.get(i).linExport.isRealDevice() ? (devChildeData.get(i).size() > 0) : true)) {
                extraChildData.add(config.get(i).configs);
            } else {
                extraChildData.add(new ArrayList<LnkgConfigItemExport>());
            }

            if ((linkageRuleExport.config.then_image != null)
                    && (linkageRuleExport.config.then_image.size() > i)) {
                mGInfo.imgPath = linkageRuleExport.config.then_image.get(i);
            }
            // devNum drives icon brightness, the footer and the missing-device text.
            mGInfo.devNum = devChildeData.get(i).size();
            // An empty list is created so later pruning and selection can add and remove without
            // null checks.
            if (groupData.get(i).linExport.selectDevcieSn == null) {
                groupData.get(i).linExport.selectDevcieSn = new ArrayList<Long>();
            }
            // Only existing rules hold saved selections that may have gone stale.
            if (!isCreate) {
                setSelectDevSn(i);

                //设置分组选中与取消
                if (configHasGroup) {
                    //如果总的已配置分组为0 删除分组数据
                    if (choosedRFDevList.size() <= 0) {
                        groupData.get(i).linExport.group.clear();

                    } else {

                        //如果总的已配置分组不为空 则对比剔除已删除分组数据，
                        ArrayList<LnkgGwGroupExport> tempGroupList = new ArrayList<>();
                        // Iterates over a copy because entries are removed from the rule's group
                        // list inside the loop.
                        tempGroupList.addAll(groupData.get(i).linExport.group);
                        for (LnkgGwGroupExport linkageGrup : tempGroupList) {
                            // j is kept outside the loop so that reaching the end means the
                            // gateway serial was not found.
                            int j = 0;
                            for (; j <  choosedRFDevList.size(); j++) {
                                // For example, a saved entry for gateway 100 with gid [1, 4],
                                // where gateway 100 now has groups 1 and 2, ends with gid [1]; if
                                // gateway 100 is gone, the whole entry is removed.
                                if (choosedRFDevList.get(j).dev.sn == linkageGrup.gwsn) {
                                    // 找到网关了，准备找分组：
                                    for (int gid : new ArrayList<Integer>(linkageGrup.gid)) {
                                        int k = 0;
                                        for (; k < ((choosedRFDevList.get(j).devGrourp != null)
                                                ? choosedRFDevList.get(j).devGrourp.size() : 0); k++) {
                                            if (gid == choosedRFDevList.get(j).devGrourp.get(k).group_id) {
                                                // 找到分组了，break;
                                                break;
                                            }
                                        }

                                        // 没有找到groupInfo，删除分组：
                                        if (k >= choosedRFDevList.get(j).devGrourp.size()) {
                                            // The Integer cast makes this remove by value, not by
                                            // index.
                                            linkageGrup.gid.remove((Integer) gid);
                                        }
                                    }
                                    // 如果发现该网关的分组全没了，删除该网关：
                                    if (linkageGrup.gid == null || linkageGrup.gid.size() <= 0) {
                                        groupData.get(i).linExport.group.remove(linkageGrup);
                                    }
                                    break;
                                }
                            }

                            // 没有找到网关，删除网关：
                            if (j >= choosedRFDevList.size()) {
                                groupData.get(i).linExport.group.remove(linkageGrup);
                            }
                        }
                    }
                }
            }
        }
	}
	
	/**
	 * Returns the title header for rules without triggers and the description header otherwise;
	 * null when there is no rule or config, in which case no header is added.
	 */
	private View getHeaderView()
    {
        if (linkageRuleExport != null) {
            if (linkageRuleExport.config == null) {
                return null;
            }

            if (linkageRuleExport.config.triggers == null
                    || linkageRuleExport.config.triggers.size() == 0) {
                return getTitleView();
            } else {
                return getDescView();
            }
        }
        return null;

    }
	
	private void getIntentData()
    {
        Extras = getIntent().getExtras();

        if (Extras != null) {
            // Defaults to creating a rule from somewhere other than the add button when the extras
            // are missing.
            isCreate = Extras.getBoolean("isCreate", true);
            mIsFromClickAdd = Extras.getBoolean("is_click_add", false);
        }
    }
	
	/**
	 * Footer shown when no executive has a device: the names of the missing device types and a
	 * grid of their icons.
	 */
	private View getNoneDevView()
	{
	    View view = LayoutInflater.from(this).inflate(
	            R.layout.rule_none_dev_footer_view, listDev, false);
        LinearLayout lLayout = (LinearLayout) view.findViewById(R.id.lin_none_dev);
        TextView txvDesc = (TextView) view.findViewById(R.id.tv_none_dev_desp);
        
        int countNoDev = 0;
        if (linkageRuleExport != null
                && linkageRuleExport.config != null) {
            countNoDev = setNoneDevsName(txvDesc);
            initNoneDevLayout(lLayout, countNoDev);
        }
        
        return view;
	}
	
	/**
	 * Header for rules without triggers, with an editable name. It also sets txvModulesTitle,
	 * which finishSetModules reads, so a new field replaces the old one on every refresh.
	 */
	private View getTitleView()
	{
	    View view = LayoutInflater.from(this).inflate(
                R.layout.linkage_if_header_view, listDev, false);
        LinearLayout lLayout = (LinearLayout) view.findViewById(R.id.linTop1);
        TextView txvDesc = (TextView) view.findViewById(R.id.centertxt_module_des);
        txvModulesTitle = (EditText) view.findViewById(R.id.txv_title);
        imvDelModulesName = (ImageView) view.findViewById(R.id.imv_del);
        imvDelModulesName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                txvModulesTitle.setText("");
            }
        });
        
        if (linkageRuleExport != null) {
            // 如果有说明，字符串需要将分隔符替换掉
            if (linkageRuleExport.config.desc != null && linkageRuleExport.config.desc.length() > 0) {
                // The delimiter is replaced as plain text here, while initModule's split reads it
                // as a regular expression.
                txvDesc.setText(linkageRuleExport.config.desc.replace(linkageRuleExport.config.desc_delimiter,
                        getString(R.string.module_des_split)));
            } else {
                txvDesc.setText(getString(R.string.module_des_if)
                        + getString(R.string.module_des_then));
            }
            
            setImgShow(lLayout, linkageRuleExport);
            // When editing, the field starts with the saved name.
            if (!isCreate) {
                txvModulesTitle.setText(linkageRuleExport.config.module_name);
            }
        }
        
        return view;
	}
	
	/**
	 * Creates the adapter over the lists already filled by refreshUI. Later refreshes reuse this
	 * adapter through refreshData.
	 */
	private void initListView()
	{
		listAdapter = new ListItemAdapter(this, groupData, devChildeData, extraChildData , rfLightGroups,false);  
		listDev.setAdapter(listAdapter);
		listDev.setDivider(null);
		listDev.setGroupIndicator(null);
		listDev.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {		
				@Override
				public boolean onGroupClick(ExpandableListView parent, View v,
						int groupPosition, long id)
				{
					// Consuming every group click keeps groups from collapsing; all are expanded
					// just below.
					return true;  
				}
			});		
		if (listAdapter != null) {
			for (int i = 0; i < groupData.size(); i++) {
				listDev.expandGroup(i);
			}
		}
	}
	
	/**
	 * Takes the rule handed over through SetModulesTrigerActivity's static fields. If it lacks
	 * executives, the screen alerts, clears that state and finishes. onCreate still goes on to
	 * refreshUI, which checks for a null rule or config.
	 */
	private void initModule()
	{

		linkageRuleExport = SetModulesTrigerActivity.linkageRuleExport;
		rfLightGroups = SetModulesTrigerActivity.thenRfLightGroups;
		
		if (linkageRuleExport == null
                || linkageRuleExport.config == null
                || linkageRuleExport.config.executives == null) {
			AlertToast.showAlert(this, getString(R.string.link_data_null));
			SetModulesTrigerActivity.linkageRuleExport = null;
            SetModulesTrigerActivity.thenRfLightGroups = null;
            SetModulesTrigerActivity.lnkgModuleConfigExport = null;
			finish();
			return ;
		}

		if (linkageRuleExport.config.desc != null && linkageRuleExport.config.desc_delimiter != null) {
			// A limit of 2 splits only at the first delimiter, so any later delimiters stay in the
			// second part.
			moduleDesc = linkageRuleExport.config.desc.split(linkageRuleExport.config.desc_delimiter, 2);
		} 

		// A rule without triggers does not return to the trigger screen, so that screen and its
		// shared state are released now.
		if (linkageRuleExport.config.triggers == null || linkageRuleExport.config.triggers.size() == 0) {
            SetModulesTrigerActivity.linkageRuleExport = null;
            SetModulesTrigerActivity.thenRfLightGroups = null;
            SetModulesTrigerActivity.lnkgModuleConfigExport = null;
            ActivityManagement.getInstance().finishActivity(SetModulesTrigerActivity.class);
        }
	}

	/**
	 * Lays out noDevNum grey circles, four per row: rows are ceil(noDevNum / 4), e.g. 6 gives two
	 * rows of 4 and 2. Circles are 48 dp with a 28 dp picture and 12 dp side and bottom margins.
	 */
	private void initNoneDevLayout(LinearLayout lLayout, int noDevNum)
	{
		if (lLayout == null && noDevNum <= 0) {
			return ;
		}
		
		int maxColNum = 4;			// 列数
		int maxRowNum = (int) Math.ceil(((float)noDevNum/(float)maxColNum)); 	// 行数
		int imgIconSize = MyUtils.dip2px(getApplicationContext(), 48);
		int devImgSize = MyUtils.dip2px(getApplicationContext(), 28);

		ArrayList<String> noDevImgPathList = new ArrayList<String>();
		// Uses the same test as setNoneDevsName, but also needs a then_image entry, so the list
		// may be shorter than noDevNum; circles past its end get no picture.
		for (int i=0; i<groupData.size(); i++)
		{
			if (groupData.get(i)!=null
					&& groupData.get(i).devNum==0
					&& groupData.get(i).linExport.isRealDevice()
					&& linkageRuleExport.config.then_image!=null
					&& linkageRuleExport.config.then_image.size()>i) {
				noDevImgPathList.add(linkageRuleExport.config.then_image.get(i));
			}
		}
		
		for(int row=0; row<maxRowNum; row++)
		{				
			LinearLayout l_layout = new LinearLayout(SetModulesExecutiveActivity.this);
			l_layout.setOrientation(LinearLayout.HORIZONTAL);
			l_layout.setGravity(Gravity.CENTER_HORIZONTAL);
			l_layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			// Columns of this row cover indexes row*4 up to but not including (row+1)*4, cut off
			// at noDevNum.
			int nColIndexMax = (row+1)*maxColNum;
			int nColIndexMin = row*maxColNum;

			for(int index=nColIndexMin; index<noDevNum && index<nColIndexMax; index++)
			{
				LinearLayout imgLinear = new LinearLayout(SetModulesExecutiveActivity.this);
				imgLinear.setGravity(Gravity.CENTER);
				LinearLayout.LayoutParams imgs = 
						new LinearLayout.LayoutParams(imgIconSize, imgIconSize);
				imgs.setMargins(MyUtils.dip2px(getApplicationContext(), 12), 0, 
						MyUtils.dip2px(getApplicationContext(), 12), 
						MyUtils.dip2px(getApplicationContext(), 12));
				imgLinear.setLayoutParams(imgs);
				imgLinear.setBackgroundResource(R.drawable.shape_circle_full_grey_color);
				
				ImageView dev_img = new ImageView(SetModulesExecutiveActivity.this);
				dev_img.setScaleType(ImageView.ScaleType.FIT_XY);
				if (noDevImgPathList.size() > index) {
					bitmapUtil.display(dev_img, noDevImgPathList.get(index));
				}
				dev_img.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
				
		        LinearLayout.LayoutParams devImgs = new LinearLayout.LayoutParams(
		                devImgSize, devImgSize);
		        dev_img.setLayoutParams(devImgs);
		        imgLinear.addView(dev_img);
		        l_layout.addView(imgLinear);
			}
			lLayout.addView(l_layout);
		}
	}
	
	/**
	 * True when every group has no devices, and also when there are no groups at all.
	 */
	private boolean isShowFooterView()
	{
		boolean isShow = true;
		for (int i=0; i<devChildeData.size(); i++) 
		{
			if (devChildeData.get(i).size() != 0) {
				isShow = false;
				break;
			}
		}
		return isShow;
	}
	
	/**
	 * Clears the parallel lists before reloading devices and configs, as getDevAndConfigDate
	 * requires; without a rule they stay empty.
	 */
	private void refreshGroupData()
	{
		groupData.clear(); 	// 一级列表数据
		devChildeData.clear();
		extraChildData.clear();
		
		getAllDevInfoVirtual();
		
		if (linkageRuleExport==null || linkageRuleExport.config==null) {
			return;
		}
		getDevAndConfigDate(linkageRuleExport.config.executives);
	}
	
	/**
	 * Rebuilds data, header and footer. During onCreate the adapter does not exist yet, so only
	 * the lists are filled.
	 */
	private void refreshUI()
	{
	    refreshGroupData();
        
        // The header is rebuilt: the previous one goes first, as the footer does below.
        if (headerView != null) {
            listDev.removeHeaderView(headerView);
        }
        headerView = getHeaderView();
        if (headerView != null) {
            listDev.addHeaderView(headerView);
        }
        
        if (footerView != null) {
            listDev.removeFooterView(footerView);
        }
        
        if (isShowFooterView()) {
            // Building the footer reads groupData for names and icons, so the lists are cleared
            // only afterwards, leaving the list empty under the footer.
            setNoneDev(true);
            footerView = getNoneDevView();
            listDev.addFooterView(footerView);
            
            groupData.clear();
            devChildeData.clear();
            extraChildData.clear();
        } else {
            setNoneDev(false);
        }
        
        if (listAdapter != null) {
            listAdapter.refreshData(groupData, devChildeData, extraChildData, rfLightGroups);
            listAdapter.notifyDataSetChanged();
        }
	}
	
	/**
	 * 
	 * @param layout 图片行的父布局
	 * @param maxNUm 每行最多显示的图片数
	 * @param imgPath 所有联动配置图片的list 
	 * @param dev_width 每个图标控件的像素值
	 * @param dev_marginLeft 每个图标控件左右的间距
	 * 
	 */
	@SuppressWarnings("deprecation")
	private void setDevImgs( LinearLayout layout, int maxNUm, ArrayList<String> imgPath, int dev_width,int dev_marginLeft) 
	{		
		// Without images the layout keeps its current rows; otherwise old rows are removed first
		// so repeated refreshes do not stack them. For example, 7 images at 5 per row give one
		// full row and a row of 2. Each icon gets its absolute index so its brightness follows the
		// matching executive.
		if (imgPath == null) {
			return;
		}
		layout.removeAllViews();
		// 图片总数
		int num = imgPath.size();
		int Residue = num % maxNUm;				// 最后一行剩余的图片数
		int rowNUm = num / maxNUm;		// 满行的行数
		
		for (int i = 0; i < rowNUm; i++) {
			
			LinearLayout lLayout = new LinearLayout(SetModulesExecutiveActivity.this);
			
			ModuleDevsImgs imgs = new ModuleDevsImgs();
			imgs.imgPaths = new ArrayList<String>();
			for (int j=0; j<maxNUm; j++) {
				String path = imgPath.get(i*maxNUm+j);  
				imgs.imgPaths.add(path);
				addDevImgs(lLayout, imgs.imgPaths.get(j), dev_width,dev_marginLeft, i*maxNUm+j);
			}
			
			layout.addView(lLayout);
			
		}
				
		if (Residue > 0) {
			LinearLayout lLayout = new LinearLayout(SetModulesExecutiveActivity.this);
			
			ModuleDevsImgs imgs = new ModuleDevsImgs();
			imgs.imgPaths = new ArrayList<String>();
			
			for (int i=0; i<Residue; i++) {
				if (imgPath.size() > rowNUm*maxNUm+i) {
					String path = imgPath.get(rowNUm*maxNUm+i);
					imgs.imgPaths.add(path);
					if (imgs.imgPaths.size() > i) {
						addDevImgs(lLayout, imgs.imgPaths.get(i), dev_width,dev_marginLeft, rowNUm*maxNUm+i);	
					}
				}				
			}			
			layout.addView(lLayout);
		}
	}
	
	/**
	 * Five icons per row. Margin is density × 4.25 and width density × 51, rounded; e.g. density 3
	 * gives 13 px and 153 px.
	 */
	private void setImgShow(LinearLayout lLayout, LnkgRuleExport ruleExport)
	{
		int dev_marginLeft = Math.round(getResources().getDisplayMetrics().density * 34/8);		
		int dev_width=Math.round(getResources().getDisplayMetrics().density * 204/4);
		setDevImgs(lLayout, 5, ruleExport.config.then_image, dev_width,dev_marginLeft);
	}
	
	/**
	 * Besides the flag checked by the complete button, dims textBtn2's text to white_60 while no
	 * device exists.
	 */
	private void setNoneDev(boolean isSet)
	{
		this.isNoneDev = isSet;
		
		int colorComplete = getResources().getColor(R.color.white);
		int colorNoneDev =  getResources().getColor(R.color.white_60);
		int colorCompleteTitle = isSet ? colorNoneDev : colorComplete;
		textBtn2.setTextColor(colorCompleteTitle);
	}
	
	/**
	 * Joins names of real-device executives with no devices using "、", drops the last separator
	 * and puts the result in place of "[@]"; e.g. Lamp and Fan give "Lamp、Fan". With none, the
	 * text is empty. Returns how many executives matched.
	 */
	private int setNoneDevsName(TextView txvNoneDevsName)
	{
		int countnodev = 0;
		String noDevsName = "";
		for (int i=0; i<groupData.size(); i++) {
			if ((groupData.get(i)!=null
					&& groupData.get(i).devNum==0
					&& groupData.get(i).linExport.isRealDevice())) 
			{
				noDevsName += groupData.get(i).linExport.deviceName + "、";
				countnodev++;
			}
		}
		txvNoneDevsName.setText((noDevsName == null || noDevsName.isEmpty()) ? noDevsName : getString(R.string.linage_likely_miss)
                .replace("[@]", noDevsName.substring(0, noDevsName.length()-1)));
		return countnodev;
	}
	
	/**
	 * Keeps only saved serials that still appear among executive i's devices, and clears them all
	 * when it has none. It iterates over a copy because serials are removed from the list being
	 * checked.
	 */
	private void setSelectDevSn(int i)
	{
		if (devChildeData.get(i).size()<=0) {
			groupData.get(i).linExport.selectDevcieSn.clear();
		}else {
			ArrayList<Long> tempSn = new ArrayList<Long>();
			tempSn.addAll(groupData.get(i).linExport.selectDevcieSn);
			for (Long long1 : tempSn) 
			{
				int j = 0;
				for (; j<devChildeData.get(i).size(); j++)
				{
					if (devChildeData.get(i).get(j).devInfo.sn==long1) {
						break;
					}
				}
				
				if (j>=devChildeData.get(i).size()) {
					// long1 is a Long, so this is List.remove(Object), removing the serial by
					// value; a primitive would be taken as an index.
					groupData.get(i).linExport.selectDevcieSn.remove(long1);
				}
			}
		}
	}
	
	@Override
	public void CallbackHandler(int message, int obj_handle, int result)
	{
		super.CallbackHandler(message, obj_handle, result);
		System.out.println("-----xxxddd tester-obj_handle: "+Integer.toHexString(obj_handle)+", event: "+message);
		switch (message)
		{
		case 2105:
		case 2118:
		    // Events 2105 and 2118 rebuild the whole screen from current device data.
		    refreshUI();
			break;
		case 2133:
			// Event 2133 alerts and closes the screen.
			AlertToast.showAlert(SetModulesExecutiveActivity.this, 
			        getString(R.string.linage_scanqr_nolink_server));
			finish();
			break;
		}
	}
	
	@Override
	protected void initSubView()
	{
	    super.initSubView();
        listDev = (AnimatedExpandableListView) findViewById(R.id.list_dev);
        // The complete button saves only while some executive has devices.
        addTitleButton(getString(R.string.common_complete), new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                if (!isNoneDev) {
                    finishSetModules();
                }
            }
        });
        setRightContainerPadding(0, 0, ScreenUtil.dp2px(this, 4), 0);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// The result holds a group and child position plus an integer list "value" for one setting
		// item; missing positions read as 0. Out-of-range positions are ignored, but the list is
		// still redrawn. Since items are the config's own objects, the value goes into the rule.
		if (data!=null && data.getExtras()!=null) 
		{
			Bundle bundle = data.getExtras();
			int groupPosition = bundle.getInt("groupPosition");
			int childPosition = bundle.getInt("childPosition");
			
			if (extraChildData.size()>groupPosition 
					&& extraChildData.get(groupPosition).size()>childPosition 
					&& extraChildData.get(groupPosition).get(childPosition)!=null) 
			{
				extraChildData.get(groupPosition).get(childPosition).setValue = 
						bundle.getIntegerArrayList("value");				
			}
			if (listAdapter!=null) {
				listAdapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		getIntentData();
		
		bitmapUtil = BitmapUtils.getInstance(this);
		groupData = new ArrayList<GroupInfo>(); 	// 一级列表数据
		devChildeData = new ArrayList<ArrayList<DevChildInfo>>();
		extraChildData = new ArrayList<ArrayList<LnkgConfigItemExport>>();

		setContentView(R.layout.page_set_modules_dev_activity);
		setTitleVisibility(true);
		setTitle(getString(R.string.set_executive_condition));
		
		initModule();
		refreshUI();
		initListView();
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		// Redraws the list on return, picking up values changed while away.
		if (listAdapter!=null) {
			listAdapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void onStart()
	{
		// Does nothing beyond the base class.
		super.onStart();
	}
	
}
