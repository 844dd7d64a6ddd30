package simhome;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.galmevo.camera2.data.ClibSoundData;
import com.galmevo.camera2.data.ClibVideoInfo;
import com.galmevo.camera2.data.ClibVideoStat;
import com.galmevo.camera2.data.ClibVideoTapeInfo;
import com.galmevo.camera2.data.ClibVtapPicture;
import com.galmevo.camera2.dev.CameraDev;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.ByteArrayOutputStream;

/**
 * STAND-IN for the native SDK library's camera part (the camera and its video stream behind it),
 * not a rebuild of it. A Robolectric shadow of {@link CameraDev}: a camera of the simulated home
 * (see {@link ShadowClib}) is reached by the handle of its stream, state.mCamera.mCameraHandle, and
 * keeps its stream in "video": info and stat (ClibVideoInfo and ClibVideoStat fields), the bit rate
 * of each quality (bitRates) and the recordings on its memory card (tapes: each begins ago seconds
 * before now and lasts mDuration seconds; none without a card). Starting the stream or the playback
 * of a recording reports event 201 (established) and hands over a frame: event 202, then
 * jniGetVideoPicture or jniGetVtapLastPic give a small plain bitmap whose two halves swap when the
 * picture is flipped. A control changes the stream and hands over a new frame; turning the head
 * also reports 210 (position). Talk is granted (204) unless another phone talks (talker: 251).
 * Natives not written here answer 0 (done).
 */
@Implements(CameraDev.class)
public class ShadowCameraDev {
    /** SDK事件: 图传已建立, 实时图片, 对讲请求成功, 控制请求成功, 更改请求成功, 云台位置, 对讲请求失败, 录像列表获取成功, 失败 */
    private static final int EVENT_ESTABLISH = 201;
    private static final int EVENT_PICTURE = 202;
    private static final int EVENT_TALK_OK = 204;
    private static final int EVENT_OPTION_OK = 205;
    private static final int EVENT_CHANGE_OK = 207;
    private static final int EVENT_ROLL_POS = 210;
    private static final int EVENT_TALK_FAIL = 251;
    private static final int EVENT_VTAP_LIST_OK = 254;
    private static final int EVENT_VTAP_LIST_FAIL = 255;
    /** SDK返回值 (KitRs.clibRsMap): 成功, 设备不存在, 设备离线 */
    private static final int RS_OK = 0;
    private static final int RS_NOT_FOUND = 2;
    private static final int RS_OFFLINE = 4;
    /** 云台每次转动的角度 */
    private static final int ROLL_STEP = 10;

    /** The stream of the added camera whose stream handle this is, or null. */
    public static JSONObject video(int videoHandle) {
        for (JSONObject dev : ShadowClib.devices()) {
            JSONObject camera = dev.getBooleanValue("added") && dev.getJSONObject("state") != null
                    ? dev.getJSONObject("state").getJSONObject("mCamera") : null;
            if (camera != null && camera.getIntValue("mCameraHandle") == videoHandle) {
                return dev.getBooleanValue("online") ? dev.getJSONObject("video") : new JSONObject();
            }
        }
        return null;
    }

    /** The stream's result code: found and online, or why not. */
    private static int check(JSONObject video) {
        return video == null ? RS_NOT_FOUND : video.isEmpty() ? RS_OFFLINE : RS_OK;
    }

    /** 开始实时视频: playback of a recording ends. */
    @Implementation
    protected static int jniStartVideo(int videoHandle, int streamHandle) {
        JSONObject video = video(videoHandle);
        if (check(video) != RS_OK) {
            return check(video);
        }
        video.remove("vtapTime");
        return start(videoHandle, video);
    }

    @Implementation
    protected static int jniStopVideo(int videoHandle) {
        return stop(videoHandle);
    }

    /** 录像回放: from that second, or from the next recording after it. */
    @Implementation
    protected static int jniStartVtap(int vtapHandle, int videoSrc, int streamHandle) {
        JSONObject video = video(vtapHandle);
        if (check(video) != RS_OK || video.getJSONArray("tapes") == null) {
            return check(video) != RS_OK ? check(video) : RS_NOT_FOUND;
        }
        for (ClibVideoTapeInfo tape : tapes(video)) {
            if (videoSrc < tape.mBeginTime + tape.mDuration) {
                video.put("vtapTime", Math.max(videoSrc, tape.mBeginTime));
                return start(vtapHandle, video);
            }
        }
        return RS_NOT_FOUND;
    }

