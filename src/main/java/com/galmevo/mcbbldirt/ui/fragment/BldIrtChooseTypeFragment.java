/*
 * Shows six square tiles for choosing what kind of remote to add, and routes each tap. Four tiles
 * open the brand list with a category byte; the DIY tile opens the remote-naming page. After
 * navigating, the page closes, passing on the handle it received in its arguments.
 */
package com.galmevo.mcbbldirt.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.mcbbldirt.R;
import com.galmevo.mcbbldirt.helper.BldHelper;
import com.galmevo.view.dialog.toast.AlertToast;
import com.galmevo.wukit.tools.system.SysUtils;

public class BldIrtChooseTypeFragment extends BaseFragment {

    private RelativeLayout mRelEditTv;
    private RelativeLayout mRelEditStb;
    private RelativeLayout mRelEditIptv;
    private RelativeLayout mRelEditBox;
    private RelativeLayout mRelEditAir;
    private RelativeLayout mRelEditDiy;
    /**
     * 显示界面
     * @param ctx
     */
    public static void showThisPage(Context ctx,int handle) {
        // Only the handle is passed in; the category is chosen on this page.
        Bundle args = new Bundle();
        args.putInt("bf.k.handle", handle);

        SimpleActivity.startFragment(ctx, BldIrtChooseTypeFragment.class, args);
    }

    @Override
    protected void setContent() {
        setContentView(R.layout.bld_type_edit);
    }

    @Override
    protected void initField() {
        setTitle(getString(R.string.bldirt_choose_remoter_title));
    }

    @Override
    protected void initView() {
        mRelEditTv = (RelativeLayout) findViewById(R.id.rel_type_tv);
        mRelEditStb = (RelativeLayout) findViewById(R.id.rel_type_stb);
        mRelEditIptv = (RelativeLayout) findViewById(R.id.rel_type_iptv);
        mRelEditBox = (RelativeLayout) findViewById(R.id.rel_type_box);
        mRelEditAir = (RelativeLayout) findViewById(R.id.rel_type_air);
        mRelEditDiy = (RelativeLayout) findViewById(R.id.rel_type_diy);

        // Each tile is half the screen width and as tall as it is wide; for example, a 1080 px
        // wide screen gives 540 × 540 tiles.
        int width = SysUtils.Screen.getScreenWidth() / 2;
        int height = width;
        BldHelper.setLayoutParams(width,height,mRelEditTv,mRelEditStb,mRelEditIptv,mRelEditBox,mRelEditAir,mRelEditDiy);

        setOnClickListener(mRelEditTv,mRelEditStb,mRelEditIptv,mRelEditBox,mRelEditAir,mRelEditDiy);

    }

    @Override
    protected boolean initDatas() {
        return true;
    }

    @Override
    protected void baseViewOnClickListerCallBack(View v) {
        super.baseViewOnClickListerCallBack(v);
        int viewId = v.getId();
        // Category bytes passed to the brand list are tv 2, stb 3, iptv 5 and box 4;
        // BldIrtBrandFragment also uses 2 when no category is given.
        if (viewId == R.id.rel_type_tv) {
            gotoBrandsPage((byte) 2);
        }else if(viewId == R.id.rel_type_stb){
            gotoBrandsPage((byte) 3);
        }else if(viewId == R.id.rel_type_iptv){
            gotoBrandsPage((byte) 5);
        }else if(viewId == R.id.rel_type_box){
            gotoBrandsPage((byte) 4);
        }else if(viewId == R.id.rel_type_air){
            AlertToast.showAlert("rel_type_air");
        }else if(viewId == R.id.rel_type_diy){
            // 跳转到自定义遥控器命名页面
            BldIrtRemoterNameFragment.showThisPage(getContext(),mHandle,(byte) 2,
                    (byte) -1, (byte) 0,
                    (short) 0 ,null);
            // Closes the chooser so that leaving the naming page does not return here.
            finish();
        }
    }
    /**
     * 跳转到品牌界面
     * @param categroy
     */
    private void gotoBrandsPage(byte categroy){
        // Forwards the same handle, then closes the chooser after starting the brand list.
        BldIrtBrandFragment.showThisPage(getContext(),mHandle,categroy);
        finish();
    }
}
