/*
 * Dialog that picks its window animation style from which sixth of the screen a touch point lies
 * in (left or right half, top, middle or bottom third), clears the window background and applies a
 * given size. showDialog configures the window through windowDeploy and only then shows it.
 */
package com.galmevo.wukong.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.view.WindowManager;

import com.galmevo.wukit.tools.system.SysUtils;
import com.galmevo.wukong.R;

public class GWDialog extends Dialog {

	private Window window = null;// 当前Dialog的窗体对象

	/**
	 * Screen size is read once when the dialog is built, so later rotation does not change the
	 * halves and thirds used below.
	 */
	private int mWidth = SysUtils.Screen.getScreenWidth();// 屏幕宽度
	private int mHeight = SysUtils.Screen.getScreenHeight();// 屏幕高度
	public GWDialog(Context context, int theme) {
		super(context, theme);
	}
	
	/**
	 * 弹出当前Dialog
	 * 
	 * @param x
	 *            手指按下的横坐标
	 * @param y
	 *            手指按下的纵坐标
	 * @param dialogWidth
	 *            Dialog宽度
	 * @param dialogHeight
	 *            Dialog高度
	 */
	public void showDialog(int x, int y, int dialogWidth, int dialogHeight) {
		windowDeploy(x, y, dialogWidth, dialogHeight);
		this.show();
	}

	/**
	 * 对当前Window的基本数据进行配置
	 * 
	 * @param x
	 *            手指按下的横坐标
	 * @param y
	 *            手指按下的纵坐标
	 * @param dialogWidth
	 *            Dialog宽度
	 * @param dialogHeight
	 *            Dialog高度
	 */
	public void windowDeploy(int x, int y, int dialogWidth, int dialogHeight) {
		window = getWindow(); // 得到对话框的窗口.
		if(window == null){
			return;
		}
		// 根据手指按下的位置声明Dialog弹出动画，并设置给本窗体
		// 弹出动画声明在R.style类中
		// 若手指位于屏幕右半边
		if (x > (mWidth / 2) && x <= (mWidth)) {
			// 若手指位于屏幕下方三分之一，动画从右下方弹出
			if (y > (mHeight * 2 / 3) && y <= (mHeight)) {
				window.setWindowAnimations(R.style.dialogWindowAnim);
			} else if (y > (mHeight / 3) && y <= (mHeight * 2 / 3)) { // 若手指位于屏幕右侧中间，动画从右中间弹出
				window.setWindowAnimations(R.style.wukg_dialog_right_mid);
			} else if (x > (mWidth / 2) && x <= (mWidth) && y > 0 && y <= (mHeight / 3)) { // 若手指位于屏幕右侧上方，动画从右上方弹出
				window.setWindowAnimations(R.style.wukg_dialog_right_top);
			}
		} else if (x >= 0 && x <= (mWidth / 2) && y > (mHeight * 2 / 3) && y <= (mHeight)) { // 若手指位于屏幕左侧下方，动画从左下方弹出
			window.setWindowAnimations(R.style.wukg_dialog_left_bottom);
		} else if (x >= 0 && x <= (mWidth / 2) && y > (mHeight / 3) && y <= (mHeight * 2 / 3)) {// 若手指位于屏幕左侧中间，动画从左中间弹出
			window.setWindowAnimations(R.style.wukg_dialog_left_mid);
		} else if (x >= 0 && x <= (mWidth / 2) && y > 0 && y <= (mHeight / 3)) { // 若手指位于屏幕左侧上方，动画从左上方弹出
			window.setWindowAnimations(R.style.wukg_dialog_left_top);
		}

		// 对话框的布局属性，不能直接从Dialog拿 要从这个Window得到
		window.setBackgroundDrawableResource(R.color.transparent);
		WindowManager.LayoutParams wl = window.getAttributes();

		// Values are window layout sizes, so pixel counts or LayoutParams constants such as
		// MATCH_PARENT are accepted.
		wl.height = dialogHeight;
		wl.width = dialogWidth;

		/** 将属性设置给窗体 */
		window.setAttributes(wl);
	}

}
