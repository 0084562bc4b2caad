package com.ky.bbqwireless.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * Probe gauge: a grey 270° background arc, a coloured arc for value against max, the reading
 * large in the middle with its unit beside it, and the time below.
 */
public class ColorArcProgressBar extends View {

    private static final float START_ANGLE = 135F;
    private static final float SWEEP_ANGLE = 270F;
    private static final int BG_ARC_COLOR = 0xFFE5E5E5;
    /**
     * Colours of the value arc from its start to its full end; the last one closes the circle so
     * the round cap at the start takes the start colour.
     */
    private static final int[] ARC_COLORS = {0xFF4CAF50, 0xFFFFC107, 0xFFFF5722, 0xFFF44336, 0xFF4CAF50};

    private int maxValues = 100;
    private int currentValues;
    private String text = "";
    private String time = "";
    private String title = "";
    private int textColor = Color.BLACK;
    private int otherColor = Color.GRAY;

    private final Paint bgArcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint unitPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint timePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arcRect = new RectF();
    private final Rect bounds = new Rect();
    private float arcWidth;

    public ColorArcProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        arcWidth = dp(8);
        bgArcPaint.setStyle(Paint.Style.STROKE);
        bgArcPaint.setStrokeCap(Paint.Cap.ROUND);
        bgArcPaint.setColor(BG_ARC_COLOR);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeCap(Paint.Cap.ROUND);
        textPaint.setTextAlign(Paint.Align.CENTER);
        unitPaint.setTextAlign(Paint.Align.LEFT);
        timePaint.setTextAlign(Paint.Align.CENTER);
    }

    /**
     * Scale of the arc; 0 or less leaves the arc empty.
     */
    public void setMaxValues(int maxValues) {
        this.maxValues = maxValues;
        invalidate();
    }

    /**
     * value fills the arc against max; text is the reading shown in the middle and time the line
     * below it.
     */
    public void setCurrentValues(int value, String text, String time) {
        this.currentValues = value;
        this.text = text;
        this.time = time;
        invalidate();
    }

    /**
     * textColor for the reading and its unit, otherColor for the time.
     */
    public void setCurrentValuesColor(int textColor, int otherColor) {
        this.textColor = textColor;
        this.otherColor = otherColor;
        invalidate();
    }

    /**
     * Unit shown beside the reading, e.g. "°F"; empty shows none.
     */
    public void setTitle(String unit) {
        this.title = unit;
        invalidate();
    }

    private float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 120dp square when wrap_content.
        int size = (int) dp(120);
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        float contentWidth = w - getPaddingLeft() - getPaddingRight();
        float contentHeight = h - getPaddingTop() - getPaddingBottom();
        float diameter = Math.min(contentWidth, contentHeight);
        arcWidth = Math.max(1F, Math.min(dp(8), diameter / 12));
        float cx = getPaddingLeft() + contentWidth / 2;
        float cy = getPaddingTop() + contentHeight / 2;
        float radius = (diameter - arcWidth) / 2;
        arcRect.set(cx - radius, cy - radius, cx + radius, cy + radius);

        // The gradient is turned so that its first colour sits at the start of the arc.
        SweepGradient gradient = new SweepGradient(cx, cy, ARC_COLORS, new float[]{0F, 0.25F, 0.5F, 0.75F, 1F});
        Matrix matrix = new Matrix();
        matrix.setRotate(START_ANGLE, cx, cy);
        gradient.setLocalMatrix(matrix);
        arcPaint.setShader(gradient);

        bgArcPaint.setStrokeWidth(arcWidth);
        arcPaint.setStrokeWidth(arcWidth);
        textPaint.setTextSize(diameter * 0.26F);
        unitPaint.setTextSize(diameter * 0.1F);
        timePaint.setTextSize(diameter * 0.1F);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (arcRect.isEmpty())
            return;

        canvas.drawArc(arcRect, START_ANGLE, SWEEP_ANGLE, false, bgArcPaint);

        float ratio = maxValues > 0 ? (float) currentValues / maxValues : 0F;
        ratio = Math.max(0F, Math.min(1F, ratio));
        if (ratio > 0)
            canvas.drawArc(arcRect, START_ANGLE, SWEEP_ANGLE * ratio, false, arcPaint);

        float cx = arcRect.centerX();
        float cy = arcRect.centerY();

        // Reading centred in the middle, its unit to the right at the top of the digits.
        textPaint.setColor(textColor);
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        float baseline = cy - (fm.ascent + fm.descent) / 2;
        canvas.drawText(text, cx, baseline, textPaint);
        if (title.length() > 0) {
            unitPaint.setColor(textColor);
            float unitX = cx + textPaint.measureText(text) / 2 + dp(2);
            // The tops of a digit in both sizes are lined up.
            textPaint.getTextBounds("0", 0, 1, bounds);
            float textTop = bounds.top;
            unitPaint.getTextBounds("0", 0, 1, bounds);
            float unitBaseline = baseline + textTop - bounds.top;
            canvas.drawText(title, unitX, unitBaseline, unitPaint);
        }

        // Time below the reading.
        timePaint.setColor(otherColor);
        float timeBaseline = baseline + fm.descent - timePaint.getFontMetrics().ascent + dp(4);
        canvas.drawText(time, cx, timeBaseline, timePaint);
    }
}
