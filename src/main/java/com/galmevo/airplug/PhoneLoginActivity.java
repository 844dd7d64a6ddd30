/*
 * Runs a login screen in one of two modes chosen by ConfigUtils.is_support_linkage: linkage mode
 * logs in through LinkageManager with a free-text user name, and the other mode logs in through
 * CLib with a phone number. LoginBtnClick checks the input, sends the login request, shows a
 * full-screen loading popup and posts a 65-second timeout message. Results come back through
 * CallbackHandler, which clears the timeout and then either opens the next page or shows an error.
 * If the timeout fires first, TimeOutHandler logs the pending user out. A dropdown of saved phone
 * accounts can fill both fields, and the login button is enabled only while both fields hold text.
 */
package com.galmevo.airplug;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.UserInfo;
import com.ixnezo.common.UIHelper;
import com.ixnezo.utils.ActivityManagement;
import com.ixnezo.utils.AppStyleManager;
import com.ixnezo.utils.Config;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.TextInputWatcher;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.EditTextWatcher;
import com.ixnezo.view.EditViewPhoneTextWatcher;
import com.ixnezo.view.MoreMenuData;
import com.ixnezo.view.dialog.CustomDialogInterface;
import com.galmevo.linkage.datas.LinkageManager;
import com.galmevo.linkage.family.LinkageCommunityUtils;
import com.galmevo.linkage.muduleslist.LinkageTabActivity;
import com.galmevo.linkage.user.LnkgUserRetrievePwdActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * onCreate uses edit_phone, edit_pwd and btn_login right after setContentView, so initSubView must
 * have assigned these fields by that point or those calls would hit null.
 */
public class PhoneLoginActivity extends BaseActivity {

    /**
     * Counted in UTF-8 bytes, not characters. "abcdefghijklmnop" is 16 bytes and passes, while six
     * CJK characters take 18 bytes and are rejected.
     */
    private static final int MAX_LINKAGE_USER_NAME_LEN = 16;
    private View view_bg;
    private EditText edit_phone;
    private EditText edit_pwd;
    private Button btn_login;
    private TextView txt_problem;
    private Button btn_other;
    private TextView txt_register;
    private String username;
    /**
     * The what value that clearEditPwdHandler reacts to. The phone field's
     * EditViewPhoneTextWatcher is given that handler, and messages with any other what are
     * ignored.
     */
    private final int MSGWHAT_CLEARPWD = 0x1234;
    /**
     * Request code for the retrieve-password page; onActivityResult acts only when it sees this
     * code together with RESULT_OK.
     */
    private final int REQUEST_RESET_PWD_OK = 20001;
    /**
     * Display time in milliseconds for the tip shown after a password reset.
     */
    private static final int TIPS_TIME = 4000;

    /**
     * Backing list for the account dropdown, read by index in every row. It starts empty in
     * initViews and is replaced with SQLiteUtils.get_phone_user on each MoreAccountClick.
     */
    private List<UserInfo> Accounts;
    private PopupAccountAdapter userListAdapter;
    private ListView userList;

    private PopupWindow mAccountPop;
    /**
     * Together with scrollTop, keeps the dropdown's scroll position so setSelectionFromTop can
     * restore it when the popup reopens.
     */
    private int scrollPos;
    private int scrollTop;
    private PopupWindow mPopLogin;

    /**
     * Makes only the first login-success event (case 3) navigate. It is set back to true only by
     * the failure event (case 11).
     */
    private boolean allow_to_mainpage = true;
    /**
     * Handle that CLib assigns to the pending non-linkage login. It is 0 until the first request.
     * CallbackHandler uses it to drop events for other handles, and the timeout uses it to log
     * out.
     */
    private int phone_handle = 0;

    private TextView txt_retrieve_pwd;

    /**
     * Phone or user name as typed at the last login click, with spaces removed. gotoLinkageTab
     * compares against it, and the timeout and back key use it to log out.
     */
    private String str_phone;
    private String str_pwd;
    /**
     * Read from the intent extras. It is forwarded to PhoneInputNumActivity, and on a successful
     * phone login it triggers addAPlugV3 and the v3_phone_user preference.
     */
    private boolean is_v3_login = false;
    /**
     * Never reassigned here. It gates saving the linkage password after a request and reading it
     * back when a saved account is picked.
     */
    private boolean is_support_save_pwd = true;

    /**
     * Row view holder, stored as the row view's tag so recycled rows skip the findViewById
     * lookups.
     */
    private class AccountHolder {
        public ImageView image;
        public TextView username;
        public ImageView delete;
        public View bar;

        /**
         * A null view leaves every field null.
         */
        public void initAccountHolder(View view) {
            if (null != view) {
                image = (ImageView) view.findViewById(R.id.img_list_defualt);
                username = (TextView) view
                        .findViewById(R.id.txt_list_defualt_desp1);
                delete = (ImageView) view.findViewById(R.id.img_item_choose);
                bar = view.findViewById(R.id.rel_list_defualt);
            }
        }
    }

