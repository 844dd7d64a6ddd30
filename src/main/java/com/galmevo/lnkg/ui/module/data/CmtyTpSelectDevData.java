/*
 * Builds and shows the device-selection row of a linkage template editor: it turns a template
 * device into a list of selectable device entries (plus group entries for execute devices) and
 * places its own configuration-item rows after it. packageTrigData or packageExecData must run
 * first, because they set the request-code base, fill mDevList through the community interface and
 * create the config items. The holder shows either up to three device tiles or one summary tile
 * that opens a picker page. Picker results return through onActivityResult, which replaces the
 * lists and passes the selected serial numbers to the config items. Tile changes are written back
 * to the template device through putStatToModuleDev.
 */
package com.galmevo.lnkg.ui.module.data;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.Group;
import com.galmevo.base.api.GroupMaster;
import com.galmevo.base.api.Master;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.lnkg.LnkgShareData;
import com.galmevo.lnkg.R;
import com.galmevo.lnkg.api.LnkgCmntyInterface;
import com.galmevo.lnkg.parse.LnkgCfgItemBase;
import com.galmevo.lnkg.parse.LnkgRuleGroup;
import com.galmevo.lnkg.parse.LnkgTemplateDev;
import com.galmevo.lnkg.parse.LnkgTemplateRuleExecDev;
import com.galmevo.lnkg.parse.LnkgTemplateRuleTrigDev;
import com.galmevo.lnkg.ui.module.data.impl.TpCareSnListInterface;
import com.galmevo.lnkg.ui.module.data.uitype.CmtyTpBaseUiTypeData;
import com.galmevo.lnkg.ui.module.select.CmtyModDevSelectFragment;
import com.galmevo.view.recyview.BaseExpandableAdapter;
import com.galmevo.view.recyview.BaseHolder;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.wukit.tools.Log;
import com.galmevo.wukit.tools.bitmap.BitmapUtil;
import com.galmevo.wukit.tools.bs_logic.BsLogicUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择检测设备的数据处理类
 *
 */
public class CmtyTpSelectDevData extends BaseHolderData {
    /**
     * Request-code bases for trigger and execute rows. A row adds its index to the base, and its
     * config items add a further 100, so each row gets its own codes; for example, execute row 2
     * uses 2002 for the picker and 2102 for its config items.
     */
    private static final int SF_REQUEST_CODE_TRIG = 1000;
    private static final int SF_REQUEST_CODE_PAGE_OFFSET = 100;
    private static final int SF_REQUEST_CODE_EXEC = 2000;
    private static final int MIN_DEV_NUM = 1;
    /**
     * A row with more than this many devices collapses into a single summary tile that opens the
     * picker page instead of showing one tile per device.
     */
    private static final int MAX_DEV_NUM = 3;

    private BaseFragment mFragment;
    private LnkgCmntyInterface mCmntyImpl;
    // 触发设备界面/执行设备界面，并列时，通过发送startActivityForResult请求码区分 是否是编辑的触发设备/执行设备的数据
    private int mBaseRequestCode = SF_REQUEST_CODE_TRIG;
    // 因为共用request code的缘故，每处Activity跳转的request code 需要结合此值计算成唯一值
    private int mIdx;
    /**
     * When true, tapping a tile selects only that tile, and the select-all bar stays hidden and is
     * never wired.
     */
    public boolean mSingleType;

    /**
     * Stays null until setDevList finds at least one device; many methods treat null as zero
     * devices.
     */
    public ArrayList<CmtyTpDevSelect> mDevList;
    private LnkgTemplateDev mModuleDev;
    /**
     * Filled only for execute devices whose device id supports groups; any non-empty list forces
     * summary mode.
     */
    private ArrayList<CmtyTpGroupSelect> mGroupList;
    /**
     * Copied into each entry inside setDevList and shown on every tile, so it must be set before
     * packaging to reach the entries.
     */
    public String mImgPath;
    /**
     * Config item rows created in packageData; while this is null, onActivityResult cannot forward
     * codes and updateSelectedSnList does nothing.
     */
    private List<CmtyTpBaseUiTypeData> mListCfgItem;

