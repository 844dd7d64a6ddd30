/*
 * Supplies the extra rows of a timer edit page for light timers and carries colour choices back
 * into the timer. provideItemData keeps the ClibLedeLightTimer it is given and returns a switch
 * row, plus a colour-and-brightness row while the timer is on. Toggling the switch updates the
 * timer and refreshes the page, so the second row appears or disappears. Clicking that row opens a
 * colour picker with REQUEST_CODE_CHOSE_COLOR, and onFragmentResult copies the returned extras,
 * keyed by the KEY_LIGHT_* constants, into the timer's stat. releaseAll drops the held timer.
 */
package com.galmevo.ledelight.impl;

import android.app.Activity;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.CheckBox;

import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.ledelight.R;
import com.galmevo.ledelight.data.ClibLedeLightTimer;
import com.galmevo.ledelight.data.LedeLightStat;
import com.galmevo.ledelight.ui.LedeLightChoseColorFragment;
import com.galmevo.ledelight.ui.MagicLightChoseColorFragment;
import com.galmevo.timer.data.ClibTimer;
import com.galmevo.timer.impl.BaseTimerExtraImpl;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.recyview.data.SimpleCheckData;
import com.galmevo.view.recyview.data.SimpleNextData;
import com.galmevo.view.recyview.impl.IItemClickListener;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.ArrayList;
import java.util.List;

public class LedeLightTimerExtraImpl extends BaseTimerExtraImpl implements IItemClickListener<BaseHolderData> {

    // 定义颜色相关 key 值
    public static final String KEY_LIGHT_MODE_ID = "mcf.k.mode.id";
    public static final String KEY_LIGHT_ACTION = "mcf.k.action";
    public static final String KEY_LIGHT_L = "mcf.k.l";
    public static final String KEY_LIGHT_R = "mcf.k.r";
    public static final String KEY_LIGHT_G = "mcf.k.g";
    public static final String KEY_LIGHT_B = "mcf.k.b";
    public static final String KEY_LIGHT_COLD = "mcf.k.cold";
    public static final String KEY_LIGHT_COLD_LIGHT = "mcf.k.cold.light";

    /**
     * Lets onFragmentResult tell the colour picker's result apart from other results handled by
     * the base class.
     */
    private static final int REQUEST_CODE_CHOSE_COLOR = 0x0F;
    private ClibLedeLightTimer mLedeLightTimer = null;

    @Override
    public void onItemClick(View view, BaseHolderData baseHolderData) {
        // The timer is null until provideItemData has received a light timer, and after
        // releaseAll.
        if (mLedeLightTimer != null) {
            // Timers that support Wc open the MagicLight picker and others the LedeLight picker;
            // both are given the current stat.
            if (mLedeLightTimer.isSupportWc()) {
                MagicLightChoseColorFragment.showThisPage(mBaseFragment, REQUEST_CODE_CHOSE_COLOR, mLedeLightTimer.getTimerStat());
            } else {
                LedeLightChoseColorFragment.showThisPage(mBaseFragment, REQUEST_CODE_CHOSE_COLOR, mLedeLightTimer.getTimerStat());
            }
        }
    }

    @Override
    public void onFragmentResult(int requestCode, int resultCode, Intent data) {
        super.onFragmentResult(requestCode, resultCode, data);
        // A result without RESULT_OK or without an Intent leaves the timer untouched.
        if (resultCode == Activity.RESULT_OK && data != null) {
            if (requestCode == REQUEST_CODE_CHOSE_COLOR && mLedeLightTimer != null) {
                LedeLightStat stat = mLedeLightTimer.getTimerStat();
                // A timer with no stat gets a new one marked on; the colour row is only offered
                // while the timer is on.
                if (stat == null) {
                    stat = new LedeLightStat();
                    stat.setOnoff(true);
                }
                // Any extra the picker did not return is stored as 0.
                stat.setColorR(data.getIntExtra(KEY_LIGHT_R, 0));
                stat.setColorG(data.getIntExtra(KEY_LIGHT_G, 0));
                stat.setColorB(data.getIntExtra(KEY_LIGHT_B, 0));
                stat.setColorL(data.getIntExtra(KEY_LIGHT_L, 0));
                stat.setCold(data.getIntExtra(KEY_LIGHT_COLD, 0));
                stat.setColdL(data.getIntExtra(KEY_LIGHT_COLD_LIGHT, 0));
                stat.setAction(data.getIntExtra(KEY_LIGHT_ACTION, 0));
                stat.setModeId(data.getIntExtra(KEY_LIGHT_MODE_ID, 0));
                // Writes the edited stat back so it replaces the timer's previous one.
                mLedeLightTimer.setTimerStat(stat);
            }
        }
    }

    @Override
    public List<BaseHolderData> provideItemData(ClibTimer clibTimer) {
        // Other timer types get null and leave the held timer unchanged.
        if (clibTimer instanceof ClibLedeLightTimer) {
            mLedeLightTimer = (ClibLedeLightTimer) clibTimer;
            // Capacity 2 matches the most rows this method adds.
            List<BaseHolderData> list = new ArrayList<>(2);

            SimpleCheckData checkData = new SimpleCheckData();
            checkData.setStyle(mItemStyle);
            checkData.checked = mLedeLightTimer.isOpen();
            checkData.title = ThemeManager.getString(R.string.cmtm_edit_switch);
            checkData.checkListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    boolean isOn = false;
                    // A click from anything other than a CheckBox turns the timer off.
                    if (v instanceof CheckBox) {
                        CheckBox checkBox = (CheckBox) v;
                        isOn = checkBox.isChecked();
                    }
                    mLedeLightTimer.setOnOff(isOn);
                    // Refreshing the page rebuilds these rows, which adds or removes the colour
                    // row to match the new state.
                    mBaseFragment.refreshPageUi();
                }
            };
            list.add(checkData);

            if (mLedeLightTimer.isOpen()) {
                SimpleNextData nextData = new SimpleNextData();
                nextData.setStyle(mItemStyle);
                nextData.title = ThemeManager.getString(R.string.wlgt_color_and_light);
                nextData.rightDesc = getRichDesc(mLedeLightTimer.getColor());
                // The brightness text comes from UiUtils.TempHum.getHumDesc applied to
                // getTimerLight.
                nextData.richDesc = new SpannableString(UiUtils.TempHum.getHumDesc(mLedeLightTimer.getTimerLight()));
                nextData.mItemClickListener = this;
                list.add(nextData);
            }
            return list;
        }
        return null;
    }

    private SpannableString getRichDesc(int color) {
        // The placeholder text is covered in full by the image span below, so only the tinted
        // circle shows.
        SpannableString desc = new SpannableString("color");
        // mutate stops the tint from changing other users of the same drawable resource.
        Drawable colorDraw = DrawableCompat.wrap(ThemeManager.getDrawable(R.drawable.wlgt_shape_circle).mutate());
        // 给 drawable 设置颜色
        DrawableCompat.setTintList(colorDraw, ColorStateList.valueOf(color));
        // 设置 drawable 的大小
        colorDraw.setBounds(0, 0, SysUtils.Dimen.dp2px(14.0F), SysUtils.Dimen.dp2px(14.0F));
        // 添加图片
        ImageSpan imageSpan = new ImageSpan(colorDraw);
        // The span covers every character of the placeholder, from 0 to its length.
        desc.setSpan(imageSpan, 0, desc.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        return desc;
    }

    @Override
    public boolean releaseAll() {
        // Cleared before the base release so that later clicks or results find no timer and do
        // nothing.
        mLedeLightTimer = null;
        return super.releaseAll();
    }
}
