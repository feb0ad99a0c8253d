/*
 * Draws and drives a tap-to-record button with a circular progress ring. A release toggles
 * recording: startRecord stamps the start time and starts progressHandler, which recomputes
 * elapsed ms every 16 ms and redraws until maxDuration. stopRecord reports the elapsed time to the
 * RecordListener and moves state to 2. When recordable is false, the button draws the take-photo
 * drawable instead, and a release only reports a cancel. onDraw reads progress, state and
 * recordable, so each change is followed by invalidate.
 */
package com.velvitra.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.camera.funny.face.R;
import com.velvitra.utils.ScreenUtils;

public class RecordButton2 extends View {
    public interface RecordListener {
        void onRecordStart();

        void onRecordFinished(long time);

        void onRecordCancel();
    }

    /**
     * Time of the last accepted start; startRecord ignores taps within 1500 ms of it.
     */
    private long lastClickTime;
    private boolean touchable;
    private Paint progressPaint;
    private Paint arcPaint, centerPaint;
    private Drawable takePhotoDrawable, centerDrawable;
    private float progress;                // 进度
    /**
     * Duration in ms at which the handler ends recording; it is also the denominator of the ring's
     * sweep.
     */
    private float maxDuration;                   // 最大值
    private boolean recordable;
    private int centerX, centerY;
    private int innerSize, cornerRadius;
    private int tipColor, progressColor;  // 非录制时进度颜色, 录制时进度颜色
    private int state;                    // 录制状态 {0: 初始状态, 1: 录制中, 2:录制完成}
    private long recordStartTime;
    private RecordListener listener;

    public RecordButton2(Context context) {
        super(context);
        init(context);
    }

