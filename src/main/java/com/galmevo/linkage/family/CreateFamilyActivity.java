/*
 * Collects a family (community) name and then either starts creating a family or sends a rename
 * request, depending on the operation type read from the launching intent. onCreate reads the
 * extras first, so mOpType decides whether the Next button or a title OK button is shown. In
 * create mode the name goes to ChoiseFamilyTypeActivity, and that page's OK result is passed back
 * to the caller. In edit mode LinkageManager.communityNameEdit is called, and the outcome arrives
 * later as events in CallbackHandler, which handleChange and handleDeleted turn into a result and
 * finish. mClickedOk links an accepted request to those later events.
 */
package com.galmevo.linkage.family;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnezo.utils.Log;
import com.ixnezo.view.AlertToast;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.linkage.datas.LinkageManager;
import com.galmevo.linkage.menu.ViewSizeUtils;
import com.galmevo.useranalysis.UserAnalysisAgent;

public class CreateFamilyActivity extends BaseActivity
{
    private ClearableLinedEditText mEtName;
    private Button mBtnNext;

    /**
     * Holds the latest text reported by the name field's listener; both buttons check it for null
     * or empty before acting.
     */
    private String mName = "";
    public final static int ACTIVITY_REQUESTCODE = 17;
    public final static int OP_TYPE_NULL = 0;
    /**
     * 操作类型：新建社区，此时需要选择住宅类型
     */
    public final static int OP_TYPE_CREATE = 1;
    /**
     * 操作类型：编辑社区，此时直接进行社区名称编辑
     */
    public final static int OP_TYPE_EDIT = 2;
    /**
     * Defaults to create, but getExtras overwrites it from the intent before anything branches on
     * it.
     */
    private int mOpType = OP_TYPE_CREATE;
    /**
     * Handle of the community being renamed; it is 0 when the launching intent carries no such
     * extra.
     */
    private int mCommunityHandle;
    private String mCommunityName;
    /**
     * Community count taken in initData; handleChange compares the count after a create against it
     * to decide whether a new community appeared.
     */
    private int mBeforeCreateCnt = 0;
    /**
     * 标识用户点击了确认按钮，用来等待创建或修改结果返回
     */
    private boolean mClickedOk = false;

    @Override
    protected void initSubView()
    {
        setTitle(R.string.linkage_page_title_create_family);
        mEtName = (ClearableLinedEditText) this.findViewById(
                R.id.clearable_create_family_name);
        mBtnNext = (Button) findViewById(R.id.btn_create_family_next);

        // The length counter and clear icon stay visible even when the field is not focused.
        mEtName.setAlwaysShowLenAndClear(true);
        mEtName.setOnTextChangeListener(new ClearableLinedEditText
                .OnTextChangeListener() {
            @Override
            public void onTextChange(String text, boolean isInput) {
                // Only changes reported as user input switch the text to the darker colour; other
                // changes keep the lighter colour set further down.
                if (isInput) {
                    mEtName.getEditText().setTextColor(getResources().getColor(
                            R.color.linkage_black_transparent_85));
                }
                // mName follows every change, typed or not, so the prefilled default also counts
                // as a valid name.
                mName = text;
            }
        });
        
        // 调整输入框各子控件的尺寸
        ViewSizeUtils vsu = ViewSizeUtils.getInstance();
        ImageView iv = mEtName.getClearImageView();
        RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) iv.getLayoutParams();
        // Sizes go through ViewSizeUtils so the clear icon is scaled to the screen instead of
        // using raw pixels.
        rlp.rightMargin = vsu.getDesiredWidth(48);
        rlp.height = vsu.getDesiredHeight(96);
        rlp.width = vsu.getDesiredWidth(96);
        iv.setLayoutParams(rlp);
        
        TextView tv = mEtName.getLenTextView();
        tv.setTextColor(getResources().getColor(R.color.linkage_black_transparent_40));
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        RelativeLayout.LayoutParams tvRlp = (RelativeLayout.LayoutParams) tv.getLayoutParams();
        tvRlp.rightMargin = vsu.getDesiredWidth(24);
        tv.setLayoutParams(tvRlp);

