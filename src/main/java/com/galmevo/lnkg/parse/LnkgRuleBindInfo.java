/*
 * Holds one panel key's binding to linkage rules or scene shortcuts, and offers static helpers
 * that read, change and run those bindings through the community interface from LnkgShareData.
 * showBindRuleDialog offers the two kinds of binding, ignores users below ADMIN level, and opens
 * the rule or scene chooser only when such rules exist, otherwise a reminder dialog. bindRule
 * writes the key's panel rule as JSON through editLnkgRule, or deletes it when no ids are given.
 * getKeyBindInfos builds one of these holders per key by resolving each bound id against built-in
 * modules, custom rules and, optionally, scenes.
 */
package com.galmevo.lnkg.parse;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.annotation.JSONField;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.lnkg.LnkgShareData;
import com.galmevo.lnkg.R;
import com.galmevo.lnkg.api.LnkgCmntyInterface;
import com.galmevo.lnkg.data.ClibLnkgScene;
import com.galmevo.lnkg.ui.CmtyLnkgRuleChoseFragment;
import com.galmevo.lnkg.ui.scene.CmtySceneChoseFragment;
import com.galmevo.view.dialog.fragment.DialogFactory;
import com.galmevo.view.dialog.fragment.MsgDialogFragment;
import com.galmevo.view.dialog.fragment.StripDialogFragment;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.permission.PermissionLevel;
import com.galmevo.wukit.permission.PermissionManager;
import com.galmevo.wukit.tools.Log;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Plain holder filled by getKeyBindInfos: the key id, the bound ids that resolved to a known
 * module, rule or scene, and the bind type of the last id that resolved.
 */
public class LnkgRuleBindInfo {
	
	public final static int BIND_TYPE_NONE = 0;
	public final static int BIND_TYPE_LINKAGE = 1;
	public final static int BIND_TYPE_SHORTCUT_KEY = 2;
	
	private int mKeyId;
	private ArrayList<Integer> mBindRuleIds;
	/**
	 * Stays BIND_TYPE_NONE when no bound id resolves; in getKeyBindInfos each match overwrites it,
	 * so with mixed linkage and scene ids the last match decides.
	 */
	private int mBindType = BIND_TYPE_NONE;
	
	public void setKeyId(int keyId) {
		mKeyId = keyId;
	}
	
	public void setBindRuleIds(ArrayList<Integer> bindRuleIds) {
		mBindRuleIds = bindRuleIds;
	}

	public void setBindType(int bindType) {
		mBindType = bindType;
	}
	
	public ArrayList<Integer> getBindRuleIds() {
		return mBindRuleIds;
	}
	
	public int getBindType() {
		return mBindType;
	}
	
	public int getKeyId() {
		return mKeyId;
	}
	
	/**
	 * False both when no ids were set and when getKeyBindInfos set an empty list because none of
	 * the key's bound ids resolved.
	 */
	public boolean isBindRule() {
		return mBindRuleIds != null && !mBindRuleIds.isEmpty();
	}
	
	/**
	 * A missing community interface counts as having no rule, which makes showBindRuleDialog show
	 * the no-rule reminder instead of the chooser.
	 */
	public static boolean hasLnkgRule() {
		LnkgCmntyInterface cmntyInterface = LnkgShareData.sLnkgApiFactory.getCmntyInterface();
		if (null != cmntyInterface) {
			return cmntyInterface.hasLnkgRule();
		}
		return false;
	}
	
	public static boolean hasSceneRule() {
		// A null scene list and an empty one are treated the same, as no shortcut available.
		List<ClibLnkgScene> list = LnkgShareData.sSceneManager.getSceneRawData();
		return list != null && !list.isEmpty();
	}
	
	public static void gotoRuleChosePage(BaseFragment f, int oHandle, byte keyId, 
			@Nullable ArrayList<Integer> ruleIdList, String nextFragmentClsName) {
	    Log.Activity.d("DEBUG keyId = " + keyId + ", nextFragmentClsName = " + nextFragmentClsName + ", ruleIdList = " + (ruleIdList != null ? ruleIdList.toString() : "null"));
		// Both chooser pages get the same bundle, the handle under "bf.k.handle" and the key id as
		// a byte under "k.ui_type.single"; ruleIdList is passed on unchanged and may be null.
		Bundle b = new Bundle();
		b.putInt("bf.k.handle", oHandle);
		b.putByte("k.ui_type.single", keyId);
		CmtyLnkgRuleChoseFragment.showThisPage(f, ruleIdList, true, b, nextFragmentClsName);
	}
	
