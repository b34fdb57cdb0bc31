package com.renvitec.doctor.models.entity;

/**
 * A voice's listen count after a listen was reported.
 */
public class SoundInfoBean {
    public String listenedNum;
}
