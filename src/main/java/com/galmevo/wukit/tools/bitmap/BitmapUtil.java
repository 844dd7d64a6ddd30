package com.galmevo.wukit.tools.bitmap;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;

import com.galmevo.wukit.storage.FileHelper;
import com.galmevo.wukit.tools.Log;
import com.galmevo.wukit.tools.system.SysUtils;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * <p>
 *     图片加载工具类
 * </p>
 *
 */
public class BitmapUtil {

	/**
	 * Created by the first getInstance call and returned by every later one.
	 */
	private static BitmapUtil mInstance;
	/** 全局配置，缓存 */
	private BitmapGlobalConfig mGlobalConfig;
	/** 可配置的显示配置 */
	private BitmapDisplayConfig mDefaultDisplayConfig;
	/** 本文资源ID 前缀正则规则 */
	private Pattern mPattern;
	private Pattern mIDPattern = Pattern.compile("[^0-9]");

	private Context mContext;

	private BitmapUtil(Context context) {
		this(context, null);
	}

	private BitmapUtil(Context context, String diskCachePath) {
		if (context == null) {
			throw new IllegalArgumentException("mContext may not be null");
		}

		// The application context lives as long as the process, so this long-lived instance holds
		// no Activity.
		mContext = context.getApplicationContext();

		mGlobalConfig = new BitmapGlobalConfig(context);
		mDefaultDisplayConfig = new BitmapDisplayConfig();

		mPattern = Pattern.compile("^local://\\d*$");
	}

	/**
	 * Called by getInstance on every call after the first, so the most recent caller's context
	 * wins.
	 */
	public void setContext(Context context) {
		mContext = context.getApplicationContext();
	}

	public void clearCache() {
		mGlobalConfig.clearCache();
	}

	public void clearCache(String uri) {
		mGlobalConfig.clearCache(uri);
	}

	public void clearMemoryCache() {
		mGlobalConfig.clearMemoryCache();
	}

	public void clearMemoryCache(String uri) {
		mGlobalConfig.clearMemoryCache(uri);
	}

	/**
	 * A resId of -1 makes getResourceUri return null, and that null is passed to the cache as the
	 * key.
	 */
	public boolean containsKey(int resId) {
		return mGlobalConfig.getBitmapCache().containsKey(getResourceUri(resId));
	}

	public boolean containsKey(String uri) {
		return mGlobalConfig.getBitmapCache().containsKey(uri);
	}

	private <T extends View> boolean display(T container, String uri,
	                                         BitmapDisplayConfig config, DecodeBitmapSize size) {
		// A missing view or an empty uri counts as success, and nothing is changed.
		if (container == null) {
			return true;
		}

		if (uri == null || uri.equals("")) {
			return true;
		}

		// A null or default config is replaced by the result of cloneNew on the default, so the
		// default object itself is never handed on from this path.
		if (config == null || config == mDefaultDisplayConfig) {
			config = mDefaultDisplayConfig.cloneNew();
		}

		// Cache entries are looked up by both the uri and the config, so the same uri with another
		// config is a miss.
		Bitmap bitmap = mGlobalConfig.getBitmapCache().getBitmapFromMemCache(uri, config);

		if (bitmap != null) {
			// An ImageView gets the bitmap as its image; any other View gets it as its background.
			if (container instanceof ImageView) {
				((ImageView) container).setImageBitmap(bitmap);
			} else {
				container.setBackgroundDrawable(new BitmapDrawable(
						container.getResources(), bitmap));
			}

			Animation animation = config.getAnimation();
			if (animation != null) {
				// Animation.clone is protected, so it is reached by reflection to give each view
				// its own instance; if that fails, the shared animation object is started
				// directly.
				try {
					Method method = Animation.class.getDeclaredMethod("clone");
					method.setAccessible(true);
					container.startAnimation((Animation) method.invoke(animation));
				} catch (Throwable e) {
					container.startAnimation(animation);
				}
			}

			return true;
		}
		else {
			// On a miss the bitmap is decoded and cached, and no animation is started on this
			// path.
			bitmap = addBitmapToMemCache(uri, config, container, size);
			if (bitmap == null) {
				Log.Bitmap.e("read file bitmap error!");
				// This is the only case that reports failure: a decode that produced nothing.
				return false;
			}

			if (container instanceof ImageView) {
				((ImageView) container).setImageBitmap(bitmap);
			} else {
				container.setBackgroundDrawable(new BitmapDrawable(mContext.getResources(),
						bitmap));
			}
		}

		return true;
	}

