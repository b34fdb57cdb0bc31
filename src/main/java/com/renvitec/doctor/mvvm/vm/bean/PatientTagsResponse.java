package com.renvitec.doctor.mvvm.vm.bean;

import com.renvitec.doctor.models.entity.PatientDetail;

import java.util.List;

/**
 * A patient's tags and all the tags the doctor has used.
 */
public class PatientTagsResponse {
    public List<PatientDetail.PatientTag> patientTags;
    public List<PatientDetail.PatientTag> allTags;
}
