/*
 * Edits one custom linkage rule item, a trigger ("if") or action ("then") device config that
 * LinkageManager holds under mConfigRuleItemId. onCreate reads the extras and peeks that config.
 * onStart and each callback then go through refreshDataShow, which fills the top device row and
 * the and/or relation header, and rebuilds the group and child lists shown by ActionEditAdapter. A
 * group click switches the export's current group and redraws after a short delay, and child edits
 * come back through doSome, onActivityResult and doRefreshUI. The OK button commits through
 * finishCustomConfig, or returns the bundle to the caller in scene edit mode, while back with
 * action 2 removes the config.
 */
package com.galmevo.linkagecustom.uis;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixnezo.common.UIHelper;
import com.ixnezo.customview.CallBackInterface;
import com.ixnezo.utils.ActivityManagement;
import com.ixnezo.utils.BitmapUtils;
import com.ixnezo.utils.Log;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.StripDialog;
import com.ixnezo.view.SwipeListView;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.linkage.datas.LinkageManager;
import com.galmevo.linkagecustom.datas.LnkgCustomGroupItemExport;
import com.galmevo.linkagecustom.datas.LnkgCustomManifestDeviceExport;
import com.galmevo.linkagecustom.datas.LnkgCustomRuleConfigItemExport;
import com.galmevo.linkagecustom.datas.LnkgCustomRuleDeviceItemExport;
import com.galmevo.linkagecustom.datas.LnkgCustomUtils;
import com.galmevo.linkagecustom.uis.adapters.ActionEditAdapter;
import com.galmevo.linkagecustom.uis.uiDatas.CommonData;
import com.galmevo.linkagecustom.uis.uiDatas.CuslnkConditionGroupData;

import java.util.ArrayList;
import java.util.List;

/**
 * 自定义行为编辑界面
 */
public class ActionEditActivity extends BaseActivity implements CallBackInterface {

	/**
	 * Delay in milliseconds before refreshDataShow runs after a group switch, so the redraw
	 * happens in a later message-loop pass rather than inside the adapter's click callback.
	 */
	private static final int 	REFRSH_DELAY_TIME = 50;
	/***	用于判断界面中是否有药修刷新的标致位 */
	public  static boolean isDeviceChanged = false;
	/**
	 * Id of the rule that owns the edited item; it is passed to finishCustomConfig on commit and
	 * is 0 when the extra is absent.
	 */
	private long 				mConfigRuleId;
	/**
	 * Boxed key of the config item in LinkageManager, used to peek, relate, finish and remove it;
	 * it stays null if the page starts without extras.
	 */
	private Long 				mConfigRuleItemId;

	/**
	 * Config export peeked in onCreate; the refresh methods dereference it directly, so they rely
	 * on onCreate having found it.
	 */
	private LnkgCustomRuleDeviceItemExport mItemExprt;
	/**
	 * Read from the "action" extra with default 1; value 1 locks the device row and enables the
	 * hidden-delay branch, value 2 backs up the selected device, resets the group on start and
	 * removes the config on back.
	 */
	private byte 				mEditAction;
	/***	该页面的添加类型（1：if，2：then） */
	private byte 				mAddType;
	/**
	 * Raw extras, forwarded unchanged to SelectDevActivity and returned as the result in scene
	 * edit mode.
	 */
	private Bundle 				mBundle;

	/***	对应布局中的条件设备区域的View */
	private View          		mViewCenterTop;
	/***	已选择的设备图标 */
	private ImageView 			mImgDev;
	/***	已选择拟设备名称 */
	private TextView 			mTxtName;
	/***	右边箭头图标（选择已选设备） */
	private ImageView 			mImgArrow;
	/***	若是选择两个以上设备的话，自定义Listhead 列表头部 */
	private View				mViewHeader;
	/***	若是选择两个以上设备的话，列表头部布局中的 标题（默认全部满足） 文字显示 */
	private TextView			mIfReltionTitle;
	/***	若是选择两个以上设备的话，列表头部布局中的 内容（全部满足）显示 */
	private TextView 			mIfReltionContent;
	/***	listview列表 每一项支持避让 */
	private SwipeListView 		mSwipeList;

