/*
 * Serves three report screens. Each constructor stores one view, and the other two stay null.
 * loadSummary uses the list view, fetchReports uses the all-reports view, and the remaining
 * methods use the detail view, so each presenter must only call the methods for its own view. The
 * network calls report through NetRequest callbacks. loadRecords downloads two files on a
 * background thread and posts the outcome to the main thread through mainHandler.
 */
package com.renvitec.doctor.presenters.maternal;

import android.os.Handler;
import android.os.Looper;
import android.support.v4.util.ArrayMap;

import com.lorritor.support.rxintegration.client.RxHttpClient;
import com.lorritor.support.rxintegration.mvp.RxApplication;
import com.lorritor.support.rxintegration.mvp.RxViewInterface;
import com.renvitec.doctor.framework.BaseApplication;
import com.renvitec.doctor.framework.ImageLoader;
import com.renvitec.doctor.models.entity.ReportDetailResponse;
import com.renvitec.doctor.models.entity.ReportListResponse;
import com.renvitec.doctor.models.entity.report.ReportPage;
import com.renvitec.doctor.mvvm.comment.net.ApiResponse;
import com.renvitec.doctor.mvvm.comment.net.NetCallback;
import com.renvitec.doctor.mvvm.comment.net.NetRequest;
import com.renvitec.doctor.views.maternal.AllReportsView;
import com.renvitec.doctor.views.maternal.ReportDetailView;
import com.renvitec.doctor.views.maternal.ReportListView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Loads the fetal-heart reports: the summary, the pages of one status, one report with its
 * recording, and saves the doctor's advice.
 */
public class ReportPresenter {
    private ReportListView listView;
    private AllReportsView reportsView;
    private ReportDetailView detailView;
    /**
     * This handler is bound to the main looper. loadRecords uses it to deliver download results to
     * the view from its worker thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public ReportPresenter(ReportListView view) {
        this.listView = view;
    }

    public ReportPresenter(AllReportsView view) {
        this.reportsView = view;
    }

    public ReportPresenter(ReportDetailView view) {
        this.detailView = view;
    }

    public void loadSummary() {
        NetRequest.get("/fetal_heart/summary", new NetCallback<ReportListResponse>() {
            @Override
            public void onResult(ApiResponse<ReportListResponse> response) {
                // A failure passes null to showReports, so the list view must accept null as "no
                // reports".
                listView.showReports(response.resultCode == 200 && response.info != null ? response.info.list : null);
            }
        });
    }

    /**
     * @param puid   the doctor's phone
     * @param status "0" pending, "1" processed
     */
    public void fetchReports(String puid, int page, int size, String status) {
        Map<String, String> params = new ArrayMap<>();
        params.put("puid", puid);
        params.put("pageNum", String.valueOf(page));
        params.put("pageSize", String.valueOf(size));
        params.put("status", status);
        NetRequest.get("/fetal_heart/reports", params, new NetCallback<ReportPage>() {
            @Override
            public void onResult(ApiResponse<ReportPage> response) {
                if (response.resultCode == 200 && response.info != null) {
                    // The view receives the success flag, whether more pages follow, the total
                    // count and this page's list. A failure reports false, no more pages, a total
                    // of 0 and null.
                    reportsView.onReportsLoaded(true, response.info.isMore, response.info.total, response.info.list);
                } else {
                    reportsView.onReportsLoaded(false, false, 0, null);
                }
            }
        });
    }

    public void loadDetail(String mid) {
        Map<String, String> params = new ArrayMap<>();
        params.put("mid", mid);
        NetRequest.get("/fetal_heart/report_detail", params, new NetCallback<ReportDetailResponse>() {
            @Override
            public void onResult(ApiResponse<ReportDetailResponse> response) {
                if (response.resultCode == 200 && response.info != null) {
                    detailView.showDetail(response.info);
                } else {
                    detailView.showToast(RxViewInterface.ToastType.ERROR, response.message);
                }
            }
        });
    }

    /**
     * Saves advice.report.desc as this doctor's advice on the report advice.mid.
     */
    public void submitAdvice(ReportDetailResponse.ReportAdvice advice) {
        // Loading is hidden in every answer. Only a success reloads the detail, so the saved
        // advice is shown.
        detailView.showLoading();
        NetRequest.post("/fetal_heart/advice", advice, new NetCallback<Object>() {
            @Override
            public void onResult(ApiResponse<Object> response) {
                detailView.hideLoading();
                if (response.resultCode == 200) {
                    detailView.showToast(RxViewInterface.ToastType.SUCCESS, "提交成功");
                    detailView.reloadDetail();
                } else {
                    detailView.showToast(RxViewInterface.ToastType.ERROR, response.message);
                }
            }
        });
    }

    /**
     * Downloads the recording's sound file and data file of report mid, one after the other, and
     * hands both on once they are on the device.
     */
    public void loadRecords(final String wavPath, final String fhrPath, final String mid) {
        // The states are 1 while downloading, 2 when both files are ready and -1 on failure.
        detailView.onStateChanged(1);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The files are named after mid in the cache's fetal_heart folder. A later load of
                // the same report writes over them.
                File dir = new File(RxApplication.getContext().getCacheDir(), "fetal_heart");
                final File wav = new File(dir, mid + ".wav");
                final File fhr = new File(dir, mid + ".fhr");
                boolean ok = dir.isDirectory() || dir.mkdirs();
                // The && chain short-circuits. If the folder cannot be created, nothing downloads,
                // and if the sound file fails, the data file is never requested.
                ok = ok && download(wavPath, wav) && download(fhrPath, fhr);
                // This copy is final so that the posted Runnable can read it.
                final boolean ready = ok;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (ready) {
                            detailView.onStateChanged(2);
                            detailView.onFhrFilesReady(wav, fhr);
                        } else {
                            detailView.onStateChanged(-1);
                            detailView.showToast(RxViewInterface.ToastType.ERROR, "胎心录音下载失败");
                        }
                    }
                });
            }
        }).start();
    }

    private boolean download(String url, File target) {
        // The request carries the current session id and user id as headers, taken at the moment
        // of the call.
        Request request = new Request.Builder().url(url)
                .header("sessionId", BaseApplication.getSessionId())
                .header("userId", BaseApplication.getLoginUserId())
                .build();
        // try-with-resources closes the response, and with it the body, on every path, including
        // the early return.
        try (Response response = ImageLoader.getInstance().getHttpClient().newCall(RxHttpClient.Client.FILE, request).execute()) {
            ResponseBody body = response.body();
            // A refused request comes back as a JSON answer instead of the file.
            if (!response.isSuccessful() || body == null
                    || String.valueOf(body.contentType()).startsWith("application/json")) {
                return false;
            }
            try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(target)) {
                byte[] buffer = new byte[8192];
                // read returns -1 at the end of the stream, which ends the loop. Each pass writes
                // exactly the n bytes that were read.
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
