/*
 * Maps one media attachment to the ORMLite table "jdmedia": a media id as primary key, the id of
 * the journal detail it belongs to, a path and a type string. ORMLite needs a no-argument
 * constructor to build objects from rows, and the four-argument constructor fills every field.
 */
package com.bridalor.data;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName = "jdmedia")
public class JournalDetailsMedia implements Serializable {
    

	private static final long serialVersionUID = -8645880528237034481L;
	
	@DatabaseField(columnName = "mediaid", id = true) 
	private int mediaId = 0;
	
	/**
	 * Links to a journal detail through a plain int column rather than an ORMLite foreign field,
	 * so loading a media row does not load its detail.
	 */
	@DatabaseField(columnName = "detailid") 
	private int journalDetailId = 0;

	

	@DatabaseField(columnName = "mediapath") 
	private String mediaPath;
	
	@DatabaseField(columnName = "mediatype") 
	private String mediaType;
	
	public JournalDetailsMedia(){
		
	}
	/**
	 * The argument order (id, path, type, detail id) differs from field order; passing the two
	 * ints the wrong way round still compiles.
	 */
	public JournalDetailsMedia(int mediaId, String mediaPath, String mediaType, int journalDetailId ){
		this.mediaPath = mediaPath;
		this.mediaType = mediaType;
		this.mediaId = mediaId;
		this.journalDetailId = journalDetailId;
		
	}
	
    public void  setMediaPath(String path){
		this.mediaPath = path;
	}
    public String getMediaPath(){
    	return this.mediaPath;
    }
    
    public void  setMediaType(String type){
		this.mediaType = type;
	}
    public String getMediaType(){
    	return this.mediaType;
    }
    
    public void  setMediaId(int id){
		this.mediaId = id;
	}
    public int getMediaId(){
    	return this.mediaId;
    }
    
	public void  setJournalDetailId(int id){
		this.journalDetailId = id;
	}
    public int getJournalDetailId(){
    	return this.journalDetailId;
    }

    
}
