/*
 * Lets the user pick one of 40 LUT colour filters for the editor's current image. On creation it
 * takes the image from the activity's main image view and resets the activity's filter choice. It
 * then pairs each button id with a LUT drawable by array position and runs ThumbnailTask to fill
 * every button with a filtered preview. A tap runs ApplyLutTask on the original bitmap and records
 * the chosen LUT resource in the activity. Both tasks show the activity's loading indicator before
 * they work and dismiss it afterwards.
 */
package com.ixmenia.sdk.bottombar;

import android.app.Fragment;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.SparseIntArray;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.ixmenia.sdk.R;
import com.ixmenia.sdk.activity.IxmeNiaActivity;
import com.ixmenia.sdk.filter.FilterProcessor;

import java.util.ArrayList;

public class FilterFragment extends Fragment implements View.OnClickListener {
    /**
     * Shorter side of the display in pixels; thumbnails are built at a sixth of it.
     */
    private int screenMinSize;
    private IxmeNiaActivity activity;
    /**
     * The image as it was when the panel opened; every filter is applied to it, so picking a
     * second filter replaces the first instead of stacking on it.
     */
    private Bitmap sourceBitmap;
    private LinearLayout buttonContainer;
    /**
     * Maps a button view id to its LUT drawable resource id; filled in onCreateView and read by
     * both tasks.
     */
    private SparseIntArray lutIdMap;
    /**
     * Entry i pairs with lutResIds[i], and the i-th child of buttonContainer must be this button,
     * because thumbnails are placed by child position; both arrays need the same length and order.
     */
    private int[] buttonIds = new int[] {
            R.id.ds_photo_editor_btn_filter_lut_1,
            R.id.ds_photo_editor_btn_filter_lut_2,
            R.id.ds_photo_editor_btn_filter_lut_3,
            R.id.ds_photo_editor_btn_filter_lut_4,
            R.id.ds_photo_editor_btn_filter_lut_5,
            R.id.ds_photo_editor_btn_filter_lut_6,
            R.id.ds_photo_editor_btn_filter_lut_7,
            R.id.ds_photo_editor_btn_filter_lut_8,
            R.id.ds_photo_editor_btn_filter_lut_9,
            R.id.ds_photo_editor_btn_filter_lut_10,
            R.id.ds_photo_editor_btn_filter_lut_11,
            R.id.ds_photo_editor_btn_filter_lut_12,
            R.id.ds_photo_editor_btn_filter_lut_13,
            R.id.ds_photo_editor_btn_filter_lut_14,
            R.id.ds_photo_editor_btn_filter_lut_15,
            R.id.ds_photo_editor_btn_filter_lut_16,
            R.id.ds_photo_editor_btn_filter_lut_17,
            R.id.ds_photo_editor_btn_filter_lut_18,
            R.id.ds_photo_editor_btn_filter_lut_19,
            R.id.ds_photo_editor_btn_filter_lut_20,
            R.id.ds_photo_editor_btn_filter_lut_21,
            R.id.ds_photo_editor_btn_filter_lut_22,
            R.id.ds_photo_editor_btn_filter_lut_23,
            R.id.ds_photo_editor_btn_filter_lut_24,
            R.id.ds_photo_editor_btn_filter_lut_25,
            R.id.ds_photo_editor_btn_filter_lut_26,
            R.id.ds_photo_editor_btn_filter_lut_27,
            R.id.ds_photo_editor_btn_filter_lut_28,
            R.id.ds_photo_editor_btn_filter_lut_29,
            R.id.ds_photo_editor_btn_filter_lut_30,
            R.id.ds_photo_editor_btn_filter_lut_31,
            R.id.ds_photo_editor_btn_filter_lut_32,
            R.id.ds_photo_editor_btn_filter_lut_33,
            R.id.ds_photo_editor_btn_filter_lut_34,
            R.id.ds_photo_editor_btn_filter_lut_35,
            R.id.ds_photo_editor_btn_filter_lut_36,
            R.id.ds_photo_editor_btn_filter_lut_37,
            R.id.ds_photo_editor_btn_filter_lut_38,
            R.id.ds_photo_editor_btn_filter_lut_39,
            R.id.ds_photo_editor_btn_filter_lut_40,
    };

    private int[] lutResIds = new int[] {
            R.drawable.ds_lut_1,
            R.drawable.ds_lut_2,
            R.drawable.ds_lut_3,
            R.drawable.ds_lut_4,
            R.drawable.ds_lut_5,
            R.drawable.ds_lut_6,
            R.drawable.ds_lut_7,
            R.drawable.ds_lut_8,
            R.drawable.ds_lut_9,
            R.drawable.ds_lut_10,
            R.drawable.ds_lut_11,
            R.drawable.ds_lut_12,
            R.drawable.ds_lut_13,
            R.drawable.ds_lut_14,
            R.drawable.ds_lut_15,
            R.drawable.ds_lut_16,
            R.drawable.ds_lut_17,
            R.drawable.ds_lut_18,
            R.drawable.ds_lut_19,
            R.drawable.ds_lut_20,
            R.drawable.ds_lut_21,
            R.drawable.ds_lut_22,
            R.drawable.ds_lut_23,
            R.drawable.ds_lut_24,
            R.drawable.ds_lut_25,
            R.drawable.ds_lut_26,
            R.drawable.ds_lut_27,
            R.drawable.ds_lut_28,
            R.drawable.ds_lut_29,
            R.drawable.ds_lut_30,
            R.drawable.ds_lut_31,
            R.drawable.ds_lut_32,
            R.drawable.ds_lut_33,
            R.drawable.ds_lut_34,
            R.drawable.ds_lut_35,
            R.drawable.ds_lut_36,
            R.drawable.ds_lut_37,
            R.drawable.ds_lut_38,
            R.drawable.ds_lut_39,
            R.drawable.ds_lut_40,
    };

