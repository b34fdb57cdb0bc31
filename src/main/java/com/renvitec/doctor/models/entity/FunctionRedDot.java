package com.renvitec.doctor.models.entity;

/**
 * Event: show or hide the red dot of a workbench function entry.
 */
public class FunctionRedDot {
    public int functionEntrieCode;
    public boolean isShow;

    public FunctionRedDot(int code, boolean isShow) {
        this.functionEntrieCode = code;
        this.isShow = isShow;
    }
}
