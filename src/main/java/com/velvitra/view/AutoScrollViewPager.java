/*
 * Pages a ViewPager forward on a timer, and sizes it to its tallest child when the height is
 * AT_MOST-limited. startAutoScroll sets autoScrolling and queues message 0 on a ScrollHandler.
 * Each handled message slows the PageScroller, advances one page and restores the normal speed.
 * While autoScrolling is still true, it then queues the next message interval ms later. The
 * constructors swap the PageScroller into ViewPager by reflection; if scroller stays null, the
 * default speed is kept. stopAutoScroll, or detaching from the window, removes the pending
 * message.
 */
package com.velvitra.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Interpolator;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;

public class AutoScrollViewPager extends ViewPager {
    private Handler scrollHandler;
    private long interval = 3000L;              // 各item切换间隔（毫秒）
    /**
     * Passed to PageScroller.setDurationFactor only during an automatic step: 250 * 5.0 = 1250 ms
     * is capped to 500 ms, twice the 250 ms that scrollFactor 1.0 gives.
     */
    private double nextScrollFactor = 5.0;        // 自动滚动切换时的时间因子
    private double scrollFactor = 1.0;            // 正常时间因子，只是正常，所以一般为1不变.
    protected boolean autoScrolling = false;    // 是否正在自动滚动
    private PageScroller scroller = null;

    private OnStopAutoScrollListener stopListener;

    /**
     * Holds the pager only weakly, so a delayed message still in the queue does not keep the pager
     * in memory; if the pager has been collected, the message does nothing.
     */
    private static class ScrollHandler extends Handler {
        private final WeakReference<AutoScrollViewPager> pagerRef;

        public ScrollHandler(AutoScrollViewPager pager) {
            pagerRef = new WeakReference<>(pager);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case 0:
                    AutoScrollViewPager pager = pagerRef.get();
                    if (pager != null) {
                        // The slow factor is set only around the automatic scroll and restored
                        // right after, so user swipes and setCurrentItem calls keep the normal
                        // duration.
                        // No scroller when initScroller's reflection failed: default durations.
                        if (pager.scroller != null) {
                            pager.scroller.setDurationFactor(pager.nextScrollFactor);
                        }
                        pager.scrollToNextPage();
                        if (pager.scroller != null) {
                            pager.scroller.setDurationFactor(pager.scrollFactor);
                        }
                        if (pager.autoScrolling) {
                            pager.scheduleNext(pager.interval);
                        }
                    }
                    break;
            }
        }
    }

    public AutoScrollViewPager(Context context) {
        super(context);
        init();
    }

    public AutoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        scrollHandler = new ScrollHandler(this);
        initScroller();
    }

    /**
     * 开始自动滚动
     *
     * @param interval 首次切换前的延迟（毫秒）
     */
    public void startAutoScroll(int interval) {
        autoScrolling = true;
        // The parameter only sets the first delay; every later step waits the interval field
        // instead, which is 3000 ms unless changed.
        scheduleNext(interval);
    }

    /**
     * 停止自动滚动
     */
    public void stopAutoScroll() {
        autoScrolling = false;
        scrollHandler.removeMessages(0);
    }

    private void scheduleNext(long delay) {
        // Dropping any queued message first keeps at most one step pending, so repeated
        // startAutoScroll calls do not stack timers.
        scrollHandler.removeMessages(0);
        scrollHandler.sendEmptyMessageDelayed(0, delay);
    }

    // 改变ViewPager的切换动画时间
    private void initScroller() {
        try {
            // Replaces ViewPager's private mScroller with a PageScroller built on ViewPager's own
            // static sInterpolator, so only the duration changes, not the easing; any exception
            // leaves scroller null.
            Field scrollerField = ViewPager.class.getDeclaredField("mScroller");
            scrollerField.setAccessible(true);
            Field interpolatorField = ViewPager.class.getDeclaredField("sInterpolator");
            interpolatorField.setAccessible(true);

            this.scroller = new PageScroller(getContext(), (Interpolator) interpolatorField.get(null));
            scrollerField.set(this, this.scroller);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void scrollToNextPage() {
        PagerAdapter adapter = getAdapter();
        int currentItem = getCurrentItem();
        if (adapter != null) {
            int count = adapter.getCount();
            // Zero or one page gives nothing to scroll to, and the listener is not called.
            if (count <= 1) {
                return;
            }
            // No wrap-around: at the last page the listener is told instead. While autoScrolling
            // stays true, the handler calls this again every interval, so the listener fires on
            // each tick until auto scrolling is stopped.
            if (currentItem + 1 >= count) {
                if (stopListener != null) {
                    stopListener.onStopAutoScroll();
                }
            } else {
                setCurrentItem(currentItem + 1, true);
            }
        }
    }

    // 已到最后一项时回调
    public interface OnStopAutoScrollListener {
        void onStopAutoScroll();
    }

    public void setOnStopAutoScrollListener(OnStopAutoScrollListener listener) {
        this.stopListener = listener;
    }

    @Override
    protected void onDetachedFromWindow() {
        // Removes the queued step before the view goes away, so no message fires on a detached
        // pager.
        stopAutoScroll();
        super.onDetachedFromWindow();
    }

    // 解决高度自适应问题
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int mode = MeasureSpec.getMode(heightMeasureSpec);
        // Only an AT_MOST height is recomputed; EXACTLY and UNSPECIFIED specs pass through
        // unchanged.
        if (mode == MeasureSpec.AT_MOST) {
            int maxChildHeight = 0;
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                // Each child is measured with an unbounded height to learn its natural size. For
                // example, children of 200 and 320 px give a pager exactly 320 px tall, and no
                // children give 0.
                child.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                if (child.getMeasuredHeight() > maxChildHeight) {
                    maxChildHeight = child.getMeasuredHeight();
                }

            }
            int measuredHeightSpec = MeasureSpec.makeMeasureSpec(
                    maxChildHeight, MeasureSpec.EXACTLY
            );
            super.onMeasure(widthMeasureSpec, measuredHeightSpec);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
