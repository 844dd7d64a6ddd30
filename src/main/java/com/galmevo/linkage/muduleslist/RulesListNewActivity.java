/*
 * Shows the linkage rules in an expandable swipe list with one group per rule type: custom, timed,
 * safety, environment and other. getTotalRules runs on every resume and on several callback
 * events. It reads the plain and custom rules from LinkageManager, sorts them into five per-type
 * lists, and rebuilds moduleTypes and totalRules in place before the adapter is notified. In
 * normal mode a row can be swiped to enable, disable, edit or delete its rule, and tapping a row
 * runs it. When the intent sets isSceneCtrl, rows become checkboxes that edit mListKeyRulesId, and
 * the title button passes the chosen ids on to the next page.
 */
package com.galmevo.linkage.muduleslist;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.ScenePanel;
import com.ixnezo.common.UIHelper;
import com.ixnezo.devtype.ShareData;
import com.ixnezo.devtype.WuDev;
import com.ixnezo.utils.ActivityManagement;
import com.ixnezo.utils.BitmapUtils;
import com.ixnezo.utils.Config;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.SoundUtls;
import com.ixnezo.utils.TimeUtils;
import com.ixnezo.utils.ViewUtils;
import com.ixnezo.utils.permission.PermissionManager;
import com.ixnezo.utils.screen.ScreenUtil;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.CustomSlidDialog;
import com.ixnezo.view.SwipeListView;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.linkage.datas.LinkageManager;
import com.galmevo.linkage.datas.LnkgModuleConfigExport;
import com.galmevo.linkage.datas.LnkgModuleExport;
import com.galmevo.linkage.datas.LnkgRuleExport;
import com.galmevo.linkage.groupShare.LinkageShareGroupActivity;
import com.galmevo.linkage.label.BaseSwipeAdapter;
import com.galmevo.linkage.modules.SetModulesTrigerActivity;
import com.galmevo.linkagecustom.datas.LnkgCustomRuleExport;
import com.galmevo.linkagecustom.datas.LnkgCustomUtils;
import com.galmevo.useranalysis.UserAnalysisAgent;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** 规则联动 主页面. */
public class RulesListNewActivity extends BaseActivity
{
	private SwipeListView mSwipeListView;
	private BitmapUtils bitmapUtil;
	private RuleItemAdapter adapter;
	private SoundUtls soundUtls;
	private int slideWidth = 0;
	/**
	 * Parallel to totalRules: group i in the list shows the type at index i here and the rules at
	 * index i there, so both are cleared and appended together.
	 */
	private List<LnkModuleType> moduleTypes = new ArrayList<LnkModuleType>();//保存 自定义联动、定时规则等
	private List<List<LnkModuleItem>> totalRules = new ArrayList<List<LnkModuleItem>>();//保存 所有具体的规则
	private long masterSn;
	private long slaveSn;
	private int keyId;
	private boolean isSceneCtrl = false;
	/**
	 * Set only in scene-control mode, and cleared in onDestroy only while it still points at this
	 * instance.
	 */
	public static Activity rulesList = null;
	/**
	 * Assigned only by getKeyRulesId in scene-control mode; the methods that read or change it are
	 * reached from scene-control paths.
	 */
	private List<Integer> mListKeyRulesId; // 场景联动添加进来的联动id列表
	private String mNextPageClassName;
	//自定义联动类型
	private LnkModuleType 		moduleCustomType = LnkModuleType.CreateCustomType();
	private List<LnkModuleItem> ruleCustomType = new ArrayList<LnkModuleItem>();
	/**
	 * Each preHas flag records whether its type had rules before the current reload, so
	 * getTotalRules can tell which groups have just appeared.
	 */
	private boolean 			preHasCustomType = false;

	//安防联动类型
	private LnkModuleType 		moduleSafeType = LnkModuleType.CreateSafeType();
	private List<LnkModuleItem> ruleSafeType = new ArrayList<LnkModuleItem>();
	private boolean 			preHasSafeType = false;

	//环境联动类型
	private LnkModuleType 		moduleEnvType = LnkModuleType.CreateEnvType();
	private List<LnkModuleItem> ruleEnvType = new ArrayList<LnkModuleItem>();
	private boolean 			preHasEnvType = false;

	//定时联动类型
	private LnkModuleType 		moduleTimerType = LnkModuleType.CreateTimerType();
	private List<LnkModuleItem> ruleTimerType = new ArrayList<LnkModuleItem>();
	private boolean 			preHasTimerType = false;

	//其他联动类型
	private LnkModuleType 		moduleOtherType = LnkModuleType.CreateOtherType();
	private List<LnkModuleItem> ruleOtherType = new ArrayList<LnkModuleItem>();
	private boolean 			preHasOtherType = false;

	/**
	 * The launching intent's bundle; later steps add keys to it and pass it on to the next page.
	 */
	private Bundle Extras;
	private ArrayList<DevInfo> devList = new ArrayList<DevInfo>();
	private boolean isFristShowDialog = true;

	/**
	 * Expands every group currently in moduleTypes; it is used once when the list view is first
	 * set up.
	 */
	private void handleExpandGroup()
	{
		if (adapter == null || moduleTypes == null)
		{ return; }

		final int totalTypeCount = moduleTypes.size();
		for (int i = 0; i < totalTypeCount; ++i)
		{
			mSwipeListView.expandGroup(i);
		}
	}