    /**
     * Sizes the list from Accounts. getItem returns null, so row code reads Accounts directly by
     * position.
     */
    class PopupAccountAdapter extends BaseAdapter {
        private Context mContext;

        public PopupAccountAdapter(Context c) {
            super();
            mContext = c;
        }

        public int getCount() {
            return Accounts.size();
        }

        public Object getItem(int position) {
            return null;
        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * Inflates liststyle_main only when no recycled view is passed in. It sets the text and
         * icons on every call because a recycled row may have shown a different account.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            AccountHolder holder;
            if (convertView == null) {
                convertView = getLayout(R.layout.liststyle_main);
                holder = new AccountHolder();
                holder.initAccountHolder(convertView);
                AppStyleManager.setListItemClickSelectorStyle(PhoneLoginActivity.this, holder.bar);
                convertView.setTag(holder);
            } else {
                holder = (AccountHolder) convertView.getTag();
            }

            UserInfo item = Accounts.get(position);

            holder.image.setVisibility(View.VISIBLE);
            holder.username.setText(item.username);

            bitmapUtils.display(holder.image, R.drawable.bind_phone_incon);
            bitmapUtils.display(holder.delete, R.drawable.com_navigation_del);

            holder.delete.setVisibility(View.VISIBLE);
            holder.delete.setClickable(true);

            // Listeners are attached again on every bind so the position they capture matches the
            // row's current account.
            addClickListener(holder, position);
            return convertView;
        }
    }

