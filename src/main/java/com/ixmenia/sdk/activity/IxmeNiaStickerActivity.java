/*
 * Places stickers on a copy of the photo. Tapping an item in the row selects one of the six
 * drawables, and lifting a finger on the photo draws the selected sticker there. Each lift adds
 * another sticker, so several can be placed before Done.
 */
package com.ixmenia.sdk.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.ixmenia.sdk.R;

/** Sticker: the sticker picked in the row is placed where the photo is tapped. */
public class IxmeNiaStickerActivity extends IxmeNiaToolActivity {

    public static Bitmap original;

    /**
     * The row's children map to this array by position: child i selects STICKERS[i].
     */
    private static final int[] STICKERS = {
            R.drawable.ds_sticker_1,
            R.drawable.ds_sticker_2,
            R.drawable.ds_sticker_3,
            R.drawable.ds_sticker_4,
            R.drawable.ds_sticker_5,
            R.drawable.ds_sticker_6,
    };

    /**
     * Until an item in the row is tapped, the first sticker is used.
     */
    private int sticker = STICKERS[0];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setUp(R.layout.activity_ds_photo_editor_sticker, original);
        LinearLayout row = findViewById(R.id.ds_photo_editor_sticker_container);
        for (int i = 0; i < row.getChildCount(); i++) {
            // Copied to a final local so each listener keeps its own id.
            final int resId = STICKERS[i];
            row.getChildAt(i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sticker = resId;
                }
            });
        }
    }

    /** On lifting the finger: the sticker, a quarter of the photo's shorter side, centred there. */
    @Override
    protected void onImageTouch(MotionEvent event, float x, float y) {
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            // Half the sticker's side: on an 800 by 600 photo this is 75, giving a 150-pixel
            // square.
            float half = Math.min(image.getWidth(), image.getHeight()) / 8f;
            // The sticker is decoded again on every placement and recycled right after drawing, so
            // no decoded sticker lasts past its tap.
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), sticker);
            // A null source rectangle draws the whole sticker scaled to fit the square; any part
            // beyond the photo's edge is cut off by the canvas.
            new Canvas(image).drawBitmap(bitmap, null, new RectF(x - half, y - half, x + half, y + half), null);
            bitmap.recycle();
        }
    }
}