    public CmtyTpSelectDevData(@NonNull BaseFragment fragment, int idx) {
        this.mFragment = fragment;
        this.mIdx = idx;
        mCmntyImpl = LnkgShareData.sLnkgApiFactory.getCmntyInterface();
    }

    /**
     * Wraps the current device and group lists into the object handed to the picker page.
     */
    private CmtyTpDevSelectList getDevSelectList() {
        return new CmtyTpDevSelectList(mDevList, mGroupList);
    }

    /**
     * Example: trigger row with index 3 gives 1000 + 3 = 1003; onActivityResult matches the picker
     * result against this value.
     */
    private int getRequestCode() {
        return mBaseRequestCode + mIdx;
    }

    /**
     * Example: trigger row with index 2 gives 1000 + 2 + 100 = 1102; the value is handed to every
     * config item of this row.
     */
    private int getRequestCodeOffset() {
        return mBaseRequestCode + mIdx + SF_REQUEST_CODE_PAGE_OFFSET;
    }

    public int getDevNum() {
        return mDevList != null ? mDevList.size() : 0;
    }

    /**
     * True when at least one group entry exists or there are more than three devices. For example,
     * four devices give true, while three devices and no groups give false.
     */
    private boolean isOverMaxDevNum() {
        return (mGroupList != null && mGroupList.size() > 0) || getDevNum() > MAX_DEV_NUM;
    }

    @Override
    public int getLayoutId() {
        return R.layout.lnkg_item_tp_edit_dev_select;
    }

