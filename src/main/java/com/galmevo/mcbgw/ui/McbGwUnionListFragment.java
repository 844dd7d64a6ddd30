/*
 * Shows the gateway's valid union-control rules as a swipeable list. Each row carries the rule's
 * name and the number of light and switch keys among its member devices. initDatas resolves the
 * gateway from mHandle and takes the rule limit from its union info; refreshPageUi builds the rows
 * and counts valid rules; kit events received between onCompatResume and onCompatPause reload data
 * and rebuild the list. Tapping a row opens McbGwUnionDevListFragment for that rule. The swipe
 * menu offers rename through McbGwUnionEditFragment or delete through ctrlDeleteRule, and tapping
 * the empty view creates a rule unless the count has reached the limit.
 */
package com.galmevo.mcbgw.ui;

import android.view.View;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.entity.EnhBitSet;
import com.galmevo.base.ui.BaseListFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.mcbgw.R;
import com.galmevo.mcbgw.data.ClibUnionCtrlDev;
import com.galmevo.mcbgw.data.ClibUnionCtrlInfo;
import com.galmevo.mcbgw.data.ClibUnionCtrlRule;
import com.galmevo.mcbgw.data.McbGwInfo;
import com.galmevo.mcbgw.dev.MacbeeSlave;
import com.galmevo.mcbgw.dev.McbGwDev;
import com.galmevo.mcbgw.ui.data.McbGwUnionHolderData;
import com.galmevo.view.dialog.fragment.DialogFactory;
import com.galmevo.view.dialog.fragment.StripDialogFragment;
import com.galmevo.view.dialog.toast.AlertToast;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.recyview.impl.IItemClickListener;
import com.galmevo.view.recyview.swipe.BaseSwipeHolder;
import com.galmevo.view.recyview.swipe.OnSwipeMenuItemClickListener;
import com.galmevo.view.recyview.swipe.SwipeItemHelper;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.data.KitRs;
import com.galmevo.wukit.event.CommSaeEventMapper;
import com.galmevo.wukit.event.CommUeEventMapper;
import com.galmevo.wukit.event.KitEventHandler;
import com.galmevo.wukit.tools.Log;

import java.util.ArrayList;
import java.util.List;

public class McbGwUnionListFragment extends BaseListFragment implements KitEventHandler {

    /**
     * Fallback limit, used until union info supplies mMaxRuleCount.
     */
    public static int MAX_RULE_COUNT = 12;  /// 联控规则最大数量：最大12条

    private int mUnionMax = MAX_RULE_COUNT;  //最大联控规则
    /**
     * Number of valid rules, recounted in each refreshPageUi and checked by onEmptyViewClick.
     */
    private int mUnionCount;    //当前联控规则数量

    private McbGwDev mMcbGwDev;
    private McbGwInfo mcbGwInfo;
    private ClibUnionCtrlInfo mUnionInfo;

    /**
     * Sets bit 17, the same number as the only index handled in swipeMenuItemClickListener.
     */
    private EnhBitSet buildEditSet(){
        EnhBitSet bitSet = new EnhBitSet();
        bitSet.set(17);
        return bitSet;
    }

    @Override
    protected boolean initDatas() {
        BaseDev dev = UiShareData.sApiFactory.getDev(mHandle);
        if (!(dev instanceof McbGwDev)) {
            return false;
        }
        mMcbGwDev = (McbGwDev) dev;
        mcbGwInfo = mMcbGwDev.getMcbGwInfo();
        if (mcbGwInfo != null && mcbGwInfo.mUnionCtrl != null) {
            mUnionInfo = mcbGwInfo.mUnionCtrl;
            if (mUnionInfo != null){
                mUnionMax = mUnionInfo.mMaxRuleCount;
            }
        }
        // Also runs on every event, so the title follows the device's current display name.
        if (mShowTitle){
            mCtrlBarHelper.setTitle(UiUtils.Dev.getDevShowName(mMcbGwDev));
        }
        // Returns true whenever the handle resolves to a gateway, even without union info. In that
        // case mUnionInfo keeps its earlier value, possibly null, which refreshPageUi tolerates.
        return true;
    }

