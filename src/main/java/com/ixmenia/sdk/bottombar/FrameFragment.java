/*
 * Lets the user put one of 19 decorative frames around the editor's current image. Each position
 * has a portrait and a landscape drawable. On creation it takes the image from the activity's main
 * image view, resets the activity's frame choice and binds every child of the frames container to
 * the drawables at the same position. A tap picks the landscape drawable when the image is wider
 * than tall. It records that resource id in the activity and runs FrameTask, which decodes the
 * frame and combines it with the source bitmap off the main thread.
 */
package com.ixmenia.sdk.bottombar;

import android.app.Fragment;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.ixmenia.sdk.R;
import com.ixmenia.sdk.activity.IxmeNiaActivity;
import com.ixmenia.sdk.filter.FilterProcessor;

public class FrameFragment extends Fragment implements View.OnClickListener {
    /**
     * Kept so setupFrames can find the container after inflation.
     */
    private View rootView;
    private IxmeNiaActivity activity;
    private Bitmap sourceBitmap;
    private LinearLayout framesContainer;
    /**
     * Child view id to frame drawable, one map per orientation.
     */
    private SparseArray<Integer> portraitFrameIds;
    private SparseArray<Integer> landscapeFrameIds;

    /**
     * Indexed by container child position in setupFrames, so the container may hold at most 19
     * children; landscapeResIds follows the same order.
     */
    private int[] portraitResIds = new int[] {
            R.drawable.ds_frame_1,
            R.drawable.ds_frame_2,
            R.drawable.ds_frame_3,
            R.drawable.ds_frame_4,
            R.drawable.ds_frame_5,
            R.drawable.ds_frame_6,
            R.drawable.ds_frame_7,
            R.drawable.ds_frame_8,
            R.drawable.ds_frame_9,
            R.drawable.ds_frame_10,
            R.drawable.ds_frame_11,
            R.drawable.ds_frame_12,
            R.drawable.ds_frame_13,
            R.drawable.ds_frame_14,
            R.drawable.ds_frame_15,
            R.drawable.ds_frame_16,
            R.drawable.ds_frame_17,
            R.drawable.ds_frame_18,
            R.drawable.ds_frame_19,
    };

    private int[] landscapeResIds = new int[] {
            R.drawable.ds_frame_landscape_1,
            R.drawable.ds_frame_landscape_2,
            R.drawable.ds_frame_landscape_3,
            R.drawable.ds_frame_landscape_4,
            R.drawable.ds_frame_landscape_5,
            R.drawable.ds_frame_landscape_6,
            R.drawable.ds_frame_landscape_7,
            R.drawable.ds_frame_landscape_8,
            R.drawable.ds_frame_landscape_9,
            R.drawable.ds_frame_landscape_10,
            R.drawable.ds_frame_landscape_11,
            R.drawable.ds_frame_landscape_12,
            R.drawable.ds_frame_landscape_13,
            R.drawable.ds_frame_landscape_14,
            R.drawable.ds_frame_landscape_15,
            R.drawable.ds_frame_landscape_16,
            R.drawable.ds_frame_landscape_17,
            R.drawable.ds_frame_landscape_18,
            R.drawable.ds_frame_landscape_19,
    };

    /**
     * Registers this fragment as the click listener of every container child and maps each child's
     * id to the drawables at its position.
     */
    private void setupFrames() {
        portraitFrameIds = new SparseArray<>();
        landscapeFrameIds = new SparseArray<>();
        framesContainer = rootView.findViewById(R.id.ds_photo_editor_frames_container);

        for (int i = 0; i < framesContainer.getChildCount(); i++) {
            framesContainer.getChildAt(i).setOnClickListener(this);
            portraitFrameIds.put(framesContainer.getChildAt(i).getId(), portraitResIds[i]);
            landscapeFrameIds.put(framesContainer.getChildAt(i).getId(), landscapeResIds[i]);
        }
    }

    @Override
    public void onClick(View v) {
        int resId;
        // A square image counts as portrait. Example: 4000x3000 takes the landscape drawable,
        // 3000x4000 or 3000x3000 the portrait one.
        if (sourceBitmap.getWidth() > sourceBitmap.getHeight()) {
            // SparseArray.get returns an Integer that is unboxed here; every view given this
            // listener was put in both maps by setupFrames.
            resId = landscapeFrameIds.get(v.getId());
        } else {
            resId = portraitFrameIds.get(v.getId());
        }

        new FrameTask().execute(resId);
        // Stores the frame resource id itself, set immediately rather than after the task
        // completes.
        activity.frameIdValue = resId;

        for (int i = 0; i < framesContainer.getChildCount(); i++) {
            framesContainer.getChildAt(i).setBackgroundResource(android.R.color.transparent);
        }
        v.setBackgroundColor(Color.MAGENTA);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_ds_photo_editor_frame, container, false);
        activity = (IxmeNiaActivity)getActivity();
        activity.updateTopbarTitle(getString(R.string.ds_photo_editor_main_bottom_bar_frame));

        Drawable drawable = activity.dsMainImageView.getDrawable();
        if (drawable != null) {
            activity.saveCurrentDrawable(drawable);
            sourceBitmap = ((BitmapDrawable)drawable).getBitmap();
            // -1 marks "no frame chosen"; ImageEffectTask skips the frame step while the activity
            // holds it.
            activity.frameIdValue = -1;
            setupFrames();
        } else {
            Toast.makeText(activity, getString(R.string.ds_photo_editor_error_unknown), Toast.LENGTH_LONG).show();
            getFragmentManager().popBackStack();
        }
        return rootView;
    }

    private class FrameTask extends AsyncTask<Integer, Void, Bitmap> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            activity.showLoadingIndicator();
        }

        @Override
        protected Bitmap doInBackground(Integer... idx) {
            // If the fragment is no longer visible when the task runs, it returns null; showFrame
            // then leaves the image unchanged but still dismisses the indicator.
            if (FrameFragment.this.isVisible()) {
                int resId = idx[0];
                Bitmap frame = BitmapFactory.decodeResource(getResources(), resId);
                Bitmap out = FilterProcessor.applyDisplacement(activity, sourceBitmap, frame);
                // The decoded frame is freed once combined, since only the returned bitmap is
                // displayed.
                frame.recycle();
                return out;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            showFrame(result);
        }

        protected void showFrame(Bitmap result) {
            if (result != null) {
                activity.dsMainImageView.setImageBitmap(result);
            }
            activity.dismissLoadingIndicator();
        }
    }
}
