/*
 * Lets a user request a password reset by entering a user name and an email address, sending both
 * as query parameters to a link-user endpoint and turning the reply code into a message or a
 * finished page. The reset button stays disabled until both fields are non-empty, which two
 * boolean tags on the button track. A click validates the email, and the request callback starts a
 * 30-second timeout and a loading dialog. Success or error cancels that timeout and posts the
 * parsed result code to the same handler. The handler dismisses the dialog and drops a result that
 * arrives after the timeout fired, using mRetrieveTimedOut, which is cleared at each request
 * start.
 */
package com.galmevo.aprivate.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.TextView;

import com.alibaba.fastjson.annotation.JSONField;
import com.galmevo.aprivate.PrivShareData;
import com.galmevo.aprivate.R;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.view.dialog.fragment.DialogFactory;
import com.galmevo.view.dialog.fragment.MsgDialogFragment;
import com.galmevo.view.dialog.toast.AlertToast;
import com.galmevo.view.edit.ClearableLinedEditText;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.tools.LanguageManager;
import com.galmevo.wukit.tools.Log;
import com.galmevo.wukit.tools.https.CommHttpsHelper;
import com.galmevo.wukit.tools.https.ICallBack;
import com.galmevo.wukit.tools.system.SysUtils;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ingroup apriv_ui
 * @par 描述
 * 忘记密码界面
 * @par 依赖
 * @li PrivShareData.java
 */
public class PrivRetrievePwdFragment extends BaseFragment
{

	/**
	 * 找回密码返回状态码
	 */
	private class RetrievePwdResult
	{
		/**
		 * Keys of the JSON reply; the constructor parses only "result", so errordesc is never
		 * filled.
		 */
		public static final String	KEY_RESULT			= "result";			// 返回结果键值
		public static final String	KEY_ERROR_DESC		= "errordesc";		// 错误描述

    	// 返回状态码
		public static final int 	RC_OK 				= 0;				// 成功 => 跳转登陆界面
		public static final int 	RC_WRONG_PARAMS		= 1;				// 参数错误
		public static final int 	RC_BIND_ERR			= 2;				// 邮箱账号与用户名不匹配
		public static final int 	RC_TOO_OFTEN		= 3;				// 操作频率过高
		/**
		 * RC_ERROR is a local code: a missing "result" key, an unparseable reply and a network
		 * error in onError all map to it.
		 */
		public static final int 	RC_ERROR			= -1;				// 请求失败

		@JSONField(name=KEY_RESULT)
		public int		result;

		@JSONField(name=KEY_ERROR_DESC)
		public String	errordesc;

		/**
		 * Parses the reply text: "{\"result\":3}" gives 3, while "{}" or text that is not JSON
		 * gives RC_ERROR (-1).
		 */
		public RetrievePwdResult(String jsonstr)
		{
			try
			{
				JSONObject jobj = new JSONObject(jsonstr);
				if(jobj.has(KEY_RESULT))
				{
					result = jobj.getInt(KEY_RESULT);
				}
				else
				{
					result = RC_ERROR;
				}
			}
			catch (JSONException e)
			{
				e.printStackTrace();
				result = RC_ERROR;
			}
		}
	}

	/**
	 * 找回密码请求参数
	 */
	private class ResetPwdRequest
	{
		/**
		 * Query parameter names for the GET request built in doRetrievePwd; every value is a
		 * string, so the numeric type and language codes go through String.valueOf.
		 */
		public static final String 	KEY_USER_NAME			= "user_name";					// 用户名
		public static final String 	KEY_TYPE				= "type";								// 联系方式 0:邮箱 1:手机
		public static final String 	KEY_CONTACTS 			= "contacts" ;					// 邮箱地址／手机号码
		public static final String 	KEY_MODE 				= "mode" ; 							// 请求类型 "resetpasswd" 是找回密码
		public static final String 	KEY_URL 				= "url";								// 网页地址
		public static final String 	KEY_APP_NAME 			= "app_name";						//应用名
		public static final String	KEY_LANGUAGE			= "language";					// 0:中文 1:英文

