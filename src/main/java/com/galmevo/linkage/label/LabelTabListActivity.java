/*
 * Shows the labels and light groups from LabelHelper in one swipe list, reloaded on each resume
 * and on events 4 and 2102. Tapping a row opens the label's device list or the group's control
 * page, and swipe actions edit, view or delete according to item type. A delete removes the row at
 * once and sets isDeleteDelay, which for DELETE_DELAY_REFRESH_TIME milliseconds blocks
 * event-driven reloads from LabelHelper. A timed refreshUI then clears the flag and reloads.
 */
package com.galmevo.linkage.label;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.RFDevGroupInfo;
import com.ixnezo.common.UIHelper;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.permission.PermissionManager;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.CustomSlidDialog;
import com.ixnezo.view.SwipeListView;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.linkage.datas.LinkageManager;
import com.galmevo.rf.RFGroupInfoActivity;
import com.galmevo.rf.light.RFLightDelayPowerHelper;
import com.galmevo.useranalysis.UserAnalysisAgent;

import java.util.ArrayList;
import java.util.List;

public class LabelTabListActivity extends BaseActivity implements ExpandableListView.OnChildClickListener,
		BaseSwipeAdapter.OnSwipeItemClickListener<LabelTabListItem> {
	private static final int DELETE_DELAY_REFRESH_TIME = 3000;

	private SwipeListView mSwipList = null;
	private LabelTabListAdapter mLabelAdapter = null;
	/**
	 * True for 3000 ms after a delete; while it is set, events 4 and 2102 do not reload the list.
	 */
	private boolean isDeleteDelay = false;
	/**
	 * Created while the activity is built, so it posts the delayed refresh to that same thread.
	 */
	private Handler mHandler = new Handler();
	private RelativeLayout mRlEmptyView = null;
	private TextView mTxtEmptyTips = null;
	private TextView mTxtEmptyDesc = null;
	private ImageView mImgVEmptyIcon = null;

    private List<LabelTabListItem> mLabelList = new ArrayList<>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_label_list);
		setTitleVisibility(false);
	}

	private void notifyDataChanged() {
		if (mLabelAdapter == null) {
			mLabelAdapter = new LabelTabListAdapter(this, mLabelList);
			mLabelAdapter.setSwipeListView(mSwipList);
			mLabelAdapter.setUnScrollPos(mLabelAdapter.getAllItemCount());
			mLabelAdapter.setOnChildSwipeItemClickListener(this);
			mSwipList.setAdapter(mLabelAdapter);
		} else {
			// Recomputed on every data change so that it follows the current item count.
			mLabelAdapter.setUnScrollPos(mLabelAdapter.getAllItemCount());
			mLabelAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Always returns true; a null or empty source leaves the list empty, so the empty view shows.
	 */
	private boolean initData() {
		mLabelList.clear();
		List<LabelTabListItem> labelList = LabelHelper.getInstance().getLabelTabListItemList();
		if (null != labelList && !labelList.isEmpty()) {
			mLabelList.addAll(labelList);
		}
		return true;
	}

	private void refreshUI() {
		if (initData()) {
			notifyDataChanged();
		}
	}

	@Override
	protected void initSubView() {
		super.initSubView();
		mSwipList = (SwipeListView) subFindViewById(R.id.SwipeListView_label_list);
		mRlEmptyView = (RelativeLayout) subFindViewById(R.id.rl_label_empty_view);
		mTxtEmptyTips = (TextView) subFindViewById(R.id.txt_label_empty_tip);
		mTxtEmptyDesc = (TextView) subFindViewById(R.id.txt_label_empty_desc);
		mImgVEmptyIcon = (ImageView) subFindViewById(R.id.imgv_label_empty_icon);

		mImgVEmptyIcon.setImageResource(R.drawable.ic_no_info);
		mImgVEmptyIcon.setColorFilter(getResources().getColor(R.color.black_10), PorterDuff.Mode.SRC_IN);
		mTxtEmptyTips.setText(getString(R.string.no_info_tip));
		mTxtEmptyDesc.setText(getString(R.string.label_not_add_label_desc));
		mSwipList.setEmptyView(mRlEmptyView);

		mSwipList.setOnChildClickListener(this);

		// With no rows, tapping the empty placeholder opens the create-label page.
		mRlEmptyView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UIHelper.showCreateLabelPage(LabelTabListActivity.this);
			}
		});

		// Overrides the description set above, so common_content_empty is the text that shows.
		TextView txt_label_empty_desc = (TextView) subFindViewById(R.id.txt_label_empty_desc);
		txt_label_empty_desc.setText(getString(R.string.common_content_empty));
	}

	@Override
	protected void CallbackHandler(int event, int handle, int pkt_type) {
		Log.Activity.i(String.format("----Recv Handle message, event=%d, obj_handle=0x%08x, callback_handle=%d", event, handle, pkt_type));
		super.CallbackHandler(event, handle, pkt_type);
		switch (event) {
		case 4:
		case 2102:
			// Skipped during a delete's delay window; the timed refresh reloads afterwards.
			if (!isDeleteDelay) {
				refreshUI();
			}
			break;
		case 2142:
			AlertToast.showAlert(this, getString(R.string.label_delete_success));
			break;
		// A failed delete reloads at once, even inside the delay window, so the list is redrawn
		// from LabelHelper.
		case 2143:
			AlertToast.showAlert(this, getString(R.string.label_delete_fail));
			refreshUI();
			break;
		}
	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
								int childPosition, long id) {
		// A tap while a row is swiped open only closes it; the next tap opens the item.
		if (mSwipList.isPreSwiped()) {
			mSwipList.cancelSwipe();
		} else {
			UserAnalysisAgent.Click.tagItem(this);
			LabelTabListItem item = mLabelList.get(childPosition);

			// Items that are neither a label nor a light group are ignored.
			if (item.isLabel()) {
				onClickLabel(item);
			} else if (item.isLightGroup()) {
				onClickLightGroup(item);
			}
		}
		return true;
	}

	@Override
	public void onItemClick(LabelTabListItem item, int pos, String operate) {
		mSwipList.cancelSwipe();
		Log.Activity.i("zzz label tab slide,label Id:" + item.id + ",label Name :" + item.name + ",Operate:" + operate);
		// The swipe action is identified by comparing its text with the same localized strings.
		if (getString(R.string.common_edit).equals(operate)) {
			if (item.isLabel()) {
				onClickEditLabel(item);
			} else if (item.isLightGroup()) {
				onClickEditLightGroup(item);
			}
		} else if (getString(R.string.common_look).equals(operate)) {
			if (item.isLightGroup()) {
				onClickLightGroupLook(item);
			}
		} else if (getString(R.string.common_del_dev).equals(operate)) {
			if (item.isLabel()) {
				// Each delete goes ahead only if PermissionManager.checkPermission passes for the
				// code given; otherwise nothing happens.
				if (PermissionManager.checkPermission(302)) {
					onClickDeleteLabel(item);
				}
			} else if (item.isLightGroup()){
				if (PermissionManager.checkPermission(307)) {
					onClickDeleteLightGroup(item);
				}
			}
		}
	}

	private void onClickLabel(LabelTabListItem item) {
		Log.Activity.i("zzzz label item click,label Name:" + item.name + " ,id=" + item.id);
		Intent intent = new Intent(LabelTabListActivity.this, LabelDevListActivity.class);
		intent.putExtra("model", 0);
		intent.putExtra("label_type", item.type);
		intent.putExtra("label_id", item.id);
		intent.putExtra("label_name", item.name);
		intent.putExtra("title", item.name);
		startActivity(intent);
	}

	// 编辑标签
	private void onClickEditLabel(LabelTabListItem item) {
		if (null != item) {
			LabelCreateOrEditActivity.showThisPage(this, 2, 255, item.id,
					item.name, 0, 24);
		}
	}

	// 删除标签
	private void onClickDeleteLabel(LabelTabListItem item) {
		if (null != item) {
			// The row is removed locally right after the request, without waiting for event 2142
			// or 2143.
			LinkageManager.getInstance().delLableOfCurCommunity(item.id);
			mLabelList.remove(item);
			notifyDataChanged();

			isDeleteDelay = true;
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					isDeleteDelay = false;
					refreshUI();
				}
			}, DELETE_DELAY_REFRESH_TIME);
		}
	}

	/**
	 * 执行删除部分
	 */
	private void doGroupDelete(LabelTabListItem item) {
		// extraData holds the RFDevGroupInfo for light-group items; masterDevInfo is non-null here
		// because onClickDeleteLightGroup returns before showing the dialog otherwise.
		RFDevGroupInfo devgroup = (RFDevGroupInfo) item.extraData;
		int ret = CLib.ClRFGroupDel(devgroup.masterDevInfo.handle, devgroup.group_id);
		// A non-zero return code is shown to the user and the list is left as it was; zero also
		// clears the group's delay-power key.
		if(ret != 0) {
			CLib.showRSErro(getBaseContext(), ret);
		} else {
			RFLightDelayPowerHelper.getInstance().removeDelayKey(RFLightDelayPowerHelper.TYPE.GROUP,
					devgroup.masterDevInfo.handle, devgroup.group_id);
			mLabelList.remove(item);
			notifyDataChanged();
			isDeleteDelay = true;
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					isDeleteDelay = false;
					refreshUI();
				}
			}, DELETE_DELAY_REFRESH_TIME);
		}
	}


	private void onClickLightGroup(LabelTabListItem item) {
		UIHelper.showRfLightGroupCtrlPage(this, (RFDevGroupInfo) item.extraData);
	}

	private void onClickDeleteLightGroup(final LabelTabListItem item) {
		if (null != item) {
			RFDevGroupInfo devgroup = (RFDevGroupInfo) item.extraData;
			// doGroupDelete reads masterDevInfo.handle, so no confirmation dialog is shown without
			// a master device.
			if(devgroup.masterDevInfo == null) {
				return;
			}
			final CustomSlidDialog dialog = CustomSlidDialog.msgDefualtDialog(this);
			dialog.setTitle(getString(R.string.light_group_del_title));
			dialog.setMsg(getString(R.string.light_group_del_remind));
			dialog.setPositiveButton(getString(R.string.common_ok), new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					doGroupDelete(item);
					dialog.dismiss();
				}
			});
			dialog.setNegativeButton(getString(R.string.common_cancle), new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			dialog.show();
		}
	}

	private void onClickEditLightGroup(LabelTabListItem item) {
		UIHelper.showLightGroupEditDialog(this, (RFDevGroupInfo) item.extraData);
	}

	private void onClickLightGroupLook(LabelTabListItem item) {
		if (null != item) {
			RFDevGroupInfo devgroup = (RFDevGroupInfo) item.extraData;
			// Both the group and its master device must exist before the info page opens.
			if(devgroup == null || devgroup.masterDevInfo == null) {
				return;
			}
			RFGroupInfoActivity.showThisPage(this, devgroup.masterDevInfo.handle, devgroup.group_id);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back key event sends the app to the background instead of closing;
		// repeated key events go to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			gotoBackground();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume() {
		// Reloads each time the page returns to the front, picking up changes made on the pages it
		// opens.
		super.onResume();
		refreshUI();
	}
}
