package com.bridalor.data;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The secret questions offered, by id, in the server's order, and the id of the user's current one.
 */
public class SecretQuestions {

	private Map<String, String> questions = new LinkedHashMap<String, String>();
	private String selectedQuestion;

	public Map<String, String> getQuestions() {
		return questions;
	}

	public String getSelectedQuestion() {
		return selectedQuestion;
	}

	public void setSelectedQuestion(String selectedQuestion) {
		this.selectedQuestion = selectedQuestion;
	}
}
