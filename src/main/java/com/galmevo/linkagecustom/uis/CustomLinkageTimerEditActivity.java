/*
 * Drives the edit screen for a custom linkage rule that is triggered by clock times. onCreate gets
 * a working rule from LinkageManager, either new when action is 1 or an editable copy of an
 * existing rule, and keeps its id in mConfigRuleId; every later LinkageManager call and every
 * child page receives that id. Each onResume and each accepted dialog calls getCustomDatas, which
 * rebuilds the timer rows, the action rows and two group titles into lists that the swipe list
 * adapter holds by reference, then refreshes the adapter. Row clicks branch on itemType to time,
 * delay and week dialogs, or to other pages through a shared Bundle. Save checks permission and
 * sends the rule with communityRuleSet; back compares the working rule with a blank or stored copy
 * to choose between discarding it and asking the user.
 */
package com.galmevo.linkagecustom.uis;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;

import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Slave;
import com.ixnezo.common.CustomWheelViewHelper;
import com.ixnezo.common.UIHelper;
import com.ixnezo.common.UserManager;
import com.ixnezo.devtype.WuDev;
import com.ixnezo.utils.ActivityManagement;
import com.ixnezo.utils.LanguageManager;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.TimeUtils;
import com.ixnezo.utils.permission.PermissionManager;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.CustomSlidDialog;
import com.ixnezo.view.EditTextWatcher;
import com.ixnezo.view.SwipeListView;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.CLibApplication;
import com.galmevo.airplug.R;
import com.galmevo.deviceslist.shortcut.SceneUtils;
import com.galmevo.linkage.datas.LinkageManager;
import com.galmevo.linkage.label.BaseSwipeAdapter;
import com.galmevo.linkage.muduleslist.ModulesListNewActivity;
import com.galmevo.linkagecustom.datas.LnkgCustomRuleConfigItemExport;
import com.galmevo.linkagecustom.datas.LnkgCustomRuleDeviceItemExport;
import com.galmevo.linkagecustom.datas.LnkgCustomRuleExport;
import com.galmevo.linkagecustom.datas.LnkgCustomUtils;
import com.galmevo.linkagecustom.uis.adapters.CustomLinkageTimerEditAdapter;
import com.galmevo.linkagecustom.uis.helpers.CuslinkUIHelper;
import com.galmevo.linkagecustom.uis.uiDatas.CuslnkEditItem;
import com.galmevo.linkagecustom.uis.uiDatas.CuslnkEditItemTitle;
import com.galmevo.useranalysis.UserAnalysisAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 	自定义联动定时的编辑界面
 */
public class CustomLinkageTimerEditActivity extends BaseActivity implements ExpandableListView.OnChildClickListener, ExpandableListView.OnGroupClickListener{   
	
    public static final byte CUSTOM_LINK_GROUP_NUM = 3; // 主界面分组数
	
	/**
	 * Working rule returned by peekCustomRule for mConfigRuleId; getChildThenDatas reads its
	 * then_condition and save re-peeks it before sending.
	 */
	private LnkgCustomRuleExport mCurRule;
	
	/**
	 * Stored rule id from the extras, used only when editing (action other than 1) to obtain the
	 * working copy.
	 */
	private int mRuleId; // 默认为0
	
	/**
	 * Launch extras Bundle, reused and mutated as the argument Bundle for every child page opened
	 * here.
	 */
	private Bundle mBundle;

	/**
	 * Id of the working rule inside LinkageManager, from newCustomRule or editCustomRule; all
	 * config, timer and delete calls are keyed by it.
	 */
	private long mConfigRuleId;

	private EditText mEditName;
	private View 		mHeader;
	private SwipeListView  mSwipeListView = null;
	private CustomLinkageTimerEditAdapter	mAdapter;

    // 分组数据
    private List<CuslnkEditItemTitle>  mGroupList = new ArrayList<CuslnkEditItemTitle>();
    // 子项数据
    private List<List<CuslnkEditItem>> mChildList = new ArrayList<List<CuslnkEditItem>>();
	
		// 子项数据
		List<CuslnkEditItem> childList1 = new ArrayList<CuslnkEditItem>();
		List<CuslnkEditItem> childList2 = new ArrayList<CuslnkEditItem>();
		List<CuslnkEditItem> childList3 = new ArrayList<CuslnkEditItem>();
		
	private boolean  mIsFromClickAdd = false;
	private ImageView mImgNameDel;
	
	/**
	 * 1 means create and 2 means modify: 2 selects the modify title and permission 403, while 1
	 * creates a fresh rule in onCreate.
	 */
	private byte	mEditAction; // 编辑方式：创建、修改
	
	/**
	 * Missing keys fall back to action 1, rule id 0 and not opened from the add flow.
	 */
	private void initExtras() {
        mBundle = getIntent().getExtras();
		if (mBundle != null) {
			mEditAction = mBundle.getByte("action", (byte) 1);
			mRuleId = mBundle.getInt("rule_id" , 0);
			mIsFromClickAdd = mBundle.getBoolean("is_click_add" , false);
		} 
	}

