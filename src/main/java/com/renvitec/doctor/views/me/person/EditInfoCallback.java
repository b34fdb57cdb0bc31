package com.renvitec.doctor.views.me.person;

/**
 * The specialty/introduction editor, as DepartmentPresenter reports to it.
 */
public interface EditInfoCallback {
    void onSaveSuccess();
}
