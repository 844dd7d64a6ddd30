/*
 * A feedback form page: showThisPage packs a title, page type and scene into a Bundle, and
 * initField reads them back and prepares the submit button and image rows. refreshPageUi rebuilds
 * the row list from the scene: problem choices, an optional happen-time row, a description box, a
 * contact box, the image strip and the submit button. Listeners and text watchers write the user's
 * input into fields (mSeltType, mHappenTime, mInputText, mContactText, mImagePaths), and
 * buildContent reads them when the button is clicked. Upload results go through showResultDialog
 * on mHandler, and mPendingResult carries a result that has not been dismissed across a stop and a
 * later resume.
 */
package com.galmevo.aprivate.ui.feedback;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.animation.RotateAnimation;

import com.galmevo.aprivate.R;
import com.galmevo.aprivate.ui.data.FeedBackImageData;
import com.galmevo.aprivate.ui.data.FeedBackItemData;
import com.galmevo.base.api.impl.DefaultTextWatcher;
import com.galmevo.base.app.ActivityManager;
import com.galmevo.base.permission.Permission;
import com.galmevo.base.permission.WuPermission;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.BaseListFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.view.dialog.fragment.DialogFactory;
import com.galmevo.view.dialog.fragment.StripDialogFragment;
import com.galmevo.view.dialog.fragment.WaitDialogFragment;
import com.galmevo.view.dialog.fragment.WheelDialogFragment;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.recyview.SimpleItemDecoration;
import com.galmevo.view.recyview.data.SimpleBtnData;
import com.galmevo.view.recyview.data.SimpleEditData;
import com.galmevo.view.recyview.data.SimpleTextData;
import com.galmevo.view.recyview.impl.CheckState;
import com.galmevo.view.recyview.impl.ICheckListener;
import com.galmevo.view.recyview.impl.ICheckStateSet;
import com.galmevo.view.recyview.impl.IItemClickListener;
import com.galmevo.wukit.storage.FileHelper;
import com.galmevo.wukit.storage.IFileStore;
import com.galmevo.wukit.storage.StoreDir;
import com.galmevo.wukit.storage.StoreManager;
import com.galmevo.wukit.tools.Log;
import com.galmevo.wukit.tools.system.SysUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * <p>功能: 反馈信息界面 </p>
 *
 */
public class PrivFeedBackDetailFragment extends BaseListFragment {

    // 拍照的requestCode
    private static final int REQUEST_CODE_CAPTURE_PHOTO = 238;
    // 选择相册的requestCode
    private static final int REQUEST_CODE_PICK_PHOTO = 239;

    // 默认图片名称格式
    private static final String DEF_PHOTO_FORMAT = "yyyy_MM_dd_HH_mm_ss";
    // 默认延迟对话框根据结果消失的时间 2000ms
    private static final int DEF_DELAY_DIALOG_RESULT = 2000;

    // 最大图片个数
    private static final int MAX_IMAGE_SIZE = 3;

    /** 反馈类型 key */
    private static final String KEY_PAGE_TYPE = "fbf.k.page_type";
    /** 反馈场景 key */
    private static final String KEY_SCENE_TYPE = "fbf.k.scene_type";

    // 数据源
    private List<BaseHolderData> mDataSource = new ArrayList<>();
    // 按钮数据
    private SimpleBtnData mBtnData;
    // 图片栏数据
    private FeedBackImageData mImageData;

    /**
     * Created with the no-argument constructor, so it posts to the looper of the thread that built
     * the fragment; the upload callbacks use it to reach that thread before they touch dialogs.
     */
    private Handler mHandler = new Handler();
    // 未显示完的反馈结果，页面恢复时重新显示
    private Boolean mPendingResult = null;

    // 反馈类型
    private byte mPageType;
    // 反馈场景
    private byte mSceneType;
    /** 选择的反馈问题 */
    private byte mSeltType;
    /** 问题发生时间 */
    private long mHappenTime = 0;

    /** 反馈问题描述 */
    private String mInputText = "";
    /** 联系方式描述 */
    private String mContactText = "";
    // 反馈的图片路径列表
    private List<String> mImagePaths = new ArrayList<>();

    /** 是否有选择的反馈类型 */
    private boolean mHasSeltType = false;

    // 等待对话框
    private WaitDialogFragment mWaitDialogFragment;

