/*
 * Shows devices and groups as a two-level swipe list shared by five screen modes chosen by the
 * "model" extra, with subclasses supplying texts, device sets and scene callbacks. onCreate reads
 * the extras, and onStart calls refreshUI, which rebuilds the parallel lists mGroupList and
 * mChildList in initData and pushes them to a lazily created adapter. Group and child taps, swipe
 * buttons and the bottom shortcut bar then act on those lists by position, either sending on/off
 * or arm/disarm commands or updating selection flags. Device-update events in the top-level and
 * light modes schedule a delayed rebuild, debounced by isSetTimer and cancelled in onStop.
 */
package com.galmevo.linkage.label;

import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.RFDevGroupInfo;
import com.ixnezo.clib.RFDevGwInfo;
import com.ixnezo.clib.RFGroupCtrlParam;
import com.ixnezo.clib.RFLightState;
import com.ixnezo.common.UIHelper;
import com.ixnezo.devtype.RFCbLightDev;
import com.ixnezo.devtype.RFGWGroupDev;
import com.ixnezo.devtype.RFLightDev;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.dict.LampDict.LampDict;
import com.ixnezo.utils.permission.PermissionManager;
import com.ixnezo.utils.screen.ScreenUtil;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.CustomSlidDialog;
import com.ixnezo.view.SwipeListView;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.common.CommSoundHelper;
import com.galmevo.linkage.datas.LnkgLabelExport;
import com.galmevo.rf.light.RFLightDelayPowerHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * <P> 基类，方便复用标签列表界面 </P>
 */

