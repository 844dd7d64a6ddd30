/*
 * Lets the user pick a colour, or a white colour-temperature setting, and hands the choice back to
 * the calling page instead of sending it to a device. showThisPage copies a LedeLightStat into a
 * Bundle under "mcf.k.*" keys and starts this fragment for a result. initDatas rebuilds a private
 * LedeLightStat from those extras, and initView seeds the panel from it. The panel listeners write
 * every change back into that same object, and onBackPressed returns its fields under the same
 * keys, so the caller must read the result with identical key strings.
 */
package com.galmevo.ledelight.ui;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;

import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.ledelight.R;
import com.galmevo.ledelight.data.LedeLightStat;
import com.galmevo.view.custom.CustomWcLightPanelView;

public class MagicLightChoseColorFragment extends BaseFragment {
    private CustomWcLightPanelView lightPanelView;
    /**
     * This is the working copy built in initDatas, so the caller only sees its edits through the
     * result Intent.
     */
    private LedeLightStat lightStat = null; // 需要从外部获取的Stat，主要是为了给给出默认的rgb等状态值

    /**
     * The colour and white mode icons are loaded once in initView and swapped by
     * onClickSwitchPanel when the user changes style.
     */
    private Drawable mDrawableRgb;
    private Drawable mDrawableWc;

    /**
     * 跳转到本页面
     * @param fragment  调用页面
     * @param requestCode 跳转的请求码
     * @param stat  魔光的状态，主要映射其默认的rgb等信息
     */
    public static void showThisPage(BaseFragment fragment, int requestCode, LedeLightStat stat) {
        Bundle data = new Bundle();
        // Replacing null with a fresh LedeLightStat lets every getter below read default values
        // instead of failing on a null stat.
        if (stat == null) stat = new LedeLightStat(); // 没有默认状态时，给出默认状态，下面就不用每个都加了
        data.putBoolean("bf.k.st", true);
        data.putInt("mcf.k.r", stat.getColorR());
        data.putInt("mcf.k.g", stat.getColorG());
        data.putInt("mcf.k.b", stat.getColorB());
        data.putInt("mcf.k.l", stat.getColorL());
        data.putInt("mcf.k.cold", stat.getCold());
        data.putInt("mcf.k.cold.light", stat.getColdL());
        data.putInt("mcf.k.action", stat.getAction());
        data.putInt("mcf.k.mode.id", stat.getModeId());

        // The edited values come back to the caller's result callback, tagged with requestCode.
        SimpleActivity.startFragmentForResult(fragment, MagicLightChoseColorFragment.class.getName(), data, requestCode);
    }

    @Override
    protected boolean initDatas() {
        // A new instance is built on every call; Bundle.getInt returns 0 for a missing key, so
        // opening the page without showThisPage gives an all-zero state.
        lightStat = new LedeLightStat();
        lightStat.setColorR(mExtra.getInt("mcf.k.r"));
        lightStat.setColorG(mExtra.getInt("mcf.k.g"));
        lightStat.setColorB(mExtra.getInt("mcf.k.b"));
        lightStat.setColorL(mExtra.getInt("mcf.k.l"));
        lightStat.setCold(mExtra.getInt("mcf.k.cold"));
        lightStat.setColdL(mExtra.getInt("mcf.k.cold.light"));
        lightStat.setAction(mExtra.getInt("mcf.k.action"));
        lightStat.setModeId(mExtra.getInt("mcf.k.mode.id"));
        return true; // 总是true
    }

    @Override
    protected void initField() {
        mCtrlBarHelper.setTitle(ThemeManager.getString(R.string.wlgt_timer_set_color_title));
    }

    @Override
    protected void initView() {
        mDrawableRgb = ThemeManager.getDrawable(R.drawable.wlgt_rgb_mode);
        mDrawableWc = ThemeManager.getDrawable(R.drawable.wlgt_wc_mode);
        // stat设置时，使用操作是否是rgb设置彩光和白光默认状态的
        int pageStyle = lightStat.getAction() == 0 ? 1 : 2;

        lightPanelView.isSupportPowerSet = false;
        lightPanelView.setInnerProgressAutoDismissEnable(false);
        lightPanelView.setModeStatus(pageStyle);
        lightPanelView.setMinLightValueOffset(1);
        lightPanelView.setLeftModeDrawable(ThemeManager.getDrawable(R.drawable.wlgt_value));
        lightPanelView.isModeLeftCenterHighLight = true;
        lightPanelView.supportExtraMode = 2;
        lightPanelView.setQuickCtrlDesc(ThemeManager.getString(R.string.wlgt_desc_warm)
                , ThemeManager.getString(R.string.wlgt_desc_neuter)
                , ThemeManager.getString(R.string.wlgt_desc_white));

        // The same action rule picks the right-hand mode icon, so the icon and the panel style
        // start out consistent.
        Drawable rightModeDrawable = lightStat.getAction() == 0 ? mDrawableRgb : mDrawableWc;
        lightPanelView.setRightModeDrawable(rightModeDrawable);

        // The panel is seeded from lightStat so the page opens on the caller's colour, brightness
        // and temperature.
        lightPanelView.setRgbValue(lightStat.getColor());
        lightPanelView.setRGBLightValue(lightStat.getColorL());
        lightPanelView.setColourTempValue(lightStat.getCold());
        lightPanelView.setColdLightValue(lightStat.getColdL());

        initPanelListener();
        lightPanelView.postRefreshView();
    }

