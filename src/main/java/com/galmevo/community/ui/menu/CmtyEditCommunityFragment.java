/*
 * Builds a settings list for one community, identified by an int handle taken from the launch
 * bundle, and rebuilds it in refreshPageUi from CmtyMenuUtils and the user interface. The rows are
 * a name row, an approval toggle and join-record row shown only to a master, grouped member rows,
 * and a bottom delete or exit button. Row clicks go through lazily created listeners, either to
 * other pages or to a confirmation dialog. Confirming calls the API, snapshots the community and
 * member counts, arms a 60-second timeout and shows a loading dialog. onKitEventReceived ends the
 * wait when a count drops below its snapshot; otherwise the timeout handler or a failure event
 * dismisses the dialog and shows a failure toast.
 */
package com.galmevo.community.ui.menu;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.ColorInt;
import android.support.v4.app.Fragment;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;

import com.galmevo.base.api.UiShareData;
import com.galmevo.base.helper.GlobalEventHelper;
import com.galmevo.base.ui.BaseListFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.community.R;
import com.galmevo.community.api.CmntyApiFactory;
import com.galmevo.community.api.CmntyInterface;
import com.galmevo.community.api.CmntyUserInterface;
import com.galmevo.community.data.ClibCmntyMember;
import com.galmevo.community.data.CmntyUserInfo;
import com.galmevo.community.event.CmntyDataManager;
import com.galmevo.community.event.CmntyEventMapper;
import com.galmevo.community.ui.menu.data.CmtyMemberInfoItemData;
import com.galmevo.community.ui.menu.data.CmtySimpleButtonItemData;
import com.galmevo.community.ui.menu.data.CmtySimpleCheckItemData;
import com.galmevo.community.ui.menu.data.CmtySimpleTextItemData;
import com.galmevo.community.ui.menu.data.CmtySimpleTitleItemData;
import com.galmevo.community.ui.menu.utils.CmtyMenuUtils;
import com.galmevo.view.dialog.fragment.DialogFactory;
import com.galmevo.view.dialog.fragment.MsgDialogFragment;
import com.galmevo.view.dialog.toast.AlertToast;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.recyview.impl.IItemClickListener;
import com.galmevo.view.recyview.swipe.BaseSwipeHolder;
import com.galmevo.view.recyview.swipe.OnSwipeMenuItemClickListener;
import com.galmevo.view.recyview.swipe.SwipeMenuItem;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.event.KitEventHandler;
import com.galmevo.wukit.tools.Log;
import com.galmevo.wukit.tools.system.SysUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class CmtyEditCommunityFragment extends BaseListFragment
	implements KitEventHandler {

	/**
	 * Bundle key for the community handle; showThisPage writes it and initField reads it.
	 */
	public static final String KEY_CMTY_HANDLE 							= "cmty.handle";

	/**
	 * Milliseconds before a pending delete or exit is reported as failed: 60 * 1000 = 60000.
	 */
	private final static int TIMEOUT_DELAY = 60 * 1000;

	/**
	 * The three dialog types double as Message.what values for the timeout handler, so they must
	 * stay distinct; removeTimeOut clears each one by value.
	 */
	private final static int DIALOG_TYPE_DELETE_COMMUNITY 					= 1;
	private final static int DIALOG_TYPE_DELETE_MEMBER						= 2;
	private final static int DIALOG_TYPE_EXIT_COMMUNITY 					= 3;

	private CmntyUserInterface mCmntyUserInterface;
	private CmntyInterface mCmntyInterface;
	private MsgDialogFragment mLoadingDialog = null;
	private TimeOutHandler mTimeOutHandler;

	/**
	 * Handle of the community being edited; every lookup through CmtyMenuUtils and the API uses
	 * it.
	 */
	private int mCmtyHandle;
	/**
	 * One list instance, cleared and refilled on every refreshPageUi and then handed to
	 * updateListDatas.
	 */
	private List<BaseHolderData> mHolderDataList = new ArrayList<>();
	/**
	 * Community count snapshot taken when a delete or exit request is accepted. While it is 0 the
	 * "count decreased" test cannot pass for any non-negative count.
	 */
	private int mCmtyCount = 0;
	/**
	 * Member count snapshot for the member-removal check; onKitEventReceived resets it to 0 once a
	 * drop is seen, so later events do not repeat the success path.
	 */
	private int mMemberCount = 0;
	/**
	 * Last type given to startTimeOut; onKitEventReceived reads it only to decide whether to show
	 * the delete-success toast.
	 */
	private int mDialogType = 0;

	/**
	 * Holds the fragment weakly so that a delayed timeout message does not keep it reachable, and
	 * maps msg.what to the failure text.
	 */
	private static class TimeOutHandler extends Handler{

		private WeakReference<Fragment> activityWeakReference;

		private TimeOutHandler(Fragment fragment) {
			activityWeakReference = new WeakReference<>(fragment);
		}

		@Override
		public void handleMessage(Message msg) {
			// The cast holds because startTimeOut constructs this handler only with this fragment
			// class.
			CmtyEditCommunityFragment fragment = (CmtyEditCommunityFragment) activityWeakReference.get();
			if(fragment != null) {
				// The loading dialog is dismissed before the type check, so even an unknown what
				// value closes it; only the toast is skipped for such a value.
				fragment.dismissLoadingDialog();
				String tip = "";
				if (DIALOG_TYPE_DELETE_COMMUNITY == msg.what) {
					tip = getStringSafely(R.string.cmty_edit_community_delete_failed);
				}else if(DIALOG_TYPE_DELETE_MEMBER == msg.what) {
					tip = getStringSafely(R.string.cmty_edit_community_delete_member_failed);
				}else if(DIALOG_TYPE_EXIT_COMMUNITY == msg.what){
					// The exit-failure text is formatted with the community's current name.
					tip = ThemeManager.getString(R.string.cmty_edit_community_exit_community_failed, CmtyMenuUtils.getCmtyNameByHandle(fragment.mCmtyHandle));
				}else {
					return;
				}
				AlertToast.showAlert(fragment, tip);
			}
		}
	}

	/**
	 * The listeners are created on first use and cached, so all rows of one kind share a single
	 * instance.
	 */
	private IItemClickListener mSimpleItemClickListener = null;
	private IItemClickListener<CmtySimpleCheckItemData> mCheckBoxClickListener = null;
	private IItemClickListener mMemberItemClickListener = null;
	private OnSwipeMenuItemClickListener mSwipeItemClickListener = null;
	private IItemClickListener<CmtySimpleButtonItemData> mButtonClickListener = null;

	/**
	 * Example: showThisPage(ctx, 3) stores 3 under KEY_CMTY_HANDLE and opens this fragment inside
	 * SimpleActivity.
	 */
	public static void showThisPage(Context context, int cmtyHandle) {
		Bundle bundle = new Bundle();
		bundle.putInt(KEY_CMTY_HANDLE, cmtyHandle);
		SimpleActivity.startFragment(context, CmtyEditCommunityFragment.class.getName(), bundle);
	}

	@Override
	protected boolean initDatas() {
		// Returns true only when both interfaces are present. A null returned by the factory
		// leaves the field unchanged rather than clearing it.
		if (UiShareData.sApiFactory instanceof CmntyApiFactory){
			CmntyUserInterface userInterface = ((CmntyApiFactory) UiShareData.sApiFactory).getLnkgInterface();
			if (userInterface != null) {
				mCmntyUserInterface = userInterface;
			}
			CmntyInterface cmntyInterface = ((CmntyApiFactory) UiShareData.sApiFactory).getCmntyInterface();
			if (cmntyInterface != null) {
				mCmntyInterface = cmntyInterface;
			}
		}
		return mCmntyUserInterface != null && mCmntyInterface != null;
	}

	@Override
	protected void initField() {
		setTitle(getStringSafely(R.string.cmty_edit_community_title));
		mCmtyHandle = mExtra.getInt(KEY_CMTY_HANDLE);
	}

	@Override
	protected void initView() {
		super.initView();
		// Issues a history-log query keyed by the community interface id once the view exists.
		CmntyUserInfo.jniCmtyHisLogQuery(mCmntyInterface.getId());
	}

	@Override
	public void onCompatPause() {
		super.onCompatPause();
		// Unregistering here pairs with the registration in onCompatResume, so events are handled
		// only while the page is resumed.
		ShareData.sKitEventDispatcher.unRegisterEvent(this);
	}

	@Override
	public void onCompatResume() {
		super.onCompatResume();
		// Registers for this page's handle with the bounds 500 and 699 as given.
		ShareData.sKitEventDispatcher.registerEvent(this,
				mHandle,
				500,
				699);
	}

	@Override
	public void refreshPageUi() {
		// Without the user interface the method returns before clearing, so the list keeps its
		// previous rows.
		super.refreshPageUi();
		if(mCmntyUserInterface == null) {
			return;
		}

		mHolderDataList.clear();

		int myUserId = mCmntyUserInterface.getUserId();
		// The master flag decides whether the name row is clickable, whether the approval section
		// appears, whether other members get arrows and swipe menus, and which label the bottom
		// button shows.
		boolean isAdmin = CmtyMenuUtils.isMaster(myUserId);

		// 社区名称
		mHolderDataList.add(buildSimpleItem(getStringSafely(R.string.cmty_edit_community_name), CmtyMenuUtils.getCmtyNameByHandle(mCmtyHandle),
				false, isAdmin, isAdmin));
		if(isAdmin) {
			// 入群验证
			mHolderDataList.add(buildTitle(getStringSafely(R.string.cmty_edit_community_validate_setting)));
			boolean isOn = mCmntyUserInterface.getApprovalEnable(mCmtyHandle);
			mHolderDataList.add(buildCheckBoxItem(getStringSafely(
					R.string.cmty_edit_community_member_validate), isOn, true));
			boolean hasNew = CmtyMenuUtils.hasNewJoinInfo(mCmtyHandle);
			// The join-record row shows a small white "new" badge when there are pending join
			// requests. onSimpleItemClick recognises this row by its label.
			mHolderDataList.add(buildSimpleItem(getStringSafely(R.string.cmty_edit_community_validate_recode),
					hasNew, 10, Color.WHITE, false));
		}
		// 社区成员
		refreshMemberList(myUserId, isAdmin);

		// 底部button
		String buttonText;
		if (isAdmin){
			buttonText = getStringSafely(R.string.cmty_edit_community_delete_this);
		} else {
			buttonText = getStringSafely(R.string.cmty_edit_community_exit_this);
		}
		// Delete and exit use the same red background; only the label differs.
		Drawable bgDrawable = getDrawable(R.drawable.bsvw_selector_swipe_menu_delete);
		mHolderDataList.add(buildSimpleButtonItem(buttonText, bgDrawable));

		updateListDatas(mHolderDataList);
	}

	@Override
	public void onKitEventReceived(int eventId, int error, int dataId) {
		// Both info events go through the same checks. Example: mCmtyCount = 3 and the current
		// count is 2, so the community branch finishes the page. Otherwise mMemberCount = 5 and a
		// current count of 4 takes the member branch. The community check runs first.
		UiUtils.Dev.logKitEvent(this, eventId, error, dataId);
		switch (eventId) {
			case CmntyEventMapper.CME_INFO_NOTIFY_ALL:
			case CmntyEventMapper.CME_CMNTY_INFO_NOTIFY:
				if(mCmtyCount > CmtyMenuUtils.getCmtyCount()) {
					// 社区数量减少，说明删除社区/退出社区
					removeTimeOut();
					dismissLoadingDialog();
					// A successful exit only closes the page; only a delete shows a success toast.
					if(mDialogType == DIALOG_TYPE_DELETE_COMMUNITY) {
						AlertToast.showAlert(this, getStringSafely(R.string.cmty_edit_community_delete_success));
					}
					finish();
				}else if(mMemberCount > CmtyMenuUtils.getMemberCount()) {
					// 成员数量减少，说明删除成员
					mMemberCount = 0;
					removeTimeOut();
					dismissLoadingDialog();
					// Rebuilds the rows so the removed member disappears; onRefreshDataAndUiEvent
					// below still runs for every info event.
					refreshPageUi();
					AlertToast.showAlert(this, getStringSafely(R.string.cmty_edit_community_delete_member_success));
				}
				onRefreshDataAndUiEvent();
				break;
			// Failure text is the delete-community message whatever mDialogType holds.
			case CmntyEventMapper.CME_CMNTY_DEL_FAIL:
				removeTimeOut();
				dismissLoadingDialog();
				AlertToast.showAlert(this, getStringSafely(R.string.cmty_edit_community_delete_failed));
				break;
			default:
				break;
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		removeTimeOut();
		dismissLoadingDialog();
	}

	/*****************************************************************/
	/************************* 事件 **********************************/
	/*****************************************************************/
	/**
	 * 获取简单条目的点击监听
	 * @return
	 */
	private IItemClickListener getSimpleItemClickListener() {
		// Every simple text row shares this listener; onSimpleItemClick tells rows apart by their
		// text.
		if(mSimpleItemClickListener == null) {
			mSimpleItemClickListener = new IItemClickListener<CmtySimpleTextItemData>() {
				@Override
				public void onItemClick(View view, CmtySimpleTextItemData data) {
					onSimpleItemClick(data);
				}
			};
		}
		return mSimpleItemClickListener;
	}

	/**
	 * 简单条目的点击出发逻辑
	 * @param simpleItemData
	 */
	private void onSimpleItemClick(CmtySimpleTextItemData simpleItemData) {
		// Rows are matched by comparing mMainDesc with the localized labels, so a label that is
		// edited in only one place breaks the routing. The name row passes its displayed name
		// along to the rename page.
		if(simpleItemData.mMainDesc.equals(getStringSafely(R.string.cmty_edit_community_name))) {
			CmtyModifyCommunityNameFragment.showThisPage(getContext(), mCmtyHandle, simpleItemData.mRightDesc);
		}else if(simpleItemData.mMainDesc.equals(getStringSafely(R.string.cmty_edit_community_validate_recode))) {
			CmtyMemberVerifyFragment.showThisPage(getContext(), mCmtyHandle, CmtyMenuUtils.getCmtyNameByHandle(mCmtyHandle));
		}
	}

	/**
	 * 获取checkBox条目的点击监听
	 * @return
	 */
	private IItemClickListener<CmtySimpleCheckItemData> getCheckBoxClickListener() {
		if(mCheckBoxClickListener == null) {
			mCheckBoxClickListener = new IItemClickListener<CmtySimpleCheckItemData>() {
				@Override
				public void onItemClick(View view, CmtySimpleCheckItemData checkItemData) {
					onCheckBoxClick(checkItemData);
				}
			};
		}
		return mCheckBoxClickListener;
	}

	/**
	 * checkBox条目的点击触发逻辑
	 * @param checkItemData
	 */
	private void onCheckBoxClick(CmtySimpleCheckItemData checkItemData) {
		// Only the approval row acts. The handle is mapped to a community id through
		// CmntyDataManager, and the item's mIsChecked value is sent as the new setting.
		if(checkItemData.mMainDesc.equals(getStringSafely(R.string.cmty_edit_community_member_validate))) {
			mCmntyUserInterface.setApprovalEnable(CmntyDataManager.getInstance().getCmntyId(mCmtyHandle),
					checkItemData.mIsChecked);
		}
	}

	/**
	 * 获取侧滑item点击事件
	 * @return
	 */
	private OnSwipeMenuItemClickListener getSwipeItemClickListener() {
		if(mSwipeItemClickListener == null) {
			mSwipeItemClickListener = new OnSwipeMenuItemClickListener() {
				@Override
				public void onMenuItemClick(BaseSwipeHolder holder, int position, int menuPosition, String direction) {
					// Closes the swipe menu before acting. A holder with no bound member data is
					// ignored.
					holder.close(true);
					CmtyMemberInfoItemData infoItemData = (CmtyMemberInfoItemData) holder.getBindData();
					if(infoItemData != null) {
						onSwipeItemClick(infoItemData);
					}
				}
			};
		}
		return mSwipeItemClickListener;
	}

	/**
	 * 侧滑item点击的触发逻辑
	 * @param infoItemData
	 */
	private void onSwipeItemClick(CmtyMemberInfoItemData infoItemData) {
		// On your own row the creator is offered community deletion and everyone else an exit. On
		// another member's row the dialog shows their name.
		if(infoItemData.mIsMe) {
			int dialogType = infoItemData.mIsCreator ? DIALOG_TYPE_DELETE_COMMUNITY : DIALOG_TYPE_EXIT_COMMUNITY;
			showDeleteDialog(dialogType, infoItemData.mId, null);
		}else {
			showDeleteDialog(DIALOG_TYPE_DELETE_MEMBER, infoItemData.mId, infoItemData.mName);
		}
	}

	/**
	 * 获取成员条目的点击监听
	 * @return
	 */
	private IItemClickListener getMemberItemClickListener() {
		if(mMemberItemClickListener == null) {
			mMemberItemClickListener = new IItemClickListener<CmtyMemberInfoItemData>() {
				@Override
				public void onItemClick(View view, CmtyMemberInfoItemData memberInfoItemData) {
					onMemberItemClick(memberInfoItemData);
				}
			};
		}
		return mMemberItemClickListener;
	}

	/**
	 * 成员条目点击的触发逻辑
	 * @param infoItemData
	 */
	private void onMemberItemClick(CmtyMemberInfoItemData infoItemData) {
		// Your own row opens the remark editor; any other row opens the member editor. Only rows
		// built with a listener reach here.
		if(infoItemData.mIsMe) {
			CmtyModifyMemberRemarkFragment.showThisPage(getContext(), mCmtyHandle, infoItemData.mId);
		}else {
			CmtyEditMemberFragment.showThisPage(getContext(), mCmtyHandle, infoItemData.mId);
		}
	}

	/**
	 * 获取底部按钮的点击监听
	 * @return
	 */
	private IItemClickListener<CmtySimpleButtonItemData> getButtonClickListener() {
		if(mButtonClickListener == null) {
			mButtonClickListener = new IItemClickListener<CmtySimpleButtonItemData>() {
				@Override
				public void onItemClick(View view, CmtySimpleButtonItemData simpleButtonItemData) {
					onButtonClick(simpleButtonItemData);
				}
			};
		}
		return mButtonClickListener;
	}

	/**
	 * 底部按钮点击的触发逻辑
	 * @param simpleButtonItemData
	 */
	private void onButtonClick(CmtySimpleButtonItemData simpleButtonItemData) {
		// The bottom button is matched by its label, like the simple rows. The user id passed is
		// your own; onClickDeleteCommunity ignores it.
		if(simpleButtonItemData.mButtonDesc.equals(getStringSafely(R.string.cmty_edit_community_delete_this))) {
			showDeleteDialog(DIALOG_TYPE_DELETE_COMMUNITY, mCmntyUserInterface.getUserId(), null);
		}else if(simpleButtonItemData.mButtonDesc.equals(getStringSafely(R.string.cmty_edit_community_exit_this))) {
			showDeleteDialog(DIALOG_TYPE_EXIT_COMMUNITY, mCmntyUserInterface.getUserId(), null);
		}
	}

	/*****************************************************************/
	/*********************** 条目构建 *********************************/
	/*****************************************************************/
	/**
	 * 构建简单文本模板条目
	 * @param mainDesc
	 * @param rightDesc
	 * @param isBottomLineShort
	 * @param isShowRightArrow
	 * @param isClickAble
	 * @return
	 */
	private CmtySimpleTextItemData buildSimpleItem(String mainDesc, String rightDesc,
												   boolean isBottomLineShort, boolean isShowRightArrow, boolean isClickAble) {
		// This overload sets a plain right-hand text with an arrow and click flag, and leaves
		// size, color and background at the item defaults.
		CmtySimpleTextItemData itemData = new CmtySimpleTextItemData();
		itemData.mMainDesc = mainDesc;
		itemData.mRightDesc = rightDesc;
		itemData.mIsBottomLineShort = isBottomLineShort;
		itemData.mIsShowRightArrow = isShowRightArrow;
		itemData.mIsClickAble = isClickAble;
		itemData.mItemClickListener = getSimpleItemClickListener();
		return itemData;
	}

	/**
	 * 构建简单文本模板条目
	 * @param mainDesc
	 * @param hasNew
	 * @param rightDescSize
	 * @param rightDescColor
	 * @param isBottomLineShort
	 * @return
	 */
	private CmtySimpleTextItemData buildSimpleItem(String mainDesc, boolean hasNew, int rightDescSize,
												   @ColorInt int rightDescColor, boolean isBottomLineShort) {
		// This overload shows a badge: "new" on a red rounded background when hasNew is true,
		// otherwise empty text and no background.
		CmtySimpleTextItemData itemData = new CmtySimpleTextItemData();
		itemData.mMainDesc = mainDesc;
		itemData.mRightDesc = hasNew ? "new" : "";
		itemData.mRightDescSize = rightDescSize;
		itemData.mRightDescColor = rightDescColor;
		itemData.mRightDescBackground = hasNew ? getDrawable(R.drawable.cmty_shape_rect_sol_red_cor10) : null;
		itemData.mIsBottomLineShort = isBottomLineShort;
		itemData.mItemClickListener = getSimpleItemClickListener();
		return itemData;
	}

	/**
	 * 构建checkBox模板条目数据
	 * @param mainDesc
	 * @param isChecked
	 * @param isBottomLineShort
	 * @return
	 */
	private CmtySimpleCheckItemData buildCheckBoxItem(String mainDesc, boolean isChecked, boolean isBottomLineShort) {
		CmtySimpleCheckItemData itemData = new CmtySimpleCheckItemData();
		itemData.mMainDesc = mainDesc;
		itemData.mIsChecked = isChecked;
		itemData.mIsBottomLineShort = isBottomLineShort;
		itemData.mCheckBoxListener = getCheckBoxClickListener();
		return itemData;
	}

	/**
	 * 构建底部按钮条目数据
	 * @param buttonDesc
	 * @param buttonBackGroundDrawable
	 * @return
	 */
	private CmtySimpleButtonItemData buildSimpleButtonItem(String buttonDesc, Drawable buttonBackGroundDrawable) {
		CmtySimpleButtonItemData itemData = new CmtySimpleButtonItemData();
		itemData.mButtonDesc = buttonDesc;
		itemData.mButtonBackGroundDrawable = buttonBackGroundDrawable;
		itemData.mButtonClickListener = getButtonClickListener();
		return itemData;
	}

	/**
	 * 构建分割段标题条目
	 * @param titleDesc
	 * @return
	 */
	private CmtySimpleTitleItemData buildTitle(String titleDesc) {
		CmtySimpleTitleItemData itemData = new CmtySimpleTitleItemData();
		itemData.mTitleDesc = titleDesc;
		return itemData;
	}

	/**
	 * 构建侧滑删除菜单条目
	 * @return
	 */
	private SwipeMenuItem buildSwipItem() {
		// Red delete action for member rows, 80 dp by 100 dp converted to pixels, with text and
		// icon tinted white.
		SwipeMenuItem menuItem = new SwipeMenuItem();
		menuItem.setText(getStringSafely(R.string.bsvw_comm_delete));
		menuItem.setTextColor(Color.WHITE);
		menuItem.setTextSize(14);
		menuItem.setImage(R.drawable.bsvw_swipe_menu_delete);
		menuItem.setColorFilter(getColor(R.color.comm_white));
		menuItem.setWidth(SysUtils.Dimen.dp2px(80));
		menuItem.setHeight(SysUtils.Dimen.dp2px(100));
		menuItem.setBackgroundColor(getColor(R.color.comm_red));
		menuItem.setItemClickListener(getSwipeItemClickListener());
		return menuItem;
	}

	/**
	 * 构建成员列表的条目数据
	 * @param myUserId
	 * @param isAdmin
	 */
	private void refreshMemberList(int myUserId, boolean isAdmin) {
		// The member section title is added before the null check, so a null list still shows the
		// header with no rows under it.
		List<ClibCmntyMember> memberList = CmtyMenuUtils.getMembers();

		CmtyMemberInfoItemData myInfoItemData = null;
		CmtyMemberInfoItemData creatorInfoItemData = null;
		List<CmtyMemberInfoItemData> adminInfoItemDataList = new ArrayList<>();
		List<CmtyMemberInfoItemData> memberInfoItemDataList = new ArrayList<>();
		mHolderDataList.add(buildTitle(getStringSafely(R.string.cmty_edit_community_member)));
		if(memberList == null) {
			return;
		}

		for(ClibCmntyMember member : memberList) {
			// 跳过等级无效的成员
			if(member == null || member.mLevel <= ClibCmntyMember.LEVEL_NONE) {
				continue;
			}

			CmtyMemberInfoItemData infoItemData = new CmtyMemberInfoItemData();
			infoItemData.mId = member.mId;
			// Marks your own row by comparing member ids with your user id.
			infoItemData.mIsMe = myUserId == infoItemData.mId;
			infoItemData.mIsCreator = ClibCmntyMember.LEVEL_SU == member.mLevel;
			infoItemData.mIsAdmin = member.isAdmin();
			infoItemData.mIconResId  = CmtyMenuUtils.getMemberPortraitResByRoleId(member.mRoleId);
			infoItemData.mName = member.mName;
			if(infoItemData.mIsMe) { // 给自己添加"我"字样
				infoItemData.mNameSpan = appendMineDesc(getContext(), infoItemData.mName);
			}
			// Arrow, click and swipe menu are all given to your own row, and to every row when you
			// are a master.
			infoItemData.mIsShowArrow = infoItemData.mIsMe || isAdmin;
			infoItemData.mIsClickAble = infoItemData.mIsMe || isAdmin;
			// The role icon appears only for levels above LEVEL_USER.
			infoItemData.mIsShowRoleIcon = ClibCmntyMember.LEVEL_USER < member.mLevel;
			infoItemData.mRoleDesc = CmtyMenuUtils.getMemberRoleDesc(member.mLevel);
			infoItemData.mRoleIconColor = CmtyMenuUtils.getMemberRoleIconColor(member.mLevel);
			infoItemData.mDate = SysUtils.Time.getFormatTime("yyyy-MM-dd HH:mm", member.mLoginTime);
			infoItemData.mItemClickListener = infoItemData.mIsClickAble ? getMemberItemClickListener() : null;
			if(infoItemData.mIsMe || isAdmin) {
				infoItemData.mSwipeMenuList = new ArrayList<>();
				infoItemData.mSwipeMenuList.add(buildSwipItem());
			}

			// 将创建者&自己&其他成员区分放置，方便后续使用addAll方法
			if(infoItemData.mIsCreator) {
				creatorInfoItemData = infoItemData;
			}else if(infoItemData.mIsMe) {
				myInfoItemData = infoItemData;
			}else if(infoItemData.mIsAdmin){
				adminInfoItemDataList.add(infoItemData);
			}else {
				memberInfoItemDataList.add(infoItemData);
			}
		}

		// Final order: the creator first, then your row and the admins (yours before them if you
		// are an admin, after them if not), then ordinary members. Example: C is creator, A1 and
		// A2 are admins, you are ordinary and M1 is a member, giving C, A1, A2, you, M1.
		if(creatorInfoItemData != null) {
			mHolderDataList.add(creatorInfoItemData);
		}
		if(myInfoItemData != null) {
			if (!myInfoItemData.mIsAdmin){
				mHolderDataList.addAll(adminInfoItemDataList);
				mHolderDataList.add(myInfoItemData);
			} else {
				mHolderDataList.add(myInfoItemData);
				mHolderDataList.addAll(adminInfoItemDataList);
			}
		} else {
			mHolderDataList.addAll(adminInfoItemDataList);
		}
		mHolderDataList.addAll(memberInfoItemDataList);
	}

	/**
	 * Appends the localized "me" suffix and styles only that suffix. Example: for a 3-character
	 * name and a 3-character suffix, both spans cover offsets 3 to 6, drawn at 70% size in the
	 * comm_black_40 color.
	 */
	private SpannableStringBuilder appendMineDesc(Context context, String originDesc) {
		String mineDesc = ThemeManager.getString(R.string.cmty_edit_community_member_me);
		String combineDesc = originDesc + mineDesc;

		// 添加颜色和大小的Span
		SpannableStringBuilder spannable = new SpannableStringBuilder(combineDesc);
		ForegroundColorSpan colorSpan = new ForegroundColorSpan(
				context.getResources().getColor(R.color.comm_black_40));
		RelativeSizeSpan sizeSpan = new RelativeSizeSpan(0.7f);
		spannable.setSpan(colorSpan, originDesc.length(), combineDesc.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		spannable.setSpan(sizeSpan, originDesc.length(), combineDesc.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return spannable;
	}

	/**
	 * 删除纪录/社区删除 提示框
	 * @param dialogType
	 * @param userId 自己id/对方id
	 * @param name 对方名字
	 */
	private void showDeleteDialog(int dialogType, int userId, String name) {
		// Title and message depend on the type; the member tip takes the name twice. For an
		// unrecognized type both stay empty and OK only dismisses the dialog.
		String title = "";
		String msg = "";
		if(DIALOG_TYPE_DELETE_COMMUNITY == dialogType) {
			title = getStringSafely(R.string.cmty_edit_community_delete_community);
			msg = String.format(Locale.US, getStringSafely(R.string.cmty_edit_community_delete_community_tips),
					CmtyMenuUtils.getCmtyNameByHandle(mCmtyHandle));
		}else if(DIALOG_TYPE_DELETE_MEMBER == dialogType) {
			title = getStringSafely(R.string.cmty_edit_community_delete_member);
			msg = String.format(Locale.US, getStringSafely(R.string.cmty_edit_community_delete_member_tip),
					name, name);
		}else if(DIALOG_TYPE_EXIT_COMMUNITY == dialogType) {
			title = getStringSafely(R.string.cmty_edit_community_exit_community);
			msg = String.format(Locale.US, getStringSafely(R.string.cmty_edit_community_exit_community_tip),
					CmtyMenuUtils.getCmtyNameByHandle(mCmtyHandle));
		}

		MsgDialogFragment dialogFragment = DialogFactory.buildMsgDialog(msg, 0);
		dialogFragment.setTitle(title);
		dialogFragment.setNegativeMsg(R.string.common_cancel);
		// OK dismisses first and then dispatches on the captured type. Delete-member and exit both
		// go to onClickDeleteMember, and the flag tells them apart.
		dialogFragment.setPositiveMsg(R.string.bsvw_comm_ok, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialogFragment.dismiss();
				if(DIALOG_TYPE_DELETE_COMMUNITY == dialogType) {
					onClickDeleteCommunity();
				}else if(DIALOG_TYPE_DELETE_MEMBER == dialogType){
					onClickDeleteMember(userId, false);
				}else if(DIALOG_TYPE_EXIT_COMMUNITY == dialogType) {
					onClickDeleteMember(userId, true);
				}
			}
		});
		dialogFragment.show(this);
	}

	/**
	 * 删除社区的确定点击
	 */
	private void onClickDeleteCommunity() {
		// ret starts at -1, so a missing interface takes the generic failure branch. 0 starts the
		// wait, and -26 gets its own message.
		int ret = -1;
		if(mCmntyUserInterface != null) {
			ret = mCmntyUserInterface.delCmnty(mCmtyHandle);
		}
		if(ret == 0) {
			// 显示等待窗
			mCmtyCount = CmtyMenuUtils.getCmtyCount();
			startTimeOut(DIALOG_TYPE_DELETE_COMMUNITY);
			showLoadingDialog();
		}else if(ret == -26){
			// Also clears any leftover timeout so that a stale failure toast cannot fire later.
			removeTimeOut();
			AlertToast.showAlertCenter(getContext(), getStringSafely(R.string.cmty_edit_community_delete_default_failed));
		}else {
			removeTimeOut();
			Log.Activity.e("DEBUG delete community failed, ret = %d, mCmtyHandle = %d.", ret, mCmtyHandle);
			AlertToast.showAlertCenter(getContext(), getStringSafely(R.string.cmty_edit_community_delete_failed));
		}
	}

	/**
	 * 删除成员的确定点击
	 * @param userId
	 */
	private void onClickDeleteMember(int userId, boolean isExit) {
		// The same delMember call removes another member or, given your own id, exits. ret stays
		// -1 when the interface is missing.
		int ret = -1;
		if(mCmntyInterface != null) {
			ret = mCmntyInterface.delMember(userId);
		}

		if(ret == 0) {
			// 显示等待窗
			mCmtyCount = CmtyMenuUtils.getCmtyCount();
			mMemberCount = CmtyMenuUtils.getMemberCount();
			startTimeOut(isExit ? DIALOG_TYPE_EXIT_COMMUNITY : DIALOG_TYPE_DELETE_MEMBER);
			showLoadingDialog();
			if (isExit){
				// Only an exit sets this extra action through GlobalEventHelper.
				GlobalEventHelper.getInstance().setExtraImplAction("cmty.tag.family.recycle", 1);
			}
		}else {
			Log.Activity.e("DEBUG delete member failed, ret = %d, userId =%d. ", ret, userId);

			// The exit failure names the community; a member-removal failure uses a fixed message.
			String errMsg = isExit ? String.format(Locale.US,
					getStringSafely(R.string.cmty_edit_community_exit_community_failed),
					CmtyMenuUtils.getCmtyNameByHandle(mCmtyHandle)) :
					getStringSafely(R.string.cmty_edit_community_delete_member_failed);
			AlertToast.showAlertCenter(getContext(), errMsg);
		}
	}

	/**
	 * 显示加载等待框
	 */
	private void showLoadingDialog() {
		// The dialog is built once and reused on later calls: an icon rotating from 0 to 359
		// degrees around its center every 800 ms, repeated.
		if (mLoadingDialog == null) {
			// 等待框
			mLoadingDialog = DialogFactory.buildMsgDialog(
					ThemeManager.getString(R.string.bsvw_please_wait),
					R.drawable.comm_loading
			);
			mLoadingDialog.setViewHzMode(false);
			mLoadingDialog.setStyle((byte) 2);
			mLoadingDialog.setDrawableColor(ThemeManager.getColor(R.color.comm_item_white));

			// 默认动画
			Animation animation = new RotateAnimation(0, 359,
					RotateAnimation.RELATIVE_TO_SELF, 0.5f,
					RotateAnimation.RELATIVE_TO_SELF, 0.5f);
			animation.setDuration(800);
			animation.setRepeatCount(Integer.MAX_VALUE);
			animation.setFillAfter(true);

			mLoadingDialog.setAnimation(animation);
		}
		mLoadingDialog.show(this);
	}

	/**
	 * 隐藏加载等待框
	 */
	private void dismissLoadingDialog() {
		if (mLoadingDialog != null) {
			mLoadingDialog.dismiss();
		}
	}

	/*****************************************************************/
	/************************* 超时处理 ********************************/
	/*****************************************************************/
	private void startTimeOut(int type) {
		// The handler is created on first use. The type is both recorded in mDialogType and used
		// as the message what, so TimeOutHandler can choose the failure text.
		if(mTimeOutHandler == null) {
			mTimeOutHandler = new TimeOutHandler(this);
		}
		mDialogType = type;
		mTimeOutHandler.sendEmptyMessageDelayed(type, TIMEOUT_DELAY);
	}

	private void removeTimeOut() {
		// All three types are removed, so cancelling does not depend on which operation is
		// pending.
		if(mTimeOutHandler != null) {
			mTimeOutHandler.removeMessages(DIALOG_TYPE_DELETE_COMMUNITY);
			mTimeOutHandler.removeMessages(DIALOG_TYPE_DELETE_MEMBER);
			mTimeOutHandler.removeMessages(DIALOG_TYPE_EXIT_COMMUNITY);
		}
	}
}
