/*
 * Offers three kinds of "then" action for the custom rule cached under the uid: a device, a scene
 * mode and a delay. The device and scene rows each cache a new empty action, take the returned aid
 * and open a chooser page for a result. When a chooser returns OK, this page passes the result up
 * and closes. The delay row opens a dialog instead and appends a LnkgDelay straight to the rule.
 * The delay row's title and whether it reacts at all depend on the delay config from the community
 * interface.
 */
package com.galmevo.lnkg.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.BaseListFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.lnkg.LnkgShareData;
import com.galmevo.lnkg.R;
import com.galmevo.lnkg.api.LnkgCmntyInterface;
import com.galmevo.lnkg.parse.LnkgCustomRule;
import com.galmevo.lnkg.parse.LnkgDelay;
import com.galmevo.lnkg.parse.LnkgManifestCfgItemV2;
import com.galmevo.lnkg.parse.LnkgRuleExecDev;
import com.galmevo.lnkg.parse.LnkgScene;
import com.galmevo.lnkg.ui.data.CmtyThenActionData;
import com.galmevo.lnkg.ui.helper.CommLnkgData;
import com.galmevo.lnkg.ui.helper.LnkgCacheManager;
import com.galmevo.lnkg.ui.helper.LnkgUtils;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.recyview.SimpleItemDecoration;
import com.galmevo.view.recyview.impl.IItemClickListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 小区联动，确立then，选择联动动作
 */
public class CmtyChoseThenActionFragment extends BaseListFragment {

    /**
     * While this is 0, initDatas skips the rule lookup, mLnkgCustomRule stays null and initDatas
     * returns false.
     */
    private long mLnkgUid = 0;
    private LnkgCmntyInterface mCmntyInterface;
    private LnkgCustomRule mLnkgCustomRule;

    /**
     * Optional: when it is null, the delay row shows the default string and tapping it does
     * nothing.
     */
    private LnkgManifestCfgItemV2 mDelayManifestV2;

    /**
     * Started with startFragment and no request code, unlike the chooser pages it opens; the sub
     * type is 2.
     */
    public static void showThisPage(BaseFragment baseFragment, byte lnkgType, long uid) {
        Bundle args = CommLnkgData.buildLnkgBundle(lnkgType, (byte) 2);
        args.putLong("key.linkage.uid", uid);
        SimpleActivity.startFragment(baseFragment.getContext(), CmtyChoseThenActionFragment.class, args);
    }

    @Override
    protected boolean initDatas() {
        mCmntyInterface = LnkgShareData.sLnkgApiFactory.getCmntyInterface();

        if (mLnkgUid != 0) {
            // Relies on initField having already read mLnkgUid; the cast assumes the cached rule
            // is a LnkgCustomRule.
            mLnkgCustomRule = (LnkgCustomRule) LnkgCacheManager.getManager().peekLnkgRule(mLnkgUid);
        }

        if (mCmntyInterface != null) {
            mDelayManifestV2 = mCmntyInterface.getCustomLnkgDelayCfg();
        }

        // The delay config is not part of this check, because the delay row works without it.
        return mLnkgCustomRule != null && mCmntyInterface != null;
    }

    @Override
    protected void initField() {
        mLnkgUid = mExtra.getLong("key.linkage.uid");

        if (mShowTitle) {
            mCtrlBarHelper.setTitle(ThemeManager.getString(R.string.lnkg_then_title));
        }
    }

    @Override
    protected void initView() {
        super.initView();

        SimpleItemDecoration itemDecoration = new SimpleItemDecoration(getContext());
        itemDecoration.setLineColor(ThemeManager.getColor(R.color.comm_black_20));
        setItemDecoration(itemDecoration);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != -1) {
            return;
        }

