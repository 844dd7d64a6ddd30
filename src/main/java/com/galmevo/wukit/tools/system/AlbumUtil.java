package com.galmevo.wukit.tools.system;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import java.io.File;

/**
 * Taking photos with the camera app and finding the file behind a picked image.
 */
public final class AlbumUtil {

    private AlbumUtil() {
    }

    static AlbumUtil newInstance() {
        return new AlbumUtil();
    }

    /**
     * Opens the camera app to take a photo into photoFile; the result comes back to the
     * activity's onActivityResult with requestCode. False when no camera app can take it.
     */
    public boolean capturePhoto(Activity activity, File photoFile, int requestCode) {
        if (activity == null || photoFile == null) {
            return false;
        }
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (intent.resolveActivity(activity.getPackageManager()) == null) {
            return false;
        }
        try {
            // From Android 7 no file URI may leave the app: the camera writes through the app's
            // file provider, with leave to write.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                    ? FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", photoFile)
                    : Uri.fromFile(photoFile));
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            activity.startActivityForResult(intent, requestCode);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * File path of an image Uri from the gallery or a document picker; null when it has none.
     */
    public String getImageFilePath(Context context, Uri uri) {
        if (context == null || uri == null) {
            return null;
        }
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        if (!ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            return null;
        }
        String selection = null;
        String[] args = null;
        if (DocumentsContract.isDocumentUri(context, uri)) {
            // A media document id is "image:<row id>" in the media store.
            String[] parts = DocumentsContract.getDocumentId(uri).split(":");
            if (parts.length != 2) {
                return null;
            }
            uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            selection = MediaStore.Images.Media._ID + "=?";
            args = new String[]{parts[1]};
        }
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri,
                    new String[]{MediaStore.Images.Media.DATA}, selection, args, null);
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            SysUtils.Close.closeIO(cursor);
        }
        return null;
    }
}
