package com.renvitec.doctor.models.profile;

import java.util.List;

/**
 * The "me" page ("/me/index"): the doctor's header and the menu rows the server lists.
 */
public class ProfileInfo {
    public String title;
    public String avatarUrl;
    public String name;
    /**
     * "0" not certified, "1" under review, "2" certified, "3" refused.
     */
    public String authState;
    public String score;
    public List<MenuEntry> menus;

    public static class MenuEntry {
        /**
         * Which screen the row opens; "3000" is a divider.
         */
        public String id;
        public String iconUrl;
        public String title;
        public String hint;
        public int clickable;
    }
}