    @Implementation
    protected static int jniStopVtap(int vtapHandle) {
        return stop(vtapHandle);
    }

    private static int start(int handle, JSONObject video) {
        video.put("playing", true);
        video.getJSONObject("info").put("mHasEstablish", true);
        ShadowClib.report(EVENT_ESTABLISH, handle, 0);
        ShadowClib.report(EVENT_PICTURE, handle, 0);
        return RS_OK;
    }

    private static int stop(int handle) {
        JSONObject video = video(handle);
        if (check(video) == RS_OK) {
            video.put("playing", false);
            video.getJSONObject("info").put("mHasEstablish", false);
        }
        return check(video);
    }

    /** 当前画面: a small plain bitmap (PNG), or null while nothing plays. */
    @Implementation
    protected static byte[] jniGetVideoPicture(int videoHandle) {
        JSONObject video = video(videoHandle);
        if (check(video) != RS_OK || !video.getBooleanValue("playing")) {
            return null;
        }
        boolean flip = video.getBooleanValue("flip");
        Bitmap frame = Bitmap.createBitmap(16, 12, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < 12; y++) {
            for (int x = 0; x < 16; x++) {
                frame.setPixel(x, y, (y < 6) != flip ? Color.rgb(120, 180, 240) : Color.rgb(90, 140, 60));
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        frame.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    @Implementation
    protected static int jniGetVtapLastPic(int vtapHandle, String className, ClibVtapPicture vtapInfo) {
        JSONObject video = video(vtapHandle);
        if (check(video) != RS_OK || !video.containsKey("vtapTime")) {
            return check(video) != RS_OK ? check(video) : RS_NOT_FOUND;
        }
        vtapInfo.mPicTime = video.getIntValue("vtapTime");
        vtapInfo.mPic = jniGetVideoPicture(vtapHandle);
        return RS_OK;
    }

    @Implementation
    protected static int jniGetVideoInfo(int videoHandle, String className, int videoInfoSrc, ClibVideoInfo videoInfo) {
        JSONObject video = video(videoHandle);
        if (check(video) == RS_OK) {
            ShadowClib.fill(videoInfo, video.getJSONObject("info"));
        }
        return check(video);
    }

    @Implementation
    protected static int jniGetVideoStat(int videoHandle, String className, ClibVideoStat streamStat) {
        JSONObject video = video(videoHandle);
        if (check(video) == RS_OK) {
            ShadowClib.fill(streamStat, video.getJSONObject("stat"));
        }
        return check(video);
    }

    /** 清晰度: the app sends the quality's index first; the stream takes that quality's bit rate. */
    @Implementation
    protected static int jniSetVideoQuality(int videoHandle, int videoSrc, int resolution, int fps, int bitrate) {
        JSONObject video = video(videoHandle);
        JSONArray bitRates = check(video) == RS_OK ? video.getJSONArray("bitRates") : null;
        if (bitRates == null || videoSrc < 0 || videoSrc >= bitRates.size()) {
            return check(video) != RS_OK ? check(video) : RS_NOT_FOUND;
        }
        JSONObject stat = video.getJSONObject("stat");
        stat.put("mQuality", videoSrc);
        stat.put("mIsCustomQuality", false);
        stat.put("mBitRate", bitRates.getIntValue(videoSrc));
        return changed(videoHandle, EVENT_CHANGE_OK);
    }

    @Implementation
    protected static int jniFlipVideo(int ptzHandle) {
        JSONObject video = video(ptzHandle);
        if (check(video) != RS_OK) {
            return check(video);
        }
        video.put("flip", !video.getBooleanValue("flip"));
        return changed(ptzHandle, EVENT_OPTION_OK);
    }

    /** 云台转动: the app sends one direction (ClibVideoInfo.PTZ_ROLL_*) in either argument. */
    @Implementation
    protected static int jniStartPtzRoll(int ptzHandle, int dir, int speed) {
        return roll(ptzHandle, dir != 0 ? dir : speed);
    }

    @Implementation
    protected static int jniDoPtzRoll(int ptzHandle, int dir, int angle) {
        int rs = roll(ptzHandle, dir);
        return rs == RS_OK ? roll(ptzHandle, angle) : rs;
    }

    @Implementation
    protected static int jniStopPtzRoll(int ptzHandle) {
        return check(video(ptzHandle));
    }

    /** 云台寻点: the head turns to the position, within its range. */
    @Implementation
    protected static int jniSetPtzRollPos(int ptzHandle, short hPos, short vPos) {
        JSONObject video = video(ptzHandle);
        if (check(video) != RS_OK) {
            return check(video);
        }
        JSONObject info = video.getJSONObject("info");
        info.put("mDegreeLr", clamp(hPos, info.getIntValue("mDegreeMaxLr")));
        info.put("mDegreeUd", clamp(vPos, info.getIntValue("mDegreeMaxUd")));
        return changed(ptzHandle, EVENT_ROLL_POS);
    }

    private static int roll(int handle, int dir) {
        JSONObject video = video(handle);
        if (check(video) != RS_OK || dir == ClibVideoInfo.PTZ_ROLL_STOP) {
            return check(video);
        }
        JSONObject info = video.getJSONObject("info");
        boolean lr = dir == ClibVideoInfo.PTZ_ROLL_LEFT || dir == ClibVideoInfo.PTZ_ROLL_RIGHT;
        int step = dir == ClibVideoInfo.PTZ_ROLL_LEFT || dir == ClibVideoInfo.PTZ_ROLL_DOWN ? -ROLL_STEP : ROLL_STEP;
        String pos = lr ? "mDegreeLr" : "mDegreeUd";
        info.put(pos, clamp(info.getIntValue(pos) + step, info.getIntValue(lr ? "mDegreeMaxLr" : "mDegreeMaxUd")));
        return changed(handle, EVENT_ROLL_POS);
    }

    private static int clamp(int pos, int max) {
        return Math.max(-max, Math.min(max, pos));
    }

    /** Reports the control's event, then a new frame of the changed stream. */
    private static int changed(int handle, int event) {
        ShadowClib.report(event, handle, 0);
        ShadowClib.report(EVENT_PICTURE, handle, 0);
        return RS_OK;
    }

    /** 录像到手机: the camera keeps the file it records to while it records. */
    @Implementation
    protected static int jniLocalVideoRecord(int videoHandle, String filePath, boolean pauseOrResume) {
        JSONObject video = video(videoHandle);
        if (check(video) == RS_OK) {
            video.put("recordFile", pauseOrResume ? filePath : null);
        }
        return check(video);
    }

    @Implementation
    protected static int jniRequestAudioSpeak(int audioHandle) {
        JSONObject video = video(audioHandle);
        if (check(video) != RS_OK) {
            return check(video);
        }
        boolean free = video.getString("talker") == null;
        video.put("talking", free);
        ShadowClib.report(free ? EVENT_TALK_OK : EVENT_TALK_FAIL, audioHandle, 0);
        return RS_OK;
    }

    @Implementation
    protected static int jniReleaseAudioSpeak(int audioHandle) {
        JSONObject video = video(audioHandle);
        if (check(video) == RS_OK) {
            video.put("talking", false);
        }
        return check(video);
    }

    /** 对讲声音: taken only while the phone may talk. */
    @Implementation
    protected static int jniPutAudioSound(int audioHandle, String className, ClibSoundData sound) {
        JSONObject video = video(audioHandle);
        return check(video) != RS_OK ? check(video) : video.getBooleanValue("talking") ? RS_OK : RS_NOT_FOUND;
    }

    /** 录像列表: there when the camera has a memory card. */
    @Implementation
    protected static int jniQueryVtapList(int vtapHandle, int index) {
        JSONObject video = video(vtapHandle);
        if (check(video) != RS_OK) {
            return check(video);
        }
        ShadowClib.report(video.getJSONArray("tapes") != null ? EVENT_VTAP_LIST_OK : EVENT_VTAP_LIST_FAIL, vtapHandle, 0);
        return RS_OK;
    }

    @Implementation
    protected static ClibVideoTapeInfo[] jniGetVtapList(int vtapHandle, String className) {
        JSONObject video = video(vtapHandle);
        return check(video) != RS_OK || video.getJSONArray("tapes") == null ? null : tapes(video);
    }

    /** The recordings, oldest first, their times counted from now. */
    private static ClibVideoTapeInfo[] tapes(JSONObject video) {
        JSONArray tapes = video.getJSONArray("tapes");
        int now = (int) (System.currentTimeMillis() / 1000);
        ClibVideoTapeInfo[] infos = new ClibVideoTapeInfo[tapes.size()];
        for (int i = 0; i < infos.length; i++) {
            infos[i] = new ClibVideoTapeInfo();
            infos[i].mBeginTime = now - tapes.getJSONObject(i).getIntValue("ago");
            infos[i].mDuration = tapes.getJSONObject(i).getIntValue("mDuration");
        }
        return infos;
    }
}
