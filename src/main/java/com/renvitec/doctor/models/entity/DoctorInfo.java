package com.renvitec.doctor.models.entity;

/**
 * The doctor's profile as the profile screen shows it.
 */
public class DoctorInfo {
    /**
     * "0" not certified, "1" under review, "2" certified, "3" refused.
     */
    public String certificationStatus;
    public String photo;
    public String name;
    public String hospitalName;
    public String hospitalCode;
    public String officeName;
    public String title;
    public String skill;
    public String intro;
    public String area;
    public String schoolName;
}
