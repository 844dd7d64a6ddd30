package com.galmevo.common;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.Handler;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.RfCommHistoryInfo;
import com.ixnezo.clib.RfCommHistoryItem;
import com.ixnezo.clib.Slave;
import com.ixnezo.common.UserManager;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.view.AlertToast;
import com.galmevo.history.HistoryRecordAgent;
import com.galmevo.rf.hutlon.view.tools.HutlonHttpHistoryManager;

import java.io.InvalidObjectException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 
 * 查询历史记录的帮助类 <br> 
 */
public class CommHistoryQueryHelper implements Serializable{
    public static final String ACTION_CLEAR_READ_COUNT = "com.galmevo.common.CLEAR_READ_COUNT";
    public static final int MIN_TIME_STAMP = 946656000;
	private static final byte STATUS_QUERY_PRE = 0;
	private static final byte STATUS_QUERY_NEWEST = 1;
	private  CommLocHisHelper<RfCommHistoryItem> mLocHisHelper = null;
	private long mSn = 0;
	private boolean mIsPhoneUser = false;
	private List<RfCommHistoryItem> mDataSource = new ArrayList<>();
	private static final String TAG ="HISTORY_JOE_V1: ";
	private NewestCacheHistoryStatus mCurNewestStatus = null;//查询最新状态时，缓存变量

	private byte mCurQueryStatus = STATUS_QUERY_PRE;
	private int mCurQueriedIndex = 0;//已经保存过的缓存数据
	/**
	 * true 表示只查询最新历史记录
	 * false 表示查询历史+最新记录
	 */
	private boolean mOnlyQueryNewest = false;
	private boolean mFinishNewest = false;
	
	private Obj mObj = null;
	private int mCurIndex = 0;
	private int mPreQueryIndex = 0;
	
	private int mSlaveHandle = 0;
	private Handler mDelayHandler = new Handler();
	private Runnable mDelayEvent = null;
	private boolean mIsDelayQuery = false;
	private boolean mIsControllerDelay = false;
	private long mDelayControlMs = 5*1000;
	private Runnable mControllerDelayEvent = null;
	private int mLastTimeStamp = 0;
	private boolean mIsCheckTimeStamp = false;
	private boolean mCurInHisPage = false;
	private long mDelayTimeMs = 10*1000;
	private Context mContext = null;
	private long mThresholdHistory = 0;
	private boolean mIsDeleteMonth3 = false;
	
