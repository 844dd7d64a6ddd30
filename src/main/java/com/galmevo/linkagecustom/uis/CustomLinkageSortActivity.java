/*
 * Lets the user drag-reorder either the executors (then_condition) or the triggers
 * (if_condition.triggers) of one custom linkage rule. onCreate reads the rule id and sort type
 * from the intent extras and looks the rule up through LinkageManager. Each onResume rebuilds
 * mDataSource from the rule's list, one row per item that can be shown, and hands it to the
 * drag-enabled adapter. Each onPause writes the row order of mDataSource back into the rule's list
 * in place, so the rule object returned by peekCustomRule is edited directly.
 */
package com.galmevo.linkagecustom.uis;

import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Slave;
import com.ixnezo.common.CustomWheelViewHelper;
import com.ixnezo.common.UserManager;
import com.ixnezo.devtype.WuDev;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.TimeUtils;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.deviceslist.shortcut.SceneUtils;
import com.galmevo.linkage.datas.LinkageManager;
import com.galmevo.linkagecustom.datas.LnkgCustomManifestDeviceExport;
import com.galmevo.linkagecustom.datas.LnkgCustomRuleDeviceItemExport;
import com.galmevo.linkagecustom.datas.LnkgCustomRuleExport;
import com.galmevo.linkagecustom.datas.LnkgCustomUtils;
import com.galmevo.linkagecustom.uis.adapters.CustomLinkageSortAdapter;
import com.galmevo.linkagecustom.uis.adapters.SortItemTouchHelpCallback;
import com.galmevo.linkagecustom.uis.uiDatas.CuslnkEditItem;

import java.util.ArrayList;
import java.util.List;

/**
 * @brief 联动排序页面
 */
public class CustomLinkageSortActivity extends BaseActivity {
    /** 排序的自定义类型（触发器或执行器） - 触发器 */
    public static final int TYPE_SORT_TRIGGER = 1;
    /** 排序的自定义类型（触发器或执行器） - 执行器 */
    public static final int TYPE_SORT_EXECUTOR = 2;

    private long mRuleId;
    /**
     * Rule being sorted; its lists are rewritten in place on pause, and a null value makes
     * onCreate finish the activity.
     */
    private LnkgCustomRuleExport mCustomRule = null;
    private CustomLinkageSortAdapter mSortAdapter = null;
    private RelativeLayout mRelEmptyView = null;
    private ImageView mImgvEmptyView = null;
    private RecyclerView mRecyclerView = null;
    private TextView mTxtTips = null;
    private View mLine = null;

