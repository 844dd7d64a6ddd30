/*
 * Creates or edits one custom linkage rule through a working copy held by LinkageManager and shown
 * as an expandable list. onCreate reads the intent extras and gets a working rule id, either for a
 * new rule or for an edit of rule_id. Each onResume reads that rule again and rebuilds three
 * groups of rows: global or period settings, "if" triggers and "then" actions. Taps open sub-pages
 * through the shared mBundle, which carries the working rule id and a config item id, and those
 * pages' changes appear on the next resume. Save submits the rule and releases the working copy;
 * back compares it with an unchanged baseline before leaving.
 */
package com.galmevo.linkagecustom.uis;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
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
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.TimeUtils;
import com.ixnezo.utils.permission.PermissionManager;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.CustomSlidDialog;
import com.ixnezo.view.EditTextWatcher;
import com.ixnezo.view.StripDialog;
import com.ixnezo.view.SwipeListView;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.CLibApplication;
import com.galmevo.airplug.R;
import com.galmevo.deviceslist.shortcut.SceneUtils;
import com.galmevo.linkage.datas.LinkageManager;
import com.galmevo.linkage.label.BaseSwipeAdapter;
import com.galmevo.linkage.muduleslist.ModulesListNewActivity;
import com.galmevo.linkagecustom.datas.LnkgCustomGlobalRuleConfigItemExport;
import com.galmevo.linkagecustom.datas.LnkgCustomManifestDeviceExport;
import com.galmevo.linkagecustom.datas.LnkgCustomRuleDeviceItemExport;
import com.galmevo.linkagecustom.datas.LnkgCustomRuleExport;
import com.galmevo.linkagecustom.datas.LnkgCustomUtils;
import com.galmevo.linkagecustom.uis.adapters.CustomLinkageEditAdapter;
import com.galmevo.linkagecustom.uis.helpers.CuslinkUIHelper;
import com.galmevo.linkagecustom.uis.uiDatas.CuslnkEditItem;
import com.galmevo.linkagecustom.uis.uiDatas.CuslnkEditItemTitle;
import com.galmevo.useranalysis.UserAnalysisAgent;

import java.util.ArrayList;
import java.util.List;

public class CustomLinkageEditActivity extends BaseActivity implements ExpandableListView.OnChildClickListener,ExpandableListView.OnGroupClickListener {

    /**
     * Name field inside the list header built in initSubView; its text is pushed into the working
     * rule on pause, on save and on back.
     */
    private EditText mEditName;
    private ImageView mImgNameDel;
    private View mHeader;
    private SwipeListView mSwipeListView = null;

    private CustomLinkageEditAdapter mAdapter;

    /**
     * Parallel structures: entry i of mChildList holds the rows of group i, and both lists are
     * cleared and refilled in place so the adapter keeps seeing the same objects.
     */
    private List<CuslnkEditItemTitle> mGroupList = new ArrayList<>();
    private List<List<CuslnkEditItem>> mChildList = new ArrayList<>();

    /**
     * Reused row lists for the global, "if" and "then" groups; they are cleared rather than
     * replaced because mChildList, and through it the adapter, refers to these exact instances.
     */
    List<CuslnkEditItem> childList1 = new ArrayList<>();
    List<CuslnkEditItem> childList2 = new ArrayList<>();
    List<CuslnkEditItem> childList3 = new ArrayList<>();

    //编辑模式：1为新增，2为修改
    private byte mEditAction;
    //联动规则id
    private int mRuleId;
    //配置的联动id
    private long mConfigRuleId;
    /**
     * Reassigned from peekCustomRule on every refresh and on save; the row builders use it without
     * a null check, so they run only after getCustomDatas has checked it.
     */
    private LnkgCustomRuleExport mCurRule;

    /**
     * Must equal the number of titles getGroupDatas adds; SetExpandGroup expands indices 0 to 2 by
     * this count.
     */
    public final static byte CUSTOM_LINK_GROUP_NUM = 3;

    /**
     * Taken from the "is_click_add" extra; when true, a successful save also closes
     * ModulesListNewActivity.
     */
    private boolean mIsFromClickAdd = false;

    /**
     * The intent's own extras object, reused for every sub-page launch, so keys written for one
     * page, such as config_rule_item_id, remain for the next.
     */
    private Bundle mBundle;

