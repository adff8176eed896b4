package com.bridalor.mymc.core;

import android.content.Context;
import android.os.Environment;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URI;
import java.util.UUID;

/**
 * Stores strings as "<key>.txt" files in one app directory.
 */
public class FileCacher {
	private Context _cxt;
	
	protected FileCacher() {}
	
	
	public FileCacher(Context cxt) {
		_cxt = cxt;
	}
	
	
	/**
	 * Persist the given data to storage with a unique name - only use this method if you do not need to keep a reference to the object
	 * 
	 * @param data Data to save to storage
	 * @return File url, to get the file call "new File(URI uri)"; null if saving failed
	 */
	public URI UniquelyPersistDataToStorage(String data) {
		URI retval = null;
		String key;
		
		try {
			// A random UUID name means this call does not overwrite an existing cache key.
			key = UUID.randomUUID().toString();
			retval = SaveFile(key, data);
		}
		catch (IOException e) {
			Logging.e("FileCacher", e.getMessage());
		}
		catch (Exception e) {
			Logging.e("FileCacher", e.getMessage());
		}
		
		return retval;
	}
	
	///Checks whether a non-empty file exists for the cache key
	public boolean IsObjectCached(String cacheKey) {
		// An empty file, a missing file and a read error all count as not cached.
		return (GetFileContents(cacheKey).length() > 0);
	}
	
	///Reads cache key from disk
	public String GetCachedItem(String cacheKey) {
		// Line breaks are dropped on read, so "a\nb" comes back as "ab".
		return GetFileContents(cacheKey);
	}
	
	
	///Writes cache key to disk
	public void SetCachedItem(String cacheKey, String cacheObject) {
		SetItem(cacheKey, cacheObject);
	}
	
	///Removes cache key from disk
	public void RemoveCachedItem(String cacheKey) {
		DeleteFile(cacheKey);
	}
	
	private File GetFileCacheDir() {
File retval;
		
		// When external storage is mounted, files go under the internal files dir in data/MyMC;
		// otherwise the cache dir is used. Items written under one state are looked up in the
		// other directory if the state changes.
		if ( android.os.Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED) ) {
			File sdDir = _cxt.getFilesDir();
			retval = new File(sdDir, "/data/MyMC");
		}
		else {
			retval = _cxt.getCacheDir();
		}
		
		if ( retval.exists() == false ) { retval.mkdirs(); };
		
		return retval;
	}
	
	
	
	
	
	
	//Reads a file from the cache dir; returns an empty string on failure
	private String GetFileContents(String cacheKey) {
		// A failure part way through the read discards what was read, so callers get either the
		// whole file or an empty string.
		StringBuilder retval = new StringBuilder();
		
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(
					String.format("%s/%s.txt", GetFileCacheDir(), cacheKey));
			
			BufferedReader r = new BufferedReader(new InputStreamReader(fis));
			String line;
			while ((line = r.readLine()) != null)
			{
				retval.append(line);
			}
			
			fis.close();
			r.close();
		}
		catch (Exception e) {
			Logging.e("FlCaching", String.format("Cache key failed to GetFileContents from disk: %s \n error: %s", cacheKey, e.getMessage()));
			retval = new StringBuilder();
		}
		finally {
			if ( fis != null ) {
				try { fis.close(); } catch (IOException e) { }
			}
		}
		
		return retval.toString();
	}
	
	
	
	//Saves a file to the cache dir
	private void SetItem(String Key, String Value) {
		try {
			SaveFile(Key, Value);
		} catch (IOException e) {
			Logging.e("FlCaching", String.format("Cache key failed to set item to disk: %s \n error: %s", Key, e.getMessage()));
		}
		catch (Exception e) {
			Logging.e("FlCaching", String.format("Cache key failed to set item to disk: %s \n error: %s", Key, e.getMessage()));
		}
	}
	
	//Saves a file to the cache dir
	private URI SaveFile(String Key, String Value) throws IOException {
		// The key is used as the file name as given, so it must be a valid file name.
		File cacheFile = new File(GetFileCacheDir(),  Key + ".txt");
		// createNewFile leaves an existing file in place; the stream below truncates it, so each
		// save replaces the old contents.
		cacheFile.createNewFile();
		
		if ( cacheFile.exists() )
		{
			FileOutputStream fos = new FileOutputStream(cacheFile);
			// Written with the platform default charset, which is the same charset
			// InputStreamReader uses when reading it back.
			try {
				fos.write(Value.getBytes());
				fos.flush();
			}
			finally {
				fos.close();
			}
		}
		
		return cacheFile.toURI();
	}
	
	private void DeleteFile(String Key) {
		try {
			File cacheFile = new File(GetFileCacheDir(),  Key + ".txt");
			cacheFile.createNewFile();
			
			if ( cacheFile.exists() ) {
				cacheFile.delete();
			}
			
		} 
		catch (Exception e) {
			Logging.e("FlCaching", String.format("Cache key failed to delete item to disk: %s \n error: %s", Key, e.getMessage()));
		}
	}
	
	
	

}
