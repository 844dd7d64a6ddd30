/*
 * Shows the editing screen for a stored infrared remote, with paged key panels plus a fixed row of
 * buttons. Arguments give the handle, category, device id and name, which are copied into mBundle
 * with is_edit set to true and given to every panel. setViews picks the tabs and panels by
 * category and hides fixed buttons that category doesn't use. It then binds the ViewPager and
 * TabLayout through MyFragmentPageAdapter. A fixed button maps to a TvKey ordinal, and that key id
 * is handed to BldHelper.onClickEditRemoterKey.
 */
package com.galmevo.mcbbldirt.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageButton;

import com.galmevo.base.helper.CommSoundHelper;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.mcbbldirt.R;
import com.galmevo.mcbbldirt.data.ClibIrtvConst;
import com.galmevo.mcbbldirt.helper.BldHelper;
import com.galmevo.mcbbldirt.ui.data.RemoterKey;
import com.galmevo.mcbbldirt.ui.fragment.remoterpanels.RemoterDirectionFragment;
import com.galmevo.mcbbldirt.ui.fragment.remoterpanels.RemoterMixFragment;
import com.galmevo.mcbbldirt.ui.fragment.remoterpanels.RemoterNumFragment;

import java.util.ArrayList;
import java.util.List;

public class BldIrtRemoterEditFragment extends BaseFragment {
	
	/**
	 * Assigned in setViews from getChildFragmentManager, so the panels are nested under this
	 * fragment.
	 */
	protected FragmentManager mFragmentManager;
	// 红外遥控器ID
	protected byte mDevId;
	protected String mDevName;
	// 遥控器类型
	protected byte mCategory;
	// 标题
	protected List<String> mTitleList = new ArrayList<>();
	// 子页面参数
	protected Bundle mBundle;
	protected TabLayout mTabLayout;
	protected ViewPager mViewPager;
	protected ImageButton mBtnPower;
	protected ImageButton mBtnMenu;
	protected ImageButton mBtnHome;
	protected ImageButton mBtnUsb;
	protected ImageButton mBtnMute;
	
	@Override
	protected void initField() {
		getExtras();
	}
	
	private void getExtras() {
		mHandle = getArguments().getInt("bf.k.handle", 0);
		// A missing category falls back to 2, the same default the match screen uses.
		mCategory = getArguments().getByte("type", (byte) 2);
		mDevId = getArguments().getByte("dev_id", (byte) 0);
		mDevName = getArguments().getString("dev_name");
		
		// 默认传递参数
		mBundle = new Bundle();
		mBundle.putInt("bf.k.handle", mHandle);
		mBundle.putByte("type", mCategory);
		mBundle.putByte("dev_id", mDevId);
		mBundle.putString("dev_name", mDevName);
		// The same Bundle instance is set as arguments on all three panels.
		mBundle.putBoolean("is_edit", true);
	}
	
	@Override
	protected void initView() {
		mTabLayout = (TabLayout) findViewById(R.id.remoter_tabs);
		mViewPager = (ViewPager) findViewById(R.id.vp_remoter_view);
		mBtnPower = (ImageButton) findViewById(R.id.btn_power);
		mBtnMenu = (ImageButton) findViewById(R.id.btn_menu);
		mBtnHome = (ImageButton) findViewById(R.id.btn_home);
		mBtnUsb = (ImageButton) findViewById(R.id.btn_usb);
		mBtnMute = (ImageButton) findViewById(R.id.btn_mute);
		setOnClickListener(mBtnPower, mBtnMenu, mBtnHome, mBtnUsb, mBtnMute);
		// setViews runs before the style call and may set some of these buttons to GONE.
		setViews();
		BldHelper.setViewsStyle(getContext(), mBtnPower, mBtnMenu, mBtnHome, mBtnUsb, mBtnMute);
	}
	
	@Override
	protected void setContent() {
		setContentView(R.layout.bld_remoter_main);
	}
	
	@Override
	protected void baseViewOnClickListerCallBack(View view) {
		super.baseViewOnClickListerCallBack(view);
		// Sound 6 plays on every click, before the key is resolved.
		CommSoundHelper.getInstance().playSound(6);
		// Stays 0 for any view id not listed below.
		byte keyId = 0;
		int vid = view.getId();
		if (vid == R.id.btn_power) {
			// Key ids are TvKey ordinals cast to byte, so reordering that enum changes the ids
			// sent.
			keyId = (byte) ClibIrtvConst.TvKey.IV_KEY_POWER.ordinal();
		} else if (vid == R.id.btn_menu) {
			keyId = (byte) ClibIrtvConst.TvKey.IV_KEY_MENU.ordinal();
		} else if (vid == R.id.btn_home) {
			keyId = (byte) ClibIrtvConst.TvKey.IV_KEY_HOME.ordinal();
		} else if (vid == R.id.btn_usb) {
			keyId = (byte) ClibIrtvConst.TvKey.IV_KEY_INPUT.ordinal();
		} else if (vid == R.id.btn_mute) {
			keyId = (byte) ClibIrtvConst.TvKey.IV_KEY_MUTE.ordinal();
		}
		
		// When no RemoterKey is found, an empty name is passed on.
		RemoterKey key = BldHelper.getRemoterKey(getContext(), mCategory, keyId);
		BldHelper.onClickEditRemoterKey(this, mHandle, mCategory, mDevId, keyId,
				key != null ? key.name : "");
	}
	
