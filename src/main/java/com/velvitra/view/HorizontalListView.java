/*
 * Lays out every adapter item side by side in a single row and scrolls that row by drag and fling.
 * Each layout pass rebuilds all children from the adapter, measuring each at its natural width
 * against the view's height, and records how far the row can scroll; drag, fling and computeScroll
 * all clamp the scroll offset to that range. Every touch event goes to the gesture detector first
 * and then to the children, and once a drag has begun the view intercepts the rest of the gesture.
 */
package com.velvitra.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

/**
 * Lays its adapter's views out left to right and scrolls them sideways; a tap on an item reaches
 * the OnItemClickListener with that item's position.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {
    private ListAdapter adapter;
    private Scroller scroller;
    private GestureDetector gestureDetector;
    private boolean dragging;
    /**
     * Rightmost scroll offset: total width of the children minus the view's width, never below
     * zero; recomputed by each layout pass.
     */
    private int maxScrollX;

    /**
     * onChanged only relays out, so children are handed back as convertViews; onInvalidated drops
     * all children and resets the scroll, so a new adapter starts at the left without the old
     * adapter's views.
     */
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            requestLayout();
            invalidate();
        }

        @Override
        public void onInvalidated() {
            removeAllViewsInLayout();
            scrollTo(0, 0);
            requestLayout();
        }
    };

    public HorizontalListView(Context context) {
        this(context, null);
    }

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // A new touch stops any running fling and clears the drag flag that
                // onInterceptTouchEvent reads; returning true lets the detector follow the rest of
                // the gesture.
                scroller.forceFinished(true);
                dragging = false;
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                dragging = true;
                // distanceX is the previous x minus the current x, so moving the finger left gives
                // a positive distance and a larger offset, moving the content left with it.
                scrollTo(clamp(getScrollX() + (int) distanceX), 0);
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // The velocity is negated because a rightward fling must lower the scroll offset;
                // the fling is bounded by 0 and maxScrollX, and invalidate starts the
                // computeScroll cycle.
                scroller.fling(getScrollX(), 0, (int) -velocityX, 0, 0, maxScrollX, 0, 0);
                invalidate();
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // Children keep the x positions they were laid out at, so the tap is moved into
                // content coordinates: with scrollX 150, a tap at x 40 becomes 190 and hits a
                // child spanning 100 to 300.
                int x = (int) e.getX() + getScrollX();
                for (int i = 0; i < getChildCount(); i++) {
                    View child = getChildAt(i);
                    if (x >= child.getLeft() && x < child.getRight()) {
                        // The child index equals the adapter position, because onLayout adds one
                        // child per position, in order, at the end.
                        performItemClick(child, i, adapter.getItemId(i));
                        return true;
                    }
                }
                return false;
            }
        });
    }

    /**
     * Keeps an offset between 0 and maxScrollX; when the row is narrower than the view, maxScrollX
     * is 0 and every offset clamps to 0.
     */
    private int clamp(int x) {
        return Math.max(0, Math.min(x, maxScrollX));
    }

    @Override
    public ListAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // Unregistering keeps later changes of the old adapter from relaying out this view.
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        // Runs the invalidation path directly, so the old children and the scroll offset are
        // cleared even when the new adapter is null.
        observer.onInvalidated();
    }

    @Override
    public View getSelectedView() {
        return null;
    }

    @Override
    public void setSelection(int position) {
    }

    /**
     * Each position gets its previous view back as convertView, so the adapter can reuse it.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int count = adapter == null ? 0 : adapter.getCount();
        View[] old = new View[getChildCount()];
        for (int i = 0; i < old.length; i++) {
            old[i] = getChildAt(i);
        }
        // Removes without requesting another layout, since this already runs inside the layout
        // pass.
        removeAllViewsInLayout();
        int height = bottom - top;
        int x = 0;
        for (int i = 0; i < count; i++) {
            View child = adapter.getView(i, i < old.length ? old[i] : null, this);
            LayoutParams lp = child.getLayoutParams();
            if (lp == null) {
                // A view that brings no params gets wrap-content width and the full row height.
                lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
            }
            addViewInLayout(child, -1, lp, true);
            // The width spec is unspecified, so each child takes its natural width; a wrap-content
            // child may be at most the row height, any other child is made exactly the row height.
            child.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(height, lp.height == LayoutParams.WRAP_CONTENT
                            ? MeasureSpec.AT_MOST : MeasureSpec.EXACTLY));
            // Centres the child vertically: a 60 px child in a 100 px row gets top 20.
            int childTop = (height - child.getMeasuredHeight()) / 2;
            child.layout(x, childTop, x + child.getMeasuredWidth(), childTop + child.getMeasuredHeight());
            x += child.getMeasuredWidth();
        }
        // Example: children totalling 900 px in a 320 px wide view allow scrolling up to 580; a
        // total narrower than the view gives 0.
        maxScrollX = Math.max(0, x - (right - left));
        // Re-clamps the current offset, since the row may now be shorter than the old scroll
        // position allows.
        scrollTo(clamp(getScrollX()), 0);
    }

    @Override
    public void computeScroll() {
        // While the fling runs, each frame moves to its current x and posts another invalidate, so
        // the next computeScroll continues the animation until the scroller finishes.
        if (scroller.computeScrollOffset()) {
            scrollTo(clamp(scroller.getCurrX()), 0);
            postInvalidate();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The detector sees every event, even those a child consumes, so a drag or fling that
        // begins on a child still scrolls the row.
        boolean handled = gestureDetector.onTouchEvent(ev);
        return super.dispatchTouchEvent(ev) || handled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Once onScroll has set dragging, the remaining events of the gesture are taken from the
        // children and come to onTouchEvent.
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Consuming every event keeps the gesture coming to this view when no child takes the down
        // event.
        return true;
    }
}
