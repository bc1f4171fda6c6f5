/*
 * Draws red strokes on a copy of the photo. onCreate binds a Canvas to the copy. Each touch then
 * draws a line from the last point to the new one, so consecutive moves join into one path.
 */
package com.ixmenia.sdk.activity;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.MotionEvent;

import com.ixmenia.sdk.R;

/** Draw: a finger's strokes are drawn on the photo in red. */
public class IxmeNiaDrawActivity extends IxmeNiaToolActivity {

    public static Bitmap original;

    private Canvas canvas;
    private Paint paint;
    private float lastX;
    private float lastY;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setUp(R.layout.activity_ds_photo_editor_draw, original);
        canvas = new Canvas(image);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.RED);
        paint.setStrokeCap(Paint.Cap.ROUND);
        // Stroke thickness follows the image size: a longer side of 1000 pixels gives 1000 / 50 +
        // 2 = 22-pixel strokes.
        paint.setStrokeWidth(Math.max(image.getWidth(), image.getHeight()) / 50f + 2);
    }

    @Override
    protected void onImageTouch(MotionEvent event, float x, float y) {
        // A new touch starts from its own point, so separate strokes are not joined; its
        // zero-length line leaves a round dot.
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            lastX = x;
            lastY = y;
        }
        canvas.drawLine(lastX, lastY, x, y, paint);
        lastX = x;
        lastY = y;
    }
}
