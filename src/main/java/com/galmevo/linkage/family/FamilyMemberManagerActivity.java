/*
 * Shows and manages the members of one family, identified by the "SelectedCommunityId" extra, and
 * lets the user delete the family, exit it, or remove members. Each onResume calls initData, which
 * reloads the family from LinkageManager and rebuilds the ordered member list, the per-row swipe
 * actions and the adapter. Dialog confirmations record mOperateType before starting a request
 * through LinkageManager, because the outcome arrives later as an event code in CallbackHandler.
 * CallbackHandler sends that outcome to handleChange, handleFailed or handleDeleted, each of which
 * either refreshes the list or sets a result and finishes. Member and family edit screens are
 * started for a result, and onActivityResult turns their extras into toasts or finishes this
 * screen.
 */
package com.galmevo.linkage.family;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.utils.Log;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.SwipeList;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.linkage.datas.LinkageCommunityExport;
import com.galmevo.linkage.datas.LinkageCommunityMemberExport;
import com.galmevo.linkage.datas.LinkageManager;
import com.galmevo.linkage.menu.ViewSizeUtils;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Row clicks go to onItemClick, and header or footer clicks go to baseViewOnClickListerCallBack.
 */
public class FamilyMemberManagerActivity extends BaseActivity implements AdapterView.OnItemClickListener {
	//操作类型:界面状态
	public static final int OP_TYPE_NULL = 0;
	public static final int OP_TYPE_DEL_MEM = 1;			//删除成员
	public static final int OP_TYPE_DEL_FAMILY = 2;			//删除家庭
	public static final int OP_TYPE_EXIT_FAMILY = 3;		//退出家庭
	public static final int OP_TYPE_EDIT_MEM = 4;			//编辑成员名称
	public static final int OP_TYPE_EDIT_FAMILY_NAME = 5;   //编辑家庭名称

	/**
	 * The edit screens return these request codes to onActivityResult, which reads different
	 * extras for each.
	 */
	private static final int REQ_CODE_EDIT_FAMILY = 17951;
	private static final int REQ_CODE_EDIT_SINGLE_MEMBER = 17952;
	/**
	 * Result code set by noMemerInfoExit when the family, its member list or the user's own member
	 * entry cannot be found.
	 */
	public static final int RESULT_NO_MEMBER_INFO = 17953;

	/**
	 * Bit indexes into each BitSet in mActionList; a row's slide width is the set's cardinality
	 * times one action width.
	 */
	private static final int SLIDE_ACTION_EDIT = 0x00;
	private static final int SLIDE_ACTION_DEL = 0x01;
	private static final int SLIDE_ACTION_MAX = 0x02;


	private Activity mContext = null;
	private Bundle Extras;
	private SwipeList mLvFamily;
	private FamilyMemberManagerAdapter mAdapter;
	private RelativeLayout mFamilyLayout;
	private ImageView mFamilyModify;
	private LinearLayout mManagerLayout;
	private LinearLayout mValidateLayout;
	private Button mBtnExit;
	private TextView mFamilyName;
	private TextView mNewValidate;
	private CheckBox mValidateSwitcher;

	/**
	 * Set just before a request is started and read when its event arrives; reset to OP_TYPE_NULL
	 * when the request call itself returns nonzero.
	 */
	private int mOperateType = OP_TYPE_NULL;  //操作状态,标识当前在进行的操作
	private LinkageCommunityExport mCommunity;  //当前操作的家庭
	private LinkageCommunityMemberExport mMyMemberInfo;   //本人的成员信息
	/**
	 * Display order used by the adapter and by every position or id lookup in this class.
	 */
	private List<LinkageCommunityMemberExport> mListData = new ArrayList<LinkageCommunityMemberExport>();
	/**
	 * Holds the user's own entry first, then the other members at the same level.
	 */
	private List<LinkageCommunityMemberExport> mMyListData = new ArrayList<>();
	/**
	 * One more entry than mListData: entry 0 is an empty set added ahead of the members, so member
	 * i uses entry i+1.
	 */
	private List<BitSet> mActionList = new ArrayList<>();

