/*
 * Lets the user pick one label for a device that was just configured, binds the device to it, then
 * leaves for the next page. onCreate reads the intent extras, and each onStart looks up the device
 * by handle and loads the current community's labels, without the default one, into a flow-layout
 * list. Tapping a label stores its id in mCurLabel. "Complete" calls onSave, which sends the bind
 * through LinkageManager and shows a loading dialog. The result arrives later in CallbackHandler,
 * which on success calls doEvent to route onward, and isClickedOk blocks repeat saves until that
 * result comes.
 */
package com.galmevo.linkage.label;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.ixnezo.clib.DevInfo;
import com.ixnezo.common.UIHelper;
import com.ixnezo.devtype.ShareData;
import com.ixnezo.devtype.WuDev;
import com.ixnezo.utils.ActivityManagement;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.BaseButton;
import com.ixnezo.view.LayoutManager.FlowLayoutManager;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.airplug.SmartSocketEditInfoActivity;
import com.galmevo.airplug.SmartSocketMatchActivity;
import com.galmevo.linkage.datas.LinkageManager;
import com.galmevo.linkage.datas.LnkgLabelExport;
import com.galmevo.rf.hutlon.view.LoadingDialog;

import java.util.ArrayList;

/**
 *	智能配置后，选择标签
 */

public class SmartConfigPickLabelActivity extends BaseActivity {

	/**
	 * Id of the chosen label; -1 means none, and both initdata and onSave treat only values above
	 * zero as a selection.
	 */
	private int mCurLabel 						= -1;

	private int colorUnChecked;						//	标签未选中时颜色
	private int colorChecked;							//	标签选中时颜色

	private ArrayList<LnkgLabelExport> mlabelList;				//	保存标签列表
	private DevInfo mDev;												//	设备信息
	private int mhandle;
	private Bundle mExtra;
	private String mNextPageClassName;

	private LoadingDialog mLoadingDialog 		= null;
	/**
	 * Set while a bind request is pending; onSave sends nothing more until CallbackHandler clears
	 * it on either result.
	 */
	private boolean isClickedOk 				= false;

	private BaseButton mAddLabal;
	private RecyclerView mRecyclerView;
	private LabelPickFlowAdapter mAdapter;
	private FlowLayoutManager mFlowLayoutManager;
	private TextView mEmptyView;			//	未添加标签时显示此页面

	/**
	 * An explicit next-page class from the intent wins; otherwise the device's own control page is
	 * opened through its type callback.
	 */
	private void doEvent() {
		if (!TextUtils.isEmpty(mNextPageClassName) && !isFinishing()) {
			UIHelper.showPage(this, mNextPageClassName, mExtra);
			// Only when the next page is SmartSocketMatchActivity does this activity stay open
			// beneath it; every other route finishes it.
			if (!mNextPageClassName.equals(SmartSocketMatchActivity.class.getName())) {
				finish();
			}
		} else if(mDev != null && !isFinishing()) {
			if (mExtra != null && mExtra.getBoolean("is_new_config_dev")) {
				//	如果是新开发的配置插座界面，那需要把上一个界面finish
				ActivityManagement.getInstance().finishActivity(SmartSocketEditInfoActivity.class);
			}

			WuDev wuDev = ShareData.getDevTypeCallback().getDevTypeClass(mDev);
			// For types reporting isWunengDev, the control page needs eplug data with a valid
			// on/off state; without it the user gets a no-data toast and the device list instead.
			if (wuDev != null && wuDev.isWunengDev()) {
				if (mDev.eplug == null || (mDev.eplug != null && !mDev.eplug.on_off_valid)) {
					AlertToast.showAlert(this, this.getString(R.string.info_adddevice_no_data));
					UIHelper.showWujiaListPage(this, mHandle, isPhoneUser);
					finish();
				} else {
					ShareData.getDevTypeCallback().gotoControlPage(mDev.sub_type, mDev.ext_type, this, mExtra);
					finish();
				}
			} else {
				ShareData.getDevTypeCallback().gotoControlPage(mDev.sub_type, mDev.ext_type, this, mExtra);
				finish();
			}
		}
	}

	private void getExtraData() {
		mExtra = getIntent().getExtras();
		// The handle defaults to 0 when the extra is absent; it must be read here because
		// onStart's initdata uses it.
		mhandle = getIntent().getIntExtra("handle", 0);
		mNextPageClassName = getIntent().getStringExtra("class_name");
	}

