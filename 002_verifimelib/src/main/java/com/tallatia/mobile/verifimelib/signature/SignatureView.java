/*
 * Records a finger-drawn signature in two forms at once: each touch event extends one Path that
 * onDraw paints, and is also kept in order as a SigOp. A listener hears when the first touch after
 * construction or clear() arrives, and when the pad is cleared. The kept ops are written out as a
 * JSON array, and the view's current look, background included, as a PNG.
 */
package com.tallatia.mobile.verifimelib.signature;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.tallatia.mobile.onboardingsdk.signature.OnSignStartedListener;
import com.tallatia.mobile.onboardingsdk.signature.SigOp;

import org.json.JSONArray;
import org.json.JSONException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

/**
 * A pad the person signs on with a finger. It keeps every touch as a SigOp, so the signature can
 * be saved as the strokes (JSON) and as the picture (PNG).
 */
public class SignatureView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    /**
     * One entry per touch event of every kind, DOWN, MOVE and UP alike, kept until clear(). It
     * drives hasSigned, the onStarted check and the JSON output, while only path drives drawing.
     */
    private final ArrayList<SigOp> ops = new ArrayList<>();
    private OnSignStartedListener listener;

    public SignatureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(6f);
        paint.setStrokeCap(Paint.Cap.ROUND);
        setBackgroundColor(Color.WHITE);
    }

    public void setOnStartSignListener(OnSignStartedListener listener) {
        this.listener = listener;
    }

    public boolean hasSigned() {
        return !ops.isEmpty();
    }

    /**
     * Empties both the ops and the drawn path, so the next DOWN counts as a new start and fires
     * onStarted again. onClear runs after the redraw is requested.
     */
    public void clear() {
        ops.clear();
        path.reset();
        invalidate();
        if (listener != null) {
            listener.onClear();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // ops is empty only before the first event since construction or clear(), so onStarted
            // fires once per signature, not once per stroke.
            if (ops.isEmpty() && listener != null) {
                listener.onStarted();
            }
            path.moveTo(event.getX(), event.getY());
        } else {
            // Batched MOVE samples are drawn before the current point so fast strokes keep their
            // shape. A MOVE with one historical sample adds two line segments.
            for (int i = 0; i < event.getHistorySize(); i++) {
                path.lineTo(event.getHistoricalX(i), event.getHistoricalY(i));
            }
            path.lineTo(event.getX(), event.getY());
        }
        SigOp op = new SigOp();
        op.setOp(event);
        ops.add(op);
        invalidate();
        // Returning true claims the gesture, so the view keeps getting the MOVE and UP events that
        // follow a DOWN.
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawPath(path, paint);
    }

    public void saveSignatureAsJSON(File file) throws IOException {
        JSONArray strokes = new JSONArray();
        try {
            for (SigOp op : ops) {
                strokes.put(op.toJSON());
            }
        } catch (JSONException e) {
            // Wrapped so callers handle a single exception type for both building and writing the
            // JSON.
            throw new IOException(e);
        }
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(strokes.toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    public void saveSignatureAsBitmap(File file) throws IOException {
        // createBitmap rejects a zero size, so a view that has not been laid out still yields a
        // 1x1 image. draw() paints the white background and then onDraw's path.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, getWidth()), Math.max(1, getHeight()), Bitmap.Config.ARGB_8888);
        draw(new Canvas(bitmap));
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
