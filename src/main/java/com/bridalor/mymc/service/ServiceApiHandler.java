/*
 * Builds service URLs from a fixed base, hands each request to a new ServiceApiHTTPConnection and
 * relays that connection's Messages to one ServiceApiHandlerListener. Each Invoke method appends
 * an action, an optional id and URL-encoded parameters to baseWebServiceUrl. It then wraps this
 * object in a Handler and starts a GET, POST, PUT or DELETE carrying the stored token. Replies
 * arrive through handleMessage on the thread that called Invoke, which must have a Looper.
 */
package com.bridalor.mymc.service;

import android.os.Handler;
import android.os.Message;

import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.HttpContext;

public class ServiceApiHandler implements Handler.Callback {

	ServiceApiHandlerListener svcListener;
	DefaultHttpClient httpClient;
	HttpContext localContext;
	HttpResponse response = null;
	HttpPost httpPost = null;
	HttpGet httpGet = null;

	String baseWebServiceUrl;
	String _token;

	/**
	 * Drops one trailing slash, so "api/" becomes "api" and actions can be joined with "/".
	 * serviceUrl must be non-null and non-empty, since substring(-1) would throw.
	 */
	public ServiceApiHandler(String serviceUrl, String token, ServiceApiHandlerListener h)
	{
		svcListener = h;
		this._token = token;
		
		//remove the trailing / from the service base url, if it exists
		if ("/".equals(serviceUrl.substring(serviceUrl.length() - 1))){
			baseWebServiceUrl = serviceUrl.substring(0, serviceUrl .length()-1);
		} else {
			baseWebServiceUrl = serviceUrl;
		}
	}
	
	/**
	 * Action "Tasks" with pairs a=1 and b="x y" gives base + "/Tasks?a=1&b=x+y"; with null parms
	 * only "/Tasks" is added.
	 */
	public void InvokeService(String action, List<NameValuePair> parms) {
		String serviceURL;
		
		httpClient = new DefaultHttpClient();
		
		serviceURL = baseWebServiceUrl;
		if (parms != null )
			serviceURL += String.format("/%s?%s", action, URLEncodedUtils.format(parms, "UTF-8"));
		else
			serviceURL += String.format("/%s", action);

		// Handler(this) binds to the calling thread's Looper, so handleMessage runs on that
		// thread.
		Handler h = new Handler(this);

		ServiceApiHTTPConnection conn = new ServiceApiHTTPConnection(h, _token, action);
		conn.get(serviceURL);
	}

	/**
	 * identifier only labels the reply context; the URL is the base plus an optional query.
	 */
	public void InvokeServiceWithOutAction(String identifier, List<NameValuePair> parms) {
		String serviceURL;
		
		httpClient = new DefaultHttpClient();
		
		serviceURL = baseWebServiceUrl;
		if (parms != null )
			serviceURL += String.format("?%s", URLEncodedUtils.format(parms, "UTF-8"));

		Handler h = new Handler(this);

		ServiceApiHTTPConnection conn = new ServiceApiHTTPConnection(h, _token, identifier);
		conn.get(serviceURL);
	}

	/**
	 * Builds the same URL as the GET form above but sends a POST with data as the body.
	 */
	public void InvokeService(String action, List<NameValuePair> parms, String data) {
		String serviceURL;
		
		httpClient = new DefaultHttpClient();
		
		serviceURL = baseWebServiceUrl;
		if (parms != null )
			serviceURL += String.format("/%s?%s", action, URLEncodedUtils.format(parms, "UTF-8"));
		else
			serviceURL += String.format("/%s", action);

		Handler h = new Handler(this);
		ServiceApiHTTPConnection conn = new ServiceApiHTTPConnection(h,_token, action);
		conn.post(serviceURL, data);
	}
	
	/**
	 * Takes no query parameters, so the URL is always base + "/" + action.
	 */
	public void InvokeServicePost(String action, String data) {

		String serviceURL;
		httpClient = new DefaultHttpClient();
		serviceURL = baseWebServiceUrl;
		serviceURL += String.format("/%s", action);
		
		Handler h = new Handler(this);
		ServiceApiHTTPConnection conn = new ServiceApiHTTPConnection(h,_token, action);
		
		conn.post(serviceURL, data);
	}
	
