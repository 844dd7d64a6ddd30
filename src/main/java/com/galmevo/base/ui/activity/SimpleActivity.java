package com.galmevo.base.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;

import com.galmevo.base.app.ActivityManager;
import com.galmevo.base.exception.BaseUiIllParamException;
import com.galmevo.base.ui.BaseActivity;
import com.galmevo.base.ui.BaseFragment;

/**
 * <p>Content Activity Tool.</p>
 *
 * <p>The {@link SimpleActivity} display a fragment in the content screen.</p>
 * <p>The fragment type determined by the fragment name in extra.</p>
 * <p>The parameters of fragment determined by fragment name and other parameter in extra.</p>
 * <p>There are also some helper methods, easy to use fragment without start an activity by self.</p>
 *
 */
public class SimpleActivity extends BaseActivity {
	public static final String KEY_BUNDLE_NEW_STACK = "simple.key.new_stack";

	/**
	 * A static setting, so replacing it changes the target of every later buildIntent.
	 */
	private static Class<?> sContentActivityCls = SimpleActivity.class;

	/**
	 * A null args gets a new Bundle; otherwise the caller's Bundle receives the fragment name. A
	 * non-Activity context needs FLAG_ACTIVITY_NEW_TASK to start an activity.
	 */
	public static Intent buildIntent(@NonNull  Context context, String frgName, Bundle args) {
		if (args == null) args = new Bundle();

		Intent intent = new Intent(context, sContentActivityCls);
		if (args.getBoolean(KEY_BUNDLE_NEW_STACK, false)
				|| !(context instanceof Activity))
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		args.putString("ba.k.fn", frgName);
		intent.putExtras(args);
		return intent;
	}

	/**
	 * 设置一个新的内容Activity
	 * PS: 新Activity必须是BaseActivity的子类
	 */
	public static void setContentActivityClass(Class<?> contentCls) {
		// Rejects null and any class that is not a BaseActivity subclass.
		if(contentCls == null || !BaseActivity.class.isAssignableFrom(contentCls))
			throw new BaseUiIllParamException("error content activity cls: "+contentCls);
		sContentActivityCls = contentCls;
	}

	/**
	 * Quick start an activity for result from the root fragment.
	 */
	public static void startActivityForResult(@NonNull BaseFragment frg, Intent intent, Bundle args, int requestCode) {
		// args is passed as the start options, not as intent extras.
		frg.getRootFragment().startActivityForResult(intent, requestCode, args);
	}

	/**
	 * Quick start a fragment.
	 */
	public static void startFragment(@NonNull Context context, @NonNull Class<? extends BaseFragment> frgcls) {
		startFragment(context, frgcls, null);
	}

	/**
	 * Quick start a fragment.
	 */
	public static void startFragment(@NonNull Context context, @NonNull Class<? extends BaseFragment> frgcls, int handle) {
		Bundle args = new Bundle();
		// The handle travels as an extra next to the fragment name.
		args.putInt("bf.k.handle", handle);
		startFragment(context, frgcls, args);
	}

	/**
	 * Quick start a fragment.
	 */
	public static void startFragment(@NonNull Context context, @NonNull Class<? extends BaseFragment> frgcls, Bundle args) {
		context.startActivity(buildIntent(context, frgcls.getName(), args));
	}

	/**
	 * Quick start a fragment.
	 */
	public static void startFragment(@NonNull Context context, String frgName) {
		startFragment(context, frgName, null);
	}

	/**
	 * Quick start a fragment.
	 */
	public static void startFragment(@NonNull Context context, String frgName, Bundle args) {
		context.startActivity(buildIntent(context, frgName, args));
	}

	/**
	 * Quick start a fragment for result from the root fragment.
	 */
	public static void startFragmentForResult(@NonNull BaseFragment frg, @NonNull Class<? extends BaseFragment> frgcls, Bundle args, int requestCode) {
		startFragmentForResult(frg, frgcls.getName(), args, requestCode);
	}

	/**
	 * Quick start a fragment for result from the root fragment.
	 */
	public static void startFragmentForResult(@NonNull BaseFragment frg, String frgName, Bundle args, int requestCode) {
		FragmentActivity activity = frg.getActivity();
		// Does nothing while the fragment is detached from an activity.
		if (activity != null) {
			Intent intent = buildIntent(activity, frgName, args);
			// The result goes to the root fragment, not to frg itself.
			frg.getRootFragment().startActivityForResult(intent, requestCode);
		}
	}

	/**
	 * Quick start a fragment in same task.
	 */
	public static void startFragmentInSameTask(@NonNull BaseFragment frg, Class<? extends BaseFragment> frgcls, Bundle args) {
		startFragmentInSameTask(frg, frgcls.getName(), args);
	}

	/**
	 * Quick start a fragment in same task.
	 */
	public static void startFragmentInSameTask(@NonNull BaseFragment frg, String frgName, Bundle args) {
		frg.startSameTaskFragment(frgName, args);
	}

	/**
	 * 启动一个新的fragment, 如果该fragment已经在通过此方法启动的话, 则销毁旧的实例, 并将新的实例推到栈顶
	 */
	public static void startFragmentSingleTop(@NonNull Context context, @NonNull Class<? extends BaseFragment> frgcls, Bundle args) {
		startFragmentSingleTop(context, frgcls.getName(), args);
	}

	/**
	 * 启动一个新的fragment, 如果该fragment已经在通过此方法启动的话, 则销毁旧的实例, 并将新的实例推到栈顶
	 */
	public static void startFragmentSingleTop(@NonNull Context context, String frgName, Bundle args) {
		// The old instance is looked up before the new start and finished only afterwards.
		// Starting from the top activity avoids the forced FLAG_ACTIVITY_NEW_TASK.
		BaseActivity actOfOldInstnace = ActivityManager.getInstance().findBySingleFragment(frgName);
		BaseActivity topActivity = ActivityManager.getInstance().getTopActivity();
		if (topActivity != null)
			topActivity.startActivity(buildIntent(topActivity, frgName, args));
		else
			context.startActivity(buildIntent(context, frgName, args));
		if (actOfOldInstnace != null) actOfOldInstnace.finish();
	}
}
