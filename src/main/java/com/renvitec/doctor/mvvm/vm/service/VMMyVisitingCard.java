/*
 * Loads the user's visiting card from "/me/card" at most once per ViewModel, and tracks through a
 * flag persisted in AppScope whether the card page is opened for the first time.
 */
package com.renvitec.doctor.mvvm.vm.service;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.support.annotation.NonNull;

import com.renvitec.doctor.models.entity.VisitingCard;
import com.renvitec.doctor.mvvm.app.AppScope;
import com.renvitec.doctor.mvvm.comment.net.ApiResponse;
import com.renvitec.doctor.mvvm.comment.net.NetCallback;
import com.renvitec.doctor.mvvm.comment.net.NetRequest;

public class VMMyVisitingCard extends AndroidViewModel {
    private MutableLiveData<ApiResponse<VisitingCard>> card;

    public VMMyVisitingCard(@NonNull Application application) {
        super(application);
    }

    /**
     * Creates the LiveData on demand and requests only while it holds no value, so once a response
     * has arrived, later calls return the held result without another request.
     */
    public LiveData<ApiResponse<VisitingCard>> loadCard() {
        if (card == null) {
            card = new MutableLiveData<>();
        }
        if (card.getValue() == null) {
            NetRequest.get("/me/card", new NetCallback<VisitingCard>() {

                @Override
                public void onResult(ApiResponse<VisitingCard> response) {
                    card.setValue(response);
                }

            });
        }
        return card;
    }

    //判断名片页面是否是第一次进入
    public boolean isFirstVisit() {
        // Returns true only when the stored flag reads false, and stores true at that point so
        // every later call returns false.
        boolean visitedBefore = AppScope.INSTANCE.getBoolean("_my_card_again_");
        if (!visitedBefore)
            AppScope.INSTANCE.put("_my_card_again_", true);
        return !visitedBefore;
    }


    @Override
    protected void onCleared() {
        card = null;
    }
}