	/**
	 * The connection PUTs the file at dataFileUri and deletes it once execute returns.
	 */
	public void InvokeServicePutWithDataFileUri(String action, List<NameValuePair> parms, String dataFileUri) {

		String serviceURL;
		httpClient = new DefaultHttpClient();
		serviceURL = baseWebServiceUrl;
		if (parms != null )
			serviceURL += String.format("/%s?%s", action, URLEncodedUtils.format(parms, "UTF-8"));
		else
			serviceURL += String.format("/%s", action);
		
		Handler h = new Handler(this);

		
		ServiceApiHTTPConnection conn = new ServiceApiHTTPConnection(h,_token, action);
		conn.put(serviceURL, dataFileUri, true);
	}
	

	public void InvokeServicePut(String action, List<NameValuePair> parms, String data) {

		String serviceURL;
		httpClient = new DefaultHttpClient();
		serviceURL = baseWebServiceUrl;
		if (parms != null )
			serviceURL += String.format("/%s?%s", action, URLEncodedUtils.format(parms, "UTF-8"));
		else
			serviceURL += String.format("/%s", action);
		
		Handler h = new Handler(this);

		
		ServiceApiHTTPConnection conn = new ServiceApiHTTPConnection(h,_token, action);
		conn.put(serviceURL, data, false);
	}	

	public void InvokeGetWebApiService(String action, String id) {
		InvokeGetWebApiService(action, id, null);
	}
	/**
	 * A query in action is cut off for the URL, but the full action still labels the reply. id is
	 * appended with no separator, so action "Tasks/" with id "7" gives "/Tasks/7", and parms
	 * follow after "?".
	 */
	public void InvokeGetWebApiService(String action, String id, List<NameValuePair> parms) {
		
		String serviceURL;
		httpClient = new DefaultHttpClient();
		
		serviceURL = baseWebServiceUrl;
		String requestMethod = action;
		
		if (action.contains("?")){
			String[] splitAction = action.split("\\?");
			requestMethod = splitAction[0];
		}
		
		if (id != null )
			serviceURL += String.format("/%s%s", requestMethod, id);
		else
			serviceURL += String.format("/%s", requestMethod);

		if (parms != null )
			serviceURL += String.format("?%s", URLEncodedUtils.format(parms, "UTF-8"));
		
		Handler h = new Handler(this);
		
		ServiceApiHTTPConnection conn = new ServiceApiHTTPConnection(h,_token, action);
		conn.get(serviceURL);
	}

	/**
	 * id is appended directly to action, as in InvokeGetWebApiService.
	 */
	public void InvokeDeleteWebApiService(String action, String id) {
		
		String serviceURL;
		httpClient = new DefaultHttpClient();
		
		serviceURL = baseWebServiceUrl;
		if (id != null )
			serviceURL += String.format("/%s%s", action, id);
		else
			serviceURL += String.format("/%s", action);

		
		Handler h = new Handler(this);
		
		ServiceApiHTTPConnection conn = new ServiceApiHTTPConnection(h,_token, action);
		conn.delete(serviceURL);
	}	
	/**
	 * DID_ERROR and DID_RESPOND both reach serviceDidRespond. A what outside the four codes is
	 * ignored, and returning true marks each message as handled.
	 */
	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
			case ServiceApiHTTPConnection.DID_START:
				svcListener.serviceStarted((ServiceApiMessageContext) msg.obj);
				break;
			case ServiceApiHTTPConnection.DID_ERROR:
				svcListener.serviceDidRespond((ServiceApiMessageContext) msg.obj);
				break;
			case ServiceApiHTTPConnection.DID_SUCCEED:
				svcListener.serviceDidReturnData((ServiceApiMessageContext) msg.obj);
				break;
			case ServiceApiHTTPConnection.DID_RESPOND:
				svcListener.serviceDidRespond((ServiceApiMessageContext) msg.obj);
				break;
		}
		return true;
	}
}
