/*
 * Shows an air-conditioner controller's sub devices as a list, with three bulk buttons above it:
 * all on, all off and energy. initDatas finds the controller, either as a branch device's prime
 * device or as the page's own device, and caches its sub-device list. refreshPageUi turns that
 * list into rows and decides which bulk buttons are enabled or dimmed. Kit events 1 to 4 rerun
 * both steps, so the page follows device changes while it is resumed. A row tap either asks for a
 * new password, opens the device's control page or shows a toast, and swipe-menu taps are passed
 * to SwipeItemHelper.
 */
package com.galmevo.centercontroller.ui;

import android.graphics.PorterDuff;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.BranchDev;
import com.galmevo.base.api.Slave;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.api.WifiDev;
import com.galmevo.base.helper.CommSoundHelper;
import com.galmevo.base.ui.BaseListFragment;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.centercontroller.R;
import com.galmevo.centercontroller.dev.AbsAcCtrlDev;
import com.galmevo.centercontroller.dev.AcCtrlBranchDev;
import com.galmevo.view.dialog.fragment.DialogFactory;
import com.galmevo.view.dialog.toast.AlertToast;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.recyview.SimpleItemDecoration;
import com.galmevo.view.recyview.data.DevListData;
import com.galmevo.view.recyview.impl.IItemClickListener;
import com.galmevo.view.recyview.swipe.BaseSwipeHolder;
import com.galmevo.view.recyview.swipe.OnSwipeMenuItemClickListener;
import com.galmevo.view.recyview.swipe.SwipeItemHelper;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.event.KitEventHandler;
import com.galmevo.wukit.tools.Log;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.ArrayList;
import java.util.List;

public class AcCtrlControllerFragment extends BaseListFragment implements OnSwipeMenuItemClickListener, KitEventHandler {
	/**
	 * Rows are rebuilt from scratch on every refreshPageUi, and refreshTitleButton reads the list
	 * size to decide whether the right title button appears.
	 */
	private List<BaseHolderData> mDevDataList = new ArrayList<>();

	/**
	 * Sub devices of mAcCtrlDev, replaced on each successful initDatas; refreshPageUi treats null
	 * the same as an empty list.
	 */
	private List<BaseDev> mCtrDevs;

	private AbsAcCtrlDev mAcCtrlDev;
	/**
	 * Once initDatas succeeds this is the same object as mAcCtrlDev, kept as a BaseDev for the
	 * Slave check in onCompatResume.
	 */
	private BaseDev mBaseDev;
	private CommSoundHelper mCommSoundHelper;

	private ImageView mImgvOn;
	private ImageView mImgvOff;
	private ImageView mImgvEnergy;

	private RelativeLayout mRelOn;
	private RelativeLayout mRelOff;
	private RelativeLayout mRelEnergy;

	private TextView mTxtDevNum;
	private TextView mTxtOn;
	private TextView mTxtOff;
	private TextView mTxtEnergy;

