/*
 * Launches the system camera so it writes a photo into a timestamp-named JPEG on external storage,
 * and keeps that file for the caller to read back. capture checks that some activity handles the
 * image-capture intent, creates the file, then starts the camera for a result under
 * CAPTURE_PHOTO_REQUEST_CODE. The calling activity matches that code in its result handler and
 * then reads getImageFile. imageFile is the state shared between these steps, so getImageFile
 * returns null before any capture has created a file.
 */
package com.galmevo.airplug.feedback;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import com.ixnezo.utils.FileUtils;
import com.ixnezo.view.AlertToast;
import com.galmevo.airplug.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

class CapturePhotoHelper {
    static final int CAPTURE_PHOTO_REQUEST_CODE = 0x1111;

    /**
     * Gives one file name per second, with underscores in place of the usual date and time
     * separators.
     */
    private static final String TIMESTAMP_FORMAT = "yyyy_MM_dd_HH_mm_ss";

    private Activity activity;

    private File photoFolder;

    private File imageFile;

    CapturePhotoHelper(Activity activity) {
        this.activity = activity;
        photoFolder = Environment.getExternalStorageDirectory().getAbsoluteFile();
    }

    /**
     * Sets and returns imageFile; if FileUtils cannot create or find the file, imageFile is
     * cleared to null so capture skips launching the camera.
     */
    private File createPhotoFile() {
        if (photoFolder != null) {
            String timestamp = new SimpleDateFormat(TIMESTAMP_FORMAT, Locale.getDefault()).format(new Date());
            imageFile = new File(photoFolder, timestamp + ".jpg");
            if (!FileUtils.createOrExistsFile(imageFile)) {
                imageFile = null;
            }
        }
        return imageFile;
    }

    private boolean hasCamera() {
        PackageManager packageManager = activity.getPackageManager();
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        // MATCH_DEFAULT_ONLY keeps only activities that accept an implicit intent, which is the
        // kind startActivityForResult sends below.
        List<ResolveInfo> resolveInfoList = packageManager.queryIntentActivities(cameraIntent, PackageManager.MATCH_DEFAULT_ONLY);
        return resolveInfoList.size() > 0;
    }

    void capture() {
        if (hasCamera() && createPhotoFile() != null) {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // From Android 7 no file URI may leave the app: the camera writes through the app's
            // file provider, with leave to write.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                    ? FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", imageFile)
                    : Uri.fromFile(imageFile));
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            activity.startActivityForResult(intent, CAPTURE_PHOTO_REQUEST_CODE);
        } else {
            // Shown both when no camera app exists and when the photo file could not be created.
            String noCamera = activity.getResources().getString(R.string.camera_no_use);
            AlertToast.showAlert(noCamera);
        }
    }

    File getImageFile() {
        return imageFile;
    }
}
