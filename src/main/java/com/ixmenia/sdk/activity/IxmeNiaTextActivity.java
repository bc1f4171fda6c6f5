package com.ixmenia.sdk.activity;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.MotionEvent;
import android.widget.EditText;

import com.ixmenia.sdk.R;

/** Text: the typed line is written, white on a dark shadow, where the photo is tapped. */
public class IxmeNiaTextActivity extends IxmeNiaToolActivity {

    public static Bitmap original;

    private EditText input;
    private Paint paint;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setUp(R.layout.activity_ds_photo_editor_text, original);
        input = findViewById(R.id.ds_photo_editor_text_input);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(Math.min(image.getWidth(), image.getHeight()) / 8f);
        paint.setShadowLayer(paint.getTextSize() / 8, 0, 0, Color.BLACK);
    }

    /** On lifting the finger: the line, centred on that point. */
    @Override
    protected void onImageTouch(MotionEvent event, float x, float y) {
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            new Canvas(image).drawText(input.getText().toString(), x, y, paint);
        }
    }
}