    /**
     * Storage that holds captured photos; initField points it at the temp directory before
     * mPhotoReqCb asks it for the current file.
     */
    private IFileStore mFileStore;
    // 拍照的图片
    private File mPhotoFile;

    /**
     * 显示该页面.
     *
     * @param fragment 用于启动页面的fragment.
     * @param title 页面标题.
     * @param type 页面反馈类型.
     * @param scene 页面反馈的场景.
     */
    public static void showThisPage(@NonNull BaseFragment fragment, String title, byte type, byte scene){
        // The keys with the "bf.k." prefix are read by the base page, and the two feedback keys
        // are read back by initField; type and scene are kept as bytes at both ends.
        Bundle bundle = new Bundle();
        bundle.putBoolean("bf.k.st", true);
        bundle.putString("bf.k.title", title);
        bundle.putByte(KEY_PAGE_TYPE, type);
        bundle.putByte(KEY_SCENE_TYPE, scene);
        bundle.putInt("bf.k.soft.input", 0);
        SimpleActivity.startFragment(fragment.getContext(), PrivFeedBackDetailFragment.class, bundle);
    }

    @Override
    protected void initField() {
        // The mExtra values written by showThisPage; if a key is missing, getByte returns 0, which
        // checkTypeValid does not accept.
        mPageType = mExtra.getByte(KEY_PAGE_TYPE);
        mSceneType = mExtra.getByte(KEY_SCENE_TYPE);

        // 设置标题
        if(mShowTitle){
            String title = mExtra.getString("bf.k.title");
            mCtrlBarHelper.setTitle(SysUtils.Text.stringNotNull(title));
        }

        // 设置默认的时间
        mHappenTime = System.currentTimeMillis();

        // The button row and image row are kept in fields rather than rebuilt, so the watchers and
        // listeners can update and notify the same objects that sit in the list.
        mBtnData = new SimpleBtnData();
        // 需要输入信息后才允许反馈
        mBtnData.enable = false;
        mBtnData.title = ThemeManager.getString(R.string.bsvw_comm_commit);
        mBtnData.onClickListener = getBaseOnClickListener();

        mImageData = new FeedBackImageData();
        mImageData.maxSize = MAX_IMAGE_SIZE;
        mImageData.imagePaths = new ArrayList<>();
        mImageData.onItemClickListener = imageClickListener;

        // changeDir comes before any getCurrentFile call, so every photo file that mPhotoReqCb
        // creates goes into the temp directory.
        mFileStore = StoreManager.getInstance().getCustomFileInterface(StoreDir.OUTER);
        mFileStore.changeDir(FileHelper.DIR_FMWK_TMP);
    }

    @Override
    protected void initView() {
        super.initView();
        SimpleItemDecoration decoration = new SimpleItemDecoration(getContext());
        decoration.setLineColor(ThemeManager.getColor(R.color.comm_black_20));
        setItemDecoration(decoration);
    }

