/*
 * Static helpers for a door-lock screen: they turn lock user ids (high four bits a kind, low
 * twelve bits a number) into display names, map device history records into common history items,
 * format timestamps and temporary-password messages, and shrink, rotate and save user photos.
 * Portrait display works in two steps: setUserProtrait asks the HTTP helper for a picture summary
 * and stores the returned address in a static map keyed by getProtraitFileName.
 * setHistoryUserProtrait, getProtraitUrl and existProtraitCache only read that map and do not
 * query the server. Built-in pictures come from the icons array, chosen by user number.
 */
package com.galmevo.rf.hutlon.view.tools;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.ixnezo.clib.HtlLockInfo;
import com.ixnezo.clib.HtlUserManageStat;
import com.ixnezo.clib.RfCommHistoryItem;
import com.ixnezo.clib.Slave;
import com.ixnezo.utils.Config;
import com.ixnezo.utils.LanguageManager;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.galmevo.airplug.R;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class HtlHelper {
	// 广播:更新指定的tab界面
	public final static String ACTION_CHANGE_TAB = "com.galmevo.rf.hutlon.view.tools.HUTLON_TAB_CHANGE";
	
	/**
	 * User numbers below MAX_USER_ICON use a built-in picture from icons. Number
	 * SPECIAL_USER_PIC_INDEX and numbers from MAX_USER_ICON up use an uploaded picture found by
	 * file name.
	 */
	public final static int MAX_USER_ICON = 50;
	public final static int SPECIAL_USER_PIC_INDEX = 49;
	/**
	 * Thresholds read by generateTempPwdDesc: minutes at or above MAX_TIME_TEMP_PWD print as no
	 * time limit, and counts at or above MAX_CNT_TEMP_PWD print as no count limit.
	 */
	public final static int MAX_TIME_TEMP_PWD = 6060;
	public final static int PIC_CHANGE_FAIL = 0xffff;
	public final static int EACH_PAGE_SIZE_USER = 6;
	public final static boolean is_support_service_history = false;
	public static boolean is_need_force_refresh_user = false;
	public final static String PASSWORD_PREFIX = "10";

    public final static int MAX_CNT_TEMP_PWD = 0xf6;
    public final static int NO_LIMIT_TIME = 0xffff;
    public final static int NO_LIMIT_CNT = 0xff;



    /** 创建用户ID的高4位 （用户ID格式如：0x1002，表示该用户是指纹类用户，且编号为2） */
    public final static int TYPE_LOCK_FINGER = 1;
    public final static int TYPE_LOCK_PASSWORD = 2;
    public final static int TYPE_LOCK_CARD = 3;
    public final static int TYPE_LOCK_TEMP_PWD = 4;
    public final static int TYPE_LOCK_REMOTE_LOCK = 5;

	/**
	 * Shared formatter whose pattern getHutlonDate swaps on each call before formatting.
	 */
	private static SimpleDateFormat dateFormat = new SimpleDateFormat("", Locale.getDefault());
	private static String[] Weeks = null;
	/** 记录所有用户图标的id */
	public static int[] icons = new int[] { 
			R.drawable.hutlon_user_icon_0,  R.drawable.hutlon_user_icon1,
			R.drawable.hutlon_user_icon2,  R.drawable.hutlon_user_icon3,
			R.drawable.hutlon_user_icon4,  R.drawable.hutlon_user_icon5,
			R.drawable.hutlon_user_icon6,  R.drawable.hutlon_user_icon7,
			R.drawable.hutlon_user_icon8,  R.drawable.hutlon_user_icon9,
			R.drawable.hutlon_user_icon10, R.drawable.hutlon_user_icon11,
			R.drawable.hutlon_user_icon12
			};
	/**
	 * Sorts users by ascending create_id. getLockDesc accepts create_id as a short, so the
	 * difference of two promoted shorts fits in an int and cannot overflow.
	 */
	public static final Comparator<HtlUserManageStat> createIdCompator = new Comparator<HtlUserManageStat>() {
		@Override
		public int compare(HtlUserManageStat lhs, HtlUserManageStat rhs) {
			return lhs.create_id - rhs.create_id;
		}
	};

	/**
	 * Server path parts passed to the upload and summary requests. The v2 pair is chosen only when
	 * uid equals SPECIAL_USER_PIC_INDEX.
	 */
	private final static String[] PROTRAIT_PATH_DEF = new String[]{"hutlon", "icon"};
	private final static String[] PROTRAIT_PATH_V2_DEF = new String[]{"hutlon", "icon_v2"};

	public static void clearBitmaps() {
	}

	/**
	 * Rewrites the JPEG at path in place, scaled below ww x wh and encoded to at most 180 KB. It
	 * returns false if the size cannot be reached or the write fails.
	 */
	private static boolean compressJPGFile(String path, int ww, int wh) {
		boolean result = true;

		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		Bitmap originBmp = BitmapFactory.decodeFile(path, options);
		options.inJustDecodeBounds = false;
		int ow = options.outWidth;
		int oh = options.outHeight;
		// Example: a 1200x900 file with ww = wh = 300 gives 1200 / 300 = 4, log2(4) = 2, so ss = 4
		// and the image decodes at 300x225.
		int ss = 1;
		// 超出目标尺寸时，按较长边计算2的幂次采样率
		if (ow > ww || oh > wh) {
			double xflog;
			if (ow >= oh) {
				xflog = ow / ww;
			} else {
				xflog = oh / wh;
			}
			xflog = (Math.log(xflog) / Math.log(2));

			xflog = Math.ceil(xflog);
			ss = (int) Math.pow(2, xflog);
		}
		Log.Activity.i("calculate sample size = " + ss);
		options.inSampleSize = ss;
		originBmp = BitmapFactory.decodeFile(path, options);

		/* 压缩到180k的范围内 */
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		int quality = 100;
		originBmp.compress(Bitmap.CompressFormat.JPEG, quality, baos);
		Log.Activity.i("orignal size = " + baos.toByteArray().length);
		// Quality drops in steps of ten. Once it falls below zero the method returns false before
		// the original file is deleted, so the file on disk is left unchanged.
		while (baos.toByteArray().length > 180 * 1024) {
			baos.reset();
			if (quality < 0) {
				return false;
			}
			originBmp.compress(Bitmap.CompressFormat.JPEG, quality, baos);
			quality -= 10;
			Log.Activity.i("compress size = " + baos.toByteArray().length + ",next quality = " + quality);
		}

		try {
			FileOutputStream fos = null;
			try {
				// The old file is deleted before the compressed bytes are written. A failed write
				// after this point therefore leaves no image at path.
				File originFile = new File(path);
				if (!originFile.delete()) {
					Log.Activity.e("zzzccc delete file failed.");
				}
				fos = new FileOutputStream(originFile);
				baos.writeTo(fos);
			} catch (Exception e) {
				result = false;
				e.printStackTrace();
			} finally {
				if (fos != null && !MyUtils.closeIO(fos)) {
					result = false;
				}
			}
		} finally {
			try {
				baos.flush();
				baos.close();
			} catch (IOException e) {
				result = false;
				e.printStackTrace();
			}
		}

		return result;
	}
	
	/**
	 * Decodes the file scaled toward w x h and turned upright by its EXIF orientation. It returns
	 * null if decoding fails or any exception is thrown.
	 */
	public static Bitmap convertToBitmap(String path, int w, int h) {
		Bitmap curBluePhoto = null;
		try {
			// 获取bitmap的宽和高，但是不加载bitmap到内存
			float wRatio = 0, hRatio = 0;
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inJustDecodeBounds = true;
			// ARGB_8888格式表示像素的色彩含有Alpha透明通道，而且每个颜色通道是8bits
			opts.inPreferredConfig = Bitmap.Config.ARGB_8888;

			BitmapFactory.decodeFile(path, opts);

			int bmpWidth = opts.outWidth;
			int bmpHeight = opts.outHeight;

			// 只有超出目标尺寸时才计算缩放比
			if (bmpWidth > w || bmpHeight > h) {
				wRatio = (float) bmpWidth / w;
				hRatio = (float) bmpHeight / h;

			}
			opts.inJustDecodeBounds = false;// 这里一定要将其设置回false，因为之前我们将其设置成了true
			// The sample size is the larger ratio, cut to an int. Example: 1000x800 into 300x300
			// gives ratios 3.33 and 2.67, so the sample size is 3. If the picture already fits,
			// both ratios stay 0, and the decoder treats a sample size of 0 like 1.
			opts.inSampleSize = (int) Math.max(wRatio, hRatio);

			// Held strongly: with only a weak reference, a collection could drop the picture just
			// decoded, and the page then said it could not open it.
			Bitmap bmp = BitmapFactory.decodeFile(path, opts);

			if (null != bmp) {
				Matrix matrix = new Matrix();
				int rotate = getPicatureRotateDegreee(path);
				Log.Activity.i("The image's rotate is " + rotate);
				if (rotate > 0) {
					matrix.postRotate(rotate); /* 按图片的EXIF方向旋转 */
				}

				// The rotated copy is returned. It is built even when the matrix holds no
				// rotation.
				curBluePhoto = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return curBluePhoto;
	}

	/**
	 * Rounds to the nearest pixel. Example: 10 dp at density 2.625 gives 26.25 + 0.5 = 26.75,
	 * which becomes 26.
	 */
	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	public static boolean existProtraitCache(String fileName) {
		return mCacheProtraitMaps.containsKey(fileName);
	}
	
	/**
	 * Builds the text for a temporary password. The format receives, in order, the count text, the
	 * expiry text and the password with '#' appended.
	 */
	public static String generateTempPwdDesc(Context context, int timeInMinute, int count, String pwd) {
		String format = context.getString(R.string.htl_temp_pwd_sms_format);

        String timeDesc;
        if (timeInMinute >= MAX_TIME_TEMP_PWD) {
            timeDesc = context.getString(R.string.htl_pwd_time_no_limit);
            // With no time limit, the first occurrence of the before string is removed from the
            // format. replaceFirst reads that string as a regular expression.
            format = format.replaceFirst(context.getString(R.string.htl_sms_format_before), "");
        }else {
            SimpleDateFormat dateFormat = new SimpleDateFormat("", Locale.getDefault());
            Calendar cal = Calendar.getInstance();
            int year = cal.get(Calendar.YEAR);
            int month = cal.get(Calendar.MONTH);
            int day = cal.get(Calendar.DAY_OF_MONTH);
            Calendar tomorrow = (Calendar) cal.clone();
            tomorrow.add(Calendar.DAY_OF_MONTH, 1);
            cal.add(Calendar.MINUTE, timeInMinute);
            // The expiry is placed in the current time zone. If it falls on the next calendar day
            // the tomorrow pattern is used. Otherwise, if it falls in the next calendar year the
            // year pattern is used. The today pattern is picked by comparing month and day with
            // the expiry.
            if (tomorrow.get(Calendar.YEAR) == cal.get(Calendar.YEAR)
                    && tomorrow.get(Calendar.DAY_OF_YEAR) == cal.get(Calendar.DAY_OF_YEAR)) {
                dateFormat.applyPattern(context.getString(R.string.htl_temp_pwd_sms_tomorrow));
            } else if (year == cal.get(Calendar.YEAR) - 1) {
                dateFormat.applyPattern(context.getString(R.string.htl_temp_pwd_sms_year_format));
            } else if (month >= cal.get(Calendar.MONTH) && day >= cal.get(Calendar.DAY_OF_MONTH) - 1) {
                if (day == cal.get(Calendar.DAY_OF_MONTH) - 1) {
                    dateFormat.applyPattern(context.getString(R.string.htl_temp_pwd_sms_tomorrow));
                } else {
                    dateFormat.applyPattern(context.getString(R.string.htl_temp_pwd_sms_today));
                }
            } else {
                dateFormat.applyLocalizedPattern(context.getString(R.string.htl_temp_pwd_sms_month_format));
            }
            timeDesc = dateFormat.format(cal.getTime());
        }
        String countDesc;
        if (count >= MAX_CNT_TEMP_PWD) {
            countDesc = context.getString(R.string.htl_pwd_count_no_limit);
        }else {
            countDesc = String.valueOf(count);
        }

		return String.format(Locale.getDefault(), format, countDesc, timeDesc, pwd + '#');
	}

	/**
	 * Maps one device history record into the common form. It returns null for code 0x1c and for
	 * any unknown code, and transferFormAlarms drops those nulls.
	 */
	private static RfCommHistoryItem getCommHisItem(HistoryItem srcItem) {

		RfCommHistoryItem dstItem = new RfCommHistoryItem();
		// A timestamp below this bound is stored as -1, which getHutlonDate shows as the
		// unsynchronized text.
		if(srcItem.timeStamp < 946656000){
			dstItem.timestamp = -1;
		}else{
			dstItem.timestamp = srcItem.timeStamp;
		}

		dstItem.index = srcItem.index;
		dstItem.valid = true;
		switch (srcItem.type) {
			case 0x09: /* 密码开锁 */
				dstItem.type = 2;
				break;
			case 0x0a: /* 磁卡开锁 */
				dstItem.type = 3;
				break;
			case 0x14: /* 可以开锁 */
				dstItem.type = 5;
				dstItem.ex_type = 1;
				// The 16-bit value is split into its high byte and its low byte. Example: 0x1203
				// gives value 0x12 and ex_value 0x03. ex_type records whether opening is allowed
				// (1) or forbidden (0).
				dstItem.value = (byte) ((srcItem.value >> 8) & 0xff);
				dstItem.ex_value = (byte) (srcItem.value & 0xff);
				break;
			case 0x15: /* 禁止开锁 */
				dstItem.type = 5;
				dstItem.ex_type = 0;
				dstItem.value = (byte) ((srcItem.value >> 8) & 0xff);
				dstItem.ex_value = (byte) (srcItem.value & 0xff);
				break;
			case 0x16:
                dstItem.type = 6; /* 门开 */
				break;
			case 0x17:
                dstItem.type = 7; /* 门关 */
				break;
			case 0x18:
                dstItem.type = 8; /* 开锁异常 */
				break;
			case 0x19: /* flash flood */
                dstItem.type = 9;
				break;
			case 0x1a: /* fire */
                dstItem.type = 10;
				break;
			case 0x1b: /* 反锁 */
				dstItem.type = 11;
				break;
			case 0x1c: /* 反锁解除 */
			default:
				dstItem = null;
				break;
		}
		return dstItem;
	}

	/**
	 * 门锁通告的图标是根据category区分的。
	 * @param category 开锁类型的字符串形式
	 */
	public static int getHistoryCatagory(String category) {

		if (String.valueOf(1).equals(category)) {
			return R.drawable.hutlon_opendoor_finger; // 指纹
		} else if (String.valueOf(2).equals(category)) {
			return R.drawable.hutlon_opendoor_pwd; // 密码
		} else if (String.valueOf(3).equals(category)) {
			return R.drawable.hutlon_opendoor_card; // 磁卡
		} else if (String.valueOf(4).equals(category)) {
			return R.drawable.hutlon_opendoor_pwd; // 密码
		} else if (String.valueOf(5).equals(category)) {
			return R.drawable.hutlon_opendoor_remote; // 远程开锁
		}

		// Null and unknown category strings also get the card icon.
		return R.drawable.hutlon_opendoor_card;
	}

	/**
	 * ts is in seconds. Negative values, including the -1 set by getCommHisItem, give the
	 * unsynchronized text.
	 */
	public final static String getHutlonDate(Context ctx, int ts) {
		if (ts < 0) {
			return ctx.getString(R.string.time_unsynchronized);
		}
		// 转换成毫秒
		long detailTime = ts * 1000l;
		Calendar cal = Calendar.getInstance(Locale.getDefault());
		cal.set(Calendar.HOUR_OF_DAY, 23);
		cal.set(Calendar.MINUTE, 59);
		cal.set(Calendar.SECOND, 59);
		cal.set(Calendar.MILLISECOND, 999);

		long curDayEndTime = cal.getTimeInMillis();
		long diffTime = curDayEndTime - detailTime;
		// n counts whole days from ts to the last millisecond of today. Example: 08:00 yesterday
		// is about 40 hours back, so n = 1, which selects yesterday. A time less than a day in the
		// future truncates to 0 and reads as today. Times further ahead give a negative n and fall
		// to the full date.
		int n = (int) (diffTime / (24 * 60 * 60 * 1000l));
		String formatDate = null;
		switch (n) {

		case 0: // 今天
			dateFormat.applyPattern("HH:mm:ss");
			formatDate = ctx.getString(R.string.v3_electric_today) + " " +  dateFormat.format(new Date(detailTime));
			break;
		case 1: // 昨天
			dateFormat.applyPattern("HH:mm:ss");
			formatDate = ctx.getString(R.string.v3_electric_yesday) + " " +  dateFormat.format(new Date(detailTime));
			break;
		case 2:
		case 3:
		case 4:
		case 5:
		case 6: // 两天前到六天前，显示星期 + 时间
			dateFormat.applyPattern("HH:mm:ss");
			// The weekday is taken from today moved back n days, not from ts itself.
			cal.add(Calendar.DATE, -n);

			formatDate = getWeek(ctx, cal.get(Calendar.DAY_OF_WEEK)) + " " + dateFormat.format(new Date(detailTime));
			break;
		default: // 一周之前的显示YYYY-MM-DD hh:mm:ss
			dateFormat.applyPattern("yyyy-MM-dd HH:mm:ss");
			formatDate = dateFormat.format(new Date(detailTime));
			break;
		}

		return formatDate;
	}

	/**
	 * Returns null when external storage is not mounted. Otherwise it returns <external
	 * root>/<dir>/icon.
	 */
	public static String getIconPath(String dir) {
		String path = null;
		if (isSDCardAviable()) {
			StringBuffer buffer = new StringBuffer(Environment.getExternalStorageDirectory().getAbsolutePath());
			buffer.append(File.separator).append(dir).append(File.separator);
			path = buffer.append("icon").toString();
		}
		return path;
	}

	/**
	 * Splits create_id into a kind (the bits above the low twelve) and a number (the low twelve
	 * bits). Example: 0x1002 gives the fingerprint label followed by "02", with a leading space
	 * unless the language is English. A create_id with its top bit set shifts to a negative kind
	 * and falls to the default name.
	 */
	public static String getLockDesc(Context ctx, short create_id) {
		String def = " %02d";
		if (Config.getInstance().languageManager.isLanguage(LanguageManager.LanguageId.LANG_EN)) {
			def = "%02d";
		}

		String desc = null;
		short uid = (short) (create_id & 0xFFF);
		switch (create_id >> 12) {
		case TYPE_LOCK_FINGER:
			desc = ctx.getString(R.string.opendoor_category_finger) + String.format(def, uid);
			break;
		case TYPE_LOCK_PASSWORD:
			desc = ctx.getString(R.string.opendoor_category_pwd) + String.format(def, uid);
			break;
		case TYPE_LOCK_CARD:
			desc = ctx.getString(R.string.opendoor_category_card) + String.format(def, uid);
			break;
		case TYPE_LOCK_TEMP_PWD:
			desc = ctx.getString(R.string.opendoor_category_temp_pwd) + String.format(def, uid);
			break;
		case TYPE_LOCK_REMOTE_LOCK:
			desc = ctx.getString(R.string.opendoor_category_remote_lock);
			break;
		default:
			desc = ctx.getString(R.string.no_user_nickname);
			break;
		}
		return desc;
	}

	/**
	 * Uses the user list of the lock stored on the slave for this handle. Without that list it
	 * falls back to the numbered label.
	 */
	public static String getNameByCreateId(Context ctx, int slaveHandle, short create_id) {
		Slave slave = MyUtils.getSlaveBySlaveHandle(slaveHandle, false);
		// 门锁信息存在时从其用户列表中查找名称，否则使用默认的编号
		if (slave != null && slave.rfdev != null && slave.rfdev.dev_priv_data instanceof HtlLockInfo) {
			return getNameByCreateId(ctx, ((HtlLockInfo) slave.rfdev.dev_priv_data).user_manage, create_id);
		}
		return getLockDesc(ctx, create_id);
	}

	/**
	 * Returns null for an invalid create_id. A user with a parent (pindex differing from index) is
	 * shown under the parent's name, and the user's own name is then ignored.
	 */
	public static String getNameByCreateId(Context ctx, HtlUserManageStat[] users, short create_id) {
		String name = null;
		if (!isCreateIdValid(create_id)) {
			return name;
		}
		
		// 如果待查找名称的用户列表为空，那么名称只能是默认的编号
		if (users == null || users.length == 0) {
			return getLockDesc(ctx, create_id);
		}
		
		// 遍历查找指定的用户
		HtlUserManageStat creator = null;
		for (HtlUserManageStat user : users) {
			// Entries with create_id 0 mark empty slots and are skipped, so they never match.
			if (user.create_id == 0) {  // 无效用户
				continue;
			}
			if (user.create_id == create_id) {
				creator = user;
				break;
			}
		}
		
		// 用户不存在
		if (creator == null) {
			return getLockDesc(ctx, create_id);
		}
		
		// 没有父id
		if (creator.pindex == creator.index) {
			name = TextUtils.isEmpty(creator.name) ? getLockDesc(ctx, create_id) : creator.name;
			return name;
		}
		
		HtlUserManageStat parent = null;
		// 寻找父节点
		for (HtlUserManageStat user : users) {
			if (user.index == creator.pindex) {
				parent = user;
				break;
			}
		}
		
		if (parent == null || TextUtils.isEmpty(parent.name)) {  // 父节点如果不存在，或者昵称为空，那么设置为创建id
			name = getLockDesc(ctx, create_id);
		}else {
			name = parent.name;
		}
		
		return name;
	}

	/**
	 * 为了用于Picasso的图片拉取，用户保存的图片地址将会有变化，但是用于保存信息时，
	 * 将会是个固定值。
	 * @param url 图片地址
	 * @param time 附加在地址后的时间戳
	 * @return 带时间戳参数的地址
	 */
	public static String getPicassoLoadUrl(String url, long time) {
		// Example: "a.png" with time 1700 gives "a.png?t=1700". A new time yields a new address,
		// so Picasso does not reuse a copy cached under the old one.
		StringBuilder builder = new StringBuilder(url);
		builder.append("?").append("t=").append(time);
		return builder.toString();
	}

	/**
	 * Only the three plain rotations are mapped. Mirrored orientations, a missing tag or a read
	 * failure all give 0.
	 */
	public static int getPicatureRotateDegreee(String path) {
		int rotate = 0;
		try {
			ExifInterface exifInterface = new ExifInterface(path);
			// 获取图片的旋转方向
			int rotation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION,
							ExifInterface.ORIENTATION_NORMAL);
			switch (rotation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				rotate = 90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				rotate = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				rotate = 270;
				break;
			default:
				break;
			}

		} catch (IOException e) {
			e.printStackTrace();
		}
		return rotate;
	}

	/**
	 * 获取用户头像的文件名称，同时用作头像地址缓存的键
	 */
	public static String getProtraitFileName(long sn, int uid) {
		// Example: sn 123 and uid 7 give "123_7.png".
		return String.valueOf(sn) + "_" + uid + ".png";
	}

	/**
	 * 从缓存中获取用户头像的网络地址
	 */
	public static String getProtraitUrl(long sn, int uid) {
		String fileName = getProtraitFileName(sn, uid);
		return mCacheProtraitMaps.get(fileName);
	}

	/**
	 * Maps portrait file names to load addresses. Only the success callback in setUserProtrait
	 * adds entries, and removeProtraitUrl deletes them.
	 */
	private static Map<String, String> mCacheProtraitMaps = new HashMap<String, String>();

	public static String getUserShowName(Context ctx, HtlUserManageStat user) {
		return TextUtils.isEmpty(user.name) ? getLockDesc(ctx, user.create_id) : user.name;
	}
	
	public static int getViewMeasuredHeight(View view) {
		calcViewMeasure(view);
		
		return view.getMeasuredHeight();
	}
	
    /**
     * week is a Calendar.DAY_OF_WEEK value, 1 (Sunday) through 7. The names are loaded once, from
     * the first caller's context, and reused afterward.
     */
    public static String getWeek(Context ctx, int week) {
    	if (Weeks == null) {
    		Weeks = new String[] {
    				ctx.getString(R.string.htl_week_sun),
    				ctx.getString(R.string.htl_week_mon),
    				ctx.getString(R.string.htl_week_tues),
    				ctx.getString(R.string.htl_week_wed),
    				ctx.getString(R.string.htl_week_thur),
    				ctx.getString(R.string.htl_week_fri),
    				ctx.getString(R.string.htl_week_sat),
    		};
    	}
    	
    	return Weeks[week - 1];
    }
	
	/**
	 * 为了获取View的大小，需要主动去measure一下该view，其中的width和height是View$MeasureSpec类型，通过该
	 * 类型的静态方法获取该类型的值，例如makeMeasureSpec(int size, int mode)
	 * @param view 需要测量的view
	 */
	public static void calcViewMeasure(View view) {
		int width = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		// MeasureSpec keeps its mode in the top two bits, so Integer.MAX_VALUE >> 2 is the largest
		// size it can carry. This lets the view take as much height as it wants.
		int height = View.MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, View.MeasureSpec.AT_MOST);
		view.measure(width, height);
	}

	// 判断user id 是否是管理员
	public static boolean isAdminUser(short create_id) {
		// Only 0x2000 passes: kind 2 (password) with number 0.
		short type = (short) (create_id >> 12);
		short uid = (short) (create_id & 0xFFF);
		
		return type == TYPE_LOCK_PASSWORD && uid == 0;
	}
	
	/**
	 * 判断createId是否合法
	 */
	public static boolean isCreateIdValid(short createId) {
		// Zero means an empty slot. Any kind other than 1 through 5, such as 0x6001, is also
		// rejected.
		if (createId == 0) {
			return false;
		}
		
		short type = (short) (createId >> 12);
		if (type == TYPE_LOCK_FINGER || type == TYPE_LOCK_PASSWORD || type == TYPE_LOCK_CARD || type == TYPE_LOCK_TEMP_PWD || type == TYPE_LOCK_REMOTE_LOCK) {
			return true;
		}
		
		return false;
	}
	
	/**
	 * Compares the lists in order using each element's equals. The same reference, or both null,
	 * counts as equal.
	 */
	public static <E>boolean isEquals(List<E> l1, List<E> l2) {
		if (l1 == l2) {
			return true;
		}
		
		if (l1 == null || l2 == null || l1.size() != l2.size()) {
			return false;
		}
		
		for (int i = 0; i < l1.size(); i++) {
			if (!l1.get(i).equals(l2.get(i))) {
				return false;
			}
		}
		
		return true;
	}
	
	public static boolean isSDCardAviable() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * 上传图标到服务器
	 * @param sn 设备序列号
	 * @param uid 为SPECIAL_USER_PIC_INDEX时上传到v2路径
	 * @param portraitPho 需要上传的图标文件，上传成功后删除
	 * @return 总是返回true
	 */
	public static boolean postUserProtrait(long sn, byte uid, final File portraitPho) {
		HutlonHttpHelper helper = HutlonHttpHelper.getInstance(sn);
		helper.uploadProtrait(portraitPho, new HutlonHttpHelper.Callback<ProtraitResponse>() {
			@Override
			public void onError(int errno, String err) {
				Log.Activity.e("hutlon post protrait errNo = " + errno + ",failMsg = " + err);
			}

			@Override
			public void onSuccess(ProtraitResponse response) {
				if ("true".equals(response.result) && response.timeStamp > 0) {
					if(!portraitPho.delete()){
						Log.Activity.e("zzzccc delete file failed.");
					}
				}
				Log.Activity.e("hutlon post protrait bitmap. response= " + response.toString());
			}

			@Override
			public void onStart() {
				Log.Activity.e("hutlon start post protrait bitmap.");
			}
		}, uid == SPECIAL_USER_PIC_INDEX ? PROTRAIT_PATH_V2_DEF : PROTRAIT_PATH_DEF);
		
		return true;
	}

	/**
	 * 用户可能已经删除，则清除网络图片的缓存
	 */
	public static boolean removeProtraitUrl(long sn, int uid) {
		String fileName = getProtraitFileName(sn, uid);
		return mCacheProtraitMaps.remove(fileName) != null;
	}

	/**
	 * @param bitmap 要保存的图片
	 * @param fileName 要存放的文件名称
	 * @return 保存并压缩成功时返回true
	 */
	public static boolean savePhotoToSDCardNew(Bitmap bitmap, String fileName) {
		boolean loadIconSuc = false;
		if(bitmap != null && isSDCardAviable()) {
			try {
				FileOutputStream fos = new FileOutputStream(fileName);
				if(bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos)) {
					fos.flush();
				}
				fos.close();
			} catch (IOException e) {
				e.printStackTrace();
				return false;
			}

			Log.Activity.i("write bitmap to file success. path = " + fileName);
			loadIconSuc = compressJPGFile(fileName, 300, 300);
		}
		
		return loadIconSuc;
	}

	/**
	 * Shows a portrait using only the address cache, with no network request. uid is read as
	 * unsigned, so a negative byte counts as 128 or more and goes to the file-name branch.
	 */
	public static boolean setHistoryUserProtrait(Context context, long sn, byte uid, int iconIndex, ImageView imgPortrait) {
		String fileName = null;
		if (uid == SPECIAL_USER_PIC_INDEX) {
			fileName = getProtraitFileName(sn, iconIndex);
		}else {
			// As in setUserProtrait, uid is read as unsigned here. Numbers 13..48 end on icons[0]
			// with false.
			if ((uid & 0xff) < MAX_USER_ICON) {
				if ((uid & 0xff) < icons.length) {
					imgPortrait.setImageResource(icons[uid & 0xff]);
					return true;
				}
			}else {
				fileName = getProtraitFileName(sn, uid & 0xff);
			}
		}

		// If a cached address is found, the current picture stays as the placeholder while Picasso
		// loads it, with icons[0] on error.
		if (!TextUtils.isEmpty(fileName) && mCacheProtraitMaps.containsKey(fileName)) {
			Drawable defDrawable = imgPortrait.getDrawable();
			if (defDrawable == null) {
				defDrawable = context.getResources().getDrawable(icons[0]);
			}

			Picasso.get().load(mCacheProtraitMaps.get(fileName)).placeholder(defDrawable).error(icons[0]).into(imgPortrait);
			return true;
		}else {
			imgPortrait.setImageResource(icons[0]);
			return false;
		}
	}

	/**
	 * 设置用户占位图
	 * @param sn 用来获取网络地址
	 * @param uid 用户图标编号
	 * @return 总是返回true
	 */
	public static boolean setUserProtrait(final Context context, final long sn, final byte uid, final int iconIndex, final ImageView imgPortrait) {
		// Numbers 13 to 48 also end on icons[0] here, but this method returns true and sends no
		// request. setHistoryUserProtrait returns false for them.
		final int index;
		if (uid == SPECIAL_USER_PIC_INDEX) {
			index = iconIndex;
		}else if ((uid & 0xff) < MAX_USER_ICON) {
			if ((uid & 0xff) < icons.length) {
				imgPortrait.setImageResource(icons[uid & 0xff]);
			} else {
				imgPortrait.setImageResource(icons[0]);
			}
			return true;
		}else {
			index = uid & 0xff;
		}

		HutlonHttpHelper helper = HutlonHttpHelper.getInstance(sn);
		String fileName = getProtraitFileName(sn, index);
		// The summary request uses the same file name that keys the cache, so later history views
		// find what this method stores.
		helper.requestProtraitSummary(fileName, new HutlonHttpHelper.Callback<ProtraitResponse>() {

			@Override
			public void onError(int errno, String err) {
				Log.Activity.e("hutlon request protrait summary errNo = " + errno + ",failMsg = " + err);
			}

			@Override
			public void onSuccess(ProtraitResponse response) {
				if ("true".equals(response.result) && !TextUtils.isEmpty(response.url)) {
					Drawable defDrawable = imgPortrait.getDrawable();
					if (defDrawable == null) {
						defDrawable = context.getResources().getDrawable(icons[0]);
					}

					// The address gets the server timestamp appended, so a changed picture loads
					// under a new key rather than from Picasso's cache.
					String url = getPicassoLoadUrl(response.url, response.timeStamp);
					Picasso.get().load(url).placeholder(defDrawable).error(defDrawable).into(imgPortrait);
					mCacheProtraitMaps.put(getProtraitFileName(sn, index), url);
				}

				Log.Activity.e("hutlon request protrait summary. response= " + response.toString());
			}

			@Override
			public void onStart() {
				String url = getProtraitUrl(sn, index);
				// 为空或者头像被删除，则为占位图icons[0]
				if (TextUtils.isEmpty(url)) {
					imgPortrait.setImageResource(icons[0]);
				} else {
					// A cached address is loaded with an offline-only policy, so Picasso shows
					// whatever copy it already has without fetching.
					Picasso.get().load(url).noPlaceholder().networkPolicy(NetworkPolicy.OFFLINE).into(imgPortrait);
				}

				Log.Activity.e("hutlon start request protrait summary. url = " + url);
			}
		}, uid == SPECIAL_USER_PIC_INDEX ? PROTRAIT_PATH_V2_DEF : PROTRAIT_PATH_DEF);
		
		return true;
	}

	/**
	 * Returns null, not an empty list, for null or empty input. If no record maps, the result is
	 * an empty list.
	 */
	public static List<RfCommHistoryItem> transferFormAlarms(List<HistoryItem> alarms) {
		List<RfCommHistoryItem> commHisLst = null;
		if (alarms != null && alarms.size() != 0) {
			commHisLst = new ArrayList<RfCommHistoryItem>(alarms.size());
			RfCommHistoryItem commHis;
			for (HistoryItem item : alarms) {
				commHis = getCommHisItem(item);
				if (commHis != null) {
					commHisLst.add(commHis);
				}
			}
		}
		
		return commHisLst;
	}
}
