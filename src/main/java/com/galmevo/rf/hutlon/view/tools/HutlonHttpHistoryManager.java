package com.galmevo.rf.hutlon.view.tools;

import android.content.Context;
import android.graphics.Point;

import com.ixnezo.clib.RfCommHistoryItem;
import com.ixnezo.utils.Log;
import com.galmevo.common.CommLocHisHelper;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Fills a lock's local history with the records that only the history server still holds: those
 * older than the oldest local record, and those missing between local records.
 */
public final class HutlonHttpHistoryManager {
	private static HutlonHttpHistoryManager sInstance = null;

	private final Context mContext;
	/** Requests still running; the handling ends when the last one answers. */
	private int mPendingCount = 0;
	private boolean mHandleFinish = false;

	/** Local records in ascending index order, as the local history keeps them. */
	private static final Comparator<RfCommHistoryItem> INDEX_ORDER = new Comparator<RfCommHistoryItem>() {
		@Override
		public int compare(RfCommHistoryItem lhs, RfCommHistoryItem rhs) {
			return lhs.index - rhs.index;
		}
	};

	private HutlonHttpHistoryManager(Context context) {
		mContext = context.getApplicationContext();
	}

	public static synchronized HutlonHttpHistoryManager getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new HutlonHttpHistoryManager(context);
		}
		return sInstance;
	}

	/** True once the server's records have been merged into the local history. */
	public synchronized boolean isHandleFinish() {
		return mHandleFinish;
	}

	/**
	 * Asks the history server for the records that the local history of lock sn lacks, and saves
	 * those it returns with the local ones.
	 */
	public synchronized void saveCurLocHistory(long sn) {
		if (mPendingCount > 0) {
			return;
		}
		mHandleFinish = false;
		final CommLocHisHelper<RfCommHistoryItem> locHelper =
				new CommLocHisHelper<>(mContext, sn, RfCommHistoryItem.class);
		LocalHisSummary summary = buildSummary(locHelper.getHistories());

		List<Point> ranges = new ArrayList<>(summary.getPoints());
		if (summary.index > 0) {
			ranges.add(new Point(0, summary.index - 1));
		}

		HutlonHttpHelper helper = HutlonHttpHelper.getInstance(sn);
		for (Point range : ranges) {
			int ret = helper.requestHisItem(range.x, range.y, new HutlonHttpHelper.Callback<HistoryItemResponse>() {
				@Override
				public void onStart() {
				}

				@Override
				public void onSuccess(HistoryItemResponse result) {
					if (result != null && "true".equals(result.result)) {
						List<RfCommHistoryItem> items = HtlHelper.transferFormAlarms(result.alarms);
						if (items != null && locHelper.addOrderHistory(items, INDEX_ORDER)) {
							locHelper.saveHistory(new ArrayList<>(locHelper.getHistories()));
						}
					}
					onRequestDone();
				}

				@Override
				public void onError(int eno, String emsg) {
					Log.Activity.e("hutlon history request failed, errNo = " + eno + ", msg = " + emsg);
					onRequestDone();
				}
			});
			if (ret == 0) {
				mPendingCount++;
			}
		}
		// With nothing asked (no gap, or no history server configured) the handling is over.
		if (mPendingCount == 0) {
			mHandleFinish = true;
		}
	}

	private synchronized void onRequestDone() {
		if (mPendingCount > 0 && --mPendingCount == 0) {
			mHandleFinish = true;
		}
	}

	/** The local history's oldest record and the index ranges missing after it. */
	private static LocalHisSummary buildSummary(List<RfCommHistoryItem> histories) {
		LocalHisSummary sum = new LocalHisSummary();
		if (histories == null || histories.isEmpty()) {
			sum.timestamp = System.currentTimeMillis() / 1000;
			sum.index = Integer.MAX_VALUE;
			return sum;
		}
		sum.timestamp = histories.get(0).timestamp;
		sum.index = histories.get(0).index;
		int preIndex = sum.index;
		for (RfCommHistoryItem info : histories) {
			if (preIndex + 1 < info.index) {
				sum.addPoint(new Point(preIndex + 1, info.index - 1));
			}
			preIndex = info.index;
		}
		return sum;
	}

	/**
	 * What the local history holds: the time and index of its oldest record, and the index ranges
	 * (x to y, inclusive) missing between its records.
	 */
	public static class LocalHisSummary {
		public long timestamp;
		public int index;
		private final List<Point> mPoints = new ArrayList<>();

		public void addPoint(Point range) {
			mPoints.add(range);
		}

		public List<Point> getPoints() {
			return mPoints;
		}
	}
}
