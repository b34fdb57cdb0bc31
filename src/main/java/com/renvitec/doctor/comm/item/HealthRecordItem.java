package com.renvitec.doctor.comm.item;

import com.renvitec.doctor.models.entity.PatientDetail;

/**
 * One health record of a patient, opened as a web page.
 */
public class HealthRecordItem {
    public String title;
    public String date;
    public String url;

    public HealthRecordItem(PatientDetail.HealthRecord record) {
        this.title = record.title;
        this.date = record.date;
        this.url = record.url;
    }
}
