/*
 * Lets the user pick one avatar from a fixed set of images for their membership in the current
 * community and saves the choice. initData loads the community, the user's own member info, the
 * stored portrait index and the image resource array; refreshAllPortrait builds one grid item per
 * resource, using the array index as the portrait ID. A single shared click listener moves the
 * selection mark and updates the large preview. The OK button sends the index through
 * userRoleModify, caches it locally and returns it to the caller.
 */
package com.galmevo.linkage.family;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.ixnezo.utils.screen.ScreenUtil;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.CircleImageView;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.recyview.BaseRecyclerAdapter;
import com.galmevo.common.recycler.SimpleRecyclerAdapter;
import com.galmevo.view.recyview.impl.IItemClickListener;
import com.galmevo.common.recycler.layoutmanager.GridLayoutSpanLookUp;
import com.galmevo.linkage.datas.LinkageCommunityExport;
import com.galmevo.linkage.datas.LinkageCommunityMemberExport;
import com.galmevo.linkage.datas.LinkageManager;
import com.galmevo.linkage.family.holder.PortraitSelectHolder;
import com.galmevo.linkage.user.LnkgUserInfoCache;

import java.util.ArrayList;
import java.util.List;

/**
 * 图像选择页
 */
public class EditPortraitActivity extends BaseActivity {

    private CircleImageView mCircleImageView;
    private RecyclerView mRecyclerView;
    private BaseRecyclerAdapter mBaseRecyclerAdapter;
    private List<BaseHolderData> mHolderDataList;

    private static final int DF_GRID_NUM = 3;
    private LinkageCommunityExport mCommunity;
    private LinkageCommunityMemberExport mMemberInfo;
    private int mSelectedPortraitId;
    private int[] mAllPortraitRsIds;
    /**
     * The item that is currently marked, so the next click can unmark it without scanning the
     * whole list.
     */
    private PortraitSelectHolder.PortraitSelectHolderData mLastSelectItem;

    /**
     * Created once on first use and shared by every grid item.
     */
    private IItemClickListener<PortraitSelectHolder.PortraitSelectHolderData> mIItemClickListener = null;


    private IItemClickListener<PortraitSelectHolder.PortraitSelectHolderData> buildItemClickListener() {
        if (mIItemClickListener == null) {
            mIItemClickListener = new IItemClickListener<PortraitSelectHolder.PortraitSelectHolderData>() {
                @Override
                public void onItemClick(View v, PortraitSelectHolder.PortraitSelectHolderData data) {
                    // The previous item is unmarked before the new one is marked, so only one item
                    // shows as selected.
                    if (mLastSelectItem != null) {
                        mLastSelectItem.mIsSelected = false;
                        mLastSelectItem.notifyDataChanged();
                    }
                    data.mIsSelected = true;
                    data.notifyDataChanged();
                    mLastSelectItem = data;
                    mSelectedPortraitId = data.mId;
                    refreshCurrPortrait();
                }
            };
        }

        return mIItemClickListener;
    }


    /**
     * The caller receives the chosen index in onActivityResult under reqCode.
     */
    public static void showThisPage(@NonNull Activity act, int reqCode) {
        Intent it = new Intent(act, EditPortraitActivity.class);
        act.startActivityForResult(it, reqCode);
    }

    /**
     * Returns false if the community, the user's member info or the image list cannot be loaded.
     */
    private boolean initData() {
        int communityId = LinkageManager.getInstance().getCurrentCommunityId();
        mCommunity = LinkageManager.getInstance().findCommmunityById(communityId);
        if (mCommunity == null) {
            return false;
        }
        mMemberInfo = LinkageManager.getInstance().getMemberInfoOfMe(communityId);
        if (mMemberInfo == null) {
            return false;
        }

        // 当前选中的图像ID
        mSelectedPortraitId = LnkgUserInfoCache.getLnkgUserPortrait();

        mAllPortraitRsIds = LinkageCommunityUtils.getAllHeadResId();
        if (mAllPortraitRsIds == null) {
            return false;
        }

        return true;
    }