	/**
	 * Any id that is missing falls back to -1; isSceneCtrl falls back to normal mode.
	 */
	private void initExtras()
	{
		Extras = getIntent().getExtras();
		if (Extras != null)
		{
			isSceneCtrl = Extras.getBoolean("isSceneCtrl", false);
			keyId = Extras.getInt("keyId", -1);
			masterSn = Extras.getLong("masterSn", -1);
			slaveSn = Extras.getLong("slaveSn", -1);
			mNextPageClassName = Extras.getString("next_name_activity");
		}
	}

	/**
	 * notifyDataChanged must run first because it creates the adapter that setAdapter needs. The
	 * lists are still empty here; onResume fills them.
	 */
	private void initListView()
	{
		notifyDataChanged();
		mSwipeListView.setAdapter(adapter);
		handleExpandGroup();
	}

	private void initSound()
	{
		soundUtls = new SoundUtls();
		soundUtls.initNormalSoundPool(this);
		soundUtls.setSoundAndViabrate(ConfigUtils.getSoundEnable(), ConfigUtils.getViabrateEnable());
	}

	/**
	 * Creates the adapter lazily on the first call. On every call it resets the scroll target to
	 * the total item count, so the list ends on the last rule whichever group holds it.
	 */
	private void notifyDataChanged()
	{
		if (adapter == null)
		{
			adapter = new RuleItemAdapter(this, moduleTypes, totalRules);
			adapter.setSwipeListView(mSwipeListView);
			//不管最新的规则放在哪一类型中，都默认滚动到最后一条
			adapter.setUnScrollPos(adapter.getAllItemCount());
			adapter.setOnChildSwipeItemClickListener(childSildeListener);
		} else
		{
			adapter.setUnScrollPos(adapter.getAllItemCount());
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Sends the no-rule broadcast only when LnkgCustomUtils reports that no rules exist; otherwise
	 * it sends nothing.
	 */
	private void checkBroadcastRules()
	{
		if (!LnkgCustomUtils.hasExistRules())
		{
			Intent intent = new Intent("broadcast_whether_has_rule");
			intent.putExtra("hasRule", false);
			sendBroadcast(intent);
		}
	}

	private void getKeyRulesId()
	{
		Log.Activity.d("ScenePanel --> masterSn = " + masterSn + ", slaveSn = " + slaveSn + ", keyId = " + keyId);
		// A null result is replaced with an empty list, so the selection code can iterate and add
		// without null checks.
		mListKeyRulesId = ScenePanel.getKeyRules(masterSn, slaveSn, keyId);
		if (mListKeyRulesId == null)
			mListKeyRulesId = new ArrayList<Integer>();
	}

	/** 处理场景联动，是否显示选择框，并且更新圆圈 */
	private void dealSceneCtrl(final ChildHolderView holderView, final int ruleId){
		if (isSceneCtrl)
		{
			holderView.img_select.setVisibility(View.VISIBLE);
			holderView.imgVArrow.setVisibility(View.GONE);
			holderView.txtTry.setVisibility(View.GONE);
			holderView.txtDevDesc.setVisibility(View.GONE);
			if (isSelected(ruleId))
				holderView.img_select.setImageResource(R.drawable.img_group_dev_select);
			else
				holderView.img_select.setImageResource(R.drawable.img_group_dev_unselect);
		}
	}

	/**
	 * Linear scan of the selected ids; each Integer is unboxed for the comparison with the int
	 * ruleId.
	 */
	private boolean isSelected(int ruleId)
	{
		if (mListKeyRulesId.isEmpty())
		{ return false; }
		for (int s : mListKeyRulesId)
		{
			if (ruleId == s)
			{ return true; }
		}
		return false;
	}

	private void updateSceneCtrlGroupView()
	{
		if (isSceneCtrl)
		{
			for (LnkModuleType moduleType : moduleTypes)
			{
				updateSelectView(moduleType);
			}
		}
	}

	/** 根据已选规则数更新组的选择状态*/
	private void updateSelectView(LnkModuleType moduleType)
	{
		// Counts the selected ids that match a rule of this group and turns the count into 0
		// (none), 1 (some) or 2 (all). Example: a group of 3 rules with 2 of them selected gets 1.
		List<LnkModuleItem> ruleItems = getRuleList(moduleType);
		if (ruleItems == null || ruleItems.isEmpty())
		{ return; }

		int selectCount = 0;
		for (int i = 0; i < mListKeyRulesId.size(); ++i)
		{
			for (int j = 0; j < ruleItems.size(); ++j)
			{
				// The Integer on the left is unboxed against the int id, so values are compared,
				// not references.
				if (mListKeyRulesId.get(i) == ruleItems.get(j).id)
				{
					selectCount++;
				}
			}
		}
		if (selectCount == 0)
		{
			updateGroupView(moduleType, 0);
		} else if (selectCount == ruleItems.size())
		{
			updateGroupView(moduleType, 2);
		} else
		{
			updateGroupView(moduleType, 1);
		}
	}

	private List<LnkModuleItem> getRuleList(LnkModuleType moduleType)
	{
		List<LnkModuleItem> ruleItems = null;
		// Maps typeId 0 to 4 onto the per-type lists. Any other typeId returns null, which each
		// caller treats like an empty group.
		switch (moduleType.typeId)
		{
			case 0:
				ruleItems = ruleOtherType;
				break;
			case 1:
				ruleItems = ruleSafeType;
				break;
			case 2:
				ruleItems = ruleEnvType;
				break;
			case 3:
				ruleItems = ruleTimerType;
				break;
			case 4:
				ruleItems = ruleCustomType;
				break;
		}
		return ruleItems;
	}

	/** 更新组标题的选择状态*/
	private void updateGroupView(LnkModuleType moduleType, int selectType)
	{
		for (LnkModuleType type1 : moduleTypes)
		{
			if (type1.typeId == moduleType.typeId)
			{
				type1.selectType = selectType;
			}
		}
	}

	@Override
	protected void CallbackHandler(int event_id, int result, int data)
	{
		super.CallbackHandler(event_id, result, data);

		System.out.println("-----event: " + event_id);
		// Event 4 and events 2107 and 2115 reload the rules; event 2115 also shows a success
		// toast, and event 2133 only shows a toast.
		switch (event_id)
		{
			case 4:
				getTotalRules();
				break;

			case 2101:
			case 2102:
			case 2105:
				// There is no break here, so events 2101, 2102 and 2105 check the broadcast and
				// then fall through to reload the rules as well.
				checkBroadcastRules();
			case 2107:
				getTotalRules();
				break;

			case 2115:
				getTotalRules();
				AlertToast.showAlert(this, getString(R.string.linkage_rule_exe_suceess));
				break;

			//不能连接LinkServer时弹提示
			case 2133:
			    AlertToast.showAlert(this, getString(R.string.linage_scanqr_nolink_server));
			    break;
			default:
				break;
		}
	}

	/** 这里获取所有联动信息，包括 安防、环境、杂物、自定义、定时联动的信息 */
	private void getTotalRules()
	{
		boolean has_rules = true;
		ArrayList<LnkgRuleExport> rules = LinkageManager.getInstance().getRules();
		ArrayList<LnkgCustomRuleExport> customRules = LinkageManager.getInstance().getCustomRules();
		// When neither source has any rule, the no-rule broadcast is sent and the groups are not
		// rebuilt.
		if (LnkgCustomUtils.isEmpty(rules) && LnkgCustomUtils.isEmpty(customRules))
		{
			has_rules = false;
			checkBroadcastRules();
		}
		if (!has_rules)
		{ return; }
		moduleTypes.clear();
		totalRules.clear();

		devList = LnkModuleUtils.getAllDevInfoVirtual();
		final Set<Integer> expandIdSet = new HashSet<Integer>(8);

		// These flags must be captured before getCustomTypeRules and getTypeRules clear the
		// per-type lists.
		preHasCustomType  = !ruleCustomType.isEmpty();
		preHasTimerType   = !ruleTimerType.isEmpty();
		preHasSafeType  = !ruleSafeType.isEmpty();
		preHasEnvType   = !ruleEnvType.isEmpty();
		preHasOtherType = !ruleOtherType.isEmpty();

		// The call order matters. getCustomTypeRules clears ruleTimerType, and getTypeRules then
		// appends to that list any rule whose trigger device is link_server; in the other order
		// those rules would be lost.
		getCustomTypeRules(customRules);
		getTypeRules(rules);
		// Sets the group order: custom (only when the config supports custom linkage), timer,
		// safety, environment, other. A type with no rules gets no group.
		if (Config.getInstance().is_support_custom_linkage)
		{
			if (ruleCustomType != null && ruleCustomType.size() > 0)
			{
				moduleTypes.add(moduleCustomType);
				totalRules.add(ruleCustomType);
				// Records the index of the group just appended when its type had no rules before
				// this reload.
				if(!preHasCustomType) expandIdSet.add(moduleTypes.size()-1);
			}
		}
		if (ruleTimerType != null && ruleTimerType.size() > 0)
		{
			moduleTypes.add(moduleTimerType);
			totalRules.add(ruleTimerType);
			if(!preHasTimerType) expandIdSet.add(moduleTypes.size()-1);
		}

		if (ruleSafeType != null && ruleSafeType.size() > 0)
		{
			moduleTypes.add(moduleSafeType);
			totalRules.add(ruleSafeType);
			if(!preHasSafeType) expandIdSet.add(moduleTypes.size()-1);
		}
		if (ruleEnvType != null && ruleEnvType.size() > 0)
		{
			moduleTypes.add(moduleEnvType);
			totalRules.add(ruleEnvType);
			if(!preHasEnvType) expandIdSet.add(moduleTypes.size()-1);
		}

		if (ruleOtherType != null && ruleOtherType.size() > 0)
		{
			moduleTypes.add(moduleOtherType);
			totalRules.add(ruleOtherType);
			if(!preHasOtherType) expandIdSet.add(moduleTypes.size()-1);
		}
		updateSceneCtrlGroupView();
		notifyDataChanged();

		if(mSwipeListView!= null && !expandIdSet.isEmpty())
		{
			// Only when some group is new, the last group is expanded as well; the set removes
			// duplicates. Example: with 3 groups and a new group at index 0, groups 0 and 2 are
			// expanded.
			expandIdSet.add(moduleTypes.size() - 1);//额外同时展开最后一项
			for(Integer expandId : expandIdSet)
			{
				mSwipeListView.expandGroup(expandId);
			}
		}
	}

	private void getTypeRules(List<LnkgRuleExport> rules)
	{
		// Only these three lists are cleared here; the timer list was already reset by
		// getCustomTypeRules.
		ruleSafeType.clear();
		ruleEnvType.clear();
		ruleOtherType.clear();
		if (LnkgCustomUtils.isEmpty(rules))
		{ return; }

		for (LnkgRuleExport ruleExport : rules)
		{
			if (ruleExport == null || ruleExport.config == null)
			{ continue; }

			// primeTriggerIndex may be -1 or past the end of triggers. In both cases primeTrigger
			// stays null and the rule goes into the other group.
			int index = ruleExport.config.primeTriggerIndex();
			LnkgModuleConfigExport primeTrigger = null;
			if (index > -1 && ruleExport.config.triggers != null && ruleExport.config.triggers.size() > index)
			{
				primeTrigger = ruleExport.config.triggers.get(index);
			}

			LnkModuleItem moduleItem = getLnkModuleItem(ruleExport, index);
			if (primeTrigger == null)
			{
				ruleOtherType.add(moduleItem);
			} else
			{
				// 定时触发器特殊处理下，定时触发器不依赖设备
				if (primeTrigger.device.equals("link_server"))
				{
					if(moduleItem != null) ruleTimerType.add(moduleItem);
					continue;
				}

				// The device type's module type chooses the group: 1 for safety, 2 for
				// environment, 0 for other. A null lookup also goes to other, and any other value
				// adds the rule to no list.
				WuDev devData = ShareData.getDevTypeCallback().getDevTypeClass(primeTrigger.deviceTypes);
				if (devData == null)
				{
					ruleOtherType.add(moduleItem);
					continue;
				}
				switch (devData.getLnkgModuleType())
				{
					case 1:
						ruleSafeType.add(moduleItem);
						break;

					case 2:
						ruleEnvType.add(moduleItem);
						break;

					case 0:
						ruleOtherType.add(moduleItem);
						break;
				}
			}
		}
	}

	/**
	 * Gives the view a black_20 rounded background with a 50dp radius, the same when pressed, and
	 * a zero stroke color.
	 */
	public void setStateShow(TextView txtView)
	{
		Drawable drawable = buildViewBg(getResources().getColor(R.color.black_20), 0,
				getResources().getColor(R.color.black_20), 0, MyUtils.dip2px(this, 50));
		txtView.setBackgroundDrawable(drawable);
	}

	@NonNull
	private LnkModuleItem getLnkModuleItem(LnkgRuleExport ruleExport, int index)
	{
		// Builds one list row from a plain rule: icon, name, last-run text, enabled flag, whether
		// there are real executives, and editAble, which depends on whether the needed devices are
		// in devList.
		LnkModuleItem moduleItem = new LnkModuleItem();
		moduleItem.id = ruleExport.ruleId;
		// Because of the size > index check, a non-empty if_image passes whenever index is -1. In
		// that case the first image is used and index becomes 0. After this block index is never
		// negative.
		if (ruleExport.config.if_image != null && ruleExport.config.if_image.size() > 0
				&& ruleExport.config.if_image.size() > index)
		{
			if (index > -1)
			{
				moduleItem.iconPath = ruleExport.config.if_image.get(index);
			} else
			{
				moduleItem.iconPath = ruleExport.config.if_image.get(0);
				index = 0;
			}
		} else
		{
			if (ruleExport.config.then_image != null && ruleExport.config.then_image.size() > 0)
			{
				moduleItem.iconPath = ruleExport.config.then_image.get(0);
			}
			index = 0;
		}
		moduleItem.name = ruleExport.config.module_name;
		if (ruleExport.last_exec_time > 0)
		{
			moduleItem.lastTime = TimeUtils.getDateDesp(ruleExport.last_exec_time) + " " + getString(R.string.linage_rule_exe);
		}
		moduleItem.enable = ruleExport.enable;

		// Adds up the selected device serials and groups over all executives. Example: one
		// executive with 2 serials and 1 group gives 3, so the rule counts as having a real
		// execute config.
		int totalZigbeeCount = 0;
		if (ruleExport.config.executives != null && ruleExport.config.executives.size() > 0)
		{
			for (LnkgModuleConfigExport module : ruleExport.config.executives)
			{
				if (module != null && module.selectDevcieSn != null)
				{
					totalZigbeeCount += module.selectDevcieSn.size();
				}
				if(module != null && module.group != null)
				{
					totalZigbeeCount += module.group.size();
				}
			}
		}
		if(totalZigbeeCount <= 0)
		{
			moduleItem.hasRealExecuteConfig = false;
		}
		else
		{
			moduleItem.hasRealExecuteConfig = true;
		}

		if (ruleExport.config.triggers != null)
		{
			// Checks only the triggers from the prime index on. A trigger that is not link_server
			// and whose device types are missing from devList makes the rule not editable and
			// returns at once.
			for ( ; index < ruleExport.config.triggers.size(); ++ index)
			{
				if (!ruleExport.config.triggers.get(index).device.equals("link_server")
						&& ! LnkModuleUtils.isHasDevByTypes(devList, ruleExport.config.triggers.get(index).deviceTypes, true))
				{
					moduleItem.editAble = false;
					break;
				}
			}
			if(!moduleItem.editAble)
			{
				return moduleItem;
			}
		}
		if (ruleExport.config.executives != null)
		{
			// When executives exist, the rule is editable only if at least one executive's device
			// type is in devList; if none is, it is marked not editable.
			boolean exeMulAllExists = true;
			for (int i = 0; i < ruleExport.config.executives.size(); ++ i)
			{
				if (LnkModuleUtils.isHasDevByTypes(devList, ruleExport.config.executives.get(i).deviceTypes, false))
				{
					exeMulAllExists = false;
					moduleItem.editAble = true;
					break;
				}
			}
			if (exeMulAllExists)
			{
				moduleItem.editAble = false;
				return moduleItem;
			}
		}
		return moduleItem;
	}

	@NonNull
	private LnkModuleItem getLnkModuleItem(LnkgCustomRuleExport ruleExport)
	{
		// Custom rules are always marked editable; they carry no icon path, so getCustomTypeRules
		// sets a drawable id instead.
		LnkModuleItem moduleItem = new LnkModuleItem();
		moduleItem.id = ruleExport.ruleId;
		moduleItem.name = ruleExport.module_name;
		if (ruleExport.last_exec_time > 0)
		{
			moduleItem.lastTime = TimeUtils.getDateDesp(ruleExport.last_exec_time) + " " + getString(R.string.linage_rule_exe);
		}
		moduleItem.enable = ruleExport.enable;
		moduleItem.editAble = true;
		moduleItem.hasRealExecuteConfig = ruleExport.hasRealExecuteConfig();
		return moduleItem;
	}

	/**
	 * Clears both the custom and timer lists, then puts custom type 1 into the timer group with
	 * the timer icon and every other type into the custom group.
	 */
	private void getCustomTypeRules(List<LnkgCustomRuleExport> rules)
	{
		ruleCustomType.clear();
		ruleTimerType.clear();
		if (rules != null && rules.size() > 0)
		{
			for (LnkgCustomRuleExport ruleExport : rules)
			{
				if (ruleExport == null)
				{ continue; }
				LnkModuleItem item = getLnkModuleItem(ruleExport);
				// 自定义类型 1 为定时规则
				if(1 == ruleExport.getCustomType())
				{
					item.iconId = R.drawable.img_linkage_timer_rule;
					ruleTimerType.add(item);
				}
				else
				{
					item.iconId = R.drawable.img_linkage_custom_rule;
					ruleCustomType.add(item);
				}
			}
		}
	}

	private void gotoNameActicity()
	{
		// Does nothing without a next-page class name. Otherwise it sends keyId and the selected
		// ids as a String array through the reused Extras bundle.
		if (!TextUtils.isEmpty(mNextPageClassName))
		{
			String[] ruleIds = new String[mListKeyRulesId.size()];
			for (int i = 0; i < ruleIds.length; i++)
			{
				ruleIds[i] = mListKeyRulesId.get(i).toString();
			}

			// 将命名需要的信息存入Extras中
			Extras.putInt("keyId", keyId);
			Extras.putSerializable("ruleIds", ruleIds);

			UIHelper.showPage(RulesListNewActivity.this, mNextPageClassName, Extras);
		}
	}

	protected void addSenceTitleBtn()
	{
		addTitleButton(getString(R.string.common_next), new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				gotoNameActicity();
			}
		});
	}

