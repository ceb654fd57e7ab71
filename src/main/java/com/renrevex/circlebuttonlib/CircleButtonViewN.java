/*
 * Draws a round button on a Canvas: a background disc, an inner disc whose colour follows the
 * pressed state, a ring at the outer edge and optional centred text. Colours, text, the inner
 * radius ratio and the ring width come from the DXHCircleButtonView styleable, with defaults.
 * onTouchEvent sets and clears the pressed state, and every touch event triggers a redraw.
 */
package com.renrevex.circlebuttonlib;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.renrevex.reg.R;

/**
 * Round button that draws its own pressed state: the inner circle takes the press colour while a
 * finger is down.
 */
public class CircleButtonViewN extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int normalColor;
    private int pressColor;
    private int backgroundColor;
    private int textColor;
    private float textSize;
    private String text;
    private float circleRadiusRatio;
    private float lineWidth;

    public CircleButtonViewN(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Attributes not given in XML fall back to the defaults below; a missing text stays null,
        // so no label is drawn.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.DXHCircleButtonView);
        normalColor = a.getColor(R.styleable.DXHCircleButtonView_normalColor, Color.parseColor("#2196F3"));
        pressColor = a.getColor(R.styleable.DXHCircleButtonView_pressColor, Color.parseColor("#FF9800"));
        backgroundColor = a.getColor(R.styleable.DXHCircleButtonView_backgroundColor, Color.WHITE);
        textColor = a.getColor(R.styleable.DXHCircleButtonView_textColor, Color.WHITE);
        textSize = a.getDimension(R.styleable.DXHCircleButtonView_textSize, 36f);
        text = a.getString(R.styleable.DXHCircleButtonView_text);
        // Read from the styleable entry circleRaiusRatio; the inner disc's radius is this fraction
        // of the outer radius, 0.8 by default.
        circleRadiusRatio = a.getFloat(R.styleable.DXHCircleButtonView_circleRaiusRatio, 0.8f);
        lineWidth = a.getDimension(R.styleable.DXHCircleButtonView_lineWidth, 6f);
        // recycle returns the TypedArray to the platform, so it must be read only before this
        // line.
        a.recycle();
    }

    public void setNormalColor(int normalColor) {
        this.normalColor = normalColor;
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning true claims the gesture so its later events come here; the pressed state is
        // cleared on up or cancel, and moves keep it.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            setPressed(true);
        } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            setPressed(false);
        }
        invalidate();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // The outer radius is half the shorter side, e.g. a 200 by 120 px view gives centre (100,
        // 60) and radius 60, so the button stays round in a view that is not square.
        float radius = Math.min(cx, cy);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(backgroundColor);
        canvas.drawCircle(cx, cy, radius, paint);
        paint.setColor(isPressed() ? pressColor : normalColor);
        // With ratio 0.8 and radius 60 the inner disc has radius 48.
        canvas.drawCircle(cx, cy, radius * circleRadiusRatio, paint);
        // The ring keeps the inner disc's colour set above, so it also changes on press.
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(lineWidth);
        // Drawing the stroke at radius minus half its width keeps it inside the view: with width 6
        // and radius 60 the circle sits at 57 and the ring spans 54 to 60.
        canvas.drawCircle(cx, cy, radius - lineWidth / 2, paint);
        if (text != null) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(textColor);
            paint.setTextSize(textSize);
            paint.setTextAlign(Paint.Align.CENTER);
            // ascent is negative and descent positive, so subtracting half their sum lowers the
            // baseline until the glyphs are centred on cy.
            canvas.drawText(text, cx, cy - (paint.descent() + paint.ascent()) / 2, paint);
        }
    }
}
