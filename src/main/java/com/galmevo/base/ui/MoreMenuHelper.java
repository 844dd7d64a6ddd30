/*
 * Manages a side drawer menu hosted in a DrawerLayout, using the child view with id
 * fmwk_base_menu_stub as the drawer and placing a BaseFragment inside it. setDrawerLayout binds
 * the layout and fragment manager once, adds a close listener that runs a pending task, and then
 * calls init to show, colour and place the container. Style and slide support are read only inside
 * init, so set them before setDrawerLayout. The background colour can be set at any time, and
 * setMenuFragment does nothing until a fragment manager is bound.
 */
package com.galmevo.base.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import com.galmevo.base.R;

/**
 * <p>The nav drawer manager.</p>
 *
 */
public final class MoreMenuHelper {

	/**
	 * In init, any style other than MENU_STYLE_LEFT, including unknown values, gives right
	 * gravity.
	 */
	public static final int MENU_STYLE_LEFT = 1;
	public static final int MENU_STYLE_RIGHT = 2;

	private ViewGroup mMenuContainer;
	private DrawerLayout mDrawerLayout;
	private FragmentManager mFragmentManager;
	private Context mContext;
	/**
	 * Runs once on the next drawer close and is then cleared; a task set while the drawer is
	 * already closed waits for a later close.
	 */
	private Runnable mNextTask;

	private boolean mSupportMoreMenu;

	private int mMenuStyle = MENU_STYLE_LEFT;
	private int mMenuBackgroundColor;

	public MoreMenuHelper(@NonNull Context context) {
		mContext = context;
	}

	/**
	 * Requires mDrawerLayout to be set and to contain the menu stub view with
	 * DrawerLayout.LayoutParams, otherwise the cast below throws.
	 */
	private void init() {
		mMenuContainer = (ViewGroup) mDrawerLayout.findViewById(R.id.fmwk_base_menu_stub);
		mMenuContainer.setVisibility(View.VISIBLE);
		mMenuContainer.setBackgroundColor(mMenuBackgroundColor);
		int gravity = Gravity.RIGHT;
		if (mMenuStyle == MENU_STYLE_LEFT) gravity = Gravity.LEFT;
		((DrawerLayout.LayoutParams) mMenuContainer.getLayoutParams()).gravity = gravity;

		// This only unlocks the drawer; when slide support is off, the lock mode is left
		// unchanged.
		if (isSupportMoreMenuSlid())
			mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
	}

	public void closeDrawer() {
		if (hasInit()) mDrawerLayout.closeDrawer(mMenuContainer);
	}

	public boolean hasInit() {
		return mMenuContainer != null;
	}

	public boolean isOpen() {
		return mDrawerLayout != null && mMenuContainer != null &&
			   mDrawerLayout.isDrawerOpen(mMenuContainer);
	}

	public boolean isSupportMoreMenuSlid() {
		return mSupportMoreMenu;
	}

	public void openDrawer() {
		if (hasInit()) mDrawerLayout.openDrawer(mMenuContainer);
	}

	public void opposedDrawer() {
		if (hasInit()) {
			if (mDrawerLayout.isDrawerOpen(mMenuContainer))
				closeDrawer();
			else
				openDrawer();
		}
	}

	public void setDrawerLayout(@NonNull DrawerLayout layout, @NonNull FragmentManager fm) {
		// A second call is ignored, so the listener is added once and the bound layout cannot be
		// replaced.
		if (hasInit()) return;

		mDrawerLayout = layout;
		mFragmentManager = fm;
		mDrawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
			@Override
			public void onDrawerClosed(View drawerView) {
				super.onDrawerClosed(drawerView);
				if (mNextTask != null) {
					mNextTask.run();
					mNextTask = null;
				}
			}
		});
		init();
	}

	public void setMenuBackgroundColor(@ColorInt int color) {
		mMenuBackgroundColor = color;
		// Before init the colour is only stored, and init applies it later.
		if (mMenuContainer != null) mMenuContainer.setBackgroundColor(color);
	}

	public void setMenuFragment(Class<? extends BaseFragment> frgcls, Bundle args) {
		setMenuFragment(frgcls.getName(), args);
	}

	public void setMenuFragment(String frgName, Bundle args) {
		if (mFragmentManager == null) return;

		BaseFragment fragment = (BaseFragment) mFragmentManager.findFragmentById(R.id.fmwk_base_menu_stub);
		// A fragment already in the stub is reused: it is only rebound to this helper, and args
		// are ignored.
		if (fragment != null) {
			fragment.setMoreMenuHelper(this);
			return;
		}

		if (args == null) args = new Bundle();
		// This writes into the caller's bundle when one is passed, so the caller sees this key
		// afterwards.
		args.putBoolean("bf.k.st", false);

		FragmentTransaction transaction = mFragmentManager.beginTransaction();
		fragment = BaseFragment.newInstance(frgName, args);
		// If newInstance returns null, an empty transaction is still committed and no menu
		// appears.
		if (fragment != null) {
			fragment.setMoreMenuHelper(this);
			transaction.add(R.id.fmwk_base_menu_stub, fragment);
		}
		transaction.commit();
	}

	public void setMenuStyle(int style) {
		mMenuStyle = style;
	}

	public void setNextTask(Runnable nextTask) {
		mNextTask = nextTask;
	}

	public void setSupportMoreMenuSlid(boolean supportSlid) {
		mSupportMoreMenu = supportSlid;
	}
}
