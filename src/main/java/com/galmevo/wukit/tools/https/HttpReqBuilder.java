/*
 * Collects the parts of one HTTP call through chained setters and turns them into an OkHttp
 * Request in build(). Query parameters are joined onto the address and headers are copied over.
 * For methods other than GET and HEAD one body is chosen: a custom RequestBody, then JSON, then a
 * form, else a multipart body of mixed values, files and a byte array. File and byte-array parts
 * are wrapped so that each written chunk reports progress to the ICallBack given at creation.
 * build() writes the expanded address back into url, and into tag while tag still equals it.
 */
package com.galmevo.wukit.tools.https;

import android.support.annotation.NonNull;

import com.galmevo.wukit.storage.FileHelper;
import com.galmevo.wukit.tools.system.SysUtils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.internal.Util;

import okio.Buffer;
import okio.BufferedSink;
import okio.Okio;
import okio.Source;

public final class HttpReqBuilder<T> {
	/*
	 * 请求类型
	 */
	public final static int GET = 1;
	/**
	 * Method codes run 1 to 6, from GET to PATCH.
	 */
	public final static int POST = GET + 1;
	public final static int PUT = POST + 1;
	public final static int DELETE = PUT + 1;
	public final static int HEAD = DELETE + 1;
	public final static int PATCH = HEAD + 1;

	/*
	 * 默认post上传文件大小
	 */
	private final static int DEF_POST_READ_SIZE = 10 * 1024;

	/*
	 * 请求头, 参数
	 */
	private int action;
	/**
	 * Starts as the address given at creation and is replaced by the address with query parameters
	 * once build() runs.
	 */
	private String url;
	/**
	 * Defaults to the url and is passed to Request.Builder.tag; a value set through tag(String) is
	 * kept by build().
	 */
	private String tag;
	private Map<String, String> headers;
	/**
	 * Form fields, sent only when no custom body or JSON is set.
	 */
	private Map<String, String> paramMaps;
	/**
	 * Values that are File become file parts; any other value is sent as its String.valueOf text,
	 * so null becomes "null".
	 */
	private Map<String, Object> mixMaps;
	private Map<String, File> fileMaps;
	private Map<String, String> urlParams;
	private ICallBack<T> callBack;

	/*
	 * body, file, json
	 */
	private File file;
	/**
	 * Sent as one multipart part when non-empty.
	 */
	private byte[] buffer;
	/**
	 * Takes priority over every other body source in build().
	 */
	private RequestBody requestBody;
	private String json;

	/**
	 * 创建新的请求
	 *
	 * @param action 请求类型
	 * @param url 请求地址
	 * @param callBack 请求回调
	 */
	public static <T> HttpReqBuilder<T> builder(@NonNull int action, @NonNull String url,
	        @NonNull ICallBack<T> callBack) {
		return new HttpReqBuilder<>(action, url, callBack);
	}

	public static <T> HttpReqBuilder<T> builder(@NonNull String url, @NonNull ICallBack<T> callBack){
		// Shorthand that makes a GET request.
		return builder(GET, url, callBack);
	}

	private HttpReqBuilder(@NonNull int action, @NonNull String url, @NonNull ICallBack<T> callBack) {
		this.action = action;
		this.url = url;
		// The tag follows the address until tag(String) sets another value.
		this.tag = url;
		this.callBack = callBack;
	}

	/**
	 * 添加请求头
	 */
	public HttpReqBuilder<T> addHeader(@NonNull String key, @NonNull String value) {
		if(headers == null)
			headers = new HashMap<>();
		// A later value for the same key replaces the earlier one, and build() sends each key
		// once.
		headers.put(key, value);

		return this;
	}

	/**
	 * 添加一组请求头
	 *
	 * @param mps 请求头
	 */
	public HttpReqBuilder<T> addHeaders(Map<String, String> mps) {
		if(headers == null) {
			headers = new HashMap<>();
		}
		headers.putAll(mps);

		return this;
	}

