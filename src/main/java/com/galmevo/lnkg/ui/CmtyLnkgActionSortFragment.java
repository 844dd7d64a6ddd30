/*
 * Lets the user reorder the actions a cached custom linkage rule runs by dragging list rows.
 * initDatas looks the rule up by the uid that initField read from the extras, removes scene
 * actions via LnkgUtils, and keeps the list returned by getThenActions. refreshPageUi turns each
 * action it can describe into a row and records which action index each row stands for. onMove
 * swaps actions in that same list through this row-to-action mapping, so hidden actions keep their
 * positions.
 */
package com.galmevo.lnkg.ui;

import android.os.Bundle;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;
import android.widget.TextView;

import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.BaseListFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.lnkg.LnkgShareData;
import com.galmevo.lnkg.R;
import com.galmevo.lnkg.api.LnkgCmntyInterface;
import com.galmevo.lnkg.api.LnkgDevUiInfo;
import com.galmevo.lnkg.parse.LnkgCustomRule;
import com.galmevo.lnkg.parse.LnkgDelay;
import com.galmevo.lnkg.parse.LnkgRuleAction;
import com.galmevo.lnkg.parse.LnkgRuleExecDev;
import com.galmevo.lnkg.parse.LnkgScene;
import com.galmevo.lnkg.ui.data.CmtyLnkgThenSortData;
import com.galmevo.lnkg.ui.helper.LnkgCacheManager;
import com.galmevo.lnkg.ui.helper.LnkgUtils;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.recyview.SimpleAdapterHelper;
import com.galmevo.view.recyview.SimpleDragAdapter;
import com.galmevo.wukit.tools.Log;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 联动规则执行对象排序.
 *
 */
