/*
 * Lets the user crop a photo into a lock user's icon. initField reads the image path and the
 * user's create id from the extras and points a file helper at the framework temp directory.
 * initDatas checks that the file exists and finds the user by create id, and initView loads the
 * image with 600 for both size bounds. On save, the clipped bitmap is stored under a name built
 * from the lock serial and user index. Once stored, picture id 49 is sent to the lock, recorded on
 * the user and the file posted to the server; the page closes only if that post succeeds.
 */
package com.galmevo.htllock.ui;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.htllock.R;
import com.galmevo.htllock.data.ClibSetPicParam;
import com.galmevo.htllock.data.ClibUserManage;
import com.galmevo.htllock.dev.HtlLockSlave;
import com.galmevo.htllock.helper.HtlLockHelper;
import com.galmevo.htllock.helper.HtlLockIconManager;
import com.galmevo.htllock.ui.view.CustomCutImageView;
import com.galmevo.wukit.storage.FileHelper;
import com.galmevo.wukit.storage.OnDefStoreListener;
import com.galmevo.wukit.tools.Log;
import com.galmevo.wukit.tools.system.SysUtils;

import java.io.File;

/**
 * 裁剪用户图标
 */
public class HtlLockCutIconFragment extends BaseFragment {
    private static final int    ICON_WIDTH_HEIGHT   = 600;
    private static final String KEY_FILE_PATH       = "hf.k.file.path";
    private static final String KEY_USER_CREATE_ID  = "hf.k.user.createId";

    private CustomCutImageView mCivIcon         = null;

    private String mImagePath               = null;
    private short  mCreateId                = 0;
    private HtlLockSlave    mHtlLockSlave   = null;
    private ClibUserManage mUserManage      = null;

    private FileHelper  mFileHelper         = null;

    /**
     * createId is the value passed to HtlLockHelper.findUserMange to find the user; imagePath must
     * name an existing file, or initDatas fails.
     */
    public static void showThisPage(BaseFragment fragment, int handle, short createId, String imagePath, int reqId) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("bf.k.st", true);
        bundle.putInt("bf.k.handle", handle);
        bundle.putShort(KEY_USER_CREATE_ID, createId);
        bundle.putString(KEY_FILE_PATH, imagePath);
        SimpleActivity.startFragmentForResult(fragment, HtlLockCutIconFragment.class, bundle, reqId);
    }

    @Override
    protected boolean initDatas() {
        // An empty path or a missing file fails before any device lookup.
        if (SysUtils.Text.isEmpty(mImagePath) || !FileHelper.exitFile(mImagePath)) {
            return false;
        }

        BaseDev baseDev = UiShareData.sApiFactory.getDev(mHandle);
        if (baseDev == null || !(baseDev instanceof HtlLockSlave)) {
            return false;
        }

        mHtlLockSlave = (HtlLockSlave) baseDev;
        mUserManage = HtlLockHelper.findUserMange(mHtlLockSlave, mCreateId);
        if (mUserManage == null) {
            return false;
        }

        return true;
    }

    @Override
    protected void initField() {
        mImagePath = mExtra.getString(KEY_FILE_PATH);
        mCreateId = mExtra.getShort(KEY_USER_CREATE_ID);

        mCtrlBarHelper.addRightTextButton(R.string.bsvw_comm_save, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickSave();
            }
        });
        mCtrlBarHelper.setTitle(ThemeManager.getString(R.string.hlck_icon_choose));
        // onClickSave builds its File from getCurrentDir, so this directory change sets where that
        // File points.
        mFileHelper = FileHelper.newInstance();
        mFileHelper.changeDir(FileHelper.DIR_FMWK_TMP);
    }

    @Override
    protected void initView() {
        mCivIcon = (CustomCutImageView) findViewById(R.id.civ_cut_icon);

        Bitmap bitmap = SysUtils.BitmapTrs.convertToBitmap(mImagePath, ICON_WIDTH_HEIGHT, ICON_WIDTH_HEIGHT);
        if (bitmap != null) {
            mCivIcon.setImageBitmap(bitmap);
        } else {
            // If the image cannot be decoded, the page alerts and closes.
            showAlert(ThemeManager.getString(R.string.hlck_cut_photo_load_fail));
            finish();
        }
    }

    @Override
    protected void setContent() {
        setContentView(R.layout.hlck_fragment_cut_image);
    }

    private void onClickSave() {
        Bitmap bitmap = mCivIcon.doImageClip();
        String iconName = HtlLockIconManager.buildIconFileName(mHtlLockSlave.getSn(), mUserManage.getIndex());
        // Built from the same directory and name given to saveBitmap, and final so the listener
        // below can post it.
        final File file = new File(mFileHelper.getCurrentDir(), iconName);
        mFileHelper.saveBitmap(iconName, bitmap, new OnDefStoreListener<Boolean>() {
            @Override
            public void onSuccess(Boolean data) {
                ClibSetPicParam param = new ClibSetPicParam();
                param.setIndex((short) mUserManage.getIndex());
                // The same 49 goes to the lock, to the local user record and to postIconToServer;
                // change all three together.
                param.setPicId((short) 49);

                int ret = mHtlLockSlave.ctrlUserPic(param);
                Log.Tools.i("control huton user icon result : " + ret);
                // On a non-zero return nothing is shown and the page stays open.
                if (ret == 0) {
                    mUserManage.setPicId((short) 49);
                    // setPicId runs first, so buildUserIconUUID receives the user record already
                    // holding 49.
                    String objName = HtlLockIconManager.buildUserIconUUID(mHtlLockSlave.getSn(), mUserManage);
                    // When the post returns false the page stays open, though the lock and the
                    // local record already hold the new picture id.
                    if (HtlLockIconManager.postIconToServer(file, 49, objName)) {
                        finish();
                    }
                }
            }
        });
    }

}
