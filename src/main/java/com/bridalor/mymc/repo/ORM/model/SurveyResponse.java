/*
 * Holds one stored survey response as an ORMLite row, with its answers kept as a lazy foreign
 * collection of SurveyResponseAnswer rows. DataRepoMapper turns it into the data-layer
 * SurveyResponse.
 */
package com.bridalor.mymc.repo.ORM.model;

import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

@DatabaseTable(tableName = "SurveyResponse")
public class SurveyResponse {

    /**
     * The key is assigned by the caller, not generated.
     */
    @DatabaseField(id = true)
    private int surveyResponseId;
    @DatabaseField(dataType = DataType.DATE_LONG)
    private Date startDtm;
    @DatabaseField(dataType = DataType.DATE_LONG)
    private Date endDtm;
    /**
     * New rows get false from the column default when no value is written.
     */
    @DatabaseField(defaultValue = "false")
    private boolean isReadyForSubmission;
    
    
    /**
     * ORMLite fills this only on objects loaded through a DAO. It has no setter, so a hand-built
     * instance returns null from getAnswers.
     */
    @ForeignCollectionField
	private ForeignCollection<SurveyResponseAnswer> answers;

    

    public SurveyResponse() {

    }

    public int getSurveyResponseId() {
		return surveyResponseId;
	}

	public void setSurveyResponseId(int surveyResponseId) {
		this.surveyResponseId = surveyResponseId;
	}

	public Date getStartDtm() {
		return startDtm;
	}

	public void setStartDtm(Date startDtm) {
		this.startDtm = startDtm;
	}

	public Date getEndDtm() {
		return endDtm;
	}

	public void setEndDtm(Date endDtm) {
		this.endDtm = endDtm;
	}

	public boolean isReadyForSubmission() {
		return isReadyForSubmission;
	}

	public void setReadyForSubmission(boolean isReadyForSubmission) {
		this.isReadyForSubmission = isReadyForSubmission;
	}

	public ForeignCollection<SurveyResponseAnswer> getAnswers() {
		return answers;
	}

   
}
