/*
 * Uploads a file to a signed HTTP endpoint and reports start, progress, success and errors through
 * Callback. upload checks its inputs and builds a request key with getRequestUUID, so a second
 * upload of the same file and directories is refused while the first is in flight. It then builds
 * a signed query string with getUrl and hands the post to CommHttpHelper, freeing the key in
 * onFinish. RequestParams, doGet, doPost and DownloadTask form a separate AsyncTask path that
 * sends a GET or a multipart POST and turns the reply into a parsed object or a Bitmap, freeing
 * its key in onPostExecute. Both paths share the static mCacheRequestMaps.
 */
package com.galmevo.airplug.detect;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ixnezo.utils.Log;
import com.galmevo.wukit.tools.https.CallBack;
import com.galmevo.common.https.CommHttpHelper;
import com.galmevo.rf.hutlon.view.tools.ProtraitResponse;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

public class DetectHttpHelper {
	private static final int CONNECT_TIMEOUT = 20 * 1000; // 超时时间20s
	/**
	 * The base URL ends with '?', so getUrl appends the query parameters directly after it.
	 */
	private final static String mBaseProtraitUrl = "https://api.cloud-service.example:4331/InternalApi/WujiaApp/DataStore?";
	/**
	 * Never sent itself; getUrl appends it to the nonce and timestamp before hashing to form the
	 * sign parameter.
	 */
	private final static String SHARED_PWD = "YOUR_SHARED_SECRET";
	/**
	 * Keys of requests in flight. An entry is added before sending and removed when the request
	 * finishes, and its presence is what makes upload return -2.
	 */
	private static Map<String, Boolean> mCacheRequestMaps = new HashMap<String, Boolean>();
	private static final SecureRandom sNonceRandom = new SecureRandom();

	/**
	 * 返回状态码及描述回调接口
	 */
	public interface Callback<T> {
		/** 网络错误,文件上传失败 */
		public final static int ERRNO_NETWORK = 1;
		/** 数据错误 */
		public final static int ERRNO_DATA = 2;
		/** 解析错误 */
		public final static int ERRNO_PARSE = 3;
		/** 请求参数错误 */
		public final static int ERRNO_PARAMS = 4;
		/** 服务器返回错误 */
		public final static int ERRNO_RESULT = 5;
		/** 文件正在上传中 */
		public final static int ERRNO_IS_UPLOADING = 6;

		public void onStart();

		public void onSuccess(T result);
		/**
		 * upload passes current*100/total. DownloadTask passes up to 90 while writing the file,
		 * then 95 after reading a text reply and 97 just before onSuccess.
		 */
		public void onProgress(int progress);

		/**
		 * 
		 * @param errno
		 *            - 错误状态码
		 * @param errmsg
		 *            - 错误描述
		 */
		public void onError(int errno, String errmsg);
	}

	/**
	 * Runs only once, when getInstance creates the single instance, so it clears the map just at
	 * first use.
	 */
	private DetectHttpHelper() {
		mCacheRequestMaps.clear();
	}

	private static DetectHttpHelper mHelper = null;

	public static DetectHttpHelper getInstance() {
		if (mHelper == null) {
			synchronized (DetectHttpHelper.class) {
				if (mHelper == null) {
					mHelper = new DetectHttpHelper();
				}
			}
		}

		return mHelper;
	}

	/**
	 * Returns 0 when the post is handed off. It returns -1 for a missing file or empty dirs, after
	 * onError(-1, ...), and -2 when the same file and directories are already uploading.
	 */
	public int upload(File uploadFile, Callback<ProtraitResponse> callback,
			String... dirs) {
		if (uploadFile == null || !uploadFile.exists()) {
			callback.onError(-1, "file is null or not exist.");
			return -1;
		}
		if (dirs == null || dirs.length < 1) {
			callback.onError(-1, "path is null or length is 0.");
			return -1;
		}

		// For file "a.jpg" and dirs {"x","y"}, the key is "true:x-y-a.jpg".
		final String uuid = getRequestUUID(uploadFile.getName(), true, dirs);
		if (mCacheRequestMaps.containsKey(uuid)) {
			callback.onError(Callback.ERRNO_IS_UPLOADING, "is uploading");
			return -2;
		}
		// Registered before posting, so any call for the same key made before onFinish gets -2.
		mCacheRequestMaps.put(uuid, true);
		CommHttpHelper.getInstance().post(getUrl("post", uploadFile.getName(), dirs), uploadFile, new CallBack<String>() {
			
			@Override
			public void progress(String url, long current, long total) {
				super.progress(url, current, total);
				// For example, 512 of 2048 bytes sent gives 512*100/2048 = 25.
				callback.onProgress((int)(current * 100 /total));
			}
			
			@Override
			public void onError(Throwable t) {
				super.onError(t);
				callback.onError(Callback.ERRNO_NETWORK, t.getMessage());
			}
			
			@Override
			public void onFinish() {
				super.onFinish();
				// Frees the key so the same file and directories can be uploaded again.
				mCacheRequestMaps.remove(uuid);
			}

			@Override
			public void onStart() {
				super.onStart();
				callback.onStart();
			}

			@Override
			public void onSuccess(String result) {
				// The reply text is parsed by fastjson into a ProtraitResponse before it reaches
				// the caller.
				JSONObject jsonObject = JSON.parseObject(result);
				ProtraitResponse message = JSON.toJavaObject(jsonObject,
						ProtraitResponse.class);
				callback.onSuccess(message);
			}
		});
		return 0;
	}

