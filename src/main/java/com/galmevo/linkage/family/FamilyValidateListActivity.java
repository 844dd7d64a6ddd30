/*
 * Shows a community's pending join requests followed by its join and refusal history in one swipe
 * list, and lets the user approve or reject each pending member. On resume it asks CLib for the
 * history log and then rebuilds everything. initCommunityData loads the community and the caller's
 * own member record, refreshList fills the shared mixed list, getActionList gives each row its
 * slide actions, and initMemList builds a fresh adapter and sets slide widths from those actions.
 * Events arriving in CallbackHandler either rebuild the list, re-query the log, or close the page
 * with a result when the shown community was deleted.
 */
package com.galmevo.linkage.family;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ixnezo.clib.CLib;
import com.ixnezo.utils.Log;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.SwipeList;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.linkage.datas.LinkageCommunityExport;
import com.galmevo.linkage.datas.LinkageCommunityMemberExport;
import com.galmevo.linkage.datas.LinkageManager;
import com.galmevo.linkage.datas.LnkgHomeHisExport;
import com.galmevo.linkage.menu.ViewSizeUtils;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Comment：家庭添加记录页面
 * 1、展示家庭成员列表
 * 2、实现侧滑删除功能
 */


public class FamilyValidateListActivity extends BaseActivity implements AdapterView.OnItemClickListener {

	// 获取联动模块信息失败，结束当前页面返回值
	public static final int RESULT_NO_MEMBER_INFO = 17953;

	/**
	 * Bit indexes into each row's BitSet of slide actions; SLIDE_ACTION_MAX is only the BitSet
	 * size hint, and getActionList sets DEL alone.
	 */
	private static final int SLIDE_ACTION_EDIT = 0;
	private static final int SLIDE_ACTION_DEL = 1;
	private static final int SLIDE_ACTION_MAX = 2;

	private Button mBtnExit;
	private SwipeList mLvFamily;
	private RelativeLayout mEmptyView;
	private ImageView mImgEmpty;

	private Bundle Extras;
	private Activity mContext;
	private FamilyValidateListAdapter mAdapter;
	private String mCurFamilyName;			//当前应用的名称

	/**
	 * Parallel to mLists: entry i holds the slide actions of row i, so both must be rebuilt
	 * together (refreshList, then getActionList) before slide widths are read.
	 */
	private List<BitSet> mActionList = new ArrayList<>();
	/**
	 * Rows in display order, pending members first and history entries after; the adapter is
	 * handed this same list object, so clearing it here changes what that adapter reports.
	 */
	private List<Object> mLists = new ArrayList<>();
    private List<LnkgHomeHisExport> mHisList = new ArrayList<>();
	private List<LinkageCommunityMemberExport> mMemList = new ArrayList<>();
	private int mCommunityId;
	private LinkageCommunityExport mCommunity;
	private LinkageCommunityMemberExport mMyMemberInfo;

	@Override
	protected void CallbackHandler(int winid, int what, int error) {
		super.CallbackHandler(winid, what, error);

		Log.Activity.d("family event:" + winid);
		// Event ids are matched as plain numbers; both the reload cases and the failure cases end
		// in initData, so the list is rebuilt whatever the outcome, while 2202 only re-issues the
		// history-log query.
		switch (winid) {
			case 2101:
				handleChange();
				break;
			case 2102:
				handleChange();
				break;
			case 2103:
			case 2104:
			case 2106:
			case 2108:
			case 2109:
			case 2110:
            case 2116:
				handleFailed();
				break;
			case 2118:
                handleDeleted(error);
				break;
            case 2202:
                CLib.ClLkCommunityHisLogQuery(mCommunityId);
				break;
		}
	}

    private void handleChange() {
        initData();
    }

    /**
     * The error argument is read as the id of the deleted community; only when it equals the shown
     * one does the page close, returning RESULT_OK with that id and the community name.
     */
    private void handleDeleted(int delID) {
        Log.Activity.d("del_com_id: " + delID);
        Log.Activity.d("cur_com_id: " + mCommunityId);
        if (delID == mCommunityId) {
            Intent i = new Intent();
            i.putExtra("IsDeletedByCreator", true);
            i.putExtra("DelComId", delID);
            i.putExtra("FamilyName", mCommunity.name);
            setResult(RESULT_OK, i);
            finish();
        }
    }

