/*
 * View model that fetches one news record for the current user and reshapes it for a detail
 * screen. On success it posts an ApiResponse whose message slot holds what to display, either the
 * article content or a share link, and whose info is a ShareContent for sharing. Any other outcome
 * is posted as an error response.
 */
package com.renvitec.doctor.mvvm.vm.news;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.MutableLiveData;
import android.support.annotation.NonNull;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import com.renvitec.doctor.mvvm.app.AppScope;
import com.renvitec.doctor.mvvm.comment.net.ApiResponse;
import com.renvitec.doctor.mvvm.comment.net.NetCallback;
import com.renvitec.doctor.mvvm.comment.net.NetRequest;
import com.renvitec.doctor.mvvm.vm.model.NewsDetailResponse;
import com.renvitec.doctor.third.share.ShareContent;

import java.util.Map;

public class VMNewsDetail extends AndroidViewModel {

	/**
	 * Created on first load and reused, so every load posts to the same LiveData the caller
	 * already holds.
	 */
	private MutableLiveData<ApiResponse<ShareContent>> detailLiveData;

	public VMNewsDetail(@NonNull Application application) {
		super(application);
	}

	/**
	 * Returns at once; the value arrives later through the network callback.
	 */
	public MutableLiveData<ApiResponse<ShareContent>> loadNewsDetail(String newsId) {
		if (detailLiveData == null) {
			detailLiveData = new MutableLiveData<>();
		}
		Map<String, String> params = new ArrayMap<>();
		params.put("newsId", newsId);
		params.put("userCode", AppScope.INSTANCE.getUserCode());
		NetRequest.request("/doctor/doctor_news_record", params, new NetCallback<NewsDetailResponse>() {
			@Override
			public void onResult(ApiResponse<NewsDetailResponse> response) {
				if (200 == response.resultCode) {
					// Needs info, the detail object and a non-empty share link. The link's %newsId
					// and %userCode are filled in and %isShare is blanked, and "true" is appended
					// for the shared copy. Example: "...?id=%newsId&u=%userCode&s=%isShare"
					// becomes "...?id=7&u=U1&s=" for display and "...&s=true" for sharing. Type 1
					// displays the content field, and any other type displays the link.
					if (response.info != null && response.info.doctorNewsDetailVo != null && !TextUtils.isEmpty(response.info.doctorNewsDetailVo.shareLink)) {
						//分享链接
						String shareLink = response.info.doctorNewsDetailVo.shareLink.replace("%newsId", response.info.doctorNewsDetailVo.newsId).replace("%userCode",
								AppScope.INSTANCE.getUserCode()).replace("%isShare", "");
						//分享内容
						ShareContent shareContent = new ShareContent(response.info.doctorNewsDetailVo.title, response.info.doctorNewsDetailVo.introduction,
								response.info.doctorNewsDetailVo.image, shareLink + "true");
						//加载内容
						String contentWeb = response.info.doctorNewsDetailVo.type == 1 ? response.info.doctorNewsDetailVo.content : shareLink;
						//返回数据
						detailLiveData.setValue(new ApiResponse<>(200, contentWeb, null, shareContent));
					} else {
						// A successful call with no usable detail or link is reported as 500.
						detailLiveData.setValue(new ApiResponse<>(500, "该新闻不存在", null, null));
					}
				} else {
					// Forwards the server's code and message with no info.
					detailLiveData.setValue(new ApiResponse<ShareContent>(response.resultCode, response.message, null, null));
				}
			}
		});
		return detailLiveData;
	}
}