	public CommHistoryQueryHelper(Context context, int slaveHandle,
			boolean isPhUser) throws InvalidObjectException {
		this.mSlaveHandle = slaveHandle;
		this.mIsPhoneUser = isPhUser;
		this.mContext = context;
		mThresholdHistory = (System.currentTimeMillis() / 1000 - 60*60*24*90);
		handleDelayQueryEvent(false);
		mIsControllerDelay = false;
		
		mObj = MyUtils.getSlaveBySlaveHandle(mSlaveHandle, mIsPhoneUser);
		if(mObj == null){
			throw new InvalidObjectException("there is no Obj found by slave handle. handle = "+mSlaveHandle);
		}
		
		mSn = mObj.sn;
		// 在进行历史记录刷新之前，需要对原有的历史记录进行一次转换处理，将原来的保存到新的文件中；并对历史记录进行版本控制
		HistoryTransferHelper.getInstance(mContext).transformHisToNew(mSn);
		
		mLocHisHelper = new CommLocHisHelper<>(mContext, mSn, RfCommHistoryItem.class);
		mLocHisHelper.setSaveCheckByTerm(true);
		mLocHisHelper.setCheckHistoryAll(true);
        mLocHisHelper.setOnCheckHisValidListener(new OnCheckHisValidListener<RfCommHistoryItem>() {//历史记录合法性检测--设置监听器
            @Override
			public boolean checkVersion(HistoryItem<RfCommHistoryItem> result) {//检测历史记录版本，补全缺失的索引
				mLocHisHelper.checkVersion(result);
				boolean isSave = false;
				if(result.version == 0 && !result.histories.isEmpty()){
					Log.Activity.i(TAG+"start check version sn = "+result.sn+",remain size = "+result.histories.size());
					int curIndex = result.lastIndex;
					for(int i = result.histories.size()-1 ; i>=0 ; i--){
						RfCommHistoryItem info = result.histories.get(i);
						if(info.index == 0){
							info.index = --curIndex;
						}else{
							curIndex = info.index;
						}
					}
					result.version = 1;
					isSave = true;
				}
				return isSave;
			}
            @Override
			public boolean isHisValid(RfCommHistoryItem item) {//历史记录实体合法性检查
				if(!mIsDeleteMonth3){//默认不执行这里的操作
					return true;
				}
				if(item.timestamp != -1 && item.timestamp < mThresholdHistory){
					return false;
				}
				return mLocHisHelper.isHisValid(item);
			}
		});
        mLocHisHelper.setMaxCount(Integer.MAX_VALUE);

		mCurQueriedIndex = mLocHisHelper.getLastIndex();
		mCurIndex = mCurQueriedIndex;
		mPreQueryIndex = mCurQueriedIndex;
		int lastReadIndex = mLocHisHelper.getLastReadIndex();
		mLocHisHelper.setLastReadIndex(lastReadIndex<=0?mCurQueriedIndex:lastReadIndex);
		mDataSource.addAll(mLocHisHelper.getHistories());
		if(!mDataSource.isEmpty()){
			mLastTimeStamp = mDataSource.get(mDataSource.size()-1).timestamp;
		}
		Log.Activity.w(TAG+"Local history .size = "+mDataSource.size()+" ,index = "+mCurIndex);
	}
	/**
	 * 设置查询控制命令后的延时时间
	 * @param ms 延时时间
	 */
	public void setControlDelayMs(long ms){
		if(ms > 0){
			mDelayControlMs = ms;
		}
	}
	/**
	 * 设置延时查询时间：查询时间间隔
	 * @param ms 间隔时间
	 */
	public void setDelayQueryMs(long ms){
		if(ms > 0){
			mDelayTimeMs = ms;
		}
	}
	/**
	 * 设置是否去除三个月前的历史记录
	 * @param isDelete3Month
	 */
	public void setDelete3MonthEnable(boolean isDelete3Month){
		mIsDeleteMonth3 = isDelete3Month;
	}
	/**
	 * 设置是否检查时间戳，开启后时间早于最新记录的历史记录不保存
	 * @param isCheckTimeStamp
	 */
	public void setCheckTimeStamp(boolean isCheckTimeStamp){
		mIsCheckTimeStamp = isCheckTimeStamp;
	}
	/**
	 * 设置保存的历史记录条数
	 * @param count
	 */
	public void setMaxSaveCount(int count) {
		if (mLocHisHelper != null) {
			mLocHisHelper.setMaxCount(count);
		}
	}
	/**
	 * 设置保存的历史记录时间
	 * @param term
	 */
	public void setMaxSaveTerm(int term) {
		if (mLocHisHelper != null) {
			mLocHisHelper.setMaxTerm(term);
		}
	}
	/**
	 * 是够开启定时器查询
	 * @param start true 启动定时器查询；false：移除查询定时事件
	 */
	private void handleControlDelayEvent(boolean start){
		if(mControllerDelayEvent != null){
			mDelayHandler.removeCallbacks(mControllerDelayEvent);
			mIsControllerDelay = false;
			mControllerDelayEvent = null;
			Log.Activity.i(TAG+"remove control delay event.");
		}
		if(start){
			mControllerDelayEvent = new Runnable() {
				
				@Override
				public void run() {
					Log.Activity.w(TAG+"start handle control delay query");
					mIsControllerDelay = false;
					mIsDelayQuery = false;
					startQueryHistory();
				}
			};
			handleDelayQueryEvent(false);//移除定时查询命令
			mIsControllerDelay = true;
			mDelayHandler.postDelayed(mControllerDelayEvent,mDelayControlMs);
		}
	}
	/**
	 * 是否开启定时查询
	 * @param start true 说明开启定时查询，false：自动关闭定时查询
	 */
	private void handleDelayQueryEvent(boolean start){
		if(mDelayEvent != null){
			mDelayHandler.removeCallbacks(mDelayEvent);
			mDelayEvent = null;
			Log.Activity.i(TAG+"remove delay query event");
		}
		if(start){
			mDelayEvent = new Runnable() {
				
				@Override
				public void run() {
					Log.Activity.w(TAG+"start handle delay query");
					mIsDelayQuery = true;
					startQueryHistory();
				}
			};
			mDelayHandler.postDelayed(mDelayEvent,mDelayTimeMs);
		}
	}
	/**
	 * 立即进行历史记录的查询操作
	 */
	private void handleDelayQueryRightNow(){
		if(mDelayEvent != null){
			mDelayHandler.removeCallbacks(mDelayEvent);
			mDelayEvent = null;
			Log.Activity.i(TAG+"remove delay query event right now");
		}
		mDelayEvent = new Runnable() {
			
			@Override
			public void run() {
				Log.Activity.w(TAG+"start handle delay query right now");
				mIsDelayQuery = true;
				startQueryHistory();
			}
		};
		mDelayHandler.post(mDelayEvent);
	}
	/**
	 * 执行控制命令
	 * 执行控制命令之后，暂时不应该去查询数据
	 */
	public void doControlCmd(){
		handleControlDelayEvent(true);
    }
	/**
	 * 是否继续查询历史记录
	 * @return true 说明继续查询
	 */
	private boolean isContinueQueryHistory(RfCommHistoryInfo commHis,boolean isQueryPre){
		boolean qry = false;
			if(!mIsControllerDelay){//控制命令的延时已结束
				if(isQueryPre){
					if(mCurIndex < commHis.index_current && 
							(mCurQueryStatus != STATUS_QUERY_PRE || mCurNewestStatus == null
							|| mCurIndex < mCurNewestStatus.startNewestIndex) ){
						if(mIsDelayQuery && mPreQueryIndex == (mCurIndex+1)){//正常查询
							qry = true;
						}else if(mPreQueryIndex < (mCurIndex+1)){
							qry = true;
						}
					}
				}else{//更新最新数据
					if(commHis.max_count != 0 && commHis.index_current > mCurIndex
							&& (mCurQueryStatus != STATUS_QUERY_PRE || mCurNewestStatus == null
							|| mCurIndex < mCurNewestStatus.startNewestIndex)
							&& mPreQueryIndex < (mCurIndex+1)){
						qry = true;
					}
				}
			}
		return qry;
	}
	/**
	 * 获得某个设备的历史记录
	 * 这个时候需要注意控制的延时问题
	 * @return 是否成功获得了历史记录
	 */
	public synchronized boolean obtainHisFromSDK(){
		if(!mCurInHisPage){//是否在查询历史记录页面
			Log.Activity.e(TAG+"current not in history page.ignore it.");
			return false;
		}
		boolean isSucc = true;
		RfCommHistoryInfo commHis = obtainCommHisInfoFromSDK();
		if(isObtainHistory(commHis)){
		    int validSize = Math.min(commHis.items.length, commHis.index_current-mCurIndex);
			for(int i = 0 ; i < validSize ; i++){
				RfCommHistoryItem info = commHis.items[i];
				if(info.valid){
					info.sn = mObj.sn;
					if(info.timestamp < MIN_TIME_STAMP){//历史记录可能存在时间戳混乱问题，早于2000-01-01的时间视为无效
						info.timestamp = -1;//没有同步时间将这个值设置为-1
					}
					if(mIsDeleteMonth3 && info.timestamp != -1 && info.timestamp < mThresholdHistory){
						Log.Activity.i(TAG+"delete item before three month. item = "+info);
						continue;
					}
					if(mIsCheckTimeStamp && info.timestamp < mLastTimeStamp && info.timestamp != -1 ){//时间早于最新记录的历史记录不进行保存
						Log.Activity.i(TAG+"finish to handle history item. item = "+info);
						continue;
					}
					if(info.timestamp != -1 && info.timestamp < mLastTimeStamp){
						info.timestamp = mLastTimeStamp;//时间不小于最新记录的时间
					}
					info.index = (mCurIndex & 0xffff0000) | (commHis.index & 0xffff);
					info.index += i;
					if(mCurQueryStatus == STATUS_QUERY_NEWEST && mCurNewestStatus != null){//在查询最新的历史记录
						mCurNewestStatus.addHistory(info);
					}else if(mCurQueryStatus == STATUS_QUERY_PRE){
						mDataSource.add(info);
					}
					mLastTimeStamp = info.timestamp == -1? mLastTimeStamp : info.timestamp;
					Log.Activity.i(TAG+"finish to handle history item. item = "+info);
				}else{
					Log.Activity.e(TAG+"history is invalid-->"+info);
				}
			}
			mCurIndex += validSize;
			if(mCurQueryStatus == STATUS_QUERY_NEWEST){
				mCurNewestStatus.indexSize += validSize;
			}else{
				mCurQueriedIndex += commHis.items.length;
				mLocHisHelper.setLastIndex(mCurQueriedIndex);
				Log.Activity.w(TAG+"mCurQueriedIndex = "+mCurQueriedIndex);
			}
			Log.Activity.w(TAG+"commHis.items.length = "+commHis.items.length+",validSize = "+validSize
					+" ,"+mCurNewestStatus);
			
			if(isContinueQueryHistory(commHis,false)){
				Log.Activity.e(TAG+"send update query cmd : "+(mCurIndex+1));
				CLib.ClRfCommQueryHistroy(mSlaveHandle, mCurIndex+1);
				mPreQueryIndex = mCurIndex+1;
				handleDelayQueryEvent(true);
				if(HistoryRecordAgent.sDebugHistoryQuery){
					AlertToast.showAlert(mContext, "U["+commHis.index_current+","+commHis.max_count+"]:"+mPreQueryIndex);
				}
			}else{
				if(!mOnlyQueryNewest ){
					mFinishNewest = true;
					startQueryHistory();
				}else{
					mFinishNewest = true;
				}
			}
		}else{
			isSucc = false;
			handleDelayQueryEvent(true);
			if(commHis != null && commHis.items != null){
			    Log.Activity.w(TAG+"invalid History : commHis.items.length = "+commHis.items.length
				        +" ,index = "+commHis.index+",mPreQueryIndex = "+mPreQueryIndex);
			}
		}
		return isSucc;
	}
	/**
	 * 获得最新查询的历史记录
	 * @return null 表示没有历史记录
	 */
	public RfCommHistoryItem getNewestHistoryItem(){
	    RfCommHistoryItem info = null;
	    if(mCurNewestStatus != null && mCurNewestStatus.cacheHisData != null && mCurNewestStatus.cacheSize > 0){
            info = mCurNewestStatus.cacheHisData.get(mCurNewestStatus.cacheSize-1);
        }else if(mDataSource != null && mDataSource.size() > 0){
            info = mDataSource.get(mDataSource.size()-1);
        }
		return info;
	}
	/**
	 * 获得所有的历史记录
	 * @return 按时间倒序排列的历史记录
	 */
	public synchronized List<RfCommHistoryItem> getAllHistories(){
	    List<RfCommHistoryItem> allHistories = new ArrayList<>(mDataSource);
	    Log.Activity.i(TAG+"mCurQueriedIndex = "+mCurQueriedIndex+" ,mCurNewestStatus = "+mCurNewestStatus);
	    if(mCurNewestStatus != null && mCurNewestStatus.cacheHisData != null && mCurNewestStatus.cacheSize > 0 ){
	        List<RfCommHistoryItem> sortList = new ArrayList<>(mCurNewestStatus.cacheHisData);
	       if(mCurQueriedIndex > mCurNewestStatus.startNewestIndex){
	           if(mCurQueriedIndex-mCurNewestStatus.startNewestIndex < mCurNewestStatus.cacheSize){
	               allHistories.addAll(sortList.subList(mCurQueriedIndex-mCurNewestStatus.startNewestIndex, mCurNewestStatus.cacheSize));
	           }
	       }else if(mCurQueriedIndex <= mCurNewestStatus.startNewestIndex){
	           allHistories.addAll(sortList);
	       }
        }
	    Collections.reverse(allHistories);
	    return allHistories;
	}
	/**
	 * 是否完成最新历史记录的查询工作
	 * @return true 说明历史记录已经查询完毕；false：历史记录查询中
	 */
	public boolean getFinishQueryNewest(){
	    return mFinishNewest;
	}
	/**
	 * 获得本地历史记录管理对象
	 */
	public CommLocHisHelper<RfCommHistoryItem> getLocHisHelper(){
		return mLocHisHelper;
	}
	/**
	 * 查询最新的历史
	 * @return 返回查询结果
	 */
	public synchronized boolean startQueryHistory(){
		if(!mCurInHisPage){//是否在查询历史记录页面
			Log.Activity.e(TAG+"current not in history page.ignore it.");
			return false;
		}
		RfCommHistoryInfo commHis = obtainCommHisInfoFromSDK();
		if(commHis == null || commHis.max_count == 0 || mLocHisHelper == null){
			return false;
		}
		Log.Activity.w(TAG+"newest-summary --> maxCount = "+commHis.max_count
				+" ,cur_index = "+commHis.index_current+",client_index = "+mCurIndex
				+" ,mPreQueryIndex = "+mPreQueryIndex);
		if(mCurIndex > commHis.index_current
				|| mCurIndex <(commHis.index_current-commHis.max_count)){//当前数据索引错误，重新设置数据获取位置
			mPreQueryIndex = mCurQueriedIndex = commHis.index_current - commHis.max_count;
			if(HistoryRecordAgent.sDebugHistoryQuery){
				AlertToast.showAlertCenter(mContext, "R["+commHis.index_current+","+commHis.max_count+"]:"+mCurIndex+"->"+mCurQueriedIndex);
			}
			mCurIndex = mCurQueriedIndex;
			mCurNewestStatus = null;
			//将后面的数据的index设置为正确的
			modifyPreHisRecdIndex(mCurIndex);
			Log.Activity.e(TAG+"reset client index to min_value:"+mCurIndex);
		}
		if(!mOnlyQueryNewest && mCurNewestStatus != null 
				&& (mCurNewestStatus.getNewestQueriedIndex() >= commHis.index_current)){//全部已经查询完毕，重置状态
		    if(mCurQueryStatus == STATUS_QUERY_NEWEST && mCurNewestStatus.startIndex < (commHis.index_current-mCurNewestStatus.indexSize)){
		        mCurIndex = mCurNewestStatus.startIndex;
		        mPreQueryIndex = mCurIndex;
		        mLastTimeStamp = mDataSource.isEmpty()?0:mDataSource.get(mDataSource.size()-1).timestamp;
		        Log.Activity.w(TAG+"start query data before，mCurIndex = "+mCurIndex +" ,"+mCurNewestStatus);
		    }
			mCurQueryStatus = STATUS_QUERY_PRE;
			mFinishNewest = true;
			Log.Activity.e(TAG+"mCurIndex = "+mCurIndex);
		}else{
			mCurQueryStatus = STATUS_QUERY_NEWEST;
			mFinishNewest = false;
			if(mCurNewestStatus == null){
				mCurNewestStatus = new NewestCacheHistoryStatus();
				mCurNewestStatus.setStartIndex(mCurIndex);
				//最多从最新的三条记录开始查询，这里只处理index,其他的暂时忽略
				mCurIndex = (commHis.index_current-3) <= mCurIndex?mCurIndex:(commHis.index_current-3);
				mCurNewestStatus.startNewestIndex = mCurIndex;
			}else{
				mCurIndex = mCurNewestStatus.getNewestQueriedIndex();
				mCurNewestStatus.setStartIndex(mCurQueriedIndex);
			}
			if(mPreQueryIndex != mCurIndex+1){
				mPreQueryIndex = mCurIndex-1;
			}
			Log.Activity.e(TAG+mCurNewestStatus.toString()+"  ,mCurIndex = "+mCurIndex);
		}
		
		Log.Activity.e(TAG+"mCurQueryStatus = "+mCurQueryStatus+",mCurIndex = "+mCurIndex +" ,mPreQueryIndex = "+mPreQueryIndex);
		if(isContinueQueryHistory(commHis,true)){
			mIsDelayQuery = false;//在发送查询命令之后，需要禁用延时查询
			CLib.ClRfCommQueryHistroy(mSlaveHandle, mCurIndex+1);
			mPreQueryIndex = mCurIndex+1;
			Log.Activity.e(TAG+"send query cmd : "+mPreQueryIndex);
			handleDelayQueryEvent(true);
				if(HistoryRecordAgent.sDebugHistoryQuery){
					AlertToast.showAlert(mContext, "S["+commHis.index_current+","+commHis.max_count+"]:"+mPreQueryIndex);
				}
			return true;
		}else if(mOnlyQueryNewest){
		    mFinishNewest = true;
		}
		return false;
	}
	/**
	 * 修改之前保存的历史缓存数据的index
	 * @param index
	 */
	private void modifyPreHisRecdIndex(int index){
		if(!mDataSource.isEmpty()){
			int lastInx = index;
			int lastReadIndex = mLocHisHelper.getLastReadIndex();
			for(int i = mDataSource.size()-1; i >=0 ; i--){
				RfCommHistoryItem info = mDataSource.get(i);
				if(info != null){
					if(info.index == lastReadIndex){
						mLocHisHelper.setLastReadIndex(lastInx);
					}
					info.index = lastInx--;
				}
			}
		}
	}
	/**
	 * 设置只查询最新的历史记录
	 * @param onlyNewest
	 */
	public void setOnlyQueryNewestStatus(boolean onlyNewest){
		mOnlyQueryNewest = onlyNewest;
		if(!mOnlyQueryNewest){
		    RfCommHistoryInfo commHis = obtainCommHisInfoFromSDK();
		    if(commHis == null || commHis.max_count <= 0 ){
                return ;
            }
		    if(mCurQueryStatus == STATUS_QUERY_NEWEST && mCurNewestStatus.startIndex < (commHis.index_current-mCurNewestStatus.indexSize)){
		        mCurIndex = mCurNewestStatus.startIndex;
		        mPreQueryIndex = mCurIndex;
		        mLastTimeStamp = mDataSource.isEmpty()?0:mDataSource.get(mDataSource.size()-1).timestamp;
		        
		        Log.Activity.w(TAG+"modify index to  query data before，mCurIndex = "+mCurIndex +" ,"+mCurNewestStatus);
		    }
		}
	}
	/**
	 * 从SDK获得SDK维护的历史记录信息
	 * @return null 说明还没有获得历史记录
	 */
	private RfCommHistoryInfo obtainCommHisInfoFromSDK(){
        mObj = UserManager.getObjByHandle(mSlaveHandle, mIsPhoneUser);
        if(mObj  != null  && (mObj instanceof Slave)){
            if(mObj.dev_info != null && mObj.dev_info.is_online && mObj.status == 2){
                return ((Slave)mObj).rfdev!=null?((Slave)mObj).rfdev.chi:null;
            }
        }
        return null;
	}
	/**
	 * 清除读取的历史记录
	 * @return true 清除成功
	 */
	public boolean clearRemainCount(){
        boolean ret = false;
        if(clearRemainCountOnly()){
            Intent intent = new Intent(ACTION_CLEAR_READ_COUNT);
            intent.putExtra("handle", mSlaveHandle);
            mContext.sendBroadcast(intent);
            ret = true;
        }
        return ret;
    }
    /**
     * 仅仅只是清除未读信息，不发送广播消息
     * @return true 清除成功
     */
    public boolean clearRemainCountOnly(){
        RfCommHistoryInfo info = obtainCommHisInfoFromSDK();
        if(info != null && mContext != null ){
        	return setLastReadIndex(info.index_current);
        }
        return false;
    }
	/**
	 * 设置已经读取的历史记录数，这样，可以从中可以得到未读的历史记录数
	 * @param index
	 * @return true 设置成功
	 */
	public boolean setLastReadIndex(int index){
		try {
			mLocHisHelper.setLastReadIndex(index);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	/**
	 * 获得剩余的历史记录数量,这个数量返回的并不是实时的未读个数，适用于一次性获得所有的未读记录
	 * @return 返回剩余历史记录数量
	 */
	public int getRemainCount(){
	    int ret = 0;
	    if(getNewestHistoryItem() != null){
	    	RfCommHistoryInfo info = obtainCommHisInfoFromSDK();
	    	int index = mLocHisHelper.getLastReadIndex();
	    	if(info != null && info.max_count > 0){
	    		ret = info.index_current - index;
	    		if(ret > info.max_count){
	    			ret = info.max_count ;
	    		}
	    	}
	    	ret = ret<=0?0:ret;
	    }
	    return ret;
	}
	/**
	 * 获取本地建立的历史摘要
	 */
	public HutlonHttpHistoryManager.LocalHisSummary getLocalSummary(){
		HutlonHttpHistoryManager.LocalHisSummary sum = new HutlonHttpHistoryManager.LocalHisSummary();
		if(mLocHisHelper != null){
			List<RfCommHistoryItem> allHistories = mLocHisHelper.getHistories();
			if(allHistories != null && !allHistories.isEmpty()){
				sum.timestamp = allHistories.get(0).timestamp;
				if(sum.timestamp == -1){
					sum.timestamp = System.currentTimeMillis()/1000;
				}
				sum.index = allHistories.get(0).index;
				int preIndex = allHistories.get(0).index;
				for(RfCommHistoryItem info : allHistories){
					if(preIndex+1 < info.index){
						sum.addPoint(new Point(preIndex+1,info.index-1));
					}
					preIndex = info.index;
				}
			}else{
				sum.timestamp = System.currentTimeMillis()/1000;
				sum.index = Integer.MAX_VALUE;
			}
		}
		return sum;
	}
	/**
	 * 删除历史记录
	 */
	public void deleteHistory(){
	    if(mLocHisHelper != null){
	        mLocHisHelper.deleteHistory();
	    }
	    mCurNewestStatus = null;
	}
	/**
	 * 保存所有的历史记录到数据库
	 * @return true 说明保存文件成功
	 */
	public synchronized boolean saveAllHistories(){
		setLeaveHistoryPage(true);
		boolean ret = false;
		if(mLocHisHelper != null){
			List<RfCommHistoryItem> allHistories = new ArrayList<>(mDataSource);
			Log.Activity.w(TAG+"=====start to save local history.====");
			if(mCurNewestStatus != null && mCurNewestStatus.cacheSize > 0 
					&& mCurQueriedIndex >= mCurNewestStatus.startNewestIndex){
				Log.Activity.e(TAG+mCurNewestStatus+",getLastIndex = "+mCurQueriedIndex);
				List<RfCommHistoryItem> beforeList = new ArrayList<>(mCurNewestStatus.cacheHisData.
						subList(mCurQueriedIndex-mCurNewestStatus.startNewestIndex, mCurNewestStatus.cacheSize));
				allHistories.addAll(beforeList);
				mLocHisHelper.setLastIndex(mCurQueriedIndex+beforeList.size());
			}
			ret = mLocHisHelper.saveHistory(allHistories);
		}
		return ret;
	}
	
	
	/**
	 * 是否离开历史记录页面
	 * @param isIn true 说明离开历史记录页面；false：切换到对应的历史记录页面
	 */
	public void setLeaveHistoryPage(boolean isIn){
		mCurInHisPage = !isIn;
		if(mCurInHisPage){
			handleDelayQueryRightNow();
		}else{
			handleDelayQueryEvent(false);
		}
		 handleControlDelayEvent(false);
	}
	/**
	 * 释放资源
	 */
	public void release(){
		if(mControllerDelayEvent != null)
			mDelayHandler.removeCallbacks(mControllerDelayEvent);
		if(mDelayEvent != null)
			mDelayHandler.removeCallbacks(mDelayEvent);
	}
	/**
	 * 是否已经获得了历史记录信息
	 * @param info
	 */
	private boolean isObtainHistory(RfCommHistoryInfo info){
		boolean ret = false;
		if(info != null && info.items != null && info.items.length != 0 && mLocHisHelper != null){
			int startIndx = (mCurIndex & 0xffff0000 ) |(info.index & 0xffff);
			if(startIndx == mPreQueryIndex && mPreQueryIndex > mCurIndex){
				ret = true;
			}
		}
		return ret;
	}
	private class NewestCacheHistoryStatus implements Serializable{
		private static final long serialVersionUID = 1L;
		public int startIndex = 0;
        public int startNewestIndex = -1;
        public int cacheSize = 0;
        public int indexSize = 0;
        public List<RfCommHistoryItem> cacheHisData = null;
        
        public void addHistory(RfCommHistoryItem item){
            if(cacheHisData == null){
            	cacheHisData = new ArrayList<>();
            }
            cacheHisData.add(item);
            cacheSize = cacheHisData.size();
        }
        public int getNewestQueriedIndex(){
            return startNewestIndex+indexSize;
        }
        public void setStartIndex(int index){
			this.startIndex = index;
		}
		@Override
		public String toString() {
			return "NewestCacheHistoryStatus [startIndex=" + startIndex
					+ ", cacheSize=" + cacheSize + ", indexSize=" + indexSize
					+ ", startNewestIndex=" + startNewestIndex
					+ ", cacheHisData=" + (cacheHisData==null?0:cacheHisData.size()) + "]";
		}
    }
}