	private void handleFailed() {
		initData();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_linkage_family_mem_list_new);

		mContext = this;

		initExtras();
        setTitle(getString(R.string.family_validate_recode));
	}

	@Override
	protected void initSubView() {

		mLvFamily = (SwipeList) findViewById(R.id.swipe_list_family_new);
		mBtnExit = (Button) findViewById(R.id.btn_exit_family);
        mEmptyView = (RelativeLayout) findViewById(R.id.rl_validatelog_empty_view);
        mImgEmpty = (ImageView) findViewById(R.id.imgv_validatelog_empty_icon);

		// The exit button from the shared layout is hidden on this page.
		mBtnExit.setVisibility(View.GONE);
		mLvFamily.setOnItemClickListener(this);

		mLvFamily.setOverScrollMode(View.OVER_SCROLL_NEVER);   // 滑动到底部时禁止显示阴影

        // When the adapter reports zero rows, the list shows the tinted empty-state view instead.
        mLvFamily.setEmptyView(mEmptyView);
        mImgEmpty.setColorFilter(getResources().getColor(R.color.black_10), PorterDuff.Mode.SRC_IN);
	}

	private void initExtras() {
		Extras = getIntent().getExtras();
		// mCommunityId stays 0 when there are no extras or the key is absent.
		if(Extras != null) {
			mCommunityId = Extras.getInt("SelectedCommunityId", 0);
		}
	}

	private void initMemList() {
		// Must run only after initCommunityData succeeds: refreshList returns early on a null
		// community, and the adapter is given mCommunity.
		refreshList();
		getActionList();
		// A new adapter is built on every rebuild rather than notifying the previous one.
		mAdapter = new FamilyValidateListAdapter(this, mLists, mCurFamilyName, mCommunity);
		mAdapter.setCancelSwipeListener(new FamilyValidateListAdapter.CancelSwipeListener() {
			@Override
			public void onCancel() {
				mLvFamily.cancelSwipe();
			}
		});
		mAdapter.setOnSwipeClickListener(new FamilyValidateListAdapter.OnSwipeClickListener() {
			@Override
			public void onEdit(int position) {
			}

			@Override
			public void onDelete(int position) {
                Object item = mAdapter.getItem(position);
                if (item instanceof LinkageCommunityMemberExport) {
                    // Rejecting removes the member's share through LinkageManager; only a failure
                    // is reported here, and this method does not rebuild the list.
                    int rc = LinkageManager.getInstance().communityShareDel(mCommunity.handle,
                            ((LinkageCommunityMemberExport) item).id);
                    if (rc != 0) {
                        AlertToast.showAlert(FamilyValidateListActivity.this, getString(R.string.common_fail));
                    }
                }
			}

            @Override
            public void onSwipe(int position) {
                Object item = mAdapter.getItem(position);
                if (item instanceof LinkageCommunityMemberExport) {
                    LinkageCommunityMemberExport member = (LinkageCommunityMemberExport) item;
                    // Tapping the status button approves: the member's level is set to 1 through
                    // CLib, keeping its role and description, and on success the history log is
                    // queried again.
                    int rc = CLib.ClLkCommunityShareEditLevel(mHandle,
                            mCommunityId, member.id, member.roleId,
                            (byte) 1, member.getDesc());
                    if (rc != 0) {
                        AlertToast.showAlert(FamilyValidateListActivity.this, getString(R.string.common_fail));
                    } else {
                        AlertToast.showAlert(FamilyValidateListActivity.this, getString(R.string.common_success));
                        CLib.ClLkCommunityHisLogQuery(mCommunityId);
                    }
                }
            }
        });

		mLvFamily.setAdapter(mAdapter);

		// 设置SwipeListView 侧滑参数长度
		int width = ViewSizeUtils.getInstance().getDesiredWidth(300);
		for (int i=0; i<mLists.size(); i++) {
			int count = mActionList.get(i).cardinality();
			mLvFamily.setSlideWidth(i, count*width);
		}
	}

	private void noMemerInfoExit() {
		setResult(RESULT_NO_MEMBER_INFO);
		finish();
	}

	/**
	 * Returns true only when the community, at least one member and the caller's own member record
	 * are all found; each failure calls noMemerInfoExit, which finishes with
	 * RESULT_NO_MEMBER_INFO, and returns false so initData skips the list.
	 */
	private boolean initCommunityData() {
		boolean isSuccess = false;

		mCommunity = LinkageManager.getInstance().findCommmunityById(mCommunityId);
		if(mCommunity == null){
			noMemerInfoExit();
		}else{
			// A null name becomes an empty string so that the row titles and the deletion result
			// always get a string.
			if(mCommunity.name == null) {
				mCommunity.name = "";
			}

			if(mCommunity.members.size() == 0){
				noMemerInfoExit();
            }else{
				mMyMemberInfo = LinkageManager.getInstance().getMemberInfoOfMe(mCommunityId);
				if(mMyMemberInfo == null){
					noMemerInfoExit();
				}else{
					isSuccess = true;
                }
            }
        }
        return isSuccess;
	}

	private void initData() {
		if(initCommunityData()) {
			initMemList();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

	}

	@Override
	protected void onResume() {
		super.onResume();
		// 进入界面时查询一次访问记录日志
		CLib.ClLkCommunityHisLogQuery(mCommunityId);
		// The query is only sent here; initData then builds from whatever community data
		// LinkageManager already holds.
		initData();
	}

	/**
	 * Builds one BitSet per row of mLists, in the same order, so index i matches row i.
	 */
	private void getActionList() {
		mActionList.clear();
		for(int i = 0; i < mLists.size(); i++) {
			Object item = mLists.get(i);
			BitSet action = new BitSet(SLIDE_ACTION_MAX);
			if(item instanceof LinkageCommunityMemberExport){
                action.set(SLIDE_ACTION_DEL);
			}

			mActionList.add(action);
		}
	}

	/*
	 * 刷新应用成员，添加记录及日志列表
	 */
    private void refreshList() {
        if (mCommunity == null) {
            return;
        }

        // All three lists are cleared first so that repeated rebuilds from onResume and events do
        // not append duplicates.
        mLists.clear();
        mMemList.clear();
        mHisList.clear();

        mCurFamilyName = mCommunity.name;   // 当前应用名称

        // 待添加的应用成员
        if (mCommunity.members != null) {
            for (LinkageCommunityMemberExport member : mCommunity.members) {
                // Only members with level 0 are listed as pending; members at any other level are
                // left out.
                if (member.level == 0) {
                    mMemList.add(member);
                }
            }
        }

        // 根据应用成员等级（level）排序
        Collections.sort(mMemList, new Comparator<LinkageCommunityMemberExport>() {
            @Override
            public int compare(LinkageCommunityMemberExport lhs, LinkageCommunityMemberExport rhs) {
                return rhs.level - lhs.level;
            }
        });
        mLists.addAll(mMemList);

        // 应用访问日志（加入和被拒绝）
        if (mCommunity.homeHis != null) {
            for (LnkgHomeHisExport his : mCommunity.homeHis) {
                // Only history types 1 and 4 are kept; the adapter shows type 4 as refused and the
                // other as joined.
                if (his.type == 1
                        || his.type == 4) {
                    mHisList.add(his);
                }
            }

            // 根据时间排序降序排列
            Collections.sort(mHisList, new Comparator<LnkgHomeHisExport>() {
                @Override
                public int compare(LnkgHomeHisExport lhs, LnkgHomeHisExport rhs) {
                    // Descending by time: for times 100 and 200, compare(100, 200) returns 100, so
                    // the entry at 200 comes first.
                    return rhs.time - lhs.time;
                }
            });
            // History rows follow all member rows, so positions below mMemList.size() are the
            // pending members.
            mLists.addAll(mHisList);
        }
    }

}