    public RecordButton2(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public RecordButton2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    void init(Context context) {
        touchable = false;
        recordable = true;

        //大圆环画笔
        progressPaint = new Paint();
        progressPaint.setAntiAlias(true);
        progressPaint.setColor(ContextCompat.getColor(context, R.color.default_progress_color));
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(ScreenUtils.dipToPxRounded(6));
        //绘制进度
        arcPaint = new Paint();
        arcPaint.setAntiAlias(true);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeWidth(ScreenUtils.dipToPxRounded(6));

        centerPaint = new Paint();
        centerPaint.setColor(ContextCompat.getColor(context, R.color.white));
        centerPaint.setAntiAlias(true);
        centerDrawable = ContextCompat.getDrawable(context, R.drawable.record_center);
        innerSize = ScreenUtils.dipToPxRounded(12);
        cornerRadius = ScreenUtils.dipToPxRounded(5);

        tipColor = ContextCompat.getColor(context, R.color.current_progress_tips_color);
        progressColor = ContextCompat.getColor(context, R.color.current_progress_color);

        // A 480 ms progress, about 17.3 degrees of the 10000 ms ring, is what the idle button
        // shows; reset and stopRecord restore the same value.
        progress = 300 + 180;
        maxDuration = 10000;
    }

    public void setTakePhotoDrawable(Drawable takePhotoDrawable) {
        this.takePhotoDrawable = takePhotoDrawable;
        invalidate();
    }

    public void setTouchable(boolean touchable) {
        this.touchable = touchable;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        centerX = getWidth() / 2;
        centerY = getHeight() / 2;

        if (isRecordable()) {
            // Elapsed ms as a share of a full turn: 2500 of 10000 ms gives 90 degrees.
            float sweepAngle = 360 * (progress / maxDuration);
            // r is half of dipToPxRounded(60), so the center drawable fills that square and the
            // ring is stroked 5dp outside its edge.
            int r = ScreenUtils.dipToPxRounded(30 * 2) / 2;
            centerDrawable.setBounds(centerX - r, centerY - r, centerX + r, centerY + r);
            centerDrawable.draw(canvas);

            canvas.drawCircle(centerX, centerY, r + ScreenUtils.dipToPxRounded(5), progressPaint);

            RectF arcRect = new RectF();
            float radius = r + ScreenUtils.dipToPxRounded(5);
            arcRect.set(centerX - radius, centerY - radius, centerX + radius, centerY + radius);

            // While recording, a rounded square extending innerSize each way from the center is
            // drawn over the center, and the arc switches to the recording color.
            if (state == 1) {
                RectF stopRect = new RectF();
                stopRect.set(centerX - innerSize, centerY - innerSize, centerX + innerSize, centerY + innerSize);
                canvas.drawRoundRect(stopRect, cornerRadius, cornerRadius, centerPaint);
                arcPaint.setColor(progressColor);
            } else {
                arcPaint.setColor(tipColor);
            }

            // Angle 270 is the top of the circle in Canvas angles, so the arc grows clockwise from
            // twelve o'clock.
            canvas.drawArc(arcRect, 270, sweepAngle, false, arcPaint);
        } else if (takePhotoDrawable != null) {
            takePhotoDrawable.setBounds(0, 0, getWidth(), getHeight());
            takePhotoDrawable.draw(canvas);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean ret = true;
        // Returning false lets a non-touchable button pass events on. When touchable, every action
        // is consumed, but only ACTION_UP acts.
        if (!touchable) {
            ret = false;
        } else {
            switch (event.getAction()) {
                case MotionEvent.ACTION_UP:
                    if (!recordable) {
                        if (listener != null) {
                            listener.onRecordCancel();
                        }
                    } else {
                        // States 0 and 2 both start a new recording on release; only state 1
                        // stops.
                        if (state != 1) {
                            startRecord();
                        } else {
                            stopRecord();
                        }
                    }
                    break;
            }
        }

        return ret;
    }

    public void reset() {
        state = 0;
        progress = 300 + 180;
        // Stops the 16 ms progress loop, which would otherwise keep overwriting progress.
        progressHandler.removeMessages(291);
        invalidate();
    }

    private void stopRecord() {
        // From state 1 the elapsed time is reported and state becomes 2; state 2 goes back to 0,
        // and any other state reports a cancel. Every path restores the idle progress and stops
        // the loop.
        if (state == 1) {
            if (listener != null) {
                listener.onRecordFinished(System.currentTimeMillis() - recordStartTime);
            }
            state = 2;
        } else if (state == 2) {
            state = 0;
        } else {
            if (listener != null) {
                listener.onRecordCancel();
            }
        }
        progress = 300 + 180;
        progressHandler.removeMessages(291);
        invalidate();
    }

    public boolean isRecordable() {
        return recordable;
    }

    public void setRecordable(boolean recordable) {
        this.recordable = recordable;
        invalidate();
    }

    /**
     * Built with the constructing thread's Looper, so the 16 ms loop and its invalidate calls run
     * on that thread.
     */
    private Handler progressHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // Progress is wall-clock elapsed ms rather than a tick counter, so late messages do
            // not slow the ring.
            progress = System.currentTimeMillis() - recordStartTime;
            invalidate();
            // On timeout stopRecord reports onRecordFinished; the branch runs only when a listener
            // is set.
            if (progress >= maxDuration) {
                if (listener != null) {
                    stopRecord();
                }
            } else {
                Message msg2 = Message.obtain();
                msg2.what = 291;
                this.sendMessageDelayed(msg2, 16);
            }
        }
    };

    private void startRecord() {
        // Debounce: a start within 1500 ms of the previous accepted start is ignored, with no
        // listener call.
        if (System.currentTimeMillis() - lastClickTime < 300 * 5) {
            return;
        }
        lastClickTime = System.currentTimeMillis();
        if (state != 1) {
            state = 1;
        }
        progress = 0;
        recordStartTime = System.currentTimeMillis();

        // The first tick is sent with no delay; each tick then reposts itself 16 ms later.
        Message msg = Message.obtain();
        msg.what = 291;
        progressHandler.sendMessage(msg);
        if (listener != null) {
            listener.onRecordStart();
        }
    }

    public void setListener(RecordListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // Ends the progress loop so no queued message keeps referencing a detached view.
        progressHandler.removeMessages(291);
    }
}