	/**
	 * 添加地址参数
	 */
	public HttpReqBuilder<T> addUrlParam(String key, String value) {
		if (urlParams == null)
			urlParams = new HashMap<>();
		// Keys are sent as given; only values are percent-encoded in build().
		urlParams.put(key, value);

		return this;
	}

	/**
	 * 添加一组地址参数
	 *
	 * @param mps 请求参数
	 */
	public HttpReqBuilder<T> addUrlParams(Map<String, String> mps) {
		if (urlParams == null)
			urlParams = new HashMap<>();
		urlParams.putAll(mps);

		return this;
	}

	/**
	 * 添加post请求参数
	 *
	 * @param key key
	 * @param val value
	 */
	public HttpReqBuilder<T> putParam(@NonNull String key, @NonNull String val) {
		if (paramMaps == null)
			paramMaps = new HashMap<>();
		paramMaps.put(key, val);

		return this;
	}

	/**
	 * 添加一组post请求参数
	 *
	 * @param mps post请求参数
	 */
	public HttpReqBuilder<T> putParams(@NonNull Map<String, String> mps) {
		if (paramMaps == null)
			paramMaps = new HashMap<>();
		paramMaps.putAll(mps);

		return this;
	}

	/**
	 * 添加混合类型参数
	 */
	public HttpReqBuilder<T> putMixParams(@NonNull Map<String, Object> mps) {
		if(mixMaps == null)
			mixMaps = new HashMap<>();
		mixMaps.putAll(mps);

		return this;
	}

	/**
	 * 添加json格式字串
	 */
	public HttpReqBuilder<T> putJson(@NonNull String data) {
		json = data;

		return this;
	}

	/**
	 * 添加文件
	 *
	 * @param f 文件
	 */
	public HttpReqBuilder<T> putFile(@NonNull File f) {
		// Only one single file is held: a second call replaces the first, and it is sent under the
		// part name "file".
		this.file = f;

		return this;
	}

	/**
	 * 添加一组文件
	 */
	public HttpReqBuilder<T> putFiles(@NonNull List<File> fps) {
		if(fileMaps == null)
			fileMaps = new HashMap<>();

		// Names run file0, file1 and so on in list order; another call starts again at file0 and
		// replaces entries with those keys.
		int i = 0;
		for (File f : fps)
			fileMaps.put("file" + i++, f);
		return this;
	}

	/**
	 * 添加一组文件
	 */
	public HttpReqBuilder<T> putFiles(@NonNull Map<String, File> fps) {
		if(fileMaps == null)
			fileMaps = new HashMap<>();

		fileMaps.putAll(fps);
		return this;
	}

	/**
	 * 添加字节流
	 */
	public HttpReqBuilder<T> putBuffer(@NonNull byte[] buffer) {
		this.buffer = buffer;
		return this;
	}

	/**
	 * 自定义 requestbody
	 */
	public HttpReqBuilder<T> putRequestBody(@NonNull RequestBody body) {
		this.requestBody = body;

		return this;
	}

	/**
	 * 自定义tag
	 */
	public HttpReqBuilder<T> tag(@NonNull String tag) {
		this.tag = tag;

		return this;
	}

	/**
	 * 获取tag
	 */
	public String tag() {
		return tag;
	}

