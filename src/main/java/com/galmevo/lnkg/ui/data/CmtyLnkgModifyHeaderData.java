/*
 * Edits a rule name inside a list row: an EditText bound to the data's title and hint, plus a
 * clear button. Two text watchers are added once in the constructor. One enforces a length limit
 * with an error message; the other copies every edit back into the bound data's title, so the data
 * object holds the typed text. The clear button empties title and notifies that the data changed.
 */
package com.galmevo.lnkg.ui.data;

import android.graphics.PorterDuff;
import android.text.Editable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.galmevo.base.api.impl.DefaultNumTextWatcher;
import com.galmevo.base.api.impl.DefaultTextWatcher;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.lnkg.R;
import com.galmevo.view.recyview.BaseHolder;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.wukit.tools.Log;
import com.galmevo.wukit.tools.system.SysUtils;

/**
 * description 规则名称编辑头部Header
 */

public class CmtyLnkgModifyHeaderData extends BaseHolderData {
    public String hint;
    public String title;

    public static final class CmtyLnkgModifyHeaderHolder extends BaseHolder<CmtyLnkgModifyHeaderData> {
        private EditText mEdtTitle;
        private ImageView mImgVDel;

        public CmtyLnkgModifyHeaderHolder(View itemView) {
            super(itemView);
            mEdtTitle = (EditText) findViewById(R.id.edt_recv_item_title);
            mImgVDel = (ImageView) findViewById(R.id.imgv_recv_item_del);

            mImgVDel.setColorFilter(ThemeManager.getColor(R.color.comm_white), PorterDuff.Mode.SRC_IN);


            // 128 is the limit argument of DefaultNumTextWatcher, and setEditErrMsg attaches the
            // rule-name-too-long message to this field.
            DefaultNumTextWatcher numTextWatcher = new DefaultNumTextWatcher(128);
            numTextWatcher.setEditErrMsg(mEdtTitle, ThemeManager.getString(R.string.lnkg_rule_name_longer));
            mEdtTitle.addTextChangedListener(numTextWatcher);

            mImgVDel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    CmtyLnkgModifyHeaderData data = getBindData();
                    if (data != null) {
                        // Only the data is changed here. The EditText is updated through whatever
                        // notifyDataChanged triggers, not directly.
                        data.title = null;
                        data.notifyDataChanged();
                    }
                }
            });

            mEdtTitle.addTextChangedListener(new DefaultTextWatcher() {
                @Override
                public void afterTextChanged(Editable s) {
                    Log.Activity.i("name text : %s", s);
                    CmtyLnkgModifyHeaderData data = getBindData();
                    if (data != null) {
                        data.title = s.toString();
                    }
                }
            });
        }

        @Override
        public void onBindView(CmtyLnkgModifyHeaderData viewData, int position) {
            super.onBindView(viewData, position);
            // setText fires both watchers, so binding writes the shown text back into title.
            // setSelection then moves the cursor to the end of the text.
            mEdtTitle.setText(SysUtils.Text.stringNotNull(viewData.title));
            mEdtTitle.setSelection(mEdtTitle.getText().length());
            mEdtTitle.setHint(SysUtils.Text.stringNotNull(viewData.hint));
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.lnkg_item_config_modify_header;
    }
}
