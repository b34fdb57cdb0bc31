package com.renvitec.doctor.views.me.person;

import com.renvitec.doctor.models.entity.EvaluationPage;

/**
 * The evaluations list, as DepartmentPresenter reports to it.
 */
public interface EvaluationView {
    /**
     * The first page; null when it could not be loaded.
     */
    void showData(EvaluationPage data);

    /**
     * A further page, to add to the list.
     */
    void appendData(EvaluationPage data);
}