    /**
     * Action 2 shows the modify title; any other value, including the default 0 when no extras
     * came, shows the add title.
     */
    private void showTitle() {
        if (mEditAction == 2) {
            setTitle(getString(R.string.cuslink_mod_title));
        } else {
            setTitle(getString(R.string.cuslink_add_title));
        }
        setTitleVisibility(true);
        addTitleBtn();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_main_dev_list_fragment);

        // initExtras must run first because showTitle and the branch below both read mEditAction.
        initExtras();
        showTitle();

        // Only action 1 creates a new rule; any other action, including 0 without extras, opens an
        // edit of mRuleId. Every later LinkageManager call uses the returned id.
        if (mEditAction == 1) {
            mConfigRuleId = LinkageManager.getInstance().newCustomRule();
        } else {
            mConfigRuleId = LinkageManager.getInstance().editCustomRule(mRuleId);
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Rebuilding on each resume shows the changes made by the sub-pages when control comes
        // back here.
        getCustomDatas();
        SetExpandGroup();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stores the typed name in the working rule before another page covers this one, so the
        // name is kept while a sub-page is open.
        LinkageManager.getInstance().configCustomRuleName(mConfigRuleId, mEditName.getText().toString());
    }

    /**
     * Group expansion needs the adapter to be set, so nothing happens before the first
     * notifyDataChanged.
     */
    private void SetExpandGroup() {
        if (mAdapter != null) {
            for (int i = 0; i < CUSTOM_LINK_GROUP_NUM; i++) {
                mSwipeListView.expandGroup(i);
            }
        }
    }