    /**
     * Scans plain entries first, then the entries of each group, skipping groups whose list is
     * null; the summary tile uses this for its checked state.
     */
    public boolean hasSelectedDev() {
        if (mDevList != null) {
            for (CmtyTpDevSelect devExt : mDevList) {
                if (devExt.isSelected()) {
                    return true;
                }
            }
        }

        if (mGroupList != null) {
            for (CmtyTpGroupSelect groupSelect : mGroupList) {
                ArrayList<CmtyTpDevSelect> temp = groupSelect.getGroupList();
                if (temp == null) {
                    continue;
                }
                for (CmtyTpDevSelect devSelect : temp) {
                    if (devSelect.isSelected()) {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    /**
     * Returns true only when the result was consumed. Non-OK results and request code 0 are
     * ignored. The picker's own code is handled here, and any other code goes to the first config
     * item that claims it.
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK || requestCode == 0) {
            return false;
        }

        if (requestCode == getRequestCode()) {
            CmtyTpDevSelectList selectList = (CmtyTpDevSelectList) data.getSerializableExtra(
                    "com.tp.dev.select.list");
            if (selectList != null) {
                mDevList = selectList.getList();
                if (mDevList != null) {
                    // Each returned entry is rebound to the current template device and its state
                    // pushed into it, so the template reflects the picker's choices.
                    resetTpDevSelect(mDevList);
                }
                mGroupList = selectList.getGroupList();
                if (mGroupList != null) {
                    for (CmtyTpGroupSelect select : mGroupList) {
                        resetTpDevSelect(select.getGroupList());
                    }
                }
            }
            // Rebinds the row so tiles show the new selection, then passes the new serial list to
            // the config items.
            notifyDataChanged();
            updateSelectedSnList();
            return true;
        }

        if (mListCfgItem == null) {
            return false;
        }

        for (CmtyTpBaseUiTypeData item : mListCfgItem) {
            if (item.isThisRequest(requestCode)) {
                item.onResult(data);
                return true;
            }
        }
        return false;
    }

    /**
     * A null list is ignored; otherwise every entry is attached to mModuleDev and writes its
     * selection into it.
     */
    private void resetTpDevSelect(ArrayList<CmtyTpDevSelect> selectList) {
        if (selectList == null) {
            return;
        }

        for (CmtyTpDevSelect select : selectList) {
            select.setModuleDev(mModuleDev);
            select.putStatToModuleDev();
        }
    }

    @NonNull
    public List<BaseHolderData> packageExecData(@NonNull LnkgTemplateRuleExecDev moduleDev,
                                                @NonNull BaseExpandableAdapter adapter) {
        // The execute base must be set before packageData, because the config items built there
        // take their offset from it.
        mBaseRequestCode = SF_REQUEST_CODE_EXEC;
        return packageData(moduleDev, moduleDev.getThenResult(), adapter);
    }

    @NonNull
    public List<BaseHolderData> packageTrigData(@NonNull LnkgTemplateRuleTrigDev moduleDev,
                                                @NonNull BaseExpandableAdapter adapter) {
        mBaseRequestCode = SF_REQUEST_CODE_TRIG;
        return packageData(moduleDev, moduleDev.getIfResult(), adapter);
    }

    /**
     * When the template device has no devices, returns an empty list, so neither this row nor its
     * config rows appear and mListCfgItem keeps its old value. Otherwise the list is this row
     * followed by the config rows.
     */
    @NonNull
    private List<BaseHolderData> packageData(@NonNull LnkgTemplateDev moduleDev,
                                             ArrayList<LnkgCfgItemBase> itemList,
                                             @NonNull BaseExpandableAdapter adapter) {
        setDevList(moduleDev);
        if (getDevNum() == 0) {
            return new ArrayList<>();
        }

        List<BaseHolderData> dataList = new ArrayList<>();
        List<CmtyTpBaseUiTypeData> tpCfgList = CmtyTpListDataHelper.buildTpData(mFragment,
                itemList, adapter);
        dataList.add(this);
        dataList.addAll(tpCfgList);
        for (CmtyTpBaseUiTypeData item : tpCfgList) {
            // Every config item gets base + index + 100 and uses it to recognise its own activity
            // results.
            item.setRequestCodeOffset(getRequestCodeOffset());
        }
        mListCfgItem = tpCfgList;
        // Sends the initial selection to the config items right away, so they start consistent
        // with the tiles.
        updateSelectedSnList();
        return dataList;
    }

    /**
     * Looks up the devices for the template's device id; the last argument tells the lookup
     * whether this is a trigger device. If nothing is found, the previous lists and mModuleDev
     * stay unchanged.
     */
    private void setDevList(@NonNull LnkgTemplateDev moduleDev) {
        String devId = moduleDev.getDevId();
        List<BaseDev> devList = mCmntyImpl.getLnkgDevs(devId, false, moduleDev instanceof
                LnkgTemplateRuleTrigDev);
        if (devList == null || devList.size() == 0) {
            return;
        }
        mModuleDev = moduleDev;
        mDevList = new ArrayList<>(devList.size());
        for (BaseDev dev : devList) {
            long devSn = dev.getSn();
            CmtyTpDevSelect select;
            boolean isSelected;
            Master master = UiShareData.sApiFactory.tryGetMaster(dev);
            // A device behind a master is keyed by master serial and device serial; a stand-alone
            // device is keyed by its own serial, with 0 as the second key passed to containSn.
            if (master != null) {
                long mcbGwSn = master.getSn();
                select = new CmtyTpDevSelect(mcbGwSn, devSn);
                isSelected = moduleDev.containSn(mcbGwSn, devSn);
            } else {
                select = new CmtyTpDevSelect(devSn);
                isSelected = moduleDev.containSn(devSn, 0L);
            }
            select.setSelect(isSelected);
            select.setImgPath(mImgPath);
            select.setModuleDev(mModuleDev);
            mDevList.add(select);
        }

        // Group entries are built only after at least one device was found.
        setGroupList(moduleDev);
    }

    /**
     * Leaves mGroupList unchanged for trigger devices, for unsupported device ids, and when no
     * group masters are available. Otherwise it rebuilds the list from scratch, keeping only
     * masters that have at least one group.
     */
    private void setGroupList(@NonNull LnkgTemplateDev moduleDev) {
        String devId = moduleDev.getDevId();
        LnkgTemplateRuleExecDev execDev = moduleDev instanceof LnkgTemplateRuleExecDev
                ? (LnkgTemplateRuleExecDev) moduleDev : null;
        // 仅执行设备支持组设备
        if (execDev == null || !LnkgTemplateDev.isSupportGroupDeviceId(devId)) {
            return;
        }

        List<LnkgRuleGroup> execGroup = execDev.getRuleGroup();
        List<GroupMaster> allGroup = UiShareData.sApiFactory.getGroupMasters();
        if (allGroup == null) {
            return;
        }
        mGroupList = new ArrayList<>();

        for (GroupMaster groupMaster : allGroup) {
            List<Group> thisGroup = groupMaster.getAllGroups();
            if (thisGroup == null || thisGroup.size() == 0) {
                continue;
            }

            // The group master is used as a device here to get its display name and icon.
            BaseDev masterDev = (BaseDev) groupMaster;
            long mastDevSn = groupMaster.getSn();
            ArrayList<CmtyTpDevSelect> selectList = new ArrayList<>();
            // 找出已配置的组集合
            LnkgRuleGroup execRuleGroup = null;
            if (execGroup != null) {
                for (LnkgRuleGroup ruleGroup : execGroup) {
                    // Only the first rule group whose master serial matches counts; a group is
                    // pre-selected only if that rule group lists its id.
                    if (ruleGroup.getMcbGwSn().longValue() == mastDevSn) {
                        execRuleGroup = ruleGroup;
                        break;
                    }
                }
            }
            for (Group group : thisGroup) {
                CmtyTpDevSelect devSelect = new CmtyTpDevSelect(mastDevSn, group.getGroupId(),
                        group.getGroupName());
                boolean isSelected = execRuleGroup != null && execRuleGroup.containGroupId(
                        group.getGroupId());
                devSelect.setSelect(isSelected);
                devSelect.setModuleDev(moduleDev);
                selectList.add(devSelect);
            }

            if (selectList.size() == 0) {
                continue;
            }
            CmtyTpGroupSelect ext = new CmtyTpGroupSelect(UiUtils.Dev.getDevShowName(masterDev),
                    masterDev.getIconRid(), selectList);
            mGroupList.add(ext);
        }
    }

    /**
     * Collects serials of selected non-group entries in mDevList only, so entries inside
     * mGroupList never appear. The same list, which may be empty, goes to every config item that
     * implements TpCareSnListInterface.
     */
    public void updateSelectedSnList() {
        if (mListCfgItem == null) {
            return;
        }

        List<Long> snList = new ArrayList<>();
        if (mDevList != null) {
            for (CmtyTpDevSelect select : mDevList) {
                if (select.isSelected() && !select.isGroup()) {
                    snList.add(select.getDevSn());
                }
            }
        }

        for (CmtyTpBaseUiTypeData item : mListCfgItem) {
            if (item instanceof TpCareSnListInterface) {
                ((TpCareSnListInterface) item).updateDevSnList(snList);
            }
        }
    }

    /******************************************* HOLDER ***************************************/
    public static class CmtyTpSelectDevHolder extends BaseHolder<CmtyTpSelectDevData> {
        /**
         * Draws the item's bottom border with a downward notch as the list decoration.
         */
        private DrawTriangleLineHelper helper = new DrawTriangleLineHelper();
        /**
         * One tile per shown entry, rebuilt on every bind; the select-all logic reads it.
         */
        private DevSelectAttach[] mAttachs;
        private View mViewSelectContainer;
        private TextView mTvSelTitle;
        private TextView mTvSelNum;
        private View mViewDevScroll;
        private LinearLayout mLilDevContainer;
        private ImageView mIvArrow;
        private RelativeLayout.LayoutParams mLayoutParam;

        public CmtyTpSelectDevHolder(View itemView) {
            super(itemView);
            mViewSelectContainer = findViewById(R.id.cmty_tv_tp_edit_sel_container);
            mTvSelTitle = (TextView) findViewById(R.id.cmty_tv_tp_edit_sel_all);
            mTvSelNum = (TextView) findViewById(R.id.cmty_tv_tp_edit_sel_num);
            mViewDevScroll = findViewById(R.id.cmty_hs_tp_dev);
            mLilDevContainer = (LinearLayout) findViewById(R.id.cmty_lil_tp_dev_container);
            mIvArrow = (ImageView) findViewById(R.id.cmty_iv_tp_arrow);
            mLayoutParam = (RelativeLayout.LayoutParams) mViewDevScroll.getLayoutParams();
        }

        /**
         * Removes the centering rule. API 17 and later can remove a single rule; older versions
         * replace the params with new ones that keep only width and height, dropping every rule.
         */
        private void clearRules() {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)
                    mViewDevScroll.getLayoutParams();

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                params.removeRule(RelativeLayout.CENTER_IN_PARENT);
            } else {
                params = new RelativeLayout.LayoutParams(params.width, params.height);
                mViewDevScroll.setLayoutParams(params);
            }
        }

        @Override
        public void onBindView(CmtyTpSelectDevData data, int pos) {
            super.onBindView(data, pos);
            initOrRefreshHolder(data);
        }

        @Override
        public boolean drawDecoration(Canvas c, RecyclerView parent, final int adapterPos,
                                      Paint paint) {
            // Uses only the colour of the decoration paint; stroke style comes from the helper's
            // own paint.
            helper.draw(c, itemView, paint);

            return true;
        }

        /**
         * Picks one of three modes. Summary mode shows one tile, the arrow, no bar, and centred
         * content. Zero or one device, or single type, shows centred tiles without a bar.
         * Otherwise the bar is shown and centering is removed. For example, two devices give two
         * tiles with a bar, and five devices give one summary tile.
         */
        private void initOrRefreshHolder(CmtyTpSelectDevData data) {
            int num = data.isOverMaxDevNum() ? 1 : data.getDevNum();
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mViewDevScroll
                    .getLayoutParams();
            mIvArrow.setVisibility(View.GONE);
            if (data.isOverMaxDevNum()) {
                mIvArrow.setVisibility(View.VISIBLE);
                mViewSelectContainer.setVisibility(View.GONE);
                params.addRule(RelativeLayout.CENTER_IN_PARENT);
            } else if (data.getDevNum() <= 1 || data.mSingleType) {
                mViewSelectContainer.setVisibility(View.GONE);
                params.addRule(RelativeLayout.CENTER_IN_PARENT);
            } else {
                mViewSelectContainer.setVisibility(View.VISIBLE);
                this.clearRules();
            }

            mAttachs = new DevSelectAttach[num];
            // 创建holder
            mLilDevContainer.removeAllViews();
            for (int i = 0; i < num; i++) {
                DevSelectAttach attach = new DevSelectAttach(mLilDevContainer);
                attach.setData(data, i);
                mAttachs[i] = attach;
            }
            // 设置监听
            initListener(data);
            // Sets the counter and bar state from the tiles' current selection, even when the bar
            // is hidden.
            refreshAllSelected();
        }

        private void initListener(CmtyTpSelectDevData data) {
            // The select-all listener is attached only when the bar is visible; otherwise any
            // earlier listener is cleared.
            mViewSelectContainer.setOnClickListener(data.getDevNum() > 1 && !data.mSingleType
                    ? getAllSelectListener() : null);
            for (DevSelectAttach attach : mAttachs) {
                attach.setOnClickListener(getCheckItemClickListener());
            }
        }

        private View.OnClickListener mAllSelectListener;

        /**
         * Created once per holder and reused across binds.
         */
        private View.OnClickListener getAllSelectListener() {
            if (mAllSelectListener == null) {
                mAllSelectListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // If every tile is selected, this clears them all; otherwise it selects
                        // them all. For example, with one of three selected, a tap selects all
                        // three and the title switches to the cancel text.
                        v.setSelected(!isAllSelected());
                        setAllState(v.isSelected());
                        refreshAllSelected();
                    }
                };
            }
            return mAllSelectListener;
        }

        private View.OnClickListener mCheckItemClickListener;

        private View.OnClickListener getCheckItemClickListener() {
            if (mCheckItemClickListener == null) {
                mCheckItemClickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CmtyTpSelectDevData data = getBindData();
                        // In summary mode every tap opens the picker with the current lists and
                        // this row's request code, so the result comes back to onActivityResult.
                        if (data != null && data.isOverMaxDevNum()) {
                            CmtyModDevSelectFragment.showThisPage(data.mFragment,
                                    data.getDevSelectList(), data.mSingleType, data.getRequestCode());
                            return;
                        }

                        // The tile is found through the tag set when it was inflated.
                        DevSelectAttach attach = (DevSelectAttach) v.getTag();
                        // Null bound data is treated as multi-select mode. In single mode every
                        // tile is cleared before the tapped one is selected; the bar is hidden
                        // there, so the counter is not refreshed.
                        if (data == null || !data.mSingleType) {
                            attach.reversState();
                            refreshAllSelected();
                        } else {
                            for (DevSelectAttach devSelectAttach : mAttachs) {
                                devSelectAttach.setSelected(false);
                            }
                            attach.setSelected(true);
                        }
                    }
                };
            }
            return mCheckItemClickListener;
        }