	/**
	 * reqType picks doGet or doPost in DownloadTask, and dataType picks text parsing into mClazz
	 * or Bitmap decoding. Both fields reuse the values 0x01 and 0x02 in separate meanings.
	 */
	private class RequestParams<T> {
		public static final byte TYPE_REQ_GET = 0x01;
		public static final byte TYPE_REQ_POST = 0x02;
		public static final byte TYPE_DATA_TEXT = 0x01;
		public static final byte TYPE_DATA_IMAGE = 0x02;
		public byte reqType = TYPE_REQ_GET;
		public byte dataType = TYPE_DATA_TEXT;
		public String url = null;
		public Callback<T> mCallback = null;
		public Class<T> mClazz = null;
		public File mUploadFile = null;
		public String uuid = null;
	}

	/**
	 * Only connects and returns the response stream. The caller reads it and must close it.
	 */
	private InputStream doGet(String url) throws IOException {
		Log.Activity.i("hutlon do get url = " + url);
		URLConnection conn = new URL(url).openConnection();
		conn.setConnectTimeout(CONNECT_TIMEOUT);// 20s
		conn.setDoOutput(false);
		conn.setDoInput(true);
		conn.setUseCaches(false);
		conn.setRequestProperty("accept", "*/*");
		conn.setRequestProperty("Charset", "UTF-8");
		conn.setRequestProperty("Connection", "Keep-Alive");
		conn.setRequestProperty("user-agent",
				"Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1; SV1)");
		conn.connect();
		return conn.getInputStream();
	}

	private static final String BOUNDARY = "----------------WujiaAppFromAndroid";

	/**
	 * 写文件时设置的分块大小
	 */
	private static final int CHUNK_SIZE = 1024;

	/**
	 * 
	 * 以multipart方式发送文件
	 * 
	 * @param params
	 *            请求参数,包括请求路径、文件对象及回调
	 * @throws IOException
	 */

	private <T> InputStream doPost(RequestParams<T> params) throws IOException {
		Log.Activity.i("hutlon do post url = " + params.url
				+ ",file = " + params.mUploadFile.getAbsolutePath());

		// Builds a multipart/form-data body with one part named "upfile" holding the raw file
		// bytes, framed by BOUNDARY lines with CRLF endings.
		HttpURLConnection con = (HttpURLConnection) new URL(params.url).openConnection();
		con.setConnectTimeout(CONNECT_TIMEOUT);// 20s
		con.setDoInput(true);
		con.setDoOutput(true);
		con.setUseCaches(false);
		con.setRequestMethod("POST");
		con.setRequestProperty("Connection", "close");
		con.setRequestProperty("Charset", "UTF-8");
		con.setRequestProperty("Accept", "*/*");
		con.setRequestProperty("Content-Type", "multipart/form-data; boundary="
				+ BOUNDARY);
		DataOutputStream ds = new DataOutputStream(con.getOutputStream());

		// 写文件
		StringBuilder builder = new StringBuilder();
		// Opening boundary, part headers and a blank line must all precede the file bytes for the
		// multipart format.
		builder.append("--");
		builder.append(BOUNDARY);
		builder.append("\r\n");

		builder.append("Content-Disposition: form-data; name=\"upfile\"; filename=\""
				+ params.mUploadFile.getName() + "\"\r\n");

		builder.append("Content-Type: application/octet-stream");
		builder.append("\r\n");
		builder.append("\r\n");
		String chunk = builder.toString();
		ds.writeBytes(chunk);
		System.out.println("headers are writed.");
		FileInputStream is = null;
		try {
			is = new FileInputStream(params.mUploadFile);
			byte[] buffer;

			// total_size is the byte count available() reports when the file is opened, and it is
			// the denominator for progress.
			int total_size = is.available();
			int sum_size = 0;
			int length;
			buffer = new byte[CHUNK_SIZE];
			while ((length = is.read(buffer)) != -1) {

				ds.write(buffer, 0, length);

				sum_size += length;

				// Scaled to 90 so later steps can report 95 and 97. For example, 2048 of 4096
				// bytes gives 0.5*90 = 45.
				params.mCallback.onProgress((int) (((float) sum_size / total_size) * 90));

			}

			// write new line
			ds.writeBytes("\r\n");

			// The builder is reused for the closing boundary, which carries a trailing "--" to end
			// the body.
			builder.setLength(0);

			builder.append("--");
			builder.append(BOUNDARY);
			builder.append("--");
			builder.append("\r\n");

			chunk = builder.toString();

			ds.writeBytes(chunk);

			ds.flush();

		} finally {

			if (is != null) {

				is.close();

			}

		}

		ds.close();
		// Asked for only after the body is closed. The reply is read by
		// DownloadTask.doInBackground.
		return con.getInputStream();
	}