    private void addTitleBtn() {
        addTitleButton(getString(R.string.common_save), new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                //保存时检查联动相关权限
                if(!(mEditAction == 2 ?
                        PermissionManager.checkPermission(403) :
                        PermissionManager.checkPermission(401))) {
                    return ;
                }
                // An empty name only shows an alert, and nothing is submitted.
                if (TextUtils.isEmpty(mEditName.getText().toString())) {
                    AlertToast.showAlert(CustomLinkageEditActivity.this, getString(R.string.cuslink_name_none));
                } else {
                    // The name is pushed again because onPause has not run at this point, and the
                    // rule is read back after that so the submitted object carries it.
                    LinkageManager.getInstance().configCustomRuleName(mConfigRuleId, mEditName.getText().toString());
                    mCurRule = LinkageManager.getInstance().peekCustomRule(mConfigRuleId);
                    LnkgCustomUtils.doSlfCompatTrans(mCurRule);
                    UserAnalysisAgent.Click.linkageCreate(CustomLinkageEditActivity.this);
                    // A return of 0 counts as success: only then is the working rule released and
                    // the screen closed. On any other value the working rule stays, so the user
                    // can retry.
                    if (LinkageManager.getInstance().communityRuleSet(mCurRule) == 0) {
                        LinkageManager.getInstance().finishCustomRule(mConfigRuleId);
                        if (mIsFromClickAdd) {
                            ActivityManagement.getInstance().finishActivity(ModulesListNewActivity.class);
                        }
                        CustomLinkageEditActivity.this.finish();
                    } else {
                        AlertToast.showAlert(CustomLinkageEditActivity.this, getString(R.string.cuslink_rule_save_fail));
                    }
                }

            }
        });
    }


    @Override
    protected void baseViewOnClickListerCallBack(View v)
    {
        super.baseViewOnClickListerCallBack(v);

        // Clear button in the header empties the name field.
        if (v.getId() == R.id.imv_del) {
            mEditName.setText("");
        }
    }

    /**
     * When the working rule cannot be found, the screen is not redrawn at all.
     */
    private void getCustomDatas() {
        mCurRule = LinkageManager.getInstance().peekCustomRule(mConfigRuleId);
        if (mCurRule != null) {
            // An empty stored name leaves the field's current text as it is; otherwise the cursor
            // is placed after the last character.
            if (!TextUtils.isEmpty(mCurRule.module_name)) {
                mEditName.setText(mCurRule.module_name);
                mEditName.setSelection(mCurRule.module_name.length());
            }
            getGroupDatas();
            getChildDatas();
            notifyDataChanged();
        }
    }

    /**
     * Fixed order: group 0 is global settings with no title, group 1 the "if" header, group 2 the
     * "then" header; onGroupClick uses the type field to find the "if" header.
     */
    private void getGroupDatas() {
        mGroupList.clear();

        CuslnkEditItemTitle title0 = new CuslnkEditItemTitle();
        title0.type = 0;

        CuslnkEditItemTitle title1 = new CuslnkEditItemTitle();
        title1.type = 1;
        // Only the exact string "and" gives the AND label; any other relation, including null,
        // shows the OR label.
        if ("and".equals(mCurRule.if_condition.getTriggerRelation())) {
            title1.title = getString(R.string.cuslink_edit_if_and);
        } else {
            title1.title = getString(R.string.cuslink_edit_if_or);
        }

        CuslnkEditItemTitle title2 = new CuslnkEditItemTitle();
        title2.type = 2;
        title2.title = getString(R.string.cuslink_then);

        mGroupList.add(title0);
        mGroupList.add(title1);
        mGroupList.add(title2);
    }

    /**
     * Rebuilds all three row lists and links them into mChildList in group order.
     */
    public void getChildDatas() {
        mChildList.clear();

        childList1.clear();
        childList2.clear();
        childList3.clear();

        getChildGlobalDatas();
        getChildIfDatas();
        getChildThenDatas();

        mChildList.add(childList1);
        mChildList.add(childList2);
        mChildList.add(childList3);
    }

    public void getChildGlobalDatas() {

        if(!LnkgCustomUtils.isEmpty(mCurRule.global_config)) {
            for (LnkgCustomGlobalRuleConfigItemExport config : mCurRule.global_config) {
                CuslnkEditItem item = new CuslnkEditItem();
                item.itemType = 1;
                item.icon_path = config.config_name.icon;
                item.config_name = config.config_name.config_name;
                item.name = config.config_name.title;
                if (config.set_value != null && config.set_value.size() > 0) {
                    item.mutex_set_value = config.set_value.get(0);
                }
                item.set_value = LnkgCustomUtils.parseSetValueMean(config);
                childList1.add(item);
            }

        }else {
            CuslnkEditItem item = new CuslnkEditItem();
            item.itemType = 1;
            item.config_name = (getString(R.string.cuslink_period));
            item.name = (getString(R.string.cuslink_period));
            item.line2 = (LnkgCustomUtils.parseEnablePeriodV2Week(this, mCurRule.enable_period_v2));
            item.set_value = (LnkgCustomUtils.parseEnablePeriodV2Time(this, mCurRule.enable_period_v2));
            childList1.add(item);

        }

    }

    /**
     * Fills group 1 with itemType 2 rows. Each trigger is marked as a trigger and skipped when it
     * has no config device. A single device shows the fixed show_name when the device is always
     * shown; otherwise the name is found from the first sn entry. Multi-device triggers show
     * show_name plus the relation text.
     */
    public void getChildIfDatas() {
        if (!LnkgCustomUtils.isEmpty(mCurRule.if_condition.triggers)) {
            for (LnkgCustomRuleDeviceItemExport triggerItem : mCurRule.if_condition.triggers) {
                triggerItem.setConfigTrigger(true);
                LnkgCustomManifestDeviceExport configDev = triggerItem.getConfigDevice();
                if (configDev != null) {
                    CuslnkEditItem item = new CuslnkEditItem();
                    item.itemType = 2;
                    item.rule_item = triggerItem;

                    item.icon_path = configDev.icon;
                    if (triggerItem.isConfigSingleDevice()) { //单个设备
                        if (configDev.isAlwayShowDevice()) { //显示所有配置设备时，直接显示固定名称
                            item.name = configDev.show_name;
                        } else { //动态寻找
                            long sn = 0;
                            // A slave sn in the first entry wins over the master sn. When no
                            // matching device is found, the number itself becomes the name.
                            if (!LnkgCustomUtils.isEmpty(triggerItem.sn) && triggerItem.sn.size() > 0) {
                                if (triggerItem.sn.get(0).existSlaveSn()) {
                                    sn = triggerItem.sn.get(0).slave_sn.get(0);
                                    Slave slave = UserManager.sharedUserManager().findPriorSlaveBySn(sn);
                                    if (slave != null) {
                                        item.name = WuDev.getWuDevName(slave);
                                    } else {
                                        item.name = String.valueOf(sn);
                                    }
                                } else {
                                    sn = triggerItem.sn.get(0).master_sn;
                                    DevInfo dev = UserManager.sharedUserManager().findDevBySn(sn);
                                    if (dev != null) {
                                        item.name = WuDev.getWuDevName(dev);
                                    } else {
                                        item.name = String.valueOf(sn);
                                    }
                                }
                            }
                            // Reached with an empty name when the sn list is empty, with sn still
                            // 0, or when the device name is empty; show_name plus the last-4 form
                            // of sn is used.
                            if(TextUtils.isEmpty(item.name)) {
                                item.name = configDev.show_name + "[" + MyUtils.formatSnLast4Show(sn) + "]";
                            }
                        }
                    } else { //多个设备
                        item.name = configDev.show_name;
                        item.relation = LnkgCustomUtils.parseDevRelationMean(this, triggerItem.getTriggerRelation());
                    }
                    if (triggerItem.configs != null) {
                        item.set_value = LnkgCustomUtils.parseSetValueMean(triggerItem);
                    }
                    childList2.add(item);
                }

            }

        }
        // The "+" row (itemType 4) is added only while there are fewer than 128 triggers; at 128
        // rows no add row appears.
        if (childList2.size() < 128) {
            CuslnkEditItem item = new CuslnkEditItem();
            item.itemType = 4;
            childList2.add(item);
        }
    }

    /**
     * Fills group 2 with itemType 3 rows, each marked as a non-trigger. Delay items (type 1) show
     * the label plus the formatted delay. Scene items (type 3) become itemType 8 with the scene
     * name and are skipped when they have no scene or the name is not found. Other items are
     * handled like device triggers and are skipped without a config device.
     */
    public void getChildThenDatas() {
        if (!LnkgCustomUtils.isEmpty(mCurRule.then_condition)) {

            for (LnkgCustomRuleDeviceItemExport triggerItem : mCurRule.then_condition) {
                triggerItem.setConfigTrigger(false);
                CuslnkEditItem item = new CuslnkEditItem();
                item.itemType = 3;
                item.rule_item = triggerItem;
                if (triggerItem.getItemType()
                        == 1) { // ⑴ 延时类型
                    item.name = getString(R.string.cuslink_delay) + TimeUtils.durationFormatSecond(this,triggerItem.delay);
                    item.icon_path = triggerItem.icon;
                } else if (triggerItem.getItemType()
                        == 3) { // ⑵ 场景类型
                    if (LnkgCustomUtils.isEmpty(triggerItem.exec_scenes)) {
                        continue;
                    }
                    String screenName = SceneUtils.fingSceneNameById(triggerItem.exec_scenes.get(0));
                    if (TextUtils.isEmpty(screenName)) {
                        continue;
                    }
                    item.itemType = 8;
                    item.name = screenName;
                } else {                                          // ⑶ 设备类型
                    if(triggerItem.getConfigDevice() == null) {
                        continue;
                    }
                    item.icon_path = triggerItem.getConfigDevice().icon;
                    if (triggerItem.isConfigSingleDevice()) { //单个设备
                        long sn = 0;
                        if (!LnkgCustomUtils.isEmpty(triggerItem.sn) && triggerItem.sn.size() > 0) {
                            if (triggerItem.sn.get(0).existSlaveSn()) {
                                sn = triggerItem.sn.get(0).slave_sn.get(0);
                                Slave slave = UserManager.sharedUserManager().findPriorSlaveBySn(sn);
                                if (slave != null) {
                                    item.name = WuDev.getWuDevName(slave);
                                } else {
                                    item.name = String.valueOf(sn);
                                }
                            } else {
                                sn = triggerItem.sn.get(0).master_sn;
                                DevInfo dev = UserManager.sharedUserManager().findDevBySn(sn);
                                if (dev != null) {
                                    item.name = WuDev.getWuDevName(dev);
                                } else {
                                    item.name = String.valueOf(sn);
                                }
                            }
                        }
                        if(TextUtils.isEmpty(item.name)){
                            item.name = triggerItem.getConfigDevice().show_name + "[" + MyUtils.formatSnLast4Show(sn) + "]";
                        }
                    } else { //多个设备
                        item.name = triggerItem.getConfigDevice().show_name;
                        item.relation = LnkgCustomUtils.parseDevRelationMean(this, triggerItem.getTriggerRelation());
                    }
                    if (triggerItem.configs != null) {
                        item.set_value = LnkgCustomUtils.parseSetValueMean(triggerItem);
                    }
                }

                childList3.add(item);
            }
        }

        // The "+" row for actions (itemType 5) follows the same 128-row limit as the trigger list.
        if (childList3.size() < 128) {
            CuslnkEditItem item = new CuslnkEditItem();
            item.itemType = 5;
            childList3.add(item);
        }
    }

    /**
     * The first call builds the adapter over the shared group and child lists and wires all
     * listeners. Later calls only notify, which works because the lists were refilled in place;
     * the unscrollable position is reset to the new total row count each time.
     */
    private void notifyDataChanged() {

        if (mAdapter == null) {

            mAdapter = new CustomLinkageEditAdapter(CLibApplication.getAppContext(), mGroupList, mChildList);
            mAdapter.setSwipeListView(mSwipeListView);
            mAdapter.setUnScrollPos(mAdapter.getAllItemCount());
            mSwipeListView.setAdapter(mAdapter);
            mAdapter.setOnChildSwipeItemClickListener(childSildeListener);
            mAdapter.setOnSortClickListener(mSortItemClickListener);
            mSwipeListView.setOnChildClickListener(this);
            mSwipeListView.setOnGroupClickListener(this);
        } else {
            mAdapter.setUnScrollPos(mAdapter.getAllItemCount());
            mAdapter.notifyDataSetChanged();
        }
    }

    private View.OnClickListener mSortItemClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The view tag must hold an integer. Tags 1 and 2 are passed on as
            // config_executor_trigger_type; any other value opens the sort page without that
            // extra.
            int type = Integer.valueOf(v.getTag().toString());
            Intent _Intent = new Intent(CustomLinkageEditActivity.this,
                    CustomLinkageSortActivity.class);
            _Intent.putExtra("config_rule_id", mConfigRuleId);
            if (type == 1) {
                _Intent.putExtra("config_executor_trigger_type", 1);
            } else if (type == 2) {
                _Intent.putExtra("config_executor_trigger_type", 2);
            }
            startActivity(_Intent);
        }

    };

    /**
     * Swipe action on a row: the row's rule item is deleted from the working rule. Only when the
     * delete reports true is the swipe closed and the list rebuilt; otherwise the row stays
     * swiped.
     */
    private BaseSwipeAdapter.OnSwipeItemClickListener<CuslnkEditItem> childSildeListener = new BaseSwipeAdapter.OnSwipeItemClickListener<CuslnkEditItem>() {
        @Override
        public void onItemClick(CuslnkEditItem item, int position, String tag) {
            if (LinkageManager.getInstance().deleteCustomConfig(mConfigRuleId,
                    item.rule_item)) {
                mSwipeListView.cancelSwipe();
                getCustomDatas();
            }
        }
    };

    /**
     * Always returns true so the list never collapses a group itself, and groups are expanded
     * again anyway. While a row is swiped the tap only ends there; only the "if" header (type 1)
     * opens the relation dialog.
     */
    @Override
    public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
        SetExpandGroup();

        if (mSwipeListView.isPreSwiped()) {
            return true;
        }

        CuslnkEditItemTitle title = mGroupList.get(groupPosition);
        if (title == null) {
            return true;
        }
        if (title.type == 1) {
            showChooseIfDialog();
        }
        return true;
    }

    /**
     * Offers AND and OR, finds the choice by comparing the tapped text with the same two labels,
     * writes "and" or "or", then rebuilds the rows so the header text follows.
     */
    private void showChooseIfDialog() {
        StripDialog dialog = new StripDialog(CustomLinkageEditActivity.this);
        List<String> items = new ArrayList<String>();
        items.add(getString(R.string.cuslink_edit_if_and));
        items.add(getString(R.string.cuslink_edit_if_or));
        dialog.setItems(items.toArray(new String[items.size()]));
        dialog.setOnClickListener(new StripDialog.ItemOnClickListener() {
            @Override
            public void onItemClick(StripDialog dialog, String text, int position) {
                if (text.equals(getString(R.string.cuslink_edit_if_and))) {
                    setIfRelation("and");
                } else if (text.equals(getString(R.string.cuslink_edit_if_or))) {
                    setIfRelation("or");
                }
                getCustomDatas();
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * When the rule has no if_condition, the relation is left unchanged.
     */
    private void setIfRelation(String relation) {
        if (mCurRule.if_condition != null) {
            mCurRule.if_condition.setTriggerRelation(relation);
        }
    }

    /**
     * Does nothing while a row is swiped. Delay rows (rule item type 1) open the time picker on
     * this screen; every other row goes to its own page. Returns false in every case.
     */
    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        if (mSwipeListView.isPreSwiped()) {
            return false;
        }

        CuslnkEditItem item = mChildList.get(groupPosition).get(childPosition);
        if (item == null) {
            return false;
        }

        if(item.rule_item != null && item.rule_item.getItemType() == 1){
            // The id returned by editCustomConfig identifies this item's edit session for the
            // picker and for the listener's commit.
            long config_rule_item_cfg_time = LinkageManager.getInstance().editCustomConfig(item.rule_item);
            CuslinkUIHelper.showDelaySelecDialog(this, false, getString(R.string.cuslink_then_delay_title)
                    , mConfigRuleId, config_rule_item_cfg_time, item.rule_item, getListener(config_rule_item_cfg_time));
        } else {
            gotoDiffPageByItemType(item);
        }

        return false;
    }

    /**
     * onSure needs exactly three wheel values: hours, minutes and seconds. For example
     * "01","02","03" gives 3600 + 120 + 3 = 3723 seconds. A total of 0 is ignored. Otherwise the
     * delay is set, the item is committed to the working rule and the list is rebuilt. Parse
     * failures are caught and only logged.
     */
    private CustomWheelViewHelper.OnCustomWheelDialogListener getListener(final long itemConfigTime) {
        return new CustomWheelViewHelper.OnCustomWheelDialogDefaultListener() {
            @Override
            public void onSure(String... selectedValue) {
                try {
                    if (null != selectedValue && selectedValue.length == 3) {
                        int hour = LnkgCustomUtils.parseInt(selectedValue[0]);
                        int minute = LnkgCustomUtils.parseInt(selectedValue[1]);
                        int second = LnkgCustomUtils.parseInt(selectedValue[2]);
                        int allSecond = hour*60*60 + minute*60 + second ;
                        if(allSecond == 0){
                            //针对模块使用该延时变量保护
                            return;
                        }
                        LinkageManager.getInstance().configCustomDelay(itemConfigTime, allSecond);
                        LinkageManager.getInstance().finishCustomConfig(mConfigRuleId,itemConfigTime);
                        getCustomDatas();
                    }
                } catch (Exception e) {
                    Log.Activity.e("selectedValue to integer err: " + e);
                }
            }

            @Override
            public void onScrollFinish(CustomWheelViewHelper.CustomWheelViewDialogAttach dialog,
                                       int clickedIndex, String clickText, int state) {
                // Only a scroll ending in state 0 is checked. Whichever wheel moved, if the other
                // two read 0 the dialog is told notifyDataChanged(2, 1), which keeps the all-00
                // choice from staying selected, as the case comments state.
                if(state != 0){
                    return;
                }
                switch (clickedIndex){
                    // 当小时为"00"时，分钟和秒钟不可均为"00"
                    case 0:
                        if(dialog.getWheelValue(1) == 0 && dialog.getWheelValue(2) == 0){
                            dialog.notifyDataChanged(2, 1);
                        }
                        break;
                    // 当分钟为"00"时，小时和秒钟不可均为"00"
                    case 1:
                        if(dialog.getWheelValue(0) == 0 && dialog.getWheelValue(2) == 0){
                            dialog.notifyDataChanged(2, 1);
                        }
                        break;
                    // 当秒钟为"00"时，小时和分钟不可均为"00"
                    case 2:
                        if(dialog.getWheelValue(0) == 0 && dialog.getWheelValue(1) == 0){
                            dialog.notifyDataChanged(2, 1);
                        }
                        break;
                }
            }
        };
    }




    /**
     * 不同的子条目跳转到其不同的修改页面
     * @param item 当前点击的子条目对象
     */
    private void gotoDiffPageByItemType(CuslnkEditItem item){
        // Routes by row type: 1 opens the period editor, 4 adds a trigger, 5 adds an action, 2 and
        // 3 modify a trigger or action, 8 changes the scene. Any other type, such as a header-like
        // row, does nothing.
        switch (item.itemType) {
            case 1: {
                gotoPeriodTimePage(item);
                break;
            }
            case 4: {
                gotoAddIfPage();
                break;
            }
            case 5: {
                gotoAddThenPage((byte) 1);//从结果处点击“+”为新增模式
                break;
            }

            case 2: {
                // A trigger whose device is not always shown may be edited only when at least one
                // device of that kind exists; otherwise a "no device" alert appears and no page
                // opens.
                if(getIsAlwayShowDevice(item)) {
                    gotoModPage((byte) 1, item);
                } else {
                if(LnkgCustomUtils.isEmpty(LnkgCustomUtils.getAllDevByType((byte) 1, item))){
                    AlertToast.showAlert(this, getString(R.string.cuslink_info_no_dev));
                    break;
                }
                gotoModPage((byte) 1, item);
                }
                break;
            }

            case 3: {
                // Same device check for actions, using type 2 instead of 1.
                if(getIsAlwayShowDevice(item)) {
                    gotoModPage((byte) 2, item);
                } else {
                    if(LnkgCustomUtils.isEmpty(LnkgCustomUtils.getAllDevByType((byte) 2, item))) {
                        AlertToast.showAlert(this, getString(R.string.cuslink_info_no_dev));
                        break;
                    }
                    gotoModPage((byte) 2, item);
                }
                break;
            }

            case 8: {
                gotoChooseScenePage(item);
                break;
            }
            default:
                break;
        }
    }

    /**
     * 条目的配置设备是否固定显示
     * @param item
     * @return
     */
    private boolean getIsAlwayShowDevice(CuslnkEditItem item) {

        // Any missing link in the chain gives false, which sends the caller through the
        // device-availability check.
        if(item == null || item.rule_item == null || item.rule_item.getConfigDevice() == null) {
            return false;
        }

        return item.rule_item.getConfigDevice().isAlwayShowDevice();
    }

    private void gotoModPage(byte type, CuslnkEditItem item) {
        // The returned id identifies the edit session for this item, which the next page reads as
        // config_rule_item_id.
        long config_rule_item_id = LinkageManager.getInstance().editCustomConfig(
                item.rule_item);//修改模式

        mBundle.putByte("action", (byte) 2);
        mBundle.putByte("type", type);
        mBundle.putLong("config_rule_id", mConfigRuleId);
        mBundle.putLong("config_rule_item_id", config_rule_item_id);

        UIHelper.showPage(this, ActionEditActivity.class, mBundle);
    }

    private void gotoPeriodTimePage(CuslnkEditItem item) {
        mBundle.putLong("config_rule_id", mConfigRuleId);
        // The period settings are backed up before the editor opens; the editor is given action 1
        // and type 1.
        LnkgCustomRuleExport rule = LinkageManager.getInstance().peekCustomRule(mConfigRuleId);
        if(rule != null) {
            rule.backUpEnablePeriodV2();
        }

        mBundle.putByte("action", (byte) 1);
        mBundle.putByte("type", (byte) 1);
        mBundle.putLong("config_rule_id", mConfigRuleId);
        UIHelper.showPage(this, CuslinkPeriodTimerEditActivity.class, mBundle);
    }

    private void gotoAddIfPage() {
        // A new config item is created as a trigger (second argument true) before the type chooser
        // opens in add mode.
        long config_rule_item_id = LinkageManager.getInstance().newCustomConfig(false, true);

        mBundle.putByte("action", (byte) 1);
        mBundle.putByte("type",
                (byte) 1);
        mBundle.putLong("config_rule_id", mConfigRuleId);
        mBundle.putLong("config_rule_item_id", config_rule_item_id);
        UIHelper.showPage(this, ChooseTypeActivity.class, mBundle);
    }

    private void gotoAddThenPage(byte actionType) {
        // A new config item is created as an action (second argument false); actionType 1 marks
        // add mode on the next page.
        long config_rule_item_id = LinkageManager.getInstance().newCustomConfig(false, false);

        mBundle.putByte("action", actionType);
        mBundle.putByte("type",
                (byte) 2);
        mBundle.putLong("config_rule_id", mConfigRuleId);
        mBundle.putLong("config_rule_item_id", config_rule_item_id);
        UIHelper.showPage(this, SetThenActionActivity.class, mBundle);
    }

    private void gotoChooseScenePage(CuslnkEditItem item) {
        // Opens the scene chooser in edit mode for this item and passes the current scene name.
        long config_rule_item_id = LinkageManager.getInstance().editCustomConfig(item.rule_item);// 修改模式

        mBundle.putLong("config_rule_id", mConfigRuleId);
        mBundle.putLong("config_rule_item_id", config_rule_item_id);
        mBundle.putString("config_rule_scene", item.name);

        UIHelper.showPage(this, ChooseSceneModeActivity.class, mBundle);
    }

    /**
     * 返回时若规则无修改则直接退出，否则弹出退出确认框
     */
    @Override
    protected void onBackBtnClick() {

        // Without a working rule there is nothing to compare, so the screen just closes.
        LnkgCustomRuleExport endRule = LinkageManager.getInstance().peekCustomRule(mConfigRuleId);
        if (endRule == null) {
            finish();
            return;
        }
        // Writes the field text straight into the working rule so an edit made only to the name
        // counts as a change.
        endRule.module_name = mEditName.getText().toString();

        LnkgCustomRuleExport ruleCopy = null;
        Long addRuleId = 0L;
        // The baseline is a fresh empty rule in add mode, or a copy of the stored rule in edit
        // mode; any other action leaves the baseline null.
        if(mEditAction == 1){
            addRuleId = LinkageManager.getInstance().newCustomRule();
            ruleCopy = LinkageManager.getInstance().peekCustomRule(addRuleId);

        } else if(mEditAction == 2){
            ruleCopy = LinkageManager.getInstance().getCustomRuleCopy(endRule.ruleId);
        }
        // When the rule equals the baseline, the working rule is released and the screen closes;
        // otherwise the exit dialog gets the working rule id and handles the choice.
        if(endRule.equals(ruleCopy)) {
            //无数据修改，直接退出
            LinkageManager.getInstance().finishCustomRule(mConfigRuleId);
            finish();
        }else{
            CustomSlidDialog.msgCuslinkExitDialog(this, mConfigRuleId).show();
        }
        //清理用于比较而新增的空规则
        if(addRuleId != 0) {
            LinkageManager.getInstance().finishCustomRule(addRuleId);
        }



    }

    @Override
    public void onBackPressed() {
        // The hardware back key follows the same compare-before-exit path as the title back
        // button.
        onBackBtnClick();
    }

    @Override
    protected void initSubView() {
        super.initSubView();
        // The name editor and its clear button live in an inflated header, not in the activity
        // layout, and that header is added to the list as its first row.
        mSwipeListView = (SwipeListView) findViewById(R.id.slv_main_dev_list);

        mHeader = getLayoutInflater().inflate(R.layout.cuslink_edit_header, null);
        mEditName = (EditText) mHeader.findViewById(R.id.txv_title);

        mImgNameDel = (ImageView) mHeader.findViewById(R.id.imv_del);

        // Limits the name to 128 and shows the "too long" message at that limit.
        EditTextWatcher editWatcher = new EditTextWatcher(128);
        editWatcher.setEditText(mEditName, getString(R.string.cuslink_name_too_long));
        mEditName.addTextChangedListener(editWatcher);

        mSwipeListView.addHeaderView(mHeader);

        this.setSubViewOnClickListener(mImgNameDel);
    }

    /**
     * When the intent has no extras, every field keeps its Java default, so mEditAction stays 0
     * instead of the default 1 read from a bundle, and later mBundle use has no object.
     */
    private void initExtras() {
        mBundle = getIntent().getExtras();
        if (mBundle != null) {
            mEditAction = mBundle.getByte("action",
                    (byte) 1);
            mRuleId = mBundle.getInt("rule_id", 0);
            mIsFromClickAdd = mBundle.getBoolean("is_click_add", false);
        }
    }
}
