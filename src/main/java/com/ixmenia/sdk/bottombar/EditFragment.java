/*
 * Shows a slider that drives one image adjustment, chosen by the TYPE argument, on the bitmap
 * currently shown in the host activity's main image view. onCreateView takes that bitmap and makes
 * a mutable copy. It sets up a RenderScript context, input and output allocations and only the
 * script the chosen type needs, then sizes the slider. Each slider change starts a FilterTask,
 * which turns the progress into an effect value, renders from the untouched source into the shared
 * copy in the background, and posts a fresh copy to the image view. onDestroy frees whatever
 * RenderScript objects were created.
 */
package com.ixmenia.sdk.bottombar;

import android.app.Fragment;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v8.renderscript.Allocation;
import android.support.v8.renderscript.Element;
import android.support.v8.renderscript.RSIllegalArgumentException;
import android.support.v8.renderscript.RenderScript;
import android.support.v8.renderscript.ScriptIntrinsicBlur;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.Toast;

import com.ixmenia.script.ContrastScript;
import com.ixmenia.script.ExposureScript;
import com.ixmenia.script.PixelateScript;
import com.ixmenia.script.SaturationScript;
import com.ixmenia.script.SharpenScript;
import com.ixmenia.script.VignetteScript;
import com.ixmenia.script.WarmthScript;
import com.ixmenia.sdk.R;
import com.ixmenia.sdk.activity.IxmeNiaActivity;
import com.ixmenia.sdk.filter.FilterProcessor;

public class EditFragment extends Fragment implements SeekBar.OnSeekBarChangeListener {

    /**
     * Set once in onCreate and 0 when no arguments were passed, which matches no case in either
     * switch, so the slider then changes nothing.
     */
    private int editType;

    private Bitmap sourceBitmap;
    /**
     * Mutable copy of sourceBitmap that every effect writes into and returns; the same bitmap is
     * reused by every task.
     */
    private Bitmap resultBitmap;

    private RenderScript renderScript;
    /**
     * Built once from sourceBitmap and never written, so each slider position is applied to the
     * original image and effects do not stack.
     */
    private Allocation inputAllocation;
    private Allocation outputAllocation;

    private ContrastScript contrastFilter;
    private ExposureScript exposureFilter;
    private SaturationScript saturationFilter;
    private WarmthScript warmthFilter;
    private ScriptIntrinsicBlur blurScript;
    private SharpenScript sharpenFilter;
    private VignetteScript vignetteFilter;
    private PixelateScript pixelateFilter;

    /**
     * Original ARGB pixels of the source, filled only for type 6.
     */
    private int[] pixels;

    private IxmeNiaActivity activity;

    private class FilterTask extends AsyncTask<Integer, Void, Bitmap> {

        /**
         * Shifts the progress so the slider's midpoint means no change: type 1 with max 200 turns
         * progress 100 into 0, so the range is -100 to 100, and type 2 subtracts 180 from its
         * 0..360 slider. Types 6 and 7 use the raw progress. Any exception yields null, so
         * showResult leaves the image as it was.
         */
        protected Bitmap applyEffect(Integer... arg) {
            Bitmap result = null;
            try {
                switch (editType) {
                    case 1:
                        result = FilterProcessor.applyExposure(exposureFilter, inputAllocation, outputAllocation, resultBitmap, arg[0] - 100);
                        break;
                    case 2:
                        result = FilterProcessor.applyContrast(contrastFilter, inputAllocation, outputAllocation, resultBitmap, arg[0] - 180);
                        break;
                    case 3:
                        result = FilterProcessor.applySaturation(saturationFilter, inputAllocation, outputAllocation, resultBitmap, arg[0] - 100);
                        break;
                    case 5:
                        result = FilterProcessor.applyWarmth(warmthFilter, inputAllocation, outputAllocation, resultBitmap, arg[0] - 100);
                        break;
                    case 6: {
                        // applyRoundedCorners clears entries of the array it is given, so each run
                        // starts from a fresh copy of the original pixels; a smaller radius after
                        // a larger one then brings the corners back.
                        int[] tmpPixels = new int[pixels.length];
                        System.arraycopy(pixels, 0, tmpPixels, 0, pixels.length);
                        result = FilterProcessor.applyRoundedCorners(resultBitmap, tmpPixels, sourceBitmap.getWidth(), sourceBitmap.getHeight(), arg[0]);
                        break;
                    }
                    case 7:
                        result = FilterProcessor.applyPixelate(pixelateFilter, inputAllocation, outputAllocation, resultBitmap, arg[0]);
                        break;
                    case 8:
                        // Slider 0..30 becomes -15..15, with 15 as the midpoint.
                        result = blurBitmap(arg[0] - 15);
                        break;
                    case 9:
                        result = FilterProcessor.applyVignette(vignetteFilter, inputAllocation, outputAllocation, resultBitmap, arg[0] - 100);
                        break;
                }
            } catch (Exception e) {
            }
            return result;
        }