        /**
         * Returns true for an empty tile array.
         */
        private boolean isAllSelected() {
            for (DevSelectAttach attach : mAttachs) {
                if (!attach.isSelected()) {
                    return false;
                }
            }
            return true;
        }

        /**
         * Counts selected tiles. When all are selected, including the case of zero tiles, the
         * title becomes the cancel text and the bar is marked selected; otherwise the title offers
         * select-all. The counter is the count followed by the unit string.
         */
        private void refreshAllSelected() {
            int num = 0;
            for (DevSelectAttach attach : mAttachs) {
                num = attach.isSelected() ? num + 1 : num;
            }
            if (num == mAttachs.length) {
                mTvSelTitle.setText(R.string.bsvw_comm_cancel);
                mTvSelNum.setText(num + ThemeManager.getString(R.string.lnkg_modl_set_piece));
            } else {
                mTvSelTitle.setText(R.string.lnkg_modl_set_all_select);
                mTvSelNum.setText(num + ThemeManager.getString(R.string.lnkg_modl_set_piece));
            }
            mViewSelectContainer.setSelected(num == mAttachs.length);
        }

        private void setAllState(boolean isAllSelected) {
            if (mAttachs != null) {
                for (DevSelectAttach attach : mAttachs) {
                    attach.setSelected(isAllSelected);
                }
            }
        }
    }

    /**
     * Draws a line along the item's bottom edge with a V notch pointing down at its centre.
     */
    private static class DrawTriangleLineHelper {
        private Path mPath = new Path();
        private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private int mTriangleSz;

        public DrawTriangleLineHelper() {
            mPaint.setStyle(Paint.Style.STROKE);
            mTriangleSz = ThemeManager.getDimens(R.dimen.fmwk_dimen_14);
        }

        public void draw(Canvas c, View itemView, Paint paint) {
            int left = itemView.getLeft();
            int right = itemView.getRight();
            int bottom = itemView.getBottom();
            // Example: left 0, right 200 and notch size 14 give points (0,b), (86,b), (100,b+14),
            // (114,b) and (200,b).
            int centerX = left + (right - left) / 2;

            mPath.reset();
            mPath.moveTo(left, bottom);
            mPath.lineTo(centerX - mTriangleSz, bottom);
            mPath.lineTo(centerX, bottom + mTriangleSz);
            mPath.lineTo(centerX + mTriangleSz, bottom);
            mPath.lineTo(right, bottom);

            mPaint.setColor(paint.getColor());
            c.drawPath(mPath, mPaint);
        }
    }

    /**
     * One tile view per entry; its selection state is kept in the icon view's selected flag.
     */
    private static class DevSelectAttach {
        private View mRoot;
        private ImageView mIvIc;
        private TextView mTvTitle;
        private TextView mTvSn;
        private ImageView mIvCheck;
        private CmtyTpDevSelect mDevSelect;
        /**
         * False in summary mode; tile selection changes are then not written back to the entry.
         */
        private boolean mShowSn;

        /**
         * Inflated without attaching, then added explicitly; the tag lets the shared click
         * listener find this tile from the clicked view.
         */
        DevSelectAttach(ViewGroup container) {
            mRoot = LayoutInflater.from(container.getContext()).inflate(R.layout
                            .lnkg_item_tp_edit_dev_item, container, false);
            container.addView(mRoot);
            mRoot.setTag(this);

            mIvIc = (ImageView) mRoot.findViewById(R.id.cmty_iv_tp_item_ic);
            mTvTitle = (TextView) mRoot.findViewById(R.id.cmty_tv_tp_item_name);
            mTvSn = (TextView) mRoot.findViewById(R.id.cmty_tv_tp_item_desc);
            mIvCheck = (ImageView) mRoot.findViewById(R.id.cmty_iv_tp_item_select);
        }

        /**
         * Logs and leaves the tile empty when the position has no entry. In summary mode the tile
         * shows the first entry by device-type name, hides serial and checkbox, and is checked if
         * any entry or group entry is selected.
         */
        void setData(CmtyTpSelectDevData data, int pos) {
            if (data.mDevList == null || data.mDevList.size() <= pos) {
                Log.Fragment.e("CmtyTpSelectDevData.setData error idx=" + pos);
                return;
            }

            boolean isOverMaxDevNum = data.isOverMaxDevNum();
            setDevSelect(data.mDevList.get(pos), !isOverMaxDevNum);
            setDrawable(data.mImgPath);
            setStyle(isOverMaxDevNum);
            setSelected(isOverMaxDevNum ? data.hasSelectedDev() : data
                    .mDevList.get(pos).isSelected());
        }

        void setStyle(boolean isOverMax) {
            mTvSn.setVisibility(isOverMax ? View.GONE : View.VISIBLE);
            mIvCheck.setVisibility(isOverMax ? View.GONE : View.VISIBLE);
        }

        void setText(String text) {
            mTvTitle.setText(text == null ? "" : text);
            mTvSn.setText("");
        }

        void setText(String text, long sn) {
            mTvTitle.setText(text == null ? "" : text);
            // The serial is shown in brackets after formatting by formatLastSn.
            mTvSn.setText(String.format("[%s]", BsLogicUtils.Business.formatLastSn(sn)));
        }

        /**
         * If the entry has no device, the text is left unchanged. Summary tiles show the
         * device-type name resource; normal tiles show the device name and serial.
         */
        void setDevSelect(@NonNull CmtyTpDevSelect select, boolean showSn) {
            this.mDevSelect = select;
            this.mShowSn = showSn;
            BaseDev dev = mDevSelect.getDev();
            if (dev == null) {
                return;
            }

            if (showSn) {
                setText(UiUtils.Dev.getDevName(dev), select.getDevSn());
            } else {
                setText(ThemeManager.getString(dev.getNameRid()));
            }
        }

        void setDrawable(String path) {
            BitmapUtil.getInstance(mRoot.getContext()).display(mIvIc, path);
        }

        void setOnClickListener(View.OnClickListener l) {
            mRoot.setOnClickListener(l);
        }

        boolean isSelected() {
            return mIvIc.isSelected();
        }

        /**
         * Writes the new state into the entry and the template device only when the serial is
         * shown, so toggling the summary tile never changes the real selection.
         */
        void setSelected(boolean selected) {
            mIvIc.setSelected(selected);
            mIvCheck.setImageResource(selected ? R.drawable.bsvw_ic_center_selected : R
                    .drawable.bsvw_ic_center_unselected);
            if (mDevSelect != null && mShowSn) {
                mDevSelect.setSelect(selected);
                mDevSelect.putStatToModuleDev();
            }
        }

        void reversState() {
            setSelected(!isSelected());
        }
    }

}
