package com.bridalor.mymc;

import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

/**
 * Posts JSON on a thread of its own and reports to the handler: what 2 with the reply text in obj
 * for a 2xx status, what 1 with an Exception in obj for any other status or failure.
 */
public class HttpConnection implements Runnable {

	public static final int DID_ERROR = 1;
	public static final int DID_SUCCEED = 2;

	private static final int TIMEOUT_MILLISEC = 30000; // 30 seconds

	private final Handler handler;
	private final String token;
	private String url;
	private String data;

	/**
	 * cacheDir is accepted as callers pass it; a post keeps nothing on disk.
	 */
	public HttpConnection(Handler handler, String token, File cacheDir) {
		this.handler = handler;
		this.token = token;
	}

	public void post(String url, String data) {
		this.url = url;
		this.data = data;
		new Thread(this).start();
	}

	public void run() {
		HttpClient httpclient = null;
		try {
			HttpParams httpParams = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpParams, TIMEOUT_MILLISEC);
			HttpConnectionParams.setSoTimeout(httpParams, TIMEOUT_MILLISEC);
			httpclient = new DefaultHttpClient(httpParams);

			HttpPost httppost = new HttpPost(url);
			httppost.addHeader("Content-Type", "application/json");
			httppost.addHeader("Accept", "application/json");
			if (token != null) {
				httppost.addHeader("token", token);
			}
			httppost.setEntity(new StringEntity(data, "UTF-8"));

			HttpResponse response = httpclient.execute(httppost);
			int statusCode = response.getStatusLine().getStatusCode();
			HttpEntity entity = response.getEntity();
			String result = entity != null ? EntityUtils.toString(entity) : "";

			if (statusCode / 100 != 2) {
				throw new IOException(String.format("Request returned status code %d", statusCode));
			}
			handler.sendMessage(Message.obtain(handler, DID_SUCCEED, result));
		} catch (Exception e) {
			handler.sendMessage(Message.obtain(handler, DID_ERROR, e));
		} finally {
			if (httpclient != null) {
				httpclient.getConnectionManager().shutdown();
			}
		}
	}
}
