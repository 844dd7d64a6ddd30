/*
 * Supplies privacy and settings entries for the app. It returns null for the daily notify item,
 * the rank list class and all three FAQ URLs. It builds a feedback row that opens the feedback
 * main page. It offers a policy dialog only when a terms URL is set. Before handing QR text to the
 * parent parser, it rejects one JSON-like format.
 */
package com.galmevo.neutral;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.galmevo.aprivate.PrivShareData;
import com.galmevo.aprivate.impl.WuPrivProvider;
import com.galmevo.aprivate.ui.feedback.FeedBackHelper;
import com.galmevo.aprivate.ui.feedback.PrivFeedBackMainFragment;
import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.PrivProvider;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.view.dialog.fragment.DialogFactory;
import com.galmevo.view.dialog.fragment.PolicyConfirmDialogFragment;
import com.galmevo.view.recyview.data.SimpleCheckData;
import com.galmevo.view.recyview.data.SimpleNextData;
import com.galmevo.view.recyview.impl.IItemClickListener;
import com.galmevo.wukit.tools.system.SysUtils;

public class NeuralPrivProvider extends WuPrivProvider {
	@Nullable
	@Override
	public SimpleCheckData getNotifyDailyItem() {
		return null;
	}

	@Nullable
	@Override
	public SimpleNextData getFeedBackItem(@NonNull final Context context) {
		// The anonymous listener holds on to the given context, so a click opens the feedback main
		// page, with a null extra argument, in the context that built the row.
		return PrivShareData.PrivLogic.buildNextItem(ThemeManager.getString(R.string.bsvw_setting_feedback),
				new IItemClickListener<SimpleNextData>() {
					@Override
					public void onItemClick(View view, SimpleNextData data) {
						PrivFeedBackMainFragment.showThisPage(context,
								ThemeManager.getString(R.string.priv_feedback_title),
								FeedBackHelper.TYPE_PAGE_MAIN, null);
					}
				});
	}

	@Override
	public PolicyConfirmDialogFragment getPolicyDialog() {
		// A null terms URL gives no dialog, so callers must be ready for null here.
		if (getPolicyTermsUrl() == null) {
			return null;
		}
		return DialogFactory.buildPolicyConfirmDialog(R.string.neur_policy_msg,
				R.string.neur_policy_name);
	}

	@Override
	public Class<? extends BaseFragment> getRankListClass() {
		return null;
	}

	@NonNull
	@Override
	public PrivProvider.ScanQrType getParseScanQrType(String inner) {
		// Empty input is marked invalid before the regex runs.
		if (SysUtils.Text.isEmpty(inner)) {
			return PrivProvider.ScanQrType.INVALID_UNKNOW;
		}

		// 此格式的二维码不解析
		if (inner.matches("^\\{\"type\":\"[\\s\\S]*\",\"random\":\"[\\s\\S]*\",\"data\":\"[\\s\\S]*\"\\}$")) {
			// Reached only when the whole string is a compact object with type, random and data in
			// that order, e.g. {"type":"a","random":"b","data":"c"}; other key orders or added
			// spaces fall through to super.
			return PrivProvider.ScanQrType.INVALID_UNKNOW;
		}

		return super.getParseScanQrType(inner);
	}

	@Nullable
	@Override
	public String getAppFaqUrl(boolean isDaily) {
		return null;
	}

	@Nullable
	@Override
	public String getDailyFaqUrl(int faqCode) {
		return null;
	}

	@Nullable
	@Override
	public String getDevFaqUrl(@NonNull BaseDev dev) {
		return null;
	}
}
