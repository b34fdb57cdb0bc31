package com.renvitec.doctor.views.social.patients;

import com.renvitec.doctor.models.entity.PatientPage;

/**
 * Shows the pages of the doctor's patients.
 */
public interface PatientsView {
    /**
     * The first page, or null when it could not be loaded.
     */
    void onPatientsLoaded(PatientPage patientPage);

    /**
     * A later page; isError when it could not be loaded.
     */
    void onMorePatientsLoaded(PatientPage patientPage, boolean isError);
}
