/*
 * Lets the user pick one other curtain to pair with the current one. initDatas loads the current
 * device and its bindable candidates, and preselects any partner that is already bound.
 * refreshPageUi rebuilds a single-choice list from those candidates, and check callbacks change
 * the selection and refresh it. The complete button sends bind commands to both devices and closes
 * the page only if both succeed. Comparing mBindHandle with mBoundHandle stops the same partner
 * from being bound again.
 */
package com.galmevo.curtain.ui;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.BaseListFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.curtain.CurtainDevUtils;
import com.galmevo.curtain.R;
import com.galmevo.curtain.data.ClibCurtain;
import com.galmevo.curtain.dev.CurtainDev;
import com.galmevo.curtain.ui.data.BindDevData;
import com.galmevo.view.dialog.toast.AlertToast;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.recyview.SimpleItemDecoration;
import com.galmevo.view.recyview.impl.CheckState;
import com.galmevo.view.recyview.impl.ICheckListener;
import com.galmevo.view.recyview.impl.ICheckStateSet;
import com.galmevo.view.recyview.impl.IItemClickListener;
import com.galmevo.wukit.permission.PermissionLevel;
import com.galmevo.wukit.permission.PermissionManager;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.ArrayList;
import java.util.List;

public class CurtainBindDevFragment extends BaseListFragment implements ICheckListener, IItemClickListener {
    /**
     * Key under which each row keeps its device object, which onChecked and onItemClick read back.
     */
    private static final String KEY_DEV = "cbdf.k.dev";

    private List<BaseHolderData> mListData;
    private List<BaseDev> mBindableDevs;
    private CurtainDev mCurDev;
    private ClibCurtain mCurtain;
    /** 已绑定的设备句柄 */
    private int mBoundHandle;
    /** 选择的绑定设备句柄 */
    private int mBindHandle;
    /**
     * Selected partner device; null means nothing is chosen, and bindDev then refuses to proceed.
     */
    private CurtainDev mBindDev;

    @Override
    protected boolean initDatas() {
        BaseDev baseDev = getBaseDev();
        if (!(baseDev instanceof CurtainDev)) {
            // 不合法
            return false;
        }
        mCurDev = (CurtainDev) baseDev;
        mCurtain = mCurDev.getCurtainData();

        if (mCurtain != null) {
            mBindableDevs = CurtainDevUtils.findAllBindableDev(mHandle, mCurtain.mType);
            // Without any candidate, a tip is shown and initialisation reports failure.
            if (SysUtils.Arrays.isEmpty(mBindableDevs)) {
                AlertToast.showShortAlertCenter(this, ThemeManager.getString(R.string.crtn_no_bindable_dev_tip));
                return false;
            }

            // 判断是否已经绑定
            BaseDev bindDev = CurtainDevUtils.findBindDev(mHandle, mCurtain.mMagic, mCurtain.mType);
            if (bindDev != null) {
                mBoundHandle = bindDev.getHandle();
                mBindHandle = mBoundHandle;
                mBindDev = (CurtainDev) bindDev;
            }
        }

        return mCurtain != null;
    }

    @Override
    protected void initField() {

    }

    @Override
    protected void initView() {
        super.initView();

        mCtrlBarHelper.setTitle(ThemeManager.getString(R.string.crtn_page_bind_dev));
        mCtrlBarHelper.addRightTextButton(R.string.common_complete, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bindDev();
            }
        });

        setItemDecoration(new SimpleItemDecoration(getContext()));
    }

    private void bindDev() {
        if (!PermissionManager.checkPermission(PermissionLevel.ADMIN)) {
            return;
        }

        // Unchecking a row clears mBindDev, so this also catches a selection that was removed.
        if (mBindDev == null) {
            AlertToast.showShortAlert(this, ThemeManager.getString(R.string.crtn_sel_bind_dev_tip));
            return;
        }

        // When nothing was bound, mBoundHandle stays 0. A real selection then differs and passes
        // this check, while re-picking the existing partner is refused.
        if (mBindHandle == mBoundHandle) {
            AlertToast.showShortAlertCenter(this, ThemeManager.getString(R.string.crtn_bind_dev_repeat));
            return;
        }

        // 增加新绑定
        int magic = CurtainDevUtils.getMagicNumber(((BaseDev) mCurDev).getSn());
        int one = mCurtain.isCurtain() ? 1 : 0;
        int errCode0 = mBindDev.curtainBind(magic, (byte) one, mCurtain.mType);
        int errCode1 = mCurDev.curtainBind(magic, mCurtain.mIndex, mCurtain.mType);

        if (errCode0 == 0 && errCode1 == 0) {
            finish();
        } else {
            AlertToast.showAlert(this, ThemeManager.getString(R.string.bsvw_comm_fail));
        }
    }

    @Override
    public void refreshPageUi() {
        super.refreshPageUi();

        prepareListData();
        updateListDatas(mListData);
    }

    private void prepareListData() {
        // The list object is reused and cleared, so each refresh rebuilds every row from
        // mBindableDevs, which initDatas has already filled.
        if (mListData == null) {
            mListData = new ArrayList<>();
        } else {
            mListData.clear();
        }

        for (BaseDev dev : mBindableDevs) {
            int handle = dev.getHandle();
            BindDevData data = new BindDevData();
            data.putExtra(KEY_DEV, dev);
            data.mHandle = handle;
            data.mTitle = UiUtils.Dev.getDevShowName(dev);

            ClibCurtain curtain = ((CurtainDev) dev).getCurtainData();
            // The right-hand description appears only for candidates whose curtain data exists but
            // fails isTypeDataValid.
            data.mShowRightDesc = curtain != null && !curtain.isTypeDataValid();

            // 单选
            data.setChecked(handle == mBindHandle ? CheckState.ALL_CHECKED : CheckState.ALL_UNCHECKED);
            data.setTryListener(this);
            data.setCheckListener(this);
            mListData.add(data);
        }
    }



    @Override
    public void onChecked(@NonNull ICheckStateSet dataSet) {
        if (!(dataSet instanceof BindDevData)) {
            return;
        }

        BindDevData itemData = (BindDevData) dataSet;
        // Checking a row makes it the partner, and unchecking any row clears the selection. The
        // refresh then redraws every row against the new handle.
        if (dataSet.getChecked() == CheckState.ALL_CHECKED) {
            // 选择为关联设备
            Object obj = itemData.getExtra(KEY_DEV);
            if (obj instanceof CurtainDev) {
                mBindDev = (CurtainDev) obj;
                mBindHandle = itemData.mHandle;
            }
        } else {
            mBindHandle = 0;
            mBindDev = null;
        }

        refreshPageUi();
    }

    @Override
    public void onItemClick(View v, BaseHolderData holder) {
        Object obj = holder.getExtra(KEY_DEV);
        if (obj instanceof CurtainDev) {
            CurtainDev dev = (CurtainDev) obj;
            ClibCurtain curtain = dev.getCurtainData();
            if (curtain == null) {
                return;
            }

            // 百分比非 0 时发送状态 1, 否则发送状态 0
            int newStatus = curtain.getPercent() != 0 ? 1 : 0;
            dev.curtainSetStatus((byte) newStatus);
        }
    }


    public static void showThisPage(@NonNull BaseFragment rootFragment, int handle) {
        // Opens this fragment in a SimpleActivity, passing the current device's handle in the
        // bundle.
        Bundle bundle = new Bundle();
        bundle.putBoolean("bf.k.st", true);
        bundle.putInt("bf.k.handle", handle);
        SimpleActivity.startFragment(rootFragment.getContext(),
                CurtainBindDevFragment.class.getName(), bundle);
    }

}
