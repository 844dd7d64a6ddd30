/*
 * Runs the screen where the user picks the trigger ("if") devices for a linkage rule, then hands
 * off to the executive screen. onCreate reads create or edit mode from the intent, initModule
 * loads the rule into the static linkageRuleExport, refreshUI rebuilds the per-trigger data and
 * the list header and footer, and initListView attaches the adapter. For each trigger there is one
 * entry in groupData, devChildeData and extraChildData, at the same index in all three.
 * Device-change callbacks run refreshUI again, and the Next button checks the name and selections
 * before moving on. The static fields are cleared in finish().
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
import com.ixnezo.common.UIHelper;
import com.ixnezo.common.UserManager;
import com.ixnezo.utils.BitmapUtils;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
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

import java.util.ArrayList;
import java.util.List;

public class SetModulesTrigerActivity extends BaseActivity{
	private int ruleId;
	private int moduleId;
	private Bundle Extras;
	private BitmapUtils bitmapUtil;
	private ImageView imvDelModulesName;
	/**
	 * Defaults to true, so a launch without extras is treated as creating a new rule.
	 */
	private boolean isCreate = true;
	/**
	 * Set from primeTriggerIndex() in initModule; addDevImgs compares icon positions against it to
	 * decide which header icons are dimmed.
	 */
	private int triggerIndex;
	/**
	 * At most two parts, split on desc_delimiter; only the first part is shown in the header.
	 */
	private String moduleDesc[];
	private EditText txvModulesTitle;
	/**
	 * Written by getModuleData and set back to null in finish(), so it only holds a rule while
	 * this screen is open.
	 */
	public static LnkgRuleExport linkageRuleExport = null;
	public static ArrayList<RfGwdLightGroup> thenRfLightGroups = null;
	public static LnkgModuleConfigExport lnkgModuleConfigExport = null;
	private ArrayList<RfGwdLightGroup> ifRfLightGroups = null;
	/**
	 * Header icons per row; the no-device footer uses one fewer per row.
	 */
	public static final int LINE_DEV_MAX = 5;
	/**
	 * Set by setNoneDev; while true, the Next button does nothing.
	 */
	private boolean isNoneDev = false;
	private View footerView = null;
	private ArrayList<DevInfo> devList;
	/**
	 * The three lists below are parallel, indexed by trigger position, and are always filled and
	 * cleared together; the adapter holds these same list objects.
	 */
	private ArrayList<GroupInfo> groupData;
	private ArrayList<ArrayList<DevChildInfo>> devChildeData;
	private ArrayList<ArrayList<LnkgConfigItemExport>> extraChildData;
	
	private ListItemAdapter listAdapter;
	private AnimatedExpandableListView listDev;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before initModule, which reads isCreate, moduleId and ruleId.
		getIntentData();
		
		bitmapUtil = BitmapUtils.getInstance(this);
		groupData = new ArrayList<GroupInfo>();
		devChildeData = new ArrayList<ArrayList<DevChildInfo>>();
		extraChildData = new ArrayList<ArrayList<LnkgConfigItemExport>>(); // 扩展的信息（非设备信息）
		thenRfLightGroups = new ArrayList<RfGwdLightGroup>();
		ifRfLightGroups = new ArrayList<RfGwdLightGroup>();
		
		setContentView(R.layout.page_set_modules_dev_activity);
		
		setTitleVisibility(true);
		setTitle(getString(R.string.set_triger_condition));
		
		// The rule has to be loaded before refreshUI reads it; listAdapter is still null on this
		// first refresh, and initListView then builds it from lists that are already filled.
		initModule();
		refreshUI();
		initListView();
	}
	
	/**
	 * Keeps a device when its sub_type is a key in deviceTypes and its ext_type is in that key's
	 * list, where a null or empty list accepts any ext_type. Example: with {12:[3]}, a device with
	 * sub_type 12 and ext_type 3 is kept and one with ext_type 4 is rejected; with {12:[]} both
	 * are kept. Each kept device gets the trigger's if_image entry at pos, and is marked selected
	 * when its sn is in selectDevcieSn.
	 */
	private ArrayList<DevChildInfo> getAllDevByType(LnkgModuleConfigExport lnkgModuleConfigExport,
			List<DevInfo> alllist, int pos) {
		ArrayList<DevChildInfo> list = new ArrayList<DevChildInfo>();
		for (DevInfo dev : alllist) {
			if (lnkgModuleConfigExport.deviceTypes.containsKey(dev.sub_type)) {
				ArrayList<Integer> values = lnkgModuleConfigExport.deviceTypes
						.get(dev.sub_type);
				if ((values != null && values.size() > 0 && values
						.contains(dev.ext_type))
						|| values == null
						|| (values != null && values.size() <= 0)) {
					// Drops slave devices whose obj_status is 0 or 1; every other slave and every
					// non-slave passes.
					if ((dev.is_slave && (dev.obj_status == 0 || dev.obj_status == 1)) == false) {
						DevChildInfo devChildInfo = new DevChildInfo();
						devChildInfo.devInfo = dev;
						
						if(linkageRuleExport.config.if_image != null && 
								linkageRuleExport.config.if_image.size() > pos)
							devChildInfo.imgPath = linkageRuleExport.config.if_image.get(pos);
						
						if(lnkgModuleConfigExport.selectDevcieSn != null && 
								lnkgModuleConfigExport.selectDevcieSn.contains(dev.sn)){
							devChildInfo.isSelect = true;
						}
						list.add(devChildInfo);
					}
				}
			}
		}
		return list;
	}

	/**
	 * Create mode builds an empty rule for moduleId; edit mode fetches rule ruleId through
	 * getRuleCopy.
	 */
	private void getModuleData() {
		if(isCreate)  // 新建联动
			linkageRuleExport = LinkageManager.getInstance().generateEmptyRule(moduleId);
		else   // 编辑
			linkageRuleExport = LinkageManager.getInstance().getRuleCopy(ruleId);
	}
	
	@Override
	public void CallbackHandler(int CallbackPara0, int CallbackPara1, int ErrID) {
	    super.CallbackHandler(CallbackPara0, CallbackPara1, ErrID);
	    System.out.println("-----xxxddd wujia-obj_handle: "+Integer.toHexString(CallbackPara1)+", event: "+CallbackPara0);
	    int event = CallbackPara0;
	    // After the base class has handled the event, 2105 and 2118 rebuild the lists, 2133 shows
	    // the no-server alert and closes the screen, and any other event is ignored.
	    switch (event) {
	        case 2105:
	        case 2118:
	        	//设备信息改变
	        	refreshUI();
	            break;
	        case 2133:
	        	AlertToast.showAlert(this, getString(R.string.linage_scanqr_nolink_server));
				finish();
	        	break;
	        default:
	            break;
	    }
	}
	
	/**
	 * Flattens the device list: each device is followed by one virtual linkage device for each of
	 * its RF slaves. Example: a gateway with num_slave 2 yields three entries. If getAllDevInfo
	 * returns null, devList stays empty.
	 */
	private void getAllDevInfoVirtual(){
		devList = new ArrayList<DevInfo>();
		ArrayList<DevInfo> mdevList = UserManager.getAllDevInfo(false);
		if(mdevList != null){
			Log.Activity.e("xxxxddddd------dev_num = "+mdevList.size());
			for(DevInfo subdev : mdevList){
				devList.add(subdev);
				if(subdev.num_slave > 0)
				{
					Log.Activity.e("xxxxddddd------rf num_slave = "+subdev.num_slave);
				}
				for(int nslave =0; nslave < subdev.num_slave; ++nslave){
					// Assumes the first num_slave entries of getObjs() are Slave objects.
					Slave slave = (Slave)subdev.getObjs()[nslave];
					{
						DevInfo dev = subdev.buildRFSlaveVirtualLkDev(slave);
						devList.add(dev);
					}
				}
			}
			Log.Activity.e("xxxxddddd------devList = "+devList.size());
		}
	}

	private void refreshGroupData() {
		// Clearing first keeps repeated device callbacks from appending duplicate rows.
		groupData.clear();
		devChildeData.clear();
		extraChildData.clear();
		
		getAllDevInfoVirtual();
		
		if(linkageRuleExport != null && linkageRuleExport.config != null)
			getDevAndConfigDate(linkageRuleExport.config.triggers);
	}

	/**
	 * First collects the RF gateways that have groups, along with each group's master device.
	 * Then, for each trigger, it adds one entry to each parallel list. In edit mode it also
	 * removes saved serial numbers and gateway groups that no longer exist, so the rule only
	 * refers to devices that are present.
	 */
	private void getDevAndConfigDate(ArrayList<LnkgModuleConfigExport> triggers) {
		if (triggers != null) {
			ArrayList<GwdGrourp> listGroup = new ArrayList<GwdGrourp>();
			ArrayList<DevInfo> rfgwDevs = UserManager.sharedUserManager().getAllRFDevInfo(); 
			int rfgwDevsSize = rfgwDevs != null ? rfgwDevs.size() : 0;
			// 获取所有的拥有组的网关设备
			for (int i = 0; i < rfgwDevsSize; i++) {
				List<UserInfo> info = RFDevGwInfo.buildGroupUserInfo(rfgwDevs
						.get(i));
				if (info == null || info.size() <= 0)
					continue;
				GwdGrourp grourp = new GwdGrourp();
				grourp.dev = rfgwDevs.get(i);
				grourp.devGrourp = new ArrayList<DevInfo>();
				for (int j = 0; j < info.size(); j++) {
					grourp.devGrourp.add(info.get(j).getMasterDeviceInfo());
				}
				listGroup.add(grourp);
			}
			
			for (int i = 0; i < triggers.size(); i++) {
				boolean labelFlag = triggers.get(i).label;
				boolean isGroup;
				// Group pruning further down runs only when selectType is 2 and a group list
				// exists.
				isGroup = (triggers.get(i).group != null && triggers
						.get(i).selectType == 2);
				
				GroupInfo groupInfo = new GroupInfo();
				groupInfo.linExport = triggers.get(i);
				groupInfo.ruleId = linkageRuleExport.ruleId;
				groupData.add(groupInfo);
				// 获取整体组数据
				ArrayList<DevChildInfo> infoList = getSupportLinkDev(
						triggers.get(i), devList, i);
				devChildeData.add(infoList);
				// Config items are kept for a trigger that is not a real device, or for one that
				// has at least one eligible device; otherwise an empty list is added so the
				// indexes stay aligned.
				if(triggers.get(i).configs != null && 
						(groupData.get(i).linExport.isRealDevice() == false || 
						devChildeData.get(i).size() > 0))
					extraChildData.add(triggers.get(i).configs);
				else
					extraChildData.add(new ArrayList<LnkgConfigItemExport>());
				if(linkageRuleExport.config.if_image != null && 
						linkageRuleExport.config.if_image.size() > i)
				groupInfo.imgPath = linkageRuleExport.config.if_image.get(i);
				// devNum decides whether this trigger shows up in the no-device footer and whether
				// its header icon is dimmed.
				groupInfo.devNum = devChildeData.get(i).size();
				// Made non-null here, so the clear and remove calls below and the check in
				// gotoNextActivity never see null.
				if(groupData.get(i).linExport.selectDevcieSn == null){
					groupData.get(i).linExport.selectDevcieSn = new ArrayList<Long>();
				}
				if(!isCreate){
					//先处理单个设备
					//处理不存在的设备
					if(devChildeData.get(i).size() <= 0){
						groupData.get(i).linExport.selectDevcieSn.clear();
					} else {
						// The loop runs over a copy because removing from the list being iterated
						// would throw ConcurrentModificationException.
						ArrayList<Long> selSns = new ArrayList<Long>();
						selSns.addAll(groupData.get(i).linExport.selectDevcieSn);
						for(long sn : selSns){
							int j = 0;
							for(; j < devChildeData.get(i).size(); j++){
								if(devChildeData.get(i).get(j).devInfo.sn == sn){
									break;
								}
							}
							 //设备中不存在这个sn了
							if(j >= devChildeData.get(i).size()){
								// A long argument cannot narrow to int, so remove(Object) is
								// chosen and the serial number value is removed, not an index.
								groupData.get(i).linExport.selectDevcieSn.remove(sn);
							}
						}
					}
					
					//处理不存的组
					if(isGroup){
						// When no gateway has groups, every saved group for this trigger is
						// dropped.
						if(listGroup.size() <= 0){
							groupData.get(i).linExport.group.clear();
						} else {
							ArrayList<LnkgGwGroupExport> selGroup = new ArrayList<LnkgGwGroupExport>();
							selGroup.addAll(groupData.get(i).linExport.group);
							for(LnkgGwGroupExport group : selGroup){
								int idx = 0;
								for(; idx < listGroup.size(); ++idx){
									if(listGroup.get(idx).dev.sn == group.gwsn){
										break;
									}
								}
								if(idx < listGroup.size()){
									List<Integer> groupIds = new ArrayList<Integer>();
									groupIds.addAll(group.gid);
									for(int grid : groupIds){
										int idx1 = 0;
										// devGrourp is always non-null at this point, because it
										// is set when each entry is built.
										for(; idx1 < (listGroup.get(idx).devGrourp != null ? listGroup.get(idx).devGrourp.size() : 0); ++idx1){
											if(grid == listGroup.get(idx).devGrourp.get(idx1).group_id){
												break;
											}
										}
										if(idx1 >= listGroup.get(idx).devGrourp.size()){
											// Boxing picks remove(Object), so the group id value
											// is removed. Example: with gid [5, 9], remove(9) as
											// an index would be out of range.
											group.gid.remove(Integer.valueOf(grid));
										}
									}
									// A gateway entry with no remaining group ids is removed, as
									// is any gateway that is no longer in listGroup.
									if(group.gid == null || group.gid.size() <= 0){
										groupData.get(i).linExport.group.remove(group);
									}
								} else {
									groupData.get(i).linExport.group.remove(group);
								}
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Returns an empty list when the trigger or its deviceTypes is null. From the type-matched
	 * devices it keeps non-slaves that are online and support linkage, and slaves with obj_status
	 * 2 that support linkage and whose main device, looked up by main_handle, also supports it.
	 */
	private ArrayList<DevChildInfo> getSupportLinkDev(
			LnkgModuleConfigExport lnkgModuleConfigExport, List<DevInfo> alllist, int pos) {
		ArrayList<DevChildInfo> devInfos = new ArrayList<DevChildInfo>();
		if (lnkgModuleConfigExport == null
				|| lnkgModuleConfigExport.deviceTypes == null)
			return devInfos;
		ArrayList<DevChildInfo> list = getAllDevByType(
				lnkgModuleConfigExport, alllist, pos);
		Log.Activity.e("xxxxddddd------support dev num = "+list.size());
		for (DevChildInfo info : list) {
			Log.Activity.e("xxxxddddd------isSupportLa = "+info.devInfo.isSupportLa());
			if ((info.devInfo != null && info.devInfo.is_slave == false
					&& info.devInfo.is_online == true && info.devInfo
					.isSupportLa())) {
				devInfos.add(info);
			} else if ((info.devInfo != null
					&& info.devInfo.is_slave == true && info.devInfo.obj_status == 2 && info.devInfo
					.isSupportLa() == true)
					&& MyUtils.getDevByHandle(info.devInfo.main_handle,
							isPhoneUser).isSupportLa()) {
				devInfos.add(info);
			}
		}
		Log.Activity.e("xxxxddddd------linkage dev num = "+devInfos.size());
		return devInfos;

	}

	/**
	 * 初始化listview
	 */
	private void initListView() {
		listAdapter = new ListItemAdapter(this,
				groupData, 
				devChildeData, 
				extraChildData, 
				ifRfLightGroups,
				true);
		// The adapter holds the same list instances, so refreshData and notifyDataSetChanged in
		// later refreshes show the rebuilt contents.
		listDev.setAdapter(listAdapter);
		listDev.setDivider(null);
		// listview setting
		listDev.setGroupIndicator(null); // 去掉默认的组分组指示器

		// 解决点击事件问题
		listDev.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				return true;
			}
		});
		// 默认展开所有的数据
		if (listAdapter != null) {
			// Every group starts expanded, and since clicks are consumed it stays that way.
			for (int i = 0; i < groupData.size(); i++) {
				listDev.expandGroup(i);
			}
		}
	}
	
	private View getTrigerDescView(){
		View moduleLayout = LayoutInflater.from(this).inflate(R.layout.rule_triger_desc_layout,
						listDev, false);
		final TextView title = (TextView) moduleLayout.findViewById(R.id.txv_title);
		// post defers the check until after layout; before layout getLineCount returns 0. Text
		// that wraps is left-aligned, and single-line text is centered.
		title.post(new Runnable(){  // 检测行数
			@Override
			public void run() {
				if(title.getLineCount() > 1){
					title.setGravity(Gravity.LEFT);
				} else {
					title.setGravity(Gravity.CENTER);
				}
			}
		});
		
		return moduleLayout;
	}
	
	/**
	 * Builds the header with the module description, the trigger icons and the editable rule name,
	 * whose delete icon empties the field. In edit mode the name is prefilled from module_name.
	 */
	private View getHeaderView() {
		View moduleLayout = LayoutInflater.from(this).inflate(
				R.layout.linkage_if_header_view, listDev, false);
		LinearLayout linTop1 = (LinearLayout) moduleLayout.findViewById(R.id.linTop1);
		final TextView text = (TextView) moduleLayout.findViewById(R.id.centertxt_module_des);
		txvModulesTitle = (EditText) moduleLayout.findViewById(R.id.txv_title);
		imvDelModulesName=(ImageView) moduleLayout.findViewById(R.id.imv_del);
		imvDelModulesName.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				txvModulesTitle.setText("");
			}
		});
		if (linkageRuleExport != null) {
			if (moduleDesc != null && moduleDesc.length > 0) {
				// Trims the text and strips one trailing punctuation character. Example: "When the
				// door opens," becomes "When the door opens".
				text.setText(moduleDesc[0].trim().replaceAll("\\p{P}$", ""));
			}else{
				text.setText(getString(R.string.module_des_if));
			}
			setImgShow(linTop1,linkageRuleExport);
			if(!isCreate)
				txvModulesTitle.setText(linkageRuleExport.config.module_name);
		}
		return moduleLayout;
	}

	private void getIntentData() {
		Extras = getIntent().getExtras();
		// A missing key falls back to 0, 0 and true; when there are no extras at all, the fields
		// keep their initial values.
		if (Extras != null) {
			moduleId = Extras.getInt("moduleId", 0);
            ruleId = Extras.getInt("ruleId", 0);
            isCreate = Extras.getBoolean("isCreate", true);
		}
	}
	
	/**
	 * 无设备界面
	 * @return
	 */
	private View getNoneDevView() {
		View view = LayoutInflater.from(this).inflate(
				R.layout.rule_none_dev_footer_view, listDev, false);
		LinearLayout linNoneDev = (LinearLayout) view
				.findViewById(R.id.lin_none_dev);
		TextView tvNoneDevDesp = (TextView) view
				.findViewById(R.id.tv_none_dev_desp);
		if(linkageRuleExport != null && 
				linkageRuleExport.config != null && 
				linkageRuleExport.config.triggers != null)
		{
			// The count returned with the names also sets how many icons the footer draws.
			int count = setNoneDevsName(tvNoneDevDesp);
			initNoneDevLayout(linNoneDev, count);
		}
		return view;
	}
	
	/**
     * 初始化无设备layout
     * @param linNoneDev
     */
    private void initNoneDevLayout(LinearLayout linNoneDev, int count) {
        if(linNoneDev == null && count <= 0)
            return;

        // 分成4个一列
        //增加了多个view，由于一个view中只能包含4个，所以一行有多个
        int column = LINE_DEV_MAX-1; // 最多5个,一列4个
        // Example: count 6 with column 4 gives rows = ceil(1.5) = 2, one row of four icons and one
        // of two.
        int rows = (int) Math.ceil((float)count/column);
        int dim48 = MyUtils.dip2px(getApplicationContext(), 48);
        int dim28 = MyUtils.dip2px(getApplicationContext(), 28);
        
        // 设置设备图标
        ArrayList<String> imgPath = new ArrayList<String>();
    	// Collects if_image entries for the same triggers, in the same order, that setNoneDevsName
    	// counts, so icon j matches name j; a trigger with no image entry leaves its circle blank.
    	for(int i =0; i < groupData.size(); i++)
    	{
    		if(groupData.get(i) == null || 
    				groupData.get(i).devNum != 0 || 
    				groupData.get(i).linExport.isRealDevice() == false)
    			continue;
    		if(linkageRuleExport.config.if_image != null && linkageRuleExport.config.if_image.size() > i)
    			imgPath.add(linkageRuleExport.config.if_image.get(i));
    	}
    	
        for(int i = 0; i < rows; i++)
        {
        	LinearLayout layout = new LinearLayout(this);
        	layout.setOrientation(LinearLayout.HORIZONTAL);
        	layout.setGravity(Gravity.CENTER_HORIZONTAL);
        	layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        	for(int j = i*column; j < count && j < (i+1)*column ; j++)
        	{
        		LinearLayout lay = new LinearLayout(this);
                lay.setBackgroundResource(R.drawable.shape_circle_full_grey_color);
                lay.setGravity(Gravity.CENTER);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dim48, dim48);
                int dim12 = MyUtils.dip2px(getApplicationContext(), 12);
                params.setMargins(dim12, 0, dim12, dim12);
                lay.setLayoutParams(params);
                
                ImageView imageView = new ImageView(this);
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                // 设置图片
                if(imgPath.size() > j)
                    bitmapUtil.display(imageView, imgPath.get(j));
                // 设置filter
                imageView.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
                imageView.setLayoutParams(new LinearLayout.LayoutParams(dim28, dim28));
                
                lay.addView(imageView);
            	layout.addView(lay);
        	}
        	linNoneDev.addView(layout);
        }
    }
    
    /**
     *  没有设备名称的设置
     * @param tvNoneDevDesp
     * @return
     */
    private int setNoneDevsName(TextView tvNoneDevDesp) {
    	String names = "";
    	int j = 0;
    	for(int i =0; i < groupData.size(); i++)
    	{
    		if(groupData.get(i) == null || 
    				groupData.get(i).devNum != 0 || 
    				groupData.get(i).linExport.isRealDevice() == false)
    			continue;
    		names +=  groupData.get(i).linExport.deviceName + "、";
    		j++;
    	}
    	names = names != null && names.isEmpty() == false? getString(R.string.linage_likely_miss).replace("[@]", names.substring(0, names.length()-1)): names;
    	tvNoneDevDesp.setText(names);
    	return j;
	}
    
	/**
	 * Headers are added only when none exist, so repeated refreshes do not stack them. The footer
	 * is taken down and rebuilt each time.
	 */
	private void refreshUI() {
		refreshGroupData();
		if (listDev.getHeaderViewsCount() == 0) {
			listDev.addHeaderView(getHeaderView());
			listDev.addHeaderView(getTrigerDescView());
		}
		if (footerView != null)
			listDev.removeFooterView(footerView);
		if (isShowFooterView()) {

			setNoneDev(true); // 设置无设备

			footerView = getNoneDevView();

			listDev.addFooterView(footerView);
			// When the footer is shown the lists are emptied, so no device rows appear, only the
			// footer.
			groupData.clear();
			devChildeData.clear();
			extraChildData.clear();
		} else {
			setNoneDev(false);
		}

		if (listAdapter != null) {
			listAdapter.refreshData(groupData,
					devChildeData, extraChildData, ifRfLightGroups);
			listAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * True when there are no triggers, or when any real-device trigger has zero eligible devices.
	 * Example: a real-device trigger with devNum 0 plus one other trigger gives true.
	 */
	private boolean isShowFooterView() {
		if (groupData.size() > 0) {
			boolean isShow = false;
			for (int i = 0; i < groupData.size(); i++) {
				if (groupData.get(i) == null || 
						groupData.get(i).devNum != 0 ||
						groupData.get(i).linExport.isRealDevice() == false)
					continue;
				isShow = true;
				break;
			}
			return isShow;
		}
		return true;
	}

	private void initModule() {
		try {
			getModuleData();
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (linkageRuleExport != null && linkageRuleExport.config != null) {
			// A rule with no triggers goes straight to the executive screen; this screen is not
			// finished here.
			if(linkageRuleExport.config.triggers == null || linkageRuleExport.config.triggers.size() == 0)
				UIHelper.showPage(this,
						SetModulesExecutiveActivity.class, Extras);
			else {
				if(linkageRuleExport.config.desc != null && linkageRuleExport.config.desc_delimiter != null)
					moduleDesc = linkageRuleExport.config.desc.split(linkageRuleExport.config.desc_delimiter, 2);
				triggerIndex = linkageRuleExport.config.primeTriggerIndex();
			}
				
		} else {
			AlertToast.showAlert(this, getString(R.string.link_data_null));
			finish();
		}
	}

	@Override
	public void finish() {
		super.finish();
		// The static fields are cleared after the base finish, so the next instance does not start
		// from this rule.
		linkageRuleExport = null;
		thenRfLightGroups = null;
		lnkgModuleConfigExport = null;
	}
	
	/**
	 * Requires a non-empty name, and requires each real-device trigger to have at least one
	 * selected serial number or group. All offending trigger names are reported in one alert; only
	 * after that is the name saved and the next screen opened.
	 */
	private void gotoNextActivity(){
		if(linkageRuleExport != null && linkageRuleExport.config != null){
			if(txvModulesTitle.getText().toString()==null||txvModulesTitle.getText().toString().length()<=0)
			{
				AlertToast.showAlert(this, getString(R.string.ple_input_linkage_name));
				return;
			}
			String errorNames = "";
			for(LnkgModuleConfigExport linAction : linkageRuleExport.config.triggers)
			{
				if(linAction != null && linAction.isRealDevice() && 
						(linAction.selectDevcieSn == null || linAction.selectDevcieSn.size() <= 0) &&
						(linAction.group == null || linAction.group.size() <= 0))
				{
					errorNames += linAction.deviceName + "、";
				}
			}
			if(errorNames != null && errorNames.isEmpty() == false)
			{
				AlertToast.showAlert(this, getString(R.string.ple_select_linkage_dev).replace("[@]", errorNames.substring(0, errorNames.length()-1)));
				return;
			}
			linkageRuleExport.config.module_name =txvModulesTitle.getText().toString();
			UIHelper.showPage(this,
					SetModulesExecutiveActivity.class, Extras);
		}
	}
	
	/*
	 * 设置无设备
	 */
	private void setNoneDev(boolean isNone) {
		isNoneDev = isNone;
		int def = getResources().getColor(R.color.white);
		int empty = isNone?getResources().getColor(R.color.white_60): def;
		textBtn2.setTextColor(empty);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Redraws the rows from the current list contents each time the screen comes back to the
		// foreground.
		if (listAdapter != null) {
			listAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Icon size is 204/4 = 51 dp and the margin is 34/8 = 4.25 dp, converted to pixels. Example:
	 * density 2 gives a size of 102 px and a margin of round(8.5) = 9 px.
	 */
	private void setImgShow(LinearLayout linTop, LnkgRuleExport linkageRuleExport){
		//default size is 204:34
		int size = Math.round(getResources().getDisplayMetrics().density*204/4);
		int wordMargin = Math.round(getResources().getDisplayMetrics().density*34/8);
		
		setDevImgs(linTop, LINE_DEV_MAX, linkageRuleExport.config.if_image, size, wordMargin);
	}
	
	private void setDevImgs(LinearLayout linTop, int line, ArrayList<String> imgs, int dimSize, int diMargin){
		if(imgs == null)
			return;
		
		linTop.removeAllViews();
		
		int total = imgs.size();
		int rows = total / line;
		int extra = total % line;
		
		for(int i = 0; i < rows; i++)
        {
        	LinearLayout layout = new LinearLayout(this);

        	ModuleDevsImgs mDevImgs = new ModuleDevsImgs();
    		mDevImgs.imgPaths = new ArrayList<String>();
    		for (int j = 0; j < line; j++) {
    			if(imgs.size() > (i*line+j)){
    				String url = imgs.get(i*line+j);
    				mDevImgs.imgPaths.add(url);
    			}
    			
    			if(mDevImgs.imgPaths.size() > j)
    				addDevImgs(layout, mDevImgs.imgPaths.get(j) ,dimSize, diMargin, i*line+j);
    			
			}
    		
        	linTop.addView(layout);
        }
		
		if(extra > 0){
			LinearLayout layout = new LinearLayout(this);
			ModuleDevsImgs mDevImgs = new ModuleDevsImgs();
    		mDevImgs.imgPaths = new ArrayList<String>();
    		
    		for (int i = 0; i < extra; i++) {
    			String url = imgs.get(rows*line+i);
    			mDevImgs.imgPaths.add(url);
    			addDevImgs(layout, mDevImgs.imgPaths.get( i) ,dimSize, diMargin, rows*line+i);
			}
    		
			linTop.addView(layout);
		}
	}
	
	@SuppressWarnings("deprecation")
	private void addDevImgs(final LinearLayout linTop2, String imgPath, int dimSize, int diMargin, int pos){
		
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		params.height = dimSize;
		params.width = dimSize;
		params.leftMargin = diMargin;
		params.rightMargin = diMargin;
		params.gravity = Gravity.CENTER_HORIZONTAL;
		
		//绑定图片
		ImageView imv = new ImageView(this);
		bitmapUtil.display(imv, imgPath);
		imv.setLayoutParams(params);	// 设置布局属性
		
		final int paddingPx = Math.round(getResources().getDisplayMetrics().density*12);
		imv.setPadding(paddingPx, paddingPx, paddingPx, paddingPx);
		
		if(pos >= triggerIndex
				&& !(pos == 0 && triggerIndex == 0)
				&& !(groupData.size() > pos
				&& groupData.get(pos) != null && groupData.get(pos).devNum > 0)) { // 无设备
			imv.setBackgroundResource(R.drawable.shape_circle_full_white_15);
			imv.setColorFilter(getResources().getColor(R.color.white_40), PorterDuff.Mode.MULTIPLY); // 过滤颜色
		} else {  // 有设备
			imv.setBackgroundResource(R.drawable.shape_circle_full_white_30);
			imv.setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.MULTIPLY); // 过滤颜色
		}

		linTop2.setGravity(Gravity.CENTER_HORIZONTAL);
		linTop2.setLayoutParams(new AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT,
				AbsListView.LayoutParams.WRAP_CONTENT));
		linTop2.addView(imv);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}
	
	@Override
	protected void initSubView(){
		super.initSubView();
		listDev = (AnimatedExpandableListView) findViewById(R.id.list_dev);
		addTitleButton(getString(R.string.common_next), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!isNoneDev) { // 有设备时才行
					gotoNextActivity();
				} 
			}
		});
		setRightContainerPadding(0, 0, ScreenUtil.dp2px(this, 4), 0);
		
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(data != null && data.getExtras() != null)
		{
			Bundle bl = data.getExtras();
			int groupPos = bl.getInt("groupPosition");
			int childPos = bl.getInt("childPosition");
			if(extraChildData.size() > groupPos &&
					extraChildData.get(groupPos).size() > childPos &&
					extraChildData.get(groupPos).get(childPos) != null)
				extraChildData.get(groupPos).get(childPos).setValue = bl.getIntegerArrayList("value");
			
			if(listAdapter != null)
				listAdapter.notifyDataSetChanged();
		}
	}
	
}