	/***	List adapter 数据源 */
	private ActionEditAdapter 	mActionEditAdapter;
	/***	设备的外层列表名称的数据源 */
	private List< CuslnkConditionGroupData > 		mGroupData = new ArrayList<CuslnkConditionGroupData>();
	/***	设备具体projid 内容视图的数据源 */
	private List< List<LnkgCustomRuleConfigItemExport> > mDevChildeData = new ArrayList<List<LnkgCustomRuleConfigItemExport>>();
	/**
	 * 显示图标的主要本地类
	 */
	private BitmapUtils bitmapUtils = null;
	/**
	 * Cleared once any sub-page result arrives, so the next onStart keeps the group the user
	 * picked instead of calling changeGroupToDefault.
	 */
	private boolean 			needChangeToDefault = true;
	/***    本页面是否是情景模式连动的编辑 */
	private boolean             isSceneModeEdit = false;

	private ActionEditAdapter.OnGroupClickListener groupClickListener = new ActionEditAdapter.OnGroupClickListener() {
		@Override
		public void onItemClick(CuslnkConditionGroupData data, int positon) {
			// The group is looked up by position in mGroupData rather than taken from the passed
			// data, so positions must match the list built in setDiffUIType.
			CuslnkConditionGroupData group = mGroupData.get(positon);
			if(group != null) {
				ChangeCurrentGroup(group.group_name);
			}
		}
	};
	/**
	 * Config item last handed over by the adapter through doSome; onActivityResult writes the
	 * sub-page's selected values into it.
	 */
	private 	LnkgCustomRuleConfigItemExport export = null;