	public static void gotoSceneChosePage(BaseFragment f, int oHandle, byte keyId, 
			@Nullable ArrayList<Integer> ruleIdList, String nextFragmentClsName) {
		Log.Activity.d("DEBUG keyId = " + keyId + ", nextFragmentClsName = " + nextFragmentClsName + ", ruleIdList = " + (ruleIdList != null ? ruleIdList.toString() : "null"));
		Bundle b = new Bundle();
		b.putInt("bf.k.handle", oHandle);
		b.putByte("k.ui_type.single", keyId);
		CmtySceneChoseFragment.showThisPage(f, ruleIdList, true, b, nextFragmentClsName);
	}
	
	public static void showBindRuleDialog(final BaseFragment f, final int oHandle, final byte keyId, 
			@Nullable final ArrayList<Integer> bindRuleIds, final String nextFragmentClsName) {
		// Two strip items in the same main color; the click handler below tells them apart by
		// comparing the label text with the same string resources, so labels and handler must use
		// the same resource ids.
		StripDialogFragment fragment = DialogFactory.buildStripDialog(null, 
				new String[] { ThemeManager.getString(R.string.lnkg_bind_rule_linkage),
						ThemeManager.getString(R.string.lnkg_bind_rule_shortcut_key)}, 
				new int[] { ThemeManager.getColor(R.color.comm_main),
						ThemeManager.getColor(R.color.comm_main)});
		fragment.setItemClickListener(new StripDialogFragment.OnItemClickListener() {
			@Override
			public void onItemClick(String itemName) {
				// Clicks by users below ADMIN level stop here, before any page or dialog is
				// opened.
				if(!PermissionManager.checkPermission(PermissionLevel.ADMIN)){
					return;
				}
				if (ThemeManager.getString(R.string.lnkg_bind_rule_linkage).equals(itemName)) {
					if (hasLnkgRule()) {
						gotoRuleChosePage(f, oHandle, keyId, bindRuleIds, nextFragmentClsName);
					} else {
						showNoRuleRemindDialog(f);
					}
					
				} else if (ThemeManager.getString(R.string.lnkg_bind_rule_shortcut_key).equals(itemName)) {
					if (hasSceneRule()) {
						gotoSceneChosePage(f, oHandle, keyId, bindRuleIds, nextFragmentClsName);
					} else {
						showNoShortcutRemindDialog(f);
					}
				}
			}
		});

		// The dialog can be left by touching outside it or by a gray cancel item, and then nothing
		// is opened.
		fragment.setTouchCancelEnable(true);
		fragment.setShowCancel(true);
		fragment.setColorCancel(Color.GRAY);
		fragment.show(f);
	}
	
