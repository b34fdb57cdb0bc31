package com.renvitec.doctor.views.social.vip;

import com.renvitec.doctor.models.entity.PatientListData;

import java.util.List;

/**
 * Shows the doctor's VIP patients.
 */
public interface VipPatientView {
    /**
     * The patients, or null when they could not be loaded.
     */
    void showPatients(List<PatientListData.PatientItem> patients);
}
