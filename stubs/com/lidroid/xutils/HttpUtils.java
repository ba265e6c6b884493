/*
 * Stand-in for the xUtils HTTP client, which no registry serves: a small working replacement
 * with only the members this app calls. send() makes a real form POST on a background thread and
 * reports onStart, then onSuccess or onFailure, on the main thread.
 */
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;

public class HttpUtils {
	private static final int TIMEOUT = 15000;

	/**
	 * Unlike xUtils, whose send returns an HttpHandler that can cancel the request, this version
	 * returns nothing, so a request cannot be stopped once it has started.
	 */
	public void send(final HttpRequest.HttpMethod method, final String url, final RequestParams params,
			final RequestCallBack<String> callBack) {
		final Handler main = new Handler(Looper.getMainLooper());
		main.post(new Runnable() {
			@Override
			public void run() {
				callBack.onStart();
			}
		});
		new Thread("HttpUtils") {
			@Override
			public void run() {
				Runnable result;
				try {
					final ResponseInfo<String> info = execute(method, url, params);
					result = new Runnable() {
						@Override
						public void run() {
							callBack.onSuccess(info);
						}
					};
				} catch (final HttpException e) {
					result = new Runnable() {
						@Override
						public void run() {
							callBack.onFailure(e, e.getMessage());
						}
					};
				}
				main.post(result);
			}
		}.start();
	}

	private ResponseInfo<String> execute(HttpRequest.HttpMethod method, String url, RequestParams params)
			throws HttpException {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			conn.setRequestMethod(method.name());
			for (Map.Entry<String, String> header : params.getHeaders().entrySet()) {
				conn.setRequestProperty(header.getKey(), header.getValue());
			}
			StringBuilder body = new StringBuilder();
			for (String[] pair : params.getBodyParams()) {
				body.append(body.length() == 0 ? "" : "&").append(URLEncoder.encode(pair[0], "UTF-8")).append('=')
						.append(URLEncoder.encode(pair[1] == null ? "" : pair[1], "UTF-8"));
			}
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			try (OutputStream out = conn.getOutputStream()) {
				out.write(body.toString().getBytes("UTF-8"));
			}
			int code = conn.getResponseCode();
			if (code >= 300) {
				conn.disconnect();
				throw new HttpException(code, conn.getResponseMessage());
			}
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			try (InputStream in = conn.getInputStream()) {
				byte[] b = new byte[8192];
				for (int n; (n = in.read(b)) > 0;) {
					buf.write(b, 0, n);
				}
			}
			Map<String, List<String>> headers = conn.getHeaderFields();
			return new ResponseInfo<String>(buf.toString("UTF-8"), headers);
		} catch (HttpException e) {
			throw e;
		} catch (Exception e) {
			throw new HttpException(0, String.valueOf(e));
		}
	}
}
