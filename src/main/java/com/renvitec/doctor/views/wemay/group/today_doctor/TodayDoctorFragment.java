/*
 * Fragment that lists a group's doctor sound recordings with paging, and plays one at a time
 * through a single MediaPlayer. Taps in DoctorSoundAdapter go to togglePlay, which either switches
 * to a new URL or pauses/resumes the current one. A main-looper Handler counts the playing row's
 * time label down once per second. Static playingIndex and playingTextView are shared with the
 * adapter, so the countdown keeps following the visible row. The presenter returns pages through
 * onSoundListLoaded; the record button asks for microphone permission, opens the recorder and
 * marks the list for a refresh when the fragment is shown again.
 */
package com.renvitec.doctor.views.wemay.group.today_doctor;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.lorritor.support.rxintegration.mvp.RxViewInterface;
import com.renvitec.doctor.R;
import com.renvitec.doctor.framework.BaseApplication;
import com.renvitec.doctor.framework.BaseFragment;
import com.renvitec.doctor.models.entity.SoundInfoBean;
import com.renvitec.doctor.models.entity.SoundPageBean;
import com.renvitec.doctor.presenters.wemay.sound.TodayDoctorPresenter;
import com.renvitec.doctor.presenters.wemay.sound.TodayDoctorPresenterContract;
import com.renvitec.doctor.utils.TimeUtils;
import com.renvitec.doctor.views.wemay.audio.AudioRecordActivity;
import com.renvitec.ui_library.utils.PermissionHelper;
import com.renvitec.ui_library.widget.SuperRefreshLayout;

/**
 * 今日医声
 */
