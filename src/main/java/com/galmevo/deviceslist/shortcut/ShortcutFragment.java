/*
 * Shows the current community's six shortcut buttons and reacts to taps on them. refreshUI copies
 * community.shortcuts into mShortcuts and restyles each holder; it runs on resume, on community
 * change and on certain SDK callbacks. Tapping a bound button runs its rule, tapping an unbound
 * one opens the edit page, and the edit link opens the selection page. Holders and shortcuts share
 * a zero-based list position, while button indices are one-based.
 */
package com.galmevo.deviceslist.shortcut;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixnezo.common.UIHelper;
import com.ixnezo.utils.Config;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.SoundUtls;
import com.ixnezo.view.AlertToast;
import com.galmevo.airplug.R;
import com.galmevo.deviceslist.BaseCallbackFragment;
import com.galmevo.linkage.datas.LinkageCommunityExport;
import com.galmevo.linkage.datas.LinkageManager;
import com.galmevo.linkage.datas.LnkgShortcutExport;
import com.galmevo.linkage.family.LinkageCommunityUtils;
import com.galmevo.useranalysis.UserAnalysisAgent;

import java.util.ArrayList;
import java.util.List;

public class ShortcutFragment extends BaseCallbackFragment {

    /** 快捷键最大数量 */
    public static final int BUTTON_SIZE = 6;

    /**
     * Button indices are one-based; handleClick subtracts 1 to reach the list entry.
     */
    public static final int BUTTON_INDEX_A = 1;
    public static final int BUTTON_INDEX_B = 2;
    public static final int BUTTON_INDEX_C = 3;
    public static final int BUTTON_INDEX_D = 4;
    public static final int BUTTON_INDEX_E = 5;
    public static final int BUTTON_INDEX_F = 6;

    /**
     * Filled in A-to-F order by initSubView, so position i belongs to button index i + 1.
     */
    private List<ShortcutHolder> mQuickBtnList = new ArrayList<>(BUTTON_SIZE);
    private LinearLayout mLayoutEdit;
    /**
     * Filled only by refreshUI; until a refresh succeeds it is empty and every tap returns early.
     */
    private List<LnkgShortcutExport> mShortcuts = new ArrayList<>();

    private SoundUtls soundUtls;

    /**
     * Text sizes in sp: the larger one for configured buttons, the smaller one for defaults.
     */
    private static final int TXT_SIZE_CONFIGURED = 15; 
    private static final int TXT_SIZE_NORMAL = 12;
    private int mColorConfigured; // 可用状态时，文本颜色
    private int mColorNormal; // 正常状态时，文本颜色

    private static final long REFRESH_UI_INTERVAL = 1000;

    public static ShortcutFragment createNewInstance() {
        return new ShortcutFragment();
    }

    @Override
    protected void initData() {
        initSound();
    }

