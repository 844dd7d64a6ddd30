/*
 * Lets the user pick an image from the gallery, keeps a copy of it in inner app storage, shows it
 * in a CustomPictureScanView and sends colors picked from it to the light through
 * LightRgbInterface.setRgb. initField fixes the copy's path in mPicFile before setContent checks
 * whether that file exists, and initDatas resolves the RGB implementation and the click spacing.
 * The picker dialog is opened through a local message: showChosePhotoDialog posts
 * ACTION_CHOSE_PHOTO, and handleLocalMessage answers it with a dialog offering to pick a new image
 * or delete the saved copy. onActivityResult checks the returned path and its extension, then
 * replaces the copy.
 */
package com.galmevo.comm.light.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.widget.ImageView;

import com.galmevo.base.msg.Message;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.comm.light.R;
import com.galmevo.comm.light.helper.LightConfigHelper;
import com.galmevo.comm.light.impl.LightControlHelper;
import com.galmevo.comm.light.impl.LightRgbInterface;
import com.galmevo.view.custom.CustomPictureScanView;
import com.galmevo.view.dialog.fragment.DialogFactory;
import com.galmevo.view.dialog.fragment.StripDialogFragment;
import com.galmevo.wukit.storage.FileHelper;
import com.galmevo.wukit.storage.IFileStore;
import com.galmevo.wukit.storage.StoreDir;
import com.galmevo.wukit.storage.StoreManager;
import com.galmevo.wukit.tools.bs_logic.BsLogicUtils;
import com.galmevo.wukit.tools.system.SysUtils;

import java.io.File;

public class CommLightPictureFragment extends BaseFragment{
    private static final int REQUEST_CODE_PHOTO_RESULT = 11;
    private static final String FILE_IMAGE_PATH_NAME = "light_image";
    private static final String FILE_IMAGE_NAME = "picture.jpeg";
    private static final String ACTION_CHOSE_PHOTO = "comm.picture.action.photo";

    private LightControlHelper mCtrlHelper;
    private CustomPictureScanView mPictureScanView = null;
    private LightRgbInterface mRgbImpl = null;
    private File mPicFile = null;
    /**
     * Spacing passed to the click-interval check for in-progress picks: 1000 by default, or 100
     * for LAN devices once initDatas runs.
     */
    private long mClickSpace = 1000L;

    /**
     * Returns false for an empty path or one without a dot. Otherwise the text after the last dot
     * is lowercased and checked, so "/x/photo.JPG" becomes "/x/photo.jpg", the dot is found at
     * index 8, and "jpg" is tested. A trailing dot passes an empty extension.
     */
    private boolean isSupportPicFormat(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return false;
        }
        String s = filePath.toLowerCase();
        int len = s.length();
        int pos = s.lastIndexOf('.');
        if (pos < 0) {
            return false;
        }
        pos++;

