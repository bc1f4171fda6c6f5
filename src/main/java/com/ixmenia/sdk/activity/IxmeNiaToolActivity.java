package com.ixmenia.sdk.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.ixmenia.sdk.R;

/**
 * What the crop, draw, sticker and text tools share: a copy of the image shown fit-centred,
 * touches on it in the image's own pixels, Done (the result into IxmeNiaActivity.intentResult,
 * RESULT_OK) and Cancel or Back (RESULT_CANCELED).
 */
abstract class IxmeNiaToolActivity extends Activity implements View.OnClickListener, View.OnTouchListener {

    protected Bitmap image;
    protected ImageView imageView;

    protected void setUp(int layoutId, Bitmap original) {
        setContentView(layoutId);
        image = original.copy(Bitmap.Config.ARGB_8888, true);
        imageView = findViewById(R.id.ds_photo_editor_tool_image);
        imageView.setImageBitmap(image);
        imageView.setOnTouchListener(this);
        findViewById(R.id.ds_photo_editor_tool_cancel).setOnClickListener(this);
        findViewById(R.id.ds_photo_editor_tool_done).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ds_photo_editor_tool_done) {
            IxmeNiaActivity.intentResult = result();
            setResult(RESULT_OK);
            finish();
        } else {
            onBackPressed();
        }
    }

    /** The edited image; by default the copy the tool drew on. */
    protected Bitmap result() {
        return image;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        Matrix toImage = new Matrix();
        imageView.getImageMatrix().invert(toImage);
        float[] point = {event.getX(), event.getY()};
        toImage.mapPoints(point);
        onImageTouch(event, point[0], point[1]);
        imageView.invalidate();
        return true;
    }

    /** A touch at (x, y) in the image's pixels. */
    protected abstract void onImageTouch(MotionEvent event, float x, float y);
}
