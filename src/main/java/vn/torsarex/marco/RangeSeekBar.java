/*
 * Values are held as doubles. toX and valueAt convert between a value and a pixel position on a
 * track inset by one thumb radius at each end, and toNumber turns doubles back into the caller's
 * number type. ACTION_DOWN sets pressedThumb, later moves drag that thumb, and the listener hears
 * only real changes. The setters clamp and redraw without notifying.
 */
package vn.torsarex.marco;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

/**
 * A bar with two thumbs that pick a range between min and max. A touch drags the nearer thumb;
 * each change of the range goes to the listener. Integer ranges move in whole steps.
 */
public class RangeSeekBar<T extends Number> extends View {
    /**
     * Kept only so toNumber and valueAt can tell whether T is Integer; its value equals min.
     */
    private final T absoluteMin;
    private final double min;
    private final double max;
    /**
     * selectedMin never exceeds selectedMax, and both stay within min..max; the setters and the
     * touch code keep this.
     */
    private double selectedMin;
    private double selectedMax;
    /**
     * The thumb being dragged: 0 none, 1 min, 2 max.
     */
    private int pressedThumb;
    private final float radius;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnRangeSeekBarChangeListener<T> listener;

    public interface OnRangeSeekBarChangeListener<T> {
        void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar, T minValue, T maxValue);
    }

    public RangeSeekBar(T absoluteMin, T absoluteMax, Context context) {
        super(context);
        this.absoluteMin = absoluteMin;
        min = absoluteMin.doubleValue();
        max = absoluteMax.doubleValue();
        selectedMin = min;
        selectedMax = max;
        // The thumb radius in pixels, for example 36 px at density 3. It also sets the track inset
        // and the view's height.
        radius = 12 * getResources().getDisplayMetrics().density;
    }

    public void setOnRangeSeekBarChangeListener(OnRangeSeekBarChangeListener<T> listener) {
        this.listener = listener;
    }

    public void setSelectedMinValue(T value) {
        // Clamps into min..selectedMax, so the min thumb can't pass the max thumb. For example,
        // with min 14 and the max thumb at 40, a value of 50 gives 40. The listener is not called.
        selectedMin = Math.max(min, Math.min(selectedMax, value.doubleValue()));
        invalidate();
    }

    public void setSelectedMaxValue(T value) {
        selectedMax = Math.min(max, Math.max(selectedMin, value.doubleValue()));
        invalidate();
    }

    @SuppressWarnings("unchecked")
    private T toNumber(double value) {
        // For Integer bars the double is rounded to an Integer; otherwise it is boxed as a Double,
        // whatever T is.
        return (T) (absoluteMin instanceof Integer ? (Number) (int) Math.round(value) : (Number) value);
    }

    private float toX(double value) {
        // Maps the value linearly onto the track, which runs from radius to width minus radius.
        // With width 300, radius 30, min 0 and max 100, the value 50 gives 30 + 0.5 * 240 = 150.
        return (float) (radius + (value - min) / (max - min) * (getWidth() - 2 * radius));
    }

    private double valueAt(float x) {
        double value = min + (x - radius) / (getWidth() - 2 * radius) * (max - min);
        value = Math.max(min, Math.min(max, value));
        // Clamped to min..max, then rounded to a whole number for Integer bars, which is what
        // makes an integer range move in whole steps.
        return absoluteMin instanceof Integer ? Math.round(value) : value;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), (int) (4 * radius));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float y = getHeight() / 2f;
        paint.setStrokeWidth(radius / 3);
        paint.setColor(Color.GRAY);
        canvas.drawLine(radius, y, getWidth() - radius, y, paint);
        paint.setColor(getResources().getColor(R.color.btn_save));
        canvas.drawLine(toX(selectedMin), y, toX(selectedMax), y, paint);
        paint.setColor(Color.WHITE);
        canvas.drawCircle(toX(selectedMin), y, radius, paint);
        canvas.drawCircle(toX(selectedMax), y, radius, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The nearer thumb; where they meet, the side of the touch decides.
                float toMin = Math.abs(event.getX() - toX(selectedMin));
                float toMax = Math.abs(event.getX() - toX(selectedMax));
                // Ties happen when the thumbs overlap: a touch left of them takes the min thumb,
                // and anything else takes the max thumb.
                pressedThumb = toMin < toMax || (toMin == toMax && event.getX() < toX(selectedMin)) ? 1 : 2;
                // Keeps a scrolling parent from taking the drag away.
                getParent().requestDisallowInterceptTouchEvent(true);
                // fall through: the thumb jumps to the touch
            case MotionEvent.ACTION_MOVE:
                double value = valueAt(event.getX());
                double oldMin = selectedMin;
                double oldMax = selectedMax;
                if (pressedThumb == 1) {
                    selectedMin = Math.min(value, selectedMax);
                } else if (pressedThumb == 2) {
                    selectedMax = Math.max(value, selectedMin);
                }
                // Comparing with the values from before the move means that repeated moves at the
                // same spot, or a thumb pinned against the other, send nothing.
                if ((oldMin != selectedMin || oldMax != selectedMax) && listener != null) {
                    listener.onRangeSeekBarValuesChanged(this, toNumber(selectedMin), toNumber(selectedMax));
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // With no thumb pressed, a stray ACTION_MOVE leaves both values as they are.
                pressedThumb = 0;
                return true;
        }
        return super.onTouchEvent(event);
    }
}