        return CustomPictureScanView.supportedFormat(s.substring(pos, len));
    }

    private void sendColorCmd(int color) {
        // Relies on mRgbImpl, which initDatas assigns.
        mRgbImpl.setRgb(color);
    }

    /**
     * Addresses the message to this class by its class name, so the caller's fragment and this
     * page must be at the same level for handleLocalMessage to receive it.
     */
    public static void showChosePhotoDialog(@NonNull BaseFragment fragment) {
        Message msg = fragment.buildSameLevelMessage();
        msg.mAction = ACTION_CHOSE_PHOTO;
        msg.mTo = CommLightPictureFragment.class.getName();
        fragment.sendLocalMessage(msg);
    }

    private void showPickerPictureDialog() {
        String[] timeItems;
        int[] colors;
        // The labels and colors arrays are kept parallel: two entries when a saved copy exists, so
        // a delete option is offered, and one otherwise.
        if (mPicFile.exists()) {
            timeItems = new String[2];
            timeItems[0] = ThemeManager.getString(R.string.cmlt_pick_picture);
            timeItems[1] = ThemeManager.getString(R.string.bsvw_comm_delete);
            colors = new int[2];
            colors[0] = ThemeManager.getColor(R.color.bsvw_strip_text);
            colors[1] = ThemeManager.getColor(R.color.comm_red);
        } else {
            timeItems = new String[1];
            timeItems[0] = ThemeManager.getString(R.string.cmlt_pick_picture);
            colors = new int[1];
            colors[0] = ThemeManager.getColor(R.color.bsvw_strip_text);
        }

        StripDialogFragment fragment = DialogFactory.buildStripDialog(null, timeItems, colors);
        fragment.setShowCancel(false);
        fragment.setItemClickListener(new StripDialogFragment.OnItemClickListener() {
            @Override
            public void onItemClick(String text) {
                // Items are told apart by comparing the clicked text with the localized labels, so
                // the labels in the click handler must match those used to build the arrays.
                if (ThemeManager.getString(R.string.cmlt_pick_picture).equals(text)) {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_GET_CONTENT);
                    intent.setType("image/*");
                    startActivityForResult(intent, REQUEST_CODE_PHOTO_RESULT);
                } else if (ThemeManager.getString(R.string.bsvw_comm_delete).equals(text)) {
                    if (mPicFile.exists()) {
                        // After the copy is deleted, the default drawable is shown with FIT_XY,
                        // the same look setContent uses when no copy exists.
                        mPicFile.delete();
                    }
                    mPictureScanView.setScaleType(ImageView.ScaleType.FIT_XY);
                    mPictureScanView.setImageResource(R.drawable.cmlt_img_pic_def);
                }
            }
        });
        fragment.show(this);
    }

    @Override
    public boolean handleLocalMessage(@NonNull Message msg) {
        // Only ACTION_CHOSE_PHOTO is consumed. Any other action returns false so that other
        // handling can proceed.
        if (ACTION_CHOSE_PHOTO.equals(msg.mAction)) {
            showPickerPictureDialog();

            return true;
        }

        return false;
    }

    @Override
    protected boolean initDatas() {
        if (mCtrlHelper == null) {
            return false;
        }
        // Unlike CommLightBaseFragment, this needs no power implementation. Only an RGB
        // implementation is required for success.
        mCtrlHelper.createData();

        LightRgbInterface rgbImpl = mCtrlHelper.getLightImpl(LightRgbInterface.class);
        if (rgbImpl == null) {
            return false;
        }

        mRgbImpl = rgbImpl;
        // The spacing is only lowered, never reset to 1000, so it stays at 100 for a LAN helper.
        if (mCtrlHelper.isLanDev()) {
            mClickSpace = 100;
        }
        return true;
    }

    @Override
    protected void initField() {
        setImmerseTitle(true);
        setImmerseTab(true);

        mCtrlHelper = (LightControlHelper) mExtra.getSerializable("key.light.ctrl.helper");

        // 初始化图片
        IFileStore fileStore = StoreManager.getInstance().getCustomFileInterface(StoreDir.INNER);
        // The copy lives under the directory reached through the package name and
        // FILE_IMAGE_PATH_NAME. When a helper is present it goes one level further, into the
        // helper's key name, so each key keeps its own picture.
        fileStore.changeDir(BsLogicUtils.Apk.getAppPackageName(), FILE_IMAGE_PATH_NAME);
        if (mCtrlHelper != null) {
            fileStore.changeDir(mCtrlHelper.getKeyName());
        }
        // mPicFile is always assigned here, even without a helper, because setContent and the
        // dialog call exists() on it.
        mPicFile = new File(fileStore.getCurrentFile(), FILE_IMAGE_NAME);
    }

    @Override
    protected void initView() {
        mPictureScanView.setOnColorPickedListener(new CustomPictureScanView.ColorPickedListener() {
            @Override
            public void onColorPickedListener(int color, boolean pickEnd) {
                // Any pick clears the hint and saves the tip flag. setContent reads that flag
                // through isShowPhotoPickerTip to decide whether to show the hint text on later
                // openings.
                mPictureScanView.setDescText("");
                LightConfigHelper.getInstance().savePhotoPickerTip(true);

                // 点击间隔
                if (pickEnd || !BsLogicUtils.IntervalTime.clickInTime(mClickSpace)) {
                    sendColorCmd(color);
                }
            }
        });

        setBackgroundColor(0xCC000000);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result with data for REQUEST_CODE_PHOTO_RESULT is handled. Cancelled
        // or unrelated results are ignored.
        if (resultCode == Activity.RESULT_OK && data != null && requestCode == REQUEST_CODE_PHOTO_RESULT) {
            Uri photoUri = data.getData();
            if (photoUri != null) {
                String poserPath = SysUtils.Album.getImageFilePath(getContext(), photoUri);
                String message = null;
                // An empty resolved path and an unsupported extension both fall through to the
                // alert below, each with its own message.
                if (SysUtils.Text.isEmpty(poserPath)) {
                    message = getStringSafely(R.string.cmlt_picture_fail);
                } else if (!isSupportPicFormat(poserPath)) {
                    message = getStringSafely(R.string.cmlt_picture_err);
                } else {
                    File file = new File(poserPath);
                    // A path that resolves but whose file is missing returns silently, with no
                    // alert.
                    if (!file.exists()) {
                        return;
                    }
                    // Any existing copy is deleted first, so only the newest pick is kept. The
                    // view shows the picked file's own path, while the copy serves the next
                    // opening.
                    if (mPicFile.exists()) {
                        mPicFile.delete();
                    }
                    FileHelper.copyFile(file, mPicFile);
                    mPictureScanView.setImagePath(poserPath);
                    mPictureScanView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                    return;
                }
                showAlert(message);
            } else {
                // A result with no URI is only printed, and no alert is shown.
                System.out.println("mImageCaptureUri == null");
            }
        }
    }

    @Override
    protected void setContent() {
        mPictureScanView = new CustomPictureScanView(getContext());
        mPictureScanView.setPickerTopPadding(ThemeManager.getDimens(R.dimen.fmwk_dimen_48));
        mPictureScanView.setBackgroundColor(ThemeManager.getColor(R.color.comm_black_10));
        mPictureScanView.setZoomable(false);
        // Relies on mPicFile being set by initField. A saved copy is shown scaled to fit, and
        // otherwise the default image is stretched with FIT_XY.
        if (mPicFile.exists()) {
            mPictureScanView.setImagePath(mPicFile.getAbsolutePath());
            mPictureScanView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        } else {
            boolean showTip = LightConfigHelper.getInstance().isShowPhotoPickerTip();
            // The hint text appears only while the tip flag reads false, which means until the
            // first pick saves it.
            if (!showTip) {
                mPictureScanView.setDescText(ThemeManager.getString(R.string.cmlt_title_pick_color));
            }
            mPictureScanView.setScaleType(ImageView.ScaleType.FIT_XY);
            mPictureScanView.setImageResource(R.drawable.cmlt_img_pic_def);
        }
        setContentView(mPictureScanView);
    }
}
