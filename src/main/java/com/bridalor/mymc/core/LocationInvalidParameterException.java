package com.bridalor.mymc.core;

/**
 * Thrown if a required LocationQuerierParameter entry is missing, 
 * or if a parameter is otherwise invalid
 * 
 */
public class LocationInvalidParameterException extends RuntimeException {
	/**
	 * Unchecked, so requestLocation callers, including LocationQuery.onReceive, are not forced to
	 * catch it.
	 */
	private static final long serialVersionUID = 1L;
	
	public LocationInvalidParameterException (String parameters) {
		super(parameters);
	}
	
	public LocationInvalidParameterException (String message, Throwable cause) {
		super(message, cause);
	}
}