    @Override
    protected void initSubView() {
        mColorNormal = getResources().getColor(R.color.linkage_black_transparent_60);
        mColorConfigured = getResources().getColor(R.color.main_color);
        // Each holder constructor also registers its layout for clicks, so the order of these
        // calls sets the index mapping.
        mQuickBtnList.add(new ShortcutHolder(R.id.ll_main_list_quick_btn_a,
                R.id.tv_main_list_quick_btn_a, R.id.iv_main_list_quick_btn_a,
                R.id.iv_quick_btn_a_last_exe));
        mQuickBtnList.add(new ShortcutHolder(R.id.ll_main_list_quick_btn_b,
                R.id.tv_main_list_quick_btn_b, R.id.iv_main_list_quick_btn_b,
                R.id.iv_quick_btn_b_last_exe));
        mQuickBtnList.add(new ShortcutHolder(R.id.ll_main_list_quick_btn_c,
                R.id.tv_main_list_quick_btn_c, R.id.iv_main_list_quick_btn_c,
                R.id.iv_quick_btn_c_last_exe));
        mQuickBtnList.add(new ShortcutHolder(R.id.ll_main_list_quick_btn_d,
                R.id.tv_main_list_quick_btn_d, R.id.iv_main_list_quick_btn_d,
                R.id.iv_quick_btn_d_last_exe));
        mQuickBtnList.add(new ShortcutHolder(R.id.ll_main_list_quick_btn_e,
                R.id.tv_main_list_quick_btn_e, R.id.iv_main_list_quick_btn_e,
                R.id.iv_quick_btn_e_last_exe));
        mQuickBtnList.add(new ShortcutHolder(R.id.ll_main_list_quick_btn_f,
                R.id.tv_main_list_quick_btn_f, R.id.iv_main_list_quick_btn_f,
                R.id.iv_quick_btn_f_last_exe));
        mLayoutEdit = (LinearLayout) findViewById(R.id.ll_main_dev_list_btn_edit);
        ImageView edit = (ImageView) findViewById(R.id.iv_main_dev_list_edit_icon);
        edit.setColorFilter(getResources().getColor(R.color.black_40));

        setSubViewOnClickListener(mLayoutEdit);
    }

    @Override
    protected int setContentView() {
        return R.layout.fragment_shortcut_area;
    }

    @Override
    protected void onSubViewClick(View v) {
        // Maps each button layout to its one-based index; the edit layout opens the selection page
        // instead.
        if(v.getId() == R.id.ll_main_dev_list_btn_edit) {
            // 编辑
            UIHelper.showPage(getContext(), ShortcutSelectActivity.class, new Bundle());
        }else if (R.id.ll_main_list_quick_btn_a == v.getId()) {
            handleClick(BUTTON_INDEX_A);
        } else if (R.id.ll_main_list_quick_btn_b == v.getId()) {
            handleClick(BUTTON_INDEX_B);
        } else if (R.id.ll_main_list_quick_btn_c == v.getId()) {
            handleClick(BUTTON_INDEX_C);
        } else if (R.id.ll_main_list_quick_btn_d == v.getId()) {
            handleClick(BUTTON_INDEX_D);
        } else if (R.id.ll_main_list_quick_btn_e == v.getId()) {
            handleClick(BUTTON_INDEX_E);
        } else if (R.id.ll_main_list_quick_btn_f == v.getId()) {
            handleClick(BUTTON_INDEX_F);
        }
    }

    @Override
    public void onCallback(int type, int src, int result) {
        switch (type) {
            // Each listed callback type triggers a refresh; all other types are ignored.
            case 4:
            case 2101:
            case 2102:
            case 2118:
            case 2159:
                refreshUI();
                break;
        }
    }

    @Override
    public void onCommunityChanged() {
        refreshUI();
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshUI();
    }

    private void handleClick(int index) {
        // Returns when the list does not reach this index; for example, index 3 with only two
        // entries does nothing.
        if (mShortcuts == null || mShortcuts.size() <= (index - 1)) {
            return;
        }
        LnkgShortcutExport export = mShortcuts.get(index - 1);
        if (export == null) {
            return;
        }
        // A bound shortcut runs its rule even if its name is empty, although refreshUI then shows
        // it with default styling.
        if (export.isBound) {
            executeRule(export.bindRuleId);
        } else {
            gotoEditPage(index);
        }
    }

    private void executeRule(int ruleId) {
        // Sound and analytics fire before the rule runs, whatever the result.
        soundUtls.playSound(1);
        UserAnalysisAgent.Click.sceneExec(getActivity());
        int ret = LinkageManager.getInstance().communityRuleExec(ruleId);
        Log.Activity.d("--debug ruleId:" + ruleId);
        Log.Activity.d("--debug communityRuleExec ret:" + ret);
        // Only a return of 0 counts as success; any other value shows the failure toast.
        if (ret == 0) {
            AlertToast.showShortAlert(getContext(), getString(R.string.quick_btn_execute_success));
        } else {
            AlertToast.showShortAlert(getContext(), getString(R.string.quick_btn_execute_fail));
        }
    }

