package com.ky.bbqwireless.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

/**
 * Vertical wheel picker. The selected item sits in the centre row between two divider lines;
 * dragging scrolls the items, and on release the wheel snaps to the nearest item and reports it
 * through OnItemSelectListener.
 */
public class WheelView extends View {

    private String[] items = new String[0];
    private int selectedIndex;
    /**
     * Drag distance in pixels beyond the selected item; positive moves towards later items.
     */
    private float scrollOffset;
    private float lastY;

    private int textColorNormal = Color.GRAY;
    private int textColorSelected = Color.BLACK;
    private float textSize;
    private int visibleItemCount = 5;
    private float lineSpaceMultiplier = 2F;
    private DividerConfig dividerConfig = new DividerConfig();

    private final Paint paintNormal = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint paintSelected = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint paintDivider = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Height of one row: the tallest item text times lineSpaceMultiplier.
     */
    private float itemHeight;
    private float maxTextWidth;

    private OnItemSelectListener onItemSelectListener;

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paintNormal.setTextAlign(Paint.Align.CENTER);
        paintSelected.setTextAlign(Paint.Align.CENTER);
        paintDivider.setStyle(Paint.Style.STROKE);
        setTextSize(16F);
    }

    /**
     * Sets the items and the initially selected index.
     */
    public void setItems(String[] items, int selectedIndex) {
        this.items = items;
        this.selectedIndex = selectedIndex;
        scrollOffset = 0;
        measureItems();
    }

    public void setTextColor(int normal, int selected) {
        textColorNormal = normal;
        textColorSelected = selected;
        invalidate();
    }

    /**
     * Text size in sp.
     */
    public void setTextSize(float size) {
        textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size, getResources().getDisplayMetrics());
        measureItems();
    }

    /**
     * Number of rows shown.
     */
    public void setVisibleItemCount(int count) {
        visibleItemCount = count;
        requestLayout();
        invalidate();
    }

    /**
     * Row height as a multiple of the text height.
     */
    public void setLineSpaceMultiplier(float multiplier) {
        lineSpaceMultiplier = multiplier;
        measureItems();
    }

    public void setDividerConfig(DividerConfig config) {
        dividerConfig = config;
        invalidate();
    }

    public void setOnItemSelectListener(OnItemSelectListener listener) {
        onItemSelectListener = listener;
    }

    private int clampIndex(int index) {
        if (items.length == 0)
            return 0;
        return Math.max(0, Math.min(items.length - 1, index));
    }

    /**
     * Recomputes text paints, row height and widest item after a change of items or sizes.
     */
    private void measureItems() {
        paintNormal.setTextSize(textSize);
        paintSelected.setTextSize(textSize);
        Rect bounds = new Rect();
        float textHeight = 0;
        maxTextWidth = 0;
        for (String item : items) {
            paintSelected.getTextBounds(item, 0, item.length(), bounds);
            textHeight = Math.max(textHeight, bounds.height());
            maxTextWidth = Math.max(maxTextWidth, paintSelected.measureText(item));
        }
        // Without items the font's own height is used, and the text size when even that is
        // unknown.
        if (textHeight <= 0) {
            Paint.FontMetrics fm = paintSelected.getFontMetrics();
            textHeight = fm.descent - fm.ascent;
        }
        if (textHeight <= 0)
            textHeight = textSize;
        itemHeight = textHeight * lineSpaceMultiplier;
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = (int) Math.ceil(maxTextWidth + itemHeight) + getPaddingLeft() + getPaddingRight();
        int height = (int) Math.ceil(itemHeight * visibleItemCount) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (itemHeight <= 0)
            return;
        float left = getPaddingLeft();
        float right = getWidth() - getPaddingRight();
        float centerX = (left + right) / 2;
        float centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2F;

        paintNormal.setColor(textColorNormal);
        paintSelected.setColor(textColorSelected);
        Paint.FontMetrics fm = paintSelected.getFontMetrics();
        float baselineShift = -(fm.ascent + fm.descent) / 2;

        // Scroll position in rows, e.g. 3.4 while dragging from item 3 towards item 4.
        float position = selectedIndex + scrollOffset / itemHeight;
        int current = clampIndex(Math.round(position));
        int half = visibleItemCount / 2;
        int first = Math.max(0, (int) Math.floor(position) - half - 1);
        int last = Math.min(items.length - 1, (int) Math.ceil(position) + half + 1);
        for (int i = first; i <= last; i++) {
            float distance = (i - position) * itemHeight;
            // Only rows that are at least partly inside the visible window are drawn.
            if (Math.abs(distance) >= (half + 1) * itemHeight)
                continue;
            canvas.drawText(items[i], centerX, centerY + distance + baselineShift, i == current ? paintSelected : paintNormal);
        }

        // Divider lines above and below the centre row.
        if (dividerConfig.thick > 0) {
            paintDivider.setColor(dividerConfig.color);
            paintDivider.setAlpha(dividerConfig.alpha);
            paintDivider.setStrokeWidth(dividerConfig.thick);
            float inset = (right - left) * dividerConfig.ratio;
            float top = centerY - itemHeight / 2;
            float bottom = centerY + itemHeight / 2;
            canvas.drawLine(left + inset, top, right - inset, top, paintDivider);
            canvas.drawLine(left + inset, bottom, right - inset, bottom, paintDivider);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || items.length == 0 || itemHeight <= 0)
            return super.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = event.getY();
                // Keeps a scrolling parent from taking over the drag.
                if (getParent() != null)
                    getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = event.getY() - lastY;
                lastY = event.getY();
                // Dragging down moves towards earlier items; the range stops at the first and
                // last item.
                float min = -selectedIndex * itemHeight;
                float max = (items.length - 1 - selectedIndex) * itemHeight;
                scrollOffset = Math.max(min, Math.min(max, scrollOffset - dy));
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (getParent() != null)
                    getParent().requestDisallowInterceptTouchEvent(false);
                settle();
                break;
        }
        return true;
    }

    /**
     * Snaps to the item nearest the centre and reports it when the selection changed.
     */
    private void settle() {
        int index = clampIndex(Math.round(selectedIndex + scrollOffset / itemHeight));
        boolean changed = index != selectedIndex;
        selectedIndex = index;
        scrollOffset = 0;
        invalidate();
        if (changed && onItemSelectListener != null) {
            onItemSelectListener.onSelected(selectedIndex);
        }
    }

    public interface OnItemSelectListener {
        void onSelected(int index);
    }

    /**
     * Look of the two divider lines: ratio is the part of the width left blank at each end, alpha
     * 0 to 255, thick the line width in pixels.
     */
    public static class DividerConfig {

        private float ratio = 0F;
        private int color = Color.LTGRAY;
        private int alpha = 255;
        private float thick = 1F;

        public void setRatio(float ratio) {
            this.ratio = ratio;
        }

        public void setColor(int color) {
            this.color = color;
        }

        public void setAlpha(int alpha) {
            this.alpha = alpha;
        }

        public void setThick(float thick) {
            this.thick = thick;
        }
    }
}
