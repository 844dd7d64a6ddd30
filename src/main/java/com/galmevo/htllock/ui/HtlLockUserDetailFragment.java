/*
 * Shows one lock user's details: the reminder checkbox, avatar and name, plus three lists of
 * password, fingerprint and card credentials bound to that user. Admins can edit these items from
 * the page. The user is identified by a create id passed in the launch bundle. initField reads it,
 * initDatas resolves the device from mHandle and finds the record with that create id, and
 * refreshPageUi rebuilds every widget from the record. Edits go to the device through HtlLockSlave
 * control calls, and their outcome comes back as kit events that onKitEventReceived turns into an
 * alert and usually a refresh. Those events are registered on resume and unregistered on pause.
 */
package com.galmevo.htllock.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.api.impl.DefaultTextWatcher;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.htllock.R;
import com.galmevo.htllock.data.ClibSetNameParam;
import com.galmevo.htllock.data.ClibUserManage;
import com.galmevo.htllock.dev.HtlLockSlave;
import com.galmevo.htllock.helper.HtlLockHelper;
import com.galmevo.htllock.helper.HtlLockIconManager;
import com.galmevo.htllock.ui.data.HtlLockAddEditData;
import com.galmevo.htllock.ui.data.HtlLockTypeData;
import com.galmevo.view.custom.CustomCircleImageView;
import com.galmevo.view.dialog.fragment.DialogFactory;
import com.galmevo.view.dialog.fragment.StripDialogFragment;
import com.galmevo.view.dialog.fragment.TextInputDialogFragment;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.recyview.BaseRecyclerAdapter;
import com.galmevo.view.recyview.SimpleAdapterHelper;
import com.galmevo.view.recyview.impl.IItemClickListener;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.event.KitEventHandler;
import com.galmevo.wukit.permission.PermissionLevel;
import com.galmevo.wukit.tools.Log;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 用户详情界面 <br/>
 *
 */
