/*
 * Draws a fixed 3x3 grid of filled circles and colours a circle when its digit appears anywhere in
 * path. The order of the pattern is not shown, only which points it contains.
 */
package com.melvilio.util.weight.gesturelock;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Small 3x3 preview of a pattern: the points named in the path (digits 1..9, as GestureLockView
 * reports them) are highlighted.
 */
public class LockIndicator extends View {

    private static final int COLOR_POINT = 0xFF999999;
    private static final int COLOR_SELECTED = 0xFF3BA1E8;

    /**
     * Never null, because setPath maps null to "", which highlights nothing.
     */
    private String path = "";
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public LockIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPath(String path) {
        this.path = path == null ? "" : path;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Prefers a 40dp square; resolveSize takes an exact size from the parent, or caps the
        // preferred size at the parent's limit.
        int size = Math.round(40 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Same layout as GestureLockView: a square grid on the shorter side, centred, with circles
        // of radius 0.3 cell.
        float cell = Math.min(getWidth(), getHeight()) / 3f;
        float left = (getWidth() - 3 * cell) / 2;
        float top = (getHeight() - 3 * cell) / 2;
        for (int i = 0; i < 9; i++) {
            // Index i matches the digit '1' + i, e.g. i = 4 looks for '5'. Characters outside 1..9
            // highlight nothing.
            paint.setColor(path.indexOf((char) ('1' + i)) >= 0 ? COLOR_SELECTED : COLOR_POINT);
            canvas.drawCircle(left + cell * (i % 3 + 0.5f), top + cell * (i / 3 + 0.5f), cell * 0.3f, paint);
        }
    }
}
