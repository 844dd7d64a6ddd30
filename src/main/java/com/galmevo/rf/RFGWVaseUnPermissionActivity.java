/*
 * Tells the user that the app lacks a needed phone permission and offers a button that opens the
 * system page for granting it. onCreate sets the layout and title, initSubView fills in the
 * message and registers the button, and the base click callback opens the permission screen.
 */
package com.galmevo.rf;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ixnezo.utils.MyUtils;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;

/** RFGW Vase 没有修改手机权限页面 */
public class RFGWVaseUnPermissionActivity extends BaseActivity {

	/** 权限错误提示信息 */
	private TextView mTxtUnPremission = null;
	/** 提示跳转到设置页面 */
	private Button mBtnSettings = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_rfgw_vase_unpermission);	// 设置布局文件
		setTitle(getString(R.string.gw_vase_contact));				// 设置标题
	}

	@Override
	protected void initSubView() {
		super.initSubView();
		mTxtUnPremission = (TextView) subFindViewById(R.id.txt_vase_unpermission);
		// The message string takes the app name as its format argument.
		mTxtUnPremission.setText(String.format(getString(R.string.gw_vase_unpermission), getString(R.string.app_name)));

		mBtnSettings = (Button) subFindViewById(R.id.btn_vase_goto_setting);
		setSubViewOnClickListener(mBtnSettings);
	}

	@Override
	protected void baseViewOnClickListerCallBack(View v) {
		// Only the settings button is registered in this class, and the callback does not check
		// which view was clicked.
		super.baseViewOnClickListerCallBack(v);

		// 跳转到设置页面
		MyUtils.openPermissionActivity(this);
	}
}