public class CmtyLnkgActionSortFragment extends BaseListFragment
        implements SimpleDragAdapter.OnItemDragListener {
    private TextView mTxtTips;
    private SimpleDragAdapter mDragAdapter;

    private long mLnkgUid;
    private LnkgCustomRule mLnkgCustomRule;

    private ItemTouchHelper mItemTouchHelper;
    private List<LnkgRuleAction> mRuleActions;
    /**
     * Row position to index in mRuleActions, rebuilt on every refresh; for actions [delay, device
     * with no UI info, scene] it holds [0, 2].
     */
    private List<Integer> mRowActionIndexes = new ArrayList<>();
    private LnkgCmntyInterface mCmntyInterface;

    /**
     * Opens this page in a SimpleActivity; the uid stored under "key.linkage.uid" is what
     * initField reads back into mLnkgUid.
     */
    public static void showThisPage(BaseFragment fragment, long uid) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("bf.k.st", true);

        bundle.putLong("key.linkage.uid", uid);

        SimpleActivity.startFragment(fragment.getContext(), CmtyLnkgActionSortFragment.class, bundle);
    }

    /**
     * Yields false when the uid is 0, no rule is cached for it, or the interface is missing; a
     * rule with no action list gets an empty one so the page can still load.
     */
    @Override
    protected boolean initDatas() {
        mCmntyInterface = LnkgShareData.sLnkgApiFactory.getCmntyInterface();
        if (mLnkgUid != 0) {
            mLnkgCustomRule = (LnkgCustomRule) LnkgCacheManager.getManager().peekLnkgRule(mLnkgUid);
            if (mLnkgCustomRule != null) {
                // Done before reading the action list, so the rows are built from the list as it
                // stands after the removal.
                LnkgUtils.removeDeletedSceneAction(mLnkgCustomRule, mCmntyInterface);
                mRuleActions = mLnkgCustomRule.getThenActions();
                if (mRuleActions == null) {
                    mRuleActions = new ArrayList<>();
                }
            }
        }
        return  mRuleActions != null && mCmntyInterface != null;
    }

    @Override
    protected void initField() {
        if (mShowTitle) {
            mCtrlBarHelper.setTitle(ThemeManager.getString(R.string.lnkg_sort));
        }
        mLnkgUid = mExtra.getLong("key.linkage.uid");
    }

    @Override
    protected void initView() {
        super.initView();
        mTxtTips = (TextView) findViewById(R.id.txt_sort_tips);
        mDragAdapter = SimpleAdapterHelper.dragAdapter();
        // Long-press dragging and swiping are off; each row's data is instead handed
        // mItemTouchHelper in refreshPageUi, so dragging goes through that helper.
        mDragAdapter.setLongPressDragEnabled(false);
        mDragAdapter.setItemSwipeEnable(false);
        mDragAdapter.setItemDragListener(this);
        mItemTouchHelper = mDragAdapter.getItemTouchHelper();
        setAdapter(mDragAdapter);
    }

    @Override
    public boolean onMove(int srcPosition, int targetPosition) {
        // Only the source row is range-checked. Rows map to actions through mRowActionIndexes:
        // with mapping [0, 2, 3], dragging row 0 onto row 1 swaps actions 0 and 2 while the hidden
        // action 1 stays in place; returning true lets the adapter move the row.
        if (srcPosition >= 0 && srcPosition < mRowActionIndexes.size()) {
            Collections.swap(mRuleActions, mRowActionIndexes.get(srcPosition), mRowActionIndexes.get(targetPosition));
            Log.Fragment.d("move sort item, srcPosition[%d]->: targetPosition[%d]", srcPosition, targetPosition);
            return true;
        }
        return false;
    }

    @Override
    public void onSwiped(BaseHolderData itemData) {

    }

    @Override
    protected void refreshPageUi(boolean reInit) {
        super.refreshPageUi(reInit);

        List<CmtyLnkgThenSortData> sortDatas = new ArrayList<>();
        mRowActionIndexes.clear();
        // Starts at -1 and is bumped at the top of the loop, so it matches the action's position
        // even when a `continue` skips the row.
        int actionIndex = -1;
        for (LnkgRuleAction ruleAction : mRuleActions) {
            actionIndex++;
            CmtyLnkgThenSortData sortData = new CmtyLnkgThenSortData();
            sortData.mItemTouchHelper = mItemTouchHelper;
            if (ruleAction instanceof LnkgDelay) {
                sortData.iconRid = R.drawable.bsvw_comm_tab_timer;
                LnkgDelay lnkgDelay = (LnkgDelay) ruleAction;
                // Delay rows show the timer icon and a title built from the delay formatted as a
                // duration in seconds.
                sortData.title = SysUtils.Text.format(
                        ThemeManager.getString(R.string.lnkg_delay_desc),
                        UiUtils.TimeEnh.durationFormatSecond(lnkgDelay.getDelay())
                );
            } else if (ruleAction instanceof LnkgRuleExecDev) {
                LnkgRuleExecDev ruleExecDev = (LnkgRuleExecDev) ruleAction;
                LnkgDevUiInfo uiInfo = mCmntyInterface.getCustomLnkgDevType(ruleExecDev.getDevId());
                // Device actions whose device has no UI info get no row.
                if (uiInfo == null) {
                    continue;
                }
                sortData.iconPath = uiInfo.getIconPath();
                sortData.title = uiInfo.getName();
            } else if (ruleAction instanceof LnkgScene) {
                // 取第一个能获取到名称的场景
                List<Integer> sceneIds = ((LnkgScene) ruleAction).getExecScenes();
                // Scene actions with no scene ids get no row.
                if (SysUtils.Arrays.isEmpty(sceneIds)) {
                    continue;
                }
                sortData.iconRid = R.drawable.lnkg_then_scene_mode;
                String sceneName = "";
                // Uses the first scene id that yields a non-empty name; if none does, the action
                // is skipped below.
                for (int sceneId : sceneIds) {
                    sceneName = LnkgShareData.sSceneManager.getSceneNameByRuleId(mCmntyInterface, sceneId);
                    if (!SysUtils.Text.isEmpty(sceneName)) {
                        break;
                    }
                }
                if (SysUtils.Text.isEmpty(sceneName)) {
                    continue;
                }
                sortData.title = sceneName;
            } else {
                continue;
            }
            // Reached only for rows actually built, so this list and sortDatas always have the
            // same length and row i maps to entry i.
            mRowActionIndexes.add(actionIndex);
            sortDatas.add(sortData);
        }
        updateListDatas(sortDatas);
    }

    @Override
    protected void setContent() {
        setContentView(R.layout.lnkg_fragment_linkage_sort);
    }

    /**
     * The sort tips show only while the list is non-empty, and hide whenever the empty view is
     * shown.
     */
    @Override
    protected void setEmptyViewVisible(boolean visible) {
        super.setEmptyViewVisible(visible);
        mTxtTips.setVisibility(visible ? View.GONE : View.VISIBLE);
    }
}
