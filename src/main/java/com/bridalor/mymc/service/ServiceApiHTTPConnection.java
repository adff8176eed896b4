/*
 * Runs one HTTP request per instance and reports its stages to an Android Handler as Messages.
 * get, post, put, delete and bitmap store the method, URL and body and queue this Runnable with
 * TaskManager. run() then sends DID_START and executes the request. It sends DID_RESPOND with the
 * status and, on 200, DID_SUCCEED with the body text, or DID_ERROR if anything throws. One
 * ServiceApiMessageContext carries action, request, status and response through the messages.
 */
package com.bridalor.mymc.service;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;

import com.bridalor.mymc.core.TaskManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.FileEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;

public class ServiceApiHTTPConnection implements Runnable {
	
	/**
	 * run() tests method < 4 to select every kind except BITMAP.
	 */
	private static final int POST = 1;
	private static final int GET = 0;
	private static final int PUT = 2;
	private static final int DELETE = 3;
	private static final int BITMAP = 4;
	
	public final static int	DID_START	= 0;
	public final static int	DID_ERROR	= 1;
	public final static int	DID_SUCCEED = 2;
	public final static int	DID_RESPOND = 3;
	
	private String data;
	private String dataFileUri;
	private String _token = null;  //The token used to validate the web request

	/**
	 * The same instance is the obj of every message except the bitmap result, so a receiver
	 * reading it later sees any status and response set after that message was sent.
	 */
	ServiceApiMessageContext cxt;
	
	private String url;
	private Handler handler;
	private HttpClient httpClient;
	private int statusCode;
	private int method;

	public ServiceApiHTTPConnection(Handler _handler) {
		this(_handler, null, null);
	}

	/**
	 * Creates cxt, which run() dereferences; the other constructors come here.
	 */
	public ServiceApiHTTPConnection(Handler _handler, String token, String Action) {
		handler = _handler;
		_token = token;
		cxt = new ServiceApiMessageContext(-1, Action );
	}

	/**
	 * new Handler() binds to the calling thread's Looper, so this constructor must be called on a
	 * thread that has one.
	 */
	public ServiceApiHTTPConnection(){
		this(new Handler());
	}

	/**
	 * Only queues the task; nothing is sent until run(), which ends by calling
	 * TaskManager.didComplete.
	 */
	public void create(int method, String url, String data) {
		this.method = method;
		this.url = url;
		this.data = data;
		TaskManager.getInstance().push(this);
	}

	/**
	 * data is not set here, so on a fresh instance run()'s PUT branch takes the file path.
	 */
	public void createWithDataFile(int method, String url, String dataFileUri) {
		this.method = method;
		this.url = url;
		this.dataFileUri = dataFileUri;
		TaskManager.getInstance().push(this);
	}
	
	public void get(String url) {
		create(GET, url, null);
	}
	
	public void post(String url, String data) {
		create(POST, url, data);
	}
	
	public void put(String url, String data, boolean isDataAFileUri) {
		if (isDataAFileUri) {
			createWithDataFile(PUT, url, data);
		}
		else{
			create(PUT, url, data);
		}
	}
	
	public void delete(String url) {
		create(DELETE, url, null);
	}
	
	public void bitmap(String url) {
		create(BITMAP, url, null);
	}
	
