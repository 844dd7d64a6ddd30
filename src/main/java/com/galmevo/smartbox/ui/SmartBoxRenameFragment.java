/*
 * Edits one name: a line name, a remote name or a remote key name, picked by a type byte in the
 * start bundle together with line index, remote id and key id. initView fills the editor with the
 * current name and tracks edits in mNewName. The OK click writes line names to the device through
 * SmartBoxSlave and remote or key names to local storage through SboxLocalNameHepler, then closes
 * the page. Only line renames need ADMIN permission.
 */
package com.galmevo.smartbox.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.smartbox.R;
import com.galmevo.smartbox.data.ClibSmartBox;
import com.galmevo.smartbox.dev.SmartBoxSlave;
import com.galmevo.smartbox.ui.data.SboxLocalNameHepler;
import com.galmevo.view.edit.ClearableLinedEditText;
import com.galmevo.wukit.permission.PermissionLevel;
import com.galmevo.wukit.permission.PermissionManager;
import com.galmevo.wukit.tools.system.SysUtils;

public class SmartBoxRenameFragment extends BaseFragment {

    /**
     * Rename type values. Any other value leaves the title unset, shows no current name and makes
     * OK simply close the page.
     */
    public static final byte RENAME_LINE = 1; //编辑线名称
    public static final byte RENAME_RMT = 2; //编辑遥控名称
    public static final byte RENAME_KEY = 3; //编辑遥控按键名称

    private static final String KEY_RENAME_TYPE = "sbox.k.rename.t";
    private static final String KEY_RENAME_INDEX = "sbox.k.index";
    private static final String KEY_RMT_ID = "sbox.k.remote.id";
    private static final String KEY_KEY_ID = "sbox.k.key.id";

    private SmartBoxSlave mSboxSlave;
    private ClibSmartBox mSbox;
    /**
     * Holds the latest editor text. It is set only by the change listener.
     */
    private String mNewName;
    private ClearableLinedEditText mEtName;
    private Button mBtnOk;
    private byte mType;
    /**
     * Line index, remote id and key id identify the target. The remote id is used only for
     * RENAME_RMT and RENAME_KEY, and the key id only for RENAME_KEY.
     */
    private byte mLineIndex;
    private int mRmtId;
    private byte mKeyId;

    private SboxLocalNameHepler mLocalNameHepler;

    @Override
    protected void setContent() {
        setContentView(R.layout.sbox_rename_fragment);
    }

    @Override
    protected boolean initDatas() {
        BaseDev baseDev = getBaseDev();
        if (baseDev instanceof SmartBoxSlave) {
            mSboxSlave = (SmartBoxSlave) baseDev;
            ClibSmartBox smartBoxInfo = mSboxSlave.getSmartBoxInfo();
            // keep the previous info if none is available now
            mSbox = smartBoxInfo == null ? mSbox : smartBoxInfo;
            // The local name store is keyed by the device serial as a string plus the dictionary
            // count from the device. It is created once and reused when initDatas runs again.
            if (mLocalNameHepler == null) {
                mLocalNameHepler = new SboxLocalNameHepler(
                        "" + mSboxSlave.getSn(), mSboxSlave.getDictValidNum());
            }
            return mSbox != null;
        }
        return false;
    }

    @Override
    protected void initField() {
        // Missing keys read as 0, and type 0 matches no rename type.
        mType = mExtra.getByte(KEY_RENAME_TYPE, (byte) 0);
        mLineIndex = mExtra.getByte(KEY_RENAME_INDEX);
        mRmtId = mExtra.getInt(KEY_RMT_ID);
        mKeyId = mExtra.getByte(KEY_KEY_ID);
    }

