/*
 * Converts records between the app's data-transfer objects and the ORMLite row objects in this
 * package: message-center messages go from data form to rows, and stored survey responses go from
 * rows back to data form. Both methods are static and build their own date formatter on each call,
 * so no formatter is shared between callers. Dates arrive as "MM/dd/yyyy" strings and leave as
 * "MM/dd/yyyy'T'HH:mm:ssZ" strings.
 */
package com.bridalor.mymc.repo.ORM.model;

import com.bridalor.data.MessageCenterMessage;

import java.text.FieldPosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class DataRepoMapper {
	/**
	 * A null input list gives an empty list rather than null. Otherwise each message yields one
	 * row object, in the same order.
	 */
	public static List<MsgCenterMessage> MapMessageCenterDataToRepo(List<MessageCenterMessage> messages){
		List<MsgCenterMessage> retval = new ArrayList<MsgCenterMessage>();
		SimpleDateFormat formatter = new SimpleDateFormat("MM/dd/yyyy");
		if(messages!=null){
			for (MessageCenterMessage item: messages) {
				MsgCenterMessage itemToAdd = new MsgCenterMessage();
				itemToAdd.setMessageId(item.getMessageId());
				itemToAdd.setIsRequireAction(item.isRequireAction());
				itemToAdd.setMessageBody(item.getMessageBody());
				itemToAdd.setMessageTitle(item.getMessageTitle());
				itemToAdd.setRelatedTypeIdentifier(item.getRelatedTypeIdentifier());
				
				try {
					// Only the leading "MM/dd/yyyy" part is read, and any text after it is
					// ignored, so "03/15/2021 10:00" becomes midnight on 15 March in the default
					// time zone. A null or unparseable createDtm throws, and the catch stores a
					// null date instead of dropping the message.
					itemToAdd.setMessageDtm( formatter.parse(item.getCreateDtm()) ); 
				} catch (Exception e) {
					itemToAdd.setMessageDtm(null);
				} 
				
				itemToAdd.setTypeCode(item.getTypeCode());
				
				// A message counts as read once it has any acknowledgement timestamp. IsSeen is
				// not set here and stays false.
				if(item.getAckDtm()!=null){
					itemToAdd.setIsRead(true);
				}else{
					itemToAdd.setIsRead(false);
				}
				
				retval.add(itemToAdd);
			}
		}
		return retval;
	}
	
	/**
	 * Both response and its answers collection must be non-null. The row's id is copied into the
	 * data object's survey id.
	 */
	public static com.bridalor.data.SurveyResponse MapSurveyResponseRepoToData(com.bridalor.mymc.repo.ORM.model.SurveyResponse response){
		com.bridalor.data.SurveyResponse retval = new com.bridalor.data.SurveyResponse();
		retval.setSurveyId(response.getSurveyResponseId());
		// Inserts a colon into the trailing time zone offset (e.g. +0100 -> +01:00)
		SimpleDateFormat df = new SimpleDateFormat("MM/dd/yyyy'T'HH:mm:ssZ", Locale.US) {
			private static final long serialVersionUID = 7735482056008649666L;

			@Override
        	public StringBuffer format(Date date, StringBuffer toAppendTo, FieldPosition pos) {
        		StringBuffer toFix = super.format(date, toAppendTo, pos);
        		// The insert counts back from the end of the whole buffer, so it relies on the
        		// offset being the last thing written. With any text already in toAppendTo, it
        		// still lands just before the offset's final two digits.
        		return toFix.insert(toFix.length() - 2, ':');
        	}
        };
    	if(response.getStartDtm()!=null)
    		retval.setStartDtm(df.format(response.getStartDtm()));
    	if(response.getEndDtm()!=null)
    		retval.setEndDtm(df.format(response.getEndDtm()));
    	
		for(SurveyResponseAnswer answer : response.getAnswers()){
			// SurveyResponseAnswer is an inner, non-static class, so each answer needs the retval
			// instance that encloses it.
			com.bridalor.data.SurveyResponse.SurveyResponseAnswer itemToAdd = retval.new SurveyResponseAnswer();
			itemToAdd.setQuestionId(answer.getQuestionId());
			if(answer.getStartDtm()!=null)
	    		itemToAdd.setStartDtm(df.format(answer.getStartDtm()));
			if(answer.getEndDtm()!=null)
	    		itemToAdd.setEndDtm(df.format(answer.getEndDtm()));
			itemToAdd.setAnswerOptionId(answer.getAnswerOptionId());
			itemToAdd.setAnswerText(answer.getAnswerText());
			itemToAdd.setAnswerComment(answer.getAnswerComment());
			retval.getAnswers().add(itemToAdd);
		}
		
		return retval;
	}
}
