/*
 * Lets an admin rename one device, chosen by the handle in the start bundle. initDatas loads the
 * device, and refreshPageUi fills the input with the last used or current name and offers earlier
 * names newest first. Confirming or picking a name calls doModifyName, which checks permission and
 * sends the rename. Real WifiDev and Slave devices then wait for kit events behind a wait dialog,
 * and onKitEventReceived checks them against mDevName. Success closes the page; failure shows an
 * alert and stays.
 */
package com.galmevo.base.cmpg;

import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;

import com.galmevo.base.R;
import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.Slave;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.api.WifiDev;
import com.galmevo.base.helper.NickNameHelper;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.view.dialog.fragment.StripDialogFragment;
import com.galmevo.view.edit.ClearableLinedEditText;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.data.Clib;
import com.galmevo.wukit.event.KitEventHandler;
import com.galmevo.wukit.event.UserEventMapper;
import com.galmevo.wukit.permission.PermissionLevel;
import com.galmevo.wukit.permission.PermissionManager;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class CmpgModifyNameFragment extends BaseFragment implements KitEventHandler {

    private Button mBtnOK;
    private ClearableLinedEditText mCleName;
    private ImageView mImgVName;
    private View mViewLine;

    /**
     * Set in initDatas and replaced on every UE_INFO_NOTIFY, so it may be a newer object than the
     * one the rename was sent to.
     */
    private BaseDev mBaseDev;

    /**
     * Earlier names for this device's serial number, refilled on each refreshPageUi and handed to
     * the name picker dialog.
     */
    private List<NickNameHelper.NameItem> mCacheItems = new ArrayList<NickNameHelper.NameItem>();
    private String mDevName = null;

    // 执行修改名字的操作，先检测权限
    private void doModifyName(String name) {

        // Without admin permission the method returns with no message from this page.
        if (!PermissionManager.checkPermission(PermissionLevel.ADMIN)) {
            // 权限校验不通过
            return;
        }

        // Kept so that UE_INFO_NOTIFY can confirm the device actually reports this name.
        mDevName = name;// 缓存新设置的名字

        // 执行修改名字
        int ret = mBaseDev.modifyDevName(mDevName);
        // ret 0 means the request was issued. Real WifiDev devices wait for UE_NICKNAME_MODIFY_OK
        // or UE_NICKNAME_MODIFY_FAIL, and real Slave devices wait for UE_INFO_NOTIFY. Virtual
        // devices and any other type finish at once.
        if (ret == 0) {
            if (!mBaseDev.isVirtualDev()) {
                // 注册事件等待回包
                if (mBaseDev instanceof WifiDev) {
                    registerEvent();
                    showWaitDialog("");
                    return;
                }
                if (mBaseDev instanceof Slave) {
                    registerUeEvent();
                    showWaitDialog("");
                    return;
                }
            }

            // 虚拟设备或其他设备，无需等待回包，直接退出
            finish();
        } else {
            // A nonzero result shows a failure alert and keeps the page open, without registering
            // events.
            showAlert(ThemeManager.getString(R.string.bsvw_comm_fail));
        }
    }

    private void registerEvent() {

        ShareData.sKitEventDispatcher.registerEvent(this, mHandle, UserEventMapper.UE_NICKNAME_MODIFY_OK);
        ShareData.sKitEventDispatcher.registerEvent(this, mHandle, UserEventMapper.UE_NICKNAME_MODIFY_FAIL);
    }

    private void registerUeEvent() {

        if (mBaseDev instanceof Slave) {
            // 子设备还需监听主设备的事件
            ShareData.sKitEventDispatcher.registerEvent(this,
                    ((Slave) mBaseDev).getMasterHandle(), UserEventMapper.UE_INFO_NOTIFY);
        }
        // Registered on the device's own handle as well. onKitEventReceived ignores the handle, so
        // a notify from either source triggers the nickname check.
        ShareData.sKitEventDispatcher.registerEvent(this, mHandle, UserEventMapper.UE_INFO_NOTIFY);
    }

    /**
     * 显示此页面，并传入要编辑的设备Handle
     * 
     * @param baseFragment 调用页面
     * @param handle 设备Handle
     */
    public static void showThisPage(BaseFragment baseFragment, int handle) {
        Bundle bundle = new Bundle();
        bundle.putInt(CmpgManager.BUNDLE_KEY_HANDLE, handle);
        bundle.putBoolean("bf.k.st", true);
        bundle.putInt("bf.k.soft.input", WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        SimpleActivity.startFragment(baseFragment.getContext(),
                CmpgModifyNameFragment.class, bundle);
    }

    @Override
    protected void baseViewOnClickListerCallBack(View v) {
        super.baseViewOnClickListerCallBack(v);

        if (mBtnOK == v) {
            // The keyboard is hidden before the request so the wait dialog or alert is not
            // covered.
            UiUtils.View.tryHideSoftInput(getContext(), mCleName.getInputEditView());
            doModifyName(mCleName.getInputText());
        } else if (mImgVName == v) {
            UiUtils.View.tryHideSoftInput(getContext(), mCleName.getInputEditView());
            // A picked name is applied at once, with no further confirmation on the OK button.
            NickNameHelper.getHelper().showSeltNameDialog(CmpgModifyNameFragment.this,
                    mCacheItems,
                    new StripDialogFragment.OnItemClickListener() {
                        @Override
                        public void onItemClick(String seletedName) {
                            // 自动设置名字
                            doModifyName(seletedName);
                        }
                    });
        }
    }

    @Override
    protected boolean initDatas() {

        mBaseDev = UiShareData.sApiFactory.getDev(mHandle);
        // Returns false when the device is missing or its data is invalid. The same call also
        // serves as the reload in onKitEventReceived.
        if (null == mBaseDev || !mBaseDev.checkDataValid()) {
            return false;
        }
        return true;
    }

    @Override
    protected void initField() {

        // 设置标题
        if (mShowTitle) {
            setTitle(ThemeManager.getString(R.string.bsvw_edit_name));
        }
    }

    @Override
    protected void initView() {

        mCleName = (ClearableLinedEditText) findViewById(R.id.cle_name_input);
        mBtnOK = (Button) findViewById(R.id.btn_name_sure);
        mImgVName = (ImageView) findViewById(R.id.imgv_name_org);
        mViewLine = findViewById(R.id.view_name_divide);

        // 设置样式，设置输入框属性
        mCleName.setInputTextSize(16);
        mCleName.setLimitInputLength(true);
        mCleName.setAlwaysShowCrossDel(false);

        // 设置最大的长度
        int maxSize = Clib.jniGetMaxNameLen(mHandle, 0);
        // The native limit is raised to at least 24 characters: a reported 16 becomes 24, while 32
        // stays 32.
        maxSize = Math.max(maxSize, 24);
        mCleName.setMaxLength(maxSize);
        mCleName.setColorLenText(ThemeManager.getColor(R.color.comm_gray));
        mCleName.setColorInput(ThemeManager.getColor(R.color.comm_black_60));
        mCleName.setOnTextChangeListener(new ClearableLinedEditText.OnTextChangeListener() {
            @Override
            public void onChanged(String before, String after) {

                // 设置保存按钮的可点击性
                mBtnOK.setEnabled(!SysUtils.Text.isEmpty(after));
            }
        });

        setOnClickListener(mBtnOK, mImgVName);
    }

    @Override
    public void onKitEventReceived(int event, int handle, int errno) {

        UiUtils.Dev.logKitEvent(this, event, handle, errno);

        switch (event) {
        case UserEventMapper.UE_INFO_NOTIFY:
            // UE_INFO_NOTIFY can also come from unrelated updates. initDatas() reloads the device,
            // and success is reported only once its nickname equals the name just set; otherwise
            // the page keeps waiting.
            if (!initDatas() || !SysUtils.Text.equals(mDevName, mBaseDev.getNickName())) {
                return;
            }
            showAlert(getStringSafely(R.string.bsvw_comm_apply_success_tips));
            dismissWaitDialog();
            break;

        case UserEventMapper.UE_NICKNAME_MODIFY_OK:
            // The reply path used by WifiDev devices.
            dismissWaitDialog();
            showAlert(getStringSafely(R.string.bsvw_comm_apply_success_tips));
            break;

        case UserEventMapper.UE_NICKNAME_MODIFY_FAIL:
            dismissWaitDialog();
            showAlert(ThemeManager.getString(R.string.bsvw_comm_fail));
            // Failure unregisters but does not finish, so the user can edit and try again.
            ShareData.sKitEventDispatcher.unRegisterEvent(this);
            return;

        default:
            return;
        }

        // Reached only by the two success cases, which stop listening and close the page.
        ShareData.sKitEventDispatcher.unRegisterEvent(this);
        finish();
    }

    @Override
    public void refreshPageUi() {
        super.refreshPageUi();

        NickNameHelper nnHelper = NickNameHelper.getHelper();
        // hasNickName decides both the initial text and which cached names findAll returns.
        boolean hasNickName = mBaseDev.hasNickName();
        // 设置当前名字
        if (hasNickName) {
            // 获取最后用的名字
            NickNameHelper.NameItem lastItem = nnHelper.findLast(mBaseDev.getSn());
            if (lastItem != null) {
                mCleName.setInputText(lastItem.devName);
            } else {
                mCleName.setInputText(mBaseDev.getNickName());
            }
        } else {
            // 使用默认名称
            mCleName.setInputText(UiUtils.Dev.getDevShowName(mBaseDev));
        }

        // 填充原名称列表，如果列表为空或者模组无昵称并且缓存中只有一个缓存，不显示原名称图标
        mCacheItems.clear();
        mCacheItems.addAll(nnHelper.findAll(mBaseDev.getSn(), hasNickName));
        // The picker icon and its divider are hidden when nothing is cached, or when the device
        // has no nickname and only one name is cached. Two cached names without a nickname still
        // show it.
        if (mCacheItems.isEmpty() ||
                (!hasNickName && mCacheItems.size() == 1)) {
            mImgVName.setVisibility(View.GONE);
            mViewLine.setVisibility(View.GONE);
        } else {
            mImgVName.setVisibility(View.VISIBLE);
            mViewLine.setVisibility(View.VISIBLE);
            Collections.sort(mCacheItems, new Comparator<NickNameHelper.NameItem>() {

                @Override
                public int compare(NickNameHelper.NameItem lhs,
                        NickNameHelper.NameItem rhs) {
                    // Sorts by descending timestamp: an item with 300 comes before one with 100,
                    // and equal timestamps count as equal.
                    return rhs.timestamp < lhs.timestamp ? -1
                            : (rhs.timestamp == lhs.timestamp ? 0 : 1);
                }
            });
        }

        // Called on every refresh, with a delay argument of 100, so the keyboard reopens after
        // each redraw.
        UiUtils.View.tryShowSoftInput(getContext(), mCleName.getInputEditView(), 100);
    }

    @Override
    protected void setContent() {
        setContentView(R.layout.bsvw_layout_cmpg_modify_name);
    }
}
