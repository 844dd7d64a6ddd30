/*
 * Lists the video files saved on the phone for one camera and lets the user open or delete them.
 * initDatas points mFileStore at that camera's records folder under its serial number, and
 * refreshPageUi rebuilds mDataSource from the folder, one row per file with a swipe delete menu,
 * or a single empty placeholder when none exist. Tapping a row opens
 * CameraLandLocalVideoViewFragment with the file's path; swiping delete removes the file and
 * rebuilds the whole list from disk.
 */
package com.galmevo.camera2.ui.fragment;

import android.support.v7.widget.LinearLayoutManager;
import android.view.View;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.cmpg.data.ListEmptyData;
import com.galmevo.base.entity.EnhBitSet;
import com.galmevo.base.helper.CommSoundHelper;
import com.galmevo.base.ui.BaseListFragment;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.camera2.R;
import com.galmevo.camera2.dev.CameraDev;
import com.galmevo.camera2.ui.data.VideoLocalHolderData;
import com.galmevo.camera2.ui.data.VideoLocalMp4Info;
import com.galmevo.camera2.ui.utils.VideoLocalHelper;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.recyview.SimpleItemDecoration;
import com.galmevo.view.recyview.impl.IItemClickListener;
import com.galmevo.view.recyview.swipe.BaseSwipeHolder;
import com.galmevo.view.recyview.swipe.OnSwipeMenuItemClickListener;
import com.galmevo.view.recyview.swipe.SwipeItemHelper;
import com.galmevo.wukit.storage.FileHelper;
import com.galmevo.wukit.storage.IFileStore;
import com.galmevo.wukit.storage.StoreDir;
import com.galmevo.wukit.storage.StoreManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 摄像头本地录像列表界面
 *
 */
public class CameraLocalRecordListFragment extends BaseListFragment implements IItemClickListener<BaseHolderData>{

    /**
     * Rebuilt from scratch on each refresh, so the swipe listener's pos indexes it directly.
     */
    private List<BaseHolderData> mDataSource = new ArrayList<>();
    private ListEmptyData mEmptyData = null;
    /**
     * Holds bit 20, set in initField, and shapes the swipe menu built for every row.
     */
    private EnhBitSet mBitsetDel;
    protected CameraDev mCameraDev = null;
    private IFileStore mFileStore;

    /** 侧滑删除事件监听 */
    private OnSwipeMenuItemClickListener mSwipeDelListener = new OnSwipeMenuItemClickListener() {
        @Override
        public void onMenuItemClick(BaseSwipeHolder swipHolder, int pos, int index, String rightMenuTag) {
            // The menu is closed before the row data is read; the empty placeholder is not a
            // VideoLocalHolderData and is ignored.
            swipHolder.close(false);
            CommSoundHelper.getInstance().playSound(1);
            BaseHolderData data = mDataSource.get(pos);
            if (data instanceof VideoLocalHolderData) {
                ((VideoLocalHolderData) data).mFile.delete();
                // The result of delete is not read; the rebuilt list shows whatever files are
                // still in the folder.
                refreshPageUi();
            }
        }
    };

	@Override
	protected boolean initDatas() {
        BaseDev mBaseDev = UiShareData.sApiFactory.getDev(mHandle);
        // Setup fails unless the handle resolves to a CameraDev.
        if (mBaseDev == null || !(mBaseDev instanceof CameraDev)) {
            return false;
        }
        mCameraDev = (CameraDev) mBaseDev;
        if (mCameraDev == null) {
            return false;
        }


        // 路径：设备SN\camera\records\(录像文件)
        mFileStore.setRootDir(StoreDir.OUTER);
        // Uses the mFileStore created in initField; the folder is FileHelper.DIR_FMWK_SN, then the
        // serial, then "camera/records", under the outer storage root.
        mFileStore.changeDir(FileHelper.DIR_FMWK_SN, String.valueOf(mCameraDev.getSn()), "camera/records");
        return true;
	}

    /**
     * 获取手机文件的视频数据，加入到列表中
     */
    private void fetchLocalRecords() {
        // Reads whichever folder mFileStore points at, so initDatas must already have set it.
        String folderPath = mFileStore.getCurrentFile().getAbsolutePath();
        List<VideoLocalMp4Info> list = VideoLocalHelper.getAllRecordInfoByFolderPath(folderPath);
        for (VideoLocalMp4Info localInfo : list) {
            VideoLocalHolderData holderData = new VideoLocalHolderData();
            // Each row gets its own menu built from the shared bit set and delete listener.
            holderData.setSwipeMenuItem(SwipeItemHelper.getInstance().createSwipeMenuByBitSet(mBitsetDel, mSwipeDelListener));
            holderData.mItemClickListener = this;
            holderData.mImgRecord = localInfo.mBitmapAcr;
            holderData.mTxtRecordName = localInfo.mName;
            holderData.mTxtRecordSize = localInfo.mSize;
            holderData.mTxtRecordTime = localInfo.mDuration;
            holderData.mFile = localInfo.mFile;
            mDataSource.add(holderData);
        }
    }

	@Override
	protected void initField() {
        mCtrlBarHelper.setTitle(ThemeManager.getString(R.string.camr2_local_record));
        mEmptyData = new ListEmptyData();
        mEmptyData.desc = ThemeManager.getString(R.string.camr2_local_no_record);
        mBitsetDel = new EnhBitSet();
        mBitsetDel.set(20);
        // Created here because initDatas changes its directory before any refresh.
        mFileStore = StoreManager.getInstance().getCustomFileInterface(StoreDir.OUTER);
    }

    @Override
    protected void initView() {
        super.initView();
        // 设置分隔线
        SimpleItemDecoration decoration = new SimpleItemDecoration(getContext());
        decoration.setLineColor(ThemeManager.getColor(com.galmevo.base.R.color.comm_grayer));
        setItemDecoration(decoration);
        setLayoutManager(new LinearLayoutManager(getContext()));
    }

    @Override
    public void onItemClick(View v, BaseHolderData holderData) {
        if (holderData instanceof VideoLocalHolderData) {
            VideoLocalHolderData localHolder = (VideoLocalHolderData) holderData;
            if (localHolder != null && localHolder.mFile != null) {
                // Passes the camera serial and the file's absolute path to the viewer page.
                CameraLandLocalVideoViewFragment.showThisPage(this, mCameraDev.getSn(),
                        localHolder.mFile.getAbsolutePath());
            }
        }
    }

    @Override
    public void refreshPageUi() {
        super.refreshPageUi();

        // 先清空数据，再添加数据
        mDataSource.clear();
        fetchLocalRecords();
        // The placeholder is added only when the folder gave no files, so the list always has at
        // least one row.
        if (mDataSource.size() <= 0) {
            mDataSource.add(mEmptyData);
        }
        updateListDatas(mDataSource);
    }
}
