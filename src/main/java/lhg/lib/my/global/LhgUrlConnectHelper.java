/*
 * Performs a blocking HTTP GET and hands back the status code and body text in a map, so callers
 * never see an exception. getGetStringFromHttpConn first fills the map with failure defaults. It
 * then appends URL-encoded query parameters, opens the connection with fixed timeouts and caching
 * off, and reads either the normal or the error stream fully into memory. The body is decoded with
 * the chosen charset. Any failure is logged through GlobalFun, and the map keeps whatever was put
 * in it up to that point.
 */
package lhg.lib.my.global;

import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * http GET 访问的简单封装
 */
public class LhgUrlConnectHelper {
	/**
	 * Milliseconds allowed to set up the connection.
	 */
	private static final int CONNECT_TIMEOUT = 10000;
	/**
	 * Milliseconds allowed for each blocking read of the body, not for the whole download.
	 */
	private static final int READ_TIMEOUT = 20000;

	/**
	 * GET 请求，读取返回的文本
	 * @param url 地址
	 * @param params 追加到地址后的参数，null为没有
	 * @param charset 参数与返回文本的编码，null为UTF-8
	 * @return "code" 为http状态码（连接失败为-1），"res" 为返回的文本（失败为""）
	 */
	public Map<String, Object> getGetStringFromHttpConn(String url, Map<String, String> params, String charset) {
		Map<String, Object> map = new HashMap<String, Object>();
		// These defaults stay if anything throws; a failure after getResponseCode leaves the real
		// status in code with res still empty.
		map.put("code", -1);
		map.put("res", "");
		if (TextUtils.isEmpty(charset)) {
			charset = "UTF-8";
		}
		HttpURLConnection conn = null;
		try {
			StringBuilder sb = new StringBuilder(url);
			if (params != null) {
				for (Map.Entry<String, String> e : params.entrySet()) {
					// The first separator is '?' only when the URL has none yet, so a base of
					// "a?x=1" with y=2 becomes "a?x=1&y=2"; a null value is sent as "y=".
					sb.append(sb.indexOf("?") < 0 ? '?' : '&');
					sb.append(URLEncoder.encode(e.getKey(), charset)).append('=')
							.append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), charset));
				}
			}
			conn = (HttpURLConnection) new URL(sb.toString()).openConnection();
			conn.setRequestMethod("GET");
			conn.setConnectTimeout(CONNECT_TIMEOUT);
			conn.setReadTimeout(READ_TIMEOUT);
			conn.setUseCaches(false);
			int code = conn.getResponseCode();
			map.put("code", code);
			// Status 400 and above reads getErrorStream, which can be null when the server sent no
			// body, so res then stays empty.
			InputStream in = code < HttpURLConnection.HTTP_BAD_REQUEST ? conn.getInputStream() : conn.getErrorStream();
			if (in != null) {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buffer = new byte[4096];
				int len;
				while ((len = in.read(buffer)) != -1) {
					out.write(buffer, 0, len);
				}
				in.close();
				// The whole body is decoded at once with the same charset used for the parameters,
				// so a multi-byte character split across two 4096-byte reads stays whole.
				map.put("res", new String(out.toByteArray(), charset));
			}
		} catch (Exception e) {
			// An unsupported charset, a bad URL, a timeout or an I/O error ends here, and the map
			// is still returned.
			GlobalFun.showLog("getGetStringFromHttpConn " + e.toString());
		} finally {
			if (conn != null) {
				// Runs on success and on failure alike.
				conn.disconnect();
			}
		}
		return map;
	}
}
