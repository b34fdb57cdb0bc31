package com.renvitec.doctor.mvvm.vm.model;

/**
 * A news record's detail and its share data.
 */
public class NewsDetailResponse {
    public DoctorNewsDetailVo doctorNewsDetailVo;

    public static class DoctorNewsDetailVo {
        public String shareLink;
        public String newsId;
        public String title;
        public String introduction;
        public String image;
        public String content;
        /** 1: content is the page to show; otherwise the share link is shown. */
        public int type;
    }
}