	/**
	 * Reminder dialog for the case with no linkage rule; its OK button only dismisses it.
	 */
	public static void showNoRuleRemindDialog(BaseFragment f) {
		final MsgDialogFragment dialogFragment = DialogFactory.buildMsgDialog(ThemeManager.getString(R.string.lnkg_no_rule_dialog_msg), 0);
		dialogFragment.setTitle(ThemeManager.getString(R.string.lnkg_no_rule_dialog_title));
		dialogFragment.setPositiveMsg(ThemeManager.getString(R.string.bsvw_comm_ok), new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialogFragment.dismiss();
			}
		});
		dialogFragment.show(f);
	}
	
	/**
	 * Same shape as showNoRuleRemindDialog, with the texts for having no scene shortcut.
	 */
	public static void showNoShortcutRemindDialog(BaseFragment f) {
		final MsgDialogFragment dialogFragment = DialogFactory.buildMsgDialog(ThemeManager.getString(R.string.lnkg_no_shortcut_dialog_msg), 0);
		dialogFragment.setTitle(ThemeManager.getString(R.string.lnkg_no_shortcut_dialog_title));
		dialogFragment.setPositiveMsg(ThemeManager.getString(R.string.bsvw_comm_ok), new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialogFragment.dismiss();
			}
		});
		dialogFragment.show(f);
	}
	
	/**
	 * 在精简联动模式下，若该按键已绑定高级规则，先弹框确认，否则直接回调.
	 */
	public static void checkBindRuleDialog(@NonNull BaseFragment f, long masterSn, long slaveSn, int keyId,
			@NonNull View.OnClickListener listener) {
		// Without lite linkage support the listener runs at once with a null View, so listeners
		// must not depend on the view argument.
		if (!ShareData.sAppConfigHelper.isSupportLnkgLite()) {
			listener.onClick(null);
			return;
		}
		
		LnkgCmntyInterface cmntyInterface = LnkgShareData.sLnkgApiFactory.getCmntyInterface();
		if (null == cmntyInterface) {
			Log.Activity.e("cmntyInterface is null.");
			// When the interface is missing the listener is not called at all.
			return;
		}
		
		LnkgPanelRule panleRule = cmntyInterface.getPanleRule(masterSn, slaveSn, keyId);
		// Confirmation is asked only when the key's panel rule has lite exec rule ids; OK runs the
		// listener, cancel only closes, and outside touches cannot close it.
		if (null != panleRule && panleRule.hasLiteExecRuleIds()) {
			MsgDialogFragment dialogFragment = DialogFactory.buildMsgDialog(ThemeManager.getString(R.string.lnkg_edit_scene_panel_rule_tips,
					ThemeManager.getString(R.string.lnkg_rule_type_advance)), 0);
			dialogFragment.setTouchCancelEnable(false);
			dialogFragment.setTitle(ThemeManager.getString(R.string.bsvw_comm_remind_tips));
			dialogFragment.setNegativeMsg(R.string.common_cancel);
			dialogFragment.setPositiveMsg(R.string.bsvw_comm_ok, listener);
			dialogFragment.show(f);
		} else {
			listener.onClick(null);
		}
	}
	
	/**
	 * 绑定联动规则.
	 * @param masterSn MCB设备序列号
	 * @param slaveSn 开关子设备序列号
	 * @param ruleIds 选中的规则ID（如果为空表示清除联动规则）
	 * @return CLIB_OK成功，负值则失败
	 */
	@JSONField(serialize = false)
	public static int bindRule(long masterSn, long slaveSn, int keyId,
			ArrayList<Integer> ruleIds) {
		// Returns -1 when no community interface is available, before any rule is looked up.
		LnkgCmntyInterface cmntyInterface = LnkgShareData.sLnkgApiFactory.getCmntyInterface();
		if (null == cmntyInterface) {
			Log.Activity.e("cmntyInterface is null.");
			return -1;
		}
		
		LnkgPanelRule panleRule = cmntyInterface.getPanleRule(masterSn, slaveSn, keyId);
		// Null or empty ids clear the binding by deleting the key's whole panel rule; when the key
		// has no panel rule, -5 is returned and nothing is deleted.
		if (SysUtils.Arrays.isEmpty(ruleIds)) {
			// 规则ID为空，如果当前绑定了规则需要当前联动规则这里直接清除(其他可能是手动执行的规则，或者是没有绑定场景开关)
			if (null != panleRule) {
			    Log.Activity.d("DEBUG clear scene keyId = %d, slave = %d, ruleId = %d.", keyId, slaveSn, panleRule.getRuleId());
				return cmntyInterface.delLnkgRule(panleRule.getRuleId());
			} else {
			    Log.Activity.e("DEBUG clear scene keyId = %d, slave = %d, but not find scene rule.", keyId, slaveSn);
				return -5;
			}
		} else {
			// No rule yet: build a panel rule with one trigger device whose single key_pad config
			// holds the key id and whose sn array holds one LnkgMcbSn of masterSn with slaveSn as
			// its only slave. For example keyId 2, master 100, slave 7 gives key_pad value 2 and
			// one sn entry for master 100 with slaves [7].
			if (null == panleRule) {
				// 规则ID非空，需要创建新的绑定
				panleRule = new LnkgPanelRule();
			    
			    ArrayList<LnkgTemplateRuleTrigDev> panelNews = new ArrayList<LnkgTemplateRuleTrigDev>();
			    LnkgTemplateRuleTrigDev trigDev = new LnkgTemplateRuleTrigDev();
			    panelNews.add(trigDev);
			    
			    ArrayList<LnkgCfgItemBase> ifPanels = new ArrayList<LnkgCfgItemBase>();
			    LnkgCfgItemBase cfgItemBase = new LnkgCfgItemBase();
			    ifPanels.add(cfgItemBase);
			    cfgItemBase.setName("key_pad");
			    cfgItemBase.setValue(keyId);
			    
			    trigDev.setIfResult(ifPanels);
			    trigDev.setSelectType(0);
			    trigDev.setDevId("linkage panel");
			    
			    LnkgMcbSn mcbSn = new LnkgMcbSn();
			    mcbSn.setMasterSn(masterSn);
			    ArrayList<Long> slaveSns = new ArrayList<Long>();
			    slaveSns.add(slaveSn);
			    mcbSn.setSlaveSn(slaveSns);

			    JSONArray devSns = new JSONArray();
			    devSns.add(JSONObject.toJSON(mcbSn));
			    trigDev.setSn(devSns);
			    panleRule.setModuleId(0);
			    panleRule.setScenePanel(panelNews);
			}
			
			// Whether the rule is new or existing, its exec actions are replaced by one action
			// holding all of ruleIds, so ids bound before but missing from ruleIds are dropped.
			ArrayList<LnkgPanelExecAction> panelExecActions = new ArrayList<LnkgPanelExecAction>();
			LnkgPanelExecAction panelExecAction = new LnkgPanelExecAction();
			panelExecActions.add(panelExecAction);
			panelExecAction.setExecRules(ruleIds);
			panleRule.setExecRules(panelExecActions);
			
			String json = panleRule.toJson();
			Log.Activity.d("DEBUG bindRuleId = %d, keyId = %d, slaveSn = %d, rule json : %s", panleRule.getRuleId(), keyId, slaveSn, json);
			return cmntyInterface.editLnkgRule(panleRule.getRuleId(), json);
		}
	}
	
	/**
	 * 获得指定联动面板各开关关联的联动/场景绑定信息列表.
	 * @param masterSn MCB设备序列号
	 * @param slaveSn 开关子设备序列号
	 * @param keyCount 设备的开关个数
	 * @return 绑定信息列表，无返回null
	 */
    @Nullable
	public static List<LnkgRuleBindInfo> getKeyBindInfos(long masterSn, long slaveSn, int keyCount, boolean isQueryScene) {
		// Null is returned only when the interface is missing; otherwise the list has one entry
		// per key from 1 to keyCount.
		LnkgCmntyInterface cmntyInterface = LnkgShareData.sLnkgApiFactory.getCmntyInterface();
		if (null == cmntyInterface) {
			Log.Activity.e("DEBUG cmntyInterface is null.");
			return null;
		}
		
		List<LnkgRuleBindInfo> bindInfoList = new ArrayList<LnkgRuleBindInfo>();
		
		List<LnkgTemplateRule> modules = cmntyInterface.getLnkgModules();  // 内置联动
		List<LnkgRuleBase> rules = cmntyInterface.getLnkgRules();  // 自定义联动
		// Scenes are read only when isQueryScene is set; otherwise scene ids can never resolve and
		// are dropped.
		List<ClibLnkgScene> scenes = isQueryScene ? LnkgShareData.sSceneManager.getSceneRawData() : null;  // 场景快捷键
		
		for (byte i = 1; i <= keyCount; ++i) {
			LnkgRuleBindInfo bindInfo = new LnkgRuleBindInfo();
			bindInfoList.add(bindInfo);
			bindInfo.setKeyId(i);
			
			// Keys without a panel rule, or whose rule binds nothing, keep a null id list and type
			// NONE.
			LnkgPanelRule panleRule = cmntyInterface.getPanleRule(masterSn, slaveSn, i);
			if (null != panleRule) {
				List<Integer> bindRules = panleRule.getBindRules();
				if (null != bindRules && !bindRules.isEmpty()) {
					ArrayList<Integer> ruleIds = new ArrayList<Integer>();
					// Each bound id is searched in modules, then custom rules, then scenes,
					// stopping at the first hit; ids found nowhere are dropped. For example bound
					// [5, 9] with 5 a module and 9 only a scene gives ids [5, 9] and type
					// SHORTCUT_KEY, because the scene match came last.
					for (Integer ruleId : bindRules) {
						int intRuleId = ruleId.intValue();
						boolean isFind = false;
						if (null != modules) {
							for (LnkgTemplateRule rule : modules) {
								if (null != rule && intRuleId == rule.getRuleId()) {
									ruleIds.add(intRuleId);
									bindInfo.setBindType(BIND_TYPE_LINKAGE);
									isFind = true;
									break;
								}
							}
						}
						
						if (!isFind) {
							if (null != rules) {
								for (LnkgRuleBase rule : rules) {
									if (null != rule && intRuleId == rule.getRuleId()) {
										ruleIds.add(intRuleId);
										bindInfo.setBindType(BIND_TYPE_LINKAGE);
										isFind = true;
										break;
									}
								}
							}
							
							// Scenes are searched only when neither modules nor custom rules held
							// the id.
							if (isQueryScene && !isFind && null != scenes) {
								for (ClibLnkgScene scene : scenes) {
									if (null != scene && intRuleId == scene.getRuleId()) {
										ruleIds.add(intRuleId);
										bindInfo.setBindType(BIND_TYPE_SHORTCUT_KEY);
										break;
									}
								}
							}
						}
					}
					
					// Set even when empty, so isBindRule then reports false for this key.
					bindInfo.setBindRuleIds(ruleIds);
				}
			}
		}
		return bindInfoList;
	}
	
	public static int exeRule(List<Integer> ruleIds) {
		// Returns -1 for null or empty ids or a missing interface; otherwise each id is run in
		// order and only the last execLnkgRule result is returned, earlier results are
		// overwritten.
		int errCode = -1;
		if (null != ruleIds && !ruleIds.isEmpty()) {
		    Log.Activity.d("DEBUG exe rule ids: " + ruleIds.toString());
			LnkgCmntyInterface cmntyInterface = LnkgShareData.sLnkgApiFactory.getCmntyInterface();
			if (null == cmntyInterface) {
				Log.Activity.e("DEBUG cmntyInterface is null.");
				return errCode;
			}
			
			errCode = 0;
			for (Integer ruleId : ruleIds) {
				errCode = cmntyInterface.execLnkgRule(ruleId);
			}
		}
		return errCode;
	}
}
