package com.renvitec.doctor.views.wemay.patient;

import com.renvitec.doctor.models.entity.PatientDetail;

/**
 * Shows a patient's profile page by page.
 */
public interface PatientInfoView {
    /**
     * The page asked for, or null when it could not be loaded.
     */
    void onPatientInfoLoaded(PatientDetail detail);
}
