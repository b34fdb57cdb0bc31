package com.renvitec.doctor.comm.item;

import com.renvitec.doctor.models.entity.PatientDetail;

/**
 * The head of a patient's profile: picture, name, sex and age.
 */
public class PatientProfileItem {
    public PatientDetail detail;

    public PatientProfileItem(PatientDetail detail) {
        this.detail = detail;
    }
}
