/*
 * Lets the user pick colors from a photo and sends each pick to the light as an RGB color. The
 * photo is stored per device as "com.jpeg" in inner storage, in a directory set from the device
 * serial. setContent shows that file if it exists, otherwise a default drawable. Another page
 * calls showChosePhotoDialog, which broadcasts ACTION_CHOSE_PHOTO; the receiver, registered only
 * while the page is resumed, shows a dialog to pick a new image or delete the stored one.
 * onActivityResult checks the chosen image's extension and copies it over the stored file. Each
 * pick goes through sendColorCmd to ctrlState.
 */
package com.galmevo.ledelight.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.widget.ImageView;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.ledelight.R;
import com.galmevo.ledelight.data.ClibLedeLight;
import com.galmevo.ledelight.data.LedeLightStat;
import com.galmevo.ledelight.dev.LedeLightDev;
import com.galmevo.ledelight.helper.LightConfigHelper;
import com.galmevo.view.custom.CustomPictureScanView;
import com.galmevo.view.dialog.fragment.DialogFactory;
import com.galmevo.view.dialog.fragment.StripDialogFragment;
import com.galmevo.wukit.storage.FileHelper;
import com.galmevo.wukit.storage.IFileStore;
import com.galmevo.wukit.storage.StoreDir;
import com.galmevo.wukit.storage.StoreManager;
import com.galmevo.wukit.tools.Log;
import com.galmevo.wukit.tools.bs_logic.BsLogicUtils;
import com.galmevo.wukit.tools.system.SysUtils;

import java.io.File;

