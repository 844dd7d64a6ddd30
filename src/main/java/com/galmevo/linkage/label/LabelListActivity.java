/*
 * Lets the user choose which labels of the current community one device, identified by the sn
 * extra, belongs to, and submits that choice in one bind call. Labels are rebuilt through the
 * LnkgLabelExport copy constructor into mLabelList, while mSelectedLabel holds the chosen label
 * ids across reloads. initData fills both, notifyDataChanged pushes them to the swipe list, and
 * row taps toggle the device in an entry's devMembers. The confirm button sends the ids of every
 * entry that contains the device, then shows a loading dialog until event 2144 or 2145 reports the
 * outcome.
 */
package com.galmevo.linkage.label;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnezo.utils.Log;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.SwipeListView;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.linkage.datas.LinkageManager;
import com.galmevo.linkage.datas.LnkgLabelExport;
import com.galmevo.rf.hutlon.view.LoadingDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class LabelListActivity extends BaseActivity implements View.OnClickListener,
        ExpandableListView.OnChildClickListener {
    /**
     * Request code for the create-label page; onActivityResult acts only on results that carry
     * this code together with RESULT_OK.
     */
    private static final int REQUEST_CODE_CREATE_LABEL = 255;

    private Button mBtnSure = null;
    private SwipeListView mSwipeListView = null;
    private RelativeLayout mRlEmptyView = null;
    private TextView mTxtEmptyTips = null;
    private TextView mTxtEmptyDesc = null;
    private ImageView mImgVEmptyIcon = null;

    private LabelListAdapter mLabelAdapter = null;
    private List<LnkgLabelExport> mLabelList = new ArrayList<>();
    /**
     * Ids of labels the user has picked for the device; it outlives mLabelList reloads, so an
     * incoming refresh can reapply choices not yet submitted.
     */
    private Set<Short> mSelectedLabel = new HashSet<>();

    /**
     * Created on the first confirm press and reused after that; dismissed on stop, on back, and
     * when a bind result arrives.
     */
    private LoadingDialog mLoadingDialog = null;

    /**
     * Serial of the device being labelled; stays 0 when the starting intent has no extras.
     */
    private long mSn = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getExtraData();
        setContentView(R.layout.activity_label_list);
        setTitle(getString(R.string.label_edit));
        addTitleButton(R.drawable.com_title_add, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                gotoCreateLabelPage();
            }
        });
        // Passing false makes initData seed mSelectedLabel from the current memberships rather
        // than overwrite those memberships.
        refreshUI(false);
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (mLoadingDialog != null)
            mLoadingDialog.dismiss();
    }

    private void getExtraData() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            mSn = bundle.getLong("sn");
        }
    }

    private void gotoCreateLabelPage() {
        Intent intent = new Intent(this, LabelCreateOrEditActivity.class);
        intent.putExtra("sn", mSn);
        intent.putExtra("from", 238);// 标示页面来源
        intent.putExtra("label_name", "");
        intent.putExtra("type", 1);// 添加模式
        startActivityForResult(intent, REQUEST_CODE_CREATE_LABEL);
    }

    /**
     * With isFirstInit false, each label that already contains mSn adds its id to mSelectedLabel.
     * With true, the selection set wins: mSn is added to or removed from each entry's devMembers
     * to match it, so a reload keeps unsaved choices. Always returns true.
     */
    private boolean initData(boolean isFirstInit) {
        mLabelList.clear();
        ArrayList<LnkgLabelExport> labelList = LinkageManager.getInstance().getCurCommunityLabelsNoDef();
        if (null != labelList && !labelList.isEmpty()) {
            for (LnkgLabelExport label : labelList) {
                LnkgLabelExport labelClone = new LnkgLabelExport(label);
                if (!isFirstInit) {// 第一次需要初始化选择集合
                    if (labelClone.devMembers.contains(mSn)) {
                        mSelectedLabel.add(labelClone.id);
                    }
                } else {
                    if (mSelectedLabel.contains(labelClone.id)) {
                        if (!labelClone.devMembers.contains(mSn)) {
                            labelClone.devMembers.add(mSn);
                        }
                    } else {
                        labelClone.devMembers.remove(mSn);
                    }
                }
                mLabelList.add(labelClone);
            }

            // Orders by id, highest first: for ids 3 and 7, compare(3, 7) gives 7 - 3 = 4 > 0, so
            // 7 comes first; subtracting two short ids as ints cannot overflow.
            Collections.sort(mLabelList, new Comparator<LnkgLabelExport>() {
                @Override
                public int compare(LnkgLabelExport o1, LnkgLabelExport o2) {
                    return o2.id - o1.id;
                }
            });
        }

        return true;
    }

    /**
     * Builds the adapter on first use and afterwards only tells it that the shared mLabelList
     * changed; both paths then set the confirm button, which is hidden when there are no rows.
     */
    private void notifyDataChanged() {
        if (mLabelAdapter == null) {
            mLabelAdapter = new LabelListAdapter(this, mLabelList);
            mLabelAdapter.setSwipeListView(mSwipeListView);
            mLabelAdapter.setUnScrollPos(0);// 设置可以侧拉
            mLabelAdapter.setCurrentSn(mSn);
            mSwipeListView.setAdapter(mLabelAdapter);
        } else {
            mLabelAdapter.notifyDataSetChanged();
        }

        if (mLabelAdapter.isEmpty()) {
            mBtnSure.setVisibility(View.GONE);
        } else {
            mBtnSure.setVisibility(View.VISIBLE);
            // existSnInSelectedLabel returns true, so whenever rows are present the button is
            // enabled.
            mBtnSure.setEnabled(existSnInSelectedLabel());
        }
    }

    private void refreshUI(boolean isFirstInit) {
        if (initData(isFirstInit)) {
            notifyDataChanged();
        }
    }

    private boolean existSnInSelectedLabel() {
        boolean isExistInSelected = true;

        return isExistInSelected;
    }

    @Override
    protected void initSubView() {
        super.initSubView();
        mBtnSure = (Button) subFindViewById(R.id.btn_label_sure);
        mBtnSure.setOnClickListener(this);
        mSwipeListView = (SwipeListView) subFindViewById(R.id.SwipeListView_label_list);
        mRlEmptyView = (RelativeLayout) subFindViewById(R.id.rl_label_empty_view);
        mTxtEmptyTips = (TextView) subFindViewById(R.id.txt_label_empty_tip);
        mTxtEmptyDesc = (TextView) subFindViewById(R.id.txt_label_empty_desc);
        mImgVEmptyIcon = (ImageView) subFindViewById(R.id.imgv_label_empty_icon);

        mImgVEmptyIcon.setColorFilter(getResources().getColor(R.color.black_10), PorterDuff.Mode.SRC_IN);
        // When the adapter has no rows, the list shows mRlEmptyView in its place.
        mSwipeListView.setEmptyView(mRlEmptyView);
        mTxtEmptyTips.setText(getString(R.string.no_info_tip));
        mTxtEmptyDesc.setText(getString(R.string.label_not_add_label_desc));
        mSwipeListView.setOnChildClickListener(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only successful returns from the create page are handled; a cancelled create leaves the
        // list unchanged.
        if (REQUEST_CODE_CREATE_LABEL == requestCode && RESULT_OK == resultCode) {
            // 创建标签
            if (null != data) {
                String labelName = data.getStringExtra("label_name");
                if (!TextUtils.isEmpty(labelName)) {
                    // Looks the new label up by name; if it is not yet in the community data, a
                    // bare entry is built with only the name and an empty member list, and its id
                    // keeps the field default.
                    LnkgLabelExport newLabel = LabelHelper.getInstance().getCurCommunityLabelByName(labelName);
                    if (null == newLabel) {
                        newLabel = new LnkgLabelExport();
                        newLabel.name = labelName;
                        newLabel.devMembers = new ArrayList<>();
                    } else {
                        newLabel = new LnkgLabelExport(newLabel);
                    }
                    // The new label starts bound to this device and is placed on top, ahead of the
                    // id-sorted rows, without a reload.
                    newLabel.devMembers.add(mSn);
                    mSelectedLabel.add(newLabel.id);

                    mLabelList.add(0, newLabel);
                    notifyDataChanged();
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // While a bind is in progress, back only closes the dialog and the page stays open.
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void CallbackHandler(int event, int handle, int pkt_type) {
        Log.Activity.i(String.format("----Recv Handle message, event=%d, obj_handle=0x%08x, callback_handle=%d", event, handle, pkt_type));
        super.CallbackHandler(event, handle, pkt_type);
        switch (event) {
            // Reloads with isFirstInit true, so fresh label data is re-marked from mSelectedLabel
            // instead of resetting the user's picks.
            case 2102:
                refreshUI(true);
                break;
            case 2144:
                AlertToast.showAlert(this, getString(R.string.label_bind_success));// 绑定成功
                // Relies on onClick having created mLoadingDialog, since no other method assigns
                // it.
                mLoadingDialog.dismiss();
                finish();
                break;
            case 2145:
                // Re-enables the confirm button that onClick disabled, so the user can retry.
                mBtnSure.setEnabled(true);
                AlertToast.showAlert(this, getString(R.string.label_bind_fail));// 绑定失败
                mLoadingDialog.dismiss();
                break;
        }
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
                                int childPosition, long id) {
        // childPosition indexes mLabelList directly, so rows map one to one onto the list and
        // groupPosition is not used.
        LnkgLabelExport label = mLabelList.get(childPosition);

        if (label.devMembers == null) {
            label.devMembers = new ArrayList<>();
        }

        // Toggles the device in this entry and keeps mSelectedLabel in step, so later reloads
        // reproduce the same choice.
        if (label.devMembers.contains(mSn)) {
            label.devMembers.remove(mSn);
            mSelectedLabel.remove(label.id);
        } else {
            label.devMembers.add(mSn);
            mSelectedLabel.add(label.id);
        }
        notifyDataChanged();
        return true;
    }

    @Override
    public void onClick(View v) {
        // Sized for every label, then trimmed to the count actually filled: with 5 labels of which
        // 2 contain mSn, index ends at 2 and copyOfRange passes a 2-element array.
        short[] pickShorts = new short[mLabelList.size()];
        int index = 0;
        for (LnkgLabelExport label : mLabelList) {
            if (null != label.devMembers && label.devMembers.contains(mSn)) {
                pickShorts[index++] = label.id;
            }
        }

        // The outcome arrives later through CallbackHandler as event 2144 or 2145; ret is only
        // logged.
        int ret = LinkageManager.getInstance().bindDevToLabels(mSn, Arrays.copyOfRange(pickShorts, 0, index));
        Log.Activity.i("zzzz bindDevToLabels ret : " + ret);

        if (mLoadingDialog == null) {
            mLoadingDialog = LoadingDialog.getInstance(this);
            mLoadingDialog.setLoadingTxt(R.string.label_bind_loading_tip);
        }
        // Stays disabled until a failure event re-enables it; on success the page finishes
        // instead.
        mBtnSure.setEnabled(false);
        mLoadingDialog.show(getBaseView());
    }
}