    @Override
    public void onClick(View v) {
        // The task receives the view id and looks up the LUT itself. The activity's choice is
        // recorded at once, before the task finishes, and becomes -1 for an id missing from the
        // map.
        new ApplyLutTask().execute(v.getId());
        activity.filterLutIdValue = lutIdMap.get(v.getId(), -1);

        // Clears the highlight on every child, then marks only the tapped button.
        for (int i = 0; i < buttonContainer.getChildCount(); i++) {
            buttonContainer.getChildAt(i).setBackgroundResource(android.R.color.transparent);
        }
        v.setBackgroundColor(Color.MAGENTA);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View mainView = inflater.inflate(R.layout.fragment_ds_photo_editor_filters, container, false);
        activity = (IxmeNiaActivity)getActivity();
        activity.updateTopbarTitle(getString(R.string.ds_photo_editor_main_bottom_bar_filter));

        // Without a drawable there is nothing to filter, so the else branch reports an error and
        // pops the panel. The cast below assumes a BitmapDrawable.
        Drawable drawable = activity.dsMainImageView.getDrawable();
        if (drawable != null) {
            // Hands the unfiltered drawable to the activity before any filter replaces the image
            // view's content.
            activity.saveCurrentDrawable(drawable);
            sourceBitmap = ((BitmapDrawable) drawable).getBitmap();
            // -1 marks "no filter chosen"; ImageEffectTask skips the LUT step while the activity
            // holds this value.
            activity.filterLutIdValue = -1;

            Display display = activity.getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            // Example: a 1080x1920 display gives 1080, so thumbnails are 180 pixels.
            screenMinSize = Math.min(size.x, size.y);

            buttonContainer = mainView.findViewById(R.id.fragment_ds_photo_editor_filters_button_container);
            lutIdMap = new SparseIntArray();

            for (int i = 0; i < buttonIds.length; i++) {
                mainView.findViewById(buttonIds[i]).setOnClickListener(this);
                // SparseIntArray.append is tuned for ascending keys but still places out-of-order
                // keys correctly.
                lutIdMap.append(buttonIds[i], lutResIds[i]);
            }

            // Started only after the map is filled, because the background work reads lutIdMap.
            new ThumbnailTask().execute();
        } else {
            Toast.makeText(activity, getString(R.string.ds_photo_editor_error_unknown), Toast.LENGTH_LONG).show();
            getFragmentManager().popBackStack();
        }
        return mainView;
    }

    private class ApplyLutTask extends AsyncTask<Integer, Void, Bitmap> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            activity.showLoadingIndicator();
        }

        @Override
        protected Bitmap doInBackground(Integer... idx) {
            int id = idx[0];
            // A missing id yields -1, which is passed on as the resource id.
            int resId = lutIdMap.get(id, -1);
            return FilterProcessor.applyOverlay(activity, sourceBitmap, resId);
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            onLutApplied(result);
        }

        /**
         * Called from onPostExecute, so it runs on the main thread and may touch the image view.
         */
        protected void onLutApplied(Bitmap result) {
            super.onPostExecute(result);
            activity.dsMainImageView.setImageBitmap(result);
            activity.dismissLoadingIndicator();
        }
    }

    private class ThumbnailTask extends AsyncTask<Void, Void,  ArrayList<Bitmap>> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            activity.showLoadingIndicator();
        }

        @Override
        protected ArrayList<Bitmap> doInBackground(Void... ignore) {
            // Example: screenMinSize 1080 gives 180. The source is shrunk once and all 40 LUTs are
            // applied to the small copy instead of the full image.
            int smallSize = screenMinSize/6;
            Bitmap smallerBitmap = com.ixmenia.sdk.utils.BitmapUtils.resizeBitmap(sourceBitmap, smallSize);
            ArrayList<Bitmap> thumbnails = new ArrayList<>();

            for (int i = 0; i < buttonIds.length; i++) {
                int id = buttonIds[i];
                int resId = lutIdMap.get(id, -1);
                Bitmap thumbnail = FilterProcessor.applyOverlay(activity, smallerBitmap, resId);
                thumbnails.add(thumbnail);
            }
            return thumbnails;
        }

        @Override
        protected void onPostExecute(ArrayList<Bitmap> result) {
            showThumbnails(result);
        }

        /**
         * The i-th result goes to the i-th container child. Each overlay result is recycled right
         * after its thumbnail is made, which relies on createThumbnail returning a separate
         * bitmap.
         */
        protected void showThumbnails(ArrayList<Bitmap> result) {
            super.onPostExecute(result);
            int smallSize = screenMinSize/6;
            for (int i = 0; i < result.size(); i++) {
                ImageButton btn = (ImageButton)buttonContainer.getChildAt(i);
                btn.setImageBitmap(com.ixmenia.sdk.utils.BitmapUtils.createThumbnail(result.get(i), smallSize));
                result.get(i).recycle();
            }
            activity.dismissLoadingIndicator();
        }
    }
}
