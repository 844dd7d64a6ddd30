/*
 * Lists the community scenes a linkage can run and records the user's choice in a LnkgScene cached
 * under the aid. initDatas keeps only scenes that are valid and have a name, then reads the cached
 * LnkgScene so its first scene id can be shown as selected. Tapping a row replaces the scene's
 * exec list with that row's rule id. When the action is an add, the scene is also appended to the
 * custom rule cached under the uid. In both the pick and the back case the cached action is
 * removed; a pick returns OK and back returns cancelled.
 */
package com.galmevo.lnkg.ui;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;

import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.BaseListFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.lnkg.LnkgShareData;
import com.galmevo.lnkg.R;
import com.galmevo.lnkg.api.LnkgCmntyInterface;
import com.galmevo.lnkg.data.ClibLnkgScene;
import com.galmevo.lnkg.parse.LnkgCustomRule;
import com.galmevo.lnkg.parse.LnkgScene;
import com.galmevo.lnkg.ui.data.CmtyChoseSceneData;
import com.galmevo.lnkg.ui.helper.CommLnkgData;
import com.galmevo.lnkg.ui.helper.LnkgCacheManager;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.recyview.SimpleItemDecoration;
import com.galmevo.view.recyview.impl.IItemClickListener;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 小区场景选择列表
 */
public class CmtyChoseSceneFragment extends BaseListFragment {

    /**
     * Filled once in initDatas; refreshPageUi turns each entry into one row.
     */
    private List<ClibLnkgScene> mCmtySceneList = new ArrayList<>();
    private LnkgCmntyInterface mCmntyInterface;

    private int mLnkgAid;
    private long mLnkgUid;
    /**
     * Compared with CommLnkgData.ACTION_ADD to decide whether a picked scene is appended to the
     * cached rule.
     */
    private int mLnkgAction = 1;
    private LnkgScene mLnkgScene;
    /**
     * Rule id of the row shown as selected; stays 0 when the cached scene has no exec ids.
     */
    private int mSceneRuleId = 0;

    /**
     * Stores the uid, the aid and the action code next to the "bf.k.st" flag, then starts the page
     * for a result with REQUEST_CODE_COMM_LNKG.
     */
    public static void showThisPage(@NonNull BaseFragment fragment, long lnkgUid, int lnkgAid, int lnkgAction) {
        Bundle args = new Bundle();
        args.putBoolean("bf.k.st", true);
        args.putLong("key.linkage.uid", lnkgUid);
        args.putInt("key.linkage.aid", lnkgAid);
        args.putInt("key.linkage.action", lnkgAction);

        SimpleActivity.startFragmentForResult(fragment, CmtyChoseSceneFragment.class, args, CommLnkgData.REQUEST_CODE_COMM_LNKG);
    }

    @Override
    protected boolean initDatas() {
        mCmntyInterface = LnkgShareData.sLnkgApiFactory.getCmntyInterface();

        if (mCmntyInterface != null) {
            // A null or empty array leaves mCmtySceneList empty, and the page then shows no rows.
            ClibLnkgScene[] scenes = mCmntyInterface.getScenes();
            if (scenes != null && scenes.length > 0) {
                for (ClibLnkgScene scene : scenes) {
                    if (scene.isValid() && !SysUtils.Text.isEmpty(scene.getName())) {
                        mCmtySceneList.add(scene);
                    }
                }
            }

        }

        // mLnkgAid must already be read by initField; otherwise it is still 0. The cast assumes
        // the cached action is a LnkgScene.
        mLnkgScene = (LnkgScene) LnkgCacheManager.getManager().peekLnkgAction(mLnkgAid);
        // 更新之前选择的规则id
        if (mLnkgScene != null) {
            List<Integer> sceneIds = mLnkgScene.getExecScenes();
            if (!SysUtils.Arrays.isEmpty(sceneIds)) {
                // Only the first id is used for preselection: exec scenes [12, 7] mark the row
                // whose rule id is 12.
                mSceneRuleId = sceneIds.get(0);
            }
        }

        // The page needs both the interface and the cached scene; an empty scene list is still
        // accepted.
        return mCmntyInterface != null && mLnkgScene != null;
    }


    @Override
    protected void initField() {
        if (mShowTitle) {
            mCtrlBarHelper.setTitle(ThemeManager.getString(R.string.lnkg_scene_chose));
        }

        mLnkgAid = mExtra.getInt("key.linkage.aid");
        mLnkgUid = mExtra.getLong("key.linkage.uid");
        mLnkgAction = mExtra.getInt("key.linkage.action");
    }

    @Override
    protected void initView() {
        super.initView();

        SimpleItemDecoration itemDecoration = new SimpleItemDecoration(getContext());
        itemDecoration.setLineColor(ThemeManager.getColor(R.color.comm_black_20));
        setItemDecoration(itemDecoration);
    }

    @Override
    public boolean onBackPressed() {
        setResult(0, null);

        // Without this, the LnkgScene cached by the calling page would remain in the cache after a
        // cancel.
        LnkgCacheManager.getManager().removeLnkgAction(mLnkgAid);
        return super.onBackPressed();
    }

    @Override
    public void refreshPageUi() {
        super.refreshPageUi();

        List<BaseHolderData> datas = new ArrayList<>();

        for (ClibLnkgScene scene : mCmtySceneList) {
            CmtyChoseSceneData sceneData = new CmtyChoseSceneData();
            sceneData.title = scene.getName();
            // For example, with mSceneRuleId = 12, only rows whose rule id is 12 are marked
            // selected.
            sceneData.selected = mSceneRuleId == scene.getRuleId();
            // The rule id is boxed into extraObj as an Integer, and the click listener reads it
            // back from there.
            sceneData.extraObj = scene.getRuleId();
            sceneData.mItemClickListener = mItemClickListener;
            datas.add(sceneData);
        }

        updateListDatas(datas);
    }

    /**
     * One listener shared by all rows; the row's extraObj tells which scene was tapped.
     */
    private IItemClickListener<BaseHolderData> mItemClickListener = new IItemClickListener<BaseHolderData>() {
        @Override
        public void onItemClick(View v, BaseHolderData data) {
            // Rows without an Integer extra are ignored, and the page stays open.
            if (data.extraObj instanceof Integer) {
                mSceneRuleId = (int) data.extraObj;

                // Replaces any earlier list, so the scene always ends up with exactly one exec
                // scene.
                ArrayList<Integer> ids = new ArrayList<>(1);
                ids.add(mSceneRuleId);
                mLnkgScene.setExecScenes(ids);

                // For other action codes, only the cached LnkgScene object is changed and the rule
                // is left untouched.
                if (mLnkgAction == CommLnkgData.ACTION_ADD) {
                    LnkgCustomRule lnkgRule = (LnkgCustomRule) LnkgCacheManager.getManager().peekLnkgRule(mLnkgUid);
                    if (lnkgRule != null) {
                        lnkgRule.addThenAction(mLnkgScene);
                    }
                }

                LnkgCacheManager.getManager().removeLnkgAction(mLnkgAid);
                // The calling page's onActivityResult passes this OK up the chain.
                setResult(-1, null);
                finish();
            }
        }
    };
}
