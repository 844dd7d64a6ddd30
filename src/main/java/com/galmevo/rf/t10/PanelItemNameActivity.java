/*
 * Sets the display name of one panel key and saves the scene rules chosen for it on the previous
 * page. The extras give the key id, the device handle and the rule ids as strings, which are
 * turned into integers. The name field starts with the key's current name and shows the default
 * name as its hint, while a counter shows the entered length against a limit of 6. Saving binds
 * the rules, then sets the name, and returns to the control page only when both calls report 0.
 */
package com.galmevo.rf.t10;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixnezo.common.UIHelper;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.EditTextWatcher;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.rf.t10.data.PanelDataHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class PanelItemNameActivity extends BaseActivity {

    private EditText editName;
    private TextView textWordLen;
    private int keyId;
    private int handle;
    /**
     * Rule ids parsed from the "ruleIds" string array extra; saveItem binds exactly these to the
     * key.
     */
    private List<Integer> mListKeyRulesId;

    private void getExtra(){
        Bundle bundle = getIntent().getExtras();
        if (bundle != null){
            keyId = bundle.getInt("keyId");
            handle = bundle.getInt("handle");
            String[] mArrayLinkId = bundle.getStringArray("ruleIds");
            mListKeyRulesId = transStringArrays(mArrayLinkId);
        }
    }

    private List<Integer> transStringArrays(String[] mArrayLinkId){

        List<Integer> idList = new ArrayList<>();

        // Each string must be a decimal integer or parseInt throws NumberFormatException; {"12",
        // "7"} gives [12, 7] in the same order.
        for (String s : mArrayLinkId) {
            int id = Integer.parseInt(s);
            idList.add(id);
        }

        return idList;
    }

    @Override
    protected void CallbackHandler(int cb, int ID, int ext1) {
        super.CallbackHandler(cb, ID, ext1);
        // Codes 1, 2, 3, 4 and 11 reload the device data before checkStatus, so it sees the
        // current record; code 1298 only shows the failure toast.
        switch (cb){
            case 1:
            case 2:
            case 3:
            case 4:
            case 11:
                PanelDataHelper.getInstance().refreshDevInfo(handle, isPhoneUser);
                checkStatus(cb, ID, PanelDataHelper.getInstance().getDev());
                break;
            case 1298:
                AlertToast.showAlert(this, getString(R.string.common_fail));
                break;
        }
    }

    @Override
    protected void baseViewOnClickListerCallBack(View view) {
        super.baseViewOnClickListerCallBack(view);
        if (view.getId() == R.id.img_panel_word_clear){
            editName.setText("");
        }else if (view.getId() == R.id.bt_panel_name_complete){
            saveItem();
        }
    }

    @Override
    protected void initSubView() {
        super.initSubView();
        setTitle(getString(R.string.t10_name_setting));

        ImageView imgClear = (ImageView) subFindViewById(R.id.img_panel_word_clear);
        imgClear.setOnClickListener(getBaseOnClickListener());

        Button btnNext = (Button) subFindViewById(R.id.bt_panel_name_complete);
        btnNext.setOnClickListener(getBaseOnClickListener());

        editName = (EditText) subFindViewById(R.id.edit_panel_name);
        editName.addTextChangedListener(watcher);

        textWordLen = (TextView) subFindViewById(R.id.text_panel_word_count);
        // The counter starts at 0/6, and the watcher updates it once the saved name is filled in
        // below.
        textWordLen.setText(String.format(Locale.getDefault(), "%d/%d", 0, 6));

        // The hint is the default name that saveItem falls back to when the field is left empty.
        editName.setText(PanelDataHelper.getInstance().getBindItemName(keyId));
        editName.setHint(PanelDataHelper.getInstance().resetName(keyId));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getExtra();
        if (!PanelDataHelper.getInstance().refreshDevInfo(handle, isPhoneUser)){
            AlertToast.showAlert(this, getString(R.string.sys_dev_offline));
            finish();
        }
        setContentView(R.layout.activity_panel_item_name);
    }

    /**
     * 输入名称时更新字数显示
     */
    private EditTextWatcher watcher = new EditTextWatcher(18) {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // The counter updates only while the raw text is at most 18 bytes, and it measures the
            // trimmed text, so leading and trailing spaces don't count.
            if (s.toString().getBytes().length <= 18){
                textWordLen.setText(getKeyNameLen(editName.getText().toString().trim()));
            }

        }
    };

    /**
     * 获得输入名字的长度格式
     *
     * @param name 要输入的名字
     * @return 输入字数的格式：13/6
     */
    private String getKeyNameLen(String name){

        // Bytes are divided by 3 and rounded up, since Android's default charset is UTF-8 and a
        // CJK character takes 3 bytes: "ab" gives (2+2)/3 = 1, two CJK characters give 8/3 = 2,
        // and 18 bytes give 20/3 = 6, the limit.
        return String.format(Locale.US, "%d/%d", (name.getBytes().length + 2)/3, 6);
    }

    /**
     * 保存设置
     */
    private void saveItem(){
        // The untrimmed text is saved; only a fully empty field falls back to the default name.
        String name = editName.getText().toString();

        if (TextUtils.isEmpty(name)){
            name = PanelDataHelper.getInstance().resetName(keyId);
        }

        // Both calls run even if the first one fails, rule binding first, and the save succeeds
        // only when both return 0.
        int ruleBind = PanelDataHelper.getInstance().bindScenePanelKey(keyId, mListKeyRulesId);
        int nameBind = PanelDataHelper.getInstance().setKeyName(keyId, name);
        if (ruleBind == 0 && nameBind == 0){
            Bundle bundle = new Bundle();
            bundle.putInt("handle", handle);
            UIHelper.showPage(PanelItemNameActivity.this, PanelControlActivity.class, bundle);
            AlertToast.showAlert(getString(R.string.curtain_save_tips_success));
        }else {
            AlertToast.showAlert(getString(R.string.common_fail));
        }
    }

}
