/*
 * Shows a four-petal button disc for the scene remote whose handle is mHandle. Tapping a petal
 * opens the linkage rule-choosing page for the matching key, and names ScrmNameFragment as the
 * next page.
 */
package com.galmevo.scrm.ui;

import com.galmevo.base.ui.BaseFragment;
import com.galmevo.lnkg.parse.LnkgRuleBindInfo;
import com.galmevo.scrm.R;
import com.galmevo.scrm.ui.view.CircleFlowerBtnView;

/**
 * 选择要绑定联动的按键: 点一个按键后选联动规则, 再给按键命名 (ScrmNameFragment 完成后关闭本页)
 */
public class ScrmSelectKeyFragment extends BaseFragment implements CircleFlowerBtnView.OnBtnClickListener {

    @Override
    protected void initField() {
    }

    @Override
    protected boolean initDatas() {
        return true;
    }

    @Override
    protected void setContent() {
        setContentView(R.layout.scrm_layout_fragment_control);
    }

    @Override
    protected void initView() {
        setTitle(getStringSafely(R.string.lnkg_chose_rule));
        CircleFlowerBtnView view = (CircleFlowerBtnView) findViewById(R.id.scrm_cfbv);
        // Four petals run top, right, bottom, left as indexes 0 to 3; onClick turns them into key
        // ids 1 to 4, so the bottom petal (index 2) binds key 3.
        view.setButtonCount(4);
        view.setOnBtnClickListener(this);
    }

    @Override
    public void onClick(int btnIndex) {
        // 按键 id 从 1 开始
        LnkgRuleBindInfo.gotoRuleChosePage(this, mHandle, (byte) (btnIndex + 1), null,
                ScrmNameFragment.class.getName());
    }
}