    // 重写返回，将要设置的彩光状态返回
    @Override
    public boolean onBackPressed() {
        Intent data = new Intent();
        data.putExtra("mcf.k.r", lightStat.getColorR());
        data.putExtra("mcf.k.g", lightStat.getColorG());
        data.putExtra("mcf.k.b", lightStat.getColorB());
        data.putExtra("mcf.k.l", lightStat.getColorL());
        data.putExtra("mcf.k.cold", lightStat.getCold());
        data.putExtra("mcf.k.cold.light", lightStat.getColdL());
        data.putExtra("mcf.k.action", lightStat.getAction());
        data.putExtra("mcf.k.mode.id", lightStat.getModeId());
        // -1 is Activity.RESULT_OK; the result is set on every back press, so leaving the page
        // always returns the current edits.
        setResult(-1, data);
        return super.onBackPressed();
    }

    @Override
    protected void setContent() {
        lightPanelView = new CustomWcLightPanelView(getContext());
        setContentView(lightPanelView);
    }

    private void initPanelListener() {
        lightPanelView.setOnLightValueChangeListener(new CustomWcLightPanelView.OnLightValueChangeListener() {
            @Override
            public void onColdLightValueChange(CustomWcLightPanelView lightView, int value, boolean fromUser) {
                // The preset highlight depends on cold brightness being exactly 100, so a
                // brightness change must recheck it.
                lightStat.setColdL(value);
                refreshExtraMode();
            }

            @Override
            public void onRGBLightValueChange(CustomWcLightPanelView lightView, int value, boolean fromUser) {
                // Colour brightness plays no part in the preset highlight, so no refresh is needed
                // here.
                lightStat.setColorL(value);
            }
        });

        lightPanelView.setPanelClickListener(new CustomWcLightPanelView.LightPanelClickListener() {
            @Override
            public void onClickPower(CustomWcLightPanelView lightView, int percent) {
                // no op
            }

            @Override
            public void onClickLightMode(CustomWcLightPanelView lightView, int index) {
                lightView.setColourTempValueSelected(index);

                // 点击额外开放的模式有效
                if (lightView.getModeStatus() == 2) {
                    int value = lightView.getColdValueScale(index);
                    // getColdValueScale returns -1 for a click outside any preset; the selection
                    // set above is then left as is and lightStat is not changed.
                    if (value == -1) {
                        return; // 非有效区域的点击
                    }
                    lightView.setColourTempValue(value);
                    // Presets force brightness to 100, which matches the condition
                    // refreshExtraMode uses, so the chosen preset stays highlighted.
                    lightView.setColdLightValue(100);
                    lightView.refreshView();
                    lightStat.setCold(value);
                    lightStat.setColdL(100);
                }
            }

            @Override
            public void onClickSwitchPanel(CustomWcLightPanelView lightView, int curStyle) {
                lightView.setInnerProgressVisible(true);
                // Style 1 stores action 0 and style 2 stores action 1; any other style changes the
                // panel but leaves the stored action as it was.
                lightView.setModeStatus(curStyle); // 用户点击模式切换时，主动切换

                switch (curStyle) {
                    case 1:
                        lightStat.setAction(0);
                        lightView.setRightModeDrawable(mDrawableRgb);
                        break;
                    case 2:
                        lightStat.setAction(1);
                        lightView.setRightModeDrawable(mDrawableWc);
                        break;
                    default:
                        break;
                }
                lightView.postRefreshView();
            }

            @Override
            public void onLightValueChange(CustomWcLightPanelView lightView, int value, boolean fromUser) {
                // no op
            }

            @Override
            public void onCtrlRGBColor(CustomWcLightPanelView lightView, int argb, boolean fromUser) {
                // Only the three colour channels are kept; the alpha byte of argb is dropped.
                lightStat.setColorR(Color.red(argb));
                lightStat.setColorG(Color.green(argb));
                lightStat.setColorB(Color.blue(argb));
            }

            @Override
            public void onChangeCtrlColdValue(CustomWcLightPanelView lightView, int coldValue, boolean fromUser) {
                lightStat.setCold(coldValue);
                refreshExtraMode();
            }

            @Override
            public void onClickPowerLeft(CustomWcLightPanelView lightView) {
                lightView.setInnerProgressOpposed();
            }

            @Override
            public void onClickLeftCenter(CustomWcLightPanelView lightView) {
            }

            @Override
            public void onClickRightCenter(CustomWcLightPanelView lightView) {

            }
        });
    }

    /**
     * 刷新额外模式的高亮，需要自行调用
     */
    private void refreshExtraMode() {
        // 检测当前小球位置，是否处在其他模式
        int extraMode = 0;
        // A preset is highlighted only when brightness is exactly 100 and temperature is exactly
        // 0, 50 or 100, giving 1, 2 or 4. For example, cold 50 with brightness 100 gives 2, while
        // cold 50 with brightness 99 clears the highlight to 0.
        if (lightStat.getColdL() == 100) {
            if (lightStat.getCold() == 0) {
                extraMode = 1;
            } else if (lightStat.getCold() == 50) {
                extraMode = 2;
            } else if (lightStat.getCold() == 100) {
                extraMode = 4;
            }
        }
        lightPanelView.setColourTempValueSelected(extraMode);
    }
}
