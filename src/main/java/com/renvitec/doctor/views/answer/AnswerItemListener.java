package com.renvitec.doctor.views.answer;

import com.renvitec.doctor.models.entity.AnswerListResponse;

/**
 * Receives the pages of paid questions that AnswerListPresenter loads.
 */
public interface AnswerItemListener {

    void onAnswersLoaded(AnswerListResponse data);

    void showError(String message);
}
