/*
 * Draws a card whose accent-colored fill grows from the left edge to show progress. Callers pass a
 * fraction to setProgress, which stores it and invalidates the view so that onDraw repaints the
 * fill at the new width.
 */
package com.zalnovik.hashmaster.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.CardView;
import android.util.AttributeSet;

import com.zalnovik.hashmaster.R;

public class ProgressCardView extends CardView {
    private ColorDrawable fillDrawable;
    private float progress;
    private Paint paint;

    public ProgressCardView(Context context) {
        this(context, null);
    }

    public ProgressCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint(context);
    }

    private void initPaint(Context context) {
        fillDrawable = new ColorDrawable(getResources().getColor(R.color.colorAccent));
        paint = new Paint();
        paint.setColor(Color.BLUE);
        paint.setAntiAlias(true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Fill the card from the left edge in proportion to the progress
        float right = getWidth() * progress;
        // The int cast truncates, so a computed edge of 100.9 px gives a 100 px fill.
        fillDrawable.setBounds(0, 0, (int) right, getHeight());
        fillDrawable.draw(canvas);
    }

    /**
     * Calling invalidate is needed because storing the value alone would not trigger a redraw.
     */
    public void setProgress(float progress) {
        this.progress = progress;
        invalidate();
    }
}
