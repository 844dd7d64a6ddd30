/*
 * Collects a smart socket's display name and, for a newly configured device, a confirmed password,
 * then sends the user on to code matching, the label picker or the device control page.
 * getExtraData resolves the device through the user manager, and initDataAndView fills the fields.
 * setButtonEnableListener then ties the cloud-match button to the text of the serial, name and
 * password fields, and checkDevStatus blocks that button behind a countdown until the device
 * reports it is online. Library events reach CallbackHandler, which refreshes the device and
 * updates the match-code list or closes the progress dialog. Most steps read the shared dev,
 * isNewDev, isConnectingServer and isEditInfoComplete fields.
 */
package com.galmevo.airplug;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnezo.clib.AirPlugMatchCodeInfo;
import com.ixnezo.clib.CLib;
import com.ixnezo.clib.CodeMatchState;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.SlaveStatInfo;
import com.ixnezo.clib.UserInfo;
import com.ixnezo.common.UIHelper;
import com.ixnezo.common.UserManager;
import com.ixnezo.devtype.ShareData;
import com.ixnezo.utils.AppStyleManager;
import com.galmevo.wukit.tools.common.CountDownTimer;
import com.ixnezo.utils.DevUtils;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.SystemInfo;
import com.ixnezo.utils.TextInputWatcher;
import com.ixnezo.utils.permission.PermissionManager;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.CustomSlidDialog;
import com.ixnezo.view.EditTextWatcher;
import com.ixnezo.view.dialog.CustomProgressBarDialog;
import com.galmevo.linkage.family.LinkageCommunityUtils;
import com.galmevo.linkage.label.SmartConfigPickLabelActivity;

/**
 * 描述  : 请输入插座的名称
 */
public class SmartSocketEditInfoActivity extends BaseActivity
{
    /**
     * Views bound in initSubView; the edit fields feed checkEditInput and the three text listeners
     * that decide whether btnCloudMatch is enabled.
     */
    private EditText etDevSn;
    private EditText etDevName;
    private EditText etDevPwd;
    private EditText etDevPwdConfirm;
    private Button btnCloudMatch;
    private Button btnOtherWayMatch;
    private Button btnDonotMatch;
    private Button mBtnOk;
    private CodeListAdapter listAdapter;
    private RelativeLayout relInfoPage;
    private LinearLayout lilMatchCodesContainer;
    private ListView listViewMatchCodes;

    /**
     * Handle from the launching intent, or 0 when the extra is absent; refreshDevInfo uses it to
     * find the owning user, and it is passed to the CLib calls and to the next pages.
     */
    private int dev_handle;
    /**
     * Overwritten by dev.sn in initDataAndView, so the intent value only matters until the device
     * is resolved.
     */
    private long dev_sn = 0;
    /**
     * Set by the match-success callback and cleared by the failure callbacks, or once the code
     * list has been redrawn with the new current code.
     */
    private boolean isCodeMatchSuccess = false;
    /**
     * True for a device that was just configured: it shows the password fields, makes back and
     * skip go to the control page and allows the loading popup. onDestroy clears it, and so does
     * checkCurrentScreenType when it switches pages.
     */
    private boolean isNewDev;
    /**
     * When true the name field is locked and prepareToMatchPage does not send a nickname change.
     */
    private boolean isLongChangematch;
    /**
     * Latest verdict of the text listeners; the countdown uses it to re-enable the button when it
     * ends.
     */
    private boolean isEditInfoComplete;
    /**
     * True while the server countdown runs; the text listeners then record completeness but leave
     * the button disabled.
     */
    private boolean isConnectingServer;

    /**
     * Style-picker views, bound only when isSupportSwitchType reports true.
     */
    private TextView txtvHasScreen;
    private TextView txtvNoScreen;
    private ImageView imgvTypeHasScreenIcon;
    private ImageView imgvTypeHasScreenConfirm;
    private ImageView imgvTypeNoScreenIcon;
    private ImageView imgvTypeNoScreenConfirm;

    private boolean isNoScreenStylePage = false;
    /**
     * 0 is the has-screen style and 1 the no-screen style; isNoScreenType checks for 1.
     */
    private byte curPanType;
    /**
     * Found by the same id as relInfoPage; it anchors the loading popup and carries its delayed
     * runnable.
     */
    private View view_bg;
    /**
     * Filled by checkEditInput (nickName also by setDevNicknameText) and read later by
     * prepareToMatchPage and clickNextMatch, so validation must run first.
     */
    private String nickName;
    private String password;
    private String pwdConfirm;

    /**
     * Delay in milliseconds, 10 000, after which TimeOutHandler closes the loading popup.
     */
    private static final int DEF_LOADING_TIME = 10 * 1000;
    /**
     * True for the cloud-match button and false for the other-way button; it is forwarded as the
     * isCloudMatch extra.
     */
    private boolean isObjectCloudMatch;
    private PopupWindow mPopLoading = null;
    /**
     * Set once the popup has been shown, so onResume does not schedule it again for this instance.
     */
    private boolean shownLoading = false;
    /**
     * Kept so onPause can remove the runnable before it fires.
     */
    private Runnable mShowLoadingRunnable = null;

    /**
     * Created on first use in showProgressBar and reused; closed by the match result callbacks.
     */
    private CustomProgressBarDialog cBarDialog;
    /**
     * Created at most once by checkDevStatus and cancelled in onDestroy.
     */
    private CountDownTimer cdTimer;

    /**
     * Grey used for the unselected style row; loaded in onCreate before any style switch.
     */
    private int colorNoFocus;

    /***
     * 获取上一个页面的信息
     */
    private void getExtraData()
    {
        // Missing extras fall back to 0 or false; refreshDevInfo must run here because
        // initDataAndView reads dev.
        Intent intent = getIntent();
        dev_handle = intent.getIntExtra("dev_handle", 0);
        dev_sn = intent.getLongExtra("dev_sn", 0);
        isNewDev = intent.getBooleanExtra("is_new_config_dev", false);
        isLongChangematch = intent.getBooleanExtra("isLongChangematch", false);
        refreshDevInfo();
    }


