/*
 * Keeps one shared helper that lists alert sounds, plays them and changes stream volume. Creating
 * it starts a thread that fills a bundled-sound list from raw resources and a device-sound list
 * from the internal audio media store, sending a message to the handler set by setHandle after
 * each added item so a screen can refresh while loading continues. All playback shares one
 * MediaPlayer, so each new play resets the previous one. getHelper swaps in the caller's context
 * on every call, and later playback, database and activity calls use that context.
 */
package com.galmevo.common;

import com.galmevo.base.entity.RingItem;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.provider.MediaStore.Audio.Media;
import android.text.TextUtils;

import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Obj;
import com.ixnezo.utils.SQLiteHelper;
import com.galmevo.airplug.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class CommRingHelper {
	/**
	 * Message codes sent to the handler: 1 after a bundled sound is added, 2 after a device sound
	 * is added.
	 */
	public static final int TYPE_DEFAULT_RINGS = 1;
	public static final int TYPE_LOCAL_RINGS = 2;
	public static final int TYPE_DEFAULT_RINGS_HP=3;
	
	private  List<RingItem> mDefaultRingsList = new ArrayList<>();
	private  List<RingItem> mLocalRingsList = new ArrayList<>();
	private  MediaPlayer mMediaPlayer = null;
	private  AudioManager mAudioManager = null;
	private  Context mContext = null;

	private  Thread mInitRingThread = null;
	private  Handler mHandler = null;
	
	/**
	 * Shared instance: getHelper creates it lazily, initInstance replaces it and releaseAll clears
	 * it.
	 */
	private static CommRingHelper INSTANCE = null;

	/**
	 * Starts a background thread that fills both ring lists, so they may still be growing after
	 * construction; a handler set through setHandle is told of each added item. The thread reads
	 * with the context given here, so releaseAll may clear mContext while it runs.
	 */
	private CommRingHelper(final Context context) {
		mContext = context;
		mAudioManager = (AudioManager) context
				.getSystemService(Context.AUDIO_SERVICE);
		mMediaPlayer = new MediaPlayer();

		mInitRingThread = new Thread() {
			@Override
			public void run() {
				initDefaultRings(context);
				initLocalRings(context);
			};
		};
		mInitRingThread.start();
	}

	/**
	 * The second null check inside the class lock keeps two first callers from both constructing.
	 * The context is replaced on every call, so the most recent caller's context is the one used
	 * afterwards.
	 */
	public static CommRingHelper getHelper(Context context) {
		if (INSTANCE == null) {
			synchronized (CommRingHelper.class) {
				if (INSTANCE == null) {
					INSTANCE = new CommRingHelper(context);
				}
			}
		}
		INSTANCE.setContenxt(context);
		return INSTANCE;
	}

	/**
	 * Always builds a new helper, which starts another loading thread, even when an instance
	 * already exists.
	 */
	public static void initInstance(Context context) {
		if (INSTANCE != null) {
			INSTANCE = null;
		}
		INSTANCE = new CommRingHelper(context);
	}

	/**
	 * Turns milliseconds into mm:ss with seconds truncated: 65400 gives "01:05". Anything under
	 * one second, including 0, shows "00:01". Minutes do not wrap at an hour, so 3600000 gives
	 * "60:00".
	 */
	private String getRingLengthDesc(int duration) {
		int minute = duration / 1000 / 60;
		int second = duration / 1000 % 60;
		if (minute == 0 && second == 0) {
			second = 1;
		}
		return String.format(Locale.getDefault(), "%02d:%02d", minute, second);
	}

	private void initDefaultRings(Context context) {
		mDefaultRingsList.clear();
		// Entries pair by index with the warn_rings string array, and the loop runs over the
		// names.
		int[] ids = new int[] { R.raw.beep, R.raw.one_311, R.raw.bbji,
				R.raw.dinlinlin, R.raw.a_o, R.raw.ring_5s, R.raw.car_ring,
				R.raw.bike_ring, R.raw.ring_2s, R.raw.dog_ring,
				R.raw.warming, R.raw.alarm, R.raw.oh_no,
				R.raw.submarine_warming, R.raw.submarine_muster };
		String[] names = context.getResources().getStringArray(
				R.array.warn_rings);
		MediaPlayer mp = null;
		for (int i = 0; i < names.length; i++) {
			try {
				RingItem item = new RingItem();
				item.name = names[i];
				item.uri = "android.resource://" + context.getPackageName()
						+ "/" + ids[i];

				// A throwaway player measures the length so the shared mMediaPlayer is not
				// disturbed. The synchronous prepare runs on the loading thread.
				mp = new MediaPlayer();
				mp.reset();
				mp.setDataSource(context, Uri.parse(item.uri));
				mp.prepare();
				int duration = mp.getDuration();
				// The player only reads the length, so it is released at once.
				mp.release();
				if (duration < 0) {// 过滤无效铃声
					continue;
				}
				item.lenDesc = getRingLengthDesc(duration);
				mDefaultRingsList.add(item);
				notifyDataChanged(TYPE_DEFAULT_RINGS);
			} catch (IllegalArgumentException | SecurityException
					| IllegalStateException | IOException e) {
				e.printStackTrace();
				// On a failure this resource is skipped and loading moves on to the next one.
				if (mp != null) {
					mp.release();
				}
			}

		}
	}

	private void initLocalRings(Context context) {
		String[] cols = new String[] { Media.TITLE, Media.DURATION, Media.DATA }; // 显示的列
		// Queries internal-storage audio sorted by title; external storage is not read.
		Uri uri = Media.INTERNAL_CONTENT_URI;
		ContentResolver resolver = context.getContentResolver();

		Cursor cursor = resolver.query(uri, cols, null, null, Media.TITLE);

		if (cursor != null) {
			mLocalRingsList.clear();
			while (cursor.moveToNext()) {
				String path = cursor.getString(cursor
						.getColumnIndex(Media.DATA));
				// 内存卡中的铃声有部分是在 notifications
				// 目录下，过滤非铃声文件
				if (!TextUtils.isEmpty(path) && path.contains("notifications")) {
					RingItem item = new RingItem();
					item.name = cursor.getString(cursor
							.getColumnIndex(Media.TITLE));
					item.uri = path;
					int duration = cursor.getInt(cursor
							.getColumnIndex(Media.DURATION));
					item.lenDesc = getRingLengthDesc(duration);
					// Duplicates are judged by RingItem.equals, and only a newly added item sends
					// a message.
					if (!mLocalRingsList.contains(item)) {
						mLocalRingsList.add(item);
						notifyDataChanged(TYPE_LOCAL_RINGS);
					}
				}
			}
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
				cursor.close();
			}
		}
	}

	/**
	 * The message's what is the list type. With no handler set the change goes unreported, and
	 * callers see it only when they read the list.
	 */
	private void notifyDataChanged(int dataType) {
		if (mHandler != null) {
			mHandler.sendEmptyMessage(dataType);
		}
	}

	private void setContenxt(Context context) {
		this.mContext = context;
	}
	/**
	 * Raises by value and caps at the stream maximum: current 6, max 7, value 3 gives 7.
	 */
	public void addVolume(int type, int value) {
		int curVml = getVolume(type);
		int maxVml = getMaxVolume(type);
		curVml += value;
		curVml = curVml <= maxVml ? curVml : maxVml;

		setVolume(type, curVml);
	}
	/**
	 * Returns the live list the loading thread appends to, so its size can grow while the caller
	 * holds it.
	 */
	public List<RingItem> getDefaultRings() {
		return mDefaultRingsList;
	}

	/**
	 * Uses the system default notification sound. If that lookup throws or returns null, it falls
	 * back to the bundled one_311 resource.
	 */
	public Uri getDefaultUri() {
		Uri uri = null;
		try {
			uri = RingtoneManager.getActualDefaultRingtoneUri(mContext,
					RingtoneManager.TYPE_NOTIFICATION);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (uri == null) {
			uri = Uri.parse("android.resource://" + mContext.getPackageName() + "/" + R.raw.one_311);
		}
		return uri;
	}
	public int getMaxVolume(int type) {
		return mAudioManager.getStreamMaxVolume(type);
	}

	public RingItem getRingItemBySn(long sn) {
		return SQLiteHelper.getInstance().getRingItem(mContext, sn);
	}

	public List<RingItem> getSystemRings() {
		return mLocalRingsList;
	}

	public int getVolume(int type) {
		return mAudioManager.getStreamVolume(type);

	}
	/**
	 * Starts the chooser from the stored context without expecting a result. The extras carry the
	 * mode, serial number, current ring name and handle.
	 */
	public void gotoRingChooseAct(int modeType, String sysName, long sn, int tempHandle) {
		Intent intent = new Intent(mContext, RingChooseActivity.class);
		intent.putExtra("type", modeType);
		intent.putExtra("sn", sn);
		intent.putExtra("ringName", sysName);
		intent.putExtra("handle", tempHandle);
		mContext.startActivity(intent);
	}


	/**
	 * With an activity the chooser returns a result under the request code. With null it is
	 * started plainly from mContext. This overload sends no handle extra.
	 */
	public void gotoRingChooseAct(Activity activity, int modeType,
			String sysName, long sn, int requestCodeChooseRing) {
		Intent intent = new Intent(mContext, RingChooseActivity.class);
		intent.putExtra("type", modeType);
		intent.putExtra("sn", sn);
		intent.putExtra("ringName", sysName);
		if (activity ==null) {
			mContext.startActivity(intent);
		} else {
			activity.startActivityForResult(intent, requestCodeChooseRing);
		}
	}

	/**
	 * A set system default notification sound wins: the uri argument is used only when that lookup
	 * throws or returns null.
	 */
	public void playDefaultRings(Uri uri, OnCompletionListener listener) {

		try {

			mMediaPlayer.reset();

			Uri destUri = null;
			try {
				destUri = RingtoneManager.getActualDefaultRingtoneUri(mContext,
						RingtoneManager.TYPE_NOTIFICATION);
			} catch (Exception e) {
				e.printStackTrace();
				destUri = null;
			}
			if (destUri == null) {
				mMediaPlayer.setDataSource(mContext, uri);
			} else {
				mMediaPlayer.setDataSource(mContext, destUri);
			}
			// Sound begins only in onPrepared, so this method returns before playback starts.
			mMediaPlayer.prepareAsync();
			mMediaPlayer.setOnPreparedListener(new OnPreparedListener() {

				@Override
				public void onPrepared(MediaPlayer mp) {
					mMediaPlayer.start();
				}
			});
			// Without a caller listener the player resets itself on completion. A caller's
			// listener replaces that reset.
			if (listener == null) {
				mMediaPlayer.setOnCompletionListener(new OnCompletionListener() {

					@Override
					public void onCompletion(MediaPlayer mp) {
						mMediaPlayer.reset();
					}
				});
			} else {
				mMediaPlayer.setOnCompletionListener(listener);
			}

		} catch (IllegalArgumentException | SecurityException
				| IllegalStateException | IOException e) {
			// Errors are only printed: nothing plays and the caller is not told.
			e.printStackTrace();
		}

	}

	public void playDefaultRings(String uri, OnCompletionListener listener) {
		playDefaultRings(Uri.parse(uri), listener);
	}

	/**
	 * Plays exactly the given uri. Reset, async prepare and completion handling match
	 * playDefaultRings, without the default-sound lookup.
	 */
	public void playNormalRings(String uri, OnCompletionListener listener) {

		try {

			mMediaPlayer.reset();
			mMediaPlayer.setDataSource(mContext, Uri.parse(uri));
			mMediaPlayer.prepareAsync();
			mMediaPlayer.setOnPreparedListener(new OnPreparedListener() {

				@Override
				public void onPrepared(MediaPlayer mp) {
					mMediaPlayer.start();
				}
			});
			if (listener == null) {
				mMediaPlayer.setOnCompletionListener(new OnCompletionListener() {

					@Override
					public void onCompletion(MediaPlayer mp) {
						mMediaPlayer.reset();
					}
				});
			} else {
				mMediaPlayer.setOnCompletionListener(listener);
			}

		} catch (IllegalArgumentException | SecurityException
				| IllegalStateException | IOException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Interrupts the loading thread and stops playback. It then clears the player, context,
	 * handler and shared instance, so the next getHelper builds a new helper and loads again.
	 */
	public void releaseAll() {

		if (mInitRingThread != null && mInitRingThread.isAlive()) {
			mInitRingThread.interrupt();
			mInitRingThread = null;
		}

		releaseMediaPlay();
		mMediaPlayer = null;

		mContext = null;
		mHandler = null;
		INSTANCE = null;
	}

	/**
	 * Resets only while playing; a player that is prepared but not started is left as it is.
	 */
	public void releaseMediaPlay() {
		if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
			mMediaPlayer.reset();
		}

	}

	public boolean removeRingItem(long sn) {
		return SQLiteHelper.getInstance().removeRingItem(mContext, sn);
	}

	/**
	 * Returns true if any single deletion succeeds. The device's own serial is removed only when
	 * isHideDel is set, then each object serial under it. For example, if the device removal fails
	 * and one of two objects succeeds, the result is true.
	 */
	public boolean removeRingItem(DevInfo devInfo, boolean isHideDel) {
		boolean result = false;

		if (devInfo != null) {
			if (isHideDel) {
				if (removeRingItem(devInfo.sn)) {
					result = true;
				}
			}
			if (devInfo.getObjs() != null && devInfo.getObjs().length > 0) {
				for (Obj obj : devInfo.getObjs()) {
					if (removeRingItem(obj.sn)) {
						result = true;
					}
				}
			}
		}
		return result;
	}

	public boolean saveRingItem(long sn, RingItem value) {
		return SQLiteHelper.getInstance().saveRingItem(mContext, sn, value);
	}

	/**
	 * Only messages sent after this is set arrive; earlier additions are not replayed.
	 */
	public void setHandle(Handler handler) {
		this.mHandler = handler;
	}

	public void setVolume(int type, int vml) {

		// Flags 0 applies the level without showing volume UI or playing a sound.
		mAudioManager.setStreamVolume(type, vml, 0);
	}
	/**
	 * Lowers by value and clamps at 0: current 2, value 5 gives 0.
	 */
	public void subVolume(int type, int value) {
		int curVml = getVolume(type);
		curVml -= value;
		curVml = curVml < 0 ? 0 : curVml;
		setVolume(type, curVml);
	}
}
