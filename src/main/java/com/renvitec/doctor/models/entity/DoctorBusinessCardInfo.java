/*
 * Gson maps the office name and a list of doctor cards onto these public fields, each from the
 * JSON key in its SerializedName annotation. The nested card bean implements Serializable while
 * the outer class does not.
 */
package com.renvitec.doctor.models.entity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class DoctorBusinessCardInfo {

    @SerializedName("officeName")
    public String officeName;
    @SerializedName("doctorCards")
    public List<DoctorCardsBean> doctorCards;

    public static class DoctorCardsBean implements Serializable {

        @SerializedName("orgId")
        public String orgId;
        @SerializedName("title")
        public String title;
        @SerializedName("doctorName")
        public String doctorName;
        @SerializedName("orgName")
        public String orgName;
        @SerializedName("officeId")
        public String officeId;
        @SerializedName("photo")
        public String photo;
        @SerializedName("employCode")
        public String employCode;
        @SerializedName("userCode")
        public String userCode;
    }
}
