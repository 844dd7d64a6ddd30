/*
 * Lets the user pick which devices belong to a community label, either creating a new label (id 0)
 * or editing an existing one. initField reads the label id and name from the arguments and wires
 * the complete button, and initDatas relies on those two fields to collect eligible devices, find
 * or create the label, and seed mSelectedSns from its stored serials. refreshPageUi turns the
 * branched device list into group rows, some with child rows, and checks them from mSelectedSns.
 * The check and click listeners keep each group's state and "(n / m)" counter in step with its
 * children. On complete, the checked serials go into the label and are sent as an add or edit; if
 * the request is accepted, a loading dialog waits for a success or failure kit event.
 */
package com.galmevo.community.ui.label;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.SpannableStringBuilder;
import android.view.View;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.BranchDev;
import com.galmevo.base.api.Slave;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.BaseListFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.community.LabelBranchStrategy;
import com.galmevo.community.R;
import com.galmevo.community.api.CmntyApiFactory;
import com.galmevo.community.api.CmntyInterface;
import com.galmevo.community.data.ClibCmntyLabel;
import com.galmevo.community.event.CmntyEventMapper;
import com.galmevo.community.ui.data.CmtyDevSeltChildData;
import com.galmevo.community.ui.data.CmtyDevSeltGroupData;
import com.galmevo.view.dialog.fragment.BaseDialogFragment;
import com.galmevo.view.dialog.fragment.DialogFactory;
import com.galmevo.view.dialog.fragment.MsgDialogFragment;
import com.galmevo.view.dialog.fragment.OnDefaultDialogListener;
import com.galmevo.view.recyview.BaseGroupHolderData;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.recyview.SimpleAdapterHelper;
import com.galmevo.view.recyview.SimpleItemDecoration;
import com.galmevo.view.recyview.impl.CheckState;
import com.galmevo.view.recyview.impl.ICheckListener;
import com.galmevo.view.recyview.impl.ICheckStateSet;
import com.galmevo.view.recyview.impl.IGroupClickListener;
import com.galmevo.view.recyview.impl.IItemClickListener;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.event.KitEventHandler;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class CmtyLabelDevSelectFragment extends BaseListFragment implements KitEventHandler {

    /**
     * Bundle key for the label id; written by showThisPage and read in initField.
     */
    private static final String KEY_LABEL_ID = "lbf.k.label_id";

    /**
     * Bundle key for the label name; the name read here replaces the stored label name in
     * initDatas.
     */
    private static final String KEY_LABEL_NAME = "lbf.k.label_name";

    /**
     * Set in initDatas only when the global api factory is a CmntyApiFactory; if it stays null,
     * initDatas returns false.
     */
    private CmntyInterface mCmntyInterface;
    // 标签ID, 非0表示编辑已有标签, 如果=0表示添加新标签
    private int mLabelId;
    // 标签名称
    private String mLabelName;
    // 当前编辑的标签
    private ClibCmntyLabel mLabelItem;
    // 数据源
    private List<CmtyDevSeltGroupData> mDataSource = new ArrayList<>();
    // 可选的设备列表
    private List<BaseDev> mLabelDevs = new ArrayList<>();
    // 当前已选设备列表
    private Set<Long> mSelectedSns = new HashSet<>();

    /**
     * Scans getLabels() for the first entry whose id equals mLabelId; returns null for an empty
     * list, no match or a failed clone, and a null result makes initDatas return false.
     */
    private ClibCmntyLabel findCmtyLabelItem() {
        List<ClibCmntyLabel> allLabels = mCmntyInterface.getLabels();
        if (SysUtils.Arrays.isEmpty(allLabels)) {
            return null;
        } else {
            for (ClibCmntyLabel cmntyLabel : allLabels) {
                if (cmntyLabel.getId() == mLabelId) {
                    // A copy: the listed label keeps its stored name and devices until the family
                    // answers.
                    try {
                        return cmntyLabel.clone();
                    } catch (CloneNotSupportedException e) {
                        return null;
                    }
                }
            }
            return null;
        }
    }

    /**
     * 获取所有选中的设备SN列表
     * @return 所有选中的设备SN列表
     */
    @NonNull
    private long[] getAllSelectedSns() {
        // A set, so a serial checked in more than one row is submitted only once.
        Set<Long> set = new HashSet<>();
        for (BaseHolderData data : mDataSource) {
            if (data instanceof CmtyDevSeltGroupData) {
                CmtyDevSeltGroupData groupData = (CmtyDevSeltGroupData) data;
                // A childless group stands for one device, so its own state counts; for a group
                // with children only the children count, e.g. 3 children with 2 checked add 2
                // serials whatever the group state.
                if (groupData.isChildEmpty()) {
                    if (groupData.getChecked() == CheckState.ALL_CHECKED) {
                        set.add(groupData.devSn);
                    }
                } else {
                    for (BaseHolderData holderData : groupData.getChildList()) {
                        if (holderData instanceof CmtyDevSeltChildData) {
                            CmtyDevSeltChildData childData = (CmtyDevSeltChildData) holderData;
                            if (childData.getChecked() == CheckState.ALL_CHECKED) {
                                set.add(childData.devSn);
                            }
                        }
                    }
                }
            }
        }
        return SysUtils.Arrays.toLongArray(set);
    }

    /**
     * 获取选中的设备数量
     * @param data 设备列表
     * @return 设备数量
     */
    private int getSelectedNum(@NonNull List<BaseHolderData> data) {
        // Counts only CmtyDevSeltChildData rows in ALL_CHECKED; other row types are skipped and an
        // empty list gives 0.
        int num = 0;
        for (BaseHolderData holderData : data) {
            if (holderData instanceof CmtyDevSeltChildData) {
                CmtyDevSeltChildData childData = (CmtyDevSeltChildData) holderData;
                if (childData.getChecked() == CheckState.ALL_CHECKED) {
                    num++;
                }
            }
        }
        return num;
    }

    /**
     * 处理每个分组子项的最后子项
     * @param data 数据源
     */
    private void handleLastGroupItem(@NonNull List<CmtyDevSeltGroupData> data) {
        // Marks the last child in the current order, so it must run after sorting; children are
        // rebuilt on each refresh, so older flags do not carry over.
        for (CmtyDevSeltGroupData groupData : data) {
            if (!groupData.isChildEmpty()) {
                List<BaseHolderData> list = groupData.getChildList();
                BaseHolderData holderData = list.get(list.size() - 1);
                if (holderData instanceof CmtyDevSeltChildData) {
                    // 最后子项
                    ((CmtyDevSeltChildData) holderData).groupLastItem = true;
                }
            }
        }
    }

    /**
     * 解析已选设备数量描述信息
     * @param num 已选数量
     * @param maxNum 总数
     * @return 描述信息
     */
    private String parseSelectNumDesc(int num, int maxNum) {
        // E.g. num 2 and maxNum 5 give "(2 / 5)".
        return SysUtils.Text.format("(%d / %d)", num, maxNum);
    }

    /**
     * Runs after a child's state changes and recomputes the parent found through extraObj: 0
     * checked gives ALL_UNCHECKED, all checked gives ALL_CHECKED, otherwise HAS_CHECKED; e.g. 2 of
     * 3 checked gives HAS_CHECKED and "(2 / 3)".
     */
    private ICheckListener mChildCheckListener = new ICheckListener() {
        @Override
        public void onChecked(@NonNull ICheckStateSet item) {
            if (item instanceof CmtyDevSeltChildData) {
                CmtyDevSeltChildData childData = (CmtyDevSeltChildData) item;
                childData.notifyDataChanged();
                if (childData.extraObj instanceof CmtyDevSeltGroupData) {
                    CmtyDevSeltGroupData groupData = (CmtyDevSeltGroupData) childData.extraObj;
                    if (!groupData.isChildEmpty()) {
                        int num = getSelectedNum(groupData.getChildList());
                        groupData.setChecked(num == 0 ? CheckState.ALL_UNCHECKED
                                : (num == groupData.getChildCount() ? CheckState.ALL_CHECKED : CheckState.HAS_CHECKED));
                        groupData.select = parseSelectNumDesc(num, groupData.getChildCount());
                        groupData.notifyDataChanged();
                    }
                }
            }
        }
    };

    /**
     * A tap on a child row flips it between ALL_CHECKED and ALL_UNCHECKED, then calls the child
     * check listener directly so the parent's state and counter follow.
     */
    private IItemClickListener<BaseHolderData> mChildClickListener = new IItemClickListener<BaseHolderData>() {
        @Override
        public void onItemClick(View view, BaseHolderData holderData) {
            if (holderData instanceof CmtyDevSeltChildData) {
                CmtyDevSeltChildData childData = (CmtyDevSeltChildData) holderData;
                childData.setChecked(childData.getChecked() == CheckState.ALL_CHECKED ?
                        CheckState.ALL_UNCHECKED : CheckState.ALL_CHECKED);
                mChildCheckListener.onChecked(childData);
            }
        }
    };

    /**
     * Runs after a group's own state changes; the counter shows all children when the group is
     * ALL_CHECKED and 0 otherwise, e.g. 4 children give "(4 / 4)" or "(0 / 4)", and then every
     * child row is redrawn.
     */
    private ICheckListener mGroupCheckListener = new ICheckListener() {
        @Override
        public void onChecked(@NonNull ICheckStateSet item) {
            if (item instanceof CmtyDevSeltGroupData) {
                CmtyDevSeltGroupData groupData = (CmtyDevSeltGroupData) item;
                if (!groupData.isChildEmpty()) {
                    int num = groupData.getChecked() == CheckState.ALL_CHECKED ? groupData.getChildCount() : 0;
                    groupData.select = parseSelectNumDesc(num, groupData.getChildCount());
                }
                for (BaseHolderData holderData : groupData.getChildList()) {
                    holderData.notifyDataChanged();
                }
                groupData.notifyDataChanged();
            }
        }
    };

    /**
     * A tap toggles only childless groups, which stand for a single device; tapping a group with
     * children changes nothing here.
     */
    private IGroupClickListener<BaseGroupHolderData> mGroupClickListener = new IGroupClickListener<BaseGroupHolderData>() {
        @Override
        public void onGroupItemClick(View view, BaseGroupHolderData groupHolderData) {
            if (groupHolderData instanceof CmtyDevSeltGroupData) {
                CmtyDevSeltGroupData groupData = (CmtyDevSeltGroupData) groupHolderData;
                if (groupData.isChildEmpty()) {
                    groupData.setChecked(groupData.getChecked() == CheckState.ALL_CHECKED ?
                            CheckState.ALL_UNCHECKED : CheckState.ALL_CHECKED);
                    groupData.notifyDataChanged();
                }
            }
        }
    };

    /**
     * Non-null only from showWaitDialog until dismissDialog; onBackPressed and onCompatResume use
     * it to tell whether an add or edit result is still awaited.
     */
    private MsgDialogFragment mDialogFragment;

    /**
     * Opens this page in SimpleActivity for a result with request code 0; pass labelId 0 to create
     * a label, or an existing id to edit it.
     */
    public static void showThisPage(BaseFragment fragment, int labelId, String labelName) {
        Bundle args = new Bundle();
        args.putBoolean("bf.k.st", true);
        args.putInt(KEY_LABEL_ID, labelId);
        args.putString(KEY_LABEL_NAME, labelName);
        SimpleActivity.startFragmentForResult(fragment, CmtyLabelDevSelectFragment.class, args, 0);
    }

    /**
     * 显示等待对话框
     */
    private void showWaitDialog() {
        // An earlier dialog is dismissed first so that its event registration is dropped and only
        // one dialog is shown.
        if (mDialogFragment != null) {
            dismissDialog();
        }
        final int titleId = mLabelId == 0 ? R.string.cmty_label_create_loading_tip : R.string.cmty_label_edit_loading_tip;
        mDialogFragment = DialogFactory.buildLoadingDialog(ThemeManager.getString(titleId),
                new OnDefaultDialogListener() {
                    @Override
                    public void onDismiss(BaseDialogFragment dialog, boolean okBtnOnClicked) {
                        super.onDismiss(dialog, okBtnOnClicked);
                        // Dismissing the dialog by any path also unregisters this handler from the
                        // kit event dispatcher.
                        ShareData.sKitEventDispatcher.unRegisterEvent(CmtyLabelDevSelectFragment.this);
                    }
                });
        mDialogFragment.setViewHzMode(false);
        // This extra registration exists only while the dialog does; onCompatResume repeats it
        // after a pause, because onCompatPause unregisters this handler.
        ShareData.sKitEventDispatcher.registerEvent(this, 0, 500, 699);
        mDialogFragment.show(this);
    }

    /**
     * 消失等待对话框
     */
    public void dismissDialog() {
        // Does nothing when no dialog is showing.
        if (mDialogFragment != null) {
            mDialogFragment.dismiss();
            ShareData.sKitEventDispatcher.unRegisterEvent(this);
            mDialogFragment = null;
        }
    }

    @Override
    protected boolean initDatas() {
        // With any other factory type mCmntyInterface stays null and this method returns false.
        if (UiShareData.sApiFactory instanceof CmntyApiFactory) {
            mCmntyInterface = ((CmntyApiFactory) UiShareData.sApiFactory).getCmntyInterface();
        }

        List<BaseDev> allDevs = new ArrayList<>();
        // 获取所有设备
        List<BaseDev> dataDevs = UiShareData.sApiFactory.getDevs();
        if (!SysUtils.Arrays.isEmpty(dataDevs)) {
            for (BaseDev dev : dataDevs) {
                // Only non-virtual, authorized devices are offered, and slaves that are unbound or
                // still binding are skipped as well.
                if (!dev.isVirtualDev() && dev.isAuthorized()) {
                    // 需要去除一些特殊的设备
                    if (dev instanceof Slave) {
                        Slave s = (Slave) dev;
                        if (s.isUnBound() || s.isBinding()) {
                            // 未绑定或绑定中的设备
                            continue;
                        }
                    }
                    allDevs.add(dev);
                }
            }
        }

        // 找到对应的标签
        if (mLabelId == 0 || mCmntyInterface == null) {
            // 新增标签
            mLabelItem = new ClibCmntyLabel();
        } else {
            // 编辑标签
            mLabelItem = findCmtyLabelItem();
        }
        if (mLabelItem != null) {
            mLabelItem.setName(mLabelName);
            // 当前已选择的设备
            mSelectedSns.addAll(mLabelItem.getDevsSn());
        }

        // 可选的设备
        mLabelDevs.clear();
        // Each entry returned here becomes one group row; BranchDev entries get child rows in
        // refreshPageUi.
        mLabelDevs.addAll(UiShareData.sApiFactory.branchDevs(allDevs, new LabelBranchStrategy()));

        // 数据读取成功
        return mLabelItem != null && mCmntyInterface != null;
    }

    @Override
    protected void initField() {
        // 解析参数
        mLabelId = mExtra.getInt(KEY_LABEL_ID);
        mLabelName = mExtra.getString(KEY_LABEL_NAME);

        final int titleId = mLabelId == 0 ? R.string.cmty_label_add_title : R.string.cmty_label_edit_title;
        mCtrlBarHelper.setTitle(ThemeManager.getString(titleId));
        // Reads the selection from the rows, stores it in the label, then adds the label when its
        // own id is 0 and edits it otherwise.
        mCtrlBarHelper.addRightTextButton(R.string.common_complete, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                long[] selectedSns = getAllSelectedSns();
                mLabelItem.setSns(selectedSns);
                int res;
                if (mLabelItem.getId() == 0) {
                    res = mCmntyInterface.addLabel(mLabelItem);
                } else {
                    res = mCmntyInterface.editLabel(mLabelItem);
                }
                // A zero return means the request was accepted and the outcome arrives later as a
                // kit event, so a loading dialog waits; any other value shows a failure alert and
                // the page stays open.
                if (res == 0) {
                    showWaitDialog();
                } else {
                    showAlert(ThemeManager.getString(R.string.bsvw_comm_fail));
                }
            }
        });
    }

    @Override
    protected void initView() {
        super.initView();
        // An expandable adapter, so groups built from a BranchDev can show their child rows.
        setAdapter(SimpleAdapterHelper.recyclerExpandableAdapter());
        setItemDecoration(new SimpleItemDecoration(getContext()));
        setEmptyListText(ThemeManager.getString(R.string.cmty_label_no_dev_support));
    }

    @Override
    public boolean onBackPressed() {
        // While a result is awaited, back only dismisses the dialog and returns false; otherwise
        // result 0 is set before the page leaves.
        if (mDialogFragment != null) {
            dismissDialog();
            return false;
        }
        setResult(0, null);
        return super.onBackPressed();
    }

    @Override
    public void onCompatPause() {
        super.onCompatPause();
        // Removes this handler's registration on pause; onCompatResume registers it again.
        ShareData.sKitEventDispatcher.unRegisterEvent(this);
    }

    @Override
    public void onCompatResume() {
        super.onCompatResume();
        // The base range is always registered; the range used by the wait dialog is added again
        // only if the dialog still exists.
        ShareData.sKitEventDispatcher.registerEvent(this, 0, 0, 99);
        if (mDialogFragment != null) {
            ShareData.sKitEventDispatcher.registerEvent(this, 0, 500, 699);
        }
    }

    @Override
    public void onKitEventReceived(int eventId, int errCode, int pushSrc) {
        UiUtils.Dev.logKitEvent(this, eventId, errCode, pushSrc);
        // Success shows an alert, closes the dialog, sets result -1 and finishes; failure shows an
        // alert and closes the dialog, so the user can retry with the same selection. The create
        // or edit wording depends on mLabelId.
        switch (eventId) {
            // 标签设置成功
            case CmntyEventMapper.CME_CMNTY_LABEL_ADD_OK:
                final int successId = mLabelId == 0 ? R.string.cmty_label_create_success : R.string.cmty_label_edit_success;
                showAlert(ThemeManager.getString(successId));
                dismissDialog();
                setResult(-1, null);
                finish();
                break;
            // 标签设置失败
            case CmntyEventMapper.CME_CMNTY_LABEL_ADD_FAIL:
                final int failId = mLabelId == 0 ? R.string.cmty_label_create_fail : R.string.cmty_label_edit_fail;
                showAlert(ThemeManager.getString(failId));
                dismissDialog();
                break;

            default:
                break;
        }
    }

    @Override
    public void refreshPageUi() {
        super.refreshPageUi();
        // Every row is rebuilt from mLabelDevs and mSelectedSns, so check states toggled in the
        // old rows are replaced by the initial selection.
        mDataSource.clear();
        for (BaseDev dev : mLabelDevs) {
            CmtyDevSeltGroupData groupData = new CmtyDevSeltGroupData();
            boolean isBranch = false;
            // Branch groups leave devSn unset; only single-device groups carry a serial, which
            // getAllSelectedSns reads when the group has no children.
            if (dev instanceof BranchDev) {
                isBranch = true;
            } else {
                groupData.devSn = dev.getSn();
            }
            groupData.iconRid = dev.getIconRid();
            groupData.title = ThemeManager.getString(dev.getNameRid());
            groupData.online = dev.isOnline();

            if (isBranch) {
                // 是分组
                BranchDev branchDev = (BranchDev) dev;
                groupData.iconColor = mMainColor;
                groupData.desc = new SpannableStringBuilder(branchDev.getGroupDesc(getContext()));

                // num counts down the unselected children: it starts at maxNum and drops once per
                // selected child, so maxNum - num is the selected count; e.g. 5 children with 2
                // selected leave num at 3, giving "(2 / 5)" and HAS_CHECKED.
                int num = 0;
                int maxNum = 0;

                // 分组数据
                List<? extends BaseDev> devs = branchDev.getDevList();
                // A branch with an empty device list gets no children, no counter and no check
                // state set here.
                if (!SysUtils.Arrays.isEmpty(devs)) {
                    maxNum = devs.size();
                    num = maxNum;

                    for (BaseDev baseDev : devs) {
                        CmtyDevSeltChildData childData = new CmtyDevSeltChildData();
                        childData.devSn = baseDev.getSn();
                        childData.iconRid = baseDev.getIconRid();
                        childData.online = baseDev.isOnline();
                        if (mSelectedSns.contains(baseDev.getSn())) {
                            childData.setChecked(CheckState.ALL_CHECKED);
                            num--;
                        } else {
                            childData.setChecked(CheckState.ALL_UNCHECKED);
                        }
                        childData.iconColor = ThemeManager.getColor(baseDev.getIconColorRid());
                        childData.title = UiUtils.Dev.getDevShowName(baseDev);
                        childData.desc = baseDev.getLabelDesc(getContext());
                        childData.mItemClickListener = mChildClickListener;
                        childData.setCheckListener(mChildCheckListener);
                        // Back-link from the child to its group, used by mChildCheckListener to
                        // update the group.
                        childData.extraObj = groupData;

                        groupData.addChildList(childData);
                    }

                    groupData.select = parseSelectNumDesc(maxNum - num, maxNum);

                    CheckState newState;
                    if (num <= 0) {
                        // 子项都被选中了, 分组需要选中
                        newState = CheckState.ALL_CHECKED;
                    } else if (num < maxNum) {
                        // 有部分子项被选中了, 分组需要半选
                        newState = CheckState.HAS_CHECKED;
                    } else {
                        // 都没有选中, 分组不选中
                        newState = CheckState.ALL_UNCHECKED;
                    }
                    groupData.setChecked(newState);
                }
            } else {
                groupData.iconColor = ThemeManager.getColor(dev.getIconColorRid());
                // 是否被选中
                groupData.setChecked(mSelectedSns.contains(dev.getSn()) ? CheckState.ALL_CHECKED
                        : CheckState.ALL_UNCHECKED);
                groupData.desc = dev.getLabelDesc(getContext());
                groupData.select = null;    // 不需要显示设备数量
            }
            groupData.mGroupClickListener = mGroupClickListener;
            groupData.setCheckListener(mGroupCheckListener);
            // Groups start collapsed after each rebuild.
            groupData.setExpanded(false);

            mDataSource.add(groupData);
        }

        // 排序
        CmtyLabelHelper.sortLabelDevSeltGroup(mDataSource);
        // 处理每个分组的最后一项
        handleLastGroupItem(mDataSource);

        updateListDatas(mDataSource);
    }
}