    @Override
    protected void initView() {
        if (mType == RENAME_LINE) {
            mCtrlBarHelper.setTitle(ThemeManager.getString(R.string.sbox_line_rename_simple));
        } else if (mType == RENAME_RMT) {
            mCtrlBarHelper.setTitle(ThemeManager.getString(R.string.sbox_line_rename_remote));
        } else if (mType == RENAME_KEY) {
            mCtrlBarHelper.setTitle(ThemeManager.getString(R.string.sbox_line_rename_key));
        }
        mEtName = (ClearableLinedEditText) findViewById(R.id.sbox_et_rename_page_name);
        mBtnOk = (Button) findViewById(R.id.sbox_btn_rename_page_ok);
        setOnClickListener(mBtnOk);

        // setDefultName runs before the change listener is attached, so filling in the current
        // name does not update mNewName.
        setDefultName();
        mEtName.setInputTextSize(16);
        mEtName.setLimitInputLength(true);
        mEtName.setAlwaysShowCrossDel(true);
        mEtName.setShowLenLimit(true);
        mEtName.setColorLenText(getResources().getColor(R.color.comm_gray));

        mEtName.setColorInput(getResources().getColor(R.color.comm_black_60));
        mEtName.setInputGravity(true, true);
        mEtName.setOnTextChangeListener(new ClearableLinedEditText.OnTextChangeListener() {
            @Override
            public void onChanged(String oldText, String newText) {
                mNewName = newText;
                // OK is enabled only while the text is non-empty.
                mBtnOk.setEnabled(!SysUtils.Text.isEmpty(newText));
            }
        });
    }

    @Override
    protected void baseViewOnClickListerCallBack(View view) {
        super.baseViewOnClickListerCallBack(view);
        if (view.getId() == R.id.sbox_btn_rename_page_ok) {
            // Only line renames require ADMIN; remote and key names are saved without the check.
            if (mType == RENAME_LINE &&
                    !PermissionManager.checkPermission(PermissionLevel.ADMIN)) {
                return;
            }
            // mNewName stays null until the user edits the text, so pressing OK on an unedited
            // name returns here without saving.
            if (SysUtils.Text.isEmpty(mNewName)) {
                return;
            }
            if (mType == RENAME_LINE) {
                // Line names go to the device. Remote and key names are written to the local store
                // under the line, the remote and, for keys, the key id.
                mSboxSlave.setLineName(mLineIndex, mNewName);
            } else if (mType == RENAME_RMT) {
                mLocalNameHepler.setRemoteName(mLineIndex, mRmtId, mNewName);
            } else if (mType == RENAME_KEY) {
                mLocalNameHepler.setKeyName(mLineIndex, mRmtId, mKeyId, mNewName);
            }
            finish();
        }
    }

    public static void showThisPage(BaseFragment from, int handle, byte type, byte index) {
        // The short forms fill in 0 for the remote id and the key id.
        showThisPage(from, handle, type, index, 0);
    }

    public static void showThisPage(BaseFragment from, int handle,
                                    byte type, byte index, int rmtId) {
        showThisPage(from, handle, type, index, rmtId, (byte) 0);
    }

    public static void showThisPage(BaseFragment from, int handle, byte type,
                                    byte index, int rmtId, byte keyId) {
        Bundle bundle = new Bundle();
        bundle.putInt("bf.k.handle", handle);
        bundle.putByte(KEY_RENAME_TYPE, type);
        bundle.putByte(KEY_RENAME_INDEX, index);
        bundle.putInt(KEY_RMT_ID, rmtId);
        bundle.putByte(KEY_KEY_ID, keyId);
        SimpleActivity.startFragment(from.getContext(), SmartBoxRenameFragment.class, bundle);
    }

    private void setDefultName() {
        String name = null;
        if (mType == RENAME_LINE) {
            name = mSboxSlave.getLineName(mLineIndex);
        } else if (mType == RENAME_RMT) {
            name = mLocalNameHepler.getRemoteName(mLineIndex, mRmtId);
        } else if (mType == RENAME_KEY) {
            name = mLocalNameHepler.getKeyName(mLineIndex, mRmtId, mKeyId);
        }
        // An empty or null current name shows the unnamed hint and disables OK until text is
        // typed.
        if (!TextUtils.isEmpty(name)) {
            mEtName.setInputText(name);
        } else {
            mEtName.setHint(R.string.sbox_unnamed);
            mBtnOk.setEnabled(false);
        }
    }
}
