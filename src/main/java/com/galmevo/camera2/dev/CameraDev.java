/*
 * Adapts a camera to the WifiDev base. Identity, digest and camera data come from the CameraInfo
 * given at construction, the device list gets its color, status text, icon and name here, and a
 * forced open starts the portrait control fragment. The other public methods forward video,
 * surface, recording, audio, PTZ and video-tape commands to static native functions, each
 * resolving its target through getCameraHandle, which yields 0 when no camera record exists. Most
 * wrap the native result in KitRs.clibRsMap, but getAudioSound, getFrameDatas and
 * queryVtapListDatas return it untouched.
 */
package com.galmevo.camera2.dev;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import com.galmevo.base.api.WifiDev;
import com.galmevo.base.api.impl.DefaultDevSettingImpl;
import com.galmevo.base.entity.EnhBitSet;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.camera2.R;
import com.galmevo.camera2.data.CameraInfo;
import com.galmevo.camera2.data.ClibCamera;
import com.galmevo.camera2.data.ClibSoundData;
import com.galmevo.camera2.data.ClibVideoInfo;
import com.galmevo.camera2.data.ClibVideoStat;
import com.galmevo.camera2.data.ClibVideoTapeInfo;
import com.galmevo.camera2.data.ClibVtapPicture;
import com.galmevo.camera2.ui.fragment.CameraPortControlFragment;
import com.galmevo.wukit.data.ClibDevDigest;
import com.galmevo.wukit.data.ClibWifiDevInfo;
import com.galmevo.wukit.data.KitRs;
import com.galmevo.wukit.tools.JniUtil;

public class CameraDev extends WifiDev {

    /**
     * Kept alongside the copy handed to super so camera fields can be read; every accessor
     * null-checks it, so a null info yields null or 0 instead of throwing.
     */
    private CameraInfo mInfo;
    /**
     * One instance reused across getSwipeActions calls rather than allocated each time.
     */
    private EnhBitSet mSwipeActions = new EnhBitSet();

    public CameraDev(CameraInfo info) {
        super(info);
        mInfo = info;
    }

    @Override
    public boolean checkDataValid() {
        // Also requires the camera record, so info without one counts as invalid, which
        // getMajorColorRid then shows in the offline color.
        return super.checkDataValid() && mInfo != null && mInfo.mCamera != null;
    }

    @Override
    protected ClibWifiDevInfo getCommWifiInfo() {
        return mInfo != null ? mInfo.mCommonInfo : null;
    }

    @Override
    public ClibDevDigest getDigest() {
        return mInfo != null ? mInfo.mDigest : null;
    }

    @Override
    public int getDevAttr() {
        return 0;
    }

    @Override
    public boolean gotoControlPage(Context context, boolean forceUi) {
        // Without forceUi nothing opens, and false reports that no page was started.
        if (forceUi) {
            Bundle bundle = new Bundle();
            // The fragment finds this device again by its handle; the landscape flag is false to
            // match the portrait fragment being started.
            bundle.putInt("bf.k.handle", getHandle());
            bundle.putBoolean("bf.k.st", true);
            bundle.putBoolean("bf.k.orientation.land", false);

            SimpleActivity.startFragment(context,
                    CameraPortControlFragment.class.getName(), bundle);
            return true;
        }
        return false;
    }

    @Override
    public DefaultDevSettingImpl getDevSettingInterface() {
        return null;
    }

    @Override
    public int ctrlDevAttr(@NonNull BaseFragment fragment, int attrId, int value) {
        return 0;
    }

    @Override
    public EnhBitSet getSwipeActions() {
        // Cleared first so only bit 17 is ever set; since the same set is returned each time, a
        // caller still holding an earlier result sees it rewritten.
        mSwipeActions.clear();
        mSwipeActions.set(17);
        return mSwipeActions;
    }

    @Override
    public int getMajorColorRid() {
        // A nonzero base status resource wins, and only 0 falls through to the validity check: 0
        // with no camera record gives comm_offline_color, while 0 with a valid record gives
        // comm_black_85.
        int resId = getCommDevStatusRes(true);
        if (resId == 0) {
            if (checkDataValid()) {
                resId = R.color.comm_black_85;
            } else {
                resId = R.color.comm_offline_color;
            }
        }
        return resId;
    }