	/**
	 * Child lists are built before group titles because getChildTimerDatas sets tmpWeek, which
	 * getGroupDatas shows as the repeat summary; nothing happens while mCurRule is null.
	 */
	private void getCustomDatas() {
		if ( mCurRule != null ) {
			// The name is written only when non-empty, and the cursor is placed after its last
			// character.
			if ( !TextUtils.isEmpty(mCurRule.module_name) ) {
				mEditName.setText(mCurRule.module_name);
				mEditName.setSelection(mCurRule.module_name.length());
			}
			
			getChildDatas();
			getGroupDatas();
			
			notifyDataChanged();
		}
	}
	
	private void addTitleBtn() {
		String string = getString(R.string.common_save);
		addTitleButton(string, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			    // Modifying needs permission 403 and creating needs 401; without it the tap does
			    // nothing here.
			    if (mEditAction == 2 ? PermissionManager.checkPermission(403) :
                    PermissionManager.checkPermission(401)) {
                    //有权限
                    String name = mEditName.getText().toString();
                    if (TextUtils.isEmpty(name)) {
                        AlertToast.showAlert(CustomLinkageTimerEditActivity.this, getString(R.string.cuslink_name_none));
                        return;
                    }

                    // The typed name goes into the working rule before it is peeked again, so the
                    // object sent below carries it.
                    LinkageManager.getInstance().configCustomRuleName(mConfigRuleId, mEditName.getText().toString());

                    mCurRule = LinkageManager.getInstance().peekCustomRule(mConfigRuleId);
                    // 保存前清掉有效时段字段
                    mCurRule.enable_period_v2 = null;
                    // Both period fields are cleared, and doSlfCompatTrans then runs on the
                    // cleared rule before it is sent.
                    mCurRule.clearEnablePeriodSchedule();
                    LnkgCustomUtils.doSlfCompatTrans(mCurRule);


                    // 保存到模组
                    UserAnalysisAgent.Click.linkageCreate(CustomLinkageTimerEditActivity.this);
                    // A result of 0 means success, so the working rule is released and the page
                    // closes; any other value keeps the working rule and shows the failure toast,
                    // so the user can try again.
                    int result = LinkageManager.getInstance().communityRuleSet(mCurRule);
                    if (result == 0) {
                        // 回收对象
                        LinkageManager.getInstance().finishCustomRule(mConfigRuleId);
                        // 关闭page页面
                        if (mIsFromClickAdd) {
                            // When opened from the add flow, the module list page is closed as
                            // well.
                            ActivityManagement.getInstance().finishActivity(ModulesListNewActivity.class);
                        }
                        finish();
                    } else {
                        AlertToast.showAlert(CustomLinkageTimerEditActivity.this, getString(R.string.cuslink_rule_save_fail));
                    }
                }
			}
		});
	}
	
	/**
	 * The lists are cleared and refilled in place rather than replaced, because the adapter made
	 * in notifyDataChanged holds these same list objects; group 0 gets the timers and group 1 the
	 * actions, matching the order of the titles in getGroupDatas.
	 */
	public void getChildDatas() {
		mChildList.clear();
		childList2.clear();
		childList3.clear();

        getChildTimerDatas();
        getChildThenDatas();

		mChildList.add(childList2);
		mChildList.add(childList3);
	}

	/**
	 * Expands group indices from 0 up to CUSTOM_LINK_GROUP_NUM - 1; before the adapter exists it
	 * does nothing.
	 */
	private void SetExpandGroup() {
        if (mAdapter!=null) {
            for (int i = 0; i < CUSTOM_LINK_GROUP_NUM; i++) {
                mSwipeListView.expandGroup(i);
            }
        }
	}

	/**
	 * 获取时间设定的数据
	 */
	public void getChildTimerDatas() {
        // 获取模组中的所有规则 若存在 则解析进行填充设备状态
        LnkgCustomRuleExport  rule = LinkageManager.getInstance().peekCustomRule(mConfigRuleId);
        // The rule is peeked again on each call; when it or its if_condition is null, the timer
        // group ends up with only the add row.
        if (rule != null && rule.if_condition != null) {
            List<LnkgCustomRuleDeviceItemExport>   ruleDevice = rule.if_condition.triggers; // 获取规则

        if (!LnkgCustomUtils.isEmpty(ruleDevice)) {
            for(LnkgCustomRuleDeviceItemExport deviceItem: ruleDevice){
                if (!LnkgCustomUtils.isEmpty(deviceItem.configs)) {
                    for (LnkgCustomRuleConfigItemExport configItem: deviceItem.configs) {
                        // One row per config of each trigger device, with itemType 6 marking an
                        // existing timer that can be edited.
                        CuslnkEditItem item = new CuslnkEditItem();
                        item.itemType = 6;
                        item.rule_item = deviceItem;
                        item.config_item  = configItem;
                        if (deviceItem.getConfigDevice() != null) {
                            item.icon_path = deviceItem.getConfigDevice().icon;
                        }

                        // In the set-value list, index 0 is the time used as exe_time and index 1
                        // is the week mask; a list shorter than two leaves week, exe_time and
                        // set_value unset.
                        ArrayList<Integer> list = configItem.getArraySetValue();
                        item.name 		= getString(R.string.cuslink_then_time_title);

                        if (list != null && list.size() > 1) {
                            // tmpWeek is overwritten by each timer in turn, so the last one
                            // processed wins; with no timers it keeps its previous value, for
                            // example the mask just chosen in the week dialog.
                            tmpWeek = list.get(1);
                            item.week = tmpWeek;

                            item.exe_time = list.get(0); // 为排序修改，记录时间一分钟内的时间
                            item.set_value 	= TimeUtils.formatTime(item.exe_time);
                        }

                        childList2.add(item);
                    }
                }
            }
        }

        // Rows with equal masks sort by exe_time ascending, so 450 (07:30) comes before 1200
        // (20:00). When o1's mask equals o2's mask shifted left one bit (o1 = 4, o2 = 2), o1 sorts
        // after o2, and the mirrored case sorts before; all other pairs sort by time.
        if (!childList2.isEmpty()) {
            // 排序
            Collections.sort(childList2, new Comparator<CuslnkEditItem>() {
                /*
                 * int compare(Object o1, Object o2) 返回一个基本类型的整型， 返回负数表示：o1
                 * 小于o2，返回0 表示：o1和o2相等，返回正数表示：o1大于o2。
                 */
                public int compare(CuslnkEditItem o1, CuslnkEditItem o2) {
                    // 一周内返回时间排序
                    if (o1.week == o2.week) {
                        return o1.exe_time - o2.exe_time; // 升序
                    }


                    // 周跨天 跨天优先
                    if (o1.week ==  (o2.week << 1)) {
                        return 1;
                    }

                    if (o2.week ==  (o1.week << 1)) {
                        return -1;
                    }

                    // 其他返回时间排序
                    return o1.exe_time - o2.exe_time;
                }
            });

            // 更新跨天标识
            int  latestWeek = childList2.get(0).week;
            // Example: if the first row's mask is 4, a row with mask 2 meets 2 << 1 == 4 and is
            // flagged nextDay with next-day formatted text, while the first row itself (8 ≠ 4)
            // gets false; masks 0 and 127 skip this pass, leaving the existing flags unchanged.
            if (latestWeek != 0 && latestWeek != 127) {
                for (CuslnkEditItem item: childList2) {
                    if (latestWeek ==  (item.week << 1)) {
                        item.config_item.nextDay = true;
                        // 更新显示到下一天的时间
                        item.set_value = TimeUtils.formatTime(item.exe_time, true);
                    } else {
                        item.config_item.nextDay  = false;
                    }
                }
            }

        }
        }

		// The add-timer row (type 7) is appended only while there are fewer than 20 timers, so at
		// 20 no further timer can be added from this list.
		if (childList2.size() < 20) {
			CuslnkEditItem item = new CuslnkEditItem();
			item.itemType   = 7; 
			childList2.add(item);
		}
	}

	/**
	 * 获取执行动作的数据
	 */
	public void getChildThenDatas() {

		// then条件
		if (!LnkgCustomUtils.isEmpty(mCurRule.then_condition)) {
			// Rows default to type 3: delay items (rule type 1) show the formatted delay, scene
			// items (rule type 3) become type 8, and all others are treated as devices; an item
			// that cannot be named is skipped with continue.
			for (LnkgCustomRuleDeviceItemExport deviceItem: mCurRule.then_condition) {
				// Called on every then item at each rebuild, before any of the skip checks below.
				deviceItem.setConfigTrigger(false); // 添加执行动作的属性，interal method
				
				CuslnkEditItem item = new CuslnkEditItem();
				
				item.itemType = 3;
				item.rule_item = deviceItem;

				if (deviceItem.getItemType() == 1) { // 添加延时
					item.name 		= getString(R.string.cuslink_delay) + TimeUtils.durationFormatSecond(this, deviceItem.delay);
					item.icon_path  = deviceItem.icon;
				} else if (deviceItem.getItemType() == 3) {
					if (LnkgCustomUtils.isEmpty(deviceItem.exec_scenes)) continue;

					String sceneName = SceneUtils.fingSceneNameById(deviceItem.exec_scenes.get(0));
					// The scene is dropped when it has no id or its name lookup returns empty.
					if (TextUtils.isEmpty(sceneName)) {// 场景模组未同步
						continue;
					}

					item.itemType = 8;
					item.name = sceneName;

				} else { // 设备
					if (deviceItem.getConfigDevice() == null) continue;
					item.icon_path = deviceItem.getConfigDevice().icon;

					// For a single device, the name comes from the first sn entry: its first slave
					// sn when present, otherwise its master sn, looked up through UserManager; if
					// the lookup fails, the number itself is shown.
					if (deviceItem.isConfigSingleDevice()) {
						long sn = 0;
						if (!LnkgCustomUtils.isEmpty(deviceItem.sn) && deviceItem.sn.size() > 0) {
							if (deviceItem.sn.get(0).existSlaveSn()) {
								sn = deviceItem.sn.get(0).slave_sn.get(0).longValue();
								Slave wusl = UserManager.sharedUserManager().findPriorSlaveBySn(sn);
								if (wusl != null ) {
									item.name = WuDev.getWuDevName(wusl);
								} else {
                                    item.name = String.valueOf(sn);
								}
							} else {
								sn = deviceItem.sn.get(0).master_sn;
								DevInfo wudev = UserManager.sharedUserManager().findDevBySn(sn);
								if (wudev != null) {
									item.name = WuDev.getWuDevName(wudev);
								} else {
                                    item.name = String.valueOf(sn);
								}
							}
						}
                        // 名称为空时 添加后四位
                        if (TextUtils.isEmpty(item.name)) {
                            // When the name is still empty, for example because an empty sn list
                            // left sn at 0, it falls back to the device's show_name plus the last
                            // four digits of sn.
                            item.name = deviceItem.getConfigDevice().show_name + "[" + MyUtils.formatSnLast4Show(sn) + "]";
                        }
					} else {
                        // A row for several devices shows the device type name and the text for
                        // its trigger relation instead of a single device.
                        item.name 		= deviceItem.getConfigDevice().show_name;
						item.relation   = LnkgCustomUtils.parseDevRelationMean(this, deviceItem.getTriggerRelation());
					}
					
					if (deviceItem.configs != null) {
						item.set_value = LnkgCustomUtils.parseSetValueMean(deviceItem);
					}
				}
				
				childList3.add(item);
			}
		} // end if
		
		// The add-action row (type 5) is appended only while there are fewer than 128 actions.
		if (childList3.size() < 128) {
			CuslnkEditItem item = new CuslnkEditItem();
			item.itemType   = 5; 
			childList3.add(item);
		}
	}
	
	/**
	 * Builds the titles in the same order as mChildList: type 1 is the repeat title with the
	 * tmpWeek summary, and type 2 is the then title.
	 */
	private void getGroupDatas() {
		mGroupList.clear();
		
		CuslnkEditItemTitle title = new CuslnkEditItemTitle();
		title.type = 1;
		title.title = getString(R.string.cuslink_repeat);
		title.set_value = TimeUtils.getWeekShort(tmpWeek,this);
		mGroupList.add(title);
		
		title = new CuslnkEditItemTitle();
		title.type = 2;
		title.title = getString(R.string.cuslink_then);
		mGroupList.add(title);
	}
	
	private void gotoChooseScenePage(CuslnkEditItem item) {
	    // editCustomConfig returns the id of an editable config for the row's rule item; the
	    // chosen page receives that id with the rule id and the current scene name.
	    long tmpItemId = LinkageManager.getInstance().editCustomConfig(item.rule_item);

        // Keys written into mBundle stay there, so a later page also sees keys written by an
        // earlier navigation.
        mBundle.putLong("config_rule_id", mConfigRuleId);
        mBundle.putLong("config_rule_item_id",  tmpItemId);
        mBundle.putString("config_rule_scene", item.name);
        UIHelper.showPage(this, ChooseSceneModeActivity.class, mBundle);
    }


    /** 跳转到周期定时页面 **/
    private void gotoPeriodTimePage(CuslnkEditItem timerItem) {
		// Passes the rule id, the row's config name and, when present, the mutex set-value list as
		// a serializable ArrayList.
		mBundle.putLong("config_rule_id", mConfigRuleId);
        mBundle.putString("config_name", timerItem.config_name ); // 设置配置语义
        if (timerItem.mutex_set_value != null) {
            ArrayList<Integer> intGroup = timerItem.mutex_set_value.getArraySetValue();
            mBundle.putSerializable("set_value", intGroup);
        }
		
		UIHelper.showPage(this, SetPeriodTimeNewActivity.class, mBundle);
    }

    private void gotoAddThenPage(byte addType) {
        // Gets a fresh config id from newCustomConfig(false, false) and opens the action page with
        // the caller's action byte and type 2.
        long tmpItemId = LinkageManager.getInstance().newCustomConfig(false, false);

        mBundle.putByte("action", addType);
        mBundle.putByte("type", (byte) 2);
        mBundle.putLong("config_rule_id", mConfigRuleId);
        mBundle.putLong("config_rule_item_id",  tmpItemId);
        UIHelper.showPage(this, SetThenActionActivity.class, mBundle);
    }

    private void gotoAddIfPage() {
        // 跳转到选择if页面
        long tmpItemId = LinkageManager.getInstance().newCustomConfig(false, true);
        mBundle.putByte("action", (byte) 1);
        mBundle.putByte("type", (byte) 1);
        mBundle.putLong("config_rule_id", mConfigRuleId);
        mBundle.putLong("config_rule_item_id",  tmpItemId);
        UIHelper.showPage(this, ChooseTypeActivity.class, mBundle);
    }


    private void gotoModPage(byte type, CuslnkEditItem item) {
        // Opens ActionEditActivity with action 2 and the caller's type for an editable config
        // built from the row's rule item.
        long tmpItemId = LinkageManager.getInstance().editCustomConfig(item.rule_item);
        mBundle.putByte("action", (byte) 2);
        mBundle.putByte("type", type);
        mBundle.putLong("config_rule_id", mConfigRuleId);
        mBundle.putLong("config_rule_item_id",  tmpItemId);
        UIHelper.showPage(this, ActionEditActivity.class, mBundle);
    }

    /** 根据itemType 跳到不同的界面 */
    private void gotoDiffPageByItemType(CuslnkEditItem timerItem) {
        // Types not listed here fall to default and do nothing.
        switch (timerItem.itemType) {
            case 1: // 跳转到 周期时间类型
                gotoPeriodTimePage(timerItem);
                break;

            case 3: // 修改执行动作
                // 不存在设备 不允许修改
                if (!getIsAlwayShowDevice(timerItem) && LnkgCustomUtils.isEmpty(LnkgCustomUtils.getAllDevByType((byte) 2, timerItem))) {
                    AlertToast.showAlert(this, getString(R.string.cuslink_info_no_dev));
                    return;
                }
                gotoModPage((byte) 2, timerItem);
                break;

            case 5: // then添加
                gotoAddThenPage((byte) 1);
                break;

            case 6: // 修改定时器
                showTimeDialog(timerItem, true);
                break;

            case 7: // 添加定时器
                showTimeDialog(timerItem, false);
                break;

            case 8: // 跳转到情景选择页面
                gotoChooseScenePage(timerItem);
                break;

            default:
                break;
        }
    }

    /** 是否设备填充 **/
    private boolean getIsAlwayShowDevice(CuslnkEditItem item) {
        // Returns false whenever the item, its rule item or its config device is missing.
        if (item == null || item.rule_item == null || item.rule_item.getConfigDevice() == null) {
            return false;
        }

        return  item.rule_item.getConfigDevice().isAlwayShowDevice();
    }

    /** 显示时间设置 */
    private void showTimeDialog(final CuslnkEditItem childItem , final boolean isTrigger) {
        // isTrigger true edits an existing timer row (type 6); false adds one from the add row
        // (type 7). Both dialogs start at childItem.exe_time.
        if (isTrigger) {
            CuslinkUIHelper.showTimerDialog(this, childItem.exe_time, getString(R.string.cuslink_then_time_title), new CustomWheelViewHelper.OnCustomWheelDialogDefaultListener() {
                @Override
                public void onSure(String... selectedValue) {
                    try {
                        if (selectedValue != null && selectedValue.length == 3) {
                            // Minutes since midnight from the hour and minute wheels, so "07" and
                            // "30" give 450; an unchanged time does nothing, and a new time is
                            // first checked against the timer's current week mask.
                            int tiggerTime = LnkgCustomUtils.parseInt(selectedValue[0]) * 60 + LnkgCustomUtils.parseInt(selectedValue[1]);
                            if (childItem.exe_time != tiggerTime) {
                                int oldWeek = childItem.config_item.getSecondValue();
                                boolean ret = LinkageManager.getInstance().checkTimerRepeat(mConfigRuleId, oldWeek, tiggerTime);
                                if (ret) {
                                    AlertToast.showAlert(CustomLinkageTimerEditActivity.this, getString(R.string.cuslink_period_conflict));
                                } else {
                                    // Overwrites index 0 of the config value, then rebuilds, which
                                    // re-sorts the rows.
                                    childItem.config_item.modifyConfigValue(0,tiggerTime);
                                    getCustomDatas();
                                }
                            }
                        }
                    } catch (Exception e) {
                        Log.Activity.e("selectedValue to integer err: " + e);
                    }

                }
            });

        } else {
            CuslinkUIHelper.showTimerDialog(this, childItem.exe_time, getString(R.string.cuslink_then_time_title), new CustomWheelViewHelper.OnCustomWheelDialogDefaultListener() {
                @Override
                public void onSure(String... selectedValue) {
                    try {
                        if (selectedValue != null && selectedValue.length == 3) {
                            int tiggerTime = LnkgCustomUtils.parseInt(selectedValue[0]) * 60 + LnkgCustomUtils.parseInt(selectedValue[1]);
                            // The new timer uses the current tmpWeek; a false result is shown as a
                            // period conflict.
                            boolean ret = LinkageManager.getInstance().configCustomTimerAction(mConfigRuleId,tmpWeek,tiggerTime);

                            if (!ret) {
                                AlertToast.showAlert(CustomLinkageTimerEditActivity.this, getString(R.string.cuslink_period_conflict));
                            } else {
                                getCustomDatas();
                            }
                        }
                    } catch (Exception e) {
                        // A parse failure is logged and the dialog result is discarded.
                        Log.Activity.e("selectedValue to integer err: " + e);
                    }

                }
            });

        }

    }
    
    /**
     * Builds the delay dialog listener for the config id returned by editCustomConfig.
     */
    private CustomWheelViewHelper.OnCustomWheelDialogListener  getListener(final long itemConfigTime) {
    	return new CustomWheelViewHelper.OnCustomWheelDialogDefaultListener() {
            @Override
            public void onScrollFinish(CustomWheelViewHelper.CustomWheelViewDialogAttach attach, int wheelIndex, String value, int selectedIndex) {
                // 时、分、秒不能同时为0
                if (selectedIndex == 0) {
                    switch (wheelIndex) {
                        case 0:
                            if (attach.getWheelValue(1) == 0 && attach.getWheelValue(2) == 0) {
                                attach.notifyDataChanged(2, 1);
                            }
                            break;
                        case 1:
                            if (attach.getWheelValue(0) == 0 && attach.getWheelValue(2) == 0) {
                                attach.notifyDataChanged(2, 1);
                            }
                            break;
                        case 2:
                            if (attach.getWheelValue(0) == 0 && attach.getWheelValue(1) == 0) {
                                attach.notifyDataChanged(2, 1);
                            }
                            break;
                        default:
                            break;
                    }
                }
            }

            @Override
            public void onSure(String... selectedValue) {
                try {
                    if (selectedValue != null && selectedValue.length == 3) {
                        // Total seconds from the three wheels, so 0 h, 1 min, 30 s gives 90.
                        int tiggerTime =
                                LnkgCustomUtils.parseInt(selectedValue[0]) * 60 * 60
                                        + LnkgCustomUtils.parseInt(selectedValue[1]) * 60
                                        + LnkgCustomUtils.parseInt(selectedValue[2]);

                        // A zero total returns before configCustomDelay and finishCustomConfig are
                        // called.
                        if (tiggerTime == 0) {
                        	return;
                        }

                        // The delay is written first, then finishCustomConfig runs with both ids,
                        // and only then is the screen rebuilt.
                        LinkageManager.getInstance().configCustomDelay(itemConfigTime, tiggerTime);

						LinkageManager.getInstance().finishCustomConfig(mConfigRuleId, itemConfigTime);

                        getCustomDatas();
                    }
                } catch (Exception e) {
                    Log.Activity.e("selectedValue to integer err: " + e);
                }
            }
        };
    }

    private View.OnClickListener mSortItemClickListener  = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        	// The tag text is parsed as an int, which throws if it is not numeric; only 1 and 2
        	// are forwarded, and any other value opens the sort page without that extra.
        	int triggerType = Integer.valueOf(v.getTag().toString());
        	
            Intent intent = new Intent(CustomLinkageTimerEditActivity.this ,CustomLinkageSortActivity.class);
            intent.putExtra("config_rule_id", mConfigRuleId);
            if ( triggerType == 1 ) {
            	intent.putExtra("config_executor_trigger_type", 1);
            } else if ( triggerType == 2 ) {
            	intent.putExtra("config_executor_trigger_type", 2);
            }
            
            startActivity(intent);
        }
    };

    private BaseSwipeAdapter.OnSwipeItemClickListener<CuslnkEditItem> childSildeListener = new BaseSwipeAdapter.OnSwipeItemClickListener<CuslnkEditItem>() {

        // 响应删除子项的滑动item点击回调
        @Override
        public void onItemClick(CuslnkEditItem slideData, int position, String tag) {
            boolean isSuccess = false;
            // On success the swipe is closed and the lists are rebuilt; on failure the row stays
            // swiped and nothing changes.
            isSuccess = LinkageManager.getInstance().configCustomTimerDelete(mConfigRuleId, slideData.rule_item);
            if (isSuccess) {
                mSwipeListView.cancelSwipe();
                getCustomDatas();
            }
        }
    };


    @Override
    protected void baseViewOnClickListerCallBack(View view) {
        super.baseViewOnClickListerCallBack(view);
        // The header's delete icon clears the rule name.
        if (view.getId() == R.id.imv_del) {
            mEditName.setText("");
        }
    }

    @Override
	protected void initSubView()
    {
		// The header holding the name field is added to the list here, before notifyDataChanged
		// sets an adapter.
		super.initSubView();
		
		mSwipeListView = (SwipeListView)findViewById(R.id.slv_main_dev_list);
		mHeader = getLayoutInflater().inflate(R.layout.cuslink_edit_header, null);
		mEditName = (EditText)mHeader.findViewById(R.id.txv_title);
        mImgNameDel = (ImageView)mHeader.findViewById(R.id.imv_del);

		mEditName.setHint(getString(R.string.cuslink_timer_hint));
		// Names are limited to 128 by EditTextWatcher, which shows the too-long message.
		EditTextWatcher watcher = new EditTextWatcher(128);
		watcher.setEditText(mEditName, getString(R.string.cuslink_name_too_long));
		mEditName.addTextChangedListener(watcher);
		
		mSwipeListView.addHeaderView(mHeader);

        setSubViewOnClickListener(mImgNameDel);
	}

	/**
	 * The first call creates the adapter over the shared lists and registers the click, swipe and
	 * sort listeners; later calls only update the unscroll position and notify, relying on the
	 * lists having been changed in place.
	 */
	private void notifyDataChanged() {
		// 更新界面
		if (mAdapter == null) {
			mAdapter = new CustomLinkageTimerEditAdapter(CLibApplication.getAppContext(), mGroupList, mChildList);
			mAdapter.setSwipeListView(mSwipeListView);
			mAdapter.setUnScrollPos(mAdapter.getAllItemCount());
			mSwipeListView.setAdapter(mAdapter);

			mAdapter.setOnChildSwipeItemClickListener(childSildeListener);
	        mAdapter.setOnSortClickListener(mSortItemClickListener);


			// 事件设置
			mSwipeListView.setOnChildClickListener(this);

			// Set ExpandableList Expand and unable flod.
			mSwipeListView.setOnGroupClickListener(this);
		} else {
			mAdapter.setUnScrollPos(mAdapter.getAllItemCount());
			mAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Week mask where bit i matches the button at index i in weekBtnViewIds (Sunday is bit 0 and
	 * Saturday bit 6); 0x7F means every day.
	 */
	private int						tmpWeek = 0;
	private void showChooseWeekDialog()
	{
		// Snapshot restored by Cancel.
		final int tempOrgWeek = tmpWeek;
		final CustomSlidDialog	dlg = CustomSlidDialog.weekSelectDialog(this);
		dlg.setTitleTextColor(getResources().getColor(R.color.main_color));
		dlg.setTitleLineColor(getResources().getColor(R.color.main_color));
		dlg.setTitleBackgroundColor(getResources().getColor(R.color.background_light_10));
		View rootView = LayoutInflater.from(this).inflate(R.layout.timer_week_grid_selector, null);
		TimeUtils.setWeekSelectorWhiteStyle(rootView, this);
		dlg.setContentViewOnly(rootView);
		
		final List<View> weekDialogViews = new ArrayList<>();
		int[] weekBtnViewIds = {
				R.id.bt_sun, R.id.bt_mon, R.id.bt_tues, R.id.bt_wed,
				R.id.bt_thur, R.id.bt_fri, R.id.bt_sat, R.id.bt_all_day,
				R.id.ok_container, R.id.cancel_container
		};
		for (int i = 0; i < weekBtnViewIds.length; i++) {
			View button = rootView.findViewById(weekBtnViewIds[i]);
			weekDialogViews.add(button);
			// Since values()[i].ordinal() is i, a button's tag ordinal equals its bit index. Views
			// 0 to 7 get their selected state from bit i; bit 7 (128), for the all-day button, is
			// outside 0x7F.
			button.setTag(CustomSlidDialog.WeekBtTags.values()[i]);
			// PL 语言 ALL DAY 显示8sp
			if (weekBtnViewIds[i] == R.id.bt_all_day &&
					LanguageManager.getInstance().isLanguage(LanguageManager.LanguageId.LANG_PL)) {
				((Button)button).setTextSize(TypedValue.COMPLEX_UNIT_SP, 8);
			}

			// 指向标志位
			if (i <= CustomSlidDialog.WeekBtTags.WEEK_BT_ALL_DAY.ordinal())
				if ((tmpWeek & (1<<i)) > 0) {
					button.setSelected(true);
				} else {
					button.setSelected(false);
				}
			
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					CustomSlidDialog.WeekBtTags tag = (CustomSlidDialog.WeekBtTags)view.getTag();
					switch (tag) {
					case WEEK_BT_ALL_DAY:
						for (int i = 0; i <= CustomSlidDialog.WeekBtTags.WEEK_BT_ALL_DAY.ordinal(); i++) {
							// Example: with tmpWeek 0b0000101, all seven days and the all-day
							// button become selected and tmpWeek becomes 0x7F; pressing again
							// deselects them and sets it to 0.
							weekDialogViews.get(i).setSelected(tmpWeek != 0x7F);
						}
						tmpWeek = (tmpWeek == 0x7F ? 0 : 0x7F);
						break;

					// Cancel restores the mask from before the dialog and rebuilds, discarding any
					// toggles.
					case WEEK_BT_CANCEL:
						tmpWeek = tempOrgWeek;
						dlg.dismiss();
						getCustomDatas();
						break;

					default:
						view.setSelected(!view.isSelected());
						if (view.isSelected()) {
							tmpWeek |= (1<<tag.ordinal());
						} else {
							// Clears one bit, for example 0x7F with Monday (bit 1) gives 0x7F &
							// 0x7D = 0x7D.
							tmpWeek &= (0x7F-(1<<tag.ordinal()));
						}
						// 检查周一到周日是否被全部选择，若是，则勾选“每天”
						int checkedSum = 0;
						// Counts the seven day buttons; when all 7 are selected, the all-day
						// button is selected too.
						for (int i = 0; i < CustomSlidDialog.WeekBtTags.WEEK_BT_ALL_DAY.ordinal(); i++) {
							if (weekDialogViews.get(i).isSelected()) checkedSum++;
						}
						if (checkedSum == CustomSlidDialog.WeekBtTags.WEEK_BT_ALL_DAY.ordinal()) {
							weekDialogViews.get(CustomSlidDialog.WeekBtTags.WEEK_BT_ALL_DAY.ordinal()).setSelected(true);
						} else {
							weekDialogViews.get(CustomSlidDialog.WeekBtTags.WEEK_BT_ALL_DAY.ordinal()).setSelected(false);
						}
						break;

					case WEEK_BT_OK:
						dlg.dismiss();
						// Only OK writes the mask to the rule; until then the toggles change
						// tmpWeek and the button states only.
						LinkageManager.getInstance().configCustomTimerRepeat(mConfigRuleId, tmpWeek);

						getCustomDatas();
						break;
					}
				}
			});
		}
		
		// Called after the loop so that weekDialogViews holds every view.
		TimeUtils.checkSelectWeekAllDay(weekDialogViews, tmpWeek);
		
		dlg.show();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
    {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_main_dev_list_fragment);
		initExtras();
		
		showTitle();
		// Action 1 creates a new rule; any other value edits the stored rule mRuleId. Both then
		// peek the same working rule.
		if (mEditAction == 1) {
		    mConfigRuleId = LinkageManager.getInstance().newCustomRule(); // 创建一个新的配置值
			mCurRule = LinkageManager.getInstance().peekCustomRule(mConfigRuleId);
		}else {
			mConfigRuleId = LinkageManager.getInstance().editCustomRule(mRuleId);
			mCurRule = LinkageManager.getInstance().peekCustomRule(mConfigRuleId);
		}
	}

	private void showTitle() {
		// Action 2 shows the modify title and every other action the add title; the save button is
		// added here as well.
		if (mEditAction == 2) {
			setTitle(getString(R.string.cuslink_timer_mod_title));
		}else {
			setTitle(getString(R.string.cuslink_timer_add_title));
		}
		setTitleVisibility(true);
		addTitleBtn();
	}
	
	@Override
    public boolean onGroupClick(ExpandableListView parent, View v,int groupPosition, long id) {
    	
		// 保持所有组展开
		SetExpandGroup();
		
        // Returning true keeps the list from collapsing the group itself; groups are re-expanded
        // first, and while a row is swiped the tap is only consumed.
        if ( mSwipeListView.isPreSwiped()) {
        	return true;
        }
        
		CuslnkEditItemTitle title = mGroupList.get(groupPosition);
		if ( title == null ) 
			return true;
		
		// Only the repeat title opens the week dialog.
		if (title.type  ==  1) { // 重复周期
			showChooseWeekDialog();
		}
	
		return  true;
    }

	@Override
    public boolean onChildClick(ExpandableListView parent, View v,int groupPosition, int childPosition, long id) {
		// While a row is swiped, child taps are ignored.
		if ( mSwipeListView.isPreSwiped()) {
			return false;
		}

        CuslnkEditItem  item = mChildList.get(groupPosition).get(childPosition);

		if (item != null) {
        	// Delay actions (rule type 1) open the delay dialog on an editable config, whose
        	// listener finishes that config; every other row goes through the itemType dispatch.
        	if (item.rule_item  != null && item.rule_item.getItemType() == 1) {
                long tmpItemId = LinkageManager.getInstance().editCustomConfig(item.rule_item);
                // add delay timer
                CuslinkUIHelper.showDelaySelecDialog(this, false, getString(R.string.cuslink_then_delay_title), mConfigRuleId, tmpItemId, item.rule_item, getListener(tmpItemId));
            } else {
        		gotoDiffPageByItemType(item);
        	}
        }
		
		return false;
	}
	
	/*
	 * 页面回调
	 */
    @Override
    protected void onResume() {
        super.onResume();
        // Rebuilds on every resume so changes made on child pages appear here.
        getCustomDatas();
        SetExpandGroup();
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Stores the typed name in the working rule on pause, so the rebuild on resume writes it
        // back into the field.
        LinkageManager.getInstance().configCustomRuleName(mConfigRuleId,mEditName.getText().toString());
    }


	@Override
    public void onBackPressed()
    {
		// The hardware back key goes through the same unsaved-changes check as the title back
		// button.
		onBackBtnClick();
    }

	@Override
    protected void onBackBtnClick() {
        LnkgCustomRuleExport mPeekRule = LinkageManager.getInstance().peekCustomRule(mConfigRuleId);
        // With no working rule, the page just closes.
        if (mPeekRule == null) {
            finish();
        } else {
        	mPeekRule.module_name = mEditName.getText().toString();
        	
        	LnkgCustomRuleExport mOldRule = null;
        	// When creating, a blank rule is made only for the comparison, and it is released at
        	// the end whichever branch runs.
        	Long mTmpRuleId = 0L; // 添加时用于比较的临时规则，结束时回收
        	if ( mEditAction == 1 ) {
        		mTmpRuleId = LinkageManager.getInstance().newCustomRule();
                mOldRule = LinkageManager.getInstance().peekCustomRule(mTmpRuleId);
            } else if ( mEditAction == 2 ) {
            	mOldRule = LinkageManager.getInstance().getCustomRuleCopy(mPeekRule.ruleId);
            }

            // 相等说明无修改过数据 finish就可以了
            if (mPeekRule.equals(mOldRule)) {
                LinkageManager.getInstance().finishCustomRule(mConfigRuleId);

                finish();
            } else { // 修改过数据 弹框提醒
                CustomSlidDialog.msgCuslinkExitDialog(this, mConfigRuleId).show();
            }
            
            if ( mTmpRuleId != 0 ) {
            	LinkageManager.getInstance().finishCustomRule(mTmpRuleId);
            }
        }
    }
}