	/**
	 * The boolean prefix keeps the keys for post and non-post requests apart for the same file and
	 * directories.
	 */
	private String getRequestUUID(String fileName, boolean post,
			String... dirs) {
		StringBuilder builder = new StringBuilder();
		builder.append(post).append(":");
		for (String dir : dirs) {
			builder.append(dir).append("-");
		}
		builder.append(fileName);

		return builder.toString();
	}

	/**
	 * For action "post", dirs {"x","y"} and name "a.jpg", the query after the base URL is
	 * nonce=N&timestamp=T&sign=S&dircount=2&dir1=x&dir2=y&name=a.jpg&action=post.
	 */
	private String getUrl(String action, String fileName, String... dirs) {
		StringBuilder builder = new StringBuilder();
		builder.append(mBaseProtraitUrl);
		long time = System.currentTimeMillis();
		// nextInt(900000) yields 0..899999, so the nonce is always six digits, from 100000 to
		// 999999.
		int random = sNonceRandom.nextInt(900000) + 100000;
		// sign is the MD5 hex of the nonce digits, then the millisecond timestamp, then the shared
		// secret, joined without separators.
		String sign = getMd5(random + "" + time + SHARED_PWD);

		builder.append("nonce=").append(random).append("&");
		builder.append("timestamp=").append(time).append("&");
		builder.append("sign=").append(sign).append("&");
		builder.append("dircount=").append(dirs.length).append("&");
		for (int i = 1; i <= dirs.length; ++i) {
			builder.append("dir").append(i).append("=").append(encodeParam(dirs[i - 1]))
					.append("&");
		}
		builder.append("name=").append(encodeParam(fileName)).append("&");
		builder.append("action=").append(action);

		return builder.toString();
	}