public abstract class BaseDevListActivity extends BaseActivity implements
        ExpandableListView.OnChildClickListener, ExpandableListView.OnGroupClickListener, LabelDevListAdapter.OnItemCheckListener {


    /**
     * List view hosting both levels; in the top-level and light multi-select modes its swipe state
     * is checked and cancelled before any click is handled.
     */
    private SwipeListView mSwipeListView = null;
    /**
     * Created on the first notifyDataChanged call and reused afterwards; null until then, which
     * devListIsEmpty treats as an empty list.
     */
    private LabelDevListAdapter mLabelDevAdapter = null;

    /*------------------ 空视图相关 ------------------*/
    private RelativeLayout mRlEmptyView = null;
    /**
     * Empty-view texts and icon are filled in initSubView from the subclass hooks, with defaults
     * used when a hook returns empty text or an icon id of zero or less.
     */
    private TextView mTxtEmptyTips = null;
    private TextView mTxtEmptyDesc = null;
    private ImageView mImgVEmptyIcon = null;

    /*------------------ 下部快捷操作栏 ------------------*/
    private LinearLayout mLlShortcut = null; // 快捷操作栏
    /**
     * These shortcut views are looked up only when mItemModel is 0 or 3, so they stay null in
     * every other mode; handleShortcut, the only code that shows them, runs only in those two
     * modes.
     */
    private LinearLayout mLlOpen = null; // 一键打开
    private LinearLayout mLlClose = null; // 一键关闭
    private LinearLayout mLlDefence = null; // 一键布防
    private LinearLayout mLlOffence = null; // 一键撤防
    private LinearLayout mLlAddGroup = null; // 添加灯类组
    private LinearLayout mLlSDLControl = null; // 模拟屏

    /**
     * Parallel lists: index i of mGroupList is the group row whose children are mChildList.get(i).
     * Every add keeps both lists the same length, including header rows that get an empty child
     * list, and click, shortcut and selection code reads both by the same position. The field
     * objects are never replaced, only cleared and refilled.
     */
    protected List<DevLabelItem> mGroupList = new ArrayList<DevLabelItem>();
    protected List<List<DevLabelItem>> mChildList = new ArrayList<List<DevLabelItem>>();
    // 0:联动一级界面 1:标签编辑界面 2:场景多选界面 3:灯类多选界面 4:设备多选界面
    protected int mItemModel = 0;
    /**
     * Label whose devMembers feed the label-editing and top-level device lists; read from the
     * "label_id" extra.
     */
    protected short mLabelId = 0;
    /**
     * Compared with 3 to decide whether light groups, their headers and the light shortcut buttons
     * appear in the top-level mode; it stays -1 only when the activity gets no extras at all,
     * since a missing key in a present Bundle reads as 0.
     */
    protected int mLabelType = -1;
    /**
     * Screen title from the "title" extra; besides the title bar it selects the lighting branch in
     * the light multi-select mode by matching the localized lighting type string.
     */
    private String mCurTitle = null;

    // 刷新界面的延时
    private static final int DELAY_REFRESH_UI_MS = 2000;
    /**
     * Created with the activity, on its thread, and used to run the delayed refresh scheduled from
     * CallbackHandler.
     */
    private Handler mHandler = new Handler();
    /**
     * True while a refreshUIRun post is pending, so a burst of update events within the delay
     * produces a single rebuild.
     */
    private boolean isSetTimer = false;
    private Runnable refreshUIRun = new Runnable() {
        @Override
        public void run() {
            // Rebuilds the lists first and only then clears the flag, which lets the next update
            // event schedule another refresh.
            refreshUI();
            isSetTimer = false;
        }
    };

    /**
     *
     * @return 初始化界面数据
     * <p>模板方法<p/>
     */
    protected boolean initData() {
        // Rebuilds mGroupList and mChildList for the current mode and always returns true, so
        // refreshUI always notifies the adapter. A label id with no stored label falls back to an
        // empty member list, so the label-based filters still run and simply match nothing.
        LnkgLabelExport curLabel = LabelHelper.getInstance().getCurCommunityLabelById(mLabelId);
        if (curLabel == null) {
            curLabel = new LnkgLabelExport();
            curLabel.devMembers = new ArrayList<Long>();
        }
        /*------------ 标签编辑界面 ------------*/
        if (mItemModel == 1) {
            // Label editing: the helper fills the member lists directly from the community's
            // devices, given the label's current members, and the result is then sorted.
            LabelHelper.getInstance().filterCurCommunityDevToGroup(this, mGroupList,
                    mChildList, curLabel.devMembers);
            LabelHelper.getInstance().sortGroupAndChildList(mGroupList, mChildList, 1);
        }
        /*------------ 联动一级界面 ------------*/
        else if (mItemModel == 0) {
            // Top level: both lists are rebuilt from scratch. Light groups and devices are
            // collected into temporary lists so each block is appended, with its header, only when
            // it has content. Example: two light groups and three device groups with label type 3
            // give groups [light-group header, G1, G2, all-devices header, D1, D2, D3], the two
            // headers carrying empty child lists.
            mGroupList.clear();
            mChildList.clear();
            List<DevLabelItem> groupList = new ArrayList<DevLabelItem>();
            List<List<DevLabelItem>> childList = new ArrayList<List<DevLabelItem>>();
            // 首先获取所有的灯控组
            if (mLabelType == 3) {
                LabelHelper.getInstance().filterLightGroupToGroup(this, groupList, childList);
                LabelHelper.getInstance().sortGroupAndChildList(groupList, childList, 1);
            }
            // 如果有值,才显示出来
            if (!groupList.isEmpty() && !childList.isEmpty()) {
                // Title-only row; its empty child list keeps the two lists aligned and makes
                // shortcut and slide handling of that position a no-op.
                DevLabelItem headerItem = new DevLabelItem();
                headerItem.itemTitle = getString(R.string.label_light_title_light_group);
                mGroupList.add(headerItem);
                mChildList.add(new ArrayList<DevLabelItem>());
                mGroupList.addAll(groupList);
                mChildList.addAll(childList);
            }
            // 然后再添加符合条件的设备
            groupList = new ArrayList<DevLabelItem>();
            childList = new ArrayList<List<DevLabelItem>>();
            LabelHelper.getInstance().filterCurLabelDevToGroup(this, groupList, childList, curLabel.devMembers);
            // 排序
            LabelHelper.getInstance().sortGroupAndChildList(groupList, childList, 1);
            // 如果有值,才显示出来
            if (!groupList.isEmpty() && !childList.isEmpty()) {
                // 设备显示的头部视图
                if (mLabelType == 3 && !mGroupList.isEmpty()) {
                    // The all-devices header only separates devices from a light-group block
                    // already added above; without light groups the device groups are appended
                    // with no header.
                    DevLabelItem headerItem = new DevLabelItem();
                    headerItem.itemTitle = getString(R.string.all_device);
                    mGroupList.add(headerItem);
                    mChildList.add(new ArrayList<DevLabelItem>());
                }
                mGroupList.addAll(groupList);
                mChildList.addAll(childList);
            }
            // 显示快捷操作栏
            handleShortcut();
        }
        /*------------ 联动多选界面的灯类设备 ------------*/
        else if (mItemModel == 3) {
            // Light multi-select: same layout as the top level, but light groups are added only
            // when the title is the lighting type string, and devices come from obtainShowDevs
            // with obtainSeletedSn giving the serials shown as selected.
            mGroupList.clear();
            mChildList.clear();
            List<DevLabelItem> groupList = new ArrayList<DevLabelItem>();
            List<List<DevLabelItem>> childList = new ArrayList<List<DevLabelItem>>();
            // 首先获取所有的灯控组
            if (getString(R.string.dev_stat_type_lighting).equals(mCurTitle)) {
                LabelHelper.getInstance().filterLightGroupToGroup(this, groupList, childList);
                LabelHelper.getInstance().sortGroupAndChildList(groupList, childList, 1);
            }
            // 如果有值,才显示出来
            if (!groupList.isEmpty() && !childList.isEmpty()) {
                DevLabelItem headerItem = new DevLabelItem();
                headerItem.itemTitle = getString(R.string.label_light_title_light_group);
                mGroupList.add(headerItem);
                mChildList.add(new ArrayList<DevLabelItem>());
                mGroupList.addAll(groupList);
                mChildList.addAll(childList);
            }
            // 然后再添加符合条件的设备
            groupList = new ArrayList<DevLabelItem>();
            childList = new ArrayList<List<DevLabelItem>>();
            List<DevInfo> showedDevs = obtainShowDevs();
            List<Long> selectedSn = obtainSeletedSn();
            // Nothing is added when the subclass returns a null or empty device list, leaving only
            // the light-group block if there is one.
            if (showedDevs != null && !showedDevs.isEmpty()) {
                LabelHelper.getInstance().filterSpecialDevToGroup(this, groupList, childList,
                        showedDevs, selectedSn, true);
            }
            // 如果有值,才显示出来
            if (!groupList.isEmpty() && !childList.isEmpty()) {
                // 设备显示的头部视图
                if (getString(R.string.dev_stat_type_lighting).equals(mCurTitle) && !mGroupList.isEmpty()) {
                    DevLabelItem headerItem = new DevLabelItem();
                    headerItem.itemTitle = getString(R.string.all_device);
                    mGroupList.add(headerItem);
                    mChildList.add(new ArrayList<DevLabelItem>());
                }
                mGroupList.addAll(groupList);
                mChildList.addAll(childList);
            }
            // 显示快捷操作栏
            handleShortcut();
        }
        /*------------ 联动多选界面的非灯类设备 ------------*/
        else if (mItemModel == 4) {
            // Device multi-select: fills the member lists directly, with no header rows and no
            // shortcut bar update; a null or empty device list adds nothing.
            List<DevInfo> showedDevs = obtainShowDevs();
            List<Long> selectedSn = obtainSeletedSn();
            if (showedDevs != null && !showedDevs.isEmpty()) {
                LabelHelper.getInstance().filterSpecialDevToGroup(this, mGroupList, mChildList,
                        showedDevs, selectedSn, false);
            }
        }
        /*------------ 场景多选界面 ------------*/
        else if (mItemModel == 2) {
            // Scene mode delegates entirely to prepareSceneData, which does nothing unless a
            // subclass overrides it.
            prepareSceneData();
        }

        // 归一化处理
        for (List<DevLabelItem> cList : mChildList) {
            // Whatever the mode, each child list is re-sorted by name with a stable sort, so equal
            // names keep the order the helpers produced; group order is left as built.
            Collections.sort(cList, DevLabelItem.SortNameComparator);
        }

        return true;
    }

    /**
     * 是否刷新数据
     *
     * @return
     */
    protected boolean refreshOnStart() {
        // Hook checked by onStart; a subclass returns false to keep the existing lists when the
        // screen becomes visible again.
        return true;
    }

    /**
     * 刷新UI
     */
    protected void refreshUI() {
        // Single rebuild path, used by onStart and by the delayed refreshUIRun.
        if (initData()) {
            notifyDataChanged();
        }
    }

    /**
     * Runs on every start, not just the first, so the lists are rebuilt each time the screen
     * returns to view unless refreshOnStart is overridden.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if (refreshOnStart()) {
            refreshUI();
        }
    }

    /**
     * Drops any pending delayed refresh and resets the flag; without the reset the flag would stay
     * true with nothing queued and CallbackHandler would never schedule again.
     */
    @Override
    protected void onStop() {
        super.onStop();
        mHandler.removeCallbacks(refreshUIRun);
        isSetTimer = false;
    }

    /**
     * Extras are read before anything else so the title fallback and initTitleView(mItemModel) see
     * the passed model and title; an empty or missing title falls back to the label-edit string.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getExtraData();

        setContentView(R.layout.activity_label_list);
        setTitleVisibility(true);
        if (!TextUtils.isEmpty(mCurTitle)) {
            setTitle(mCurTitle);
        } else {
            setTitle(getString(R.string.label_edit));
        }

        initTitleView(mItemModel);
    }

    /**
     * 读取传递过来的参数
     */
    private void getExtraData() {
        // Without extras every field keeps its initializer (model 0, label 0, type -1, no title)
        // and takeBundleParams is not called; with extras, absent keys read as 0 or null by Bundle
        // defaults, and the subclass receives the same Bundle for its own parameters.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            mItemModel = extras.getInt("model");
            mLabelId = extras.getShort("label_id");
            mLabelType = extras.getInt("label_type");
            mCurTitle = extras.getString("title");
            takeBundleParams(extras);
        }
    }

    @Override
    protected void initSubView() {
        super.initSubView();

        // The optional tips header is added here, before notifyDataChanged calls setAdapter, since
        // ListView on older platform releases accepts header views only before an adapter is set.
        mSwipeListView = (SwipeListView) subFindViewById(R.id.SwipeListView_label_list);

        mSwipeListView.setDividerHeight(0);
        // 添加顶部提示信息
        String topTips = obtainTopTips();
        if (!TextUtils.isEmpty(topTips)) {
            mSwipeListView.addHeaderView(createHeaderView(topTips));
        }

        /*------------------ 空视图相关 ------------------*/
        mRlEmptyView = (RelativeLayout) subFindViewById(R.id.rl_label_empty_view);
        mTxtEmptyTips = (TextView) subFindViewById(R.id.txt_label_empty_tip);
        mTxtEmptyDesc = (TextView) subFindViewById(R.id.txt_label_empty_desc);
        mImgVEmptyIcon = (ImageView) subFindViewById(R.id.imgv_label_empty_icon);
        mImgVEmptyIcon.setColorFilter(getResources().getColor(R.color.black_10), PorterDuff.Mode.SRC_IN);

        // Shortcut buttons and the empty-view click hook exist only in the top-level and light
        // multi-select modes; every button is routed through setSubViewOnClickListener to
        // baseViewOnClickListerCallBack.
        if (mItemModel == 0 || mItemModel == 3) {
            /*------------------ 下部快捷操作栏 ------------------*/
            mLlShortcut = (LinearLayout) subFindViewById(R.id.ll_label_shortcut);

            mLlOpen = (LinearLayout) subFindViewById(R.id.ll_label_shortcut_open);
            ImageView imgvOpen = (ImageView) subFindViewById(R.id.imgv_label_shortcut_open);
            imgvOpen.setColorFilter(getResources().getColor(R.color.white));
            setSubViewOnClickListener(mLlOpen);

            mLlClose = (LinearLayout) subFindViewById(R.id.ll_label_shortcut_close);
            ImageView imgvClose = (ImageView) subFindViewById(R.id.imgv_label_shortcut_close);
            imgvClose.setColorFilter(getResources().getColor(R.color.white));
            setSubViewOnClickListener(mLlClose);

            mLlDefence = (LinearLayout) subFindViewById(R.id.ll_label_shortcut_defence);
            ImageView imgvDefence = (ImageView) subFindViewById(R.id.imgv_label_shortcut_defence);
            imgvDefence.setColorFilter(getResources().getColor(R.color.white));
            setSubViewOnClickListener(mLlDefence);

            mLlOffence = (LinearLayout) subFindViewById(R.id.ll_label_shortcut_offence);
            ImageView imgvOffence = (ImageView) subFindViewById(R.id.imgv_label_shortcut_offence);
            imgvOffence.setColorFilter(getResources().getColor(R.color.white));
            setSubViewOnClickListener(mLlOffence);

            mLlAddGroup = (LinearLayout) subFindViewById(R.id.ll_label_shortcut_add);
            ImageView imgvAddGroup = (ImageView) subFindViewById(R.id.imgv_label_shortcut_add);
            imgvAddGroup.setColorFilter(getResources().getColor(R.color.white));
            setSubViewOnClickListener(mLlAddGroup);

            mLlSDLControl = (LinearLayout) subFindViewById(R.id.ll_label_shortcut_sdl);
            ImageView imgvSDLControl = (ImageView) subFindViewById(R.id.imgv_label_shortcut_sdl);
            imgvSDLControl.setColorFilter(getResources().getColor(R.color.white));
            setSubViewOnClickListener(mLlSDLControl);

            // The empty area defers to handleEmptyViewClick so a subclass can react; the returned
            // boolean is not used here.
            mRlEmptyView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    handleEmptyViewClick(view);
                }
            });
        }

        // Each empty-view hook may return empty text or a non-positive resource id, in which case
        // the generic no-info text, a blank description or the default icon is used.
        String tips = obtainEmptyViewTips();
        if (TextUtils.isEmpty(tips)) {
            tips = getString(R.string.no_info_tip);
        }
        mTxtEmptyTips.setText(tips);

        String desc = obtainEmptyViewDesc();
        if (TextUtils.isEmpty(desc)) {
            desc = "";
        }
        mTxtEmptyDesc.setText(desc);

        int imgRid = obtainEmptyViewIconRid();
        if (imgRid <= 0) {
            imgRid = R.drawable.ic_no_info;
        }
        mImgVEmptyIcon.setImageResource(imgRid);
        mImgVEmptyIcon.setColorFilter(getResources().getColor(R.color.label_search_icon));

        // The list switches to the empty view whenever the adapter reports no items, and this
        // activity handles both group and child clicks itself.
        mSwipeListView.setEmptyView(mRlEmptyView);
        mSwipeListView.setOnGroupClickListener(this);
        mSwipeListView.setOnChildClickListener(this);

    }

    @Override
    protected void baseViewOnClickListerCallBack(View v) {
        super.baseViewOnClickListerCallBack(v);
        // The base handler runs first; then each shortcut id maps to (isArm, isOpen): open (false,
        // true), close (false, false), arm (true, true), disarm (true, false).
        int viewId = v.getId();
        // 一键打开
        if (viewId == R.id.ll_label_shortcut_open) {
            onClickShortCut(false, true);
        }
        // 一键关闭
        else if (viewId == R.id.ll_label_shortcut_close) {
            onClickShortCut(false, false);
        }
        // 一键布防
        else if (viewId == R.id.ll_label_shortcut_defence) {
            onClickShortCut(true, true);
        }
        // 一键撤防
        else if (viewId == R.id.ll_label_shortcut_offence) {
            onClickShortCut(true, false);
        }
        // 添加灯类组
        else if (viewId == R.id.ll_label_shortcut_add) {
            onClickShortCutAdd();
        }
        // 执行模拟屏控制
        else if (viewId == R.id.ll_label_shortcut_sdl) {
            UIHelper.showLightBoardCtrlPage(this);
        }

    }

    /**
     * 处理一键点击事件
     *
     * @param isArm 是否是布防/撤防
     * @param isOpen 是否是打开/布防
     */
    private void onClickShortCut(boolean isArm, boolean isOpen) {
        // Walks every group position, relying on mGroupList and mChildList having equal length.
        // Arming always goes through handleGroupSlideClick, as does on/off for ordinary rows and
        // headers; on/off for a light-group row instead sends one command to the group. The final
        // true marks the shortcut path, which lets handleGroupSlideClick skip light-group members
        // on lighting screens. One sound plays after the whole sweep.
        int size = mChildList.size();
        for (int groupPos = 0; groupPos < size; groupPos++) {
            DevLabelItem groupItem = mGroupList.get(groupPos);
            // 如果是灯类要走灯类组逻辑
            if (isArm || groupItem == null || !groupItem.isLightGroup) {
                handleGroupSlideClick(groupPos, isArm, isOpen, true);
            } else {
                handleLightGroupOnOff((RFDevGroupInfo) groupItem.extraData, isOpen);
            }
        }
        CommSoundHelper.getInstance(this).playSound(1);
    }

    /**
     * 处理添加灯类组的点击事件
     */
    private void onClickShortCutAdd() {
        UIHelper.showAddLightGroupPage(this);
    }

    /**
     * 处理空白区域点击事件
     *
     * @param view 空白区域
     * @return 是否处理点击事件
     */
    protected boolean handleEmptyViewClick(View view) {
        // Default consumes the tap without any action; subclasses override it to give the empty
        // area a meaning.
        return true;
    }

    /**
     * 根据传递过来的数据初始化相应的成员变量值
     */
    protected abstract void takeBundleParams(Bundle bundle);

    /**
     * 获取显示的设备，主要用在联动拉出的多选界面
     */
    protected abstract List<DevInfo> obtainShowDevs();

    /**
     * 获取需要显示选中的项
     */
    protected abstract List<Long> obtainSeletedSn();

    /**
     * 获取顶部提示信息
     */
    protected abstract String obtainTopTips();

    /**
     * 获取空页面默认提示信息
     */
    protected abstract String obtainEmptyViewTips();

    /**
     * 获取空页面默认描述信息
     */
    protected abstract String obtainEmptyViewDesc();

    /**
     * 获取空页面图片
     */
    protected abstract int obtainEmptyViewIconRid();

    /**
     * 初始化Title信息
     */
    protected abstract void initTitleView(int itemModel);

    /**
     * 准备场景多选界面的数据
     * <p>适应模板方法<p/>
     */
    protected void prepareSceneData() {
    }

    @Override
    protected void CallbackHandler(int event, int handle, final int callback_handle) {
        // Every event is logged, with the object handle in hexadecimal, before the base class
        // handles it.
        Log.Activity.i(String.format(
                "----Recv Handle message, event=%d, obj_handle=0x%08x, callback_handle=%d",
                event, handle, callback_handle));
        super.CallbackHandler(event, handle, callback_handle);

        switch (event) {
            /*
             * 更新设备
             */
            case 4:
                // Event 4 schedules one refresh DELAY_REFRESH_UI_MS (2000 ms) later, only in the
                // top-level and light multi-select modes; while isSetTimer is true further events
                // are ignored, so ten events within one second still cause a single rebuild two
                // seconds after the first.
                if ((mItemModel == 0 || mItemModel == 3) && !isSetTimer) {
                    mHandler.postDelayed(refreshUIRun, DELAY_REFRESH_UI_MS);
                    isSetTimer = true;
                }
                break;

            default:
                break;
        }

    }

    /**
     * 生成顶部提示信息
     *
     * @param tips 提示文字
     * @return TextView
     */
    private View createHeaderView(String tips) {
        // Builds a vertical block: a 12sp tip text padded 16dp left and right, 20dp top and 15dp
        // bottom, followed by a full-width divider; the padding goes through ScreenUtil.dp2px so
        // it scales with screen density.
        LinearLayout parentView = new LinearLayout(this);
        parentView.setOrientation(LinearLayout.VERTICAL);
        parentView.setBackgroundColor(getResources().getColor(R.color.white_95));

        TextView tipsTxtV = new TextView(this);
        tipsTxtV.setText(tips);
        tipsTxtV.setTextColor(getResources().getColor(R.color.black_60));
        tipsTxtV.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        tipsTxtV.setPadding(ScreenUtil.dp2px(this, 16)
                , ScreenUtil.dp2px(this, 20)
                , ScreenUtil.dp2px(this, 16)
                , ScreenUtil.dp2px(this, 15));
        LinearLayout.LayoutParams tipsTxtVParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        parentView.addView(tipsTxtV, tipsTxtVParams);

        View line = new View(this);
        line.setBackgroundColor(getResources().getColor(R.color.black_10));
        // The divider height of 2 is given in raw pixels, unlike the padding, so it does not scale
        // with density.
        LinearLayout.LayoutParams lineParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, 2);
        parentView.addView(line, lineParams);

        return parentView;
    }

    /**
     * 通知数据管理者数据发生改变
     */
    private void notifyDataChanged() {
        // The adapter is built once over the same mGroupList and mChildList objects that initData
        // refills in place, so later calls only refresh the unscrollable position count and call
        // notifyDataSetChanged. The model and both swipe listeners are set only at creation;
        // within this class mItemModel is assigned only in getExtraData.
        if (mLabelDevAdapter == null) {
            mLabelDevAdapter = new LabelDevListAdapter(this, mGroupList, mChildList);
            mLabelDevAdapter.setSwipeListView(mSwipeListView);
            mLabelDevAdapter.setUnScrollPos(mLabelDevAdapter.getAllItemCount());
            mSwipeListView.setAdapter(mLabelDevAdapter);
            mLabelDevAdapter.setItemModel(mItemModel);
            mLabelDevAdapter.setOnGroupSwipeItemClickListener(groupSlideListener);
            mLabelDevAdapter.setOnChildSwipeItemClickListener(childSildeListener);
            mLabelDevAdapter.setOnItemCheckListener(this);
        } else {
            mLabelDevAdapter.setUnScrollPos(mLabelDevAdapter.getAllItemCount());
            mLabelDevAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
        // Returning true consumes the tap and stops the default expand or collapse; false lets the
        // list toggle the group itself. A light-group row opens its control page whatever the
        // mode.
        DevLabelItem labelItem = mGroupList.get(groupPosition);
        // 如果是灯类的，直接进入灯类控制界面
        if (labelItem.isLightGroup) {
            UIHelper.showRfLightGroupCtrlPage(this, (RFDevGroupInfo) labelItem.extraData);
            return true;
        }
        // 第一层操作界面及灯类多选界面
        else if (mItemModel == 0 || mItemModel == 3) {
            // An open swipe menu is closed first and the tap goes no further, so a tap that
            // dismisses the menu does not also navigate.
            if (mSwipeListView.isPreSwiped()) {
                mSwipeListView.cancelSwipe();
                return true;
            }

            // Rows lacking a device type or device info fall back to the list's default group
            // behaviour.
            if (labelItem.wuDev == null || labelItem.devInfo == null) {
                return false;
            }

            Bundle param = new Bundle();
            List<DevInfo> devs = new ArrayList<DevInfo>(1);
            // devs receives the first online child's DevInfo, and the returned array has that
            // child's handle first. With at least one online child the group control page gets the
            // full handle array; otherwise the group just toggles. A false result from
            // gotoGroupControlPage also means toggle instead of navigate.
            int[] handls = getAllHandlesFromGroup(groupPosition, devs);
            if (handls != null && handls.length > 0 && !devs.isEmpty()) {
                param.putInt("handle", handls[0]);
                param.putIntArray("handles", handls);
                param.putString("showedTitle", labelItem.devName);
                // 如果有跳转,则直接返回;否则展开列表项
                if (!labelItem.wuDev.gotoGroupControlPage(this, devs.get(0), param)) {
                    reverseGroupExpand(groupPosition);
                }
                return true;
            } else {
                reverseGroupExpand(groupPosition);
                return true;
            }

        }
        // 标签编辑界面及标签联动多选界面
        else if (mItemModel == 1 || mItemModel == 4) {
            reverseGroupExpand(groupPosition);
            return true;
        }
        // 场景多选界面
        else if (mItemModel == 2) {
            sceneModeGroupClick(groupPosition, !labelItem.selected);
            return true;
        }

        return false;
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        // Child rows behave per mode: top-level and light modes open a control page or explain why
        // not, edit and device modes toggle selection through onCheck, and scene mode forwards to
        // the subclass.
        DevLabelItem childItem = mChildList.get(groupPosition).get(childPosition);
        // 第一层操作界面及灯类多选界面
        if (mItemModel == 0 || mItemModel == 3) {
            if (mSwipeListView.isPreSwiped()) {
                mSwipeListView.cancelSwipe();
                return true;
            }
            if (childItem.wuDev == null || childItem.devInfo == null) {
                return false;
            } else if (childItem.isDevOnline()) {
                // 界面跳转
                Bundle param = new Bundle();
                // Online devices open their own control page, identified by handle and serial
                // number.
                param.putInt("handle", childItem.handle);
                param.putLong("sn", childItem.sn);
                childItem.wuDev.gotoControlPage(this, param);
            } else {
                // For offline devices with the configuration flag on, the library is told of the
                // click unless the device is a slave whose obj_status is 0; the description toast
                // is shown in every offline case.
                if (ConfigUtils.is_support_dev_display_stat) {
                    if (!childItem.devInfo.is_slave
                            || childItem.devInfo.obj_status != 0) {
                        CLib.ClUserSetClick(childItem.devInfo.handle, childItem.devInfo,
                                childItem.devInfo.is_slave);
                    }
                }

                // 提示设备信息
                AlertToast.showAlert(this, childItem.wuDev.getDevDescText(this, childItem.devInfo));
            }
            return true;
        }
        // 标签编辑界面及标签联动多选界面
        else if (mItemModel == 1 || mItemModel == 4) {
            // Reuses the checkbox path with isGroup false, so the group row's selection is
            // recomputed from its children.
            onCheck(groupPosition, childPosition, !childItem.selected, false);
            return true;
        }
        // 场景多选界面
        else if (mItemModel == 2) {
            // Scene mode passes the inverted selection to the subclass and then falls through to
            // return false, leaving the click unconsumed.
            sceneModeChildClick(groupPosition, childPosition, !childItem.selected);
        }

        return false;
    }

    /**
     * 取反展开的组
     *
     * @param groupPosition 组的索引
     */
    private void reverseGroupExpand(int groupPosition) {
        if (mSwipeListView.isGroupExpanded(groupPosition)) {
            mSwipeListView.collapseGroup(groupPosition);
        } else {
            mSwipeListView.expandGroup(groupPosition);
        }
    }

    /**
     * 获取group下所有的handler，并重新排序
     *
     * @param groupPosition group角标
     * @param outUseldevs   传出参数，存放第一个在线设备
     * @return int[]类型，有在线设备时数组的第一个元素为其handle；索引越界返回null
     */
    private int[] getAllHandlesFromGroup(int groupPosition, List<DevInfo> outUseldevs) {
        // 索引越界，直接返回
        if (groupPosition < 0 || groupPosition >= mChildList.size()) {
            return null;
        }
        List<DevLabelItem> labelDevs = mChildList.get(groupPosition);
        int[] handls = new int[labelDevs.size()];
        // 从列表中首先找到可用设备
        int useldev = 0;
        int idx = 0;
        // Moves the first online child's handle to index 0 by swapping it with whatever sits
        // there. Example with children 10 (offline), 20 (online), 30 (online): step one stores 10
        // at index 0; step two sees 20 online, copies 10 to index 1 and puts 20 at index 0; step
        // three stores 30 at index 2, giving [20, 10, 30] with only 20's info in outUseldevs. With
        // no online child the array keeps list order and outUseldevs stays empty.
        for (DevLabelItem labelDev : labelDevs) {
            // useldev acts as the found flag through its handle value, so once a non-zero handle
            // has been moved, later online children are stored in place.
            if (useldev == 0 && labelDev.isDevOnline()) {
                useldev = labelDev.handle;
                handls[idx] = handls[0];
                handls[0] = useldev;
                outUseldevs.add(labelDev.devInfo);
                idx++;
            } else {
                handls[idx] = labelDev.handle;
                idx++;
            }
        }

        return handls;
    }

    /**
     * 判断组内的成员是否都被选中了
     *
     * @param groupPosition 组名的索引
     * @return
     */
    private boolean isAllSelected(int groupPosition) {
        // An empty group counts as fully selected, since the loop finds nothing unselected.
        for (DevLabelItem labelDev : mChildList.get(groupPosition)) {
            if (!labelDev.selected) {
                return false;
            }
        }
        return true;
    }

    /**
     * 处理标签一级列表展示时的快捷操作标签页显示隐藏逻辑
     */
    private void handleShortcut() {
        // Only switches views to VISIBLE; each flag lets its block run at most once while scanning
        // group rows. Attribute 4 passes both the on/off and the arming tests, so one such group
        // shows all four buttons. The light buttons appear for label type 3 when a group row, or
        // failing that any child, has an RFLightDev type.
        boolean isSetLight = false;
        boolean isSetOpenView = false;
        boolean isSetArmView = false;

        /*------------------ 灯控组 ------------------*/
        for (DevLabelItem groupItem : mGroupList) {
            // 灯控组
            if (mLabelType == 3 && !isSetLight
                    && groupItem.wuDev instanceof RFLightDev) {
                isSetLight = true;
                mLlShortcut.setVisibility(View.VISIBLE);
                mLlAddGroup.setVisibility(View.VISIBLE);
                mLlSDLControl.setVisibility(View.VISIBLE);
            }
            // 开关
            if (!isSetOpenView && (groupItem.devAttr == 1
                    || groupItem.devAttr == 4)) {
                isSetOpenView = true;
                mLlShortcut.setVisibility(View.VISIBLE);
                mLlOpen.setVisibility(View.VISIBLE);
                mLlClose.setVisibility(View.VISIBLE);
            }
            // 防区
            if (!isSetArmView && (groupItem.devAttr == 2
                    || groupItem.devAttr == 3
                    || groupItem.devAttr == 4)) {
                isSetArmView = true;
                mLlShortcut.setVisibility(View.VISIBLE);
                mLlDefence.setVisibility(View.VISIBLE);
                mLlOffence.setVisibility(View.VISIBLE);
            }
        }

        /*------------------ 灯控设备 ------------------*/
        if (mLabelType == 3 && !isSetLight) {
            // The label lets the search stop at the first light device across all groups rather
            // than only leaving the inner loop.
            all_dev_group:
            for (int i = 0; i < mChildList.size(); i++) {
                for (DevLabelItem childItem : mChildList.get(i)) {
                    if (childItem.wuDev instanceof RFLightDev) {
                        isSetLight = true;
                        mLlShortcut.setVisibility(View.VISIBLE);
                        mLlAddGroup.setVisibility(View.VISIBLE);
                        mLlSDLControl.setVisibility(View.VISIBLE);
                        break all_dev_group;
                    }
                }
            }
        }
    }

    /**
     * 获取当前界面的所有的选中的设备组
     * @return 选中的设备组
     */
    @NonNull
    protected List<List<DevLabelItem>> getAllSelectItems() {
        // Keeps the grouping, but only for groups with at least one selected child that has both
        // device info and device type; other groups are omitted, so indexes in the result do not
        // match mChildList positions. Each inner list is a new LinkedList holding the same item
        // objects shown in the list.
        List<List<DevLabelItem>> selecteDevs = new ArrayList<List<DevLabelItem>>();
        for (List<DevLabelItem> vDevItems : mChildList) {
            List<DevLabelItem> onceSelectedDevs = null;
            for (DevLabelItem vDevItem : vDevItems) {
                // 已经选中且设备有效
                if (vDevItem.selected && vDevItem.devInfo != null && vDevItem.wuDev != null) {
                    if (onceSelectedDevs == null) {
                        onceSelectedDevs = new LinkedList<DevLabelItem>();
                    }
                    onceSelectedDevs.add(vDevItem);
                }
            }
            if (onceSelectedDevs != null) {
                selecteDevs.add(onceSelectedDevs);
            }
        }
        return selecteDevs;
    }

    /**
     * 获取当前界面的所有的选中的设备的sn
     *
     * @return ArrayList<Long>
     */
    @NonNull
    protected ArrayList<Long> getAllSelectedSN() {
        // Counts every selected child, including those without device info, which
        // getAllSelectedDev skips, so the two results can differ in length.
        ArrayList<Long> snList = new ArrayList<Long>();
        for (int i = 0; i < mChildList.size(); i++) {
            List<DevLabelItem> labelDevs = mChildList.get(i);
            for (DevLabelItem labelDev : labelDevs) {
                if (labelDev.selected) {
                    snList.add(labelDev.sn);
                }
            }
        }
        return snList;
    }

    /**
     * 获取列表中所有已经被选中的设备
     *
     * @return List<DevInfo>
     */
    protected List<DevInfo> getAllSelectedDev() {
        List<DevInfo> selecteDevs = new ArrayList<DevInfo>();
        for (int i = 0; i < mChildList.size(); i++) {
            List<DevLabelItem> labelDevs = mChildList.get(i);
            for (DevLabelItem labelDev : labelDevs) {
                if (labelDev.selected && labelDev.devInfo != null) {
                    selecteDevs.add(labelDev.devInfo);
                }
            }
        }
        return selecteDevs;
    }

    /**
     * 设备分组是否为空
     *
     * @return true：为空, false:不为空
     */
    protected boolean devListIsEmpty() {
        // Before the first refresh there is no adapter, which counts as empty.
        return mLabelDevAdapter == null ? true : mLabelDevAdapter.isEmpty();
    }

    /**
     * 组处理逻辑
     *
     * @param sildeViewPos 点击列表所在位置
     * @param isArm        是否是布防/撤防
     * @param isOpen       是否是打开/布防
     * @param isShortCut   是否是通过快捷按钮操作
     */
    private void handleGroupSlideClick(final int sildeViewPos, boolean isArm, boolean isOpen, boolean isShortCut) {

        // Applies one command to every child of the given group position. Children lacking a
        // device type or info, or with attribute 0, are skipped; arming reaches only attributes 2,
        // 3 and 4, and on/off only 1 and 4.
        List<DevLabelItem> childItems = mChildList.get(sildeViewPos);
        for (DevLabelItem labelItem : childItems) {
            if (labelItem.wuDev == null || labelItem.devInfo == null || labelItem.devAttr == 0) {
                continue;
            }
            if (isArm) {
                if (labelItem.devAttr == 3
                        || labelItem.devAttr == 2
                        || labelItem.devAttr == 4) {
                    labelItem.wuDev.setDevDefence(labelItem.devInfo, isOpen);
                }
            } else {
                // On the shortcut path on lighting screens, children that findGroupInfoBySn maps
                // to a light group are skipped; onClickShortCut switches light-group rows through
                // handleLightGroupOnOff instead.
                if (isShortCut && isLightKind()
                        && RFDevGroupInfo.findGroupInfoBySn(labelItem.sn) != null) {
                    Log.Activity.d("DEBUG in light group labelItem.devInfo.sn = " + labelItem.devInfo.sn + ", isOpen = " + isOpen);
                    continue;
                }
                if (labelItem.devAttr == 1
                        || labelItem.devAttr == 4) {
                    labelItem.wuDev.setDevOpen(labelItem.devInfo, isOpen);
                    Log.Activity.d("DEBUG labelItem.devInfo.sn = " + labelItem.devInfo.sn + ", isOpen = " + isOpen);
                }
            }
        }

    }

    /**
     * 判断是否是灯类
     *
     * @return
     */
    private boolean isLightKind() {
        // True for the light multi-select mode titled with the lighting type string, or the
        // top-level mode with label type 3, the same two conditions initData uses to add light
        // groups.
        return (mItemModel == 3
                && getString(R.string.dev_stat_type_lighting).equals(mCurTitle))
                || (mItemModel == 0
                && mLabelType == 3);
    }

    private BaseSwipeAdapter.OnSwipeItemClickListener<DevLabelItem> groupSlideListener =
            new BaseSwipeAdapter.OnSwipeItemClickListener<DevLabelItem>() {
                @Override
                public void onItemClick(DevLabelItem item, int position, String rootTag) {
                    // The row is found by indexOf, so the first equal item wins; an item not in
                    // mGroupList triggers no action, but the swipe is still cancelled. Actions are
                    // chosen by comparing the button tag with localized strings, so the adapter's
                    // tags must come from the same resources.
                    int viewPosition = mGroupList.indexOf(item);
                    if (viewPosition >= 0) {
                        // Open and close send one group command for light-group rows and
                        // per-device commands for the rest; arming always goes per device.
                        if (getString(R.string.label_open).equals(rootTag)) {
                            if (item.isLightGroup) {
                                handleLightGroupOnOff((RFDevGroupInfo) item.extraData, true);
                            } else {
                                handleGroupSlideClick(viewPosition, false, true, false);
                            }
                            MyUtils.playSound(item.wuDev, true);
                        } else if (getString(R.string.label_defence).equals(rootTag)
                                || getString(R.string.label_slide_defence).equals(rootTag)) {
                            handleGroupSlideClick(viewPosition, true, true, false);
                            CommSoundHelper.getInstance().playSound(1);
                        } else if (getString(R.string.label_close).equals(rootTag)) {
                            if (item.isLightGroup) {
                                handleLightGroupOnOff((RFDevGroupInfo) item.extraData, false);
                            } else {
                                handleGroupSlideClick(viewPosition, false, false, false);
                            }
                            MyUtils.playSound(item.wuDev, false);
                        } else if (getString(R.string.label_offence).equals(rootTag)
                                || getString(R.string.label_slide_offence).equals(rootTag)) {
                            handleGroupSlideClick(viewPosition, true, false, false);
                            CommSoundHelper.getInstance().playSound(1);
                        } else if (getString(R.string.common_edit).equals(rootTag)) {
                            handleLightGroupEdit(item);
                        } else if (getString(R.string.rf_group_del).equals(rootTag)) {
                            handleLightGroupDelete(item);
                        }
                    }
                    mSwipeListView.cancelSwipe();
                }
            };

    /**
     * 删除灯类组
     *
     * @param item 目标灯类组条目
     */
    private void handleLightGroupDelete(DevLabelItem item) {
        // Requires permission 307, a non-null item carrying group data and a master device, and
        // otherwise does nothing. The delete runs only from the confirm button, and the dialog
        // closes after the request is issued.
        if (PermissionManager.checkPermission(307)
                && item != null
                && item.extraData != null) {
            final RFDevGroupInfo groupInfo = (RFDevGroupInfo) item.extraData;
            if (groupInfo.masterDevInfo != null) {
                final CustomSlidDialog dialog = CustomSlidDialog.msgDefualtDialog(this);
                dialog.setTitle(getString(R.string.light_group_del_title));
                dialog.setMsg(getString(R.string.light_group_del_remind));
                dialog.setPositiveButton(getString(R.string.common_ok), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        doGroupDelete(groupInfo);
                        dialog.dismiss();
                    }
                });
                dialog.setNegativeButton(getString(R.string.common_cancle), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });
                dialog.show();
            }
        }
    }

    /**
     * 执行组删除
     *
     * @param groupInfo 目标组信息
     */
    private void doGroupDelete(RFDevGroupInfo groupInfo) {
        int ret;
        // Groups flagged isCbGroup are deleted through LampDict by master serial and group id,
        // others through the library by master handle and group id; in both cases 0 counts as
        // success.
        if (groupInfo.isCbGroup) {
            ret = LampDict.getInstance().delLampGroup(groupInfo.masterDevInfo.sn, groupInfo.group_id);
        } else {
            ret = CLib.ClRFGroupDel(groupInfo.masterDevInfo.handle, groupInfo.group_id);
        }

        // 删除成功后清除该组的延时开关记录
        if (ret != 0) {
            CLib.showRSErro(getBaseContext(), ret);
        } else {
            RFLightDelayPowerHelper.getInstance().removeDelayKey(
                    RFLightDelayPowerHelper.TYPE.GROUP,
                    groupInfo.masterDevInfo.handle,
                    groupInfo.group_id);
        }
    }

    /**
     * 更改灯类组信息
     *
     * @param item
     */
    private void handleLightGroupEdit(DevLabelItem item) {
        UIHelper.showLightGroupEditDialog(this, (RFDevGroupInfo) item.extraData);
    }

    /**
     * 设置灯类组开关
     *
     * @param groupInfo
     * @param isOpen    打开或关闭
     */
    private void handleLightGroupOnOff(RFDevGroupInfo groupInfo, boolean isOpen) {
        // Does nothing when the group or its master device is null. isCbGroup groups get a sampled
        // action, 1 to open and 2 to close, sent by group id; other groups get a full light state
        // sent through ClRFGroupCtrl.
        if (groupInfo != null && groupInfo.masterDevInfo != null) {
            // 插座所在的组
            if (groupInfo.isCbGroup) {
                RFCbLightDev.ActionData action = RFCbLightDev.ActionData.sample(isOpen ? 1 : 2);
                RFCbLightDev.sendCbLampCmd(action, groupInfo.group_id, 0);
            }
            // sdl所在的组
            else {
                // The state is read from the group's first normal light slave and only power and
                // ctrl_mode are then changed, so its other fields are sent as read; if no state is
                // available a fresh RFLightState(0) is used.
                RFLightState state = RFLightDev.getLightState(
                        RFGWGroupDev.getGroupFirstNormalLightSlave(groupInfo.masterDevInfo, groupInfo));
                if (state == null) {
                    state = new RFLightState(0);
                }
                state.power = isOpen;
                // 控制模式为开关
                state.ctrl_mode = 13;

                // 如果支持延时则需要设置延时开关机，如果不支持，则需要指向重置
                if (RFLightDelayPowerHelper.isSupportDelay(groupInfo.dev_sn)) {
                    state.setPowerDelayValue(RFLightDelayPowerHelper.TYPE.GROUP,
                            groupInfo.masterDevInfo.handle, groupInfo.group_id);
                } else {
                    state.resetPowerDelayValue();
                }

                // 执行控制
                RFGroupCtrlParam ctrlParam = new RFGroupCtrlParam(
                        groupInfo.masterDevInfo.handle, groupInfo.group_id, state);
                // The result is only logged, together with powerDelay; a failed group command
                // gives no feedback on screen.
                int ret = CLib.ClRFGroupCtrl(ctrlParam);

                Log.Activity.d("DEBUG ret = " + ret + "， powerDelay = " + (int) state.powerDelay);
            }

        }
    }

    private BaseSwipeAdapter.OnSwipeItemClickListener<DevLabelItem> childSildeListener = new BaseSwipeAdapter.OnSwipeItemClickListener<DevLabelItem>() {
        @Override
        public void onItemClick(DevLabelItem item, int position, String rootTag) {
            // Child swipe buttons act on that single device and need both device type and info;
            // tags are matched against the same localized strings as group rows, plus the bind
            // tag, and the swipe closes in every case.
            if(item.wuDev != null && item.devInfo != null){

                if(getString(R.string.label_open).equals(rootTag)){
                    item.wuDev.setDevOpen(item.devInfo, true);
                    MyUtils.playSound(item.wuDev, true);
                }else if(getString(R.string.label_defence).equals(rootTag) || 
                        getString(R.string.label_slide_defence).equals(rootTag)){
                    item.wuDev.setDevDefence(item.devInfo, true);
                    CommSoundHelper.getInstance().playSound(1);
                }else if(getString(R.string.label_close).equals(rootTag)){
                    item.wuDev.setDevOpen(item.devInfo, false);
                    MyUtils.playSound(item.wuDev, false);
                }else if(getString(R.string.label_offence).equals(rootTag) || 
                        getString(R.string.label_slide_offence).equals(rootTag)){
                    item.wuDev.setDevDefence(item.devInfo, false);
                    CommSoundHelper.getInstance().playSound(1);
                }else if(getString(R.string.label_slide_bind).equals(rootTag)){
                    handlChildSlideBindClick(item);
                }
            }
            
            mSwipeListView.cancelSwipe();
        }
    };

    /**
     * 一键绑定
     *
     * @param labelItem
     */
    private void handlChildSlideBindClick(DevLabelItem labelItem) {
        // Requires num_objs above zero and a non-null object array. Serials are collected from
        // sub-objects whose status is 0, and only while main_handle is positive; with a
        // non-positive main_handle the bind call still runs, with an empty list.
        if (labelItem.devInfo != null
                && labelItem.devInfo.num_objs > 0
                && labelItem.devInfo.getObjs() != null) {
            List<Long> sns = new ArrayList<Long>();
            for (Obj obj : labelItem.devInfo.getObjs()) {
                if (obj.status == 0 && labelItem.devInfo.main_handle > 0) {
                    sns.add(obj.sn);
                }
            }
            RFDevGwInfo.oneKeyBind(labelItem.devInfo, sns);
        }
    }

    @Override
    public void onCheck(int groupPos, int childPos, boolean isCheck, boolean isGroup) {
        // 如果是组,组内所有成员跟随组的选中状态;否则判断组内是否所有的都被选中
        if (isGroup) {
            // Group checks copy the state to every child; child checks set the child and recompute
            // the group flag, so unchecking one child of a fully selected group unchecks the
            // group, and checking its last unchecked child checks it.
            for (DevLabelItem childItem : mChildList.get(groupPos)) {
                childItem.selected = isCheck;
            }

            DevLabelItem groupItem = mGroupList.get(groupPos);
            groupItem.selected = isCheck;
        } else {
            DevLabelItem childItem = mChildList.get(groupPos).get(childPos);
            childItem.selected = isCheck;

            DevLabelItem groupItem = mGroupList.get(groupPos);
            groupItem.selected = isAllSelected(groupPos);
        }

        // 不管什么情况，刷新一下界面吧
        notifyDataChanged();

        // 场景多选特殊处理
        if (mItemModel == 2) {
            // Scene mode additionally reports the change to the subclass, after the list has been
            // refreshed.
            sceneDevCheck(groupPos, childPos, isCheck, isGroup);
        }
    }

    /**
     * 场景模式下设备的CheckBox点击事件
     *
     * @param groupPos
     * @param childPos
     * @param isCheck
     * @param isGroup
     */
    private void sceneDevCheck(int groupPos, int childPos, boolean isCheck, boolean isGroup) {
        // Group checks pass every child's DevInfo, nulls included, with no single device; child
        // checks pass either the light-group data or the one DevInfo with a null list.
        if (isGroup) {
            List<DevLabelItem> groupItems = mChildList.get(groupPos);
            List<DevInfo> devInfos = new ArrayList<DevInfo>();
            for (DevLabelItem item : groupItems) {
                devInfos.add(item.devInfo);
            }
            onSceneDevCheck(isGroup, isCheck, null, devInfos);
        } else {
            DevLabelItem childItem = mChildList.get(groupPos).get(childPos);
            // 如果是灯类组，直接返回灯类组信息
            if (childItem.isLightGroup && childItem.extraData instanceof RFDevGroupInfo) {
                onSceneLightGroupCheck(isCheck, (RFDevGroupInfo) childItem.extraData);
            } else {
                onSceneDevCheck(isGroup, isCheck, childItem.devInfo, null);
            }
        }
    }

    /**
     * Empty hook for scene subclasses; for a group checkDev is null and devInfos holds the group's
     * devices, for a child it is the other way round.
     */
    protected void onSceneDevCheck(boolean isGroup, boolean isCheck, DevInfo checkDev, List<DevInfo> devInfos) {

    }

    /**
     * Empty hook called instead of onSceneDevCheck when the checked child is a light group.
     */
    protected void onSceneLightGroupCheck(boolean isCheck, RFDevGroupInfo groupInfo) {

    }

    /**
     * 场景模式下设备组的点击事件
     *
     * @param groupPos
     * @param isCheck
     */
    private void sceneModeGroupClick(int groupPos, boolean isCheck) {
        // Unlike sceneDevCheck, children without device info are left out here, and a null child
        // list gives an empty list.
        List<DevLabelItem> groupItems = mChildList.get(groupPos);
        List<DevInfo> devInfos = new ArrayList<DevInfo>();
        if (groupItems != null) {
            for (DevLabelItem item : groupItems) {
                if (item.devInfo != null) {
                    devInfos.add(item.devInfo);
                }
            }
        }
        onSceneDevGroupClick(devInfos, isCheck);
    }

    /**
     * Empty hook receiving the group's devices and the inverted group selection from onGroupClick.
     */
    protected void onSceneDevGroupClick(List<DevInfo> devInfos, boolean isCheck) {
    }

    /**
     * 场景模式下设备Item的CheckBox点击事件
     *
     * @param groupPos
     * @param childPos
     * @param isCheck
     */
    private void sceneModeChildClick(int groupPos, int childPos, boolean isCheck) {
        // Forwards the clicked child with the inverted selection chosen in onChildClick; the
        // selection flags themselves are not changed here.
        List<DevLabelItem> items = mChildList.get(groupPos);
        DevLabelItem item = items.get(childPos);
        onSceneDevClick(item, isCheck);
    }

    /**
     * Empty hook for scene subclasses; the base class keeps no state for scene clicks.
     */
    protected void onSceneDevClick(DevLabelItem item, boolean isCheck) {
    }
}
