/*
 * Carries a question text and a return message, both null until set; unlike its neighbours it is
 * not Serializable.
 */
package com.bridalor.data;

public class ForgotPasswordInfoReturn  {
	private String questionText;
	private String returnMessage;
	
	public String getQuestionText() {
		return questionText;
	}
	public void setQuestionText(String questionText) {
		this.questionText = questionText;
	}
	public String getReturnMessage() {
		return returnMessage;
	}
	public void setReturnMessage(String returnMessage) {
		this.returnMessage = returnMessage;
	}	

}
