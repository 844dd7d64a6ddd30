/*
 * Lets the user crop the picture at the "path" extra, saves the crop as a portrait file named from
 * the device sn and user index, and then reports the picture to the device through
 * CLib.ClHtlUserManageSetPic. Only the Save title button starts this sequence, and it is added
 * only after the source image loads. On success the caller gets RESULT_OK with the saved path. The
 * back button and Back key give RESULT_CANCELED. A missing icon directory, a failed save or a
 * non-zero native return gives result code 65535.
 */
package com.galmevo.rf.hutlon.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.HtlUserManagePicParam;
import com.ixnezo.utils.Log;
import com.ixnezo.view.AlertToast;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.rf.hutlon.view.ImageCut;
import com.galmevo.rf.hutlon.view.tools.HtlHelper;

import java.io.File;

public class PhotoIconCutActivity extends BaseActivity {
    private ImageCut imageCut;
    private long sn;
    private short index;
    private String path;
    private int handle;

    /**
     * When there are no extras, finish() is called but onCreate continues; the null path then
     * takes the load-fail toast branch.
     */
    private void getExtra() {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            sn = extras.getLong("sn");
            index = extras.getShort("index");
            path = extras.getString("path");
            handle = extras.getInt("handle");
        } else {
            finish();
        }
    }

    @Override
    protected void onBackBtnClick() {
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.page_photo_icon_choose);
        setTitle(getResources().getString(R.string.icon_choose));
        imageCut = (ImageCut) findViewById(R.id.img_cut);
        getExtra();

        // On this early return, and the one after a failed decode, no Save button is added, so
        // nothing can be saved.
        if (TextUtils.isEmpty(path) || !new File(path).exists()) {
            Toast.makeText(this, getString(R.string.htl_cut_photo_load_fail),
                    Toast.LENGTH_SHORT).show();
            return;
        }

        // 600 by 600 is passed to HtlHelper.convertToBitmap; a null bitmap is handled the same way
        // as a missing file.
        Bitmap img = HtlHelper.convertToBitmap(path, 600, 600);
        if (img == null) {
            Toast.makeText(this, getString(R.string.htl_cut_photo_load_fail),
                    Toast.LENGTH_SHORT).show();
            return;
        }
        imageCut.setImageBitmap(img);
        addTitleButton(getResources().getString(R.string.common_save),
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Bitmap bitmap = imageCut.onClip();

                        String dir = HtlHelper
                                .getIconPath(getPackageName());
                        // An empty icon directory ends the screen with result 65535 and no toast.
                        if (TextUtils.isEmpty(dir)) {
                            setResult(65535);
                            finish();
                        } else {
                            File iconDir = new File(dir);
                            if (!iconDir.exists()) {
                                // A mkdirs failure is only logged; saving is still attempted and
                                // fails through the save-result branch.
                                if (!iconDir.mkdirs()) {
                                    Log.Activity
                                            .e("zzzccc make dirs failed.");
                                }
                            }
                            String fileName = HtlHelper
                                    .getProtraitFileName(sn, index & 0xFFFF);
                            File iconFile = new File(iconDir, fileName);

                            if (HtlHelper
                                    .savePhotoToSDCardNew(bitmap,
                                            iconFile.getAbsolutePath())) {
                                // 保存成功后通知设备
                                HtlUserManagePicParam picParam = new HtlUserManagePicParam();
                                // The native call is made only after the file has been saved;
                                // pic_id is always the fixed value 0x31.
                                picParam.index = index;
                                picParam.pic_id = (byte) 0x31;
                                // A non-zero return counts as failure, and the file already
                                // written to disk is kept.
                                if (CLib.ClHtlUserManageSetPic(handle,
                                        picParam) != 0) {
                                    setResult(65535);
                                    AlertToast
                                            .showAlert(
                                                    PhotoIconCutActivity.this,
                                                    getResources()
                                                            .getString(
                                                                    R.string.htl_cut_photo_fail));
                                    finish();
                                } else {
                                    Intent intent = new Intent();
                                    // The caller receives the absolute path of the saved portrait
                                    // file.
                                    intent.putExtra("path",
                                            iconFile.getAbsolutePath());
                                    setResult(RESULT_OK, intent);
                                    finish();
                                }
                            } else {
                                setResult(65535);
                                AlertToast
                                        .showAlert(
                                                PhotoIconCutActivity.this,
                                                getResources()
                                                        .getString(
                                                                R.string.htl_cut_photo_fail));
                                finish();
                            }
                        }
                    }
                });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first Back key press goes through onBackBtnClick for RESULT_CANCELED; repeated
        // presses and other keys fall through to the default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK)
                && (event.getRepeatCount() == 0)) {
            onBackBtnClick();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
