/*
 * Lets the user pick a portrait from a fixed set of drawable resources and submit its index as
 * their role id. refreshPageUi builds one grid item per entry of mAllPortraitRsIds, using the
 * array index as the item id, and marks the entry matching mPortraitId as selected. Tapping an
 * item moves the selection and updates the large circular preview. The title-bar OK button sends
 * the chosen index through CmntyUserInterface. When that call returns 0, a loading dialog and a
 * one-minute timeout start; the page closes if a community info event arrives while the dialog is
 * showing, or a failure toast appears if the timeout fires first.
 */
package com.galmevo.community.ui.menu;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;

import com.galmevo.base.api.UiShareData;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.community.R;
import com.galmevo.community.api.CmntyApiFactory;
import com.galmevo.community.api.CmntyUserInterface;
import com.galmevo.community.event.CmntyEventMapper;
import com.galmevo.community.ui.menu.data.CmtyPortraitEditItemData;
import com.galmevo.community.ui.menu.utils.CmtyMenuUtils;
import com.galmevo.view.custom.CustomCircleImageView;
import com.galmevo.view.dialog.fragment.DialogFactory;
import com.galmevo.view.dialog.fragment.MsgDialogFragment;
import com.galmevo.view.dialog.toast.AlertToast;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.recyview.BaseRecyclerAdapter;
import com.galmevo.view.recyview.SimpleAdapterHelper;
import com.galmevo.view.recyview.SimpleGridSpan;
import com.galmevo.view.recyview.impl.IItemClickListener;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.event.KitEventHandler;
import com.galmevo.wukit.tools.system.SysUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class CmtyModifyPortraitFragment extends BaseFragment implements KitEventHandler {
    /**
     * Bundle key for the initially selected portrait index; showThisPage writes it and initField
     * reads it back under the same key.
     */
    public static final String KEY_PORTRAIT_ID = "portrait.id";

    /**
     * Column count for the portrait grid, passed to both the layout manager and SimpleGridSpan so
     * they agree.
     */
    private static final int DF_GRID_NUM = 3;
    /**
     * Message what used to post and to cancel the pending timeout, and checked in TimeOutHandler
     * before the failure toast is shown.
     */
    private static final int TIMEOUT_TYPE_MODIFY_PORTRAIT = 1;
    /**
     * 60,000 ms to wait for a confirming event after the modify request is accepted.
     */
    private static final int TIMEOUT_DELAY = 1000 * 60;

    private CmntyUserInterface mCmntyUserInterface;
    private TimeOutHandler mTimeOutHandler;
    /**
     * Drawable ids indexed by portrait id; it is null until initDatas runs, and both refresh
     * methods return early while it is null.
     */
    private int[] mAllPortraitRsIds;
    /**
     * Created on the first showLoadingDialog and reused after that; onKitEventReceived uses its
     * visibility to tell whether a save is pending.
     */
    private MsgDialogFragment mLoadingDialog = null;

    private CustomCircleImageView mCustomCircleImageView;
    private RecyclerView mRecyclerView;
    private BaseRecyclerAdapter mBaseRecyclerAdapter;
    private List<BaseHolderData> mHolderDataList;

    /**
     * Index into mAllPortraitRsIds of the current choice; this is the value OK sends, cast to a
     * byte.
     */
    private int mPortraitId;
    private IItemClickListener mIItemClickListener = null;
    /**
     * Item currently drawn as selected, kept so the next click can clear it without scanning the
     * whole list.
     */
    private CmtyPortraitEditItemData mLastSelectItem;

    /**
     * Creates one listener on first use, and every grid item gets that same instance. A click
     * clears the previous item's flag and sets the tapped one, then shows its drawable in the
     * preview. Example: with item 2 selected, tapping item 5 leaves only item 5 marked, sets
     * mPortraitId to 5 and shows mAllPortraitRsIds[5].
     */
    private IItemClickListener buildItemClickListener() {
        if (mIItemClickListener == null) {
            mIItemClickListener = new IItemClickListener<CmtyPortraitEditItemData>() {
                @Override
                public void onItemClick(View view, CmtyPortraitEditItemData itemData) {
                    if (mLastSelectItem != null) {
                        mLastSelectItem.mIsSelected = false;
                        mLastSelectItem.notifyDataChanged();
                    }
                    itemData.mIsSelected = true;
                    itemData.notifyDataChanged();
                    mLastSelectItem = itemData;

                    mPortraitId = itemData.mId;
                    refreshCurrPortrait();
                }
            };
        }
        return mIItemClickListener;
    }

    private void dismissLoadingDialog() {
        if (mLoadingDialog != null) {
            mLoadingDialog.dismiss();
        }
    }

    /**
     * Rebuilds all grid items on each call while reusing the list object. Item ids are array
     * positions, so they line up with mPortraitId and with the index refreshCurrPortrait reads; if
     * mPortraitId matches no index, no item is marked.
     */
    private void refreshAllPortrait() {
        if (mAllPortraitRsIds == null) {
            return;
        }

        if (mHolderDataList == null) {
            mHolderDataList = new ArrayList<>();
        } else {
            mHolderDataList.clear();
        }
        for (int i = 0; i < mAllPortraitRsIds.length; ++i) {
            CmtyPortraitEditItemData editItemData = new CmtyPortraitEditItemData();
            editItemData.mId = i;
            editItemData.mResId = mAllPortraitRsIds[i];
            editItemData.mIsSelected = mPortraitId == i;
            editItemData.mItemClickListener = buildItemClickListener();
            mHolderDataList.add(editItemData);
            if (editItemData.mIsSelected) {
                mLastSelectItem = editItemData;
            }
        }

        // The adapter receives the rebuilt list and then redraws every row, because any item's
        // selection may have changed.
        mBaseRecyclerAdapter.updateData(mHolderDataList);
        mBaseRecyclerAdapter.notifyDataSetChanged();
    }

    private void refreshCurrPortrait() {
        if (mAllPortraitRsIds == null) {
            return;
        }

        // The bounds check keeps an id passed in from outside from indexing past the array. With 9
        // drawables, an id of 9 or -1 leaves the preview unchanged, while 3 shows entry 3.
        if (mPortraitId >= 0 && mAllPortraitRsIds.length > mPortraitId) {
            mCustomCircleImageView.setImageResource(mAllPortraitRsIds[mPortraitId]);
        }
    }

    private void removeTimeOut() {
        if (mTimeOutHandler != null) {
            mTimeOutHandler.removeMessages(TIMEOUT_TYPE_MODIFY_PORTRAIT);
        }
    }

    private void showLoadingDialog() {
        // The dialog is configured only once. Its icon turns about its own center once every 800
        // ms, repeating Integer.MAX_VALUE times so it spins for as long as the dialog stays up.
        if (mLoadingDialog == null) {
            mLoadingDialog = DialogFactory.buildMsgDialog(getString(R.string.cmty_edit_community_saving), R.drawable.comm_loading);
            mLoadingDialog.setViewHzMode(false);
            mLoadingDialog.setStyle((byte) 2);
            mLoadingDialog.setDrawableColor(ThemeManager.getColor(R.color.comm_item_white));
            RotateAnimation rotateAnimation = new RotateAnimation(0, 359,
                    Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            rotateAnimation.setDuration(800);
            rotateAnimation.setRepeatCount(Integer.MAX_VALUE);
            rotateAnimation.setFillAfter(true);
            mLoadingDialog.setAnimation(rotateAnimation);
        }

        mLoadingDialog.show(this);
    }

    /**
     * Opens this page inside SimpleActivity with the starting portrait index in the arguments
     * bundle.
     */
    public static void showThisPage(Context context, int portraitId) {
        Bundle bundle = new Bundle();
        bundle.putInt(KEY_PORTRAIT_ID, portraitId);
        SimpleActivity.startFragment(context, CmtyModifyPortraitFragment.class, bundle);
    }

    private void startTimeOut() {
        // The handler is created lazily. Each call queues another delayed message, and
        // removeTimeOut cancels every pending message with this what.
        if (mTimeOutHandler == null) {
            mTimeOutHandler = new TimeOutHandler(this);
        }
        mTimeOutHandler.sendEmptyMessageDelayed(TIMEOUT_TYPE_MODIFY_PORTRAIT, TIMEOUT_DELAY);
    }

    protected void addTitleBtn() {
        mCtrlBarHelper.addRightTextButton(R.string.bsvw_comm_ok, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts at -1 so a missing interface is reported as a failure, the same as any
                // nonzero return.
                int retValue = -1;
                if (mCmntyUserInterface != null) {
                    retValue = mCmntyUserInterface.modifyUserRoleId((byte)mPortraitId);
                }

                // A return of 0 only means the request was accepted. The outcome comes later as an
                // event or as the timeout, so the dialog stays up until one of them arrives.
                if (retValue == 0) {
                    startTimeOut();
                    showLoadingDialog();
                } else {
                    removeTimeOut();
                    AlertToast.showAlert(getContext(), getStringSafely(R.string.cmty_edit_portrait_failed));
                }
            }
        });
    }

    @Override
    protected boolean initDatas() {
        mAllPortraitRsIds = CmtyMenuUtils.getAllPortraitResIds();

        if (UiShareData.sApiFactory instanceof CmntyApiFactory) {
            CmntyApiFactory apiFactory = (CmntyApiFactory) UiShareData.sApiFactory;
            CmntyUserInterface userInterface = apiFactory.getLnkgInterface();
            if (userInterface != null) {
                mCmntyUserInterface = userInterface;
            }
        }
        // Returns false when sApiFactory is not a CmntyApiFactory or when it yields no user
        // interface.
        return mCmntyUserInterface != null;
    }

    @Override
    protected void initField() {
        setTitle(getStringSafely(R.string.cmty_edit_portrait));

        mPortraitId = mExtra.getInt(KEY_PORTRAIT_ID);
    }

    @Override
    protected void initView() {
        mCustomCircleImageView = (CustomCircleImageView) findViewById(R.id.cmty_edit_portrait_icon);
        mCustomCircleImageView.setCircleBgColor(-1378051);
        mCustomCircleImageView.setBorderColor(-1712654083);
        mCustomCircleImageView.setBorderWidth(SysUtils.Dimen.dp2px(getContext(), 3));

        mRecyclerView = (RecyclerView) findViewById(R.id.cmty_edit_portrait_recycler_view);

        mBaseRecyclerAdapter = SimpleAdapterHelper.recyclerAdapter();
        mRecyclerView.setAdapter(mBaseRecyclerAdapter);
        // Lays the portraits out in DF_GRID_NUM (3) columns.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), DF_GRID_NUM);
        gridLayoutManager.setSpanSizeLookup(new SimpleGridSpan(mBaseRecyclerAdapter, DF_GRID_NUM));
        mRecyclerView.setLayoutManager(gridLayoutManager);

        addTitleBtn();
    }

    @Override
    public void onCompatPause() {
        super.onCompatPause();

        // Events are received only between resume and pause, so a paused page does not react to
        // them.
        ShareData.sKitEventDispatcher.unRegisterEvent(this);
    }

    @Override
    public void onCompatResume() {
        super.onCompatResume();

        ShareData.sKitEventDispatcher.registerEvent(this, 0, 500, 699);
    }

    @Override
    public void onKitEventReceived(int event, int error, int serial) {
        UiUtils.Dev.logKitEvent(this, event, error, serial);

        switch (event) {
            case CmntyEventMapper.CME_INFO_NOTIFY_ALL:
            case CmntyEventMapper.CME_CMNTY_INFO_NOTIFY:
                // Acts only while the saving dialog is showing, so info notifications that arrive
                // without a pending save leave the page open.
                if (mLoadingDialog != null && mLoadingDialog.isVisible()) {
                    finishTask();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Cancels the timeout and hides the dialog so neither a late toast nor the dialog outlives
        // the stopped page.
        removeTimeOut();
        dismissLoadingDialog();
    }

    @Override
    public void refreshPageUi() {
        super.refreshPageUi();
        // Updates the preview first, then rebuilds the grid with the same mPortraitId marked.
        refreshCurrPortrait();
        refreshAllPortrait();
    }

    @Override
    protected void setContent() {
        setContentView(R.layout.cmty_layout_modify_portrait);
    }

    /**
     * The handler is static and holds the fragment through a weak reference, so a queued message
     * does not keep the fragment alive; if the fragment has been collected, the message does
     * nothing.
     */
    private static class TimeOutHandler extends Handler {
        private WeakReference<Fragment> activityWeakReference;

        private TimeOutHandler(Fragment fragment) {
            activityWeakReference = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            CmtyModifyPortraitFragment fragment = (CmtyModifyPortraitFragment) activityWeakReference
                    .get();
            if (fragment != null) {
                // Every message hides the dialog, but the failure toast appears only for the
                // timeout what.
                fragment.dismissLoadingDialog();
                if (TIMEOUT_TYPE_MODIFY_PORTRAIT == msg.what) {
                    AlertToast.showAlert(fragment, BaseFragment.getStringSafely(R.string.cmty_edit_portrait_failed));
                }
            }
        }
    }
}
