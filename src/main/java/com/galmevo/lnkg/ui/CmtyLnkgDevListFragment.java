/*
 * Adds a scene section to the community device list. getSceneData supplies the section's data with
 * two handlers: tapping a scene runs a bound scene's rule, or opens the scene editor to create one
 * for an unbound slot, and the edit action opens scene management. On resume the page also
 * registers for events 700–799 and redraws the scene section when events 701 to 706 arrive.
 * initDatas succeeds only when the parent's data and the linkage community interface are both
 * available.
 */
package com.galmevo.lnkg.ui;

import android.support.annotation.Nullable;
import android.view.View;

import com.galmevo.base.analysis.UserAnalysisAgent;
import com.galmevo.base.helper.CommSoundHelper;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.community.ui.CmtyDevListFragment;
import com.galmevo.lnkg.LnkgShareData;
import com.galmevo.lnkg.R;
import com.galmevo.lnkg.api.LnkgCmntyInterface;
import com.galmevo.lnkg.ui.data.CmtySceneItemData;
import com.galmevo.lnkg.ui.scene.CmtySceneEditFragment;
import com.galmevo.lnkg.ui.scene.CmtySceneManageFragment;
import com.galmevo.lnkg.ui.scene.data.CmtyDevSceneData;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.recyview.impl.IItemClickListener;
import com.galmevo.wukit.ShareData;

public class CmtyLnkgDevListFragment extends CmtyDevListFragment {
    /**
     * Replaced each time getSceneData runs; scene events redraw whichever instance was created
     * last.
     */
    private CmtyDevSceneData mDevSceneData;
    private LnkgCmntyInterface mLnkgCmntyInterface;

    private View.OnClickListener mEditSceneListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            SimpleActivity.startFragment(getContext(), CmtySceneManageFragment.class);
        }
    };

    private IItemClickListener<BaseHolderData> mSceneItemListener =
            new IItemClickListener<BaseHolderData>() {
                @Override
                public void onItemClick(View view, BaseHolderData itemData) {
                    // Ignores clicks on rows that are not scene items.
                    if (!(itemData instanceof CmtySceneItemData)) {
                        return;
                    }

                    CmtySceneItemData sceneItemData = (CmtySceneItemData) itemData;
                    // Pad items only show the no-community-info alert and neither run nor create a
                    // scene.
                    if (sceneItemData.isPadItem) {
                        showAlert(ThemeManager.getString(R.string.cmty_no_community_info_tips));
                        return;
                    }
                    if (sceneItemData.isBound) {
                        // The interface is fetched again at click time; if it is unavailable the
                        // click does nothing, with no analytics, sound or alert.
                        LnkgCmntyInterface lnkgCmntyInterface  = LnkgShareData.sLnkgApiFactory.getCmntyInterface();
                        if (lnkgCmntyInterface == null) {
                            return;
                        }
                        UserAnalysisAgent.Click.sceneExec(getContext());
                        CommSoundHelper.getInstance().playSound(1);
                        // A return value of 0 is reported as success; any other value shows the
                        // failure alert.
                        if (lnkgCmntyInterface.execLnkgRule(sceneItemData.mRuleId) == 0) {
                            showAlert(ThemeManager.getString(R.string.cmty_scene_execute_success));
                        } else {
                            showAlert(ThemeManager.getString(R.string.cmty_scene_execute_fail));
                        }
                    } else {
                        // An unbound slot opens the scene editor, passing 0 and the item's
                        // mRawIndex.
                        UserAnalysisAgent.Click.sceneCreate(getContext());
                        CmtySceneEditFragment.showThisPage(
                                getContext(), 0, sceneItemData.mRawIndex);
                    }
                }
            };

    @Nullable
    @Override
    protected BaseHolderData getSceneData() {
        mDevSceneData = new CmtyDevSceneData();
        mDevSceneData.mItemClickListener = mSceneItemListener;
        mDevSceneData.mEditClickListener = mEditSceneListener;
        return mDevSceneData;
    }

    @Override
    protected boolean initDatas() {
        boolean ret = false;
        if (super.initDatas()) {
            mLnkgCmntyInterface = LnkgShareData.sLnkgApiFactory.getCmntyInterface();
            ret = mLnkgCmntyInterface != null;
        }
        return ret;
    }

    @Override
    public void onCompatResume() {
        super.onCompatResume();
        // Registers for events 700–799 with handle 0, on top of whatever the parent registers in
        // its own resume.
        ShareData.sKitEventDispatcher.registerEvent(this, 0, 700, 799);
    }

    @Override
    public void onKitEventReceived(int eventId, int error, int clientId) {
        // The parent handles each event first; the scene section is then redrawn for events 701 to
        // 706.
        super.onKitEventReceived(eventId, error, clientId);
        switch (eventId) {
            case 701:
            case 702:
            case 703:
            case 704:
            case 705:
            case 706:
                mDevSceneData.notifyDataChanged();
                break;

            default: break;
        }
    }
}
