/*
 * Declares the request for one page of a group's sound list.
 */
package com.renvitec.doctor.presenters.wemay.sound;

/**
 * 今日医声 list.
 */
public interface TodayDoctorPresenterContract {
    void loadSoundList(String groupId, String page, String pageSize);
}
