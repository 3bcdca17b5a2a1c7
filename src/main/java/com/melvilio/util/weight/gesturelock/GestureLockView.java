/*
 * Touch events add grid points to path as the finger reaches their circles. On lift, patternDone
 * turns the indexes into a digit code, reports it, and in verify mode compares HashUtil.hash of
 * the code with lockKey. onDraw draws lines between the chosen points, a trailing line to the
 * finger while drawing, and all nine circles. The geometry is recomputed from the current width
 * and height on every call, so the grid stays centred after a resize. A finished pattern stays
 * shown until the next touch or until resetAfter's delayed clear runs.
 */
package com.melvilio.util.weight.gesturelock;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.melvilio.util.HashUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * A 3x3 gesture pattern drawn by touch. Points are numbered 1..9, row by row from the top left.
 * The view reports every pattern of at least one point; the screens judge its length.
 */
public class GestureLockView extends View {

    private static final int COLOR_POINT = 0xFFFFFFFF;
    private static final int COLOR_SELECTED = 0xFF3BA1E8;

    /**
     * Fixed for the view's lifetime; when true, each finished pattern is also checked against
     * lockKey.
     */
    private final boolean verify;
    /**
     * Compared with the hash of the pattern code, not with the code itself, and read only in
     * verify mode.
     */
    private final String lockKey;
    private final GestureLockListener.Callback callback;

    /** Indexes 0..8 of the touched points, in touch order. */
    private final List<Integer> path = new ArrayList<Integer>();
    /**
     * Last touch position, used as the far end of the trailing line from the last chosen point.
     */
    private float touchX;
    private float touchY;
    /**
     * True from ACTION_DOWN until ACTION_UP or ACTION_CANCEL; MOVE events add points only while it
     * is set.
     */
    private boolean drawing;

    private final Paint pointPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint selectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * Runs on the UI thread through postDelayed. It also clears drawing, so no trailing line is
     * drawn after the reset.
     */
    private final Runnable clearRunnable = new Runnable() {
        @Override
        public void run() {
            path.clear();
            drawing = false;
            invalidate();
        }
    };

    public GestureLockView(Context context, boolean verify, String lockKey, GestureLockListener.Callback callback) {
        super(context);
        this.verify = verify;
        this.lockKey = lockKey;
        this.callback = callback;
        float density = context.getResources().getDisplayMetrics().density;
        pointPaint.setStyle(Paint.Style.STROKE);
        pointPaint.setStrokeWidth(2 * density);
        pointPaint.setColor(COLOR_POINT);
        selectedPaint.setColor(COLOR_SELECTED);
        linePaint.setStrokeWidth(4 * density);
        linePaint.setColor(COLOR_SELECTED);
    }

    /**
     * Adds this view to the screen's container, filling it.
     */
    public void setParentView(ViewGroup parent) {
        parent.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * Clears the drawn pattern after delayMillis.
     */
    public void resetAfter(long delayMillis) {
        // Removing the pending clear first keeps at most one queued, so repeated calls restart the
        // delay instead of stacking clears.
        removeCallbacks(clearRunnable);
        postDelayed(clearRunnable, delayMillis);
    }

    private float cellSize() {
        // The grid is a square on the shorter side, e.g. a 900x1200 view gives 300 px cells.
        return Math.min(getWidth(), getHeight()) / 3f;
    }

    private float centerX(int index) {
        // Centres the three-cell-wide grid horizontally. In a 900x1200 view, index 4 (column 1)
        // lies at 0 + 300 * 1.5 = 450.
        return (getWidth() - 3 * cellSize()) / 2 + cellSize() * (index % 3 + 0.5f);
    }

    private float centerY(int index) {
        // The vertical offset (1200 - 900) / 2 = 150 centres the grid, so index 4 (row 1) lies at
        // 150 + 300 * 1.5 = 600.
        return (getHeight() - 3 * cellSize()) / 2 + cellSize() * (index / 3 + 0.5f);
    }

    private float radius() {
        // The diameter is 60% of a cell, e.g. a 90 px radius in a 300 px cell. The space between
        // circles hits no point.
        return cellSize() * 0.3f;
    }

    /** Index of the point whose circle holds (x, y), or -1. */
    private int hitPoint(float x, float y) {
        // Circles never overlap, so at most one can hold the touch, and the first match is
        // returned.
        for (int i = 0; i < 9; i++) {
            float dx = x - centerX(i);
            float dy = y - centerY(i);
            // Compares squared distances, which avoids a square root.
            if (dx * dx + dy * dy <= radius() * radius()) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        touchX = event.getX();
        touchY = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A new touch cancels any pending clear, so the old pattern's clear cannot wipe
                // the one now being drawn.
                removeCallbacks(clearRunnable);
                path.clear();
                drawing = true;
                // A touch that starts outside every circle adds nothing (index -1); points join
                // once the finger reaches them.
                addPoint(hitPoint(touchX, touchY));
                break;
            case MotionEvent.ACTION_MOVE:
                if (drawing) {
                    addPoint(hitPoint(touchX, touchY));
                }
                break;
            case MotionEvent.ACTION_UP:
                if (drawing) {
                    drawing = false;
                    // A lift with no point touched reports nothing.
                    if (!path.isEmpty()) {
                        patternDone();
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture is dropped without any callback.
                drawing = false;
                path.clear();
                break;
        }
        // Redraws after every event so the trailing line follows the finger. Returning true keeps
        // the rest of the gesture coming to this view.
        invalidate();
        return true;
    }

    private void addPoint(int index) {
        // Each point counts once, so passing over a chosen point again adds nothing. Only points
        // that reported touch positions land on are added; none are filled in between.
        if (index >= 0 && !path.contains(index)) {
            path.add(index);
        }
    }

    private void patternDone() {
        StringBuilder code = new StringBuilder();
        for (int index : path) {
            // Index 0..8 becomes digit 1..9, e.g. path [0, 4, 8] gives "159".
            code.append(index + 1);
        }
        String pattern = code.toString();
        // Sent in both modes, and always before the verify result.
        callback.onPatternComplete(pattern);
        if (verify) {
            if (HashUtil.hash(pattern).equals(lockKey)) {
                callback.onPatternCorrect();
            } else {
                callback.onPatternWrong();
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Lines are drawn before the circles, so the circles paint over the line ends.
        for (int i = 1; i < path.size(); i++) {
            canvas.drawLine(centerX(path.get(i - 1)), centerY(path.get(i - 1)),
                    centerX(path.get(i)), centerY(path.get(i)), linePaint);
        }
        // The trailing line is drawn only while the finger is down and at least one point is
        // chosen.
        if (drawing && !path.isEmpty()) {
            int last = path.get(path.size() - 1);
            canvas.drawLine(centerX(last), centerY(last), touchX, touchY, linePaint);
        }
        for (int i = 0; i < 9; i++) {
            canvas.drawCircle(centerX(i), centerY(i), radius(), pointPaint);
            if (path.contains(i)) {
                // A selected point gets a filled dot, a third of the radius, inside its outline.
                canvas.drawCircle(centerX(i), centerY(i), radius() / 3, selectedPaint);
            }
        }
    }
}
