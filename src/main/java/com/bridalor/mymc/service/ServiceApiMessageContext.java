package com.bridalor.mymc.service;

/**
 * One instance serves every message of a request. The connection updates it and sends it again at
 * each stage, so a kept reference sees later changes.
 */
public class ServiceApiMessageContext{
	private String Action;
	private int StatusCode;
	private String statusDescriptionString;
	private Object objRequestData;  //this will usually be the json string that was posted to the service
	private Object objResponseData;  //this will usually be the raw json string returned from the service
	
	/**
	 * The connection creates this with StatusCode -1. It stays -1 before any reply, becomes 0 when
	 * the request failed before a status line, and otherwise holds the HTTP status.
	 */
	public ServiceApiMessageContext(int StatusCode, String Action)
	{
		this.StatusCode = StatusCode;
		this.Action = Action;
	}
	
	public ServiceApiMessageContext(int StatusCode, String Action, Object requestData)
	{
		this.StatusCode = StatusCode;
		this.Action = Action;
		this.objRequestData = requestData;
	}
	
	public String getAction()
	{
		return Action;
	}
	
	public int getStatusCode()
	{
		return StatusCode;
	}
	
	/**
	 * @param statusCode  The numerical status code of the http request
	 */
	public void setStatusCode(int statusCode){
		StatusCode = statusCode;
	}
	
	public String getStatusDescriptionString(){
		return statusDescriptionString;
	}
	
	public void setStatusDescriptionString(String statusDescriptionString){
		this.statusDescriptionString = statusDescriptionString;
	}
	
	/**
	 * @return the raw json sent to the webservice
     */
	public Object getRequestObjData(){
		return this.objRequestData;
	}
	
	/**
	 *
	 * @param objRequestData  The raw json sent to the webservice
     */
	public void setRequestObjData(Object objRequestData){
		this.objRequestData = objRequestData ;
	}
	
	/**
	 *
	 * @return the raw json data returned by the webservice
     */
	public Object getResponseObjData(){
		return this.objResponseData;
	}
	
	/**
	 *
	 * @param objResponseData The raw json data returned by the webservice
     */
	public void setResponseObjData(Object objResponseData){
		this.objResponseData = objResponseData;
	}
}
