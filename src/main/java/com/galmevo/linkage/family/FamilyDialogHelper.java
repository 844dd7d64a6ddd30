/*
 * Builds and shows the family and community feature's message dialogs, plus one toast. Every
 * dialog is built the same way: a CustomSlidDialog with a white rounded background and a black
 * title, holding a centered 14 sp TextView inside a vertical LinearLayout with margins and a fixed
 * height. Its one or two buttons dismiss it and, for the confirm button, may call an
 * OnPositiveClickListener. Only the kicked dialog keeps shared state: a static field blocks a
 * second kicked dialog while one is tracked, and the field is cleared by the dialog's buttons or
 * by an Activity lifecycle callback. The low-version dialog's OK button and the download helper
 * both end the app through ActivityManagement.AppExit(false).
 */
package com.galmevo.linkage.family;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixnezo.utils.ActivityManagement;
import com.ixnezo.utils.Config;
import com.ixnezo.utils.screen.ScreenUtil;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.CustomSlidDialog;
import com.galmevo.airplug.R;
import com.galmevo.linkage.datas.LinkageCommunityExport;
import com.galmevo.linkage.datas.LinkageManager;
import com.galmevo.linkage.menu.ViewSizeUtils;
import com.galmevo.linkage.user.LnkgUserLoginActivity;

import java.util.Locale;

/**
 * Every member is static, so the only state shared between calls is kickDialog.
 */
public class FamilyDialogHelper {
	
	private static final String DEF_DOWNLOAD_URL = "https://www.vendor.example/download.html";
	private static final String DEF_DOWNLOAD_URL_GOOGLE = "http://dl.example/google.apk";
	private static final String DEF_DOWNLOAD_URL_PUBLIC = "http://dl.example/public.apk";
	
	/**
	 * The one open "kicked" dialog, or null when none is showing. It is set when the dialog is
	 * built and cleared by its two button handlers or when the Activity it was built with is
	 * destroyed. It keeps a static reference to that Activity until one of these happens.
	 */
	private static CustomSlidDialog kickDialog = null;
	