    @Override
    public void refreshPageUi() {
        super.refreshPageUi();

        // The list is rebuilt from scratch on each refresh; the user's input survives because the
        // rows are filled from mInputText, mContactText and mImagePaths, not from the old row
        // objects.
        mDataSource.clear();

        // 选择问题类型内容
        List<FeedBackItemData> primary = FeedBackHelper.buildPageSeltItems(mSceneType, mSeltType, mCheckListener);
        if(!SysUtils.Arrays.isEmpty(primary)) {
            // Marks only the final problem row as the last item of its group, in the same way the
            // single time row below sets lastItem.
            primary.get(primary.size() - 1).lastItem = true;

            // 选择问题标题
            SimpleTextData titleData = new SimpleTextData();
            titleData.title = ThemeManager.getString(R.string.priv_feedback_selt_happen_problem);
            titleData.mBgColorRid = R.color.comm_black_10;
            mDataSource.add(titleData);
            mDataSource.addAll(primary);
            // 标识有可选择的问题类型
            mHasSeltType = true;
        }

        if(supportShowTime()) {
            // 显示时间的标题
            SimpleTextData timeTitle = new SimpleTextData();
            timeTitle.title = ThemeManager.getString(R.string.priv_feedback_time);
            timeTitle.mBgColorRid = R.color.comm_black_10;
            mDataSource.add(timeTitle);

            FeedBackItemData timeData = new FeedBackItemData();
            timeData.title = ThemeManager.getString(R.string.priv_feedback_happen_time);
            timeData.lastItem = true;
            // Shown with the same format string that buildContent uses for the uploaded time, so
            // the row and the upload agree.
            timeData.rightDesc = SysUtils.Time.getFormatTime(
                    ThemeManager.getString(R.string.priv_feedback_time_format), mHappenTime);
            timeData.mItemClickListener = mChoseTimeClickListener;
            mDataSource.add(timeData);
        }

        // 问题描述的标题
        SimpleTextData desTitle = new SimpleTextData();
        desTitle.mBgColorRid = R.color.comm_black_10;
        desTitle.title = ThemeManager.getString(R.string.priv_feedback_content);
        mDataSource.add(desTitle);

        // 问题描述内容编辑框
        SimpleEditData contentData = new SimpleEditData();
        contentData.mHideSoftware = true;
        contentData.title = mInputText;
        // Scene 113 gets its own hint text; every other valid scene gets the general content hint.
        // The box accepts at most 200 characters.
        contentData.hint = ThemeManager.getString(mSceneType == 113 ? R.string.priv_feedback_new_fun_hint : R.string.priv_feedback_content_hint);
        contentData.maxLen = 200;
        contentData.setHeight(R.dimen.fmwk_dimen_150);
        contentData.textWatcher = mContentTextWatcher;
        mDataSource.add(contentData);

        // 联系方式输入框
        SimpleEditData contactData = new SimpleEditData();
        contactData.mHideSoftware = true;
        contactData.title = mContactText;
        contactData.hint = ThemeManager.getString(R.string.priv_feedback_contact_hint);
        contactData.setHeight(R.dimen.fmwk_dimen_48);
        contactData.textWatcher = mContactTextWatcher;
        contactData.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
        mDataSource.add(contactData);

        // 上传图片的标题
        SimpleTextData imageTitle = new SimpleTextData();
        imageTitle.title = ThemeManager.getString(R.string.priv_feedback_image);
        imageTitle.mBgColorRid = R.color.comm_black_10;
        mDataSource.add(imageTitle);

        // 图片列表
        mImageData.imagePaths.clear();
        // mImagePaths is the source of truth; the image row only holds a copy, which is refreshed
        // here and in updateImageData.
        mImageData.imagePaths.addAll(mImagePaths);
        mDataSource.add(mImageData);

        // 反馈按钮
        mDataSource.add(mBtnData);
        updateListDatas(mDataSource);
    }

    @Override
    protected boolean initDatas() {
        // 反馈类型有效性
        return checkTypeValid();
    }

