/*
 * Imports a light relation configuration from a file whose path arrives as the launching intent's
 * data URI, then finishes at once without showing a layout. onCreate checks that a URI and path
 * exist and that the file name carries the expected prefix; if any check fails, it shows the
 * unknown-file toast instead. importConfig reads the file, converts it with
 * ZHLightHelper.transferToMap, saves it, and refreshes the light helpers, reporting success or
 * failure by toast.
 */
package com.galmevo.sdlm.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;

import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.sdlm.R;
import com.galmevo.sdlm.helper.ZHLightAllCtrlHelper;
import com.galmevo.sdlm.helper.ZHLightHelper;
import com.galmevo.view.dialog.toast.AlertToast;
import com.galmevo.wukit.tools.Log;
import com.galmevo.wukit.tools.system.SysUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Map;

/**
 * 导入灯配置界面
 */

public class SdlLightImportActivity extends AppCompatActivity {


    private boolean compareFileName(String fileName) {
        // Null or empty names are rejected. The match is a case-sensitive prefix check, so a name
        // such as gwcd_relation_config_1.json passes.
        if (TextUtils.isEmpty(fileName)) {
            return false;
        }
        String importWord = "gwcd_relation_config_";
        return fileName.startsWith(importWord);
    }

    private void importConfig(File jsonFile) {
        BufferedReader reader = null;
        try {
            StringBuilder builder = new StringBuilder();
            reader = new BufferedReader(new FileReader(jsonFile));
            String line = null;
            // Lines are appended without their separators, so the whole file is joined into one
            // string.
            do {
                line = reader.readLine();
                if (line != null) {
                    builder.append(line);
                }
            } while (line != null);
            if (builder.length() > 0) {
                Log.Activity.i("zzzccc import json file:" + builder.toString());
                Map<String, Object> configMap = ZHLightHelper.transferToMap(builder.toString());
                Log.Activity.i("zzzccc import json map:" + configMap);
                if (configMap != null && !configMap.isEmpty()) {
                    // The local config and the light group are refreshed only when saving reports
                    // success, while the success toast follows any non-empty map.
                    if (ZHLightHelper.saveAllLocalConfig(configMap)) {
                        ZHLightHelper.getInstance().updateLocalConfig();
                        ZHLightAllCtrlHelper.setZhLightGroup();
                    }
                    AlertToast.showAlert(SdlLightImportActivity.this, ThemeManager.getString(R.string.sdl_light_import_success));
                    // Returning here still runs the finally block, so the reader is closed before
                    // exit.
                    return;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            SysUtils.Close.closeIO(reader);
        }
        // Reached after an IOException, an empty file, or a null or empty map.
        AlertToast.showAlert(SdlLightImportActivity.this, ThemeManager.getString(R.string.sdl_light_import_failure));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        Uri fileUri = intent.getData();
        if (fileUri != null) {
            // The URI's path component is used directly as a file system path.
            String absPath = fileUri.getPath();
            Log.Activity.i("zzzccc json path:" + absPath);
            if (!TextUtils.isEmpty(absPath)) {
                File file = new File(absPath);
                if (compareFileName(file.getName())) {
                    importConfig(file);
                } else {
                    AlertToast.showAlert(SdlLightImportActivity.this, ThemeManager.getString(R.string.sdl_light_unknow_file));
                }
            } else {
                AlertToast.showAlert(SdlLightImportActivity.this, ThemeManager.getString(R.string.sdl_light_unknow_file));
            }
        } else {
            AlertToast.showAlert(SdlLightImportActivity.this, ThemeManager.getString(R.string.sdl_light_unknow_file));
        }
        // The activity finishes in every branch, so it acts only as an import entry point.
        finish();
    }
}
