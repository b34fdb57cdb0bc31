/*
 * Requests one page of the doctor's answer list and passes it to the AnswerItemListener. A page
 * with info goes to onAnswersLoaded, and anything else goes to showError with the server's
 * message.
 */
package com.renvitec.doctor.presenters.answer;

import com.renvitec.doctor.models.entity.AnswerListResponse;
import com.renvitec.doctor.mvvm.comment.net.ApiResponse;
import com.renvitec.doctor.mvvm.comment.net.NetCallback;
import com.renvitec.doctor.mvvm.comment.net.NetRequest;
import com.renvitec.doctor.views.answer.AnswerItemListener;

import java.util.HashMap;
import java.util.Map;

/**
 * Loads the doctor's paid questions page by page.
 */
public class AnswerListPresenter {

    private final AnswerItemListener listener;

    public AnswerListPresenter(AnswerItemListener listener) {
        this.listener = listener;
    }

    /**
     * @param page 从1开始
     */
    public void loadAnswers(int page, int size) {
        // Both numbers are sent as decimal strings under pageNum and pageSize. For example, page 2
        // with size 20 asks for items 21 to 40.
        Map<String, String> params = new HashMap<>();
        params.put("pageNum", String.valueOf(page));
        params.put("pageSize", String.valueOf(size));
        NetRequest.request("/doctor_answer/answer_question_list", params, new NetCallback<AnswerListResponse>() {
            @Override
            public void onResult(ApiResponse<AnswerListResponse> response) {
                // Success is judged only by info being present, not by resultCode.
                if (response.info != null) {
                    listener.onAnswersLoaded(response.info);
                } else {
                    listener.showError(response.message);
                }
            }
        });
    }
}