    @Override
    public void onStart() {
        super.onStart();
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
            }
        }, 200L);
    }

    @Override
    public void onStop() {
        super.onStop();
        // This drops every pending post, including the delayed dismiss in showResultDialog; a
        // result not yet dismissed is shown again by onCompatResume.
        mHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful capture breaks out of the switch to the reset of mPhotoFile below; the
        // pick and default cases return directly.
        if(resultCode == Activity.RESULT_OK){
            switch (requestCode){
                case REQUEST_CODE_CAPTURE_PHOTO:{
                    // The camera app may report success without writing the file, so a missing
                    // file adds nothing.
                    if(mPhotoFile == null || !mPhotoFile.exists()){
                        return;
                    }
                    mImagePaths.add(mPhotoFile.getAbsolutePath());
                    updateImageData();
                }
                break;
                case REQUEST_CODE_PICK_PHOTO: {
                    boolean success = false;
                    if(data != null && data.getData() != null) {
                        // ACTION_GET_CONTENT returns a Uri, which is turned into a file path; an
                        // empty path counts as failure and shows the photo-fail alert.
                        String path = SysUtils.Album.getImageFilePath(getContext(), data.getData());
                        if (!SysUtils.Text.isEmpty(path)) {
                            mImagePaths.add(path);
                            updateImageData();
                            success = true;
                        }
                    }
                    if(!success){
                        showAlert(ThemeManager.getString(R.string.priv_feedback_photo_fail));
                    }
                }
                return;
                default:
                    return;
            }
        }else{
            // A cancelled or failed result removes the temp file created for a capture, so unused
            // photos do not pile up in the temp directory.
            if(mPhotoFile != null){
                FileHelper.deleteAllFile(mPhotoFile);
            }
        }
        mPhotoFile = null;
    }

    @Override
    public void onCompatResume(){
        super.onCompatResume();
        // Runs before replaying any pending result, which shows again the result dialog whose
        // delayed dismiss onStop dropped.
        ActivityManager.getInstance().recover();
        if (mPendingResult != null) {
            showResultDialog(mPendingResult);
        }
    }

    @Override
    protected void baseViewOnClickListerCallBack(View v) {
        super.baseViewOnClickListerCallBack(v);
        // 确认有选择了反馈类型
        if(mHasSeltType && mSeltType == 0){
            showAlert(getStringSafely(R.string.priv_feedback_selt_happen_problem_remind));
            return;
        }
        FeedBackContent content = buildContent();
        Log.Tools.i("The FeedBack Content Msg : %s.", content.toString());
        showWaitingDialog(content);
    }

    /**
     * 选择反馈类型UI监听回调
     */
    private ICheckListener mCheckListener = new ICheckListener(){
        @Override
        public void onChecked(@NonNull ICheckStateSet data) {
            // Single-choice behaviour: every checkable row is cleared first, then only the tapped
            // one is checked, and its type becomes the selected problem.
            if(data instanceof FeedBackItemData){
                clearSeltState();
                data.setChecked(CheckState.ALL_CHECKED);
                mSeltType = ((FeedBackItemData) data).getType();
                ((FeedBackItemData) data).notifyDataChanged();
            }
        }
    };

    /**
     * 图片点击、删除监听回调
     */
    private FeedBackImageData.OnItemClickListener imageClickListener = new FeedBackImageData.OnItemClickListener() {
        @Override
        public void onItemClick(View v, boolean delete) {
            // A String tag marks an existing image (its path) and any other tag marks the add
            // slot; for an existing image, only a delete click does anything.
            Object tag = v.getTag();
            if(tag instanceof String){
                if(delete) {
                    // Removed from both lists by value, so the shown copy and the list that is
                    // uploaded stay in step without a full refresh.
                    mImagePaths.remove(tag);
                    mImageData.imagePaths.remove(tag);
                    mImageData.notifyDataChanged();
                }
            }else{
                showChoseImageDialog();
            }
        }
    };

    /**
     * 问题描述内容监听回调
     */
    private TextWatcher mContentTextWatcher = new DefaultTextWatcher(){
        @Override
        public void afterTextChanged(Editable s) {
            // The button is notified only when the text moves between empty and non-empty. For
            // example, typing "a" into an empty box enables it and notifies, typing "ab" then
            // returns early, and clearing the box disables it and notifies again.
            mInputText = s.toString();
            if(SysUtils.Text.isEmpty(mInputText)){
                if(!mBtnData.enable){
                    return;
                }
                else {
                    mBtnData.enable = false;
                }
            }else{
                if(mBtnData.enable){
                    return;
                }else{
                    mBtnData.enable = true;
                }
            }
            mBtnData.notifyDataChanged();
        }
    };

    /**
     * 联系方式监听回调
     */
    private TextWatcher mContactTextWatcher = new DefaultTextWatcher(){
        @Override
        public void afterTextChanged(Editable s) {
            // Only kept for buildContent; the contact text has no effect on whether the button is
            // enabled.
            mContactText = s.toString();
        }
    };

    /**
     * 问题发生时间点击监听回调
     */
    private IItemClickListener<BaseHolderData> mChoseTimeClickListener = new IItemClickListener<BaseHolderData>() {
        @Override
        public void onItemClick(View v, BaseHolderData data) {
            if(data instanceof FeedBackItemData){
                // The row is passed on so the dialog can rewrite its right-hand text after a new
                // time is confirmed.
                showTimeSelectDialog((FeedBackItemData) data);
            }
        }
    };

    /**
     * 刷新更新图片墙
     */
    private void updateImageData(){
        mImageData.imagePaths.clear();
        mImageData.imagePaths.addAll(mImagePaths);
        mImageData.notifyDataChanged();
    }

    /**
     * 获取相机权限成功后拍照的回调
     */
    private View.OnClickListener mPhotoReqCb = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Named by the current time to the second, inside the temp directory of mFileStore;
            // onActivityResult reads this same field to find the photo.
            mPhotoFile = new File(mFileStore.getCurrentFile(), SysUtils.Time.getCurrentTime(DEF_PHOTO_FORMAT) + ".jpg");
            // When no camera page can be started, the file that was just named is deleted and the
            // field cleared, so onActivityResult never sees a stale file.
            if(!SysUtils.Album.capturePhoto(getActivity(), mPhotoFile, REQUEST_CODE_CAPTURE_PHOTO)){
                showAlert(ThemeManager.getString(R.string.priv_feedback_capture_fail));
                // 拍照失败，删除创建的临时文件
                FileHelper.deleteAllFile(mPhotoFile);
                mPhotoFile = null;
            }else{
                // 允许启动页面，使其返回该页面
                ActivityManager.getInstance().ignoreThisJump();
            }
        }
    };

    /**
     * 开始反馈
     *
     * @param content 需要反馈的内容数据对象
     */
    private void showWaitingDialog(FeedBackContent content){
        // The wait dialog is kept in a field because showResultDialog later swaps its text and
        // icon in place instead of opening a new dialog.
        mWaitDialogFragment = DialogFactory.buildWaitDialog(ThemeManager.getString(R.string.priv_feedback_submitting));
        mWaitDialogFragment.setStyle((byte) 2);
        // A full turn around the view's centre every 1000 ms, repeated; setCenterRid(0) shows no
        // centre icon while waiting.
        RotateAnimation animation = new RotateAnimation(0, 359, RotateAnimation.RELATIVE_TO_SELF, 0.5F, RotateAnimation.RELATIVE_TO_SELF, 0.5F);
        animation.setDuration(1000);
        animation.setRepeatCount(Integer.MAX_VALUE);
        animation.setFillAfter(true);
        mWaitDialogFragment.setAnimationRound(animation);
        mWaitDialogFragment.setCenterRid(0);
        mWaitDialogFragment.show(this);

        // The callbacks may not come back on the fragment's thread, so each one only hands the
        // result to showResultDialog, which posts to mHandler.
        FeedBackUploadHelper.getHelper().upload(content, new FeedBackUploadHelper.FeedBackCallBack() {
            @Override
            public void onError() {
                showResultDialog(false);
            }

            @Override
            public void onSuccess() {
                showResultDialog(true);
            }
        });
    }

    /** 显示反馈结果 */
    private void showResultDialog(final boolean success){
        // Recorded before posting, so if onStop removes the post, or the page is not active when
        // it runs, onCompatResume can show the result again.
        mPendingResult = success;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // The posted work checks that the page is still active before touching the dialog,
                // since it may run after the page has gone.
                if(!isPageActive()){
                    return;
                }
                if(success) {
                    mWaitDialogFragment.setContentTips(ThemeManager.getString(R.string.priv_feedback_success));
                    mWaitDialogFragment.setCenterRid(R.drawable.bsvw_comm_dialog_finish);
                }else{
                    mWaitDialogFragment.setContentTips(ThemeManager.getString(R.string.priv_feedback_failed));
                    mWaitDialogFragment.setCenterRid(R.drawable.bsvw_comm_dialog_error);
                }
                mWaitDialogFragment.refreshDialog();
                // 延迟一定的时间后关闭对话框
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if(!isPageActive()){
                            return;
                        }
                        // Cleared only when the dismiss really happens, so a dismiss dropped by
                        // onStop leaves the result pending for the next resume.
                        mPendingResult = null;
                        mWaitDialogFragment.dismiss();
                        // 成功情况下直接结束页面
                        if(success){
                            // After a successful submit the page closes; after a failure it stays
                            // open so the user can try again.
                            finish();
                        }
                    }
                }, DEF_DELAY_DIALOG_RESULT);
            }
        });
    }

    /**
     * 显示获取图片的对话框
     */
    private void showChoseImageDialog(){
        StripDialogFragment dialog = DialogFactory.buildStripDialog("", new String[]{
                ThemeManager.getString(R.string.priv_feedback_capture),
                ThemeManager.getString(R.string.priv_feedback_album)
        }, null);
        dialog.setItemClickListener(new StripDialogFragment.OnItemClickListener() {
            @Override
            public void onItemClick(String item) {
                // The tapped item's text is matched against the same strings used to build the
                // dialog, so the labels and the chosen action always come from one source.
                if(ThemeManager.getString(R.string.priv_feedback_capture).equals(item)){
                    capturePhoto();
                }else if(ThemeManager.getString(R.string.priv_feedback_album).equals(item)){
                    openAlbum();
                }
            }
        });
        dialog.setShowCancel(true);
        dialog.show(this);
    }

    /**
     * 打开相册
     */
    private void openAlbum(){
        Intent intent = new Intent();
        // GET_CONTENT with an image MIME type lets any app that offers images answer; the chosen
        // item comes back under REQUEST_CODE_PICK_PHOTO.
        intent.setAction(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        startActivityForResult(intent, REQUEST_CODE_PICK_PHOTO);
        // 允许启动页面，使其返回该页面
        ActivityManager.getInstance().ignoreThisJump();
    }

    /**
     * 拍照
     */
    private void capturePhoto(){
        // Asks for the camera permission: if it is granted, mPhotoReqCb creates the file and opens
        // the camera; if it is refused, a dialog points the user to settings.
        WuPermission.requestDynamicPermissions(this,
                R.string.bsvw_permission_request_camera_fail, mPhotoReqCb, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 权限获取失败，提示去设置
                        WuPermission.defaultSettingDialog(PrivFeedBackDetailFragment.this, 0)
                                .setMessage(R.string.bsvw_permission_msg_camera_failed).show();
                    }
                },
                null, Permission.CAMERA);

    }

    /**
     * 清除选择的反馈问题状态.
     */
    private void clearSeltState(){
        // Walks every row, not just the problem rows, so any checkable row in the list is reset.
        for(BaseHolderData data : mDataSource){
            if(data instanceof ICheckStateSet){
                ((ICheckStateSet) data).setChecked(CheckState.ALL_UNCHECKED);
                data.notifyDataChanged();
            }
        }
    }

    /**
     * 检查反馈页面类型的有效性.
     *
     * @return true 类型有效， false 类型无效.
     */
    private boolean checkTypeValid(){
        // A linear scan of the accepted scene values; the page type is not checked here.
        byte[] page_scene_type = new byte[] {
                112, 113, 114, 115, 116, 117, 96, 97, 98, 99
        };
        for(byte scene : page_scene_type){
            if(mSceneType == scene){
                return true;
            }
        }
        return false;
    }

    /**
     * 是否支持显示时间
     */
    private boolean supportShowTime(){
        // A subset of the values in checkTypeValid; only these scenes show the happen-time title
        // and row.
        return mSceneType == 116 || mSceneType == 96 || mSceneType == 97 || mSceneType == 98
                || mSceneType == 99;
    }

    /**
     * 构建上传的反馈对象
     */
    private FeedBackContent buildContent(){
        // Collects all the current input at click time; the scene, type and problem bytes are
        // turned into descriptions by FeedBackHelper, and the time uses the same format as the
        // time row.
        return new FeedBackContent.Builder().content(mInputText).contract(mContactText)
                .picPaths(mImagePaths).problem(FeedBackHelper.parseProblemDesc(mSeltType))
                .scene(FeedBackHelper.parseSceneDesc(mSceneType)).type(FeedBackHelper.parseTypeDesc(mPageType))
                .time(SysUtils.Time.getFormatTime(ThemeManager.getString(R.string.priv_feedback_time_format), mHappenTime)).build();
    }

    /**
     * 弹出选择时间的对话框
     *
     * @param nextData 生效的实体数据对象
     */
    private void showTimeSelectDialog(final FeedBackItemData nextData){
        Calendar calendar = Calendar.getInstance();
        // Only the hour and minute of the current happen time are read from this calendar; the day
        // wheel's position comes from getDayDex.
        calendar.setTimeInMillis(mHappenTime);

        final WheelDialogFragment dialogFragment = DialogFactory.buildWheelDialog(ThemeManager.getString(R.string.priv_feedback_selt_time), "");
        WheelDialogFragment.Item itemDay = WheelDialogFragment.buildItem(1);
        // The day wheel shows the 100 dates from getDateDescs, oldest first, starting at the
        // position of the current happen day.
        itemDay.setDataSource(getDateDescs()).currentIndex(getDayDex()).sizeText(R.dimen.bsvw_font_big);
        WheelDialogFragment.Item itemHour = WheelDialogFragment.buildItem(2);
        itemHour.label(ThemeManager.getString(R.string.fmwk_timeformat_hour)).setDataSource(UiUtils.TimeEnh.getHours(true));
        itemHour.currentIndex(calendar.get(Calendar.HOUR_OF_DAY)).sizeText(R.dimen.bsvw_font_big);
        WheelDialogFragment.Item itemMinute = WheelDialogFragment.buildItem(3);
        itemMinute.label(ThemeManager.getString(R.string.fmwk_timeformat_min)).setDataSource(UiUtils.TimeEnh.getMinutes(true));
        itemMinute.currentIndex(calendar.get(Calendar.MINUTE)).sizeText(R.dimen.bsvw_font_big);
        dialogFragment.addItems(itemDay, itemHour, itemMinute);
        dialogFragment.setPositiveMsg(R.string.bsvw_comm_ok, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Turns the wheel index back into a number of days before today. For example,
                // index 99 gives 0 (today), index 98 gives 1 (yesterday), and index 0 gives 99.
                int index = 99 - dialogFragment.getSelectedIndex(1);
                // The hour and minute wheels start at the calendar's hour and minute index, and
                // the chosen index is used directly as the value set below.
                int selectedHour = dialogFragment.getSelectedIndex(2);
                int selectedMin = dialogFragment.getSelectedIndex(3);
                Calendar calendar = Calendar.getInstance();
                calendar.add(Calendar.DAY_OF_YEAR, -index);
                calendar.set(Calendar.HOUR_OF_DAY, selectedHour);
                calendar.set(Calendar.MINUTE, selectedMin);
                // Seconds and milliseconds are cleared, so the saved time is exact to the minute.
                calendar.set(Calendar.SECOND, 0);
                calendar.set(Calendar.MILLISECOND, 0);
                mHappenTime = calendar.getTimeInMillis();
                nextData.rightDesc = SysUtils.Time.getFormatTime(
                        ThemeManager.getString(R.string.priv_feedback_time_format), mHappenTime);
                nextData.notifyDataChanged();
            }
        });
        dialogFragment.setNegativeMsg(R.string.bsvw_comm_cancel);
        dialogFragment.show(this);
    }

    /** 获取日期描述 */
    private String getDateDesc(Calendar c) {
        // A date in the format taken from the string resource, followed by the weekday name looked
        // up from Calendar's DAY_OF_WEEK.
        return SysUtils.Time.getFormatTime(ThemeManager.getString(R.string.priv_feedback_date_format),
                c.getTime()) + " " + UiUtils.TimeEnh.getWeekDay(c.get(Calendar.DAY_OF_WEEK));
    }

    /**
     * 最近100天, 0位置停留第一天
     * @return  包含最近100天(含今天)描述的列表
     */
    private List<String> getDateDescs() {
        // Built from today backwards, 100 entries in all, then reversed, so index 0 is 99 days ago
        // and index 99 is today, the order that the confirm handler in showTimeSelectDialog
        // expects.
        List<String> dateDescs = new LinkedList<>();
        Calendar c = Calendar.getInstance();
        for (int i = 0; i < 100; i++) {
            dateDescs.add(getDateDesc(c));
            c.add(Calendar.DAY_OF_YEAR, -1);
        }
        Collections.reverse(dateDescs);
        return dateDescs;
    }

    /** 获取选中位置 */
    private int getDayDex() {
        // Both calendars are cut back to midnight, so only the whole-day difference between today
        // and the happen day is left.
        Calendar selCal = Calendar.getInstance();
        selCal.set(Calendar.MILLISECOND, 0);
        selCal.set(Calendar.SECOND, 0);
        selCal.set(Calendar.MINUTE, 0);
        selCal.set(Calendar.HOUR_OF_DAY, 0);

        Calendar happenCal = Calendar.getInstance();
        happenCal.setTimeInMillis(mHappenTime);
        happenCal.set(Calendar.MILLISECOND, 0);
        happenCal.set(Calendar.SECOND, 0);
        happenCal.set(Calendar.MINUTE, 0);
        happenCal.set(Calendar.HOUR_OF_DAY, 0);
        // Whole days between today's midnight and the happen day's midnight, at 86,400,000 ms a
        // day rounded to the nearest day so a daylight saving hour does not change the count,
        // counted back from the last index: happening today gives 99, yesterday gives 98.
        // This matches the order built by getDateDescs.
        return 100 - 1 - (int) Math.round((selCal.getTimeInMillis() - happenCal.getTimeInMillis()) / (double) (24 * 60 * 60 * 1000L));
    }
}