	/**
	 * Picks the action by comparing the button label with string resources. Enable and disable
	 * require permission 406, and delete requires permission 402. A failed enable or disable check
	 * returns before the swipe is cancelled.
	 */
	private BaseSwipeAdapter.OnSwipeItemClickListener<LnkModuleItem> childSildeListener = new BaseSwipeAdapter.OnSwipeItemClickListener<LnkModuleItem>()
	{
		@Override
		public void onItemClick(LnkModuleItem item, int position, String btnName)
		{
			if (item == null)
			{ return; }
			if (getString(R.string.linage_intelligent_safety_on).equals(btnName))
			{
				if (!PermissionManager.checkPermission(406))
				{
					return;
				}
				soundUtls.playSound(1);
				LinkageManager.getInstance().communityRuleEnable(item.id, true);
			} else if (getString(R.string.linage_intelligent_safety_off).equals(btnName))
			{
				if (!PermissionManager.checkPermission(406))
				{
					return;
				}
				soundUtls.playSound(1);
				LinkageManager.getInstance().communityRuleEnable(item.id, false);
			} else if (getString(R.string.common_edit).equals(btnName))
			{
				editLnkRule(item.id);
			} else if (getString(R.string.common_del_dev).equals(btnName))
			{
				delLnkRule(item.id);
			}
			mSwipeListView.cancelSwipe();
		}

		private void delLnkRule(int ruleId)
		{
			if (PermissionManager.checkPermission(402))
			{
				showDelDevLinkDialog(RulesListNewActivity.this, ruleId);
			}
		}

		private void editLnkRule(int ruleId)
		{
			// Plain rules are checked against bits 0xf0, which give the version tip, and 0xf,
			// which give not-ready; custom rules are checked against 0xf000 and 0xf00. Example: a
			// status of 0x100 lets a plain rule pass both checks but shows not-ready for a custom
			// rule.
			int lnkgStatus = LinkageManager.getInstance().isLinkageReady();
			LnkgRuleExport ruleExport = LinkageManager.getInstance().getRuleCopy(ruleId);
			if (ruleExport != null)
			{
				if ((lnkgStatus & 0xf0) != 0)
				{
					AlertToast.showAlert(RulesListNewActivity.this, getString(R.string.linage_app_version_low_tip).replace("[@]", getString(R.string.app_name)));
				} else if ((lnkgStatus & 0xf) != 0)
				{
					AlertToast.showAlert(RulesListNewActivity.this, getString(R.string.cuslink_not_ready));
				} else if (!LinkageManager.getInstance().isRuleEditable())
				{
					AlertToast.showAlert(RulesListNewActivity.this, getString(R.string.err_connection_fail));
				} else if (ruleExport.config.getAbility() == LnkgModuleExport.ABILITY.ALL)
				{
					gotoRuleEdit(ruleId);
					mSwipeListView.cancelSwipe();
				} else if (ruleExport.config.getAbility() == LnkgModuleExport.ABILITY.DELETE_ONLY)
				{
					AlertToast.showAlert(RulesListNewActivity.this, getString(R.string.linage_rule_edit));
				} else
				{
					AlertToast.showAlert(RulesListNewActivity.this, getString(R.string.linage_app_version_low_tip).replace("[@]", getString(R.string.app_name)));
				}
			} else
			{
				LnkgCustomRuleExport customRuleExport = LinkageManager.getInstance().getCustomRuleCopy(ruleId);
				if (customRuleExport != null)
				{
					if ((lnkgStatus & 0xf000) != 0)
					{
						AlertToast.showAlert(RulesListNewActivity.this, getString(R.string.linage_app_version_low_tip).replace("[@]", getString(R.string.app_name)));
					} else if ((lnkgStatus & 0xf00) != 0)
					{
						AlertToast.showAlert(RulesListNewActivity.this, getString(R.string.cuslink_not_ready));
					} else if (!LinkageManager.getInstance().isRuleEditable())
					{
						AlertToast.showAlert(RulesListNewActivity.this, getString(R.string.err_connection_fail));
					} else if (customRuleExport.getAbility() == LnkgModuleExport.ABILITY.DELETE_ONLY)
					{
						AlertToast.showAlert(RulesListNewActivity.this, getString(R.string.linage_rule_edit));
					} else if (customRuleExport.getAbility() == LnkgModuleExport.ABILITY.ALL)
					{
						Bundle bundle = new Bundle();
						// Opens the custom editor in the mode given by action byte 2 for this
						// rule_id; custom type 1 goes to the timer editor instead.
						bundle.putByte("action", (byte) 2);
						bundle.putInt("rule_id", ruleId);
						if(customRuleExport.getCustomType() == 1)
						{
							UIHelper.gotoCustomLnkgTimerActivity(RulesListNewActivity.this, bundle);
						}
						else
						{
							UIHelper.gotoCustomLnkgActivity(RulesListNewActivity.this, bundle);
						}
						mSwipeListView.cancelSwipe();
					} else
					{
						AlertToast.showAlert(RulesListNewActivity.this, getString(R.string.linage_app_version_low_tip).replace("[@]", getString(R.string.app_name)));
					}
				}
			}
		}
	};