	/**
	 * 携带进度的流请求体
	 */
	@NonNull
	private RequestBody createByteArrayAndProgressRequestBody(@NonNull final MediaType type,
	        @NonNull final byte[] streamBuffer, @NonNull final ICallBack<T> callBack) {
		// Writes the array in chunks of up to DEF_POST_READ_SIZE (10240) bytes and reports the
		// running total after each; a 25000-byte array gives progress calls at 10240, 20480 and
		// 25000 under the name "buffer".
		return new RequestBody() {
			@Override
			public MediaType contentType() {
				return type;
			}

			@Override
			public void writeTo(BufferedSink sink) throws IOException {
				ByteArrayInputStream bais = null;
				try {
					bais = new ByteArrayInputStream(streamBuffer);
					final long totalLen = this.contentLength(); // 总长度
					long nowLen = 0;                            // 当前已经写入值
					final byte[] buf = new byte[DEF_POST_READ_SIZE];
					int len;
					while ((len = bais.read(buf)) != -1) {
						sink.write(buf, 0, len);
						nowLen += len;
						callBack.progress("buffer", nowLen, totalLen);
					}
				} catch (IOException e) {
					// I/O errors reach OkHttp; any other exception, such as one thrown from the
					// callback, is printed and not rethrown.
					throw e;
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					SysUtils.Close.closeIO(bais);
				}
			}

			@Override
			public long contentLength() throws IOException {
				return streamBuffer.length;
			}
		};
	}

	/**
	 * 携带进度的文件请求体
	 */
	private RequestBody createFileProgressRequestBody(@NonNull final MediaType type,
	   @NonNull final File file, @NonNull final ICallBack<T> callBack) {
		// Streams the file through an Okio Buffer, reading at most 10240 bytes per step, and after
		// each write reports the file name, the bytes written so far and file.length() as the
		// total.
		return new RequestBody() {
			@Override
			public MediaType contentType() {
				return type;
			}

			@Override
			public void writeTo(BufferedSink bufferedSink) throws IOException {
				Source source = null;
				try {
					source = Okio.source(file);
					final Buffer buf = new Buffer();
					final long totalLen = this.contentLength(); //总长度
					long healthyLen;                            //每次读取的大小
					long nowLen = 0;                            //当前已经写入值
					while ((healthyLen = source.read(buf, DEF_POST_READ_SIZE)) != -1) {
						bufferedSink.write(buf, healthyLen);
						nowLen += healthyLen;
						callBack.progress(file.getName(), nowLen, totalLen);
					}
				} finally {
					// Closes the file source whether or not the copy succeeded.
					Util.closeQuietly(source);
				}
			}

			@Override
			public long contentLength() {
				return file.length();
			}
		};
	}

