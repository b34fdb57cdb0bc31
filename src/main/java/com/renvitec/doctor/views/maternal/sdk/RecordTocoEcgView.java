package com.renvitec.doctor.views.maternal.sdk;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.MediaPlayer;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.renvitec.doctor.views.maternal.sdk.TimeFormatter.RecordSample;

/**
 * The chart of a recording: the fetal heart rate (50 to 210 bpm) above, the contractions (0 to
 * 100) below, one point per 500 ms sample. The time played is drawn as a line a quarter in from
 * the left and the chart moves along with it. Dragging the chart sideways seeks the player.
 */
public class RecordTocoEcgView extends View {
    /**
     * Samples across the width: one minute.
     */
    private static final int VISIBLE_SAMPLES = 120;
    private static final int MIN_RATE = 50;
    private static final int MAX_RATE = 210;

    private RecordSample[] samples;
    private MediaPlayer mediaPlayer;
    private int timeMs;
    private float downX;
    private int downTimeMs;

    private final Paint gridPaint = new Paint();
    private final Paint ratePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint tocoPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint cursorPaint = new Paint();

    public RecordTocoEcgView(Context context) {
        this(context, null);
    }

    public RecordTocoEcgView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RecordTocoEcgView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = getResources().getDisplayMetrics().density;
        gridPaint.setColor(0xffe8e8e8);
        ratePaint.setColor(0xffff5f5c);
        ratePaint.setStrokeWidth(1.5f * density);
        tocoPaint.setColor(0xff18a2ff);
        tocoPaint.setStrokeWidth(1.5f * density);
        cursorPaint.setColor(0xff333333);
        cursorPaint.setStrokeWidth(density);
        setBackgroundColor(Color.WHITE);
    }

    public void setSamples(RecordSample[] samples) {
        this.samples = samples;
        invalidate();
    }

    /**
     * The player that a drag on the chart seeks.
     */
    public void setMediaPlayer(MediaPlayer mediaPlayer) {
        this.mediaPlayer = mediaPlayer;
    }

    /**
     * Moves the chart to the time played, in ms.
     */
    public void setTime(int ms) {
        this.timeMs = ms;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        float rateBottom = height * 0.7f;
        float step = (float) width / VISIBLE_SAMPLES;
        for (int rate = MIN_RATE; rate <= MAX_RATE; rate += 20) {
            float y = rateY(rate, rateBottom);
            canvas.drawLine(0, y, width, y, gridPaint);
        }
        canvas.drawLine(0, rateBottom, width, rateBottom, cursorPaint);
        float cursorX = width / 4f;
        canvas.drawLine(cursorX, 0, cursorX, height, cursorPaint);
        if (samples == null || samples.length == 0) {
            return;
        }
        // The sample at the cursor is the one being played; the ones before it lie to the left.
        int first = timeMs / 500 - VISIBLE_SAMPLES / 4;
        for (int i = Math.max(first, 0) + 1; i < samples.length && i < first + VISIBLE_SAMPLES; i++) {
            float x0 = (i - 1 - first) * step;
            float x1 = (i - first) * step;
            RecordSample a = samples[i - 1];
            RecordSample b = samples[i];
            if (inRange(a.heartRate) && inRange(b.heartRate)) {
                canvas.drawLine(x0, rateY(a.heartRate, rateBottom), x1, rateY(b.heartRate, rateBottom), ratePaint);
            }
            canvas.drawLine(x0, tocoY(a.contraction, rateBottom, height), x1, tocoY(b.contraction, rateBottom, height), tocoPaint);
        }
    }

    private boolean inRange(int rate) {
        return rate >= MIN_RATE && rate <= MAX_RATE;
    }

    private float rateY(int rate, float bottom) {
        return bottom - (rate - MIN_RATE) * bottom / (MAX_RATE - MIN_RATE);
    }

    private float tocoY(int toco, float top, float bottom) {
        return bottom - Math.min(Math.max(toco, 0), 100) * (bottom - top) / 100f;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mediaPlayer == null || samples == null || getWidth() == 0) {
            return super.onTouchEvent(event);
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downTimeMs = timeMs;
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                setTime(timeAt(event.getX()));
                return true;
            case MotionEvent.ACTION_UP:
                mediaPlayer.seekTo(timeAt(event.getX()));
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    /**
     * The time the chart shows when dragged from downX to x: a drag to the left goes forward.
     */
    private int timeAt(float x) {
        int ms = downTimeMs - (int) ((x - downX) / getWidth() * VISIBLE_SAMPLES * 500);
        return Math.min(Math.max(ms, 0), Math.max(mediaPlayer.getDuration(), 0));
    }
}
