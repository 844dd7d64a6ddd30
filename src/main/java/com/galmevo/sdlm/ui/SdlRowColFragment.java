/*
 * Collects a row count and a column count for a light grid, checks them against fixed bounds and,
 * if both pass, hands them to ZHLightHelper and closes the page.
 */
package com.galmevo.sdlm.ui;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.sdlm.R;
import com.galmevo.sdlm.helper.ZHLightHelper;
import com.galmevo.view.dialog.toast.AlertToast;

public class SdlRowColFragment extends BaseFragment {
    private EditText mEdtRow = null;
    private EditText mEdtCol = null;
    private Button mBtnSure = null;

    /**
     * Accepted ranges are 1 to 20 rows and 1 to 30 columns, both inclusive.
     */
    private static final int MIN_ROW_COL_NUM = 1;
    private static final int MAX_ROW_NUM = 20;
    private static final int MAX_COL_NUM = 30;

    @Override
    protected boolean initDatas() {
        return true;
    }

    @Override
    protected void initField() {

    }

    @Override
    protected void initView() {
        setTitle(getStringSafely(R.string.sdl_light_row_col));
        mEdtRow = (EditText) findViewById(R.id.edt_rflight_row);
        mEdtCol = (EditText) findViewById(R.id.edt_rflight_col);
        mBtnSure = (Button) findViewById(R.id.btn_zhlight_sure);
        setOnClickListener(mBtnSure);
    }

    public static void showThisPage(@NonNull Context context) {
        SimpleActivity.startFragment(context, SdlRowColFragment.class);
    }

    private void onClickSure() {
        String strRow = mEdtRow.getText().toString().trim();
        // Only digit strings pass, so signs and inner spaces are rejected; leading zeros are fine,
        // e.g. "007" becomes 7. A digit string beyond int range makes Integer.valueOf throw
        // NumberFormatException.
        if (TextUtils.isEmpty(strRow) || !strRow.matches("\\d+")) {
            AlertToast.showAlert(this, getStringSafely(R.string.sdl_light_input_row));
            return;
        }
        int row = Integer.valueOf(strRow);

        String strCol = mEdtCol.getText().toString().trim();
        if (TextUtils.isEmpty(strCol) || !strCol.matches("\\d+")) {
            AlertToast.showAlert(this, getStringSafely(R.string.sdl_light_input_col));
            return;
        }
        int col = Integer.valueOf(strCol);
        // Range checks come after both fields are parsed, so row 25 with an empty column shows the
        // column input alert first.
        if (row < MIN_ROW_COL_NUM || row > MAX_ROW_NUM) {
            AlertToast.showAlert(this, getStringSafely(R.string.sdl_light_input_row_unvalid));
            return;
        }
        if (col < MIN_ROW_COL_NUM || col > MAX_COL_NUM) {
            AlertToast.showAlert(this, getStringSafely(R.string.sdl_light_input_col_unvalid));
            return;
        }
        
        // The page closes only after a successful update; every failed check leaves it open with
        // an alert.
        ZHLightHelper.getInstance().updateMaxRowCol(row, col);
        finish();
    }

    @Override
    protected void baseViewOnClickListerCallBack(View v) {
        super.baseViewOnClickListerCallBack(v);
        // Only the confirm button is handled here.
        if (v.getId() == R.id.btn_zhlight_sure) {
            onClickSure();
        }
    }

    @Override
    protected void setContent() {
        setContentView(R.layout.sdl_layout_zhlight_row_col);
    }
}