	/**
	 * Example: a 4000x1000 image with req 400x400 gives a height ratio of round(2.5)=3 and a width
	 * ratio of 10. The smaller ratio, 3, is kept, but 4,000,000/9 is more than the 320,000 cap, so
	 * the loop raises it to 4 (250,000). Callers must pass non-zero sizes.
	 */
	private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth,
	                                         int reqHeight) {
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;
		if (height > reqHeight || width > reqWidth) {
			final int heightRatio = Math.round((float) height / (float) reqHeight);
			final int widthRatio = Math.round((float) width / (float) reqWidth);
			inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
			final float totalPixels = width * height;
			final float totalReqPixelsCap = reqWidth * reqHeight * 2;
			while (totalPixels / (inSampleSize * inSampleSize) > totalReqPixelsCap) {
				inSampleSize++;
			}
		}
		return inSampleSize;
	}

	/**
	 * A value of -1 means no limit for that bound. Example: 3000x2000 with minSide 500 and
	 * maxPixels 600,000 gives lower=round(sqrt(10))=3 and upper=min(6,4)=4, so 4 is returned. If
	 * upper falls below lower, lower wins.
	 */
	private static int computeInitialSampleSize(BitmapFactory.Options options,
	                                            int minSideLength, int maxNumOfPixels) {
		double w = options.outWidth;
		double h = options.outHeight;
		int lowerBound = (maxNumOfPixels == -1) ? 1 : (int) Math.round(Math.sqrt(w * h / (double) maxNumOfPixels));
		int upperBound = (minSideLength == -1) ? 128 : (int) Math.min(Math.floor(w / minSideLength), Math.floor(h / minSideLength));
		if (upperBound < lowerBound) return lowerBound;
		if ((maxNumOfPixels == -1) && (minSideLength == -1)) {
			return 1;
		} else if (minSideLength == -1) {
			return lowerBound;
		} else {
			return upperBound;
		}
	}

	/**
	 * Sizes up to 8 are rounded up to a power of two (3 becomes 4). Larger ones are rounded up to
	 * a multiple of 8 (13 becomes 16).
	 */
	public static int computeSampleSize(BitmapFactory.Options options,
	                                    int minSideLength, int maxNumOfPixels) {
		int initialSize = computeInitialSampleSize(options, minSideLength,
				maxNumOfPixels);
		int roundedSize;
		if (initialSize <= 8) {
			roundedSize = 1;
			while (roundedSize < initialSize) {
				roundedSize <<= 1;
			}
		} else {
			roundedSize = (initialSize + 7) / 8 * 8;
		}
		return roundedSize;
	}

	public static BitmapUtil getInstance(Context context) {
		if (null == mInstance)
			mInstance = new BitmapUtil(context);
		else
			mInstance.setContext(context); // 设置上下文
		return mInstance;
	}

	private String getResUri(int resId) {
		return new StringBuffer("android.resource://")
				.append(mContext.getPackageName()).append("/").append(resId).toString();
	}

	/**
	 * -1 stands for no resource and yields a null key.
	 */
	private String getResourceUri(int resId) {
		if (resId == -1)
			return null;
		return "local://" + resId;
	}

	public Bitmap addBitmapToMemCache(int resId, BitmapDisplayConfig config, DecodeBitmapSize size) {
		if (resId == -1) return null;
		// A null view is passed; that is harmless here because the view only gates file decoding.
		return addBitmapToMemCache(getResourceUri(resId), config, null, size);
	}

	public Bitmap addBitmapToMemCache(String uri, BitmapDisplayConfig config, View view,
	                                  DecodeBitmapSize size) {
		if (uri == null) {
			return null;
		}

		Bitmap bitmap = null;

		try {
			if (config == null) {
				// Here the default config is used as it is, not replaced by cloneNew.
				config = mDefaultDisplayConfig;
			}

			boolean isResourceUri = mPattern.matcher(uri).find();
			if (isResourceUri) {
				int res_id;
				String resId = uri;
				Matcher matcherId = mIDPattern.matcher(resId);
				resId = matcherId.replaceAll(""); //去除本地资源标识

				// Digits that do not fit in an int, or an id with no digits, throw here; the catch
				// below then makes the method return null.
				res_id = Integer.parseInt(resId);
				if (size != null) {
					bitmap = decodeOptionBitmap(res_id, size);
				} else {
					bitmap = BitmapFactory.decodeResource(mContext.getResources(), res_id);
				}

			} else if (FileHelper.isSDAvailable()) {
				// The file branch runs only when external storage is available; otherwise the
				// bitmap stays null.
				String filePath = uri;
				// If the uri is not an existing file, it is treated as relative to the SD root, so
				// "img/a.png" becomes SDPATH + "/img/a.png" unless it already starts with that
				// root.
				if (!FileHelper.exitFile(filePath)) {
					// 组装文件名
					if (!uri.startsWith(FileHelper.getSDPATH() + File.separator)) {
						filePath = FileHelper.getSDPATH() + File.separator + uri;
					}
				}

				// Files are decoded only when a target view is given; without one the result is
				// null.
				if (view != null) {
					if (size != null) {
						bitmap = decodeOptionBitmap(filePath, size);
					} else {
						bitmap = BitmapFactory.decodeFile(filePath);
					}
				}
			}

			if (bitmap != null) {
				// The bitmap is stored under the caller's uri, not under the resolved file path,
				// so later lookups with the same uri hit.
				mGlobalConfig.getBitmapCache().addBitmapToMemoryCache(uri, config, bitmap);
			}
		} catch (Exception e) {
			// Any Exception is swallowed and null is returned, but Errors propagate.
			e.printStackTrace();
		}
		return bitmap;
	}

	/**
	 * 从SD卡中获得制定宽高的缩放图
	 * @param path
	 * @param size
	 * @return
	 */
	public Bitmap decodeOptionBitmap(String path, DecodeBitmapSize size) {
		Bitmap result = null;

		if (size != null) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			// The bounds-only pass returns no pixels and only fills outWidth and outHeight.
			result = BitmapFactory.decodeFile(path, options);
			// Non-positive bounds mean the file is missing or is not a decodable image.
			if (options.outWidth <= 0 || options.outHeight <= 0)
				return null;

			try{
				// The image is shrunk only when it is larger than the target in some dimension.
				// Example: 1920x1080 with a 480x480 target gives ratios 4.0 and 2.25, so
				// inSampleSize is 4. The decoder rounds non-power-of-two samples down, and a ratio
				// below 1.5 rounds to 1, which means no shrinking.
				if (size.width < options.outWidth || size.height < options.outHeight) {
					float ratioWidth = options.outWidth * 1.0f / size.width;
					float ratioHeight = options.outHeight * 1.0f / size.height;

					float ratio = Math.max(ratioWidth, ratioHeight);

					if (ratio <= 1) ratio = 1;
					options.inJustDecodeBounds = false;
					options.inPreferredConfig = Bitmap.Config.ARGB_8888;
					options.inPurgeable = true;
					options.inDither = true;

					options.inSampleSize = Math.round(ratio);

					result = BitmapFactory.decodeFile(path, options);
				} else {
					// When the image already fits, it is decoded at full size with no options.
					result = BitmapFactory.decodeFile(path);
				}
			} catch (OutOfMemoryError e) {
				// Running out of memory during decoding is logged and gives null instead of
				// crashing.
				Log.Bitmap.e("decode path=" + path + " throw OOM Exception");
				return null;
			}
		}

		return result;
	}

	/**
	 * 从项目rec文件中获得制定宽高的缩放图
	 * @param resId
	 * @param size
	 * @return
	 */
	public Bitmap decodeOptionBitmap(int resId, DecodeBitmapSize size) {
		// Unlike the file variant, a null size here decodes the full resource instead of returning
		// null.
		Bitmap result = null;
		Resources res = mContext.getResources();

		if (size != null) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeResource(res, resId, options);
			if (options.outWidth <= 0 || options.outHeight <= 0)
				return null;

			try{
				if (size.width < options.outWidth || size.height < options.outHeight) {
					float ratioWidth = options.outWidth * 1.0f / size.width;
					float ratioHeight = options.outHeight * 1.0f / size.height;

					float ratio = Math.max(ratioWidth, ratioHeight);

					if (ratio <= 1) ratio = 1;
					options.inJustDecodeBounds = false;
					options.inPreferredConfig = Bitmap.Config.ARGB_8888;
					options.inPurgeable = true;
					options.inDither = true;

					options.inSampleSize = Math.round(ratio);
					// A 5 MB scratch buffer is given to this sampled decode.
					options.inTempStorage = new byte[5 * 1024 * 1024];

					result = BitmapFactory.decodeResource(res, resId, options);
				} else {
					result = BitmapFactory.decodeResource(res, resId);
				}
			} catch (OutOfMemoryError e) {
				Log.Bitmap.e("decode resId=" + resId + " throw OOM Exception");
				return null;
			}
		} else {
			result = BitmapFactory.decodeResource(res, resId);
		}

		return result;
	}

	/**
	 * 从资源流中获得指定宽高的缩放图
	 * @param resId
	 * @param size
	 * @return
	 */
	public Bitmap decodeOptionBitmap2(int resId, DecodeBitmapSize size) {
		Bitmap result = null;
		Resources res = mContext.getResources();

		if (size != null) {

			// Reads the resource as a raw stream. A stream cannot be read twice, so it is opened
			// once for the bounds and again for the pixels.
			InputStream is = res.openRawResource(resId);

			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			// The scratch buffer is set before the bounds pass and stays in the options, so both
			// passes use the same buffer.
			options.inTempStorage = new byte[5 * 1024 * 1024];
			BitmapFactory.decodeStream(is, null, options);
			// The first stream is closed before the early return, so unreadable input leaves no
			// stream open.
			SysUtils.Close.closeIO(is);
			if (options.outWidth <= 0 || options.outHeight <= 0)
				return null;

			try{
				if (size.width < options.outWidth || size.height < options.outHeight) {
					float ratioWidth = options.outWidth * 1.0f / size.width;
					float ratioHeight = options.outHeight * 1.0f / size.height;

					float ratio = Math.max(ratioWidth, ratioHeight);

					if (ratio <= 1) ratio = 1;
					options.inPreferredConfig = Bitmap.Config.ARGB_8888;
					options.inPurgeable = true;
					options.inDither = true;

					options.inSampleSize = Math.round(ratio);

				} 
				// The second decode always runs; sample and colour options are only set when the
				// image is larger than the target. A null size gives null.
				options.inJustDecodeBounds = false;
				is = res.openRawResource(resId);
				result = BitmapFactory.decodeStream(is, null, options);
			} catch (OutOfMemoryError e) {
				Log.Bitmap.e("decode resId=" + resId + " throw OOM Exception");
				return null;
			} finally {
				// Closes the second stream on success, on failure and on the out-of-memory return.
				SysUtils.Close.closeIO(is);
			}
			
		}

		return result;
	}

	public Bitmap getBitmapFromCache(String uri) {
		// Always uses the default config, so entries cached under another config are not found
		// here.
		return mGlobalConfig.getBitmapCache().getBitmapFromMemCache(uri, mDefaultDisplayConfig);
	}

	public Bitmap getBitmapFromMemCache(int resId, BitmapDisplayConfig displayConfig) {
		if (resId == -1) return null;
		return getBitmapFromMemCache(getResourceUri(resId), displayConfig);
	}

	public Bitmap getBitmapFromMemCache(String uri, BitmapDisplayConfig displayConfig) {
		BitmapDisplayConfig config = displayConfig;
		if (config == null)
			config = mDefaultDisplayConfig;

		return mGlobalConfig.getBitmapCache().getBitmapFromMemCache(uri, config);
	}

	public int getMemoryCacheSize() {
		return mGlobalConfig.getBitmapCache().getCacheSize();
	}

	/**
	 * A hit is put back into the cache under the same key. A miss with a null size returns null
	 * without decoding.
	 */
	public Bitmap resBitmapCacheManager(int resId, DecodeBitmapSize size) {
		String urlRes = getResUri(resId);
		Bitmap tempBitmap = mGlobalConfig.getBitmapCache().getBitmapFromMemCache(urlRes, mDefaultDisplayConfig);
		if (tempBitmap ==  null && size != null) {
			tempBitmap = decodeOptionBitmap(resId, size);
		}

		if (tempBitmap != null) {
			mGlobalConfig.getBitmapCache().addBitmapToMemoryCache(
					urlRes, mDefaultDisplayConfig, tempBitmap);
		}

		return tempBitmap;
	}

	public void saveBitmapToCache(String urlRes, Bitmap bitmapRes) {
		mGlobalConfig.getBitmapCache().addBitmapToMemoryCache(urlRes, mDefaultDisplayConfig, bitmapRes);
	}

	public boolean isPicture(String picturePath) {
		// Unlike addBitmapToMemCache, the SD root is always prefixed. Only the bounds are decoded,
		// so no pixel memory is allocated.
		String fileName = FileHelper.getSDPATH() + File.separator + picturePath;

		BitmapFactory.Options options = new BitmapFactory.Options();
//		 如果设置为true，则不会实际解析图片，但返回的结果包含了图片的宽，输入参数inPreferredConfig等数值
		options.inJustDecodeBounds = true;

		BitmapFactory.decodeFile(fileName, options);
		if (options.outWidth <= 0 || options.outHeight <= 0)
			return false;
		return true;
	}

	public void removeOldSameNameIcon(String loadPath) {
		if (loadPath != null) {
			// Removes by exact key, and a null path is ignored.
			mGlobalConfig.getBitmapCache().removeBitmap(loadPath);
		}
	}

	/**
	 * 解码的目标尺寸
	 */
	public static class DecodeBitmapSize {
		/**
		 * Target size in pixels. Both values are used as divisors, so they are expected to be
		 * positive.
		 */
		public int width;
		public int height;
	}


	/**
	 * 解码Resource文件为特定大小的图片。（内部会先解析bitmap对象的宽高, 然后计算缩放比例, 以节约内存使用）
	 * @param context 上下文。
	 * @param inoutBitmap 可复用的Bitmap, 可为null。
	 * @param reqWidth 解码的图片宽度, 0为不处理
	 * @param reqHeight 解码的图片高度, 0为不处理
	 * @param resId Resource文件的id
	 * @return 解码后的bitmap
	 */
	@Nullable
	public Bitmap decodeResBitmap(Context context, Bitmap inoutBitmap, int reqWidth,
	                              int reqHeight, int resId) {
		Bitmap result = null;
		InputStream is = null;

		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			int inSampleSize = 1;

			// 是否需要缩放
			if (reqWidth != 0 && reqHeight != 0) {
				options.inJustDecodeBounds = true;
				BitmapFactory.decodeResource(context.getResources(), resId, options);
				// Calculate inSampleSize
				inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);

				Log.Tools.v("decode res drawable original size (%d, %d), " +
						"reqSize (%d, %d), sampleSize = %d.", options.outWidth, options.outHeight,
						reqWidth, reqHeight, inSampleSize);
			}

			options.inPurgeable = true; // 当系统内存不足时可回收Bitmap
			options.inInputShareable = true;

			options.inJustDecodeBounds = false;
			options.inSampleSize = inSampleSize;

			// A reused bitmap must be mutable. inBitmap lets the decoder write into its memory
			// instead of allocating new pixels.
			options.inMutable = inoutBitmap != null;
			options.inBitmap = inoutBitmap; // 复用inoutBitmap空间

			// RGB_565 uses 2 bytes per pixel and has no alpha channel.
			options.inPreferredConfig = Bitmap.Config.RGB_565; // inoutBitmap使用RGB_565格式

			is = context.getResources().openRawResource(resId);
			result = BitmapFactory.decodeStream(is, null, options);

			Log.Tools.d("decode res drawable bitmap size : %d.",
					result == null ? 0 : result.getByteCount());

		} catch (Error e) {
			e.printStackTrace();
			return null;
		} finally {
			SysUtils.Close.closeIO(is);
		}

		return result;
	}

	@Nullable
	public Bitmap decodeResBitmap(Context context, Bitmap inoutBitmap, int resId) {
		// Zero sizes mean a full-size decode, reusing inoutBitmap if one is given.
		return decodeResBitmap(context, inoutBitmap, 0, 0, resId);
	}

	@Nullable
	public Bitmap decodeResBitmap(Context context, int resId) {
		return decodeResBitmap(context, null, resId);
	}

	/**
	 * 解码Resource文件为BitmapDrawable。
	 * @param context 上下文。
	 * @param resId Resource文件的id。
	 * @return
	 */
	@Nullable
	public BitmapDrawable decodeResDrawable(Context context, int resId) {
		Bitmap bitmap = decodeResBitmap(context, resId);
		// A failed decode gives null instead of an empty drawable.
		return bitmap != null ? new BitmapDrawable(bitmap) : null;
	}

	/**
	 * 将容器T的背景设置为resId对应的图片。（或者是ImageView的src为resId对应的图片）
	 * @param container 容器
	 * @param resId Resource文件
	 * @param <T> 泛型。
	 * @return 是否设置成功。
	 */
	public <T extends View> boolean display(T container, int resId) {
		// A resId of -1 yields a null uri, which display treats as success without changing the
		// view.
		String uri = getResourceUri(resId);
		return display(container, uri);
	}

	/**
	 * 将容器T的背景设置为resId对应的图片。<br/>
	 * （或者是ImageView的src为resId对应的图片），并遵守解码后的新尺寸（如果原Bitmap的尺寸小于
	 * 给定的尺寸，则保持原Bitmap的尺寸）。
	 * @param container 容器
	 * @param resId Resource文件
	 * @param size 解码后的尺寸
	 * @param <T> 泛型。
	 * @return 是否设置成功。
	 */
	public <T extends View> boolean display(T container, int resId, DecodeBitmapSize size) {
		String uri = getResourceUri(resId);
		return display(container, uri, size);
	}

	public <T extends View> boolean display(T container, String bitmapFullUri) {
		// The cast makes null bind to the size parameter, so the image is decoded at full size.
		return display(container, bitmapFullUri, (DecodeBitmapSize) null);
	}

	/**
	 * 将容器T的背景设置为bitmapFullUri对应的图片。<br/>
	 * （或者是ImageView的src为bitmapFullUri对应的图片），并遵守解码后的新尺寸（如果原Bitmap的尺寸小于
	 * 给定的尺寸，则保持原Bitmap的尺寸）。
	 * @param container 容器
	 * @param bitmapFullUri 图片的uri
	 * @param size 解码后的尺寸
	 * @param <T> 泛型。
	 * @return 是否设置成功。
	 */
	public <T extends View> boolean display(T container, String bitmapFullUri, DecodeBitmapSize size) {
		// A null config is replaced by the private display with a result of cloneNew on the
		// default.
		return display(container, bitmapFullUri, null, size);
	}
}