	@Override
	protected boolean initDatas() {
		return true;
	}
	
	protected void setViews() {
		// A null name is shown as the text "null".
		setTitle(String.valueOf(mDevName));
		List<Fragment> fragmentList = new ArrayList<>();
		// All three panels are always created, but only those added to fragmentList are shown.
		RemoterDirectionFragment remoterDirectionFragment = new RemoterDirectionFragment();
		remoterDirectionFragment.setArguments(mBundle);
		RemoterNumFragment remoterNumFragment = new RemoterNumFragment();
		remoterNumFragment.setArguments(mBundle);
		RemoterMixFragment mixFragment = new RemoterMixFragment();
		mixFragment.setArguments(mBundle);
		
		// 按遥控器类型区分项 显示不同的Fragment
		switch (mCategory) {
		// Category 2 gets the number and direction panels.
		case 2:
			mTitleList.add(getString(R.string.bldirt_remoter_num));
			mTitleList.add(getString(R.string.bldirt_remoter_diret));
			mTabLayout.setTabMode(TabLayout.MODE_FIXED);
			mTabLayout.addTab(mTabLayout.newTab().setText(mTitleList.get(0)));
			mTabLayout.addTab(mTabLayout.newTab().setText(mTitleList.get(1)));
			fragmentList.add(remoterNumFragment);
			fragmentList.add(remoterDirectionFragment);
			break;
		// Categories 3 and 5 add the mix panel as a third tab and hide the home button.
		case 3:
		case 5:
			mTitleList.add(getString(R.string.bldirt_remoter_num));
			mTitleList.add(getString(R.string.bldirt_remoter_diret));
			mTitleList.add(getString(R.string.bldirt_remoter_mix));
			mTabLayout.setTabMode(TabLayout.MODE_FIXED);
			mTabLayout.addTab(mTabLayout.newTab().setText(mTitleList.get(0)));
			mTabLayout.addTab(mTabLayout.newTab().setText(mTitleList.get(1)));
			mTabLayout.addTab(mTabLayout.newTab().setText(mTitleList.get(2)));
			mBtnHome.setVisibility(View.GONE);
			fragmentList.add(remoterNumFragment);
			fragmentList.add(remoterDirectionFragment);
			fragmentList.add(mixFragment);
			break;
		// Category 4 has two panels and hides the USB and mute buttons.
		case 4:
			mTitleList.add(getString(R.string.bldirt_remoter_num));
			mTitleList.add(getString(R.string.bldirt_remoter_diret));
			mTabLayout.setTabMode(TabLayout.MODE_FIXED);
			mTabLayout.addTab(mTabLayout.newTab().setText(mTitleList.get(0)));
			mTabLayout.addTab(mTabLayout.newTab().setText(mTitleList.get(1)));
			mBtnUsb.setVisibility(View.GONE);
			mBtnMute.setVisibility(View.GONE);
			fragmentList.add(remoterNumFragment);
			fragmentList.add(remoterDirectionFragment);
			break;
		// Any other category adds no titles or panels, so the adapter reports 0 pages.
		default:
			break;
		}
		mFragmentManager = getChildFragmentManager();
		// 设置适配器，加载ViewPager
		MyFragmentPageAdapter adapter = new MyFragmentPageAdapter(
				mFragmentManager, mTitleList, fragmentList);
		mViewPager.setAdapter(adapter);
		// setupWithViewPager removes the tabs added in the switch and rebuilds them from the
		// adapter's page titles, which come from the same mTitleList.
		mTabLayout.setupWithViewPager(mViewPager);
		mTabLayout.setTabsFromPagerAdapter(adapter);
	}
	
	/**
	 * 启用该界面
	 * 
	 * @param context 触发界面跳转的 context 
	 * @param handle 主设备句柄
	 * @param category 红外遥控器类型
	 * @param devId 红外遥控器ID
	 * @param devName 红外遥控器名称
	 */
	public static void showThisPage(Context context, int handle, byte category, byte devId, @NonNull String devName) {
		// Keys must match the ones read in getExtras.
		Bundle bundle = new Bundle();
		bundle.putInt("bf.k.handle", handle);
		bundle.putByte("dev_id", devId);
		bundle.putByte("type", category);
		bundle.putString("dev_name", devName);
		SimpleActivity.startFragment(context, BldIrtRemoterEditFragment.class, bundle);
	}
	
	/** 自定义PagerAdapter */
	public class MyFragmentPageAdapter extends FragmentPagerAdapter {
		private List<Fragment> views;
		private List<String> title;
		
		public MyFragmentPageAdapter(FragmentManager fm, List<String> title,
				List<Fragment> views) {
			super(fm);
			this.title = title;
			this.views = views;
		}
		
		@Override
		public int getCount() {
			return views.size();
		}
		
		@Override
		public Fragment getItem(int position) {
			return views.get(position);
		}
		
		@Override
		public CharSequence getPageTitle(int position) {
			return title.get(position);
		}
	}
}