    private void gotoEditPage(int index) {
        Intent intent = new Intent(getContext(), ShortcutEditActivity.class);
        Bundle bundle = new Bundle();
        // The one-based button index is passed on.
        bundle.putInt("button_index", index); // 无论新增还是旧数据,都需要传入对应的按钮索引
        bundle.putInt("model", 2);
        bundle.putString("title", getString(R.string.quick_btn_edit_title));
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /* 根据SDK数据刷新UI */
    private void refreshUI() {
        // Views may not be usable when the fragment is not attached, so nothing is refreshed.
        if(!isAttached()){// 未挂载到Activity中直接返回
            return;
        }
        LinkageCommunityExport community = LinkageCommunityUtils.getCurrentCommunity();
        // With fewer than six entries both mShortcuts and the buttons keep their previous state;
        // five entries means no update.
        if (community == null || community.shortcuts == null || community.shortcuts.size() < BUTTON_SIZE) {
            return;
        }

        // 更新显示快捷键的数据源
        mShortcuts.clear();
        // Entries beyond the sixth are kept in the list, but no button shows or reaches them.
        mShortcuts.addAll(community.shortcuts);

        for (int i = 0; i < BUTTON_SIZE; i++) {
            LnkgShortcutExport export = mShortcuts.get(i);
            ShortcutHolder holder = mQuickBtnList.get(i);

            // Configured styling needs a non-null, bound entry with a non-empty name; anything
            // else gets the default look.
            if (export != null && export.isBound && !TextUtils.isEmpty(export.name)) {
                holder.mText.setText(export.name);
                holder.mText.setTextColor(mColorConfigured);
                holder.mText.setTextSize(TypedValue.COMPLEX_UNIT_SP, TXT_SIZE_CONFIGURED);
                holder.mLetter.setVisibility(View.GONE);
                // INVISIBLE keeps the icon's space in the layout, while unconfigured buttons use
                // GONE.
                holder.mLastExecIcon.setVisibility(export.isLastExecute ? View.VISIBLE : View.INVISIBLE);// 调整为不可见
            } else {
                // The default name is looked up by one-based index, so position 0 asks for button
                // 1.
                holder.mText.setText(ShortcutUtils.getDefaultName(i+1));
                holder.mText.setTextColor(mColorNormal);
                holder.mText.setTextSize(TypedValue.COMPLEX_UNIT_SP, TXT_SIZE_NORMAL);
                holder.mLetter.setVisibility(View.VISIBLE);
                holder.mLastExecIcon.setVisibility(View.GONE);
            }
        }
    }

    private class ShortcutHolder {
        LinearLayout mLayout;
        TextView mText;
        TextView mLetter;
        ImageView mLastExecIcon; // 最近一次执行

        /**
         * Looks up the four views by id, tints the last-run icon, hides it and registers the
         * layout for clicks.
         */
        public ShortcutHolder(int layoutRes, int textRes, int letterRes, int iconRes) {
            mLayout = (LinearLayout) findViewById(layoutRes);
            mText = (TextView) findViewById(textRes);
            mLetter = (TextView) findViewById(letterRes);
            mLastExecIcon = (ImageView) findViewById(iconRes);
            mLastExecIcon.setColorFilter(getResources().getColor(R.color.main_color));
            mLastExecIcon.setVisibility(View.GONE); // 默认隐藏
            setSubViewOnClickListener(mLayout);
        }

    }

    private void initSound() {
        // Sound and vibration flags are read once, when data is initialised.
        Config config = Config.getInstance(getContext());
        soundUtls = new SoundUtls();
        soundUtls.initNormalSoundPool(getContext());
        soundUtls.setSoundAndViabrate(config.getSoundEnable(), config.getViabrateEnable());
    }
}
