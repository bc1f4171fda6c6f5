/*
 * Lets the user mark a rectangle of the photo with one drag and cuts the image down to it on Done.
 * Each touch updates two sets of corners. The view coordinates of the raw event place the
 * on-screen selection box, and the image coordinates passed in by the tool base decide the cut
 * made in result.
 */
package com.ixmenia.sdk.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.ixmenia.sdk.R;

/** Crop: a drag across the photo marks the part to keep; Done cuts it out. */
public class IxmeNiaCropActivity extends IxmeNiaToolActivity {

    /**
     * setUp copies this bitmap in onCreate, so it is read at creation and not later.
     */
    public static Bitmap original;

    private View selection;
    private float downX;
    private float downY;
    private float startX;
    private float startY;
    private float endX;
    private float endY;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setUp(R.layout.activity_ds_photo_editor_crop, original);
        selection = findViewById(R.id.ds_photo_editor_crop_selection);
    }

    @Override
    protected void onImageTouch(MotionEvent event, float x, float y) {
        // Only a new touch moves the start corner; every later move or lift moves just the end
        // corner.
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
            downY = event.getY();
            startX = x;
            startY = y;
        }
        endX = x;
        endY = y;
        // The box is sized and placed in view pixels from the raw event, so it follows the finger
        // whatever the image's on-screen scale.
        selection.setLayoutParams(new FrameLayout.LayoutParams((int) Math.abs(event.getX() - downX), (int) Math.abs(event.getY() - downY)));
        selection.setX(Math.min(downX, event.getX()));
        selection.setY(Math.min(downY, event.getY()));
        selection.setVisibility(View.VISIBLE);
    }

    /** The marked part, within the image; the whole image when nothing is marked. */
    @Override
    protected Bitmap result() {
        // Corners are sorted and clamped to the image. For example, a drag from (-10, 20) to (50,
        // 80) on a 40-pixel-wide image cuts x 0 to 40 and y 20 to 80.
        int left = (int) Math.max(0, Math.min(startX, endX));
        int top = (int) Math.max(0, Math.min(startY, endY));
        int right = (int) Math.min(image.getWidth(), Math.max(startX, endX));
        int bottom = (int) Math.min(image.getHeight(), Math.max(startY, endY));
        // Without a drag every corner stays 0, the width is 0, and the whole copy is kept.
        if (right - left < 1 || bottom - top < 1) {
            return image;
        }
        return Bitmap.createBitmap(image, left, top, right - left, bottom - top);
    }
}
