/*
 * Lazily creates one shared instance. It routes cache reads, writes, existence checks and removals
 * to a file-backed cacher, but only when the cache type equals the "File" constant. Any other type
 * reads as null or false, and writes or clears nothing.
 */
package com.bridalor.mymc.core;

import android.content.Context;

public class CacheManager {
	
	public final static String CACHE_FILE_TYPE = "File";
	
	private static CacheManager _instance;
	protected CacheManager () { }
	
	private FileCacher _fileCacher;
	
	/**
	 * Not synchronized. The context given on the first call builds the cacher, and contexts passed
	 * on later calls are ignored.
	 */
	public static CacheManager GetInstance(Context cxt) {
		if (_instance == null) {
			_instance = new CacheManager(cxt);
		}
		return _instance;
	}
	
	private CacheManager(Context cxt) {
		_fileCacher = new FileCacher(cxt);
	}
	
	public String GetCacheData(String cacheKey, String cacheType)
	{
		String retval = null; 
		// cacheType must be non-null, since equals is called on it.
		if ( cacheType.equals(CACHE_FILE_TYPE) ) {
			retval = _fileCacher.GetCachedItem(cacheKey);
		}
		
		return retval;
	}
	
	
	public void SetCacheData(String cacheKey, String cacheType, String cacheData) {
		if ( cacheType.equals(CACHE_FILE_TYPE) ) {
			_fileCacher.SetCachedItem(cacheKey, cacheData);
		}
	}
	
	public boolean DoesCacheExists(String cacheKey, String cacheType) {
		boolean retval = false;
		if ( cacheType.equals(CACHE_FILE_TYPE) ) {
			retval = _fileCacher.IsObjectCached(cacheKey);
		}
		
		return retval;
	}
	
	
	/**
	 * Skips the type check, so it always consults the file cacher.
	 */
	public boolean DoesFileCacheExists(String cacheKey) {
		return _fileCacher.IsObjectCached(cacheKey);
	}
	
	public void ClearCacheData(String cacheKey, String cacheType) {
		if ( cacheType.equals(CACHE_FILE_TYPE) ) {
			_fileCacher.RemoveCachedItem(cacheKey);
		}
	}
	

}
