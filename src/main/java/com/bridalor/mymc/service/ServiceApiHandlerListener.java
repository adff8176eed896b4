/*
 * Callbacks ServiceApiHandler makes as a request starts, gets a response and returns data.
 */
package com.bridalor.mymc.service;

public interface ServiceApiHandlerListener {
	public abstract void serviceStarted(ServiceApiMessageContext cxt);
	public abstract void serviceDidRespond(ServiceApiMessageContext cxt);
	public abstract void serviceDidReturnData(ServiceApiMessageContext cxt);
}
