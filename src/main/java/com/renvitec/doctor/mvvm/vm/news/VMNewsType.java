/*
 * View model that fetches pages of news for one news type and posts each server response unchanged
 * to a single LiveData. The caller must get that LiveData before loading, because loadNewsList
 * returns silently while it does not yet exist.
 */
package com.renvitec.doctor.mvvm.vm.news;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.MutableLiveData;
import android.support.annotation.NonNull;
import android.support.v4.util.ArrayMap;

import com.renvitec.doctor.models.entity.NewsItem;
import com.renvitec.doctor.mvvm.comment.net.ApiResponse;
import com.renvitec.doctor.mvvm.comment.net.NetCallback;
import com.renvitec.doctor.mvvm.comment.net.NetRequest;

import java.util.Map;

public class VMNewsType extends AndroidViewModel {

	private MutableLiveData<ApiResponse<NewsItem>> newsTypeLiveData;

	public VMNewsType(@NonNull Application application) {
		super(application);
	}

	/**
	 * Created lazily on first call and returned on every later call.
	 */
	public MutableLiveData<ApiResponse<NewsItem>> getNewsTypeLiveData() {
		if (newsTypeLiveData == null) {
			newsTypeLiveData = new MutableLiveData<>();
		}
		return newsTypeLiveData;
	}

	public void loadNewsList(String newsType, int pageNum) {
		// Precondition: getNewsTypeLiveData must have been called, or no request is sent.
		if (newsTypeLiveData == null) {
			return;
		}
		Map<String, String> params = new ArrayMap<>();
		params.put("newsType", newsType);
		params.put("pageNum", String.valueOf(pageNum));
		// Page size is fixed at 10; the caller supplies only the page number.
		params.put("pageSize", "10");
		NetRequest.request("/doctor/doctor_news_records", params, new NetCallback<NewsItem>() {
			@Override
			public void onResult(ApiResponse<NewsItem> apiResponse) {
				// The whole response, failures included, is posted for the observer to interpret.
				newsTypeLiveData.setValue(apiResponse);
			}
		});
	}
}
