/*
 * Shows the valid linkage scenes from the shared scene manager as a two-column grid of toggleable
 * items and returns the chosen rule ids under the "k.rule.list" key. The selection starts from the
 * ids passed in, lives in a set that each item tap updates, and is re-applied to freshly built
 * item data on every refresh. The right-hand bar button either sends the ids back as an activity
 * result or forwards them, with all incoming extras, to a named next fragment. Which of the two
 * happens depends on which showThisPage overload opened the page.
 */
package com.galmevo.lnkg.ui.scene;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.view.View;

import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.BaseListFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.lnkg.LnkgShareData;
import com.galmevo.lnkg.R;
import com.galmevo.lnkg.data.ClibLnkgScene;
import com.galmevo.lnkg.ui.scene.data.SceneChoseData;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.recyview.SimpleGridSpan;
import com.galmevo.view.recyview.impl.IItemClickListener;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class CmtySceneChoseFragment extends BaseListFragment {

    private static final String KEY_RESULT_ALLOW_EMPTY = "rcf.k.allow_empty";
    private static final String KEY_NEXT_FRAGMENT = "rcf.k.next_fragment";
    private static final int    DF_GRID_NUM = 2;

    // 当前可选的场景
    private List<ClibLnkgScene> mSceneList;

    /**
     * Selected rule ids; a set, so toggling the same id twice leaves it out, and ids of scenes not
     * shown in the grid stay selected and are returned.
     */
    private Set<Integer>                mChoseRules     = new HashSet<>();
    private List<BaseHolderData>        mHolderDataList = new ArrayList<>();
    /**
     * Built once and shared by every item, see buildKeyClickListener.
     */
    private IItemClickListener          mKeyClickListener = null;
    /**
     * When false, the bar button refuses to finish with no rule selected.
     */
    private boolean                     mAllowEmpty;
    /**
     * Fragment to open after choosing; empty means return the ids as a result instead.
     */
    private String                      mNextFragment;

    @Override
    protected void initField() {
        // Preselected ids from the caller; absent when the caller passed a null or empty list.
        ArrayList<Integer> holderList = mExtra.getIntegerArrayList("k.rule.list");
        if (!SysUtils.Arrays.isEmpty(holderList)) {
            mChoseRules.addAll(holderList);
        }

        mAllowEmpty = mExtra.getBoolean(KEY_RESULT_ALLOW_EMPTY);
        mNextFragment = mExtra.getString(KEY_NEXT_FRAGMENT);

        if (mShowTitle) {
            String title = mExtra.getString("bf.k.title", ThemeManager.getString(R.string.lnkg_scene_chose_title));
            mCtrlBarHelper.setTitle(title);
        }

        // The button reads "complete" when the ids go back to the caller and "next" when another
        // fragment follows.
        int textRes = SysUtils.Text.isEmpty(mNextFragment) ? R.string.common_complete : R.string.bsvw_comm_next;
        mCtrlBarHelper.addRightTextButton(textRes, getBaseOnClickListener());
    }

    @Override
    protected boolean initDatas() {
        mSceneList = LnkgShareData.sSceneManager.getSceneRawData();
        // False when the scene manager has no raw scene data.
        return !SysUtils.Arrays.isEmpty(mSceneList);
    }

    @Override
    protected void initView() {
        super.initView();
        setEmptyListImageColor(Color.WHITE, PorterDuff.Mode.SRC_IN);
        setEmptyListTextColor(0xccffffff);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Replaces the list's layout manager with a grid once the base view exists.
        initLocRecyclerView();
    }

    private IItemClickListener buildKeyClickListener() {
        // Lazily created so every item built in refreshPageUi reuses one listener instance.
        if (mKeyClickListener == null) {
            mKeyClickListener = new IItemClickListener<SceneChoseData>() {
                @Override
                public void onItemClick(View view, SceneChoseData data) {
                    onClickSelect(data);
                }
            };
        }
        return mKeyClickListener;
    }

    private void initLocRecyclerView() {
        mRecyclerView.setBackgroundColor(mMainColor);
        GridLayoutManager locManager = new GridLayoutManager(getContext(), DF_GRID_NUM);
        // Span lookup is driven by the same adapter and column count as the grid.
        locManager.setSpanSizeLookup(new SimpleGridSpan(mRecyclerAdapter, DF_GRID_NUM));
        mRecyclerView.setLayoutManager(locManager);
    }

    @Override
    public void refreshPageUi() {
        super.refreshPageUi();

        // The item list is rebuilt from scratch on each refresh, so selection state is read back
        // from mChoseRules rather than kept on old items.
        mHolderDataList.clear();
        if (mSceneList != null) {
            SceneChoseData chooseData;
            for (ClibLnkgScene scene : mSceneList) {
                // Null or invalid scenes are left out of the grid; their ids, if preselected,
                // remain in mChoseRules.
                if (scene == null || !scene.mIsValid) {
                    continue;
                }

                chooseData = new SceneChoseData();
                chooseData.mId = scene.mRuleId;
                chooseData.mDesc = scene.mName;
                chooseData.mIsSelected = mChoseRules.contains(chooseData.mId);
                chooseData.mItemClickListener = buildKeyClickListener();
                mHolderDataList.add(chooseData);
            }
        }
        updateListDatas(mHolderDataList);
    }

    private void onClickSelect(SceneChoseData data) {
        // Toggles both the item flag and the set so the two agree; notifyDataChanged redraws only
        // this item.
        if (data.mIsSelected) {
            data.mIsSelected = false;
            mChoseRules.remove(data.mId);
        } else {
            data.mIsSelected = true;
            mChoseRules.add(data.mId);
        }
        data.notifyDataChanged();
    }

    @Override
    protected void baseViewOnClickListerCallBack(View v) {
        super.baseViewOnClickListerCallBack(v);

        // With allowEmpty false and nothing chosen, an alert is shown and the page stays open.
        if (!mAllowEmpty && mChoseRules.isEmpty()) {
            showAlert(ThemeManager.getString(R.string.lnkg_scene_chose_empty));
            return;
        }

        ArrayList<Integer> ruleList = new ArrayList<>(mChoseRules.size());
        // Copied from a HashSet, so the list follows hash iteration order, not the order of taps.
        ruleList.addAll(mChoseRules);

        if (SysUtils.Text.isEmpty(mNextFragment)) {
            Intent itt = new Intent();
            // All incoming extras are echoed back, with "k.rule.list" replaced by the current
            // selection.
            itt.putExtras(mExtra);
            itt.putIntegerArrayListExtra("k.rule.list", ruleList);
            setResult(Activity.RESULT_OK, itt);
            finish();
        } else {
            // The next fragment gets a copy of this page's extras plus the selection.
            Bundle extra = new Bundle(mExtra);
            extra.putIntegerArrayList("k.rule.list", ruleList);
            SimpleActivity.startFragment(getContext(), mNextFragment, extra);
        }
    }

    @Override
    public boolean onBackPressed() {
        // Marks the result as cancelled before the base class handles back, so a caller waiting
        // for a result receives no ids.
        setResult(Activity.RESULT_CANCELED, null);
        return super.onBackPressed();
    }

    /**
     * Opens the chooser for a result delivered to the given fragment under requestCode; extra
     * entries are copied first, so the keys set below override any with the same name.
     */
    public static void showThisPage(@NonNull BaseFragment fragment, @Nullable ArrayList<Integer> rules, boolean allowEmpty, Bundle extra, int requestCode) {
        Bundle bl = new Bundle();
        if (extra != null) {
            bl.putAll(extra);
        }

        bl.putBoolean("bf.k.st", true);

        // A null or empty rules list is not stored, so the page starts with nothing selected.
        if (!SysUtils.Arrays.isEmpty(rules)) {
            bl.putIntegerArrayList("k.rule.list", rules);
        }

        bl.putBoolean(KEY_RESULT_ALLOW_EMPTY, allowEmpty);
        SimpleActivity.startFragmentForResult(fragment, CmtySceneChoseFragment.class, bl, requestCode);
    }

    /**
     * Opens the chooser in forward mode: no result is returned, and after choosing it starts
     * nextFragment with the selection.
     */
    public static void showThisPage(@NonNull BaseFragment fragment, @Nullable ArrayList<Integer> rules, boolean allowEmpty, Bundle extra, @NonNull String nextFragment) {
        Bundle bl = new Bundle();
        if (extra != null) {
            bl.putAll(extra);
        }

        bl.putBoolean("bf.k.st", true);

        if (!SysUtils.Arrays.isEmpty(rules)) {
            bl.putIntegerArrayList("k.rule.list", rules);
        }

        bl.putString(KEY_NEXT_FRAGMENT, nextFragment);
        bl.putBoolean(KEY_RESULT_ALLOW_EMPTY, allowEmpty);
        SimpleActivity.startFragment(fragment.getContext(), CmtySceneChoseFragment.class, bl);
    }
}
