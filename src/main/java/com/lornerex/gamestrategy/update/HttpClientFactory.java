/*
 * Wraps one Apache DefaultHttpClient, built from parameters that may set a user agent. The logging
 * interceptor is added in the constructor, so every request passed to execute goes through it.
 * Callers get an instance from newInstance and finish with close, which shuts down the connection
 * manager. The static describeRequest turns a request into text for that log.
 */
package com.lornerex.gamestrategy.update;

import android.content.Context;

import java.io.IOException;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

// 下载用的http客户端，每个请求经过RequestLogInterceptor
class HttpClientFactory {

	// 为空时不记录请求
	DebugLogger logger;

	private final DefaultHttpClient client;

	private HttpClientFactory(HttpParams params) {
		client = new DefaultHttpClient(params);
		client.addRequestInterceptor(new RequestLogInterceptor(this));
	}

	static HttpClientFactory newInstance(String userAgent, Context context) {
		HttpParams params = new BasicHttpParams();
		// A null user agent leaves the library's default user agent in place.
		if (userAgent != null) {
			HttpProtocolParams.setUserAgent(params, userAgent);
		}
		return new HttpClientFactory(params);
	}

	HttpParams getParams() {
		return client.getParams();
	}

	HttpResponse execute(HttpUriRequest request) throws IOException {
		return client.execute(request);
	}

	void close() {
		client.getConnectionManager().shutdown();
	}

	// 请求的方法、地址和头；logAuthToken为false时不写出Authorization和Cookie
	static String describeRequest(HttpUriRequest request, boolean logAuthToken) {
		StringBuilder builder = new StringBuilder(request.getMethod()).append(' ').append(request.getURI());
		for (Header header : request.getAllHeaders()) {
			if (logAuthToken || !(header.getName().equals("Authorization") || header.getName().equals("Cookie"))) {
				builder.append("\n").append(header.getName()).append(": ").append(header.getValue());
			}
		}
		return builder.toString();
	}
}
