/*
 * Performs one-shot HTTP GET and POST calls with the Apache HttpClient and returns the response
 * body as a stream. Each call builds a new DefaultHttpClient with fixed connect and socket
 * timeouts. A response that is missing, is not 200, or has no entity is turned into an
 * HttpException. Protocol and I/O errors are mapped to HttpException codes as well.
 */
package com.game.count.platform.http;

import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

public class SimpleHttpRequest {

	/**
	 * Values are in milliseconds: 50 seconds to connect and 200 seconds of socket inactivity.
	 */
	private final static int SET_CONNECTION_TIMEOUT = 50000;
	private final static int SET_SOCKET_TIMEOUT = 200000;

	/**
	 * Any status other than 200, or a response without content, is thrown as an HttpException. The
	 * returned stream belongs to the caller, who must close it.
	 */
	public static InputStream get(String url) throws HttpException {
		BasicHttpParams httpParameters = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParameters,
				SET_CONNECTION_TIMEOUT);
		HttpConnectionParams.setSoTimeout(httpParameters, SET_SOCKET_TIMEOUT);
		HttpClient client = new DefaultHttpClient(httpParameters);

		HttpGet httpGet = new HttpGet(url);
		InputStream mInputStream = null;
		try {
			HttpResponse response = client.execute(httpGet);
			// A null response and a non-200 status share the RESPONSE_NULL code, so callers cannot
			// tell them apart.
			if (response == null
					|| response.getStatusLine().getStatusCode() != 200) {
				throw new HttpException(
						HttpException.HTTP_REQUEST_EXCEPTION_RESPONSE_NULL);
			}
			HttpEntity entity = response.getEntity();
			if (entity == null) {
				throw new HttpException(
						HttpException.HTTP_REQUEST_EXCEPTION_RESPONSE_CONTENT_NULL);
			}
			mInputStream = entity.getContent();
		} catch (HttpException e) {
			// This is caught first and rethrown so the HttpExceptions thrown above escape
			// unchanged instead of reaching the catch-all below.
			throw e;
		} catch (ClientProtocolException e) {
			throw new HttpException(
					HttpException.HTTP_REQUEST_EXCEPTION_RESPONSE_NULL);
		} catch (IOException e) {
			throw new HttpException(
					HttpException.HTTP_REQUEST_EXCEPTION_IO_ERROR);
		} catch (Exception e) {
		}
		// If any other exception was caught, this returns null instead of a stream.
		return mInputStream;
	}

	/**
	 * Sends no body, only the form-urlencoded Content-Type header, so any data must already be in
	 * the URL. ClientProtocolException is a subclass of IOException, which is why it must be
	 * caught first to keep its own code. The returned stream must be closed by the caller, as with
	 * get.
	 */
	public static InputStream post(String url) throws HttpException {
		BasicHttpParams httpParameters = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParameters,
				SET_CONNECTION_TIMEOUT);
		HttpConnectionParams.setSoTimeout(httpParameters, SET_SOCKET_TIMEOUT);
		HttpClient client = new DefaultHttpClient(httpParameters);

		HttpPost httpPost = new HttpPost(url);
		httpPost.setHeader("Content-Type",
				"application/x-www-form-urlencoded");

		HttpResponse response = null;
		try {
			response = client.execute(httpPost);

			if (response == null
					|| response.getStatusLine().getStatusCode() != 200) {
				throw new HttpException(
						HttpException.HTTP_REQUEST_EXCEPTION_RESPONSE_NULL);
			}
			HttpEntity entity = response.getEntity();
			if (entity == null) {
				throw new HttpException(
						HttpException.HTTP_REQUEST_EXCEPTION_RESPONSE_CONTENT_NULL);
			}
			return entity.getContent();
		} catch (ClientProtocolException e) {
			throw new HttpException(
					HttpException.HTTP_REQUEST_EXCEPTION_RESPONSE_NULL);
		} catch (IOException e) {
			throw new HttpException(
					HttpException.HTTP_REQUEST_EXCEPTION_IO_ERROR);
		}
	}
}