        if (requestCode == CommLnkgData.REQUEST_CODE_COMM_LNKG) {
            // Forwards the OK and data from either chooser page, then closes this menu as well.
            setResult(-1, data);
            finish();
        }
    }

    @Override
    public boolean onBackPressed() {
        setResult(0, null);
        // Unlike the chooser pages, this page removes nothing from the cache on back, so the rule
        // under mLnkgUid stays cached.
        return super.onBackPressed();
    }

    @Override
    public void refreshPageUi() {
        super.refreshPageUi();

        List<BaseHolderData> datas = new ArrayList<>();

        CmtyThenActionData actionData = new CmtyThenActionData();
        actionData.title = ThemeManager.getString(R.string.lnkg_then_dev);
        actionData.iconColorRid = ThemeManager.getColor(R.color.lnkg_then_dev_type);
        actionData.iconRid = R.drawable.lnkg_then_dev_type;
        actionData.mItemClickListener = new IItemClickListener<BaseHolderData>() {
            @Override
            public void onItemClick(View v, BaseHolderData data) {
                LnkgRuleExecDev execDev = new LnkgRuleExecDev();
                // The returned aid is the key that CmtyChoseDevTypeFragment peeks on a tap and
                // removes on back.
                int aid = LnkgCacheManager.getManager().cacheLnkgAction(execDev);

                // Sub type 2 is passed on, and CmtyChoseDevTypeFragment places it into its own
                // bundle.
                CmtyChoseDevTypeFragment.showThisPage(CmtyChoseThenActionFragment.this, (byte) 2
                        , mLnkgUid, aid);
            }
        };
        datas.add(actionData);

        actionData = new CmtyThenActionData();
        actionData.title = ThemeManager.getString(R.string.lnkg_then_scene_mode);
        actionData.iconColorRid = ThemeManager.getColor(R.color.lnkg_then_scene_mode);
        actionData.iconRid = R.drawable.lnkg_then_scene_mode;
        actionData.mItemClickListener = new IItemClickListener<BaseHolderData>() {
            @Override
            public void onItemClick(View v, BaseHolderData data) {
                LnkgScene lnkgScene = new LnkgScene();
                // This new LnkgScene is the object CmtyChoseSceneFragment fills with the picked
                // scene id.
                int aid = LnkgCacheManager.getManager().cacheLnkgAction(lnkgScene);

                // The scene page compares the action code 1 with CommLnkgData.ACTION_ADD to decide
                // whether to append the scene to the rule under mLnkgUid.
                CmtyChoseSceneFragment.showThisPage(CmtyChoseThenActionFragment.this, mLnkgUid
                        , aid, 1);
            }
        };
        datas.add(actionData);

        actionData = new CmtyThenActionData();
        actionData.title = mDelayManifestV2 != null ? mDelayManifestV2.getTitle() : ThemeManager.getString(R.string.lnkg_then_delay);
        actionData.iconRid = R.drawable.lnkg_then_delay;
        actionData.iconColorRid = ThemeManager.getColor(R.color.lnkg_then_delay);
        actionData.mItemClickListener = new IItemClickListener<BaseHolderData>() {
            @Override
            public void onItemClick(View v, BaseHolderData data) {
                if (mDelayManifestV2 != null) {
                    LnkgUtils.showCreateLnkgDelayDialog(CmtyChoseThenActionFragment.this, mDelayManifestV2, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The dialog reports the chosen delay through the clicked view's tag.
                            // A tag that is not an Integer is ignored.
                            Object object = v.getTag();
                            if (object instanceof Integer) {
                                int delay = (int) object;
                                // A delay of 0 adds nothing and leaves the page open.
                                if (delay == 0) {
                                    return;
                                }
                                LnkgDelay lnkgDelay = new LnkgDelay();
                                lnkgDelay.setDelay(delay);

                                // Appended directly to the cached rule, with no child page or
                                // cached action involved. The page then closes without setting a
                                // result.
                                mLnkgCustomRule.addThenAction(lnkgDelay);

                                finish();
                            }
                        }
                    });
                }
            }
        };
        datas.add(actionData);

        updateListDatas(datas);
    }


}