    private void refreshAllPortrait() {
        if (mAllPortraitRsIds == null) {
            return;
        }

        // The list is reused and cleared first, so repeated refreshes do not duplicate items.
        if (mHolderDataList == null) {
            mHolderDataList = new ArrayList<>();
        } else {
            mHolderDataList.clear();
        }

        for (int i = 0; i < mAllPortraitRsIds.length; ++i) {
            PortraitSelectHolder.PortraitSelectHolderData holderData = new PortraitSelectHolder.PortraitSelectHolderData();
            holderData.mId = i;
            holderData.mResId = mAllPortraitRsIds[i];
            // Example: a stored value of 2 marks the third item; a value outside the array marks
            // no item and leaves mLastSelectItem unchanged.
            holderData.mIsSelected = (mSelectedPortraitId == i);
            holderData.mItemClickListener = buildItemClickListener();
            mHolderDataList.add(holderData);

            if (holderData.mIsSelected) {
                mLastSelectItem = holderData;
            }
        }

        // The adapter is given the whole rebuilt list and then redrawn in full.
        mBaseRecyclerAdapter.updateData(mHolderDataList);
        mBaseRecyclerAdapter.notifyDataSetChanged();
    }
    private void refreshCurrPortrait() {
        if (mAllPortraitRsIds != null) {
            // Bounds check: with 9 images, an index of 9 or below 0 leaves the preview unchanged.
            if (mSelectedPortraitId >= 0 && mAllPortraitRsIds.length > mSelectedPortraitId) {
                mCircleImageView.setImageResource(mAllPortraitRsIds[mSelectedPortraitId]);
            }
        }
    }

    private void refreshUi() {
        refreshCurrPortrait();
        refreshAllPortrait();
    }

    protected void addTitleBtn() {
        addTitleButton(getString(R.string.common_ok), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This check also covers the case where onCreate failed to load data but the page
                // was still built.
                if (mCommunity == null || mMemberInfo == null) {
                    AlertToast.showAlertCenter(getApplicationContext(), getString(R.string.linkage_family_mem_no_info));
                    finish();
                    return;
                }
                // The index is sent as a byte; a nonzero return keeps the page open with a failure
                // toast.
                if (LinkageManager.getInstance().userRoleModify((byte) mSelectedPortraitId) != 0) {
                    AlertToast.showAlert(getApplicationContext(), getString(R.string.common_fail));
                } else {
                    LnkgUserInfoCache.setLnkgUserPortrait(mSelectedPortraitId);
                    Intent intent = new Intent();
                    // The caller reads the index under this key, along with OpType and
                    // EditMemSuccess.
                    intent.putExtra("LinkageUserInfoActivity.user.iconId", mSelectedPortraitId);
                    intent.putExtra("OpType", 4);
                    intent.putExtra("EditMemSuccess", true);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        });
    }

    @Override
    protected void initSubView() {
        super.initSubView();
        setTitle(getString(R.string.linkage_page_title_edit_portrait));
        mCircleImageView = (CircleImageView) subFindViewById(R.id.edit_portrait_icon);
        mCircleImageView.setCirclrBgColor(0xFFEAF8FD);
        mCircleImageView.setBorderColor(0x99EAF8FD);
        mCircleImageView.setBorderWidth(ScreenUtil.dp2px(getApplicationContext(), 3.0f));
        mRecyclerView = (RecyclerView) subFindViewById(R.id.edit_portrait_recycler_view);

        // 显示所有的图像
        mBaseRecyclerAdapter = new SimpleRecyclerAdapter();
        mRecyclerView.setAdapter(mBaseRecyclerAdapter);
        GridLayoutManager layoutManager = new GridLayoutManager(this, DF_GRID_NUM);
        // The span lookup gets the same column count as the grid so item spans line up with its
        // three columns.
        layoutManager.setSpanSizeLookup(new GridLayoutSpanLookUp(mBaseRecyclerAdapter, DF_GRID_NUM));
        mRecyclerView.setLayoutManager(layoutManager);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // finish only requests the close, so the layout, title button and refresh below still run
        // afterwards.
        if (!initData()) {
            AlertToast.showAlertCenter(getApplicationContext(), getString(R.string.linkage_family_mem_no_info));
            finish();
        }
        setContentView(R.layout.activity_linkage_edit_portrait);
        addTitleBtn();
        refreshUi();
    }
}