	/**
	 * 切换组，并刷新界面
	 * @param nextGroupName
	 */
	private void ChangeCurrentGroup(String nextGroupName) {
		// The group switch is applied to the export first, then the redraw is posted, so
		// refreshDataShow reads the new current group.
		mItemExprt.changeCurrentGroup(nextGroupName);
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				refreshDataShow();
			}
		}, REFRSH_DELAY_TIME);
	}

	/**
	 * 添加右上角保存按钮事件
	 */
	private void addTitleBtn() {
		addTitleButton(getString(R.string.common_ok), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//选项检查
				if(mItemExprt!=null && mItemExprt.checkHasSelectConfig()==false) {
					// Commit is blocked while the export reports no selected config; nothing is
					// saved and the page stays open.
					AlertToast.showAlert(ActionEditActivity.this, getString(R.string.cuslink_info_check_no));
					return;
				}
				// In scene edit mode the item is not finished here; the caller gets the extras
				// back through setResult instead.
				if (!isSceneModeEdit) {
					LinkageManager.getInstance().finishCustomConfig(mConfigRuleId, mConfigRuleItemId);
				}
				//对悟空情景红外传感器特殊处理。添加隐藏延时配置
				if(mEditAction == 1
					&& mItemExprt != null
					&& mItemExprt.current_select_group != null
					&& CommonData.isWukongIR(mItemExprt.current_select_group.name)) {
					// A second config is created, given delay value 2 and finished under the same
					// rule after the edited item, so the rule gains one extra item.
					Long uid = LinkageManager.getInstance().newCustomConfig(true, false);
					LinkageManager.getInstance().configCustomDelay(uid, 2);
					LinkageManager.getInstance().finishCustomConfig(mConfigRuleId, uid);
				}
				// Closes the earlier pages of the add flow still on the stack, so finish below
				// does not land back on them.
				ActivityManagement.getInstance().finishActivity(ChooseTypeActivity.class,
						SelectDevActivity.class, SetThenActionActivity.class);
				if (isSceneModeEdit) {
					Intent intent = new Intent();
					intent.putExtras(mBundle);
					setResult(RESULT_OK, intent);
				}
				finish();
			}
		});
	}

	/**
	 * 展开所有group
	 * */
	private void expandAllGroup() {
		// Runs only once the adapter exists; every index of mGroupData is expanded, and since
		// group clicks are consumed below, the groups stay expanded.
		if(mActionEditAdapter != null) {
			for (int i = 0; i < mGroupData.size(); i++) {
				mSwipeList.expandGroup(i);
			}
		}
	}

	/**
	 * 从intent extral 中解析相应的返回的一些数据信息
	 */
	private void initExtras() {
		// Without extras the fields keep Java defaults (bytes 0, item id null) rather than the
		// fallback values given below.
		mBundle = getIntent().getExtras();
		if (mBundle != null) {
			mAddType    		= mBundle.getByte("type", (byte) 1);
			mEditAction         = mBundle.getByte("action", (byte) 1);
			mConfigRuleId       = mBundle.getLong("config_rule_id", 0);
			mConfigRuleItemId   = mBundle.getLong("config_rule_item_id", 0);
			isSceneModeEdit		= mBundle.getBoolean("config_from_scene_edit", false);
		}
	}

	/**
	 * 数据改变发送通知，并使list全部展开
	 */
	private void notifyDataChanged() {
		// The first call binds the adapter to the same list objects held in mGroupData and
		// mDevChildeData, so later refreshes only mutate those lists and notify.
		if (mActionEditAdapter == null) {
			mActionEditAdapter = new ActionEditAdapter(this, mGroupData, 
					mDevChildeData);
			mActionEditAdapter.setCurrentRuleUid(mConfigRuleItemId);
			mActionEditAdapter.setCallBackInterface(this);
			mSwipeList.setAdapter(mActionEditAdapter);
			mActionEditAdapter.setGroupItemClickListener(groupClickListener);
			//组事件监听返回true，去除父标签点击事件
			mSwipeList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
				@Override
				public boolean onGroupClick(ExpandableListView parent, View v,
						int groupPosition, long id) {
					// Returning true consumes the click so a group never collapses; group
					// selection goes through groupClickListener instead.
					return true;
				}
			});
		} else {
			// The static change flag is pushed to the adapter on every refresh after the first.
			mActionEditAdapter.setDeviceChanged(isDeviceChanged);
			mActionEditAdapter.notifyDataSetChanged();
		}
		expandAllGroup();
	}

	/**
	 * 刷新页面
	 */
	private void refreshDataShow(){
		//设置顶部 一行选择 已选设备名字和图标
		setImgDev();
		//设置页面头部 （默认全部满足） 关系描述
		setIfRelation();
		//根据相应的设备类型（例如 调光  开关） 显示相应的界面效果
		setDiffUIType();
	}

	/**
	 * 根据相应的设备类型（例如 调光  开关） 显示相应的界面效果
	 */
	private void setDiffUIType() {
		// Builds the two lists in step, one group entry and one child list per qualifying group,
		// so index i of mGroupData matches index i of mDevChildeData. Only the current group gets
		// mItemExprt.configs as children. For example, groups [A, B, C] with B current and C
		// lacking existValidConfig give groups [A, B] and children [[], configs].
		LnkgCustomManifestDeviceExport dev = mItemExprt.getConfigDevice();
		if (dev != null) {
			//根据触发设备选择，判断是显示的数据是触发时配置 还是 执行动作是配置
            ArrayList< LnkgCustomGroupItemExport > items = null;
            // The trigger flag chooses between the device's if_group and then_group.
            if (mItemExprt.getConfigTrigger()) {
                items = dev.custom_linkage.if_group;
            } else {
                items = dev.custom_linkage.then_group;
            }
   
            //获取到当前要显示的设备 完整数据内容（读接口）
            if (items != null) {
    			// Clearing happens only when a group list exists; with a null list the previous
    			// contents and adapter stay unchanged.
    			mGroupData.clear();
    			mDevChildeData.clear();
    			for (LnkgCustomGroupItemExport lnkgCustomGroupItemExport : items) {
    				if(lnkgCustomGroupItemExport != null
    					&& !TextUtils.isEmpty(lnkgCustomGroupItemExport.name)
    					&& mItemExprt.current_select_group != null
    					&& !TextUtils.isEmpty(mItemExprt.current_select_group.name)
    					&& lnkgCustomGroupItemExport.existValidConfig ) {
    		    		//组数据
    					CuslnkConditionGroupData group = new CuslnkConditionGroupData();
    					group.group_name = lnkgCustomGroupItemExport.name;
    					if (lnkgCustomGroupItemExport.name.equals(mItemExprt.current_select_group.name)) {
    						//item数据
    						mDevChildeData.add(mItemExprt.configs);
    						group.is_select_group = true;
						} else {
							mDevChildeData.add(new ArrayList<LnkgCustomRuleConfigItemExport>());
							group.is_select_group = false;
						}
    					mGroupData.add(group);
    				}
				}
    			notifyDataChanged();
			}
        }
	}

	/**
	 * 设置IF 页面头部 默认满足的描述
	 */
	private void setIfRelation() {
		// The relation header appears only on the if page when more than one device is configured.
		if (mItemExprt.isConfigSingleDevice() || mAddType == 2) {
			mViewHeader.setVisibility(View.GONE);
			mSwipeList.removeHeaderView(mViewHeader);
		} else {
			mIfReltionTitle.setText(R.string.cuslink_edit_if_dev);
			mIfReltionContent.setText(LnkgCustomUtils.parseDevRelationMean(this, mItemExprt.getTriggerRelation()));
			mViewHeader.setVisibility(View.VISIBLE);
			// The header count check keeps the header from being added twice. On first add an
			// unset relation is stored as "and", matching the initial text set in initSubView.
			if (mSwipeList.getHeaderViewsCount() == 0) {
				mSwipeList.addHeaderView(mViewHeader);
				if (TextUtils.isEmpty(mItemExprt.getTriggerRelation())) {
					LinkageManager.getInstance().configCustomTriggerDeviceRelation(mConfigRuleItemId,
							"and");
				}
			}
		}
	}

	/**
	 * 设置顶部 一行选择 已选设备名字和图标
	 */
	private void setImgDev() {
        LnkgCustomManifestDeviceExport dev = mItemExprt.getConfigDevice();
        if (dev != null) {
        	//设置简单文字描述
        	mTxtName.setText(String.valueOf(dev.show_name));
        	//设置图标
            bitmapUtils.display(mImgDev, dev.icon);
            // SRC_IN keeps only the icon's alpha shape and paints it white.
            mImgDev.setColorFilter(0xffffffff, PorterDuff.Mode.SRC_IN);
			// With action 1 or an always-shown device the row has no arrow and ignores taps;
			// otherwise a tap opens SelectDevActivity.
			if (mEditAction == 1 || dev.isAlwayShowDevice()) {
				mViewCenterTop.setClickable(false);
				mImgArrow.setVisibility(View.GONE);
			} else {
				mViewCenterTop.setClickable(true);
				mImgArrow.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * 根据是添加还是编辑设置标题文字信息
	 */
	private void setTitleByType() {
		// Any other type leaves the title unset.
		if (mAddType == 1) {					//if
			setTitle(getString(R.string.cuslink_edit_if_title));
		} else if (mAddType == 2) {				//then
			setTitle(getString(R.string.cuslink_edit_then_dev_title));
		}
	}

    /**
     * 显示设备关系选择对话框
     */
	private void showDevsRelationDialog() {
        StripDialog dialog = new StripDialog(ActionEditActivity.this);
        List< String > items = new ArrayList<String>();
        items.add(getString(R.string.cuslink_edit_if_dev_and));
        items.add(getString(R.string.cuslink_edit_if_dev_or));
        dialog.setItems(items.toArray(new String[items.size()]));
        dialog.setOnClickListener(new StripDialog.ItemOnClickListener() {
			@Override
			public void onItemClick(StripDialog dialog, String text, int position) {
			    // The choice is matched by its shown text, not by position; the relation is
			    // written to LinkageManager and refreshDataShow reads it back into the header.
			    if (text.equals(getString(R.string.cuslink_edit_if_dev_and))) {
			    	LinkageManager.getInstance().configCustomTriggerDeviceRelation(
			    			mConfigRuleItemId, "and");
				} else if (text.equals(getString(R.string.cuslink_edit_if_dev_or))) {
                    LinkageManager.getInstance().configCustomTriggerDeviceRelation(
                    		mConfigRuleItemId, "or");
                }
			    refreshDataShow();
			    dialog.dismiss();
			}
		});
        dialog.show();
    }

	@Override
	public void doRefreshUI() {
		// Mutex state is recomputed before the redraw so the adapter shows the updated config
		// states.
		mItemExprt.checkMutexState();
		refreshDataShow();
	}

	@Override
	public void doSome(Object obj) {
		// The cast requires the adapter to pass a LnkgCustomRuleConfigItemExport; any other type
		// throws ClassCastException.
		export = (LnkgCustomRuleConfigItemExport) obj;
	}
	
	/**
     * 初始化控件管理类
     */
	@Override
	protected void initSubView() {
		super.initSubView();
        mViewCenterTop = findViewById(R.id.rel_actionedit_center);
        mImgDev = (ImageView)findViewById(R.id.img_actionedit_dev);
        mTxtName = (TextView)findViewById(R.id.txt_actionedit_name);
        mImgArrow = (ImageView)findViewById(R.id.img_actionedit_arrow);
        mSwipeList = (SwipeListView)findViewById(R.id.swipe_actionedit_list);

        //inflate header列表头部布局
		mViewHeader = getLayoutInflater().inflate(R.layout.cuslink_action_item_show_default, null);
        mIfReltionTitle = (TextView)mViewHeader.findViewById(R.id.txt_showdefault_title);
        mIfReltionContent = (TextView)mViewHeader.findViewById(R.id.txt_showdefault_content);
        // The header text starts as "and", the same relation setIfRelation stores when none is
        // set.
        mIfReltionContent.setText(LnkgCustomUtils.parseDevRelationMean(this, "and"));
		mViewHeader.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//弹出条件设备关系对话框（且 或 选择）
				showDevsRelationDialog();
			}
		});
        
        mViewCenterTop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The device picker gets the same bundle, so it sees the same rule and item ids.
                UIHelper.showPage(ActionEditActivity.this, SelectDevActivity.class ,mBundle);
            }
        });
	}

	/**
	 * 二级页面返回
	 */
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)  {
        super.onActivityResult(requestCode, resultCode, data);
        // Any returning sub-page, whatever its result, stops the next onStart from resetting the
        // group.
        this.needChangeToDefault = false;
        // 二级菜单返回
        if (resultCode == 10002 && requestCode == 10001 && data != null && export != null) {
        	// Only request 10001 with result 10002, data and a prior doSome target reach here; the
        	// "key.arr" list replaces that config's values and marks it checked, and no refresh is
        	// called in this method.
        	Bundle bundle = data.getExtras();
        	ArrayList<Integer> validIds = bundle.getIntegerArrayList("key.arr");
        	export.setConfigValue(validIds.toArray(new Integer[validIds.size()]));
			export.checked = true;
			mItemExprt.checkMutexState();
        }
    }

    /**
	 * 点击左上角返回
	 */
	@Override
	protected void onBackBtnClick() {
		//取消编辑操作，删除创建的可编辑内存对象
		if(mEditAction == 2) {
			// Only action 2 removes the config before closing.
			LinkageManager.getInstance().removeCustomConfig(mConfigRuleItemId);
		}
		finish();
	};

	 /**
     * 手机的BackKey处理
     */
    @Override
    public void onBackPressed() {
		// The hardware back key takes the same path as the title back button.
		onBackBtnClick();
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cuslink_action_edit);
		bitmapUtils = BitmapUtils.getInstance(this);
		//从extras中获取相应的返回值
		initExtras();
		//根据是添加还是编辑设置标题文字信息
		setTitleByType();
		//添加右上角保存按钮
		addTitleBtn();
		//从已创建的配置id中获取已配置的设备信息及相关配置
		mItemExprt = LinkageManager.getInstance().peekCustomConfig(mConfigRuleItemId);
		// A missing config ends the page.
		if(mItemExprt == null) {
			Log.Activity.e("mItemExprt is null");
			//没有找到自定义device信息则退出
			finish();
		}else {
			// The selected device is backed up only on the if page with action 2; onDestroy resets
			// it under the same condition.
			if(mAddType == 1) {
				if(mEditAction == 2) {
					mItemExprt.backupSelectedSn();// 编辑IF行为时backup选择的设备，如果发生替换，点确认前返回删除配置
				}
			}
		}
		// The flag is static and shared by all instances, so each new page clears it; onDestroy
		// clears it again.
		this.isDeviceChanged = false;
	}

	@Override
	protected void onDestroy() {
		isDeviceChanged = false;
		super.onDestroy();
		if(mAddType == 1 && mItemExprt != null) {
			if(mEditAction == 2) {
				mItemExprt.resetBackupSelectedSn();// 编辑IF行为时backup选择的设备，如果发生替换，点确认前返回删除配置
			}
		}
	}

	@Override
    protected void onStart() {
        super.onStart();
        // The export returns to its default group only for action 2 and only before any sub-page
        // result.
        if(needChangeToDefault && mEditAction == 2) {
			mItemExprt.changeGroupToDefault();// 编辑时进入自动切换到选中的组
        }
		// The rule item id is sent to the adapter again on each start.
		if ( mActionEditAdapter != null ) {
			mActionEditAdapter.setCurrentRuleUid(mConfigRuleItemId);
		}
        // Each start redraws the page, and the first pass creates the adapter.
        refreshDataShow();
    }
}
