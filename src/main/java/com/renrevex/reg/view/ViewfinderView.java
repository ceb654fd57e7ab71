/*
 * Computes a centred square scanning frame from the view's own size on every draw, then paints the
 * mask around it, corner marks, the scan bar and the hint text. The camera manager is only checked
 * for null: nothing is drawn until one is set. The scanning flag drives the animation: each draw
 * while it is set moves the bar 6 pixels down and schedules a redraw of just the frame area after
 * ANIMATION_DELAY milliseconds. OCR mode only switches the mask colour.
 */
package com.renrevex.reg.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.renrevex.reg.R;
import com.renrevex.reg.camera.CameraManager;

/**
 * Drawn over the camera preview: a mask around the scanning frame, its corners, a scan line
 * moving down the frame while scanning, and the hint text below it.
 */
public final class ViewfinderView extends View {
    private static final long ANIMATION_DELAY = 20L;
    private static final int CORNER_LENGTH = 40;
    private static final int CORNER_WIDTH = 8;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private CameraManager cameraManager;
    private String hintText = "";
    private boolean scanning;
    private boolean ocrMode;
    /**
     * Top edge of the 4-pixel scan bar; -1 lies outside any frame, so the next draw restarts it at
     * the frame top.
     */
    private int lineTop = -1;

    public ViewfinderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCameraManager(CameraManager cameraManager) {
        this.cameraManager = cameraManager;
    }

    public void setHintText(String hintText) {
        this.hintText = hintText;
        invalidate();
    }

    public void startScanning() {
        scanning = true;
        invalidate();
    }

    public void stopScanning() {
        // Only clears the flag, without invalidating: an already scheduled redraw still runs, but
        // it no longer schedules another.
        scanning = false;
    }

    public void resetScanning() {
        // Does not invalidate; the bar jumps to the frame top on the next draw.
        lineTop = -1;
    }

    public void setOcrMode(boolean ocrMode) {
        this.ocrMode = ocrMode;
        invalidate();
    }

    public boolean isOcrMode() {
        return ocrMode;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (cameraManager == null) {
            return;
        }
        int width = getWidth();
        int height = getHeight();
        // Side is three fifths of the shorter dimension; a 1080x1920 view gives side 648, left 216
        // and top 636.
        int side = Math.min(width, height) * 3 / 5;
        int left = (width - side) / 2;
        int top = (height - side) / 2;
        Rect frame = new Rect(left, top, left + side, top + side);

        paint.setColor(getResources().getColor(ocrMode ? R.color.dxhreg_viewfinder_mask_press : R.color.dxhreg_viewfinder_mask));
        // The four rectangles cover everything outside the frame without overlap: full-width bands
        // above and below, side strips between frame.top and frame.bottom.
        canvas.drawRect(0, 0, width, frame.top, paint);
        canvas.drawRect(0, frame.top, frame.left, frame.bottom, paint);
        canvas.drawRect(frame.right, frame.top, width, frame.bottom, paint);
        canvas.drawRect(0, frame.bottom, width, height, paint);

        paint.setColor(getResources().getColor(R.color.dxhreg_viewfinder_rect_corner));
        // Each corner is an L of two bars, CORNER_LENGTH long and CORNER_WIDTH thick, meeting at
        // the frame corner.
        canvas.drawRect(frame.left, frame.top, frame.left + CORNER_LENGTH, frame.top + CORNER_WIDTH, paint);
        canvas.drawRect(frame.left, frame.top, frame.left + CORNER_WIDTH, frame.top + CORNER_LENGTH, paint);
        canvas.drawRect(frame.right - CORNER_LENGTH, frame.top, frame.right, frame.top + CORNER_WIDTH, paint);
        canvas.drawRect(frame.right - CORNER_WIDTH, frame.top, frame.right, frame.top + CORNER_LENGTH, paint);
        canvas.drawRect(frame.left, frame.bottom - CORNER_WIDTH, frame.left + CORNER_LENGTH, frame.bottom, paint);
        canvas.drawRect(frame.left, frame.bottom - CORNER_LENGTH, frame.left + CORNER_WIDTH, frame.bottom, paint);
        canvas.drawRect(frame.right - CORNER_LENGTH, frame.bottom - CORNER_WIDTH, frame.right, frame.bottom, paint);
        canvas.drawRect(frame.right - CORNER_WIDTH, frame.bottom - CORNER_LENGTH, frame.right, frame.bottom, paint);

        // Wraps the bar once it would run past the frame bottom: with top 636 and bottom 1284 the
        // last drawn position is 1278, and the next step to 1284 restarts it at 636.
        if (lineTop < frame.top || lineTop > frame.bottom - 4) {
            lineTop = frame.top;
        }
        paint.setColor(getResources().getColor(R.color.dxhreg_viewfinder_laser));
        // Inset by CORNER_WIDTH on both sides so the bar stays between the vertical corner bars.
        canvas.drawRect(frame.left + CORNER_WIDTH, lineTop, frame.right - CORNER_WIDTH, lineTop + 4, paint);

        paint.setColor(Color.WHITE);
        paint.setTextSize(20f);
        paint.setTextAlign(Paint.Align.CENTER);
        // Centred horizontally, with the baseline 32 pixels below the frame.
        canvas.drawText(hintText, width / 2f, frame.bottom + 32, paint);

        if (scanning) {
            lineTop += 6;
            // Only the frame rectangle is invalidated, since the bar is the only part that moves
            // between animation steps.
            postInvalidateDelayed(ANIMATION_DELAY, frame.left, frame.top, frame.right, frame.bottom);
        }
    }
}
