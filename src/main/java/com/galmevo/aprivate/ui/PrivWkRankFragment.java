/*
 * Shows ranking tiles arranged around a centered image and opens a share page for the tapped
 * category. initView sizes the center image to the screen width divided by 1.5 and each tile in
 * the circle layout to a quarter of that width, then binds the remind and share panels. Each
 * refreshPageUi shows the share panel and hides the remind panel. initDatas reports failure when
 * getBaseDev returns null.
 */
package com.galmevo.aprivate.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.galmevo.aprivate.R;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.view.custom.CircleLayout;
import com.galmevo.wukit.tools.system.SysUtils;

/**
 * 排行分享界面
 */
public class PrivWkRankFragment extends BaseFragment{

    private View viewRemind;
    private View viewSharePage;
    private Button btnRemindUpgrade;
    private ImageView img_share_center;

    @Override
    public void refreshPageUi() {
        super.refreshPageUi();

        showSharePage();
    }

    /**
     * 版本号  1.5.0 以上才可以分享
     */
    private boolean isSupportShareVersion(String strBigver) {
        if (strBigver == null) {
            return false;
        }
        boolean isSupport = false;

        String[] splRes = strBigver.split("\\.");
        if (splRes.length == 3) {
            try {
                int main = Integer.valueOf(splRes[0]);
                int second = Integer.valueOf(splRes[1]);
                if (main > 1) {
                    isSupport = true;
                } else if (main == 1) {
                    isSupport = (second >= 5);
                }
            } catch (Exception e) {
                isSupport = false;
            }
        }

        return isSupport;
    }

    /**
     * 显示提醒页面
     */
    private void showRemindPage(boolean isUpgrade) {
        // The remind panel replaces the share panel; the upgrade button shows only when isUpgrade
        // is true.
        viewRemind.setVisibility(View.VISIBLE);
        viewSharePage.setVisibility(View.GONE);
        if(isUpgrade)
        {
        	btnRemindUpgrade.setVisibility(View.VISIBLE);
        }
        else
        {
        	btnRemindUpgrade.setVisibility(View.GONE);
        }
    }

    /**
     * 显示分享页面 */
    private void showSharePage() {
        viewRemind.setVisibility(View.GONE);
        viewSharePage.setVisibility(View.VISIBLE);
        btnRemindUpgrade.setVisibility(View.GONE);
    }

    @Override
    protected void initView()
    {
        // Both sizes come from the screen width; for example, 1080 gives a 720 square center image
        // and 270 square tiles. The inner radius is a third of the priv_rank_center dimension.
        int width = SysUtils.Screen.getScreenWidth();
        img_share_center = (ImageView)findViewById(R.id.img_share_center);
        CircleLayout pieView = (CircleLayout) findViewById(R.id.circle_pie);
        pieView.setInnerRadius(ThemeManager.getDimens(R.dimen.priv_rank_center) / 3);

        //中心图片在手机上占1/1.5
        img_share_center.getLayoutParams().width = (int)(width / 1.5);
        img_share_center.getLayoutParams().height = img_share_center.getLayoutParams().width;
        View view = null;
        for (int i = 0; i < pieView.getChildCount(); ++ i) {
            view = pieView.getChildAt(i);

            ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
            layoutParams.width = width / 4;
            layoutParams.height = layoutParams.width;
            view.setLayoutParams(layoutParams);
        }

        img_share_center.getLayoutParams().width = (int)(width / 1.5);
        img_share_center.getLayoutParams().height = img_share_center.getLayoutParams().width;
        for (int i = 0; i < pieView.getChildCount(); ++ i) {
            view = pieView.getChildAt(i);

            ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
            layoutParams.width = width / 4;
            layoutParams.height = layoutParams.width;
            view.setLayoutParams(layoutParams);
        }

        // showSharePage and showRemindPage dereference these, so they depend on initView having
        // run first.
        viewRemind = findViewById(R.id.ll_remind);
        viewSharePage = findViewById(R.id.rel_share);
        btnRemindUpgrade = (Button) findViewById(R.id.btn_remind_upgrade);

        int color = ThemeManager.getColor(R.color.priv_yellow_light);
        int radius = ThemeManager.getDimens(R.dimen.fmwk_dimen_40);
        btnRemindUpgrade.setBackgroundDrawable(UiUtils.View.buildShapeStrokeDrawable(color, color, 1, radius/2));


        // Each tile click reaches baseViewOnClickListerCallBack, which maps the view id to a
        // category code for PrivWkShareFragment.
        setOnClickListener(findViewById(R.id.wukg_rank_heat));
        setOnClickListener(findViewById(R.id.wukg_rank_cool));
        setOnClickListener(findViewById(R.id.wukg_rank_temper));
        setOnClickListener(findViewById(R.id.wukg_rank_time));
        setOnClickListener(findViewById(R.id.wukg_rank_power));
    }
    
    @Override
    protected boolean initDatas()
    {
    	return getBaseDev() != null;
    }
    
    @Override
    protected void initField() 
    {
    }
    
    @Override
    protected void setContent()
    {
        setContentView(R.layout.priv_fragment_air_rank);
    }

    @Override
    protected void baseViewOnClickListerCallBack(View v)
    {
        super.baseViewOnClickListerCallBack(v);
        int id = v.getId();

        if (id == R.id.wukg_rank_heat) {          //制热
            onclickHeat();
        }
        else if (id == R.id.wukg_rank_cool) {   //制冷
            onclickCool();
        }
        else if (id == R.id.wukg_rank_temper) {         //平均温度
            onclickTemper();
        }
        else if (id == R.id.wukg_rank_time) {             // 运行时间
            onclickTime();
        }
        else if (id == R.id.wukg_rank_power) {   //耗电排行
            onclickBtnPower();
        }

    }

    /**
     * Category codes passed to the share page, along with mHandle: power 1, cool 2, heat 3, time
     * 4, average temperature 5.
     */
    public void onclickBtnPower() {
        PrivWkShareFragment.showThisPage(getContext(), mHandle, 1);
    }

    public void onclickCool() {
        PrivWkShareFragment.showThisPage(getContext(), mHandle, 2);
    }

    public void onclickHeat() {
        PrivWkShareFragment.showThisPage(getContext(), mHandle, 3);
    }

    public void onclickTemper() {
        PrivWkShareFragment.showThisPage(getContext(), mHandle, 5);
    }

    public void onclickTime() {
        PrivWkShareFragment.showThisPage(getContext(), mHandle, 4);
    }
}
