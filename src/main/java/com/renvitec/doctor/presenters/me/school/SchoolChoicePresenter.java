/*
 * Sends a keyword and an education level to the school search endpoint, then hands the result to
 * the MajorView. If no result came back, the view gets the server's code and message instead.
 */
package com.renvitec.doctor.presenters.me.school;

import com.renvitec.doctor.models.entity.MajorListResult;
import com.renvitec.doctor.mvvm.comment.net.ApiResponse;
import com.renvitec.doctor.mvvm.comment.net.NetCallback;
import com.renvitec.doctor.mvvm.comment.net.NetRequest;
import com.renvitec.doctor.views.me.school.MajorView;

import java.util.HashMap;
import java.util.Map;

/**
 * Looks schools up for the school search.
 */
public class SchoolChoicePresenter {
    private final MajorView view;

    public SchoolChoicePresenter(MajorView view) {
        this.view = view;
    }

    /**
     * The schools whose name holds the word, for the education level grade.
     */
    public void searchSchools(String word, int grade) {
        Map<String, String> params = new HashMap<>();
        params.put("keyword", word);
        params.put("grade", String.valueOf(grade));
        NetRequest.get("/me/schools", params, new NetCallback<MajorListResult>() {
            @Override
            public void onResult(ApiResponse<MajorListResult> response) {
                // Only a missing body counts as a failure here, so a reply with a non-200 code
                // that still carries a body goes on to showSchools.
                if (response.info == null) {
                    view.showError(response.resultCode, response.message);
                    return;
                }
                view.showSchools(response.info);
            }
        });
    }
}
