/*
 * Merges a device's records from its older history file into the store passed to transfer, then
 * deletes the older file. Old records get global indexes below the smallest one in the current
 * list, so they come before it.
 */
package com.galmevo.common;

import android.content.Context;

import com.ixnezo.clib.RfCommHistoryItem;
import com.ixnezo.utils.Log;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public final class HistoryV2TransferHelper {

    /**
     * 通过判断当前是否有旧的历史文件来判断是否需要迁移。
     */
    public static boolean checkTransfer(Context context, long sn) {
        return CommLocHisHelper.checkHisFileExist(context,sn);
    }

    public static boolean transfer(Context context, long sn, CommLocHisHelper<RfCommHistoryItem> hisHelper, int pipeType) {
        Log.Activity.d("DEBUG start to transfer history, devSn = " + sn + ",type = " + pipeType);
        CommLocHisHelper helper = new CommLocHisHelper(context, sn, RfCommHistoryItem.class);
        List<RfCommHistoryItem> before = helper.getHistories();
        // Old records are ordered newest index first, and current ones by ascending global index,
        // so element 0 holds the smallest global index and its timestamp.
        if(before != null && !before.isEmpty()){

            // 1、首先对before排序
            Collections.sort(before, new Comparator<RfCommHistoryItem>() {
                @Override
                public int compare(RfCommHistoryItem o1, RfCommHistoryItem o2) {
                    return o2.index - o1.index;
                }
            });

            List<RfCommHistoryItem> now = hisHelper.getHistories();
            if(now != null && !now.isEmpty()){
                // 2、找到最小的GIndex
                Collections.sort(now, new Comparator<RfCommHistoryItem>() {
                    @Override
                    public int compare(RfCommHistoryItem o1, RfCommHistoryItem o2) {
                        return (int) (o1.global_index - o2.global_index);
                    }
                });

                long maxGIndex = now.get(0).global_index;
                int maxIndexTime = now.get(0).timestamp;
                // 3、将之前的历史记录加入，赋给当前GIndex，要保证当前GIndex小于上面的最小值
                for(RfCommHistoryItem oldItem : before){
                    if(oldItem.timestamp < maxIndexTime){
                        maxGIndex--;
                        oldItem.global_index = maxGIndex;
                        oldItem.pipe_type = pipeType; // 这里需要设置pipe type
                        now.add(oldItem);
                        Log.Activity.d("DEBUG add before history : " + oldItem);
                    }
                }
        }else{
                Log.Activity.d("DEBUG new history is empty. direct to return.");
                // The old file is kept when the current list is empty and is deleted only after a
                // successful save; an empty old file is deleted and counts as success.
                return false;
            }

            // 4、保存并删除旧的数据
            boolean result = hisHelper.saveHistory(now);
            if(result){
                helper.deleteHistory();
                Log.Activity.d("DEBUG transfer it finished. delete the file.");
            }

            return result;
        }else{
            helper.deleteHistory();
            Log.Activity.d("DEBUG before history is empty. direct to delete file.");
            // 不存在，直接返回成功
            return true;
        }
    }
}
