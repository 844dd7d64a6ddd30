/*
 * A placeholder page for a control box in an unrecognised mode: it sets the title to the device's
 * name and shows a search icon tinted with the comm_white_40 colour.
 */
package com.galmevo.mcbctrlbox.ui;

import android.graphics.PorterDuff;
import android.widget.ImageView;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.mcbctrlbox.R;
import com.galmevo.mcbctrlbox.dev.McbCtrlBoxSlave;

/**
 * 未知模式界面
 */
public class McbCtrlBoxModeUnknownFragment extends BaseFragment {

    private ImageView mImgVSearch;

    @Override
    protected void initField() {
    }

    @Override
    protected boolean initDatas() {
        BaseDev dev = getBaseDev();
        // 更新标题
        mCtrlBarHelper.setTitle(UiUtils.Dev.getDevShowName(dev));
        // The page only accepts McbCtrlBoxSlave devices. Any other device type, or none, returns
        // false.
        return (dev instanceof McbCtrlBoxSlave);
    }

    @Override
    protected void initView() {
        mImgVSearch = (ImageView) findViewById(R.id.cbox_imgv_search);
        mImgVSearch.setColorFilter(getColor(R.color.comm_white_40), PorterDuff.Mode.SRC_IN);
    }

    @Override
    protected void setContent() {
        setContentView(R.layout.cbox_layout_type_unknow);
    }
}
