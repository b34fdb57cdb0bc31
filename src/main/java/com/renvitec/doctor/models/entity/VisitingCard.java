package com.renvitec.doctor.models.entity;

/**
 * Answer of "/me/card": the doctor's own card and the card of the office the doctor works in.
 */
public class VisitingCard {
    public String doctorName;
    public String title;
    public String orgName;
    public String photo;
    public DoctorBusinessCardInfo office;
}