        rlp = (RelativeLayout.LayoutParams)mEtName.getLayoutParams();
        rlp.topMargin = vsu.getDesiredHeight(232);
        mEtName.setLayoutParams(rlp);

        EditText et = mEtName.getEditText();
        tv.setLayoutParams(tvRlp);
        et.setTextColor(getResources().getColor(R.color.linkage_black_transparent_60));
        et.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        et.setGravity(Gravity.CENTER_VERTICAL|Gravity.LEFT);

        View v = mEtName.getUnderLineView();
        rlp = (RelativeLayout.LayoutParams) v.getLayoutParams();
        rlp.topMargin = vsu.getDesiredWidth(48);
        // The underline height is a fixed 2 pixels and is not scaled like the other sizes.
        rlp.height = 2;
        v.setLayoutParams(rlp);
        v.setBackgroundColor(getResources().getColor(R.color.linkage_black_transparent_10));

        // 打开页面时自动弹出键盘
        popInputMethod(et);
        
        // 初始化下一步按钮的响应函数
        mBtnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty name only shows a toast; nothing is saved or started.
                if ((null == mName) || (mName.isEmpty())) {
                    AlertToast.showAlert(CreateFamilyActivity.this,
                            getString(R.string.linkage_family_name_empty_tip));
                    return;
                }
                createFamily();
            }
        });
    }
    
    /**
     * 自动弹出键盘
     * 
     * @param et 需要弹出键盘的EditText控件
     */
    private void popInputMethod(final EditText et) {
        // The keyboard request is posted with a 500 ms delay rather than made while the page is
        // still being built.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                InputMethodManager inputManager = (InputMethodManager) et
                        .getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(et, 0);
            }
        }, 500);
        
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_linkage_create_family);

        // 获取传入参数
        getExtras();

        // 初始化title栏控件状态
        if (OP_TYPE_CREATE == mOpType) {
            mBtnNext.setVisibility(View.VISIBLE);
        } else {
            mBtnNext.setVisibility(View.GONE);
            addTitleBtn();
        }
        // initData must run after getExtras because it branches on mOpType and reads
        // mCommunityName.
        initData();
    }

    protected void addTitleBtn() {
        addTitleButton(getString(R.string.common_ok), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Repeated taps are ignored while a rename request is still waiting for its result
                // event.
                if (mClickedOk) {
                    return;
                }

                if ((null == mName) || (mName.isEmpty())) {
                    AlertToast.showAlert(CreateFamilyActivity.this,
                            getString(R.string.linkage_family_name_empty_tip));
                    return;
                }

                if (OP_TYPE_CREATE == mOpType) {
                    createFamily();
                } else if (OP_TYPE_EDIT == mOpType) {
                    editFamilyName();
                }
            }
        });
    }

    private void getExtras() {
        mOpType = getIntent().getIntExtra("OperationType", OP_TYPE_CREATE);
        mCommunityHandle = getIntent().getIntExtra("CommunityHandle", 0);
        // If the extra is missing this is null, and edit mode then puts null into the field.
        mCommunityName = getIntent().getStringExtra("CommunityName");
    }

    /**
     * 初始化数据
     */
    private void initData() {
        String content = "";
        if (OP_TYPE_CREATE == mOpType) {
            // 新建时需要传入一个默认的社区名称
            content = ConfigUtils.getLastInputCommunityName();
            if (content.isEmpty()) {
                content = getString(R.string.linkage_family_def_name);
            }
        } else if (OP_TYPE_EDIT == mOpType) {
            // 若是编辑，需要用传入的参数来加载已有的社区名称
            content = mCommunityName;
            setTitle(R.string.linkage_edit_family_name);
        }
        mEtName.setText(content);
        
        // 获取创建前已有的社区数量，用以和创建后的社区数量对比
        // 判断家庭创建是否成功
        final LinkageManager mgr = LinkageManager.getInstance();
        // The snapshot is taken before any creation, so a later increase can be credited to this
        // page.
        mBeforeCreateCnt = mgr.getCommunityNum();
    }

    /**
     * 创建家庭
     */
    private void createFamily() {
        // The name is stored so the next time this page opens in create mode it is prefilled.
        ConfigUtils.setLastInputCommunityName(mName);
        UserAnalysisAgent.Click.createHome(this);
        Intent intent = new Intent(this, ChoiseFamilyTypeActivity.class);
        intent.putExtra("FamilyName", mName);
        // The type chooser's answer comes back through onActivityResult under
        // ACTIVITY_REQUESTCODE.
        startActivityForResult(intent, ACTIVITY_REQUESTCODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result from the type chooser closes this page, and its data is passed on
        // unchanged; a cancel leaves the page open so the user can try again.
        if(requestCode == ACTIVITY_REQUESTCODE && resultCode == RESULT_OK)
        {
            setResult(RESULT_OK, data);
            finish();
        }
    }

    /**
     * 编辑家庭名称
     */
    private void editFamilyName() {
        // 仅发送编辑家庭名称请求，编辑结果通过事件回调响应
        final LinkageManager mgr = LinkageManager.getInstance();
        // A nonzero return is treated as an immediate failure; zero only means the request was
        // sent, and mClickedOk makes the later result event count.
        if (mgr.communityNameEdit(mCommunityHandle, mName) != 0) {
            AlertToast.showAlert(this, getString(R.string.common_fail));
        } else {
            mClickedOk = true;
        }
    }

    private void handleChange(boolean isNew) {
        // Events that arrive when this page has no request outstanding are ignored.
        if (!mClickedOk) {
            return;
        }

        final Intent intent = new Intent();
        // 发送新创建家庭的名称
        if (OP_TYPE_CREATE == mOpType) {
            intent.putExtra("NewCreateFamily", mName);
            if (isNew) {
                intent.putExtra("CreateFamilySuccess", true);

                // 若当前社区数量大于创建前的社区数量，说明家庭创建成功
                // 当前社区Id设置为新创建的ID
                final LinkageManager mgr = LinkageManager.getInstance();
                // Example: with 2 communities before and 3 now, the last community ID is made the
                // current community; with no increase, the current community is left alone.
                if (mgr.getCommunityNum() > mBeforeCreateCnt) {
                    int handle = mgr.getLastCommunityId();
                    mgr.setCurrentCommunity(handle);
                }

                return;
            } else {
                intent.putExtra("CreateFamilySuccess", false);
            }
        } else if (OP_TYPE_EDIT == mOpType) {
            // 发送编辑结果
            intent.putExtra("EditSuccess", isNew);
        }

        // Reached for a failed create and for any edit result; the caller reads
        // CreateFamilySuccess or EditSuccess.
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * 处理家庭被删除的情况
     * 
     * @param delHandle 被删除的社区ID
     */
    private void handleDeleted(int delHandle) {
        final LinkageManager mgr = LinkageManager.getInstance();
        int curHandle = mgr.getCurrentCommunityId();
        // 仅在编辑时处理
        if (OP_TYPE_EDIT == mOpType) {
            if (delHandle == curHandle) {
                // 编辑时，当前家庭被删除，返回结果并关闭本页面
                Intent intent = new Intent();
                intent.putExtra("IsDelByCreator", true);
                intent.putExtra("DelComId", delHandle);
                setResult(RESULT_OK, intent);
                finish();
            } else {
                // 非当前家庭被删除了，仅弹出对话框提示
                FamilyDialogHelper.showDeletedTip(this, delHandle);
            }
        }
    }

    @Override
    protected void CallbackHandler(int type, int param1, int param2)
    {
        super.CallbackHandler(type, param1, param2);
        Log.Activity.d("family event:" + type);
        // Event codes 2101 and 2102 go to the success path of handleChange, 2110 and 2116 to its
        // failure path, and 2118 to deletion handling with param2 as the deleted community ID.
        switch(type)
        {
            case 2101:
            case 2102:
                handleChange(true);
                break;
            case 2110:
            case 2116:
                handleChange(false);
                // The flag is cleared only after handleChange has used it, so its guard still
                // passes and a later OK tap is accepted again.
                mClickedOk = false;
                break;
            case 2118:
                handleDeleted(param2);
                break;
            default:
                break;
        }
    }
}