public class TodayDoctorFragment extends BaseFragment implements View.OnClickListener,
    TodayDoctorView {
    /**
     * Argument key for the group id, read in initViews and passed to both the presenter and the
     * recorder.
     */
    public static final String GROUP_ID_ARG = "GROUP_ID";
    /**重置进度*/
    public static final int MSG_RESET = 0;
    /**更改进度时间*/
    public static final int MSG_PROGRESS = 1;
    /**暂停播放*/
    public static final int MSG_PAUSE = 2;
    /**默认每页请求20条*/
    private static final String PAGE_SIZE = "20";

    private TodayDoctorPresenterContract presenter;
    /**默认背景*/
    private ImageView bgImageView;
    /**助手默认背景*/
    private ImageView assistantBgImageView;
    private TextView assistantBgText;
    private RecyclerView recyclerView;
    private ConstraintLayout commitGroupLayout;
    private SuperRefreshLayout refreshLayout;

    private String groupId;

    /**
     * Returns the role resolved by applyUserType, which starts as "0" before any page has loaded.
     */
    public String getNumberType() {
        return numberType;
    }

    private PermissionHelper permissionHelper;
    /**录制返回后是否需要刷新*/
    private boolean isRecordPending;
    /**当前播放Url*/
    private String playingUrl;
    /**播放器*/
    private MediaPlayer mediaPlayer;
    /**音频准备中*/
    private boolean preparing;
    /**总播放时长*/
    private int playingDuration = 0;
    private DoctorSoundAdapter adapter;

    /**
     * 用户角色类型，默认 "0"
     */
    private String numberType = "0";
    /**
     * 默认背景显示状态，"1" 时隐藏
     */
    String assistantType = "0";

    /**
     * 页码
     */
    private int pageIndex = 0;

    /**
     * 当前播放音频的位置
     */
    public static int playingIndex = -1;
    /**
     * 当前播放音频时长
     */
    public static TextView playingTextView;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
        @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_today_doctor, container, false);
        // One player for the fragment's life, also when its view is rebuilt; onDestroy frees it.
        if (mediaPlayer == null) initPlayer();
        initViews(view);
        return view;
    }

    /**
     * 初始化播放器
     */
    private void initPlayer() {
        mediaPlayer = new MediaPlayer();
        // Looping is off so the completion listener fires at the end of each sound.
        mediaPlayer.setLooping(false);
        //播放完成
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Clearing the URL sends the next tap on the same row through togglePlay's
                // new-source branch, so playback restarts from the beginning.
                playingUrl = "";
                // Placed at the front so the reset runs before any queued MSG_PROGRESS. It
                // restores the full duration text and removes the pending countdown messages.
                progressHandler.sendMessageAtFrontOfQueue(progressHandler.obtainMessage(MSG_RESET));
            }
        });
        // The source is prepared off the main thread; playback starts once it is ready, unless a
        // pause or refresh has cleared the URL meanwhile.
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                preparing = false;
                if (!TextUtils.isEmpty(playingUrl)) {
                    progressHandler.sendMessageAtFrontOfQueue(progressHandler.obtainMessage(MSG_PROGRESS));
                    mp.start();
                }
            }
        });
    }

    private void initViews(View view) {
        permissionHelper = PermissionHelper.with(this);
        presenter = new TodayDoctorPresenter(this);
        if (getArguments() != null) {
            // Without arguments groupId stays null and is passed on as null.
            groupId = getArguments().getString(GROUP_ID_ARG);
        }
        bgImageView = view.findViewById(R.id.image_view_bg);
        assistantBgImageView = view.findViewById(R.id.image_view_assistant_bg_1);
        assistantBgText = view.findViewById(R.id.text_view_assistant_bg_2);
        recyclerView = view.findViewById(R.id.recycle_view);
        commitGroupLayout = view.findViewById(R.id.constraint_layout_commit_group);
        refreshLayout = view.findViewById(R.id.refresh_layout);
        //userType 为 "0" 时显示发布按钮
        if ("0".equals(BaseApplication.getUserInfo().userType)) {
            commitGroupLayout.setVisibility(View.VISIBLE);
        }
        commitGroupLayout.setOnClickListener(this);
        //创建适配器
        adapter = new DoctorSoundAdapter(new OnSoundPlayListener() {
            @Override
            public void onSoundPlay(TextView textView, int position, String second, String url) {
                // timeLength is parsed here, outside togglePlay's try block, so a non-integer
                // value throws in the click handler.
                togglePlay(textView, position, Integer.parseInt(second), url);
            }
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        //绑定适配器，并设置刷新监听
        refreshLayout.bindAdapter(recyclerView, adapter);
        refreshLayout.setOnRefreshHandler(new SuperRefreshLayout.OnRefreshHandler() {
            @Override
            public void onRefresh() {
                // Playback stops before the list is replaced, because row positions will no longer
                // match playingIndex. Pages are numbered from 1, and 0 means nothing has loaded
                // yet.
                stopPlayback();
                pageIndex = 1;
                requestSounds();
            }

            @Override
            public void onLoadMore() {
                // Incremented before the request, so onSoundListLoaded sees a value above 1 and
                // appends the page.
                pageIndex++;
                requestSounds();
            }
        });
    }

    /**
     * 请求医声列表
     */
    private void requestSounds() {
        // Page index and the fixed page size of 20 are sent as strings.
        presenter.loadSoundList(groupId, pageIndex + "", PAGE_SIZE);
    }

    @Override
    public void onVisibleToUser() {
        //在刷新前收起键盘
        try {
            ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE))
                .hideSoftInputFromWindow(getActivity().getCurrentFocus()
                    .getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        } catch (Exception e) {
            //避免报错
        }
        //仅在第一次访问或待刷新时刷新
        if (pageIndex == 0 || isRecordPending) {
            refreshLayout.startRefreshing();
            isRecordPending = false;
        }
    }

    @Override
    public void onInvisibleToUser() {

    }

    /**
     * stop then reset returns the player to the idle state that setDataSource requires. The empty
     * URL forces the next tap to load a fresh source; the countdown and the playing row are
     * cleared, as the rows are about to be replaced.
     */
    private void stopPlayback() {
        mediaPlayer.stop();
        mediaPlayer.reset();
        playingUrl = "";
        playingIndex = -1;
        playingTextView = null;
        progressHandler.removeMessages(MSG_PAUSE);
        progressHandler.removeMessages(MSG_PROGRESS);
        progressHandler.removeMessages(MSG_RESET);
    }

    //    <editor-fold desc="进度条">
    private Handler progressHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            //进度0-1之间,代表剩余多少
            float progress = 0f;
            // progress is the fraction of playback still left. For example, getDuration 60000 and
            // position 15000 give 0.75, so a playingDuration of 60 is shown as formatDuration(45).
            float duration = mediaPlayer.getDuration();
            float currentPosition = mediaPlayer.getCurrentPosition();
            progress = (duration - currentPosition) / duration;
            switch (msg.what) {
                case MSG_RESET: {
                    // playingTextView may be a recycled view now showing another row. Writing only
                    // when its tag equals playingIndex keeps other rows' labels intact.
                    if (playingTextView != null && (int) playingTextView.getTag() == playingIndex) {
                        playingTextView.setText(TimeUtils.formatDuration(playingDuration));
                    }
                    removeMessages(MSG_PROGRESS);
                    removeMessages(MSG_PAUSE);
                    break;
                }
                case MSG_PROGRESS: {
                    if (playingTextView != null && (int) playingTextView.getTag() == playingIndex) {
                        playingTextView.setText(
                            TimeUtils.formatDuration((long) (playingDuration * progress)));
                    }
                    // Reschedules itself every 1000 ms, so the countdown runs until MSG_RESET,
                    // MSG_PAUSE, onPause or another togglePlay removes it.
                    sendMessageDelayed(obtainMessage(MSG_PROGRESS),
                        1000);
                    break;
                }
                case MSG_PAUSE: {
                    // Pending ticks are removed first, so the label freezes at the paused value.
                    removeMessages(MSG_PROGRESS);
                    if (playingTextView != null && (int) playingTextView.getTag() == playingIndex) {
                        playingTextView.setText(TimeUtils
                            .formatDuration((long) (playingDuration * progress)));
                    }
                    break;
                }
            }
        }
    };
    //    </editor-fold>

    /**
     * 音频播放事件
     */
    interface OnSoundPlayListener {

        /**
         * 播放或暂停音频
         *
         * @param times 音频时长
         * @param url   音频地址
         */
        void onSoundPlay(TextView textView, int position, String times, String url);

    }

    private void togglePlay(TextView timeTextView, int position, int playDuration, String url) {
        try {
            // A new or different URL takes the switch branch; the same URL as the current one
            // toggles pause/resume once its source is prepared.
            if (TextUtils.isEmpty(playingUrl) || !playingUrl.equals(url)) {
                progressHandler.removeMessages(MSG_PROGRESS);
                progressHandler.removeMessages(MSG_PAUSE);
                // Runs before playingDuration is overwritten below, so the previous row gets back
                // its own full duration, not the new one.
                if (playingTextView != null) {
                    playingTextView.setText(TimeUtils
                        .formatDuration(playingDuration));
                }
                playingTextView = timeTextView;
                playingDuration = playDuration;
                playingIndex = position;
                playingUrl = url;
                // prepareAsync returns at once; the prepared listener queues the tick and starts.
                mediaPlayer.stop();
                mediaPlayer.reset();
                mediaPlayer.setDataSource(url);
                preparing = true;
                mediaPlayer.prepareAsync();
            } else if (!preparing) {
                if (mediaPlayer.isPlaying()) {
                    //暂停
                    progressHandler.sendMessageAtFrontOfQueue(progressHandler.obtainMessage(MSG_PAUSE));
                    mediaPlayer.pause();
                } else {
                    //播放
                    progressHandler.sendMessageAtFrontOfQueue(progressHandler.obtainMessage(MSG_PROGRESS));
                    mediaPlayer.start();
                }
            }
        } catch (Exception e) {
            // Any failure, such as from setDataSource, is logged and shown; the cleared URL makes
            // the next tap load the source again.
            Log.e("TodayDoctorFragment", "onPlayOrPause", e);
            playingUrl = "";
            showToast(RxViewInterface.ToastType.ERROR, "播放失败");
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops sound when the fragment leaves the foreground. With the URL cleared, the next tap
        // restarts from the beginning, and the countdown messages are all dropped.
        mediaPlayer.stop();
        playingUrl = "";
        progressHandler.removeMessages(MSG_PAUSE);
        progressHandler.removeMessages(MSG_PROGRESS);
        progressHandler.removeMessages(MSG_RESET);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mediaPlayer.stop();
        // After release the player cannot be used again, so the messages are removed to keep the
        // handler from querying it.
        mediaPlayer.release();
        progressHandler.removeMessages(MSG_PAUSE);
        progressHandler.removeMessages(MSG_PROGRESS);
        progressHandler.removeMessages(MSG_RESET);
    }

    @Override
    public void onSoundListLoaded(SoundPageBean soundPageBean) {
        refreshLayout.setRefreshing(false);
        // More pages exist while currentPage is below totalPage; for example, page 2 of 3 allows
        // loading more, and a null page disables it.
        refreshLayout.setHasMore(
            soundPageBean != null && soundPageBean.currentPage < soundPageBean.totalPage);
        if (soundPageBean != null) {
            // Page 1 replaces the list. "0" makes applyUserType work out the role from the login,
            // and "1" hides the default backgrounds when there are rows, while "2" shows them. The
            // list view is hidden when page 1 is empty.
            if (pageIndex == 1) {
                adapter.setSoundList(soundPageBean.list);
                boolean hasList = soundPageBean.list != null && soundPageBean.list.size() > 0;
                applyUserType("0", hasList ? "1" : "2");
                recyclerView.setVisibility(hasList ? View.VISIBLE : View.GONE);
            } else {
                adapter.appendSounds(soundPageBean.list);
            }
            // setSoundList and appendSounds already notify on non-null lists; this also covers a
            // null page list.
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public synchronized void onSoundInfoLoaded(final SoundInfoBean response) {

    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        // The flag is set before the recorder opens, so onVisibleToUser refreshes the list after
        // returning.
        if (v.getId() == R.id.constraint_layout_commit_group) {
            permissionHelper.permissions("android.permission.RECORD_AUDIO")
                .request(new PermissionHelper.PermissionCallback() {
                    @Override
                    public void onGranted() {
                        isRecordPending = true;
                        AudioRecordActivity
                            .start(getActivity(), groupId, 0);
                    }
                });
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
        @NonNull int[] grantResults) {
        // Forwarding the result lets PermissionHelper run the onGranted callback registered in
        // onClick.
        permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * 设置当前用户角色
     *
     * @param numberType    为 "0" 时按登录用户类型确定
     * @param assistantType 为 "1" 时隐藏默认背景，为 "0" 时保持不变
     */
    public void applyUserType(String numberType, String assistantType) {
        // "0" means work out the role from the logged-in user: userType "0" becomes "1", "1"
        // becomes "2", and anything else becomes "0". With no user info, the previous role stays.
        if (!"0".equals(numberType)) {
            this.numberType = numberType;
        } else if (BaseApplication.getUserInfo() != null) {
            String userType = BaseApplication.getUserInfo().userType;
            this.numberType = "0".equals(userType) ? "1" : "1".equals(userType) ? "2" : "0";
        }
        // "0" leaves the current assistantType unchanged. Any other value replaces it, and only
        // "1" hides the backgrounds.
        if (!"0".equals(assistantType)) {
            this.assistantType = assistantType;
        }
        //用户类型确定时，需要切换状态
        switch (this.numberType) {
            // Role "1" shows the default background (unless assistantType is "1") and the record
            // button. For example, a userType "0" user with an empty first page sees both.
            case "1":
                bgImageView.setVisibility("1".equals(this.assistantType) ? View.GONE : View.VISIBLE);
                commitGroupLayout.setVisibility(View.VISIBLE);
                break;
            // Role "2" and all other roles, including "0", show the assistant background and text
            // (unless assistantType is "1") and hide the record button.
            case "2":
            default:
                assistantBgImageView.setVisibility("1".equals(this.assistantType) ? View.GONE : View.VISIBLE);
                assistantBgText.setVisibility("1".equals(this.assistantType) ? View.GONE : View.VISIBLE);
                commitGroupLayout.setVisibility(View.GONE);
                break;
        }
        // Pushes the resolved role to the adapter for its listen reports.
        adapter.setNumberType(this.numberType);
    }

    @Override
    protected String getPageName() {
        return "今日医声";
    }
}
