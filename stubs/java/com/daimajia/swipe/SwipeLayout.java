// Stand-in for the swipe layout library, which no registry here serves: a FrameLayout whose last
// child (the surface) slides left under a horizontal swipe to reveal its first child (the bottom
// view, laid at the end). In PullOut mode the bottom view slides in with the surface; in LayDown
// mode it stays put.
package com.daimajia.swipe;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class SwipeLayout extends FrameLayout {
    public enum ShowMode { LayDown, PullOut }

    private ShowMode showMode = ShowMode.PullOut;
    private final int touchSlop;
    private float downX;
    private float startOffset;
    private float offset;

    public SwipeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setShowMode(ShowMode mode) {
        showMode = mode;
        setOffset(offset);
    }

    public void close() {
        setOffset(0);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        setOffset(offset);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
            startOffset = offset;
        }
        return event.getActionMasked() == MotionEvent.ACTION_MOVE && Math.abs(event.getX() - downX) > touchSlop;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                startOffset = offset;
                return true;
            case MotionEvent.ACTION_MOVE:
                getParent().requestDisallowInterceptTouchEvent(true);
                setOffset(startOffset + event.getX() - downX);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                setOffset(offset < -bottomWidth() / 2f ? -bottomWidth() : 0);
                return true;
        }
        return super.onTouchEvent(event);
    }

    private int bottomWidth() {
        return getChildAt(0).getWidth();
    }

    private void setOffset(float x) {
        if (getChildCount() < 2) return;
        offset = Math.max(-bottomWidth(), Math.min(0, x));
        View surface = getChildAt(getChildCount() - 1);
        surface.setTranslationX(offset);
        getChildAt(0).setTranslationX(showMode == ShowMode.PullOut ? bottomWidth() + offset : 0);
    }
}