	/**
	 * String.valueOf turns a null value into the text "null" before encoding.
	 */
	private static String encodeParam(String value) {
		try {
			return URLEncoder.encode(String.valueOf(value), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return String.valueOf(value);
		}
	}

	/**
	 * Returns the digest as lowercase hex, two characters per byte, so a 16-byte MD5 gives 32
	 * characters.
	 */
	private String getMd5(String string) {

		String value = "";
		try {
			byte[] source = string.getBytes();

			MessageDigest digest = MessageDigest.getInstance("Md5");
			digest.update(source);
			byte[] temp = digest.digest();
			StringBuffer buffer = new StringBuffer();
			int tmp;
			for (int i = 0; i < temp.length; i++) {
				tmp = temp[i];
				// Maps the signed byte to 0..255 and pads to two digits. For example, byte -1
				// becomes 255, written "ff", and byte 10 becomes "0a".
				if (tmp < 0)
					tmp += 256;
				if (tmp < 16)
					buffer.append("0");
				buffer.append(Integer.toHexString(tmp));
			}
			value = buffer.toString();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return value;
	}

	/**
	 * onPreExecute and onPostExecute run on the main thread. doInBackground runs on a worker
	 * thread, so any callback calls made there arrive off the main thread.
	 */
	private class DownloadTask<T> extends AsyncTask<Void, Integer, T> {
		private RequestParams<T> mRequestParams = null;

		public DownloadTask(RequestParams<T> params) {
			mRequestParams = params;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			if (mRequestParams == null || mRequestParams.mCallback == null) {
				return;
			}

			mRequestParams.mCallback.onStart();
		}

		@Override
		protected T doInBackground(Void... params) {
			InputStream in = null;
			try {
				if (mRequestParams.reqType == RequestParams.TYPE_REQ_GET) {
					in = doGet(mRequestParams.url);
				} else if (mRequestParams.reqType == RequestParams.TYPE_REQ_POST) {
					in = doPost(mRequestParams);
				}
				// Reached when reqType matches neither constant, since in then stays null.
				if (in == null) {
					mRequestParams.mCallback.onError(
							Callback.ERRNO_DATA, "数据返回为空.");
					return null;
				}
			} catch (IOException e) {
				e.printStackTrace();
				mRequestParams.mCallback.onError(
						Callback.ERRNO_NETWORK, e.getMessage());
				return null;
			}

			BufferedReader reader = null;
			try {
				T t = null;
				StringBuilder response = null;
				if (mRequestParams.dataType == RequestParams.TYPE_DATA_TEXT) {
					response = new StringBuilder();
					// 打开返回数据的读取流
					reader = new BufferedReader(new InputStreamReader(in));
					// 读取服务器返回信息
					char[] buffer = new char[2048];
					int len = -1;
					while ((len = reader.read(buffer)) != -1) {
						response.append(buffer, 0, len);
					}

					// Without a target class, this reports ERRNO_PARAMS and leaves t null, so
					// onPostExecute also reports ERRNO_RESULT.
					if (mRequestParams.mClazz == null) {
						mRequestParams.mCallback.onError(
								Callback.ERRNO_PARAMS, "参数错误,Class对象为空.");
					} else {
						mRequestParams.mCallback.onProgress(95);
						System.out.println("response = "
								+ response.toString());

						// Parses the whole reply text into mClazz with fastjson. A parse failure
						// falls to the catch below as ERRNO_PARSE.
						t = JSON.parseObject(response.toString(),
								mRequestParams.mClazz);
					}
				} else if (mRequestParams.dataType == RequestParams.TYPE_DATA_IMAGE) {
					ByteArrayOutputStream output = new ByteArrayOutputStream();
					byte[] data = new byte[1024 * 4];
					int len = -1;
					while ((len = in.read(data)) != -1) {
						output.write(data, 0, len);
					}

					// The whole image is buffered before decoding. Replies over 200*1024 = 204800
					// bytes are decoded at reduced size.
					int size = output.size();
					// 加载图片解码设置
					BitmapFactory.Options opts = new BitmapFactory.Options();
					opts.inPreferredConfig = Bitmap.Config.RGB_565;
					opts.inPurgeable = true; // 同时设置才会有效
					opts.inInputShareable = true;// 当系统内存不够时候图片自动被回收
					opts.inJustDecodeBounds = false;
					// 对于应用程序来说Bitmap太大, 内存不够时压缩图片
					if (size > 200 * 1024) {
						// A 300 KB reply is decoded with width and height halved, using a quarter
						// of the pixels.
						opts.inSampleSize = 2; // 图片的高宽都为原来的二分之一，即图片为原来的四分之一
					}
					// 得到图片
					t = (T) BitmapFactory.decodeByteArray(output.toByteArray(),
							0, size, opts);
				} else {
					mRequestParams.mCallback.onError(
							Callback.ERRNO_PARAMS, "数据类型错误，无法解析数据源");
				}

				return t;
			} catch (Exception e) {
				// Any exception during reading or decoding is reported as ERRNO_PARSE, and null is
				// returned.
				mRequestParams.mCallback.onError(
						Callback.ERRNO_PARSE, e.getMessage());
			} finally {
				if (reader != null) {
					try {
						reader.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}

			return null;
		}

		@Override
		protected void onPostExecute(T result) {
			// Every null result, including one after an error already reported in doInBackground,
			// gives one more onError with ERRNO_RESULT.
			if (result != null) {
				// 加载到内存则返回
				mRequestParams.mCallback.onProgress(97);
				mRequestParams.mCallback.onSuccess(result);
			} else {
				mRequestParams.mCallback.onError(Callback.ERRNO_RESULT,
						"处理返回结果为空");
			}

			// Frees the request key whatever the outcome, so the same request can be made again.
			mCacheRequestMaps.remove(mRequestParams.uuid);
		}
	}
}
