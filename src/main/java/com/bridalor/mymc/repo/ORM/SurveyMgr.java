/*
 * Stores survey responses and their per-question answers, keeping start and end times for each. A
 * response row is made first with createSurveyResponse; answers then attach to it through the
 * response looked up by id, and setSurveyReadyForSubmit closes it by stamping an end time and the
 * ready flag. getAllPersistedSurveys filters on that flag, and deleteSurvey removes the answers
 * before the response. SQLExceptions are printed and the methods return defaults instead of
 * failing.
 */
package com.bridalor.mymc.repo.ORM;

import com.bridalor.mymc.repo.ORM.model.SurveyResponse;
import com.bridalor.mymc.repo.ORM.model.SurveyResponseAnswer;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SurveyMgr {
    // returns information whether the requested SurvetResponseId already existed
    public static boolean createSurveyResponse(DatabaseManager mgr, int surveyResponseId) {
        boolean retval = false;
        try {
            SurveyResponse item = new SurveyResponse();
            item.setSurveyResponseId(surveyResponseId);
            item.setStartDtm(new Date());
            // idExists runs before createIfNotExists, so it reports the state before this call; an
            // existing response keeps its stored start time because nothing is updated.
            retval = mgr.getHelper().getSurveyResponseDao().idExists(surveyResponseId);
            mgr.getHelper().getSurveyResponseDao().createIfNotExists(item);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return retval;
    }

    /**
     * Finds the answer for this response and question, or creates one stamped with the current
     * start time when none exists, so later calls return that same answer with its first start
     * time. When the query throws, a blank unsaved answer comes back.
     */
    public static SurveyResponseAnswer getResponseAnswewrAndRegisterStartDtm(DatabaseManager mgr, int surveyResponseId, int questionId) {
        SurveyResponseAnswer retval = new SurveyResponseAnswer();
        List<SurveyResponseAnswer> queryResult = new ArrayList<>();
        try {
            queryResult = mgr.getHelper().getSurveyResponseAnswerDao().queryBuilder().where().eq("responseId", surveyResponseId).and().eq("questionId", questionId).query();
            if (queryResult == null || queryResult.size() == 0) {
                // The parent response is loaded by id so the new answer links to it; if no
                // response has that id, queryForId gives null and that null is set as the
                // response.
                SurveyResponse response = mgr.getHelper().getSurveyResponseDao().queryForId(surveyResponseId);
                SurveyResponseAnswer item = new SurveyResponseAnswer();
                item.setStartDtm(new Date());
                item.setQuestionId(questionId);
                item.setResponse(response);
                mgr.getHelper().getSurveyResponseAnswerDao().create(item);
                retval = item;

            } else {
                if (queryResult.size() > 0)
                    retval = queryResult.get(0);
            }

        } catch (SQLException e) {
            e.printStackTrace();
        }
        return retval;
    }
    /**
     * Does nothing when no response has this id; otherwise sets the end time to now, flags the
     * response as ready and writes it back.
     */
    public static void setSurveyReadyForSubmit(DatabaseManager mgr, int surveyResponseId) {
        try {
            SurveyResponse response = mgr.getHelper().getSurveyResponseDao().queryForId(surveyResponseId);
            if (response != null) {
                response.setEndDtm(new Date());
                response.setReadyForSubmission(true);
                mgr.getHelper().getSurveyResponseDao().update(response);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }


    /**
     * Passing -1 as the option id makes the shared method store answerText.
     */
    public static int setSurveyResponseAnswer(DatabaseManager mgr, int answerId, int surveyResponseId, int questionId, String answerText) {
        return setSurveyResponseAnswer(mgr, answerId, surveyResponseId, questionId, answerText, -1);
    }

    /**
     * Passes a null text so the option id is what gets stored; an answerOptionId of -1 would
     * instead store that null text.
     */
    public static int setSurveyResponseAnswer(DatabaseManager mgr, int answerId, int surveyResponseId, int questionId, int answerOptionId) {
        return setSurveyResponseAnswer(mgr, answerId, surveyResponseId, questionId, null, answerOptionId);
    }

    /**
     * An answerId of -1 means no answer row exists yet, so a new one is created and its id
     * returned; any other value updates that stored answer, and questionId and surveyResponseId
     * are then unused. Returns -1 if a SQLException is thrown.
     */
    private static int setSurveyResponseAnswer(DatabaseManager mgr, int answerId, int surveyResponseId, int questionId, String answerText, int answerOptionId) {
        int retval = -1;
        try {
            if (answerId != -1) {
                SurveyResponseAnswer item = mgr.getHelper().getSurveyResponseAnswerDao().queryForId(answerId);
                item.setEndDtm(new Date());
                if (answerOptionId == -1)
                    item.setAnswerText(answerText);
                else
                    item.setAnswerOptionId(answerOptionId);
                mgr.getHelper().getSurveyResponseAnswerDao().update(item);
                retval = answerId;
            } else {
                SurveyResponseAnswer item = new SurveyResponseAnswer();
                // A newly created answer gets both its start and end time set to the current time.
                item.setStartDtm(new Date());
                item.setEndDtm(new Date());
                item.setQuestionId(questionId);
                if (answerOptionId == -1)
                    item.setAnswerText(answerText);
                else
                    item.setAnswerOptionId(answerOptionId);
                item.setResponse(mgr.getHelper().getSurveyResponseDao().queryForId(surveyResponseId));
                mgr.getHelper().getSurveyResponseAnswerDao().create(item);
                retval = item.getId();
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return retval;
    }

    /**
     * Returns responses whose isReadyForSubmission flag equals the argument, so false lists those
     * not yet marked ready; a failed query returns an empty list.
     */
    public static List<SurveyResponse> getAllPersistedSurveys(DatabaseManager mgr, boolean isReadyForSubmission) {
        List<SurveyResponse> retval = new ArrayList<>();
        try {
            retval = mgr.getHelper().getSurveyResponseDao().queryBuilder().where().eq("isReadyForSubmission", isReadyForSubmission).query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return retval;
    }

    public static void deleteSurvey(DatabaseManager mgr, int SurveyResponseId) {
        try {
            // TODO check if deleting by query can be used
            List<SurveyResponseAnswer> answersToRemoveAnswers = mgr.getHelper().getSurveyResponseAnswerDao().queryBuilder().where().eq("responseId", SurveyResponseId).query();
            // Answers are deleted before the response they reference; if that delete throws, the
            // response row is kept.
            mgr.getHelper().getSurveyResponseAnswerDao().delete(answersToRemoveAnswers);
            mgr.getHelper().getSurveyResponseDao().deleteById(SurveyResponseId);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
}
