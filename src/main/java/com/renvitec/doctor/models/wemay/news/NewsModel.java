package com.renvitec.doctor.models.wemay.news;

import android.support.v4.util.ArrayMap;

import com.renvitec.doctor.framework.ResponseCallback;
import com.renvitec.doctor.models.entity.NewsInfo;
import com.renvitec.doctor.mvvm.comment.net.ApiResponse;
import com.renvitec.doctor.mvvm.comment.net.NetCallback;
import com.renvitec.doctor.mvvm.comment.net.NetRequest;

import java.util.Map;

/**
 * The card of a news item, activity or disease topic, looked up by its code.
 */
public class NewsModel {

    /**
     * codeType: "xwzx" (news), "hd" (activity) or "jbht" (disease topic); id: its number.
     */
    public void loadNews(String codeType, String id, final ResponseCallback<NewsInfo> callback) {
        Map<String, String> params = new ArrayMap<>();
        params.put("codeType", codeType);
        params.put("id", id);
        NetRequest.get("/im/news_card", params, new NetCallback<NewsInfo>() {
            @Override
            public void onResult(ApiResponse<NewsInfo> response) {
                if (response.resultCode == 200 && response.info != null) {
                    callback.onSuccess(response.resultCode, response.message, response.info);
                } else {
                    callback.onFailure(response.resultCode, response.message);
                }
            }
        });
    }
}