    /***
     * 切换类型后，对应的状态显示变化
     * curType
     */
    private void setSwitchTypeView(byte curType)
    {
        // Stored first so isNoScreenType and the click handlers see the new type.
        curPanType = curType;
        //默认为隐藏
        int color1 = main_color;
        int color2 = colorNoFocus;
        int visibility1 = View.VISIBLE;
        int visibility2 = View.GONE;

        if (dev != null && dev.airPlug != null)
        {
            //因为根据传入的类型，重新设置与之对应的值。例如点击的是第一个条目，传入的是0，所以调用设置面板的接口，把值设置为0，以便之后在状态页能取到正确值
            int ret = dev.airPlug.AcSetPanelType(curPanType);
            Log.Activity.d("设置面板类型 ret=" + ret);
        }
        //如果是第二种样式，则切换颜色，并显隐
        if (curType == (byte) 1)
        {
            color1 = colorNoFocus;
            color2 = main_color;
            visibility1 = View.GONE;
            visibility2 = View.VISIBLE;
        }
        // Type 0 gives the has-screen row the main color and a visible check while the no-screen
        // row is grey with its check gone; type 1 swaps both.
        txtvHasScreen.setTextColor(color1);
        imgvTypeHasScreenConfirm.setColorFilter(color1);
        imgvTypeHasScreenIcon.setColorFilter(color1);

        txtvNoScreen.setTextColor(color2);
        imgvTypeNoScreenConfirm.setColorFilter(color2);
        imgvTypeNoScreenIcon.setColorFilter(color2);

        imgvTypeHasScreenConfirm.setVisibility(visibility1);
        imgvTypeNoScreenConfirm.setVisibility(visibility2);
    }