    @Override
    protected void initField() {

    }

    @Override
    protected void initView() {
        super.initView();
        setEmptyListText(getStringSafely(R.string.mbgw_union_empty));
        setEmptyListTextColor(getColor(R.color.comm_white_60));
    }

    @Override
    public void onCompatPause() {
        super.onCompatPause();
        ShareData.sKitEventDispatcher.unRegisterEvent(this);
    }

    @Override
    public void onCompatResume() {
        super.onCompatResume();
        int ret = KitRs.clibRsMap(McbGwDev.jniQuerySlaveUpgrade(mHandle));
        Log.Tools.i("control query slave upgrade state,ret = %d.", ret);
        ShareData.sKitEventDispatcher.registerEvent(this, 0, 0, 99);
        ShareData.sKitEventDispatcher.registerEvent(this, 0, CommUeEventMapper.COM_UE_UNION_CTRL_RET);
        ShareData.sKitEventDispatcher.registerEvent(this, 0,
                CommSaeEventMapper.CSAE_COMM_CTRL_FAIL);
    }

    @Override
    protected void onEmptyViewClick() {
        super.onEmptyViewClick();
        // Uses the count from the latest refreshPageUi. With the default limit of 12 and 12 valid
        // rules, the toast is shown and nothing opens.
        if (mUnionCount >= mUnionMax){
            // 限制最大规则数量
            AlertToast.showAlert(getString(R.string.mbgw_union_limit_count));
            return;
        }
        // No rule id is passed, so the edit page reads id 0 or finds no arguments, and in either
        // case opens in create mode.
        SimpleActivity.startFragment(getContext(), McbGwUnionEditFragment.class, mHandle);
    }

    @Override
    public void onKitEventReceived(int event, int subType, int eventType) {
        UiUtils.Dev.logKitEvent(this, event, subType, eventType);

        if (!initDatas()){
            return;
        }
        if (!mMcbGwDev.isCareHandle(subType)){
            return;
        }
        // Events 1 to 4 and the union-control result reload gateway data and rebuild the list; a
        // control failure only shows an alert.
        switch (event){
            case 1:
            case 2:
            case 3:
            case 4:
                initDatas();
                refreshPageUi();
                break;

            case CommUeEventMapper.COM_UE_UNION_CTRL_RET:
                initDatas();
                refreshPageUi();
                break;

            case CommSaeEventMapper.CSAE_COMM_CTRL_FAIL:
                showAlert(ThemeManager.getString(R.string.bsvw_comm_fail));
                break;
            default:
                break;
         }

    }

    // 更改事件监听
    private OnSwipeMenuItemClickListener swipeMenuItemClickListener = new OnSwipeMenuItemClickListener() {
        @Override
        public void onMenuItemClick(BaseSwipeHolder swipeHolder, int position, int index, String tag) {
            // Rows are McbGwUnionHolderData built in refreshPageUi, whose mOriData is the
            // ClibUnionCtrlRule cast below.
            final BaseHolderData holderData = swipeHolder.getBindData();
            if (holderData instanceof McbGwUnionHolderData){
                switch (index){
                    case 17:
                        String title = ((McbGwUnionHolderData) holderData).mTitle;
                        String[] strs = new String[2];
                        strs[0] = getString(R.string.bsvw_modify_name);
                        strs[1] = getString(R.string.bsvw_comm_delete);
                        int []colors = new int[2];
                        colors[0] = getResources().getColor(R.color.bsvw_strip_text);
                        colors[1] = getResources().getColor(R.color.comm_alarm_color);
                        StripDialogFragment strip = DialogFactory.buildStripDialog(title, strs, colors);
                        strip.setColorCancel(ThemeManager.getColor(R.color.comm_gray));
                        strip.setItemClickListener(new StripDialogFragment.OnItemClickListener() {
                            @Override
                            public void onItemClick(String item) {

                                // The action is chosen by comparing the picked label with the same
                                // string resources used to build the dialog, so the two labels
                                // must differ.
                                if (item.equals(getString(R.string.bsvw_modify_name)) ){
                                    //修改
                                    McbGwUnionEditFragment
                                            .showThisPage(getContext(), mHandle,
                                                    ((ClibUnionCtrlRule)holderData.mOriData).mId);
                                }else if(item.equals(getString(R.string.bsvw_comm_delete))){
                                    //删除
                                    int ret =  mMcbGwDev.ctrlDeleteRule(((ClibUnionCtrlRule)holderData.mOriData).mId);
                                    // The list is not changed here; the deleted rule disappears
                                    // only when a later event triggers refreshPageUi.
                                    if (ret != 0) {
                                        //提示 删除失败!
                                        AlertToast.showAlert(getString(R.string.bsvw_comm_fail));
                                    }
                                }
                            }
                        });
                        strip.show(McbGwUnionListFragment.this);
                        break;

                }
            }

        }
    };

