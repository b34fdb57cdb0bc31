package com.renvitec.doctor.views.me.school;

import com.renvitec.doctor.models.entity.MajorListResult;

/**
 * The school search, as SchoolChoicePresenter reports to it.
 */
public interface MajorView {
    void showSchools(MajorListResult data);

    void showError(int code, String msg);
}
