package com.ky.bbqwireless.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Scanning animation: rings spread from a filled centre circle and fade out towards the edge.
 * start() runs it, redrawing about every frame, until stop().
 */
public class DiffuseView extends View {

    private static final int COLOR = 0xFFF28C28;
    private static final long FRAME_DELAY = 30;
    /**
     * Growth per frame, as a part of the way from the centre circle to the edge.
     */
    private static final float STEP = 0.012F;
    /**
     * A new ring starts once the newest one has covered this part of the way.
     */
    private static final float SPACING = 0.3F;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Progress of each ring from 0 (at the centre circle) to 1 (at the edge).
     */
    private final List<Float> rings = new ArrayList<>();
    private boolean isDiffuse;

    public DiffuseView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(COLOR);
    }

    public void start() {
        isDiffuse = true;
        invalidate();
    }

    /**
     * Stops the animation and clears the rings; only the centre circle stays.
     */
    public void stop() {
        isDiffuse = false;
        rings.clear();
        invalidate();
    }

    public boolean isDiffuse() {
        return isDiffuse;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2F;
        float cy = getHeight() / 2F;
        float maxRadius = Math.min(getWidth(), getHeight()) / 2F;
        float coreRadius = maxRadius / 4;

        if (isDiffuse) {
            // Rings grow and fade; finished ones are dropped and a new one starts at the centre
            // once the newest has moved far enough.
            List<Float> grown = new ArrayList<>();
            for (float progress : rings) {
                if (progress + STEP < 1F)
                    grown.add(progress + STEP);
            }
            rings.clear();
            rings.addAll(grown);
            if (rings.isEmpty() || rings.get(rings.size() - 1) >= SPACING)
                rings.add(0F);

            for (float progress : rings) {
                paint.setColor(COLOR);
                paint.setAlpha((int) (255 * (1F - progress) * 0.6F));
                canvas.drawCircle(cx, cy, coreRadius + (maxRadius - coreRadius) * progress, paint);
            }
        }

        paint.setColor(COLOR);
        canvas.drawCircle(cx, cy, coreRadius, paint);

        if (isDiffuse)
            postInvalidateDelayed(FRAME_DELAY);
    }
}