	private void gotoRuleEdit(int ruleId)
	{
		// Reuses the shared Extras bundle, so keys put there earlier also reach the editor.
		Extras.putInt("ruleId", ruleId);
		Extras.putBoolean("isCreate", false);
		UIHelper.showPage(RulesListNewActivity.this, SetModulesTrigerActivity.class, Extras);
	}

	private void showDelDevLinkDialog(Activity activity, final int ruleId)
	{
		String content = getString(R.string.linkage_del_rule_desp);
		LayoutInflater inflate = LayoutInflater.from(activity);
		@SuppressLint("InflateParams")
		View view = inflate.inflate(R.layout.pop_tips_msg_alert, null, false);
		TextView desp = (TextView) view.findViewById(R.id.tx_msg_alert_tips);
		final CustomSlidDialog dialog = CustomSlidDialog.msgDefualtDialog(activity);
		// The dialog height is fixed at four 56dp rows.
		dialog.setDialogRealHeight(ScreenUtil.dp2px(this, 56) * 4);
		dialog.setContentView(view);
		dialog.setTitle(getString(R.string.linkage_del_rule));
		desp.setText(content);
		dialog.setPositiveButton(getString(R.string.common_del_dev), new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				soundUtls.playSound(1);
				LinkageManager.getInstance().communityRuleDel(ruleId);
				mSwipeListView.cancelSwipe();
				dialog.dismiss();
			}
		});
		dialog.setPositiveButtonTextColor(getResources().getColorStateList(R.color.selector_text_red_or_gray));
		dialog.setNegativeButton(getString(R.string.common_cancle), new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		bitmapUtil = BitmapUtils.getInstance(this);

		setContentView(R.layout.layout_main_dev_list_fragment);
		// initExtras must run before the mode branch below, because that branch reads isSceneCtrl
		// and the scene ids.
		initExtras();
		initSound();
		if (isSceneCtrl)
		{
			rulesList = this;
			setTitleVisibility(true);
			setTitle(getString(R.string.rf_hm_scenectrl_linkage_list));
			addSenceTitleBtn();
			getKeyRulesId();
		} else
		{
			setBackButtonVisibility(false);
			setTitleVisibility(false);
			addTitleBtn();
		}
		// Sets the adapter after the title setup; the rules themselves are loaded by onResume.
		initListView();
	}

	@Override
	protected void initSubView()
	{
		super.initSubView();
		mSwipeListView = (SwipeListView) findViewById(R.id.slv_main_dev_list);
		// slideWidth is the sum of two slide-container dimensions.
		slideWidth = getResources().getDimensionPixelSize(R.dimen.timer_list_item_slide_container1);
		slideWidth += getResources().getDimensionPixelSize(R.dimen.timer_list_item_slide_container2);
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		soundUtls.release();
		if (rulesList == this)
		{
			rulesList = null;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// In normal mode the first back press sends the app to the background instead of finishing
		// this page; repeats of a held key are passed on.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0 && !isSceneCtrl)
		{
			gotoBackground();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// Reloads on every resume, so edits made on other pages show when the user returns.
		getTotalRules();
	}

	@SuppressWarnings("deprecation")
	private Drawable buildViewBg(int fillColor, int strokeColor, int pressedFillColor, int pressedStrokeColor, int radius)
	{
		Drawable background;
		GradientDrawable normal = ViewUtils.buildShapeStrokeDrawable(fillColor, strokeColor, MyUtils.dip2px(this, 1), radius);
		GradientDrawable pressed = ViewUtils.buildShapeStrokeDrawable(pressedFillColor, pressedStrokeColor,
				MyUtils.dip2px(this, 1), radius);
		background = ViewUtils.buildStateListDrawable(null, pressed, pressed, normal);
		return background;
	}

	protected void addTitleBtn()
	{
		addTitleButton(R.drawable.com_title_add, new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Extras.putBoolean("hasHeader", false);
				// Finishes any existing ModulesListActivity before opening a new one, and sets
				// hasHeader to false in the shared Extras.
				ActivityManagement.getInstance().finishActivity(ModulesListActivity.class);
				UIHelper.showPage(RulesListNewActivity.this, ModulesListActivity.class, Extras);
			}
		});
		addTitleButton(R.drawable.air_share, new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				UIHelper.showPage(RulesListNewActivity.this, LinkageShareGroupActivity.class, Extras);
			}
		});
	}

	/**
	 * Groups come from moduleTypes and children from totalRules, at matching indices.
	 */
	class RuleItemAdapter extends BaseSwipeAdapter<LnkModuleType, LnkModuleItem>
	{
		protected RuleItemAdapter(Context context, List<LnkModuleType> groups,
				List<List<LnkModuleItem>> childLists)
		{
			super(context, groups, childLists);
		}

		@Override
		public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent)
		{
			LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
			GroupHolderView groupHolder;
			final LnkModuleType groupInfo = (LnkModuleType) getGroup(groupPosition);

			// Row views are reused through the holder stored in the view's tag.
			if (convertView == null)
			{
				groupHolder = new GroupHolderView(layoutInflater, parent.getContext());
				convertView = groupHolder.itemRoot;
				convertView.setTag(groupHolder);
			} else
			{
				groupHolder = (GroupHolderView) convertView.getTag();
			}

			if (groupInfo != null)
			{
				groupHolder.btnDevIcon.setVisibility(View.VISIBLE);
				groupHolder.btnDevIcon.setColors(groupInfo.iconColor, groupInfo.iconColor);
				groupHolder.btnDevIcon.setImageRid(groupInfo.icon);
				groupHolder.txvName.setText(getString(groupInfo.nameId));
				groupHolder.imgTitleSelect.setVisibility(isSceneCtrl ? View.VISIBLE : View.GONE);
				// In scene mode the group checkbox shows the selectType that updateSelectView or
				// selectAll/unSelectAll last stored.
				if (isSceneCtrl)
				{
					int selectType = groupInfo.selectType;
					if (selectType == 0)
					{
						groupHolder.imgTitleSelect.setImageDrawable(getResources().getDrawable(R.drawable.img_group_dev_unselect));
						groupHolder.imgTitleSelect.setAlpha((float) 1);
					}
					else if (selectType == 1)
					{
						groupHolder.imgTitleSelect.setImageDrawable(getResources().getDrawable(R.drawable.img_group_dev_select));
						groupHolder.imgTitleSelect.setAlpha((float) 0.3);
					} else if (selectType == 2)
					{
						groupHolder.imgTitleSelect.setImageDrawable(getResources().getDrawable(R.drawable.img_group_dev_select));
						groupHolder.imgTitleSelect.setAlpha((float) 1);
					}
				}
			}
			if (isExpanded)
			{
				groupHolder.rightImg.setColorFilter(parent.getResources().getColor(R.color.main_color));
			} else
			{
				groupHolder.rightImg.setColorFilter(parent.getResources().getColor(R.color.label_icon_color));
			}
			setSlideWidth(groupPosition, -1, 0);
			groupHolder.linBar.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					if (mSwipeListView != null)
					{
						if (mSwipeListView.isGroupExpanded(groupPosition))
						{
							mSwipeListView.collapseGroup(groupPosition);
						} else
						{
							mSwipeListView.expandGroup(groupPosition);
						}
					}
				}
			});
			groupHolder.imgTitleSelect.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					if (groupInfo != null)
					{
						int selectType = groupInfo.selectType;
						// From none (0) or some (1) a tap selects the whole group; from all (2) it
						// clears the group.
						if (selectType == 0)
							selectAll(groupInfo);
						else if (selectType == 1)
							selectAll(groupInfo);
						else if (selectType == 2)
							unSelectAll(groupInfo);
						notifyDataSetChanged();
					}
				}
			});
			return convertView;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
				ViewGroup parent)
		{
			LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());

			ChildHolderView childHolder;
			if (convertView == null)
			{
				childHolder = new ChildHolderView(layoutInflater);
				convertView = childHolder.itemRoot;
				convertView.setTag(childHolder);
			} else
			{
				childHolder = (ChildHolderView) convertView.getTag();
			}
			childHolder.imgVArrow.setVisibility(View.GONE);
			childHolder.llRootView.setBackgroundResource(R.drawable.selector_label_dev_child_bg);

			final LnkModuleType parent_module = (LnkModuleType) getGroup(groupPosition);
			final LnkModuleItem ruleItem = (LnkModuleItem) getChild(groupPosition, childPosition);

			int margin = parent.getContext().getResources().getDimensionPixelSize(R.dimen.bsvw_margin_big);
			// Every child except the last gets an indented bottom divider; the last one spans the
			// full width.
			if (childPosition != getChildrenCount(groupPosition) - 1)
				childHolder.viewBottom.setPadding(margin, 0, 0, 0);
			else
				childHolder.viewBottom.setPadding(0, 0, 0, 0);
			childHolder.txtDevName.setText(ruleItem.name);
			// Uses the drawable id when there is no image path, as with custom rules.
			if (ruleItem.iconPath == null || ruleItem.iconPath.isEmpty())
			{
				childHolder.imgIcon.setImageResource(ruleItem.iconId);
			} else
			{
				bitmapUtil.display(childHolder.imgIcon, ruleItem.iconPath);
			}
			setStateShow(childHolder.txtTry);
			childHolder.txtTry.setVisibility(View.VISIBLE);

			childHolder.imgVArrow.setVisibility(View.GONE);
			// A rule that is editable and enabled uses its group's icon color and shows the last
			// run time if there is one. A disabled or non-editable rule is greyed out and shows no
			// description.
			if (ruleItem.editAble)
			{
				if(ruleItem.enable)
				{
					if (ruleItem.lastTime != null && !ruleItem.lastTime.isEmpty())
					{
						childHolder.txtDevDesc.setVisibility(View.VISIBLE);
						childHolder.txtDevDesc.setText(ruleItem.lastTime);
					} else
					{
						childHolder.txtDevDesc.setVisibility(View.GONE);
					}
					childHolder.imgIcon.setColorFilter(parent_module.iconColor, PorterDuff.Mode.SRC_IN);
					childHolder.txtDevName.setTextColor(getResources().getColor(R.color.black_85));
				}
				else
				{
					childHolder.txtDevDesc.setVisibility(View.GONE);
					childHolder.imgIcon.setColorFilter(getResources().getColor(R.color.black_30), PorterDuff.Mode.SRC_IN);
					childHolder.txtDevName.setTextColor(getResources().getColor(R.color.black_40));
				}
			}
			else
			{
				childHolder.txtDevDesc.setVisibility(View.GONE);
				childHolder.imgIcon.setColorFilter(getResources().getColor(R.color.black_30), PorterDuff.Mode.SRC_IN);
				childHolder.txtDevName.setTextColor(getResources().getColor(R.color.black_40));
			}

			// The slide buttons are set up only in normal mode; scene mode has no swipe actions.
			if (!isSceneCtrl)
			{
				setSlideWidth(groupPosition, childPosition, childHolder.initSlideItemWidth(mContext, ruleItem));
				childHolder.setSlideItemClick(mChildSwipeItemClickListener, ruleItem);
			}
			// Must run after the code above, because in scene mode it hides the try button and
			// description that were made visible earlier.
			dealSceneCtrl(childHolder, ruleItem.id);
			setRuleBarClick(childHolder, ruleItem, parent_module);
			return convertView;
		}

		private void setRuleBarClick(final ChildHolderView holderView, final LnkModuleItem ip,
				final LnkModuleType parent_module)
		{

			holderView.llRootView.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					// In scene mode a tap toggles this rule's selection and recomputes its group's
					// checkbox. In normal mode it runs the rule only if it is editable, enabled
					// and has real executives.
					if (isSceneCtrl)
					{
						if (isSelected(ip.id))
						{
							removeBtnRule(ip.id);
						} else
						{
							mListKeyRulesId.add((Integer) ip.id);
						}
						updateSelectView(parent_module);
						notifyDataSetChanged();
					} else if(ip.editAble && ip.enable)
					{
						if(ip.hasRealExecuteConfig)
						{
							soundUtls.playSound(1);
							UserAnalysisAgent.Click.linkageExec(RulesListNewActivity.this);
							LinkageManager.getInstance().communityRuleExec(ip.id);
						}
						else
						{
							AlertToast.showAlert(RulesListNewActivity.this, getString(R.string.linkage_rule_try_fail_tips));
						}
					}
				}
			});
		}
	}

	private void removeBtnRule(int id)
	{
		Log.Activity.d("ScenePanel --> removeBtnRule mListKeysRuleId.size() = " + mListKeyRulesId.size() + ", ruleId = " + id);
		// Removes only the first matching entry. remove(i) is given an int, so it removes by
		// position, not by value.
		for (int i = 0; i < mListKeyRulesId.size(); i++)
		{
			if (id == mListKeyRulesId.get(i))
			{
				mListKeyRulesId.remove(i);
				break;
			}
		}
	}

	private void selectAll(LnkModuleType moduleType)
	{
		List<LnkModuleItem> ruleItems = getRuleList(moduleType);
		if (ruleItems == null || ruleItems.isEmpty())
		{ return; }

		// Skips ids that are already selected so the list gets no duplicates, then marks the group
		// as fully selected.
		for (LnkModuleItem item : ruleItems)
		{
			if (!isSelected(item.id))
			{
				mListKeyRulesId.add((Integer) item.id);
			}
		}
		updateGroupView(moduleType, 2);
	}

	private void unSelectAll(LnkModuleType moduleType)
	{
		List<LnkModuleItem> ruleItems = getRuleList(moduleType);
		if (ruleItems == null || ruleItems.isEmpty())
		{ return; }

		// Removes each selected id of this group, then marks the group as unselected.
		for (int i = 0; i < ruleItems.size(); ++i)
		{
			int id = ruleItems.get(i).id;
			if (isSelected(id))
			{
				removeBtnRule(id);
			}
		}
		updateGroupView(moduleType, 0);
	}
}
