/*
 * Adapter for the paged list of doctor sound recordings inside a SuperRefreshLayout. Each
 * SoundBean is bound into a row. A tap on the row's background image forwards the row's time view,
 * position, duration string and soundFileIndex to the fragment's OnSoundPlayListener, which
 * toggles playback. The first tap on a position different from the last tapped one also posts a
 * listen record and refreshes that row's listen count. Playback state is shared with
 * TodayDoctorFragment through its static playingIndex and playingTextView.
 */
package com.renvitec.doctor.views.wemay.group.today_doctor;

import android.support.v4.util.ArrayMap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvitec.doctor.R;
import com.renvitec.doctor.framework.BaseApplication;
import com.renvitec.doctor.models.entity.SoundInfoBean;
import com.renvitec.doctor.models.entity.SoundPageBean;
import com.renvitec.doctor.framework.ImageLoader;
import com.renvitec.doctor.mvvm.comment.net.ApiResponse;
import com.renvitec.doctor.mvvm.comment.net.NetCallback;
import com.renvitec.doctor.mvvm.comment.net.NetRequest;
import com.renvitec.doctor.utils.StringUtils;
import com.renvitec.doctor.utils.TimeUtils;
import com.renvitec.ui_library.widget.SuperRefreshLayout;
import com.lorritor.improve.listener.SafeClickListener;

import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 医生语音列表
 */
public class DoctorSoundAdapter extends SuperRefreshLayout.Adapter {
    /**
     * 声音信息
     */
    private List<SoundPageBean.SoundBean> soundList;
    /**
     * Receives play/pause requests. When it is null, taps neither play nor report a listen.
     */
    private TodayDoctorFragment.OnSoundPlayListener listener;
    /**
     * 上次点击播放的列表位置
     */
    private int playingPosition = -1;
    /**
     * 上报收听记录时使用的 numberType
     */
    private String numberType = "0";

    public DoctorSoundAdapter(TodayDoctorFragment.OnSoundPlayListener listener){
        this.listener = listener;
    }

    /**
     * Set by the fragment's applyUserType, and sent as the numberType parameter of every listen
     * report.
     */
    public void setNumberType(String numberType) {
        this.numberType = numberType;
    }

    public List<SoundPageBean.SoundBean> getSoundList() {
        return soundList;
    }

    /**
     * A null list is ignored and the previous list stays. The reference is stored, not copied, so
     * later appends change the caller's list.
     */
    public void setSoundList(List<SoundPageBean.SoundBean> soundList) {
        if (soundList != null){
            this.soundList = soundList;
            notifyDataSetChanged();
        }
    }

    /**
     * Requires setSoundList to have stored a non-null list first, because it adds straight into
     * soundList. A null page is ignored.
     */
    public void appendSounds(List<SoundPageBean.SoundBean> sounds) {
        if (sounds != null){
            soundList.addAll(sounds);
            notifyDataSetChanged();
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateDataViewHolder(ViewGroup parent, int viewType) {
        // An empty anonymous subclass is used because RecyclerView.ViewHolder is abstract. Child
        // views are looked up again in every bind instead of being cached.
        return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext())
            .inflate(R.layout.mold_today_docter_1, parent, false)) {};
    }

    @Override
    public void onBindDataViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final View itemView = holder.itemView;
        ImageView headImageView = itemView.findViewById(R.id.image_view_head);
        TextView nameTextView = itemView.findViewById(R.id.text_view_name);
        TextView dateTextView = itemView.findViewById(R.id.text_view_date);
        TextView descriptionTextView = itemView.findViewById(R.id.text_view_description);
        ImageView bg1ImageView = itemView.findViewById(R.id.image_view_bg_1);
        final TextView timeTextView = itemView.findViewById(R.id.text_view_time);
        final TextView listenTextView = itemView.findViewById(R.id.text_view_listen);
        // Positions index soundList directly, matching getDataCount.
        final SoundPageBean.SoundBean sound = soundList.get(position);
        ImageLoader.getInstance().getLoader().load(sound.doctorImage, headImageView, R.mipmap.ic_image_loadel_fail_default, R.mipmap.ic_image_loadel_fail_default, null);
        nameTextView.setText(StringUtils.nullToEmpty(sound.doctorName));
        dateTextView.setText(StringUtils.nullToEmpty(sound.releaseTime));
        descriptionTextView.setText(StringUtils.nullToEmpty(sound.title));
        listenTextView.setText(String.format("%s人已听", sound.listenedNum));
        // The sound this view shows, so a late listen report can tell if it was recycled.
        listenTextView.setTag(sound);
        // timeLength is a string parsed with Long.valueOf, so a non-numeric value throws here
        // during binding.
        timeTextView.setText(TimeUtils.formatDuration(Long.valueOf(sound.timeLength)));
        // 设置播放信息
        if (position == TodayDoctorFragment.playingIndex) {
            // Rows are recycled. When the playing row is bound again, the fragment's shared
            // playingTextView is re-pointed at this view so the countdown keeps showing on screen.
            TodayDoctorFragment.playingTextView = timeTextView;
        }
        // The position tag lets the fragment's handler check that a recycled view still shows the
        // playing row before it writes the remaining time.
        timeTextView.setTag(position);
        bg1ImageView.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onSafeClick(View v) {
                if (listener != null) {
                    // soundFileIndex is passed as the url argument; the fragment uses it as the
                    // MediaPlayer data source.
                    listener.onSoundPlay(timeTextView, position, sound.timeLength, sound.soundFileIndex);
                    // Reporting happens once per change of tapped row, so pause/resume taps on the
                    // same row do not report again. Going A, B, then A reports A twice.
                    if (playingPosition != position) {
                        reportListen(position,listenTextView);
                        playingPosition = position;
                    }
                }
            }
        });
    }

    public String getSoundId(int position){
        return soundList.get(position).soundId;
    }

    @Override
    public int getDataCount() {
        // Zero rows until setSoundList has supplied a list.
        return soundList == null ? 0 : soundList.size();
    }

    /**
     * Posts numberType, soundId and the logged-in user's userCode. The server's listenedNum is
     * then written into the bean, so later rebinds show it, and into the captured listen view while
     * it still shows that sound.
     */
    private void reportListen(final int position,final TextView listenTextView) {
        Map<String,String> param = new ArrayMap<>();
        param.put("numberType",numberType);
        param.put("soundId", getSoundId(position));
        param.put("userId", BaseApplication.getUserInfo().userCode+"");
        // The bean is captured when the request is made, so the count update lands on the tapped
        // sound even if the list shifts before the response.
        final SoundPageBean.SoundBean soundBean =  getSoundList().get(position);
        NetRequest.request("/doctor_sound/preservation_listen_record", param, new NetCallback<SoundInfoBean>() {
            @Override
            public void onResult(ApiResponse<SoundInfoBean> response) {
                if (response != null && response.info != null){
                    try {
                        soundBean.listenedNum = response.info.listenedNum;
                        if (listenTextView.getTag() == soundBean) listenTextView.setText(String.format(Locale.getDefault(),"%s人已听",soundBean.listenedNum));
                    }catch (NumberFormatException e){
                        e.printStackTrace();
                    }
                }
            }
        });
    }
}