    // 副页跳转监听
    private IItemClickListener iItemClickListener = new IItemClickListener() {
        @Override
        public void onItemClick(View view, BaseHolderData holderData) {
            // Opens the device selection page for the tapped rule's id.
            if (holderData.mOriData instanceof ClibUnionCtrlRule){
                McbGwUnionDevListFragment
                        .showThisPage(getContext(), mHandle, ((ClibUnionCtrlRule)holderData.mOriData).mId);
            }
        }
    };


    @Override
    public void refreshPageUi() {

        List<BaseHolderData> list = new ArrayList<>();

        // Reset before counting so rules that were deleted or became invalid no longer count
        // toward the limit.
        mUnionCount = 0;
        if (mUnionInfo != null && mUnionInfo.mRules != null && mUnionInfo.mRules.length > 0){

            for (ClibUnionCtrlRule rule : mUnionInfo.mRules){
                // Invalid rules get no row and do not count toward mUnionCount.
                if (!rule.mValid){
                    continue;
                }
                mUnionCount++;
                McbGwUnionHolderData holderData = new McbGwUnionHolderData();
                holderData.mTitle = rule.mName;
                holderData.mOriData = rule;
                holderData.mItemClickListener = iItemClickListener;
                if (rule.mDevs != null && rule.mDevs.length > 0){
                    int oKey;
                    int light = 0, swich = 0;
                    for (ClibUnionCtrlDev dev : rule.mDevs){

                        for (int i = 0; i < mMcbGwDev.getAllMacbeeSlaves().size(); i++){
                            MacbeeSlave macbeeSlave = mMcbGwDev.getAllMacbeeSlaves().get(i);
                            // A rule entry is counted only when its serial number matches a slave
                            // of this gateway; entries for unknown slaves add nothing.
                            if ( macbeeSlave != null && dev != null && dev.mDevSn == macbeeSlave.getSn()){
                                // If bit 0 of mKey is set, the entry counts as one light;
                                // otherwise each set bit above bit 0 counts as one switch. For
                                // example, mKey 6 (binary 110) has bit 0 clear, is shifted to 3
                                // and adds two switches, while mKey 11 (binary 1011) adds one
                                // light and no switches.
                                if ((dev.mKey & 0x1) == 0){
                                oKey = dev.mKey;
                                oKey >>= 1;
                                while (oKey != 0){
                                    if ((oKey & 0x1) != 0){
                                        // 判断button
                                        swich ++;
                                    }
                                    oKey >>= 1;
                                }
                                }else {
                                    light++;
                                }
                            }
                        }
                    }
                    // Only set when the rule has devices; otherwise the holder keeps its default
                    // counts.
                    holderData.mLightNum = light;
                    holderData.mSwithNum = swich;
                }
                // Every row gets a swipe menu built from buildEditSet and wired to
                // swipeMenuItemClickListener, which opens the rename/delete dialog.
                holderData.mSwipeMenuList = SwipeItemHelper.getInstance().createSwipeMenuByBitSet(buildEditSet(), swipeMenuItemClickListener);
                list.add(holderData);
            }
        }
        updateListDatas(list);
    }

    @Override
    protected void setContent() {
        setContentView(R.layout.mbgw_fragment_union_list);
    }
}