	/**
	 * 列表项点击事件监听
	 */
	private IItemClickListener iItemClickListener = new IItemClickListener() {
		@Override
		public void onItemClick(View v, BaseHolderData data) {
			// Rows without a BaseDev are ignored. The password dialog is offered only to a WifiDev
			// whose last error is -18 and for which isSupportLnkg is false. Otherwise a device
			// with valid data opens its control page, and one without valid data gets a toast.
			if(data.extraObj instanceof BaseDev){
				final BaseDev dev = (BaseDev) data.extraObj;
				// -18: 设备密码错误，需要重新输入密码
				if(dev instanceof WifiDev && ((WifiDev)dev).getLastError() == -18 
						&& !dev.isSupportLnkg()) {
					// The serial number is copied into a final local so the dialog callback can
					// re-add the device by sn with the entered password.
					final long sn = dev.getSn();
					DialogFactory.showModifyPwdDialog(AcCtrlControllerFragment.this
							, "", ThemeManager.getString(R.string.bsvw_comm_password), new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									String newPwd = (String) v.getTag();
									// An empty entry only shows a toast and returns, so addDev is
									// never called with an empty password.
									if(SysUtils.Text.isEmpty(newPwd)){
										AlertToast.showAlert(AcCtrlControllerFragment.this, ThemeManager.getString(R.string.bsvw_pwd_not_empty));
										return;
									}
									
									UiShareData.sApiFactory.addDev(sn, newPwd);
								}
							});
				} else if (dev.checkDataValid()){
					boolean ret = dev.gotoControlPage(AcCtrlControllerFragment.this, true);
					Log.Tools.i("control dev go to control page, result = %s", ret);
				} else {
					AlertToast.showAlert(AcCtrlControllerFragment.this, 
							ThemeManager.getString(R.string.bsvw_comm_obtain_data));
				}
			}
		}
	};

	private DevListData createSingleDevData(@NonNull BaseDev dev){
		DevListData data = new DevListData();
		// Swipe actions come from the device's bit set, and this fragment receives their clicks in
		// onMenuItemClick.
		data.setSwipeMenuItem(SwipeItemHelper.getInstance().createSwipeMenuByBitSet(dev.getSwipeActions(), this));
		data.extraObj = dev;
		data.icon = dev.getIconRid();
		data.iconColor = dev.getIconColorRid();
		data.title = UiUtils.Dev.getDevShowName(dev);
		// When the device has no show name, the title falls back to the device type's name
		// resource.
		if (SysUtils.Text.isEmpty(data.title)) {
			data.title = ThemeManager.getString(dev.getNameRid());
		}
		data.desc = dev.getMajorDesc(getContext());
		data.richDesc = dev.getMinorDesc(getContext());
		// The arrow uses the same checkDataValid test that the click listener applies before
		// opening a control page.
		data.showArrow = dev.checkDataValid();
		data.mItemClickListener = iItemClickListener;
		data.showLabel = false;
		
		return data;
	}

	@Override
	protected void baseViewOnClickListerCallBack(View v) {
		super.baseViewOnClickListerCallBack(v);
		// Each bulk button plays its own sound id before sending its command; any other id gets
		// only the superclass handling.
		int id = v.getId();
		if(id == R.id.acctrl_rel_all_on){
			mCommSoundHelper.playSound(3);
			onClickOn();
		}else if(id == R.id.acctrl_rel_all_off){
			mCommSoundHelper.playSound(2);
			onClickOff();
		}else if(id == R.id.acctrl_rel_all_energy){
			mCommSoundHelper.playSound(4);
			onClickEnergy();
		}
	}

	@Override
	protected boolean initDatas() {
		// A branch device is resolved to its prime device, and any other page device is used
		// directly. If the result is not an AbsAcCtrlDev, false is returned with mBaseDev already
		// overwritten, while mAcCtrlDev and mCtrDevs keep their previous values.
		BranchDev branchDev = getBranchDev();
		if(branchDev instanceof AcCtrlBranchDev){
			mBaseDev = ((AcCtrlBranchDev) branchDev).getPrimeDev();
			if(!(mBaseDev instanceof AbsAcCtrlDev)){
				return false;
			}
		}else{
			mBaseDev = getBaseDev();
			if (!(mBaseDev instanceof AbsAcCtrlDev)) {
				return false;
			}
		}
		mAcCtrlDev = (AbsAcCtrlDev) mBaseDev;
		mCtrDevs = mAcCtrlDev.getSubCtrlDevs();
		return true;
	}

	@Override
	protected void initField() {
		mCommSoundHelper = CommSoundHelper.getInstance();
	}

	@Override
	protected void initView() {
		super.initView();
		mImgvOn = (ImageView) findViewById(R.id.acctrl_imgv_all_on);
		mImgvOff = (ImageView) findViewById(R.id.acctrl_imgv_all_off);
		mImgvEnergy = (ImageView) findViewById(R.id.acctrl_imgv_all_energy);

		mRelOn = (RelativeLayout) findViewById(R.id.acctrl_rel_all_on);
		mRelOff = (RelativeLayout) findViewById(R.id.acctrl_rel_all_off);
		mRelEnergy = (RelativeLayout) findViewById(R.id.acctrl_rel_all_energy);

		mTxtDevNum = (TextView) findViewById(R.id.acctrl_txt_sub_dev_num);
		mTxtOn = (TextView) findViewById(R.id.acctrl_txt_all_on);
		mTxtOff = (TextView) findViewById(R.id.acctrl_txt_all_off);
		mTxtEnergy = (TextView) findViewById(R.id.acctrl_txt_all_energy);

		SimpleItemDecoration itemDecoration = new SimpleItemDecoration(getContext());
		itemDecoration.setLineColor(ThemeManager.getColor(com.galmevo.mcbgw.R.color.comm_grayer));
		setItemDecoration(itemDecoration);
		setEmptyListText(getString(R.string.acctrl_sub_dev_empty));
		
		setOnClickListener(mRelOn, mRelOff, mRelEnergy);
	}

	@Override
	public void onCompatPause() {
		super.onCompatPause();
		// Unregistering runs on every pause and removes whatever onCompatResume registered.
		ShareData.sKitEventDispatcher.unRegisterEvent(this);
	}

	@Override
	public void onCompatResume() {
		// Listeners are registered only outside group control. They cover event ranges 1700–1799
		// and 1–5 on this page's handle, plus 0–99 on the master's handle when the device is a
		// Slave.
		if(!isGroupControl()) {
			ShareData.sKitEventDispatcher.registerEvent(this, mHandle, 1700, 1799);
			ShareData.sKitEventDispatcher.registerEvent(this, mHandle, 1, 5);
			if(mBaseDev instanceof Slave) {
				ShareData.sKitEventDispatcher.registerEvent(this, 
						((Slave)mBaseDev).getMasterHandle(), 0, 99);
			}
		}
		super.onCompatResume();
	}

	@Override
	public void onKitEventReceived(int eventId, int handle, int errno) {
		UiUtils.Dev.logKitEvent(this, eventId, handle, errno);	
		// Only ids 1 to 4 reload the data and redraw; every other registered event is only logged.
		switch (eventId){
		case 1:
		case 2:
		case 3:
		case 4:
			// 更新数据
			initDatas();
			// 刷新界面
			refreshPageUi();
			break;
		}
	}

	@Override
	public void onMenuItemClick(BaseSwipeHolder holder, int position, int menuIndex, String tag) {
		// The menu is closed first, so it closes even when the row has no bound data.
		holder.close(true);
		BaseHolderData data = holder.getBindData();
		if (data == null) 
			return;
		if (data.extraObj instanceof BaseDev) {
			BaseDev dev = (BaseDev)data.extraObj;
			int ret = SwipeItemHelper.getInstance().handleClickSwipeMenu(this, 
					dev.getHandle(), dev, menuIndex);
			Log.Fragment.d("click the swipe_menu : "+dev + ",menuIndex = "+ menuIndex + ",result = "+ret);
			// Return codes -31 and -32 both show the not-authorized tip; any other result is only
			// logged.
			if(ret == -32 || ret == -31){
				AlertToast.showAlert(ThemeManager.getString(R.string.bsvw_not_auth_dev_tips));
			}
		}
	}

	@Override
	public void refreshPageUi() {
		mDevDataList.clear();

		// Button state follows three cases. If isAllSubCtrlDevOpen(true) holds, On is dimmed to
		// white_40 and made unclickable while Off and Energy stay active. If
		// isAllSubCtrlDevOpen(false) holds, Off and Energy are dimmed instead. Otherwise all three
		// are active, so with 3 sub devices passing the first test only On is disabled and the
		// count reads 3.
		if(mCtrDevs != null && mCtrDevs.size() > 0){
			if(mAcCtrlDev.isAllSubCtrlDevOpen(true)){
				mRelOn.setClickable(false);
				mRelOff.setClickable(true);
				mRelEnergy.setClickable(true);

				mImgvOn.setColorFilter(getColor(R.color.comm_white_40), PorterDuff.Mode.SRC_IN);
				mImgvOff.setColorFilter(getColor(R.color.comm_white), PorterDuff.Mode.SRC_IN);
				mImgvEnergy.setColorFilter(getColor(R.color.comm_white), PorterDuff.Mode.SRC_IN);

				mTxtOn.setTextColor(getColor(R.color.comm_white_40));
				mTxtOff.setTextColor(getColor(R.color.comm_white));
				mTxtEnergy.setTextColor(getColor(R.color.comm_white));
			}else if(mAcCtrlDev.isAllSubCtrlDevOpen(false)){
				mRelOn.setClickable(true);
				mRelOff.setClickable(false);
				mRelEnergy.setClickable(false);

				mImgvOn.setColorFilter(getColor(R.color.comm_white), PorterDuff.Mode.SRC_IN);
				mImgvOff.setColorFilter(getColor(R.color.comm_white_40), PorterDuff.Mode.SRC_IN);
				mImgvEnergy.setColorFilter(getColor(R.color.comm_white_40), PorterDuff.Mode.SRC_IN);

				mTxtOn.setTextColor(getColor(R.color.comm_white));
				mTxtOff.setTextColor(getColor(R.color.comm_white_40));
				mTxtEnergy.setTextColor(getColor(R.color.comm_white_40));
			}else{
				mRelOn.setClickable(true);
				mRelOff.setClickable(true);
				mRelEnergy.setClickable(true);

				mImgvOn.setColorFilter(getColor(R.color.comm_white), PorterDuff.Mode.SRC_IN);
				mImgvOff.setColorFilter(getColor(R.color.comm_white), PorterDuff.Mode.SRC_IN);
				mImgvEnergy.setColorFilter(getColor(R.color.comm_white), PorterDuff.Mode.SRC_IN);

				mTxtOn.setTextColor(getColor(R.color.comm_white));
				mTxtOff.setTextColor(getColor(R.color.comm_white));
				mTxtEnergy.setTextColor(getColor(R.color.comm_white));
			}

			mTxtDevNum.setText(String.valueOf(mCtrDevs.size()));

			for(BaseDev dev : mCtrDevs){
				mDevDataList.add(createSingleDevData(dev));
			}
		}else{
			// With no sub devices, whether the list is null or empty, all three buttons are
			// disabled and dimmed, the count reads 0 and an empty row list is passed on.
			mRelOn.setClickable(false);
			mRelOff.setClickable(false);
			mRelEnergy.setClickable(false);

			mImgvOn.setColorFilter(getColor(R.color.comm_white_40), PorterDuff.Mode.SRC_IN);
			mImgvOff.setColorFilter(getColor(R.color.comm_white_40), PorterDuff.Mode.SRC_IN);
			mImgvEnergy.setColorFilter(getColor(R.color.comm_white_40), PorterDuff.Mode.SRC_IN);

			mTxtDevNum.setText(String.valueOf(0));
			
			mTxtOn.setTextColor(getColor(R.color.comm_white_40));
			mTxtOff.setTextColor(getColor(R.color.comm_white_40));
			mTxtEnergy.setTextColor(getColor(R.color.comm_white_40));
		}

		updateListDatas(mDevDataList);
		
		refreshTitleButton();
	}

	private void refreshTitleButton() {
		// Right-side buttons are cleared before adding again, so repeated refreshes do not stack
		// several select-all buttons.
		mCtrlBarHelper.clearRightAdded();
		if(mDevDataList.size() > 0){
			mCtrlBarHelper.addRightTextButton(R.string.bsvw_comm_select_all, new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
				}
			});
		}
	}

	/**
	 * 点击全部开启操作
	 */
	private void onClickOn(){
		mAcCtrlDev.ctrlAllDevOnOff(true);
	}

	/**
	 * 点击关闭操作
	 */
	private void onClickOff(){
		mAcCtrlDev.ctrlAllDevOnOff(false);
	}

	/**
	 * 点击节能操作
	 */
	private void onClickEnergy(){
		// Passes policy byte 1 to the controller's all-device policy call.
		mAcCtrlDev.ctrlAllDevPolicy((byte) 1);
	}

	@Override
	protected void setContent() {
		setContentView(R.layout.acctrl_fragment_control);
	}
}
