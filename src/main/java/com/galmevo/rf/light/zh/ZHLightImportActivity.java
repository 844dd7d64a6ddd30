/*
 * Lets another app open a light configuration file in this app, on a screen the user never really
 * sees. The file path comes from the launching intent's data Uri, and only a file name with the
 * expected prefix is accepted. The whole file is read into one string and turned into a map by
 * ZHLightHelper. If the map has entries, it is saved as the local configuration, then the helper
 * and the light group are refreshed. A toast reports the outcome, and the activity finishes on
 * every path.
 */
package com.galmevo.rf.light.zh;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.view.AlertToast;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Map;

/**
 * 该类需要透明的, 因为我们这个页面需要通过外部调用(导入配置),
 * 所有我们显示个空壳Activity就可以了.
 */
public class ZHLightImportActivity extends BaseActivity {

    /**
     * 通过文件名开头一致来进行判断.
     */
    private boolean compareFileName(String filename) {
        // A null or empty name never matches, so such a Uri ends with the unknown-file toast.
        if (TextUtils.isEmpty(filename)) {
            return false;
        }
        // Only the prefix is checked, not the extension or the content, so a name such as
        // "gwcd_relation_config_a.txt" passes and is then parsed.
        if (filename.startsWith("gwcd_relation_config_")) {
            return true;
        }

        return false;
    }

    /**
     * Lines are joined with no separator, so a file holding "{" and "\"a\":1}" on two lines
     * becomes "{\"a\":1}" before parsing.
     */
    private void importConfig(File file) {
        BufferedReader br = null;
        try {
            StringBuilder strBuilder = new StringBuilder();
            br = new BufferedReader(new FileReader(file));
            String line = null;
            // The loop ends only when readLine returns null at end of file, and null is tested
            // before appending so it never adds text.
            while (true) {
                // 按行读取.
                line = br.readLine();
                // 如果读取到文件末尾, 就不要添加了.
                if (line != null) {
                    strBuilder.append(line);
                }
                if (line == null) {
                    break;
                }
            }

            // An empty file skips parsing and falls through to the failure toast.
            if (strBuilder.length() > 0) {
                Log.Activity.i("zzzccc import json file:" + strBuilder.toString());
                // 存在数据则转为map.
                Map<String, Object> sourceMap = ZHLightHelper.transferToMap(strBuilder.toString());
                Log.Activity.i("zzzccc import json map:" + sourceMap);
                // 不为空, 则保存到本地.
                if (sourceMap != null && !sourceMap.isEmpty()) {
                    // 保存到本地, 保存成功.
                    if (ZHLightHelper.saveAllLocalConfig(sourceMap)) {
                        // 刷新本地数据.
                        ZHLightHelper.getInstance().updateLocalConfig();
                        // Runs only if the save succeeded, and after the helper has reloaded its
                        // local configuration.
                        ZHLightAllCtrlHelper.setZhLightGroup();
                    }
                    // 弹窗提示保存成功.
                    AlertToast.showAlert(ZHLightImportActivity.this,
                            getString(R.string.zhlight_import_success));
                    // The return keeps the failure toast below from also showing.
                    return;
                }
            }
            // 弹窗提示保存失败
            AlertToast.showAlert(ZHLightImportActivity.this,
                    getString(R.string.zhlight_import_failure));
        } catch (IOException e) {
            // Any read error shows the failure toast, and finally still closes the reader.
            e.printStackTrace();
            // 弹窗提示保存失败
            AlertToast.showAlert(ZHLightImportActivity.this,
                    getString(R.string.zhlight_import_failure));
        } finally {
            MyUtils.closeIO(br);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 显示一个全透明的View.
        View rootView = new View(this);
        // The only content is a blank full-size view with a transparent background, so the toast
        // is all that appears.
        rootView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // 透明
        rootView.setBackgroundColor(getResources().getColor(R.color.transparent));
        // 设置.
        setContentView(rootView);
        // 不需要显示title.
        setTitleVisibility(false);

        // 从意图中获取我们传递的路径.
        Uri data = getIntent().getData();
        // A missing Uri, an empty path or a wrong prefix all fall through to the unknown-file
        // toast below.
        if (data != null) {
            String filePath = data.getPath();
            Log.Activity.i("zzzccc json path:" + filePath);

            if (!TextUtils.isEmpty(filePath)) {
                // 创建一个指定的file.
                File file = new File(filePath);
                // 判断文件名是否一致.
                if (compareFileName(file.getName())) {
                    // 导入配置.
                    importConfig(file);
                    // 导入完成后关闭页面.
                    finish();
                    // The import runs synchronously here in onCreate before finish, and the return
                    // skips the unknown-file toast.
                    return;
                }
            }
        }

        // 不存在
        AlertToast.showAlert(this, getString(R.string.zhlight_unknow_file));
        finish();
    }
}
