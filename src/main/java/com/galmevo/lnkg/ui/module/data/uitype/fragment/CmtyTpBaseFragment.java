/*
 * Base screen for editing an int array passed in under KEY_TP_DATA and handing it back to the
 * caller. initField reads the array, and initDatas accepts it only if its length matches
 * getCorrectDataLength. The save button added in initView asks checkData first, then returns mData
 * with RESULT_OK and finishes.
 */
package com.galmevo.lnkg.ui.module.data.uitype.fragment;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.galmevo.base.ui.BaseFragment;
import com.galmevo.lnkg.R;

public abstract class CmtyTpBaseFragment extends BaseFragment {


    public static final String KEY_TP_DATA = "key.tp.data";
    protected int[] mData;

    // 初始化  标题的右侧文本
    @Override
    protected void initView() {
        // Subclasses write their edits into mData, either directly or during checkData, so the
        // array put in the result holds the new values; a false checkData keeps the page open.
        getBarHelper().addRightTextButton(R.string.bsvw_comm_save, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!checkData()) {
                    return;
                }

                Intent intent = new Intent();
                intent.putExtra("tp.item.result.key", mData);
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        });
    }

    protected abstract boolean checkData();

    protected int getDataById(int idx) {
        if(idx < 0 || mData == null || mData.length <= idx) {
            return idx;
        }
        return mData[idx];
    }

    protected void setDataById(int idx, int data) {
        if(idx < 0 || mData == null || mData.length <= idx) {
            return;
        }

        mData[idx] = data;
    }

    @Override
    protected void initField() {
        mData = mExtra.getIntArray(KEY_TP_DATA);
    }

    @Override
    protected boolean initDatas() {
        int correctDataLength = getCorrectDataLength();
        return correctDataLength == 0 || (mData != null && mData.length == correctDataLength);
    }

    // 获取数据的长度, 当设置为0时表示不进行检查
    protected abstract int getCorrectDataLength();

}
