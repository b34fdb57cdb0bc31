package com.renvitec.doctor.models.entity;

/**
 * The answer of a function check: the doctor's certification status (0 none, 1 in review, 2
 * certified, 3 refused), whether the function is open, and the server's word on it.
 */
public class CertificationInfo {
    public int certificationStatus;
    public int openFlag;
    public String message;
}
