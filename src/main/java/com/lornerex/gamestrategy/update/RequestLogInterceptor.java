package com.lornerex.gamestrategy.update;

import org.apache.http.HttpRequest;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.protocol.HttpContext;

class RequestLogInterceptor implements HttpRequestInterceptor {
	final HttpClientFactory client;

	RequestLogInterceptor(HttpClientFactory httpclientfactory) {
		client = httpclientfactory;
	}

	public void process(HttpRequest httprequest, HttpContext httpcontext) {
		DebugLogger debuglogger;
		debuglogger = client.logger;
		if (debuglogger != null && debuglogger.isLoggable() && (httprequest instanceof HttpUriRequest)) {
			debuglogger.log(HttpClientFactory.describeRequest((HttpUriRequest) httprequest, false));
		}
	}
}
