package com.renvitec.doctor.models.entity;

import java.util.List;

/**
 * One page of news records of a type.
 */
public class NewsItem {
    public int currentPage;
    public int totalPage;
    public List<DoctorNewsVo> doctorNewsVos;

    public static class DoctorNewsVo {
        public String title;
        public String image;
        public String newsId;
    }
}
