/*
 * An HTTP request interceptor that logs a description of each URI request. It logs only when the
 * factory's DebugLogger exists and Log.isLoggable allows that logger's tag and level.
 */
package com.lornerex.gamestrategy.update;

import org.apache.http.HttpRequest;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.protocol.HttpContext;

class RequestLogInterceptor implements HttpRequestInterceptor {
	final HttpClientFactory client;

	RequestLogInterceptor(HttpClientFactory client) {
		this.client = client;
	}

	public void process(HttpRequest request, HttpContext context) {
		DebugLogger logger = client.logger;
		// describeRequest takes an HttpUriRequest, so other request types are skipped.
		if (logger != null && logger.isLoggable() && (request instanceof HttpUriRequest)) {
			logger.log(HttpClientFactory.describeRequest((HttpUriRequest) request, false));
		}
	}
}
