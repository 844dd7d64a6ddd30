/*
 * Decides when to prompt for an app rating, using the launch count, ignore flag and version code
 * stored in the app config. appLaunchPlus adds one to the count on each launch. checkNeedShowPopup
 * first resets the count and the ignore flag when the stored version differs from the running one.
 * It then allows the popup only if the prompt is not ignored and the count is an exact power of
 * two with exponent at least 3. The dialog itself is delegated to UiShareData.sPrivProvider.
 */
package com.galmevo.base.ui.utils;

import android.support.annotation.NonNull;

import com.galmevo.base.api.UiShareData;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.tools.bs_logic.BsLogicUtils;

public final class PraiseUtil {

	private PraiseUtil() {}// Do not new the instance,please use newInstance().

    static PraiseUtil newInstance(){
        return new PraiseUtil();
    }


    private boolean isIgnoreShow() {
        return ShareData.sAppConfigHelper.isPraiseIgnoreShow();
	}

	/**
	 * 
	 * <p>Description: 判断启动次数是否达到要求 .</p>
	 * @return true：应该显示好评框，false：不显示好评框 .
	 */
	private boolean isJudgeCount() {
		// 第8,16,32,64,128...次(2的3次方及以上)满足条件
        double count = ShareData.sAppConfigHelper.getPraiseLaunchCount();
		// This is log base 2 of the launch count, floored on the next line and then checked for an
		// exact match. For example, a count of 12 gives about 3.58, which floors to 3, and 2^3 = 8
		// is not 12, so the result is false. A count of 0 gives negative infinity, which casts to
		// a large negative int and fails chkInt > 0.
		double shouldChk = Math.log(count) / Math.log(2.0);
		int chkInt = (int) (shouldChk);// 取整
		if(chkInt > 0 && Math.pow(2.0, chkInt) == count){
			// Rejects exponents 1 and 2, so counts 2 and 4 never show the popup.
			if(chkInt - 2 > 0) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 
	 * <p>Description: 判断版本是否有变化.</p>
	 * @return true，则表示版本号确实有变化，需要清空启动数
	 */
	private boolean isNewVersion() {
        int version = ShareData.sAppConfigHelper.getPraiseVersionCode();
		// A stored version of 0 means none was ever recorded, which is also treated as a new
		// version.
		if(version == 0 || version != BsLogicUtils.Apk.getAppVersionCode()) {
			return true;
		}
		return false;
	}

	/**
	 * 
	 * <p>Description: 设置app忽略好评框，之后好评框不会再显示 .</p>
	 */
	public void appIgnoreShow() {
        ShareData.sAppConfigHelper.setPraiseIgnoreShow(true);
	}
	
	/**
	 * 
	 * <p>Description: app启动次数+1 .</p>
	 */
	public void appLaunchPlus() {
        int count = ShareData.sAppConfigHelper.getPraiseLaunchCount();
        ShareData.sAppConfigHelper.setPraiseLaunchCount(++count);
	}

	/**
	 * 
	 * <p>Description: 查询是否需要显示好评框.</p>
	 * @return 是否需要显示好评框.
	 */
	public boolean checkNeedShowPopup() {
		if(isNewVersion()) {
			// 如果是新版本，重置启动次数和忽略状态
            ShareData.sAppConfigHelper.setPraiseLaunchCount(0);
            ShareData.sAppConfigHelper.setPraiseIgnoreShow(false);

            ShareData.sAppConfigHelper.setPraiseVersionCode(BsLogicUtils.Apk.getAppVersionCode());
		}
		
		// 是否能够显示
		boolean isCanShow = (!isIgnoreShow() && isJudgeCount());
		return isCanShow;
	}

    public void showPraiseDialog(@NonNull BaseFragment fragment) {
        UiShareData.sPrivProvider.showPraiseDialog(fragment);
    }
}
