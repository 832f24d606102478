/*
 * Draws the viewfinder frame over a camera preview. On each draw it asks the camera manager for
 * the framing rectangle, pulls it in by a margin, and paints full top and bottom bars plus four
 * short vertical guides at the corners in the frame color. Nothing is drawn until a camera manager
 * has been set.
 */
package com.tallatia.mobile.verifimelib.widgets;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import verifime.tallatia.com.verifimelib.R;
import verifime.tallatia.com.verifimelib.kyc.camera.CameraManager;

/**
 *
 * <p>This view is overlaid on top of the camera preview. It adds the viewfinder rectangle.</p>
 */
public class ViewFinderView extends View {

    private static final String TAG = ViewFinderView.class.getName();

    public int getFrameColor() {
        return frameColor;
    }

    /**
     * This and setCameraManager assign the same field, so either one enables drawing.
     */
    public void setmCamera(CameraManager mCamera) {
        this.mCamera = mCamera;
    }

    public void setFrameColor(int frameColor) {
        this.frameColor = frameColor;
        // Invalidating makes the new color appear on the next draw without any other call.
        invalidate();
    }

    private CameraManager mCamera;
    private int frameColor;
    private final Paint paint;
    private final float verticalGuideLength;
    private final float lineThickness;
    private final float frameMargin;

    public ViewFinderView(Context context, AttributeSet attrs) {
        super(context, attrs);

        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        Resources resources = getResources();
        frameColor = resources.getColor(R.color.white);
        // getDimension returns these sizes in pixels, already scaled for the screen density.
        frameMargin      = getResources().getDimension(R.dimen.finder_frame_margin);
        lineThickness    = getResources().getDimension(R.dimen.finder_frame_thickness);
        verticalGuideLength = getResources().getDimension(R.dimen.finder_vertical_guide_length);
    }

    public void drawViewfinder() {
        invalidate();
    }

    public void setCameraManager(CameraManager cameraManager) {
        this.mCamera = cameraManager;
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (mCamera != null) {
            // The rectangle is requested again on every draw, so it follows the canvas; a null
            // result skips the whole frame.
            Rect ninePatchRect = mCamera.getFramingRect(canvas);
            if (ninePatchRect == null) {
                return;
            }

            paint.setColor(frameColor);

            // The margin is truncated to an int before insetting; for example, a rect left of 100
            // with a margin of 8.7 gives a left of 108.
            int left = ninePatchRect.left + (int) frameMargin;
            int top = ninePatchRect.top + (int) frameMargin;
            int bottom = ninePatchRect.bottom - (int) frameMargin;
            int right = ninePatchRect.right - (int) frameMargin;

            // top frame edge
            canvas.drawRect(left, top, right, top + lineThickness, paint);

            //top left vertical edge
            canvas.drawRect(left, top + lineThickness, left + lineThickness, top + verticalGuideLength, paint);

            //bottom left vertical edge
            canvas.drawRect(left, bottom-verticalGuideLength, left + lineThickness, bottom, paint);

            //top right vertical edge
            canvas.drawRect(right-lineThickness, top + lineThickness, right, top + verticalGuideLength, paint);

            //bottom right vertical edge
            canvas.drawRect(right-lineThickness, bottom-verticalGuideLength, right, bottom, paint);

            // bottom frame edge
            canvas.drawRect(left, bottom-lineThickness, right, bottom, paint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Requests a redraw after measuring so the frame is painted again for the new size.
        this.invalidate();
    }

}
