package com.renvitec.doctor.models.entity;

import java.util.List;

/**
 * A page of a group's doctor voices (今日医声).
 */
public class SoundPageBean {
    public int currentPage;
    public int totalPage;
    public List<SoundBean> list;

    public static class SoundBean {
        public String soundId;
        public String doctorImage;
        public String doctorName;
        public String releaseTime;
        public String title;
        /** URL of the sound file */
        public String soundFileIndex;
        /** Length in seconds */
        public String timeLength;
        public String listenedNum;
    }
}
