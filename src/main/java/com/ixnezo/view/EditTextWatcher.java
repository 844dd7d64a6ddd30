/*
 * Limits an EditText's content to a maximum length measured by CLib.ClGetStringUTFCharsLength.
 * beforeTextChanged saves the text before each edit, and afterTextChanged puts that saved text
 * back when the new text is over the limit. It shows errMsg only after setEditText has supplied a
 * field and a message. EditInputSpace is a separate helper that makes Enter clear focus.
 */
package com.ixnezo.view;

import android.os.Build;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import com.ixnezo.clib.CLib;
import com.ixnezo.utils.Config;

public class EditTextWatcher implements TextWatcher{
	private static int DEF_TEXT_LEN_LIMIT = 128;
	private String lastStr = new String();
	private String before = null;
	private int maxlen = DEF_TEXT_LEN_LIMIT;
	private EditText mEditText = null;
	private String errMsg = null;
	/**
	 * A limit of 0 or below falls back to 128.
	 */
	public EditTextWatcher(int nMaxLen) {
		if (nMaxLen <= 0) {
			maxlen = DEF_TEXT_LEN_LIMIT;
		}else {
			maxlen = nMaxLen;
		}
	}
		@Override
		public void afterTextChanged(Editable editable) {
			try {
				String edt = editable.toString();
				
				
				// lastStr holds the last text seen, so unchanged text skips the length check.
				if (!lastStr.equals(edt)) {
					lastStr = new String(edt);
					int nLen = CLib.ClGetStringUTFCharsLength(edt);
					
					//超出长度时提示并恢复修改前的内容
					if (nLen  > maxlen) {
						if (null != mEditText && !TextUtils.isEmpty(errMsg)) {
							// In Config's isWujia mode a toast is always used; otherwise setError
							// is used below API 21 and a toast from Lollipop on.
							if (Config.getInstance().isWujia()) {
								AlertToast.showAlert(mEditText.getContext(), errMsg);
							}else {
								if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
									mEditText.setError(errMsg);
								}
								else {
									AlertToast.showAlert(mEditText.getContext(), errMsg);
								}
							}
						}
						// Restores the text saved in beforeTextChanged, undoing the whole edit
						// rather than trimming it to the limit.
						editable.replace(0,  editable.length(), before);
					}
				}
			}
			catch (Exception e) {
			}
		}

		@Override
		public void beforeTextChanged(CharSequence charSequence, int start,
				int count, int afterstr) {
			before = charSequence.toString();
		}

		@Override
		public void onTextChanged(CharSequence arg0, int arg1, int arg2,
				int arg3) {
		}
		/***
		 * setEditText
		 * @param editText
		 * @param errorMsg
		 * **/
		public void setEditText(EditText editText,String errorMsg){
			this.mEditText = editText;
			this.errMsg = errorMsg;
		}
		
		//按回车键时清除焦点
		public static boolean EditInputSpace(final EditText edit){
			if(null != edit){
				edit.setOnKeyListener(new View.OnKeyListener() {
					@Override
					public boolean onKey(View v, int keyCode,
							KeyEvent event) {
						if (keyCode == KeyEvent.KEYCODE_ENTER) {
							edit.clearFocus();
							return true;
						}
						return false;
					}
				});
			}
			// The return value is always false; the listener consumes Enter key events only, both
			// down and up.
			return false;
		}
}