	/*
	 * 生成okhttp请求体
	 */
	public Request build() {
		Request.Builder builder = new Request.Builder();

        /* 组装地址参数 */
		if (!SysUtils.Arrays.isEmpty(urlParams)) {
			// The url must be non-empty here, because its last character is read. "?" is added
			// only if the url has no query yet; otherwise "&" joins the new params to it.
			StringBuilder strBuf = new StringBuilder(url);
			// 防止重复没有重复添加
			if (strBuf.indexOf("?") < 0)
				strBuf.append("?");
			else if (strBuf.charAt(url.length() - 1) != '?' && strBuf.charAt(url.length() - 1) != '&')
				strBuf.append("&");

			for (Map.Entry<String, String> enter : urlParams.entrySet()) {
				strBuf.append(enter.getKey());
				strBuf.append("=");
				strBuf.append(encodeUrlValue(enter.getValue()));
				strBuf.append("&");
			}

			// Drops the "&" left after the last pair; the map is non-empty here, so one is always
			// present.
			strBuf.setLength(strBuf.length() - 1);
			// tag 默认是url, 需要跟着url的变化而变化
			if (url.equals(tag)) {
				tag = strBuf.toString();
			}
			url = strBuf.toString();
		}

		builder.url(url).tag(tag);

		/* 添加请求 header */
		if (!SysUtils.Arrays.isEmpty(headers)) {
			for (Map.Entry<String, String> enter : headers.entrySet()) {
				builder.addHeader(enter.getKey(), enter.getValue());
			}
		}

        /* 添加请求体 */
		/* delete 请求支持携带body */
        RequestBody body = null;
		// GET and HEAD carry no body, so every body field is ignored for them.
		switch (action) {
            case GET:
                builder = builder.get();
                break;
            case HEAD:
                builder = builder.head();
                break;
            default:
                // Only the first non-empty source is used; with both JSON and form params set, for
                // example, the params are not sent.
                if (requestBody != null) {
                    body = requestBody;
                } else if (!SysUtils.Text.isEmpty(json)) {
                    body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);
                } else if (!SysUtils.Arrays.isEmpty(paramMaps)) {
                    FormBody.Builder formBuilder = new FormBody.Builder();
                    for(Map.Entry<String, String> entry : paramMaps.entrySet()) {
                        formBuilder.add(entry.getKey(), entry.getValue());
                    }
                    body = formBuilder.build();
                } else {
                    // Mixed values, the single file, the file map and the byte array all go into
                    // this one multipart body.
                    MultipartBody.Builder multBuilder = new MultipartBody.Builder().
                            setType(MultipartBody.FORM);
                    MediaType type = MediaType.parse("application/octet-stream");
                    if (type != null) {
                        // 设置混合类型参数
                        if(!SysUtils.Arrays.isEmpty(mixMaps)) {
                            for (Map.Entry<String, Object> entry : mixMaps.entrySet()) {
                                if (entry.getValue() instanceof File) {
                                    File tempFile = (File) entry.getValue();
                                    // Files that FileHelper.exitFile rejects are skipped.
                                    if (FileHelper.exitFile(tempFile))
                                        multBuilder.addFormDataPart(entry.getKey(), tempFile.getName(),
                                                createFileProgressRequestBody(type, tempFile, callBack));
                                } else {
                                    multBuilder.addFormDataPart(entry.getKey(), String.valueOf(entry.getValue()));
                                }
                            }
                        }
                        // 设置文件
                        if (FileHelper.exitFile(file))
                            multBuilder.addFormDataPart("file", file.getName(),
                                    createFileProgressRequestBody(type, file, callBack));
                        // 设置多个文件
                        if (!SysUtils.Arrays.isEmpty(fileMaps)) {
                            for (Map.Entry<String, File> entry : fileMaps.entrySet()) {
                                File fe = entry.getValue();
                                if (FileHelper.exitFile(fe))
                                    multBuilder.addFormDataPart(entry.getKey(), fe.getName(),
                                            createFileProgressRequestBody(type, fe, callBack));
                            }
                        }
                        // 设置文件字节流
                        if(!SysUtils.Arrays.isEmpty(buffer)) {
                            // addPart adds the bytes with no part headers, so this part carries no
                            // form-field name.
                            multBuilder.addPart(createByteArrayAndProgressRequestBody(type, buffer, callBack));
                        }
                    }
                    try {
                        // OkHttp throws when no part was added; the catch leaves body null, which
                        // the branch below turns into a bodiless DELETE or a GET.
                        body = multBuilder.build();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                if (body == null && action == DELETE) {
                    builder = builder.delete();
                } else if (body == null) {
                    builder = builder.get();
                } else {
                    // Codes other than the four body methods fall back to GET and drop the body.
                    switch (action) {
                        case POST:
                            builder = builder.post(body);
                            break;
                        case PUT:
                            builder = builder.put(body);
                            break;
                        case DELETE:
                            builder = builder.delete(body);
                            break;
                        case PATCH:
                            builder = builder.patch(body);
                            break;
                        default:
                            builder = builder.get();
                            break;
                    }
                }
		}
		return builder.build();
	}

	public ICallBack<T> callBack() {
		// Returns the callback given at creation, the same one that receives upload progress.
		return this.callBack;
	}

	private static String encodeUrlValue(String value) {
		// A null value becomes the text "null".
		String text = String.valueOf(value);
		try {
			// URLEncoder writes spaces as "+", which is changed to "%20", so "a b" becomes
			// "a%20b"; a literal plus is already encoded as "%2B" and is not affected.
			return URLEncoder.encode(text, "UTF-8").replace("+", "%20");
		} catch (UnsupportedEncodingException e) {
			// UTF-8 is always supported by Java, so the raw text is only a fallback.
			return text;
		}
	}
}