	public void run() {
		
		if (data != null){
			cxt.setRequestObjData(new String(data));
		}
		
		HttpResponse response = null;
		
		handler.sendMessage(Message.obtain(handler, DID_START, cxt));
	
		httpClient = new DefaultHttpClient();
		// Reset so DID_ERROR reports 0 when the failure comes before any status is read.
		statusCode = 0;
		// 1000*60 is 60,000 ms, so execute throws after 60 seconds without data on the socket.
		HttpConnectionParams.setSoTimeout(httpClient.getParams(), 1000*60);
		try {
			switch (method) {
			case GET:
				HttpGet httpGet = new HttpGet(url);
				httpGet.addHeader("Content-Type", "application/json");
				
				if (_token != null){
					httpGet.addHeader("token", _token);
				}

				response = httpClient.execute(httpGet);
				break;
			case POST:
				HttpPost httpPost = new HttpPost(url);
				if (data != null)
					httpPost.setEntity(new ByteArrayEntity(data.getBytes("UTF8")));

				httpPost.addHeader("Content-Type", "application/json");
				httpPost.addHeader("Accept", "application/json");
				
				if (_token != null){
					httpPost.addHeader("token", _token);
				}
				response = httpClient.execute(httpPost);
				break;
			case PUT:
				HttpPut httpPut = new HttpPut(url);
				httpPut.addHeader("Content-Type", "application/json");
				httpPut.addHeader("Accept", "application/json");
				
				if (_token != null){
					httpPut.addHeader("token", _token);
				}
				// A string body wins over a file. With neither, response stays null and reading
				// its status below throws into DID_ERROR.
				if (data != null){
					httpPut.setEntity(new ByteArrayEntity(data.getBytes("UTF8")));

					response = httpClient.execute(httpPut);
				} else if (dataFileUri != null){
					File file = new File(dataFileUri);
					FileEntity fileentity = new FileEntity( file, "UTF-8");
					httpPut.setEntity(fileentity);
					// If execute throws, control reaches catch before the delete, so the file is
					// kept.
					response = httpClient.execute(httpPut);
					// the uploaded data file is removed once sent
					 file.delete();
				}
				
			
				break;
				
			case DELETE:
				HttpDelete httpdlt = new HttpDelete(url);
				
				if (_token != null){
					httpdlt.addHeader("token", _token);
				}
				response = httpClient.execute(httpdlt);
				break;
				
			// Adds no headers and delivers the bitmap before the status check, so for this kind
			// DID_SUCCEED comes before DID_RESPOND whatever the status.
			case BITMAP:
				HttpGet httpbGet = new HttpGet(url);
		
				response = httpClient.execute(httpbGet);
				
				processBitmapEntity(response.getEntity());
				break;
			}
			
			statusCode = response.getStatusLine().getStatusCode();
			cxt.setStatusCode(statusCode);
			handler.sendMessage(Message.obtain(handler, DID_RESPOND, cxt));			
			
			// Other statuses, 201 and 204 included, stop after DID_RESPOND and leave the body
			// unread. A bitmap was already delivered by processBitmapEntity.
			if(statusCode == HttpStatus.SC_OK) {
				// Excludes BITMAP, whose body processBitmapEntity has already consumed.
				if (method < 4){
					processEntity(response.getEntity());
				}
			}
			
		} catch (Exception e) {
			// Network, timeout and body-read failures all land here; statusCode is 0 unless the
			// failure came after the status was read.
			cxt.setStatusDescriptionString(e.getMessage());
			cxt.setStatusCode(statusCode);
			handler.sendMessage(Message.obtain(handler, DID_ERROR, cxt));
		}
		
		httpClient.getConnectionManager().shutdown();
		TaskManager.getInstance().didComplete(this);
	}
	
	/**
	 * Joins lines with their breaks dropped, so a body of the two lines "{" and "}" becomes "{}".
	 * Decoding uses the platform default charset.
	 */
	private void processEntity(HttpEntity entity)
			throws IllegalStateException, IOException {
	
		BufferedReader br = new BufferedReader(new InputStreamReader(entity.getContent()));
		String data = "";
		String line;
		try {
			while((line = br.readLine()) != null) { data += line; }
		} finally {
			br.close();
		}
	
		cxt.setResponseObjData(data);
		
		Message message = Message.obtain(handler, DID_SUCCEED, cxt);
		handler.sendMessage(message);
	}
	
	/**
	 * Buffers the whole entity first. decodeStream yields null for undecodable data, and that
	 * Bitmap, not cxt, becomes the message obj.
	 */
	private void processBitmapEntity(HttpEntity entity) throws IOException {
		BufferedHttpEntity  bufHttpEntity = new BufferedHttpEntity(entity);
		Bitmap bm = BitmapFactory.decodeStream(bufHttpEntity.getContent());
		
		handler.sendMessage(Message.obtain(handler, DID_SUCCEED, bm));
	}	

}