	/**
	 * Opens a download URL in whatever app handles ACTION_VIEW, then exits the app. The URL comes
	 * from Config. App type "acpartner" takes DEF_DOWNLOAD_URL_PUBLIC without checking
	 * isGoogleType, any other type with isGoogleType takes DEF_DOWNLOAD_URL_GOOGLE, and the rest
	 * keep DEF_DOWNLOAD_URL.
	 */
	private static void gotoDownloadPage(Activity activity) {
		String downloadUrl = DEF_DOWNLOAD_URL;
		// equals is called on airplug_apptype itself, so a null app type throws here, before the
		// try block is reached.
		if(Config.getInstance().airplug_apptype.equals("acpartner")) {
			downloadUrl = DEF_DOWNLOAD_URL_PUBLIC;
		} else {
			if(Config.getInstance().isGoogleType) {
				downloadUrl = DEF_DOWNLOAD_URL_GOOGLE;
			}
		}

		// startActivity throws when no app can handle the URL; the catch turns any exception into
		// an error toast instead of a crash.
		try {
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(downloadUrl));
			activity.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
			AlertToast.showAlert(activity, activity.getString(R.string.linage_open_download_err));
		} finally {
			// Because this is in finally, AppExit(false) runs both after a successful launch and
			// after the error toast.
			ActivityManagement.getInstance().AppExit(false);
		}
	}
	
	/**
	 * Shows msg exactly as given, with a single OK button. Pressing OK dismisses the dialog and
	 * then calls AppExit(false), so once this dialog appears the only way forward is leaving the
	 * app.
	 */
	public static void showAppVersionLowDialog(final Activity activity, String msg){

		final CustomSlidDialog customSlidDialog = CustomSlidDialog.msgDialog(activity);
		Resources rs = activity.getResources();
		customSlidDialog.setDialogBackgound(rs.getDrawable(R.drawable.shape_corner_white));
		customSlidDialog.setTitle(R.string.linage_msg_title);
		customSlidDialog.setTitleTextColor(rs.getColor(R.color.black));
		customSlidDialog.setTitleLineColor(rs.getColor(R.color.white));
		TextView component = new TextView(activity);
		// Adds 24 px of extra space between lines and keeps the line-height multiplier at 1.0.
		component.setLineSpacing(24, 1.0f);
		component.setGravity(Gravity.CENTER);
		component.setTextColor(rs.getColor(R.color.linkage_black_transparent_85));
		component.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f);
		component.setText(msg);
		LinearLayout linearLayout = new LinearLayout(activity);
		linearLayout.setOrientation(LinearLayout.VERTICAL);
		// The text view fills the layout inside its margins. Every dialog in this class passes the
		// same values to getDesiredWidth: 68 for the sides, 54 for the top and 80 for the bottom.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		params.leftMargin = ViewSizeUtils.getInstance().getDesiredWidth(68);
		params.rightMargin = ViewSizeUtils.getInstance().getDesiredWidth(68);
		params.topMargin = ViewSizeUtils.getInstance().getDesiredWidth(54);
		params.bottomMargin = ViewSizeUtils.getInstance().getDesiredWidth(80);
		linearLayout.addView(component, params);
		customSlidDialog.setContentView(linearLayout);
		// The height is four times what ScreenUtil.dp2px returns for 56 (8 * 7f). If that is a dp
		// conversion, a density of 2.0 gives 112 px and a dialog height of 448 px.
		customSlidDialog.setDialogRealHeight(ScreenUtil.dp2px(activity, 8 * 7f) * 4);
		customSlidDialog.setButtonTextColor(rs.getColorStateList(R.color.selector_text_blue_press_white));

		customSlidDialog.setPositiveButtonBg(R.drawable.selector_custom_dialog_right_btn_press_gray);
		customSlidDialog.setPositiveButton(rs.getString(R.string.positive_ok), new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				customSlidDialog.dismiss();
				ActivityManagement.getInstance().AppExit(false);
			}
		});
		// With both calls, Back presses and taps outside are ignored, which leaves the OK button
		// as the only way to close the dialog.
		customSlidDialog.setCanceledOnTouchOutside(false);
		customSlidDialog.setCancelable(false);

		customSlidDialog.show();
	}
	
	/**
	 * Shows a centered toast about the community with id familyId, formatting
	 * linkage_family_mem_deleted_tip with that community's name in the default locale.
	 */
	public static void showDeletedTip(Context mContext, int familyId) {
		String tip = "";
		String tipFormat = mContext.getString(R.string.linkage_family_mem_deleted_tip);
		LinkageCommunityExport familyExport = LinkageManager.getInstance().findCommmunityById(familyId);
		
		// When LinkageManager finds no community for the id, tip stays empty and the check below
		// shows no toast at all.
		if(familyExport != null) {
			tip = String.format(tipFormat, familyExport.name);
		}
		
		if(!tip.isEmpty()) {
			AlertToast.showAlertCenter(mContext, tip);
		}
	}
	
	/**
	 * 用户账号被踢
	 * @param mContext
	 * @param listener
	 */
	public static void showKickedDialog(final Activity mContext, 
			final OnPositiveClickListener listener) {
		// Only one kicked dialog exists at a time. While kickDialog is set, a new call returns
		// without doing anything, and that call's listener and Activity are never used.
		if(kickDialog == null) {
			kickDialog = CustomSlidDialog.msgDialog(mContext);
			Resources rs = mContext.getResources();
			kickDialog.setDialogBackgound(rs.getDrawable(R.drawable.shape_corner_white));
			kickDialog.setTitle(R.string.linage_kicked_by_other_tip_title);
			kickDialog.setTitleTextColor(rs.getColor(R.color.black));
			kickDialog.setTitleLineColor(rs.getColor(R.color.white));
			
			String tip = rs.getString(R.string.linage_kicked_by_other_tip);
			TextView component = new TextView(mContext);
			component.setLineSpacing(24, 1.0f);
			component.setGravity(Gravity.CENTER);
			component.setTextColor(rs.getColor(R.color.linkage_black_transparent_85));
			component.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f);
			component.setText(tip);
			LinearLayout linearLayout = new LinearLayout(mContext);
			linearLayout.setOrientation(LinearLayout.VERTICAL);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			params.leftMargin = ViewSizeUtils.getInstance().getDesiredWidth(68);
			params.rightMargin = ViewSizeUtils.getInstance().getDesiredWidth(68);
			params.topMargin = ViewSizeUtils.getInstance().getDesiredWidth(54);
			params.bottomMargin = ViewSizeUtils.getInstance().getDesiredWidth(80);
			linearLayout.addView(component, params);
			kickDialog.setContentView(linearLayout);
			kickDialog.setDialogRealHeight(ScreenUtil.dp2px(mContext, 8 * 7f) * 4);
			kickDialog.setButtonTextColor(rs.getColorStateList(R.color.selector_text_blue_press_white));
			kickDialog.setPositiveButtonBg(R.drawable.selector_custom_dialog_right_btn_press_gray);
			// The positive button is labeled with linage_kicked_relogin and hands control to the
			// caller's listener.
			kickDialog.setPositiveButton(rs.getString(R.string.linage_kicked_relogin), new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					kickDialog.dismiss();
					// The listener runs before kickDialog is cleared. A showKickedDialog call made
					// from inside the listener therefore still finds the old dialog and does
					// nothing.
					if(listener != null) {
						listener.onPositiveClick();
					}
					kickDialog = null;
				}
			});
			kickDialog.setNegativeButtonBg(R.drawable.selector_custom_dialog_left_btn_press_gray);
			kickDialog.setNegativeButton(rs.getString(R.string.common_cancle),new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					kickDialog.dismiss();
					// Cancel opens LnkgUserLoginActivity with IsKickedReloginFail set to true,
					// unless ActivityManagement reports the login activity as the last one. That
					// check keeps a second login screen from being started on top of the first.
					String lastActivity = ActivityManagement.getInstance().getLastActivityName();
					// The comparison uses the fully qualified class name, so it matches only if
					// getLastActivityName reports names in that form.
					if(!LnkgUserLoginActivity.class.getName().equals(lastActivity)){
						Intent intent = new Intent();
						intent.putExtra("IsKickedReloginFail", true);
						// The login screen is started from the Activity that built the dialog,
						// captured when showKickedDialog ran, not from whichever Activity is on
						// top now.
						intent.setClass(mContext, LnkgUserLoginActivity.class);
						mContext.startActivity(intent);
					}
					kickDialog = null;
				}
			});
			// Neither Back nor an outside touch can close this dialog. Only the buttons can, and
			// kickDialog is reset by them or when the owning activity is destroyed.
			kickDialog.setCanceledOnTouchOutside(false);
			kickDialog.setCancelable(false);
			kickDialog.show();
			// This reference is captured so the destroy callback clears the field only while it
			// still points at this dialog. If a button already cleared it and a newer kicked
			// dialog took its place, the newer one is left in place.
			final CustomSlidDialog shownDialog = kickDialog;
			// The callback stays registered until mContext is destroyed, even if a button press
			// has already cleared the field.
			mContext.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
				@Override
				public void onActivityDestroyed(Activity activity) {
					// Activities are compared by identity, so destroying any other Activity leaves
					// the field alone.
					if(activity == mContext) {
						// Unregistering first stops callbacks from piling up on the Application
						// each time a kicked dialog is shown and its Activity later ends.
						activity.getApplication().unregisterActivityLifecycleCallbacks(this);
						if(kickDialog == shownDialog) {
							kickDialog = null;
						}
					}
				}

				// Only destruction matters here; these empty bodies exist because the interface
				// requires every lifecycle method.
				@Override
				public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
				}

				@Override
				public void onActivityStarted(Activity activity) {
				}

				@Override
				public void onActivityResumed(Activity activity) {
				}

				@Override
				public void onActivityPaused(Activity activity) {
				}

				@Override
				public void onActivityStopped(Activity activity) {
				}

				@Override
				public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
				}
			});
		}
	}
	
	/**
	 * Confirms that the user is leaving the family. The message formats linkage_exit_family_tip
	 * with userName. OK dismisses the dialog and then calls positiveListener, while Cancel only
	 * dismisses.
	 */
	public static void showMemberDelDialog(Activity activityContext, String userName, final OnPositiveClickListener positiveListener) {
		final CustomSlidDialog exitCustomSlidDialog = CustomSlidDialog.msgDialog(activityContext);
		Resources rs = activityContext.getResources();
		exitCustomSlidDialog.setDialogBackgound(rs.getDrawable(R.drawable.shape_corner_white));
		exitCustomSlidDialog.setTitle(R.string.linkage_del_family_member_self);
		exitCustomSlidDialog.setTitleTextColor(rs.getColor(R.color.black));
		exitCustomSlidDialog.setTitleLineColor(rs.getColor(R.color.white));
		String message = rs.getString(R.string.linkage_exit_family_tip);
		// Locale.US fixes the formatting locale whatever the device language is; the format string
		// itself still comes from localized resources.
		String format = String.format(Locale.US, message, userName);
		TextView component = new TextView(activityContext);
		component.setLineSpacing(24, 1.0f);
		component.setGravity(Gravity.CENTER);
		component.setTextColor(rs.getColor(R.color.linkage_black_transparent_85));
		component.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f);
		component.setText(format);
		LinearLayout linearLayout = new LinearLayout(activityContext);
		linearLayout.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		params.leftMargin = ViewSizeUtils.getInstance().getDesiredWidth(68);
		params.rightMargin = ViewSizeUtils.getInstance().getDesiredWidth(68);
		params.topMargin = ViewSizeUtils.getInstance().getDesiredWidth(54);
		params.bottomMargin = ViewSizeUtils.getInstance().getDesiredWidth(80);
		linearLayout.addView(component, params);
		exitCustomSlidDialog.setContentView(linearLayout);
		exitCustomSlidDialog.setDialogRealHeight(ScreenUtil.dp2px(activityContext, 8 * 7f) * 4);
		exitCustomSlidDialog.setButtonTextColor(rs.getColorStateList(R.color.selector_text_blue_press_white));
		exitCustomSlidDialog.setPositiveButtonBg(R.drawable.selector_custom_dialog_right_btn_press_gray);
		exitCustomSlidDialog.setPositiveButton(rs.getString(R.string.common_ok), new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The dialog is already dismissed when the listener runs. With a null listener the
				// button simply closes the dialog.
				exitCustomSlidDialog.dismiss();
				if(positiveListener != null) {
					positiveListener.onPositiveClick();
				}
			}
		});
		exitCustomSlidDialog.setNegativeButtonBg(R.drawable.selector_custom_dialog_left_btn_press_gray);
		exitCustomSlidDialog.setNegativeButton(rs.getString(R.string.common_cancle), new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				exitCustomSlidDialog.dismiss();
			}
		});

		exitCustomSlidDialog.show();
	}
	
	/**
	 * isOff chooses either the "off" or the "on" set of title, message and confirm label. The
	 * confirm button repeats the title string, so it reads as the action itself.
	 */
	public static void showSafetyEnableConfirmDialog(Activity activityContext, boolean isOff, final OnPositiveClickListener positiveListener) {
		final CustomSlidDialog exitCustomSlidDialog = CustomSlidDialog.msgDialog(activityContext);
		Resources rs = activityContext.getResources();
		exitCustomSlidDialog.setDialogBackgound(rs.getDrawable(R.drawable.shape_corner_white));
		// Both strings are reassigned in each branch, so these empty starting values never reach
		// the dialog.
		String message = "";
		String positive = "";
		if(isOff) {
			exitCustomSlidDialog.setTitle(R.string.linage_intelligent_safety_off); // title
			message = rs.getString(R.string.linage_intelligent_safety_off_confirm); // message
			positive = rs.getString(R.string.linage_intelligent_safety_off); // positive
		} else {
			exitCustomSlidDialog.setTitle(R.string.linage_intelligent_safety_on); // title
			message = rs.getString(R.string.linage_intelligent_safety_on_confirm); // message
			positive = rs.getString(R.string.linage_intelligent_safety_on); // positive
		}
		exitCustomSlidDialog.setTitleTextColor(rs.getColor(R.color.black));
		exitCustomSlidDialog.setTitleLineColor(rs.getColor(R.color.white));
		TextView component = new TextView(activityContext);
		component.setLineSpacing(24, 1.0f);
		component.setGravity(Gravity.CENTER);
		component.setTextColor(rs.getColor(R.color.linkage_black_transparent_85));
		component.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f);
		component.setText(message);
		LinearLayout linearLayout = new LinearLayout(activityContext);
		linearLayout.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		params.leftMargin = ViewSizeUtils.getInstance().getDesiredWidth(68);
		params.rightMargin = ViewSizeUtils.getInstance().getDesiredWidth(68);
		params.topMargin = ViewSizeUtils.getInstance().getDesiredWidth(54);
		params.bottomMargin = ViewSizeUtils.getInstance().getDesiredWidth(80);
		linearLayout.addView(component, params);
		exitCustomSlidDialog.setContentView(linearLayout);
		exitCustomSlidDialog.setDialogRealHeight(ScreenUtil.dp2px(activityContext, 8 * 7f) * 4);
		exitCustomSlidDialog.setButtonTextColor(rs.getColorStateList(R.color.selector_text_blue_press_white));
		exitCustomSlidDialog.setPositiveButtonBg(R.drawable.selector_custom_dialog_right_btn_press_gray);
		// The confirm label is the on or off string chosen above, not the generic OK used by the
		// other dialogs.
		exitCustomSlidDialog.setPositiveButton(positive, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				exitCustomSlidDialog.dismiss();
				if(positiveListener != null) {
					positiveListener.onPositiveClick();
				}
			}
		});
		exitCustomSlidDialog.setNegativeButtonBg(R.drawable.selector_custom_dialog_left_btn_press_gray);
		exitCustomSlidDialog.setNegativeButton(rs.getString(R.string.common_cancle), new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				exitCustomSlidDialog.dismiss();
			}
		});

		exitCustomSlidDialog.show();
	}
	
	/**
	 * 展示服务器推送的消息
	 * @param activityContext
	 */
	public static void showServerPushMsg(Activity activityContext, String msg) {
		final CustomSlidDialog exitCustomSlidDialog = CustomSlidDialog.msgDialog(activityContext);
		Resources rs = activityContext.getResources();
		exitCustomSlidDialog.setDialogBackgound(rs.getDrawable(R.drawable.shape_corner_white));
		exitCustomSlidDialog.setTitle(R.string.linage_msg_title);
		exitCustomSlidDialog.setTitleTextColor(rs.getColor(R.color.black));
		exitCustomSlidDialog.setTitleLineColor(rs.getColor(R.color.white));
		TextView component = new TextView(activityContext);
		component.setLineSpacing(24, 1.0f);
		component.setGravity(Gravity.CENTER);
		component.setTextColor(rs.getColor(R.color.linkage_black_transparent_85));
		component.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f);
		component.setText(msg);
		LinearLayout linearLayout = new LinearLayout(activityContext);
		linearLayout.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		params.leftMargin = ViewSizeUtils.getInstance().getDesiredWidth(68);
		params.rightMargin = ViewSizeUtils.getInstance().getDesiredWidth(68);
		params.topMargin = ViewSizeUtils.getInstance().getDesiredWidth(54);
		params.bottomMargin = ViewSizeUtils.getInstance().getDesiredWidth(80);
		linearLayout.addView(component, params);
		exitCustomSlidDialog.setContentView(linearLayout);
		exitCustomSlidDialog.setDialogRealHeight(ScreenUtil.dp2px(activityContext, 8 * 7f) * 4);
		exitCustomSlidDialog.setButtonTextColor(rs.getColorStateList(R.color.selector_text_blue_press_white));
		// Because this is the only button, it uses the bottom-corner background instead of the
		// right-button background used by the two-button dialogs.
		exitCustomSlidDialog.setPositiveButtonBg(R.drawable.selector_custom_dialog_bottom_corner_press_gray);
		exitCustomSlidDialog.setPositiveButton(rs.getString(R.string.linage_msg_dialog_i_know), new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				exitCustomSlidDialog.dismiss();
			}
		});

		exitCustomSlidDialog.show();
	}
	
	/**
	 * isCreator chooses between deleting the whole family, whose message is formatted with
	 * creatorName, and deleting a member, whose message uses memberName. In each branch the other
	 * name parameter is ignored.
	 */
	public static void showSuperUserDelDialog(Activity activityContext, 
			boolean isCreator, String creatorName, String memberName,
			final OnPositiveClickListener positiveListener) {
		final CustomSlidDialog exitCustomSlidDialog;
		exitCustomSlidDialog = CustomSlidDialog.msgDialog(activityContext);
		Resources rs = activityContext.getResources();
		exitCustomSlidDialog.setDialogBackgound(rs.getDrawable(R.drawable.shape_corner_white));
		exitCustomSlidDialog.setTitleTextColor(rs.getColor(R.color.black));
		exitCustomSlidDialog.setTitleLineColor(rs.getColor(R.color.white));
		String message = null;
		if(isCreator) {
			exitCustomSlidDialog.setTitle(R.string.linkage_del_family); // title
			message = activityContext.getString(R.string.linkage_del_family_creator_tip); // message
			message = String.format(Locale.US, message, creatorName);
		} else {
			exitCustomSlidDialog.setTitle(R.string.linkage_del_family_member); // title
			message = activityContext.getString(R.string.linkage_del_family_member_tip); // message
			// memberName is supplied as both format arguments. String.format ignores arguments
			// beyond the specifiers in the string, so this works whether the tip uses the name
			// once or twice.
			message = String.format(Locale.US, message, memberName, memberName);
		}
		TextView component = new TextView(activityContext);
		component.setGravity(Gravity.CENTER);
		component.setLineSpacing(24, 1.0f);
		component.setTextColor(rs.getColor(R.color.linkage_black_transparent_85));
		component.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f);
		component.setText(message);
		LinearLayout linearLayout = new LinearLayout(activityContext);
		linearLayout.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		params.leftMargin = ViewSizeUtils.getInstance().getDesiredWidth(68);
		params.rightMargin = ViewSizeUtils.getInstance().getDesiredWidth(68);
		params.topMargin = ViewSizeUtils.getInstance().getDesiredWidth(54);
		params.bottomMargin = ViewSizeUtils.getInstance().getDesiredWidth(80);
		linearLayout.addView(component, params);
		exitCustomSlidDialog.setContentView(linearLayout);
		exitCustomSlidDialog.setDialogRealHeight(ScreenUtil.dp2px(activityContext, 8 * 7f) * 4);
		exitCustomSlidDialog.setButtonTextColor(rs.getColorStateList(R.color.selector_text_blue_press_white));
		exitCustomSlidDialog.setPositiveButtonBg(R.drawable.selector_custom_dialog_right_btn_press_gray);
		exitCustomSlidDialog.setPositiveButton(rs.getString(R.string.common_ok), new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				exitCustomSlidDialog.dismiss();
				if(positiveListener != null) {
					positiveListener.onPositiveClick();
				}
			}
		});
		exitCustomSlidDialog.setNegativeButtonBg(R.drawable.selector_custom_dialog_left_btn_press_gray);
		exitCustomSlidDialog.setNegativeButton(rs.getString(R.string.common_cancle), new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				exitCustomSlidDialog.dismiss();
			}
		});

		exitCustomSlidDialog.show();
	}
	
	/**
	 * Asks whether to switch to the community with id comId, naming it in the message. OK
	 * dismisses the dialog and then calls positiveListener, while Cancel only dismisses.
	 */
	public static void showSwitchLikelyComDialog(Activity activityContext, int comId,
			final OnPositiveClickListener positiveListener) {
		final CustomSlidDialog exitCustomSlidDialog;
		exitCustomSlidDialog = CustomSlidDialog.msgDialog(activityContext);
		Resources rs = activityContext.getResources();
		exitCustomSlidDialog.setDialogBackgound(rs.getDrawable(R.drawable.shape_corner_white));
		exitCustomSlidDialog.setTitle(R.string.linage_msg_notice);
		exitCustomSlidDialog.setTitleTextColor(rs.getColor(R.color.black));
		exitCustomSlidDialog.setTitleLineColor(rs.getColor(R.color.white));
		
		TextView component = new TextView(activityContext);
		component.setLineSpacing(24, 1.0f);
		component.setGravity(Gravity.CENTER);
		component.setTextColor(rs.getColor(R.color.linkage_black_transparent_85));
		component.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f);
		// The name is looked up after the dialog object is created. An empty or null name returns
		// before show(), so nothing appears and the listener is never called.
		String comName = LinkageManager.getInstance().findCommunityNameById(comId);
		if(TextUtils.isEmpty(comName)) {
			return;
		}
		// Unlike the delete dialogs, this format uses the default locale.
		String message = String.format(rs.getString(R.string.linage_likely_community_tip), comName); // message
		component.setText(message);
		
		LinearLayout linearLayout = new LinearLayout(activityContext);
		linearLayout.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		params.leftMargin = ViewSizeUtils.getInstance().getDesiredWidth(68);
		params.rightMargin = ViewSizeUtils.getInstance().getDesiredWidth(68);
		params.topMargin = ViewSizeUtils.getInstance().getDesiredWidth(54);
		params.bottomMargin = ViewSizeUtils.getInstance().getDesiredWidth(80);
		linearLayout.addView(component, params);
		exitCustomSlidDialog.setContentView(linearLayout);
		exitCustomSlidDialog.setDialogRealHeight(ScreenUtil.dp2px(activityContext, 8 * 7f) * 4);
		exitCustomSlidDialog.setButtonTextColor(rs.getColorStateList(R.color.selector_text_blue_press_white));
		exitCustomSlidDialog.setPositiveButtonBg(R.drawable.selector_custom_dialog_right_btn_press_gray);
		exitCustomSlidDialog.setPositiveButton(rs.getString(R.string.common_ok), new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				exitCustomSlidDialog.dismiss();
				if(positiveListener != null) {
					positiveListener.onPositiveClick();
				}
			}
		});
		exitCustomSlidDialog.setNegativeButtonBg(R.drawable.selector_custom_dialog_left_btn_press_gray);
		exitCustomSlidDialog.setNegativeButton(rs.getString(R.string.common_cancle), new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				exitCustomSlidDialog.dismiss();
			}
		});

		exitCustomSlidDialog.show();
	}
	/**
	 * Callback for the confirm button of these dialogs. It is called after the dialog is
	 * dismissed, and every method here accepts null and then only closes the dialog.
	 */
	public interface OnPositiveClickListener {
		public void onPositiveClick();
	}
}
