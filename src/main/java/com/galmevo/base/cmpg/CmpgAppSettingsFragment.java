/*
 * Builds the settings list page. refreshPageUi creates a new list of row data each time it runs:
 * section headers, sound and vibration check rows, temperature-unit choice rows, language choice
 * rows, an about row and an exit button. It reads every row's state from
 * ShareData.sUserConfigHelper and ShareData.sLanguageManager, then passes the list to the base
 * list with updateListDatas. Click handlers write the new choice back to the shared config, then
 * either rebuild the list (temperature unit) or restart the activity stack (language). Because of
 * this, the stored config decides what each rebuild shows, not the old row objects.
 */
package com.galmevo.base.cmpg;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;

import com.galmevo.base.R;
import com.galmevo.base.analysis.UserAnalysisAgent;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.app.ActivityManager;
import com.galmevo.base.helper.CommSoundHelper;
import com.galmevo.base.ui.BaseListFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.view.recyview.BaseHolder;
import com.galmevo.view.recyview.PaddingItemDecoration;
import com.galmevo.view.recyview.data.SimpleBtnData;
import com.galmevo.view.recyview.data.SimpleCheckData;
import com.galmevo.view.recyview.data.SimpleExpChildData;
import com.galmevo.view.recyview.data.SimpleNextData;
import com.galmevo.view.recyview.data.SimpleTextData;
import com.galmevo.view.recyview.impl.IItemClickListener;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.storage.helper.UserConfigHelper;
import com.galmevo.wukit.tools.LanguageManager;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class CmpgAppSettingsFragment extends BaseListFragment {

    /**
     * Opens this page inside SimpleActivity without an arguments bundle.
     */
    public static void showThisPage(Context context) {
        SimpleActivity.startFragment(context, CmpgAppSettingsFragment.class);
    }

    @Override
    protected void initField() {
        // The bar is made visible and the back button is added only when the base class has not
        // already shown a title. The title text is set in every case.
        if (!mShowTitle) {
            mShowTitle = true;
            // 设置控制条
            mCtrlBarHelper.setVisibility(true);
            mCtrlBarHelper.addBackButton();
        }
        
        mCtrlBarHelper.setTitle(ThemeManager.getString(R.string.bsvw_setting_setting));
    }

    @Override
    protected void initView() {
        super.initView();

        // The decoration asks isSameHolder about each pair of neighbouring rows. Pairs where
        // either row is a header, or where the lower row is the exit button, are reported as
        // different holders. Every other pair falls back to the base comparison.
        PaddingItemDecoration itemDecoration = new PaddingItemDecoration(getContext()) {
            @Override
            protected boolean isSameHolder(BaseHolder<?> leftHolder, RecyclerView.ViewHolder rightHolder) {
                // 自定义不需要留空区的Item
                if (leftHolder instanceof SimpleTextData.SimpleTextHolder
                        || rightHolder instanceof SimpleTextData.SimpleTextHolder) {
                    return false;
                }
                if (rightHolder instanceof SimpleBtnData.SimpleBtnHolder) {
                    return false;
                }
                return super.isSameHolder(leftHolder, rightHolder);
            }
        };
        setItemDecoration(itemDecoration);
    }

    @Override
    protected boolean initDatas() {
        // Nothing is loaded up front, because every row is built from the current config inside
        // refreshPageUi.
        return true;
    }

    @Override
    public void refreshPageUi() {
        super.refreshPageUi();
        // The list is raw because rows of several data classes share it. The order of the adds is
        // the order on screen.
        List datas = new LinkedList<>();

        // 控制反馈
        datas.add(buildTipsItem(ThemeManager.getString(R.string.bsvw_setting_control_feedback)));
        SimpleCheckData checkData = buildVoiceItem();
        // Each builder is protected and can be overridden. A null result just leaves that row out
        // instead of adding an empty entry.
        if (checkData != null) {
            datas.add(checkData);
        }
        checkData = buildVibrateItem();
        if (checkData != null) {
            datas.add(checkData);
        }

        // 温度单位
        datas.add(buildTipsItem(ThemeManager.getString(R.string.bsvw_setting_temp_unit)));
        SimpleExpChildData expChildData = buildTempCenItem();
        if (expChildData != null) {
            datas.add(expChildData);
        }
        expChildData = buildTempFahItem();
        if (expChildData != null) {
            datas.add(expChildData);
        }

        // 多语言支持
        List<SimpleExpChildData> langDatas = buildLanguageItems();
        // The language header and rows are added only when at least two language rows exist. For
        // example, if only ZH is supported, buildLanguageItems returns one row and the whole
        // section is skipped.
        if (!SysUtils.Arrays.isEmpty(langDatas) && langDatas.size() > 1) {
            datas.add(buildTipsItem(ThemeManager.getString(R.string.bsvw_setting_language)));
            datas.addAll(langDatas);
        }

        // 其它
        datas.add(buildTipsItem(ThemeManager.getString(R.string.bsvw_setting_other)));
        SimpleNextData simpleNextData = buildAboutUsItem();
        if (simpleNextData != null) {
            datas.add(simpleNextData);
        }

        // 退出应用
        SimpleBtnData btnData = buildExitBtnItem();
        if (btnData != null) {
            datas.add(btnData);
        }

        // 更新界面
        updateListDatas(datas);
    }

    /**
     * Builds a section header row styled from theme resources: shadow background colour, default
     * font size, the 45 dimension as its height, vertically centred text and 60% black text
     * colour.
     */
    protected SimpleTextData buildTipsItem(@NonNull String title) {
        SimpleTextData tipsItem = new SimpleTextData();
        tipsItem.title = title;
        tipsItem.mBgColorRid = R.color.bsvw_setting_shadow;
        tipsItem.mTxtSizePx = ThemeManager.getDimens(R.dimen.bsvw_font_default);
        tipsItem.itemHeightPx = ThemeManager.getDimens(R.dimen.fmwk_dimen_45);
        tipsItem.mTextGravity = Gravity.CENTER_VERTICAL;
        tipsItem.mTxtColorRid = R.color.comm_black_60;
        tipsItem.extraObj = true;
        return tipsItem;
    }

    protected SimpleCheckData buildVoiceItem() {
        // The checkbox starts from the stored voice flag. On click, the new state is read from the
        // view, falling back to false if it is not a CheckBox. That state is applied to the sound
        // helper and persisted, and then a feedback sound is played with audio set to the new
        // state and vibration off.
        final boolean checked = ShareData.sUserConfigHelper.getVoiceEnable();
        return buildCheckItem(ThemeManager.getString(R.string.bsvw_setting_voice), null,
                checked, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        UserAnalysisAgent.Click.soundFeedback(getContext());
                        boolean check = (view instanceof CheckBox) && ((CheckBox) view).isChecked();
                        CommSoundHelper.getInstance().setAudio(check);
                        ShareData.sUserConfigHelper.setVoiceEnable(check);
                        CommSoundHelper.getInstance().playSound(4, check, false);
                    }
                });
    }

    protected SimpleCheckData buildVibrateItem() {
        // Follows the same flow as the voice row but for vibration. The feedback call passes audio
        // false and the new vibration state.
        final boolean checked = ShareData.sUserConfigHelper.getVibrateEnable();
        return buildCheckItem(ThemeManager.getString(R.string.bsvw_setting_vibrate), null,
                checked, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        UserAnalysisAgent.Click.vibrationFeedback(getContext());
                        boolean check = (view instanceof CheckBox) && ((CheckBox) view).isChecked();
                        CommSoundHelper.getInstance().setVibrator(check);
                        ShareData.sUserConfigHelper.setVibrateEnable(check);
                        CommSoundHelper.getInstance().playSound(4, false, check);
                    }
                });
    }

    protected SimpleExpChildData buildTempCenItem() {
        // 默认显示摄氏温度
        UserConfigHelper.TempUnit unit = ShareData.sUserConfigHelper.getTempUnit();
        // A missing unit (TEMP_UNIT_NONE) counts as Celsius, so with nothing stored the Celsius
        // row is shown selected.
        boolean selected = unit == UserConfigHelper.TempUnit.TEMP_UNIT_CEN
                || unit == UserConfigHelper.TempUnit.TEMP_UNIT_NONE;
        return buildHookItem(ThemeManager.getString(R.string.bsvw_setting_temp_cen),
                selected, new IItemClickListener<SimpleExpChildData>() {
                    @Override
                    public void onItemClick(View view, SimpleExpChildData item) {
                        UserAnalysisAgent.Click.centiSetting(getContext());
                        ShareData.sUserConfigHelper.setTempUnit(UserConfigHelper.TempUnit.TEMP_UNIT_CEN);
                        CommSoundHelper.getInstance().playSound(4);
                        // The check mark moves only through this rebuild, because each row's
                        // selected flag is computed from the stored unit when the row is built.
                        refreshPageUi();
                    }
                });
    }

    protected SimpleExpChildData buildTempFahItem() {
        // Selected only when Fahrenheit is the stored unit. A NONE value leaves this row
        // unselected.
        boolean selected = ShareData.sUserConfigHelper.getTempUnit() == UserConfigHelper.TempUnit.TEMP_UNIT_FAH;
        return buildHookItem(ThemeManager.getString(R.string.bsvw_setting_temp_fah),
                selected, new IItemClickListener<SimpleExpChildData>() {
                    @Override
                    public void onItemClick(View view, SimpleExpChildData item) {
                        UserAnalysisAgent.Click.fahSetting(getContext());
                        ShareData.sUserConfigHelper.setTempUnit(UserConfigHelper.TempUnit.TEMP_UNIT_FAH);
                        CommSoundHelper.getInstance().playSound(4);
                        refreshPageUi();
                    }
                });
    }

    /**
     * Chinese is added first whenever it is supported. English and French follow in the order
     * getSupportLanguages returns them, and LANG_ZH or any other id matches no case in the loop.
     * For example, supported [EN, ZH, FR] gives Chinese, English, French. Each row is marked
     * selected if its id equals the current language.
     */
    protected List<SimpleExpChildData> buildLanguageItems() {
        List<SimpleExpChildData> items = new ArrayList<>();
        final LanguageManager.LanguageId curLang = ShareData.sLanguageManager.getCurLanguage();
        ArrayList<LanguageManager.LanguageId> langIds = ShareData.sLanguageManager.getSupportLanguages();

        if (langIds.contains(LanguageManager.LanguageId.LANG_ZH)) {
            items.add(buildHookItem(ThemeManager.getString(R.string.bsvw_setting_chinese),
                    curLang == LanguageManager.LanguageId.LANG_ZH, chineseClick));
        }

        for (LanguageManager.LanguageId id : langIds) {
            switch (id) {
                case LANG_EN:
                    items.add(buildHookItem(ThemeManager.getString(R.string.bsvw_setting_english),
                            curLang == id, englishClick));
                    break;
                case LANG_FR:
                    items.add(buildHookItem(ThemeManager.getString(R.string.bsvw_setting_french),
                            curLang == id, frenchClick));
                    break;
            }
        }
        return items;
    }

    /**
     * Builds a single-choice row that does not draw its own divider line. The click listener is
     * stored on the data object, so rebuilding the list also replaces the listeners.
     */
    protected SimpleExpChildData buildHookItem(String title, boolean selected,
                                               IItemClickListener<SimpleExpChildData> l) {
        SimpleExpChildData childData = new SimpleExpChildData();
        childData.title = title;
        childData.selected = selected;
        childData.useSelfDivideLine = false;
        childData.mItemClickListener = l;
        return childData;
    }

    protected SimpleNextData buildAboutUsItem() {
        return buildNextItem(ThemeManager.getString(R.string.bsvw_about_about_us),
                null, new IItemClickListener<SimpleNextData>() {
                    @Override
                    public void onItemClick(View view, SimpleNextData item) {
                        UserAnalysisAgent.Click.about(getContext());
                        // 跳转至关于我们
                        UiShareData.sCmpgManager.gotoAboutPage(getContext(), mExtra);
                    }
                });
    }

    @Nullable
    protected SimpleBtnData buildExitBtnItem() {
        // The button is always created enabled, and its click exits the whole app through
        // ActivityManager.
        SimpleBtnData btnData = new SimpleBtnData();
        btnData.title = ThemeManager.getString(R.string.bsvw_setting_exit_app);
        btnData.enable = true;
        btnData.onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 退出应用
                ActivityManager.getInstance().appExit();
            }
        };
        return btnData;
    }

    protected SimpleNextData buildPraiseItem() {
        // Row creation is delegated to the shared private provider, which receives this fragment's
        // context.
        return UiShareData.sPrivProvider.getPraiseItem(getContext());
    }

    protected SimpleNextData buildFeedBackItem() {
        return UiShareData.sPrivProvider.getFeedBackItem(getContext());
    }

    /**
     * Builds a navigation row with a gray arrow. rightDesc may be null, as it is for the about
     * row.
     */
    protected SimpleNextData buildNextItem(String title, String rightDesc,
                                           IItemClickListener<SimpleNextData> l) {
        SimpleNextData simpleNextData = new SimpleNextData();
        simpleNextData.title = title;
        simpleNextData.rightDesc = rightDesc;
        simpleNextData.arrowColorRid = R.color.comm_gray;
        simpleNextData.mItemClickListener = l;
        return simpleNextData;
    }

    protected SimpleCheckData buildCheckItem(String title, String desc, boolean checked,
                                             View.OnClickListener listener) {
        // Builds a check row on a white background. desc may be null, as it is for both feedback
        // rows.
        SimpleCheckData checkData = new SimpleCheckData();
        checkData.title = title;
        checkData.desc = desc;
        checkData.checked = checked;
        checkData.checkListener = listener;
        checkData.bgColor = Color.WHITE;
        return checkData;
    }

    /**
     * Does nothing if Chinese is already the current language. Otherwise it persists the choice,
     * switches the app language, and opens the start page with "simple.key.new_stack" set to true.
     * Only after that does it finish all activities tracked by ActivityManager.
     */
    private IItemClickListener<SimpleExpChildData> chineseClick = new IItemClickListener<SimpleExpChildData>() {
        @Override
        public void onItemClick(View view, SimpleExpChildData item) {
            if (!ShareData.sLanguageManager.currentSameLanguage(LanguageManager.LanguageId.LANG_ZH)) {
                ShareData.sUserConfigHelper.setLanguage(LanguageManager.LanguageId.LANG_ZH);
                ShareData.sLanguageManager.switchLanguage(getContext(), LanguageManager.LanguageId.LANG_ZH);
                Bundle data = new Bundle();
                data.putBoolean("simple.key.new_stack", true);
                UiShareData.sCmpgManager.gotoStartPage(getContext(), data);
                ActivityManager.getInstance().finishAllActivity();
            }
        }
    };

    /**
     * Follows the same steps as chineseClick, using LANG_EN.
     */
    private IItemClickListener<SimpleExpChildData> englishClick = new IItemClickListener<SimpleExpChildData>() {
        @Override
        public void onItemClick(View view, SimpleExpChildData item) {
            if (!ShareData.sLanguageManager.currentSameLanguage(LanguageManager.LanguageId.LANG_EN)) {
                ShareData.sUserConfigHelper.setLanguage(LanguageManager.LanguageId.LANG_EN);
                ShareData.sLanguageManager.switchLanguage(getContext(), LanguageManager.LanguageId.LANG_EN);
                Bundle data = new Bundle();
                data.putBoolean("simple.key.new_stack", true);
                UiShareData.sCmpgManager.gotoStartPage(getContext(), data);
                ActivityManager.getInstance().finishAllActivity();
            }
        }
    };

    /**
     * Follows the same steps as chineseClick, using LANG_FR.
     */
    private IItemClickListener<SimpleExpChildData> frenchClick = new IItemClickListener<SimpleExpChildData>() {
        @Override
        public void onItemClick(View view, SimpleExpChildData item) {
            if (!ShareData.sLanguageManager.currentSameLanguage(LanguageManager.LanguageId.LANG_FR)) {
                ShareData.sUserConfigHelper.setLanguage(LanguageManager.LanguageId.LANG_FR);
                ShareData.sLanguageManager.switchLanguage(getContext(), LanguageManager.LanguageId.LANG_FR);
                Bundle data = new Bundle();
                data.putBoolean("simple.key.new_stack", true);
                UiShareData.sCmpgManager.gotoStartPage(getContext(), data);
                ActivityManager.getInstance().finishAllActivity();
            }
        }
    };
}