	private int mCommunityId;
	private boolean isSuperUser = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_linkage_family_mem_list_new);
		mContext = this;
		// Only the id is read here; the member data is loaded in onResume.
		initExtras();
		setTitle(getString(R.string.edit_family));
	}

	@Override
	protected void initSubView() {
		mLvFamily = (SwipeList) findViewById(R.id.swipe_list_family_new);
		View headerView = LayoutInflater.from(this).inflate(
				R.layout.header_linkage_family_mem_list_new, null);
		View footerView = LayoutInflater.from(this).inflate(
				R.layout.footer_linkage_family_mem_list_new, null);

		mFamilyLayout = (RelativeLayout) headerView
				.findViewById(R.id.family_edit_name_layout);
		mFamilyName = (TextView) headerView
				.findViewById(R.id.family_edit_family_name);
		mFamilyModify = (ImageView) headerView
				.findViewById(R.id.family_edit_right_arraw);
		mManagerLayout = (LinearLayout) headerView
				.findViewById(R.id.family_creater_setting_layout);
		mValidateLayout = (LinearLayout) headerView
				.findViewById(R.id.family_create_validate_layout);
		mNewValidate = (TextView) headerView
				.findViewById(R.id.family_creater_validate_new);
		mValidateSwitcher = (CheckBox) headerView
				.findViewById(R.id.cb_family_validate);

		mBtnExit = (Button) footerView
				.findViewById(R.id.footer_btn_exit_family);

		mLvFamily.setOnItemClickListener(this);
		mLvFamily.setOverScrollMode(View.OVER_SCROLL_NEVER);
		mLvFamily.addHeaderView(headerView);
		mLvFamily.addFooterView(footerView);

		// baseViewOnClickListerCallBack compares the clicked view against these three views.
		setOnClickListner(mFamilyLayout, mBtnExit, mValidateLayout);
	}

	// 初始化滑动响应事件
	private void initActionList() {
		mActionList.clear();
		// For 3 members this list ends with 4 sets: the empty leading one plus one per member.
		BitSet itemset = new BitSet(SLIDE_ACTION_MAX);
		mActionList.add(itemset);
		for (int i = 0; i < mListData.size(); i++) {
			LinkageCommunityMemberExport member = mListData.get(i);
			itemset = new BitSet(SLIDE_ACTION_MAX);
			if(isSuperUser && i != 0 || isSuperUser && i != 1){
				itemset.set(SLIDE_ACTION_DEL);
			}
			// The user's own row always gets the delete action, so a user who is not the super
			// user can still swipe to exit.
			if(mMyMemberInfo.id == member.id){
				itemset.set(SLIDE_ACTION_DEL);
			}
			mActionList.add(itemset);
		}
	}

	private void initExtras() {
		Extras = getIntent().getExtras();
		if (Extras != null) {
			// If the extra is missing, the id falls back to 0.
			mCommunityId = Extras.getInt("SelectedCommunityId", 0);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK is handled, and data is read without a null check.
		if (RESULT_OK == resultCode) {
			if (REQ_CODE_EDIT_FAMILY == requestCode) {
				boolean editSuccess = data.getBooleanExtra("EditSuccess", false);
				boolean isDeletedByCreator = data.getBooleanExtra("IsDelByCreator", false);
				// A family deletion reported by the edit screen takes priority over its edit
				// outcome.
				if (isDeletedByCreator) {
					int deletedComId = data.getIntExtra("DelComId", 0);
					handleDeleted(deletedComId);
				} else {
					String toastTip = editSuccess ? getString(R.string.linkage_edit_family_success) : getString(R.string.linkage_edit_family_failed);
					// Reloads the list before the toast so that edits made on the other screen
					// appear.
					initData();
					AlertToast.showCenterTips(this, toastTip, 3000);
				}
			} else if (REQ_CODE_EDIT_SINGLE_MEMBER == requestCode) {
				int optype = data.getIntExtra("OpType", OP_TYPE_NULL);
				boolean isDeletedByCreator = data.getBooleanExtra("IsDelByCreator", false);
				if (isDeletedByCreator) {
					int deletedComId = data.getIntExtra("DelComId", 0);
					handleDeleted(deletedComId);
				} else if (OP_TYPE_EDIT_MEM == optype) {
					String toastTip;
					toastTip = data.getBooleanExtra("EditMemSuccess", false) ? getString(R.string.linkage_edit_family_member_success) : getString(R.string.linkage_edit_family_member_failed);
					AlertToast.showCenterTips(this, toastTip, 3000);
				} else if (OP_TYPE_DEL_FAMILY == optype) {
					boolean delSuccess = data.getBooleanExtra("DelFamilySuccess", false);
					if (delSuccess) {
						delFamilyFinish(true);
					} else {
						// The failure message is the family name followed by the failure text.
						String toastTip = mCommunity.name + getString(R.string.linkage_del_family_failed);
						AlertToast.showCenterTips(this, toastTip, 3000);
					}
				} else if (OP_TYPE_DEL_MEM == optype) {
					boolean delSuccess = data.getBooleanExtra("DelMemberSuccess", false);
					if (delSuccess) {
					}
				} else if (OP_TYPE_EXIT_FAMILY == optype) {
					boolean delSuccess = data.getBooleanExtra("ExitFamilySuccess", false);
					if (delSuccess) {
						exitFamilyFinish(true);
					} else {
						String toastTip = String.format(getString(R.string.linkage_exit_family_failed), mCommunity.name);
						AlertToast.showCenterTips(this, toastTip, 3000);
					}
				}
			}
		}
	}

	private void initData() {
		// Detached so that setChecked below cannot trigger the approval call; it is attached again
		// at the end of this method.
		mValidateSwitcher.setOnCheckedChangeListener(null);
		// On false the activity is already finishing, but the visibility block below still runs
		// with the previous isSuperUser.
		if (initCommunityData()) {
			//更新界面信息
			initMemList();
			mFamilyName.setText(mCommunity.name);
			mValidateSwitcher.setChecked(mCommunity.need_appproval);
			if (LinkageCommunityUtils.hasNewJoinInfoByCommunityId(mCommunityId)) {
				mNewValidate.setVisibility(View.VISIBLE);
			} else {
				mNewValidate.setVisibility(View.GONE);
			}
		}

		if (isSuperUser) {
			mValidateLayout.setVisibility(View.VISIBLE);
			mFamilyModify.setVisibility(View.VISIBLE);
			mManagerLayout.setVisibility(View.VISIBLE);
			// The footer button deletes the family for the super user and otherwise keeps its
			// layout text.
			mBtnExit.setText(R.string.linkage_del_cur_family);
		} else {
			mValidateLayout.setVisibility(View.GONE);
			mFamilyModify.setVisibility(View.INVISIBLE);
			mManagerLayout.setVisibility(View.GONE);
		}

		mValidateSwitcher.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
										 boolean isChecked) {

				// Any nonzero return counts as failure, and the checkbox is left in its new state
				// either way.
				if (0 != CLib.ClLkCommunityAppproval(mCommunityId, isChecked)) {
					String toastTip = getString(R.string.common_fail);
					AlertToast.showCenterTips(FamilyMemberManagerActivity.this, toastTip, 1000);
				} else {
					String toastTip = getString(R.string.common_success);
					AlertToast.showCenterTips(FamilyMemberManagerActivity.this, toastTip, 1000);
				}
			}
		});
	}

	private void exitFamilyFinish(boolean success) {
		Log.Activity.d("exitFamilyFinish success: " + success);
		if (success) {
			LinkageManager hub = LinkageManager.getInstance();
			int curId = hub.getCurrentCommunityId();
			// The current community is reselected only when it was the one exited: the first
			// remaining community, or 0 if none remain.
			if (mCommunityId == curId) {
				if (hub.getCommunityNum() > 0) {
					hub.setCurrentCommunity(hub.getFirstCommunityId());
				} else {
					hub.setCurrentCommunity(0);
				}
			}
		}
		Intent intent = new Intent();
		intent.putExtra("ExitFamilySuccess", success);
		// The family name is returned even on failure so the caller can build its message.
		intent.putExtra("FamilyName", mCommunity.name);
		setResult(RESULT_OK, intent);
		finish();
	}

	private void delFamilyFinish(boolean success) {
		Intent intent = new Intent();
		intent.putExtra("DeleteSuccess", success);
		intent.putExtra("FamilyName", mCommunity.name);
		setResult(RESULT_OK, intent);
		finish();
	}

	/**
	 * Called for the failure event codes; the stored operation type decides whether to finish or
	 * to refresh.
	 */
	private void handleFailed(int opType) {
		if (OP_TYPE_DEL_FAMILY == opType) {
			//删除家庭
			delFamilyFinish(false);
		} else if (OP_TYPE_DEL_MEM == opType) {
			//删除成员
			initData();  //删除失败需要重新更新界面
			AlertToast.showCenterTips(this, getString(R.string.linkage_del_family_member_failed), 3000);
		} else if (OP_TYPE_EXIT_FAMILY == opType) {
			//退出家庭
			exitFamilyFinish(false);
		} else if (OP_TYPE_EDIT_FAMILY_NAME == opType) {
			//编辑家庭名称
			editFamilyNameFinish(false);
		} else {
			//删除家庭和退出家庭之外的失败,强制刷新界面
			initData();
		}
	}

	/**
	 * Called for the success event codes; family deletion and exit end the screen, and other
	 * operations reload the list.
	 */
	private void handleChange(int opType) {
		Log.Activity.d("opType:" + opType);
		if (OP_TYPE_DEL_FAMILY == opType) {
			//删除家庭
			delFamilyFinish(true);
		} else if (OP_TYPE_DEL_MEM == opType) {
			//删除成员
			Log.Activity.d("OP_TYPE_DEL_MEM:");
			//重新更新界面
			initData();
		} else if (OP_TYPE_EXIT_FAMILY == opType) {
			//退出家庭
			exitFamilyFinish(true);
		} else if (OP_TYPE_EDIT_FAMILY_NAME == opType) {
			//编辑家庭名称
			editFamilyNameFinish(true);
		} else {
			//删除家庭和退出家庭之外的成功和数据变更,更新界面
			initData();
		}
	}

	/**
	 * Handles the event whose para2 is a deleted community id, as well as the creator-deletion
	 * result from edit screens.
	 */
	private void handleDeleted(int del_com_id) {
		int cur_com_id = mCommunityId;
		//若删除的家庭id与当前家庭id一致,直接退出
		Log.Activity.d("del_com_id: " + del_com_id);
		Log.Activity.d("cur_com_id: " + cur_com_id);
		if (del_com_id == cur_com_id) {
			// A pending exit that ends in deletion of this family is reported to the caller as a
			// successful exit.
			if (OP_TYPE_EXIT_FAMILY == mOperateType) {
				exitFamilyFinish(true);
			} else {
				Intent intent = new Intent();
				intent.putExtra("IsDeletedByCreator", true);
				intent.putExtra("DelComId", del_com_id);
				intent.putExtra("FamilyName", mCommunity.name);
				setResult(RESULT_OK, intent);
				finish();
			}
		} else {
			// When a different family was deleted, only a tip is shown and this screen stays open.
			FamilyDialogHelper.showDeletedTip(this, del_com_id);
		}
	}

	/**
	 * Returns true only when the family, a non-empty member list and the user's own entry all
	 * exist; otherwise it finishes with RESULT_NO_MEMBER_INFO.
	 */
	private boolean initCommunityData() {
		boolean hasInfo = false;
		LinkageManager ad = LinkageManager.getInstance();
		mCommunity = ad.findCommmunityById(mCommunityId);
		if (mCommunity == null) {
			//直接提示，退出该页面到家庭列表页面
			noMemerInfoExit();
		} else {
			if (mCommunity.name == null) {
				// A null name would appear as "null" in setText and in the concatenated toast
				// text.
				mCommunity.name = "";
			}
			if (mCommunity.members.size() == 0) {
				noMemerInfoExit();
			} else {
				mMyMemberInfo = LinkageManager.getInstance().getMemberInfoOfMe(mCommunityId);
				if (mMyMemberInfo == null) {
					noMemerInfoExit();
				} else {
					hasInfo = true;
				}
			}
		}
		return hasInfo;
	}

	private void noMemerInfoExit() {
		setResult(RESULT_NO_MEMBER_INFO);
		finish();
	}

	private boolean getIsSuperUser(){
		// The user is the super user only at level 3 and only when mListData is not empty.
		return mListData != null && mListData.size() > 0 && mMyMemberInfo != null  && mMyMemberInfo.level == 3;
	}

	/**
	 * Invalid members are skipped. Members at the user's level go to mMyListData after the user,
	 * and all others are sorted by descending level. For example, if the user is level 2 and the
	 * others are levels 3, 2, 1 and 1, the sorted list is [3, 1, 1] and the insert at index 1
	 * gives [3, me, 2, 1, 1].
	 */
	private void initMemList() {
		mListData.clear();
		mMyListData.clear();
		mMyListData.add(mMyMemberInfo);
		//将自己的成员信息剔除，防止在列表中出现两条自己的信息
		for (LinkageCommunityMemberExport member : mCommunity.members) {
			//过滤掉无效成员
			if (member == null || member.level <= 0) {
				continue;
			}
			if(member.level == mMyMemberInfo.level){
				//将和自己等同级别的成员剔除单独集合
				if(member.id != mMyMemberInfo.id){
					mMyListData.add(member);
				}
			}else{
				mListData.add(member);
			}
		}

		Collections.sort(mListData, new Comparator<LinkageCommunityMemberExport>() {
			@Override
			public int compare(LinkageCommunityMemberExport memberInfo, LinkageCommunityMemberExport s1) {
				// Reversed arguments give descending level, so higher levels come first.
				return s1.level - memberInfo.level;
			}
		});

		//将自己和等同于自己级别的成员排列于管理成员或者普通成员之前
		if(mMyMemberInfo.level == 3){
			mListData.addAll(0, mMyListData);
		}else if(mMyMemberInfo.level == 2){
			mListData.addAll(1, mMyListData);
		}else{
			mListData.addAll(mMyListData);
		}

		// Must run before initActionList and the adapter, since both read isSuperUser.
		isSuperUser = getIsSuperUser();
		initActionList();
		mAdapter = new FamilyMemberManagerAdapter(this, mListData, mMyMemberInfo,isSuperUser);
		mAdapter.setCancelSwipeListener(new FamilyMemberManagerAdapter.CancelSwipeListener() {
			@Override
			public void onCancel() {
				mLvFamily.cancelSwipe();
			}
		});
		mAdapter.setOnSwipeClickListener(new FamilyMemberManagerAdapter.OnSwipeClickListener() {
			@Override
			public void onSwipe(int position) {

				// A second swipe tap closes an open row instead of opening another.
				if (mLvFamily.isSwiped()) {
					mLvFamily.cancelSwipe();
					return;
				}
				mLvFamily.showRight();
			}

			@Override
			public void onDelete(int position) {
				// Position 0 holds the user's own row when the user is level 3, so for a super
				// user it means deleting the whole family.
				if(isSuperUser){
					//管理员可删除成员
					createtorDelDialog(position == 0,position);
				}else{
					//普通成员只有退出家庭的权限
					memberDelDialog();
				}
			}

			@Override
			public void onEdit(int position) {

			}
		});
		mLvFamily.setAdapter(mAdapter);
		//设置拉出宽度
		int width = ViewSizeUtils.getInstance().getDesiredWidth(300);
		for (int i = 0; i < mListData.size(); i++) {
			int num = 0;
			num = mActionList.get(i).cardinality();
			mLvFamily.setSlideWidth(i, num * width);
		}
		//设置尾部的宽度
		int num1 = mActionList.get(mActionList.size() - 1).cardinality();
		mLvFamily.setSlideWidth(mActionList.size() - 1, num1 * width);
	}

	private void memberDelDialog(){
		FamilyDialogHelper.showMemberDelDialog(mContext, mCommunity.name,
				new FamilyDialogHelper.OnPositiveClickListener() {
					@Override
					public void onPositiveClick() {
						// The operation type is set before the request because its outcome arrives
						// later through CallbackHandler. It is cleared again when the call returns
						// nonzero at once.
						mOperateType = OP_TYPE_EXIT_FAMILY;
						// Removing the user's own member id is how an exit is requested.
						if (0 != LinkageManager.getInstance().communityShareDel(mCommunity.handle, mMyMemberInfo.id)) {
							mOperateType = OP_TYPE_NULL;
							String errorTip = getString(R.string.common_fail);
							AlertToast.showAlert(FamilyMemberManagerActivity.this, errorTip);
						}
					}
				});
	}

	private void createtorDelDialog(final boolean isDelSelf,final int position){
		// Used only for the dialog text; when isDelSelf is true, position 0 simply names the first
		// row.
		final String userName = mListData.get(position).getDesc();
		FamilyDialogHelper.showSuperUserDelDialog(FamilyMemberManagerActivity.this, isDelSelf,
				mCommunity.name,userName,
				new FamilyDialogHelper.OnPositiveClickListener() {
					@Override
					public void onPositiveClick() {
						int ret;
						if (isDelSelf) {
							//删除家庭
							mOperateType = OP_TYPE_DEL_FAMILY;
							ret = LinkageManager.getInstance().communityDel(mCommunityId);
							Log.Activity.d("communityDel ret:" + ret);
							// A return of 5 gets its own message, other nonzero values get the
							// generic failure, and 0 leaves mOperateType set for the callback.
							if(ret == 5){
								//默认家庭不允许解散
								mOperateType = OP_TYPE_NULL;
								String toastTip = getString(R.string.linkage_del_def_family_failed);
								AlertToast.showCenterTips(FamilyMemberManagerActivity.this, toastTip, 3000);
							} else if (0 != ret) {
								mOperateType = OP_TYPE_NULL;
								String errorTip = getString(R.string.common_fail);
								AlertToast.showAlert(FamilyMemberManagerActivity.this, errorTip);
								return;
							}
						} else {
							//删除成员
							mOperateType = OP_TYPE_DEL_MEM;
							// Removes the selected row's member from the family's share by its
							// member id.
							ret = LinkageManager.getInstance().communityShareDel(mCommunity.handle,
									mListData.get(position).id);
							if (0 != ret) {
								mOperateType = OP_TYPE_NULL;
								String errorTip = getString(R.string.common_fail);
								AlertToast.showAlert(FamilyMemberManagerActivity.this, errorTip);
								return;
							}
						}
					}
				});
	}

	@Override
	protected void baseViewOnClickListerCallBack(View v) {
		if (v == mBtnExit) {
			// For the super user the footer deletes the family; for other users it exits.
			if(isSuperUser){
				createtorDelDialog(true,0);
			}else{
				memberDelDialog();
			}
		} else if (v == mFamilyLayout) {
			if (isSuperUser) {
				//管理员才跳转,编辑页面
				Intent intent = new Intent();
				intent.setClass(this, FamilyEditActivity.class);
				intent.putExtra("SelectedCommunityId", mCommunityId);
				intent.putExtra("from", "FamilyMemberManagerActivity");
				// Not started for a result; changes made there are picked up by initData when
				// onResume runs.
				startActivity(intent);
			}
		} else if (v == mValidateLayout) {
			//验证管理
			Intent intent = new Intent();
			intent.setClass(this, FamilyValidateListActivity.class);
			intent.putExtra("SelectedCommunityId", mCommunityId);
			startActivity(intent);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
							long id) {
		// The row id is used as the index into mListData, and ids outside the list are ignored.
		if (id < 0 || id >= mListData.size()) {
			return;
		}
		int memberId = mListData.get((int) id).id;
		Intent intent = new Intent();
		intent.putExtra("MemberId", memberId);
		intent.putExtra("SelectedCommunityId", mCommunityId);
		intent.putExtra("IsFromMemberList", true);

		// Any user can open their own row, but other rows open only for the super user; for
		// everyone else, clicking them does nothing.
		if (mMyMemberInfo.id == memberId) {
			//自己进入编辑页面
			intent.setClass(this, FamilyEditActivity.class);
			intent.putExtra("from", "onItemClick");
			startActivityForResult(intent, REQ_CODE_EDIT_SINGLE_MEMBER);

		} else {
			if(isSuperUser){
				intent.setClass(this, FamilyMemberEditActivity.class);
				startActivityForResult(intent, REQ_CODE_EDIT_SINGLE_MEMBER);
			}
		}
		return;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Handles both the first load and the refresh after returning from any started screen.
		initData();
	}

	@Override
	protected void CallbackHandler(int code, int para1, int para2) {
		super.CallbackHandler(code, para1, para2);
		Log.Activity.d("family event:" + code);
		// What each success or failure code means depends on mOperateType; with OP_TYPE_NULL both
		// handlers fall through to a plain refresh.
		switch (code) {
		case 2101:
		case 2102:
			//操作成功,按当前操作类型处理
			handleChange(mOperateType);
			break;
		case 2103:
		case 2104:
		case 2106:
		case 2108:
		case 2109:
		case 2110:
		case 2116:
			//操作失败,按当前操作类型处理
			handleFailed(mOperateType);
			break;
		case 2118:
			//家庭已被删除
			handleDeleted(para2);
			break;
		default:
			break;
		}
	}

	public void editFamilyNameFinish(boolean success) {
		// A successful name change closes this screen, and a failed one only shows a toast.
		if (success) {
			finish();
		} else {
			String toastTip = getString(R.string.linkage_edit_family_failed);
			AlertToast.showCenterTips(this, toastTip, 3000);
		}
	}
}
