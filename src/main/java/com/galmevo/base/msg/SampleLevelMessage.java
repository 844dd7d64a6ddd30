/*
 * Delivers a message among same-level pages by walking fragment managers and matching sender and
 * receiver by class name. dispatchFragment starts from the sending fragment and dispatchActivity
 * from an activity's top fragments. dispatch and dispatchToChildFragments then recurse into child
 * managers, stopping at the first true result.
 */
package com.galmevo.base.msg;

import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import com.galmevo.base.ui.BaseActivity;
import com.galmevo.base.ui.BaseFragment;

import java.util.List;

public final class SampleLevelMessage extends Message {
	public SampleLevelMessage(@NonNull String from) {
		super(from);
		mType = SF_MSTYPE_TO_SAME_LEVEL;
	}

	/**
	 * Only BaseFragment entries count, and the sender's entry searches its children and then
	 * itself. With mTo null, each other fragment is asked in list order until one returns true;
	 * with mTo set, only the first fragment of that class answers and its result is returned
	 * directly. Example: for [F1 sender, F2] with mTo null, the order is F1's children, F1, then
	 * F2.
	 */
	private boolean dispatch(List<Fragment> fragmentList) {
		boolean isHandled = false;
		if (fragmentList == null) {
			return false;
		}

		for (Fragment fragment : fragmentList) {
			if (!(fragment instanceof BaseFragment)) {
				continue;
			}

			String fragmentClazzName = fragment.getClass().getName();
			if (fragmentClazzName.equals(mFrom)) {
				isHandled = dispatchToChildFragments((BaseFragment) fragment);
			} else {
				if (mTo == null) {
					isHandled = ((BaseFragment) fragment).handleLocalMessage(this);
				} else if (fragmentClazzName.equals(mTo)) {
					return ((BaseFragment) fragment).handleLocalMessage(this);
				}
			}

			if (isHandled) {
				break;
			}
		}
		return isHandled;
	}

	/**
	 * 处理子页面里面的消息
	 */
	private boolean dispatchToChildFragments(@NonNull BaseFragment fragment) {
		FragmentManager childFragmentManager = fragment.getChildFragmentManager();
		if (childFragmentManager == null) {
			return false;
		}

		boolean isHandled = dispatch(childFragmentManager.getFragments());
		if (!isHandled) {
			isHandled = fragment.handleLocalMessage(this);
		}

		return isHandled;
	}

	@Override
	public boolean dispatchActivity(@NonNull BaseActivity page) {
		return dispatch(page.getSupportFragmentManager().getFragments());
	}

	@Override
	public boolean dispatchFragment(@NonNull BaseFragment fragment) {
		// 首先处理父级页面里面的消息
		BaseFragment parentFragment = (BaseFragment) fragment.getParentFragment();
		// With a parent, only the parent's children and then the parent are searched, never the
		// activity. Without one, the activity's top fragments are searched and then the activity
		// itself.
		if (parentFragment != null) {
			return dispatchToChildFragments(parentFragment);
		}

		boolean isHandled = false;
		FragmentActivity activity = fragment.getActivity();
		if (activity == null || !(activity instanceof BaseActivity)) {
			return isHandled;
		}

		BaseActivity baseActivity = (BaseActivity) activity;
		isHandled = dispatchActivity(baseActivity);
		// 处理页面的消息
		if (!isHandled) {
			isHandled = baseActivity.handleLocalMessage(this);
		}
		return isHandled;
	}
}
