/*
 * Registers the linkage tab on the main tab page and picks its page and title-bar buttons by
 * whether a real device is present. generateLnkgPage builds a MainTabData in one of two shapes.
 * With realDev true, the tab opens the rule list and gets share and add buttons. Otherwise it
 * opens the create list and gets only a share button. Either way the data is registered with
 * CmpgMainTabFragment along with a tab listener that records an analytics click. Instances come
 * only from the package-private newInstance, since the constructor is private.
 */
package com.galmevo.lnkg;

import android.support.annotation.Nullable;
import android.view.View;

import com.galmevo.base.analysis.UserAnalysisAgent;
import com.galmevo.base.cmpg.CmpgMainTabFragment;
import com.galmevo.base.cmpg.data.MainTabData;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.BaseTabFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.community.ui.CmtyShareQrFragment;
import com.galmevo.lnkg.api.LnkgPageGenerator;
import com.galmevo.lnkg.ui.CmtyLnkgCreateListFragment;
import com.galmevo.lnkg.ui.CmtyLnkgRuleListFragment;

public class DefaultLnkgPageGenerator implements LnkgPageGenerator {

    private DefaultLnkgPageGenerator() {
    }

    static DefaultLnkgPageGenerator newInstance() {
        return new DefaultLnkgPageGenerator();
    }

    @Override
    public boolean generateLnkgPage(boolean realDev) {
        // Attached to the tab itself below. It only records the linkage tab click with the
        // analytics agent and returns false, unlike the title-button listeners, which return true.
        MainTabData.OnItemClickListener listener = new MainTabData.OnItemClickListener() {
            @Override
            public boolean onClick(BaseFragment fragment, View v, int position, @Nullable String extraData) {
                UserAnalysisAgent.Click.linkageTab(fragment.getContext());
                return false;
            }
        };
        MainTabData mainTabData;
        // With a real device the tab shows the rule list and both buttons. Without one it shows
        // the create list so a rule can be made, with just the share button.
        if (realDev) {
            MainTabData.TopTitleItem shareTopTitleItem;
            MainTabData.TopTitleItem addTopTitleItem;
            // The share button opens the community share-QR page inside a SimpleActivity.
            shareTopTitleItem = new MainTabData.TopTitleItem(2, new MainTabData.OnItemClickListener() {
                @Override
                public boolean onClick(BaseFragment fragment, View v, int position, @Nullable String extraData) {
                    SimpleActivity.startFragment(fragment.getContext(), CmtyShareQrFragment.class);
                    return true;
                }
            }).buildDrawable(R.drawable.bsvw_title_share);

            // The add button first logs a create-linkage click, then opens the create list from
            // the current fragment.
            addTopTitleItem = new MainTabData.TopTitleItem(2, new MainTabData.OnItemClickListener() {
                @Override
                public boolean onClick(BaseFragment fragment, View v, int position, @Nullable String extraData) {
                    UserAnalysisAgent.Click.linkageCreate(fragment.getContext());
                    CmtyLnkgCreateListFragment.showThisPage(fragment);
                    return true;
                }
            }).buildDrawable(R.drawable.bsvw_comm_add);
            mainTabData = new MainTabData(new BaseTabFragment.TabItemData(CmtyLnkgRuleListFragment.class,
                    R.drawable.lnkg_tab_linkage, R.string.cmty_tab_linkage), shareTopTitleItem, addTopTitleItem);
        } else {
            MainTabData.TopTitleItem shareTopTitleItem;
            shareTopTitleItem = new MainTabData.TopTitleItem(2, new MainTabData.OnItemClickListener() {
                @Override
                public boolean onClick(BaseFragment fragment, View v, int position, @Nullable String extraData) {
                    SimpleActivity.startFragment(fragment.getContext(), CmtyShareQrFragment.class);
                    return true;
                }
            }).buildDrawable(R.drawable.bsvw_title_share);
            mainTabData = new MainTabData(new BaseTabFragment.TabItemData(CmtyLnkgCreateListFragment.class,
                    R.drawable.lnkg_tab_linkage, R.string.cmty_tab_linkage), shareTopTitleItem);
        }
        // The tab-level click listener is attached here. Registration happens on every call, and
        // the method always reports true.
        CmpgMainTabFragment.registerTabItem(mainTabData.buildWeight(97).buildClickListener(listener));
        return true;
    }
}
