package com.renvitec.doctor.views.workbench;

import com.renvitec.doctor.models.entity.HomeData;

/**
 * Receives the workbench's header data that FunctionPresenter loads.
 */
public interface WorkbenchActionListener {

    void showHomeData(HomeData data);

    void showError(String message);
}
