package com.renvitec.doctor.mvvm.vm.model;

/**
 * One row of the mine menu.
 */
public class MineMenuItem {
    public int iconRes;
    public String title;
    public String subtitle;
    /**
     * Whether a divider follows the row.
     */
    public boolean showDivider;

    public MineMenuItem(int iconRes, String title, String subtitle, boolean showDivider) {
        this.iconRes = iconRes;
        this.title = title;
        this.subtitle = subtitle;
        this.showDivider = showDivider;
    }
}
