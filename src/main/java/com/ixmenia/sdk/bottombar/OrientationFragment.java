/*
 * Lets the user rotate or flip the image being edited, applying each operation both to the
 * full-resolution bitmap and to the bitmap shown on screen. onCreateView takes the displayed image
 * from the activity's main image view and the full-resolution one from getHdBitmap, then wires
 * four buttons to this fragment. Each click starts a RotateFlipTask that shows the loading
 * indicator and runs FilterProcessor.applyFlipRotate in the background on both bitmaps with the
 * same operation code. When the task finishes, it puts the result in the main image view and hides
 * the indicator. hdBitmap is static, so the transformed full-resolution image can be read from
 * outside the fragment.
 */
package com.ixmenia.sdk.bottombar;

import android.app.Fragment;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.Toast;

import com.ixmenia.sdk.R;
import com.ixmenia.sdk.activity.IxmeNiaActivity;
import com.ixmenia.sdk.filter.FilterProcessor;
import com.ixmenia.sdk.utils.ActivityChecks;
import com.ixmenia.sdk.utils.ToolIconResources;

public class OrientationFragment extends Fragment implements View.OnClickListener
{
    private IxmeNiaActivity activity;
    private ImageButton rotateLeftButton;
    private ImageButton rotateRightButton;
    private ImageButton flipHorizontalButton;
    private ImageButton flipVerticalButton;

    /**
     * Current on-screen bitmap; each task reads it as input and replaces it with its output, so
     * successive clicks build on one another.
     */
    private Bitmap displayedBitmap;
    /**
     * Replaced rather than edited in place on each click: after rotate left then flip horizontal
     * it holds the result of both.
     */
    public static Bitmap hdBitmap;
    
    /**
     * Sets the icon resources for all of the image buttons in the fragment.
     */
    private void updateButtonIcons()
    {
        // Unless isCustomized returns true, the buttons keep the images set by the layout.
        if (ActivityChecks.isCustomized(activity)) {
            // Initialize the icons for the buttons
            rotateLeftButton.setImageResource(ToolIconResources.getRotateLeftIcon());
            rotateRightButton.setImageResource(ToolIconResources.getRotateRightIcon());
            flipHorizontalButton.setImageResource(ToolIconResources.getFlipHorizontalIcon());
            flipVerticalButton.setImageResource(ToolIconResources.getFlipVerticalIcon());
        }
    }

    @Override
    public void onClick(View v)
    {
        final int viewId = v.getId();
        // Only the four orientation buttons register this listener, so the id always matches one
        // of the branches in transformImage.
        new RotateFlipTask().execute(new Integer[]{Integer.valueOf(viewId)});
    }

    private class RotateFlipTask extends AsyncTask
    {
        // Transform ids: 3 rotate left, 4 rotate right, 1 flip horizontal, 2 flip vertical
        protected Bitmap transformImage(Integer... params)
        {
            Bitmap img = null;
            int viewId = params[0].intValue();
            if (viewId == R.id.ds_photo_editor_btn_rotate_left) {
                // Both copies get the same code so they stay in the same orientation, and each
                // field is reassigned to the returned bitmap.
                hdBitmap = FilterProcessor.applyFlipRotate(activity, hdBitmap, 3);
                img = FilterProcessor.applyFlipRotate(activity, displayedBitmap, 3);
            } else if (viewId == R.id.ds_photo_editor_btn_rotate_right) {
                hdBitmap = FilterProcessor.applyFlipRotate(activity, hdBitmap, 4);
                img = FilterProcessor.applyFlipRotate(activity, displayedBitmap, 4);
            } else if (viewId == R.id.ds_photo_editor_btn_flip_horizontal) {
                hdBitmap = FilterProcessor.applyFlipRotate(activity, hdBitmap, 1);
                img = FilterProcessor.applyFlipRotate(activity, displayedBitmap, 1);
            } else if (viewId == R.id.ds_photo_editor_btn_flip_vertical) {
                hdBitmap = FilterProcessor.applyFlipRotate(activity, hdBitmap, 2);
                img = FilterProcessor.applyFlipRotate(activity, displayedBitmap, 2);
            }

            // Stored here, not in applyResult, so that a task queued behind this one reads this
            // result even when it starts before applyResult has run.
            displayedBitmap = img;
            return img;
        }

        protected void applyResult(Bitmap result)
        {
            super.onPostExecute(result);
            // Runs on the main thread after the background work, which is where the image view may
            // be updated.
            activity.dsMainImageView.setImageBitmap(result);
            activity.dismissLoadingIndicator();
        }

        @Override
        protected Object doInBackground(Object[] params) {
            // Runs off the main thread; because the task is declared with the raw AsyncTask type,
            // the parameters are cast back to Integer[] here and the result to Bitmap in
            // onPostExecute.
            return transformImage((Integer[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            applyResult((Bitmap)result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Shown on the main thread before the background work starts; applyResult dismisses
            // it.
            activity.showLoadingIndicator();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_ds_photo_editor_orientation,
                container, false);

        // Get a reference to the editor activity
        activity = (IxmeNiaActivity) getActivity();

        // Set the title of the topbar
        activity.updateTopbarTitle(getString(R.string.ds_photo_editor_main_bottom_bar_orientation));

        // Get the image on the editor
        Drawable img = activity.dsMainImageView.getDrawable();
        
        // Without a drawable there is nothing to transform, so the buttons are left unwired and
        // the fragment removes itself.
        if (img != null)
        {
            // Get references to the buttons
            rotateLeftButton = view.findViewById(R.id.ds_photo_editor_btn_rotate_left);
            rotateRightButton = view.findViewById(R.id.ds_photo_editor_btn_rotate_right);
            flipHorizontalButton = view.findViewById(R.id.ds_photo_editor_btn_flip_horizontal);
            flipVerticalButton = view.findViewById(R.id.ds_photo_editor_btn_flip_vertical);

            updateButtonIcons();
            
            // Register for click events
            rotateLeftButton.setOnClickListener(this);
            rotateRightButton.setOnClickListener(this);
            flipHorizontalButton.setOnClickListener(this);
            flipVerticalButton.setOnClickListener(this);

            // Store the image
            activity.saveCurrentDrawable(img);
            // The drawable must be a BitmapDrawable, or this cast throws.
            displayedBitmap = ((BitmapDrawable)img).getBitmap();
            hdBitmap = activity.getHdBitmap();
        } else {
            Toast.makeText(activity, getString(R.string.ds_photo_editor_error_unknown),
                    Toast.LENGTH_LONG).show();
            // Pops this fragment's back-stack entry, which restores the bottom bar that
            // openOrientation replaced to open it.
            getFragmentManager().popBackStack(); // Close fragment
        }

        return view;
    }
}
