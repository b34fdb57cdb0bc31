package com.renvitec.doctor.views.me.person;

import com.renvitec.doctor.models.entity.DoctorInfo;

/**
 * The profile screen, as DepartmentPresenter reports to it.
 */
public interface PersonInfoView {
    /**
     * The loaded profile; null when it could not be loaded.
     */
    void showInfo(DoctorInfo info);

    /**
     * The new avatar has been uploaded.
     */
    void showPhoto();
}
