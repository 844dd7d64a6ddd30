/*
 * Shows the members of one community, chosen by the "SelectedCommunityId" extra, and lets the user
 * rename it, remove members, delete it or leave it. Each onResume reloads the community from
 * LinkageManager and rebuilds the list; a missing community, an empty member list or a missing own
 * member record closes the screen with RESULT_NO_MEMBER_INFO. Requests go to LinkageManager, and
 * their outcome arrives later through CallbackHandler, which uses mOperateType to route it to the
 * matching finish method. Results go back to the caller as RESULT_OK extras. Between onCreate and
 * onDestroy the community handle is registered with CLibService through setUnFilterHandle.
 */
package com.galmevo.linkage.family;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.ViewUtils;
import com.ixnezo.utils.permission.PermissionManager;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.SwipeList;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.CLibService;
import com.galmevo.airplug.R;
import com.galmevo.linkage.datas.LinkageCommunityExport;
import com.galmevo.linkage.datas.LinkageCommunityMemberExport;
import com.galmevo.linkage.datas.LinkageManager;
import com.galmevo.linkage.menu.ViewSizeUtils;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.List;

public class FamilyMemberListActivity extends BaseActivity implements AdapterView.OnItemClickListener,
		ClearableLinedEditText.OnTextChangeListener {

	/**
	 * True when my member id equals the id of the first list entry; recomputed on every
	 * initMemList and it decides delete rights, dialog choice and the exit button label.
	 */
	private boolean isSuperUser = false;

	/**
	 * Set by the first onTextChange and not cleared in this class, so later reloads stop
	 * overwriting the name field with the stored name.
	 */
	private boolean isEditingName = false;

	/**
	 * Copy of the community's members in display order; index 0 is treated as the creator, and
	 * list positions, mActionList entries and slide widths all index this list.
	 */
	private List<LinkageCommunityMemberExport> mListData = new ArrayList<LinkageCommunityMemberExport>();

	/**
	 * My own member record in this community; its id is compared with index 0 to decide creator
	 * status and is the id sent when leaving.
	 */
	private LinkageCommunityMemberExport mMyMemberInfo;

	private LinkageCommunityExport mCommunity;

	public static final int RESULT_NO_MEMBER_INFO = 0x4621;

	private int mCommunityId;

	/**
	 * Set only through onTextChange, so it stays null until that callback fires.
	 */
	private String mName;

	private ClearableLinedEditText mEtFamilyName;

	private SwipeList mLvFamily;

	private Button mBtnExit;

	private FamilyMemberListAdapter mAdapter;

	private static final int REQ_CODE_EDIT_FAMILY = 0x461F;

	private static final int REQ_CODE_EDIT_SINGLE_MEMBER = 0x4620;

	public static final int OP_TYPE_NULL = 0;

	public static final int OP_TYPE_DEL_MEM = 1;

	public static final int OP_TYPE_DEL_FAMILY = 2;

	public static final int OP_TYPE_EXIT_FAMILY = 3;

	public static final int OP_TYPE_EDIT_MEM = 4;

	public static final int OP_TYPE_EDIT_FAMILY_NAME = 5;

	/**
	 * Set just before each request. Reset to OP_TYPE_NULL when a request is rejected at once;
	 * otherwise later change or failure events are routed by the most recent request type.
	 */
	private int mOperateType = OP_TYPE_NULL;

	/**
	 * One BitSet per member, parallel to mListData; only SLIDE_ACTION_DEL is ever set, and the
	 * set-bit count sizes each row's slide area.
	 */
	private List<BitSet> mActionList = new ArrayList<BitSet>();

	private static final int SLIDE_ACTION_EDIT = 0;

	private static final int SLIDE_ACTION_DEL = 1;

	private static final int SLIDE_ACTION_MAX = 2;

	private Activity mContext;

	private Bundle Extras;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_linkage_family_mem_list);
		mContext = this;
		initExtras();

		// Registration needs the community handle; if the community is not found here, nothing is
		// registered.
		LinkageCommunityExport community = LinkageManager.getInstance().findCommmunityById(mCommunityId);
		if (community != null) {
		    CLibService.getInstance().setUnFilterHandle(community.handle);
		}

		addTitleBtn();
		setTitle(getString(R.string.edit_family));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 注销接收
		LinkageCommunityExport community = LinkageManager.getInstance().findCommmunityById(mCommunityId);
		// The community is looked up again instead of kept, so if it is gone by now no cancel call
		// is made.
		if (community != null) {
		    CLibService.getInstance().cancleUnFilterCommunity(community.handle);
        }
	}

	@Override
	protected void CallbackHandler(int msgID, int arg1, int arg2) {
		super.CallbackHandler(msgID, arg1, arg2);
		Log.Activity.d("family event:" + msgID);
		switch (msgID) {
			// 社区数据变化
			case 2101:
			case 2102:
				// mOperateType is not reset after a request succeeds, so a later change event is
				// routed by the same last request type.
				handleChange(mOperateType);
				break;
			// 删除或编辑失败
			case 2103:
			case 2104:
			case 2106:
			case 2108:
			case 2109:
			case 2110:
			case 2116:
				handleFailed(mOperateType);
				break;
			// 响应社区删除事件
			case 2118:
				// arg2 carries the id of the deleted community, compared with mCommunityId in
				// handleDeleted.
				handleDeleted(arg2);
				break;
			default:
				break;
		}
	}

	/**
	 * The click position indexes mListData directly; the result returns to onActivityResult under
	 * REQ_CODE_EDIT_SINGLE_MEMBER.
	 */
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(this, EditSingleMemberActivity.class);
		intent.putExtra("CommunityId", mCommunityId);
		intent.putExtra("MemberId", mListData.get(position).id);
		intent.putExtra("IsFromMemberList", true);
		startActivityForResult(intent, REQ_CODE_EDIT_SINGLE_MEMBER);
	}

	@Override
	protected void initSubView() {
		mEtFamilyName = (ClearableLinedEditText) findViewById(R.id.clearable_text_edit_family_name);
		mLvFamily = (SwipeList) findViewById(R.id.swipe_list_family);
		mBtnExit = (Button) findViewById(R.id.btn_exit_family);

		mEtFamilyName.setAlwaysShowLenAndClear(true);
		mEtFamilyName.setOnTextChangeListener(this);
		mLvFamily.setOnItemClickListener(this);
		mLvFamily.setOverScrollMode(View.OVER_SCROLL_NEVER);
		setSubViewOnClickListener(mBtnExit);

		// 调整大小
		ViewSizeUtils staticUtils = ViewSizeUtils.getInstance();

		// 清除按钮
		ImageView clearImageView = mEtFamilyName.getClearImageView();
		// The cast requires the clear icon to sit in a RelativeLayout, otherwise
		// ClassCastException; 96 is a design size scaled by ViewSizeUtils.
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) clearImageView.getLayoutParams();
		params.height = staticUtils.getDesiredHeight(96);
		params.width = staticUtils.getDesiredWidth(96);
		clearImageView.setLayoutParams(params);
		clearImageView.setColorFilter(getResources().getColor(R.color.white_40), PorterDuff.Mode.SRC_IN);

		// 字数统计
		TextView lenTextView = mEtFamilyName.getLenTextView();
		lenTextView.setTextColor(getResources().getColor(R.color.linkage_white_transparent_40));
		lenTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
		RelativeLayout.LayoutParams lenParams = (RelativeLayout.LayoutParams) lenTextView.getLayoutParams();
		lenParams.rightMargin = staticUtils.getDesiredWidth(24);
		lenTextView.setLayoutParams(lenParams);

		// 名称
		EditText editText = mEtFamilyName.getEditText();
        lenTextView.setLayoutParams(lenParams);
		editText.setTextColor(getResources().getColor(R.color.white));
		editText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);

		// Keeps the name field unfocused at start; onResume also hides the soft keyboard.
		editText.clearFocus();

		mEtFamilyName.getUnderLineView().setBackgroundColor(getResources().getColor(R.color.linkage_white_transparent_20));
		mEtFamilyName.adjustEditTextPosition();
	}

	/**
	 * Rebuilds the per-row action flags. Example with three members as creator: {}, {DEL}, {DEL};
	 * as a plain member every set is empty.
	 */
	private void getActionList() {
		mActionList.clear();
		for (int i = 0; i < mListData.size(); i++) {
			LinkageCommunityMemberExport member = mListData.get(i);
			BitSet bitSet = new BitSet(SLIDE_ACTION_MAX);
			// Row 0 is the creator, who is removed only by deleting the whole community, so it
			// never gets a delete action.
			if (isSuperUser && (i != 0)) {
				bitSet.set(SLIDE_ACTION_DEL);
			}
			mActionList.add(bitSet);
		}
	}

	/**
	 * 是否是创建者
	 */
	private boolean getIsSuperUser() {
		// No members or no own record means creator status cannot be decided, so false.
		if (mListData == null || mListData.size() <= 0 || mMyMemberInfo == null) {
			return false;
		}
		// 第一个就是创建者
		if (mListData.get(0).id == mMyMemberInfo.id) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		initData();

		// The 50 ms delay lets the resumed window settle before the keyboard is hidden; the
		// Handler runs on the thread that called onResume.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				ViewUtils.tryHideSoftInput(FamilyMemberListActivity.this, mEtFamilyName.getEditText());
			}
		}, 50);
	}

	/**
	 * 初始化社区成员数据
	 */
	private void initMemList() {
		// Cleared and refilled in place rather than replaced, since the adapter built below keeps
		// this same list object.
		mListData.clear();
		mListData.addAll(mCommunity.members);

		// Must run before getActionList and the adapter, which both read isSuperUser.
		isSuperUser = getIsSuperUser();
		getActionList();

		// 设置适配器
		mAdapter = new FamilyMemberListAdapter(this, mListData, mMyMemberInfo, isSuperUser);
		mAdapter.setCancelSwipeListener(new FamilyMemberListAdapter.CancelSwipeListener() {
			@Override
			public void onCancel() {
				mLvFamily.cancelSwipe();
			}
		});

		mAdapter.setOnSwipeClickListener(new FamilyMemberListAdapter.OnSwipeClickListener() {
			@Override
			public void onEdit(int pos) {
			}

			@Override
			public void onSwipe(int position) {
				if (mLvFamily.isSwiped()) {
					mLvFamily.cancelSwipe();
				} else {
					mLvFamily.showRight();
				}
			}

			@Override
			public void onDelete(int position) {
				if (isSuperUser) {
					// For the creator, swiping row 0 means deleting the community itself; any
					// other row removes that member.
					createtorDelDialog(position == 0, position);
				} else {
					// A plain member's delete action always offers leaving the community, whatever
					// row was swiped.
					memberDelDialog();
				}
			}
		});
		mLvFamily.setAdapter(mAdapter);

		// 每个菜单项的宽度
		int itemWidth = ViewSizeUtils.getInstance().getDesiredWidth(300);
		for (int i = 0; i < mListData.size(); i++) {
			BitSet flags = mActionList.get(i);
			int items = flags.cardinality();
			mLvFamily.setSlideWidth(i, itemWidth * items);
		}

		// Called last so the height counts the adapter just set.
		setListViewHeightBasedOnChildren(mLvFamily);
	}

	/**
	 * Sizes the list to show every row at once instead of scrolling. Every row counts as 368
	 * design units scaled, whatever it measures. Example: three rows of height h with divider 2
	 * give 3h + 4. From initMemList the member list is non-empty, so the divider term is never
	 * negative.
	 */
	private void setListViewHeightBasedOnChildren(ListView listView) {
		// 获取ListView对应的Adapter
		ListAdapter listAdapter = listView.getAdapter();
		if (listAdapter == null) {
			return;
		}

		int totalHeight = 0;
		ViewSizeUtils viewSize = ViewSizeUtils.getInstance();
		for (int i = 0, len = listAdapter.getCount(); i < len; i++) { // listAdapter.getCount()返回数据项的数目
			View listItem = listAdapter.getView(i, null, listView);
			listItem.measure(0, 0); // 计算子项View 的宽高
			totalHeight += viewSize.getDesiredHeight(368); // 统计所有子项的总高度
		}

		ViewGroup.LayoutParams params = listView.getLayoutParams();
		int verticalDividerHeight = listView.getDividerHeight(); // 获取子项间分隔符占用的高度
		params.height = totalHeight + (verticalDividerHeight * (listAdapter.getCount() - 1));
		listView.setLayoutParams(params);
	}

	@Override
	protected void baseViewOnClickListerCallBack(View arg0) {
		// Permission 4 is checked against this community; the creator gets the delete-community
		// dialog for row 0, others the leave dialog.
		if (arg0.getId() == mBtnExit.getId()) {
			if (PermissionManager.checkPermission(4, mCommunityId)) {
				if (isSuperUser) {
					createtorDelDialog(true, 0);
				} else {
					memberDelDialog();
				}
			}
		}
	}

	/**
	 * On success the screen closes; on failure it stays open so the user can retry.
	 */
	public void editFamilyNameFinish(boolean success) {
		if (success) {
			finish();
		} else {
			AlertToast.showCenterTips(this, getString(R.string.linkage_edit_family_failed), 3000);
		}
	}

	/**
	 * 修改社区名称
	 */
	private boolean editFamilyName() {
		// 验证社区名称
		if (TextUtils.isEmpty(mName)) {
			// TextUtils.isEmpty treats null as empty, so a name never reported by onTextChange is
			// rejected here as well.
			AlertToast.showAlert(this, getString(R.string.linkage_family_name_empty_tip));
			return false;
		}

		// An unchanged name sends no request and just closes; for example, stored "Home" and typed
		// "Home" finish at once.
		if (!mName.equals(mCommunity.name)) {
			if (PermissionManager.checkPermission(2)) {
				// Set before the call because success or failure comes back later through
				// CallbackHandler; a non-zero return resets it at once.
				mOperateType = OP_TYPE_EDIT_FAMILY_NAME;
				int ret = LinkageManager.getInstance().communityNameEdit(mCommunity.handle, mName);
				Log.Activity.d("communityNameEdit ret:" + ret);
				if (ret != 0) {
					mOperateType = OP_TYPE_NULL;
					AlertToast.showAlert(FamilyMemberListActivity.this, getString(R.string.common_fail));
				}
			} else {
				return false;
			}
		} else {
			finish();
		}

		return true;
	}

	/**
	 * 删除社区结束，返回结果
	 */
	private void delFamilyFinish(boolean success) {
		// RESULT_OK is set even on failure; the caller reads the DeleteSuccess flag to tell them
		// apart.
		Intent intent = new Intent();
		intent.putExtra("DeleteSuccess", success);
		intent.putExtra("FamilyName", mCommunity.name);
		setResult(RESULT_OK, intent);
		finish();
	}

	private void exitFamilyFinish(boolean success) {
		Log.Activity.d("exitFamilyFinish success: " + success);
		// 如果成功删除之前社区，则重新选中一个社区
		if (success) {
			// If the left community was the current one, the first remaining community becomes
			// current, or 0 when none is left.
			LinkageManager manager = LinkageManager.getInstance();
			int curId = manager.getCurrentCommunityId();
			if (mCommunityId == curId) {
				if (manager.getCommunityNum() > 0) {
					manager.setCurrentCommunity(manager.getFirstCommunityId());
				} else {
					manager.setCurrentCommunity(0);
				}
			}
		}
		Intent intent = new Intent();
		intent.putExtra("ExitFamilySuccess", success);
		intent.putExtra("FamilyName", mCommunity.name);
		setResult(RESULT_OK, intent);
		finish();
	}

	/**
	 * 有可能是除创建者之外的成员，也有可能就是创建者
	 *
	 */
	private void handleDeleted(int delComId) {
		Log.Activity.d("del_com_id: " + delComId);
		Log.Activity.d("cur_com_id: " + mCommunityId);
		// Deletion of this community while a leave request is pending is the leave succeeding;
		// otherwise the community was removed by someone else.
		if (delComId == mCommunityId) {
			// 处理退出社区情况
			if (OP_TYPE_EXIT_FAMILY == mOperateType) {
				exitFamilyFinish(true);
				return;
			}

			// 当前页面所关联的社区被删除
			Intent intent = new Intent();
			intent.putExtra("IsDeletedByCreator", true);
			intent.putExtra("DelComId", delComId);
			intent.putExtra("FamilyName", mCommunity.name);
			setResult(RESULT_OK, intent);
			finish();
		} else {
			// 其他社区被删除
			FamilyDialogHelper.showDeletedTip(this, delComId);
		}
	}

	private void noMemerInfoExit() {
		// Closes without extras; the caller tells this case apart only by the result code.
		setResult(RESULT_NO_MEMBER_INFO);
		finish();
	}

	private void initExtras() {
		Extras = getIntent().getExtras();
		if (Extras != null) {
			// With no extras the id stays 0, and the later lookup decides whether the screen can
			// stay open.
			mCommunityId = Extras.getInt("SelectedCommunityId", 0);
		}
	}

	private boolean initCommunityData() {
		// 获取社区数据
		mCommunity = LinkageManager.getInstance().findCommmunityById(mCommunityId);

		// Each check below sends the screen away through noMemerInfoExit, and false stops initData
		// from touching the views.
		if (mCommunity == null) {
			noMemerInfoExit();
			return false;
		}

		if (mCommunity.name == null) {
			// Replaced with an empty string so the later equals check and the messages that
			// concatenate the name do not use null.
			mCommunity.name = "";
		}

		if (mCommunity.members.size() == 0) {
			noMemerInfoExit();
			return false;
		}

		mMyMemberInfo = LinkageManager.getInstance().getMemberInfoOfMe(mCommunityId);
		if (null == mMyMemberInfo) {
			noMemerInfoExit();
			return false;
		}

		return true;
	}

	/**
	 * 更新界面要显示的数据
	 *
	 */
	private void initData() {
		if (initCommunityData()) {
			if (!isEditingName) {
				// Once the user has typed, reloads leave the field as typed.
				mEtFamilyName.setText(mCommunity.name);
			}

			// 社区成员数据
			initMemList();
		}

		// Runs even when loading failed, using the creator status from the last successful load.
		if (isSuperUser) {
			mBtnExit.setText(R.string.linkage_del_cur_family);
		}
	}

	@Override
	public void onTextChange(String text, boolean canRollback) {
		isEditingName = true;
		mName = text;
	}

	protected void addTitleBtn() {
		// Replaces any title buttons with one OK button that tries to save the name.
		cleranTitleButton();
		addTitleButton(getString(R.string.common_ok), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				editFamilyName();
			}
		});
	}

	/**
	 * A failure for a delete or leave request finishes the screen with the failure flag, except a
	 * failed member removal, which reloads and shows a toast; any other type just reloads.
	 */
	private void handleFailed(int operateType) {
		// 空操作，比如删除、接收邀请，查看社区这些操作，都不应该区弹窗
		if (OP_TYPE_DEL_FAMILY == operateType) {
			// 删除社区失败
			delFamilyFinish(false);
		} else if (OP_TYPE_DEL_MEM == operateType) {
			// 删除成员失败
			initData();
			AlertToast.showCenterTips(this, getString(R.string.linkage_del_family_member_failed), 3000);
		} else if (OP_TYPE_EXIT_FAMILY == operateType) {
			// 退出社区失败
			exitFamilyFinish(false);
		} else if (OP_TYPE_EDIT_FAMILY_NAME == operateType) {
			editFamilyNameFinish(false);
		} else {
			initData();
		}
	}

	/**
	 * Mirrors handleFailed: a community delete or leave closes the screen with success, a rename
	 * closes it, and any other type reloads the data.
	 */
	private void handleChange(int operateType) {
		Log.Activity.d("opType:" + operateType);
		if (OP_TYPE_DEL_FAMILY == operateType) {
			// 删除社区成功
			delFamilyFinish(true);
		} else if (OP_TYPE_DEL_MEM == operateType) {
			Log.Activity.d("OP_TYPE_DEL_MEM:");
			// 删除成员成功
			initData();
		} else if (OP_TYPE_EXIT_FAMILY == operateType) {
			// 退出成功
			exitFamilyFinish(true);
		} else if (OP_TYPE_EDIT_FAMILY_NAME == operateType) {
			editFamilyNameFinish(true);
		} else {
			initData();
		}
	}

	/**
	 * 编辑成功后，回到本界面
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK is handled; onActivityResult runs before onResume, which reloads the list
		// anyway.
		if (RESULT_OK == resultCode) {
			// 编辑社区页面返回
			if (REQ_CODE_EDIT_FAMILY == requestCode) {
				boolean isLeave = data.getBooleanExtra("EditSuccess", false);
				// A community deleted by its creator takes priority over the edit outcome and is
				// handled like the deletion event.
				boolean isDeleted = data.getBooleanExtra("IsDelByCreator", false);

				// 更新社区数据
				if (isDeleted) {
					int comId = data.getIntExtra("DelComId", 0);
					handleDeleted(comId);
					return;
				}
				String msgInfo = isLeave ? getString(R.string.linkage_edit_family_success)
						: getString(R.string.linkage_edit_family_failed);
				initData();
				AlertToast.showCenterTips(this, msgInfo, 3000);
			} else if (REQ_CODE_EDIT_SINGLE_MEMBER == requestCode) {
				// 跳到编辑成员页面返回
				int opType = data.getIntExtra("OpType", OP_TYPE_NULL);
				// Checked before OpType so a deletion overrides whatever operation the member
				// screen reports.
				boolean isDeleted = data.getBooleanExtra("IsDelByCreator", false);
				int comId;
				if (isDeleted) {
					comId = data.getIntExtra("DelComId", 0);
					handleDeleted(comId);
					return;
				}

				// Member edits only show a toast here; the list refresh comes from the following
				// onResume.
				if (OP_TYPE_EDIT_MEM == opType) {
					boolean isLeave = data.getBooleanExtra("EditMemSuccess", false);
					String msgInfo = isLeave ? getString(R.string.linkage_edit_family_member_success)
							: getString(R.string.linkage_edit_family_member_failed);
					AlertToast.showCenterTips(this, msgInfo, 3000);
					return;
				}

				if (OP_TYPE_DEL_FAMILY == opType) {
					// 删除社区
					boolean success = data.getBooleanExtra("DelFamilySuccess", false);
					if (success) {
						delFamilyFinish(success);
					} else {
						AlertToast.showCenterTips(this,
								mCommunity.name + getString(R.string.linkage_del_family_failed), 3000);
					}
				} else if (OP_TYPE_DEL_MEM == opType) {
					// 删除成员
					boolean success = data.getBooleanExtra("DelMemberSuccess", false);
					if (success) {
					}
				} else if (OP_TYPE_EXIT_FAMILY == opType) {
					// 退出社区
					boolean success = data.getBooleanExtra("ExitFamilySuccess", false);
					if (success) {
						exitFamilyFinish(success);
					} else {
						AlertToast.showCenterTips(
								this,
								String.format(getString(R.string.linkage_exit_family_failed), mCommunity.name),
								3000);
					}
				}
			}
		}
	}

	/**
	 * 普通成员删除社区提示
	 */
	private void memberDelDialog() {
		// On confirmation my own member id is removed through communityShareDel, which this class
		// treats as leaving; a non-zero return is an immediate rejection.
		FamilyDialogHelper.showMemberDelDialog(mContext, mCommunity.name,
				new FamilyDialogHelper.OnPositiveClickListener() {
					@Override
					public void onPositiveClick() {
						mOperateType = OP_TYPE_EXIT_FAMILY;
						int ret = LinkageManager.getInstance()
								.communityShareDel(mCommunity.handle, mMyMemberInfo.id);
						if (0 != ret) {
							mOperateType = OP_TYPE_NULL;
							AlertToast.showAlert(FamilyMemberListActivity.this, getString(R.string.common_fail));
						}
					}
				});
	}

	/**
	 * 创建者删除社区或成员
	 */
	private void createtorDelDialog(final boolean isDelSelf, final int pos) {
	    // The shown user name is taken from the member at pos, falling back to a default name when
	    // the description is missing.
	    String userName = MyUtils.getDefultUserName(this, mListData.get(pos).getDesc());
		FamilyDialogHelper.showSuperUserDelDialog(this, isDelSelf, mCommunity.name, userName,
				new FamilyDialogHelper.OnPositiveClickListener() {
					@Override
					public void onPositiveClick() {
						if (isDelSelf) {
							mOperateType = OP_TYPE_DEL_FAMILY;
							int ret = LinkageManager.getInstance().communityDel(mCommunityId);
							Log.Activity.d("communityDel ret:" + ret);
							// Reset on any rejection before the specific message is chosen, so no
							// later event is routed as a community delete.
							if (ret != 0) {
								mOperateType = OP_TYPE_NULL;
							}
							// 默认社区不能删除
							if (ret == 5) {
								String msg = getString(R.string.linkage_del_def_family_failed);
								AlertToast.showCenterTips(FamilyMemberListActivity.this, msg, 3000);
							} else if (ret != 0) {
								AlertToast.showAlert(FamilyMemberListActivity.this, getString(R.string.common_fail));
							}
						} else {
							// Set before the request so the following change or failure event
							// reloads the list or reports the failed removal.
							mOperateType = OP_TYPE_DEL_MEM;
							LinkageCommunityMemberExport member = mListData.get(pos);
							if (LinkageManager.getInstance().communityShareDel(mCommunity.handle, member.id) != 0) {
								mOperateType = OP_TYPE_NULL;
								AlertToast.showAlert(FamilyMemberListActivity.this, getString(R.string.common_fail));
							}
						}
					}
				});
	}
}
