package com.renvitec.doctor.mvvm.vm.bean;

import com.renvitec.doctor.models.entity.PatientDetail;

import java.util.List;

/**
 * The edited tags of a patient, each with its flag (0 kept, 1 deleted, 2 new).
 */
public class TagSaveRequest {
    public String weimaihao;
    public List<PatientDetail.PatientTag> tags;

    public TagSaveRequest(String weimaihao, List<PatientDetail.PatientTag> tags) {
        this.weimaihao = weimaihao;
        this.tags = tags;
    }
}