    /**
     * One row per displayed rule item, rebuilt on every resume; items that cannot be named or lack
     * a config device get no row, so this can be shorter than the rule's list.
     */
    private List<CuslnkEditItem> mDataSource = new ArrayList<CuslnkEditItem>();
    /**
     * Holds TYPE_SORT_TRIGGER or TYPE_SORT_EXECUTOR; it stays 0 only when there are no extras, and
     * then mCustomRule is null and the activity finishes.
     */
    private int mSortType = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_linkage_action_sort);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            mRuleId= bundle.getLong("config_rule_id");
            // A missing type extra falls back to sorting triggers.
            mSortType = bundle.getInt("config_executor_trigger_type", TYPE_SORT_TRIGGER);
            mCustomRule = LinkageManager.getInstance().peekCustomRule(mRuleId);
            setTitleVisibility(true);
            setTitle(getString(R.string.cuslink_sort));
        }
        // Finishing inside onCreate skips onResume and onPause, so refreshUI and handleSortItem
        // never run with a null rule.
        if (null == mCustomRule) {
            finish();
        }
    }

    @Override
    protected void initSubView() {
        super.initSubView();
        mRelEmptyView = (RelativeLayout) subFindViewById(R.id.rl_recycler_view_empty);
        mImgvEmptyView = (ImageView) subFindViewById(R.id.img_recycler_view_smile);
        mImgvEmptyView.setColorFilter(getResources().getColor(R.color.gray), PorterDuff.Mode.SRC_IN);
        mRecyclerView = (RecyclerView) subFindViewById(R.id.rcv_recycler_view);
        mTxtTips = (TextView) subFindViewById(R.id.txt_sort_tips);
        mLine = subFindViewById(R.id.view_line);
        // A vertical list whose rows move with the default animations while being dragged.
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getApplication()));
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());

        mSortAdapter = new CustomLinkageSortAdapter(this);
        // Drag is on and swipe is off, so rows can only be reordered, never removed, and the
        // adapter is given the same helper that is attached to the list.
        SortItemTouchHelpCallback simpleCallback = new SortItemTouchHelpCallback(mSortAdapter);
        // 必须调用这个设置方法（设置true，消息会通知给ItemTouchHelper，触发后续事件）
        simpleCallback.setDragEnable(true);
        // 必须调用这个设置方法，默认是true
        simpleCallback.setSwipeEnable(false);
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(simpleCallback);
        itemTouchHelper.attachToRecyclerView(mRecyclerView);
        mSortAdapter.setItemTouchHelper(itemTouchHelper);
        mRecyclerView.setAdapter(mSortAdapter);

        // Click and long-click do nothing; the order changes only by dragging.
        mSortAdapter.setOnItemClickListener(new CustomLinkageSortAdapter.OnItemClickListener() {
            @Override
            public void onClick(View view, int pos) {
            }

            @Override
            public void onLongClick(View view, int pos) {

            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Writes the order back every time the page leaves the foreground, including just before
        // it finishes.
        handleSortItem();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rebuilding from the rule each time picks up the order written by the last onPause.
        refreshUI();
    }

    /**
     * Puts each row's rule_item into the slots of the rule's executor or trigger list that hold
     * shown items, in row order. Items without a row keep their places.
     * Executors are rewritten only when the rule already has some. Triggers are rewritten only
     * when if_condition and its trigger list are both non-null.
     */
    private void handleSortItem() {
        if (mSortType == TYPE_SORT_EXECUTOR) {
            if (!LnkgCustomUtils.isEmpty(mCustomRule.then_condition)) {
                reorderRuleItems(mCustomRule.then_condition);
            }
        } else if (mSortType == TYPE_SORT_TRIGGER && null != mCustomRule.if_condition && null != mCustomRule.if_condition.triggers) {
            reorderRuleItems(mCustomRule.if_condition.triggers);
        }
    }

    /**
     * Example: ruleItems [A,B,C,D] and rows [D,B] (A and C had no row). Index 1 holds B, which is
     * shown, so it becomes D; index 3 holds D, so it becomes B; the result is [A,D,C,B].
     * contains() compares with equals, and the loop stops once every shown item has been placed.
     */
    private void reorderRuleItems(List<LnkgCustomRuleDeviceItemExport> ruleItems) {
        List<LnkgCustomRuleDeviceItemExport> shown = new ArrayList<LnkgCustomRuleDeviceItemExport>();
        for (CuslnkEditItem item : mDataSource) {
            shown.add(item.rule_item);
        }
        // Index of the next shown item to place; it advances only when a slot that holds a shown
        // item is filled.
        int next = 0;
        for (int i = 0; i < ruleItems.size() && next < shown.size(); i++) {
            if (shown.contains(ruleItems.get(i))) {
                ruleItems.set(i, shown.get(next++));
            }
        }
    }

    /**
     * Builds executor rows: delays become "delay + duration", scenes become rows of type 8 named
     * after the scene, and every other item becomes a device row of type 3.
     */
    private void initExecutorList() {
        if (LnkgCustomUtils.isEmpty(mCustomRule.then_condition)) {
            return ;
        }
        int itemType;
        CuslnkEditItem editItem;
        LnkgCustomRuleDeviceItemExport ruleItem;
        for (int i = 0; i < mCustomRule.then_condition.size(); i++) {
            ruleItem = mCustomRule.then_condition.get(i);
            // Every item is flagged as an executor on each rebuild, before its config device and
            // relation are read.
            ruleItem.setConfigTrigger(false);
            editItem = new CuslnkEditItem();
            // 执行器条目
            editItem.itemType = 3;
            editItem.rule_item = ruleItem;
            itemType = ruleItem.getItemType();
            // Item types 1 (delay) and 3 (scene) are handled separately; any other value is
            // treated as a device.
            if (itemType == 1) {
                // 延时
                editItem.name = getString(R.string.cuslink_delay) + TimeUtils.durationFormatSecond(this, ruleItem.delay);
                editItem.icon_path = ruleItem.icon;
            } else if (itemType == 3) {
                // 场景
                if (LnkgCustomUtils.isEmpty(ruleItem.exec_scenes)) {
                    continue;
                }
                String sceneName = SceneUtils.fingSceneNameById(ruleItem.exec_scenes.get(0));
                if (TextUtils.isEmpty(sceneName)) {
                    continue;
                }
                // Scene rows switch to row type 8 and get no icon path.
                editItem.itemType = 8;
                editItem.name = sceneName;
            } else {
                // Device items without a config device get no row.
                LnkgCustomManifestDeviceExport configDevice = ruleItem.getConfigDevice();
                if (configDevice == null) {
                    continue;
                }
                editItem.icon_path = configDevice.icon;
                // Single-device name: if the first sn entry has slave serials, the first slave
                // serial is looked up as a slave, otherwise master_sn is looked up as a device; an
                // unknown serial shows the number itself.
                if (ruleItem.isConfigSingleDevice()) {
                    long sn = 0;
                    Slave realSlave;
                    DevInfo realDev;
                    if (!LnkgCustomUtils.isEmpty(ruleItem.sn) && ruleItem.sn.size() > 0) {
                        if (ruleItem.sn.get(0).existSlaveSn()) {
                            sn = ruleItem.sn.get(0).slave_sn.get(0);
                            realSlave = UserManager.sharedUserManager().findPriorSlaveBySn(sn);
                            if (null != realSlave) {
                                editItem.name = WuDev.getWuDevName(realSlave);
                            } else {
                                editItem.name = String.valueOf(sn);
                            }
                        } else {
                            sn =  ruleItem.sn.get(0).master_sn;
                            realDev = UserManager.sharedUserManager().findDevBySn(sn);
                            if (null != realDev) {
                                editItem.name = WuDev.getWuDevName(realDev);
                            } else {
                                editItem.name = String.valueOf(sn);
                            }
                        }
                    }
                    // Reached with an empty name when there are no sn entries or the found device
                    // has no name; the label is then show_name plus the formatted last digits of
                    // sn in brackets, where sn is 0 when there were no entries.
                    if (TextUtils.isEmpty(editItem.name)) {
                        editItem.name = configDevice.show_name + "[" + MyUtils.formatSnLast4Show(sn) + "]";
                    }
                } else {
                    // Multi-device items show the manifest name and a readable text for the
                    // trigger relation.
                    editItem.name = configDevice.show_name;
                    editItem.relation = LnkgCustomUtils.parseDevRelationMean(this, ruleItem.getTriggerRelation());
                }
                // The value text is only built when configs exist.
                if (ruleItem.configs != null) {
                    editItem.set_value = LnkgCustomUtils.parseSetValueMean(ruleItem);
                }
            }
            mDataSource.add(editItem);
        }
    }

    /**
     * Builds trigger rows (type 2) the same way as device executors, except that items whose
     * config device is always shown use the manifest name without any serial lookup.
     */
    private void initTriggerList() {
        if (LnkgCustomUtils.isEmpty(mCustomRule.if_condition.triggers)) {
            return ;
        }
        CuslnkEditItem editItem;
        LnkgCustomRuleDeviceItemExport ruleItem;
        for (int i = 0; i < mCustomRule.if_condition.triggers.size(); i++) {
            ruleItem = mCustomRule.if_condition.triggers.get(i);
            // Every item is flagged as a trigger on each rebuild.
            ruleItem.setConfigTrigger(true);
            LnkgCustomManifestDeviceExport configDevice = ruleItem.getConfigDevice();
            // Triggers without a config device get no row, and their slots stay fixed when the
            // order is written back.
            if (configDevice == null) {
                continue;
            }
            editItem = new CuslnkEditItem();
            // 触发器条目
            editItem.itemType = 2;
            editItem.rule_item = ruleItem;
            editItem.icon_path = configDevice.icon;
            if (ruleItem.isConfigSingleDevice()) {
                if (configDevice.isAlwayShowDevice()) {
                    editItem.name = configDevice.show_name;
                } else {
                    long sn = 0;
                    Slave realSlave;
                    DevInfo realDev;
                    if (!LnkgCustomUtils.isEmpty(ruleItem.sn) && ruleItem.sn.size() > 0) {
                        if (ruleItem.sn.get(0).existSlaveSn()) {
                            sn = ruleItem.sn.get(0).slave_sn.get(0);
                            realSlave = UserManager.sharedUserManager().findPriorSlaveBySn(sn);
                            if (null != realSlave) {
                                editItem.name = WuDev.getWuDevName(realSlave);
                            } else {
                                editItem.name = String.valueOf(sn);
                            }
                        } else {
                            sn =  ruleItem.sn.get(0).master_sn;
                            realDev = UserManager.sharedUserManager().findDevBySn(sn);
                            if (null != realDev) {
                                editItem.name = WuDev.getWuDevName(realDev);
                            } else {
                                editItem.name = String.valueOf(sn);
                            }
                        }
                    }
                    if (TextUtils.isEmpty(editItem.name)) {
                        editItem.name = configDevice.show_name + "[" + MyUtils.formatSnLast4Show(sn) + "]";
                    }
                }
            } else {
                editItem.name = configDevice.show_name;
                editItem.relation = LnkgCustomUtils.parseDevRelationMean(this, ruleItem.getTriggerRelation());
            }
            if (ruleItem.configs != null) {
                editItem.set_value = LnkgCustomUtils.parseSetValueMean(ruleItem);
            }
            mDataSource.add(editItem);
        }
    }

    /**
     * Clears and rebuilds the rows; with no rows the empty view is shown and the list, tip and
     * divider are hidden, and the adapter is not updated.
     */
    private void refreshUI() {
        mDataSource.clear();
        if (mSortType == TYPE_SORT_EXECUTOR) {
            initExecutorList();
        } else if (mSortType == TYPE_SORT_TRIGGER) {
            initTriggerList();
        }
        if (mDataSource.isEmpty()) {
            mRelEmptyView.setVisibility(View.VISIBLE);
            mRecyclerView.setVisibility(View.GONE);
            mTxtTips.setVisibility(View.GONE);
            mLine.setVisibility(View.GONE);
        } else {
            mRelEmptyView.setVisibility(View.GONE);
            mRecyclerView.setVisibility(View.VISIBLE);
            mTxtTips.setVisibility(View.VISIBLE);
            mLine.setVisibility(View.VISIBLE);
            mSortAdapter.setDataSource(mDataSource);
        }
    }

    /**
     * Offers a dialog for moving the row at 0-based index p: the first wheel lists 1-based
     * positions 1..size, the second lists "before" and "after".
     */
    @Deprecated
    private void showMoveItemDialog(final int p) {
        //轮子要选择到的条件，即要移到第几个前或者后面
        List<CustomWheelViewHelper.CustomWheelItem> wheelItems = new ArrayList<>(2);
        int size = mDataSource.size();
        List<String> displayList = new ArrayList<>(size - 1);
        for (int i=0; i<size; i++) {
            displayList.add(String.valueOf(i+1));
        }
        CustomWheelViewHelper.CustomWheelItem ruleWheelItem = CustomWheelViewHelper.buildWheelItem();
        ruleWheelItem.wheelIndex(0).addDataSource(displayList);

        wheelItems.add(ruleWheelItem);

        //轮子要选择在其之前或者之后
        displayList.clear();
        displayList.add(getString(R.string.cuslink_before));
        displayList.add(getString(R.string.cuslink_after));

        CustomWheelViewHelper.CustomWheelItem moveToWheelItem = CustomWheelViewHelper.buildWheelItem();
        moveToWheelItem.wheelIndex(1).addDataSource(displayList);

        wheelItems.add(moveToWheelItem);
        CustomWheelViewHelper.showCustomWheelDialog(this, getString(R.string.cuslink_move_to), wheelItems, new CustomWheelViewHelper.OnCustomWheelDialogDefaultListener() {
            @Override
            public void onSure(String... selectedValue) {
                if (selectedValue == null || selectedValue.length < 2) {
                    return;
                }
                int position = LnkgCustomUtils.parseInt(selectedValue[0]);
                if (position <= 0) {
                    return;
                }
                // After removing p, every target beyond p has moved down one index. Example
                // [a,b,c,d,e], p=1, "before" 4: removing gives [a,c,d,e], 3 > p so b goes in at
                // index 2, giving [a,c,b,d,e]. A position past the shortened list appends the row.
                final CuslnkEditItem item = mDataSource.remove(p);
                if (position <= mDataSource.size()) {
                    if (getString(R.string.cuslink_before).equals(selectedValue[1])) {
                        if (position - 1 <= p) {
                            mDataSource.add(position - 1, item);
                        } else {
                            mDataSource.add(position - 2, item);
                        }
                    } else {
                        if (position - 1 <= p) {
                            mDataSource.add(position, item);
                        } else {
                            mDataSource.add(position - 1, item);
                        }
                    }
                } else {
                    mDataSource.add(item);
                }
                mSortAdapter.setDataSource(mDataSource);
            }
        });
    }
}
