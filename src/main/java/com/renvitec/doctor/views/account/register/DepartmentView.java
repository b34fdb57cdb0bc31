package com.renvitec.doctor.views.account.register;

import com.google.gson.JsonObject;

/**
 * The job title picker, as AuthenticationPresenter reports to it.
 */
public interface DepartmentView {
    /**
     * The job tree: {"jobLevelList":[{"jobType","jobTypeId","jobLevelList":[{"name","bianMa"}]}]}.
     */
    void onJobTreeLoaded(JsonObject body);
}