        protected void showResult(Bitmap result) {
            if (result != null) {
                activity.dsMainImageView.setImageBitmap(result);
            }
        }

        @Override
        protected Bitmap doInBackground(Integer... arg0) {
            // Runs on a background thread and reads the fragment's shared fields and allocations
            // directly.
            Bitmap result = applyEffect(arg0);
            // The view gets its own copy, so the next task's writes into resultBitmap never reach
            // the bitmap it is drawing.
            return result != null ? result.copy(result.getConfig(), true) : null;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            // Runs on the UI thread, where the image view may be updated.
            showResult(result);
        }

    }

    // Negative values blur the image, non-negative values sharpen it.
    private Bitmap blurBitmap(int radius) {
        Bitmap result = null;
        try {
            // Scratch target for the blur with the input's type, destroyed before returning.
            Allocation tmpOut = Allocation.createTyped(renderScript, inputAllocation.getType());
            blurScript.setInput(inputAllocation);
            if (radius < 0) {
                // From the slider this gets 1..15, inside the 1..25 radius range the intrinsic
                // blur accepts; progress 0 gives radius -15 and so a blur of 15.
                if (-radius > 0 && -radius <= 25) {
                    blurScript.setRadius(-radius);
                    blurScript.forEach(tmpOut);
                    tmpOut.copyTo(resultBitmap);
                }
            } else {
                // Sharpening first blurs with a fixed radius of 8 and hands that blur to the
                // sharpen script with an amount of radius/6, so progress 30 gives 15/6 = 2.5 and
                // progress 15 gives 0.
                blurScript.setRadius(8);
                blurScript.forEach(tmpOut);
                sharpenFilter.setBlurredInput(tmpOut);
                sharpenFilter.setAmount(radius / 6f);
                sharpenFilter.apply(inputAllocation, outputAllocation);
                outputAllocation.copyTo(resultBitmap);
            }
            tmpOut.destroy();
            // When radius is negative but outside 1..25, nothing is drawn and resultBitmap is
            // returned unchanged.
            result = resultBitmap;
        } catch (RSIllegalArgumentException e) {
        }
        return result;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        editType = getArguments() != null ? getArguments().getInt("TYPE") : 0;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_ds_photo_editor_seekbar, container, false);

        activity = (IxmeNiaActivity) getActivity();