    @Override
    public SpannableStringBuilder getMajorDesc(Context context) {
        SpannableStringBuilder desc = new SpannableStringBuilder();
        // A status of 0 shows the online text, and any other value is turned into text by the base
        // parser; the whole string is then colored through getMajorColorRid, which asks for the
        // status again with true.
        int commStatus= getCommDevStatusRes(false);
        desc.append(commStatus == 0 ? ThemeManager.getString(R.string.bsvw_comm_online) : parseCommDevStatusText(commStatus));

        // 设置颜色
        desc.setSpan(new ForegroundColorSpan(ThemeManager.getColor(getMajorColorRid())), 0, desc.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return desc;
    }

    @Override
    public int getIconRid() {
        return R.drawable.camr2_c3_dev_icon_wifi;
    }

    @Override
    public int getNameRid() {
        return R.string.camr2_device_name;
    }

    @Override
    public String branchId() {
        return "branch.cameradev";
    }

    public ClibCamera getCameraInfo() {
        return mInfo != null ? mInfo.mCamera : null;
    }

    public int getCameraHandle() {
        // Both levels are checked, so a missing info or camera record gives handle 0, which every
        // wrapper below still sends to the native side.
        return (mInfo != null && mInfo.mCamera != null) ? mInfo.mCamera.getCameraHandle() : 0;
    }

    public int surfaceCreate() {
        // The surface methods forward the rendering surface's created, changed and draw events for
        // this camera and map the native result.
        return KitRs.clibRsMap(jniVideoSurfaceCreated(getCameraHandle()));
    }

    public int surfaceChange(int width, int height) {
        return KitRs.clibRsMap(jniVideoSurfaceChanged(getCameraHandle(), width, height));
    }

    public int surfaceDrawFrame() {
        return KitRs.clibRsMap(jniVideoSurfaceDrawFrame(getCameraHandle()));
    }

    public int setLocalVideoRecord(String filePath, boolean pauseOrResume) {
        return KitRs.clibRsMap(jniLocalVideoRecord(getCameraHandle(), filePath, pauseOrResume));
    }

    public int setRecordEnable(boolean enable) {
        return KitRs.clibRsMap(jniSetVideoRecordEnable(getCameraHandle(), enable));
    }

    public int startVideo() {
        int cameraHandle = getCameraHandle();
        // The same camera handle serves as both the video handle and the stream handle.
        return KitRs.clibRsMap(jniStartVideo(cameraHandle, cameraHandle));
    }
    public int stopVideo() {
        return KitRs.clibRsMap(jniStopVideo(getCameraHandle()));
    }

    public int getVideoInfo(int videoSrc, ClibVideoInfo videoInfo) {
        // The native side fills videoInfo in place; the class name is converted to JNI form so it
        // can find the class, and videoSrc picks which source is described.
        return KitRs.clibRsMap(jniGetVideoInfo(getCameraHandle(), JniUtil.toJniClassName(ClibVideoInfo.class.getName()), videoSrc, videoInfo));
    }

    public int getVideoStat(ClibVideoStat videoStat) {
        return KitRs.clibRsMap(jniGetVideoStat(getCameraHandle(), JniUtil.toJniClassName(ClibVideoStat.class.getName()), videoStat));
    }

    public int requestAudioSpeak() {
        return KitRs.clibRsMap(jniRequestAudioSpeak(getCameraHandle()));
    }

    public int releaseAudioSpeak() {
        return KitRs.clibRsMap(jniReleaseAudioSpeak(getCameraHandle()));
    }

    public int getAudioSound(ClibSoundData sound) {
        // Unlike its neighbours this returns the raw native value without clibRsMap, so callers
        // read it in native terms.
        return jniGetAudioSound(getCameraHandle(), JniUtil.toJniClassName(ClibSoundData.class.getName()), sound);
    }

    public int putAudioSound(ClibSoundData sound) {
        return KitRs.clibRsMap(jniPutAudioSound(getCameraHandle(), JniUtil.toJniClassName(ClibSoundData.class.getName()), sound));
    }

    public int startPtzRoll(int dir, int speed) {
        return KitRs.clibRsMap(jniStartPtzRoll(getCameraHandle(), dir, speed));
    }

    public int doPtzRoll(int dir, int angle) {
        return KitRs.clibRsMap(jniDoPtzRoll(getCameraHandle(), dir, angle));
    }

    public int stopPtzRoll() {
        return KitRs.clibRsMap(jniStopPtzRoll(getCameraHandle()));
    }

    public int setPtzRollPos(int x, int y) {
        // The cast keeps only the low 16 bits, so positions outside -32768..32767 wrap; for
        // example, 40000 becomes -25536.
        return KitRs.clibRsMap(jniSetPtzRollPos(getCameraHandle(), (short) x, (short) y));
    }

    public int flipVideo() {
        return KitRs.clibRsMap(jniFlipVideo(getCameraHandle()));
    }

    public int setQualityFps(int videoSrc, int resolution, int fps, int bitrate) {
        return KitRs.clibRsMap(jniSetVideoQuality(getCameraHandle(), videoSrc, resolution, fps, bitrate));
    }

    public byte[] getFrameDatas() {
        // Returns the native byte array directly, with no result mapping.
        return jniGetVideoPicture(getCameraHandle());
    }

    public int startVtap(int type) {
        // type is handed to the native videoSrc parameter, and the camera handle is passed again
        // as the stream handle.
        return KitRs.clibRsMap(jniStartVtap(getCameraHandle(), type, getCameraHandle()));
    }

    public int stopVtap() {
        return KitRs.clibRsMap(jniStopVtap(getCameraHandle()));
    }

    public int getVtapPicture(ClibVtapPicture modelVtapPicture) {
        return KitRs.clibRsMap(jniGetVtapLastPic(getCameraHandle(), JniUtil.toJniClassName(ClibVtapPicture.class.getName()), modelVtapPicture));
    }

    public int queryVtapList(int index) {
        // Only sends the query for the list at index; the entries themselves are read by
        // queryVtapListDatas, which takes no index.
        return KitRs.clibRsMap(jniQueryVtapList(getCameraHandle(), index));
    }

    public ClibVideoTapeInfo[] queryVtapListDatas() {
        // The JNI class name lets the native side build ClibVideoTapeInfo elements; the array
        // comes back without mapping.
        return jniGetVtapList(getCameraHandle(), JniUtil.toJniClassName(ClibVideoTapeInfo.class.getName()));
    }


    // ------------------------------------ 以下为JNI接口 ------------------------------------//

    private static native int jniVideoSurfaceCreated(int videoHandle);
    private static native int jniVideoSurfaceChanged(int videoHandle, int width, int height);
    private static native int jniVideoSurfaceDrawFrame(int videoHandle);

    private static native int jniLocalVideoRecord(int videoHandle, String filePath, boolean pauseOrResume);
    private static native int jniSetVideoRecordEnable(int videoHandle, boolean enable);
    private static native int jniStartVideo(int videoHandle, int streamHandle);
    private static native int jniStopVideo(int videoHandle);
    public static native int jniGetVideoInfo(int videoHandle, String className, int videoInfoSrc, ClibVideoInfo videoInfo);
    public static native int jniGetVideoStat(int videoHandle, String className, ClibVideoStat streamStat);
    public static native byte[] jniGetVideoPicture(int videoHandle);
    private static native int jniSetVideoQuality(int videoHandle, int videoSrc, int resolution, int fps, int bitrate);

    /**
     * Native parameters are named by role (video, audio, PTZ, tape), but every wrapper in this
     * class passes the same getCameraHandle value; the public ones can also be called directly
     * with a JNI class name.
     */
    public static native int jniRequestAudioSpeak(int audioHandle);
    public static native int jniReleaseAudioSpeak(int audioHandle);
    public static native int jniGetAudioSound(int audioHandle, String className, ClibSoundData sound);
    public static native int jniPutAudioSound(int audioHandle, String className, ClibSoundData sound);

    private static native int jniStartPtzRoll(int ptzHandle, int dir, int speed);
    private static native int jniDoPtzRoll(int ptzHandle, int dir, int angle);
    private static native int jniStopPtzRoll(int ptzHandle);
    private static native int jniSetPtzRollPos(int ptzHandle, short hPos, short vPos);
    private static native int jniFlipVideo(int ptzHandle);

    private static native int jniStartVtap(int vtapHandle, int videoSrc, int streamHandle);
    private static native int jniStopVtap(int vtapHandle);
    public static native int jniGetVtapLastPic(int vtapHandle, String className, ClibVtapPicture vtapInfo);
    private static native int jniQueryVtapList(int vtapHandle, int index);
    private static native ClibVideoTapeInfo[] jniGetVtapList(int vtapHandle, String className);
}
