/*
 * Maps one journal entry to the ORMLite table "jdetail", with each field tied to a column by its
 * annotation. It holds a title, category, timestamp, description and rating, plus counts of video,
 * audio, image and message items. Strings default to null and numbers to zero, so a freshly built
 * instance has journalId 0 until one is set.
 */
package com.bridalor.data;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName = "jdetail")
public class JournalDetail implements Serializable {
    

	private static final long serialVersionUID = -8645880528237034481L;
	
	@DatabaseField(columnName = "jtitle") 
	private String journalTitle =  null;
	
	@DatabaseField(columnName = "jcategory" ) 
	private String journalCategory = null;
	
	/**
	 * The timestamp is kept as text in the jtime column, so its format, ordering and parsing
	 * depend on whoever writes it.
	 */
	@DatabaseField(columnName = "jtime" ) 
	private String journalTimeStamp = null;
	
	@DatabaseField(columnName = "jdesc" ) 
	private String journalDesc = null;

	/**
	 * Stored as a plain int; no range is enforced here.
	 */
	@DatabaseField(columnName = "jrate" ) 
	private int journalRate = 0;
	
	/**
	 * id = true makes jid the primary key, so ORMLite finds, updates and deletes rows by journalId
	 * as given rather than generating it.
	 */
	@DatabaseField(columnName = "jid", id = true ) 
	private int journalId = 0;

	@DatabaseField(columnName = "jvideonumber" ) 
	private int journalVideoCount = 0;
	
	@DatabaseField(columnName = "jaudionumber" ) 
	private int journalAudioCount = 0;
	
	@DatabaseField(columnName = "jimagenumber" ) 
	private int journalImageCount = 0;

	/**
	 * Written through setJournalMsgCount and read through getJournalMessageCount.
	 */
	@DatabaseField(columnName = "jmsgnumber" ) 
	private int journalMessageCount = 0;
	

	public void  setJournalTitle(String title){
		this.journalTitle = title;
	}
    public String getJournalTitle(){
    	return this.journalTitle;
    }

    public void  setJournalCategory(String category){
		this.journalCategory = category;
	}
    public String getJournalCategory(){
    	return this.journalCategory;
    }

    
	public void  setJournalTimeStamp(String timeStamp){
		this.journalTimeStamp = timeStamp;
	}
    public String getJournalTimeStamp(){
    	return this.journalTimeStamp;
    }
    
	public void  setJournalDesc(String desc){
		this.journalDesc = desc;
	}
    public String getJournalDesc(){
    	return this.journalDesc;
    }
    
    
	public void  setJournalId(int id){
		this.journalId = id;
	}
    public int getJournalId(){
    	return this.journalId;
    }

	public void  setJournalVideoCount(int vCount){
		this.journalVideoCount = vCount;
	}
    public int getJournalVideoCount(){
    	return this.journalVideoCount;
    }

	public void  setJournalAudioCount(int aCount){
		this.journalAudioCount = aCount;
	}
    public int getJournalAudioCount(){
    	return this.journalAudioCount;
    }
	public void  setJournalImageCount(int iCount){
		this.journalImageCount = iCount;
	}
    public int getJournalImageCount(){
    	return this.journalImageCount;
    }
	public void  setJournalMsgCount(int mCount){
		this.journalMessageCount = mCount;
	}
    public int getJournalMessageCount(){
    	return this.journalMessageCount;
    }
    
	public void  setJournalRate(int rate){
		this.journalRate = rate;
	}
    public int getJournalRate(){
    	return this.journalRate;
    }
    

}
