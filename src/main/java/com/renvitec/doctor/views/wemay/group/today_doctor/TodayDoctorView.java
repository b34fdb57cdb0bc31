package com.renvitec.doctor.views.wemay.group.today_doctor;

import com.renvitec.doctor.framework.LoadingToastHost;
import com.renvitec.doctor.models.entity.SoundInfoBean;
import com.renvitec.doctor.models.entity.SoundPageBean;

/**
 * 今日医声, as TodayDoctorPresenter reports to it.
 */
public interface TodayDoctorView extends LoadingToastHost {
    /**
     * null when the page could not be loaded.
     */
    void onSoundListLoaded(SoundPageBean soundPageBean);

    void onSoundInfoLoaded(SoundInfoBean response);
}
