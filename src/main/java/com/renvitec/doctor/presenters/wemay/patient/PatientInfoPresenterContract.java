package com.renvitec.doctor.presenters.wemay.patient;

/**
 * Loads a patient's profile.
 */
public interface PatientInfoPresenterContract {
    /**
     * @param groupId the group the patient was opened from, "" for none
     * @param userId  the patient's weimaihao
     * @param page    the page of health records, from "1"
     */
    void loadPatientInfo(String groupId, String userId, String page);
}
