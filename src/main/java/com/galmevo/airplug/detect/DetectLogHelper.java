/*
 * Writes timestamped detection log lines to a file in the directory given by
 * DetectHelper.getSrcDir. The single instance, built from the application context, first deletes
 * earlier logs whose names start with "detect_". append opens a new file on first use, named from
 * the current time, and flushes after each line. release closes that stream and copies the newest
 * log to a fixed network_detect.log under the app files directory. The next append after release
 * starts a new file.
 */
package com.galmevo.airplug.detect;

import android.content.Context;

import com.ixnezo.utils.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Detect日志工具
 */
public class DetectLogHelper {
	private static final String PREFIX_LOG_NAME = "detect_";
	private static final String NETWORK_DETECT_LOG = "network_detect.log";
	// 日志记录工具
	private static DetectLogHelper sInstance = null;
	// 自定义调试开关，用于LOGCAT日志显示
	private boolean mDebug = true;
	private Context mContext = null;
	/**
	 * Shared by both formatting methods, each of which applies its own pattern right before
	 * formatting.
	 */
	private SimpleDateFormat mDateFormat = new SimpleDateFormat("", Locale.getDefault());
	// 当前日志文件的输出流
	private FileOutputStream mFileOutputStream = null;

	private DetectLogHelper(Context context) {
		mContext = context.getApplicationContext();
		deleteAllLog();
	}

	/**
	 * Opens the stream only once per file. If directory creation fails it is just logged, and a
	 * failing open returns false so append writes nothing.
	 */
	private boolean checkOrCreateFileStream() {
		boolean checkResult = true;
		try {
			if (mFileOutputStream == null) {
				File logFile = new File(getAppDetectLogFile(), getFormatLogFileName());
				if (!logFile.exists() && logFile.getParentFile() != null && !logFile.getParentFile().mkdirs()) {
					Log.Activity.e("zzzccc make dirs failed.");
				}
				mFileOutputStream = new FileOutputStream(logFile);
				if (mDebug) {
					Log.Activity.i("DetectNetwork Current logFile:" + logFile);
				}
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			checkResult = false;
		}
		return checkResult;
	}

	private String createFullLogText(String detectLog) {
		StringBuilder builder = new StringBuilder();
		{// 日志格式:yyyy-MM-dd HH:mm:ss.SSS:logText
			mDateFormat.applyPattern("yyyy-MM-dd HH:mm:ss.SSS");
			builder.append(mDateFormat.format(new Date())).append(":");
			builder.append(detectLog).append("\n");
		}
		return builder.toString();
	}

	private String getAppDetectLogFile() {
		return DetectHelper.getSrcDir(mContext);
	}

	private String getFormatLogFileName() {
		StringBuilder builder = new StringBuilder();
		{// 文件名格式: detect_yyyy_MM_dd_HH_mm_ss.log
			// With zero-padded, fixed-width fields, lexicographic order of these names matches
			// creation order, which getLatestLog relies on.
			mDateFormat.applyPattern("yyyy_MM_dd_HH_mm_ss");
			builder.append(PREFIX_LOG_NAME).append(mDateFormat.format(new Date()));
			builder.append(".log");
		}
		return builder.toString();
	}

	public static DetectLogHelper getInstance(Context context) {
		if (sInstance == null) {
			synchronized (DetectLogHelper.class) {
				if (sInstance == null) {
					sInstance = new DetectLogHelper(context);
				}
			}
		}
		return sInstance;
	}

	/**
	 * Copies the newest log to filesDir/<package>/log/network_detect.log after deleting any old
	 * copy. Errors are only printed.
	 */
	private void transferFiles() {
		File logFile = getLatestLog();
		if (logFile == null || !logFile.exists()) {
			return;
		}

		StringBuilder builder = new StringBuilder();
		builder.append(mContext.getFilesDir().getAbsoluteFile());
		builder.append(File.separator).append(mContext.getPackageName());
		builder.append(File.separator).append("log");
		File dir = new File(builder.toString(), NETWORK_DETECT_LOG);
		// 先删除旧的日志文件
		if (dir.exists()) {
			if(!dir.delete()){
				Log.Activity.e("zzzccc delete file failed.");
			}
		}
		FileInputStream in = null;
		FileOutputStream out = null;
		try {
			in = new FileInputStream(logFile);
			out = new FileOutputStream(dir);

			// 数据拷贝
			byte[] data = new byte[1024 * 4];
			int len = 0;
			while ((len = in.read(data)) != -1) {
				out.write(data, 0, len);
			}
			out.flush();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	public void append(String log) {
		try {
			if (!checkOrCreateFileStream()) {
				return;
			}
			String fullLog = createFullLogText(log);
			// Flushed after every line so the file holds everything appended even if release is
			// never called.
			mFileOutputStream.write(fullLog.getBytes());
			mFileOutputStream.flush();
			if (mDebug) {
				Log.Activity.i("DetectNetwork Current LogText:" + log);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void deleteAllLog() {
		// 删除所有检测日志
		File dir = new File(getAppDetectLogFile());
		if (dir.exists()) {
			File[] logFiles = dir.listFiles(new FilenameFilter() {
						@Override
						public boolean accept(File dir, String filename) {
							// Only "detect_" files are deleted, so other files in the same
							// directory are kept.
							return filename != null && filename.startsWith(PREFIX_LOG_NAME);
						}
					});
			if (logFiles != null) {
				for (File logFile : logFiles) {
					if (logFile != null && logFile.exists()) {
						logFile.delete();
					}
				}
			}
		}
	}

	public File[] getAllLogs() {
		return new File(getAppDetectLogFile()).listFiles(new FilenameFilter() {
			@Override
			public boolean accept(File dir, String filename) {
				// Matches any name ending in "log", not only the files this helper creates.
				return filename.endsWith("log");
			}
		});
	}

	/**
	 * Returns the file with the lexicographically greatest name, or null when the directory cannot
	 * be listed or holds no match.
	 */
	public File getLatestLog() {
		File lastFile = null;
		File[] files = getAllLogs();
		if (files != null && files.length > 0) {
			lastFile = new File("");
			for (File f : files) {
				lastFile = f.getName().compareTo(lastFile.getName()) > 0 ? f : lastFile;
			}
		}
		return lastFile;
	}

	public void release() {
		try {
			if (mFileOutputStream != null) {
				mFileOutputStream.flush();
				mFileOutputStream.close();
				// Clearing the stream makes the next append open a fresh timestamped file.
				mFileOutputStream = null;
				if (mDebug) {
					Log.Activity.i("DetectNetwork Release DetectLog Helper");
				}
			}
			// 把最后一个日志拷贝到固定log目录下
			transferFiles();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void setDebug(boolean debug) {
		mDebug = debug;
	}
}