    /**
     * Locks the name field for the long-press edit case; otherwise installs watchers that strip
     * typed newlines and hide the keyboard.
     */
    private void initEditInputType()
    {
        //编辑联动长按自定义按钮,禁用输入，不可用
        if (isLongChangematch)
        {
            etDevName.setInputType(InputType.TYPE_NULL);
            etDevName.setEnabled(false);
        }
        else
        {
            // 回车隐藏按键
            etDevName.addTextChangedListener(new TextWatcher()
            {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count)
                {
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after)
                {
                }

                @Override
                public void afterTextChanged(Editable s)
                {
                    // Scans from the end toward the start; after a removal the text is shorter, so
                    // Math.min keeps the index in range. For "ab\n", i=3 removes the newline, then
                    // i=min(2,2)=2 checks 'b' and i=1 checks 'a'. The replace call re-enters this
                    // watcher, which then finds no newline.
                    int len = s.length();
                    int i;
                    for (i = len; i > 0; i = Math.min(i - 1, s.length()))
                    {
                        CharSequence temp = s.subSequence(i - 1, i);
                        String tmp = temp.toString();
                        if (tmp.equals("\n"))
                        {
                            s.replace(i - 1, i, "");
                            hideSoftware();
                        }
                    }
                }
            });

            if (isNewDev)   // 仅新添加的设备才需要初始化设备密码的输入框
            {
                // Same newline-stripping scan as for the name field, applied to the password.
                etDevPwd.addTextChangedListener(new TextWatcher()
                {
                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count)
                    {
                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after)
                    {
                    }

                    @Override
                    public void afterTextChanged(Editable s)
                    {
                        int len = s.length();
                        int i;
                        for (i = len; i > 0; i = Math.min(i - 1, s.length()))
                        {
                            CharSequence temp = s.subSequence(i - 1, i);
                            String tmp = temp.toString();
                            if (tmp.equals("\n"))
                            {
                                s.replace(i - 1, i, "");
                                hideSoftware();
                            }
                        }
                    }
                });
            }

        }
    }

    /**
     * 初始化控件的点击事件等参数
     */
    private void initDataAndView()
    {
        setTitleVisibility(true);
        setTitle(getString(R.string.socket_edit));
        // Only a new device shows the skip button and the password pair.
        if (this.isNewDev)
        {
            btnDonotMatch.setVisibility(View.VISIBLE);
            etDevPwd.setVisibility(View.VISIBLE);
            etDevPwdConfirm.setVisibility(View.VISIBLE);
        }
        else
        {
            btnDonotMatch.setVisibility(View.GONE);
            etDevPwd.setVisibility(View.GONE);
            etDevPwdConfirm.setVisibility(View.GONE);
        }
        if (!dev.isSupportChangePwd())
        {
            //不支持修改密码的设备, 默认为123456
            etDevPwd.setText("123456");
            etDevPwd.setVisibility(View.GONE);
            etDevPwdConfirm.setVisibility(View.GONE);
        }

        // Bails out before any field is filled when there is no socket data or the device is
        // offline.
        if (dev == null || dev.airPlug == null)
        {
            AlertToast.showAlertCenter(this, getString(R.string.error_param));
            Log.CLib.e("SmartSocketEditInfoActivity---> devInfo==null");
            finish();
            return;
        }
        else
        {
            if (!dev.is_online)
            {
                AlertToast.showAlertCenter(this, getString(R.string.sys_dev_offline));
                finish();
                return;
            }
        }
        // Takes the serial from the resolved device rather than the intent.
        dev_sn = dev.sn;
        // The match-code list appears only for an existing device that reports code_infos; the
        // adapter marks current_code_id as selected.
        if (this.isNewDev || dev.airPlug.code_infos == null)
        {
            lilMatchCodesContainer.setVisibility(View.GONE);
        }
        else
        {
            lilMatchCodesContainer.setVisibility(View.VISIBLE);
            this.listAdapter = new CodeListAdapter();
            this.listAdapter.setData(dev.airPlug.code_infos, dev.airPlug.current_code_id);
            this.listViewMatchCodes.setAdapter(listAdapter);
        }

        setDevNicknameText(this.dev);
        setDevSnText(dev_sn);
        // A new device starts with an empty password so the user must choose one, unless the
        // password cannot be changed; an existing device gets "123456" as filler for the hidden
        // field.
        if (this.isNewDev)
        {
            this.etDevPwd.setText("");
            if (!dev.isSupportChangePwd())
            {
                this.etDevPwd.setText("123456");
            }
        }
        else
        {
            this.etDevPwd.setText("123456");
        }

        // The name limit comes from the library for this device handle and is handed to
        // EditTextWatcher.
        int maxLen = CLib.ClGetMaxNameLen(this.dev.handle, 0);
        this.etDevName.addTextChangedListener(new EditTextWatcher(maxLen));
        // The serial is display only.
        this.etDevSn.setInputType(InputType.TYPE_NULL);
        this.etDevSn.setEnabled(false);
        initEditInputType();
        setPageHideSoftWare();
    }


    /**
     * Parses the number typed in the test field and opens the same confirmation dialog a list row
     * uses; an empty field only shows a toast.
     */
    public void testId(View view)
    {
        EditText editId = (EditText) findViewById(R.id.edit_test);
        String idStr = editId.getEditableText().toString();
        if (TextUtils.isEmpty(idStr))
        {
            AlertToast.showAlert(getApplicationContext(), "id没有输入");
            return;
        }
        int id = Integer.valueOf(idStr);
        this.showSwitchMatchCodeDialog(id);
    }

    /**
     * Views of one match-code row; the holder is stored as the row's tag so getView can reuse it
     * with a recycled row.
     */
    private class CodeListHolder
    {
        public View bar;
        public TextView txtvTitle;
        public TextView txtvModeDesc;
        public ImageView imgvSelected;

        public CodeListHolder(LayoutInflater inflater)
        {
            this.bar = inflater.inflate(R.layout.liststyle_match_codes, null);
            this.txtvTitle = (TextView) bar.findViewById(R.id.txtv_title);
            this.txtvModeDesc = (TextView) bar.findViewById(R.id.txtv_desc);
            this.imgvSelected = (ImageView) bar.findViewById(R.id.imgv_selected);
            this.txtvModeDesc.setTextColor(main_color);
            this.imgvSelected.setColorFilter(main_color);
            this.bar.setTag(this);
        }

        /**
         * Title is the code label followed by c_id; a null info leaves the row's previous text.
         */
        public void setView(AirPlugMatchCodeInfo info)
        {
            if (info != null)
            {
                StringBuffer buffer = new StringBuffer();
                buffer.append(getString(R.string.code_info_id)).append(info.c_id);
                this.txtvTitle.setText(buffer);
                this.txtvModeDesc.setText(info.getCodeInfoString(getBaseContext()));
            }
        }
    }

    /**
     * getCount reads infos.length, so setData must run before the adapter is attached, as
     * initDataAndView does.
     */
    private class CodeListAdapter extends BaseAdapter
    {
        private AirPlugMatchCodeInfo[] infos;
        private LayoutInflater inflater;
        private int curId;

        public CodeListAdapter()
        {
            this.inflater = getLayoutInflater();
        }

        private void addListItemListener(final CodeListHolder holder, final int position)
        {
            // Rebound on every getView so a recycled row points at its current position; tapping
            // the code already in use does nothing.
            holder.bar.setOnClickListener(new View.OnClickListener()
            {

                @Override
                public void onClick(View v)
                {
                    int c_id = infos[position].c_id;
                    if (curId != c_id)
                    {
                        showSwitchMatchCodeDialog(c_id);
                    }
                }
            });
        }

        @Override
        public int getCount()
        {
            return infos.length;
        }

        public int getCurrentCodeId()
        {
            return curId;
        }

        @Override
        public Object getItem(int position)
        {
            return infos[position];
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            CodeListHolder holder;
            if (convertView == null)
            {
                holder = new CodeListHolder(this.inflater);
            }
            else
            {
                holder = (CodeListHolder) convertView.getTag();
            }
            // Only the row whose c_id equals curId shows the check; INVISIBLE keeps the row width
            // stable.
            if (this.infos[position].c_id == this.curId)
            {
                holder.imgvSelected.setVisibility(View.VISIBLE);
            }
            else
            {
                holder.imgvSelected.setVisibility(View.INVISIBLE);
            }

            holder.setView(this.infos[position]);
            addListItemListener(holder, position);
            return holder.bar;
        }

        /**
         * The caller must call notifyDataSetChanged afterward, as the state callback does.
         */
        public void setData(AirPlugMatchCodeInfo[] infos, int curId)
        {
            this.infos = infos;
            this.curId = curId;
        }
    }

    /**
     * 根据设备是否支持修改密码，显示或隐藏密码输入框
     */
    private void checkSupportPwd()
    {
        // With no device the fields keep their current visibility.
        if (dev != null)
        {
            if (dev.isSupportChangePwd())
            {
                etDevPwd.setVisibility(View.VISIBLE);
                etDevPwdConfirm.setVisibility(View.VISIBLE);
            }
            else
            {
                etDevPwd.setVisibility(View.GONE);
                etDevPwdConfirm.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 检查是否支持第二种样式
     */
    private void checkCurrentScreenType()
    {
        // The runnable reposts itself every 500 ms while isNewDev is true; once isNewDev is false
        // (set here or in onDestroy) the next run does nothing and polling stops.
        int delayTime = 500;
        myHandler.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                if (isNewDev)
                {
                    //刷新最新的dev信息
                    refreshDevInfo();
                    //非第二种样式时， 检测是否支持切换样式
                    if (!isNoScreenStylePage && isSupportSwitchType() && isPageVisible)
                    {
                        startSelfActivity();
                        isNewDev = false;
                    }
                    else
                    {
                        //延迟500毫秒再次轮训判断
                        myHandler.postDelayed(this, 500);
                    }
                }
            }
        }, delayTime);
    }


    /**
     * 检测设备是否有切换样式
     */
    private boolean isSupportSwitchType()
    {
        // onCreate and initSubView both consult this, so the chosen layout and the bound style
        // views stay consistent.
        return false;
    }

    /***
     * 检测设备类型是否为无屏类型
     * @return
     */
    private boolean isNoScreenType()
    {
        //当接口设备信息不为空，且支持多样式的设备当前是处于第二种无屏样式页面
        if (dev != null && dev.airPlug != null && dev.airPlug.is_support_switch_pan == true && curPanType == (byte) 1)
        {
            // True only when the device supports switching panels and the no-screen style is
            // chosen; the begin-match click and the button label use it to route to the control
            // page instead of matching.
            return true;
        }
        return false;
    }

    /**
     * 点击页面空白处隐藏软键盘
     */
    private void setPageHideSoftWare()
    {

        // ACTION_DOWN hides the keyboard and is consumed; other actions go to performClick and are
        // not consumed.
        relInfoPage.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                //点击完成后，系统调用performClick修改相关
                if (MotionEvent.ACTION_DOWN == event.getAction())
                {
                    hideSoftware();
                    return true;
                }
                v.performClick();
                return false;
            }
        });

    }


    /**
     * 刷新设备信息
     */
    private void refreshDevInfo()
    {
        // Looks the device up again by dev_handle, attaches fresh LAN info to the master device
        // and adopts it; if the user is gone, the previous dev stays.
        UserInfo userInfo = UserManager.sharedUserManager().findUserByHandle(dev_handle);
        if (userInfo != null)
        {
            DevInfo masterDeviceInfo = userInfo.getMasterDeviceInfo();
            if (masterDeviceInfo != null)
            {
                // la_info is what onResume checks to decide whether to show the loading popup.
                masterDeviceInfo.la_info = DevUtils.getLanDevInfo(masterDeviceInfo.sn);
                Log.Activity.d("dev.sn:" + masterDeviceInfo.sn);
                if (masterDeviceInfo.la_info != null)
                {
                    Log.Activity.d("dev.la_info.is_valid:" + masterDeviceInfo.la_info.is_valid);
                    Log.Activity.d("dev.la_info.is_la_new:" + masterDeviceInfo.la_info.is_la_new);
                }
                else
                {
                    Log.Activity.w("dev.la_info null");
                }
                if (masterDeviceInfo.com_udp_info != null)
                {
                    Log.Activity.d("dev.com_udp_info.has_recv_flag_pkt:" + masterDeviceInfo.com_udp_info.has_recv_flag_pkt);
                    Log.Activity.d("dev.com_udp_info.is_support_la:" + masterDeviceInfo.com_udp_info.is_support_la);
                }
                else
                {
                    Log.Activity.w("dev.com_udp_info null");
                }
                dev = masterDeviceInfo;
            }
        }

        // 已经没有指定的设备了, 那么可以使用空设备对象模拟一下
        if (dev == null)
        {
            // Keeps dev non-null so later field reads get an empty device instead of a null.
            dev = new DevInfo();
        }
    }

    /**
     * 显示设备昵称，没有昵称时使用默认名称
     */
    private void setDevNicknameText(DevInfo info)
    {
        // Falls back to the default socket name when the nickname is null or empty, and seeds
        // nickName with whichever is shown.
        nickName = getString(R.string.smart_socket_default_name);
        if (info != null && info.nickname != null && !info.nickname.equals(""))
        {
            nickName = info.nickname;
        }
        etDevName.setText(nickName);
    }

    /**
     * 显示格式化后的设备序列号
     */
    private void setDevSnText(long sn)
    {
        String snStr = MyUtils.formatSnShow(sn);
        // A null or empty formatted serial is shown as "unknown device".
        String showStr = (snStr == null || snStr.equals("")) ? "unknown device" : snStr;
        etDevSn.setText(showStr);
    }

    /**
     * Current device, replaced on each refreshDevInfo; after getExtraData it is never null.
     */
    private DevInfo dev = null;

    @Override
    protected void CallbackHandler(int what, int arg1, int arg2)
    {
        // The base class handles the event first.
        super.CallbackHandler(what, arg1, arg2);
        switch (what)
        {
            // Match-code switch succeeded: close the progress bar opened by matchCodeChange; the
            // list itself is redrawn later by the state callback.
            case 1213:
                isCodeMatchSuccess = true;
                // 关闭等待框, 提示匹配成功
                refreshDevInfo();
                dissmissProgressBar();
                AlertToast.showAlertCenter(getBaseContext(), getString(R.string.match_success_title));
                break;
            // These three codes share one path: the library's match state is read and
            // SmartSocketMatchActivity turns it into a message.
            case 1257:
            case 1258:
            case 1259:
                isCodeMatchSuccess = false;
                CodeMatchState state = CLib.ClGetCodeMatchState(dev_handle);
                dissmissProgressBar();
                SmartSocketMatchActivity.showMatchErrorMsg(this.getBaseContext(), state);
                break;
            // Device state refresh. A new device re-evaluates its password fields and firmware
            // version; after a successful code switch the list is redrawn once current_code_id
            // differs from the adapter's, and only then is the flag cleared, so later refreshes
            // retry until the new id arrives.
            case 4:
                refreshDevInfo();
                if (isNewDev)
                {
                    checkSupportPwd();
                    //是否需要升级
                    checkDevVersionValid();
                }
                // 匹配成功后刷新匹配码列表
                if (!isNewDev && isCodeMatchSuccess)
                {
                    if (dev != null && dev.airPlug != null && dev.airPlug.code_infos != null)
                    {
                        if (this.listAdapter != null && dev.airPlug.current_code_id != this.listAdapter.getCurrentCodeId())
                        {
                            listAdapter.setData(dev.airPlug.code_infos, dev.airPlug.current_code_id);
                            listAdapter.notifyDataSetChanged();
                            isCodeMatchSuccess = false;
                        }
                    }
                }
                break;
        }
    }

    /**
     * 检测是否是新入网类型的,给出设备版本太低的提示
     */
    private boolean checkDevVersionValid()
    {
        // Acts only once dev_ver_is_valid is set: the loading timeout and popup are no longer
        // needed. A too-low version hides the matching controls and leaves only the OK button,
        // which leads to clickNextMatch.
        boolean result = false;
        if (dev != null && dev.dev_ver_is_valid)
        {
            TimeOutHandler.removeMessages(0);
            dismissLoadingPop();
            if (dev.dev_ver_is_too_low)
            {
                setTitle(getString(R.string.e_plug_info_title));
                //隐藏编辑信息
                mBtnOk.setVisibility(View.VISIBLE);
                lilMatchCodesContainer.setVisibility(View.GONE);
                listViewMatchCodes.setVisibility(View.GONE);
                btnCloudMatch.setVisibility(View.GONE);
                btnOtherWayMatch.setVisibility(View.GONE);
                btnDonotMatch.setVisibility(View.GONE);
            }
            else
            {
                setTitle(getString(R.string.socket_edit));
            }
            result = true;
        }
        return result;
    }

    /**
     * White oval with a 1 dp border; density turns dp into pixels, so density 3.0 gives a 3 px
     * stroke.
     */
    private GradientDrawable getGradientDrawable(int mainColor)
    {
        GradientDrawable gd = new GradientDrawable();
        //设置形状(圆形)
        gd.setShape(GradientDrawable.OVAL);
        //设置边框的粗细和颜色
        gd.setStroke((int) (1 * SystemInfo.getInstance().density), mainColor);
        //设置颜色
        gd.setColor(Color.WHITE);
        return gd;
    }


    private boolean gotoChoiseLabel(String classname)
    {
        // Opens the label picker only when hasNodefLabels reports true, passing the class name
        // (the match page, or null from clickNextMatch); a true result tells callers to skip their
        // own navigation.
        if (dev != null && LinkageCommunityUtils.hasNodefLabels())
        {
            Intent intent = new Intent(this, SmartConfigPickLabelActivity.class);
            Bundle bundle = new Bundle();
            bundle.putInt("handle", mHandle);
            bundle.putBoolean("isCloudMatch", isObjectCloudMatch);
            bundle.putInt("dev_handle", dev_handle);
            bundle.putBoolean("is_new_config_dev", isNewDev);
            bundle.putString("class_name",classname);
            intent.putExtras(bundle);
            startActivity(intent);
            return true;

        }
        return false;
    }

    private void switchToNoScreenPage()
    {
        // New devices only: key info is refreshed on the socket before its control page opens with
        // dev_handle.
        if (this.isNewDev)
        {
            if (dev != null && dev.airPlug != null)
            {
                // 刷新学习数据
                dev.airPlug.AcRefreshKeyInfo();
            }
            Bundle bundle = new Bundle();
            bundle.putInt("handle", dev_handle);
            bundle.putBoolean("isNewDev", this.isNewDev);
            UIHelper.showAirPlugControlPage(this, bundle);
        }
    }

    private void gotoMatchPage()
    {
        // The match page opens only when PermissionManager.checkPermission(809) passes; the extras
        // give the match mode, handle and new-device flag.
        if (PermissionManager.checkPermission(809))
        {
            Intent intent = new Intent(this, SmartSocketMatchActivity.class);
            Bundle bundle = new Bundle();
            bundle.putBoolean("isCloudMatch", isObjectCloudMatch);
            bundle.putInt("dev_handle", dev_handle);
            bundle.putBoolean("is_new_config_dev", isNewDev);
            intent.putExtras(bundle);
            startActivity(intent);
        }
    }

    private void swiToAirPlugTab()
    {
        // Nothing happens for a device whose version is too low. Otherwise the no-screen style
        // goes to its own page, and any other style gets the control page chosen by sub_type and
        // ext_type, keyed by dev.handle.
        if (!dev.isDevVersionLow())
        {
            if (isNoScreenType())
            {
                switchToNoScreenPage();
            }
            else
            {
                Bundle bundle = new Bundle();
                bundle.putInt("handle", dev.handle);
                ShareData.getDevTypeCallback().gotoControlPage(dev.sub_type, dev.ext_type,
                        SmartSocketEditInfoActivity.this, bundle);
            }
        }
    }

    private void prepareToMatchPage()
    {
        // Relies on nickName and password having been set by checkEditInput. For a new device the
        // nickname and password changes are sent and the user info saved before the label picker
        // is tried; the match page opens only if the picker does not.
        if (!isLongChangematch)
        {
            CLib.ClUserModifyNickname(dev_handle, nickName);
        }
        if (isNewDev)
        {
            // 修改设备的密码
            if (dev != null)
            {
                if (dev.isSupportChangePwd())
                {
                    CLib.ClUserModifyPassword(dev_handle, password);
                }

            }
            UserManager.sharedUserManager().saveAllUserInfo(SmartSocketEditInfoActivity.this);
            if (gotoChoiseLabel(SmartSocketMatchActivity.class.getName()))
            {
                return;
            }
        }
        gotoMatchPage();
    }

    @Override
    public boolean onBackPressIntercept()
    {
        // 如果是新添加的设备, 即使按返回键, 也要切到设备控制界面
        if (this.isNewDev)
        {
            swiToAirPlugTab();
        }
        // The base class still decides how back is finally handled.
        return super.onBackPressIntercept();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // Order matters: extras and dev come first, initDataAndView fills the fields before
        // setButtonEnableListener reads their text into the button tags, and checkDevStatus runs
        // last so its countdown starts from the disabled button.
        super.onCreate(savedInstanceState);
        this.getExtraData();
        colorNoFocus = getResources().getColor(R.color.statu_pressed_deep);
        //加入对样式互斥的判断
        if (isSupportSwitchType())
        {
            isNoScreenStylePage = true;
            setContentView(R.layout.smart_socket_edit_info_entry_new);
        }
        else
        {
            //仅一种样式时，轮询检测是否支持切换样式
            checkCurrentScreenType();
            setContentView(R.layout.smart_socket_edit_info_entry);
        }

        //设置编辑和按钮的样式
        AppStyleManager.setBtnClickSelectorStyle(this, btnCloudMatch, btnDonotMatch, btnOtherWayMatch, mBtnOk);
        AppStyleManager.setEditTextStyle(this, etDevName, etDevSn, etDevPwd, etDevPwdConfirm);
        this.initDataAndView();
        setButtonEnableListener();
        //检查设备连接服务器的状态
        checkDevStatus();
    }

    @Override
    protected void onDestroy()
    {
        // Cancelling stops ticks from touching views after destruction; clearing isNewDev ends the
        // checkCurrentScreenType polling.
        super.onDestroy();
        if (cdTimer != null)
        {
            cdTimer.cancel();
        }
        isNewDev = false;
    }


    /*
     * 隐藏软键盘
     */
    private void hideSoftware()
    {

        // Does nothing when no view has focus or the input service is unavailable.
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null && imm != null)
        {
            imm.hideSoftInputFromWindow(SmartSocketEditInfoActivity.this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }


    /**
     * 离开页面时关闭加载弹窗并取消超时消息
     */
    @Override
    protected void onPause()
    {
        super.onPause();
        dismissLoadingPop();
        TimeOutHandler.removeMessages(0);
        // Also drops the pending show runnable so the popup cannot appear after leaving;
        // shownLoading stays false then, so the next resume schedules it again.
        view_bg.removeCallbacks(mShowLoadingRunnable);
    }


    @Override
    protected void onResume()
    {
        super.onResume();
        // Only for a new device whose LAN info exists but is not yet valid. The popup appears
        // after 1 s if linkage is supported, and TimeOutHandler closes it 10 s later unless
        // checkDevVersionValid does so first.
        if (this.isNewDev && (shownLoading == false) && dev != null && (dev.la_info != null && dev.la_info.is_valid == false))
        {
            view_bg.postDelayed(mShowLoadingRunnable = new Runnable()
            {

                @Override
                public void run()
                {
                    if (ConfigUtils.is_support_linkage)
                    {
                        showLoadingPop();
                        shownLoading = true;
                        TimeOutHandler.sendEmptyMessageDelayed(0, DEF_LOADING_TIME);
                    }
                }
            }, 1000);
        }
    }

    @Override
    public void finish()
    {
        super.finish();
    }

    @Override
    public boolean onTouchEvent(MotionEvent paramMotionEvent)
    {
        //点击空白处隐藏软键盘
        if (MotionEvent.ACTION_DOWN == paramMotionEvent.getAction())
        {
            hideSoftware();

        }
        return super.onTouchEvent(paramMotionEvent);
    }

    /**
     * 判断联网状态
     */
    private boolean isConnectServer()
    {
        // Online means the slave stat info exists with a non-zero onlinetime; no info counts as
        // offline.
        SlaveStatInfo statinfo = CLib.clLookupSlaveStatInfo(dev_handle);
        if (statinfo == null)
        {
            return false;
        }
        else
        {
            if (statinfo.onlinetime != 0)
            {
                return true;
            }
            else
            {
                return false;
            }
        }
    }


    /**
     * Ten seconds with one-second ticks, so the label counts down from about 9 to 0.
     */
    private final long COUNTDOWN_TIME = 10000;

    /**
     * 检测设备连接服务器状态
     */
    private void checkDevStatus()
    {
        // Only a new device that is not yet online is held back: the button is disabled,
        // isConnectingServer blocks the text listeners from enabling it, and the timer is created
        // once.
        if (isNewDev && !isConnectServer())
        {
            btnCloudMatch.setEnabled(false);
            isConnectingServer = true;
            if (cdTimer == null)
            {
                //开始倒计时和形态的切换
                cdTimer = new CountDownTimer(COUNTDOWN_TIME, 1000)
                {
                    @Override
                    public void onFinish()
                    {
                        //网络状态不佳
                        setOriginalState();
                        AlertToast.showAlertCenter(SmartSocketEditInfoActivity.this, getString(R.string.v3_edit_page_poor_connect));
                    }

                    @Override
                    public void onTick(long millisUntilFinished)
                    {
                        //剩余秒数
                        String time = String.format(getString(R.string.edit_connect_server),
                                String.valueOf((millisUntilFinished) / 1000));
                        //设置按钮提示
                        btnCloudMatch.setText(time);
                        if (isConnectServer())
                        {
                            //恢复形态
                            setOriginalState();
                            //主动去取消时间
                            cdTimer.cancel();
                        }
                    }

                    /**
                     * 时间到了，或者链接成功后，恢复原形态
                     */
                    public void setOriginalState()
                    {
                        //恢复形态
                        isConnectingServer = false;
                        // Restores editing, then the button state recorded by the text listeners,
                        // then the default label.
                        setNicknameAndPwdInputType(true);
                        btnCloudMatch.setEnabled(isEditInfoComplete);
                        //连接过程中，还原按钮文字默认显示
                        setCloudMatchBtnTxt();

                    }
                };
                //开始倒计时
                cdTimer.start();
                // 连接服务器时, 不能编辑昵称
                setNicknameAndPwdInputType(false);
            }
        }
    }


    //根据输入框的内容控制云解析按钮是否可用
    private void setButtonEnableListener()
    {
        // tag1:密码文本监听器；tag2:SN序列号文本监听器；tag3:设备名称文本监听器；用于点击事件监听按钮状态改变
        this.btnCloudMatch.setTag(R.string.tag_id1, !TextUtils.isEmpty(etDevPwd.getText()));
        // Each tag starts from its field's current text and the button starts disabled, so it is
        // enabled once a watched field reports a change and every needed field is non-empty.
        this.btnCloudMatch.setTag(R.string.tag_id2, !TextUtils.isEmpty(etDevSn.getText()));
        // tag_id1 tracks the password, tag_id2 the serial and tag_id3 the name. Each listener
        // combines its own field's emptiness with the other two tags, then stores its own tag.
        this.btnCloudMatch.setTag(R.string.tag_id3, !TextUtils.isEmpty(etDevName.getText()));
        this.btnCloudMatch.setEnabled(false);
        TextInputWatcher.TextListener pwdListener = new TextInputWatcher.TextListener()
        {

            @Override
            public void txtChangeListener(boolean isEmpty)
            {
                // The password listener always requires both the serial and the name; when the
                // password cannot be changed the field holds "123456", so it stays non-empty.
                boolean tag2 = (Boolean) btnCloudMatch.getTag(R.string.tag_id2);
                boolean tag3 = (Boolean) btnCloudMatch.getTag(R.string.tag_id3);
                if (!isEmpty && tag2 && tag3)
                {
                    // Completeness is recorded even during the countdown so setOriginalState can
                    // apply it later.
                    isEditInfoComplete = true;
                    if (!isConnectingServer)
                    {
                        btnCloudMatch.setEnabled(true);
                    }
                }
                else
                {
                    isEditInfoComplete = false;
                    btnCloudMatch.setEnabled(false);
                }
                btnCloudMatch.setTag(R.string.tag_id1, !isEmpty);
            }

        };
        //当SN序列号输入内容及密码设置输入框里面有内容时，按钮变亮
        TextInputWatcher.TextListener snListener = new TextInputWatcher.TextListener()
        {
            @Override
            public void txtChangeListener(boolean isEmpty)
            {
                boolean tag1 = (Boolean) btnCloudMatch.getTag(R.string.tag_id1);
                boolean tag3 = (Boolean) btnCloudMatch.getTag(R.string.tag_id3);
                if (!isEmpty && tag1 && tag3)
                {
                    isEditInfoComplete = true;
                    if (!isConnectingServer)
                    {
                        btnCloudMatch.setEnabled(true);
                    }
                }
                else
                {
                    isEditInfoComplete = false;
                    btnCloudMatch.setEnabled(false);
                }
                btnCloudMatch.setTag(R.string.tag_id2, !isEmpty);
            }
        };

        //当设备昵称和密码设置输入框里面有内容时，按钮变亮
        TextInputWatcher.TextListener nameListener = new TextInputWatcher.TextListener()
        {
            @Override
            public void txtChangeListener(boolean isEmpty)
            {
                // The password tag is ignored for devices that cannot change their password.
                boolean allTagVaild = true;
                boolean tag1 = (Boolean) btnCloudMatch.getTag(R.string.tag_id1);
                boolean tag2 = (Boolean) btnCloudMatch.getTag(R.string.tag_id2);
                if (!isEmpty && tag2)
                {
                    // 仅设备支持修改密码时才检查tag1
                    allTagVaild = dev.isSupportChangePwd() ? tag1 : true;
                    if (allTagVaild)
                    {
                        isEditInfoComplete = true;
                        if (!isConnectingServer)
                        {
                            btnCloudMatch.setEnabled(true);
                        }
                    }
                }
                else
                {
                    isEditInfoComplete = false;
                    btnCloudMatch.setEnabled(false);
                }
                btnCloudMatch.setTag(R.string.tag_id3, !isEmpty);
            }
        };
        // Registered after the initial texts are set, so those texts do not fire the listeners and
        // are covered by the seeded tags instead.
        etDevSn.addTextChangedListener(new TextInputWatcher(etDevSn).setTextInputListener(snListener));
        etDevName.addTextChangedListener(new TextInputWatcher(etDevName).setTextInputListener(nameListener));
        etDevPwd.addTextChangedListener(new TextInputWatcher(etDevPwd).setTextInputListener(pwdListener));

    }


    //设置按钮的文本
    private void setCloudMatchBtnTxt()
    {
        // The no-screen style relabels the button as a shortcut to the control page; otherwise it
        // reads cloud analysis.
        if (isNoScreenType())
        {
            btnCloudMatch.setText(getString(R.string.airplug_learn_key_to_control_page));
        }
        else
        {//"云解析"
            btnCloudMatch.setText(R.string.cloud_analysis);
        }
    }


    @Override
    protected void initSubView()
    {
        super.initSubView();
        // view_bg and relInfoPage are the same root view.
        view_bg = findViewById(R.id.rl_smart_socket_info_entry);
        lilMatchCodesContainer = (LinearLayout) findViewById(R.id.lil_code_match_container);
        listViewMatchCodes = (ListView) findViewById(R.id.list_match_code);
        etDevSn = (EditText) findViewById(R.id.edit_socket_sn);
        etDevName = (EditText) findViewById(R.id.edit_socket_name);
        etDevPwd = (EditText) findViewById(R.id.edit_socket_pwd);
        etDevPwdConfirm = (EditText) findViewById(R.id.edit_socket_pwd_confirm);
        relInfoPage = (RelativeLayout) findViewById(R.id.rl_smart_socket_info_entry);

        btnCloudMatch = (Button) findViewById(R.id.btn_begin_match);
        btnOtherWayMatch = (Button) findViewById(R.id.btn_otherway_match);
        btnDonotMatch = (Button) findViewById(R.id.btn_pass_and_next_match);
        mBtnOk = (Button) findViewById(R.id.btn_linkage_ok);

        // Clicks on these views arrive in baseViewOnClickListerCallBack.
        setSubViewOnClickListener(btnCloudMatch);
        setSubViewOnClickListener(btnOtherWayMatch);
        setSubViewOnClickListener(btnDonotMatch);
        setSubViewOnClickListener(mBtnOk);

        if (isSupportSwitchType())
        {
            txtvHasScreen = (TextView) findViewById(R.id.txtv_has_screen_type);
            txtvNoScreen = (TextView) findViewById(R.id.txtv_no_screen_type);
            imgvTypeHasScreenIcon = (ImageView) findViewById(R.id.img_type1_icon);
            imgvTypeHasScreenConfirm = (ImageView) findViewById(R.id.img_type1_confirm);
            imgvTypeNoScreenIcon = (ImageView) findViewById(R.id.img_type2_icon);
            imgvTypeNoScreenConfirm = (ImageView) findViewById(R.id.img_type2_confirm);
            //绑定切换点击事件
            setSubViewOnClickListener(findViewById(R.id.rel_type_has_screen_type));
            setSubViewOnClickListener(findViewById(R.id.rel_type_no_screen_type));

            // Starts with the has-screen style, which also tells the socket to use panel type 0
            // when its data is available.
            curPanType = (byte) 0;
            setSwitchTypeView(curPanType);
            // 设置颜色
            imgvTypeHasScreenConfirm.setColorFilter(main_color);
            imgvTypeNoScreenConfirm.setColorFilter(main_color);
            imgvTypeHasScreenConfirm.setBackgroundDrawable(getGradientDrawable(main_color));
            imgvTypeNoScreenConfirm.setBackgroundDrawable(getGradientDrawable(main_color));
        }
        setCloudMatchBtnTxt();

        if (!dev.isSupportChangePwd())
        {
            //不支持修改密码的设备, 默认为123456
            etDevPwd.setText("123456");
            etDevPwd.setVisibility(View.GONE);
            etDevPwdConfirm.setVisibility(View.GONE);
        }
        // Inputs start editable; checkDevStatus may lock them afterward.
        setNicknameAndPwdInputType(true);
    }


    @Override
    protected void baseViewOnClickListerCallBack(View v)
    {
        super.baseViewOnClickListerCallBack(v);
        //更新设备信息
        refreshDevInfo();
        int id = v.getId();
        if (id == R.id.btn_begin_match)
        {
            // In the no-screen style this button opens the control page and closes this one
            // instead of matching.
            if (isNoScreenType())
            {
                switchToNoScreenPage();
                finish();
            }
            else
            {
                clickBeginMatch();
            }
        }
        else if (id == R.id.btn_otherway_match)
        {
            clickOtherWayMatch();
        }
        else if (id == R.id.btn_pass_and_next_match)
        {
            clickNextMatch();
        }
        else if (id == R.id.rel_type_has_screen_type)
        {
            // Re-selecting the current style is ignored; during the countdown the label shows the
            // timer, so it is left alone.
            if (curPanType != (byte) 0)
            {
                setSwitchTypeView((byte) 0);
                //非连接过程中，设置按钮文本为默认文本
                if (!isConnectingServer)
                {
                    setCloudMatchBtnTxt();
                }
            }
        }
        else if (id == R.id.rel_type_no_screen_type)
        {
            if (curPanType != (byte) 1)
            {
                setSwitchTypeView((byte) 1);
                if (!isConnectingServer)
                {
                    setCloudMatchBtnTxt();
                }
            }
        }
        else if (id == R.id.btn_linkage_ok)
        {
            clickNextMatch();
        }
    }

    /**
     * 设置编辑框输入方式
     *
     * @param isNormal true:普通文本输入(1); false:禁止输入(0);
     */
    private void setNicknameAndPwdInputType(boolean isNormal)
    {
        // TYPE_NULL stops the keyboard from editing these fields while the server countdown runs.
        int inputType = isNormal ? InputType.TYPE_CLASS_TEXT : InputType.TYPE_NULL;
        etDevName.setInputType(inputType);
        etDevPwd.setInputType(inputType);
    }


    //显示开始匹配的同时把点击事件传过去
    public void clickBeginMatch()
    {
        // True selects cloud matching, which is forwarded to the match page.
        startPageToMatch(true);
    }

    public void clickOtherWayMatch()
    {
        // False selects the non-cloud matching mode.
        startPageToMatch(false);
    }

    public void clickNextMatch()
    {
        // The label picker is tried first; for a new device only after the input is valid. When
        // it opens, this page neither switches to the control page nor finishes.
        boolean isGoto = !this.isNewDev && gotoChoiseLabel(null);
        if (this.isNewDev)
        {
            if (!checkEditInput())
            {
                return;
            }
            isGoto = gotoChoiseLabel(null);
            if (!isGoto)
                swiToAirPlugTab();
            // The nickname, password and saved user info are sent even after navigation has
            // started.
            CLib.ClUserModifyNickname(dev_handle, this.nickName);
            // 修改设备的密码
            if (dev != null)
            {
                if (dev.isSupportChangePwd())
                    CLib.ClUserModifyPassword(dev_handle, this.password);
            }
            UserManager.sharedUserManager().saveAllUserInfo(SmartSocketEditInfoActivity.this);
        }

        if (!isGoto)
            finish();
    }

    private void startPageToMatch(boolean isObjectCloudMatch)
    {
        // Stored first because gotoChoiseLabel and gotoMatchPage read it later, possibly after the
        // confirmation dialog.
        this.isObjectCloudMatch = isObjectCloudMatch;
        hideSoftware();
        if (checkEditInput())
        {
            // A new device still using the default password and able to change it gets a
            // confirmation; prepareToMatchPage then runs only from that dialog.
            if (this.isNewDev && PWD_DEF.equals(password) && dev.isSupportChangePwd())
            {
                //如果是弹窗点击，不处理点击事件，等待弹窗响应
                showDefaultPwdConfirDialog();
            }
            else
            {
                prepareToMatchPage();
            }
        }
    }

    /***
     * 检查输入的昵称和密码是否有效
     * @return
     */
    private boolean checkEditInput()
    {
        // Besides validating, this stores nickName, password and pwdConfirm for later steps. The
        // name must be non-empty. For a new device that can change its password, both fields must
        // be non-empty and equal: "abc" and "abd" fail with the mismatch toast. A device that
        // cannot change it always gets "123456".
        String name = etDevName.getText().toString();
        //检测输入之后
        if (name == null || name.equals(""))
        {
            AlertToast.showAlertCenter(this, getString(R.string.sys_settings_nickname_desp));
            return false;
        }
        else
        {
            nickName = name;
        }
        if (isNewDev)
        {
            password = etDevPwd.getText().toString();
            pwdConfirm = etDevPwdConfirm.getText().toString();
            if (!dev.isSupportChangePwd())
            {
                password = "123456";
            }
            if (dev.isSupportChangePwd())
            {
                if (password == null || password.equals(""))
                {
                    AlertToast.showAlertCenter(this, getString(R.string.smart_sorket_default_pwd));
                    return false;
                }
                else if (TextUtils.isEmpty(pwdConfirm))
                {
                    AlertToast.showAlertCenter(this, getString(R.string.layout_change_confirmpwd));
                    return false;
                }
                else if (!pwdConfirm.equals(password))
                {
                    AlertToast.showAlertCenter(this, getString(R.string.info_changepwd_notsame));
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Handles the delayed message 0 posted from onResume; checkDevVersionValid and onPause remove
     * it when it is no longer needed.
     */
    private Handler TimeOutHandler = new Handler(new Handler.Callback()
    {

        @Override
        public boolean handleMessage(Message msg)
        {
            // The device is re-read before the password fields are re-evaluated.
            refreshDevInfo();
            if (isNewDev)
            {
                checkSupportPwd();
                dismissLoadingPop();
            }

            return true;
        }
    });

    /**
     * 关闭加载弹窗
     */
    private void dismissLoadingPop()
    {
        // After a successful dismiss the popup is dropped so showLoadingPop builds a new one; if
        // dismiss throws, it is logged and the old popup is kept.
        if (mPopLoading != null && mPopLoading.isShowing())
        {
            try
            {
                mPopLoading.dismiss();
                mPopLoading = null;
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    private void dissmissProgressBar()
    {
        if (cBarDialog != null)
        {
            cBarDialog.dismiss();
        }
    }

    private void showProgressBar()
    {

        // Touching outside does not close it; only the match result callbacks do.
        if (cBarDialog == null)
        {
            cBarDialog = new CustomProgressBarDialog(this);
            cBarDialog.setCanceledOnTouchOutside(false);
        }
        cBarDialog.show();
    }

    public void showSwitchMatchCodeDialog(final int code_id)
    {
        // Confirming dismisses the dialog, then switches the code only if
        // PermissionManager.checkPermission(809) passes.
        final CustomSlidDialog msgDialog = CustomSlidDialog.msgDialog(this);
        msgDialog.setTitle(null);
        //确认是否切换匹配码
        msgDialog.setMsg(getString(R.string.confirm_change_code));
        msgDialog.setPositiveButton(getString(R.string.common_ok), new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                msgDialog.dismiss();
                if (PermissionManager.checkPermission(809))
                {
                    matchCodeChange(code_id);
                }

            }
        });

        msgDialog.setNegativeButton(getString(R.string.common_cancle), new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                msgDialog.dismiss();
            }
        });
        msgDialog.show();
    }

    private void matchCodeChange(int code_id)
    {
        // A non-zero result is shown by CLib.showRSErro; zero means the request was sent, and the
        // progress bar waits for the result callbacks.
        int result = this.dev.airPlug.SaAirResetMatchCode(code_id);
        if (result != 0)
        {
            CLib.showRSErro(getBaseContext(), result);
        }
        else
        {
            this.showProgressBar();
        }
    }

    /**
     * Default password; startPageToMatch compares against it to decide on the confirmation dialog.
     */
    private static final String PWD_DEF = "123456";

    private void showDefaultPwdConfirDialog()
    {
        final CustomSlidDialog cDialog = CustomSlidDialog.msgDefualtDialog(SmartSocketEditInfoActivity.this);
        cDialog.setCancelable(true);
        cDialog.setTitle(getString(R.string.smart_config_mode_change));
        cDialog.setMsg(getString(R.string.smart_socket_defaut_pwd_msg));
        cDialog.setCanceledOnTouchOutside(true);
        // The positive button keeps the default password and continues to matching; the negative
        // one clears the password pair and focuses it for a new entry.
        cDialog.setPositiveButton(getString(R.string.eplug_modinfo_dialog_no), new View.OnClickListener()
        {
            @Override
            public void onClick(View arg0)
            {
                prepareToMatchPage();
                cDialog.dismiss();
            }
        });
        cDialog.setNegativeButton(getString(R.string.eplug_modinfo_dialog_yes), new View.OnClickListener()
        {
            @Override
            public void onClick(View arg0)
            {
                cDialog.dismiss();
                if (!dev.isSupportChangePwd())
                {
                    etDevPwd.setText("123456");
                }
                else
                {
                    etDevPwd.setText("");
                    etDevPwdConfirm.setText("");
                }
                etDevPwd.setFocusableInTouchMode(true);
                etDevPwd.requestFocus();
            }
        });
        cDialog.show();
    }

    private void showLoadingPop()
    {
        // Built once from pop_loading as a full-screen, non-focusable window; it is shown centered
        // on view_bg only if not already visible.
        if (mPopLoading == null)
        {
            View rel_layout = getLayout(R.layout.pop_loading);
            //显示正在加载的内容
            TextView txtv_loading = (TextView) rel_layout.findViewById(R.id.TextView_pop_loading_text);
            txtv_loading.setText(R.string.linage_loading_dev_info);
            mPopLoading = new PopupWindow(rel_layout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, false);

        }
        if (mPopLoading != null && !mPopLoading.isShowing())
        {
            mPopLoading.showAtLocation(view_bg, Gravity.CENTER, 0, 0);
        }
    }



}