		public static final int 	TYPE_EMAIL 			= 0;										// 0:邮箱
		public static final int 	TYPE_PHONE 			=1;										// 1:手机
		public static final int 	LANGUAGE_CN 		=0;										// 0:中文
		public static final int 	LANGUAGE_EN 		=1;										// 1:英文

		/**
		 * Default endpoint, used by getRetrieveUrl only when no domain name is stored.
		 */
		public static final String	API_URL					= "https://cloud.vendor.example/cgi-bin/linkuser";
		public static final String 	MODE_RST_PWD	= "resetpasswd";					// 重置密码
	}

	/** 消息：找回密码超时 */
	private final static int MSG_WHAT_RETRIEVE_PWD_TIMEOUT 	= 1;

	/** 消息：找回密码结果 */
	private final static int MSG_WHAT_RETRIEVE_PWD_RESULT 		= 2;

	/** 找回密码超时时间 */
	private final static int TIMEOUT_DELAY								= 30*1000;

	/** 提示消失时间 */
	private final static int TIPS_TIME 									= 4000;

	/** 用户名编辑框 */
	private ClearableLinedEditText	mEdUserName;

	/** 邮箱编辑框 */
	private ClearableLinedEditText	mEdEmail;

	/** 忘记密码重置按钮 */
	private Button		mBtRetrievePwd;

	/** 没有收到邮箱文本 */
	private TextView	mTvNoEmail;

	/** 加载提示框 */
	private MsgDialogFragment	mLoadingDialog	= null;

	/** 超时处理 */
	private TimeOutHandler		mTimeOutHandler	= null;

	/** 当前请求是否已超时 */
	private boolean				mRetrieveTimedOut	= false;

	// 找回密码请求携带的数据
	private String	mUserName;
	/**
	 * Trimmed copies taken on each click; the handler reads mEmail again on success to choose the
	 * QQ-mail branch.
	 */
	private String	mEmail;

	@Override
	protected boolean initDatas()
	{
		return true;
	}

	@Override
	protected void initField()
	{
		setTitle(R.string.priv_retrieve_title);
	}

	@Override
	protected void setContent()
	{
		setContentView(R.layout.priv_layout_retrieve_pwd);
	}

	@Override
	protected void initView()
	{
		mEdUserName	= (ClearableLinedEditText) findViewById(R.id.priv_retrieve_pwd_user_name);
		mEdEmail 		= (ClearableLinedEditText) findViewById(R.id.priv_retrieve_pwd_mail);
		mBtRetrievePwd 	= (Button) findViewById(R.id.priv_retrieve_pwd_reset);
		mTvNoEmail 		= (TextView) findViewById(R.id.priv_retrieve_pwd_help);

		// 控件属性设置
		mEdUserName.setHint(R.string.bsvw_user_name);
		mEdUserName.setShowLenLimit(false);
		mEdUserName.setColorInputHint(0x80000000);
		mEdUserName.setAlwaysShowCrossDel(false);

		mEdEmail.setHint(R.string.priv_retrieve_email_hint);
		mEdEmail.setShowLenLimit(false);
		mEdEmail.setColorInputHint(0x80000000);
		mEdEmail.setAlwaysShowCrossDel(false);

		// Both clicks reach baseViewOnClickListerCallBack, which dispatches by view id.
		setOnClickListener(mBtRetrievePwd,  mTvNoEmail);
		// Must run after the findViewById calls, because the watchers use the button and both edit
		// views.
		setButtonEnableListener();
	}

	@Override
	protected void baseViewOnClickListerCallBack(View v)
	{
		super.baseViewOnClickListerCallBack(v);

		int id = v.getId();

		if(id == R.id.priv_retrieve_pwd_reset)
		{
			onClickRetrievePwd();
		}
		else if(id == R.id.priv_retrieve_pwd_help)
		{
			onClickNoEmail();
		}
	}

	/**
	 * Clears any pending timeout so it cannot fire for a page no longer shown; a result message
	 * posted later is still handled.
	 */
	@Override
	public void onStop() {
		super.onStop();
		removeTimeOut();
		dismissLoadingDialog();
	}

