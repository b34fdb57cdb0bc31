/*
 * Holds the three lists the workbench header is built from. WorkbenchBannerManager shows each
 * Banner's imageUrl as a page and hands the whole Banner, with its subject and url, to its click
 * listener.
 */
package com.renvitec.doctor.models.entity;

import java.util.List;

/**
 * The workbench's header rows: banners, function entries and grid entries.
 */
public class HomeData {
    public List<Banner> banners;
    public List<FunctionEntry> functionEntries;
    public List<GridEntry> gridEntries;

    public static class Banner {
        public String subject;
        public String url;
        public String imageUrl;
    }

    public static class FunctionEntry {
        public int code;
        public String name;
        public String iconUrl;
        public boolean showRed;
        public int linkType;
        public String linkParam;
    }

    public static class GridEntry {
        public int code;
        public String name;
        public String iconUrl;
        public int openFlag;
        public String errorMsg;
        public int linkType;
        public String linkParam;
    }
}
