/*
 * Wraps the Apache HttpClient for three jobs: plain GET requests, form POSTs, and file downloads.
 * Each public method builds a fresh client with createHttpClient, sends exactly one request, and
 * in its finally block clears the client's interceptors and aborts the request. On failure,
 * httpGet returns null, postForm returns "" or a -1 result string, and downloadFile returns the -1
 * result string. A download streams the body into fileName + ".temp", renames it when the stream
 * ends, and reports progress through ProgressListener.
 */
package cn.org.lorlario.lorlario.utils;

import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class HttpUtils {

	/**
	 * Builds a new client on every call, set to HTTP/1.1 with 30-second connect and read timeouts
	 * and with http on port 80 and https on port 443. Nothing is cached, so each request gets its
	 * own connection manager.
	 */
	private static DefaultHttpClient createHttpClient() {
		HttpParams params = new BasicHttpParams();
		// 设置一些基本参数
		HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
		HttpProtocolParams.setContentCharset(params, HTTP.ISO_8859_1);
		
		// With Expect: 100-continue off, POST bodies go out at once instead of waiting for the
		// server's interim reply.
		HttpProtocolParams.setUseExpectContinue(params, false);
		// 超时设置
		HttpConnectionParams.setConnectionTimeout(params, 30000);
		HttpConnectionParams.setSoTimeout(params, 30000);

		// 设置我们的HttpClient支持HTTP和HTTPS两种模式
		SchemeRegistry schReg = new SchemeRegistry();
		schReg.register(new Scheme("http", PlainSocketFactory
				.getSocketFactory(), 80));
		schReg.register(new Scheme("https", SSLSocketFactory
				.getSocketFactory(), 443));
		// 使用线程安全的连接管理来创建HttpClient
		ClientConnectionManager conMgr = new ThreadSafeClientConnManager(
				params, schReg);
		DefaultHttpClient httpClient = new DefaultHttpClient(conMgr, params);

		return httpClient;
	}

	/**
	 * Returns the body as a string only when the status is 200. An empty uri returns null without
	 * sending anything, and any other status or exception also yields null, because entityStr
	 * stays null.
	 */
	public static String httpGet(String uri) {
		String entityStr = null;
		HttpGet httpGet = null;
		if (TextUtils.isEmpty(uri)) {
			return null;
		}

		DefaultHttpClient httpClient = null;
		try {
			httpClient = createHttpClient();
			httpGet = new HttpGet(uri);
			HttpResponse httpResp = httpClient.execute(httpGet);
			if (httpResp.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				HttpEntity entity = httpResp.getEntity();
				entityStr = EntityUtils.toString(entity);

				return entityStr;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// This cleanup also runs after the early return, once the body has already been read
			// into a string.
			if (httpClient != null) {
				httpClient.clearRequestInterceptors();
				httpClient.clearResponseInterceptors();
			}

			if (httpGet != null) {
				httpGet.abort();
			}
		}
		return entityStr;
	}

	/**
	 * Sends json as the single form field "json" through postForm. An empty json returns the -1
	 * result string without any network call.
	 */
	public static String postJson(String uri, String json) {
		if (TextUtils.isEmpty(json)) {
			return "{\"result\":\"-1\"}";
		}
		HashMap<String, String> pairs = new HashMap<String, String>();
		pairs.put("json", json);

		return postForm(uri, pairs);
	}

	/**
	 * URL-encodes every map entry as a UTF-8 form field and returns the body on 200. A null or
	 * empty map gives the -1 result string, while a non-200 status or an exception returns "", so
	 * callers see two different failure values.
	 */
	public static String postForm(String uri, Map<String, String> pairs) {
		if (pairs == null || pairs.size() <= 0) {
			return "{\"result\":\"-1\"}";
		}
		String entityStr = "";
		HttpPost httpPost = null;
		DefaultHttpClient httpClient = null;
		try {
			httpClient = createHttpClient();
			httpPost = new HttpPost(uri);
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			for (Entry<String, String> entry : pairs.entrySet()) {
				params.add(new BasicNameValuePair(entry.getKey(), entry
						.getValue()));
			}
			UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params,
					HTTP.UTF_8);
			httpPost.setEntity(entity);

			HttpResponse response = httpClient.execute(httpPost);
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				entityStr = EntityUtils.toString(response.getEntity());
			}
		} catch (Exception e) {
			e.printStackTrace();
		} catch (OutOfMemoryError err) {
			err.printStackTrace();
		} finally {
			if (httpClient != null) {
				httpClient.clearRequestInterceptors();
				httpClient.clearResponseInterceptors();
			}

			if (httpPost != null) {
				httpPost.abort();
			}
		}

		return entityStr;
	}

	public static String downloadFile(String uri, String filePath,
			String fileName, final ProgressListener listener) {
		if (!uri.startsWith("http://") && !uri.startsWith("https://")) {
			uri = "http://" + uri;
		}
		GZJJLog.log(GZJJLog.LOGINFO.D, "zj", "url--->: " + uri + "  name: "
				+ fileName);
		DefaultHttpClient httpClient = null;
		HttpGet httpGet = null;
		long total = 0L;
		long current = 0L;
		FileOutputStream outputStream = null;
		File file = null;
		File tempFile = null;
		InputStream inputStream = null;
		try {
			httpClient = createHttpClient();
			httpGet = new HttpGet(uri);
			HttpResponse httpResp = httpClient.execute(httpGet);
			if (httpResp.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				File path = new File(filePath);
				if (!path.exists()) {
					path.mkdirs();
				}

				// When Content-Length is unknown (-1) or 0, the total comes from the listener
				// instead.
				total = httpResp.getEntity().getContentLength();
				if (total <= 0 && listener != null) {
					total = listener.getTotalLength();
				}
				inputStream = httpResp.getEntity().getContent();
				// The data goes into fileName + ".temp", so a partial download never appears under
				// the final name.
				file = new File(filePath + fileName + ".temp");
				file.createNewFile();

				outputStream = new FileOutputStream(file);
				byte[] buff = new byte[1024];
				while (true) {
					int len = inputStream.read(buff);
					if (len == -1) {
						// 等文件下载完全的时候再修改文件名
						if (file.length() > 0) {
							tempFile = new File(filePath, fileName);
							file.renameTo(tempFile);
							deleteRecursively(file);
						}
						outputStream.flush();
						outputStream.close();
						break;
					}
					outputStream.write(buff, 0, len);
					current += len;

					if (listener != null) {
						try {
							// Whenever a listener is attached, the loop slows by about 1 ms per
							// 1024-byte chunk before each callback.
							Thread.sleep(1);
						} catch (Exception e) {
							e.printStackTrace();
						}

						listener.onProgress(total, current);
						// The percent is truncated, so current 512 of total 2048 reports 25.
						listener.onPercent((int) ((float) current / total * 100.0F));
					}
				}

				// Once the stream ends, the listener always gets total/total and 100, whatever
				// percentages came before.
				if (listener != null) {
					listener.onProgress(total, total);
					listener.onPercent(100);
				}
				return "{\"result\":\"0\"}";
			} else {
				return "{\"result\":\"-1\"}";
			}
		} catch (Exception e) {
			// 下载失败时关闭输出流并删除临时文件
			if (outputStream != null) {
				try {
					outputStream.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
			// Only the .temp file is removed on failure; a file already renamed to fileName is
			// left alone.
			if (file != null) {
				if (file.exists() && file.isFile()) {
					file.delete();
				}
			}
			return "{\"result\":\"-1\"}";
		} finally {
			if (httpClient != null) {
				httpClient.clearRequestInterceptors();
				httpClient.clearResponseInterceptors();
			}

			// The request is aborted on success too, which releases its connection.
			if (httpGet != null) {
				httpGet.abort();
			}
		}
	}

	/**
	 * Renames the path to its absolute path plus the current millisecond time. If the renamed path
	 * is a directory, its files are deleted, subdirectories are handled recursively, and then the
	 * directory itself is removed; for anything else, only the rename is attempted.
	 */
	private static void deleteRecursively(File file) {
		File to = new File(file.getAbsolutePath() + System.currentTimeMillis());
		file.renameTo(to);
		if (to.isDirectory()) {
			String[] children = to.list();
			for (int i = 0; i < children.length; i++) {
				File temp = new File(to, children[i]);
				if (temp.isDirectory()) {
					deleteRecursively(temp);
				} else {
					temp.delete();
				}
			}
			to.delete();
		}
	}
	
	/**
	 * Callbacks used by downloadFile. getTotalLength is asked only when the server reports no
	 * positive content length.
	 */
	public interface ProgressListener {
		/**
		 * 根据文件的大小来回报进度
		 * 
		 * @param total
		 *            文件总大小
		 * @param current
		 *            已下载的大小
		 */
		public void onProgress(double total, double current);

		/**
		 * 回报进度百分比
		 * 
		 * @param percent
		 *            下载进度
		 */
		public void onPercent(int percent);
		
		long getTotalLength();
	}
}