	private void initdata(){
		// Runs on every onStart, so a label created on the page opened by the add button shows up
		// on return.
		mDev = MyUtils.getDevByHandle(mhandle, isPhoneUser);
		mlabelList = new ArrayList<>();
		// The list just created is replaced at once, and the result may be null, which the
		// visibility check below handles.
		mlabelList = LinkageManager.getInstance().getCurCommunityLabelsNoDef();
		mAdapter.setData(mlabelList);

		// The title button is drawn bright only while a label is selected, signalling that
		// "complete" will act.
		if (mCurLabel > 0) {
			setTitleButtonTintColor(colorChecked);
		} else {
			setTitleButtonTintColor(colorUnChecked);
		}

		// A null or empty label list shows the empty-state text in place of the list.
		if (mlabelList != null && !mlabelList.isEmpty()) {
			mRecyclerView.setVisibility(View.VISIBLE);
			mEmptyView.setVisibility(View.GONE);
		} else {
			mRecyclerView.setVisibility(View.GONE);
			mEmptyView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void CallbackHandler(int type, int param, int intLen) {
		super.CallbackHandler(type, param, intLen);
		// Both outcomes of the bind clear isClickedOk and the dialog, but only success moves on
		// through doEvent.
		switch (type) {
			// 设备绑定标签成功
			case 2144:
				isClickedOk = false;
				AlertToast.showAlert(SmartConfigPickLabelActivity.this, getString(R.string.label_bind_success));
				if(mLoadingDialog != null && mLoadingDialog.isShowing()){
					mLoadingDialog.dismiss();
				}
				//	回调到控制界面或者下一级界面
				doEvent();
				break;

			// 设备绑定标签失败
			case 2145:
				isClickedOk = false;
				AlertToast.showAlert(SmartConfigPickLabelActivity.this, getString(R.string.label_bind_fail));
				if(mLoadingDialog != null && mLoadingDialog.isShowing()){
					mLoadingDialog.dismiss();
				}
				break;
		}
	}

	@Override
	protected void baseViewOnClickListerCallBack(View arg0) {
		super.baseViewOnClickListerCallBack(arg0);
		if (arg0 == mAddLabal) {
			// The label created here is picked up by initdata when this activity starts again.
			LabelCreateOrEditActivity.showThisPage(SmartConfigPickLabelActivity.this, 1,
					238, (short)0, "", 0, 24);
		}
	}

	@Override
	protected void initSubView()
	{
		super.initSubView();
		mAddLabal = (BaseButton)findViewById(R.id.smart_config_pick_labal_buttom);
		mEmptyView = (TextView) findViewById(R.id.smart_config_no_labal_text);
		mRecyclerView = (RecyclerView) findViewById(R.id.smart_config_labals_to_pick);

		//	初始化添加标签按钮
		mAddLabal.setStyle(2);
		mAddLabal.setShape(3);
		mAddLabal.setImageRid(R.drawable.com_access_add);
		mAddLabal.setColor(getResources().getColor(R.color.light_gray));
		mAddLabal.setImgFiltColor(getResources().getColor(R.color.choise_label_icon));

		//	初始化流式布局
		mFlowLayoutManager = new FlowLayoutManager(this);
		mFlowLayoutManager.setGrivity(1);
		mRecyclerView.setLayoutManager(mFlowLayoutManager);
		mAdapter = new LabelPickFlowAdapter(this);
		mAdapter.setOnItemClickListener(new BaseRecyclerViewAdapter.onItemClickListener() {
			@Override
			public void onItemClick(View view, int position) {
				// Records the tapped label's id, highlights it in the adapter and brightens the
				// title button.
				if (mlabelList != null && mlabelList.size() >= position) {
					mCurLabel = mlabelList.get(position).id;
				}
				mAdapter.setCurSelection(position);
				setTitleButtonTintColor(colorChecked);
			}
		});
		mRecyclerView.setAdapter(mAdapter);

		setOnClickListner(mAddLabal);
	}

	@Override
	public void onBackPressed() {
		// Back just finishes, with no bind and no doEvent routing.
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.smart_config_pick_labal);

		setTitle(getString(R.string.smart_config_title));
		addTitleButton(getString(R.string.common_complete), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onSave();
			}
		});

		//	初始化标签未选中和选中时的颜色
		colorUnChecked = getResources().getColor(R.color.white_80);
		colorChecked = getResources().getColor(R.color.white);
		getExtraData();
	}

	@Override
	protected void onStart() {
		super.onStart();
		initdata();
	}

	private boolean onSave() {
		// With no label chosen a toast asks for one; while a request is pending, further taps are
		// ignored silently.
		if (mCurLabel > 0 && !isClickedOk) {
			isClickedOk = true;	//	此开关量的目的：防止多次点击“完成”按钮
			// The loading dialog is created once and reused on later saves.
			if (mLoadingDialog == null) {
				mLoadingDialog = LoadingDialog.getInstance(SmartConfigPickLabelActivity.this);
				mLoadingDialog.setLoadingTxt(R.string.gw_vase_adding);
			}
			if (mDev != null) {
				// The bind sends the device serial and a one-element array holding the label id
				// narrowed to short; the dialog then waits for the success or failure event.
				int ret = LinkageManager.getInstance().bindDevToLabels(mDev.sn, new short[]{(short)mCurLabel});
				Log.Activity.i("zzzz bindDevToLabels ret : " + ret);
				mLoadingDialog.show(getBaseView());
			}
		} else if (!isClickedOk) {
			isClickedOk = false;
			AlertToast.showAlert(SmartConfigPickLabelActivity.this, getString(R.string.label_select_one));
		}
		// The result is always false, and the title button listener discards it.
		return false;
	}
}
