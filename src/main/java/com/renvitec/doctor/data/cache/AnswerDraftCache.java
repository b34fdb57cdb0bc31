package com.renvitec.doctor.data.cache;

import android.content.Context;
import android.content.SharedPreferences;

import com.renvitec.doctor.framework.BaseApplication;

/**
 * Unfinished answers, one per doctor and question, kept in the "answer_draft" preferences.
 */
public class AnswerDraftCache {

    private final SharedPreferences preferences;

    public AnswerDraftCache(Context context) {
        preferences = context.getSharedPreferences("answer_draft", Context.MODE_PRIVATE);
    }

    /**
     * The signed-in doctor's draft for the question, or null.
     */
    public String getDraft(long questionId) {
        return preferences.getString(key(BaseApplication.getLoginUserId(), questionId), null);
    }

    public void saveDraft(String text, long questionId) {
        preferences.edit().putString(key(BaseApplication.getLoginUserId(), questionId), text).apply();
    }

    public void removeDraft(String userId, long questionId) {
        preferences.edit().remove(key(userId, questionId)).apply();
    }

    private static String key(String userId, long questionId) {
        return userId + "_" + questionId;
    }
}
