package com.renvitec.doctor.comm.item;

/**
 * The doctor's remark on a patient.
 */
public class RemarkItem {
    public String remark;

    public RemarkItem(String remark) {
        this.remark = remark;
    }
}
