/*
 * Hosts the light's page as a tab container. showThisPage opens it through SimpleActivity with the
 * device handle and a new AcoustoopticLightCtrlHelper in the arguments. Its tabs are the colour
 * panel (AcoustoopticLightControlFragment), pictures and scenes. Selecting a tab clears the
 * right-hand bar buttons and restyles the tab and title bars. The colour tab gets a button that
 * calls switchPanelStyle on the child colour fragment, and the picture tab gets an add-photo
 * button.
 */
package com.galmevo.acoustoopticalarm.ui.light;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;

import com.galmevo.acoustoopticalarm.R;
import com.galmevo.acoustoopticalarm.impl.AcoustoopticLightCtrlHelper;
import com.galmevo.base.ui.BaseTabFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.comm.light.CommLightModule;
import com.galmevo.comm.light.impl.LightControlHelper;
import com.galmevo.comm.light.ui.CommLightPictureFragment;
import com.galmevo.view.widget.TabItemLayout;

import java.util.ArrayList;
import java.util.List;

public class AcoustoopticLightTabFragment extends BaseTabFragment {
    /**
     * This is read from the arguments in initField and filled by createData in initDatas, which
     * also sets the title from it.
     */
    private LightControlHelper mCtrlHelper;

    private void addSwitchStyleButton() {
        mCtrlBarHelper.addRightButton(R.drawable.atal_light_ctrl_ic_switch_style, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button works through the child fragments; if there is no colour-panel
                // fragment among them, the click does nothing.
                FragmentManager fmgr = getChildFragmentManager();
                if (fmgr == null) {
                    return;
                }

                List<Fragment> fragments = fmgr.getFragments();
                if (fragments == null)
                    return;
                // Only the first AcoustoopticLightControlFragment found is switched.
                for (Fragment f : fragments) {
                    if (f instanceof AcoustoopticLightControlFragment) {
                        ((AcoustoopticLightControlFragment) f).switchPanelStyle();
                        break;
                    }
                }
            }
        });
    }

    private void addPictureAddButton() {
        mCtrlBarHelper.addRightButton(R.drawable.bsvw_comm_add, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommLightPictureFragment.showChosePhotoDialog(AcoustoopticLightTabFragment.this);
            }
        });
    }

    public static void showThisPage(Context context, int handle) {
        Bundle bd = new Bundle();
        // The same helper key is read back in initField here and in
        // AcoustoopticLightControlFragment.initField.
        bd.putInt("bf.k.handle", handle);
        bd.putSerializable("key.light.ctrl.helper"
        , new AcoustoopticLightCtrlHelper(handle));
        SimpleActivity.startFragmentSingleTop(context, AcoustoopticLightTabFragment.class, bd);
    }

    @Override
    @NonNull
    protected List<TabItemData> getTabItemData() {
        // The list order fixes the tab order: colour panel first, then pictures, then scenes.
        List<TabItemData> tabData = new ArrayList<>();
        tabData.add(new TabItemData(AcoustoopticLightControlFragment.class,
        R.drawable.cmlt_tab_color_picker, R.string.cmlt_tab_color_panel));
        tabData.add(CommLightModule.buildPictureTabItem());
        tabData.add(CommLightModule.buildSceneTabItem());
        return tabData;
    }

    @Override
    protected ColorStateList getTabStateColorList() {
        return getColorStateList(R.color.bsvw_color_state_white_or_alpha);
    }

    @Override
    protected boolean initDatas() {
        if (mCtrlHelper == null) {
            return false;
        }
        // createData runs before getName, so the title comes from the data just created.
        mCtrlHelper.createData();
        setTitle(mCtrlHelper.getName());
        return true;
    }

    @Override
    protected void initField() {
        super.initField();
        mCtrlHelper = (LightControlHelper) mExtra.getSerializable("key.light.ctrl.helper");
    }

    @Override
    protected void onTabItemSelected(TabItemLayout itemLayout) {
        setTabLineColor(Color.TRANSPARENT);
        // Clearing first stops right-hand buttons from piling up as the user switches between
        // tabs.
        mCtrlBarHelper.clearRightAdded();

        // Tabs are identified by their title string resource, not by position.
        if (itemLayout.isTabText(R.string.cmlt_tab_color_panel)) {
            // Alpha 0x66 gives a more see-through black than the 0xCC used for the other tabs, and
            // the title bar is transparent over the colour panel.
            setTabBackgroundColor(0x66000000);
            mCtrlBarHelper.setBarBackground(Color.TRANSPARENT);
            addSwitchStyleButton();
        } else if (itemLayout.isTabText(R.string.cmlt_tab_picture)) {
            setTabBackgroundColor(0xCC000000);
            mCtrlBarHelper.setBarBackgroundResource(R.drawable.cmlt_tab_picture_title_bg);
            addPictureAddButton();
        } else {
            setTabBackgroundColor(0xCC000000);
            mCtrlBarHelper.setBarBackground(Color.BLACK);
        }
    }
}
