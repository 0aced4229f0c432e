package com.pelbevex.tool;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.CompoundButton;

/**
 * On/Off switch of the settings list (inflated from layout my_switch as btn_switch).
 * A touch toggles it and its OnCheckedChangeListener hears the change. It draws a rounded
 * track at its right edge, vertically centred, with a round thumb. The settings list takes
 * "Off" as the checked state, so checked draws the Off look (grey track, thumb left) and
 * unchecked the On look (green track, thumb right).
 */
public class Switch extends CompoundButton {
    // size of the track in the design's pixels, the way the screens give their sizes; times myScale
    private static final int TRACK_WIDTH = 150;
    private static final int TRACK_HEIGHT = 80;
    // gap between the thumb and the track's edge, design pixels
    private static final int THUMB_INSET = 6;

    // checked is the Off look, unchecked the On look
    private static final int COLOR_CHECKED = 0xFFCCCCCC;
    private static final int COLOR_UNCHECKED = 0xFF4CD964;
    private static final int COLOR_THUMB = Color.WHITE;

    private float myScale = 1f;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF track = new RectF();

    public Switch(Context context) {
        this(context, null);
    }

    public Switch(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Clickable so that a tap reaches CompoundButton's click handling, which toggles the
        // checked state.
        setClickable(true);
    }

    /**
     * Scales the drawn switch: its design size times scale (1: design size).
     * It never draws larger than the view itself.
     */
    public void setMyScale(float scale) {
        // Zero or negative scales are ignored, and the same scale skips a relayout.
        if (scale <= 0f || scale == myScale) return;
        myScale = scale;
        // A new layout is needed because onMeasure's size follows myScale.
        requestLayout();
        invalidate();
    }

    @Override
    public void setChecked(boolean checked) {
        super.setChecked(checked);
        // Redraw so that the track colour and the thumb side follow the new state at once.
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int w = Math.round(TRACK_WIDTH * myScale) + getPaddingLeft() + getPaddingRight();
        int h = Math.round(TRACK_HEIGHT * myScale) + getPaddingTop() + getPaddingBottom();
        // resolveSize lets an exact or at-most size from the parent win over the track size. At
        // scale 1.5 the switch asks for 225 x 120 plus padding.
        setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float availableWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        float availableHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        float w = TRACK_WIDTH * myScale;
        float h = TRACK_HEIGHT * myScale;
        // The track shrinks to fit the padded area but never grows. A 100 px wide area with a 150
        // px track gives fit 0.667. When there is no room, nothing is drawn.
        float fit = Math.min(1f, Math.min(availableWidth / w, availableHeight / h));
        if (fit <= 0f) return;
        w *= fit;
        h *= fit;

        float right = getWidth() - getPaddingRight();
        float centerY = getPaddingTop() + availableHeight / 2f;
        float radius = h / 2f;
        // The track is right-aligned, so leftover width stays empty on the left.
        track.set(right - w, centerY - radius, right, centerY + radius);

        // A disabled switch draws at half opacity.
        int alpha = isEnabled() ? 0xFF : 0x80;
        paint.setColor(isChecked() ? COLOR_CHECKED : COLOR_UNCHECKED);
        // setColor also sets the alpha, so the alpha is applied after it.
        paint.setAlpha(alpha);
        canvas.drawRoundRect(track, radius, radius, paint);

        // The thumb inset shrinks along with the track. The thumb radius is never below 1 px.
        float thumbRadius = Math.max(1f, radius - THUMB_INSET * myScale * fit);
        // The thumb centre sits one track radius in from the left end (checked) or the right end
        // (unchecked).
        float thumbX = isChecked() ? track.left + radius : track.right - radius;
        paint.setColor(COLOR_THUMB);
        paint.setAlpha(alpha);
        canvas.drawCircle(thumbX, centerY, thumbRadius, paint);
    }
}