        try {
            Drawable drawable = activity.dsMainImageView.getDrawable();
            // The current drawable goes to the activity before any change, and seekBarValue holds
            // -1000 until onStopTrackingTouch stores a real progress, which is never negative.
            activity.saveCurrentDrawable(drawable);
            activity.seekBarValue = -1000;
            sourceBitmap = ((BitmapDrawable) drawable).getBitmap();
            // Effects write only into this copy, never into the displayed source bitmap.
            resultBitmap = sourceBitmap.copy(sourceBitmap.getConfig(), true);
            renderScript = RenderScript.create(activity);
            inputAllocation = Allocation.createFromBitmap(renderScript, sourceBitmap);
            // Output shares the input's type so effects map pixel for pixel.
            outputAllocation = Allocation.createTyped(renderScript, inputAllocation.getType());

            SeekBar seekBar = view.findViewById(R.id.ds_photo_editor_seekbar);

            switch (editType) {
                case 1:
                    exposureFilter = new ExposureScript(renderScript);
                    seekBar.setMax(200);
                    // Start at the midpoint, which applyEffect turns into a value of 0.
                    seekBar.setProgress(seekBar.getMax() / 2);
                    activity.updateTopbarTitle(getString(R.string.ds_photo_editor_main_bottom_bar_exposure));
                    break;
                case 2:
                    seekBar.setMax(360);
                    contrastFilter = new ContrastScript(renderScript);
                    seekBar.setProgress(seekBar.getMax() / 2);
                    activity.updateTopbarTitle(getString(R.string.ds_photo_editor_main_bottom_bar_contrast));
                    break;
                case 3:
                    saturationFilter = new SaturationScript(renderScript);
                    seekBar.setMax(200);
                    seekBar.setProgress(seekBar.getMax() / 2);
                    activity.updateTopbarTitle(getString(R.string.ds_photo_editor_main_bottom_bar_saturation));
                    break;
                case 5:
                    warmthFilter = new WarmthScript(renderScript);
                    seekBar.setMax(200);
                    seekBar.setProgress(seekBar.getMax() / 2);
                    activity.updateTopbarTitle(getString(R.string.ds_photo_editor_main_bottom_bar_warmth));
                    break;
                case 6:
                    pixels = new int[sourceBitmap.getWidth() * sourceBitmap.getHeight()];
                    sourceBitmap.getPixels(pixels, 0, sourceBitmap.getWidth(), 0, 0, sourceBitmap.getWidth(), sourceBitmap.getHeight());
                    // Largest radius is a third of the shorter side, capped at 800: a 1200x900
                    // image gives 900/3 = 300.
                    seekBar.setMax(Math.min(Math.min(sourceBitmap.getWidth(), sourceBitmap.getHeight()) / 3, 800));
                    seekBar.setProgress(0);
                    activity.updateTopbarTitle(getString(R.string.ds_photo_editor_main_bottom_bar_round));
                    break;
                case 7:
                    pixelateFilter = new PixelateScript(renderScript);
                    seekBar.setMax(60);
                    seekBar.setProgress(0);
                    activity.updateTopbarTitle(getString(R.string.ds_photo_editor_main_bottom_bar_pixelate));
                    break;
                case 8:
                    blurScript = ScriptIntrinsicBlur.create(renderScript, Element.U8_4(renderScript));
                    sharpenFilter = new SharpenScript(renderScript);
                    // 30 steps with 15 as the midpoint: lower values blur, higher ones sharpen.
                    seekBar.setMax(30);
                    seekBar.setProgress(seekBar.getMax() / 2);
                    activity.updateTopbarTitle(getString(R.string.ds_photo_editor_main_bottom_bar_sharpness));
                    break;
                case 9:
                    vignetteFilter = new VignetteScript(renderScript);
                    seekBar.setMax(200);
                    seekBar.setProgress(seekBar.getMax() / 2);
                    activity.updateTopbarTitle(getString(R.string.ds_photo_editor_main_bottom_bar_vignette));
                    break;
            }

            // The listener is attached only after setProgress, so setting the start position does
            // not launch a FilterTask.
            seekBar.setOnSeekBarChangeListener(this);
        } catch (NullPointerException ex) {
            Toast.makeText(activity, getString(R.string.ds_photo_editor_error_unknown), Toast.LENGTH_LONG).show();
            getFragmentManager().popBackStack();
        }

        return view;
    }

    @Override
    public void onDestroy() {
        // Each object is null-checked because only the script for editType is created, and an
        // early failure in onCreateView leaves the others null as well.
        if (inputAllocation != null) {
            inputAllocation.destroy();
        }
        if (outputAllocation != null) {
            outputAllocation.destroy();
        }
        if (renderScript != null) {
            renderScript.destroy();
        }
        if (contrastFilter != null) {
            contrastFilter.destroy();
        }
        if (saturationFilter != null) {
            saturationFilter.destroy();
        }
        if (exposureFilter != null) {
            exposureFilter.destroy();
        }
        if (warmthFilter != null) {
            warmthFilter.destroy();
        }
        if (pixelateFilter != null) {
            pixelateFilter.destroy();
        }
        if (blurScript != null) {
            blurScript.destroy();
        }
        if (sharpenFilter != null) {
            sharpenFilter.destroy();
        }
        if (vignetteFilter != null) {
            vignetteFilter.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Uses the bar's current progress and ignores fromUser, so every change starts a new task,
        // including changes set from code once the listener is attached; AsyncTask.execute runs
        // such tasks one at a time in order.
        new FilterTask().execute(seekBar.getProgress());
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // The position is recorded only when the user lets go of the bar.
        activity.seekBarValue = seekBar.getProgress();
    }

}
