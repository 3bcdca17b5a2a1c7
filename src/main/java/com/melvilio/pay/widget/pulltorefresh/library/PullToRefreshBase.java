/*
 * A vertical LinearLayout that wraps a view made by a subclass in a FrameLayout and turns vertical
 * drags at the view's edges into refresh requests. Touch events go first to onInterceptTouchEvent,
 * which takes over the gesture once checkDragStart decides a pull has begun. onTouchEvent then
 * updates the indicator while the finger moves and calls the listener on release. Subclasses
 * supply the view, the at-edge tests and the drawing of the indicator, and the refreshing flag is
 * shared by both touch methods.
 */
package com.melvilio.pay.widget.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

/**
 * 下拉刷新 / 上拉加载的容器. 可刷新的视图在顶部时向下拖, 或 (Mode.BOTH 时) 在底部时向上拖,
 * 超过阈值后松手即通知 OnRefreshListener; 在 onRefreshComplete() 之前不再响应新的拖动.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    public enum Mode {
        /** 只能在顶部下拉 (默认) */
        PULL_FROM_START,
        /** 顶部下拉与底部上拉 */
        BOTH
    }

    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    private static final int THRESHOLD_DP = 60;

    private final T refreshableView;
    /** 装着可刷新视图与空视图 */
    protected final FrameLayout refreshableViewWrapper;
    /**
     * THRESHOLD_DP in pixels: at a density of 2.0 the threshold is 60 * 2.0 = 120 px.
     */
    private final int threshold;
    private final int touchSlop;

    private Mode mode = Mode.PULL_FROM_START;
    private OnRefreshListener<T> listener;
    private boolean refreshing;
    /**
     * True from the move that passes the slop at a valid edge until the gesture ends.
     */
    private boolean dragging;
    /**
     * Kept after the gesture ends, so isPullFromStart and onRefreshComplete still know which edge
     * started the current refresh.
     */
    private boolean pullFromStart = true;
    private float initialY;
    /**
     * Pull length in pixels along the pull direction; never negative.
     */
    private int distance;

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        threshold = (int) (THRESHOLD_DP * context.getResources().getDisplayMetrics().density);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // createRefreshableView runs inside this constructor, before any subclass field is
        // assigned, so implementations must not rely on their own fields.
        refreshableView = createRefreshableView(context, attrs);
        refreshableViewWrapper = new FrameLayout(context);
        refreshableViewWrapper.addView(refreshableView, new FrameLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // Height 0 with weight 1 lets the wrapper take all the vertical space left in this layout.
        addView(refreshableViewWrapper, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1.0f));
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /** 可刷新视图已在顶部 */
    protected abstract boolean isReadyForPullStart();

    /** 可刷新视图已在底部 */
    protected abstract boolean isReadyForPullEnd();

    /**
     * 显示拉动状态: text 为 null 时收起提示, offset 为拉出的距离 (像素).
     */
    protected abstract void showIndicator(boolean fromStart, int offset, String text);

    public final T getRefreshableView() {
        return refreshableView;
    }

    public void setMode(Mode mode) {
        this.mode = mode;
    }

    public void setOnRefreshListener(OnRefreshListener<T> listener) {
        this.listener = listener;
    }

    /**
     * 当前 (或最近一次) 刷新是否由顶部下拉触发; false 表示底部上拉.
     */
    public boolean isPullFromStart() {
        return pullFromStart;
    }

    /** 结束本次刷新, 收起提示, 重新接受拖动 */
    public void onRefreshComplete() {
        refreshing = false;
        showIndicator(pullFromStart, 0, null);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // While refreshing nothing is intercepted, so the child view gets every event and scrolls
        // normally.
        if (refreshing) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                initialY = event.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                checkDragStart(event.getY() - initialY);
                break;
            default:
                break;
        }
        // Once this returns true, the child gets ACTION_CANCEL and the rest of the gesture goes to
        // onTouchEvent.
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (refreshing) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // 子视图没有接手 (如空视图) 时由这里接收后续事件
                initialY = event.getY();
                dragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                float dy = event.getY() - initialY;
                checkDragStart(dy);
                if (dragging) {
                    // Pulling up 150 px from the bottom gives dy = -150 and a distance of 150;
                    // moving back past the start point clamps it to 0.
                    distance = (int) Math.max(0, pullFromStart ? dy : -dy);
                    boolean release = distance >= threshold;
                    String text = pullFromStart ? (release ? "松开刷新" : "下拉刷新")
                            : (release ? "松开加载" : "上拉加载更多");
                    // The indicator moves half as far as the finger: a 120 px pull shows a 60 px
                    // offset.
                    showIndicator(pullFromStart, distance / 2, text);
                }
                return true;
            case MotionEvent.ACTION_UP:
            // CANCEL is handled like UP, so a cancelled gesture that passed the threshold still
            // starts a refresh.
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    if (distance >= threshold) {
                        // Set before the listener runs, so a listener that calls onRefreshComplete
                        // right away leaves the view ready for new drags.
                        refreshing = true;
                        showIndicator(pullFromStart, 0, pullFromStart ? "正在刷新…" : "正在加载…");
                        if (listener != null) {
                            listener.onRefresh(this);
                        }
                    } else {
                        showIndicator(pullFromStart, 0, null);
                    }
                }
                return true;
            default:
                return true;
        }
    }

    private void checkDragStart(float dy) {
        // No change once a drag has started, and moves within touchSlop are ignored so that small
        // jitters don't start a pull.
        if (dragging || Math.abs(dy) <= touchSlop) {
            return;
        }
        if (dy > 0 && isReadyForPullStart()) {
            pullFromStart = true;
            dragging = true;
        } else if (dy < 0 && mode == Mode.BOTH && isReadyForPullEnd()) {
            pullFromStart = false;
            dragging = true;
        }
        // Also reached when no pull started (wrong direction or not at an edge); a later move of
        // the same gesture can still start one.
        distance = 0;
    }
}
