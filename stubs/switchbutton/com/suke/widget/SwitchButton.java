// Stand-in for the com.suke.widget SwitchButton library, which no registry serves: a small
// checkable switch View drawn as a rounded track with a round thumb (green track when on, grey
// when off, faded when disabled). A tap (performClick) toggles it unless it is disabled; the
// listener hears every change, whether from a tap or from setChecked. XML attributes are ignored.
package com.suke.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.Checkable;

/**
 * A tap goes through performClick, which toggles the state by way of setChecked. The single
 * listener is called from setChecked only when the state actually changes.
 */
public class SwitchButton extends View implements Checkable {

    public interface OnCheckedChangeListener {
        void onCheckedChanged(SwitchButton view, boolean isChecked);
    }

    private static final int TRACK_ON = Color.rgb(0x4C, 0xD9, 0x64);
    private static final int TRACK_OFF = Color.rgb(0xDD, 0xDD, 0xDD);
    private static final int THUMB_BORDER = Color.rgb(0xBB, 0xBB, 0xBB);

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF track = new RectF();
    private final float density;
    private boolean checked;
    private OnCheckedChangeListener listener;

    public SwitchButton(Context context) {
        this(context, null);
    }

    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
        setClickable(true);
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        this.listener = listener;
    }

    /**
     * The thumb jumps to its new end at once on the next draw. The library animates it across the
     * track and also lets the user drag it, which this stub does not support.
     */
    @Override
    public void setChecked(boolean checked) {
        if (this.checked == checked) {
            return;
        }
        this.checked = checked;
        invalidate();
        if (listener != null) {
            listener.onCheckedChanged(this, checked);
        }
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public void toggle() {
        setChecked(!checked);
    }

    @Override
    public boolean performClick() {
        if (isEnabled()) {
            toggle();
        }
        return super.performClick();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = Math.round(52 * density) + getPaddingLeft() + getPaddingRight();
        int h = Math.round(30 * density) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        track.set(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(),
                getHeight() - getPaddingBottom());
        if (track.width() <= 0 || track.height() <= 0) {
            return;
        }
        int alpha = isEnabled() ? 255 : 128;
        float radius = track.height() / 2;
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(checked ? TRACK_ON : TRACK_OFF);
        paint.setAlpha(alpha);
        canvas.drawRoundRect(track, radius, radius, paint);

        float thumbRadius = radius - 2 * density;
        float cx = checked ? track.right - radius : track.left + radius;
        paint.setColor(Color.WHITE);
        paint.setAlpha(alpha);
        canvas.drawCircle(cx, track.centerY(), thumbRadius, paint);
        if (!checked) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(density);
            paint.setColor(THUMB_BORDER);
            paint.setAlpha(alpha);
            canvas.drawCircle(cx, track.centerY(), thumbRadius, paint);
        }
    }

    @Override
    public CharSequence getAccessibilityClassName() {
        return android.widget.Switch.class.getName();
    }

    @Override
    public void onInitializeAccessibilityNodeInfo(AccessibilityNodeInfo info) {
        super.onInitializeAccessibilityNodeInfo(info);
        info.setCheckable(true);
        info.setChecked(checked);
    }
}
