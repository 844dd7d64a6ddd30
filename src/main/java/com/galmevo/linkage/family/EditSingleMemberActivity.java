/*
 * Shows one family member's profile (join date, name and avatar role) for editing, and offers
 * editing, removing the member, leaving the family or deleting the family. onCreate reads the
 * launch extras, then initData loads the community from LinkageManager and works out whether the
 * current user is the super user or is editing their own entry. The confirm button and delete
 * dialogs each record a pending operation in mOperateType before calling LinkageManager.
 * CallbackHandler later maps the asynchronous result events onto that pending operation. The
 * matching *Finish method then returns an Intent carrying OP_TYPE, a success flag and the family
 * name to the caller.
 */
package com.galmevo.linkage.family;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnezo.utils.Log;
import com.ixnezo.utils.TimeUtils;
import com.ixnezo.utils.permission.PermissionManager;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.CircleImageView;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.linkage.datas.LinkageCommunityExport;
import com.galmevo.linkage.datas.LinkageCommunityMemberExport;
import com.galmevo.linkage.datas.LinkageManager;
import com.galmevo.linkage.menu.ViewSizeUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class EditSingleMemberActivity extends BaseActivity {

    /**
     * Intent extra keys shared with the launching screen, both for reading the launch arguments
     * and for building the result Intent.
     */
    private final static String OP_TYPE = "OpType";
    private final static String IS_DEL_BY_CREATOR = "IsDelByCreator";
    private final static String DEL_COM_ID = "DelComId";
    private final static String FAMILY_NAME = "FamilyName";
    private final static String EDIT_MEM_SUCCESS = "EditMemSuccess";
    private final static String DEL_FAMILY_SUCCESS = "DelFamilySuccess";
    private final static String DEL_MEMBER_SUCCESS = "DelMemberSuccess";
    private final static String EXIT_FAMILY_SUCCESS = "ExitFamilySuccess";
    private final static String KEY_COMMUNITY_ID = "CommunityId";
    private final static String KEY_MEMBER_ID = "MemberId";
    private final static String IS_FROM_LINKAGE_LEFT_MENU = "IsFromLinkageLeftMenu";
    private final static String IS_FROM_MEMBER_LIST = "IsFromMemberList";
    private final static String IS_NO_MY_INFO = "IsNoMyInfo";

    /**
     * Pending operation codes held in mOperateType; OP_NONE means no request is waiting for a
     * callback.
     */
    private final static int OP_NONE = 0;
    private final static int OP_DEL_MEMBER = 1;
    private final static int OP_DEL_FAMILY = 2;
    private final static int OP_EXIT_FAMILY = 3;
    private final static int OP_EDIT_MEM = 4;

    private TextView mTvJoinTime;
    private ClearableLinedEditText mEtName;
    private Button mBtnDel;
    private ViewPager mHeadPager;
    private LinearLayout mPagerContainer;

    private LinkageCommunityExport mCommunity;
    private LinkageCommunityMemberExport mMemberInfo;

    private Activity mContext;

    private String mInputName;
    private int mSelectedRoleId;
    /**
     * Set only when the first entry in the community's member list is the current user.
     */
    private boolean isSuperUser = false;
    /**
     * Set when the member being edited is the current user.
     */
    private boolean isMyself = false;

    private boolean mIsFromMenu;
    private boolean mIsFromMemberList;
    /**
     * Set just before a LinkageManager request is sent and reset to OP_NONE if that call returns
     * non-zero. A callback arriving while this is OP_NONE is ignored by handleChange.
     */
    private int mOperateType = OP_NONE;
    private int mCommunityId;
    private int mMemberId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_linkage_edit_single_member);
        mContext = this;
        // getExtras returns false only after it has already set its own result and called finish,
        // so initData and the toast are skipped in that case. addTitleBtn still runs on every
        // path.
        if (getExtras() && !initData()) {
            AlertToast.showAlertCenter(this, getString(R.string.linkage_family_mem_no_info));
            finish();
        }
        addTitleBtn();
    }

    private void delMemberFinish(boolean success) {
        // Unlike the other finish methods, a failed delete keeps the screen open and shows a tip,
        // so the user can retry.
        if (success) {
            Intent intent = new Intent();
            intent.putExtra(OP_TYPE, OP_DEL_MEMBER);
            intent.putExtra(DEL_MEMBER_SUCCESS, success);
            intent.putExtra(FAMILY_NAME, mCommunity.name);
            setResult(Activity.RESULT_OK, intent);
            finish();
        }
        else {
            String title = getString(R.string.linkage_del_family_member_failed);
            AlertToast.showCenterTips(mContext, title);
        }
    }

    private void delFamilyFinish(boolean success) {
        Intent intent = new Intent();
        intent.putExtra(OP_TYPE, OP_DEL_FAMILY);
        intent.putExtra(DEL_FAMILY_SUCCESS, success);
        intent.putExtra(FAMILY_NAME, mCommunity.name);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    private void exitFamilyFinish(boolean success) {
        Log.Activity.d("exitFamilyFinish success: " + success);
        if (success) {
            LinkageManager manager = LinkageManager.getInstance();
            int curComId = manager.getCurrentCommunityId();
            // Leaving the family that is currently selected moves the selection to the first
            // remaining community, or to 0 when none are left.
            if (mCommunityId == curComId) {
                if (manager.getCommunityNum() > 0) {
                    manager.setCurrentCommunity(manager.getFirstCommunityId());
                }
                else {
                    manager.setCurrentCommunity(0);
                }
            }
        }

        Intent intent = new Intent();
        intent.putExtra(OP_TYPE, OP_EXIT_FAMILY);
        intent.putExtra(EXIT_FAMILY_SUCCESS, success);
        intent.putExtra(FAMILY_NAME, mCommunity.name);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    private void editMemberFinish(boolean success) {
        Intent intent = new Intent();
        intent.putExtra(OP_TYPE, OP_EDIT_MEM);
        intent.putExtra(EDIT_MEM_SUCCESS, success);
        intent.putExtra(FAMILY_NAME, mCommunity.name);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    /**
     * Reads the launch arguments and hides the join time and name field unless the screen was
     * opened from the member list. It relies on mTvJoinTime and mEtName already being bound when
     * it runs.
     */
    private boolean getExtras() {
        mCommunityId = getIntent().getIntExtra(KEY_COMMUNITY_ID, 0);
        mMemberId = getIntent().getIntExtra(KEY_MEMBER_ID, 0);
        mIsFromMenu = getIntent().getBooleanExtra(IS_FROM_LINKAGE_LEFT_MENU, false);
        mIsFromMemberList = getIntent().getBooleanExtra(IS_FROM_MEMBER_LIST, false);
        if (!mIsFromMemberList) {
            setTitle(R.string.linkage_page_title_edit_user_info);
            mTvJoinTime.setVisibility(View.GONE);
            mEtName.setVisibility(View.GONE);
        }
        else {
            setTitle(R.string.linkage_page_title_edit_family_mem);
        }

        // From the left menu, the caller's ids are replaced by the current community and the
        // user's own member id in it.
        if (mIsFromMenu) {
            mCommunityId = LinkageManager.getInstance().getCurrentCommunityId();
            LinkageCommunityMemberExport memberOfMe = LinkageManager.getInstance().getMemberInfoOfMe(mCommunityId);
            // Without the user's own member record there is nothing to edit. The caller is told
            // through IS_NO_MY_INFO, and the method returns false so onCreate does no further
            // work.
            if (memberOfMe == null) {
                Intent intent = new Intent();
                intent.putExtra(OP_TYPE, OP_EDIT_MEM);
                intent.putExtra(EDIT_MEM_SUCCESS, false);
                intent.putExtra(IS_NO_MY_INFO, true);
                setResult(Activity.RESULT_OK, intent);
                finish();
                return false;
            }
            mMemberId = memberOfMe.id;
        }

        return true;
    }

    private void handleChange(int opType, boolean success) {
        switch (opType) {
            case OP_NONE:
                break;

            case OP_DEL_MEMBER:
                delMemberFinish(success);
                break;

            case OP_DEL_FAMILY:
                delFamilyFinish(success);
                break;

            case OP_EXIT_FAMILY:
                exitFamilyFinish(success);
                break;

            case OP_EDIT_MEM:
                editMemberFinish(success);
                break;
        }
    }

    /**
     * Handles a notice that community comId was deleted. If it is the current community and this
     * screen was leaving it anyway, the deletion counts as a successful exit. Otherwise the caller
     * gets IS_DEL_BY_CREATOR with the id. For any other community only a tip is shown.
     */
    private void handleDeleted(int comId) {
        if (LinkageManager.getInstance().getCurrentCommunityId() == comId) {
            if (mOperateType == OP_EXIT_FAMILY) {
                exitFamilyFinish(true);
            }
            else {
                Intent intent = new Intent();
                intent.putExtra(IS_DEL_BY_CREATOR, true);
                intent.putExtra(DEL_COM_ID, comId);
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        }
        else {
            FamilyDialogHelper.showDeletedTip(mContext, comId);
        }
    }

    @SuppressLint("NewApi")
    private boolean initData() {
        // Builds one avatar page per head icon, so a page index doubles as a role id;
        // mSelectedRoleId and setCurrentItem(roleId) both depend on that mapping.
        List<View> views = new ArrayList<>();
        int[] headIcons = LinkageCommunityUtils.getAllHeadResId();
        for (int i = 0; i < headIcons.length; i++) {
            View view = LayoutInflater.from(this).inflate(R.layout.layout_linkage_family_mem_head, null);
            CircleImageView iv = (CircleImageView) view.findViewById(R.id.civ_linkage_family_mem_head);
            iv.setCirclrBgColor(mContext.getResources().getColor(R.color.black_3));
            iv.setBorderColor(mContext.getResources().getColor(R.color.black_3));
            iv.setBorderWidth(0);
            iv.setImageResource(headIcons[i]);
            view.setScaleX(0.7f);
            view.setScaleY(0.7f);
            views.add(view);
        }

        FamilyEditListAdapter.FamilyMemHeadPagerAdapter adapter = new FamilyEditListAdapter.FamilyMemHeadPagerAdapter(views);
        mHeadPager.setAdapter(adapter);
        // The offscreen limit equals the page count, so every avatar page stays attached and the
        // zoom transformer can scale neighbours on both sides.
        mHeadPager.setOffscreenPageLimit(views.size());
        mHeadPager.setPageMargin(getResources().getDimensionPixelSize(R.dimen.space_main_mid));
        mHeadPager.setPageTransformer(true, new ZoomOutPageTransformer());

        mCommunity = LinkageManager.getInstance().findCommmunityById(mCommunityId);
        if (mCommunity != null) {
            LinkageCommunityMemberExport myInfo = LinkageCommunityUtils.getMyMemberInfo();
            if (myInfo == null) {
                return false;
            }

            // A single pass finds both the super user flag (index 0 is the current user) and the
            // target member. For example, members [A, B] with the user A editing B give
            // isSuperUser true and isMyself false.
            for (int i = 0; i < mCommunity.members.size(); i++) {
                LinkageCommunityMemberExport mem = mCommunity.members.get(i);
                if ((i == 0) && (mem.id == myInfo.id)) {
                    isSuperUser = true;
                }

                if (mem.id == mMemberId) {
                    mMemberInfo = mem;
                    if (myInfo.id == mMemberId) {
                        isMyself = true;
                    }
                }
            }

            // The delete button is hidden whenever the user is neither the super user nor editing
            // their own entry.
            if (!isSuperUser && !isMyself) {
                mBtnDel.setVisibility(View.GONE);
            }

            // the member to edit is not part of this community
            if (mMemberInfo == null) {
                // Returning false makes onCreate show the no-info toast and close the screen.
                return false;
            }

            // 设置加入时间
            String formatStr = getString(R.string.linkage_family_mem_join_time);
            // The Chinese date pattern is used when either the app setting or the system locale
            // language is "zh"; otherwise a pattern like "Mar 05, 2021" is used.
            String date = "zh".equals(ConfigUtils.getLanguage()) || "zh".equals(Locale.getDefault().getLanguage()) ?
                    TimeUtils.getDateBySec(mMemberInfo.joinTime, "yyyy年MM月dd日") :
                    TimeUtils.getDateBySec(mMemberInfo.joinTime, "MMM dd, yyyy");
            mTvJoinTime.setText(String.format(formatStr, date));

            mEtName.setText(mMemberInfo.getDesc());
            mHeadPager.setCurrentItem(mMemberInfo.roleId, true);
            // Keeps a separate copy of the starting name in mInputName, which the confirm button
            // later sends.
            mInputName = new String(mMemberInfo.getDesc());
            mSelectedRoleId = mMemberInfo.roleId;
            return true;
        }

        return false;
    }

    /**
     * Shows the soft keyboard 500 ms after being called, which gives the layout time to attach the
     * field before input is requested.
     */
    private void popInputMethod(final EditText etInput) {
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                //弹出输入法
                InputMethodManager inputManager = (InputMethodManager) etInput.getContext()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(etInput, 0);
            }
        }, 500);
    }

    /**
     * Confirming sets OP_EXIT_FAMILY, so the callback result for this request goes through
     * exitFamilyFinish. A request rejected at once clears it again.
     */
    private void showDelMemberDialog() {
        FamilyDialogHelper.showMemberDelDialog(mContext, mCommunity.name, new FamilyDialogHelper.OnPositiveClickListener() {
            @Override
            public void onPositiveClick() {
                mOperateType = OP_EXIT_FAMILY;
                // The delete button is visible to a non-super user only on their own entry, so
                // this removes the user themself from the family. That is why it is tracked as an
                // exit.
                int ret = LinkageManager.getInstance().communityShareDel(mCommunity.handle, mMemberInfo.id);
                Log.Activity.d("communityShareDel ret:" + ret);
                if (ret != 0) {
                    mOperateType = OP_NONE;
                }
            }
        });
    }

    private void showSuperUserDelDialog() {
        FamilyDialogHelper.showSuperUserDelDialog(mContext, isMyself, mCommunity.name,
                mMemberInfo.getDesc(), new FamilyDialogHelper.OnPositiveClickListener() {
            @Override
            public void onPositiveClick() {
                // A super user deleting their own entry removes the whole community; deleting
                // anyone else removes only that member.
                if (isMyself) {
                    mOperateType = OP_DEL_FAMILY;
                    int ret = LinkageManager.getInstance().communityDel(mCommunityId);
                    Log.Activity.d("communityDel ret:" + ret);
                    if (ret != 0) {
                        mOperateType = OP_NONE;
                    }
                    // Return code 5 gets a dedicated message about the default family; every other
                    // non-zero code gets the generic failure tip.
                    if (ret == 5) {
                        String title = getString(R.string.linkage_del_def_family_failed);
                        AlertToast.showCenterTips(EditSingleMemberActivity.this, title, 3000);
                    }
                    else if (ret != 0) {
                        AlertToast.showCenterTips(EditSingleMemberActivity.this, getString(R.string.common_fail));
                    }
                }
                else {
                    mOperateType = OP_DEL_MEMBER;
                    int ret = LinkageManager.getInstance().communityShareDel(mCommunity.handle, mMemberInfo.id);
                    Log.Activity.d("communityShareDel ret:" + ret);
                    if (ret != 0) {
                        mOperateType = OP_NONE;
                        AlertToast.showCenterTips(EditSingleMemberActivity.this, getString(R.string.common_fail));
                    }
                }
            }
        });
    }

    @Override
    protected void CallbackHandler(int cmd, int arg1, int arg2) {
        super.CallbackHandler(cmd, arg1, arg2);
        Log.Activity.d("family event:" + cmd);
        switch (cmd) {
            case 2101:
            case 2102:
            case 2105:
                handleChange(mOperateType, true);
                break;

            case 2103:
            case 2108:
            case 2109:
                handleChange(mOperateType, false);
                break;

            case 2118:
                handleDeleted(arg2);
                break;
        }
    }

    protected void addTitleBtn() {
        addTitleButton(getString(R.string.common_ok), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Nothing happens unless the permission check passes. An empty name is rejected
                // locally before any request is sent.
                if (PermissionManager.checkPermission(3)) {
                    if (mInputName.isEmpty()) {
                        String title = getString(R.string.linkage_family_mem_name_empty);
                        AlertToast.showAlertCenter(EditSingleMemberActivity.this, title);
                    }
                    else {
                        mOperateType = OP_EDIT_MEM;
                        // The selected avatar page index is sent as the role id, narrowed to a
                        // byte.
                        int ret = LinkageManager.getInstance().communityShareEdit(mCommunity.handle, mMemberInfo.id, (byte) mSelectedRoleId, mInputName);
                        if (ret != 0) {
                            mOperateType = OP_NONE;
                            AlertToast.showAlert(EditSingleMemberActivity.this, getString(R.string.common_fail));
                        }
                    }
                }
            }
        });
    }

    @Override
    protected void baseViewOnClickListerCallBack(View view) {
        switch (view.getId()) {
            case R.id.btn_linkage_edit_family_mem_del:
                // Super users get the dialog that can delete the family or another member;
                // everyone else gets the leave-family dialog.
                if (isSuperUser) {
                    showSuperUserDelDialog();
                }
                else {
                    showDelMemberDialog();
                }
                break;
        }
    }

    @Override
    protected void initSubView() {
        super.initSubView();
        setTitle(R.string.linkage_page_title_edit_user_info);

        mTvJoinTime = (TextView) findViewById(R.id.tv_linkage_edit_family_mem_join_time);
        mBtnDel = (Button) findViewById(R.id.btn_linkage_edit_family_mem_del);
        mPagerContainer = (LinearLayout) findViewById(R.id.ll_edit_list_container);
        mHeadPager = (ViewPager) findViewById(R.id.vp_edit_list_item_heads);
        mEtName = (ClearableLinedEditText) findViewById(R.id.clearable_text_edit_list_item_name);
        mEtName.setAlwaysShowLenAndClear(true);

        mHeadPager.setOverScrollMode(View.OVER_SCROLL_NEVER);
        setSubViewOnClickListener(mBtnDel);
        // Touches anywhere on the container are forwarded to the pager, so swipes beside the
        // narrower pager still change the avatar.
        mPagerContainer.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return mHeadPager.dispatchTouchEvent(event);
            }
        });
        mEtName.setOnTextChangeListener(new ClearableLinedEditText.OnTextChangeListener() {
            @Override
            public void onTextChange(String text, boolean layoutInit) {
                // mInputName and the darker text colour are updated only when the listener reports
                // layoutInit true; other text changes leave the stored name as it was.
                if (layoutInit) {
                    mEtName.getEditText().setTextColor(getResources().getColor(R.color.linkage_black_transparent_85));
                    mInputName = text;
                }
            }
        });

        mHeadPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Keeps the chosen role in step with the visible avatar page.
                mSelectedRoleId = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (state == ViewPager.SCROLL_STATE_IDLE) {
                    Log.Activity.d("invalidate");
                    // Redrawing the container once scrolling stops refreshes neighbouring pages
                    // drawn outside the pager's own bounds.
                    mPagerContainer.invalidate();
                }
            }
        });

        // 调整大小
        ViewSizeUtils sizeUtils = ViewSizeUtils.getInstance();
        // Sizes come from ViewSizeUtils scaling of design values. Width and height both use
        // getDesiredWidth(360), which keeps the pager square.
        LinearLayout.LayoutParams pagerLp = (LinearLayout.LayoutParams) mHeadPager.getLayoutParams();
        pagerLp.topMargin = sizeUtils.getDesiredHeight(180);
        pagerLp.width = sizeUtils.getDesiredWidth(360);
        pagerLp.height = sizeUtils.getDesiredWidth(360);
        mHeadPager.setLayoutParams(pagerLp);

        LinearLayout.LayoutParams nameLp = (LinearLayout.LayoutParams) mEtName.getLayoutParams();
        nameLp.topMargin = sizeUtils.getDesiredHeight(108);
        mEtName.setLayoutParams(nameLp);

        EditText etInput = mEtName.getEditText();
        // Starts with the lighter text colour; the text change listener switches it to the darker
        // one.
        etInput.setTextColor(getResources().getColor(R.color.linkage_black_transparent_40));
        etInput.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);

        popInputMethod(etInput);

        ImageView ivClear = mEtName.getClearImageView();
        RelativeLayout.LayoutParams clearLp = (RelativeLayout.LayoutParams) ivClear.getLayoutParams();
        clearLp.width = sizeUtils.getDesiredWidth(96);
        clearLp.height = sizeUtils.getDesiredWidth(96);
        ivClear.setLayoutParams(clearLp);

        View underLineView = mEtName.getUnderLineView();
        RelativeLayout.LayoutParams lineLp = (RelativeLayout.LayoutParams) underLineView.getLayoutParams();
        lineLp.topMargin = sizeUtils.getDesiredHeight(64);
        // The underline is fixed at 2 pixels high rather than scaled.
        lineLp.height = 2;
        underLineView.setLayoutParams(lineLp);
        underLineView.setBackgroundColor(getResources().getColor(R.color.linkage_black_transparent_10));

        // Called last, after the clear icon and underline have been resized, so the edit text is
        // positioned against their final sizes.
        mEtName.adjustEditTextPosition();
    }
}
