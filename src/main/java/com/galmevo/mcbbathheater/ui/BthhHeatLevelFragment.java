/*
 * Bottom-anchored dialog for picking one of three heat levels, held as two flags. Both false means
 * off, both true means strong, and either mixed pair means weak. showThisDialog stores the
 * listener and the starting flags before showing, so the first setStatus call in getContentView
 * reflects them. Tapping a level only rewrites the flags and the highlight. Confirm passes the
 * flags to the listener and then dismisses. Cancel dismisses without reporting.
 */
package com.galmevo.mcbbathheater.ui;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galmevo.base.ui.BaseFragment;
import com.galmevo.mcbbathheater.R;
import com.galmevo.view.dialog.fragment.BaseDialogFragment;

public class BthhHeatLevelFragment extends BaseDialogFragment implements View.OnClickListener{
	/**
	 * Called with the flags on confirm; when it is null, confirm just closes the dialog.
	 */
	private OnHeadModeListener mOnClickListener = null;
	private TextView mOffText;
	private TextView mWeakText;
	private TextView mStrongText;
	private TextView btnCancle;
	private TextView btnSure;
	/**
	 * Example: a starting pair of (false, true) shows weak, but tapping weak always writes (true,
	 * false).
	 */
	private boolean mHeat1;
	private boolean mHeat2;
	/**
	 * Selects exactly one of the three labels, so the highlight always matches one level.
	 */
	private void setStatus() {
		if (mHeat1 && mHeat2) {
			mOffText.setSelected(false);
			mWeakText.setSelected(false);
			mStrongText.setSelected(true);
		} else if (!mHeat1 && !mHeat2) {
			mOffText.setSelected(true);
			mWeakText.setSelected(false);
			mStrongText.setSelected(false);
		} else{
			mOffText.setSelected(false);
			mWeakText.setSelected(true);
			mStrongText.setSelected(false);
		}
	}

	@Override
	protected View getContentView(LayoutInflater inflater, ViewGroup container) {
		LinearLayout contentView = (LinearLayout) inflater.inflate(R.layout.bthh_heat_mode_dialog, null);
		contentView.setClickable(true); // 焦点拦截
		//initViews
		mOffText = contentView.findViewById(R.id.bthh_select_heat_mode_off);
		mWeakText = contentView.findViewById(R.id.bthh_select_heat_mode_weak);
		mStrongText = contentView.findViewById(R.id.bthh_select_heat_mode_strong);
		btnCancle = contentView.findViewById(R.id.bthh_select_heat_mode_cancle);
		btnSure = contentView.findViewById(R.id.bthh_select_heat_mode_sure);
		//init events
		mOffText.setOnClickListener(this);
		mWeakText.setOnClickListener(this);
		mStrongText.setOnClickListener(this);
		btnSure.setOnClickListener(this);
		btnCancle.setOnClickListener(this);
		// Runs after the views are found and the listeners are set; it shows the flags that
		// setCurrentMode stored before show.
		setStatus();
		return contentView;
	}

	@Override
	protected boolean initArguments(@NonNull Bundle bundle) {
		return false;
	}

	@Override
	public void onClick(View view) {
		// Each level tap returns early so the dialog stays open; only confirm and cancel reach
		// dismiss().
		if (view == btnSure){
			if (mOnClickListener != null) {
				mOnClickListener.onClick(mHeat1, mHeat2);
			}
		} else if(view == mOffText) {
			mHeat1 = false;
			mHeat2 = false;
			setStatus();
			return;
		} else if(view == mWeakText) {
			mHeat1 = true;
			mHeat2 = false;
			setStatus();
			return;
		} else if(view == mStrongText) {
			mHeat1 = true;
			mHeat2 = true;
			setStatus();
			return;
		}
		dismiss();
	}

	/**
	 * onOrOff becomes mHeat1 and mode becomes mHeat2, for example (true, true) opens with strong
	 * selected.
	 */
	public static void showThisDialog(@NonNull BaseFragment fragment, boolean onOrOff,
			boolean mode,
			OnHeadModeListener onClickListener)
	{
		BthhHeatLevelFragment dialog = new BthhHeatLevelFragment();
		dialog.setOnClickListener(onClickListener);
		dialog.setCurrentMode(onOrOff, mode);
		dialog.setContentGravity(Gravity.BOTTOM);
		dialog.setAutoPadding(false);
		dialog.show(fragment);
	}

	/**
	 * Only stores the flags; once the views exist it does not refresh the highlight until the next
	 * level tap.
	 */
	public void setCurrentMode(boolean mOnOrOff, boolean mMode){
		this.mHeat1 = mOnOrOff;
		this.mHeat2 = mMode;
	}

	public interface OnHeadModeListener {
		void onClick(boolean mOnOrOff, boolean mMode);
	}

	public void setOnClickListener(OnHeadModeListener listener) {
		mOnClickListener = listener;
	}
}
