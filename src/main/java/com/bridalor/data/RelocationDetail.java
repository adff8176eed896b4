/*
 * Serializable pair of a relocation id and its descriptive text. Both are set through the
 * two-argument constructor and can be changed later through setters.
 */
package com.bridalor.data;

public class RelocationDetail implements java.io.Serializable
{
	private static final long serialVersionUID = -8645880528237034481L;	
	//the relocation id
	private String relocationID;
	// The relocation information.
	private String relocationInfo;	

	/**
	 * As the only constructor, it removes the implicit no-argument one. An instance can be built
	 * only by passing both arguments, either of which may be null.
	 */
	public RelocationDetail(String relocationID, String relocationInfo)
	{		
		this.relocationID = relocationID;
		this.relocationInfo = relocationInfo;		
	}

	public void setRelocationID(String relocationID) {
		this.relocationID = relocationID;
	}

	public String getRelocationID() {
		return relocationID;
	}

	public void setRelocationInfo(String reloInfo) {
		this.relocationInfo = reloInfo;
	}

	public String getRelocationInfo() {
		return relocationInfo;
	}	
	
}
