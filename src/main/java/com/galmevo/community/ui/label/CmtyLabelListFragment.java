/*
 * Lets the user choose which community labels a device belongs to, where the device is the serial
 * number passed in the launch bundle, and then save that binding. initDatas fetches the labels,
 * sorts them by descending id and pre-checks those that already contain the serial. refreshPageUi
 * turns them into checkable rows, and each row click toggles the label in the shared checked set,
 * updating that row's device count and the save button. Saving submits the checked set and shows a
 * loading dialog; kit events received between resume and pause then report the bind outcome or
 * trigger a reload. The add button opens the label creation page.
 */
package com.galmevo.community.ui.label;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.galmevo.base.api.UiShareData;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.BaseListFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.community.R;
import com.galmevo.community.api.CmntyApiFactory;
import com.galmevo.community.api.CmntyInterface;
import com.galmevo.community.data.ClibCmntyLabel;
import com.galmevo.community.event.CmntyEventMapper;
import com.galmevo.community.ui.label.data.CmtyLabelChoseItemData;
import com.galmevo.view.dialog.fragment.BaseDialogFragment;
import com.galmevo.view.dialog.fragment.DialogFactory;
import com.galmevo.view.dialog.fragment.MsgDialogFragment;
import com.galmevo.view.dialog.fragment.OnDefaultDialogListener;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.recyview.SimpleItemDecoration;
import com.galmevo.view.recyview.impl.IItemClickListener;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.event.KitEventHandler;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class CmtyLabelListFragment extends BaseListFragment implements IItemClickListener<BaseHolderData>, KitEventHandler {

    /**
     * Request code used when opening the creation page; onActivityResult here only defers to the
     * base class.
     */
    private static final int REQUEST_CODE_CREATE_LABEL = 0xfe;

    /**
     * Bundle key written by showThisPage and read back in initField, so both must use the same
     * key.
     */
    private static final String KEY_DEV_SN = "llf.k.dev_sn";

    private CmntyInterface mCmtyInterface;
    private MsgDialogFragment mDialogFragment;

    private Button mBtnSave;

    /**
     * Labels in display order; replaced on every data load.
     */
    private List<ClibCmntyLabel> mCmntyLabels;
    /**
     * Labels currently ticked, kept in step with each row's checked flag; it is cleared and
     * rebuilt on every load and drives both the save request and the save button state.
     */
    private Set<ClibCmntyLabel> mCheckedLabels = new HashSet<>();
    /**
     * Serial of the device being bound, read from the launch extras in initField.
     */
    private long mDevSn = 0;

    @Override
    protected void baseViewOnClickListerCallBack(View v) {
        super.baseViewOnClickListerCallBack(v);

        if(v == mBtnSave) {

            // The bind call takes a list, so the set is copied into one.
            List<ClibCmntyLabel> labelList = new ArrayList<>();
            labelList.addAll(mCheckedLabels);
            // A result of 0 only means the request was accepted; the real outcome arrives later as
            // a bind ok or bind fail kit event.
            int result = mCmtyInterface.bindDevToLable(mDevSn, labelList);
            if(result == 0) {
                showWaitDialog();
            }else {
                showAlert(ThemeManager.getString(R.string.bsvw_comm_fail));
            }
        }
    }

    @Override
    protected boolean initDatas() {
        // If the factory yields no interface, the one from an earlier load is kept.
        if (UiShareData.sApiFactory instanceof CmntyApiFactory) {
            CmntyInterface tmpCmtyInterface = ((CmntyApiFactory) UiShareData.sApiFactory).getCmntyInterface();
            if (tmpCmtyInterface != null) {
                mCmtyInterface = tmpCmtyInterface;
            }
        }

        if (mCmtyInterface != null) {
            // Clearing first means a reload discards any unsaved ticks and restores the ticks from
            // the stored labels.
            mCheckedLabels.clear();
            mCmntyLabels = mCmtyInterface.getLabels();
            if (!SysUtils.Arrays.isEmpty(mCmntyLabels)) {
                // 倒序排列
                Collections.sort(mCmntyLabels, new Comparator<ClibCmntyLabel>() {
                    @Override
                    public int compare(ClibCmntyLabel o1, ClibCmntyLabel o2) {
                        // Descending by id, e.g. ids 3, 7, 5 are shown as 7, 5, 3.
                        return o2.getId() - o1.getId();
                    }
                });

                for (ClibCmntyLabel cmntyLabel : mCmntyLabels) {
                    // Labels that already hold this device start out checked.
                    if (cmntyLabel.containSn(mDevSn)) {
                        mCheckedLabels.add(cmntyLabel);
                    }
                }
            }
        }

        // A false return makes refreshPageUi(true) stop before redrawing.
        return mCmtyInterface != null;
    }

    @Override
    protected void initField() {
        mDevSn = mExtra.getLong(KEY_DEV_SN);

        mCtrlBarHelper.setTitle(ThemeManager.getString(R.string.cmty_label_edit_title));
        // The add button reuses the empty view click path, so both open the creation page.
        mCtrlBarHelper.addRightButton(R.drawable.bsvw_comm_add, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onEmptyViewClick();
            }
        });
    }

    @Override
    protected void initView() {
        super.initView();

        mBtnSave = (Button) findViewById(R.id.btn_label_sure);
        setOnClickListener(mBtnSave);

        SimpleItemDecoration decoration = new SimpleItemDecoration(getContext());
        decoration.setLineColor(ThemeManager.getColor(R.color.comm_black_20));
        setItemDecoration(decoration);

        setEmptyListText(ThemeManager.getString(R.string.cmty_label_no_custom_label));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCompatPause() {
        super.onCompatPause();

        ShareData.sKitEventDispatcher.unRegisterEvent(this);
    }

    @Override
    public void onCompatResume() {
        super.onCompatResume();

        // Registered only while visible; onCompatPause unregisters, so a paused page gets no
        // events.
        ShareData.sKitEventDispatcher.registerEvent(this, 0, 500, 699);
    }

    @Override
    protected void onEmptyViewClick() {
        super.onEmptyViewClick();

        CmtyLabelModifyFragment.showThisPage(this, REQUEST_CODE_CREATE_LABEL);
    }

    @Override
    protected void setContent() {
        setContentView(R.layout.cmty_fragment_label_list);
    }

    @Override
    public void onItemClick(View v, BaseHolderData item) {
        // Other holder types are ignored.
        if (item instanceof CmtyLabelChoseItemData) {
            CmtyLabelChoseItemData data = (CmtyLabelChoseItemData) item;
            // The set drives saving and the checked flag drives the row, so both are flipped
            // together.
            if (data.checked) {
                mCheckedLabels.remove(data.cmntyLabel);
            } else {
                mCheckedLabels.add(data.cmntyLabel);
            }

            data.checked = !data.checked;
            data.desc = getLabelDesc(data.checked, data.cmntyLabel);
            data.notifyDataChanged();

            refreshBtnSaveState();
        }
    }

    /**
     * Returns the device count the label would have after saving: the stored count plus one if
     * checking adds this device, minus one if unchecking removes it. E.g. stored serials [11, 22]
     * with mDevSn 33 give 3 when checked and 2 when unchecked; with mDevSn 22, unchecking gives 1.
     */
    private String getLabelDesc(boolean checked, ClibCmntyLabel cmntyLabel) {
        int updateLabelSize;
        List<Long> labelSns = cmntyLabel.getDevsSn();
        updateLabelSize = labelSns.size();

        if (checked) {
            if (!labelSns.contains(mDevSn)) {
                updateLabelSize++;
            }
        } else {
            if (labelSns.contains(mDevSn)) {
                updateLabelSize--;
            }
        }
        return SysUtils.Text.format(ThemeManager.getString(R.string.cmty_label_format_nums), updateLabelSize);
    }

    @Override
    public void onKitEventReceived(int eventId, int ecode, int serial) {
        UiUtils.Dev.logKitEvent(this, eventId, ecode, serial);

        switch (eventId) {
            // While the loading dialog is up a bind is pending, so the reload is skipped to keep
            // the user's ticks on screen.
            case CmntyEventMapper.CME_CMNTY_INFO_NOTIFY:
                // 如果不存在遮罩，拉取数据，并且刷新界面
                if (mDialogFragment == null) {
                    refreshPageUi(true);
                }
                break;
            // On success the page closes.
            case CmntyEventMapper.CME_CMNTY_LABEL_BIND_OK:
                showAlert(ThemeManager.getString(R.string.cmty_label_bind_success));
                dismissDialog();
                finish();
                break;
            case CmntyEventMapper.CME_CMNTY_LABEL_BIND_FAIL:
                showAlert(ThemeManager.getString(R.string.cmty_label_bind_fail));
                // On failure the labels are reloaded so the ticks return to their stored state.
                refreshPageUi(true);
                dismissDialog();
                break;
            default:
                break;
        }
    }

    @Override
    public void refreshPageUi() {
        super.refreshPageUi();

        List<BaseHolderData> datas = new ArrayList<>();

        // 选项列表
        if (!SysUtils.Arrays.isEmpty(mCmntyLabels)) {
            for (ClibCmntyLabel cmntyLabel : mCmntyLabels) {
                CmtyLabelChoseItemData item = new CmtyLabelChoseItemData();
                item.mItemClickListener = this;
                item.title = cmntyLabel.getName();
                boolean checked = mCheckedLabels.contains(cmntyLabel);
                item.checked = checked;
                item.desc = getLabelDesc(checked, cmntyLabel);
                item.cmntyLabel = cmntyLabel;
                datas.add(item);
            }
        }

        // 列表数据，内部有判空
        updateListDatas(datas);
    }

    @Override
    protected void refreshPageUi(boolean loadData) {
        if (loadData) {
            // The refresh is dropped when no community interface is available.
            if (!initDatas()) return;
        }
        super.refreshPageUi(loadData);
    }

    @Override
    protected void updateListDatas(List<? extends BaseHolderData> datas) {
        super.updateListDatas(datas);
        // With no rows the save button is hidden; otherwise it is shown and enabled only if
        // something is checked.
        if (SysUtils.Arrays.isEmpty(datas)) {
            mBtnSave.setVisibility(View.GONE);
        } else {
            mBtnSave.setVisibility(View.VISIBLE);
            refreshBtnSaveState();
        }
    }

    private void refreshBtnSaveState() {
        // Saving needs at least one checked label.
        mBtnSave.setEnabled(!mCheckedLabels.isEmpty());
    }

    /**
     *  跳转到标签列表
     * @param context fragment
     */
    public static void showThisPage(BaseFragment context, long devSn) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("bf.k.st", true);

        bundle.putLong(KEY_DEV_SN, devSn);

        SimpleActivity.startFragment(context.getContext(),
                CmtyLabelListFragment.class, bundle);
    }

    /********************************* Dialog *******************************/
    private void showWaitDialog() {
        // 先移除之前的旧dioload
        if (mDialogFragment != null) {
            // Any earlier dialog is dismissed so only one is referenced; a non-null
            // mDialogFragment also suppresses info-notify reloads.
            dismissDialog();
        }

        // 弹出遮罩，加载数据
        String mesg = ThemeManager.getString(R.string.cmty_label_edit_loading_tip);
        mDialogFragment = DialogFactory.buildLoadingDialog(mesg, new OnDefaultDialogListener() {
            @Override
            public void onDismiss(BaseDialogFragment dialog, boolean timeout) {
                super.onDismiss(dialog, timeout);
            }
        });
        mDialogFragment.setViewHzMode(false);
        mDialogFragment.show(this);
    }

    /**
     * Clearing the reference lets info notifications refresh the list again.
     */
    private void dismissDialog() {
        // 取消遮罩
        if (mDialogFragment != null) {
            mDialogFragment.dismiss();
            mDialogFragment = null;
        }
    }
    /********************************* Dialog *******************************/

}