public class HtlLockUserDetailFragment extends BaseFragment
        implements KitEventHandler {

    /** 请求码：选择图库图片 */
    public static final int REQUEST_CODE_PHOTO_ZOOM = 9526;
    /** 请求码：选择头像*/
    public static final int REQUEST_CODE_CHOOSE_ICON = 9527;
    /** 请求码：截取图片 */
    public static final int REQUEST_CODE_CHOOSE_PHOTO = 9528;

    /** 参数键：用户创建id */
    private static final String KEY_USER_CREATE_ID = "hf.k.user.create.id";
    /** 昵称最大长度 */
    private static final int MAX_INPUT_NAME_LENGTH = 12;

    /** 门锁子设备 */
    private HtlLockSlave mHtlLockSlave = null;
    /** 用户信息 */
    private ClibUserManage mUserManage = null;
    /** 用户创建id */
    private short mUserCreateId = 0;
    /** 是否需要刷新 */
    private boolean mNeedRefresh = true;
    /** 接收通知提醒 */
    private CheckBox mChbNotify = null;
    /** 用户头像 */
    private CustomCircleImageView mCivIcon = null;
    /** 用户名称 */
    private TextView mTxtName = null;
    /** 密码锁控件 */
    private RecyclerView mRcvPwd = null;
    /** 密码Adapter */
    private BaseRecyclerAdapter mPwdAdapter = null;
    /** 指纹锁控件 */
    private RecyclerView mRcvFinger = null;
    /** 指纹Adapter */
    private BaseRecyclerAdapter mFingerAdapter = null;
    /** 卡锁控件 */
    private RecyclerView mRcvCard = null;
    /** 卡锁Adapter */
    private BaseRecyclerAdapter mCardAdapter = null;

    /** 修改前的名称 */
    private String mBeforeName = null;

    /**
     * 过滤管理数据
     */
    private void filterLockType() {
        // Rebuilds the three credential lists from device records that are data-valid and whose
        // parent index equals this user's index. Each record is sorted by the lock type derived
        // from its create id: 2 goes to password, 1 to fingerprint and 3 to card, and any other
        // type is dropped.
        List<BaseHolderData> pwdList = new ArrayList<>();
        List<BaseHolderData> fingerList = new ArrayList<>();
        List<BaseHolderData> cardList = new ArrayList<>();
        ClibUserManage[] userManages = mHtlLockSlave.getUserManages();
        // When the device returns null or an empty array nothing is pushed to the adapters, so the
        // lists keep whatever they showed before.
        if (userManages != null && userManages.length > 0) {
            for (ClibUserManage manage : userManages) {
                if (manage.isDataValid() && manage.getParentIndex() == mUserManage.getIndex()) {
                    HtlLockTypeData lockTypeData = new HtlLockTypeData();
                    lockTypeData.iconRid = HtlLockHelper.getIdTypeIcon(manage.getIdType());
                    switch (HtlLockHelper.getLockType(manage.getCreateId())) {
                        // 密码
                        case 2:
                            lockTypeData.title = HtlLockHelper.parseLockTypeID(manage.getCreateId());
                            pwdList.add(lockTypeData);
                            break;
                        // 指纹
                        case 1:
                            lockTypeData.title = HtlLockHelper.parseLockTypeID(manage.getCreateId());
                            fingerList.add(lockTypeData);
                            break;
                        // 卡
                        case 3:
                            lockTypeData.title = HtlLockHelper.parseLockTypeID(manage.getCreateId());
                            cardList.add(lockTypeData);
                            break;
                        default:
                            break;
                    }
                }
            }
            // Each list ends with one add/edit item. Its title is the add string when the list
            // found no credentials and the edit string otherwise, and gotoAddOrEditPage later
            // compares against that title to choose the page mode. The byte passed in each
            // listener matches the lock type code used in the switch above.
            HtlLockAddEditData pwdItem = new HtlLockAddEditData();
            pwdItem.title = ThemeManager.getString(pwdList.isEmpty() ? R.string.bsvw_comm_add : R.string.bsvw_comm_edit);
            pwdItem.mItemClickListener = new IItemClickListener<BaseHolderData>() {
                @Override
                public void onItemClick(View view, BaseHolderData holderData) {
                    if (holderData instanceof HtlLockAddEditData) {
                        gotoAddOrEditPage((HtlLockAddEditData) holderData, (byte) 2);
                    }
                }
            };
            pwdList.add(pwdItem);
            HtlLockAddEditData fingerItem = new HtlLockAddEditData();
            fingerItem.title = ThemeManager.getString(fingerList.isEmpty() ? R.string.bsvw_comm_add : R.string.bsvw_comm_edit);
            fingerItem.mItemClickListener = new IItemClickListener<BaseHolderData>() {
                @Override
                public void onItemClick(View view, BaseHolderData holderData) {
                    if (holderData instanceof HtlLockAddEditData) {
                        gotoAddOrEditPage((HtlLockAddEditData) holderData, (byte) 1);
                    }
                }
            };
            fingerList.add(fingerItem);
            HtlLockAddEditData cardItem = new HtlLockAddEditData();
            cardItem.title = ThemeManager.getString(cardList.isEmpty() ? R.string.bsvw_comm_add : R.string.bsvw_comm_edit);
            cardItem.mItemClickListener = new IItemClickListener<BaseHolderData>() {
                @Override
                public void onItemClick(View view, BaseHolderData holderData) {
                    if (holderData instanceof HtlLockAddEditData) {
                        gotoAddOrEditPage((HtlLockAddEditData) holderData, (byte) 3);
                    }
                }
            };
            cardList.add(cardItem);
            // The adapters are created in initRecyclerView (called from initView), so that must
            // run before the first refresh reaches this point.
            mPwdAdapter.updateAndNotifyData(pwdList);
            mFingerAdapter.updateAndNotifyData(fingerList);
            mCardAdapter.updateAndNotifyData(cardList);
        }
    }

    /**
     * 跳转到添加或修改页面
     *
     * @param data 点击数据
     * @param type 锁类型
     */
    private void gotoAddOrEditPage(HtlLockAddEditData data, byte type) {
        // Nothing happens until the user record is resolved.
        if (mUserManage == null) return;
        // A user without a name cannot have credentials added or edited; only an alert is shown.
        if (SysUtils.Text.isEmpty(mUserManage.getName())) {
            showAlert(ThemeManager.getString(R.string.hlck_user_edit_no_name));
            return;
        }
        short userIndex = (short) mUserManage.getIndex();
        // 1：添加，2：修改
        int pageType = ThemeManager.getString(R.string.bsvw_comm_add).equals(data.title)
                ? 1
                : 2;
        // The mode comes from comparing the item title with the localized add string, so both must
        // come from the same ThemeManager lookup. For example, an empty fingerprint list shows the
        // add title and opens mode 1, while a list with entries opens mode 2.
        HtlLockUserRelationFragment.showThisPage(this, mHandle, userIndex,
                type, pageType);
    }

    /**
     * 初始化数据展示控件
     */
    private void initRecyclerView() {
        // Each list gets its own adapter, a vertical linear layout and an animator with change
        // animations turned off, so items updated by updateAndNotifyData are redrawn without the
        // change cross-fade.
        mPwdAdapter = SimpleAdapterHelper.recyclerAdapter();
        mRcvPwd.setAdapter(mPwdAdapter);
        mRcvPwd.setLayoutManager(new LinearLayoutManager(getContext()));
        DefaultItemAnimator pwdAnimator = new DefaultItemAnimator();
        pwdAnimator.setSupportsChangeAnimations(false);
        mRcvPwd.setItemAnimator(pwdAnimator);

        mFingerAdapter = SimpleAdapterHelper.recyclerAdapter();
        mRcvFinger.setAdapter(mFingerAdapter);
        mRcvFinger.setLayoutManager(new LinearLayoutManager(getContext()));
        DefaultItemAnimator fingerAnimator = new DefaultItemAnimator();
        fingerAnimator.setSupportsChangeAnimations(false);
        mRcvFinger.setItemAnimator(fingerAnimator);

        mCardAdapter = SimpleAdapterHelper.recyclerAdapter();
        mRcvCard.setAdapter(mCardAdapter);
        mRcvCard.setLayoutManager(new LinearLayoutManager(getContext()));
        DefaultItemAnimator cardAnimator = new DefaultItemAnimator();
        cardAnimator.setSupportsChangeAnimations(false);
        mRcvCard.setItemAnimator(cardAnimator);
    }

    /**
     * 显示修改头像对话框
     */
    private void showModifyIconDialog() {
        // Offers two sources. The built-in icon picker answers under REQUEST_CODE_CHOOSE_ICON and
        // the gallery pick under REQUEST_CODE_PHOTO_ZOOM, and both are handled in
        // onActivityResult.
        String[] items = {ThemeManager.getString(R.string.hlck_system_icon),
                ThemeManager.getString(R.string.hlck_album_icon)};
        StripDialogFragment dialogFragment = DialogFactory.buildStripDialog("", items, null);
        dialogFragment.setShowCancel(false);
        dialogFragment.setItemClickListener(new StripDialogFragment.OnItemClickListener() {
            @Override
            public void onItemClick(String text) {
                if (mUserManage == null) return;
                // The tapped entry is identified by its displayed text, so these comparisons must
                // use the same string lookups that built the items array.
                if (ThemeManager.getString(R.string.hlck_system_icon).equals(text)) {
                    HtlLockChoseIconFragment.showThisPage(HtlLockUserDetailFragment.this,
                            mHandle, mUserManage.getIndex(), REQUEST_CODE_CHOOSE_ICON);
                } else if (ThemeManager.getString(R.string.hlck_album_icon).equals(text)) {
                    // ACTION_GET_CONTENT with an image MIME type lets the user pick an image; the
                    // returned Uri is resolved to a file path in onActivityResult.
                    Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                    intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                    SimpleActivity.startActivityForResult(HtlLockUserDetailFragment.this, intent,
                            null, REQUEST_CODE_PHOTO_ZOOM);
                }
            }
        });
        dialogFragment.show(this);
    }

    /**
     * 显示修改名称对话框
     */
    private void showModifyNameDialog() {
        // mBeforeName holds the last accepted text. It starts from the current name with null
        // turned into a non-null string, so the equals call in the watcher has a non-null
        // receiver.
        mBeforeName = mUserManage.getName();
        mBeforeName = SysUtils.Text.stringNotNull(mBeforeName);
        final TextInputDialogFragment dialogFragment = DialogFactory.buildInputTextDialog(mBeforeName, null);
        dialogFragment.setTitle(ThemeManager.getString(R.string.hlck_alter_user_nickname));
        // setTextMaxLength limits characters, while the watcher limits the byte length in the
        // platform default charset, so multi-byte text reaches the limit sooner. Under UTF-8, for
        // example, four 3-byte characters use 12 bytes and a fifth is rejected.
        dialogFragment.setTextMaxLength(MAX_INPUT_NAME_LENGTH);
        DefaultTextWatcher textWatcher = new DefaultTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // When the new text exceeds the byte limit, the whole content is replaced by the
                // last accepted value and an alert explains why. Text equal to that value is left
                // alone.
                String newName = s.toString();
                if (mBeforeName.equals(newName)) return;
                if (newName.getBytes().length > MAX_INPUT_NAME_LENGTH) {
                    s.clear();
                    s.append(mBeforeName);
                    showAlert(ThemeManager.getString(R.string.hlck_user_name_too_long));
                }
            }

            // Runs before every edit and records the current text as the fallback only when it
            // fits within the byte limit, so a later restore returns to text that fit at that
            // moment.
            @Override
            public void beforeTextChanged(CharSequence s, int st, int c, int a) {
                super.beforeTextChanged(s, st, c, a);
                if (s.toString().getBytes().length <= MAX_INPUT_NAME_LENGTH) {
                    mBeforeName = s.toString();
                }
            }
        };
        dialogFragment.setTextWatcher(textWatcher);
        dialogFragment.setPositiveMsg(R.string.bsvw_comm_ok, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty value only shows an alert. Otherwise the label is updated at once and a
                // set-name request is sent; the returned code is only logged, and the device's
                // answer arrives later as a kit event.
                String currentValue = dialogFragment.getCurrentValue();
                if (mUserManage == null) return;
                if (!SysUtils.Text.isEmpty(currentValue)) {
                    mTxtName.setText(currentValue);
                    ClibSetNameParam param = new ClibSetNameParam();
                    param.setIndex((short) mUserManage.getIndex());
                    param.setUserName(currentValue);
                    int ret = mHtlLockSlave.ctrlUserName(param);
                    Log.Tools.i("control modify name : " + ret);
                } else {
                    showAlert(ThemeManager.getString(R.string.hlck_user_name_empty));
                }
            }
        });
        dialogFragment.setNegativeMsg(R.string.bsvw_comm_cancel);
        dialogFragment.show(this);
    }

    /**
     * 显示当前页面
     *
     * @param fragment 父容器
     * @param handle   句柄
     * @param user     用户
     */
    public static void showThisPage(BaseFragment fragment, int handle, ClibUserManage user) {
        // The create id, rather than the index, is what this page stores; initField reads it back
        // and initDatas searches for it on every refresh.
        Bundle bundle = new Bundle();
        bundle.putBoolean("bf.k.st", true);
        bundle.putInt("bf.k.handle", handle);
        bundle.putShort(KEY_USER_CREATE_ID, user.getCreateId());
        SimpleActivity.startFragment(fragment.getContext(), HtlLockUserDetailFragment.class, bundle);
    }


    @Override
    protected void baseViewOnClickListerCallBack(View v) {
        // Clicks are ignored until the user record has been resolved. The three clickable views
        // are tagged with the ADMIN permission level in initView.
        super.baseViewOnClickListerCallBack(v);
        if (mUserManage == null) return;
        int id = v.getId();
        if (id == R.id.txt_user_name) {
            showModifyNameDialog();
        } else if (id == R.id.chb_door_notify) {
            // The checkbox state after the click is sent as the new reminder flag. The box is not
            // reverted here; the refresh triggered by the reply event rereads the stored flag.
            boolean isChecked = v instanceof CheckBox && ((CheckBox) v).isChecked();
            int ret = mHtlLockSlave.ctrlSetUserRemind((short) mUserManage.getIndex(), isChecked);
            Log.Tools.i("control user notice : checked : %s,ret = %d.", isChecked, ret);
        } else if (id == R.id.civ_user_icon) {
            showModifyIconDialog();
        }
    }

    @Override
    protected boolean initDatas() {
        // Resolves the device and user again on each call, so the page always works with the
        // current objects. It returns false when the handle is not a lock slave or no record has
        // the stored create id, and refreshPageUi then leaves the widgets untouched.
        BaseDev baseDev = UiShareData.sApiFactory.getDev(mHandle);
        if (baseDev == null || !(baseDev instanceof HtlLockSlave))
            return false;
        mHtlLockSlave = (HtlLockSlave) baseDev;
        // Cleared first so a record from an earlier lookup is not kept when the create id is no
        // longer found.
        mUserManage = null;
        ClibUserManage[] userManages = mHtlLockSlave.getUserManages();
        if (userManages != null && userManages.length > 0) {
            for (ClibUserManage manage : userManages) {
                if (mUserCreateId == manage.getCreateId()) {
                    mUserManage = manage;
                    break;
                }
            }
        }
        return mUserManage != null;
    }

    @Override
    protected void initField() {
        if (mShowTitle) {
            mCtrlBarHelper.setTitle(ThemeManager.getString(R.string.hlck_user_details));
        }
        // Reads back the create id written by showThisPage.
        mUserCreateId = mExtra.getShort(KEY_USER_CREATE_ID);
    }

    @Override
    protected void initView() {
        mChbNotify = (CheckBox) findViewById(R.id.chb_door_notify);
        mCivIcon = (CustomCircleImageView) findViewById(R.id.civ_user_icon);
        mTxtName = (TextView) findViewById(R.id.txt_user_name);
        mRcvPwd = (RecyclerView) findViewById(R.id.rcv_lock_pwd);
        mRcvFinger = (RecyclerView) findViewById(R.id.rcv_lock_finger);
        mRcvCard = (RecyclerView) findViewById(R.id.rcv_lock_card);

        setOnClickListener(mTxtName, mChbNotify, mCivIcon);
        // Each clickable view is tagged with the ADMIN permission level under the
        // intercept-permission id.
        mTxtName.setTag(R.id.bsvw_id_intercept_permission, PermissionLevel.ADMIN);
        mChbNotify.setTag(R.id.bsvw_id_intercept_permission, PermissionLevel.ADMIN);
        mCivIcon.setTag(R.id.bsvw_id_intercept_permission, PermissionLevel.ADMIN);

        initRecyclerView();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // For the built-in picker, the result code itself carries the chosen picture id, and 0
        // means nothing was chosen. For example, result code 5 sets pic id 5 locally and redraws
        // the avatar.
        if (requestCode == REQUEST_CODE_CHOOSE_ICON) {
            if (resultCode != 0) {
                // Makes the next refreshPageUi skip reloading from the device, so the locally set
                // pic id stays on screen; refreshPageUi sets the flag back to true afterwards.
                mNeedRefresh = false;
                mUserManage.setPicId((short) resultCode);
                HtlLockIconManager.showUserIcon(mHtlLockSlave.getSn(), mUserManage, mCivIcon);
            }
        } else if (requestCode == REQUEST_CODE_CHOOSE_PHOTO) {
            // 截取结果无需处理
        } else if (requestCode == REQUEST_CODE_PHOTO_ZOOM) {
            // The picked Uri is turned into a file path and handed to the crop page, which reports
            // back under REQUEST_CODE_CHOOSE_PHOTO. A null intent or an empty path ends the flow
            // here.
            if (data == null) return;
            Uri originalUri = data.getData();
            String imagePath = SysUtils.Album.getImageFilePath(getContext(), originalUri);
            if (!SysUtils.Text.isEmpty(imagePath)) {
                HtlLockCutIconFragment.showThisPage(this, mHandle, mUserCreateId, imagePath, REQUEST_CODE_CHOOSE_PHOTO);
            }
        }
    }

    @Override
    public void onCompatPause() {
        super.onCompatPause();
        ShareData.sKitEventDispatcher.unRegisterEvent(this);
    }

    @Override
    public void onCompatResume() {
        super.onCompatResume();
        // Listens to event ranges 1100 to 1199 and 0 to 99 on both the slave handle and its master
        // handle, so events reach the page whichever handle raises them. mHtlLockSlave must
        // already be set here, which needs initDatas to have succeeded. onCompatPause removes all
        // four registrations.
        ShareData.sKitEventDispatcher.registerEvent(this, mHandle, 1100, 1199);
        ShareData.sKitEventDispatcher.registerEvent(this, mHtlLockSlave.getMasterHandle(), 1100, 1199);
        ShareData.sKitEventDispatcher.registerEvent(this, mHandle, 0, 99);
        ShareData.sKitEventDispatcher.registerEvent(this, mHtlLockSlave.getMasterHandle(), 0, 99);
    }

    @Override
    public void onKitEventReceived(int event, int handle, int error) {
        UiUtils.Dev.logKitEvent(this, event, handle, error);
        // Events 1 to 3 trigger an offline check, and 4 refreshes without an alert. Each 11xx
        // event shows a success or failure alert for a name, icon, bind, unbind or reminder
        // change. Successes refresh, and so does the reminder failure, which puts the checkbox
        // back to the stored value.
        String msg = null;
        // 成功提示后需要刷新页面
        boolean refresh = false;
        switch (event) {
            case 1:
            case 2:
            case 3:
                checkDevOffline();
                break;
            case 4:
                refresh = true;
                break;
            case 1103:
                msg = ThemeManager.getString(R.string.hlck_name_change_ok);
                refresh = true;
                break;
            case 1104:
                msg = ThemeManager.getString(R.string.hlck_name_change_fail);
                break;
            case 1105:
                msg = ThemeManager.getString(R.string.hlck_icon_change_ok);
                refresh = true;
                break;
            case 1106:
                msg = ThemeManager.getString(R.string.hlck_icon_change_fail);
                break;
            case 1109:
                msg = ThemeManager.getString(R.string.hlck_tip_bind_success);
                refresh = true;
                break;
            case 1110:
                msg = ThemeManager.getString(R.string.hlck_tip_bind_fail);
                break;
            case 1111:
                msg = ThemeManager.getString(R.string.hlck_tip_unbind_success);
                refresh = true;
                break;
            case 1112:
                msg = ThemeManager.getString(R.string.hlck_tip_unbind_fail);
                break;
            case 1113:
                msg = ThemeManager.getString(R.string.hlck_door_remind_change_ok);
                refresh = true;
                break;
            case 1114:
                msg = ThemeManager.getString(R.string.hlck_door_remind_change_fail);
                refresh = true;
                break;
            default:
                break;
        }
        if (msg != null) {
            showAlert(msg);
        }
        if (refresh) {
            refreshPageUi();
        }
    }

    @Override
    public void refreshPageUi() {
        super.refreshPageUi();
        // Widgets reload only when refreshing is allowed and the user is found. For example, right
        // after a built-in icon is chosen mNeedRefresh is false, so this pass is skipped and the
        // flag is reset for the next one.
        if (mNeedRefresh && initDatas()) {
            mChbNotify.setChecked(mUserManage.isStatReminder());
            // An empty name shows the unnamed placeholder; gotoAddOrEditPage refuses such a user.
            if (SysUtils.Text.isEmpty(mUserManage.getName())) {
                mTxtName.setText(ThemeManager.getString(R.string.hlck_unnamed));
            } else {
                mTxtName.setText(mUserManage.getName());
            }
            HtlLockIconManager.showUserIcon(mHtlLockSlave.getSn(), mUserManage, mCivIcon);
            filterLockType();
        }

        mNeedRefresh = true;
    }

    @Override
    protected void setContent() {
        setContentView(R.layout.hlck_fragment_user_detail);
    }
}
