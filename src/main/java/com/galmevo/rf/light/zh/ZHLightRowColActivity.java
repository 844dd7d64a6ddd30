/*
 * Sets the locked number of rows and columns for the light layout from two text fields. On
 * confirm, each field must be digits only and then fall in range: 1 to 20 rows, 1 to 30 columns. A
 * valid pair is handed to ZHLightHelper.updateMaxRowCol and the screen closes. Each failed check
 * shows its own toast and keeps the screen open.
 */
package com.galmevo.rf.light.zh;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.ixnezo.view.AlertToast;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;

public class ZHLightRowColActivity extends BaseActivity {
    private static final int MIN_ROW_COL_NUM = 1;
    private static final int MAX_ROW_NUM = 20;
    private static final int MAX_COL_NUM = 30;

    private EditText mEdtRow = null, mEdtCol = null;
    private Button mBtnSure = null;

    /**
     * Both fields are checked for digits before either range is checked. So an empty column field
     * is reported even when the row value is out of range.
     */
    private void onClickSure() {
        // 取行数.
        String strRow = mEdtRow.getText().toString().trim();
        // "\\d+" rejects signs and inner spaces, so "-3" and "1 2" are refused here; surrounding
        // spaces are already removed by trim.
        if (TextUtils.isEmpty(strRow) || !strRow.matches("\\d+")) {
            AlertToast.showAlert(this, getString(R.string.zhlight_input_row));
            return;
        }
        // 转行数为整数, 超出整数范围按无效处理.
        int intRow;
        try {
            // A digit string beyond int range, such as "99999999999", throws; the -1 then fails
            // the range check below.
            intRow = Integer.valueOf(strRow);
        } catch (NumberFormatException e) {
            intRow = -1;
        }
        // 取列数.
        String strCol = mEdtCol.getText().toString().trim();
        if (TextUtils.isEmpty(strCol) || !strCol.matches("\\d+")) {
            AlertToast.showAlert(this, getString(R.string.zhlight_input_col));
            return;
        }
        // 转列数为整数, 超出整数范围按无效处理.
        int intCol;
        try {
            intCol = Integer.valueOf(strCol);
        } catch (NumberFormatException e) {
            intCol = -1;
        }
        // 判断行数限制.
        if (intRow < MIN_ROW_COL_NUM || intRow > MAX_ROW_NUM) {
            AlertToast.showAlert(this, getString(R.string.zhlight_input_row_unvalid));
            return;
        }
        // 判断列.
        if (intCol < MIN_ROW_COL_NUM || intCol > MAX_COL_NUM) {
            AlertToast.showAlert(this, getString(R.string.zhlight_input_col_unvalid));
            return;
        }
        // 行列数量已经锁定
        ZHLightHelper.getInstance().updateMaxRowCol(intRow, intCol);
        finish();
    }

    @Override
    protected void baseViewOnClickListerCallBack(View v) {
        super.baseViewOnClickListerCallBack(v);
        // Only the confirm button is handled here; taps on other views get only the base class
        // handling.
        switch (v.getId()) {
            case R.id.btn_zhlight_sure :
                onClickSure();
                break;
        }
    }

    @Override
    protected void initSubView() {
        super.initSubView();
        mEdtRow = (EditText) findViewById(R.id.edt_rflight_row);
        mEdtCol = (EditText) findViewById(R.id.edt_rflight_col);
        mBtnSure = (Button) findViewById(R.id.btn_zhlight_sure);

        // The listener is registered through the base class, so the tap arrives in
        // baseViewOnClickListerCallBack.
        setSubViewOnClickListener(mBtnSure);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zhlight_row_col);

        setTitleVisibility(true);
        setTitle(getString(R.string.zhlight_row_col));
    }
}