public class LedeLightPictureFragment extends BaseFragment{
    /**
     * The same action string is used by the broadcast sender and by the receiver's filter and
     * check.
     */
    private static final String ACTION_CHOSE_PHOTO = "com.galmevo.ledelight.ui.ACTION_CHOSE_PHOTO";
    private static final String FILE_IMAGE_NAME = "light_image";
    /**
     * Checked in onActivityResult to recognize the image-picker result.
     */
    private static final int REQUEST_CODE_PHOTO_RESULT = 11;
    private CustomPictureScanView mPictureScanView = null;
    private LedeLightDev mLedeLightDev = null;
    private File mPicFile = null;
    /**
     * Assigned in initField; initDatas dereferences it, so initField must run first.
     */
    private  IFileStore mIFileStore = null;
    /**
     * Minimum gap in milliseconds between intermediate color sends during a drag. initDatas lowers
     * it to 100 on a LAN connection.
     */
    private long mClickSpace = 1000;
    /**
     * Prevents registering or unregistering twice. The receiver also checks it, so a late
     * broadcast after unregistering is ignored.
     */
    private boolean mRegisterReceiver = false;

    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The dialog appears only if the receiver is registered, the page is active and the
            // action matches.
            if (mRegisterReceiver && isPageActive() &&
                    ACTION_CHOSE_PHOTO.equals(intent.getAction())) {
                showPickerPictureDialog();
            }
        }
    };

    /**
     * 是否支持该文件格式
     * @param file 文件路径
     * @return true 支持  false 不支持
     */
    private boolean isSupportPicFormat(String file) {
        // The extension is the text after the last dot of the lowercased path, for example
        // "/x/Photo.JPG" gives "jpg", which supportedFormat then checks. An empty path or a path
        // with no dot is rejected.
        if (TextUtils.isEmpty(file)) {
            return false;
        }
        file = file.toLowerCase();
        String end;
        int lenth = file.length();
        int index = file.lastIndexOf('.');
        if (index < 0) {
            return false;
        }
        end = file.substring(index + 1, lenth);

        return CustomPictureScanView.supportedFormat(end);
    }

    private void registerReceiver() {
        if (!mRegisterReceiver) {
            IntentFilter intentFilter = new IntentFilter(ACTION_CHOSE_PHOTO);
            // for setting the maximum priority so as not be interrupted by other receivers
            intentFilter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
            getContext().registerReceiver(mBroadcastReceiver, intentFilter);
            mRegisterReceiver = true;
        }
    }

    private void sendColorCmd(int color) {
        // If the device has no light data or no stat, nothing is sent and nothing is logged.
        ClibLedeLight ledeLight = mLedeLightDev.getLedeLight();
        if (ledeLight == null) {
            return;
        }
        LedeLightStat stat = ledeLight.getStat();
        if (stat == null) {
            return;
        }

        // for controlling the light only by RGB color
        stat.setColor(color);
        stat.setAction(0);
        stat.setModeId(0);
        stat.setOnoff(true);
        // A stored brightness of 0 is replaced by 50, so a color pick never sends zero brightness;
        // any other value is kept. The light is also forced on.
        stat.setColorL(stat.getColorL() == 0 ? 50 : stat.getColorL());

        int result = mLedeLightDev.ctrlState(stat);
        Log.Tools.i("control light stat color ,result : " + result);
    }

    /**
     * show chose photo dialog
     * @param startFragment BaseFragment
     */
    public static void showChosePhotoDialog(@NonNull BaseFragment startFragment) {
        // Static so that any page can trigger the dialog. The dialog appears only if this
        // fragment's receiver is currently registered.
        Intent intent = new Intent(ACTION_CHOSE_PHOTO);
        startFragment.getContext().sendBroadcast(intent);
    }

    private void showPickerPictureDialog() {
        String[] dialogItemNames;
        int[] dialogItemColors;

        // Delete is offered, in red, only when a stored image exists.
        if (mPicFile.exists()) {
            dialogItemNames = new String[] {ThemeManager.getString(R.string.wlgt_pick_picture),
                    ThemeManager.getString(R.string.bsvw_comm_delete)};

            dialogItemColors = new int[]{ThemeManager.getColor(R.color.bsvw_strip_text),
                    ThemeManager.getColor(R.color.comm_red)};
        } else {
            dialogItemNames = new String[] {ThemeManager.getString(R.string.wlgt_pick_picture)};
            dialogItemColors = new int[]{ThemeManager.getColor(R.color.bsvw_strip_text)};
        }

        StripDialogFragment dialog = DialogFactory.buildStripDialog(null, dialogItemNames, dialogItemColors);
        dialog.setShowCancel(true);
        dialog.setItemClickListener(new StripDialogFragment.OnItemClickListener() {

            @Override
            public void onItemClick(String name) {
                // Items are matched by their label text, so the two labels must differ.
                if (ThemeManager.getString(R.string.wlgt_pick_picture).equals(name)) {
                    Intent pickImage = new Intent();
                    pickImage.setAction(Intent.ACTION_GET_CONTENT);
                    pickImage.setType("image/*");
                    startActivityForResult(pickImage, REQUEST_CODE_PHOTO_RESULT);
                } else if (ThemeManager.getString(R.string.bsvw_comm_delete).equals(name)){
                    // Deleting shows the default drawable again but does not restore the tip text.
                    FileHelper.deleteFile(mPicFile);
                    mPictureScanView.setScaleType(ImageView.ScaleType.FIT_XY);
                    mPictureScanView.setImageResource(R.drawable.wlgt_default_picture);
                }
            }
        });
        dialog.show(this);
    }

    private void unRegisterReceiver() {
        if (mRegisterReceiver) {
            getContext().unregisterReceiver(mBroadcastReceiver);
            mRegisterReceiver = false;
        }
    }

    @Override
    protected boolean initDatas() {
        BaseDev dev = UiShareData.sApiFactory.getDev(mHandle);
        if (!(dev instanceof LedeLightDev)) {
            return false;
        }
        // Set only if the device check passes; sendColorCmd uses this field without checking it
        // for null.
        mLedeLightDev = (LedeLightDev)dev;
        if (mLedeLightDev.isLanConnect()) {
            mClickSpace = 100;
        }

        if (mShowTitle) {
            mCtrlBarHelper.setTitle(ThemeManager.getString(R.string.wlgt_title_pick_color));
        }

        // The directory is named after the device serial, so each device keeps its own image.
        mIFileStore.setAbsDir(FILE_IMAGE_NAME, String.valueOf(mLedeLightDev.getSn()));
        // The name is fixed whatever the source format, so each new pick replaces the previous
        // copy. setContent reads this field, so initDatas must run before setContent.
        mPicFile = new File(mIFileStore.getCurrentFile(), "com.jpeg");
        return true;
    }

    @Override
    protected void initField() {
        mIFileStore = StoreManager.getInstance().getCustomFileInterface(StoreDir.INNER);
        mIFileStore.changeDir(FILE_IMAGE_NAME);
        setImmerseTitle(true);
        setImmerseTab(true);
    }

    @Override
    protected void initView() {
        // set callback for scanner the color.
        mPictureScanView.setOnColorPickedListener(
                new CustomPictureScanView.ColorPickedListener() {
            @Override
            public void onColorPickedListener(int color, boolean up) {
                // first picked color then remove tip
                mPictureScanView.setDescText("");
                // set it to click finish
                LightConfigHelper.getInstance().savePhotoPickerTip(true);

                // A pick is sent on release (up), or during a drag only when
                // clickInTime(mClickSpace) returns false.
                if (up || !BsLogicUtils.IntervalTime.clickInTime(mClickSpace)) {
                    sendColorCmd(color);
                }
            }
        });

        // 0xCC000000 is ARGB black with alpha 0xCC, that is 204 of 255, about 80% opaque.
        setBackgroundColor(0xCC000000);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results, null data and other request codes all return silently.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        if (data == null) {
            return;
        }
        if (requestCode != REQUEST_CODE_PHOTO_RESULT) {
            return;
        }

        Uri selectedImageUri = data.getData();
        if (selectedImageUri == null) {
            System.out.println("mImageCaptureUri == null");
            return;
        }

        // Resolves the content Uri to a file path; if no path is found, a failure alert is shown.
        String tmpPath = SysUtils.Album.getImageFilePath(getContext(), selectedImageUri);
        if (SysUtils.Text.isEmpty(tmpPath)) {
            showAlert(getStringSafely(R.string.wlgt_picture_fail));
            return;
        }

        if (!isSupportPicFormat(tmpPath)) {
            showAlert(getStringSafely(R.string.wlgt_picture_err));
            return;
        }

        File chosen = new File(tmpPath);
        // If the resolved file does not exist, the view and the stored copy stay as they were, and
        // no alert is shown.
        if (chosen.exists()) {
            // delete the image file first
            FileHelper.deleteFile(mPicFile);
            // copy the file and rename(set file name via mPicFile)
            FileHelper.copyFile(chosen, mPicFile);
            // The view loads the source path, while later page opens load the copy in mPicFile.
            mPictureScanView.setImagePath(tmpPath);
            mPictureScanView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        }
    }

    @Override
    public void onCompatPause() {
        super.onCompatPause();
        // Pairs with registerReceiver in onCompatResume, so broadcasts are received only while the
        // page is resumed.
        unRegisterReceiver();
    }

    @Override
    public void onCompatResume() {
        super.onCompatResume();
        registerReceiver();
    }

    @Override
    protected void setContent() {
        mPictureScanView = new CustomPictureScanView(getContext());
        mPictureScanView.setPickerTopPadding(ThemeManager.getDimens(R.dimen.fmwk_dimen_48));
        mPictureScanView.setBackgroundColor(ThemeManager.getColor(R.color.comm_black_10));
        mPictureScanView.setZoomable(false);
        if (mPicFile.exists()) {
            mPictureScanView.setImagePath(mPicFile.getAbsolutePath());
            mPictureScanView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        } else {
            // The tip stays hidden once a color has been picked, because every pick calls
            // savePhotoPickerTip(true).
            if (!LightConfigHelper.getInstance().isShowPhotoPickerTip()) {
                mPictureScanView.setDescText(ThemeManager.getString(R.string.wlgt_title_pick_color));
            }
            mPictureScanView.setScaleType(ImageView.ScaleType.FIT_XY);
            mPictureScanView.setImageResource(R.drawable.wlgt_default_picture);
        }
        setContentView(mPictureScanView);
    }
}
