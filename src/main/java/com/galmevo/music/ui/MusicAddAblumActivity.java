/*
 * Screen for naming an album. If a non-empty album name came in, it renames that group and closes.
 * Otherwise it asks the native layer to create a group and waits for event 2026, whose pmsg is the
 * new group id, before opening MusicAddSongsActivity. mEditName is assigned in initSubView, so the
 * base class must have called that before onCreate sets the text.
 */
package com.galmevo.music.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.ixnezo.clib.CLib;
import com.ixnezo.common.UIHelper;
import com.ixnezo.utils.Log;
import com.ixnezo.view.AlertToast;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.linkage.family.ClearableLinedEditText;

public class MusicAddAblumActivity extends BaseActivity {
    private ClearableLinedEditText mEditName;
    private Button mBtnOk;
    private int mHandle;
    private String mStrName;
    private int mGroupId;
    private Bundle mExtras;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.music_ablum_edit);

        // Without extras the fields keep their defaults: handle 0, a null name and group 0.
        mExtras = getIntent().getExtras();
        if (null != mExtras) {
            mHandle = mExtras.getInt("handle", 0);
            mStrName = mExtras.getString("album_name", "");
            mGroupId = mExtras.getInt("album_group_id", 0);
        }
        setTitleVisibility(true);
        setTitle(getString(R.string.music_album_add));

        //设置默认的名字 --- 添加时为空
        mEditName.setText(mStrName);
    }

    @Override
    protected void initSubView() {
        super.initSubView();
        mEditName = (ClearableLinedEditText) findViewById(R.id.clear_edit_name);
        mBtnOk = (Button) findViewById(R.id.btn_edit_ok);
        setOnClickListner(mBtnOk);
    }

    @Override
    protected void baseViewOnClickListerCallBack(View v) {
        super.baseViewOnClickListerCallBack(v);
        if (v.getId() == R.id.btn_edit_ok) {
            onClickOK();
        }
    }

    private void onClickOK() {
        String str = mEditName.getEditText().getText().toString();

        /* 修改专辑名字 */
        if (!"".equals(mStrName)) {
            // The rename result is not checked; the screen closes either way.
            CLib.ClPadMusicRenamePlayGroup(mHandle, mGroupId, str);
            finish();
            /* 添加专辑 */
        } else {
            // Creation keeps this screen open. Success arrives later through CallbackHandler, and
            // only a non-zero return shows a failure toast.
            int ret = CLib.ClPadMusicCreatePlayGroup(mHandle, str);
            if (ret != 0) {
                AlertToast.showAlert(getString(R.string.common_fail));
            }
        }
    }

    @Override
    public void CallbackHandler(int iEvent, int iErrCode, int pmsg) {
        Log.CLib.i(String.format("----Recv Handle message, event=%d, obj_handle=0x%08x, err_no=%d", iEvent, iErrCode, pmsg));
        super.CallbackHandler(iEvent, iErrCode, pmsg);
        switch (iEvent) {
            // 专辑创建成功，pmsg为新专辑id
            case 2026:
                // The incoming Bundle is reused, so the next screen gets the original handle plus
                // the typed name, the add action and the new group id.
                mExtras.putString("album_name", mEditName.getEditText().getText().toString());
                mExtras.putString("album_action", "album_add");
                mExtras.putInt("album_group_id", pmsg);
                UIHelper.showPage(this, MusicAddSongsActivity.class, mExtras);
                break;
            default:
                break;

        }
    }
}