    /**
     * Called from onCreate after initSubView has bound the views. The password length cap is added
     * only when CLib info and its limit are both available.
     */
    private void initViews() {

        edit_phone.addTextChangedListener(new EditViewPhoneTextWatcher(clearEditPwdHandler));
        if(ConfigUtils.getCLibInfo() != null && ConfigUtils.getCLibInfo().limit != null){
            edit_pwd.addTextChangedListener(new EditTextWatcher(ConfigUtils.getCLibInfo().limit.max_user_passwd_len));            
        }
        if (ConfigUtils.is_support_linkage) {
            setTitle(getString(R.string.linkage_user_login));
        } else {
            setTitle(getString(R.string.login_phone_title));
        }

        // Hidden even though initSubView registers a click handler for it, so onClickOtherLogin
        // cannot be reached from this button while it stays gone.
        btn_other.setVisibility(View.GONE);

        View loading = getLayout(R.layout.pop_loading);
        // The loading overlay covers the whole screen. Passing false as the focusable flag leaves
        // key events with the activity, which lets onKeyDown cancel a linkage login.
        mPopLogin = new PopupWindow(loading, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, false);

        // A ColorDrawable with color 0 is fully transparent, so only the loading layout itself is
        // visible.
        ColorDrawable cd = new ColorDrawable(0);
        mPopLogin.setBackgroundDrawable(cd);

        // Account pop
        Accounts = new ArrayList<UserInfo>();

        // The list is built in code. initPopwindow wraps it in a popup the first time the dropdown
        // is opened.
        userList = new ListView(this);
        userListAdapter = new PopupAccountAdapter(this);
        userList.setAdapter(userListAdapter);
        userList.setOnScrollListener(new AbsListView.OnScrollListener() {

                public void onScrollStateChanged(AbsListView view,
                        int scrollState) {
                    // The first visible row is recorded only when scrolling stops. scrollTop is
                    // the pixel offset of the first child's top, or 0 when the list has no
                    // children.
                    if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                        scrollPos = userList.getFirstVisiblePosition();
                    }

                    if (Accounts != null) {
                        View v = userList.getChildAt(0);
                        scrollTop = (v == null) ? 0 : v.getTop();
                    }
                }

                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                        int totalItemCount) {
                }
            });
        userList.setDivider(null);
        colorUtils.SetBackgroundColor(userList, R.color.foreground);
    }

    /**
     * When both fields already hold text as the window attaches, the code looks up the user by the
     * space-stripped name. A logged-in phone user is saved and sent to the list page, a logged-in
     * non-phone user gets the wrong-number alert, and any other case starts a normal login.
     */
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();

        if (edit_phone.getText().toString().length() > 0
                && edit_pwd.getText().toString().length() > 0) {
            // replaceAll treats its first argument as a regex, but a single space matches only
            // literal spaces, the same as replace(" ", "") in LoginBtnClick.
            UserInfo user = CLib.UserLookupbyUsername(edit_phone.getText().toString().replaceAll(" ", ""));

            if (user != null && user.is_login == true) {
                if (user.is_phone_user) {
                    SQLiteUtils.update_or_insert_user(this,
                            user,
                            true,
                            0);

                    UIHelper.showWujiaListPage(PhoneLoginActivity.this,
                            user.UserHandle,
                            true);
                } else {
                    dismissLoginPop();
                    AlertToast.showAlert(this,
                            getString(R.string.info_phone_rightnum));
                }

            } else {
                LoginBtnClick(null);
            }
        }
    }
    /**
     * Taken from the "from" extra. "GestureAuthActivity" hides the back button and the register
     * link and enables the same-user shortcut. Any non-empty value makes onBackPressed simply
     * finish.
     */
    private String from;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.page_phone_login);

        AppStyleManager.setEditTextStyle(PhoneLoginActivity.this, edit_phone,
                edit_pwd);
        AppStyleManager.setBtnClickSelectorStyle(PhoneLoginActivity.this, btn_login);

        if(ConfigUtils.is_support_linkage)
        {
            // In linkage mode, the kicked flag from the intent decides whether every other
            // activity is closed through finishOtherActivity. The same flag is forwarded to the
            // registration page.
            isKickedReloginFail = getIntent().getBooleanExtra("IsKickedReloginFail", false);
            
            if(isKickedReloginFail == true)
            {
                ActivityManagement.getInstance().finishOtherActivity(this);
            }
        }else{
            // Non-linkage mode prefills the fields from the "username" and "password" extras and
            // moves the cursor to the end of each. Empty or missing values leave the field
            // untouched.
            Bundle bdl = getIntent().getExtras();
            if (bdl != null) {
                username = bdl.getString("username");
                String password = bdl.getString("password");

                if (username != null && username.length() > 0) {
                    edit_phone.setText(username);
                    edit_phone.setSelection(edit_phone.getText().toString().length());
                }

                if (password != null && password.length() > 0) {
                    edit_pwd.setText(password);
                    edit_pwd.setSelection(edit_pwd.getText().toString().length());
                }
    
                is_v3_login = bdl.getBoolean("is_v3_login", false);
            }
        } 

        if(null!= getIntent().getExtras()){
            from = getIntent().getExtras().getString("from",null);
        }
        if (!TextUtils.isEmpty(from)&&from.equals("GestureAuthActivity")) {
            setBackButtonVisibility(false);
            txt_register.setVisibility(View.GONE);
            
        }
      

        // mPopLogin is still null on the first run, so this call does nothing. initViews creates
        // the popup only afterwards.
        dismissLoginPop();
        initViews();
        initLanMenu();
        setButtonEnableListener();
    }

    @Override
    protected void onDestroy() {
        // Drops any pending timeout so it cannot log out or show an alert after the activity is
        // gone.
        TimeOutHandler.removeMessages(0);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * The user name LinkageManager reported at the moment of the click; compared with the typed
     * name to detect a repeat login of the same user.
     */
    private String lastLkUser;
    /**
     * 是否是找回密码后的登录行为
     */
    private boolean isResetPwdLogin = false;
    
    /**
     * Every exit path dismisses the account dropdown and the keyboard first. The phone check comes
     * before the password check, so when both fields are empty only the phone message appears.
     */
    public void LoginBtnClick(View v) {
        dismissAccountPop();
        dissmissSoftKeyborad();

        // The stripped value is what gets sent. For example, "138 0000 0000" is sent as
        // "13800000000".
        str_phone = edit_phone.getText().toString().replace(" ", "");
        str_pwd = edit_pwd.getText().toString();
        if (str_phone.length() <= 0) {
            AlertToast.showAlert(PhoneLoginActivity.this,
                    getString(R.string.info_phone_rightnum));
            return;
        } else if (str_pwd.length() <= 0) {
            AlertToast.showAlert(PhoneLoginActivity.this,
                    getString(R.string.info_login_pwd));
            return;
        }

        System.out.println("---MyUtils.isPhoneNumber(str_phone): " + str_phone
                + ":" + MyUtils.isPhoneNumber(str_phone));

        UserInfo user = new UserInfo();
        if (ConfigUtils.is_support_linkage) {
            
            try {
                // getBytes("UTF-8") declares a checked exception. If it is thrown, the attempt is
                // logged and abandoned without any alert to the user.
                int nameUtf8Len = str_phone.getBytes("UTF-8").length;
                if(nameUtf8Len > MAX_LINKAGE_USER_NAME_LEN){
                    AlertToast.showAlert(this, getString(R.string.common_name_too_long));
                    return;
                }
            } catch (Exception e) {
                Log.Activity.e("str_phone utf8 tranvers failed , name = "+str_phone+" errmsg = "+e.getMessage());
                return;
            }
            
            lastLkUser = LinkageManager.getInstance().getUserName();
            
            int ret;
            
            // 处理从安全验证页面来的相同用户登录. The typed password must be the one the library
            // holds for that user; otherwise the login below runs as from any other page.
            if(!TextUtils.isEmpty(from) && from.equals("GestureAuthActivity") 
                     && lastLkUser != null && str_phone.equals(lastLkUser)
                     && LinkageManager.getInstance().isSameUserPassword(str_pwd))
            {
                // Shortcut path: the open LinkageTabActivity is closed and reopened with from set,
                // and no login request is sent. Setting ret to 0 below still records the name,
                // saves the password and posts a timeout; finish leads to onDestroy, which removes
                // that timeout.
                ActivityManagement.getInstance().finishActivity(LinkageTabActivity.class);
                
                Bundle bundle = new Bundle();
                if(!TextUtils.isEmpty(from) && from.equals("GestureAuthActivity")){
                    bundle.putString("from", "GestureAuthActivity");
                }
                UIHelper.showPage(this, LinkageTabActivity.class, bundle);

                ret = 0;
                finish();
            }else{
                // Refuses to log in the same user again unless this follows a password reset, or
                // the library reports failure, a wrong password or a kick, or a 2122 event has set
                // loginErr.
                if(!isResetPwdLogin && lastLkUser != null && str_phone.equals(lastLkUser) 
                        && !LinkageManager.getInstance().isUserLoginFailed()
                        && !LinkageManager.getInstance().isUserPwdErr()
                        && !LinkageManager.getInstance().isUserKicked()
                        && !loginErr){
                    AlertToast.showShortAlert(this, getString(R.string.linkage_user_login_repeat));
                    return;
                }
                
                Log.Activity.d("userLogin name:"+str_phone);
                // The password is stored in Config before the request is sent.
                Config.getInstance().setUserPasswd(str_pwd);
                ret = LinkageManager.getInstance().userLogin(str_phone, str_pwd);
                // Cleared so that only a 2122 event for this new request can block gotoLinkageTab.
                loginErr = false;
                showLoginPop();
            }
            Log.Activity.d("userLogin ret:"+ret);
            
            // A non-zero ret means the request itself was refused. The popup is closed and no
            // timeout is posted.
            if (ret != 0) {// 指令错误
                dismissLoginPop();
                AlertToast.showAlert(this,  getString(R.string.sys_login_err));

            } else {
                // Only an accepted request records the last user name and saves the password. The
                // timeout then runs until CallbackHandler, the back key or onDestroy removes it.
                LinkageManager.getInstance().setLastUserName(str_phone);
                if(is_support_save_pwd){
                    ConfigUtils.setLinkageUserPwd(str_phone, str_pwd);                    
                }
                TimeOutHandler.sendEmptyMessageDelayed(0, LOGIN_TIMEOUT_DELAY);
            }
            
            
        } else {
            // Non-linkage mode accepts only input that MyUtils.isPhoneNumber approves, and
            // otherwise shows the wrong-number alert.
            if (MyUtils.isPhoneNumber(str_phone)) {
                // A non-zero result still counts as a usable login if CLib assigned a handle, and
                // ClUserRelogin retries with it. Only a zero handle stops the attempt with an
                // alert.
                if (CLib.ClUserLogin(user, str_phone, str_pwd, 1) != 0) {
                    if (user.UserHandle != 0) {
                        CLib.ClUserRelogin(user.UserHandle);
                    } else {
                        AlertToast.showAlert(PhoneLoginActivity.this,
                                getString(R.string.sys_login_err));
                        return;
                    }
                }
                showLoginPop();
                // The handle must be stored before any callback arrives, because CallbackHandler
                // filters events by phone_handle in this mode.
                phone_handle = user.UserHandle;
                CLib.AddUser(user);
                TimeOutHandler.sendEmptyMessageDelayed(0, LOGIN_TIMEOUT_DELAY);
            } else {
                AlertToast.showAlert(PhoneLoginActivity.this,
                        getString(R.string.info_phone_rightnum));
            }
        }
    }

    /**
     * Centered over view_bg. The isShowing check keeps repeated calls from showing the popup
     * twice.
     */
    private void showLoginPop() {

        if (null != mPopLogin) {
            if (!mPopLogin.isShowing()) {
                mPopLogin.showAtLocation(view_bg, Gravity.CENTER, 0, 0);
            }
        }
    }

    private void dismissLoginPop() {

        if (null != mPopLogin) {

            if (mPopLogin.isShowing()) {
                mPopLogin.dismiss();
            }
        }
    }

    /**
     * Uses btn_login's window token, which is the same window as the input fields.
     */
    private void dissmissSoftKeyborad() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(btn_login.getWindowToken(),
                InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * 为true时表示已跳转到联动Tab界面，避免重复跳转
     */
    private boolean alreadyGoLinkageTab = false;
    
    /**
     * Navigates only once the library reports that info for str_phone is ready, no 2122 failure
     * was seen, and its current user name equals str_phone. Otherwise it returns and waits for a
     * later event to call it again.
     */
    private void gotoLinkageTab(){
        if(alreadyGoLinkageTab)return;
        
        if(LinkageManager.getInstance().isUserInfoReady(str_phone) && !loginErr){
            String userName = LinkageManager.getInstance().getUserName();
            if(userName != null && userName.equals(str_phone)){
                // The empty string clears the saved family choice so the tab page starts from its
                // default.
                ConfigUtils.setLastShownFamily("");//清理家庭选择默认页
                Log.Activity.d("联动用户登录成功!");
                alreadyGoLinkageTab = true;
                TimeOutHandler.removeMessages(0);
                dismissLoginPop();
                
                // An existing tab page is finished first, so the user ends up on a freshly started
                // one.
                ActivityManagement.getInstance().finishActivity(LinkageTabActivity.class);
//              启动联动的tab界面
                UIHelper.showPage(this, LinkageTabActivity.class, new Bundle());
                finish();
            }
        }
    }
    
    /**
     * Reloads the saved phone accounts on each click, then toggles the dropdown. On opening it
     * restores the last scroll position and drops the list 3 pixels up so it sits right under the
     * phone field.
     */
    public void MoreAccountClick(View v) {

        Accounts = SQLiteUtils.get_phone_user(this);
        userListAdapter.notifyDataSetChanged();

        if (null == mAccountPop) {
            initPopwindow();
        }

        if (mAccountPop.isShowing()) {
            mAccountPop.dismiss();
        } else {
            userListAdapter.notifyDataSetChanged();
            userList.setSelectionFromTop(scrollPos, scrollTop);
            mAccountPop.showAsDropDown(edit_phone, 0, -3);
        }

    }

    /**
     * Width is taken from edit_phone at the first open, so the popup keeps that width afterwards.
     * An outside touch closes it.
     */
    private void initPopwindow() {
        mAccountPop = new PopupWindow(userList, edit_phone.getWidth(),
                ViewGroup.LayoutParams.WRAP_CONTENT);
        mAccountPop.setOutsideTouchable(true);
    }

    private void dismissAccountPop() {

        if (null != mAccountPop) {
            if (mAccountPop.isShowing()) {
                mAccountPop.dismiss();
            }
        }
    }

    /**
     * Opens PhoneInputNumActivity in non-registration mode and carries is_v3_login along.
     */
    public void ProblemTxtClick(View v) {
        dismissAccountPop();

        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putBoolean("is_v3_login", is_v3_login);
        bundle.putBoolean("isRegister", false);
        intent.setClass(this, PhoneInputNumActivity.class);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    public void OnClickBg(View v) {
        dismissAccountPop();
    }

    @Override
    protected void baseViewOnClickListerCallBack(final View v) {

        if (v == null) {
            return;
        }

        int id = v.getId();

        if (id == R.id.btn_loginphone_more) {
            MoreAccountClick(v);

        } else if (id == R.id.btn_loginphone_login) {
            LoginBtnClick(v);

        } else if (id == R.id.txt_loginphone_problem) {
            ProblemTxtClick(v);

        } else if (id == R.id.btn_loginphone_save) {
            onClickOtherLogin(v);

        } else if (id == R.id.rel_phone_login) {
            OnClickBg(v);

        } else if (id == R.id.txt_loginphone_register_linkage_user) {
            // 注册联动用户
            OnClickRegisterLkUser();

        } else if (id == R.id.txt_loginphone_linkage_user_retrieve_pwd) {
            // 找回密码
            onClickRetrievePwd();

        }
    }

    /**
     * Starts registration with both isRegister and is_v3_login set to true, passes the kicked flag
     * on, and finishes this screen.
     */
    private void OnClickRegisterLkUser() {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putBoolean("isRegister", true);
        bundle.putBoolean("is_v3_login", true);
        intent.putExtra("IsKickedReloginFail", isKickedReloginFail);
        intent.setClass(this, PhoneInputCaptchaActivity.class);
        intent.putExtras(bundle);
        startActivity(intent);
        
        finish();
    }

    /**
     * Opens DeviceLoginActivity and keeps this screen on the back stack.
     */
    public void onClickOtherLogin(View v) {
        dismissAccountPop();
        Intent intent = new Intent(this, DeviceLoginActivity.class);
        startActivity(intent);
    }

    @Override
    protected void initSubView() {
        view_bg = findViewById(R.id.rel_phone_login);
        edit_phone = (EditText) findViewById(R.id.edit_loginphone_phone);
        edit_pwd = (EditText) findViewById(R.id.edit_loginphone_pwd);
        btn_login = (Button) findViewById(R.id.btn_loginphone_login);
        txt_problem = (TextView) findViewById(R.id.txt_loginphone_problem);
        btn_other = (Button) findViewById(R.id.btn_loginphone_save);
        txt_register = (TextView) findViewById(R.id.txt_loginphone_register_linkage_user);
        txt_retrieve_pwd = (TextView) findViewById(R.id.txt_loginphone_linkage_user_retrieve_pwd);

        ImageButton moreButton = (ImageButton) findViewById(R.id.btn_loginphone_more);
        setSubViewOnClickListener(moreButton);
        setSubViewOnClickListener(btn_login);
        setSubViewOnClickListener(txt_problem);
        setSubViewOnClickListener(btn_other);
        setSubViewOnClickListener(view_bg);
        setSubViewOnClickListener(txt_register);
        setSubViewOnClickListener(txt_retrieve_pwd);

        if (ConfigUtils.is_support_linkage) {
            txt_problem.setVisibility(View.GONE);
            moreButton.setVisibility(View.GONE);
            edit_phone.setInputType(InputType.TYPE_CLASS_TEXT);
            edit_phone.setHint(R.string.linkage_user_register_hint);
            txt_register.setVisibility(View.VISIBLE);
            if (ConfigUtils.is_support_retrieve_password) {
                txt_retrieve_pwd.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Any message counts as a timeout because msg.what is not checked. It logs out the pending
     * login in whichever mode is active, closes the popup and alerts. Returning true marks the
     * message as handled.
     */
    private Handler TimeOutHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {

            if (ConfigUtils.is_support_linkage) {
                LinkageManager.getInstance().userLogout(str_phone);
            } else {
                CLib.ClUserLogout(phone_handle);
            }

            dismissLoginPop();
            AlertToast.showAlert(PhoneLoginActivity.this,
                    getString(R.string.sys_login_err));
            return true;
        }
    });

    /**
     * Clears the password only for MSGWHAT_CLEARPWD. Returning false reports the message as not
     * handled.
     */
    private Handler clearEditPwdHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == MSGWHAT_CLEARPWD) {
                edit_pwd.setText("");
            }
            return false;
        }
    });

    /**
     * 初始化语言切换菜单
     */
    private void initLanMenu() {
        // Only non-linkage mode has a language menu. It offers the other language: a current "en"
        // gets the Chinese entry, and anything else gets the English entry.
        if (!ConfigUtils.is_support_linkage) {
            List<MoreMenuData> menuData = new ArrayList<MoreMenuData>();
            if (language.equals("en")) {
                menuData.add(new MoreMenuData(R.drawable.more_menu_lang,
                        getString(R.string.in_ch_cn)));
            } else {
                menuData.add(new MoreMenuData(R.drawable.more_menu_lang,
                        getString(R.string.in_english)));
            }

            setMoreMenu(true, menuData, new CustomDialogInterface.OnClickListener() {

                    @Override
                    public void onClick(CustomDialogInterface dialog, int which,
                            CharSequence menuTitle) {
                        // Matches on the displayed title, so these strings must equal the ones
                        // added to menuData above. Either choice stores the language, restarts
                        // from SplashActivity and finishes this screen.
                        if (menuTitle.equals(getString(R.string.in_english))) {
                            ConfigUtils.setLanguage(ConfigUtils.switchLanguage(
                                    "en",
                                    getBaseContext()));
                            Intent intent = new Intent();
                            intent.setClass(PhoneLoginActivity.this,
                                    SplashActivity.class);
                            startActivity(intent);
                            finish();
                        } else if (menuTitle.equals(getString(R.string.in_ch_cn))) {
                            ConfigUtils.setLanguage(ConfigUtils.switchLanguage(
                                    "zh",
                                    getBaseContext()));
                            Intent intent = new Intent();
                            intent.setClass(PhoneLoginActivity.this,
                                    SplashActivity.class);
                            startActivity(intent);
                            finish();
                        }
                    }
                });
        }
    }

    /**
     * A row tap copies the account name. The password comes from the linkage store when linkage
     * saving is on, where a null or empty saved value leaves the field unchanged, and from
     * item.password otherwise.
     */
    private void addClickListener(final AccountHolder holder, final int position) {

        holder.bar.setOnClickListener(new Button.OnClickListener() {

                public void onClick(View v) {

                    UserInfo item = Accounts.get(position);
                    edit_phone.setText(item.username);
                    edit_phone.setSelection(item.username.length());
                    
                    if(ConfigUtils.is_support_linkage && is_support_save_pwd){
                        String pwd = ConfigUtils.getLinkageUserPwd(item.username);
                        if (pwd != null && !pwd.isEmpty()) {
                            edit_pwd.setText(pwd);
                            edit_pwd.setSelection(pwd.length());
                        }
                    }else{
                        edit_pwd.setText(item.password);
                        edit_pwd.setSelection(item.password.length());
                    }

                    if (mAccountPop.isShowing()) {
                        mAccountPop.dismiss();
                    }
                }
            });

        holder.delete.setOnClickListener(new Button.OnClickListener() {

                public void onClick(View v) {
                    // Removes the account from the database and then from the list. Refreshing the
                    // adapter rebinds the remaining rows so their captured positions shift down to
                    // match.
                    UserInfo item = Accounts.get(position);

                    SQLiteUtils.remove_user(getApplicationContext(), item);
                    Accounts.remove(position);
                    // Once the last account is removed, the popup is closed instead of being shown
                    // empty.
                    if (Accounts.size() == 0) {
                        if (mAccountPop.isShowing()) {
                            mAccountPop.dismiss();
                        }
                    } else {
                        userListAdapter.notifyDataSetChanged();
                    }
                }
            });
    }

    /**
     * Closes the account dropdown whenever the base class handles the more-menu click.
     */
    @Override
    protected void onclickMoreListener() {
        super.onclickMoreListener();
        dismissAccountPop();
    }

    /**
     * Only the first back event of a press is handled here, not auto-repeats. In linkage mode with
     * the loading popup showing, back cancels the login: it closes the popup, drops the timeout,
     * logs out and consumes the event.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            dismissAccountPop();

            if (ConfigUtils.is_support_linkage && mPopLogin != null && mPopLogin.isShowing()) {
               
                mPopLogin.dismiss();
                TimeOutHandler.removeMessages(0);
                LinkageManager.getInstance().userLogout(str_phone);
                return true;
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * 根据手机号和密码的输入状态控制登录按钮是否可用
     */
    private void setButtonEnableListener(){
        // tag_id1 records whether the phone field has text and tag_id2 whether the password does.
        // Both start false because the listeners unbox them. For example, typing a phone first
        // keeps the button disabled while tag_id2 is false; typing a password then finds tag_id1
        // true and enables it.
        btn_login.setTag(R.string.tag_id1, false);
        btn_login.setTag(R.string.tag_id2, false);
        btn_login.setEnabled(false);

        TextInputWatcher.TextListener mPhoneTxtChangeListener = new TextInputWatcher.TextListener() {
            @Override
            public void txtChangeListener(boolean isEmpty) {
                if(!isEmpty && (boolean) btn_login.getTag(R.string.tag_id2)){
                    btn_login.setEnabled(true);
                }else{
                    btn_login.setEnabled(false);
                }
                btn_login.setTag(R.string.tag_id1, !isEmpty);
            }
        };

        TextInputWatcher.TextListener mPwdTxtChangeListener = new TextInputWatcher.TextListener() {
            @Override
            public void txtChangeListener(boolean isEmpty) {
                if(!isEmpty && (boolean) btn_login.getTag(R.string.tag_id1)){
                    btn_login.setEnabled(true);
                }else{
                    btn_login.setEnabled(false);
                }
                btn_login.setTag(R.string.tag_id2, !isEmpty);
            }
        };
        // These watchers are attached after onCreate may have prefilled the fields, so the button
        // stays disabled until the user edits one of them.
        edit_phone.addTextChangedListener(new TextInputWatcher(edit_phone).setTextInputListener(mPhoneTxtChangeListener));
        edit_pwd.addTextChangedListener(new TextInputWatcher(edit_pwd).setTextInputListener(mPwdTxtChangeListener));
    }


    /**
     * Maps a library last_err code to a message string. Codes 7, 0 and any other unlisted value
     * fall to the generic login error.
     */
    private void showErrAlert(int errno) {

        switch (errno) {
            case 1:
                AlertToast.showAlert(PhoneLoginActivity.this,
                        getString(R.string.info_login_wrongsn));
                break;
            case 2:
                AlertToast.showAlert(PhoneLoginActivity.this,
                        getString(R.string.info_login_wrongnickname));
                break;
            case 3:
                AlertToast.showAlert(PhoneLoginActivity.this,
                        getString(R.string.info_login_wrongnickpwd));
                break;
            case 4:
                AlertToast.showAlert(PhoneLoginActivity.this,
                        getString(R.string.info_login_noregister));
                break;
            case 5:
                AlertToast.showAlert(PhoneLoginActivity.this,
                        getString(R.string.bind_tip));
                break;
            case 6:
                AlertToast.showAlert(PhoneLoginActivity.this,
                        getString(R.string.bind_full));
                break;
            case 8:
                AlertToast.showAlert(PhoneLoginActivity.this,
                        getString(R.string.sys_dev_net_err));
                break;
            case 9:
                AlertToast.showAlert(PhoneLoginActivity.this,
                        getString(R.string.sys_dev_server_busy));
                break;
            default:
                AlertToast.showAlert(PhoneLoginActivity.this,
                        getString(R.string.info_login_err));
        }
    }

    /**
     * 判断当前登录的用户是否已被踢下线，踢下线后重新登录失败的标志
     */
    private boolean isKickedReloginFail = false;
    
    /**
     * 找回密码
     */
    private void onClickRetrievePwd(){
        // Always sends true for IsKickedReloginFail. The result comes back through
        // onActivityResult under REQUEST_RESET_PWD_OK.
        Intent intent = new Intent(this,LnkgUserRetrievePwdActivity.class);
        intent.putExtra("IsKickedReloginFail", true);
        startActivityForResult(intent, REQUEST_RESET_PWD_OK);
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // On a successful reset, isResetPwdLogin lets the next login skip the same-user repeat
        // check. It shows the tip for TIPS_TIME, then prefills the returned name and moves focus
        // to the password.
        if(resultCode == Activity.RESULT_OK && requestCode == REQUEST_RESET_PWD_OK){
           //显示信息
            isResetPwdLogin = true;
            AlertToast.showCenterTips(this, getString(R.string.linkage_send_pwd_to_mail), TIPS_TIME);
            if(data != null){
                String resetInputName = data.getStringExtra("resetInputName");
                if(!TextUtils.isEmpty(resetInputName)){
                    edit_phone.setText(resetInputName);
                    edit_pwd.requestFocus();
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
    
    @Override
    protected void onBackBtnClick() {
        
        // A kicked linkage user leaves the whole app through AppExit, passing the base class's
        // isPhoneUser. Any other case uses the base behavior.
        if(ConfigUtils.is_support_linkage && LinkageManager.getInstance().isUserKicked()){
            //联动新版,当用户被踢下线,点击返回按钮,直接退出程序
            ActivityManagement.getInstance().AppExit(PhoneLoginActivity.this ,isPhoneUser);
        }else{
            super.onBackBtnClick();
        }
    }
    
    @Override
    public void onBackPressed() {
        // A non-empty from finishes this screen directly, without the kicked check that
        // onBackBtnClick makes.
        if(!TextUtils.isEmpty(from))
        {
            finish();
        }else
        {
            if(ConfigUtils.is_support_linkage && LinkageManager.getInstance().isUserKicked()){
                //联动新版,当用户被踢下线,点击返回按钮,直接退出程序
                ActivityManagement.getInstance().AppExit(PhoneLoginActivity.this ,isPhoneUser);
            }else{
                super.onBackPressed();
            }
        }
        
       
    }

    /**
     * 65000 ms, or 65 seconds, between sending a login request and treating it as timed out.
     */
    private static final int LOGIN_TIMEOUT_DELAY = 65000;
    /**
     * Set by event 2122. It blocks gotoLinkageTab and lifts the same-user repeat guard, and it is
     * cleared when the next login request is sent.
     */
    private boolean loginErr = false;
    
    @Override
    protected void showProgress(){
        showLoginPop();
        TimeOutHandler.sendEmptyMessageDelayed(0, LOGIN_TIMEOUT_DELAY);
    }
    
    @Override
    public void CallbackHandler(int msg_id, int obj_handle, int err_no) {
        super.CallbackHandler(msg_id, obj_handle, err_no);
        
        if (false == ConfigUtils.is_support_linkage && phone_handle != obj_handle) {
            return;
        }

        System.out.println("---Integer.toHexString(obj_handle): "
                + Integer.toHexString(obj_handle) + " event = "+msg_id);
        switch (msg_id) {
            // Only stops the timeout; the loading popup stays up.
            case 2: {
                TimeOutHandler.removeMessages(0);
            } break;

            case 3:{
                // 手机用户登录成功
                TimeOutHandler.removeMessages(0);
                // Clearing the flag first means a second success event does nothing.
                if (allow_to_mainpage) {
                    allow_to_mainpage = false;

                    UserInfo user = CLib.UserLookup(obj_handle);
                    if (user != null) {
                        System.out.println("--user.is_phone_user: "
                                + user.is_phone_user);

                        if (user.is_phone_user) {
                            // For v3 logins, the user is added through addAPlugV3, v3_phone_user
                            // is stored, and the AirPlug phone-user setting is set if it is not
                            // already.
                            if (is_v3_login) {
                                user.addAPlugV3(user, getBaseContext());
                                ihomePref.edit().putBoolean("v3_phone_user", true)
                                        .commit();
                                
                                if (!ConfigUtils.getAirPlugIsPhoneUser()) {
                                    ConfigUtils.setAirPlugIsPhoneUser();
                                }
                            }

                            // The user is saved before navigation, and not_first_login is recorded
                            // after the list page is opened.
                            SQLiteUtils.update_or_insert_user(this,
                                    user, true, user.getUserType());

                            dismissLoginPop();

                            UIHelper.showWujiaListPage(
                                    PhoneLoginActivity.this, obj_handle,
                                    true);
                            ihomePref.edit()
                                    .putBoolean("not_first_login", true)
                                    .commit();
                            
                            
                        }else{
                            // A non-phone user only gets the popup closed. allow_to_mainpage stays
                            // false, so later success events will not navigate.
                            dismissLoginPop();
                        }
                    }
                }
            }
                break;
                
            case 11:{
                // 手机用户登录失败
                if(!ConfigUtils.is_support_linkage)
                {
                    TimeOutHandler.removeMessages(0);
                    CLib.ClUserLogout(obj_handle);

                    UserInfo user = new UserInfo();
                    user = CLib.UserLookup(obj_handle);
                    if (user != null) {
                        showErrAlert(user.last_err);
                    }else{
                        AlertToast.showAlert(this, getString(R.string.info_login_err));
                    }
                    
                    allow_to_mainpage = true;
                    dismissLoginPop();
                }
            }
            break;

            // All three ids lead to gotoLinkageTab, which checks readiness itself. After the first
            // navigation, repeated events do nothing because of alreadyGoLinkageTab.
            case 2101:
            case 2102:
            case 2123:
                gotoLinkageTab();
                break;

            case 2122:{
                // 联动用户登录失败
                loginErr = true;
                Log.Activity.e("联动用户登录失败! err_no/callback_handle:"+err_no);
                dismissLoginPop();
                TimeOutHandler.removeMessages(0);
                // The generic error is shown only when showLinkageErrMsg returns null or an empty
                // string.
                if(TextUtils.isEmpty(LinkageCommunityUtils.showLinkageErrMsg(this, err_no))){
                    AlertToast.showAlert(this, getString(R.string.info_login_err));
                }
            }
            break;
            
            // Closes the popup and stops the timeout without showing any message.
            case 2132:{
                dismissLoginPop();
                TimeOutHandler.removeMessages(0);
                break;
            }
            default:
                break;
        }
    }
}