	/**
	 * 重置按钮点击
	 */
	private void onClickRetrievePwd()
	{
		// 隐藏输入法
		UiUtils.View.tryHideSoftInput(getContext(), mBtRetrievePwd);

		mUserName = mEdUserName.getInputEditView().getText().toString().trim();
		mEmail = mEdEmail.getInputEditView().getText().toString().trim();

		// 检查邮箱格式
		boolean isEmailValid = SysUtils.Text.isEmailValid(mEmail);
		// An invalid email shows a toast and sends nothing.
		if(!isEmailValid)
		{
			AlertToast.showAlert(this, getStringSafely(R.string.priv_retrieve_invalid_email_tips));
			return;
		}

		doRetrievePwd();
	}

	/**
	 * 显示收不到邮件时的帮助提示
	 */
	private void onClickNoEmail()
	{
		// An information dialog whose single button only dismisses it; no page state changes.
		MsgDialogFragment msgDialog = DialogFactory.buildMsgDialog(
				getStringSafely(R.string.priv_retrieve_pwd_help_desc), 0);
		msgDialog.setTitle(getStringSafely(R.string.priv_retrieve_pwd_help_text));
		msgDialog.setPositiveMsg(R.string.priv_retrieve_pwd_help_got_it, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				msgDialog.dismiss();
			}
		});

		msgDialog.show(this);
	}

	/**
	 * 开启超时
	 */
	private void startTimeOut()
	{
		// The handler is created lazily and shared with dispatchResult, so timeout and result
		// messages go through one handleMessage. Each call queues one more delayed message, and
		// removeTimeOut clears all of them by their what code.
		if(mTimeOutHandler == null)
		{
			mTimeOutHandler = new TimeOutHandler(this);
		}

		mTimeOutHandler.sendEmptyMessageDelayed(MSG_WHAT_RETRIEVE_PWD_TIMEOUT, TIMEOUT_DELAY);
	}

	/**
	 * 移除超时消息
	 */
	private void removeTimeOut() 
	{
		if(mTimeOutHandler != null)
		{
			mTimeOutHandler.removeMessages(MSG_WHAT_RETRIEVE_PWD_TIMEOUT);
		}
	}

	/**
	 * 分发找回密码结果*/
	private void dispatchResult(int result)
	{
		// Created here too, so a result can be posted even if startTimeOut has not run.
		if(mTimeOutHandler == null)
		{
			mTimeOutHandler = new TimeOutHandler(this);
		}

		// The result code travels in arg1; the what code tells the handler it is a result, not a
		// timeout.
		Message msg = mTimeOutHandler.obtainMessage();
		msg.what = MSG_WHAT_RETRIEVE_PWD_RESULT;
		msg.arg1 = result;
		mTimeOutHandler.sendMessage(msg);
	}

	/**
	 * 网络连接超时处理
	 */
	private static class TimeOutHandler extends Handler
	{
		/**
		 * Holds the fragment weakly so a delayed message does not keep the page alive; once the
		 * reference is cleared, a message does nothing.
		 */
		private WeakReference<Fragment>	activityWeakReference;

		private TimeOutHandler(Fragment fragment)
		{
			activityWeakReference = new WeakReference<Fragment>(fragment);
		}

		@Override
		public void handleMessage(Message msg)
		{
			PrivRetrievePwdFragment fragment = (PrivRetrievePwdFragment) activityWeakReference.get();
			// A timeout is always handled, but a result is handled only if no timeout has fired
			// since onStart. For example, a reply at 31 s, after the 30 s timeout has already
			// shown a failure toast, is dropped.
			if(fragment != null && !(MSG_WHAT_RETRIEVE_PWD_RESULT == msg.what && fragment.mRetrieveTimedOut))
			{
				fragment.dismissLoadingDialog();
				Log.Activity.e("DEBUG what = " + msg.what + ", arg1 = " + msg.arg1);
				int errorResId;
				if(MSG_WHAT_RETRIEVE_PWD_TIMEOUT == msg.what)
				{
					// Set before the toast, so any later result for this request is ignored until
					// the next onStart clears it.
					fragment.mRetrieveTimedOut = true;
					errorResId = R.string.priv_retrieve_email_send_failed;
					AlertToast.showAlert(fragment, getStringSafely(errorResId));
				}
				else if(MSG_WHAT_RETRIEVE_PWD_RESULT == msg.what)
				{
					if(msg.arg1 == RetrievePwdResult.RC_OK)
					{
						//如果是绑定的QQ邮箱，显示特殊提示
						if(SysUtils.Text.isQQEmail(fragment.mEmail))
						{
							fragment.mTvNoEmail.setVisibility(View.VISIBLE);
							AlertToast.showCenterTips(fragment.getActivity(), getStringSafely(R.string.bsvw_has_send_pwd_to_mail), TIPS_TIME);
							return;
						}

						// Otherwise the entered user name is returned to the caller under
						// "resetInputName" with RESULT_OK, and the page closes.
						Intent data = new Intent();
						data.putExtra("resetInputName", fragment.mEdUserName.getInputText());
						fragment.setResult(Activity.RESULT_OK, data);
						fragment.finish();
						return;
					}
					else if(RetrievePwdResult.RC_WRONG_PARAMS == msg.arg1 || RetrievePwdResult.RC_BIND_ERR == msg.arg1)
					{
						errorResId = R.string.priv_retrieve_param_error;
					}
					else if(RetrievePwdResult.RC_TOO_OFTEN == msg.arg1)
					{
						errorResId = R.string.priv_retrieve_too_often;
					}
					else
					{
						errorResId = R.string.priv_retrieve_email_send_failed;
					}
					AlertToast.showAlert(fragment, getStringSafely(errorResId));
				}
			}
		}
	}

	/**
	 * 发送重置密码请求
	 */
	private void doRetrievePwd()
	{
		// The contact type is always email. The language is LANGUAGE_CN when the current language
		// matches Chinese, and LANGUAGE_EN otherwise.
		Map<String, String> map = new HashMap<>();
		map.put(ResetPwdRequest.KEY_USER_NAME, mUserName);
		map.put(ResetPwdRequest.KEY_TYPE,
				String.valueOf(ResetPwdRequest.TYPE_EMAIL));
		map.put(ResetPwdRequest.KEY_CONTACTS, mEmail);
		map.put(ResetPwdRequest.KEY_MODE, ResetPwdRequest.MODE_RST_PWD);
		map.put(ResetPwdRequest.KEY_APP_NAME,getString(R.string.app_name));
		map.put(ResetPwdRequest.KEY_LANGUAGE, String
				.valueOf(ShareData.sLanguageManager.currentSameLanguage(LanguageManager.LanguageId.LANG_ZH) ? ResetPwdRequest.LANGUAGE_CN
						: ResetPwdRequest.LANGUAGE_EN));

		CommHttpsHelper.getInstance().get(getRetrieveUrl(), map, new ICallBack<String>()
		{
			@Override
			public void onStart()
			{
				// The timeout starts with the request. Both onError and onSuccess clear it before
				// dispatching, and a reply arriving after the timeout has fired is ignored.
				mRetrieveTimedOut = false;
				startTimeOut();
				showLoadingDialog(getStringSafely(R.string.priv_retrieve_email_sending));
			}

			@Override
			public void onError(Throwable e)
			{
				Log.Activity.e("DEBUG onError "+e.toString());
				removeTimeOut();
				// A network failure reaches the handler as RC_ERROR, the same as an unparseable
				// reply.
				dispatchResult(RetrievePwdResult.RC_ERROR);
			}

			@Override
			public void progress(String content, long progress, long total){}

			@Override
			public void onSuccess(String result)
			{
				Log.Activity.d("DEBUG result = "+result);
				removeTimeOut();
				RetrievePwdResult resetPwdRst = new RetrievePwdResult(result);
				dispatchResult(resetPwdRst.result);
			}

			@Override
			public void onFinish(){}

			@Override
			public Class<String> getGenericClass() {
				return String.class;
			}

			@Override
			public ResultType getResultType() {
				return ResultType.TEXT_STR;
			}
		});
	}

	/**
	 * 获取找回密码的url
	 */
	private String getRetrieveUrl()
	{
		// A non-empty stored domain name replaces the host of the default endpoint, keeping the
		// same path over https; null or "" falls back to API_URL.
		final String tmpDoName = PrivShareData.sDataManager.getDoName();
		if(!TextUtils.isEmpty(tmpDoName))
		{
			return "https://" + tmpDoName + "/cgi-bin/linkuser";
		}
		return ResetPwdRequest.API_URL;
	}

	/**
	 * 设置按钮可用监听
	 * */
	private void setButtonEnableListener()
	{
		// The two tags are keyed by the fields' hint string ids and record whether each field is
		// non-empty. Each watcher enables the button only when its own text and the other field's
		// tag are both non-empty. Both tags start false, with the button disabled.
		mBtRetrievePwd.setTag(R.string.bsvw_user_name, false);
		mBtRetrievePwd.setTag(R.string.priv_retrieve_email_hint, false);
		mBtRetrievePwd.setEnabled(false);

		mEdUserName.getInputEditView().addTextChangedListener(new TextWatcher()
		{

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s)
			{
				//EditText输入框是否为空
				boolean isTextEmpty = s == null || s.length() <= 0;
				// Reads the email tag before storing its own. For example, typing a name while the
				// email is empty leaves the button disabled and stores true for the name.
				mBtRetrievePwd.setEnabled(!isTextEmpty &&
						(boolean)mBtRetrievePwd.getTag(R.string.priv_retrieve_email_hint));
				mBtRetrievePwd.setTag(R.string.bsvw_user_name, !isTextEmpty);
			}
		});

		mEdEmail.getInputEditView().addTextChangedListener(new TextWatcher()
		{
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s)
			{
				//EditText输入框是否为空
				boolean isTextEmpty = s == null || s.length() <= 0;
				mBtRetrievePwd.setEnabled(!isTextEmpty &&
						(boolean)mBtRetrievePwd.getTag(R.string.bsvw_user_name));
				mBtRetrievePwd.setTag(R.string.priv_retrieve_email_hint, !isTextEmpty);
			}
		});
	}

	/**
	 * 显示加载提示框
	 */
	private void showLoadingDialog(String hintMsg) {

		// Built once and reused; later calls only replace the message text. The icon turns 0 to
		// 359 degrees about its center every 800 ms, repeating Integer.MAX_VALUE times.
		if(mLoadingDialog == null)
		{
			mLoadingDialog = DialogFactory.buildMsgDialog(hintMsg, R.drawable.comm_loading);
			mLoadingDialog.setViewHzMode(false);
			mLoadingDialog.setStyle((byte) 2);
			mLoadingDialog.setDrawableColor(ThemeManager.getColor(R.color.comm_item_white));

			Animation mRotateAnim = new RotateAnimation(0.0f, 359.0f, Animation.RELATIVE_TO_SELF, 0.5f,
					Animation.RELATIVE_TO_SELF, 0.5f);
			mRotateAnim.setDuration(800);
			mRotateAnim.setRepeatCount(Integer.MAX_VALUE);
			mRotateAnim.setFillAfter(true);
			mLoadingDialog.setAnimation(mRotateAnim);
		}

		mLoadingDialog.setMsgContent(hintMsg);

		// Shown only when not already visible.
		if(!mLoadingDialog.isVisible())
		{
			mLoadingDialog.show(this);
		}
	}

	/**
	 * 关闭加载提示框
	 */
	private void dismissLoadingDialog()
	{
		if(mLoadingDialog != null)
		{
			mLoadingDialog.dismiss();
		}
	}

	/**
	 * Opens this page inside a SimpleActivity for a result under reqCode; on success the result
	 * Intent carries "resetInputName".
	 */
	public static void showThisPage(BaseFragment baseFragment, int reqCode)
	{
		SimpleActivity.startFragmentForResult(baseFragment, PrivRetrievePwdFragment.class, null, reqCode);
	}
}
