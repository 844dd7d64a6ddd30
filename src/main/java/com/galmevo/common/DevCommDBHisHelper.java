package com.galmevo.common;

import android.content.Context;

import com.ixnezo.clib.CommDevHisItem;
import com.ixnezo.utils.Config;
import com.ixnezo.xutils.DbUtils;
import com.ixnezo.xutils.exception.DbException;
import com.ixnezo.xutils.sqlite.Selector;
import com.ixnezo.xutils.sqlite.WhereBuilder;

import java.util.ArrayList;
import java.util.List;

/**
 * dev his database helper
 *
 */
public class DevCommDBHisHelper {
	private Context mContext = null;
	private DbUtils mDbUtils = null;
	public static final String DB_NAME = "app_database.db";
	private static final int DB_VERSION = 1;
	/**
	 * Does nothing on upgrade, so stored rows are kept as they are.
	 */
	private DbUtils.DbUpgradeListener mDbUpgradeListener = new DbUtils.DbUpgradeListener() {
		@Override
		public void onUpgrade(DbUtils db, int oldVersion, int newVersion) {}
	};
	private static final int DEF_SAVE_COUNT = 200;
	private static final int DEF_SAVE_TERM = 30;

	private int mMaxSaveCount = DEF_SAVE_COUNT;
	private boolean mSaveCheckByTerm = false;
	private int mMaxSaveTerm = DEF_SAVE_TERM;

	public DevCommDBHisHelper(Context context) {
		// Holds only the application context.
		mContext = context.getApplicationContext();
		mDbUtils = DbUtils.create(mContext, DB_NAME, DB_VERSION, mDbUpgradeListener);
	}

	/**
	 * clear all database
	 */
	public void clearAll() {
		// Drops the whole database, not only one history class. Errors are only logged.
		try {
			mDbUtils.dropDb();
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	/**
	 * delete dev his
	 * @param clazz	his class type
	 * @param sn	dev sn
	 * @return	true success
	 * 			false error
	 */
	public boolean deleteDevHis(Class<?> clazz, long sn) {
		boolean isOk = false;
		if(clazz != null) {
			try {
				WhereBuilder whereBuilder = WhereBuilder.b("sn", "=", sn);
				mDbUtils.delete(clazz, whereBuilder);
				isOk = true;
			} catch (DbException e) {
				e.printStackTrace();
			}
		}
		return isOk;
	}

	/**
	 * 获取数据库中某个设备的最后的索引
	 * @param clazz	his类型
	 * @param sn	dev sn
	 * @return 历史数据中的最后的索引
	 */
	public int getLastIndex(Class<?> clazz, long sn) {
		// 0 means no row, a database error or a null clazz. Descending c_index puts the highest
		// index first. The result is assigned to CommDevHisItem, so clazz must map to it.
		int lastIndex = 0;
		if(clazz != null) {
			try {
				CommDevHisItem item = mDbUtils.findFirst(Selector.from(clazz)
						.expr("sn", "=", sn)
						.limit(1)
						.orderBy("c_index", true));
				lastIndex = item != null ? item.index : 0;
			} catch (DbException e) {
				e.printStackTrace();
			}
		}
		return lastIndex;
	}

	/**
	 * 某条历史数据是否已經存在
	 * @param clazz	type
	 * @param sn dev sn
	 * @param index index
	 * @return	true exit
	 * 			false null
	 */
	public boolean isHaveIndex(Class<?> clazz, long sn, int index) {
		boolean isExit = false;
		try {
			if(clazz != null) {
				// One query per call, and save runs it once for every item.
				CommDevHisItem item = mDbUtils.findFirst(Selector.from(clazz)
						.expr("sn", "=", sn)
						.and("c_index", "=", index));
				isExit = item != null;
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		return isExit;
	}

	/**
	 * 保存
	 * @param clazz 历史记录类型
	 * @param hList	需要保存的历史数据
	 * @param sn dev sn
	 * @return	true	save success
	 * 			false	save failed
	 */
	public boolean save(Class<?> clazz, List<CommDevHisItem> hList, long sn) {
		boolean isSaveSuccess = false;
		try {
			// A null clazz, or a null or empty list, returns false without touching the table.
			if(clazz != null && hList != null && hList.size() > 0) {
				// skip invalid items and items already stored
				List<CommDevHisItem> aList = new ArrayList<CommDevHisItem>();
				for (CommDevHisItem item : hList) {
					if (item != null && item.valid) {
						if (!isHaveIndex(clazz, sn, item.index)) {
							aList.add(item);
						}
					}
				}
				// check is over storage limit
				CommDevHisItem item = null;
				if(mSaveCheckByTerm) {
					mMaxSaveTerm = Config.getInstance(mContext).getHisStoreTerm();
					// The cutoff is in seconds: a 30-day term is 2,592,000 seconds before now, so
					// timestamp must hold seconds.
					int time = (int) (System.currentTimeMillis()/1000 - mMaxSaveTerm * 24 * 60 * 60L);
					// Finds the newest row older than the cutoff. Rows with a smaller index are
					// deleted; this row is kept.
					item = mDbUtils.findFirst(Selector.from(clazz)
							.expr("sn", "=", sn)
							.and("timestamp", "<", time)
							.orderBy("c_index", true));
				} else {
					// Skips the mMaxSaveCount newest rows. With rows 1 to 250 and a limit of 200
					// this finds index 50, so 1 to 49 are deleted and 201 rows remain before new
					// ones are added.
					item = mDbUtils.findFirst(Selector.from(clazz)
							.expr("sn", "=", sn)
							.offset(mMaxSaveCount)
							.orderBy("c_index", true));
				}
				// delete over count before save
				if(item != null && item.index > 0) {
					WhereBuilder whereBuilder = WhereBuilder.b("sn", "=", sn);
					whereBuilder.and("c_index", "<", item.index);
					mDbUtils.delete(clazz, whereBuilder);
				}
				mDbUtils.saveOrUpdateAll(aList);
				// Returns true even when every item was filtered out.
				isSaveSuccess = true;
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		return isSaveSuccess;
	}

	/**
	 * set max save count
	 * @param maxCount	save num
	 * 					<=0 not set
	 */
	public void setMaxCount(int maxCount) {
		if(maxCount > 0) {
			mMaxSaveCount = maxCount;
		}
	}

	/**
	 * set save check by term
	 * @param enable
	 */
	public void setSaveCheckByTerm(boolean enable) {
		mSaveCheckByTerm = enable;
	}

	/**
	 * take dev his
	 * @param clazz	his class type
	 * @param sn	dev sn
	 * @return	dev his
	 */
	@SuppressWarnings({"unchecked"})
	public <T> List<T> take(Class<?> clazz, long sn) {
		// null for a null clazz or a database error; otherwise highest index first.
		List<T> list = null;
		if(clazz != null) {
			try {
				list = (List<T>) mDbUtils.findAll(Selector.from(clazz)
						.expr("sn", "=", sn)
						.orderBy("c_index", true));
			} catch (DbException e) {
				e.printStackTrace();
			}
		}
		return list;
	}
}
